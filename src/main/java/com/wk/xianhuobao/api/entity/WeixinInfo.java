package com.wk.xianhuobao.api.entity;

import com.wk.xianhuobao.api.WeixinApi;

/**
 * What a WeChat login returns, and the two WeChat API addresses built from it: the access token
 * for the login code, then the user's profile for that token.
 */
public class WeixinInfo {
	private static final String SECRET = "3f2b8c0d7e6a5b4c9d1e0f2a3b4c5d6e";
	private String code;
	private String state;
	private String access_token;
	private String expires_in;
	private String refresh_token;
	private String openid;
	private String scope;
	private String unionid;

	public void setCode(String code) {
		this.code = code;
	}
	public void setState(String state) {
		this.state = state;
	}
	public void setAccess_token(String access_token) {
		this.access_token = access_token;
	}
	public void setExpires_in(String expires_in) {
		this.expires_in = expires_in;
	}
	public void setRefresh_token(String refresh_token) {
		this.refresh_token = refresh_token;
	}
	public void setOpenid(String openid) {
		this.openid = openid;
	}
	public void setScope(String scope) {
		this.scope = scope;
	}
	public void setUnionid(String unionid) {
		this.unionid = unionid;
	}

	public String url_getaccess_token() {
		return "http://api.weixin.qq.com/sns/oauth2/access_token?appid=" + WeixinApi.APP_ID + "&secret=" + SECRET
				+ "&code=" + code + "&grant_type=authorization_code";
	}

	public String url_getUserinfo() {
		return "http://api.weixin.qq.com/sns/userinfo?access_token=" + access_token + "&openid=" + openid;
	}
}
