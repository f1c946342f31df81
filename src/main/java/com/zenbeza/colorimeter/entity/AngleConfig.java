/*
 * Turns one configuration byte into a list of the available illumination angles. Only positions 7
 * and 6 of the ByteUtils.byteToBit array are kept, and the other bits are ignored.
 */
package com.zenbeza.colorimeter.entity;

import com.zenbeza.colorimeter.utils.ByteUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 照明角度
 */

public class AngleConfig {


    private int bit7;//1：表示该 Bit 位对应的角度有效
    private int bit6;//1：表示该 Bit 位对应的角度有效

    public AngleConfig() {
    }

    public AngleConfig(byte data) {
        byte[] bit = ByteUtils.byteToBit(data);
        this.bit7 = bit[7];
        this.bit6 = bit[6];
    }

    /**
     * Entries come in a fixed order: index 0 before index 1. With both flags set the list has two
     * items. With neither set, as after the no-arg constructor, it is empty.
     */
    public List<MapModel> getDataList(){
        List<MapModel> dataList=new ArrayList<>();
        if (bit7==1){
            dataList.add(new MapModel(0,"10°"));
        }
        if (bit6==1){
            dataList.add(new MapModel(1,"2°"));
        }
        return dataList;
    }


    public int getBit7() {
        return bit7;
    }

    public void setBit7(int bit7) {
        this.bit7 = bit7;
    }

    public int getBit6() {
        return bit6;
    }

    public void setBit6(int bit6) {
        this.bit6 = bit6;
    }
}
