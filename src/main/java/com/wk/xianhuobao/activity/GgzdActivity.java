/*
 * Shows a stock diagnosis for the code passed in the intent. onCreate starts GetDataTask, whose
 * background step calls querycon to fetch the JSON reply and format it into a CommonBean, reusing
 * that bean's quote fields as five text slots. onPostExecute then writes them into five TextViews,
 * or "-" into each when querycon returned null. HqActivity embeds this screen as its third page.
 */
package com.wk.xianhuobao.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.android.futures.util.MyHttpUtil;
import com.wk.oem.R;
import com.wk.xianhuobao.base.BaseActivity;
import com.wk.xianhuobao.entity.CodeinfoBean;
import com.wk.xianhuobao.entity.CommonBean;

import org.json.JSONObject;

/**
 * 个股诊断
 */
public class GgzdActivity extends BaseActivity {
	private View view;
	private String code;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_ggzd);

		// Must be set before the task runs, since querycon builds the request URL from it.
		code = getIntent().getStringExtra("code");
		GetDataTask getDataTask = new GetDataTask();
		getDataTask.execute();
	}

	/**
	 * 线程加载数据
	 */
	private CommonBean querycon() {
		String tempstr;
		JSONObject jo;
		CommonBean cb = null;
		try {
			// The ggzd resource is a format string that takes the code.
			tempstr = MyHttpUtil.getConByHttp(
					String.format(getResources().getString(R.string.ggzd),
							code), null);
			jo = new JSONObject(tempstr);
			cb = new CommonBean();
			// Example: score 85 and ko 70 give "个股综合诊断:(85分)" and "该股打败了70%的股票"; the title appends
			// the code in brackets after the name.
			cb.setTitle(jo.get("name").toString() + "(" + code + ")");
			cb.setKaipan("个股综合诊断:(" + jo.get("score").toString() + "分)");
			cb.setZuigao("该股打败了" + jo.get("ko").toString() + "%的股票");
			cb.setZuoshou(jo.get("advice").toString());
			cb.setZuidi(jo.get("content").toString());
		} catch (Exception e) {
			System.out.println("---------------===========================----------------"
					+ e.getMessage());
			// Any failure, including a missing JSON key, yields null, which onPostExecute shows as
			// dashes.
			cb = null;
		}
		return cb;
	}

	private class GetDataTask extends AsyncTask<Void, Void, CommonBean> {

		@Override
		protected CommonBean doInBackground(Void... params) {
			return querycon();
		}

		@Override
		protected void onPostExecute(CommonBean result) {
			// Runs on the main thread after doInBackground; the bean only groups the TextViews
			// looked up here.
			CodeinfoBean codeinfoBean = new CodeinfoBean();

			codeinfoBean.setTvtitle((TextView) findViewById(R.id.textView_codeinfo));
			codeinfoBean.setTvkaipan((TextView) findViewById(R.id.textView_pingfen));
			codeinfoBean.setTvzuidi((TextView) findViewById(R.id.textView_con));
			codeinfoBean.setTvzuigao((TextView) findViewById(R.id.textView_ko));
			codeinfoBean.setTvzuoshou((TextView) findViewById(R.id.textView_jianyi));

			// 数据返回
			if (result != null) {
				codeinfoBean.getTvkaipan().setText(result.getKaipan());
				codeinfoBean.getTvtitle().setText(result.getTitle());
				codeinfoBean.getTvzuidi().setText(result.getZuidi());
				codeinfoBean.getTvzuigao().setText(result.getZuigao());
				codeinfoBean.getTvzuoshou().setText(result.getZuoshou());
			} else {
				codeinfoBean.getTvkaipan().setText("-");
				codeinfoBean.getTvzuigao().setText("-");
				codeinfoBean.getTvzuidi().setText("-");
				codeinfoBean.getTvtitle().setText("-");
				codeinfoBean.getTvzuoshou().setText("-");
			}
			super.onPostExecute(result);
		}
	}

}
