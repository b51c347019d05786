/*
 * A plain record pairing a uid with two separate boolean flags, one for wifi and one for mobile
 * data; id is public yet also has a getter and setter.
 */
package com.ixtano.gbz.bean;

public class AccessUid {
	
	/**
	 * 编号
	 */
	public int id;
	/**
	 * 用户id
	 */
	private int uid;
	
	/**
	 * 是否允许wifi
	 */
	private boolean wifi;
	
	/**
	 * 是否允许数据连接
	 */
	private boolean mobi;
	
	
	public int getId() {
		return id;
	}
	public int getUid() {
		return uid;
	}
	public boolean isMobi() {
		return mobi;
	}
	public boolean isWifi() {
		return wifi;
	}
	public void setId(int id) {
		this.id = id;
	}
	public void setMobi(boolean mobi) {
		this.mobi = mobi;
	}
	public void setUid(int uid) {
		this.uid = uid;
	}
	public void setWifi(boolean wifi) {
		this.wifi = wifi;
	}
}
