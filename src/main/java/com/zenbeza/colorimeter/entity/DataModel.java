/*
 * Parses one stored measurement record. It has a fixed 47-byte header (settings, sample number,
 * timestamp and a 24-byte name) followed by a measurement payload of variable length. The payload
 * is always kept as hex text. It is also decoded into spectral or color-space blocks, depending on
 * colorType, the wavelength interval passed in and lightMode. SCI and SCE results sit in separate
 * fields, and depending on those three inputs either of them may stay null.
 */
package com.zenbeza.colorimeter.entity;

import android.util.Log;

import com.zenbeza.colorimeter.utils.ByteUtils;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 测试数据详情
 */
public class DataModel implements Serializable {

     /**
      * Log tag used by the constructor's two debug lines.
      */
     private final String TAG="DataModel:";

    private int type;//0:透射 1:反射 2:比对
    private int number;//样本编号
    private int lightSource1;//光源一
    private int lightSource2;//光源二
    private int uv1;//uv1值：y=原数据/ 20
    private int uv2;//uv2值：y=原数据/ 20

    private int angle1;//角度
    private int angle2;//角度
    private int lightMode;//照明方式：SCI and/or SCE

    private int caliber;//1:Large Area View  2：Small Area View
    private int avgTimes;//平均次数
    private int a;//样本或标准
    private int colorSpace;//色彩空间
    private int colorDifference;//色差公式
    private Date testDate;//当前时间
    private String name;//测试样本名字
    private int colorType;//240:频谱数据
    /**
     * Hex text of every byte from offset 47 to the end. It is kept even when no structured block
     * is built.
     */
    private String colorSpaceData;
    private SpectrumData sciSpectrumData;
    private SpectrumData sceSpectrumData;
    private ColorSpaceData sciData;
    private ColorSpaceData sceData;


    /**
     *
     * @param data :数据
     * @param interval :波长间隔
     * @param st :起始波长
     * @param et :结束波长
     */
    public DataModel(byte[] data, int interval, int st, int et) {
        // The input needs at least 47 bytes: the header is read up to offset 46, and the payload
        // length is data.length - 47.
        Log.d(TAG,"input hexString = "+ ByteUtils.toHexString(data));
        this.type =ByteUtils.byteToInt( ByteUtils.subBytes(data,0,1));
        // The sample number is two big-endian bytes read through hex text. For example, 0x00 0x2A
        // becomes "002A", which is 42.
        this.number = Integer.parseInt(ByteUtils.toHexString(ByteUtils.subBytes(data,1,2)), 16);
        this.lightSource1 =ByteUtils.byteToInt(ByteUtils.subBytes(data,3,1));
        this.lightSource2 =ByteUtils.byteToInt(ByteUtils.subBytes(data,4,1));
        this.uv1 =ByteUtils.byteToInt(ByteUtils.subBytes(data,5,1));
        this.uv2 =ByteUtils.byteToInt(ByteUtils.subBytes(data,6,1));
        this.angle1 =ByteUtils.byteToInt(ByteUtils.subBytes(data,7,1));
        this.angle2 =ByteUtils.byteToInt(ByteUtils.subBytes(data,8,1));

        this.lightMode =ByteUtils.byteToInt(ByteUtils.subBytes(data,9,1));

        this.caliber =ByteUtils.byteToInt(ByteUtils.subBytes(data,10,1));
        this.avgTimes =ByteUtils.byteToInt(ByteUtils.subBytes(data,11,1));
        this.a =ByteUtils.byteToInt(ByteUtils.subBytes(data,12,1));
        this.colorSpace =ByteUtils.byteToInt(ByteUtils.subBytes(data,13,1));
        this.colorDifference =ByteUtils.byteToInt(ByteUtils.subBytes(data,14,1));


        // The timestamp sits at offsets 15-21: a two-byte year read the same way as the sample
        // number, then month, day, hour, minute and second at one byte each.
        String hexStr=ByteUtils.toHexString(ByteUtils.subBytes(data,15,2));
        String date = Integer.parseInt(hexStr, 16) +
                "-" + ByteUtils.byteToInt(ByteUtils.subBytes(data,17,1)) +
                "-" + ByteUtils.byteToInt(ByteUtils.subBytes(data,18,1)) +
                " " + ByteUtils.byteToInt(ByteUtils.subBytes(data,19,1)) +
                ":" + ByteUtils.byteToInt(ByteUtils.subBytes(data,20,1)) +
                ":" +ByteUtils.byteToInt(ByteUtils.subBytes(data,21,1));
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-M-dd HH:mm:ss");
        try {
            // The catch is empty, so an unparseable timestamp leaves testDate null and the rest of
            // the record is still parsed.
            this.testDate=formatter.parse(date);
        } catch (ParseException e) {
        }

        // The 24 bytes at offsets 22-45 are handed to ByteUtils.interceptChar0Before to produce
        // the name.
        this.name=ByteUtils.interceptChar0Before(ByteUtils.subBytes(data,22,24));

        // Offset 46 is the last header byte and selects how the payload is decoded.
        this.colorType=ByteUtils.byteToInt(ByteUtils.subBytes(data,46,1));

        this.colorSpaceData=ByteUtils.toHexString(ByteUtils.subBytes(data,47,data.length-47));
        Log.d(TAG,"colorSpaceData hexString = "+ colorSpaceData);
        // A value of 240 selects spectral data; any other colorType goes to the color-space
        // branch.
        if (240==colorType){
            // Checking interval first keeps the point count below from dividing by zero.
            if (interval!=0){
                // 波长点数，每点 2 字节
                int n = (et - st) / interval + 1;
                // Mode 0 fills only SCI, 1 only SCE, and 2 fills both, with the SCE block directly
                // after the SCI block. Any other value leaves both spectra null.
                switch(lightMode){
                    case 0:
                        sciSpectrumData=new SpectrumData(ByteUtils.subBytes(data,47,2*n));
                        break;
                    case 1:
                        sceSpectrumData=new SpectrumData(ByteUtils.subBytes(data,47,2*n));
                        break;
                    case 2:
                        sciSpectrumData=new SpectrumData(ByteUtils.subBytes(data,47,2*n));
                        // The second block starts right after the first. With 31 points it starts
                        // at 47 + 62 = 109.
                        sceSpectrumData=new SpectrumData(ByteUtils.subBytes(data,47+2*n,2*n));
                        break;
                }
            }

        }else {
            // Color-space blocks are decoded only when interval is 0. A record whose colorType is
            // not 240 but whose interval is nonzero keeps just the hex string.
            if (interval==0){
                switch(lightMode){
                    case 0:
                        // Each color-space block is a fixed 32 bytes.
                        sciData=new ColorSpaceData(ByteUtils.subBytes(data,47,32));
                        break;
                    case 1:
                        sceData=new ColorSpaceData(ByteUtils.subBytes(data,47,32));
                        break;
                    case 2:
                        sciData=new ColorSpaceData(ByteUtils.subBytes(data,47,32));
                        // The SCE block starts at 47 + 32 = 79, so mode 2 needs at least 111 bytes
                        // of input.
                        sceData=new ColorSpaceData(ByteUtils.subBytes(data,47+32,32));
                        break;
                }
            }

        }


    }



    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public int getLightSource1() {
        return lightSource1;
    }

    public void setLightSource1(int lightSource1) {
        this.lightSource1 = lightSource1;
    }

    public int getLightSource2() {
        return lightSource2;
    }

    public void setLightSource2(int lightSource2) {
        this.lightSource2 = lightSource2;
    }

    public int getUv1() {
        return uv1;
    }

    public void setUv1(int uv1) {
        this.uv1 = uv1;
    }

    public int getUv2() {
        return uv2;
    }

    public void setUv2(int uv2) {
        this.uv2 = uv2;
    }

    public int getAngle1() {
        return angle1;
    }

    public void setAngle1(int angle1) {
        this.angle1 = angle1;
    }

    public int getAngle2() {
        return angle2;
    }

    public void setAngle2(int angle2) {
        this.angle2 = angle2;
    }

    public int getLightMode() {
        return lightMode;
    }

    public void setLightMode(int lightMode) {
        this.lightMode = lightMode;
    }

    public int getCaliber() {
        return caliber;
    }

    public void setCaliber(int caliber) {
        this.caliber = caliber;
    }

    public int getAvgTimes() {
        return avgTimes;
    }

    public void setAvgTimes(int avgTimes) {
        this.avgTimes = avgTimes;
    }

    public int getA() {
        return a;
    }

    public void setA(int a) {
        this.a = a;
    }

    public int getColorSpace() {
        return colorSpace;
    }

    public void setColorSpace(int colorSpace) {
        this.colorSpace = colorSpace;
    }

    public int getColorDifference() {
        return colorDifference;
    }

    public void setColorDifference(int colorDifference) {
        this.colorDifference = colorDifference;
    }

    public Date getTestDate() {
        return testDate;
    }

    public void setTestDate(Date testDate) {
        this.testDate = testDate;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ColorSpaceData getSciData() {
        return sciData;
    }

    public void setSciData(ColorSpaceData sciData) {
        this.sciData = sciData;
    }

    public ColorSpaceData getSceData() {
        return sceData;
    }

    public void setSceData(ColorSpaceData sceData) {
        this.sceData = sceData;
    }

    public SpectrumData getSciSpectrumData() {
        return sciSpectrumData;
    }

    public void setSciSpectrumData(SpectrumData sciSpectrumData) {
        this.sciSpectrumData = sciSpectrumData;
    }

    public SpectrumData getSceSpectrumData() {
        return sceSpectrumData;
    }

    public void setSceSpectrumData(SpectrumData sceSpectrumData) {
        this.sceSpectrumData = sceSpectrumData;
    }

    public int getColorType() {
        return colorType;
    }

    public void setColorType(int colorType) {
        this.colorType = colorType;
    }

    public String getColorSpaceData() {
        return colorSpaceData;
    }

    public void setColorSpaceData(String colorSpaceData) {
        this.colorSpaceData = colorSpaceData;
    }
}
