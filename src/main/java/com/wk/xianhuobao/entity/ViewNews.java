/*
 * Holds the view references for one news item, including video, image, scroll container and
 * several text views, so an adapter can look them up once and reuse them on each bind. It has only
 * the implicit no-argument constructor. Every field starts null and is filled only through its
 * setter.
 */
package com.wk.xianhuobao.entity;

import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

/**
 * The getters do no lookup. A view read before its setter was called comes back as null, and the
 * caller must check for that or set it first.
 */
public class ViewNews {
    private VideoView videoView;
    private TextView title;
    private TextView time;
    private ImageView img;
    private TextView tv_content;
    private TextView tv_glid;
    /**
     * The only container field. The other references are leaf views.
     */
    private HorizontalScrollView scrollView;
    private TextView tv_zhangdie;
    private TextView tv_zuoshou;
    private TextView tv_zuidi;
    private TextView tv_zuigao;
    private TextView tv_sid;

    public VideoView getVideoView() {
        return videoView;
    }

    public void setVideoView(VideoView videoView) {
        this.videoView = videoView;
    }

    public TextView getTv_sid() {
        return tv_sid;
    }

    public void setTv_sid(TextView tv_sid) {
        this.tv_sid = tv_sid;
    }

    public TextView getTv_zuigao() {
        return tv_zuigao;
    }

    public void setTv_zuigao(TextView tv_zuigao) {
        this.tv_zuigao = tv_zuigao;
    }

    /**
     * The getters and setters for `tv_zuidi` and `tv_content` are interleaved, but each getter
     * still returns only its own field.
     */
    public TextView getTv_zuidi() {
        return tv_zuidi;
    }

    public TextView getTv_content() {
        return tv_content;
    }

    public void setTv_content(TextView tv_content) {
        this.tv_content = tv_content;
    }

    public void setTv_zuidi(TextView tv_zuidi) {
        this.tv_zuidi = tv_zuidi;
    }

    public TextView getTv_zuoshou() {
        return tv_zuoshou;
    }

    public void setTv_zuoshou(TextView tv_zuoshou) {
        this.tv_zuoshou = tv_zuoshou;
    }

    public HorizontalScrollView getScrollView() {
        return scrollView;
    }

    public void setScrollView(HorizontalScrollView scrollView) {
        this.scrollView = scrollView;
    }

    public TextView getTv_zhangdie() {
        return tv_zhangdie;
    }

    public void setTv_zhangdie(TextView tv_zhangdie) {
        this.tv_zhangdie = tv_zhangdie;
    }

    public TextView getTv_glid() {
        return tv_glid;
    }

    public void setTv_glid(TextView tv_glid) {
        this.tv_glid = tv_glid;
    }

    /**
     * `getTitle` and `getTime` return `TextView` objects, not strings, so a caller sets their text
     * itself.
     */
    public TextView getTitle() {
        return title;
    }

    public void setTitle(TextView title) {
        this.title = title;
    }

    public TextView getTime() {
        return time;
    }

    public void setTime(TextView time) {
        this.time = time;
    }

    public ImageView getImg() {
        return img;
    }

    public void setImg(ImageView img) {
        this.img = img;
    }
}
