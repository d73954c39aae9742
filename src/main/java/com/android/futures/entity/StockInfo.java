package com.android.futures.entity;

/**
 * Five-level order book. Index 0 is level 1 of each array.
 */
public class StockInfo {
	private float[] buy = new float[5];
	private float[] buycount = new float[5];
	private float[] sell = new float[5];
	private float[] sellcount = new float[5];

	public float[] getBuy() {
		return buy;
	}
	public float[] getBuycount() {
		return buycount;
	}
	public float[] getSell() {
		return sell;
	}
	public float[] getSellcount() {
		return sellcount;
	}
}
