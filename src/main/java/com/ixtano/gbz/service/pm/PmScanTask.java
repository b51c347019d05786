/*
 * Builds the shared PublicConstant.AppList in the background from every installed application
 * reported by the PackageManager. Each app becomes an AppInfoItem holding its system or user flag,
 * external-storage flag, uid, label, requested permissions and boot-receive permission. The
 * finished list is sorted with ComparatorList, while sizes arrive asynchronously through a
 * PackageManager method reached by reflection. onPreExecute sets the scanning flag, and
 * onPostExecute and onCancelled both drop the working references through clearData; a cancel also
 * empties AppList.
 */
package com.ixtano.gbz.service.pm;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.os.RemoteException;

import com.ixtano.gbz.data.AppInfoItem;
import com.ixtano.gbz.util.AppManagerUtil;
import com.ixtano.gbz.util.ComparatorList;
import com.ixtano.gbz.util.PublicConstant;
import com.ixtano.gbz.util.WP_AsyncTask;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.List;

/**
 * 后台扫描应用程序
 *
 */
public class PmScanTask extends WP_AsyncTask<Void, Void, Integer> {
	private Context mContext;
	private boolean isScan;
	/**
	 * Working references held only during a scan; clearData sets them back to null.
	 */
	private List<ApplicationInfo> packages;
	private PackageManager pm ;
	private Method getPackageSizeInfo;
	private PackageInfo tempPkgInfo;

	/**
	 * 应用程序扫描构造方法
	 */
	public PmScanTask(IPmService.IPmScanObserver observer,Context context) {
	}
	
	public PmScanTask(Context context){
		this.mContext = context;
	}
	
	public void clearData(){
		isScan = false;
		packages = null;
		pm = null;
		getPackageSizeInfo = null;
		tempPkgInfo = null;
		System.gc();
		System.gc();
	}
	
	@Override
	protected void onCancelled() {
		super.onCancelled();
		if(PublicConstant.AppList !=null){
			PublicConstant.AppList.clear();
		}
		clearData();
	}
	
	@Override
	protected Integer doInBackground(Void... params) {
		// The list is emptied before the cancel check, so a task cancelled before it runs still
		// leaves AppList empty.
		PublicConstant.AppList.clear();
		if (mContext != null && !this.isCancelled()) {
			pm = mContext.getPackageManager();
			packages = pm.getInstalledApplications(PackageManager.GET_META_DATA);

				for (ApplicationInfo appInfo : packages) {

					final AppInfoItem item = new AppInfoItem();
					try {
						// GET_PERMISSIONS is requested so that requestedPermissions on the result
						// is filled for setUserPermissions below.
						tempPkgInfo = pm.getPackageInfo(appInfo.packageName, PackageManager.GET_PERMISSIONS);
					} catch (PackageManager.NameNotFoundException e1) {
						e1.printStackTrace();
						// uninstalled since the list was read: nothing of it to show
						continue;
					}
					if((appInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0){
						item.setFlage("system");
					}else {
						item.setFlage("user");
					}
					boolean isInstallInSdcard = false;
					// FLAG_EXTERNAL_STORAGE exists only from API level 8, so on older devices
					// every app is treated as installed on internal storage.
					if(PublicConstant.SDK_Level >= 8){
						isInstallInSdcard = (appInfo.flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE) !=0;
					}
					if(isInstallInSdcard){
						item.setSdCache(true);
					}else{
						item.setSdCache(false);
					}
					item.setUid(appInfo.uid);
					item.setAppName(appInfo.loadLabel(pm).toString());
					item.setPackageName(appInfo.packageName);
					item.setUserPermissions(tempPkgInfo.requestedPermissions);
					// Stores the raw checkPermission result for RECEIVE_BOOT_COMPLETED, which is
					// PackageManager.PERMISSION_GRANTED or PERMISSION_DENIED.
					item.setBootStart(pm.checkPermission(android.Manifest.permission.RECEIVE_BOOT_COMPLETED, appInfo.packageName));
					try {
						// 通过反射调用隐藏接口获取应用大小
						getPackageSizeInfo = pm.getClass().getMethod("getPackageSizeInfo", String.class, IPackageStatsObserver.class);
						// The observer writes into the same item object that is added to AppList
						// below, so its size fields stay unset until the callback runs. If
						// reflection fails, the error is printed and the item is still added,
						// without sizes.
						getPackageSizeInfo.invoke(pm, appInfo.packageName,new IPackageStatsObserver.Stub() {
						
							@Override
							public void onGetStatsCompleted(PackageStats pStats, boolean succeeded) throws RemoteException {
								// The displayed size counts code plus data and leaves the cache
								// out; for example, 3,000,000 code bytes and 1,000,000 data bytes
								// are formatted from 4,000,000.
								item.setAppSize(AppManagerUtil.formatFileSize((pStats.codeSize+pStats.dataSize)));
								item.setCodeSize(pStats.codeSize);
								item.setCacheSize(pStats.cacheSize);
								item.setDataSize(pStats.dataSize);
							}
						});

					} catch (SecurityException e1) {
						e1.printStackTrace();
					} catch (NoSuchMethodException e1) {
						e1.printStackTrace();
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					} catch (IllegalAccessException e) {
						e.printStackTrace();
					} catch (InvocationTargetException e) {
						e.printStackTrace();
					}
					PublicConstant.AppList.add(item);
				
			}
		}
		// Sorting also runs when the context is null or the task was cancelled before starting; in
		// those cases it sorts the emptied list.
		Collections.sort(PublicConstant.AppList, new ComparatorList());
		return null;
	}
	
	@Override
	protected void onPostExecute(Integer result) {
		clearData();
	}
	
	@Override
	protected void onPreExecute() {
		isScan = true;
	}


	/**
	 * True from onPreExecute until clearData runs on completion or cancellation.
	 */
	public boolean isScan() {
		return isScan;
	}
}
