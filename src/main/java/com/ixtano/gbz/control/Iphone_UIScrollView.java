/*
 * Lays out its children side by side, each as wide as the view, and lets the user swipe
 * horizontally between them as pages. onInterceptTouchEvent claims a gesture once it moves
 * sideways past the touch slop or while an animation runs. onTouchEvent then drags the content
 * and, on release, picks a page from the fling velocity or the nearest page. It animates there
 * through the Scroller, which computeScroll advances frame by frame. mCurScreen holds the current
 * page; snapToScreen updates it and tells the PageListener, while the EndPageListener hears about
 * drags past either end.
 */
package com.ixtano.gbz.control;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

public class Iphone_UIScrollView extends ViewGroup {

	private PageListener pageListener;
	private int page = 0;
	/**
	 * 为true时不拦截触摸事件
	 */
	public static boolean isMove = false;

	public void setPageListener(PageListener pl) {
		pageListener = pl;
	}

	public interface PageListener {
		public void page(int page);
	}


	private Scroller mScroller;
	private VelocityTracker mVelocityTracker;
	private int mDefaultScreen = 0; // 默认页面
	private int mTouchState = 0; // 触摸的状态
	private int mCurScreen; // 当前的页面
	private float mLastMotionX;
	/**
	 * Fling threshold in pixels per second, the unit that computeCurrentVelocity(1000) yields.
	 */
	private static final int SNAP_VELOCITY = 600; // 参考的速度
	private static final int TOUCH_STATE_REST = 0; // 备用状态
	private static final int TOUCH_STATE_SCROLLING = 1; // 滚动状态

	/**
	 * Recomputed on each drag as half the width minus 50 px; it limits how far the content may be
	 * dragged past the first or last page.
	 */
	private int maxMoveLenght = 150;

	/**
	 * Sideways distance in pixels a finger must travel before a gesture counts as a horizontal
	 * scroll.
	 */
	private int mTouchSlop;

	private EndPageListener mEndPageListener;

	public void setEndPageListener(EndPageListener mEndPageListener) {
		this.mEndPageListener = mEndPageListener;
	}
	
	public interface EndPageListener {
		public void OnEndPage(int page);
	}

	public Iphone_UIScrollView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public Iphone_UIScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mScroller = new Scroller(context);
		mCurScreen = mDefaultScreen;
		mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
	}

	/**
	 * 滚动动画进行中时更新滚动位置
	 */
	@Override
	public void computeScroll() {
		// Returns true while the animation runs; postInvalidate schedules another draw, so this
		// runs again each frame until the scroll ends.
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			postInvalidate();
		}
	}

	public int getCurScreen() {
		return mCurScreen;
	}

	public int getPage() {
		return page;
	}

	/**
	 * 是否截获触摸事件
	 */
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (isMove) {
			return false;
		}
		int action = ev.getAction();
		/* 滚动中拦截 */
		if ((action == MotionEvent.ACTION_MOVE) && (mTouchState != TOUCH_STATE_REST)) {
			return true;
		}
		float moveX = ev.getX();
		switch (action) {
		case MotionEvent.ACTION_UP:
			// 释放和取消都清除拦截
		case MotionEvent.ACTION_CANCEL:
			mTouchState = TOUCH_STATE_REST;
			break;
		case MotionEvent.ACTION_MOVE:
			// Distance from the DOWN position; only sideways motion past the slop starts a scroll,
			// so vertical gestures stay with the children.
			int xDiff = (int) Math.abs(mLastMotionX - moveX);
			if (xDiff > mTouchSlop) {
				mTouchState = TOUCH_STATE_SCROLLING;
			}
			break;
		case MotionEvent.ACTION_DOWN:
			mLastMotionX = moveX;
			// A touch during a running animation is intercepted at once so the finger can catch
			// the moving pages.
			mTouchState = mScroller.isFinished() ? TOUCH_STATE_REST : TOUCH_STATE_SCROLLING;
			break;
		default:
		}
		// Returning true hands the rest of the gesture to onTouchEvent.
		return mTouchState != TOUCH_STATE_REST;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Children sit at the sum of the widths before them, so with full-width children page i
		// starts at i times the width; GONE children take no space.
		int childLeft = 0;
		int childCount = getChildCount();
		for (int i = 0; i < childCount; i++) {
			View childView = getChildAt(i);
			if (childView.getVisibility() != View.GONE) {
				int childWidth = childView.getMeasuredWidth();
				childView.layout(childLeft, 0, childLeft + childWidth, childView.getMeasuredHeight());
				childLeft += childWidth;
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int width = View.MeasureSpec.getSize(widthMeasureSpec);
		int widthMode = View.MeasureSpec.getMode(widthMeasureSpec);
		// Both dimensions must be exact because every child gets these same specs and page offsets
		// come from this width.
		if (widthMode != View.MeasureSpec.EXACTLY) {
			throw new IllegalStateException("ScrollLayout only canmCurScreen run at EXACTLY mode!");
		}
		if (View.MeasureSpec.getMode(heightMeasureSpec) != View.MeasureSpec.EXACTLY) {
			throw new IllegalStateException("ScrollLayout only can run at EXACTLY mode!");
		}
		int childCount = getChildCount();
		for (int i = 0; i < childCount; i++) {
			getChildAt(i).measure(widthMeasureSpec, heightMeasureSpec);
		}
		// Keeps the current page in view after a measure, e.g. width 480 on page 2 scrolls to x
		// 960.
		scrollTo(width * mCurScreen, 0);
	}

	/**
	 * 触屏事件处理，用户左右滑动切换页面
	 */
	public boolean onTouchEvent(MotionEvent motionEvent) {
		// The tracker lives from the first event until ACTION_UP or ACTION_CANCEL recycles it.
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(motionEvent);
		float moveX = motionEvent.getX();
		switch (motionEvent.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (!mScroller.isFinished()) {
				mScroller.abortAnimation();
			}
			mLastMotionX = moveX;
			break;
		case MotionEvent.ACTION_MOVE:
			// Positive when the finger moves left, which scrolls toward the next page.
			int moveWidth = (int) (mLastMotionX - moveX);
			mLastMotionX = moveX;
			maxMoveLenght = (getWidth() / 2) - 50;

			// With width 480 the limit is 190 px: on the first page a scrollX below -190 stops the
			// drag and reports the end page on every further move; the last page mirrors this 190
			// px past its start.
			if (mCurScreen <= 0 && getScrollX() < -maxMoveLenght) {
				mCurScreen = 0;
				if (mEndPageListener != null)
					mEndPageListener.OnEndPage(mCurScreen);
			} else if (mCurScreen >= getChildCount() - 1 && getScrollX() > getWidth() * (getChildCount() - 1) + maxMoveLenght) {
				mCurScreen = getChildCount() - 1;
				if (mEndPageListener != null)
					mEndPageListener.OnEndPage(mCurScreen);
			} else {
				scrollBy(moveWidth, 0);
			}
			break;
		case MotionEvent.ACTION_UP:
			final VelocityTracker velocityTracker = mVelocityTracker;
			// Positive velocity is a rightward fling, which goes back a page.
			velocityTracker.computeCurrentVelocity(1000);
			final int velocityX = (int) velocityTracker.getXVelocity();
			if (velocityX > SNAP_VELOCITY && mCurScreen > 0) {
				snapToScreen(mCurScreen - 1);
			} else if (velocityX < -SNAP_VELOCITY && mCurScreen < getChildCount() - 1) {
				snapToScreen(mCurScreen + 1);
			} else {
				snapToDestination();
			}
			if (mVelocityTracker != null) {
				mVelocityTracker.recycle();
				mVelocityTracker = null;
			}
			mTouchState = TOUCH_STATE_REST;
			break;
		case MotionEvent.ACTION_CANCEL:
			// A gesture that the system or a parent cancels still ends on a whole page.
			snapToDestination();
			if (mVelocityTracker != null) {
				mVelocityTracker.recycle();
				mVelocityTracker = null;
			}
			mTouchState = TOUCH_STATE_REST;
			break;
		}
		return true;
	}

	// 设置当前的页面
	public void setCurScreen(int curScreen) {
		// Only records the page without scrolling; the next onMeasure scrolls to width times this
		// page.
		this.mCurScreen = curScreen;
	}

	public void setToScreen(int whichScreen) {
		// Clamps and jumps without animation and without calling the page listener.
		whichScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
		mCurScreen = whichScreen;
		scrollTo(whichScreen * getWidth(), 0);
	}

	/**
	 * 
	 * 根据滚动的位置设定当前的位置
	 */
	public void snapToDestination() {
		final int screenWidth = getWidth();
		// Rounds to the nearest page: width 480 and scrollX 1000 give (1000 + 240) / 480 = 2.
		final int whichScreen = (getScrollX() + (screenWidth / 2)) / screenWidth;
		snapToScreen(whichScreen);
	}

	/**
	 * 
	 * 根据页面向左或向右移动
	 * 
	 * @param whichScreen
	 *            目标页面
	 */
	public void snapToScreen(int whichScreen) {
		// Clamps the target; if the view already sits on it, nothing happens, so neither
		// mCurScreen nor the listener changes.
		whichScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
		if (getScrollX() != (whichScreen * getWidth())) {
			final int delta = whichScreen * getWidth() - getScrollX();
			// Duration is twice the distance in milliseconds, so a 480 px move takes 960 ms.
			mScroller.startScroll(getScrollX(), 0, delta, 0, Math.abs(delta) * 2);
			mCurScreen = whichScreen;
			if (pageListener != null)
				pageListener.page(mCurScreen);
			invalidate(); // 进行重新绘图
		}
	}

}
