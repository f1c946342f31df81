/*
 * Static conversions between ints, byte arrays, hex strings, bit arrays and GBK text. The methods
 * differ in byte order: int2Bytes, byteToInt and toHexStringLow put the lowest byte first,
 * int2BytesHigh writes the highest byte first, and toHexString prints bytes in array order.
 * interceptChar0Before builds on toString.
 */
package com.zenbeza.colorimeter.utils;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.util.List;

/**
 * 功能：   字节转换类<br>
 */
public class ByteUtils {
    /**
     * 功能：   int转低字节数组<br>
     */

    public static byte[] int2Bytes(int value, int len) {
        byte[] b = new byte[len];
        for (int i = len; --i >= 0; ) {
            // Lowest byte first. Example: 0x1234 with len 2 gives {0x34, 0x12}. Java masks shift
            // distances to 5 bits, so with len above 4 the fifth byte repeats the lowest.
            b[i] = (byte) (value >> (8 * i) & 0xff);
        }
        return b;
    }

    public static byte[] int2BytesHigh(int value, int len) {
        byte[] b = new byte[len];
        for (int i = len; --i >= 0; ) {
            // Fills from the end, so the highest byte comes first: 0x1234 with len 2 gives {0x12,
            // 0x34}. The shift keeps the sign, so a negative value pads with 0xFF.
            b[i] = (byte) (value & 0xff);
            value = value >> 8;
        }
        return b;
    }


    /**
     * 功能：字节数组转换成int(无符号1-2字节、2-3字节)(低字节在前、高字节在后)
     */
    public static int byteToInt(byte[] bs) {
        int i, p;
        p = 0;
        for (i = 0; i < bs.length; i++) {
            // Bytes are read as unsigned, lowest first: {0x34, 0x12} gives 4660. Arrays longer
            // than four bytes do not fit an int.
            p += ((int) bs[i] & 0xff) << (8 * i);
        }
        return p;
    }

    public static int byteToIntSign(byte[] bs) {
        int i, p;
        p = 0;
        for (i = 0; i < bs.length; i++) {
            // Only the highest (last) byte is sign-extended. Example: {0xFE} gives -2, {0xFF, 0x00}
            // gives 255.
            p += (i == bs.length - 1 ? (int) bs[i] : (int) bs[i] & 0xff) << (8 * i);
        }
        return p;
    }

    /**
     * 功能：字符串转换为字节数组
     */
    public static byte[] hexStr2bytes(String src) {
        // Null or empty input gives null. An odd length gets a leading zero, so "ABC" becomes
        // {0x0A, 0xBC}.
        if (TextUtils.isEmpty(src))
            return null;
        //把对大小端不对称的数据进行补零操作
        if (src.length() % 2 != 0)
            src = "0" + src;

        char[] sc = src.toCharArray();
        int j;
        byte[] ret = new byte[sc.length / 2];

        for (int i = 0; i < ret.length; i++) {
            j = i * 2;
            // Each pair of characters is parsed as hex. A non-hex character throws
            // NumberFormatException, and pairs above 7F become negative bytes.
            ret[i] = (byte) Integer.parseInt(String.valueOf(new char[]{sc[j], sc[j + 1]}), 16);
        }
        return ret;
    }

    /**
     * 功能：数字转换二位制
     */
    public static byte[] getBooleanArray(byte b) {
        byte[] array = new byte[8];

        // Most significant bit first: 5 gives {0,0,0,0,0,1,0,1}, the reverse of byteToBit's order.
        for (int i = 7; i >= 0; i--) {
            array[i] = (byte) (b & 1);
            b = (byte) (b >> 1);
        }
        return array;
    }

    /**
     * 功能：十进制转换数组byte
     */
    public static byte[] toArray(List<Integer> list) {
        if (list == null || list.size() < 0)
            return null;
        // An empty list gives an empty array. Each value keeps only its low eight bits, so 300
        // becomes 44.
        byte[] result = new byte[list.size()];
        int i = 0;
        for (Integer iter : list) {
            result[i] = new Integer(iter & 0xFF).byteValue();
            i++;
        }
        return result;
    }

    /**
     * 功能：字节转换为二进制0,1(低位在前)
     */
    public static byte[] byteToBit(byte b) {
        // Lowest bit first: 5 gives {1,0,1,0,0,0,0,0}.
        return new byte[]{
                (byte) ((b >> 0) & 0x1),
                (byte) ((b >> 1) & 0x1),
                (byte) ((b >> 2) & 0x1),
                (byte) ((b >> 3) & 0x1),
                (byte) ((b >> 4) & 0x1),
                (byte) ((b >> 5) & 0x1),
                (byte) ((b >> 6) & 0x1),
                (byte) ((b >> 7) & 0x1),
        };
    }

    /**
     * 功能：把字节数组转换成16进制字符串
     */
    public static String toHexString(byte[] byteArray) {
        if (byteArray == null || byteArray.length < 1)
            throw new IllegalArgumentException("this byteArray must not be null or empty");

        final StringBuilder
                hexString = new StringBuilder();
        for (int i = 0; i < byteArray.length; i++) {
            if ((byteArray[i] & 0xff) < 0x10)  //0~F前面补零
                hexString.append("0");
            // Example: {0x0A, 0xFF} gives "0aff".
            hexString.append(Integer.toHexString(byteArray[i] & 0xff));
        }
        return hexString.toString().toLowerCase();
    }

    public static String toHexStringLow(byte[] byteArray) {
        if (byteArray == null || byteArray.length < 1)
            throw new IllegalArgumentException("this byteArray must not be null or empty");

        final StringBuilder
                hexString = new StringBuilder();
        // Walks the array backwards, so lowest-first input reads as a number: {0x34, 0x12} gives
        // "1234".
        for (int i = byteArray.length-1; i >= 0; i--) {
            if ((byteArray[i] & 0xff) < 0x10)  //0~F前面补零
                hexString.append("0");
            hexString.append(Integer.toHexString(byteArray[i] & 0xff));
        }
        return hexString.toString().toLowerCase();
    }

    /**
     * 功能：  字节数据转换字符串
     */
    public static String toString(byte[] buffer) {
        try {
            // If the GBK charset is unavailable, the error is printed and an empty string is
            // returned.
            return new String(buffer, "GBK");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return "";

    }

    /**
     * 功能：截取数组
     */
    public static byte[] subBytes(byte[] src, int begin, int count) {
        byte[] bs = new byte[count];
        // A range beyond src throws ArrayIndexOutOfBoundsException.
        for (int i = begin; i < begin + count; i++) bs[i - begin] = src[i];
        return bs;
    }

    /**
     * 功能：字节数组截取Char(0)之前的内容-一个字节
     */
    public static String interceptChar0Before(byte[] data) {
        if (data == null) return null;
        // The bytes are decoded as GBK first, then cut at the first character whose code is 0,
        // since a Character's hash is its char value. Example: "AB\0C" gives "AB"; with no zero,
        // the whole text is kept.
        char[] byteToString = toString(data).toCharArray();
        StringBuffer stringBuffer = new StringBuffer();
        for (Character character : byteToString) {
            if (character.hashCode() == 0)
                break;
            stringBuffer.append(character);
        }
        return stringBuffer.toString();
    }

}
