/*
 * Shows a pager of help images with a row of indicator dots and a close button, and is opened
 * through openHelpActivty with a requested page number. onCreate binds the views, then InitView
 * clamps that page into the image range, attaches the page listeners, and adds one image page and
 * one dot for each entry of imageIdArray. currentPage is shared state: it picks which dot starts
 * selected, and later tells setPointSelect which dot to reset when the layout reports a new page.
 */
package com.ixtano.gbz.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ixtano.gbz.R;
import com.ixtano.gbz.control.WP_ViewPagesLayout;

public class AppHelpActivity extends Activity {
	public static final String Extra_page ="Extra_page";
	public static final int main_help=0;
	public static final int sys_boot_speed_help=2;
	public static final int sys_notify_list_help=3;
	public static final int sys_traffic_help=4;
	public static final int sys_Optimi_help=5;
	public static final int sys_garbage_help=6;
	public static final int sys_info_help=7;
	public static final int sys_pm_help=8;

	public static final int sys_hide_help=9;
	
	private WP_ViewPagesLayout mWP_ScrollLayout;
	private Button help_close;
	private LinearLayout pointLine;
	/**
	 * Sets how many pages and dots are built; with this single entry the only valid index is 0.
	 */
	private int[] imageIdArray = { R.drawable.help_notify_1};
	private int currentPage=0;
	private WP_ViewPagesLayout.EndPageListener mEndPageListener = new WP_ViewPagesLayout.EndPageListener() {

		@Override
		public void OnEndPage(int current_page) {

		}
	};
	
	private WP_ViewPagesLayout.PageListener mPageListener = new WP_ViewPagesLayout.PageListener() {
		@Override
		public void page(int page) {
			setPointSelect(page);
		}

	};

	private void InitView() {
		help_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppHelpActivity.this.finish();
			}
		}); 
		
		Intent intent=this.getIntent();
		if(intent != null){
			// Out-of-range requests are clamped. For example, sys_hide_help (9) becomes
			// imageIdArray.length-1, which is 0 here, and a missing extra gives 0.
			currentPage=intent.getIntExtra(Extra_page, 0);
			if(currentPage < 0){
				currentPage=0;
			}
			if(currentPage > imageIdArray.length-1){
				currentPage=imageIdArray.length-1;
			}
		}
		// 最后一页时显示关闭按钮
		if(currentPage == imageIdArray.length-1){
			help_close.setVisibility(View.VISIBLE);
		}

		mWP_ScrollLayout.setPageListener(mPageListener);
		mWP_ScrollLayout.setEndPageListener(mEndPageListener);
		// Uses the clamped value; the loop below relies on the same value to draw the matching dot
		// as selected.
		mWP_ScrollLayout.setCurScreen(currentPage);
		for (int i = 0; i < imageIdArray.length; i++) {
			ImageView pageView = new ImageView(this);
			pageView.setBackgroundResource(imageIdArray[i]);
			mWP_ScrollLayout.addView(pageView);

			ImageView pointView = new ImageView(this);
			if (currentPage == i)
				pointView.setBackgroundResource(R.drawable.help_point_select);
			else
				pointView.setBackgroundResource(R.drawable.help_point_nomal);
			
			// Dot i is added in step with page i, so a child's index in pointLine equals its page
			// index, which setPointSelect depends on.
			pointLine.addView(pointView);
		}

	}
	
	public static void openHelpActivty(int helpPage,Context context){
		Intent intent=new Intent(context,AppHelpActivity.class);
		intent.putExtra(Extra_page, helpPage);
		context.startActivity(intent);
	}
	
	/**
	 * Moves the highlight from the dot at currentPage to the dot at index and records index. A
	 * repeated report of the same page does nothing, and a null child from getChildAt is skipped.
	 */
	private void setPointSelect(int index) {
		if (index == this.currentPage) {
			return;
		} else{
			ImageView oldPoint =(ImageView) pointLine.getChildAt(this.currentPage);
			ImageView newPoint =(ImageView) pointLine.getChildAt(index);
			if (oldPoint != null)
				oldPoint.setBackgroundResource(R.drawable.help_point_nomal);
			
			if (newPoint != null) {
				newPoint.setBackgroundResource(R.drawable.help_point_select);
			}
			this.currentPage = index;
		}
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.requestWindowFeature(Window.FEATURE_NO_TITLE); // 隐藏标题
		setContentView(R.layout.app_help_layout);

		super.onCreate(savedInstanceState);
		
		mWP_ScrollLayout = (WP_ViewPagesLayout) findViewById(R.id.scroll_views);
		pointLine = (LinearLayout) findViewById(R.id.point_linear);
		help_close=(Button) findViewById(R.id.help_close);
		// Must come after the three findViewById calls, since InitView uses all three fields.
		InitView();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

}
