package com.tencent.connect.auth;

/**
 * Stand-in for the QQ SDK's login token: the openid and access token that a login gave, or none
 * before a login.
 */
public class QQToken {
	private final String openId;
	private final String accessToken;

	public QQToken(String openId, String accessToken) {
		this.openId = openId;
		this.accessToken = accessToken;
	}

	public String getOpenId() {
		return openId;
	}

	public String getAccessToken() {
		return accessToken;
	}
}
