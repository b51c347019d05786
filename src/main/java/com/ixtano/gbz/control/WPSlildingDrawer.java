package com.ixtano.gbz.control;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;

import com.ixtano.gbz.R;

/**
 * 抽屉控件：与系统SlidingDrawer相同的手柄/内容结构，读取应用自己的SlidingDrawer属性，
 * 并可在代码中设置上下偏移。
 * Closed: the handle's top (left when horizontal) is at bottomOffset + size - handle size.
 * Open: the handle is at topOffset and the content fills the rest below it.
 */
public class WPSlildingDrawer extends ViewGroup {
	public static final int ORIENTATION_HORIZONTAL = 0;
	public static final int ORIENTATION_VERTICAL = 1;

	private static final int TAP_THRESHOLD = 6;
	private static final float MAXIMUM_TAP_VELOCITY = 100.0f;
	private static final float MAXIMUM_MINOR_VELOCITY = 150.0f;
	private static final float MAXIMUM_MAJOR_VELOCITY = 200.0f;
	private static final float MAXIMUM_ACCELERATION = 2000.0f;
	private static final int VELOCITY_UNITS = 1000;
	private static final int ANIMATION_FRAME_DURATION = 1000 / 60;

	private static final int EXPANDED_FULL_OPEN = -10001;
	private static final int COLLAPSED_FULL_CLOSED = -10002;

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

	private final Rect mFrame = new Rect();
	private boolean mTracking;
	private VelocityTracker mVelocityTracker;

	private boolean mVertical;
	private boolean mExpanded;
	private int mBottomOffset;
	private int mTopOffset;
	private int mHandleHeight;
	private int mHandleWidth;

	private OnDrawerOpenListener mOnDrawerOpenListener;
	private OnDrawerCloseListener mOnDrawerCloseListener;

	private float mAnimatedAcceleration;
	private float mAnimatedVelocity;
	private float mAnimationPosition;
	private long mAnimationLastTime;
	private boolean mAnimating;
	private boolean mAllowSingleTap;
	private boolean mAnimateOnClick;

	private int mTouchDelta;

	private final int mTapThreshold;
	private final int mMaximumTapVelocity;
	private final int mMaximumMinorVelocity;
	private final int mMaximumMajorVelocity;
	private final int mMaximumAcceleration;
	private final int mVelocityUnits;

	private final Runnable mSlidingRunnable = new Runnable() {
		@Override
		public void run() {
			doAnimation();
		}
	};

	public WPSlildingDrawer(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public WPSlildingDrawer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SlidingDrawer, defStyle, 0);

		int orientation = a.getInt(R.styleable.SlidingDrawer_orientation, ORIENTATION_VERTICAL);
		mVertical = orientation == ORIENTATION_VERTICAL;
		mBottomOffset = (int) a.getDimension(R.styleable.SlidingDrawer_bottomOffset, 0.0f);
		mTopOffset = (int) a.getDimension(R.styleable.SlidingDrawer_topOffset, 0.0f);
		mAllowSingleTap = a.getBoolean(R.styleable.SlidingDrawer_allowSingleTap, true);
		mAnimateOnClick = a.getBoolean(R.styleable.SlidingDrawer_animateOnClick, true);

		int handleId = a.getResourceId(R.styleable.SlidingDrawer_handle, 0);
		if (handleId == 0) {
			throw new IllegalArgumentException("The handle attribute is required and must refer "
					+ "to a valid child.");
		}
		int contentId = a.getResourceId(R.styleable.SlidingDrawer_content, 0);
		if (contentId == 0) {
			throw new IllegalArgumentException("The content attribute is required and must refer "
					+ "to a valid child.");
		}
		if (handleId == contentId) {
			throw new IllegalArgumentException("The content and handle attributes must refer "
					+ "to different children.");
		}
		a.recycle();

		mHandleId = handleId;
		mContentId = contentId;

		final float density = getResources().getDisplayMetrics().density;
		mTapThreshold = (int) (TAP_THRESHOLD * density + 0.5f);
		mMaximumTapVelocity = (int) (MAXIMUM_TAP_VELOCITY * density + 0.5f);
		mMaximumMinorVelocity = (int) (MAXIMUM_MINOR_VELOCITY * density + 0.5f);
		mMaximumMajorVelocity = (int) (MAXIMUM_MAJOR_VELOCITY * density + 0.5f);
		mMaximumAcceleration = (int) (MAXIMUM_ACCELERATION * density + 0.5f);
		mVelocityUnits = (int) (VELOCITY_UNITS * density + 0.5f);
	}

	/**
	 * Offset of the closed handle from the drawer's bottom (right) edge, in px; negative values
	 * pull the closed handle up into the drawer.
	 */
	public void setBottomOffset(int bottomOffset) {
		mBottomOffset = bottomOffset;
		requestLayout();
	}

	/**
	 * Offset of the open handle from the drawer's top (left) edge, in px.
	 */
	public void setTopOffset(int topOffset) {
		mTopOffset = topOffset;
		requestLayout();
	}

	public void setOnDrawerOpenListener(OnDrawerOpenListener onDrawerOpenListener) {
		mOnDrawerOpenListener = onDrawerOpenListener;
	}

	public void setOnDrawerCloseListener(OnDrawerCloseListener onDrawerCloseListener) {
		mOnDrawerCloseListener = onDrawerCloseListener;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mHandle = findViewById(mHandleId);
		if (mHandle == null) {
			throw new IllegalArgumentException("The handle attribute must refer to an existing child.");
		}
		mHandle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mAnimateOnClick) {
					animateToggle();
				} else {
					toggle();
				}
			}
		});

		mContent = findViewById(mContentId);
		if (mContent == null) {
			throw new IllegalArgumentException("The content attribute must refer to an existing child.");
		}
		mContent.setVisibility(View.GONE);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
		int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
		int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);

		if (widthSpecMode == MeasureSpec.UNSPECIFIED || heightSpecMode == MeasureSpec.UNSPECIFIED) {
			throw new RuntimeException("WPSlildingDrawer cannot have UNSPECIFIED dimensions");
		}

		final View handle = mHandle;
		measureChild(handle, widthMeasureSpec, heightMeasureSpec);

		if (mVertical) {
			int height = heightSpecSize - handle.getMeasuredHeight() - mTopOffset;
			mContent.measure(MeasureSpec.makeMeasureSpec(widthSpecSize, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(Math.max(0, height), MeasureSpec.EXACTLY));
		} else {
			int width = widthSpecSize - handle.getMeasuredWidth() - mTopOffset;
			mContent.measure(MeasureSpec.makeMeasureSpec(Math.max(0, width), MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(heightSpecSize, MeasureSpec.EXACTLY));
		}

		setMeasuredDimension(widthSpecSize, heightSpecSize);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		final long drawingTime = getDrawingTime();
		final View handle = mHandle;
		drawChild(canvas, handle, drawingTime);

		if (mTracking || mAnimating) {
			// The content follows the handle while it moves.
			canvas.save();
			canvas.translate(mVertical ? 0 : handle.getLeft() - mTopOffset,
					mVertical ? handle.getTop() - mTopOffset : 0);
			drawChild(canvas, mContent, drawingTime);
			canvas.restore();
		} else if (mExpanded) {
			drawChild(canvas, mContent, drawingTime);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		if (mTracking) {
			return;
		}
		final int width = r - l;
		final int height = b - t;

		final View handle = mHandle;
		int childWidth = handle.getMeasuredWidth();
		int childHeight = handle.getMeasuredHeight();
		int childLeft;
		int childTop;

		final View content = mContent;
		if (mVertical) {
			childLeft = (width - childWidth) / 2;
			childTop = mExpanded ? mTopOffset : height - childHeight + mBottomOffset;
			content.layout(0, mTopOffset + childHeight, content.getMeasuredWidth(),
					mTopOffset + childHeight + content.getMeasuredHeight());
		} else {
			childLeft = mExpanded ? mTopOffset : width - childWidth + mBottomOffset;
			childTop = (height - childHeight) / 2;
			content.layout(mTopOffset + childWidth, 0,
					mTopOffset + childWidth + content.getMeasuredWidth(), content.getMeasuredHeight());
		}

		handle.layout(childLeft, childTop, childLeft + childWidth, childTop + childHeight);
		mHandleHeight = handle.getHeight();
		mHandleWidth = handle.getWidth();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		final int action = event.getAction();
		float x = event.getX();
		float y = event.getY();

		final Rect frame = mFrame;
		final View handle = mHandle;
		handle.getHitRect(frame);
		if (!mTracking && !frame.contains((int) x, (int) y)) {
			return false;
		}

		if (action == MotionEvent.ACTION_DOWN) {
			mTracking = true;
			handle.setPressed(true);
			// Must be called before prepareTracking()
			prepareContent();

			if (mVertical) {
				final int top = mHandle.getTop();
				mTouchDelta = (int) y - top;
				prepareTracking(top);
			} else {
				final int left = mHandle.getLeft();
				mTouchDelta = (int) x - left;
				prepareTracking(left);
			}
			mVelocityTracker.addMovement(event);
		}
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mTracking) {
			mVelocityTracker.addMovement(event);
			final int action = event.getAction();
			switch (action) {
			case MotionEvent.ACTION_MOVE:
				moveHandle((int) (mVertical ? event.getY() : event.getX()) - mTouchDelta);
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL: {
				final VelocityTracker velocityTracker = mVelocityTracker;
				velocityTracker.computeCurrentVelocity(mVelocityUnits);

				float yVelocity = velocityTracker.getYVelocity();
				float xVelocity = velocityTracker.getXVelocity();
				boolean negative;
				if (mVertical) {
					negative = yVelocity < 0;
					xVelocity = Math.min(Math.abs(xVelocity), mMaximumMinorVelocity);
				} else {
					negative = xVelocity < 0;
					yVelocity = Math.min(Math.abs(yVelocity), mMaximumMinorVelocity);
				}
				float velocity = (float) Math.hypot(xVelocity, yVelocity);
				if (negative) {
					velocity = -velocity;
				}

				final int position = mVertical ? mHandle.getTop() : mHandle.getLeft();
				final int size = mVertical ? getBottom() - getTop() - mHandleHeight
						: getRight() - getLeft() - mHandleWidth;
				// A tap: slow release with the handle still at (or near) its resting place.
				boolean atRest = (mExpanded && position < mTapThreshold + mTopOffset)
						|| (!mExpanded && position > mBottomOffset + size - mTapThreshold);
				if (Math.abs(velocity) < mMaximumTapVelocity && atRest && mAllowSingleTap) {
					playSoundEffect(SoundEffectConstants.CLICK);
					if (mExpanded) {
						animateClose(position);
					} else {
						animateOpen(position);
					}
				} else {
					performFling(position, velocity, false);
				}
				break;
			}
			}
		}
		return mTracking || mAnimating || super.onTouchEvent(event);
	}

	private void animateToggle() {
		if (!mExpanded) {
			prepareContent();
			animateOpen(mVertical ? mHandle.getTop() : mHandle.getLeft());
		} else {
			prepareContent();
			animateClose(mVertical ? mHandle.getTop() : mHandle.getLeft());
		}
	}

	private void toggle() {
		if (!mExpanded) {
			openDrawer();
		} else {
			closeDrawer();
		}
		invalidate();
		requestLayout();
	}

	private void animateClose(int position) {
		prepareTracking(position);
		performFling(position, mMaximumAcceleration, true);
	}

	private void animateOpen(int position) {
		prepareTracking(position);
		performFling(position, -mMaximumAcceleration, true);
	}

	/**
	 * Positive acceleration moves the handle toward the closed end, negative toward the open end.
	 */
	private void performFling(int position, float velocity, boolean always) {
		mAnimationPosition = position;
		mAnimatedVelocity = velocity;

		if (mExpanded) {
			if (always || (velocity > mMaximumMajorVelocity
					|| (position > mTopOffset + (mVertical ? mHandleHeight : mHandleWidth)
					&& velocity > -mMaximumMajorVelocity))) {
				// Moved far or fast enough toward the closed end: close.
				mAnimatedAcceleration = mMaximumAcceleration;
				if (velocity < 0) {
					mAnimatedVelocity = 0;
				}
			} else {
				// Back to the open position.
				mAnimatedAcceleration = -mMaximumAcceleration;
				if (velocity > 0) {
					mAnimatedVelocity = 0;
				}
			}
		} else {
			if (!always && (velocity > mMaximumMajorVelocity
					|| (position > (mVertical ? getHeight() : getWidth()) / 2
					&& velocity > -mMaximumMajorVelocity))) {
				// Not pulled far or fast enough: back to the closed position.
				mAnimatedAcceleration = mMaximumAcceleration;
				if (velocity < 0) {
					mAnimatedVelocity = 0;
				}
			} else {
				// Open.
				mAnimatedAcceleration = -mMaximumAcceleration;
				if (velocity > 0) {
					mAnimatedVelocity = 0;
				}
			}
		}

		mAnimationLastTime = SystemClock.uptimeMillis();
		mAnimating = true;
		removeCallbacks(mSlidingRunnable);
		postDelayed(mSlidingRunnable, ANIMATION_FRAME_DURATION);
		stopTracking();
	}

	private void prepareTracking(int position) {
		mTracking = true;
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		boolean opening = !mExpanded;
		if (opening) {
			mAnimatedAcceleration = mMaximumAcceleration;
			mAnimatedVelocity = mMaximumMajorVelocity;
			mAnimationPosition = mBottomOffset + (mVertical ? getHeight() - mHandleHeight
					: getWidth() - mHandleWidth);
			moveHandle((int) mAnimationPosition);
			mAnimating = true;
			removeCallbacks(mSlidingRunnable);
			mAnimationLastTime = SystemClock.uptimeMillis();
		} else {
			if (mAnimating) {
				mAnimating = false;
				removeCallbacks(mSlidingRunnable);
			}
			moveHandle(position);
		}
	}

	private void moveHandle(int position) {
		final View handle = mHandle;
		if (mVertical) {
			final int closedTop = mBottomOffset + getBottom() - getTop() - mHandleHeight;
			final int top = handle.getTop();
			if (position == EXPANDED_FULL_OPEN) {
				handle.offsetTopAndBottom(mTopOffset - top);
			} else if (position == COLLAPSED_FULL_CLOSED) {
				handle.offsetTopAndBottom(closedTop - top);
			} else {
				int deltaY = position - top;
				if (position < mTopOffset) {
					deltaY = mTopOffset - top;
				} else if (deltaY > closedTop - top) {
					deltaY = closedTop - top;
				}
				handle.offsetTopAndBottom(deltaY);
			}
		} else {
			final int closedLeft = mBottomOffset + getRight() - getLeft() - mHandleWidth;
			final int left = handle.getLeft();
			if (position == EXPANDED_FULL_OPEN) {
				handle.offsetLeftAndRight(mTopOffset - left);
			} else if (position == COLLAPSED_FULL_CLOSED) {
				handle.offsetLeftAndRight(closedLeft - left);
			} else {
				int deltaX = position - left;
				if (position < mTopOffset) {
					deltaX = mTopOffset - left;
				} else if (deltaX > closedLeft - left) {
					deltaX = closedLeft - left;
				}
				handle.offsetLeftAndRight(deltaX);
			}
		}
		invalidate();
	}

	private void prepareContent() {
		if (mAnimating) {
			return;
		}
		// Something changed in the content, we need to honor the layout request before drawing it
		// while it moves.
		final View content = mContent;
		if (content.isLayoutRequested()) {
			if (mVertical) {
				final int childHeight = mHandleHeight;
				int height = getBottom() - getTop() - childHeight - mTopOffset;
				content.measure(MeasureSpec.makeMeasureSpec(getRight() - getLeft(), MeasureSpec.EXACTLY),
						MeasureSpec.makeMeasureSpec(Math.max(0, height), MeasureSpec.EXACTLY));
				content.layout(0, mTopOffset + childHeight, content.getMeasuredWidth(),
						mTopOffset + childHeight + content.getMeasuredHeight());
			} else {
				final int childWidth = mHandle.getWidth();
				int width = getRight() - getLeft() - childWidth - mTopOffset;
				content.measure(MeasureSpec.makeMeasureSpec(Math.max(0, width), MeasureSpec.EXACTLY),
						MeasureSpec.makeMeasureSpec(getBottom() - getTop(), MeasureSpec.EXACTLY));
				content.layout(childWidth + mTopOffset, 0,
						mTopOffset + childWidth + content.getMeasuredWidth(), content.getMeasuredHeight());
			}
		}
		content.getViewTreeObserver().dispatchOnPreDraw();
		// While moving, the content is drawn by dispatchDraw, not as a normal child.
		content.setVisibility(View.GONE);
	}

	private void stopTracking() {
		mHandle.setPressed(false);
		mTracking = false;
		if (mVelocityTracker != null) {
			mVelocityTracker.recycle();
			mVelocityTracker = null;
		}
	}

	private void doAnimation() {
		if (mAnimating) {
			incrementAnimation();
			if (mAnimationPosition >= mBottomOffset + (mVertical ? getHeight() : getWidth()) - 1) {
				mAnimating = false;
				closeDrawer();
			} else if (mAnimationPosition < mTopOffset) {
				mAnimating = false;
				openDrawer();
			} else {
				moveHandle((int) mAnimationPosition);
				postDelayed(mSlidingRunnable, ANIMATION_FRAME_DURATION);
			}
		}
	}

	private void incrementAnimation() {
		long now = SystemClock.uptimeMillis();
		float t = (now - mAnimationLastTime) / 1000.0f; // s
		final float position = mAnimationPosition;
		final float v = mAnimatedVelocity; // px/s
		final float a = mAnimatedAcceleration; // px/s/s
		mAnimationPosition = position + (v * t) + (0.5f * a * t * t); // px
		mAnimatedVelocity = v + (a * t); // px/s
		mAnimationLastTime = now;
	}

	private void closeDrawer() {
		moveHandle(COLLAPSED_FULL_CLOSED);
		mContent.setVisibility(View.GONE);
		if (!mExpanded) {
			return;
		}
		mExpanded = false;
		if (mOnDrawerCloseListener != null) {
			mOnDrawerCloseListener.onDrawerClosed();
		}
	}

	private void openDrawer() {
		moveHandle(EXPANDED_FULL_OPEN);
		mContent.setVisibility(View.VISIBLE);
		if (mExpanded) {
			return;
		}
		mExpanded = true;
		if (mOnDrawerOpenListener != null) {
			mOnDrawerOpenListener.onDrawerOpened();
		}
	}
}
