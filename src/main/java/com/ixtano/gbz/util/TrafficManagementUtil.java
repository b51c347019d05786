/*
 * Reports mobile, total and per-uid byte counters. Below API level 8 each getter delegates to
 * NetTrafficStats. Otherwise it calls the named static method of android.net.TrafficStats through
 * reflection, and a result of -1 is reported as 0. Any reflection failure is printed and also
 * yields 0.
 */
package com.ixtano.gbz.util;

import java.lang.reflect.Method;

public class TrafficManagementUtil {
	/**
	 * Looks up the named TrafficStats method taking an int uid, invokes it statically, and parses
	 * the boxed result through its string form.
	 */
	private static long GetMethodData(String name,int uid){
		long data=0;
		try
		{
			Class trafficStats=Class.forName("android.net.TrafficStats");
			Method m = trafficStats.getMethod(name,new Class[]{int.class});
			// For a static method the receiver passed to invoke is ignored.
			data= Long.parseLong(m.invoke(trafficStats,new Object[]{uid}).toString());
		}
		catch (Exception e)
		{
		
			e.printStackTrace();
		}
		return data;
	}
	private static long GetMethodData(String name){
		long data=0;
		try
		{
			Class trafficStats=Class.forName("android.net.TrafficStats");
			Method m = trafficStats.getMethod(name);
			data= Long.parseLong(m.invoke(trafficStats).toString());
		}
		catch (Exception e)
		{
		
			e.printStackTrace();
		}
		return data;
	}
	
	/**
	 * 获得第二代或第三代网络上传的流量
	 * 
	 * @return
	 */
	public static long getMobileTxBytes() {
		// Off the -1 path the counter is read twice, so the value returned comes from the second
		// read, which can be larger than the one that was checked.
		return PublicConstant.SDK_Level < 8 ? NetTrafficStats.getMobileTxBytes() : GetMethodData("getMobileTxBytes") == -1 ? 0
				: GetMethodData("getMobileTxBytes");
	}

	/**
	 * 获得第二代或第三代网络下载的流量
	 * 
	 * @return
	 */
	public static long getMobileRxBytes() {
		return PublicConstant.SDK_Level < 8 ? NetTrafficStats.getMobileRxBytes() : GetMethodData("getMobileRxBytes") == -1 ? 0
				: GetMethodData("getMobileRxBytes");
	}

	/**
	 * 获得所有网络上传的总流量
	 * 
	 * @return
	 */
	public static long getTotalTxBytes() {
		return PublicConstant.SDK_Level < 8 ? NetTrafficStats.getTotalTxBytes() : GetMethodData("getTotalTxBytes") == -1 ? 0
				: GetMethodData("getTotalTxBytes");
	}

	/**
	 * 获得所有网络下载的总流量
	 * 
	 * @return
	 */
	public static long getTotalRxBytes() {
		return PublicConstant.SDK_Level < 8 ? NetTrafficStats.getTotalRxBytes() : GetMethodData("getTotalRxBytes") == -1 ? 0
				: GetMethodData("getTotalRxBytes");

	}

	/**
	 * 获得某个APP上传的流量
	 * 
	 * @return
	 */
	public static long GetAppTxTraffic(int uid) {
		// The same two-read pattern applies per uid: GetMethodData is called again after the -1
		// check.
		return PublicConstant.SDK_Level < 8 ? NetTrafficStats.getUidTxBytes(uid) : GetMethodData("getUidTxBytes", uid) == -1 ? 0
				: GetMethodData("getUidTxBytes", uid);
	}

	/**
	 * 获得某个APP下载的流量
	 * 
	 * @return
	 */
	public static long GetAppRxTraffic(int uid) {
		return PublicConstant.SDK_Level < 8 ? NetTrafficStats.getUidRxBytes(uid) : GetMethodData("getUidRxBytes", uid) == -1 ? 0
				: GetMethodData("getUidRxBytes", uid);
	} 

}
