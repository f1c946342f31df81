/*
 * Converts a byte array into a list of doubles, one per pair of bytes.
 */
package com.zenbeza.colorimeter.entity;

import com.zenbeza.colorimeter.utils.ByteUtils;

import java.util.ArrayList;
import java.util.List;

public class SpectrumData {
	private static final String TAG = "SpectrumData";
	List<Double> dataList = new ArrayList<>();
	/**
	 * Each pair is read as one number by parsing its hex text in base 16, then divided by 10000,
	 * so a pair whose hex is 2710 gives 1.0. An odd trailing byte is ignored.
	 */
	public SpectrumData (byte[] bytes) {
		for (int i = 0; i < bytes.length / 2; i++) {
			String tempHex = ByteUtils.toHexString(ByteUtils.subBytes(bytes, i * 2, 2));
			double temp = Integer.parseInt(tempHex, 16) / 10000.0;
			dataList.add(temp);
		}
	}

	public List<Double> getDataList() {
		return dataList;
	}

}
