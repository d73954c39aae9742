/*
 * A serializable row of quote or news data kept as strings, with placeholder defaults so an unset
 * field shows "-" or "0" rather than null. Different constructors fill different subsets of fields
 * and leave the rest at their defaults. `copy` overwrites this object with another's values in
 * place, so a view holding this object sees the new data.
 */
package com.wk.xianhuobao.entity;

import java.io.Serializable;

public class CommonBean implements Serializable {

    /**
     * Text fields default to "-" and number fields to "0", all as strings, so callers must parse
     * them before any arithmetic.
     */
    private String code = "-";
    private String zqmc = "-";
    private String xianjia = "0";
    private String zhangfu = "0";
    private String zhangdie = "0";

    public CommonBean() {
    }

    /**
     * Initializers run before any constructor body wherever the field is declared, so `tv1`, `tv2`
     * and `imgurl` are overwritten here and every other field keeps its default.
     */
    public CommonBean(String tv1, String tv2, String imgurl) {
        this.tv1 = tv1;
        this.tv2 = tv2;
        this.imgurl = imgurl;
    }

    /**
     * The argument order is code, zqmc, xianjia, zhangdie, zhangfu, which is not the declaration
     * order. `new CommonBean("A","B","10","1","2")` gives xianjia "10", zhangdie "1" and zhangfu
     * "2".
     */
    public CommonBean(String code, String zqmc, String xianjia, String zhangdie, String zhangfu) {
        this.code = code;
        this.zqmc = zqmc;
        this.zhangdie = zhangdie;
        this.xianjia = xianjia;
        this.zhangfu = zhangfu;
    }

    private String title = "-";
    private String time = "-";

    private String tv1 = "0";
    private String tv2 = "0";

    private String imgurl = "-";

    private String url = "-";

    /**
     * A boxed `Boolean`, so `setFlag(null)` is accepted and `getFlag` then returns null.
     */
    private Boolean flag = false;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getZhangdie() {
        return zhangdie;
    }

    public void setZhangdie(String zhangdie) {
        this.zhangdie = zhangdie;
    }

    public Boolean getFlag() {
        return flag;
    }

    public void setFlag(Boolean flag) {
        this.flag = flag;
    }

    /**
     * Fills only title and time, leaving every price field at "0" and code and zqmc at "-".
     */
    public CommonBean(String title, String time) {
        this.title = title;
        this.time = time;
        this.flag=false;
    }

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

    private String zuigao = "0";
    private String zuidi = "0";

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

    private String zuoshou = "0";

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

    private String kaipan = "0";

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

    public String getZqmc() {
        return zqmc;
    }

    public void setZqmc(String zqmc) {
        this.zqmc = zqmc;
    }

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

    /**
     * Copies all 16 fields one by one from `commonBean`, which must not be null. Any field added
     * later has to be added here too or it will keep its old value after a copy.
     */
    public void copy(CommonBean commonBean){
        this.code = commonBean.getCode();
        this.flag = commonBean.getFlag();
        this.title = commonBean.getTitle();
        this.time = commonBean.getTime();
        this.xianjia = commonBean.getXianjia();
        this.zhangfu = commonBean.getZhangfu();
        this.zqmc = commonBean.getZqmc();
        this.zuigao = commonBean.getZuigao();
        this.zuidi = commonBean.getZuidi();
        this.zuoshou = commonBean.getZuoshou();
        this.kaipan = commonBean.getKaipan();
        this.tv1 = commonBean.getTv1();
        this.tv2 = commonBean.getTv2();
        this.imgurl = commonBean.getImgurl();
        this.url = commonBean.getUrl();
        this.zhangdie = commonBean.getZhangdie();
    }
}
