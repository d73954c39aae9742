/*
 * Holds one ad as seven strings fixed by the constructor. The url field is the only one a caller
 * can replace afterwards, and ifwl has no getter, so it is stored but cannot be read back through
 * this class.
 */
package com.wk.xianhuobao.entity;

/**
 * One channel ad: image, article sid and id, title, type ("news" links to an article), ifwl and
 * link.
 */
public class Adinfo {
    private String img;
    private String sid;
    private String id;
    private String title;
    private String adtype;
    private String ifwl;
    private String url;

    public Adinfo(String img, String sid, String id, String title, String adtype, String ifwl, String url) {
        this.img = img;
        this.sid = sid;
        this.id = id;
        this.title = title;
        this.adtype = adtype;
        this.ifwl = ifwl;
        this.url = url;
    }

    public String getImg() {
        return img;
    }
    public String getSid() {
        return sid;
    }
    public String getId() {
        return id;
    }
    public String getTitle() {
        return title;
    }
    public String getAdtype() {
        return adtype;
    }
    public String getUrl() {
        return url;
    }
    /**
     * This is the only setter, so url is the one field that can change after construction.
     */
    public void setUrl(String url) {
        this.url = url;
    }
}
