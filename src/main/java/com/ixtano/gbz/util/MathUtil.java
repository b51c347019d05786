package com.ixtano.gbz.util;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 数值/时间转换
 */
public class MathUtil {

	/**
	 * 毫秒时间转本地时间文字, 如 2013-05-08 14:03
	 */
	public static String timeMillis2String(long timeMillis) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(timeMillis));
	}

}
