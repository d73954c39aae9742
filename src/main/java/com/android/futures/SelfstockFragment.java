/*
 * Reads the comma-separated code list stored under key "listcode" in "hq.dat" and scans it for the
 * application's current code, stopping at the first match; the view creation returns null.
 */
package com.android.futures;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.futures.common.BaseFragment;
import com.android.futures.view.KChartsView;

public class SelfstockFragment extends BaseFragment {


	private KChartsView mMyChartsView;
	private String listcode;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		/*
		 * 通过读取本地数据记录
		 */
		listcode = ConstUtil.getsharedkey(context, "hq.dat", "listcode");
		// A missing value is treated as an empty list, so the equals check below cannot throw.
		if(listcode == null){
			listcode = "";
		}		
		if(listcode.equals("")){
		}else{
			// For example "a,b" splits into "a" and "b", each compared in order with the
			// application's code.
			String[] strings = listcode.split(",");
			for(int i = 0; i < strings.length; i++){
				if(strings[i].equals(commonApplication.getCode())){			
					break;
					}			
				}			
			
			}

		return null;
	}
	
}
