package com.ixtano.gbz.util;

import com.ixtano.gbz.data.AppInfoItem;

import java.util.Comparator;

/** 隐藏列表排序比较器*/
public class ComparatorHiddenList implements Comparator<AppInfoItem> {

	@Override
	public int compare(AppInfoItem a, AppInfoItem b) {
		int flag = 0;
		// Items that are not enabled sort first, then items whose main flag is off. Two items of
		// the same kind compare equal.
		if(!a.isEnable())
		 return b.isEnable() ? -1 : 0;
		if(!b.isEnable())
		 return 1;
		if(!a.isMainEnable())
		 return b.isMainEnable() ? -1 : 0;
		if(!b.isMainEnable())
		 return 1;
		
		return flag;
	}

}
