package com.zenbeza.colorimeter.entity;

/**
 * 当天读取数据计数
 * time is the "yyyy.MM.dd" date, count the last number given out on that day.
 */
public class ReadCount {
	private String time;
	private int count;

	public ReadCount() {
	}

	public ReadCount(String time, int count) {
		this.time = time;
		this.count = count;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}
}
