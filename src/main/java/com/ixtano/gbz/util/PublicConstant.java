/*
 * Holds the app's shared constants (server addresses, preference keys, shell command pieces, CPU
 * sysfs paths) together with static state used across the app. When the class loads, it records
 * the platform release string and API level. initMainService binds MainService, and the static
 * connection keeps the binder for getMainService. Building the singleton replaces the static
 * AppList with an empty list and starts a PmScanTask. ScanPmList cancels the current task and
 * starts a new one, and getAppList and getAppListCount read the list that scan fills.
 */
package com.ixtano.gbz.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.IBinder;

import com.ixtano.gbz.data.AppInfoItem;
import com.ixtano.gbz.service.IMainService;
import com.ixtano.gbz.service.MainService;
import com.ixtano.gbz.service.pm.PmScanTask;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class PublicConstant {
	public static final String SERVER_URL = "http://server.example:8080";
	public static final String SERVER_URL_TEST = "http://server.example:8080";
	public static final String PROXY_URL = "10.0.0.172";
	/**
	 * Unlike the other settings here this is not final, so other code can change the port at
	 * runtime.
	 */
	public static int PROXY_PORT = 80;
	public static final short SERVER_CHECK_VSERSION_CMD = 7; // 检查版本号
	public static final short SERVER_GET_UPDATA_APP_CMD = 9;
	public static final short SERVER_GET_UPDATA_APP_UNInstall_CMD = 10;

	public static final String GBZ_PACKAGE_NAME = "com.ixtano.gbz";
	public static final String GBZ_PREFERCE_FIRSTSTART = "firststart";
	public static final String GBZ_PREFERCE_APP_VERSION_NAME = "appVersionName";
	public static final String GBZ_PREFERCE_AUTO_OPTIMIZATION_TIME = "autoOptimizationTime";
	public static final String GBZ_PREFERCE_OPTIMIZATIONSTATE = "autoOptimizationState";
	public static final String GBZ_PREFERCE_OPTIMIZATIONTIME = "optimizationTime";	
	public static final String GBZ_PREFERCE_INSTALLSHORTCUTSTATE = "installShortcutState";	
	public static final String GBZ_PREFERCE_NOTIFYSTATE = "notifyState";	
	public static final String GBZ_PREFERCE_BOOTTIME = "bootTime";	
	public static final String GBZ_PREFERCE_REQUEST_UUPDATE_TIME = "requestUpdateTime";	
	public static final String GBZ_PREFERCE_LOW_BATTERY_TIME = "lowBatteryTime";
	public static final String GBZ_PREFERCE_ANTICRASHSTATE = "antiCrashState";	
	public static final String GBZ_PREFERCE_MANUAL_SETTING ="manualSet";
	public static final String GBZ_PREFERCE_FIREWALL_STATUS ="firewallstatus";
	public static final String GBZ_PREFERCE_NOTE_SOUND_STATE ="noteSoundState";
	public static final String GBZ_PREFERCE_FIREWALL_NAME="firewall";
	public static final String GBZ_PREFERCE_WARN_PROGRAM="warnProgram";
	public static final String GBZ_PREFERCE_WARN_VALUE="warnValue";	
	public static final String GBZ_PREFERCE_TRAFFIC_SIZE_PER_MONTH="sizePerMonth";	
	public static final String GBZ_PREFERCE_TRAFFIC_BALANCE_DATA="balanceDate";
	public static final String GBZ_PREFERCE_TRAFFIC_ENABLE="enable";
	public static final String GBZ_PREFERCE_TRAFFIC_WARN="isWarn";	
	
	public static final String PERMISSION_RECEIVE_BOOT_COMPLETED = "android.permission.RECEIVE_BOOT_COMPLETED";
	public static final String ACTION_BOOT_COMPLETED = "android.intent.action.BOOT_COMPLETED";

	public static final String NOTIFY_SOUND_CALL_WITH_CHARGING = "call_with_charging";
	public static final String NOTIFY_SOUND_FULL_POWER = "full_power";
	public static final String NOTIFY_SOUND_LOW_POWER = "low_power";
	public static final String NOTIFY_SOUND_RECYCLE = "recycle";
	public static final String NOTIFY_SOUND_SHAKE = "shake";
	
	/**
	 * Static initializers run in source order during class loading, so both values are set before
	 * any method of this class is called.
	 */
	public static String SDK_VALUE = getSDKVersionNumber();
	public static int SDK_Level = getSDKVersionLevel();
	private static PublicConstant instance = null;

	public static final String HOME_ACTIVITY_NAME = "com.ixtano.gbz.app.HomeActivity";
	public static final String SAVA_BAPACITY_ACTIVITY_NAME = "com.ixtano.gbz.app.SaveBatteryActivity";

	public static final String MAIN_SERVER_NAME = "com.ixtano.gbz.service.MainService";

	private static IMainService mMainService = null;
	private static ServiceConnection conn = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder binder) {
			// Only the first usable binder is stored; a later connection is ignored while one is
			// held, and a binder that is not an IMainService leaves the field null.
			if (mMainService == null && binder instanceof IMainService) {
				mMainService = (IMainService) binder;
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			mMainService = null;
		}
	};

	/**
	 * Returns null until onServiceConnected has run after initMainService, and again after
	 * onServiceDisconnected, so callers must check for null.
	 */
	public static IMainService getMainService() {
		return mMainService;
	}

	private Context mContext;

	public static final String ACTION_SU_COMMAND = "su -c";
	public static final String ACTION_PM_COMMAND = "pm";
	public static final String ACTION_DISABLE_COMMAND = "disable";
	public static final String ACTION_ENABLE_COMMAND = "enable";
	public static final String ACTION_DUMPSYS_MEMINFO = "dumpsys meminfo";
	public static final String ACTION_TOP_COMMAND = "top -n 1";
	public static final String ACTION_PROCRANK_COMMAND = "procrank";
	public static final String ACTION_CAT_COMMAND = "cat";

	public static final String CPU_MAX_FREQ_PATH = "/sys/devices/system/cpu/cpu%d/cpufreq/cpuinfo_max_freq";
	public static final String CPU_MIN_FREQ_PATH = "/sys/devices/system/cpu/cpu%d/cpufreq/cpuinfo_min_freq";
	public static final String CPU_CUR_FREQ_PATH = "/sys/devices/system/cpu/cpu%d/cpufreq/scaling_cur_freq";
	public static final String CPU_INFO_PATH = "/proc/cpuinfo";
	
	public static final String KABA_PKG_NAME = "com.kms";
	private static PmScanTask mPmScanTask;
	/**
	 * Public and static: every instance, and any class that writes it directly, shares this one
	 * list.
	 */
	public static List<AppInfoItem> AppList;
	public static Boolean canNoteSound()
	{
		// 仅在9点到21点之间允许播放提示音
		Calendar c = Calendar.getInstance(); 
		int hour = c.get(Calendar.HOUR_OF_DAY);
	
		// Hours are 0 to 23, so this allows 9:00 through 21:59; for example 8:59 gives hour 8 and
		// false, 21:30 gives 21 and true, 22:00 gives false.
		return  (hour > 8 && hour < 22);		
	}	
	public static  String getLocaleLanguage(){
		Locale l = Locale.getDefault();  
	     String language = l.getLanguage(); 
	     return language;
	}
	public static void initMainService(Context ctx) {
		Intent service = new Intent(ctx, MainService.class);
		// Binding is asynchronous, so getMainService can still return null right after this call;
		// BIND_AUTO_CREATE starts the service if it is not running.
		ctx.bindService(service, conn, Context.BIND_AUTO_CREATE);
	}

	/**
	 * 获取sdk版本
	 * 
	 * @return
	 */
	private static String getSDKVersionNumber() {
		return Build.VERSION.RELEASE;
	}

	private static int getSDKVersionLevel() {
		// Stays 3 if the reflective read of Build.VERSION.SDK_INT fails for any reason; for a
		// static field the object passed to getInt is ignored.
		int level = 3;
		try {
			Field field = Class.forName("android.os.Build$VERSION").getField(
					"SDK_INT");
			level = field.getInt(field);
		} catch (Exception e) {
		} 
		return level;
	}
	
	public synchronized static PublicConstant getInstance(Context mContext) {
		// Lazy singleton: only the first call's context is kept, and later calls ignore their
		// argument.
		if (instance == null)
			instance = new PublicConstant(mContext);
		return instance;
	}
	public synchronized static PublicConstant getInstanceByBegine(Context mContext) {
			// Unlike getInstance, this always builds a new instance, so each call empties AppList
			// and starts another PmScanTask.
			instance = new PublicConstant(mContext);
		return instance;
	}

	/**
	 * The context is per instance, but AppList and mPmScanTask are static, so constructing any
	 * instance resets them for every holder.
	 */
	private PublicConstant(Context mContext) {
		this.mContext = mContext;
		AppList=new ArrayList<AppInfoItem>();
		 mPmScanTask=new PmScanTask(mContext);
		 mPmScanTask.execute();
		}
	
	public PmScanTask getPmScanTask()
	{
		return mPmScanTask;
	}
	public void ScanPmList()
	{
		// Existing list contents are kept; the list is only created when it is null.
		if(AppList==null)
			AppList=new ArrayList<AppInfoItem>();
		if(mPmScanTask!=null)
			mPmScanTask.cancel(true);
		mPmScanTask=new PmScanTask(mContext);
		mPmScanTask.execute();
	}
	public void clearAppList()
	{
		if(AppList!=null)AppList.clear();
	}
	/**
	 * Returns the shared list itself, so the lock guards only this read, not later use of the list
	 * by the caller.
	 */
	public synchronized List<AppInfoItem> getAppList()
	{
		return AppList;
	}
	public int getAppListCount()
	{
		return AppList.size();
	}
}
