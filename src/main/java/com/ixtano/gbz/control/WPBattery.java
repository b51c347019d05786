/*
 * Draws a battery gauge as a TextView: a LayerDrawable background whose second layer is inset from
 * the left in proportion to the missing charge, and over it either a centred charging icon or the
 * charge as a percentage. setCapacity stores the level and charging flag, then requests layout, so
 * onLayout re-insets the layer, and invalidates, so onDraw redraws the overlay. The background
 * must be a LayerDrawable with at least two layers, or the cast or the inset call fails.
 */
package com.ixtano.gbz.control;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.widget.TextView;

import com.ixtano.gbz.R;

public class WPBattery extends TextView {

	private LayerDrawable mBgImg = null;
	private Drawable mWarnImg = null;
	private Drawable mCharImg = null;
	
	private Boolean mIsCharge = false;
	private int mCapacity = 0;
	private int mThreshold;
	
	private static final int WARN_IMG_ID = 100;
	
	public WPBattery(Context context, AttributeSet attrs) {
		super(context, attrs);
		mBgImg = (LayerDrawable) getBackground();
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.GBZBattery);
		mWarnImg = a.getDrawable(R.styleable.GBZBattery_gbz_battery_warn_drawable);
		mCharImg = a.getDrawable(R.styleable.GBZBattery_gbz_battery_char_drawable);
		// Defaults to 15 when the attribute is absent.
		mThreshold = a.getInt(R.styleable.GBZBattery_gbz_threshold, 15);
		a.recycle();
	}
	
	/**
	 * Reused on each draw so no Rect is allocated per frame for the text.
	 */
	private Rect mStringRect = new Rect();
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

        int w = getWidth();
        int h = getHeight();
		
		Paint paint = getPaint();
		paint.setAntiAlias(true);
		if (mIsCharge) {
			if (mCharImg != null) {
				Rect bounds = new Rect();
				// Centres the icon at its intrinsic size, e.g. a 20 px icon in a 100 px wide view
				// gets left 40.
				bounds.left = w / 2 - mCharImg.getIntrinsicWidth() / 2;
				bounds.top = h / 2 - mCharImg.getIntrinsicHeight() / 2;
				bounds.right = bounds.left + mCharImg.getIntrinsicWidth();
				bounds.bottom = bounds.top + mCharImg.getIntrinsicHeight();
				
				mCharImg.setBounds(bounds);
				mCharImg.draw(canvas);
			}
		} else {
			// Capacity 40 gives "40%"; the doubled percent sign is the format escape for a literal
			// one.
			String text = String.format("%d%%", mCapacity);
			paint.getTextBounds(text, 0, text.length(), mStringRect);
			// Adding half the text height to the centre puts the baseline so the digits sit
			// vertically centred.
			canvas.drawText(text, getWidth() / 2 - mStringRect.width() / 2, getHeight() / 2 + mStringRect.height() / 2, paint);
		}
	}
	
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		int total = getWidth();
		// The hidden part grows as charge falls, out of the width left between the 14 px left and
		// 5 px right insets: width 119 at 40% gives 60, so layer 1 is inset 74 from the left.
		int current = (total - 5 - 5 - 4 - 5) * (100 - mCapacity) / 100;
		mBgImg.setLayerInset(1, 5 + 5 + 4 + current, 5, 5, 5);
		// The layers take a new inset only when their bounds change, so the bounds are set anew.
		Rect bounds = mBgImg.copyBounds();
		mBgImg.setBounds(0, 0, 0, 0);
		mBgImg.setBounds(bounds);
	}

	/**
	 * Capacity is read as a percentage from 0 to 100, which the inset formula in onLayout scales
	 * by.
	 */
	public void setCapacity(int capacity, Boolean isCharge) {
		mCapacity = capacity;
		mIsCharge = isCharge;
		requestLayout();
		invalidate();
	}
}
