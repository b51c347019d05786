/*
 * Orders traffic items by monthly traffic, largest first, after first checking whether either uid
 * equals that of the system "media" user.
 */
package com.ixtano.gbz.util;

import com.ixtano.gbz.data.TrafficItem;

import java.util.Comparator;

/** 需要监控的应用列表的排序比较器*/
public class ComparatorTrafficItem implements Comparator<TrafficItem> {

	@Override
	public int compare(TrafficItem a, TrafficItem b) {
		int flag = 0;
		// When a matches this uid, a sorts after b and traffic is not compared.
		int uid = android.os.Process.getUidForName("media");
		if (uid == a.getUid())
			return 1;
		else if (uid == b.getUid())
			return -1;
		long size1 = a.getMonTraffic();
		long size2 = b.getMonTraffic();
		if (size1 > size2)
			flag = -1;
		else if (size1 < size2)
			flag = 1;
		return flag;
	}

}
