/*
 * Lays its children side by side as full-width pages and lets the user swipe between them, with
 * each page at a scroll offset of page index times view width. Touches first reach
 * onInterceptTouchEvent, which takes over a gesture once it moves sideways past the touch slop.
 * onTouchEvent then drags the content and, on release, picks a page by fling speed or by nearest
 * position. snapToScreen starts a Scroller animation and reports the new page, and computeScroll
 * applies the scroller's position each frame until it finishes. mCurScreen is the page index that
 * onMeasure, the snap methods and the edge checks all read.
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

public class WP_ViewPagesLayout extends ViewGroup {
	/**
	 * Static, so setting it true stops every instance from intercepting touches, which leaves them
	 * to the children.
	 */
	public static boolean isMove = false;
	public interface EndPageListener{
		void OnEndPage(int position);
	}
	public interface PageListener{
		void page(int position);
	}
	
	private int page = 0;
	private VelocityTracker mVelocityTracker;
	/**
	 * Fling speed in pixels per second, matching computeCurrentVelocity(1000) in onTouchEvent; a
	 * release faster than this turns one page instead of snapping to the nearest.
	 */
	private static final int SNAP_VELOCITY = 600;
	private PageListener pageListener;
	private EndPageListener mEndPageListener;
	private static final int TOUCH_STATE_REST = 0;
	private static final int TOUCH_STATE_SCROLLING = 1;
	private int mDefaultScreen = 0;
	private Scroller mScroller;
	private int mCurScreen;
	private int mTouchState = TOUCH_STATE_REST;;
	private int mTouchSlop;
    private float mLastMotionX;
    // 左右滑动延迟最大距离
    private int maxMoveLenght = 150;


	public WP_ViewPagesLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public WP_ViewPagesLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		mScroller = new Scroller(context);
		mCurScreen = mDefaultScreen;

		mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
	}
	@Override
	public void computeScroll() {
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

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// When either static flag is set, the gesture is left to the children and mTouchState is
		// left as it was.
		if(WP_Table_View.isTouch_table){
			return false;
		}
		if(isMove){
			return false;
		}
		final int action = ev.getAction();
		if ((action == MotionEvent.ACTION_MOVE)
				&& (mTouchState != TOUCH_STATE_REST)) {
			return true;
		}

		final float x = ev.getX();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			mLastMotionX = x;
			// A DOWN while a snap animation is still running is taken over at once, so the user
			// can catch the moving page.
			mTouchState = mScroller.isFinished() ? TOUCH_STATE_REST
					: TOUCH_STATE_SCROLLING;
			break;
		case MotionEvent.ACTION_MOVE:
			final int xDiff = (int) Math.abs(mLastMotionX - x);
			if (xDiff > mTouchSlop) {
				mTouchState = TOUCH_STATE_SCROLLING;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mTouchState = TOUCH_STATE_REST;
			break;
		}
		return mTouchState != TOUCH_STATE_REST;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int childLeft = 0;
		final int childCount = getChildCount();

		// GONE children take no space, so a visible child's page index can differ from its child
		// index when an earlier child is gone.
		for (int i = 0; i < childCount; i++) {
			final View childView = getChildAt(i);
			if (childView.getVisibility() != View.GONE) {
				final int childWidth = childView.getMeasuredWidth();
				childView.layout(childLeft, 0, childLeft + childWidth,
						childView.getMeasuredHeight());
				childLeft += childWidth;
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		final int width = MeasureSpec.getSize(widthMeasureSpec);
		final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		// Both sizes must be exact because each child is measured with the parent's own specs and
		// so fills exactly one page.
		if (widthMode != MeasureSpec.EXACTLY) {
			throw new IllegalStateException(
					"ScrollLayout only canmCurScreen run at EXACTLY mode!");
		}
		final int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		if (heightMode != MeasureSpec.EXACTLY) {
			throw new IllegalStateException(
					"ScrollLayout only can run at EXACTLY mode!");
		}		
		final int count = getChildCount();
		for (int i = 0; i < count; i++) {
			getChildAt(i).measure(widthMeasureSpec, heightMeasureSpec);
		}
		// Re-aligns the scroll to the current page after each measure pass, which is also when a
		// setCurScreen call takes effect.
		scrollTo(mCurScreen * width, 0);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Obtained on the first event of a gesture and recycled on ACTION_UP or ACTION_CANCEL.
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(event);
		final int action = event.getAction();
		final float x = event.getX();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			if (!mScroller.isFinished())
				mScroller.abortAnimation();
			mLastMotionX = x;
			break;
		case MotionEvent.ACTION_MOVE:
			int deltaX = (int) (mLastMotionX - x);
			mLastMotionX = x;
			// Example: on a 1080-pixel-wide view the overscroll limit is 540 - 50 = 490 pixels
			// beyond the first or last page.
			maxMoveLenght = this.getWidth()/2 - 50;
			// 当在第一页时到最左端
			if (mCurScreen <= 0 && getScrollX() < -maxMoveLenght) {
				// Past the limit, move events stop scrolling and call OnEndPage on each event
				// instead, so the listener can fire many times in one drag.
				mCurScreen = 0;
				if(mEndPageListener != null){
					mEndPageListener.OnEndPage(mCurScreen);
				}
			}else if(mCurScreen >= getChildCount() - 1  && getScrollX() >getWidth()*(getChildCount() - 1) + maxMoveLenght){// 当在最末页时到最右段
				mCurScreen = getChildCount() - 1;
				if(mEndPageListener != null){
					mEndPageListener.OnEndPage(mCurScreen);
				}
				
			}else{
				scrollBy(deltaX, 0);
			}
			break;
			
		case MotionEvent.ACTION_UP:
			final  VelocityTracker velocityTracker = mVelocityTracker;
			velocityTracker.computeCurrentVelocity(1000);
			int velocityX = (int) velocityTracker.getXVelocity();
			// Positive velocity means the finger moved right, which shows the previous page; at
			// the first or last page a fling falls back to the nearest-page snap.
			if (velocityX > SNAP_VELOCITY && mCurScreen > 0) {
				snapToScreen(mCurScreen - 1);
			} else if (velocityX < -SNAP_VELOCITY
					&& mCurScreen < getChildCount() - 1) {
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
	/**
	 * Only stores the index; the view scrolls there on the next measure, with no animation and no
	 * PageListener call.
	 */
	public void setCurScreen(int curScreen) {
		this.mCurScreen = curScreen;
	}

	public void setEndPageListener(EndPageListener endPageListener){
		this.mEndPageListener = endPageListener;
	}
	public void setPageListener(PageListener pageListener){
		this.pageListener = pageListener;
	
	}
	/**
	 * Clamps to the child range and jumps there with no animation and no PageListener callback.
	 */
	public void setToScreen(int whichScreen) {
		whichScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
		mCurScreen = whichScreen;
		scrollTo(whichScreen * getWidth(), 0);
	}
	
	public void snapToDestination() {
		final int screenWidth = getWidth();
		// Rounds to the nearest page: with width 1080, scrollX 1700 gives (1700 + 540) / 1080 = 2,
		// while scrollX 1500 gives 1.
		final int whichScreen = (getScrollX() + (screenWidth / 2)) / screenWidth;
		snapToScreen(whichScreen);
	}
	
	public void snapToScreen(int whichScreen) {
		whichScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
		// When the view is already aligned nothing happens, so neither mCurScreen nor the
		// PageListener is updated.
		if (getScrollX() != (whichScreen * getWidth())) {
			final int delta = whichScreen * getWidth() - getScrollX();
			// Duration is two milliseconds per pixel, so a 540-pixel move lasts 1080 ms;
			// invalidate then makes computeScroll drive the animation.
			mScroller.startScroll(getScrollX(), 0, delta, 0,
					Math.abs(delta) * 2);
			this.mCurScreen = whichScreen;
			if(pageListener !=null){
				pageListener.page(mCurScreen);
			}
			invalidate();
		}
	}
}
