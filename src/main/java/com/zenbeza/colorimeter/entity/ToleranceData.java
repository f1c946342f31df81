package com.zenbeza.colorimeter.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * 容差
 * Three bytes per value: a sign byte (0xFF means negative) and the magnitude in hundredths, high
 * byte first, the reverse of DeviceConfig.toCmd. FF FF FF marks an unset value and is left out.
 * The colour-space list holds (lower, upper) pairs.
 */
public class ToleranceData {
	public List<Double> list = new ArrayList<>();

	public ToleranceData() {
	}

	public ToleranceData(byte[] bytes) {
		for (int i = 0; i + 2 < bytes.length; i += 3) {
			if (bytes[i] == (byte) 0xFF && bytes[i + 1] == (byte) 0xFF && bytes[i + 2] == (byte) 0xFF) {
				continue;
			}
			double value = (((bytes[i + 1] & 0xFF) << 8) | (bytes[i + 2] & 0xFF)) / 100.0;
			list.add(bytes[i] != 0 ? -value : value);
		}
	}

	public List<Double> getList() {
		return list;
	}
}
