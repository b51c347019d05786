package com.ixtano.gbz.service.optimization;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.ixtano.gbz.data.AppInfoItem;
import com.ixtano.gbz.util.AppManagerUtil;
import com.ixtano.gbz.util.WP_AsyncTask;

import java.util.List;

/**
 * Lists the running processes whose name is a package with a launch intent and hands each one to
 * the observer as an AppInfoItem.
 */
public class ProcessScanTask extends WP_AsyncTask<Void, Void, Integer> {
	private IOptimizationService.IProcessScanObserver mObserver = null;
	private Context mContext;

	public ProcessScanTask(IOptimizationService.IProcessScanObserver observer, Context context) {
		super();
		this.mObserver = observer;
		this.mContext = context;
	}

	@Override
	protected Integer doInBackground(Void... params) {
		ActivityManager am = (ActivityManager) mContext
				.getSystemService(Context.ACTIVITY_SERVICE);
		PackageManager pm = mContext.getPackageManager();
		List<ActivityManager.RunningAppProcessInfo> procList = am.getRunningAppProcesses();
		List<ActivityManager.RunningServiceInfo> serviceList = am.getRunningServices(Integer.MAX_VALUE);
		int count = 0;
		if (procList == null) {
			return count;
		}

		for (ActivityManager.RunningAppProcessInfo appProcessInfo : procList) {
			if (isCancelled()) {
				break;
			}
			// 进程名作为包名, 没有启动入口的进程不列出
			if (pm.getLaunchIntentForPackage(appProcessInfo.processName) == null) {
				continue;
			}

			ApplicationInfo info = null;
			try {
				info = pm.getApplicationInfo(appProcessInfo.processName, 0);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
				continue;
			}

			AppInfoItem item = new AppInfoItem();
			// 应用显示图标
			item.setAppIcon(info.loadIcon(pm));
			// 应用显示名称
			item.setAppName(info.loadLabel(pm).toString());
			// 包名
			item.setPackageName(info.packageName);

			boolean isSystem = (info.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
			item.setFlage(isSystem ? "system" : "user");

			// 运行内存 (KB), 取不到时记为0
			String pss = AppManagerUtil.GetPssByPid(appProcessInfo.pid, am);
			item.setPss_Size(pss == null ? "0" : pss);

			// 是否带有服务
			item.setServiceName(null);
			if (serviceList != null) {
				for (ActivityManager.RunningServiceInfo rsi : serviceList) {
					if (rsi.pid == appProcessInfo.pid
							|| info.packageName.equals(rsi.service.getPackageName())) {
						item.setServiceName(rsi.service.getClassName());
						break;
					}
				}
			}

			// 用户进程默认选中, 系统进程与本应用不选
			item.setChecked(!isSystem && !info.packageName.equals(mContext.getPackageName()));

			mObserver.scanOneItem(item);
			count++;
		}

		return count;
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		mObserver.scanCancel();
	}

	@Override
	protected void onPostExecute(Integer result) {
		mObserver.scanEnd();
	}

	@Override
	protected void onPreExecute() {
		mObserver.scanStart();
	}
}
