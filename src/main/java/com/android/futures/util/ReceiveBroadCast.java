/*
 * Sends string messages under an action and receives them on a listener. The action comes either
 * from the caller or from the string resource id given to the two-argument constructor.
 * sendBroadCast, regBroadCast and onReceive with no explicit action all read that resource id, so
 * they need the two-argument constructor. Outgoing messages go out both in-process and as a system
 * broadcast, while registration is in-process only. The listener must be set before a matching
 * broadcast arrives.
 */
package com.android.futures.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

public class ReceiveBroadCast extends BroadcastReceiver {
	private Context mcontext;
	private int mmsg;

	public interface ReceiveBroadCastListener {
		void onReceive(String mess);
	}

	private ReceiveBroadCastListener receiveBroadCastListener;

	public ReceiveBroadCast(Context context, int msg) {
		this.mcontext = context;
		this.mmsg = msg;
	}
	public ReceiveBroadCast(Context context) {
		this.mcontext = context;
	}
	//sendBroadcast发送任何Action的广播
	public void sendBroadCast(String msgaction, String msg) {
		Intent i = new Intent();
		i.setAction(msgaction); //添加一个Action
		i.putExtra("data",msg);
		// The message travels in the "data" extra, which onReceive reads back.
		deliver(i); //可以添加相应的权限
	}

	//发送广播，通过指定的MessageAction
	public void sendBroadCast(String msg) {
		Intent i = new Intent();
		i.setAction(this.mcontext.getResources().getString(this.mmsg)); //添加一个Action
		i.putExtra("data",msg);
		deliver(i);
	}

	/**
	 * Sends through LocalBroadcastManager first, then restricts the intent to this app's package
	 * and sends it through the system as well. A regBroadCast receiver only hears the local copy.
	 */
	private void deliver(Intent i) {
		LocalBroadcastManager.getInstance(this.mcontext).sendBroadcast(i);
		i.setPackage(this.mcontext.getPackageName());
		this.mcontext.sendBroadcast(i);
	}

	//注册广播，以上面类初始化时传入的MessageAction为标识
	public void regBroadCast() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(this.mcontext.getResources().getString(this.mmsg));
		LocalBroadcastManager.getInstance(this.mcontext).registerReceiver(this, filter);
	}

	//注销广播
	public void unregBroadCast() {
		LocalBroadcastManager.getInstance(this.mcontext).unregisterReceiver(this);
	}

	@Override
	public void onReceive(Context context, Intent intent) {

		String action = intent.getAction(); 
		  
        // Ignores any action other than the constructor's resource string; with the one-argument
        // constructor the id is 0 and the lookup fails.
        if(action.equals(this.mcontext.getResources().getString(this.mmsg))){ 
        	String msg = intent.getStringExtra("data");
        	Log.d("mess=====", msg);
        	// Throws NullPointerException if setOnReceiveBroadCastListener has not run before a
        	// matching broadcast.
        	receiveBroadCastListener.onReceive(msg);

        }
	}

	public void setOnReceiveBroadCastListener(ReceiveBroadCastListener listener) {
		this.receiveBroadCastListener = listener;

	}

}
