package com.ixtano.gbz.util;

import android.content.ComponentName;
import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

public class SettingUtil {

	/**
	 * Tells whether the accessibility service id ("package/class") is in the list of enabled
	 * accessibility services.
	 */
	public static boolean isAccessibilityEnabled(Context context, String id) {
		String services = Settings.Secure.getString(context.getContentResolver(),
				Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
		if (services == null) {
			return false;
		}
		ComponentName target = ComponentName.unflattenFromString(id);
		TextUtils.SimpleStringSplitter splitter = new TextUtils.SimpleStringSplitter(':');
		splitter.setString(services);
		while (splitter.hasNext()) {
			// The list may hold the short form "package/.Class" as well as the full one.
			ComponentName enabled = ComponentName.unflattenFromString(splitter.next());
			if (enabled != null && enabled.equals(target)) {
				return true;
			}
		}
		return false;
	}
}
