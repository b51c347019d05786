/*
 * Keeps one shared provider that passes battery-change broadcasts on to registered observers, and
 * can also read capacity and charging status straight from sysfs files. startListen registers one
 * receiver and stopListen removes it; isListen guards both, so a repeated call does nothing. Each
 * broadcast becomes one BatteryDataInfo that every observer gets in the order it was added.
 * Nothing is built while no observer is registered.
 */
package com.ixtano.gbz.data;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class BatteryDataProvider {

	private List<BatteryDataObserver> mList = null;
	private Context mContext = null;

	private static BatteryDataProvider mInstance = null;

	private static final String BATTERY_PATH = "/sys/class/power_supply/battery/";
	private static final String BATTERY_CAPACITY = "capacity";
	private static final String BATTERY_STATUS = "status";

	private Boolean isListen = false;

	private BatteryDataProvider() {

	}

	private BatteryDataProvider(Context context) {
		this.mContext = context;
	}

	/**
	 * The context from the first call is kept; later calls return the same instance and ignore
	 * their argument.
	 */
	public static BatteryDataProvider getInstance(Context context) {
		if (BatteryDataProvider.mInstance == null) {
			mInstance = new BatteryDataProvider(context);
		}

		return mInstance;
	}

	/**
	 * 从文件读取首行整数值
	 */
	private int getIntValueFromFile(String path) {

		File file = new File(path);
		// Stays 0 when the file cannot be opened or read, so a result of 0 can also mean failure.
		int value = 0;
		FileInputStream fileInputStream = null;
		InputStreamReader inputStreamReader = null;
		BufferedReader bufferedReader = null;
		try {
			fileInputStream = new FileInputStream(file);
			inputStreamReader = new InputStreamReader(fileInputStream);
			bufferedReader = new BufferedReader(inputStreamReader, 8192);

			value = Integer.valueOf(bufferedReader.readLine());
		} catch (IOException e) {
			e.printStackTrace();
		}

		return value;
	}

	private String getStringValueFromFile(String path) {
		File file = new File(path);
		// Stays null when the file cannot be read, and readLine also gives null for an empty file.
		String value = null;
		FileInputStream fileInputStream = null;
		InputStreamReader inputStreamReader = null;
		BufferedReader bufferedReader = null;

		try {
			fileInputStream = new FileInputStream(file);
			inputStreamReader = new InputStreamReader(fileInputStream);
			bufferedReader = new BufferedReader(inputStreamReader, 8192);

			value = bufferedReader.readLine();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return value;
	}

	/**
	 * 注册观察者
	 */
	public void addObserver(BatteryDataObserver observer) {
		if (mList == null) {
			mList = new ArrayList<BatteryDataObserver>();
		}

		// Duplicates are not checked, so an observer added twice is notified twice per broadcast.
		mList.add(observer);
	}

	/**
	 * 从文件中获取电池容量
	 */
	public int getBatteryCapacityFromFile() {
		return this.getIntValueFromFile(BATTERY_PATH + BATTERY_CAPACITY);
	}

	/**
	 * 从文件中取的，充电状态
	 */
	public String getBatteryChargingFromFile() {
		return this.getStringValueFromFile(BATTERY_PATH + BATTERY_STATUS);
	}

	public void removeObserver(BatteryDataObserver observer) {
		if (mList != null) {
			mList.remove(observer);
		}
	}

	/**
	 * 数据提供者开始监听
	 */
	public void startListen() {
		final Context context = this.mContext;
		if (!this.isListen && context != null) {
			IntentFilter filter = new IntentFilter();
			filter.addAction(Intent.ACTION_BATTERY_CHANGED);

			try {
				// ACTION_BATTERY_CHANGED is a sticky broadcast, so the receiver gets the current
				// battery state right after registering.
				context.registerReceiver(mIntentReceiver, filter);
			} catch (Exception e) {
				e.printStackTrace();
			}

			this.isListen = true;
		}
	}

	/**
	 * 数据提供者关闭监听
	 */
	public void stopListen() {
		Context context = this.mContext;
		if (this.isListen && context != null) {
			context.unregisterReceiver(mIntentReceiver);
			this.isListen = false;
		}
	}

	private BroadcastReceiver mIntentReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(Intent.ACTION_BATTERY_CHANGED)) {
				if (mList != null && mList.size() > 0) {
					// One instance is shared by all observers of this broadcast, so an observer
					// that changes it affects the ones after it.
					BatteryDataInfo mInfo = new BatteryDataInfo();
					mInfo.setLevel(intent.getIntExtra("level", 0));
					mInfo.setScale(intent.getIntExtra("scale", 0));
					mInfo.setVoltage(intent.getIntExtra("voltage", 0));
					mInfo.setTemperature(intent.getIntExtra("temperature", 0));
					// status and health default to 1, which is BatteryManager's UNKNOWN value for
					// both; voltage is in millivolts and temperature in tenths of a degree
					// Celsius.
					mInfo.setStatus(intent.getIntExtra("status", 1));
					mInfo.setPlugged(intent.getIntExtra("plugged", 0));
					mInfo.setHealth(intent.getIntExtra("health", 1));

					// The list is iterated directly, so an observer must not add or remove
					// observers from inside statusChange.
					for (BatteryDataObserver child : mList) {
						child.statusChange(mInfo);
					}
				}
			}
		}
	};

}
