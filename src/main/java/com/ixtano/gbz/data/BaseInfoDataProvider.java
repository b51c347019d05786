/*
 * Static helpers that read basic device facts: phone identifiers from TelephonyManager, the OS
 * version text, seconds since boot and the model name.
 */
package com.ixtano.gbz.data;

import android.content.Context;
import android.os.Build;
import android.os.SystemClock;
import android.telephony.TelephonyManager;

import com.ixtano.gbz.util.PublicConstant;

/**
 * 
 * 获取基本信息
 * 
 */

public class BaseInfoDataProvider {

	public static String getImei(Context context) {  
		
        // Returns null when no telephony service is available, as getImsi does too.
        String imei = null;  
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);  
        if (telephonyManager != null) {  
            imei = telephonyManager.getDeviceId();  
        }  
        return imei;  
    }

	public static String getImsi(Context context) {  
		
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);  
          
        if (telephonyManager != null) {  
            return telephonyManager.getSubscriberId();   
        }  
        return null;  
    } 

	 public static String getSysVersion() {
      
		// The leading space here plus the one after "android" put two spaces before the version
		// value.
		String sysVersionString=" " +PublicConstant.SDK_VALUE;
        return "android " + sysVersionString;
    }

	  public static long getBootTime()
	  {
		  // elapsedRealtime counts milliseconds since boot, including deep sleep; integer division
		  // truncates, so 125999 ms gives 125.
		  long sysLong=  SystemClock.elapsedRealtime();
		  return sysLong/1000;	  
	  }

	  public static String getPhoneModel()
	  {
		  		return Build.MODEL;
	  }
}
