/*
 * A pager adapter over a fixed list of page views that are added to the pager once and never
 * removed, so each page keeps its view for the pager's lifetime.
 */
package com.ixtano.gbz.control;

import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.List;

public class WPViewPager_Adapter extends PagerAdapter {

	private List<View> mlist = null;

	public WPViewPager_Adapter(List<View> mlist) {
		this.mlist = mlist;
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
	}

	@Override
	public void finishUpdate(View container) {

	}

	@Override
	public int getCount() {
		return mlist.size();
	}

	@Override
	public Object instantiateItem(View container, int position) {

		// 该位置还没有子View时，一次性添加全部页面
		if (((ViewPager) container).getChildAt(position) == null) {
			// When no child sits at this index yet, every page is added in list order, so later
			// calls find a child and add nothing. For example, three pages are all added on the
			// first call.
			for (int i = 0; i < mlist.size(); i++) {
				((ViewPager) container).addView(mlist.get(i));
			}
		}

		return mlist.get(position);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {

	}

	@Override
	public Parcelable saveState() {
		return null;
	}

	@Override
	public void startUpdate(View container) {

	}

}
