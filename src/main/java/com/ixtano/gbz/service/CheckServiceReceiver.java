package com.ixtano.gbz.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ixtano.gbz.util.AppManagerUtil;

public class CheckServiceReceiver extends BroadcastReceiver{

	@Override
	public void onReceive(Context context, Intent intent) {
		// Any broadcast restarts MainService if it is not running, so this receiver acts as a
		// watchdog.
		if(!AppManagerUtil.isServiceRunning(context)){
			Intent msgIntent = new Intent(context, MainService.class);
			context.startService(msgIntent);
		}
	}

}
