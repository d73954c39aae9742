/*
 * Holds one list row's values. The five-argument constructor fills every field except url, which
 * is set separately. The empty constructor leaves everything null for the setters to fill.
 */
package com.wk.xianhuobao.entity;

/**
 * One news or ad row: title, time, image, the article ids glid and sid, and a link.
 */
public class NewsInfo {
    private String title;
    private String time;
    private String imgurl;
    private String glid;
    private String sid;
    private String url;

    /**
     * All fields start null here, and only title, imgurl and url have setters, so on this path
     * time, glid and sid stay null.
     */
    public NewsInfo() {
    }

    public NewsInfo(String title, String time, String imgurl, String glid, String sid) {
        this.title = title;
        this.time = time;
        this.imgurl = imgurl;
        this.glid = glid;
        this.sid = sid;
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
    public String getImgurl() {
        return imgurl;
    }
    public void setImgurl(String imgurl) {
        this.imgurl = imgurl;
    }
    public String getGlid() {
        return glid;
    }
    public String getSid() {
        return sid;
    }
    public String getUrl() {
        return url;
    }
    public void setUrl(String url) {
        this.url = url;
    }
}
