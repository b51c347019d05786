package com.ixtano.gbz.service.optimization;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;

import com.ixtano.gbz.data.AppInfoItem;
import com.ixtano.gbz.util.AppManagerUtil;

import java.util.Iterator;
import java.util.List;

/**
 * 内存优化的业务逻辑实现类
 */
public class OptimizationImpl implements IOptimizationService {
	private Context mContext = null;
	private ActivityManager mActivityManager;
	private PackageManager mLocalPackageManager;
	private ProcessScanTask mProcessScanTask;

	public OptimizationImpl(Context context) {
		super();
		this.mContext = context;
		mActivityManager = (ActivityManager) this.mContext
				.getSystemService(Context.ACTIVITY_SERVICE);
		mLocalPackageManager = this.mContext.getPackageManager();
	}

	@Override
	public void scanProcessList(IProcessScanObserver observer) {
		mProcessScanTask = new ProcessScanTask(observer, mContext);
		mProcessScanTask.execute((Void) null);
	}

	@Override
	public void cancelScan() {
		if (mProcessScanTask != null) {
			mProcessScanTask.cancel(true);
		}
	}

	@Override
	public void killProcessList(List<AppInfoItem> list) {
		AppManagerUtil appManagerUtil = new AppManagerUtil(mContext);
		Iterator<AppInfoItem> iterator = list.iterator();
		while (iterator.hasNext()) {
			AppInfoItem item = iterator.next();
			// 只结束选中的用户进程, 系统进程与本应用保留
			if (item.isChecked() && !"system".equals(item.getFlage())
					&& !mContext.getPackageName().equals(item.getPackageName())) {
				appManagerUtil.KillProcessByPackageName(item.getPackageName());
				iterator.remove();
			}
		}
	}

	@Override
	public int getProcessListSize() {
		List<ActivityManager.RunningAppProcessInfo> procList = mActivityManager
				.getRunningAppProcesses();
		int count = 0;
		if (procList == null) {
			return count;
		}
		for (ActivityManager.RunningAppProcessInfo appProcessInfo : procList) {
			if (mLocalPackageManager.getLaunchIntentForPackage(appProcessInfo.processName) != null) {
				count++;
			}
		}
		return count;
	}
}
