package com.wk.xianhuobao.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * A news channel: its id, title and the ads shown at the top of its list. The int and the two
 * further strings the callers pass (always 0, "", "") are not kept.
 */
public class Channel {
    private String id;
    private String title;
    private List<Adinfo> adinfos;

    public Channel(String id, String title, int orderid, String url, String imgurl) {
        this(id, title, orderid, url, imgurl, new ArrayList<Adinfo>());
    }

    public Channel(String id, String title, int orderid, String url, String imgurl, List<Adinfo> adinfos) {
        this.id = id;
        this.title = title;
        this.adinfos = adinfos;
    }

    public String getId() {
        return id;
    }
    public String getTitle() {
        return title;
    }
    public List getAdinfos() {
        return adinfos;
    }
}
