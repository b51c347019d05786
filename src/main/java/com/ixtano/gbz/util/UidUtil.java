/*
 * Reports whether a uid is one of the two fixed keys, 1000 and 1001.
 */
package com.ixtano.gbz.util;

import java.util.HashMap;
import java.util.Map;

public class UidUtil {
	static Map<Integer, Integer> sysuids = new HashMap<Integer, Integer>(2);
	static{
		sysuids.put(1000, 1000);
		sysuids.put(1001, 1001);
	}
	public static boolean inSysUids(int uid){
		return sysuids.get(uid) != null;
	}
}
