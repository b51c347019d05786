package com.ixtano.gbz.util;

import android.content.Context;

/**
 * 加载器脚本: the boot script lines that start raw/loader, which injects the notification
 * intercept service (assets classes.zip) into the system process.
 */
public class LoaderUtil {

	public static void appendLoaderScript(Context context, StringBuilder sb) {
		RootExecUtil.assertBinaries(context, false);
		String bin = context.getDir("bin", 0).getAbsolutePath();
		String file = context.getDir("file", 0).getAbsolutePath();
		sb.append(bin).append("/loader ").append(file).append("/classes.zip\n");
	}
}
