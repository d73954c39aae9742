/*
 * Holds one server address, its display name and a connection flag; the constructor takes ip,
 * servername, connflag in that order, and the no-arg one leaves null, null, false.
 */
package com.android.futures.entity;

public class HqServer {
	private String ip;
	private boolean connflag;
	private String servername;
	public HqServer() {
	}
	public HqServer(String ip,String servername,boolean connflag) {
		this.ip=ip;
		this.connflag=connflag;
		this.servername=servername;
	}
	public String getIp() {
		return ip;
	}
	public void setIp(String ip) {
		this.ip = ip;
	}
	public boolean isConnflag() {
		return connflag;
	}
	public void setConnflag(boolean connflag) {
		this.connflag = connflag;
	}
	public String getServername() {
		return servername;
	}
	public void setServername(String servername) {
		this.servername = servername;
	}
	

}
