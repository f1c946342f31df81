/*
 * Holds the averaging setup decoded from a short byte block. Byte 0 is the enable flag, and bytes
 * 1 and 2 are read only when that flag is 1; otherwise max and times stay 0.
 */
package com.zenbeza.colorimeter.entity;

import com.zenbeza.colorimeter.utils.ByteUtils;

/**
 * 多次测试平均
 */

public class AvgTestConfig {
    private int avgTest;//1 : 多次测试平均功能有效 0 : 多次测试平均功能无效

    private int max; //最大测量次数

    private int times;//N次测试
public AvgTestConfig() {
    }
    public AvgTestConfig(byte[] data){
        // When the flag is 1 the input needs at least three bytes.
        this.avgTest =ByteUtils.byteToInt(ByteUtils.subBytes(data,0,1));
        if (this.avgTest==1){
            this.max=ByteUtils.byteToInt(ByteUtils.subBytes(data,1,1));
            this.times=ByteUtils.byteToInt(ByteUtils.subBytes(data,2,1));
        }
    }

    public int getAvgTest() {
        return avgTest;
    }

    public void setAvgTest(int avgTest) {
        this.avgTest = avgTest;
    }

    public int getMax() {
        return max;
    }

    public void setMax(int max) {
        this.max = max;
    }

    /**
     * A stored 0 is replaced with 1 and written back, so a disabled or default-built config
     * reports one measurement, not zero.
     */
    public int getTimes() {
        if (times==0){
            times = 1;
        }
        return times;
    }

    public void setTimes(int times) {
        this.times = times;
    }
}
