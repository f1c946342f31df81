/*
 * Unpacks three device bytes into a flat list of 24 on/off values. The first 18 values that are on
 * map to light-source names from SystemData by position.
 */
package com.zenbeza.colorimeter.entity;

import com.zenbeza.colorimeter.utils.ByteUtils;
import com.zenbeza.colorimeter.utils.SystemData;

import java.util.ArrayList;
import java.util.List;

// 光源数据
public class LightSourceConfig {
	// 3字节，每位表示一个光源是否可用，高位在前；前18位与系统光源列表的下标对应
	private List<Integer> list;

	public LightSourceConfig () {
		
	}
	/**
	 * Each byte contributes its bit elements from index 7 down to 0, so list positions 0-7 come
	 * from the first byte; the array needs at least 3 bytes.
	 */
	public LightSourceConfig (byte[] bytes) {
		int b;
		list = new ArrayList<>();
		for (int i = 0; i <= 2; i++) {
			byte[] bits = ByteUtils.byteToBit(bytes[i]);
			for (int j = 7; j > -1; j--) {
				b = bits[j];
				list.add(b);
			}
		}
	}
	
	/**
	 * Returns an empty list when built without bytes. Positions 0-17 are indexed directly, so a
	 * list passed to setList and SystemData's name list each need at least 18 entries.
	 */
	public List<MapModel> getDataList() {
		if (list == null) {
			return new ArrayList<>();
		}
		List<MapModel> names = new ArrayList<>();
		for (int i = 0; i <= 17; i++) {
			if (1 == list.get(i)) {
				names.add(new MapModel(i, SystemData.INSTANCE.getLightSourceList().get(i)));
			}
		}
		
		return names;
	}
	public List<Integer> getList() {
		return list;
	}

	public void setList(List<Integer> list) {
		this.list = list;
	}
	
}
