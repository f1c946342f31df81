/*
 * Holds three language-availability flags taken from one device byte and turns the set ones into
 * display names.
 */
package com.zenbeza.colorimeter.entity;

import com.zenbeza.colorimeter.utils.ByteUtils;

import java.util.ArrayList;
import java.util.List;

// 语言配置
public class LanguageConfig {
	// 1字节
	private int bit7; // 简体中文
	private int bit6; // 繁体中文
	private int bit5; // English
	public LanguageConfig () {
		
	}
	/**
	 * Keeps elements 7, 6 and 5 of the array that ByteUtils.byteToBit returns and ignores the
	 * rest.
	 */
	public LanguageConfig (byte data) {
		byte[] bits =  ByteUtils.byteToBit(data);
		this.bit7 = bits[7];
		this.bit6 = bits[6];
		this.bit5 = bits[5];
	}
	/**
	 * Adds one name per flag equal to 1, in fixed order. An object from the no-arg constructor has
	 * all flags at 0 and gives an empty list.
	 */
	public List<String> getDataList() {
		List<String> list = new ArrayList<>();
		if (bit7 == 1) {
			list.add("简体中文");
		}
		if (bit6 == 1) {
			list.add("繁体中文");
		}
		if (bit5 == 1) {
			list.add("English");
		}
		return list;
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
	public int getBit5() {
		return bit5;
	}
	public void setBit5(int bit5) {
		this.bit5 = bit5;
	}
	
}
