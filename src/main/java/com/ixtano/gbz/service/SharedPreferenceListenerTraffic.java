/*
 * Keeps one SharedPreferences handle for the traffic preferences file and lets callers add and
 * remove change listeners on it.
 */
package com.ixtano.gbz.service;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Singleton for change listeners on the private "traffic.gbz.ixtano.com" preferences file. It sees
 * changes to that file only, not the default preferences.
 */
public class SharedPreferenceListenerTraffic {
    
    /**
     * File name opened with MODE_PRIVATE, so only this app's uid can read it.
     */
    private static String SHARED_PREFERENCES_NAME = "traffic.gbz.ixtano.com";
    
    private static SharedPreferenceListenerTraffic mInstance = null;
    
    private Context mContext = null;
    
    private SharedPreferences mSettings = null;
    
    private SharedPreferenceListenerTraffic(Context context){
        mContext = context;
        mSettings = mContext.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
    }
    
    /**
     * Builds the handle with the first caller's context; later contexts are ignored.
     */
    public static SharedPreferenceListenerTraffic getInstance(Context context){
        if ( mInstance == null ){
            mInstance = new SharedPreferenceListenerTraffic(context);
        }
        return mInstance;
    }
    
    public void startListen(SharedPreferences.OnSharedPreferenceChangeListener listener){
        mSettings.registerOnSharedPreferenceChangeListener(listener);
    }
    
    /**
     * Needs the same listener object that was passed to startListen in order to remove it.
     */
    public void stopListen(SharedPreferences.OnSharedPreferenceChangeListener listener){
        mSettings.unregisterOnSharedPreferenceChangeListener(listener);
    }
}
