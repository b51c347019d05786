package com.ixtano.gbz.util;

import com.ixtano.gbz.data.TrafficItem;

import java.util.Comparator;

/** 需要监控的应用列表的排序比较器*/
public class ComparatorTrafficItem implements Comparator<TrafficItem> {

	private TrafficItem mAppTrafficItem1;
	private TrafficItem mAppTrafficItem2;

	@Override
	public int compare(TrafficItem a, TrafficItem b) {
		int flag = 0;
		mAppTrafficItem1 = a;
		mAppTrafficItem2 = b;
		// The item whose uid belongs to the "media" name is placed after the others. The rest sort
		// by monthly traffic, largest first.
		int uid = android.os.Process.getUidForName("media");
		if (uid == mAppTrafficItem1.getUid())
			return 1;
		else if (uid == mAppTrafficItem2.getUid())
			return -1;
		long size1 = mAppTrafficItem1.getMonTraffic();
		long size2 = mAppTrafficItem2.getMonTraffic();
		if (size1 > size2)
			flag = -1;
		else if (size1 < size2)
			flag = 1;
		return flag;
	}

}
