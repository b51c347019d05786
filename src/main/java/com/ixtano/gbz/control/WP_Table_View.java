/*
 * Draws a horizontally scrollable traffic chart with a total line, up and down lines, an average
 * line, a dashed grid and labelled axes. setTableViewData turns TrafficItem values into pixel
 * points: it picks a unit and a rounded Y step from the largest day, scales each value to the
 * table height, then the setters shift by offset and flip Y into canvas coordinates. onDraw paints
 * the grid and lines once into a cached bitmap, which is rebuilt only after setTableViewData
 * clears isInited, and then draws the axes over it on every frame so they stay fixed while the
 * content scrolls. Dragging scrolls within limits set by the parent's size, which is read on the
 * first draw, and a Scroller animates the view back when it is released past an edge.
 */
package com.ixtano.gbz.control;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Scroller;

import com.ixtano.gbz.data.TrafficItem;
import com.ixtano.gbz.util.AppManagerUtil;
import com.ixtano.gbz.util.DisplayUtil;
import com.ixtano.gbz.util.FloatPoint;

import java.util.ArrayList;
import java.util.List;

public class WP_Table_View extends View {
	/**
	 * These lists hold canvas coordinates once a setter has converted them; each setter changes
	 * the given FloatPoint objects in place.
	 */
	private List<FloatPoint> upPoints;
	private List<FloatPoint> downPoints;
	private List<FloatPoint> totalPoints;
	private FloatPoint averagePoint;// 平均线
	/**
	 * Both are recalculated in onDraw from the view size before the grid is drawn, so these
	 * starting values only last until the first bitmap build.
	 */
	private int mColumnWidth = 34;/* 算出X轴每个刻度的跨度 */
	private int mRowHeight = 30;/* 算出Y轴每个刻度的高度 */
	private Scroller mScroller;
	static final boolean DEBUG = true;
	public static final float TABLE_SCALE = 1.05f;// 最大值的时候，表格上升比例

	/**
	 * Zero until the first onDraw, so the scroll bounds and scrollXTo give parent-independent
	 * results before then.
	 */
	private int parent_h, parent_w;// 父容器宽高

	private int X_count = 33;// 表格X轴段数
	private int Y_count = 5;// 表格y轴段数

	/**
	 * Size of one horizontal grid row, counted in the unit shown in midleLine_mb.
	 */
	private int YDdivisionValue = 1;// Y轴分割线默认值

	private int totalLineColor = 0xFF31AEDE;
	private int upLineColor = 0xFFFFAA33;
	private int downLineColor = 0xFF99CC77;
	private int averageLineColor = 0xFFFF6333;
	private int DottedLineColor = 0xff333333;
	private int tablebBgColor = 0xFFFFFFFF;

	private int view_bg = 0xfff2f2f2;
	private int wordcolor = 0xff666666;
	private float totalLine_w = DisplayUtil.dip2px(getContext(), 3);
	private float otherLine_w = DisplayUtil.dip2px(getContext(), 2);

	/* 定位线上的数值（如 100KB） */
	private String CurrentTrafficValue = "3MB";

	private int CurrentTxtSize = 16;

	/**
	 * Static, so the value is shared by every instance; it is true while a finger is down on the
	 * chart.
	 */
	public static boolean isTouch_table = false;

	/* 定位点距离表格距离 */
	private int CurrentLine_h = 20;

	private int XYLineColor = 0xff333333;

	// MB
	private String midleLine_mb = "MB";
	private String midleLine_day = "天";
	private int midleLine_size = 12;

	/**
	 * Pixel margin left of and below the table, holding the axis labels; every conversion below
	 * adds or subtracts it.
	 */
	private int offset = 40;
	private float touch_down_x = 0;
	private float touch_down_y = 0;

	public WP_Table_View(Context context) {
		super(context);
		initData(context);
	}

	public WP_Table_View(Context context, AttributeSet attrs) {
		super(context, attrs);
		initData(context);
	}

	public WP_Table_View(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initData(context);
	}

	/**
	 * Adds the current horizontal scroll so a shape drawn on the view canvas each frame stays in
	 * the same screen place; with no scroll the result is value + offset.
	 */
	private int convertRelativeTableX(int value) {
		return getScrollX() != 0 ? value + offset + getScrollX() : value
				+ offset;
	}

	/**
	 * Same idea for Y, but measured against first_scrollY, the vertical scroll set on the first
	 * draw, so only the change from that baseline is added.
	 */
	private float convertRelativeTableY(float value) {
		return getScrollY() != first_scrollY ? convertY(value) - offset
				- first_scrollY + getScrollY() : convertY(value) - offset;

	}

	private float convertTableX(float value) {
		return value + offset;
	}

	/**
	 * Example: height 400, offset 40, value 100 gives 400 - 100 - 40 = 260, so table Y grows
	 * upward from the X axis.
	 */
	private float convertTableY(float value) {
		return convertY(value) - offset;
	}

	/**
	 * Before layout getHeight() is 0, so the height from the layout params is used instead.
	 */
	private float convertY(float value) {
		return getHeight() > 0 ? getHeight() - value : getLayoutParams().height
				- value;
	}

	// 画上平均线
	private void drawAverageLine(Canvas canvas, FloatPoint beginPoint) {
		// Only the y of beginPoint sets the line's height; it runs from beginPoint.x to the right
		// edge.
		if (beginPoint != null) {
			Paint paint = new Paint();
			paint.setColor(averageLineColor);
			paint.setStyle(Style.STROKE);
			paint.setStrokeWidth(otherLine_w);
			canvas.drawLine(beginPoint.x, beginPoint.y, getWidth(), beginPoint.y,
					paint);
		}
	}

	private void drawDottedLine(Canvas canvas, FloatPoint bPoint,
			FloatPoint ePoint) {
		Paint paint = new Paint();
		paint.setStyle(Style.STROKE);
		paint.setColor(DottedLineColor);
		Path path = new Path();
		path.moveTo(bPoint.x, bPoint.y);
		path.lineTo(ePoint.x, ePoint.y);
		// Dashes of 5 px on and 5 px off, with a phase of 1.
		paint.setPathEffect(new DashPathEffect(new float[] { 5, 5, 5, 5 }, 1));
		canvas.drawPath(path, paint);

	}

	/**
	 * 画上下行连线
	 * 
	 * @param canvas
	 * @param upPoints
	 *            上行点坐标
	 * @param downPoints
	 *            下行点坐标
	 */
	private void drawDownUpLine(Canvas canvas, List<FloatPoint> upPoints,
			List<FloatPoint> downPoints) {
		// Each segment is its own moveTo/lineTo pair; the loop stops one short so index i + 1
		// exists, and a list of 0 or 1 point draws nothing. The same Path is reset before the down
		// list.
		Path path = new Path();
		Paint paint = new Paint();
		paint.setStyle(Style.STROKE);
		paint.setColor(upLineColor);
		paint.setAntiAlias(true);
		paint.setStrokeWidth(otherLine_w);
		if (upPoints != null) {
			for (int i = 0; i < upPoints.size(); i++) {
				if (i == upPoints.size() - 1) {
					break;
				}
				path.moveTo(upPoints.get(i).x, upPoints.get(i).y);
				path.lineTo(upPoints.get(i + 1).x, upPoints.get(i + 1).y);
			}

			canvas.drawPath(path, paint);
		}

		paint.setColor(downLineColor);
		if (downPoints != null) {
			path.reset();
			for (int i = 0; i < downPoints.size(); i++) {
				if (i == downPoints.size() - 1) {
					break;
				}
				path.moveTo(downPoints.get(i).x, downPoints.get(i).y);
				path.lineTo(downPoints.get(i + 1).x, downPoints.get(i + 1).y);
			}
			canvas.drawPath(path, paint);
		}
	}

	/**
	 * Strokes the connecting line, then draws a filled 10 px dot at each point; the last point
	 * instead gets a hollow ring and the CurrentTrafficValue label above it.
	 */
	private void drawPointLine(Canvas canvas, List<FloatPoint> totalPoints_) {
		if (totalPoints_ != null) {
			Path path = new Path();
			Paint paint = new Paint();
			paint.setColor(totalLineColor);
			paint.setStyle(Style.STROKE);
			paint.setStrokeWidth(totalLine_w);
			paint.setAntiAlias(true);
			for (int i = 0; i < totalPoints_.size(); i++) {
				if (i == totalPoints_.size() - 1) {
					break;
				}
				path.moveTo(totalPoints_.get(i).x, totalPoints_.get(i).y);
				path.lineTo(totalPoints_.get(i + 1).x, totalPoints_.get(i + 1).y);
			}
			canvas.drawPath(path, paint);

			paint.setStyle(Style.FILL);
			for (int i = 0; i < totalPoints_.size(); i++) {
				if (i == totalPoints_.size() - 1) {
					paint.setStyle(Style.STROKE);
					Paint tPaint = new Paint();
					tPaint.setColor(wordcolor);
					tPaint.setTextSize(CurrentTxtSize);
					float textY = totalPoints_.get(i).y - CurrentLine_h;
					// Keeps the label from leaving the top: size 16 gives a minimum baseline of 16
					// * 3 / 2 = 24.
					if (textY < CurrentTxtSize * 3 / 2) {
						textY = CurrentTxtSize * 3 / 2;
					}
					// length() / 2 is integer division: "3MB" gives 1 * 16, so the text starts 16
					// px left of the point.
					canvas.drawText(CurrentTrafficValue,
							(totalPoints_.get(i).x - CurrentTrafficValue
									.length() / 2 * CurrentTxtSize), textY,
							tPaint);
					// Filling with the table colour first hides the line under the ring, then the
					// outline is stroked.
					paint.setStyle(Style.FILL);
					paint.setColor(tablebBgColor);
					canvas.drawCircle(totalPoints_.get(i).x,
							totalPoints_.get(i).y, 10, paint);
					paint.setStyle(Style.STROKE);
					paint.setColor(totalLineColor);
					canvas.drawCircle(totalPoints_.get(i).x,
							totalPoints_.get(i).y, 10, paint);

				} else {
					canvas.drawCircle(totalPoints_.get(i).x,
							totalPoints_.get(i).y, 10, paint);
				}
			}
		}

	}

	/**
	 * Vertical dashes go from half the text size below the top down to the X axis; horizontal
	 * dashes start at the axis itself (i = 0) and step up by mRowHeight.
	 */
	private void drawTableBg(Canvas canvas) {
		/* 绘制表格X轴虚线 */
		for (int i = 0; i < X_count; i++) {
			FloatPoint start = new FloatPoint();
			start.x = offset + mColumnWidth * i;
			start.y = CurrentTxtSize / 2;
			FloatPoint en = new FloatPoint();
			en.x = offset + mColumnWidth * i;
			en.y = getHeight() - offset;
			drawDottedLine(canvas, start, en);
		}
		/* 绘制表格Y轴虚线 */
		for (int i = 0; i < Y_count; i++) {
			float h = offset + mRowHeight * i;
			FloatPoint start = new FloatPoint();
			start.y = convertY(h);
			start.x = offset;
			FloatPoint en = new FloatPoint();
			en.y = convertY(h);
			en.x = getWidth();
			drawDottedLine(canvas, start, en);
		}
	}

	/**
	 * Drawn directly on the view canvas after the bitmap, using the relative conversions so the
	 * margins and axes stay put while the content scrolls under them.
	 */
	private void drawXYLine(Canvas canvas) {
		/* 画上表格上面 */
		Paint paint = new Paint();
		paint.setColor(view_bg);
		paint.setStyle(Style.FILL);
		// Paints the left margin and then the bottom margin in the view background, covering the
		// bitmap content that has scrolled into them.
		canvas.drawRect(convertRelativeTableX(-offset),
				convertRelativeTableY(getHeight()), convertRelativeTableX(0),
				convertRelativeTableY(0), paint);
		canvas.drawRect(convertRelativeTableX(-offset),
				convertRelativeTableY(0), convertRelativeTableX(getWidth()),
				convertRelativeTableY(-offset), paint);

		/* 绘制X轴和Y轴 */
		Paint axisPaint = new Paint();
		axisPaint.setColor(XYLineColor);
		axisPaint.setStyle(Style.STROKE);
		axisPaint.setStrokeWidth(2);
		Path path = new Path();
		path.moveTo(convertRelativeTableX(0), convertRelativeTableY(0));
		path.lineTo(convertRelativeTableX(getWidth()),
				convertRelativeTableY(0));
		canvas.drawPath(path, axisPaint);
		path.reset();

		// Top border of the table, placed from the parent height so it matches the visible area.
		path.moveTo(convertRelativeTableX(0), convertRelativeTableY(parent_h
				- offset - CurrentTxtSize / 2));
		path.lineTo(convertRelativeTableX(getWidth()),
				convertRelativeTableY(parent_h - offset - CurrentTxtSize / 2));
		canvas.drawPath(path, axisPaint);

		Paint textPaint = new Paint();
		textPaint.setColor(wordcolor);
		textPaint.setTextSize(CurrentTxtSize);

		/* 绘制X轴刻度 */
		for (int i = 1; i < X_count - 1; i++) {
			if (i < 10) {
				canvas.drawText("0" + i, convertTableX((mColumnWidth) * (i))
						- (CurrentTxtSize / 2),
						convertRelativeTableY(-20), textPaint);
			} else {
				canvas.drawText(i + "", convertTableX((mColumnWidth) * (i))
						- (CurrentTxtSize / 2),
						convertRelativeTableY(-20), textPaint);
			}
		}
		path.reset();
		path.moveTo(convertRelativeTableX(0), convertRelativeTableY(0));
		path.lineTo(convertRelativeTableX(0),
				convertRelativeTableY(getTableHeight()));
		canvas.drawPath(path, axisPaint);

		path.reset();
		// Right border at the parent's visible width, pinned like the left axis.
		path.moveTo(convertRelativeTableX(parent_w - offset),
				convertRelativeTableY(0));
		path.lineTo(convertRelativeTableX(parent_w - offset),
				convertRelativeTableY(getTableHeight()));
		canvas.drawPath(path, axisPaint);

		// 绘制Y轴刻度和轴值
		textPaint.setTextAlign(Paint.Align.RIGHT);
		// Labels are YDdivisionValue times the row number, e.g. step 2 gives 2, 4, 6, 8, 10; they
		// are right-aligned 5 px left of the axis and lowered by half the text size to centre on
		// each line.
		for (int i = 1; i <= Y_count; i++) {
			canvas.drawText((YDdivisionValue * i) + "",
					convertRelativeTableX(-5),
					convertTableY(mRowHeight * (i)) + (CurrentTxtSize / 2),
					textPaint);
		}
		// 绘制Y轴左侧
		paint.setColor(view_bg);
		paint.setStyle(Style.FILL);
		canvas.drawRect(convertRelativeTableX(-offset),
				convertRelativeTableY(0), convertRelativeTableX(0),
				convertRelativeTableY(-offset), paint);

		paint.setColor(XYLineColor);
		paint.setStyle(Style.STROKE);
		Path p_x = new Path();
		p_x.moveTo(convertRelativeTableX(-offset), convertRelativeTableY(0));
		p_x.lineTo(convertRelativeTableX(0), convertRelativeTableY(0));
		canvas.drawPath(p_x, paint);

		Path p_y = new Path();
		p_y.moveTo(convertRelativeTableX(0), convertRelativeTableY(0));
		p_y.lineTo(convertRelativeTableX(0),
				convertRelativeTableY(0 - offset));
		canvas.drawPath(p_y, paint);

		Path p_left = new Path();
		p_left.moveTo(convertRelativeTableX(0), convertRelativeTableY(0));
		p_left.lineTo(convertRelativeTableX(-offset),
				convertRelativeTableY(-offset));
		canvas.drawPath(p_left, paint);

		paint.setTextSize(midleLine_size);
		paint.setColor(wordcolor);
		canvas.drawText(midleLine_day, convertRelativeTableX(-offset / 4)
				- midleLine_size,
				convertRelativeTableY(-(int) (offset * 0.75f))
						+ (CurrentTxtSize / 2), paint);
		canvas.drawText(midleLine_mb, convertRelativeTableX(-(int) (offset * 0.5f))
				- midleLine_size,
				convertRelativeTableY(-offset / 4) + (CurrentTxtSize / 2),
				paint);
	}

	/**
	 * Logs under the class's simple name only when DEBUG is set.
	 */
	void testLog(String msg) {
		if (DEBUG) {
			Log.i(getClass().getSimpleName(), msg);
		}
	}

	/**
	 * Vertical scroll applied on the first draw; baseline for convertRelativeTableY and the
	 * vertical drag limits.
	 */
	private int first_scrollY = 0;

	private void initData(Context context) {
		mScroller = new Scroller(context);
		setDuplicateParentStateEnabled(false);
	}

	/**
	 * How far in pixels a drag may go past either edge before movement stops.
	 */
	private int moveDistance = 200;

	/**
	 * Allowed range is -moveDistance to (view width - parent width) + moveDistance; e.g. width
	 * 1122 and parent 480 allow -200 to 842.
	 */
	private boolean isTouchBoundByDistanceX(int distance) {
		if (distance < -moveDistance
				|| distance > getWidth() - parent_w + moveDistance) {
			return true;
		}
		return false;
	}

	/**
	 * Same check for Y, centred on first_scrollY and using the height difference.
	 */
	private boolean isTouchBoundByDistanceY(int distance) {
		if (distance > first_scrollY + moveDistance
				|| distance < first_scrollY - getHeight() + parent_h
						- moveDistance) {
			return true;
		}
		return false;
	}

	/**
	 * Only a horizontal correction is animated (dy is 0); duration is (int)|dx * 0.5| * 2 ms, so
	 * dx -150 takes 150 ms.
	 */
	private void moveViewBack() {
		int shouldX = 0;
		if (getScrollX() < 0) {
			shouldX = 0 - getScrollX();
		}
		if (getScrollX() > getWidth() - parent_w) {
			shouldX = getWidth() - getScrollX() - parent_w;
		}
		if (getScrollX() < 0 || getScrollY() > first_scrollY
				|| getScrollY() < first_scrollY - getHeight() + parent_h
				|| getScrollX() > getWidth() - parent_w) {
			mScroller.startScroll(getScrollX(), getScrollY(), shouldX, 0,
					(int) Math.abs(shouldX * 0.5f) * 2);
			invalidate();
		}
	}

	/**
	 * Called by the framework during drawing; scrollTo invalidates the view, so this runs again
	 * each frame until the Scroller finishes.
	 */
	@Override
	public void computeScroll() {
		// 判断Scroller是否执行完毕
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
		}
	}

	public FloatPoint getAveragePoint() {
		return averagePoint;
	}

	public String getCurrentTrafficValue() {
		return CurrentTrafficValue;
	}

	public int getCurrentTxtSize() {
		return CurrentTxtSize;
	}

	public List<FloatPoint> getDownPoints() {
		return downPoints;
	}

	public String getMidleLine_mb() {
		return midleLine_mb;
	}

	public int getOffset() {
		return offset;
	}

	// 表格高度
	public int getTableHeight() {
		// Negative before layout, when getHeight() is still 0; setTableViewData relies on that to
		// fall back to layout params.
		return getHeight() - offset - CurrentTxtSize / 2;
	}

	public List<FloatPoint> getTotalPoints() {
		return totalPoints;
	}

	public List<FloatPoint> getUpPoints() {
		return upPoints;
	}

	public int getX_count() {
		return X_count;
	}

	public float getYDdivisionValue() {
		return YDdivisionValue;
	}

	public int getY_count() {
		return Y_count;
	}

	private boolean firstInit = true;

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// On the first draw, reads the parent's size and scrolls down by the height difference so
		// the bottom of the chart, where the axis is, is visible.
		if (firstInit) {
			firstInit = false;
			ViewGroup parent = (ViewGroup) getParent();
			parent_h = parent.getHeight();
			parent_w = parent.getWidth();
			scrollBy(0, getHeight() - parent_h);
			first_scrollY = getScrollY();

		}
		// Rebuilds when setTableViewData has cleared isInited; row and column sizes must be
		// updated before the grid and before scrollXTo, which centres on xPosition using
		// mColumnWidth.
		if (bitmap == null || !isInited) {
			bitmap = Bitmap.createBitmap(getWidth(), getHeight(),
					Bitmap.Config.ARGB_8888);
			Canvas bitmapCanvas = new Canvas(bitmap);

			Paint bgpaint = new Paint();
			bgpaint.setColor(tablebBgColor);
			bgpaint.setStyle(Style.FILL);
			bitmapCanvas.drawRect(offset, CurrentTxtSize / 2, getWidth(),
					getHeight() - offset, bgpaint);
			mRowHeight = getTableHeight() / Y_count;// 算出Y轴每个刻度的高度
			mColumnWidth = getWidth() / X_count;
			drawTableBg(bitmapCanvas);
			drawAverageLine(bitmapCanvas, averagePoint);
			drawDownUpLine(bitmapCanvas, upPoints, downPoints);
			drawPointLine(bitmapCanvas, totalPoints);
			scrollXTo(xPosition);
			isInited = true;
		}
		if (bitmap != null) {
			canvas.drawBitmap(bitmap, 0, 0, null);
		}
		// Axes are redrawn every frame because their position depends on the current scroll.
		drawXYLine(canvas);

	}

	private Bitmap bitmap = null;
	private boolean isInited = false;

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	/**
	 * Adds h to each point's y until it meets the first point with y > 0, then stops and leaves
	 * that point and the rest as they are.
	 */
	void onMeasureHeight(List<FloatPoint> points, int h) {
		if (points != null) {
			for (FloatPoint point : points) {
				if (point.y > 0) {
					return;
				}
				point.y = h + point.y;
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		float x = event.getX();
		float y = event.getY();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			if (!mScroller.isFinished()) {
				mScroller.abortAnimation();
			}
			testLog("scrollX:" + getScrollX());
			touch_down_x = x;
			touch_down_y = y;
			isTouch_table = true;
			break;
		case MotionEvent.ACTION_MOVE:
			int diffX = getScrollX() + (int) (touch_down_x - x);
			int diffY = getScrollY() + (int) (touch_down_y - y);
			if (!isTouchBoundByDistanceX(diffX)) {// 还没达边界
				diffX = (int) (touch_down_x - x);
				touch_down_x = x;
			} else {
				diffX = 0;
			}
			if (!isTouchBoundByDistanceY(diffY)) {// 还没达边界
				touch_down_y = y;
			}
			if (diffX != 0) {
				scrollBy(diffX, 0);
			}
			isTouch_table = true;
			break;
		case MotionEvent.ACTION_UP:
			moveViewBack();
			isTouch_table = false;
			break;
		case MotionEvent.ACTION_CANCEL:
			isTouch_table = false;
			break;
		default:
			break;
		}
		return true;
	}

	/**
	 * Column to centre when the bitmap is next rebuilt; set by setPosition.
	 */
	private int xPosition = 0;

	public void scrollXTo(int position) {
		// Centers the given column in the visible table width. Example: mColumnWidth 34, position 15,
		// parent_w 480, offset 40 gives 510 - 220 = 290, capped at getWidth() - parent_w. A result
		// of 0 or less leaves the scroll unchanged.
		int scrollX = mColumnWidth * position - (parent_w - offset) / 2;
		if (scrollX > 0) {
			int offsetX = parent_w + scrollX < getWidth() ? scrollX : getWidth()
					- parent_w;
			scrollTo(offsetX, getScrollY());
		}
	}

	public void setAveragePoint(FloatPoint averagePoint) {
		averagePoint.x = convertTableX(averagePoint.x);
		averagePoint.y = convertTableY(averagePoint.y);
		this.averagePoint = averagePoint;
	}

	public void setCurrentTrafficValue(String currentTrafficValue) {
		CurrentTrafficValue = currentTrafficValue;
	}

	/**
	 * Converts the points in place, so passing the same list twice shifts it twice.
	 */
	public void setDownPoints(List<FloatPoint> downPoints) {
		for (FloatPoint point : downPoints) {
			point.x = convertTableX(point.x);
			point.y = convertTableY(point.y);
		}
		this.downPoints = downPoints;
	}

	public void setMidleLine_mb(String midleLine_mb) {
		this.midleLine_mb = midleLine_mb;
	}

	public void setOffset(int offset) {
		this.offset = offset;
	}

	public void setPosition(int position) {
		xPosition = position;
	}

	/**
	 * 设置数据并刷新本View
	 * 
	 * @param traffics
	 * @return 平均流量
	 */
	public long setTableViewData(List<TrafficItem> traffics) {
		// Clearing isInited makes the next onDraw rebuild the bitmap, even when the list is empty
		// and nothing else changes.
		isInited = false;
		if (traffics.size() <= 0) {
			return 0;
		}
		// Pixels per day; when the view is not yet laid out, both height and width come from the
		// layout params.
		int oneX = getWidth() / getX_count();
		int tableHeight = getTableHeight();
		if (tableHeight < 0) {
			ViewGroup.LayoutParams lp = getLayoutParams();
			tableHeight = lp.height - offset - CurrentTxtSize / 2;
			oneX = lp.width / getX_count();
		}

		// The maximum starts at 6144, so a month of small days is scaled against at least that
		// value.
		long maxTrafficInMonth = 1024 * 6;
		long totalTraffic = 0;

		/* 获取月使用流量最大值 */
		for (TrafficItem trafficItem : traffics) {
			totalTraffic += trafficItem.getDayTraffic();
			if (trafficItem.getDayTraffic() > maxTrafficInMonth) {
				maxTrafficInMonth = trafficItem.getDayTraffic();
			}
		}

		float y_Value;
		final long m = 1024 * 1024;
		final long k = 1024;
		long base = 1;
		// Unit comes from the largest day: at least 1024^3 gives "G", at least 1024^2 "M", at
		// least 1024 "KB"; base is the byte size of that unit.
		if (maxTrafficInMonth >= m * k) {
			setMidleLine_mb("G");
			y_Value = (float) maxTrafficInMonth / (m * k);
			base = m * k;
		} else if (maxTrafficInMonth >= m) {
			setMidleLine_mb("M");
			y_Value = (float) maxTrafficInMonth / m;
			base = m;
		} else if (maxTrafficInMonth >= k) {
			setMidleLine_mb("KB");
			y_Value = (float) maxTrafficInMonth / k;
			base = k;
		} else {
			setMidleLine_mb("B");
			y_Value = 1;
		}
		// Example: max 6 MiB gives 6 * 1.05 / 5 = 1.26 per row, rounded up to 2, so the axis tops
		// out at 10 MiB.
		y_Value = y_Value * TABLE_SCALE;
		y_Value = y_Value / getY_count();

		setCurrentTrafficValue(AppManagerUtil
				.formatFileSize(traffics.get(traffics.size() - 1)
						.getDayTraffic()));
		setYDdivisionValue((int) Math.ceil(y_Value > 0 ? y_Value : 1));// 设置Y轴分割线默认值
		// Full axis height in bytes; each value maps by value * tableHeight / maxValue, e.g. 3 MiB
		// with table height 300 and a 10 MiB axis gives 90 px.
		long maxValue = base * YDdivisionValue * getY_count();
		List<FloatPoint> totalPoints = new ArrayList<FloatPoint>();
		List<FloatPoint> upPoints = new ArrayList<FloatPoint>();
		List<FloatPoint> downPoints = new ArrayList<FloatPoint>();
		for (TrafficItem trafficItem : traffics) {
			// dayX is the result of getDay_date().getDate() times oneX, before the offset shift.
			int dayX = trafficItem.getDay_date().getDate() * oneX;
			float dayY = trafficItem.getDayTraffic() * tableHeight
					/ maxValue;
			totalPoints.add(new FloatPoint(dayX, dayY));

			dayY = trafficItem.getDayUpTraffic() * tableHeight
					/ maxValue;
			upPoints.add(new FloatPoint(dayX, dayY));

			dayY = trafficItem.getDayDownTraffic() * tableHeight
					/ maxValue;
			downPoints.add(new FloatPoint(dayX, dayY));
		}

		setUpPoints(upPoints);
		setDownPoints(downPoints);
		setTotalPoints(totalPoints);

		// 设置平均线
		long averageTraffic = totalTraffic / traffics.size();
		float averageHeight = tableHeight * averageTraffic / maxValue;
		// x = 1 becomes 1 + offset after conversion, so the average line starts just right of the
		// Y axis.
		setAveragePoint(new FloatPoint(1, averageHeight));
		invalidate();
		return averageTraffic;
	}

	public void setTotalPoints(List<FloatPoint> totalPoints) {
		for (FloatPoint point : totalPoints) {
			point.x = convertTableX(point.x);
			point.y = convertTableY(point.y);
		}
		this.totalPoints = totalPoints;
	}

	public void setUpPoints(List<FloatPoint> upPoints) {
		for (FloatPoint point : upPoints) {
			point.x = convertTableX(point.x);
			point.y = convertTableY(point.y);
		}
		this.upPoints = upPoints;
	}

	public void setX_count(int x_count) {
		X_count = x_count;
	}

	public void setYDdivisionValue(int yDdivisionValue) {
		YDdivisionValue = yDdivisionValue;
	}

	public void setY_count(int y_count) {
		Y_count = y_count;
	}
}
