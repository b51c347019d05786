/*
 * A two-state switch that draws a thumb image at the left or right end, puts the off or on label
 * in the opposite half, and slides a second image across when the state changes. setChecked picks
 * one of two translate animations that onMeasure builds. startAnimation then raises mIsAnimation,
 * and onDraw renders frames from the current animation until it ends, after which it draws the
 * static image again. While an animation runs, setChecked is ignored.
 */
package com.ixtano.gbz.control;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.view.animation.TranslateAnimation;
import android.widget.CompoundButton;

import com.ixtano.gbz.R;
import com.ixtano.gbz.util.DisplayUtil;

/**
 * 自定义支持滑动动画的Switch控件
 */
public class WPSwitch extends CompoundButton {
	private Drawable mBtnStaic = null;
	private Drawable mBtnAnimation = null;
	/**
	 * Default edge offset in dp. The attribute constructor converts it to pixels and copies it
	 * into mPosXPs, which is the value drawing and the animations use.
	 */
	private float mPosX = 14;
	private int mPosXPs = 0;

	private Animation mCurrentAnimation = null;
	private Animation mLeftAnimation = null;
	private Animation mRightAnimation = null;

	private Transformation mTransformation = new Transformation();
	private Boolean mIsAnimation = false;

	private String mOnString = "";
	private String mOffString = "";

	private GestureDetector gestureDetector = null;
	private Rect mStringRect = new Rect();

	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		if (mBtnStaic != null) {
			mBtnStaic.setState(getDrawableState());
			invalidate();
		}
	}

	public Drawable getmBtnStaic() {
		return mBtnStaic;
	}

	public float getmPosX() {
		return mPosX;
	}

	public WPSwitch(Context context) {
		super(context);
	}

	public WPSwitch(Context context, AttributeSet attrs) {
		super(context, attrs);

		TypedArray defaultTypedArray = context.obtainStyledAttributes(attrs, R.styleable.GBZWidget);
		Drawable drawableBtn = defaultTypedArray.getDrawable(R.styleable.GBZWidget_gbz_sic_btn_static);
		if (drawableBtn != null) {
			setmBtnStaic(drawableBtn);
		}

		mBtnAnimation = defaultTypedArray.getDrawable(R.styleable.GBZWidget_gbz_sic_btn_animation);

		mPosX = defaultTypedArray.getDimension(R.styleable.GBZWidget_gbz_pos_x, DisplayUtil.dip2px(getContext(), (int) mPosX));
		mPosXPs = (int) mPosX;
		defaultTypedArray.getResourceId(R.styleable.GBZWidget_gbz_sic_btn_animation, -1);

		String onString = defaultTypedArray.getString(R.styleable.GBZWidget_gbz_sic_on);
		if (onString != null) {
			mOnString = onString;
		}
		String offString = defaultTypedArray.getString(R.styleable.GBZWidget_gbz_sic_off);
		if (offString != null) {
			mOffString = offString;
		}
		defaultTypedArray.recycle();
		// Only this constructor builds the detector and reads the images, so views made with the
		// other two constructors have null images.
		gestureDetector = new GestureDetector(mOnGestureListener);
		setClickable(true);
	}

	public WPSwitch(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Paint paint = getPaint();
		paint.setAntiAlias(true);

		int y = 0;
		int x = 0;

		if (mBtnStaic != null && !mIsAnimation) {
			// A vertical gravity other than top, centre or bottom leaves y at 0.
			switch (getGravity() & Gravity.VERTICAL_GRAVITY_MASK) {
			case Gravity.TOP:
				y = 0;
				break;
			case Gravity.CENTER_VERTICAL:
				y = (getHeight() - mBtnStaic.getIntrinsicHeight()) / 2;
				break;
			case Gravity.BOTTOM:
				y = getHeight() - mBtnStaic.getIntrinsicHeight();
				break;
			}
			String onoffText = null;
			if (isChecked()) {
				x = getWidth() + mPosXPs - mBtnAnimation.getIntrinsicWidth();
				mBtnStaic.setBounds(x, y, getWidth() + mPosXPs, y + mBtnStaic.getIntrinsicHeight());
				onoffText = mOnString;
				paint.getTextBounds(onoffText, 0, onoffText.length(), mStringRect);
				// The label is centred on the three-quarter mark when on and on the quarter mark
				// when off. For example, width 200 and a 40 px wide label give x = 150 - 20 = 130.
				// y is the text baseline, half the text height below the middle.
				x = (getWidth() * 3) / 4 - mStringRect.width() / 2;
				y =  getHeight() / 2 + mStringRect.height() / 2;
			} else {
				mBtnStaic.setBounds(0 - mPosXPs, y, mBtnStaic.getIntrinsicWidth() - mPosXPs, y
						+ mBtnStaic.getIntrinsicHeight());
				onoffText = mOffString;
				paint.getTextBounds(onoffText, 0, onoffText.length(), mStringRect);
				x = (getWidth() / 4 - mStringRect.width() / 2);
				y =  getHeight() / 2 + mStringRect.height() / 2;
			}

			mBtnStaic.draw(canvas);

			canvas.drawText(onoffText, x, y, paint);
		} else if (mIsAnimation) {
			if (mCurrentAnimation != null && mBtnAnimation != null) {

				long now = SystemClock.uptimeMillis();
				// setAnimation resets the animation, which clears its initialized flag, so each
				// run is sized here from the image and from the view width widened by the offsets.
				if (!mCurrentAnimation.isInitialized()) {
					mCurrentAnimation.initialize(mBtnAnimation.getIntrinsicWidth(), mBtnAnimation.getIntrinsicHeight(),
							getWidth() + mPosXPs * 2 + 20, getHeight());
				}

				// While getTransformation returns true, each frame draws the bitmap through the
				// animation's matrix and asks for another draw. Once it returns false, the flag
				// drops and one last invalidate lets the static branch draw the end state.
				if (mCurrentAnimation.getTransformation(now, mTransformation)) {
					Matrix matrix = mTransformation.getMatrix();
					canvas.drawBitmap(((BitmapDrawable) mBtnAnimation).getBitmap(), matrix, paint);
					invalidate();
				} else {
					mIsAnimation = false;
					invalidate();
				}
			}
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// getWidth() is 0 until the first layout, so the animations are built on a later measure
		// pass and then kept; mBtnAnimation must be set by then. This one is used when checking
		// and moves from mPosXPs left of the view to 10 px past the checked resting place. For
		// example, width 120, mPosXPs 28 and image width 80 give a move from -28 to 78.
		if (mLeftAnimation == null && getWidth() > 0) {
			TranslateAnimation translateAnimation = new TranslateAnimation(0 - mPosXPs, getWidth() + mPosXPs
					- mBtnAnimation.getIntrinsicWidth() + 10, 0, 0);
			translateAnimation.setDuration(300);
			translateAnimation.setInterpolator(new AccelerateInterpolator(1f));
			mLeftAnimation = translateAnimation;
			mCurrentAnimation = mLeftAnimation;
		}

		// Used when unchecking: it runs the other way, from the checked position to 10 px beyond
		// the unchecked one.
		if (mRightAnimation == null && getWidth() > 0) {
			TranslateAnimation translateAnimation = new TranslateAnimation(getWidth() + mPosXPs
					- mBtnAnimation.getIntrinsicWidth(), 0 - mPosXPs - 10, 0, 0);
			translateAnimation.setDuration(300);
			translateAnimation.setInterpolator(new AccelerateInterpolator(1f));
			mRightAnimation = translateAnimation;
		}
	}

	@Override
	public void setAnimation(Animation animation) {
		mCurrentAnimation = animation;
		if (animation != null) {
			animation.reset();
		}
	}

	@Override
	public void setChecked(boolean checked) {
		if (mCurrentAnimation != null && mIsAnimation) {
			return;
		}

		super.setChecked(checked);
		// Checking plays mLeftAnimation and unchecking plays mRightAnimation. Before onMeasure has
		// built them both are null, so the state changes with no animation.
		if (checked) {
			mCurrentAnimation = mLeftAnimation;
		} else {
			mCurrentAnimation = mRightAnimation;
		}
		if (mCurrentAnimation != null) {
			startAnimation(mCurrentAnimation);
		}
	}

	public void setmBtnStaic(Drawable mBtnStaic) {
		if (mBtnStaic != null) {
			// The old image is detached and its scheduled frames cancelled before the new one
			// takes this view as its callback. A null argument keeps the current image.
			if (this.mBtnStaic != null) {
				this.mBtnStaic.setCallback(null);
				unscheduleDrawable(this.mBtnStaic);
			}
			mBtnStaic.setCallback(this);
			mBtnStaic.setState(getDrawableState());
			mBtnStaic.setVisible(getVisibility() == VISIBLE, false);
			this.mBtnStaic = mBtnStaic;
			this.mBtnStaic.setState(null);
			setMinHeight(this.mBtnStaic.getIntrinsicHeight());
		}
		refreshDrawableState();
	}

	/**
	 * Only mPosX changes here; drawing and the animations keep reading mPosXPs, which was copied
	 * in the constructor.
	 */
	public void setmPosX(float mPosX) {
		this.mPosX = mPosX;
	}

	@Override
	public void startAnimation(Animation animation) {
		mIsAnimation = true;
		// START_ON_FIRST_FRAME starts the animation clock at the first getTransformation call in
		// onDraw, not at this call.
		animation.setStartTime(Animation.START_ON_FIRST_FRAME);
		setAnimation(animation);
		invalidate();

	}

	/**
	 * onDown returns true so the detector keeps following the gesture. A long press becomes
	 * performLongClick, while taps, scrolls and flings trigger nothing here.
	 */
	private GestureDetector.OnGestureListener mOnGestureListener = new GestureDetector.OnGestureListener() {

		@Override
		public boolean onSingleTapUp(MotionEvent e) {

			return false;
		}

		@Override
		public void onShowPress(MotionEvent e) {

		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			return false;
		}

		@Override
		public void onLongPress(MotionEvent e) {
			performLongClick();
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

			return true;
		}

		@Override
		public boolean onDown(MotionEvent e) {
			return true;
		}
	};
}
