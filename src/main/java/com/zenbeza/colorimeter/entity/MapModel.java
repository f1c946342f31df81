package com.zenbeza.colorimeter.entity;

/**
 * 选项
 * value is the code the device uses, name the text shown for it.
 */
public class MapModel {
	private int value;
	private String name;

	public MapModel(int value, String name) {
		this.value = value;
		this.name = name;
	}

	public int getValue() {
		return value;
	}

	public String getName() {
		return name;
	}
}
