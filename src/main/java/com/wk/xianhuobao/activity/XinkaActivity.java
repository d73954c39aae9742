/*
 * Collects a card-opening request (card name, card number and one of two radio choices) for the
 * logged-in account, whose number is shown but disabled, and posts it to a server URL taken from
 * resources. onClick checks the fields in order, then a worker thread sends the POST and hands the
 * reply to mHandler, which runs on the main thread. For a reply, mHandler shows the server's msg
 * when result is not "ok", then opens NewConActivity and closes this screen either way. shengxiao
 * is the state shared between the radio listener and the request.
 */
package com.wk.xianhuobao.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.futures.util.MyHttpUtil;
import com.wk.oem.R;
import com.wk.xianhuobao.base.BaseActivity;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class XinkaActivity extends BaseActivity implements View.OnClickListener{
	private EditText iphone,cardhaoma,cardname,yzm;
	private Button kaitongbutton;
	private String shengxiao,money,con,yzminfo;
	private RadioButton ciyue,dangyue;
	private RadioGroup radioGroup;
	private static final int YZMINFO=10; 
	private static final int SDK_PAY_FLAG = 1;
	private static final int SDK_CHECK_FLAG = 2;
	private View view;
	private Button yzmbutton;
	private LinkedList<String[]> linkedList;
	private ListView listView;
	/**
	 * 
	 * @return 时间戳加随机数，截取前15位作为订单号
	 */
	public String getOutTradeNo() {
		SimpleDateFormat format = new SimpleDateFormat("MMddHHmmss",
				Locale.getDefault());
		Date date = new Date();
		String key = format.format(date);
		Random r = new Random();
		// nextInt can be negative, so the key may carry a minus sign after the ten date digits.
		key += r.nextInt();
		// For example, 0315142530 followed by 123456789 is cut to 031514253012345, while a draw of
		// 7 gives only 11 characters, which Math.min keeps substring from overrunning.
		key = key.substring(0, Math.min(15, key.length()));
		return key;
	}
	
	/**
	 * Built on the main thread, so messages sent from the worker thread in onClick are handled
	 * here, where Toasts and startActivity can run.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SDK_PAY_FLAG: {
				// A failed request gives no reply, parsed as "null" like any malformed reply.
				String str=String.valueOf(msg.obj);
				try {
					JSONObject jsonObject=new JSONObject(str);
					// A toast appears only when result is not "ok"; a JSON error is just logged,
					// and both paths still go on to open NewConActivity.
					if (!jsonObject.getString("result").equals("ok")) {
						Toast.makeText(XinkaActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				Intent intent=new Intent(XinkaActivity.this, NewConActivity.class);
				intent.putExtra("urlx", "http://www.10010.com");
				startActivity(intent);
				finish();
				break;
			}
			case SDK_CHECK_FLAG: {
				Toast.makeText(XinkaActivity.this, "检查结果为：" + msg.obj,
						Toast.LENGTH_SHORT).show();
				break;
			}
			default:
				break;
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// finish() does not return from onCreate, so the layout and listeners below are still set
		// up before the activity closes.
		if (!checkLogin()) {
			Intent intent=new Intent(XinkaActivity.this, LoginActivity.class);
			startActivity(intent);
			finish();
		}
		setContentView(R.layout.activity_xinka);
		TextView tvtitle = (TextView) findViewById(R.id.tv_title);
		tvtitle.setTextSize(18);
		tvtitle.setText(R.string.wo_xinka);
		LinearLayout btnback = (LinearLayout) findViewById(R.id.btn_back);
		btnback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		kaitongbutton=(Button)findViewById(R.id.kaitongbutton);
		kaitongbutton.setOnClickListener(this);

		iphone=(EditText)findViewById(R.id.iphone);
		cardname=(EditText)findViewById(R.id.yqm);
		cardhaoma=(EditText)findViewById(R.id.cardhaoma);
		// The phone field shows the stored account and is disabled, so isMobileNO in onClick
		// checks that stored value.
		iphone.setText(getuserinfokey("account"));
		iphone.setEnabled(false);
		yzm=(EditText)findViewById(R.id.yqm);
		ciyue=(RadioButton)findViewById(R.id.ciyueradioButton);
		dangyue=(RadioButton)findViewById(R.id.dangyueradioButton);
		radioGroup=(RadioGroup)findViewById(R.id.radiogroup);
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// "0" for dangyue, "1" for ciyue. Until one is checked, shengxiao keeps its
				// initial null.
				if (checkedId==dangyue.getId()) {
					shengxiao="0";
				}else if (checkedId==ciyue.getId()) {
					shengxiao="1";
				}
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.kaitongbutton:
			// The checks run in this order and the first failure shows its toast and leaves the
			// switch, so one problem is reported per tap.
			if(!isMobileNO(iphone.getText().toString()))
			{
				Toast.makeText(this, getString(R.string.regiphone), Toast.LENGTH_SHORT).show();
				break;
			}
			if(cardname.getText().toString().trim().isEmpty())
			{
				Toast.makeText(this, getString(R.string.card_name), Toast.LENGTH_SHORT).show();
				break;
			}
			if(cardhaoma.getText().toString().trim().isEmpty())
			{
				Toast.makeText(this, getString(R.string.card_haoma), Toast.LENGTH_SHORT).show();
				break;
			}
			if(shengxiao==null)
			{
				Toast.makeText(this, getString(R.string.card_shengxiao), Toast.LENGTH_SHORT).show();
				break;
			}
			Thread myThread=new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						// Each "%%" in the resource URL becomes "%"; card number and name are
						// URL-encoded, while shengxiao ("0" or "1") and the account are appended
						// as they are.
						String ss=MyHttpUtil.postConByHttp(getResources().getString(R.string.xinkaurl).replace("%%", "%"), "cardhaoma="+URLEncoder.encode(cardhaoma.getText().toString(), "UTF-8")+"&cardname="+URLEncoder.encode(cardname.getText().toString(), "UTF-8")+"&shegnxiao="+shengxiao+ "&iphone="+getuserinfokey("account"), null);
						Message msg=new Message();
						msg.what=SDK_PAY_FLAG;
						msg.obj=ss;
						mHandler.sendMessage(msg);
					}catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			myThread.start();
			break;
		default:
			break;
		}
	}
}
