/*
 * Orders app items by code plus data size, largest first.
 */
package com.ixtano.gbz.util;

import com.ixtano.gbz.data.AppInfoItem;

import java.util.Comparator;

/** 列表排序比较器*/
public class ComparatorList implements Comparator<AppInfoItem> {

	@Override
	public int compare(AppInfoItem a, AppInfoItem b) {
		int flag = 0;
		long size1 = a.getCodeSize()+a.getDataSize();
		long size2 = b.getCodeSize()+b.getDataSize();
	    // For example, totals 300 and 200 give -1, so the 300 item comes first.
	    if( size1>size2)
	    	flag = -1;
	    else if(size1<size2) 
	    	flag = 1;
		return flag;
	}

}
