/*
 * Holds one intraday minute as plain mutable fields with a getter and setter each. TimesView reads
 * time for the crosshair text, weightedIndex as the plotted price and for column colours, and the
 * int volume for column heights; it does not read nonWeightedIndex, buy, sell, vol or money.
 */
package com.android.futures.entity;

/**
 * One intraday minute: time "HH:mm", price (weighted index), buy and sell values, volume columns,
 * volume and amount.
 */
public class TimesEntity {
	private String time;
	private double weightedIndex;
	private double nonWeightedIndex;
	private int buy;
	private int sell;
	/**
	 * TimesView sizes its volume columns by this int, not by the float vol.
	 */
	private int volume;
	private float vol;
	private float money;

	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
	public double getWeightedIndex() {
		return weightedIndex;
	}
	public void setWeightedIndex(double weightedIndex) {
		this.weightedIndex = weightedIndex;
	}
	public double getNonWeightedIndex() {
		return nonWeightedIndex;
	}
	public void setNonWeightedIndex(double nonWeightedIndex) {
		this.nonWeightedIndex = nonWeightedIndex;
	}
	public int getBuy() {
		return buy;
	}
	public void setBuy(int buy) {
		this.buy = buy;
	}
	public int getSell() {
		return sell;
	}
	public void setSell(int sell) {
		this.sell = sell;
	}
	public int getVolume() {
		return volume;
	}
	public void setVolume(int volume) {
		this.volume = volume;
	}
	public float getVol() {
		return vol;
	}
	public void setVol(float vol) {
		this.vol = vol;
	}
	public float getMoney() {
		return money;
	}
	public void setMoney(float money) {
		this.money = money;
	}
}
