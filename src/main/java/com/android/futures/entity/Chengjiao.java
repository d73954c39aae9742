package com.android.futures.entity;

/**
 * Plain holder of eight floats: bigbugmoney1 to 4 and bigsellmoney1 to 4. Nothing is checked or
 * derived. Each getter returns the last value set, or 0 before any set.
 */
public class Chengjiao {
	private float bigbugmoney1;
	private float bigbugmoney2;
	private float bigbugmoney3;
	private float bigbugmoney4;
	private float bigsellmoney1;
	private float bigsellmoney2;
	private float bigsellmoney3;
	private float bigsellmoney4;
	public float getBigbugmoney1() {
		return bigbugmoney1;
	}
	public void setBigbugmoney1(float bigbugmoney1) {
		this.bigbugmoney1 = bigbugmoney1;
	}
	public float getBigbugmoney2() {
		return bigbugmoney2;
	}
	public void setBigbugmoney2(float bigbugmoney2) {
		this.bigbugmoney2 = bigbugmoney2;
	}
	public float getBigbugmoney3() {
		return bigbugmoney3;
	}
	public void setBigbugmoney3(float bigbugmoney3) {
		this.bigbugmoney3 = bigbugmoney3;
	}
	public float getBigbugmoney4() {
		return bigbugmoney4;
	}
	public void setBigbugmoney4(float bigbugmoney4) {
		this.bigbugmoney4 = bigbugmoney4;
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
