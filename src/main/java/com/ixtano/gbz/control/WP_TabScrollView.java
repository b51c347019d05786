/*
 * A ScrollView whose interception step first checks a static flag on WP_Table_View; while that
 * flag is set, every touch event passes through to the child.
 */
package com.ixtano.gbz.control;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * 流量监控页的纵向滚动视图；图表(WP_Table_View)被按住时不拦截触摸，让图表自己横向拖动。
 */
public class WP_TabScrollView extends ScrollView {

	public WP_TabScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (WP_Table_View.isTouch_table) {
			return false;
		}
		return super.onInterceptTouchEvent(ev);
	}

}
