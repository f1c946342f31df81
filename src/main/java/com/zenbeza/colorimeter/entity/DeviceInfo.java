/*
 * Turns the 32-byte payload of a device-information reply into two strings, the model and the
 * serial number, using ByteUtils. Both strings are set only by the byte-array constructor; the
 * no-argument constructor leaves them null until the setters run.
 */
package com.zenbeza.colorimeter.entity;

import com.zenbeza.colorimeter.utils.ByteUtils;

/**
 * 设备信息（0xA3 应答）
 * 第 0-15 字节: 型号，GBK，以 0 结束
 * 第 16-31 字节: 序列号，GBK，以 0 结束
 */
public class DeviceInfo {

    private String deviceModel; // 16字节
    private String deviceSerialNumber; // 16字节

    public DeviceInfo() {
    }

    public DeviceInfo(byte[] data) {
        // The model comes from bytes 0 to 15 and the serial number from bytes 16 to 31, so a
        // complete payload spans bytes 0 to 31.
        this.deviceModel = ByteUtils.interceptChar0Before(ByteUtils.subBytes(data, 0, 16));
        this.deviceSerialNumber = ByteUtils.interceptChar0Before(ByteUtils.subBytes(data, 16, 16));
    }

    public String getDeviceModel() {
        return deviceModel;
    }

    public void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }

    public String getDeviceSerialNumber() {
        return deviceSerialNumber;
    }

    public void setDeviceSerialNumber(String deviceSerialNumber) {
        this.deviceSerialNumber = deviceSerialNumber;
    }
}
