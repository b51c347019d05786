package com.ixtano.gbz.util;

import android.content.Context;

/**
 * 屏幕尺寸换算
 */
public class DisplayUtil {

	/**
	 * dp转px, 四舍五入
	 */
	public static int dip2px(Context context, int dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

}
