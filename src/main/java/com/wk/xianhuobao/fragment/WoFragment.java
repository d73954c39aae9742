/*
 * Builds the signed-in user's "me" page: a cached layout with rows that open other activities, a
 * call button for a support number, an update check, a round avatar, and a quit row that wipes
 * stored user data. A broadcast receiver updates the shown name and avatar, and is registered once
 * and unregistered in onDestroy. Each onCreateView with a stored account and password posts them
 * on a worker thread. mHandler then parses the JSON reply and fills the support phone and QQ
 * fields on its looper.
 */
package com.wk.xianhuobao.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.futures.util.MyHttpUtil;
import com.android.futures.util.ReceiveBroadCast;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.wk.oem.R;
import com.wk.xianhuobao.activity.LoginActivity;
import com.wk.xianhuobao.activity.WdzhActivity;
import com.wk.xianhuobao.activity.XinkaActivity;
import com.wk.xianhuobao.util.UpdateManager;

import java.net.URLEncoder;

import org.json.JSONObject;

public class WoFragment extends Fragment implements View.OnClickListener{
	private View view;
	private LinearLayout l_quit;
	/**
	 * Starts as "d" and is replaced by setArguments. That method keeps only this string and does
	 * not call super, so the bundle must be non-null; a bundle without the key sets this to null.
	 */
	private String hqflag="d";
	private DisplayImageOptions options;
	private ReceiveBroadCast receiveBroadCast;
	private LinearLayout l_wdzh;
	private LinearLayout liuliangbao;
	private LinearLayout xinka;
	private ImageView touxiang;
	private LinearLayout ll_login;
	private TextView textView_username;
	private LinearLayout lkfrx;
	private LinearLayout jcgx;
	private TextView tviphone;
	private TextView tvqq;

	@Override
	public void setArguments(Bundle bundle){
			hqflag=bundle.getString("hqflag");
	}
	/**
	 * Reads the "userInfo" preferences. An absent or empty value becomes null and any other value
	 * is trimmed, so "  alice " gives "alice". The empty check runs before trimming, so a stored "
	 * " returns "" rather than null.
	 */
	public String getuserinfokey(String key){
		SharedPreferences sharedPreferences=getActivity().getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		String result=sharedPreferences.getString(key, "");
		if (result.equals("")) {
			result=null;
		}else {
			result=result.trim();
		}
		return result;
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is built once and kept in a field. Later calls reuse it, so the lookups,
		// listeners and receiver registration below happen only on the first call.
		if (view == null) {
			view = inflater.inflate(R.layout.wo, null);
			l_wdzh=(LinearLayout) view.findViewById(R.id.l_wdzh);
			l_wdzh.setOnClickListener(this);
			liuliangbao=(LinearLayout) view.findViewById(R.id.liuliangbao);
			liuliangbao.setOnClickListener(this);
			touxiang=(ImageView) view.findViewById(R.id.imageView_head);
			xinka=(LinearLayout) view.findViewById(R.id.xinka);
			xinka.setOnClickListener(this);
			l_quit=(LinearLayout) view.findViewById(R.id.l_quit);
			l_quit.setOnClickListener(this);
			ll_login=(LinearLayout) view.findViewById(R.id.ll_login);
			ll_login.setOnClickListener(this);
			// These three rows are hidden right after their listeners are attached, so their
			// onClick cases can't be reached from the screen.
			liuliangbao.setVisibility(View.GONE);
			l_wdzh.setVisibility(View.GONE);
			xinka.setVisibility(View.GONE);
			textView_username=(TextView) view.findViewById(R.id.textView_username);
			lkfrx=(LinearLayout) view.findViewById(R.id.l_kfrx);
			jcgx=(LinearLayout) view.findViewById(R.id.l_jcgx);
			tviphone=(TextView) view.findViewById(R.id.tviphone);
			tvqq=(TextView) view.findViewById(R.id.tvqq);
			textView_username.setText(getuserinfokey("account"));
			lkfrx.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					new AlertDialog.Builder(getActivity()).setTitle("提示")
					.setMessage("是否拨打电话")
					.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
						}
					})
					.setPositiveButton("呼叫", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton){
							// The number is read from tviphone when the call is placed, so it is
							// whatever mHandler last wrote there, trimmed of surrounding spaces.
							Intent intent =new Intent("android.intent.action.CALL",Uri.parse("tel:"+tviphone.getText().toString().trim()));
							startActivity(intent);
						}
					}).show();
				}
			});
			jcgx.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					UpdateManager um=new UpdateManager(getActivity());
					um.checkUpdate();
				}
			});
			// The options are kept in a field because the broadcast listener reuses them for the
			// downloaded avatar. With a 360 px corner radius the picture shows as a circle, and it
			// is cached in memory and on disk.
			options =  new DisplayImageOptions.Builder()
	        .cacheInMemory(true)
	        .cacheOnDisk(true)
	        .displayer(new RoundedBitmapDisplayer(360))
	        .build();
	ImageLoader.getInstance().displayImage("drawable://" + R.mipmap.touxiang, touxiang,options);
			// A WeChat login reports "nickname~headimgurl".
			receiveBroadCast = new ReceiveBroadCast(getActivity(), R.string.broadcast_userinfo_headimg);
			receiveBroadCast.setOnReceiveBroadCastListener(new ReceiveBroadCast.ReceiveBroadCastListener() {
				@Override
				public void onReceive(String mess) {
					String[] info = mess.split("~");
					textView_username.setText(info[0]);
					// With no picture ("nickname~") the default avatar stays.
					if (info.length > 1) {
						ImageLoader.getInstance().displayImage(info[1], touxiang, options);
					}
				}
			});
			// Registration sits inside the first-inflation block, so it pairs with the single
			// unregBroadCast call in onDestroy.
			receiveBroadCast.regBroadCast();
		}

		// The cached view may still be attached to the container of an earlier call. A view can
		// have only one parent, so it is removed here before being returned for reattachment.
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) {
			parent.removeView(view);
		}
		SharedPreferences sharedPreferences=getActivity().getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		// These keys come from string resources. getuserinfokey, used above for the name, takes
		// the literal key "account" instead.
		final String account=sharedPreferences.getString(getResources().getString(R.string.accountkey),"");
		final String password=sharedPreferences.getString(getResources().getString(R.string.passwordkey),"");
		// The worker thread posts a form body with URL-encoded username and pwd to the user-info
		// URL, after collapsing each "%%" in that URL to "%". It hands the reply string to
		// mHandler as message 0. If the request throws, nothing is posted and no dialog appears.
		Thread myThread=new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String result=MyHttpUtil.postConByHttp(getResources().getString(R.string.userinfourl).replace("%%","%"),
							"username="+URLEncoder.encode(account, "UTF-8")+"&pwd="+URLEncoder.encode(password, "UTF-8"), null);
					Message msg = new Message();  
					msg.what = 0;  
					msg.obj = result;  
					mHandler.sendMessage(msg); 
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		// The request runs on every onCreateView, but only when both credentials are non-empty.
		// Otherwise the phone and QQ fields keep their layout text.
		if (account.isEmpty()||password.isEmpty()) {
		}else {
			myThread.start();
		}
		return view;
	}

	@Override
	public void onDestroy() {
		// The receiver exists only if onCreateView has run, so the null check covers a fragment
		// that was destroyed without ever building its view.
		if (receiveBroadCast != null) {
			receiveBroadCast.unregBroadCast();
		}
		super.onDestroy();
	}
	/**
	 * Created when the fragment is constructed, so it runs on that thread's looper. That lets the
	 * worker thread pass its result here for the view updates.
	 */
	private Handler mHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				try {
					// A failed request gives no reply: toString throws and the catch takes it.
					String str=msg.obj.toString();
					JSONObject jsonObject=new JSONObject(str);
					// A result of "ok" or "error" fills the same two fields from kfiphone and
					// kfqq; any other result leaves them as they are. A missing key throws a
					// JSONException and leads to the dialog below.
					if (jsonObject.getString("result").equals("ok")) {
						tviphone.setText(jsonObject.getString("kfiphone"));
						tvqq.setText(jsonObject.getString("kfqq"));
					}else if (jsonObject.getString("result").equals("error")){
						tviphone.setText(jsonObject.getString("kfiphone"));
						tvqq.setText(jsonObject.getString("kfqq"));
					}
				} catch (Exception e) {
					// String.format puts 1007 into the system_error resource text, which marks
					// this failure point.
					new AlertDialog.Builder(getActivity()).setTitle("提示")
					.setMessage(String.format(getString(R.string.system_error), 1007))
					.setPositiveButton("确定", null).create().show();
				}
				break;

			default:
				break;
			}
		}
	};
	/**
	 * Handles the four rows that registered this fragment as their listener. A view id with no
	 * case here, such as liuliangbao, does nothing. The "title" extra is the string resource id as
	 * an int, not the text.
	 */
	@Override
	public void onClick(View view) {
		Intent intent;
		switch (view.getId()) {
		case R.id.ll_login:
			intent = new Intent(view.getContext(), LoginActivity.class);
			intent.putExtra("title", R.string.wo_wdzh);
			startActivity(intent);
			break;
		case R.id.l_wdzh:
			intent = new Intent(view.getContext(), WdzhActivity.class);
			intent.putExtra("title", R.string.wo_wdzh);
			startActivity(intent);
			break;
		case R.id.xinka:
			intent = new Intent(view.getContext(), XinkaActivity.class);
			intent.putExtra("title", R.string.wo_xinka);
			startActivity(intent);
			break;
		case R.id.l_quit:
			SharedPreferences sharedPreferences=getActivity().getSharedPreferences("userInfo", Context.MODE_PRIVATE);
			// clear() removes every key in "userInfo", including the credentials onCreateView
			// posts, and commit writes them synchronously. The host activity is then finished
			// behind the new login screen.
			sharedPreferences.edit().clear().commit();
			intent=new Intent(getActivity(),LoginActivity.class);
			startActivity(intent);
			getActivity().finish();
			break;
		default:
			break;
		}
	}

}
