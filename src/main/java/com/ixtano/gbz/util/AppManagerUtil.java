/*
 * Wraps package-manager, activity-manager and root-shell queries used to list, measure, start,
 * kill and uninstall apps. The instance methods share pm, activityManager and the info scratch
 * field. getAppInfoListByCurrent and getappInsallInfo call getAppInfoByProcName for each package
 * and collect the items it returns, while getProcessRunningList parses top output into rows that
 * GetRssByPid searches. Static cache helpers work on the shared app list from PublicConstant:
 * ReflashAppCahceSize fills cache sizes through asynchronous callbacks, GetAllSystemCache sums
 * them, and ClearCache asks the system to free storage and then zeroes them. Several framework
 * calls are reached by reflection, and their failures are printed and swallowed.
 */
package com.ixtano.gbz.util;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageDataObserver;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.content.pm.PermissionInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Debug;
import android.os.RemoteException;
import android.provider.SearchRecentSuggestions;

import com.ixtano.gbz.data.AppInfoItem;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class AppManagerUtil {

	
	/**************************************************************************
	* description: PMUtilAndroid 工具接口
	**************************************************************************/
	static {  
		// Runs once when the class is initialised; if the native library cannot be loaded,
		// System.loadLibrary throws UnsatisfiedLinkError and the whole class, including its
		// pure-Java static helpers, cannot be used.
		System.loadLibrary("PMUtilAndroid"); 
    } 
	public native static int UninstallPackageJni(String parastr);
	
    /**
     * Target component for the app details screen below SDK level 9; showInstalledAppDetails sends
     * the package name under APP_PKG_NAME_22 on level 8 and under APP_PKG_NAME_21 below that.
     */
    private static final String APP_DETAILS_PACKAGE_NAME = "com.android.settings";
    private static final String APP_DETAILS_CLASS_NAME = "com.android.settings.InstalledAppDetails";
    
    private static final String APP_PKG_NAME_21 = "com.android.settings.ApplicationPkgName";
    private static final String APP_PKG_NAME_22 = "pkg";
    /**
     * Used as an intent action, not an extra key: on level 9 and above it is paired with a URI
     * built from SCHEME, e.g. package:com.example.app.
     */
    private static final String APP_PKG_NAME_23 = "android.settings.APPLICATION_DETAILS_SETTINGS";
    private static final String SCHEME = "package";
    
    private Context mContext = null;
    private PackageManager pm ;
    private ActivityManager activityManager ;
    /**
     * Filled by KillProcessByPackageName on SDK level 8 and above; it is looked up again on every
     * call rather than reused.
     */
    private Method killBackgroundProcesses;

    //APP信息
    private List<ActivityManager.RunningAppProcessInfo> procList = null ;
    /**
     * Scratch holder written by getAppInfoByProcName on each successful lookup; the list builders
     * read it back straight after, so it keeps only the last item this instance built.
     */
    private AppInfoItem info = null ;

	// PSS 信息
    public int PSS_VALUE = 3 ;
    // TOP 语句信息
    public int Rss_VALUE = 5 ;
    /**
     * Column indices into the rows from getProcessRunningList: GetRssByPid compares column
     * PID_VALUE with the pid and returns column Rss_VALUE. A row is only kept when it splits into
     * exactly Length_ProcStat columns.
     */
    public int PID_VALUE = 0 ;
    public int PKG_VALUE = 8 ;
    
    // 上述数据的个数
    public int Length_ProcStat = 9 ;
    
    
	/**************************************************************************
	 * description: AppInfo架构函数
	 * param  description
	 * @ Context context	客户端句柄
	 **************************************************************************/
	public AppManagerUtil(Context context) {
		// The package manager and activity manager are fetched once here and reused by every
		// instance method; mContext is only used to start the uninstall screen.
		mContext = context;
		pm = context.getPackageManager();
		activityManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
	}
	
   /** 根据包名来返回PSS
	 * @param packageName
     * @return  如果返回nulll，说明进程未运行
     */
    public static String GetPSSByPkg(String packageName)
    {
    	 // Runs the dumpsys meminfo command for the package through the root helper; a null result
    	 // from the helper is passed on as null.
    	 String result = RootExecUtil.exeCommand(PublicConstant.ACTION_DUMPSYS_MEMINFO + " " + packageName) ;
    	 if (result == null)
    	 {
             return null ;
    	 }
    	 // Splitting on runs of newlines drops blank lines; each line is then trimmed and split on
    	 // runs of spaces, so column positions do not depend on padding.
    	 String [] lines = result.split("[\n]+") ;
    	 for (int i = 0 ; i < lines.length; i++)
         {
             String [] values = null ;
             values = lines[i].trim().split("[ ]+") ;
             // The first line containing (Pss) that has at least five tokens decides the result:
             // its fifth token (index 4) is returned unparsed, so a line whose index-4 token is
             // 2048 yields "2048". Shorter matching lines are skipped and the scan goes on; no
             // match returns null.
             if (lines[i].indexOf("(Pss)") != -1) {
                 if (values.length >= 5)
                 {
                     return values[4];
                 }
             }
         }
         return null ;
   }
	
	/**************************************************************************
	* description: 根据PID获取PSS
	* param description
	* @ pid	 	进程PID
	* @ aManager ActivityManager对象
 	* @return
	**************************************************************************/
	public static String GetPssByPid(int pid, ActivityManager aManager) {
		// 通过反射调用getProcessMemoryInfo方法
		Class cls = null;
		String result = null;
		// getProcessMemoryInfo takes an array of pids and returns one MemoryInfo per entry, so a
		// single-element array gives at most one result, read at index 0.
		int[] ids = {pid} ;
		try {
			// 内存状态对象
			Debug.MemoryInfo[] memoryInfo;
			cls = aManager.getClass();
			Method method = cls.getMethod("getProcessMemoryInfo", int[].class);
			memoryInfo = (Debug.MemoryInfo[]) method.invoke(aManager, ids);
			if(0<memoryInfo.length){
				Debug.MemoryInfo memInfo = memoryInfo[0];
				Class memInfoClass = memInfo.getClass();
				Method getTotalPss = memInfoClass.getMethod("getTotalPss");
				// getTotalPss returns an int that invoke boxes, so toString gives a decimal
				// string; any reflection or invocation failure is printed and reported as null.
				result = getTotalPss.invoke(memInfo).toString();
				return result ;
			} else {
				return null ;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null ;
		}
	}

	/**************************************************************************
	* description: 根据PID从进程状态列表中返回RSS
	* param description
	* @ pid
	* @ processStats
 	* @return
	**************************************************************************/
	public String GetRssByPid(int pid, List<String[]> processStats) {
		String result = null;
		// Linear scan over rows from getProcessRunningList; the first row whose PID column parses
		// to pid wins, and null means no row matched.
		for(String[] proce : processStats){
			if((proce[PID_VALUE] != null)&&(Integer.parseInt(proce[PID_VALUE])== pid)){
				result = proce[Rss_VALUE];
				break;
			}
		}
		return result;
	}
	
	/**************************************************************************
	* description: 判断某个APP是否安装
	* param description
	* @ pkgName
	* @ context
 	* @return
	**************************************************************************/
	public static boolean IsAppInstall(String pkgName, Context context){
		PackageInfo packageInfo = null;
		try {
			// Asks only for GET_META_DATA; an unknown package throws NameNotFoundException, which
			// leaves packageInfo null and yields false.
			packageInfo = context.getPackageManager().getPackageInfo(pkgName, PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return packageInfo != null;
	}
	
	
	/**************************************************************************
	* description: 根据包名获得ICON图标
	* param	description
	* @ packageName	包名
	* @ cx			客户端句柄
 	* @return
	**************************************************************************/
	public static Drawable getAppIcon(String packageName, Context cx){
		PackageManager mPm = cx.getPackageManager();
		PackageInfo p = null;
		try {
			// An unknown package is reported as a null icon rather than as an exception.
			p = mPm.getPackageInfo(packageName, PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return null;
		}
		return p.applicationInfo.loadIcon(mPm);
	}
	
	/**************************************************************************
	* description: 根据包名获得应用信息
	* param description
	* @ packageName
	* @ cx
 	* @return AppInfoItem
	**************************************************************************/
	public static AppInfoItem getAppInfo(final String packageName, Context cx){
		final AppInfoItem appInfo = new AppInfoItem();
		PackageManager mPm = cx.getPackageManager();
		PackageInfo p = null;
		try {
			// GET_PERMISSIONS is what fills requestedPermissions, used below; an unknown package
			// returns null.
			p = mPm.getPackageInfo(packageName, PackageManager.GET_META_DATA | PackageManager.GET_PERMISSIONS );
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return null;
		}
		//flage
		if((p.applicationInfo.flags&ApplicationInfo.FLAG_SYSTEM) != 0){
			appInfo.setFlage("system");
		}else {
			appInfo.setFlage("user");
		}
		//sdCache
		if(PublicConstant.SDK_Level >= 8 && ((p.applicationInfo.flags&ApplicationInfo.FLAG_EXTERNAL_STORAGE) != 0)){
			appInfo.setSdCache(true);
		}else {
			appInfo.setSdCache(false);
		}
		
		appInfo.setAppIcon(p.applicationInfo.loadIcon(mPm));
		appInfo.setAppName((p.applicationInfo.loadLabel(mPm)).toString());
		appInfo.setPackageName(packageName);
		appInfo.setUid(p.applicationInfo.uid);
		appInfo.setUserPermissions(p.requestedPermissions);
		//是否开机启动
		appInfo.setBootStart(mPm.checkPermission(PublicConstant.PERMISSION_RECEIVE_BOOT_COMPLETED,p.applicationInfo.packageName));
		// 通过反射异步获取包大小
		try {
			@SuppressWarnings("rawtypes")
			Class pmClass = mPm.getClass();
			// getPackageSizeInfo is invoked by reflection and reports through the observer later,
			// so the returned appInfo may not yet have its size fields when this method returns.
			// If the method is missing or the call fails, they stay unset.
			Method getPackageSizeInfo = pmClass.getMethod("getPackageSizeInfo",String.class,IPackageStatsObserver.class);
			getPackageSizeInfo.invoke(mPm,p.applicationInfo.packageName, new IPackageStatsObserver.Stub() {
				@Override
				public void onGetStatsCompleted(PackageStats pStats, boolean succeeded)
						throws RemoteException {
					// The displayed size comes from codeSize only, e.g. 1536 bytes becomes
					// "1.50KB"; cacheSize is stored raw.
					appInfo.setAppSize(formatFileSize(pStats.codeSize));
					appInfo.setCodeSize(pStats.codeSize);
					appInfo.setCacheSize(pStats.cacheSize);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
		return appInfo;
	}
	
	/**************************************************************************
	* description: getAppInfoByProcName
	* param description
	* @ ProcName
	* @ state  判断是否获取权限和版本信息
 	* @return
	**************************************************************************/
	public AppInfoItem getAppInfoByProcName(String ProcName, boolean state){
		try {
			// ProcName is looked up as a package name; if none exists, NameNotFoundException makes
			// the method return null without building a new item.
			ApplicationInfo apinfo = pm.getApplicationInfo(ProcName, PackageManager.GET_META_DATA);
			info = new AppInfoItem();
			info.setAppName((apinfo.loadLabel(pm)).toString());
			info.setPackageName(apinfo.packageName);
			//判断是否系统APP
			if((apinfo.flags&ApplicationInfo.FLAG_SYSTEM) != 0){
				info.setFlage("system");
		    }else {
				info.setFlage("user");
			}
			PackageStats pStats = new PackageStats(ProcName);
			if(pStats!=null){
				info.setCodeSize(pStats.codeSize);
				info.setCacheSize(pStats.cacheSize);
			}
			if(state){
    			// Only when state is set does a second lookup add requested permissions and the
    			// version code and name; a NameNotFoundException from this lookup also returns
    			// null.
    			PackageInfo packageInfo = pm.getPackageInfo(ProcName, PackageManager.GET_UNINSTALLED_PACKAGES | PackageManager.GET_PERMISSIONS | PackageManager.GET_ACTIVITIES | PackageManager.GET_SERVICES);
    			if(packageInfo!= null){
	    			info.setUserPermissions(packageInfo.requestedPermissions);
	    			info.setVersionCode(packageInfo.versionCode);
	    			info.setVersionName(packageInfo.versionName);
    			}
    		}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return null ;
		}
		return info;
	}
	
	/**************************************************************************
	* description: 获取当前正在运行且可启动的应用
	* param description
 	* @return
	**************************************************************************/
	public List<AppInfoItem> getAppInfoListByCurrent(){
		List<AppInfoItem> appListByCurrent = new ArrayList<AppInfoItem>();
		// Each process name is treated as a package name. A process is listed only when the
		// package manager has a launch intent for that name and getAppInfoByProcName finds it. An
		// exception for one process is printed without stopping the loop.
		procList = activityManager.getRunningAppProcesses();
	    for(ActivityManager.RunningAppProcessInfo proInfo : procList){ 
	    	try {
    			if(pm.getLaunchIntentForPackage(proInfo.processName) != null){
	    			info = this.getAppInfoByProcName(proInfo.processName, false);
	    			if(info != null) {
	    				appListByCurrent.add(info);
	    			}
    			}
    		}catch(Exception e){
    			e.printStackTrace();
    		}
	    }
		return appListByCurrent;
	}
	
	public List<String[]> getProcessRunningList(){
		String procInfo = null;
		String currentState = null;
		String[] lineStr= null;
		List<String[]> processRunningList = new ArrayList<String[]>();
		// Output of the top command run through the root helper; null yields an empty list.
		currentState = getProcessRunningInfo();
	    if (currentState != null)
        {
            lineStr = currentState.split("[\n]+") ;
            for (int i = 0 ; i < lineStr.length ; i++)
            {
                procInfo = lineStr[i];
                // Lines containing PID, such as the column header, are skipped. Other lines are
                // kept only if they split into exactly Length_ProcStat columns, so a 9-token row
                // is added and an 8- or 10-token row is dropped.
                if (procInfo.indexOf("PID") == -1) {
                    String info[] ;
                    info = procInfo.trim().split("[ ]+");
                    if(info.length == Length_ProcStat) {
                    	processRunningList.add(info);
                    }
                }
            }
        }
		return processRunningList;
	}
	
	/**************************************************************************
	* description: 获取所有已安装的APP
	* return
	* List<AppInfoItem> 	应用程序信息的链表
	**************************************************************************/
	public List<AppInfoItem> getappInsallInfo()
	{
		List<AppInfoItem> appList = new ArrayList<AppInfoItem>();
		// Flags 0 returns bare package entries; each is rebuilt through getAppInfoByProcName
		// without permissions, and packages it cannot resolve are left out.
		List<PackageInfo> packageList = pm.getInstalledPackages(0);
		for (int i = 0; i < packageList.size(); i++)
		{
			PackageInfo mPackageInfo = packageList.get(i);
			info = this.getAppInfoByProcName(mPackageInfo.packageName, false);
			if(info != null)
			{
				appList.add(info);
			}
		}
		return appList;
	}
	
	/**************************************************************************
	* description: 获取进程运行信息
	* return
	**************************************************************************/
	private String getProcessRunningInfo() {
		return RootExecUtil.exeCommand(PublicConstant.ACTION_TOP_COMMAND);
	}
	
	/**************************************************************************
	* description: 判断服务是否处于运行状态
	* param context	客户端句柄
	* return  true是
	**************************************************************************/
	public static boolean isServiceRunning(Context context) {
        // Integer.MAX_VALUE asks for every running service. The match is an exact class-name
        // comparison with PublicConstant.MAIN_SERVER_NAME, so any running service of that class
        // counts whatever its package.
        ActivityManager manager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
                if (PublicConstant.MAIN_SERVER_NAME.equals(service.service.getClassName()))
                {
                        return true;
                }
        }
        return false;
}

	/**************************************************************************
	* description: 清理系统剪切板
	* param description
	* @param context
	**************************************************************************/
	public static void ClearSystemClipboard(Context context) {
		// Uses the older text-only ClipboardManager; writing an empty string replaces the current
		// contents.
		android.text.ClipboardManager cp = (android.text.ClipboardManager) context
				.getSystemService(Context.CLIPBOARD_SERVICE);
		cp.setText("");
	}

	/**************************************************************************
	* description: 获取系统剪切板内容长度
	* param description
	* @param context
	* @return
	**************************************************************************/
	public static int getSystemClipBoardSize(Context context) {
		String clipBoard = null;
		// Null clip text gives 0; otherwise the result counts two bytes per character, so "abc"
		// gives 6.
		if (((android.text.ClipboardManager) context
				.getSystemService(Context.CLIPBOARD_SERVICE)).getText() == null) {
			clipBoard = null;
		} else {
			clipBoard = ((android.text.ClipboardManager) context
					.getSystemService(Context.CLIPBOARD_SERVICE)).getText()
					.toString();
		}
		if (clipBoard == null)
			return 0;
		else
			return clipBoard.length() * 2;
	}
	
	
	public void ClearGoogleAppHistory(Context context) {
			try{
				// Clears the recent-query history of three suggestion provider authorities in
				// turn; mode 1 is DATABASE_MODE_QUERIES. All three share one try block, so the
				// first failure skips the rest.
				SearchRecentSuggestions suggestions = new SearchRecentSuggestions(context, "com.android.vending.SuggestionsProvider", 1);
				suggestions.clearHistory();
				suggestions = new SearchRecentSuggestions(context, "com.google.android.maps.SearchHistoryProvider", 1);
				suggestions.clearHistory();
				suggestions = new SearchRecentSuggestions(context, "com.google.android.gmail.SuggestionProvider", 1);
				suggestions.clearHistory();
			}catch(Exception e){
				e.printStackTrace();
			}
	}
	/**************************************************************************
	* description: 打开卸载指定应用的系统界面
	* param description
	* @param packageName
	**************************************************************************/
	public void openUninstallScreen(String packageName) {
		// ACTION_DELETE with a package: URI opens the system uninstall confirmation for that
		// package; the uninstall itself happens only if the user confirms there.
		Uri packageUri = Uri.parse("package:" + packageName);
		Intent deleteIntent = new Intent(Intent.ACTION_DELETE);
		deleteIntent.setData(packageUri);
		mContext.startActivity(deleteIntent);
	}
	/**************************************************************************
	* description: 打开指定应用的系统详情界面
	* param description
	* @param context
	* @param packageName
	**************************************************************************/
	public static void showInstalledAppDetails(Context context, String packageName) {
		Intent intent = new Intent();
		// SDK level 9 and up use the public details action with a package URI. Lower levels
		// address the Settings activity directly and pass the package name as an extra whose key
		// depends on the level.
		if (PublicConstant.SDK_Level >= 9) {
			intent.setAction(APP_PKG_NAME_23);
			intent.setData(Uri.fromParts(SCHEME, packageName, null));
		} else {
			String appPkgName = (PublicConstant.SDK_Level == 8 ? APP_PKG_NAME_22 : APP_PKG_NAME_21);
			intent.setAction(Intent.ACTION_VIEW);
			intent.setClassName(APP_DETAILS_PACKAGE_NAME, APP_DETAILS_CLASS_NAME);
			intent.putExtra(appPkgName, packageName);
		}
		context.startActivity(intent);
	}
	/**************************************************************************
	* description: Kill background processes of the package
	* param description
	* @param packageName
	**************************************************************************/
	public void KillProcessByPackageName(String packageName) {
			
			// Below level 8, restartPackage is called directly; from level 8,
			// killBackgroundProcesses is found and invoked by reflection, and each reflection
			// failure is printed rather than thrown.
			if(PublicConstant.SDK_Level < 8)
				activityManager.restartPackage(packageName);
			else {
				try {
					killBackgroundProcesses = activityManager.getClass().
							getMethod("killBackgroundProcesses", String.class);
					killBackgroundProcesses.invoke(activityManager, packageName);
				} catch (SecurityException e) {
					e.printStackTrace();
				} catch (NoSuchMethodException e) {
					e.printStackTrace();
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (InvocationTargetException e) {
					e.printStackTrace();
				}
		}
		return  ;
	}
	
	/**************************************************************************
	* description: 删除所有APK程序的缓存，包括从未运行过的
	* param context	Activity的句柄
	**************************************************************************/
	public static void ClearCache(Context context) {
		PackageManager mPm = context.getPackageManager();
		try {
	        java.lang.reflect.Method m =mPm.getClass().getMethod("freeStorageAndNotify", Long.TYPE, IPackageDataObserver.class);
	        // Requests freeing one byte less than the value from FileUtil.getDataEnvironmentSize;
	        // the observer ignores its result, and any failure is printed.
	        m.invoke(mPm, FileUtil.getDataEnvironmentSize() - 1, new IPackageDataObserver.Stub() {
	            public void onRemoveCompleted(final String packageName, final boolean succeeded) {
	            	return;
	            }
	        });
	    } catch (Exception e) {
	        e.printStackTrace();
	    }
		// Runs right after the request without waiting for the observer, zeroing every cached size
		// in the shared app list.
		ReflashAppCahceSizeList(context);
	}
	
	/**************************************************************************
	* description: 获取所有APK的缓存
	* param context	Activity的句柄
	**************************************************************************/
	public static void ReflashAppCahceSize(Context context) {
		// Each item in the shared app list gets its own asynchronous size query. The item objects
		// are updated in place when the callbacks arrive, which may be after this method has
		// returned.
		List<AppInfoItem> applist = PublicConstant.getInstance(context).getAppList();
		PackageManager mPm = context.getPackageManager();
		for(int i=0;i<applist.size();i++) {
			final AppInfoItem item = applist.get(i);
			try {
				java.lang.reflect.Method m = mPm.getClass().getMethod("getPackageSizeInfo",String.class, IPackageStatsObserver.class);
		        m.invoke(mPm, item.getPackageName(), new IPackageStatsObserver.Stub() {
		            public void onGetStatsCompleted(PackageStats pStats, boolean succeeded) throws android.os.RemoteException {
				         // The size is reset to 0 first and only a positive cacheSize replaces it,
				         // so failed or empty stats read as 0.
				         item.setCacheSize(0);
				         if(pStats.cacheSize >0)
				        	 item.setCacheSize(pStats.cacheSize);
		            }
		        });	
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	public static void ReflashAppCahceSizeList(Context context) {
		List<AppInfoItem> applist = PublicConstant.getInstance(context).getAppList();
		for(int i=0;i<applist.size();i++){
			// Zeroes cache sizes without querying the system; ClearCache calls this after its free
			// request.
			applist.get(i).setCacheSize(0);
		}
	}
	
	/**************************************************************************
	* description: 获取所有APK缓存的总大小
	* param description
	* @param context
 	* @return
	**************************************************************************/
	public static long  GetAllSystemCache(Context context) {
		List<AppInfoItem> applist = PublicConstant.getInstance(context).getAppList();
		long CacheAll = 0 ;
		for(int i=0;i<applist.size();i++){
			// Only positive sizes are summed, e.g. sizes 100, 0 and 50 give 150; the total
			// reflects whatever ReflashAppCahceSize callbacks have written so far.
			if(applist.get(i).getCacheSize()>0)
				CacheAll = CacheAll + applist.get(i).getCacheSize();
		}
		
		return CacheAll ;
	}

	public void deleteApplicationCacheFiles(String packageName, IPackageDataObserver observer) {
	}
	
	// 返回格式化大小的帮助函数
	public static String formatFileSize(long number) {
		// Units step by powers of 1024, and two decimals are cut from the float's string, not
		// rounded. For example, 1536 gives 1.5, which is padded to "1.5000", cut to "1.50" and
		// becomes "1.50KB"; 1073741824 gives "1.00GB"; 512 gives "512B".
		String strByteSize = null;

		if (number >= 1073741824) {
			float size = number / 1073741824F;
			// 保留小数点后两位
			int index = String.valueOf(size).indexOf(".");
			strByteSize = (size + "000").substring(0, index + 3) + "GB";
		} else if (number >= 1048576) {
			float size = number / 1048576F;
			// 保留小数点后两位
			int index = String.valueOf(size).indexOf(".");
			strByteSize = (size + "000").substring(0, index + 3) + "MB";
		} else if (number >= 1024) {
			float size = number / 1024F;
			// 保留小数点后两位
			int index = String.valueOf(size).indexOf(".");
			strByteSize = (size + "000").substring(0, index + 3) + "KB";
		} else if(number<1024){
			strByteSize = Long.toString(number) + "B";
		}
		return strByteSize;
	}
	
	/**************************************************************************
	* description: 根据byte返回M
	* param
	* @ byteSize
 	* @return float
	**************************************************************************/
	public static float getBite2MBSize(long byteSize){
		// Binary megabytes as a float, e.g. 1572864 bytes gives 1.5.
		return (float)(byteSize)/(float)(1024*1024);
	}
  
	public static String formatSizeByKB(long byteSize){
		long divsor = 1;
		String unit = null;
		float f;
		long t = byteSize;
		// The units assume the input counts kilobytes: 2048 gives "2.00MB" and 1572864 gives
		// "1.50GB". Values under 1024 get no unit, so 512 gives "512.00".
		if(t >= 1024){
			if ((t/1024) >= 1024){
				divsor = 1024*1024;
				unit = "GB";
			}
			else {
				divsor = 1024;
				unit = "MB";
			}
		}
		f = (float)t/divsor;
		DecimalFormat df = new DecimalFormat("#0.00");
		StringBuilder retstr = new StringBuilder(df.format(f));
		if(unit != null)
			retstr.append(unit);
		return retstr.toString();
	}
	
	/**************************************************************************
	 * description: 得到Permission的描述信息
	 **************************************************************************/
	public static String getPermissionInfo(Context cx,String permissionName)
	{
		PermissionInfo pInfo =null;
		try 
		{
			// Returns the permission's user-visible label; an unknown permission name yields null.
			pInfo= cx.getPackageManager().getPermissionInfo(permissionName, 0);
			return pInfo.loadLabel(cx.getPackageManager()).toString();
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return null;
		}
	}
	
	public static boolean startHiddenApp(Context context,String packageName){
		 PackageInfo packageInfo = null;
		 PackageManager pm = context.getPackageManager();
		 try {
			// An unknown package leaves packageInfo null, and the method returns false.
			packageInfo = pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		if(packageInfo != null){
			ActivityInfo[] activityInfos = packageInfo.activities;
			if(activityInfos != null && activityInfos.length > 0){
				boolean enableStatus = false;
				for(ActivityInfo info: activityInfos){
					ComponentName componentName = new ComponentName(packageName, info.name);
					// 判断是否为不显示主界面
					int componentEnabledSetting = pm.getComponentEnabledSetting(componentName);
					// Only disabled activities are touched: each is enabled through the root
					// helper with a package/activity component string and then started, and the
					// first one that starts returns its enable result. If none starts, the last
					// enable result is returned, or false when no activity was disabled.
					if(componentEnabledSetting == PackageManager.COMPONENT_ENABLED_STATE_DISABLED){
						enableStatus = RootExecUtil.setEnableStatus(packageName+"/"+info.name, true);
						if(startAppByActivity(context, packageName, info.name)){
							return enableStatus;
						}
					}
				}
				return enableStatus;
			}
		}
		return false; 
	}
	
	public static void startPlugin(Context context, String packageName){
		// Main activities found by AppHiddenUtil are tried first; only when there are none are all
		// declared activities tried in order. Either loop stops at the first activity that starts,
		// and the caller is not told whether any did.
		List<ResolveInfo> mainActivityList = AppHiddenUtil.getMainActivity(context, packageName);
		if(mainActivityList != null && mainActivityList.size() > 0){
			for(ResolveInfo resolveInfo : mainActivityList){
				String activityName = resolveInfo.activityInfo.name;
				boolean startFlag = startAppByActivity(context, packageName, activityName);
				if(startFlag)
					break;
			}
		}else {
			PackageManager pm = context.getPackageManager();
			 PackageInfo packageInfo = null;
			 try {
				 packageInfo = pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
			 } catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			 }
			 if(packageInfo != null){
				 ActivityInfo[] activityInfos = packageInfo.activities;
				 if(activityInfos != null && activityInfos.length > 0){
					 for(ActivityInfo info : activityInfos){
						 String activityName = info.name;
						 boolean startFlag = startAppByActivity(context, packageName, activityName);
						 if(startFlag)
							 break;
					 }
				  }
			  }
		}
	}
	
	public static boolean startAppByActivity(Context context, String packageName, String activityName){
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_MAIN);
		// An explicit component with ACTION_MAIN can target any activity the caller may launch,
		// not only the launcher entry; any exception makes the result false.
		ComponentName component = new ComponentName(packageName, activityName);
		intent.setComponent(component);
		try{
			context.startActivity(intent);
		}catch(Exception e){
			// 此处忽略了 运行出错的情况。 如：未授权访问的activity组件
			e.printStackTrace();
			return false;
		}
		return true;
	}
	
	/**************************************************************************
	* description: 通过指定的包名运行已安装的应用程序
	* param description
	* @ mContext
	* @ pkgName
	**************************************************************************/
	public static void StartAppByPkg(Context mContext, String pkgName)
	{
		// When the package has no launch intent, for example because it is not installed, nothing
		// is started and no error is reported.
		PackageManager pm = mContext.getPackageManager();
        //加载要运行的应用程序的启动Intent
        Intent appIntent = pm.getLaunchIntentForPackage(pkgName);
        //判断要运行的应用程序是否存在Package中
        if(appIntent != null){
        	mContext.startActivity(appIntent);
        	return;
        }
	}
}
