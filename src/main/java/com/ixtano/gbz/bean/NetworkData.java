/*
 * Holds three string descriptions of the network: carrier, generation mode and data state. All
 * three start null and are read and written only through plain accessors.
 */
package com.ixtano.gbz.bean;

public class NetworkData {
	/**
	 * 三网信息 移动、联通、电信
	 */
	private String operator = null;
	/**
	 * 1G/2G/3G
	 */
	private String netMode = null;
	/**
	 * 有无流量
	 */
	private String dataMode = null;
	
	public String getDataMode() {return dataMode;}
	
	public String getNetMode() {return netMode;}
	
	public String getOperator() {return operator;}
	
	public void setDataMode(String dataMode) {this.dataMode = dataMode;}
	
	public void setNetMode(String netMode) {this.netMode = netMode;}
	
	public void setOperator(String operator) {this.operator = operator;}
}
