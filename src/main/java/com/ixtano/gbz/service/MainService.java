/*
 * Runs as the long-lived hub service that ties battery, screen, shake sensor, phone-call and
 * preference events to the binder's sub-services. onCreate loads the preference flags, registers
 * the observers, schedules a repeating watchdog alarm and may start a version check and data
 * update. Each battery status change drives the charging, full-power and low-power notifications
 * and sounds, and also checks whether the periodic optimization is due. onStart records the boot
 * time, and when a boot time is passed it runs the firewall and loader script as root. onDestroy
 * unregisters the listeners and then starts the service again.
 */
package com.ixtano.gbz.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.IBinder;

import com.ixtano.gbz.R;
import com.ixtano.gbz.SQLHelper.SqlDataInstance;
import com.ixtano.gbz.app.DownDialogActivity;
import com.ixtano.gbz.app.MainApplication;
import com.ixtano.gbz.app.TrafficManagerActivity;
import com.ixtano.gbz.bean.AccessUid;
import com.ixtano.gbz.bean.PreferencesData;
import com.ixtano.gbz.data.BatteryDataInfo;
import com.ixtano.gbz.data.BatteryDataObserver;
import com.ixtano.gbz.service.UpdateDataSource.IUpdateDataSource;
import com.ixtano.gbz.service.autoUpdate.IAutoUpdateService;
import com.ixtano.gbz.service.battery.IBatteryService;
import com.ixtano.gbz.service.traffic.ITrafficManagerService;
import com.ixtano.gbz.util.AudioUtil;
import com.ixtano.gbz.util.Firewall;
import com.ixtano.gbz.util.LoaderUtil;
import com.ixtano.gbz.util.PublicConstant;
import com.ixtano.gbz.util.RootExecUtil;
import com.ixtano.roottool.RootToolsException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeoutException;

/**
 * 主服务
 */
public class MainService extends Service {

	private IBatteryService mBatteryService = null;
	private SharedPreferenceListener mSharedPreferenceListener = null;
	private MainApplication mApp = null;
	private SensorListener mSensorListener = null;
	/**
	 * Charging state from the previous battery event; statusChange reads it before overwriting it
	 * at the end, so it lets the code detect a charging-to-not-charging transition.
	 */
	private Boolean isCharging = false;
	/**
	 * Set once a low-power notice has been given; it is cleared only while charging above 30%, so
	 * a level hovering near 20% does not re-arm it.
	 */
	private Boolean haveLowChargingNote = false;
	/**
	 * Both flags mirror the notify and sound preferences and are updated by the preference
	 * listener; the sound flag is also muted for the length of a call.
	 */
	private Boolean isNoteEnabled = true;
	private Boolean isNoteSoundEnabled = true;
	private PhoneReceiver mPhoneReceiver = null;
	/**
	 * Time of the last full-power notice, where 0 means none yet; later notices need more than two
	 * hours to pass since this time.
	 */
	private long lastNoteTime = 0;
	private Boolean isScreenOn = false;
	/**
	 * Preference index from 1 to 5 that autoOptimizationHandle maps to minutes; 0 disables the
	 * check.
	 */
	private int autoOptimizationTime = 0;
	private Boolean isautoOptimizationEnable = false;
	private IAutoUpdateService mAutoUpdateService = null;
	private IUpdateDataSource mIUpdateDataSource = null;
	private ITrafficManagerService mITrafficManagerService = null;

	private IAutoUpdateService.IAutoUpdateObserver mAutoUpdateObserver = new IAutoUpdateService.IAutoUpdateObserver() {
		@Override
		public void onCheckVersion(int errorState, final float newVersion,
								   final String url,final ArrayList<String> featureList) {
			// Acts only when errorState is 0, and only offers the download when the reported
			// version is greater than the installed version name as converted by checkVersionName.
			if (errorState == 0) {
				boolean haveNewVersion = newVersion > PreferencesData.checkVersionName(
						mApp.globalData.baseinfo.appVersionName,
						getApplicationContext());
			
				if (haveNewVersion){
					new Thread(){
						@Override
						public void run() {
							Intent intent = new Intent(getApplicationContext(), DownDialogActivity.class);
							intent.putStringArrayListExtra("featureList",featureList);
							intent.putExtra("version", Float.toString(newVersion));
							intent.putExtra("url", url);
							// A new task is needed because the activity is started from the
							// application context rather than from an activity.
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							getApplicationContext().startActivity(intent);							
							super.run();
						}
					}.start();
				} 
			}
			
		}
	};
	
	/**
	 * Field initializers run in textual order, so mAutoUpdateObserver must be declared above this
	 * line or the binder would receive null.
	 */
	private MainServiceImpl implBinder = new MainServiceImpl(this,mAutoUpdateObserver);

	private ScreenListen.ScreenListenObserver mScreenListenObserver = new ScreenListen.ScreenListenObserver() {
		@Override
		public void OnScreenOff() {
			// Turning the screen off stops shake listening, so shake handling only happens while
			// the screen is on.
			isScreenOn = false;
			if (mApp.preferencesData.getAntiCrashState()) {
				mSensorListener = SensorListener.getInstance();
				mSensorListener.stopListen();
			}
			if (mApp != null && mApp.globalData != null && mApp.globalData.runntimeInfo !=null) {
				mApp.globalData.runntimeInfo.isScreenOn = false;
			}
		}

		@Override
		public void OnScreenOn() {
			isScreenOn = true;
			if (mApp.preferencesData.getAntiCrashState()) {
				mSensorListener = SensorListener.getInstance();
				mSensorListener.startListen(getApplicationContext(),
						mShakeObserver);
			}
			long currentTime = System.currentTimeMillis();
			// 1000*60*60*24 = 86,400,000 ms, which is one day and still fits in an int.
			long updateInterval = 1000*60*60*24;
			if ((currentTime - mApp.preferencesData.getRequestUpdateTime())> updateInterval) {
				// Stamping the request time after the check limits screen-on checks to one per
				// day; onCreate reads and writes the same stamp.
				mAutoUpdateService.checkVersion(mApp.globalData, null);
				mApp.preferencesData.setRequestUpdateTime(
						getApplicationContext(), currentTime);
			}
			if (mApp != null && mApp.globalData != null && mApp.globalData.runntimeInfo !=null) {
			    mApp.globalData.runntimeInfo.isScreenOn = true;
			}
		}
	};

	private SensorListener.ShakeObserver mShakeObserver = new SensorListener.ShakeObserver() {

		@Override
		public void onShake() {
			ShakeUtil.shakeHandle(getApplicationContext());
		}
	};

	private PhoneReceiver.PhoneReceiverObserver mPhoneReceiverObserver = new PhoneReceiver.PhoneReceiverObserver() {
		// Holds the sound flag saved at call start so it can be restored when the call finishes.
		private Boolean isSound = false;
		@Override
		public void onConnectedEnd(String number) {
			if (isCharging) {
				// While charging, a new one-shot Timer waits 1000 ms after the call ends before it
				// notifies and plays the call-with-charging sound.
				Timer timer = new Timer();
				timer.schedule(new TimerTask() {
					@Override
					public void run() {
						if (isNoteEnabled) {
							implBinder.getNotificationService().callWithChargingNotification();
						}
						if (isNoteSoundEnabled) {
							AudioUtil.getInstance().play(getApplicationContext(),R.raw.call_with_charging);
						}
					}
				}, 1000);
			}
		}

		@Override
		public void onConnectedFinish(String number) {
			isNoteSoundEnabled = isSound;
		}

		@Override
		public void onConnectedStart(String number) {
			// Sound alerts are muted during a call, and the previous setting is kept in isSound.
			isSound = isNoteSoundEnabled;
			isNoteSoundEnabled = false;
		}
	};

	private BatteryDataObserver mBatteryDataObserver = new BatteryDataObserver() {

		@Override
		public void statusChange(BatteryDataInfo data) {
			// The optimization check runs on every battery event, even when data is null.
			autoOptimizationHandle();
			if (data != null) {
				int level = data.getLevel();
				mBatteryService.setBatteryCapacity(level);
				if (level >= 100) {
					// Full power is reported only when the previous event was charging and the
					// current status is no longer charging at 100%. The first notice fires at
					// once; after that, one fires only when more than 7,200,000 ms have passed
					// since lastNoteTime.
					if (isCharging && data.getStatus() != BatteryManager.BATTERY_STATUS_CHARGING) {
						if (lastNoteTime == 0) {
							if (isNoteEnabled) {
								implBinder.getNotificationService().fullPowerNotification();
								lastNoteTime = System.currentTimeMillis();
							}
							if (isNoteSoundEnabled && PublicConstant.canNoteSound()) {
								AudioUtil.getInstance().play(getApplicationContext(),R.raw.full_power);
								lastNoteTime = System.currentTimeMillis();
							}
						} 
						else if ((System.currentTimeMillis()- lastNoteTime) > 2*60*60*1000) {
							if (isNoteEnabled) {
								implBinder.getNotificationService().fullPowerNotification();
								lastNoteTime = System.currentTimeMillis();
							}
							if (isNoteSoundEnabled && PublicConstant.canNoteSound()) {
								AudioUtil.getInstance().play(getApplicationContext(),R.raw.full_power);
								lastNoteTime = System.currentTimeMillis();
							}
						}
					}
				}
				// Matches a charger removed at 20% or below, because the previous event was
				// charging and this one is not. The stored low-battery time is updated so that the
				// throttled branch below waits two hours.
				if (isCharging & level <= 20 && data.getStatus() != BatteryManager.BATTERY_STATUS_CHARGING) {
					if (isNoteEnabled ) {
						if (mApp != null && mApp.preferencesData != null) {
							mApp.preferencesData.setLowBatteryTime(getApplicationContext(), System.currentTimeMillis());
						}
						implBinder.getNotificationService().lowPowerNotification(data.getLevel());
					}
					if (isNoteSoundEnabled && PublicConstant.canNoteSound()) {
						if (mApp != null && mApp.preferencesData != null) {
							mApp.preferencesData.setLowBatteryTime(getApplicationContext(), System.currentTimeMillis());
						}
						AudioUtil.getInstance().play(getApplicationContext(),R.raw.low_power);
					}
					haveLowChargingNote = true;
				}
				// Without a previous notice, a low level repeats only when more than two hours
				// have passed since the stored time. For example, a stored 1,000,000 and now
				// 8,300,000 gives 7,300,000 > 7,200,000, so it notifies.
				if (!haveLowChargingNote && level <= 20	&& data.getStatus() != BatteryManager.BATTERY_STATUS_CHARGING && mApp != null && mApp.preferencesData!= null) {
					if ((System.currentTimeMillis() - mApp.preferencesData.getLowBatteryTime()) > 2 * 60 * 60 * 1000) {
						if (isNoteEnabled) {
							mApp.preferencesData.setLowBatteryTime(
									getApplicationContext(),
									System.currentTimeMillis());
							implBinder.getNotificationService().lowPowerNotification(
									data.getLevel());
						}
						if (isNoteSoundEnabled
								&& PublicConstant.canNoteSound()) {
							mApp.preferencesData.setLowBatteryTime(
									getApplicationContext(),
									System.currentTimeMillis());
							AudioUtil.getInstance().play(getApplicationContext(),R.raw.low_power);
						}
						haveLowChargingNote = true;
					}
				}

				// While charging, the ongoing notification is refreshed with the level, any
				// low-power notice is cancelled, and haveLowChargingNote is reset only above 30%.
				if (data.getStatus() == BatteryManager.BATTERY_STATUS_CHARGING) {
					implBinder.getNotificationService().chargingNotification(level);
					isCharging = true;
					if (haveLowChargingNote) {
						implBinder.getNotificationService().cancelLowPowerNotification();
					}
					if (level > 30 && haveLowChargingNote) {
						haveLowChargingNote = false;
					}
				} else {
					// Any status other than charging removes the charging notification and clears
					// isCharging for the next event's transition checks.
					implBinder.getNotificationService().cancelChargingNotification();
					isCharging = false;
				}
			}
		}
	};

	/**
	 * Maps index 1..5 to 60, 180, 360, 720 or 1440 minutes. Any other non-zero index leaves min at
	 * 0, so the service starts on every battery event. For index 2, 180*60*1000 = 10,800,000 ms
	 * must pass since the stored time; the largest, 86,400,000, still fits in an int.
	 */
	private void autoOptimizationHandle(){
		if (this.isautoOptimizationEnable && this.autoOptimizationTime != 0) {
			int min = 0;
			switch (this.autoOptimizationTime) {
			case 1:
				min = 60;
				break;
			case 2:
				min = 180;
				break;
			case 3:
				min = 360;
				break;
			case 4:
				min = 720;
				break;
			case 5:
				min = 1440;
				break;
			}
			long now = System.currentTimeMillis();
			long last = this.mApp.preferencesData.getAutoOptimizationTime();
			long elapsed =  now - last;
			if ( elapsed >= min * 60 * 1000 ) {
				Context context = getApplicationContext();
				// Starting TimerService and then stamping the time restarts the interval from now.
				context.startService(new Intent(context, TimerService.class));
				this.mApp.preferencesData.setAutoOptimizationTime(context,
						now);
			}
		}	}
	
	private SharedPreferences.OnSharedPreferenceChangeListener mOnSharedPreferenceChangeListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
		@Override
		public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
			Context context = getApplicationContext();
			// Preferences are reloaded on every change before any getter is read, so the values
			// match the key just changed.
			mApp.preferencesData .reInit(context);
			if ("notifyState".equals(key)) {
				if (mApp.preferencesData.getNotifyState()) {
					isNoteEnabled = true;
					if (mPhoneReceiver!= null) {
						mPhoneReceiver.startListen(context);
					}
				}
				else {
					isNoteEnabled = false;
					implBinder.getNotificationService().cancelCallWithChargingNotification();
					implBinder.getNotificationService().cancelFullPowerNotification();
					implBinder.getNotificationService().cancelLowPowerNotification();
					implBinder.getNotificationService().cancelAutoOptimizationNotification();
					implBinder.getNotificationService().cancelShakeNotification();
					if (!isNoteSoundEnabled) {
						if (mPhoneReceiver != null) {
							mPhoneReceiver.stopListen(context);
						}
					}
				}
			} else if ("noteSoundState".equals(key)) {
				if (mApp.preferencesData.getNoteSoundState()) {
					isNoteSoundEnabled = true;
					mPhoneReceiver.startListen(context);
				}else {
					isNoteSoundEnabled = false;
					if (!isNoteEnabled) {
						if (mPhoneReceiver != null) {
							mPhoneReceiver.stopListen(context);
						}
					}
				}
			}
			else if ("antiCrashState".equals(key)) {
				if(mApp.preferencesData.getAntiCrashState()){
					mSensorListener = SensorListener.getInstance();
					mSensorListener.startListen(context, mShakeObserver);
				}else {
					if (mSensorListener != null) {
						mSensorListener.stopListen();
					}
				}
			}else if("autoOptimizationState".equals(key)){
				isautoOptimizationEnable = mApp.preferencesData.getAutoOptimizationState();
			}else if("optimizationTime".equals(key)){
				autoOptimizationTime = mApp.preferencesData.getOptimizationTime();
			}
		}
	};

	/**
	 * Builds one shell script: the iptables rules from the firewall accept list when the firewall
	 * is on, followed by the loader script. It runs as root only when the script is not empty.
	 * Failures are printed and swallowed so that onStart continues.
	 */
	private void execOnBoot(Context context) {
		StringBuilder sb = new StringBuilder();
		
		if(TrafficManagerActivity.getFirewallStatus(context)) {
			SqlDataInstance sqlDataInstance = SqlDataInstance.getInstance(context);
			List<AccessUid> acceptList = sqlDataInstance.getFileWallAcceptList();
			if (acceptList != null) {
				String result = Firewall.createIptablesRules(context,acceptList);
				sb.append(result);
			}	
		}
		LoaderUtil.appendLoaderScript(context, sb);
		
		if (sb.length() > 0) {
			StringBuilder result = new StringBuilder();
			try {
				RootExecUtil.runScriptAsRoot(context, sb.toString(), result);
			} catch (IOException e) {
				e.printStackTrace();
			} catch (InterruptedException e) {
				e.printStackTrace();
			} catch (RootToolsException e) {
				e.printStackTrace();
			} catch (TimeoutException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Cancelling the identical PendingIntent first keeps repeated calls from stacking alarms. The
	 * alarm first fires after 5 minutes, then every 60,000 ms, and wakes the device to broadcast
	 * to CheckServiceReceiver.
	 */
	private void startDaemonService() {
		AlarmManager alarmManager=(AlarmManager)getSystemService(ALARM_SERVICE);
		Intent localIntent = new Intent(getApplicationContext(), CheckServiceReceiver.class);
		PendingIntent pi = PendingIntent.getBroadcast(getApplicationContext(), 0, localIntent, 0);
		alarmManager.cancel(pi);
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.SECOND, 5 * 60);
		alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), 1 * 60 * 1000, pi);
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Every client gets the same binder, which also owns the notification, battery, update and
		// traffic sub-services used here.
		return implBinder;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onCreate() {
		Context context = getApplicationContext();
		mApp = (MainApplication) getApplication();
		// Global data must exist before the preferences and runtime info are read below.
		if ((mApp.globalData == null)) {
			mApp.initGlobalData(context);
		}
		mApp.preferencesData.reInit(context);
		// These flags are read before the phone receiver starts, because it listens only if
		// notices or sounds are enabled.
		isNoteEnabled = mApp.preferencesData.getNotifyState();
		isNoteSoundEnabled = mApp.preferencesData.getNoteSoundState();

		mBatteryService = implBinder.getBatteryService();
		// The observer is added before listening starts.
		mBatteryService.addObserver(mBatteryDataObserver);
		mBatteryService.startListen();
		ScreenListen.getInstance().startListen(context, mScreenListenObserver);
		if (mApp.preferencesData.getAntiCrashState()) {
			mSensorListener = SensorListener.getInstance();
			mSensorListener.startListen(context, mShakeObserver);
		}

		mPhoneReceiver = new PhoneReceiver(mPhoneReceiverObserver);
		if (isNoteEnabled || isNoteSoundEnabled) {
			mPhoneReceiver.startListen(context);
		}

		if (mApp.preferencesData.getAutoOptimizationState()) {
		    isautoOptimizationEnable = true;
		}
		
		autoOptimizationTime = mApp.preferencesData.getOptimizationTime();
		
		mSharedPreferenceListener = SharedPreferenceListener.getInstance(context);
		mSharedPreferenceListener.startListen(mOnSharedPreferenceChangeListener);

		startDaemonService();
		
		setForeground(true);
		
        mAutoUpdateService = implBinder.getAutoUpdateService();
        mIUpdateDataSource = implBinder.getUpdateDataSourceService();
        long currentTime = System.currentTimeMillis();
        // 1000*60*10 = 600,000 ms. Startup checks and updates when ten minutes have passed since
        // the shared stamp, while screen-on needs a day.
        long updateInterval = 1000*60*10;
        if ((currentTime - mApp.preferencesData.getRequestUpdateTime())> updateInterval) {
            mAutoUpdateService.checkVersion(mApp.globalData, null);
            mIUpdateDataSource.update(mApp.globalData);
            mApp.preferencesData.setRequestUpdateTime(
                    getApplicationContext(), currentTime);
        }
        
        mITrafficManagerService = implBinder.getTrafficManagerService();
        // Traffic notifications are posted through the same notification service as the battery
        // notices.
        mITrafficManagerService.startNotification(implBinder.getNotificationService());
        
        super.onCreate();
	}

	@Override
	public void onDestroy() {
		// Unregisters everything started in onCreate; the phone receiver is not stopped here.
		ScreenListen.getInstance().stopListen(getApplicationContext());
		if (mBatteryService != null) {
			mBatteryService.stopListen();
		}
		if (mSharedPreferenceListener != null) {
			mSharedPreferenceListener.stopListen(mOnSharedPreferenceChangeListener);
		}
		if (mSensorListener != null) {
			mSensorListener.stopListen();
		}

		// Restarting itself on destroy keeps the service running, together with the watchdog
		// alarm.
		Intent restartIntent = new Intent(this, MainService.class);
		startService(restartIntent);
		super.onDestroy();
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}

	@Override
	public void onRebind(Intent intent) {
		super.onRebind(intent);
	}

	 @Override  
	    public void onStart(Intent intent, int startId) {  
		 long bootTime = 0;
	        // 获取传递的数据  
	        Bundle extras = intent.getExtras();  
	        Context context = getApplicationContext();
	        if(extras != null) {  
	        	// A positive bootTime extra marks a start after boot and triggers the root script.
	        	bootTime = extras.getLong("bootTime", 0);
	        	if (bootTime > 0) {
	        		execOnBoot(context);
	        	}
	        }
	        if (mApp.globalData.runntimeInfo==null) {
	        	// Runtime info is created lazily because the screen observer writes isScreenOn
	        	// into it.
	        	mApp.globalData.runntimeInfo = mApp.globalData.new RunntimeInfo();
			}
	        long bootTimeLimit = 60 * 5;
	        // Values from 1 to 299 are stored; 0 or 300 and above fall back to the stored value,
	        // or to 300 when none was stored. For example, 45 is saved as 45, while 400 runs the
	        // boot script but keeps the earlier stored value.
	        if (bootTime > 0 && bootTime < bootTimeLimit) {
	    		mApp.globalData.runntimeInfo.bootTime = bootTime;
	    		mApp.preferencesData.setBootTime(context,(int)mApp.globalData.runntimeInfo.bootTime);
	        } 
	        else {
				mApp.preferencesData.reInit(context);
				mApp.globalData.runntimeInfo.bootTime = mApp.preferencesData.getBootTime();
				if(mApp.globalData.runntimeInfo.bootTime == 0) {
					mApp.globalData.runntimeInfo.bootTime = bootTimeLimit;
					mApp.preferencesData.setBootTime(context,(int)mApp.globalData.runntimeInfo.bootTime);
				}
			}
	        super.onStart(intent, startId);  
	    }  

	@Override
	public boolean onUnbind(Intent intent) {
		return super.onUnbind(intent);
	}
}
