/*
 * Keeps user settings in memory and mirrors them in the app's default SharedPreferences. reInit
 * loads every cached field from storage and applies defaults for keys that were never written.
 * Each instance setter writes one key, updates the matching field, then commits. The static
 * helpers store and read a version name under appVersionName and return it parsed as a float.
 * Until reInit runs, the getters return the field initializer values, which differ from reInit's
 * defaults.
 */
package com.ixtano.gbz.bean;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.ixtano.gbz.util.PublicConstant;

public class PreferencesData {
	/**
	 * 自动清理
	 */
	private Boolean autoOptimizationState = false;
	/**
	 * 进程通知
	 */
	private Boolean notifyState = false;
	/**
	 * 防止程序崩溃
	 */
	private Boolean antiCrashState = false;
	/**
	 * 清理时间周期
	 */
	private int optimizationTime = 0;
	/**
	 * 开机时间周期
	 */
	private int bootTime = 0;
	/**
	 * 安装桌面图标的方式
	 */
	private Boolean installShortcutState = false;
	/**
	 * 判断是否是第一次启动。
	 */
	private boolean isFirstStart = true;
	/**
	 * 判断是否勾选"声音提醒"
	 */
	private boolean noteSoundState = true;
	/**
	 * 版本更新
	 */
	private long requestUpdateTime = 0;
	/**
	 * 低电
	 */
	private long lowBatteryTime = 0;
	/**
	 * 自动清理
	 */
	private long autoOptimizationTime = 0;
	
	/**
	 * Stores defVersionName under appVersionName when that key is absent, then reads the key back.
	 * An empty stored string falls back to defVersionName. The text is parsed with Float.valueOf,
	 * so "1.2" becomes 1.2f, and "1.10" and "1.1" both become the same value. Text such as "1.2.3"
	 * or anything non-numeric throws NumberFormatException.
	 */
	public static float checkVersionName(String defVersionName, Context context) {
		float versionName;
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(context);
		// After the key has been stored once, later calls keep returning that stored value even if
		// defVersionName changes. Only setAppVersionName replaces it.
		if (!sp.contains("appVersionName")) {
			Editor editor = sp.edit();
			editor.putString("appVersionName", defVersionName);
			editor.commit();
		}
		String checkVersionName = sp.getString("appVersionName",
				defVersionName);
		if (!TextUtils.isEmpty(checkVersionName)) {
			versionName = Float.valueOf(checkVersionName);
		} else {
			versionName = Float.valueOf(defVersionName);
		}
		return versionName;
	}
	/**
	 * Overwrites appVersionName whatever it held before. It writes the same key that
	 * checkVersionName stores on its first call.
	 */
	public static void setAppVersionName(String defVersionName, Context context) {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(context);
		if (sp != null) {
			Editor editor = sp.edit();
			if (editor != null) {
				editor.putString("appVersionName", defVersionName);
				editor.commit();
			}
		}
	}
	
	/**
	 * 防止程序崩溃
	 */
	public Boolean getAntiCrashState() {return antiCrashState;}
	/**
	 * 后台自动清理状态
	 */
	public Boolean getAutoOptimizationState() {return autoOptimizationState;}
	/**
	 * 自动清理周期
	 */
	public long getAutoOptimizationTime() {return autoOptimizationTime;}
	/**
	 * 开机启动时间
	 */
	public int getBootTime() {return bootTime;}

	/**
	 * 安装桌面图标的方式
	 */
	public Boolean getInstallShortcutState() {return installShortcutState;}
	/**
	 * 低电提示
	 */
	public long getLowBatteryTime() {return lowBatteryTime;}
	/**
	 * 是否需要提示音
	 */
	public boolean getNoteSoundState() {return noteSoundState;}
	/**
	 * 进程通知
	 */
	public Boolean getNotifyState() {return notifyState;}
	/**
	 * 自动优化周期
	 */
	public int getOptimizationTime() {return optimizationTime;}
	/**
	 * 版本更新
	 */
	public long getRequestUpdateTime() {return requestUpdateTime;}
	/**
	 * 是否第一次启动应用。
	 */
	public boolean isFirstStart() {return isFirstStart;}
	/**
	 * These defaults apply only to keys that were never stored, and several differ from the field
	 * initializers. autoOptimizationState, notifyState and antiCrashState become true,
	 * optimizationTime becomes 2 and bootTime becomes 300. The first-start flag is read from the
	 * key firststart.
	 */
	public void reInit(Context context) {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(context);

		// 后台自动优化运行提示
		autoOptimizationState = sp.getBoolean("autoOptimizationState", true);
		// 程序运行时显示通知
		notifyState = sp.getBoolean("notifyState", true);
		// 防止程序崩溃
		antiCrashState = sp.getBoolean("antiCrashState", true);
		// 优化周期
		optimizationTime = sp.getInt("optimizationTime", 2);
		// 开机启动时间
		bootTime = sp.getInt("bootTime", 300);
		// 安装桌面图标。
		installShortcutState = sp.getBoolean("installShortcutState", false);
		// 是否第一次启动应用。
		isFirstStart = sp.getBoolean("firststart", true);
		
		// 判断是否勾选"声音提醒"
		if (PublicConstant.getLocaleLanguage().equalsIgnoreCase("ZH")) {
			// Only a locale language equal to ZH, compared ignoring case, defaults the sound
			// notice to on; every other language defaults it to off. A value already stored wins
			// in both cases.
			noteSoundState = sp.getBoolean("noteSoundState", true);
		} else {
			noteSoundState = sp.getBoolean("noteSoundState", false);
		}
		// 版本更新
		requestUpdateTime = sp.getLong("requestUpdateTime", 0);
		// 低电
		lowBatteryTime = sp.getLong("lowBatteryTime", 0);
		// 自动清理
		autoOptimizationTime = sp.getLong("autoOptimizationTime", 0);
	}
	/**
	 * 防止程序崩溃
	 */
	public void setAntiCrashState(Context context, Boolean defAntiCrash) {
		// Every setter below follows the same pattern. The field changes only when both the
		// preferences and the editor are obtained. It is assigned before commit and kept whatever
		// commit returns.
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(context);
		if (sp != null) {
			Editor editor = sp.edit();
			if (editor != null) {
				// A null defAntiCrash fails while being unboxed here, before the field is
				// assigned.
				editor.putBoolean("antiCrashState", defAntiCrash);
				antiCrashState = defAntiCrash;
				editor.commit();
			}
		}
	}
	/**
	 * 后台自动清理状态
	 */
	public void setAutoOptimizationState(Context context, Boolean defAutoOptimizationState) {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(context);
		if (sp != null) {
			Editor editor = sp.edit();
			if (editor != null) {
				editor.putBoolean("autoOptimizationState",
						defAutoOptimizationState);
				autoOptimizationState = defAutoOptimizationState;
				editor.commit();
			}
		}
	}
	/**
	 * 自动清理周期
	 */
	public void setAutoOptimizationTime(Context context, long defAutoOptimizationTime) {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(context);
		if (sp != null) {
			Editor editor = sp.edit();
			if (editor != null) {
				// Stored as a long under its own key, separate from the boolean
				// autoOptimizationState and the int optimizationTime.
				editor.putLong("autoOptimizationTime", defAutoOptimizationTime);
				autoOptimizationTime = defAutoOptimizationTime;
				editor.commit();
			}
		}
	}

	/**
	 * 开机启动时间
	 */
	public void setBootTime(Context context, int defBootTime) {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(context);
		if (sp != null) {
			Editor editor = sp.edit();
			if (editor != null) {
				// Once this is written, reInit no longer falls back to its default of 300.
				editor.putInt("bootTime", defBootTime);
				bootTime = defBootTime;
				editor.commit();
			}
		}
	}

	/**
	 * 设置是否第一次启动应用。
	 */
	public void setFirstStart(Context context, boolean defFirstStartState) {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(context);
		if (sp != null) {
			Editor editor = sp.edit();
			if (editor != null) {
				// Writes the firststart key, which reInit reads back into isFirstStart.
				editor.putBoolean("firststart", defFirstStartState);
				isFirstStart = defFirstStartState;
				editor.commit();
			}
		}
	}

	/**
	 * 安装桌面图标
	 */
	public void setInstallShortcutState(Context context, Boolean defInstallShortcutState) {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(context);
		if (sp != null) {
			Editor editor = sp.edit();
			if (editor != null) {
				// A null Boolean fails while being unboxed here, before the field is touched.
				editor.putBoolean("installShortcutState",
						defInstallShortcutState);
				installShortcutState = defInstallShortcutState;
				editor.commit();
			}
		}
	}

	/**
	 * 低电提示
	 */
	public void setLowBatteryTime(Context context, long defLowBatteryTime) {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(context);
		if (sp != null) {
			Editor editor = sp.edit();
			if (editor != null) {
				editor.putLong("lowBatteryTime", defLowBatteryTime);
				lowBatteryTime = defLowBatteryTime;
				editor.commit();
			}
		}
	}

	/**
	 * 是否需要提示音
	 */
	public void setNoteSoundState(Context context, boolean defNoteSoundState) {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(context);
		if (sp != null) {
			Editor editor = sp.edit();
			if (editor != null) {
				// Once an explicit value is stored, the locale-dependent default in reInit no
				// longer applies.
				editor.putBoolean("noteSoundState", defNoteSoundState);
				noteSoundState = defNoteSoundState;
				editor.commit();
			}
		}
	}

	/**
	 * 进程通知
	 */
	public void setNotifyState(Context context, Boolean defNotify) {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(context);
		if (sp != null) {
			Editor editor = sp.edit();
			if (editor != null) {
				editor.putBoolean("notifyState", defNotify);
				notifyState = defNotify;
				editor.commit();
			}
		}
	}

	/**
	 * 自动优化周期
	 */
	public void setOptimizationTime(Context context, int defOptimizationtime) {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(context);
		if (sp != null) {
			Editor editor = sp.edit();
			if (editor != null) {
				// reInit falls back to 2 only while this int key has never been written.
				editor.putInt("optimizationTime", defOptimizationtime);
				optimizationTime = defOptimizationtime;
				editor.commit();
			}
		}
	}

	/**
	 * 版本更新
	 */
	public void setRequestUpdateTime(Context context, long defRequestUpdateTime) {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(context);
		if (sp != null) {
			Editor editor = sp.edit();
			if (editor != null) {
				editor.putLong("requestUpdateTime", defRequestUpdateTime);
				requestUpdateTime = defRequestUpdateTime;
				editor.commit();
			}
		}
	}

}
