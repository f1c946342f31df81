/*
 * Decodes black and white calibration status from the byte block laid out in the class comment.
 * Byte 0 carries one 4-bit flag for each calibration. A calibration's remaining days and last date
 * are read only when its flag is 15. The two halves are parsed independently, so one can be filled
 * while the other keeps 0 and null. Each date is rebuilt as text and parsed back, so an
 * unparseable date gives a null Date instead of an exception.
 */
package com.zenbeza.colorimeter.entity;

import android.util.Log;

import com.zenbeza.colorimeter.utils.ByteUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 第 0 字节高 4 位为 15: 表示 BLACK 校准功能有效
 * 第 0 字节低 4 位为 15: 表示 WHITE 校准功能有效
 * 第 1 字节: BLACK 校准剩余天数
 * 第 2 字节: WHITE 校准剩余天数
 * 第 3-9 字节: BLACK 最后一次校准时间 年(2 字节)月日时分秒
 * 第 10-16 字节: WHITE 最后一次校准时间 年(2 字节)月日时分秒
 */
public class CalibrationConfig {

    private int isBlack;
    private int blackDays;
    private Date blackDate;
    private int isWhite;
    private int whiteDays;
    private Date whiteDate;

    public CalibrationConfig() {
    }

    /**
     * When the white flag is 15 the input needs at least 17 bytes; with only black valid, 10 bytes
     * are enough.
     */
    public CalibrationConfig(byte[] data) {
        // Logs the whole input as hex at error level on every construction.
        Log.e("hex",ByteUtils.toHexString(data));
        // Masking with 0xF0 and shifting right by 4 gives the high nibble in the range 0-15. For
        // example, 0xF0 gives 15 (black valid) and 0x0F gives 0.
        this.isBlack = (data[0] & 0xF0)>>4;
        if (15==isBlack){
            this.blackDays=ByteUtils.byteToInt(ByteUtils.subBytes(data,1,1));
            // The two year bytes are read big-endian by turning them into hex text and parsing it
            // in base 16. For example, bytes 0x01 0x02 become "0102", which is 258.
            String hexStr=ByteUtils.toHexString(ByteUtils.subBytes(data,3,2));
            String date = Integer.parseInt(hexStr, 16) +
                    "-" + ByteUtils.byteToInt(ByteUtils.subBytes(data,5,1)) +
                    "-" + ByteUtils.byteToInt(ByteUtils.subBytes(data,6,1)) +
                    " " + ByteUtils.byteToInt(ByteUtils.subBytes(data,7,1)) +
                    ":" + ByteUtils.byteToInt(ByteUtils.subBytes(data,8,1)) +
                    ":" +ByteUtils.byteToInt(ByteUtils.subBytes(data,9,1));
            // SimpleDateFormat is lenient by default, so the single-digit day, hour, minute or
            // second values produced by the concatenation still parse.
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-M-dd HH:mm:ss");
            try {
                // The catch is empty, so on ParseException blackDate stays null.
                this.blackDate=formatter.parse(date);
            } catch (ParseException e) {
            }
        }
        // The low nibble needs no shift: 0x0F gives 15, 0xF0 gives 0.
        this.isWhite=data[0] & 0xF;
        if (15==isWhite){
            this.whiteDays=ByteUtils.byteToInt(ByteUtils.subBytes(data,2,1));
            String hexStr=ByteUtils.toHexString(ByteUtils.subBytes(data,10,2));
            String date = Integer.parseInt(hexStr, 16) +
                    "-" + ByteUtils.byteToInt(ByteUtils.subBytes(data,12,1)) +
                    "-" + ByteUtils.byteToInt(ByteUtils.subBytes(data,13,1)) +
                    " " + ByteUtils.byteToInt(ByteUtils.subBytes(data,14,1)) +
                    ":" + ByteUtils.byteToInt(ByteUtils.subBytes(data,15,1)) +
                    ":" +ByteUtils.byteToInt(ByteUtils.subBytes(data,16,1));
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-M-dd HH:mm:ss");
            try {
                // As with black, a failed parse leaves whiteDate null.
                this.whiteDate=formatter.parse(date);
            } catch (ParseException e) {
            }

        }
    }

    public int getIsBlack() {
        return isBlack;
    }

    public void setIsBlack(int isBlack) {
        this.isBlack = isBlack;
    }

    public int getIsWhite() {
        return isWhite;
    }

    public void setIsWhite(int isWhite) {
        this.isWhite = isWhite;
    }

    public int getBlackDays() {
        return blackDays;
    }

    public void setBlackDays(int blackDays) {
        this.blackDays = blackDays;
    }

    public int getWhiteDays() {
        return whiteDays;
    }

    public void setWhiteDays(int whiteDays) {
        this.whiteDays = whiteDays;
    }

    public Date getBlackDate() {
        return blackDate;
    }

    public void setBlackDate(Date blackDate) {
        this.blackDate = blackDate;
    }

    public Date getWhiteDate() {
        return whiteDate;
    }

    public void setWhiteDate(Date whiteDate) {
        this.whiteDate = whiteDate;
    }
}
