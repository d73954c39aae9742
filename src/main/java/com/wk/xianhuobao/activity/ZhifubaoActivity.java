/*
 * Binds a value typed by the user to the logged-in account. The account field is filled from saved
 * user info and locked. One button asks the server for a code while a Timecount runs on that
 * button, and the other posts the account, the value and the code. Each request runs on its own
 * thread and hands the raw reply to mHandler, where what 0 keeps the code reply in yzm and what 1
 * parses the JSON outcome of the bind.
 */
package com.wk.xianhuobao.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.android.futures.util.MyHttpUtil;
import com.wk.oem.R;
import com.wk.xianhuobao.base.BaseActivity;
import com.wk.xianhuobao.hqtest.Timecount;

import java.net.URLEncoder;

import org.json.JSONObject;

public class ZhifubaoActivity extends BaseActivity implements View.OnClickListener {
	private EditText username,zfbtv,yzmet;
	private Button yzmbutton;
    private String yzm;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_zhifubao);
		initnavi(getString(R.string.zhifubaobangding));
		username = (EditText) findViewById(R.id.username);
		zfbtv=(EditText)findViewById(R.id.zfbtv);
		yzmet=(EditText)findViewById(R.id.yqm);
		Button zfbButton=(Button)findViewById(R.id.zfbButton);
		zfbButton.setOnClickListener(this);
		yzmbutton=(Button)findViewById(R.id.yzmbutton);
		yzmbutton.setOnClickListener(this);
		username.setText(getuserinfokey(getResources().getString(R.string.accountkey)));
		// Locked so that both requests are built from the saved account rather than an edited one.
		username.setEnabled(false);

	}
    /**
     * Created as a field, so it binds to the looper of the thread that constructs the activity,
     * and handleMessage runs there rather than on the worker threads.
     */
    private Handler mHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 0:
					// A failed request gives no reply.
					yzm=String.valueOf(msg.obj);
					break;
				case 1:
					try {
						// A failed request gives no reply: toString throws and the catch reports it.
						String result=msg.obj.toString();
						JSONObject jo=new JSONObject(result);
						// Only a result of ok counts as success, and then the returned zhifubao
						// value is saved under the zhifubaokey setting. Any other result shows the
						// server's msg. A missing key or a non-JSON reply falls to the catch.
						if(jo.getString("result").equals("ok")){
							setuserinfokey(getResources().getString(R.string.zhifubaokey), jo.getString("zhifubao"));

							alert(ZhifubaoActivity.this, getString(R.string.zhifubaobangdingsuccess));
						}else{
							alert(ZhifubaoActivity.this, jo.getString("msg"));
						}
					}catch(Exception e){
						alert(ZhifubaoActivity.this,
								String.format(getString(R.string.system_error), 1003));
					}

                    break;

			}
		}
	};
	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.yzmbutton:
				// Timecount gets 60000 and 1000 along with this button. It starts before the
				// request is sent, so it runs whatever the request's outcome.
				Timecount timecount=new Timecount(60000,1000,v.getContext(),yzmbutton);
				timecount.start();
				Thread myThread = new Thread(new Runnable() {

					@Override
					public void run() {
						try {
							// The account text is appended directly to the yzmurl resource string
							// to form the address, and null is passed as the second argument.
							String res=MyHttpUtil.getConByHttp(getResources().getString(R.string.yzmurl)+username.getText(), null);
							Message ms=new Message();
							ms.what=0;
							ms.obj=res;
							mHandler.sendMessage(ms);
						} catch (Exception e) {
							alert(ZhifubaoActivity.this,
									String.format(getString(R.string.system_error), 1003));
							e.printStackTrace();
						}
					}
				});
				myThread.start();
				break;
			case R.id.zfbButton:
				// A blank or whitespace-only value stops here with a message and sends no request;
				// the code field is checked only after this one passes.
				if(zfbtv.getText().toString().trim().equals("")){
					alert(this, getString(R.string.validate_empty_zhifubao));
					break;
				}
				if(yzmet.getText().toString().trim().equals("")){
					alert(this, getString(R.string.validate_empty_yzm));
					break;
				}
				Thread myThread1 = new Thread(new Runnable() {

					@Override
					public void run() {
						// The address is bangdingzfburl followed by the trimmed account, value and
						// code joined by slashes. For example, account a, value b and code c give
						// bangdingzfburl + a/b/c.
						try {
							// The password goes in the form body, not in the address.
							String res=MyHttpUtil.postConByHttp(getResources().getString(R.string.bangdingzfburl)
									+username.getText().toString().trim()+ "/"
									+zfbtv.getText().toString().trim()+ "/"
									+yzmet.getText().toString().trim(), "password="+URLEncoder.encode(getuserinfokey("password"), "UTF-8"), null);
							Message ms=new Message();
							ms.what=1;
							ms.obj=res;
							mHandler.sendMessage(ms);
						} catch (Exception e) {
							alert(ZhifubaoActivity.this,
									String.format(getString(R.string.system_error), 1003));
							e.printStackTrace();
						}
					}
				});
				myThread1.start();
				break;
		}
	}
}
