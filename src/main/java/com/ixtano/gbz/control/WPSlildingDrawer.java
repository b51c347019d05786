package com.ixtano.gbz.control;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.ixtano.gbz.R;

/**
 * Results drawer: a handle child and a content child below it, named by the app:handle and
 * app:content attributes.
 * Closed: the handle's top is at the drawer's height less the handle's height plus the bottom
 * offset (callers pass a negative offset to bring it up under their gauge); the content is hidden.
 * Open: the handle's top is at the top offset and the content fills the rest below it.
 * A tap on the handle opens or closes it; a drag moves the handle with the content and on release
 * it stays at the nearer end.
 */
public class WPSlildingDrawer extends ViewGroup {

	public interface OnDrawerOpenListener {
		void onDrawerOpened();
	}

	public interface OnDrawerCloseListener {
		void onDrawerClosed();
	}

	private final int mHandleId;
	private final int mContentId;
	private View mHandle;
	private View mContent;

	private int mTopOffset;
	private int mBottomOffset;
	private boolean mOpen = false;

	/** Current top of the handle; while dragging it follows the finger. */
	private int mHandleTop;
	private boolean mDragging = false;
	private boolean mDownOnHandle = false;
	private float mDownY;
	private int mDownTop;
	private final int mSlop;

	private OnDrawerOpenListener mOnDrawerOpenListener;
	private OnDrawerCloseListener mOnDrawerCloseListener;

	public WPSlildingDrawer(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SlidingDrawer);
		mHandleId = a.getResourceId(R.styleable.SlidingDrawer_handle, 0);
		mContentId = a.getResourceId(R.styleable.SlidingDrawer_content, 0);
		a.recycle();
		mSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mHandle = findViewById(mHandleId);
		mContent = findViewById(mContentId);
		mContent.setVisibility(View.GONE);
		// The handle takes the tap itself, so a finger's tap goes down to it as to any button.
		mHandle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setOpen(!mOpen);
			}
		});
	}

	public void setTopOffset(int topOffset) {
		mTopOffset = topOffset;
		requestLayout();
	}

	public void setBottomOffset(int bottomOffset) {
		mBottomOffset = bottomOffset;
		requestLayout();
	}

	public void setOnDrawerOpenListener(OnDrawerOpenListener listener) {
		mOnDrawerOpenListener = listener;
	}

	public void setOnDrawerCloseListener(OnDrawerCloseListener listener) {
		mOnDrawerCloseListener = listener;
	}

	private int closedTop() {
		return getHeight() - mHandle.getMeasuredHeight() + mBottomOffset;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		measureChild(mHandle, widthMeasureSpec, heightMeasureSpec);
		int contentHeight = Math.max(0, height - mTopOffset - mHandle.getMeasuredHeight());
		mContent.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(contentHeight, MeasureSpec.EXACTLY));
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int handleHeight = mHandle.getMeasuredHeight();
		if (!mDragging) {
			mHandleTop = mOpen ? mTopOffset : closedTop();
		}
		mHandle.layout(0, mHandleTop, mHandle.getMeasuredWidth(), mHandleTop + handleHeight);
		mContent.layout(0, mHandleTop + handleHeight, mContent.getMeasuredWidth(),
				mHandleTop + handleHeight + mContent.getMeasuredHeight());
	}

	/** Shows the drawer open or closed; the listener hears of a change. */
	private void setOpen(boolean open) {
		boolean changed = open != mOpen;
		mOpen = open;
		mContent.setVisibility(open ? View.VISIBLE : View.GONE);
		requestLayout();
		if (changed && open && mOnDrawerOpenListener != null) {
			mOnDrawerOpenListener.onDrawerOpened();
		} else if (changed && !open && mOnDrawerCloseListener != null) {
			mOnDrawerCloseListener.onDrawerClosed();
		}
	}

	/**
	 * A press on the handle is left to the handle (its tap); once the finger has moved further than
	 * the touch slop the drawer takes the gesture over as a drag.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = event.getY();
			mDownTop = mHandle.getTop();
			mDownOnHandle = mDownY >= mDownTop && mDownY < mHandle.getBottom();
			break;
		case MotionEvent.ACTION_MOVE:
			if (mDownOnHandle && Math.abs(event.getY() - mDownY) > mSlop) {
				mDragging = true;
				mContent.setVisibility(View.VISIBLE);
				getParent().requestDisallowInterceptTouchEvent(true);
				return true;
			}
			break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!mDragging) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_MOVE:
			int top = Math.max(mTopOffset, Math.min(closedTop(), mDownTop + (int) (event.getY() - mDownY)));
			mHandle.offsetTopAndBottom(top - mHandleTop);
			mContent.offsetTopAndBottom(top - mHandleTop);
			mHandleTop = top;
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mDragging = false;
			setOpen(mHandleTop - mTopOffset < closedTop() - mHandleTop);
			break;
		}
		return true;
	}
}
