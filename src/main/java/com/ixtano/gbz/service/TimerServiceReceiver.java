/*
 * Declares a broadcast receiver whose onReceive does nothing and whose peekService only delegates
 * to BroadcastReceiver's own implementation.
 */
package com.ixtano.gbz.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

public class TimerServiceReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
    }
    @Override
    public IBinder peekService(Context myContext, Intent service) {
        return super.peekService(myContext, service);
    }



}
