/*
 * Turns the type-library configuration reply into a presence flag and an entry count, reading
 * single bytes at fixed offsets through ByteUtils. The no-argument constructor leaves both values
 * at 0.
 */
package com.zenbeza.colorimeter.entity;

import com.zenbeza.colorimeter.utils.ByteUtils;

/**
 * 仪器库配置
 * 第 0 字节: 1 表示有仪器库, 0 表示没有
 * 第 1-2 字节: 仪器库最大数量（高字节在前）
 * 第 3-4 字节: 仪器库当前数量（高字节在前）
 */
public class TypeLibraryConfig {

    private int isTypeLibrary;
    private int number;

    public TypeLibraryConfig() {
    }

    public TypeLibraryConfig(byte[] data) {
        this.isTypeLibrary = ByteUtils.byteToInt(ByteUtils.subBytes(data, 0, 1));
        // Only the current count, bytes 3 and 4, is read; bytes 1 and 2 are skipped. For example,
        // byte values 1 and 44 give 1 * 256 + 44 = 300.
        this.number = ByteUtils.byteToInt(ByteUtils.subBytes(data, 3, 1)) * 256
                + ByteUtils.byteToInt(ByteUtils.subBytes(data, 4, 1));
    }

    public int getIsTypeLibrary() {
        return isTypeLibrary;
    }

    public void setIsTypeLibrary(int isTypeLibrary) {
        this.isTypeLibrary = isTypeLibrary;
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }
}
