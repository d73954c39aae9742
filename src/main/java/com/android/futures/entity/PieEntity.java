/*
 * One pie slice: a float value, an int color and a title. The no-arg constructor leaves 0, 0 and
 * null.
 */
package com.android.futures.entity;

public class PieEntity {
	private float pievalue;
	private int piecolor;
	private String title;
	public float getPievalue() {
		return pievalue;
	}
	public void setPievalue(float pievalue) {
		this.pievalue = pievalue;
	}
	public int getPiecolor() {
		return piecolor;
	}
	public void setPiecolor(int piecolor) {
		this.piecolor = piecolor;
	}
	public PieEntity(float pievalue, int piecolor,String title) {
		super();
		this.pievalue = pievalue;
		this.piecolor = piecolor;
		this.title=title;
	}
	public PieEntity() {}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	
}
