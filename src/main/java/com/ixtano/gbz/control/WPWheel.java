/*
 * A round gauge that grows a filled wedge from the bottom of a background disc up to the used
 * share of a total, recolouring the wedge as it passes the warning and danger angles. start posts
 * a message to RefreshHandler, which re-posts itself every 10 ms and invalidates the view until
 * onDraw sets isStop. Each onDraw draws the current wedge, then widens it by a step that itself
 * grows by Speed_x, and clamps it at the target angle. The listener is told after every drawn
 * frame.
 */
package com.ixtano.gbz.control;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import com.ixtano.gbz.R;

public class WPWheel extends View {

    private RectF mBigOval;
    private boolean mUseCenters;
    private Paint mFramePaint;
    private Paint mArcPaint; // 绘图的Paint
    private Paint mBackGroundPaint;
    private int Fore_Color = 0xff0099cc; // 前景色
    private int Back_Color = 0xffe0e0e0; // 背景色
    private int Warn_Color = 0xffff9900; // 警告色
    private int Danger_Color = 0xffff0000;
    private int Current_Color = 0xff0099cc;

    /**
     * The warning and danger thresholds are compared with the sweep angle in degrees, not with an
     * amount.
     */
    private float Warn_Vaule = 250;
    private float Danger_Vaule = 320;
    private float Total_Vaule = 720; // 总量
    private float Current_Value = 80; // 当前值
    /**
     * The used amount is derived as Total_Vaule minus this value.
     */
    private float Last_Value = 0; // 剩余量
    /**
     * Added to Sweep_Step on each frame, so the wedge accelerates.
     */
    private float Speed_x = 1.5f;
    private float Sweep_Step = 1;


    private float mSweep = 0;
    private static final float START_INC = 90;
    private static final float SWEEP_INC = 10;
    private float mCurrentAngle_Vule = 0; // 当前
    private float Shown_Value = 0; // 当前显示的值

    private AsyncLoader start_move = null;

    private boolean isStop = false;
    private IWPWheelChange mIWPWheelChange;
    
    public interface IWPWheelChange
    {
        public void StatChange();
    }
    
    public WPWheel(Context context) {
        super(context);
        Init();
    }

    public WPWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        Init();
        // Each attribute falls back to its field default; only this constructor reads attributes.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.GBZWheel);
        setBack_Color(a.getColor(R.styleable.GBZWheel_gbz_back_color, Back_Color));
        setFore_Color(a.getColor(R.styleable.GBZWheel_gbz_fore_color, Fore_Color));
        setWarn_Color(a.getColor(R.styleable.GBZWheel_gbz_warn_color, Warn_Color));
        setDanger_Color(a.getColor(R.styleable.GBZWheel_gbz_danger_color, Danger_Color));

        setCurrent_Value(a.getFloat(R.styleable.GBZWheel_gbz_current_value, Current_Value));
        setTotal_Vaule(a.getFloat(R.styleable.GBZWheel_gbz_total_vaule, Total_Vaule));
        setWarn_Vaule(a.getFloat(R.styleable.GBZWheel_gbz_warn_vaule, Warn_Vaule));
        setDanger_Vaule(a.getFloat(R.styleable.GBZWheel_gbz_danger_vaule, Danger_Vaule));
        setSpeed_x(a.getFloat(R.styleable.GBZWheel_gbz_speed_x, Speed_x));
        a.recycle();
    }

    public WPWheel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        Init();
    }

    private void Init() {
        mArcPaint = new Paint();
        mArcPaint.setAntiAlias(true);
        mArcPaint.setStyle(Paint.Style.FILL);
        mArcPaint.setColor(Fore_Color);
        mUseCenters = true;

        mBackGroundPaint = new Paint();
        mBackGroundPaint.setAntiAlias(true);
        mBackGroundPaint.setStyle(Paint.Style.FILL);
        mBackGroundPaint.setColor(Back_Color);
        // These starting values are replaced in drawArcs before any drawing.
        mBigOval = new RectF(40, 10, 280, 250);

        mFramePaint = new Paint();
        mFramePaint.setAntiAlias(true);
        mFramePaint.setStyle(Paint.Style.STROKE);
        mFramePaint.setStrokeWidth(0);
    }

    /**
     * 绘制
     * 
     * @param canvas
     * @param oval
     * @param useCenter
     * @param paint
     */
    private void drawArcs(Canvas canvas, RectF oval, boolean useCenter, Paint paint) {
        // 设置正确的圆心位置
        if (getHeight() >= getWidth()) {
            // The side is min(width, height). For example, a 300 x 200 view gives left 50, top 0,
            // right 250, bottom 200.
            oval.top = (getHeight() - getWidth()) / 2.0f;
            oval.left = 0;
            oval.bottom = getWidth() + (getHeight() - getWidth()) / 2.0f;
            oval.right = getWidth();
        } else {
            oval.left = (getWidth() - getHeight()) / 2;
            oval.top = 0;
            oval.bottom = getHeight();
            oval.right = getHeight() + (getWidth() - getHeight()) / 2;
        }

        canvas.drawCircle(oval.centerX(), oval.centerY(), (oval.bottom - oval.top) / 2, mBackGroundPaint);

        // 开始画弧形

        paint.setColor(Fore_Color);
        Current_Color = Fore_Color;

        // Danger is tested after warning, so it wins once both are passed. With the defaults 250
        // and 320, a 300 degree sweep gets the warning colour.
        if (mSweep >= Warn_Vaule) {
            paint.setColor(Warn_Color);
            Current_Color = Warn_Color;
        }

        if (mSweep >= Danger_Vaule) {
            paint.setColor(Danger_Color);
            Current_Color = Danger_Color;
        }

        // Android angles run clockwise from three o'clock, so 90 starts the wedge at the bottom;
        // with useCenter true it is filled as a pie slice.
        canvas.drawArc(oval, START_INC, mSweep, useCenter, paint);

    }

    public int getBack_Color() {
        return Back_Color;
    }

    public int getCurrent_Color() {
        return Current_Color;
    }

    public float getCurrent_Value() {
        // Derived from the total and the remaining amount; the Current_Value field plays no part.
        return getTotal_Vaule() - getLast_Value();
    }

    public int getDanger_Color() {
        return Danger_Color;
    }

    public float getDanger_Vaule() {
        return Danger_Vaule;
    }

    public int getFore_Color() {
        return Fore_Color;
    }

    public float getLast_Value() {
        return Last_Value;
    }

    public float getShown_Value() {
        return Shown_Value;
    }

    public float getSpeed_x() {
        return Speed_x;
    }

    public float getTotal_Vaule() {
        return Total_Vaule;
    }

    public int getWarn_Color() {
        return Warn_Color;
    }

    public float getWarn_Vaule() {
        return Warn_Vaule;
    }

    public float getTarget_Angle() {
        // For example, a total of 720 and Last_Value 540 give 180/720 of 360 = 90 degrees.
        // Anything between 0 and 1 degree is raised to 1 so a small amount stays visible.
        float angle = (360f * (getCurrent_Value() / Total_Vaule));
        if (angle < 1 && angle > 0)
            angle = 1;
        return angle;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.WHITE);

        // 边缘绘制
        if (Total_Vaule > 0) {
            // The arc is drawn before mSweep advances, so each frame shows the previous step's
            // angle.
            drawArcs(canvas, mBigOval, mUseCenters, mArcPaint);
            Sweep_Step += Speed_x;
            mSweep += Sweep_Step;
            // The displayed number follows the angle; for example, a 90 degree sweep with a total
            // of 720 shows 180.
            Shown_Value = Math.round(((mSweep * Total_Vaule) / 360f));

            // On reaching the target, the sweep is clamped, the exact value is shown, the handler
            // loop is stopped, and the view is wiped and redrawn at the final angle.
            if (mSweep >= getTarget_Angle()) {
                mSweep = getTarget_Angle();
                Shown_Value = getCurrent_Value();
                isStop = true;
                canvas.drawColor(Color.WHITE);
                drawArcs(canvas, mBigOval, mUseCenters, mArcPaint);
            }
            // 通知其他UI状态改变
            if(mIWPWheelChange!=null)
            {
                mIWPWheelChange.StatChange();
            }
        } else {
            // With no positive total, only the empty background disc is drawn, fitted the same way
            // as in drawArcs.
            if (getHeight() >= getWidth()) {
                mBigOval.top = (getHeight() - getWidth()) / 2.0f;
                mBigOval.left = 0;
                mBigOval.bottom = getWidth() + (getHeight() - getWidth()) / 2.0f;
                mBigOval.right = getWidth();
            } else {
                mBigOval.left = (getWidth() - getHeight()) / 2;
                mBigOval.top = 0;
                mBigOval.bottom = getHeight();
                mBigOval.right = getHeight() + (getWidth() - getHeight()) / 2;
            }
            canvas.drawCircle(mBigOval.centerX(), mBigOval.centerY(), (mBigOval.bottom - mBigOval.top) / 2, mBackGroundPaint);
        }

    }

    // 重新开始
    public void reStart() {
        // Resetting both the sweep and its step makes the wedge grow again from zero at its
        // initial pace.
        mSweep = 0;
        Sweep_Step = 1;
        isStop = false;

        start();
    }

    public void setBack_Color(int back_Color) {
        Back_Color = back_Color;
        // The background paint is updated at once, while the other colours are read each time
        // drawArcs runs.
        mBackGroundPaint.setColor(back_Color);
    }

    public void setCurrent_Value(float current_Value) {
        Current_Value = current_Value;
    }

    public void setDanger_Color(int danger_Color) {
        Danger_Color = danger_Color;
    }

    public void setDanger_Vaule(float danger_Vaule) {
        Danger_Vaule = danger_Vaule;
    }

    public void setFore_Color(int fore_Color) {
        Fore_Color = fore_Color;
    }

    public void setIWPWheelChange(IWPWheelChange mIWPWheelChange) {
        this.mIWPWheelChange = mIWPWheelChange;
    }

    public void setLast_Value(float last_Value) {
        Last_Value = last_Value;
    }

    public void setSpeed_x(float speed_x) {
        Speed_x = speed_x;
    }

    public void setTotal_Vaule(float total_Vaule) {
        Total_Vaule = total_Vaule;
    }

    public void setWarn_Color(int warn_Color) {
        Warn_Color = warn_Color;
    }

    public void setWarn_Vaule(float warn_Vaule) {
        Warn_Vaule = warn_Vaule;
    }

    // 开始定时刷新
    public void start() {
        // 10 ms is both the delay before the first frame and the gap between later frames.
        mRedrawHandler.sleep(10);
    }
    
    // 消息处理器：刷新
    class RefreshHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            // Each message schedules the next one and a redraw, so the loop runs until onDraw sets
            // isStop; postInvalidate may be called from any thread.
            if (!isStop) {
                WPWheel.this.start();
                WPWheel.this.postInvalidate();
            }

        }

        public void sleep(long delayMillis) {
            // Removing any pending message first keeps at most one queued, so repeated start calls
            // do not run parallel loops.
            this.removeMessages(0);
            sendMessageDelayed(obtainMessage(0), delayMillis);
        }
    };

    class AsyncLoader extends AsyncTask<Void, Void, Integer> {

        @Override
        protected Integer doInBackground(Void... params) {

            // Requests redraws without pause. Once isStop is set, it waits on this task's own
            // monitor and resumes only after a notify on that same object.
            while (true) {
                if (isStop) {
                    try {
                        synchronized (this) {
                            // 停止时挂起当前线程
                            wait();
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                WPWheel.this.postInvalidate();
            }
        }
    }

    // 消息处理器

    private RefreshHandler mRedrawHandler = new RefreshHandler();
}
