/*
 * The amounts are stored as float, so they keep only about seven significant digits: 12345678.9
 * set on a field reads back as 12345679.0, and sums of large amounts lose their cents.
 */
package com.android.futures.entity;

/**
 * Plain holder of eight floats: bigbuymoney1 to 4 and bigsellmoney1 to 4. Nothing is checked or
 * derived. Each getter returns the last value set, or 0 before any set.
 */
public class Chengjiao {
	/**
	 * Buy-side amounts numbered 1 to 4; nothing ties one level to another or to the sell side.
	 */
	private float bigbuymoney1;
	private float bigbuymoney2;
	private float bigbuymoney3;
	private float bigbuymoney4;
	/**
	 * Sell-side amounts, kept apart from the buy side with the same numbering 1 to 4.
	 */
	private float bigsellmoney1;
	private float bigsellmoney2;
	private float bigsellmoney3;
	private float bigsellmoney4;
	public float getBigbuymoney1() {
		return bigbuymoney1;
	}
	public void setBigbuymoney1(float bigbuymoney1) {
		this.bigbuymoney1 = bigbuymoney1;
	}
	public float getBigbuymoney2() {
		return bigbuymoney2;
	}
	public void setBigbuymoney2(float bigbuymoney2) {
		this.bigbuymoney2 = bigbuymoney2;
	}
	public float getBigbuymoney3() {
		return bigbuymoney3;
	}
	public void setBigbuymoney3(float bigbuymoney3) {
		this.bigbuymoney3 = bigbuymoney3;
	}
	public float getBigbuymoney4() {
		return bigbuymoney4;
	}
	public void setBigbuymoney4(float bigbuymoney4) {
		this.bigbuymoney4 = bigbuymoney4;
	}
	public float getBigsellmoney1() {
		return bigsellmoney1;
	}
	public void setBigsellmoney1(float bigsellmoney1) {
		this.bigsellmoney1 = bigsellmoney1;
	}
	public float getBigsellmoney2() {
		return bigsellmoney2;
	}
	public void setBigsellmoney2(float bigsellmoney2) {
		this.bigsellmoney2 = bigsellmoney2;
	}
	public float getBigsellmoney3() {
		return bigsellmoney3;
	}
	public void setBigsellmoney3(float bigsellmoney3) {
		this.bigsellmoney3 = bigsellmoney3;
	}
	public float getBigsellmoney4() {
		return bigsellmoney4;
	}
	public void setBigsellmoney4(float bigsellmoney4) {
		this.bigsellmoney4 = bigsellmoney4;
	}
	
}
