/*
 * Fetches the exchange list in the background and hands it to a listener. doInBackground reads the
 * request URL from string resources. getCon downloads the JSON reply, passes the raw text to
 * ConstUtil.setsharedkey, and builds one Exchange per element of the result array. onPostExecute
 * then gives the list to the listener on the UI thread, so SetOnGetExchangeListener must be called
 * before the task finishes.
 */
package com.wk.xianhuobao.fragment.hqextend;

import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;

import com.android.futures.ConstUtil;
import com.android.futures.util.MyHttpUtil;
import com.wk.oem.R;
import com.wk.xianhuobao.entity.Exchange;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ExchangeDb extends AsyncTask<Void, Integer, List<Exchange>> {
	private LayoutInflater inflater;
	private Context context;
	private OnGetExchangeListener onGetExchangeListener;
	public interface OnGetExchangeListener {
		  void getData(List<Exchange> listexchange);
	  }
	public ExchangeDb(Context context) {
		this.context = context;
	}
	  public void SetOnGetExchangeListener(OnGetExchangeListener onGetExchangeListener){
		  this.onGetExchangeListener= onGetExchangeListener;
	  }
	@Override
	protected void onPreExecute() {

	}
	/**
	 * Returns one Exchange per element of "result", in array order, when "code" is "200". It
	 * returns an empty list when the code differs or any step throws.
	 */
	private List<Exchange> getCon(String url) {
		List<Exchange> list = new ArrayList<Exchange>() ;
		try {
			String strcon = MyHttpUtil.getConByHttp(url,null);
			// The raw text is handed over before any parsing, so it is passed on even when the
			// code check or the parsing below fails.
			ConstUtil.setsharedkey(context, "hqextend.dat", "list", strcon);
	    	JSONObject jsonObj = new JSONObject(strcon);
	    	// A missing "code" key makes getString throw, which lands in the catch and yields an
	    	// empty list.
	    	if(jsonObj.getString("code").equals("200")) {
	    		Exchange exchange;
	    		JSONArray products = jsonObj.getJSONArray("result");
	    		for(int i=0;i<products.length();i++) {
	    			// A missing key, or a non-integer in maxcount, timestype or timezone, throws
	    			// and empties the whole list rather than skipping this element.
	    			exchange = new Exchange(products.getJSONObject(i).getString("mark"),products.getJSONObject(i).getString("ename"),products.getJSONObject(i).getString("marktime")
	    					,products.getJSONObject(i).getString("xaxis"),products.getJSONObject(i).getInt("maxcount")
	    					,products.getJSONObject(i).getInt("timestype"),products.getJSONObject(i).getInt("timezone"),products.getJSONObject(i).getString("ip")
	    					,products.getJSONObject(i).getString("codelist"));
	    			list.add(exchange);
	    		}
	    	}
		} catch (Exception e) {
			System.out.println("---------------===========================----------------"+e.getMessage());
			// Entries parsed before the failure are not returned as if they were all.
			list.clear();
		}
		return list;
	}
	@Override
	protected List<Exchange> doInBackground(Void... param) {
	   // Each "%%" in the resource is collapsed to "%", so a value written as a%%b is requested as
	   // a%b.
	   return getCon(context.getResources().getString(R.string.hqextend_getexchange_url).replace("%%", "%"));
	}
	@Override
	protected void onPostExecute(List<Exchange> listexchange) {
		// Runs on the UI thread; the list from getCon is empty rather than null when the fetch
		// fails.
		onGetExchangeListener.getData(listexchange);
	}

	@Override
	protected void onProgressUpdate(Integer... values) {

	}

}
