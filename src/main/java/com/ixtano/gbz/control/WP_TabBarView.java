package com.ixtano.gbz.control;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Scroller;

/**
 * 标签标题条：子视图依次为 标题, 分隔线, 标题, 分隔线, 标题 ... (标题n为第2n个子视图)。
 * 换页时标题内容按setTitle_w给出的距离滚动，动画300毫秒，与指示条(moveLine)同步。
 */
public class WP_TabBarView extends BaseTabViewContainer {
	private static final int SCROLL_DURATION = 300;

	private Scroller mScroller;
	/** Distance in px for the next ScrollTab; positive moves the titles left. */
	private int title_w = 0;

	public WP_TabBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
	}

	public void setTitle_w(int title_w) {
		this.title_w = title_w;
	}

	/**
	 * Scrolls the titles by the distance last given to setTitle_w, for the page change from
	 * fromPage to toPage. Offsets add up: a scroll still running is finished first.
	 */
	public void ScrollTab(int fromPage, int toPage) {
		if (!mScroller.isFinished()) {
			mScroller.abortAnimation();
			scrollTo(mScroller.getFinalX(), 0);
		}
		if (fromPage == toPage || title_w == 0) {
			return;
		}
		mScroller.startScroll(getScrollX(), 0, title_w, 0, SCROLL_DURATION);
		invalidate();
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			postInvalidate();
		}
	}

}
