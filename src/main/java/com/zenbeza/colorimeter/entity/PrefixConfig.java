package com.zenbeza.colorimeter.entity;

/**
 * 命名前缀
 * Name prefixes of new standards, samples, mesh cards and colour cards.
 */
public class PrefixConfig {
	public String type;
	public String sample;
	public String mesh;
	public String colorCard;
}
