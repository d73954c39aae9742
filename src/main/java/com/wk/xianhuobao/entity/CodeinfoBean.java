/*
 * Holds the `TextView` and `ImageView` references for one quote row, so a list adapter can find
 * the views once and fill them on later binds. It only stores and returns views and does no work
 * of its own. A field stays null until a constructor or setter sets it.
 */
package com.wk.xianhuobao.entity;

import android.widget.ImageView;
import android.widget.TextView;

public class CodeinfoBean {

    /**
     * Neither constructor sets this field, so it is null unless `setTvzqmc` is called.
     */
    private TextView tvzqmc;
    private TextView tvcode;
    private TextView tvxianjia;
    private TextView tvzuoshou;
    private TextView tvkaipan;
    private TextView tvzhangfu;
    private TextView tvzuigao;
    private TextView tvzuidi;

    /**
     * These three are filled only through their setters, separately from the price views.
     */
    private TextView tvtitle;
    private ImageView imageView;
    private TextView tvtime;

    public ImageView getImageView() {
        return imageView;
    }

    public void setImageView(ImageView imageView) {
        this.imageView = imageView;
    }

    public TextView getTvtitle() {
        return tvtitle;
    }

    public void setTvtitle(TextView tvtitle) {
        this.tvtitle = tvtitle;
    }

    public TextView getTvtime() {
        return tvtime;
    }

    public void setTvtime(TextView tvtime) {
        this.tvtime = tvtime;
    }

    /**
     * The arguments come in a different order from the field declarations, with `tvxianjia` last,
     * so a caller that passes views in field order would bind the wrong views. `tvzqmc`,
     * `tvtitle`, `imageView` and `tvtime` stay null.
     */
    public CodeinfoBean(TextView tvcode, TextView tvzuoshou, TextView tvkaipan, TextView tvzhangfu, TextView tvzuigao,
                        TextView tvzuidi, TextView tvxianjia) {
        this.tvcode = tvcode;
        this.tvzuoshou = tvzuoshou;
        this.tvxianjia = tvxianjia;
        this.tvkaipan = tvkaipan;
        this.tvzhangfu = tvzhangfu;
        this.tvzuigao = tvzuigao;
        this.tvzuidi = tvzuidi;
    }

    /**
     * Leaves every view null. Each one a caller will read must be set through its setter first.
     */
    public CodeinfoBean() {
    }

    public TextView getTvcode() {
        return tvcode;
    }

    public TextView getTvxianjia() {
        return tvxianjia;
    }

    public TextView getTvzqmc() {
        return tvzqmc;
    }

    public void setTvzqmc(TextView zqmc) {
        this.tvzqmc = zqmc;
    }

    public void setTvxianjia(TextView tvxianjia) {
        this.tvxianjia = tvxianjia;
    }

    public void setTvcode(TextView tvcode) {
        this.tvcode = tvcode;
    }

    public TextView getTvzuoshou() {
        return tvzuoshou;
    }

    public void setTvzuoshou(TextView tvzuoshou) {
        this.tvzuoshou = tvzuoshou;
    }

    public TextView getTvkaipan() {
        return tvkaipan;
    }

    public void setTvkaipan(TextView tvkaipan) {
        this.tvkaipan = tvkaipan;
    }

    public TextView getTvzhangfu() {
        return tvzhangfu;
    }

    public void setTvzhangfu(TextView tvzhangfu) {
        this.tvzhangfu = tvzhangfu;
    }

    public TextView getTvzuigao() {
        return tvzuigao;
    }

    public void setTvzuigao(TextView tvzuigao) {
        this.tvzuigao = tvzuigao;
    }

    public TextView getTvzuidi() {
        return tvzuidi;
    }

    public void setTvzuidi(TextView tvzuidi) {
        this.tvzuidi = tvzuidi;
    }
}
