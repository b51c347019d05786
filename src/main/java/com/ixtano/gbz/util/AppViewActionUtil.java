/*
 * Adds swipe navigation to a header bar across a fixed sequence of screens. SetHeaderBarAction
 * feeds the bar's touch events to a GestureDetector whose fling handler calls TurnPage with the
 * page index the caller supplied. That index must be the screen's position in pageActivities. A
 * left swipe starts the next screen, and a right swipe finishes the current one.
 */
package com.ixtano.gbz.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.ixtano.gbz.R;
import com.ixtano.gbz.app.BootAccelerateActivity;
import com.ixtano.gbz.app.HomeActivity;
import com.ixtano.gbz.app.MonitorSettingActivity;
import com.ixtano.gbz.app.NotifyAppActivity;
import com.ixtano.gbz.app.OptimizationClearActivity;
import com.ixtano.gbz.app.PmManagerActivity;
import com.ixtano.gbz.app.TrafficManagerActivity;

public class AppViewActionUtil {
	/**
	 * Order defines page indexes: index 0 is HomeActivity and index 6 is PmManagerActivity, and
	 * TurnPage moves by one position.
	 */
	private static Class<?>[] pageActivities = { HomeActivity.class, BootAccelerateActivity.class, NotifyAppActivity.class, 
		TrafficManagerActivity.class,OptimizationClearActivity.class, MonitorSettingActivity.class, PmManagerActivity.class};
	
	public static void SetHeaderBarAction(final Context context, final View headerBar, final int page) {
		//Activity 手势事件
		headerBar.setClickable(true);
		
		// Because the bar is clickable, the view keeps receiving the gesture's move and up events
		// even though the detector returns false for the down event, so flings can still be
		// detected.
		GestureDetector.OnGestureListener gestureListener = new GestureDetector.OnGestureListener() {
			
			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				return false;
			}
			
			@Override
			public void onShowPress(MotionEvent e) {
				
			}
			
			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2,
					float distanceX, float distanceY) {
				return false;
			}
			
			@Override
			public void onLongPress(MotionEvent e) {
				
			}
			
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
					float velocityY) {
				// 添加滑动事件 
				boolean state = false;
				// A fling counts only past 100 pixels of horizontal travel: start x minus end x
				// above 100 (finger moved left) goes forward, below -100 goes back, and anything
				// in between is left unhandled.
				if(e1.getX() - e2.getX()>100){
					TurnPage(context, true, page);
					state = true;
				}
				else if(e1.getX() - e2.getX() < -100){
					TurnPage(context, false, page);
					state = true;
				}
					
				return state;
			}
			
			@Override
			public boolean onDown(MotionEvent e) {
				return false;
			}
		};
		
		final GestureDetector detector = new GestureDetector(gestureListener);
		headerBar.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return detector.onTouchEvent(event);
			}
		});
	}
	
	/**************************************************************************
	* description: 动画效果
	* param description
	* @param mContext
	* @param turnNext		true 表示 next
	**************************************************************************/
	private static void TurnPage(Context mContext, boolean turnNext, int page) {
		if (turnNext) {
			// 如果活动ID加1比列表多说明到了最后一个APP
			if (page+1 <= pageActivities.length-1) {
				mContext.startActivity(new Intent(mContext, pageActivities[page+1]));
				// 如果SDKLEVEL 大于 4 启动平移动画
				if (PublicConstant.SDK_Level > 4) {
					try {
						// overridePendingTransition is looked up on the context's class, so it
						// only exists when the context is an Activity; otherwise the exception is
						// printed and the screen opens without the slide.
						java.lang.reflect.Method overridePendingTransition = mContext.getClass()
								.getMethod("overridePendingTransition",Integer.TYPE,Integer.TYPE);
						overridePendingTransition.invoke(mContext,R.anim.left_in,R.anim.left_out);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		} else if(page-1 >= 0){
			((Activity) mContext).finish();
		}
	}
	
}
