/*
 * Holds the details of one installed application, mostly as plain fields with getters and setters,
 * plus two formatting helpers. formatSize turns a size in kilobytes into a two-decimal string
 * labelled KB, MB or GB, and getPss_Size runs the stored memory figure through it on each read.
 * Array2String joins permission strings one per line. setBootStart turns a permission-check result
 * into a flag instead of storing the int.
 */
package com.ixtano.gbz.data;

import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import java.text.DecimalFormat;

/**
 * 应用程序项类,定义其属性
 */
public class AppInfoItem {
	/**
	 * Joins the entries with a newline between them and none after the last, so {"a", "b"} gives
	 * "a\nb"; null or empty input gives "".
	 */
	public String Array2String(String[] permissionGroup) {
		String str = "";
		String data = "";
		if (permissionGroup != null && permissionGroup.length > 0) {
			for (int i = 0; i < permissionGroup.length; i++) {
				data = permissionGroup[i];

				if (i < permissionGroup.length - 1) {

					data += "\n";
				}

				str += data;
			}
		}

		return str;
	}

	public String formatSize(long sizeTrem) {
		String sizeString = null;

		float sizeSumKB = -1;
		float sizeSumMB = -1;
		float sizeSumG = -1;
		// 表示精度
		DecimalFormat decimalFormat = new DecimalFormat("#0.00");
		// Values under 1024 are printed as KB unchanged, so the input unit is kilobytes: 512 gives
		// "512.00KB", 2048 gives "2.00MB", and 3145728 is 3072 MB and so gives "3.00GB".
		if (sizeTrem < 1024) {
			sizeString = "KB";
			sizeSumKB = sizeTrem;
		} else {
			sizeSumMB = (sizeTrem / (float) (1024));

			if (sizeSumMB < 1024) {
				sizeString = "MB";
			} else {
				sizeSumG = (sizeSumMB / (float) (1024));
				sizeString = "GB";
			}
		}

		// 保留两位小数
		StringBuilder resultBuffer = new StringBuilder();
		// -1 marks the units that were not computed, so the nested choice takes KB first, then GB,
		// then MB.
		resultBuffer.append(decimalFormat.format(sizeSumKB != -1 ? sizeSumKB
				: sizeSumG != -1 ? sizeSumG : sizeSumMB));
		if (sizeString != null) {
			resultBuffer.append(sizeString);
		}

		return resultBuffer.toString();
	}

	public Drawable getAppIcon() {
		return appIcon;
	}

	public String getAppName() {
		return appName;
	}

	public String getAppSize() {
		return appSize;
	}

	public long getCacheSize() {
		return cacheSize;
	}

	public long getCodeSize() {
		return codeSize;
	}

	public long getDataSize() {
		return dataSize;
	}

	public long getFirstInstallTime() {
		return firstInstallTime;
	}

	public String getFlage() {
		return flage;
	}

	public String getInternalName() {
		return internalName;
	}

	public String getPackageName() {
		return packageName;
	}

	/**
	 * Parses the stored text as a whole number of kilobytes and formats it; text that does not
	 * parse is logged and returned unchanged, and null stays null.
	 */
	public String getPss_Size() {

		if (Pss_Size != null) {
			try {
				return formatSize(Long.parseLong(Pss_Size));

			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		return Pss_Size;
	}

	public String getServiceName() {
		return serviceName;
	}

	public int getUid()
	{
		return Uid;
	}

	public String[] getUserPermissions() {
		return userPermissions;
	}

	public int getVersionCode() {
		return versionCode;
	}

	public String getVersionName() {
		return versionName;
	}

	public String getVison() {
		return vison;
	}

	public boolean isBootStart() {
		return isBootStart;
	}

	public boolean isChecked() {
		return isChecked;
	}

	public boolean isEnable() {
		return enable;
	}

	public boolean isLauncher() {
		return launcher;
	}

	public boolean isMainEnable() {
		return mainEnable;
	}

	public boolean isSdCache() {
		return isSdCache;
	}

	public void setAppIcon(Drawable appIcon) {
		this.appIcon = appIcon;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public void setAppSize(String appSize) {
		this.appSize = appSize;
	}

	/**
	 * Takes the result of checking RECEIVE_BOOT_COMPLETED: granted means boot start is on.
	 */
	public void setBootStart(int bootPermission) {
		if (bootPermission == PackageManager.PERMISSION_GRANTED) {
			isBootStart = true;
		} else {

			isBootStart = false;
		}
	}

	public void setCacheSize(long cacheSize) {
		this.cacheSize = cacheSize;
	}

	public void setChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}

	public void setCodeSize(long codeSize) {
		this.codeSize = codeSize;
	}

	public void setDataSize(long dataSize) {
		this.dataSize = dataSize;
	}

	public void setEnable(boolean enable) {
		this.enable = enable;
	}

	public void setFirstInstallTime(long firstInstallTime) {
		this.firstInstallTime = firstInstallTime;
	}

	public void setFlage(String flage) {
		this.flage = flage;
	}

	public void setInternalName(String internalName) {
		this.internalName = internalName;
	}

	public void setLauncher(boolean launcher) {
		this.launcher = launcher;
	}

	public void setMainEnable(boolean enable) {
		this.mainEnable = enable;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public void setPss_Size(String pss_Size) {
		Pss_Size = pss_Size;
	}

	public void setSdCache(boolean isSdCache) {
		this.isSdCache = isSdCache;
	}

	public void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}
	
	public void setUid(int Uid)
	{
		this.Uid=Uid;
	}

	public void setUserPermissions(String[] permissions) {
		this.userPermissions = permissions;
	}

	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	public void setVison(String vison) {
		this.vison = vison;
	}

	private Drawable appIcon;// 应用显示图标
	private String appName;// 应用显示名称
	private String appSize;// 安装包大小
	private String internalName;// 内部名称
	private String packageName;// 包名
	private int versionCode;// 版本号
	private String versionName;// 版本名称
	private String[] userPermissions;// 使用权限信息
	private String serviceName;// 需要服务
	private long codeSize = 0;// 代码大小
	private long cacheSize = 0;// 缓存大小
	private long dataSize = 0;// 数据容量
	/**
	 * Kept as raw text: setPss_Size stores it as given and getPss_Size formats it on every call.
	 */
	private String Pss_Size;// 运行内存
	private String vison;// 版本
	private long firstInstallTime;// 安装时间
	private String flage;// 标识应用是系统应用or用户安装的应用
	private boolean isSdCache = false;// 是否在sd上
	/**
	 * Starts true, so a new item counts as selected until setChecked(false) is called.
	 */
	private boolean isChecked = true;
	private boolean isBootStart=false;//是否启动时自启动
	private boolean launcher=true;//是否显示
	private boolean enable=true;//是否使用
	private boolean mainEnable=true;//是否位主功能
	private int Uid;


}
