package com.ixtano.gbz.util;

import android.app.Activity;
import android.widget.TextView;

/**
 * TextView帮助类
 * 
 * 
 */
public class TextViewUtil {
	/**
	 * 给标签赋整数值
	 * 
	 * @param view
	 * @param msg
	 * @param value
	 */
	public static void setLong(final TextView view, final String msg,
			final int value) {
		if (view != null) {
			// msg is a format string, and value fills its placeholder. For example, "%d MB" with
			// 12 gives "12 MB".
			view.setText(String.format(msg, value));
		}
	}

	/**
	 * 根据控件id给标签赋长整值
	 * 
	 * @param activity
	 * @param id
	 * @param value
	 */
	public static void setLongById(final Activity activity, final int id,
			final long value) {
		// If the id is not found, the view is null and nothing is set.
		TextView _textView = (TextView) activity.findViewById(id);
		setLongById(_textView, value);
	}

	/**
	 * 给标签赋长整值
	 * 
	 * @param view
	 * @param value
	 */
	public static void setLongById(final TextView view, final long value) {
		if (view != null) {
			// The view's current text is used as the format string. After one call no placeholder
			// remains, so later calls leave the text unchanged.
			view.setText(String.format(view.getText().toString(), value));
		}
	}

	/**
	 * 给标签赋字符值
	 * 
	 * @param view
	 * @param msg
	 * @param value
	 */
	public static void setString(final TextView view, final String msg,
			final String value) {
		if (view != null) {
			view.setText(String.format(msg, value));
		}
	}

	/**
	 * 根据控件id给标签赋字符值
	 * 
	 * @param activity
	 * @param id
	 * @param value
	 */
	public static void setStringById(final Activity activity, final int id,
			final String value) {
		final TextView _textView = (TextView) activity.findViewById(id);
		setStringById(_textView, value);
	}

	/**
	 * 给标签赋字符值
	 * 
	 * @param view
	 * @param value
	 */
	public static void setStringById(final TextView view, final String value) {
		if (view != null) {
			view.setText(String.format(view.getText().toString(), value));
		}
	}
}
