package com.ixtano.gbz;

import android.app.ActivityManager;
import android.os.Debug;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The memory each running process uses (Robolectric's ShadowActivityManager answers no
 * getProcessMemoryInfo): its proportional set size in kB, set by the host per pid. Other pids
 * report zero, as for a process that is gone.
 */
@Implements(ActivityManager.class)
public class ShadowProcessMemory extends ShadowActivityManager {

	private static final Map<Integer, Integer> pssKb = new ConcurrentHashMap<>();

	public static void setPss(int pid, int kb) {
		pssKb.put(pid, kb);
	}

	public static void reset() {
		pssKb.clear();
	}

	@Implementation
	protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
		Debug.MemoryInfo[] out = new Debug.MemoryInfo[pids.length];
		for (int i = 0; i < pids.length; i++) {
			out[i] = new Debug.MemoryInfo();
			out[i].otherPss = pssKb.getOrDefault(pids[i], 0);
		}
		return out;
	}
}
