/*
 * A growable byte buffer built on ArrayList<Byte>. The add overloads append strings, arrays,
 * slices or another buffer. matchIndex finds the first occurrence of a byte sequence, removal
 * works from the head, the tail or given indexes, and subData, toCmdText and toHexText copy or
 * format the contents. Each byte is boxed, and every copy walks the list element by element.
 */
package com.zenbeza.colorimeter.utils;

import java.util.ArrayList;

/**
 * 功能：   DataArray<br>
 */
public class DataArray extends ArrayList<Byte> {

    public boolean add(String str) {
        if (str == null)
            return false;

        // Encoded with the platform default charset.
        return this.add(str.getBytes());
    }

    public boolean add(byte[] data) {
        if (data == null)
            return false;

        for (byte b : data) {
            this.add(b);
        }
        return true;
    }

    public void add(DataArray data) {
        this.add(data.getData());
    }

    public boolean add(byte[] data, int pos, int length) {
        if (data == null || data.length <= 0)
            return false;

        // pos and length are not checked against the array, so a range past its end throws.
        for (int i = pos; i < pos + length; i++) {
            this.add(data[i]);
        }
        return true;
    }

    /**
     * 功能：得到一个 byte[] 数据
     */
    public byte[] getData() {
        byte[] tmp = new byte[this.size()];
        for (int i = 0; i < this.size(); i++) {
            tmp[i] = this.get(i);
        }
        return tmp;
    }

    /**
     * 功能：匹配特定序列，返回序列所在的索引值
     */
    public int matchIndex(byte[] data) {

        if (data.length == 0)
            return -1;

        int index = -1;
        for (int i = 0; i < this.size(); i++) {
            // The Byte from the list is unboxed, so this compares values. Example: in {1,2,3,2,3},
            // {2,3} is found at index 1.
            if (this.get(i) == data[0]) {
                if (isMatch(data, i)) {
                    index = i;
                    break;
                }
            }
        }
        return index;
    }

    /**
     * 功能：循环校验
     */
    private boolean isMatch(byte[] data, int index) {
        // 是否匹配
        int i = 0;
        for (; i < data.length; i++) {
            // A match that would run past the end of the buffer counts as no match.
            if (index + i >= this.size() || data[i] != this.get(index + i)) {
                break;
            }
        }
        if (i == data.length)
            return true;
        return false;
    }


    /**
     * 功能：过滤某些元素
     */
    public void remove(int... indexs) {
        for (int index : indexs) {
            // Each removal shifts later elements down, so indexes refer to the list as it stands
            // after earlier removals: remove(0, 0) drops the first two bytes.
            super.remove(index);
        }
    }

    /**
     * 功能：   移除数据<br>
     */

    public void removeHeadCount(int count) {
        for (int i = 0; i < count; i++) {
            super.remove(0);
        }
    }


    public void removeLast(int count) {
        for (int i = 0; i < count; i++) {
            this.remove(this.size() - 1);
        }
    }

    /**
     * 功能：获得后面的一截数据
     */
    public DataArray subData(int from) {
        return subData(from, this.size() - from);
    }

    public DataArray subData(int from, int length) {
        // A range past the end gives null rather than a shorter slice.
        if (from + length > this.size())
            return null;

        DataArray data = new DataArray();
        for (int i = from; i < from + length; i++) {
            data.add(this.get(i));
        }
        return data;
    }


    /**
     * 功能：把字节转换为 16进制显示
     */
    public String toCmdText() {
        StringBuffer buff = new StringBuffer();
        for (int j = 0; j < this.size(); j++) {
            // Formatter treats a negative Byte as unsigned, so 0xFF prints as FF.
            buff.append(String.format("%02X", this.get(j)));
        }
        return buff.toString();
    }


    public String toHexText() {
        if (this.size() <= 0)
            return "";

        StringBuffer buff = new StringBuffer();
        for (int j = 0; j < this.size(); j++) {
            buff.append(String.format("%02X,", this.get(j)));
        }
        // Drops the trailing comma: {0x0A, 0xFF} gives "0A,FF".
        buff.deleteCharAt(buff.length() - 1);
        return buff.toString();
    }

    @Override
    public String toString() {
        return new String(this.getData());
    }
}
