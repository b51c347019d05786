/*
 * Counts the running tasks and, when there are at least two, walks the running processes and
 * passes each launchable app's package to AppManagerUtil.KillProcessByPackageName, skipping this
 * app and the foreground task's package. The return value is the task count taken before that
 * pass: three tasks return 3, and a single task returns 1 with nothing passed on.
 */
package com.ixtano.gbz.service;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.ixtano.gbz.util.AppManagerUtil;

import java.util.List;

public class AutoClean {

	public static int cleanAllRunningProc(Context ctx) {
		ActivityManager am = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
		
		// At most 255 tasks are listed, and the first entry is the foreground one.
		List<ActivityManager.RunningTaskInfo> taskList=am.getRunningTasks(255);
		
		PackageManager pm = ctx.getPackageManager();
		int size = taskList.size();
		if(size >= 2) {
			AppManagerUtil appManage = new AppManagerUtil(ctx); 
			// 后台程序已经超过2个
			
			//下面的方法采用遍历所有进程的方法来逐渐杀死程序
			String topPackageName = taskList.get(0).topActivity.getPackageName();
			List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
			
			for(int i=0;i<processes.size();i++)
			{
				ActivityManager.RunningAppProcessInfo appProcessInfo = processes.get(i);
				// The process name is used as a package name, and a process whose name has no
				// launch intent is skipped.
				if(pm.getLaunchIntentForPackage(appProcessInfo.processName)!=null){
					//这里获取到的是androidmanifest.xml中定义的package的名称
					ApplicationInfo applicationInfo = null;
					try {
						applicationInfo = pm.getApplicationInfo(appProcessInfo.processName, PackageManager.GET_META_DATA);
					} catch (PackageManager.NameNotFoundException e) {
						
						e.printStackTrace();
					}
					
					if(applicationInfo!=null){
						String packageName = applicationInfo.packageName;
						if(!(packageName.equals("com.ixtano.gbz")) && !(topPackageName.equals(packageName))) {
							
							appManage.KillProcessByPackageName(packageName);
							
						}
						
					}
				}
		    
		 }
		}
		return taskList.size();
	}
}
