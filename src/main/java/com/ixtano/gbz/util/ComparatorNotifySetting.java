package com.ixtano.gbz.util;

import com.ixtano.gbz.service.notification.AppNotifyItem;

import java.util.Comparator;

/** 通知管理列表排序比较器*/
public class ComparatorNotifySetting implements Comparator<AppNotifyItem>{

	@Override
	public int compare(AppNotifyItem a, AppNotifyItem b) {
		int flag = 0;
		// Checked items sort before unchecked ones. Two checked or two unchecked items compare
		// equal.
		if(a.isChecked())
			flag = b.isChecked() ? 0 : -1;
		else if(b.isChecked())
			flag = 1;
		return flag;
	}

}
