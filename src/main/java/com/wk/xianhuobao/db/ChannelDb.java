/*
 * Builds the news channel list in two ways: a fixed static list of three channels set up when the
 * class loads, and `getCon`, which downloads a JSON array and turns each element into a `Channel`
 * carrying its own `Adinfo` list. `getCon` works on an instance and shares no state with the
 * static list.
 */
package com.wk.xianhuobao.db;

import android.content.Context;

import com.android.futures.util.MyHttpUtil;
import com.wk.xianhuobao.entity.Adinfo;
import com.wk.xianhuobao.entity.Channel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class ChannelDb {
	
	/**
	 * One list is shared by the whole process and filled once by the static block, so its order is
	 * the order shown to callers.
	 */
	private static List<Channel> selectedChannel = new ArrayList<Channel>();
	
	static
	{
		selectedChannel.add(new Channel("T1348648756099","要闻",0,"",""));
		selectedChannel.add(new Channel("","美股",0,"",""));
		selectedChannel.add(new Channel("","机会",0,"",""));
	}
	
	private Context context;
	
	/**
	 * Expects the response to be a JSON array of objects that each have "sid", "title" and an
	 * "adinfo" array. Any parse or network failure stops the loop, and the channels built before
	 * that point are still returned, so the result can be empty or partial but is never null.
	 */
	public List<Channel> getCon(String urlx,String conurl)
	{
		List<Channel> list = new ArrayList<Channel>();
		try {
			String str = MyHttpUtil.getConByHttp(urlx, null);
			JSONArray arr;
			arr = new JSONArray(str);
			for(int i=0;i<arr.length();i++)
			{
				List<Adinfo> adinfos = new ArrayList<Adinfo>();
				
				for (int j = 0; j < arr.getJSONObject(i).getJSONArray("adinfo").length(); j++) {

					Adinfo adinfo = new Adinfo(arr.getJSONObject(i).getJSONArray("adinfo").getJSONObject(j).get("img").toString(),arr.getJSONObject(i).getJSONArray("adinfo").getJSONObject(j).get("sid").toString(),
							arr.getJSONObject(i).getJSONArray("adinfo").getJSONObject(j).get("id").toString(),arr.getJSONObject(i).getJSONArray("adinfo").getJSONObject(j).get("title").toString(),
							arr.getJSONObject(i).getJSONArray("adinfo").getJSONObject(j).get("adtype").toString(),arr.getJSONObject(i).getJSONArray("adinfo").getJSONObject(j).get("ifwl").toString(),
							arr.getJSONObject(i).getJSONArray("adinfo").getJSONObject(j).isNull("url")?"":arr.getJSONObject(i).getJSONArray("adinfo").getJSONObject(j).get("url").toString());

					// For "news" ads the downloaded url is replaced: `conurl` is formatted with id
					// first and sid second, so "a/%s/%s" with id "7" and sid "3" gives "a/7/3".
					if(adinfo.getAdtype().equals("news")){
						adinfo.setUrl(String.format(conurl, adinfo.getId(),adinfo.getSid()));
					}

					adinfos.add(adinfo);
				}

				// Each channel takes its own sid and title and starts with 0 and two empty strings
				// before its ad list.
				Channel channel = new Channel(arr.getJSONObject(i).get("sid").toString(),arr.getJSONObject(i).get("title").toString(),0,"","",adinfos);
				
				list.add(channel);
			}
		} catch (Exception e) {
			System.out.println("---------------===========================----------------"+e.getMessage());
		}
		return list;
	}

	/**
	 * Returns the shared list itself, not a copy, so a change made by one caller is seen by every
	 * later caller.
	 */
	public static List<Channel> getSelectedChannel() {
		return selectedChannel;
	}
}
