package com.zenbeza.colorimeter.entity;

/**
 * 当天测量项目计数
 * time is the "yyyy.MM.dd" date, count the last number given out on that day.
 */
public class TestCount {
	private String time;
	private int count;

	public TestCount() {
	}

	public TestCount(String time, int count) {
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
