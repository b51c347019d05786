/*
 * A ViewPager that does not intercept touches landing on one chosen descendant, so that descendant
 * can handle its own horizontal gestures; a childId of 0 turns this off.
 */
package com.ixtano.gbz.control;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class WPViewPager extends ViewPager {
	private int childId;

	public WPViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public WPViewPager(Context context) {
		super(context);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {

		if (childId > 0) {
			View child = findViewById(childId);
			if (child != null) {
				// The child's top and bottom are relative to its parent, so the grandparent's
				// vertical scroll is subtracted; that grandparent must be a View.
				int scrollY = ((View) child.getParent().getParent()).getScrollY();
				if (ev.getY() >= child.getTop() - scrollY && ev.getY() <= child.getBottom() - scrollY
						&& ev.getX() >= child.getLeft() && ev.getX() <= child.getRight()) {
					return false;
				}
			}

		}

		return super.onInterceptTouchEvent(ev);

	}

	public void setChildId(int childId) {
		this.childId = childId;
	}

}
