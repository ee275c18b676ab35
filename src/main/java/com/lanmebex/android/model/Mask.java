package com.lanmebex.android.model;

/**
 * Pairs a name with an int given together at construction.
 */
public class Mask {
	
	public String name;
	public int res;
	
	public Mask(String name, int res) {
		this.name = name;
		this.res = res;
	}
}
