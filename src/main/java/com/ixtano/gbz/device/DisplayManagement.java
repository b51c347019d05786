/*
 * Returns a GPU name from native code in the DeviceAndroid library, loaded at class
 * initialisation.
 */
package com.ixtano.gbz.device;

import android.view.SurfaceHolder;

public class DisplayManagement {
	
	static {
        System.loadLibrary("DeviceAndroid");
    }
	
    public static String getGpuName(SurfaceHolder holder) {
    	return getGpuNameJni();
    }
    private static native String getGpuNameJni();

}
