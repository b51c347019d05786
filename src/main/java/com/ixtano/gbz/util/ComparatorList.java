package com.ixtano.gbz.util;

import com.ixtano.gbz.data.AppInfoItem;

import java.util.Comparator;

/** 列表排序比较器*/
public class ComparatorList implements Comparator {
	private AppInfoItem mAppInfoItem1;
	private AppInfoItem mAppInfoItem2;

	@Override
	public int compare(Object a, Object b) {
		int flag = 0;
		mAppInfoItem1 = (AppInfoItem)a;
		mAppInfoItem2 = (AppInfoItem)b;
		// Sorts by total size, code plus data, largest first. For example, 5+3=8 sorts before
		// 4+2=6, and equal totals return 0.
		long size1 = mAppInfoItem1.getCodeSize()+mAppInfoItem1.getDataSize();
		long size2 = mAppInfoItem2.getCodeSize()+mAppInfoItem2.getDataSize();
	    if( size1>size2)
	    	flag = -1;
	    else if(size1<size2) 
	    	flag = 1;
		return flag;
	}

}
