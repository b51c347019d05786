/*
 * Reads the default Bluetooth adapter's state through reflection, returning false or null when
 * there is no adapter or when any lookup or call fails.
 */
package com.ixtano.gbz.util;

public class BluetoothInfoUtil {
	public static boolean getBluetoothIsEnabled(){
		Boolean isBTOn = false;
		try {
			final Class<?> c = Class.forName("android.bluetooth.BluetoothAdapter");
			final java.lang.reflect.Method getDefaultAdapter = c.getMethod("getDefaultAdapter");
			// getDefaultAdapter is static, so invoke gets a null target; a null adapter means the
			// device has no Bluetooth, and the method returns false.
			final Object adapter =  getDefaultAdapter.invoke(null, null);
			if (adapter != null) {  // bluetooth available
				isBTOn = (Boolean)c.getMethod("isEnabled").invoke(adapter, null);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isBTOn;
	}
	
	public static String getBluetoothName(){
		
		String btName = null;
		try {
			final Class<?> c = Class.forName("android.bluetooth.BluetoothAdapter");
			final java.lang.reflect.Method getDefaultAdapter = c.getMethod("getDefaultAdapter");
			final Object adapter =  getDefaultAdapter.invoke(null, null);

			if (adapter != null) {  // bluetooth available
				
				// The adapter's name is cast from the reflective result; any exception is printed
				// and leaves btName null.
				btName = (String)c.getMethod("getName").invoke(adapter, null);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return btName;
	} 

}
