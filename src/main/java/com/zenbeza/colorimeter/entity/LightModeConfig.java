/*
 * Decodes one device byte into three lighting-mode flags and lists the set ones as id/name pairs.
 */
package com.zenbeza.colorimeter.entity;

import com.zenbeza.colorimeter.utils.ByteUtils;

import java.util.ArrayList;
import java.util.List;

// 灯光模式
public class LightModeConfig {
	// 1字节
	private int bit7; // SCI
	private int bit6; // SCE
	private int bit5; // SCI/SCE

	public LightModeConfig () {
		
	}
	/**
	 * Uses the same positions as the language byte: elements 7, 6 and 5 of ByteUtils.byteToBit's
	 * result.
	 */
	public LightModeConfig (byte data) {
		byte[] bits =  ByteUtils.byteToBit(data);
		this.bit7 = bits[7];
		this.bit6 = bits[6];
		this.bit5 = bits[5];
	}
	/**
	 * Each flag equal to 1 adds an entry with a fixed id of 0, 1 or 2, in that order; unset flags
	 * are left out.
	 */
	public List<MapModel> getDataList() {
		List<MapModel> list = new ArrayList<>();
		if (bit7 == 1) {
			list.add(new MapModel(0, "SCI"));
		}
		if (bit6 == 1) {
			list.add(new MapModel(1, "SCE"));
		}
		if (bit5 == 1) {
			list.add(new MapModel(2, "SCI/SCE"));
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
