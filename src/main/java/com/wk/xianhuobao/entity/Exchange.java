/*
 * A plain holder for one exchange's settings, filled through the nine-argument constructor or
 * through setters. It does no checks or conversions. With the no-argument constructor, the strings
 * stay null and the ints 0 until set.
 */
package com.wk.xianhuobao.entity;

public class Exchange {
    private String ename;
    private String mark;
    private String codelist;

    public String getMarktime() {
        return marktime;
    }

    public void setMarktime(String marktime) {
        this.marktime = marktime;
    }

    private String ip;
    /**
     * `maxcount`, `timestype` and `timezone` are ints and read as 0 when never set, which a caller
     * can't tell apart from an explicit 0.
     */
    private int maxcount;
    private String marktime;
    private String xaxis;
    private int timestype;

    private int timezone;

    public int getTimestype() {
        return timestype;
    }

    public void setTimestype(int timestype) {
        this.timestype = timestype;
    }

    public int getTimezone() {
        return timezone;
    }

    public void setTimezone(int timezone) {
        this.timezone = timezone;
    }

    public int getMaxcount() {
        return maxcount;
    }

    public void setMaxcount(int maxcount) {
        this.maxcount = maxcount;
    }

    public String getXaxis() {
        return xaxis;
    }

    public void setXaxis(String xaxis) {
        this.xaxis = xaxis;
    }

    public String getCodelist() {
        return codelist;
    }

    public void setCodelist(String codelist) {
        this.codelist = codelist;
    }

    public String getMark() {
        return mark;
    }

    public void setMark(String mark) {
        this.mark = mark;
    }

    public String getEname() {
        return ename;
    }

    public void setEname(String ename) {
        this.ename = ename;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }


    public Exchange() {
    }

    /**
     * The order is mark, ename, marktime, xaxis, maxcount, timestype, timezone, ip, codelist. It
     * differs from the field order, and several arguments share a type, so swapped strings or ints
     * still compile but land in the wrong field.
     */
    public Exchange(String mark, String ename, String marktime, String xaxis, int maxcount, int timestype, int timezone, String ip, String codelist) {
        this.ename = ename;
        this.maxcount = maxcount;
        this.marktime = marktime;
        this.ip = ip;
        this.xaxis = xaxis;
        this.timestype = timestype;
        this.timezone = timezone;
        this.mark = mark;
        this.codelist = codelist;
    }
}
