/*
 * Shows a bound account text and a balance read from stored user info, takes an amount and posts
 * it with the stored credentials on a background thread. onClick checks that an account is bound
 * and that the amount does not exceed the balance, then disables the submit button and starts the
 * worker. The worker hands the reply to mHandler, which parses the JSON on the UI thread, updates
 * the shown and stored balance on success and re-enables the button in every outcome. onResume
 * refreshes the account text after the user returns from ZhifubaoActivity.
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
import android.widget.TextView;

import com.android.futures.util.MyHttpUtil;
import com.wk.oem.R;
import com.wk.xianhuobao.base.BaseActivity;

import java.net.URLEncoder;

import org.json.JSONObject;

public class QianbaoActivity extends BaseActivity implements View.OnClickListener {
	private Button submitbutton;
	private TextView zhifubaotextView;
	private EditText jineEdittext;
	private TextView zichantextView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 requestWindowFeature(Window.FEATURE_NO_TITLE);	     
		 // After finish() the rest of onCreate still runs, so the layout and views are set up
		 // anyway.
		 if (!checkLogin())
		    	{
		    			Intent intent = new Intent(this, LoginActivity.class);        			
		    			startActivity(intent);	  
		    			finish();
		    	}
		setContentView(R.layout.activity_qianbao);
		
		initnavi(getString(R.string.wodeqianbao));
		
		submitbutton=(Button)findViewById(R.id.submitButton); 
		submitbutton.setOnClickListener(this);
		
		zhifubaotextView=(TextView)findViewById(R.id.zhifubaotextView); 
		
		jineEdittext=(EditText)findViewById(R.id.jine); 
		
		zichantextView=(TextView)findViewById(R.id.zichantextView); 
		 
		 // With no stored value the view shows the not-bound prompt and becomes clickable; onClick
		 // detects that state by comparing the view's text with the same prompt.
		 if (getuserinfokey(this.getResources().getString(R.string.zhifubaokey))!=null)
		 {
			 zhifubaotextView.setText(getuserinfokey(this.getResources().getString(R.string.zhifubaokey)));
		 }
		 else
		 {
			 zhifubaotextView.setText(getString(R.string.zhifubaobangdingno));
			 zhifubaotextView.setOnClickListener(this);
		 }
		 zichantextView.setText(getuserinfokey(this.getResources().getString(R.string.yuerkey)));
		 // The amount field starts out holding the full stored balance.
		 jineEdittext.setText(getuserinfokey(this.getResources().getString(R.string.yuerkey)));
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		 // The click listener set in onCreate stays attached even after a value appears; onClick
		 // ignores it once the text differs from the prompt.
		 if (getuserinfokey(this.getResources().getString(R.string.zhifubaokey))!=null)
		 {
			 zhifubaotextView.setText(getuserinfokey(this.getResources().getString(R.string.zhifubaokey)));
		 }
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case  R.id.submitButton:
			
			if (zhifubaotextView.getText().toString().trim().equals(getString(R.string.zhifubaobangdingno)))
			{
				alert(QianbaoActivity.this,getString(R.string.msg_zhifubaonobangding));
				return;
			}
			try
			{
				// The suffix 元 is stripped from the balance before comparing; 50 against "30元" is
				// refused, and an amount that is not a number, including an empty field, throws
				// and shows the same message.
				if (Double.valueOf(jineEdittext.getText().toString().trim())>
				Double.valueOf(zichantextView.getText().toString().trim().replace("元", "")))
				{
					alert(QianbaoActivity.this,getString(R.string.msg_zhifubaojine));
					return;
				}
			}
			catch (NumberFormatException e)
			{
				alert(QianbaoActivity.this,getString(R.string.msg_zhifubaojine));
				return;
			}
			
			// Blocks repeat submissions until mHandler re-enables the button after the reply.
			submitbutton.setEnabled(false);
			
			 Thread myThreadx = new Thread(new Runnable()  
		     {   
		            @Override  
		            public void run()  
		            {  
		            	try  
		     		   {
		            		// The '%%' in the resource is reduced to '%' even though no format
		            		// arguments are applied.
		            		String strtixian = getResources().getString(R.string.tixianurl).replace("%%", "%");
		            		// The password goes in the form body, not in the address.
		            		String strcon=MyHttpUtil.postConByHttp(strtixian, "account="+URLEncoder.encode(getuserinfokey(getResources().getString(R.string.accountkey)), "UTF-8")+"&password="+URLEncoder.encode(getuserinfokey(getResources().getString(R.string.passwordkey)), "UTF-8")+"&amount="+URLEncoder.encode(jineEdittext.getText().toString().trim(), "UTF-8")+"&alipay="+URLEncoder.encode(zhifubaotextView.getText().toString().trim(), "UTF-8"), null);		   		   		  
		     		   
				   		   // The reply is handed to mHandler because views may only be changed on
				   		   // the UI thread.
				   		   Message msg = new Message();  
				             msg.what = 0;
				             msg.obj=strcon;  
				   		   mHandler.sendMessage(msg); 
				   		   
		     		   } catch (Exception e)  
	                  {  
	     		         e.printStackTrace();
	     		         // Still sends what 0 so the handler runs, reports the error and
	     		         // re-enables the button.
	     		         mHandler.sendEmptyMessage(0);
	                  }  
		            }  
		        });  
		        myThreadx.start(); 
			
			break;

			case  R.id.zhifubaotextView:
				if (zhifubaotextView.getText().toString().trim().equals(getString(R.string.zhifubaobangdingno)))
				{
					Intent intent = new Intent(this, ZhifubaoActivity.class);
    			
	    			startActivity(intent);	
				}
				break;

		default:
			break;
		}
		
	}
	
	private Handler mHandler = new Handler()

    {

        @Override

        public void handleMessage(Message msg)

        {

            

            switch (msg.what)

            {

                case 0:

                	try
                	{
                		// A failed request gives no reply: toString throws and the catch reports it.
                		String str =msg.obj.toString();
                		JSONObject jsonObject = new JSONObject(str);
   					 
   					// On "ok" the balance from "money" is shown and stored; a non-blank "msg"
   					// replaces the default success text.
   					if (jsonObject.getString("result").equals("ok")) 
					{	
   						zichantextView.setText(jsonObject.getString("money"));
   						setuserinfokey(getResources().getString(R.string.yuerkey), jsonObject.getString("money"));
						if (!jsonObject.getString("msg").trim().equals(""))
							alert(QianbaoActivity.this,jsonObject.getString("msg").trim());
						else
							alert(QianbaoActivity.this,getString(R.string.msg_tixian_success));
					}
   					else
   						alert(QianbaoActivity.this,jsonObject.getString("msg"));
   					submitbutton.setEnabled(true);
                	}
                	catch(Exception ex)
                	{
                		 // Any parse failure or missing key is reported as system error 1005.
                		 alert(QianbaoActivity.this, String.format(getString(R.string.system_error),1005));
                         submitbutton.setEnabled(true);
                	}
                	break;

            }

        };

    };
}
