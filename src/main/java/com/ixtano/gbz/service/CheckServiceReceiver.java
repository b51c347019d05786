package com.ixtano.gbz.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ixtano.gbz.data.BaseInfoDataProvider;
import com.ixtano.gbz.util.AppManagerUtil;
import com.ixtano.gbz.util.PublicConstant;

public class CheckServiceReceiver extends BroadcastReceiver{

	@Override
	public void onReceive(Context context, Intent intent) {
		// Any broadcast restarts MainService if it is not running, so this receiver acts as a
		// watchdog. Boot starts it even when it runs (the application binds it first).
		boolean boot = PublicConstant.ACTION_BOOT_COMPLETED.equals(intent.getAction());
		if(boot || !AppManagerUtil.isServiceRunning(context)){
			Intent msgIntent = new Intent(context, MainService.class);
			// On boot MainService gets the seconds since boot, so it stores the boot time and runs
			// the boot script.
			if (boot) {
				msgIntent.putExtra("bootTime", BaseInfoDataProvider.getBootTime());
			}
			context.startService(msgIntent);
		}
	}

}
