package com.ixtano.gbz;

import android.net.TrafficStats;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowTrafficStats;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The device's per-app traffic counters (Robolectric's ShadowTrafficStats reports none): bytes
 * each uid has sent and received since boot, set by the host. Unset uids report UNSUPPORTED (-1).
 */
@Implements(TrafficStats.class)
public class ShadowUidTrafficStats extends ShadowTrafficStats {

	private static final Map<Integer, Long> tx = new ConcurrentHashMap<>();
	private static final Map<Integer, Long> rx = new ConcurrentHashMap<>();

	public static void setUidBytes(int uid, long txBytes, long rxBytes) {
		tx.put(uid, txBytes);
		rx.put(uid, rxBytes);
	}

	public static void reset() {
		tx.clear();
		rx.clear();
		restoreDefaults();
	}

	@Implementation
	protected static long getUidTxBytes(int uid) {
		Long bytes = tx.get(uid);
		return bytes == null ? TrafficStats.UNSUPPORTED : bytes;
	}

	@Implementation
	protected static long getUidRxBytes(int uid) {
		Long bytes = rx.get(uid);
		return bytes == null ? TrafficStats.UNSUPPORTED : bytes;
	}
}
