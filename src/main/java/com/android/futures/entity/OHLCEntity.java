/*
 * Holds one K-line bar as plain mutable fields with a getter and setter each. KChartsView reads
 * high and low to scale its upper box, open and close for each candle's body and colour, close for
 * MACD, KDJ and the averages, and the date for the crosshair text.
 */
package com.android.futures.entity;

/**
 * One K-line bar: date, open, high, low, close, volume and turnover.
 */
public class OHLCEntity {
	private String date;
	private double open;
	private double high;
	private double low;
	private double close;
	private double vol;
	private double money;

	public String getDate() {
		return date;
	}
	public void setDate(String date) {
		this.date = date;
	}
	public double getOpen() {
		return open;
	}
	public void setOpen(double open) {
		this.open = open;
	}
	public double getHigh() {
		return high;
	}
	public void setHigh(double high) {
		this.high = high;
	}
	public double getLow() {
		return low;
	}
	public void setLow(double low) {
		this.low = low;
	}
	public double getClose() {
		return close;
	}
	public void setClose(double close) {
		this.close = close;
	}
	public double getVol() {
		return vol;
	}
	public void setVol(double vol) {
		this.vol = vol;
	}
	public double getMoney() {
		return money;
	}
	public void setMoney(double money) {
		this.money = money;
	}
}
