package com.zenbeza.colorimeter.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * 色彩空间数据
 * Eight values of 4 bytes each: byte 0 is the sign (non-zero means negative) and bytes 1-3 a
 * big-endian magnitude in ten-thousandths, so 00 01 86 A0 gives 10.0. FF FF FF FF is the
 * "no value" mark and reads as 255.0, as in SystemData.getColorSpaceParam.
 */
public class ColorSpaceData {
	private final List<Double> list = new ArrayList<>();

	public ColorSpaceData(byte[] bytes) {
		for (int i = 0; i < 8; i++) {
			int start = 4 * i;
			if (bytes[start] == (byte) 0xFF && bytes[start + 1] == (byte) 0xFF
					&& bytes[start + 2] == (byte) 0xFF && bytes[start + 3] == (byte) 0xFF) {
				list.add(255.0);
				continue;
			}
			int value = ((bytes[start + 1] & 0xFF) << 16) | ((bytes[start + 2] & 0xFF) << 8) | (bytes[start + 3] & 0xFF);
			list.add((bytes[start] != 0 ? -value : value) / 10000.0);
		}
	}

	public List<Double> toList() {
		return list;
	}

	public double getA1() {
		return list.get(0);
	}

	public double getA2() {
		return list.get(1);
	}

	public double getA3() {
		return list.get(2);
	}

	public double getA4() {
		return list.get(3);
	}

	public double getA5() {
		return list.get(4);
	}

	public double getA6() {
		return list.get(5);
	}

	public double getA7() {
		return list.get(6);
	}

	public double getA8() {
		return list.get(7);
	}
}
