/*
 * Unpacks two bytes into 16 on/off flags. It exposes the enabled flags among the first eleven as
 * indexed entries, labeled from the SystemData color-difference list.
 */
package com.zenbeza.colorimeter.entity;

import com.zenbeza.colorimeter.utils.ByteUtils;
import com.zenbeza.colorimeter.utils.SystemData;

import java.util.ArrayList;
import java.util.List;

/**
 * 色差公式
 * 2 字节
 */
public class ColorDifferenceConfig {


    private List<Integer> list;

    public ColorDifferenceConfig() {
    }

    public ColorDifferenceConfig(byte[] dataList) {
        this.list=new ArrayList<>();
        for (int i=0;i<=1;i++){
            byte[] bit =ByteUtils.byteToBit(dataList[i]);
            // Within each byte, bit[7] down to bit[0] are appended. List indices 0-7 therefore
            // come from byte 0, and 8-15 from byte 1.
            for (int j=7;j>-1;j--){
                list.add((int)bit[j]);
            }
        }

    }

    public List<MapModel> getDataList(){
        if (list==null){
            return new ArrayList<>();
        }
        List<MapModel> dataList=new ArrayList<>();
        // Only indices 0-10 are read. Each kept entry pairs the index with the label at the same
        // position. For example, index 9 is byte 1's bit[6].
        for (int i=0;i<=10;i++){
           if (1 == list.get(i)){
               dataList.add(new MapModel(i, SystemData.INSTANCE.getColorDifferenceList()[i]));
           }
        }
        return dataList;
    }


    public List<Integer> getList() {
        return list;
    }

    public void setList(List<Integer> list) {
        this.list = list;
    }
}
