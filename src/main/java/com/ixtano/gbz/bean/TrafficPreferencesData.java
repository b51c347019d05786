package com.ixtano.gbz.bean;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

/**
 * Cached copy of the traffic settings kept in the private "traffic.gbz.ixtano.com" preferences
 * file, the file SharedPreferenceListenerTraffic watches. The keys must match those the traffic
 * service's listener compares against. Each setter sets the field before commit, so a listener
 * reading the getters of the same instance sees the new value.
 */
public class TrafficPreferencesData {

	private static final String SHARED_PREFERENCES_NAME = "traffic.gbz.ixtano.com";

	/**
	 * 是否开启流量监控
	 */
	private boolean enable = true;
	/**
	 * 是否开启流量预警
	 */
	private boolean isWarn = true;
	/**
	 * 每月流量套餐(MB)，0表示未设置
	 */
	private int sizePerMonth = 0;
	/**
	 * 每月结算日，1表示按自然月
	 */
	private int balanceDate = 1;
	/**
	 * 手动设置的本月已用流量(MB)
	 */
	private float manualSetValue = 0f;
	/**
	 * 预警值(占套餐的比例)
	 */
	private float warnValue = 0.8f;
	/**
	 * 超出套餐后的处理：0 关闭数据连接，1 仅提醒
	 */
	private int warnProgram = 1;

	private SharedPreferences getSharedPreferences(Context context) {
		return context.getSharedPreferences(SHARED_PREFERENCES_NAME,
				Context.MODE_PRIVATE);
	}

	/**
	 * 每月结算日
	 */
	public int getBalanceDate() {return balanceDate;}
	/**
	 * 手动设置的已用流量(MB)
	 */
	public float getManualSetValue() {return manualSetValue;}
	/**
	 * 每月流量套餐(MB)
	 */
	public int getSizePerMonth() {return sizePerMonth;}
	/**
	 * 预警值
	 */
	public float getWarnValue() {return warnValue;}
	/**
	 * 超出套餐后的处理
	 */
	public int getWarnProgram() {return warnProgram;}
	/**
	 * 是否开启流量监控
	 */
	public boolean isEnable() {return enable;}
	/**
	 * 是否开启流量预警
	 */
	public boolean isWarn() {return isWarn;}

	/**
	 * The keys read here must match those written by the setters. A missing key falls back to the
	 * default given in each call.
	 */
	public void reInit(Context context) {
		SharedPreferences sp = getSharedPreferences(context);

		enable = sp.getBoolean("enable", true);
		isWarn = sp.getBoolean("isWarn", true);
		sizePerMonth = sp.getInt("sizePerMonth", 0);
		balanceDate = sp.getInt("balanceDate", 1);
		manualSetValue = sp.getFloat("manualSet", 0f);
		warnValue = sp.getFloat("warnValue", 0.8f);
		warnProgram = sp.getInt("warnProgram", 1);
	}

	/**
	 * 每月结算日
	 */
	public void setBalanceDate(Context context, int defBalanceDate) {
		SharedPreferences sp = getSharedPreferences(context);
		if (sp != null) {
			Editor editor = sp.edit();
			if (editor != null) {
				editor.putInt("balanceDate", defBalanceDate);
				balanceDate = defBalanceDate;
				editor.commit();
			}
		}
	}

	/**
	 * 是否开启流量监控
	 */
	public void setEnable(Context context, boolean defEnable) {
		SharedPreferences sp = getSharedPreferences(context);
		if (sp != null) {
			Editor editor = sp.edit();
			if (editor != null) {
				editor.putBoolean("enable", defEnable);
				enable = defEnable;
				editor.commit();
			}
		}
	}

	/**
	 * 手动设置的已用流量(MB)
	 */
	public void setManualSetValue(Context context, float defManualSetValue) {
		SharedPreferences sp = getSharedPreferences(context);
		if (sp != null) {
			Editor editor = sp.edit();
			if (editor != null) {
				// The key is "manualSet", not the field name. It must match the key read in
				// reInit and the one the traffic service listens to.
				editor.putFloat("manualSet", defManualSetValue);
				manualSetValue = defManualSetValue;
				editor.commit();
			}
		}
	}

	/**
	 * 每月流量套餐(MB)
	 */
	public void setSizePerMonth(Context context, int defSizePerMonth) {
		SharedPreferences sp = getSharedPreferences(context);
		if (sp != null) {
			Editor editor = sp.edit();
			if (editor != null) {
				editor.putInt("sizePerMonth", defSizePerMonth);
				sizePerMonth = defSizePerMonth;
				editor.commit();
			}
		}
	}

	/**
	 * 是否开启流量预警
	 */
	public void setWarn(Context context, boolean defWarn) {
		SharedPreferences sp = getSharedPreferences(context);
		if (sp != null) {
			Editor editor = sp.edit();
			if (editor != null) {
				editor.putBoolean("isWarn", defWarn);
				isWarn = defWarn;
				editor.commit();
			}
		}
	}

	/**
	 * 超出套餐后的处理
	 */
	public void setWarnProgram(Context context, int defWarnProgram) {
		SharedPreferences sp = getSharedPreferences(context);
		if (sp != null) {
			Editor editor = sp.edit();
			if (editor != null) {
				editor.putInt("warnProgram", defWarnProgram);
				warnProgram = defWarnProgram;
				editor.commit();
			}
		}
	}

	/**
	 * 预警值
	 */
	public void setWarnValue(Context context, float defWarnValue) {
		SharedPreferences sp = getSharedPreferences(context);
		if (sp != null) {
			Editor editor = sp.edit();
			if (editor != null) {
				editor.putFloat("warnValue", defWarnValue);
				warnValue = defWarnValue;
				editor.commit();
			}
		}
	}
}
