/*
 * Process-wide store of quote display state, shared by every screen that reaches the Application:
 * the current code, a real-time flag, the previous close, axis text, the server ip, a minute
 * count, a time type and a time zone. Only getTimezone changes a value on its way out.
 */
package com.android.futures.common;

import android.app.Application;

public class CommonApplication extends Application{
	/**
	 * Starts as "600000" until setCode runs.
	 */
	private String code="600000";  //当前分时的商品
	private boolean hqopen=false;  //是否具有实时行情，如果有，就显示
	private double zuoshou=0.0;    //前一天收盘价
	private String xaxis=null;       //分时数据中因为有Y轴的时间当X轴传下来
	private String ip=null;         //保存行情服务器
	private int datamaxcount=0;  //保存全部分钟数
	private int timestype=0;     //时间类型
	private int timezone=8;         //当前行情的时区
	/**
	 * Returns the offset from 8, not the stored zone: the default 8 gives 0, setTimezone(9) gives
	 * -1 and setTimezone(0) gives 8.
	 */
	public int getTimezone() {
		return 8-timezone;
	}
	public void setTimezone(int timezone) {
		this.timezone = timezone;
	}
	public int getTimestype() {
		return timestype;
	}
	public void setTimestype(int timestype) {
		this.timestype = timestype;
	}
	public String getCode() {
		return code;
	}
	public String getXaxis() {
		return xaxis;
	}
	public int getDatamaxcount() {
		return datamaxcount;
	}
	public void setDatamaxcount(int datamaxcount) {
		this.datamaxcount = datamaxcount;
	}
	public void setXaxis(String xaxis) {
		this.xaxis = xaxis;
	}
	public String getIp() {
		return ip;
	}
	public void setIp(String ip) {
		this.ip = ip;
	}
	public void setCode(String code) {
		this.code = code;
	}
	public boolean isHqopen() {
		return hqopen;
	}
	public void setHqopen(boolean hqopen) {
		this.hqopen = hqopen;
	}
	public double getZuoshou() {
		return zuoshou;
	}
	public void setZuoshou(double zuoshou) {
		this.zuoshou = zuoshou;
	}
	

}
