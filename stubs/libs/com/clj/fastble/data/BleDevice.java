// Stands in for FastBle's BleDevice (com.clj.fastble.data): a device seen in a scan or reached by its MAC.
package com.clj.fastble.data;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;

public class BleDevice {

    private final BluetoothDevice device;
    private final String name;
    private final int rssi;

    /**
     * @param name the name the device advertised; null takes the name the system knows for it
     */
    @SuppressLint("MissingPermission")
    public BleDevice(BluetoothDevice device, String name, int rssi) {
        this.device = device;
        this.name = name != null ? name : device.getName();
        this.rssi = rssi;
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    public String getName() {
        return name;
    }

    public String getMac() {
        return device.getAddress();
    }

    public int getRssi() {
        return rssi;
    }
}
