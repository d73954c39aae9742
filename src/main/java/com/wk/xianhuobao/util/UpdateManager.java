/*
 * Fetches the update JSON on a background thread, then on the UI thread compares its versionCode
 * with the installed one. It shows one of three dialogs: up to date, an offer to download, or a
 * failure message. The download button opens the JSON's url with an ACTION_VIEW intent.
 */
package com.wk.xianhuobao.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;

import com.android.futures.util.MyHttpUtil;
import com.wk.oem.R;

import org.json.JSONObject;

/**
 * Asks the version address for the newest versionCode; says the app is current, or offers to
 * download the newer one.
 */
public class UpdateManager {
	private Activity activity;

	public UpdateManager(Activity activity) {
		this.activity = activity;
	}

	public void checkUpdate() {
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				try {
					// Any failure while fetching becomes null, which the JSON parsing below turns
					// into the failure dialog.
					return MyHttpUtil.getConByHttp(activity.getString(R.string.updateurl), "utf-8");
				} catch (Exception e) {
					return null;
				}
			}

			@Override
			protected void onPostExecute(String result) {
				AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle("提示");
				try {
					// A null or non-JSON reply, or a missing key, throws and ends in the catch
					// that shows the failure message.
					final JSONObject json = new JSONObject(result);
					int current = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
					// Equal codes count as current. Example: a server code of 12 with 12 installed
					// shows the up-to-date message, and 13 offers the download.
					if (json.getInt("versionCode") <= current) {
						builder.setMessage("已是最新版本").setPositiveButton("确定", null);
					} else {
						builder.setMessage("发现新版本 " + json.getString("versionName") + "，是否下载？")
								.setNegativeButton("取消", null)
								.setPositiveButton("下载", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										try {
											// The url is read only when the button is tapped; a
											// missing key or an unopenable link is printed and
											// ignored.
											activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(json.getString("url"))));
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								});
					}
				} catch (Exception e) {
					builder.setMessage("检查更新失败").setPositiveButton("确定", null);
				}
				builder.show();
			}
		}.execute();
	}
}
