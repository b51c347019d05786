/*
 * Scans the running processes on a worker thread and reports those that map to a launchable
 * installed package. run refreshes the shared process list and logs the system memory figures. For
 * each match it builds an AppInfoItem with icon, label, package name and a "system" or "user"
 * flag. The finished list goes to the IScanAppInfo callback on the thread that runs run, so a
 * caller that needs the UI thread must switch to it itself.
 */
package com.ixtano.gbz.data;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class AppScanThread extends Thread {
	private Context context = null;
	private List<AppInfoItem> list = null;
	private IScanAppInfo scanAppInfo = null;
	/**
	 * Static, so every instance and every call to getProcessInfo overwrite the same list.
	 */
	private static List<ActivityManager.RunningAppProcessInfo> procList = null; 
	private ActivityManager activityManager =null;


	public AppScanThread(IScanAppInfo scanAppInfo) {
		this.scanAppInfo = scanAppInfo;
		this.context = scanAppInfo.getContext();
		activityManager = (ActivityManager) context
		.getSystemService(Context.ACTIVITY_SERVICE);
	}

	public int getProcessInfo() {

		/*
		 * 取得正在运行中的APP信息,运行到前台,后台,服务的APP
		 */
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		procList = am.getRunningAppProcesses();
		return procList.size();
	}

	@Override
	public void run() {
		super.run();
		getProcessInfo();
		list = new ArrayList<AppInfoItem>();
		packageManager = context.getApplicationContext().getPackageManager();
		 ActivityManager.MemoryInfo memoryInfo =new ActivityManager.MemoryInfo();
		 activityManager.getMemoryInfo(memoryInfo);
		Log.i("testmemory", " memoryInfo.availMem " + memoryInfo.availMem + "\n" );
		Log.i("testmemory", " memoryInfo.lowMemory " + memoryInfo.lowMemory + "\n" );
		Log.i("testmemory", " memoryInfo.threshold " + memoryInfo.threshold + "\n" );
		for (ActivityManager.RunningAppProcessInfo appProcessInfo : procList) {

			try {

				// The process name is used as a package name, and a process with no launch intent
				// under that name is skipped.
				if (packageManager.getLaunchIntentForPackage(appProcessInfo.processName) == null) {
					continue;
				}
				
				
				ApplicationInfo info = packageManager.getApplicationInfo(appProcessInfo.processName,PackageManager.GET_META_DATA);
				if (info != null) {
					
					
					AppInfoItem appInfoItem = new AppInfoItem();

					// 应用显示图标
					appInfoItem.setAppIcon(info.loadIcon(packageManager));
					// 应用显示名称
					appInfoItem.setAppName(info
							.loadLabel(packageManager).toString());
					// 包名
					appInfoItem.setPackageName(info.packageName);

					
					
					if ((info.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
						appInfoItem.setFlage("system");
					} else {
						appInfoItem.setFlage("user");
					}

					list.add(appInfoItem);
				}

			} catch (PackageManager.NameNotFoundException e) {
				// A name with no installed package is logged and skipped, so one failure does not
				// stop the scan.
				e.printStackTrace();
			}

		}

		scanAppInfo.ScanAppList(list);
	}

	private PackageManager packageManager;
}
