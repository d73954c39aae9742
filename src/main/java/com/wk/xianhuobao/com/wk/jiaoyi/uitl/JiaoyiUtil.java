package com.wk.xianhuobao.com.wk.jiaoyi.uitl;

import android.content.Context;

import com.android.futures.util.MyHttpUtil;
import com.wk.oem.R;

import java.math.BigInteger;
import java.security.MessageDigest;

/**
 * Trading-server packets. Packet 0 opens a session, 1 asks for the session's encryption key, 2
 * logs in with the account and the password digested with that key, 4 queries the account. Each
 * carries the session id held so far; the reply is the server's tagged text.
 */
public class JiaoyiUtil {
	private Context context;
	private String zhanghao = "";
	private String mima = "";
	private String SESSIONID = "";
	private String ic = "";

	public JiaoyiUtil(Context context) {
		this.context = context;
	}

	public void setZhanghao(String zhanghao) {
		this.zhanghao = zhanghao;
	}

	public void setMima(String mima) {
		this.mima = mima;
	}

	public void setSESSIONID(String SESSIONID) {
		this.SESSIONID = SESSIONID;
	}

	public void setIc(String ic) {
		this.ic = ic;
	}

	public String getpack(int func) throws Exception {
		String pack = "<FUNC>" + func + "</FUNC><SESSIONID>" + SESSIONID + "</SESSIONID>";
		if (func == 2) {
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			String digest = String.format("%032x", new BigInteger(1, md5.digest((ic + mima).getBytes("UTF-8"))));
			pack += "<ZHANGHAO>" + zhanghao + "</ZHANGHAO><MIMA>" + digest + "</MIMA>";
		}
		String reply = MyHttpUtil.postConByHttp(context.getResources().getString(R.string.jiaoyiurl), pack, null);
		return reply == null ? "" : reply;
	}

	/** The text between the first open tag and the close tag after it, or "" when absent. */
	public static String getSubstr(String src, String open, String close) {
		int start = src.indexOf(open);
		int end = start < 0 ? -1 : src.indexOf(close, start + open.length());
		return end < 0 ? "" : src.substring(start + open.length(), end);
	}
}
