/*
 * Holds a description, name, id and open time in public fields.
 */
package com.lanmebex.android.model;

public class Lunjian {

	public String Description;
	public String Name;
	public String Id;
	public long OpenTime;
	
	public Lunjian(){}
}
