/*
 * Fills ad rows in a ListView from NewsInfo items held in the inherited list. Each row shows an
 * item's title and image, and tapping the row opens NewConXActivity with that item's url. Row
 * views are reused through a ViewNews holder stored as the view tag. startTask starts
 * GetADDataTask with this adapter as its argument.
 */
package com.wk.xianhuobao.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.wk.oem.R;
import com.wk.xianhuobao.activity.NewConXActivity;
import com.wk.xianhuobao.adapter.common.AdAdapter;
import com.wk.xianhuobao.db.GetADDataTask;
import com.wk.xianhuobao.entity.NewsInfo;
import com.wk.xianhuobao.entity.ViewNews;

import java.util.LinkedList;

/**
 * [资讯界面]的广告栏位adapter
 *
 */
public class HomeIndexAdAdapter extends AdAdapter{
    private Context mcontext;
    /**
     * Layout resource id inflated for each new row; it must contain listaditem_textview and
     * listaditem_imageview.
     */
    private int mresource;
    private DisplayImageOptions options;
    private DisplayImageOptions options2;
    private LayoutInflater mInflater;
    public HomeIndexAdAdapter(ListView listview,Context context, int resource,
            LinkedList<Object> objects,String adtype) {
        super(listview,context, resource, objects,adtype);
        mresource = resource;
        mInflater = LayoutInflater.from(context);
        this.mcontext = context;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        //获取view对象
        ViewNews viewnews;
        // A recycled row is reused only when it carries a ViewNews tag; any other view is replaced
        // by a freshly inflated row, so no untagged view is cast.
        if (convertView != null && convertView.getTag() != null) {
            viewnews = (ViewNews) convertView.getTag();
        } else {
            convertView = mInflater.inflate(mresource, null);
            viewnews = new ViewNews();
            //获取TextView 标题
            viewnews.setTitle((TextView) convertView.findViewById(R.id.listaditem_textview));
            //获取imageView
            viewnews.setImg((ImageView) convertView.findViewById(R.id.listaditem_imageview));
            convertView.setTag(viewnews);
        }
        //获取newsitem对象
        NewsInfo news = (NewsInfo) list.get(position);
        //给textview 及TextView赋值
        viewnews.getTitle().setText(news.getTitle());//文字
        //图片
        ImageLoader.getInstance().displayImage(news.getImgurl(),viewnews.getImg());
        // The listener is set on every call, replacing the one from the row's earlier use, so a
        // recycled row opens the item now at this position.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                //跳转进入详情页面
                Intent intent = new Intent(mcontext, NewConXActivity.class);
                // The url is read from the list again at click time, not taken from the news
                // captured while binding.
                intent.putExtra("urlx", ((NewsInfo) list.get(position)).getUrl());
                mcontext.startActivity(intent);
            }
        });
        return convertView;
    }
    
    
	/**
     * 执行获取广告数据的异步任务
     */
    public void startTask(){
    	new GetADDataTask().execute(this);
    }
}
