package com.ixtano.gbz.control;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

/**
 *  用于进度条控制的画进度条，
 *  进度控制在子线程也有效
 */
public class WP_ProgressBarView extends View {
	
	private static final String TAG = "WP_ProgressBarView";
	
	private int mMax;	//最大数
	private int mProgress;	//当前进度
	private int mBarWidth;	//当前进度画布
	
	private long mUiThreadId;
	private Paint mPaint;	//进度条的画笔
	private Rect mRect;	//画布大小
	private RefreshProgressRunnable mRefreshProgressRunnable;
	
	public WP_ProgressBarView(Context context) {
		this(context, null);
	}
	
	public WP_ProgressBarView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public WP_ProgressBarView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		initProgressBarView();
		
		mPaint = new Paint();
		mRect = new Rect();
	}
	
	/**
	 * 进度控制
	 * 
	 * @param progress
	 */
	private synchronized void doRefreshProgress(int progress) {
		// 计算 进度条满时的画布大小
		mBarWidth = (int) ((mMax > 0 ? (float) progress / mMax : 0) * getWidth());
		
		invalidate();
	}
	
	/**
	 * 初始化进度条的控件
	 */
	private void initProgressBarView() {
		
		// Records the constructing thread. Progress set on that thread redraws directly; from any
		// other thread it is posted.
		mUiThreadId = Thread.currentThread().getId();
		mMax = 100;
		mProgress = 0;
		mBarWidth = 0;
	}
	
	/**
	 * 进度控制
	 * 
	 * @param progress
	 */
	private synchronized void refreshProgress(int progress) {
		if (mUiThreadId == Thread.currentThread().getId()) {
			doRefreshProgress(progress);
		} else {
			RefreshProgressRunnable r;
			// A cached runnable is taken out of the cache while it is pending, so two posts never
			// share one instance. run() puts it back afterwards.
			if (mRefreshProgressRunnable != null) {
				// Use a cached instance if possible
				r = mRefreshProgressRunnable;
				mRefreshProgressRunnable = null;
				r.setup(progress);
			} else
				r = new RefreshProgressRunnable(progress);
			post(r);
		}
	}
	
	public int getProgress() {
		return mProgress;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		// 画进度条
		mPaint.setStyle(Paint.Style.FILL);
		// 背景色
		mPaint.setColor(0xffd2f4fe);
		// The background fills the whole view, then a bar mBarWidth pixels wide is drawn over it.
		mRect.set(0, 0, getWidth(), getHeight());
		canvas.drawRect(mRect, mPaint);
		
		// 进度色
		mPaint.setColor(0xff0099cc);
		// 右下方的坐标（宽占总数的百分比，高总是getHeight()）
		mRect.set(0, 0, mBarWidth, getHeight());
		canvas.drawRect(mRect, mPaint);
		
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// A new width refits the bar to the progress already set, e.g. one set before layout.
		doRefreshProgress(mProgress);
	}
	
	/**
	 * 用于异步进度控制
	 * 
	 * @param progress
	 */
	public synchronized void setProgress(int progress) {
		// Progress is clamped to 0..mMax, and an unchanged value skips the redraw. For example,
		// mMax 100 and progress 150 give 100. With width 300, progress 25 draws a 75 px bar.
		int clamped = progress;
		if (clamped < 0) {
			clamped = 0;
		}
		if (clamped > mMax) {
			clamped = mMax;
		}
		if (clamped != mProgress) {
			mProgress = clamped;
			refreshProgress(mProgress);
		}
	}
	
	private class RefreshProgressRunnable implements Runnable {
		private int mProgress;
		
		public RefreshProgressRunnable(int progress) {
			mProgress = progress;
		}
		
		@Override
		public void run() {
			doRefreshProgress(mProgress);
			// Put ourselves back in the cache when we are done
			mRefreshProgressRunnable = this;
		}
		
		public void setup(int progress) {
			mProgress = progress;
		}
	}
	
	
}
