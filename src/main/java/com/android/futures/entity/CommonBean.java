/*
 * Bag of string fields for list rows and quotes, with three filling constructors, each setting
 * only its own subset: (tv1, tv2, imgurl), (title, time) and (code, zqmc, xianjia, zhangfu). Every
 * other field stays null until its setter runs. No value is parsed or checked, so numeric fields
 * such as xianjia or zhangfu hold whatever text was given.
 */
package com.android.futures.entity;

public class CommonBean {
	private String vol;
	private String money;
	private String zhangdie;
	public String getVol() {
		return vol;
	}
	public void setVol(String vol) {
		this.vol = vol;
	}
	public String getMoney() {
		return money;
	}
	public void setMoney(String money) {
		this.money = money;
	}
	public String getZhangdie() {
		return zhangdie;
	}
	public void setZhangdie(String zhangdie) {
		this.zhangdie = zhangdie;
	}
	/**
	 * Sets only tv1, tv2 and imgurl; flag, title, time, the quote fields and vol, money and
	 * zhangdie stay null.
	 */
	public CommonBean(String tv1, String tv2, String imgurl) {
		super();
		this.tv1 = tv1;
		this.tv2 = tv2;
		this.imgurl = imgurl;
	}
	/**
	 * flag is a Boolean, so this returns null until setFlag runs, and unboxing it, as in if
	 * (bean.getFlag()), then throws NullPointerException.
	 */
	public Boolean getFlag() {
		return flag;
	}
	public void setFlag(Boolean flag) {
		this.flag = flag;
	}
	private String tv1;
    private String tv2;
    private String imgurl;
    private Boolean flag;

    
	public String getTv1() {
		return tv1;
	}
	public void setTv1(String tv1) {
		this.tv1 = tv1;
	}
	public String getTv2() {
		return tv2;
	}
	public void setTv2(String tv2) {
		this.tv2 = tv2;
	}
	public String getImgurl() {
		return imgurl;
	}
	public void setImgurl(String imgurl) {
		this.imgurl = imgurl;
	}

	private String title;
	private String time;
	
	/**
	 * Sets only title and time; all other fields stay null.
	 */
	public CommonBean(String title, String time) {
		super();
		this.title = title;
		this.time = time;
	}
	public CommonBean() {
	}
	/**
	 * Argument order is code, zqmc, xianjia, zhangfu, not field order; zuigao, zuidi, zuoshou and
	 * kaipan stay null, so new CommonBean("600000", name, "10.5", "1.2") gives getKaipan() ==
	 * null.
	 */
	public CommonBean(String code, String zqmc, String xianjia, String zhangfu) {
		this.zqmc = zqmc;
		this.xianjia = xianjia;
		this.zhangfu = zhangfu;
		this.code=code;
	}
	public String getZuigao() {
		return zuigao;
	}
	public void setZuigao(String zuigao) {
		this.zuigao = zuigao;
	}
	public String getZuidi() {
		return zuidi;
	}
	public void setZuidi(String zuidi) {
		this.zuidi = zuidi;
	}
	public String getZuoshou() {
		return zuoshou;
	}
	public void setZuoshou(String zuoshou) {
		this.zuoshou = zuoshou;
	}
	public String getKaipan() {
		return kaipan;
	}
	public void setKaipan(String kaipan) {
		this.kaipan = kaipan;
	}
	public String getXianjia() {
		return xianjia;
	}
	public void setXianjia(String xianjia) {
		this.xianjia = xianjia;
	}
	public String getZhangfu() {
		return zhangfu;
	}
	public void setZhangfu(String zhangfu) {
		this.zhangfu = zhangfu;
	}
	public String getCode() {
		return code;
	}
	public void setCode(String code) {
		this.code = code;
	}
	private String zuigao;
	private String zuidi;
	private String zuoshou;
	private String kaipan;
	private String xianjia;
	private String zhangfu;
	private String code;
	public String getZqmc() {
		return zqmc;
	}
	public void setZqmc(String zqmc) {
		this.zqmc = zqmc;
	}
	private String zqmc;
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
}
