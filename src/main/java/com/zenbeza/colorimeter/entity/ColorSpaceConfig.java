package com.zenbeza.colorimeter.entity;

import android.content.Context;

import com.zenbeza.colorimeter.R;
import com.zenbeza.colorimeter.utils.ByteUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 色彩空间
 */

public class ColorSpaceConfig {


    private List<Integer> list ;

    public ColorSpaceConfig() {
        list=new ArrayList<>();
    }

    /**
     * Unpacks five bytes into 40 flags, bit[7] of each byte first. Flag 8 is bit[7] of byte 1.
     */
    public ColorSpaceConfig(byte[] data) {
        this.list=new ArrayList<>();
        for (int i=0;i<5;i++){
            byte[] bit=ByteUtils.byteToBit(data[i]);
            for (int j=7;j>-1;j--){
                list.add((int)bit[j]);
            }
        }
    }

    public List<MapModel> getDataList(Context context){
        String[] colorArray = context.getResources().getStringArray(R.array.colorSpaceArrays);
        List<MapModel> dataList=new ArrayList<>();
        // Reads flags 0-34 only, so colorSpaceArrays needs at least 35 entries. The no-arg list is
        // empty and holds no flags, so it gives an empty list.
        for (int i=0;i<=34 && i<list.size();i++){
            if (1 == list.get(i)){
                dataList.add(new MapModel(i,colorArray[i]));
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
