/*
 * Decodes storage settings from an eleven-byte block. Byte 0 is the validity flag. Only when it is
 * 1 are the download byte, the storage-type byte and four two-byte counts read; otherwise every
 * field stays 0. The counts give the capacity (categories, and samples per category) and the
 * current category and sample positions.
 */
package com.zenbeza.colorimeter.entity;

import com.zenbeza.colorimeter.utils.ByteUtils;

/**
 *数据配置
 */

public class DataConfig {
    private int isStore; //该配置信息是否有效:1 有效 0 无效
    /**
     * Read from byte 1, and only when isStore is 1.
     */
    private int isDownload;
    private int storeType;// 1 : 表示直接地址存储 2 : 表示间接地址存储

    // 存储类别的最大数量
    private int typeMaxNumber;

    // 每个类别的样本最大数量
    private int sampleMaxNumber;//每个存储类别的样本最大数量



    private int typeNumber;//当前正存储类别的序号
    private int sampleNumber;//当前正存储样本号

    public DataConfig() {
    }
    public DataConfig(byte[] data) {
        this.isStore =ByteUtils.byteToInt(ByteUtils.subBytes(data,0,1));
        if (1==isStore){
            this.isDownload =ByteUtils.byteToInt(ByteUtils.subBytes(data,1,1));
            this.storeType =ByteUtils.byteToInt(ByteUtils.subBytes(data,2,1));
            // Each count is big-endian: the high byte times 256 plus the low byte. For example,
            // 0x01 then 0x2C gives 256 + 44 = 300.
            this.typeMaxNumber =(ByteUtils.byteToInt(ByteUtils.subBytes(data,3,1)))*256
                    +ByteUtils.byteToInt(ByteUtils.subBytes(data,4,1));
            this.sampleMaxNumber =(ByteUtils.byteToInt(ByteUtils.subBytes(data,5,1)))*256
                    +ByteUtils.byteToInt(ByteUtils.subBytes(data,6,1));

            // The current positions follow the maxima, at bytes 7-8 and 9-10. Nothing here checks
            // them against the limits.
            this.typeNumber =(ByteUtils.byteToInt(ByteUtils.subBytes(data,7,1)))*256
                    +ByteUtils.byteToInt(ByteUtils.subBytes(data,8,1));
            this.sampleNumber =(ByteUtils.byteToInt(ByteUtils.subBytes(data,9,1)))*256
                    +ByteUtils.byteToInt(ByteUtils.subBytes(data,10,1));

        }
    }

    public int getIsStore() {
        return isStore;
    }

    public void setIsStore(int isStore) {
        this.isStore = isStore;
    }

    public int getIsDownload() {
        return isDownload;
    }

    public void setIsDownload(int isDownload) {
        this.isDownload = isDownload;
    }

    public int getStoreType() {
        return storeType;
    }

    public void setStoreType(int storeType) {
        this.storeType = storeType;
    }

    public int getTypeMaxNumber() {
        return typeMaxNumber;
    }

    public void setTypeMaxNumber(int typeMaxNumber) {
        this.typeMaxNumber = typeMaxNumber;
    }

    public int getSampleMaxNumber() {
        return sampleMaxNumber;
    }

    public void setSampleMaxNumber(int sampleMaxNumber) {
        this.sampleMaxNumber = sampleMaxNumber;
    }

    public int getTypeNumber() {
        return typeNumber;
    }

    public void setTypeNumber(int typeNumber) {
        this.typeNumber = typeNumber;
    }

    public int getSampleNumber() {
        return sampleNumber;
    }

    public void setSampleNumber(int sampleNumber) {
        this.sampleNumber = sampleNumber;
    }
}
