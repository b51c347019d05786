package com.ixtano.gbz.util;

import android.net.TrafficStats;

/**
 * Traffic counters for the SDK_Level &lt; 8 path of TrafficManagementUtil. Each getter hands on to
 * android.net.TrafficStats and returns its value unchanged (-1 where a counter is unsupported).
 */
public class NetTrafficStats {

	public static long getMobileTxBytes() {
		return TrafficStats.getMobileTxBytes();
	}

	public static long getMobileRxBytes() {
		return TrafficStats.getMobileRxBytes();
	}

	public static long getTotalTxBytes() {
		return TrafficStats.getTotalTxBytes();
	}

	public static long getTotalRxBytes() {
		return TrafficStats.getTotalRxBytes();
	}

	public static long getUidTxBytes(int uid) {
		return TrafficStats.getUidTxBytes(uid);
	}

	public static long getUidRxBytes(int uid) {
		return TrafficStats.getUidRxBytes(uid);
	}
}
