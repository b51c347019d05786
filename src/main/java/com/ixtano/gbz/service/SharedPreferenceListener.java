/*
 * Process-wide singleton that registers and removes change listeners on the app's default
 * SharedPreferences.
 */
package com.ixtano.gbz.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class SharedPreferenceListener {
    
    private static SharedPreferenceListener mInstance = null;
    
    private Context mContext = null;
    
    private SharedPreferences mSettings = null;
    
    private SharedPreferenceListener(Context context){
        mContext = context;
        mSettings = PreferenceManager.getDefaultSharedPreferences(mContext);
    }
    
    /**
     * The context from the first call is kept; later arguments are ignored.
     */
    public static SharedPreferenceListener getInstance(Context context){
        if ( mInstance == null ){
            mInstance = new SharedPreferenceListener(context);
        }
        return mInstance;
    }
    
    /**
     * The preferences hold the listener only weakly, so the caller must keep its own reference for
     * callbacks to keep arriving.
     */
    public void startListen(SharedPreferences.OnSharedPreferenceChangeListener listener){
        mSettings.registerOnSharedPreferenceChangeListener(listener);
    }
    
    public void stopListen(SharedPreferences.OnSharedPreferenceChangeListener listener){
        mSettings.unregisterOnSharedPreferenceChangeListener(listener);
    }
}
