/*
 * Reads and changes device settings through static helpers that each take a Context and keep no
 * state. Dial-pad tones, haptic feedback and brightness go through Settings.System, and Wi-Fi goes
 * through WifiManager. GPS is toggled by a broadcast to the settings widget provider, while sync,
 * Bluetooth and mobile data are reached by reflection, with fallbacks when a method is missing.
 * Most failures are printed and swallowed, so getters then report false or 0 and setters simply
 * return. Among the Boolean setter results, only the Settings.System writes report an outcome; the
 * GPS and Wi-Fi setters always return false.
 */
package com.ixtano.gbz.device;

import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class DeviceManagement {

	/**
	 * getMasterSyncAutomatically is static, so invoke gets a null receiver. Any reflection failure
	 * is printed, and the starting false is returned.
	 */
	public static Boolean getAutoSyncState(Context context) {

		Boolean state = false;

		try {
			Method method = ContentResolver.class
					.getDeclaredMethod("getMasterSyncAutomatically");
			method.setAccessible(true);
			state = (Boolean) method.invoke(null);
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
		return state;
	}

	/**
	 * Reports whether "gps" appears in the allowed location providers
	 * setting. It returns false when that setting is absent.
	 */
	public static Boolean getGpsState(Context context) {
		Boolean gpsState = false;

		ContentResolver cr = context.getContentResolver();
		@SuppressWarnings("deprecation")
		String str = Settings.Secure
				.getString(
						cr,
						android.provider.Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
		// The check is a substring match, so a provider list such as "network,gps" yields true.
		if (str != null)
			return str.contains("gps");
		else
			return gpsState;
	}

	/**
	 * @param context
	 * @return if on true
	 */
	public static Boolean getBluetoothState(Context context) {

		Boolean state = false;
		Object localBluetoothManager = context
				.getSystemService(Context.BLUETOOTH_SERVICE);

		// If a Bluetooth system service object with its own getBluetoothState method exists, that
		// is called. Otherwise the default BluetoothAdapter's isEnabled is used. The result stays
		// false when there is no default adapter.
		if (localBluetoothManager != null) {
			Method method;
			try {
				method = localBluetoothManager.getClass().getMethod(
						"getBluetoothState");
				state = (Boolean) method.invoke(localBluetoothManager);
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (NoSuchMethodException e) {
				// Clearing the reference is what sends control into the adapter block below. The
				// other exceptions leave it set, so that block is skipped and false is returned.
				localBluetoothManager = null;
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}

		}
		if (localBluetoothManager == null) {
			try {
				Class<?> localBluetoothAdapter = java.lang.Class
						.forName("android.bluetooth.BluetoothAdapter");
				Method localMethod = localBluetoothAdapter
						.getMethod("getDefaultAdapter");
				Object localBluetoothAdapterObject = localMethod.invoke(null);
				if (localBluetoothAdapterObject != null) {
					Method isEnabledMethod = localBluetoothAdapter
							.getMethod("isEnabled");
					state = (Boolean) isEnabledMethod
							.invoke(localBluetoothAdapterObject);
				}
			} catch (ClassNotFoundException localClassNotFoundException) {
				localClassNotFoundException.printStackTrace();
			} catch (SecurityException e1) {
				e1.printStackTrace();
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
		return state;

	}

	public static Boolean getDataConnState(Context context) {
		boolean mobileDataEnabled = false;
		// SDK is a numeric string. Up to level 8, this is true only when the mobile network is
		// both available and connected. Above that, the hidden getMobileDataEnabled flag is read;
		// when that fails, TelephonyManager's isDataEnabled, the switch setDataConnState falls back to.
		if (Integer.valueOf(Build.VERSION.SDK) <= 8) {
			ConnectivityManager connectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mMobileNetInfo = connectivityManager
					.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

			// A null NetworkInfo, or a network that is available but not connected, leaves the
			// result false.
			if (mMobileNetInfo != null && mMobileNetInfo.isAvailable()) {
				if (mMobileNetInfo.isConnected()) {
					mobileDataEnabled = true;
				}
			}
		} else {
			ConnectivityManager cm = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			try {
				Method getMobileDataEnabledMethod = ConnectivityManager.class
						.getDeclaredMethod("getMobileDataEnabled");
				getMobileDataEnabledMethod.setAccessible(true);
				mobileDataEnabled = (Boolean) getMobileDataEnabledMethod
						.invoke(cm);
			} catch (Exception e) {
				mobileDataEnabled = ((TelephonyManager) context
						.getSystemService(Context.TELEPHONY_SERVICE)).isDataEnabled();
			}
		}
		return mobileDataEnabled;
	}

	/**
	 * A missing setting is printed and read as 0. Any positive stored value counts as on, so a
	 * stored 1 gives true and a stored 0 gives false.
	 */
	public static Boolean getDtmfTone(Context context) {
		ContentResolver resolver = context.getContentResolver();
		int state = 0;
		try {
			state = Settings.System.getInt(resolver, Settings.System.DTMF_TONE_WHEN_DIALING);
		} catch (Settings.SettingNotFoundException e) {
			e.printStackTrace();
		}
		return (state > 0);
	}

	/**
	 * Follows the same rule as getDtmfTone, applied to the "haptic_feedback_enabled" key.
	 */
	public static Boolean getHapticFeedback(Context context) {
		ContentResolver resolver = context.getContentResolver();
		int state = 0;
		try {
			state = Settings.System.getInt(resolver,
					"haptic_feedback_enabled");
		} catch (Settings.SettingNotFoundException e) {
			e.printStackTrace();
		}
		return (state > 0);
	}

	/**
	 * Returns the raw stored level. When the setting is missing the result is 0, which cannot be
	 * told apart from a stored 0.
	 */
	public static int getScreenBrightness(Context context) {
		int defVal = 0;
		ContentResolver cr = context.getContentResolver();
		try {
			defVal = Settings.System.getInt(cr, "screen_brightness");
		} catch (Settings.SettingNotFoundException e) {
			e.printStackTrace();
		}
		return defVal;
	}

	/**
	 * @param context
	 * @return if on true
	 */
	public static Boolean getWifiState(Context context) {

		Boolean state = false;

		WifiManager wfManager = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);

		// A null WifiManager leaves the result false.
		if (wfManager != null) {
			state = wfManager.isWifiEnabled();
		}

		return state;
	}

	/**
	 * The Boolean is unboxed into the method's boolean parameter, and the receiver is null because
	 * the method is static. Failures are only printed, so the caller cannot tell whether the
	 * change took effect.
	 */
	public static void setAutoSyncState(Context context, Boolean state) {

		try {
			Method method = ContentResolver.class.getDeclaredMethod(
					"setMasterSyncAutomatically",
					new Class[] { boolean.class });
			method.setAccessible(true);
			method.invoke(null, state);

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


	public static Boolean setGpsState(Context context, Boolean state) {

		Boolean set_state = false;
		// Sends the settings widget provider's GPS toggle (button 3). The state argument does not
		// choose the direction, and the result is always false.
		Intent gpsToggle = new Intent();
		gpsToggle.setClassName("com.android.settings",
				"com.android.settings.widget.SettingsAppWidgetProvider");
		gpsToggle.addCategory(Intent.CATEGORY_ALTERNATIVE);
		gpsToggle.setData(Uri.parse("custom:3"));
		try {
			// The broadcast uses request code 0 and flags 0. A CanceledException from send is
			// printed and otherwise ignored.
			PendingIntent.getBroadcast(context, 0, gpsToggle, 0).send();

		} catch (PendingIntent.CanceledException e) {
			e.printStackTrace();
		}

		return set_state;
	}

	/**
	 * @param context
	 * @param state
	 *            : if state = true , open bluetooth; state=false, close
	 *            bluetooth.
	 */
	public static void setBluetoothState(Context context, Boolean state) {

		Object localBluetoothManager = context
				.getSystemService(Context.BLUETOOTH_SERVICE);

		// Takes the same two paths as getBluetoothState: first the system service object, then,
		// when there is none or it lacks the method, the default BluetoothAdapter.
		if (localBluetoothManager != null) {
			Method method;
			try {
				if (state)
					method = localBluetoothManager.getClass().getMethod(
							"enable");
				else
					method = localBluetoothManager.getClass().getMethod(
							"disable");

				method.invoke(localBluetoothManager);

			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (NoSuchMethodException e) {
				// As in getBluetoothState, clearing the reference selects the adapter path, and
				// other failures skip it.
				localBluetoothManager = null;
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}

		}
		if (localBluetoothManager == null) {
			try {
				String methodName = "";
				if (state)
					methodName = "enable";
				else
					methodName = "disable";
				Class<?> localBluetoothAdapter = java.lang.Class
						.forName("android.bluetooth.BluetoothAdapter");
				Method localMethodGetDefaultAdapter = localBluetoothAdapter
						.getMethod("getDefaultAdapter");
				Object localBluetoothAdapterObject = localMethodGetDefaultAdapter
						.invoke(null);
				// Both paths call the no-argument enable or disable, chosen by state, on their own
				// object.
				Method localMethodEnable = localBluetoothAdapter
						.getMethod(methodName);
				localMethodEnable.invoke(localBluetoothAdapterObject);
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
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
	}

	/**
	 * @param state
	 *            : true , open; false, close;
	 */
	public static void setDataConnState(Context context, Boolean state) {

		TelephonyManager telephonyService = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		try {
			// First tries the telephony interface's enable or disable data call. Any exception on
			// that path falls back to ConnectivityManager.setMobileDataEnabled, and where that
			// method is missing, to TelephonyManager's public setDataEnabled.
			Method getITelephonyMethood = TelephonyManager.class
					.getDeclaredMethod("getITelephony");
			getITelephonyMethood.setAccessible(true);
			Object ITelephonyStub = getITelephonyMethood
					.invoke(telephonyService);

			// Class.forName on the stub's runtime class name yields that class, whose declared
			// methods are searched next.
			Class<?> ITelephonyClass = Class.forName(ITelephonyStub.getClass()
					.getName());

			Method CallMethod;
			if (state) {
				CallMethod = ITelephonyClass
						.getDeclaredMethod("enableDataConnectivity");
			} else {
				CallMethod = ITelephonyClass
						.getDeclaredMethod("disableDataConnectivity");
			}
			CallMethod.setAccessible(true);
			CallMethod.invoke(ITelephonyStub);

		} catch (Exception e) {
			e.printStackTrace();

			ConnectivityManager mConnectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);

			try {

				Method method = ConnectivityManager.class.getDeclaredMethod(
						"setMobileDataEnabled", new Class[] { boolean.class });
				method.setAccessible(true);
				method.invoke(mConnectivityManager, state);

			} catch (SecurityException e1) {
				e1.printStackTrace();
			} catch (NoSuchMethodException e1) {
				// Only a missing setMobileDataEnabled leads on to TelephonyManager.setDataEnabled.
				// Other failures of the reflective call are printed without trying it.
				try {
					telephonyService.setDataEnabled(state);
				} catch (SecurityException e2) {
					e2.printStackTrace();
				}
			} catch (IllegalArgumentException e1) {
				e.printStackTrace();
			} catch (IllegalAccessException e1) {
				e.printStackTrace();
			} catch (InvocationTargetException e1) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Stores 1 or 0 and returns putInt's result. The notifyChange on the key's URI then tells
	 * observers of that key about the write.
	 */
	public static Boolean setDtmfTone(Context context, Boolean on) {
		Boolean success = false;
		Uri uri = Settings.System.getUriFor(Settings.System.DTMF_TONE_WHEN_DIALING);
		ContentResolver resolver = context.getContentResolver();
		success = Settings.System.putInt(resolver, Settings.System.DTMF_TONE_WHEN_DIALING,
				on ? 1 : 0);
		resolver.notifyChange(uri, null);
		return success;
	}

	public static Boolean setHapticFeedback(Context context, Boolean on) {
		Boolean success = false;
		Uri uri = Settings.System
				.getUriFor("haptic_feedback_enabled");
		ContentResolver resolver = context.getContentResolver();
		success = Settings.System.putInt(resolver,
				"haptic_feedback_enabled", on ? 1 : 0);
		resolver.notifyChange(uri, null);
		return success;
	}

	public static Boolean setScreenBrightness(Context context, int brightness) {
		Boolean success = false;
		ContentResolver cr = context.getContentResolver();
		Uri uri = Settings.System.getUriFor("screen_brightness");
		// The mode is set to manual before the level is written. The returned flag reflects only
		// the level write, because the mode write's result is overwritten.
		success = Settings.System.putInt(cr, "screen_brightness_mode",
				android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
		success = Settings.System.putInt(cr, "screen_brightness", brightness);
		// Only the screen_brightness URI is notified, not the mode's.
		cr.notifyChange(uri, null);
		return success;
	}

	/**
	 * @param on
	 *            : if on =true open Wifi. Vice versa.
	 */
	public static Boolean setWifiState(Context context, Boolean on) {
		Boolean success = false;
		WifiManager wfManager = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		if (wfManager != null) {
			Boolean mWifiEnable = wfManager.isWifiEnabled();
			// The XOR is true only when the current and wanted states differ. For example,
			// enabled=true with on=false calls setWifiEnabled(false), and matching states call
			// nothing. success is never reassigned, so the result is false.
			if (mWifiEnable ^ on) {
				wfManager.setWifiEnabled(on);
			}
		}
		return success;
	}
}
