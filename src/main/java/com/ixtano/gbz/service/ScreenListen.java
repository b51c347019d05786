/*
 * A lazily created singleton registers one receiver for screen on and off broadcasts and forwards
 * each one to the current observer. startListen sets the observer and registers the receiver only
 * while isListen is false. stopListen unregisters the receiver and drops the observer. The
 * receiver is registered on the Context passed to startListen, so stopListen should be given that
 * same Context.
 */
package com.ixtano.gbz.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Process-wide screen on/off listener. It holds one observer at a time.
 */
public class ScreenListen {

	private static ScreenListen mInstance = null;

	private ScreenListenObserver mObserver = null;

	private Boolean isListen = false;

	public interface ScreenListenObserver {
		public void OnScreenOff();

		public void OnScreenOn();
	}

	// ACTION_SCREEN_ON/OFF reach only receivers registered in code, not manifest ones.
	private BroadcastReceiver mScreenReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (mObserver == null) {
				return;
			}
			if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
				mObserver.OnScreenOn();
			} else if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
				mObserver.OnScreenOff();
			}
		}
	};

	private ScreenListen() {
	}

	public static ScreenListen getInstance() {
		if (mInstance == null) {
			mInstance = new ScreenListen();
		}
		return mInstance;
	}

	public synchronized void startListen(Context context, ScreenListenObserver observer) {
		mObserver = observer;
		// A second startListen only swaps the observer, so the receiver is never registered twice.
		if (!isListen) {
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction(Intent.ACTION_SCREEN_ON);
			intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
			context.registerReceiver(mScreenReceiver, intentFilter);
			isListen = true;
		}
	}

	public synchronized void stopListen(Context context) {
		if (isListen) {
			context.unregisterReceiver(mScreenReceiver);
			isListen = false;
		}
		// Cleared even when nothing was listening, so after a stop there is no observer left to
		// call.
		mObserver = null;
	}
}
