/*
 * Keeps the shared app list from PublicConstant in step with package broadcasts, and restarts
 * MainService when the user unlocks the device. For a removed, added or replaced package it edits
 * that list in place, putting new entries at the front. It then passes the affected AppInfoItem
 * and the broadcast action to the main service's traffic manager, when that service is available.
 * Any exception is printed and dropped.
 */
package com.ixtano.gbz.service.pm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.ixtano.gbz.data.AppInfoItem;
import com.ixtano.gbz.service.IMainService;
import com.ixtano.gbz.service.MainService;
import com.ixtano.gbz.util.AppManagerUtil;
import com.ixtano.gbz.util.PublicConstant;

/**
 * APP安装卸载替换接收响应
 *
 */
public class APPChangeReceiver extends BroadcastReceiver {

	
	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			PublicConstant publicConstant = PublicConstant.getInstance(context);
			AppInfoItem saveAppinfo = null;
			// Unlock events carry no package data, so they take this branch before getDataString
			// is read.
			if (intent.getAction().equals(Intent.ACTION_USER_PRESENT)) {
				if(!AppManagerUtil.isServiceRunning(context)){
					context.startService(new Intent(context, MainService.class));
					Log.d("debug","服务停止，重新启动");
				}
			}else{
				// Package broadcasts carry a data string such as "package:com.example.app";
				// everything after the first colon, here "com.example.app", becomes the package
				// name.
				String packageName = intent.getDataString().substring(intent.getDataString().indexOf(":")+1, intent.getDataString().length());
				// Events for this app's own package are ignored, and so are all events while the
				// list is null; in both cases no one is notified.
				if (publicConstant.getAppList() != null && !packageName.equals("com.ixtano.gbz")) {
					if (intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED)) {
						// Searches from the end and removes only the first match found. The
						// removed item is what gets reported, so a package missing from the list
						// produces no notification.
						for (int i=publicConstant.getAppList().size()-1;i>=0;i--) {
							if (publicConstant.getAppList().get(i).getPackageName().equals(packageName)) {
								saveAppinfo = publicConstant.getAppList().get(i);
								publicConstant.getAppList().remove(i);
								break;
							}
						}
					} else if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED) ) {
						saveAppinfo = AppManagerUtil.getAppInfo(packageName, context);
						if (saveAppinfo != null) {
							// Index 0 puts newly installed apps at the head of the list.
							publicConstant.getAppList().add(0,saveAppinfo);
						}
					} else if (intent.getAction().equals(Intent.ACTION_PACKAGE_REPLACED)) {
						// A replace drops the old entry and inserts freshly read info at index 0,
						// so the item moves to the front even if it sat elsewhere.
						for (int i=publicConstant.getAppList().size()-1;i>=0;i--) {
							if (publicConstant.getAppList().get(i).getPackageName().equals(packageName)) {
								publicConstant.getAppList().remove(i);
								break;
							}
						}
						saveAppinfo = AppManagerUtil.getAppInfo(packageName, context);
						if (saveAppinfo != null) {
							publicConstant.getAppList().add(0,saveAppinfo);
						}
					}
					
					if (saveAppinfo != null) {
						IMainService mainService = PublicConstant.getMainService();
						if (mainService != null) {
							mainService.getTrafficManagerService().appNotifyDataChange(saveAppinfo, intent.getAction());
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
