/*
 * Downloads a server list in the background, caches the raw response in SharedPreferences, and
 * then makes sure one server is selected as current. The list is a JSON array of objects with "ip"
 * and "servername". The current ip is stored under a key equal to the preference file name, and
 * the server name under a separate key. Both selection methods do nothing until a list is cached.
 * QiehuanIp advances to the next entry and wraps to the first.
 */
package com.android.futures;

import android.content.Context;
import android.os.AsyncTask;

import com.android.futures.entity.HqServer;
import com.android.futures.util.MyHttpUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class HqUtil {
	/**
	 * Both fields are written by getHqlist and read later by the background task. Storing the
	 * application context keeps the task from holding an Activity.
	 */
	private Context context ;
	private String hqserverurl;
	public void getHqlist(Context context, String hqserver){
		this.context = context.getApplicationContext();
		this.hqserverurl = hqserver;
		new GetHqserverTask().execute();
	}
	
	/**
	 * hqserverurl keeps any address set by an earlier call on the same instance.
	 */
	public void getHqlist(Context context){
		this.context = context.getApplicationContext();
		new GetHqserverTask().execute();
	}
	
	private class GetHqserverTask extends AsyncTask<String, Void, List<HqServer>>{	
		@Override
		protected List<HqServer> doInBackground(String... arg0) {
			try {
				// The list comes from the address given to getHqlist, or else the built-in one. The
				// response body is stored verbatim as the server list, and a null response keeps
				// the previous list.
				String con = MyHttpUtil.getConByHttp(hqserverurl != null ? hqserverurl : context.getResources().getString(R.string.hqserverurl),"utf-8");
				if(con != null)
				{
					ConstUtil.setsharedkey(context, context.getResources().getString(R.string.sharedfile_hq), context.getResources().getString(R.string.sharedfile_hqlist), con);	
					
				}

			} catch (Exception e) {
				// Failures are only logged, and onPostExecute still runs against whatever list was
				// cached before.
				e.printStackTrace();
			}
			// The task always returns null, so onPostExecute receives null and ignores it.
			return null;
		}
		
		
		@Override
		protected void onPostExecute(List<HqServer> result) {
			// This runs on the main thread after the fetch and picks the first server only if none
			// is selected yet.
			QiehuanIpShouci(context);
			
			super.onPostExecute(result);
		}
	}
	
	 /**
	  * With list [A,B,C], a current B finds its match, sets flag, and the next iteration stores C.
	  * A current C, or an ip not in the list, leaves tempip equal to current, so the code after
	  * the loop stores A. With no current server the first entry is stored. The method always
	  * returns false.
	  */
	 public static boolean QiehuanIp(Context mContext)
	 {
		 String hqfile = mContext.getResources().getString(R.string.sharedfile_hq);
		 String hqname = mContext.getResources().getString(R.string.sharedfile_hq_name);
		 String hqlist = mContext.getResources().getString(R.string.sharedfile_hqlist);
		 
		 String hqListJson = ConstUtil.getsharedkey(mContext, hqfile, hqlist);
		 List<HqServer> hqServiceList = new ArrayList<HqServer>(); 
		 String currentHqServer = ConstUtil.getsharedkey(mContext, hqfile, hqfile);
		 String tempip = "";
		 if(hqListJson != null && !hqListJson.isEmpty()){
         try {   
	              	
                 JSONArray jsonArray;
				
				jsonArray = new JSONArray(hqListJson);
                 if(jsonArray.length()>0){
                         int i = 0 ;
                         boolean flag = false;//过来标记，如果当前的行情服务器在之前已经是在列表里面，默认等于false
                         for (i = 0; i < jsonArray.length(); i++){
                       	tempip = currentHqServer;
                       	if(currentHqServer !=null && !currentHqServer.isEmpty()){
                       		if (flag){
                       			tempip = jsonArray.getJSONObject(i).getString("ip");
     			 		      	ConstUtil.setsharedkey(mContext, hqfile, hqfile, jsonArray.getJSONObject(i).getString("ip"));
  	 							ConstUtil.setsharedkey(mContext, hqfile, hqname, jsonArray.getJSONObject(i).getString("servername"));
  	 							break;
                       		}
                       		if(currentHqServer.equals(jsonArray.getJSONObject(i).getString("ip"))){
                       			flag = true;
                       		}
 						}else{
 							tempip = jsonArray.getJSONObject(i).getString("ip");
 					      	ConstUtil.setsharedkey(mContext, hqfile, hqfile, jsonArray.getJSONObject(i).getString("ip"));
 							ConstUtil.setsharedkey(mContext, hqfile, hqname, jsonArray.getJSONObject(i).getString("servername"));  
 							break;
 						}	             	
                                       	        	                         	
                         }
                         //如果执行到最后一个了，那么从头开始
                         if(tempip.equals(currentHqServer)){
        					ConstUtil.setsharedkey(mContext, hqfile, hqfile, jsonArray.getJSONObject(0).getString("ip"));
        					ConstUtil.setsharedkey(mContext, hqfile, hqname, jsonArray.getJSONObject(0).getString("servername"));	 								
        				} 
                 }
         } catch (JSONException e) {
		     e.printStackTrace();
		 }
         }		
        return false;
	 }
	 
	 /**
	  * Returns true without changes when a current server already exists. Otherwise it stores the
	  * first cached entry and returns false, even when an entry was stored.
	  */
	 public static boolean QiehuanIpShouci(Context mContext)
	 {
		 String hqfile = mContext.getResources().getString(R.string.sharedfile_hq);
		 String hqname = mContext.getResources().getString(R.string.sharedfile_hq_name);
		 String hqlist = mContext.getResources().getString(R.string.sharedfile_hqlist);
		 String currentHqServer = ConstUtil.getsharedkey(mContext, hqfile, hqfile);
		 if(currentHqServer != null && !currentHqServer.isEmpty()){
			return true; 
		 }
		 else{
		     String hqListJson = ConstUtil.getsharedkey(mContext, hqfile, hqlist);		 
			 if(hqListJson !=null && !hqListJson.isEmpty()){
                JSONArray jsonArray;
                try {
					jsonArray = new JSONArray(hqListJson);
					if(jsonArray.length()>0){
		        		ConstUtil.setsharedkey(mContext, hqfile, hqfile, jsonArray.getJSONObject(0).getString("ip"));
		        		ConstUtil.setsharedkey(mContext, hqfile, hqname, jsonArray.getJSONObject(0).getString("servername"));
					} 
				} catch (JSONException e) {
					e.printStackTrace();
				}
			 }
         }
       return false;
	 }
	 
	 
	 
	
}
