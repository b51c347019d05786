/*
 * Asks PackageManager about an installed package: whether it has a launcher activity, which of its
 * activities is disabled, its main activities, its icon, and whether it declares an icon. Lookups
 * that can throw NameNotFoundException catch it, print the trace and return null or false instead.
 */
package com.ixtano.gbz.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;

import java.util.List;

public class AppHiddenUtil {

	/**
	 * Returns true only when at least one ACTION_MAIN activity in CATEGORY_LAUNCHER resolves
	 * within the package.
	 */
	private static boolean checkHidden(Context context, String pkgname) {
		PackageManager packageManager = context.getPackageManager();
		Intent resolveIntent = new Intent();
		resolveIntent.setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		resolveIntent.setPackage(pkgname);
		List<ResolveInfo> resolveinfoList = packageManager
				.queryIntentActivities(resolveIntent, 0);
		if ((resolveinfoList != null) && (resolveinfoList.size() > 0))
			return true;
		return false;
	}

	/*
	 * get disable activityinfo
	 */
	public static ActivityInfo getDisableActivity(PackageManager pm,
			String pkgname) {
		PackageInfo pkginfo = null;
		try {
			pkginfo = pm.getPackageInfo(pkgname,
					PackageManager.GET_ACTIVITIES);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// Returns the first declared activity whose enabled setting is explicitly disabled.
		// Activities left in the default state don't match, and null is returned when none is
		// disabled or the package is unknown.
		if (pkginfo != null && pkginfo.activities != null
				&& pkginfo.activities.length > 0) {
			for (ActivityInfo ai : pkginfo.activities) {
				int state = pm.getComponentEnabledSetting(
						new ComponentName(pkgname, ai.name));
				if (state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED) {
					return ai;
				}
			}

		}
		return null;
	}

	public static List<ResolveInfo> getMainActivity(Context context,
			String packname) {
		PackageManager pm = context.getPackageManager();
		// Unlike checkHidden, this adds no launcher category, so any ACTION_MAIN activity of the
		// package is listed.
		Intent resolveIntent = new Intent();
		resolveIntent.setAction(Intent.ACTION_MAIN);
		resolveIntent.setPackage(packname);

		List<ResolveInfo> list = pm.queryIntentActivities(resolveIntent, 0);
		return list;
	}

	public static Drawable loadIcon(PackageManager pm, String packageName) {
		ApplicationInfo appInfo = null;
		try {
			appInfo = pm.getApplicationInfo(packageName,
					PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		Drawable icon = null;
		// An icon resource id of 0 means no icon is declared, so no drawable is loaded.
		if (appInfo != null && appInfo.icon != 0) {

			icon = pm.getDrawable(appInfo.packageName, appInfo.icon, null);

			if (icon == null) {
				return null;
			}
			return icon;
		}
		return null;
	}

	public boolean checkAppIcon(Context context, String pkgname) {
		PackageManager pm = context.getPackageManager();
		ApplicationInfo applicationInfo = null;
		try {
			applicationInfo = pm.getApplicationInfo(pkgname, PackageManager.GET_META_DATA);
			// Returns false both for an unknown package and for one whose icon id is 0.
			if (applicationInfo == null || applicationInfo.icon == 0)
				return false;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}
}
