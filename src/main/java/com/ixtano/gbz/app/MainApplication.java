/*
 * Keeps process-wide state shared by the activities: a GlobalData snapshot of device, network,
 * storage and display details, two preference holders, an app list, and the package scan task.
 * initGlobalData fills GlobalData: identity fields are read only while null, while network, CPU
 * frequency, storage, boot time, channel and display are re-read on every call. The app list and
 * scan task are created lazily, and asking for an empty list starts a new scan. The main service
 * is set up when the application is created.
 */
package com.ixtano.gbz.app;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.util.DisplayMetrics;

import com.ixtano.gbz.bean.GlobalData;
import com.ixtano.gbz.bean.NetworkData;
import com.ixtano.gbz.bean.PreferencesData;
import com.ixtano.gbz.bean.TrafficPreferencesData;
import com.ixtano.gbz.data.AppInfoItem;
import com.ixtano.gbz.data.BaseInfoDataProvider;
import com.ixtano.gbz.data.CpuInfoDataProvider;
import com.ixtano.gbz.data.MemInfoDataProvider;
import com.ixtano.gbz.data.NetworkDataProvider;
import com.ixtano.gbz.data.RomInfoDataProvider;
import com.ixtano.gbz.data.SDInfoDataProvider;
import com.ixtano.gbz.service.pm.PmScanTask;
import com.ixtano.gbz.util.CommonMethod;
import com.ixtano.gbz.util.PublicConstant;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class MainApplication extends Application {

	private PmScanTask mPmScanTask;
	public GlobalData globalData = null;
	public PreferencesData preferencesData = new PreferencesData();
	public TrafficPreferencesData trafficPreferencesData =new TrafficPreferencesData();

	private List<AppInfoItem> AppList;

	/**
	 * Copies a raw resource into a private file of the given name in 1024-byte chunks until read
	 * returns -1. The data is then forced to storage before closing. I/O errors are printed and
	 * not rethrown, so callers cannot tell whether the copy finished.
	 */
	public static void SaveIncludedFileIntoFilesFolder(int id, String FileName,
			Context context) {
		InputStream in = context.getResources().openRawResource(id);
		try {
			FileOutputStream fout = context.openFileOutput(FileName,
					MODE_PRIVATE);
			byte[] buffer = new byte[1024];

			int len;
			while ((len = in.read(buffer)) >= 0) {
				fout.write(buffer, 0, len);
			}
			in.close();
			fout.getChannel().force(true);
			fout.flush();
			fout.close();

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Any earlier scan is cancelled before starting, so only the latest one runs. A new task
	 * object is created each time, because an AsyncTask can only be executed once.
	 */
	public void ScanPmList(Context context) {
		if (mPmScanTask != null) {
			mPmScanTask.cancel(true);
		}
		mPmScanTask = new PmScanTask(context);
		mPmScanTask.execute((Void) null);
	}

	public void clearAppList() {
		if (AppList != null){
			AppList.clear();
		}
	}

	/**
	 * Always returns the same list object, creating it on first use. When it is empty, a scan is
	 * started and the list is returned at once, possibly still empty, since the scan runs in the
	 * background.
	 */
	public List<AppInfoItem> getAppList(Context context) {
		if (AppList == null)
			AppList = new ArrayList<AppInfoItem>();
		if (AppList.size() == 0) {
			ScanPmList(context);
		}
		return AppList;
		
	}
	
	/**
	 * An empty or missing list starts a scan, and the count returned is the list's size at this
	 * moment, 0 if it was never created.
	 */
	public int getAppListCount(Context context){
		if (AppList == null || AppList.size() == 0) {
			ScanPmList(context);
		}
		return AppList == null ? 0 : AppList.size();
	}

	/**
	 * Creates a task without executing it when none exists. ScanPmList later replaces it with one
	 * that runs.
	 */
	public PmScanTask getPmScanTask(Context context) {
		if (mPmScanTask == null)
			mPmScanTask = new PmScanTask(context);
		return mPmScanTask;
	}

	public void initGlobalData(Context context) {
		if (globalData == null) {
			globalData = new GlobalData();
		}

		// base info
		if (globalData.baseinfo == null) {
			// The info classes are inner classes of GlobalData, so each is created through the
			// globalData instance.
			globalData.baseinfo = globalData.new BaseInfo();
		}
		if (globalData.baseinfo.imei == null) {
			globalData.baseinfo.imei = BaseInfoDataProvider.getImei(context);
		}
		if (globalData.baseinfo.imsi == null) {
			globalData.baseinfo.imsi = BaseInfoDataProvider.getImsi(context);
		}
		if (globalData.baseinfo.phoneModel == null) {
			globalData.baseinfo.phoneModel = BaseInfoDataProvider
					.getPhoneModel();
		}
		if (globalData.baseinfo.sysVersion == null) {
			globalData.baseinfo.sysVersion = BaseInfoDataProvider
					.getSysVersion();
		}
		// The version name is used as the marker for both version fields. If the package lookup
		// fails, both stay unset and are tried again on the next call.
		if (globalData.baseinfo.appVersionName == null) {
			PackageManager pManager = context.getPackageManager();
			PackageInfo pInfo = null;
			try {
				pInfo = pManager.getPackageInfo(context.getPackageName(), 0);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			if (pInfo != null) {
				globalData.baseinfo.appVersionName = pInfo.versionName;
				globalData.baseinfo.appVersionCode = pInfo.versionCode;
			}
		}
		// net info
		if (globalData.netInfo == null) {
			globalData.netInfo = globalData.new NetInfo();
		}
		NetworkData networkData = NetworkDataProvider
				.getNetworkData(context);
		globalData.netInfo.operator = networkData.getOperator();
		globalData.netInfo.netMode = networkData.getNetMode();
		globalData.netInfo.dataMode = networkData.getDataMode();
		// cpu info
		if (globalData.cpuInfo == null) {
			globalData.cpuInfo = globalData.new CpuInfo();
		}
		if (globalData.cpuInfo.cpuMode == null) {
			globalData.cpuInfo.cpuMode = CpuInfoDataProvider.GetInstance()
					.GetProcessorName();
		}
		globalData.cpuInfo.cpuFrequency = CpuInfoDataProvider.GetInstance()
				.getCpuFrep(0, CpuInfoDataProvider.FrepType.EMaxType);
		globalData.cpuInfo.cpuCurrentFrequency = CpuInfoDataProvider
				.GetInstance().getCpuFrep(0, CpuInfoDataProvider.FrepType.ECurType);
		// storage info
		if (globalData.storageInfo == null) {
			globalData.storageInfo = globalData.new StorageInfo();
		}
		globalData.storageInfo.totalRamCapacity = MemInfoDataProvider
				.getInstance().getTotalRam();
		globalData.storageInfo.freeRamCapacity = MemInfoDataProvider
				.getInstance().getFreeRam(context);

		globalData.storageInfo.totalIntelnalCapacity = RomInfoDataProvider
				.getInstance().getTotalRomSize();
		globalData.storageInfo.freeIntelnalCapacity = RomInfoDataProvider
				.getInstance().getAvailableRomSize();
		globalData.storageInfo.totalSdCapacity = SDInfoDataProvider
				.getInstance().getTotalSdMemory();
		// A zero or negative SD size gets one more read, and the second result is kept as is.
		if(globalData.storageInfo.totalSdCapacity<=0){
			globalData.storageInfo.totalSdCapacity = SDInfoDataProvider
			.getInstance().getTotalSdMemory();
		}
		
		globalData.storageInfo.freeSdCapacity = SDInfoDataProvider
				.getInstance().getAvailableSdMemory();
		
		if(globalData.storageInfo.freeSdCapacity<=0){
			globalData.storageInfo.freeSdCapacity = SDInfoDataProvider
			.getInstance().getAvailableSdMemory();
		}
		// runtime info
		if (globalData.runntimeInfo == null) {
			globalData.runntimeInfo = globalData.new RunntimeInfo();
		}
		// The preferences are reloaded before bootTime is read from them, so a changed stored
		// value is picked up.
		preferencesData.reInit(context);
		trafficPreferencesData.reInit(context);
		
		
		globalData.runntimeInfo.bootTime = preferencesData.getBootTime();
		// A stored value of 0 is treated as unset and replaced by 300.
		if (globalData.runntimeInfo.bootTime == 0) {
			globalData.runntimeInfo.bootTime = 300;
		}
		if (globalData.displayInfo == null) {
			globalData.displayInfo = globalData.new DisplayInfo();
		}
		// channel
		globalData.channel = CommonMethod.getChannelId(context);
		DisplayMetrics displaysMetrics = getResources().getDisplayMetrics();

		globalData.displayInfo.width = displaysMetrics.widthPixels;
		globalData.displayInfo.height = displaysMetrics.heightPixels;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Passes the application context, which lives as long as the process, to the main service
		// setup.
		PublicConstant.initMainService(getApplicationContext());
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
	}

}// end class
