/*
 * Activity that shows two swipeable pages, a memory view and a cache-clearing view, in a
 * WPViewPager under two title tabs with a sliding underline. onCreate builds both page views
 * through Init before the pager exists, and each onStart binds MainService; the connection
 * callback then hands the optimisation and cache services to the two views along with the current
 * page. Selecting a page recolours the titles, slides the underline and starts that page's scan,
 * and onStop clears both views and unbinds. The current page and the underline offsets are static,
 * so they outlive a single instance of the activity.
 */
package com.ixtano.gbz.app;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixtano.gbz.R;
import com.ixtano.gbz.control.WPViewPager;
import com.ixtano.gbz.control.WPViewPager_Adapter;
import com.ixtano.gbz.service.IMainService;
import com.ixtano.gbz.service.MainService;
import com.ixtano.gbz.util.AppViewActionUtil;

import java.util.List;
import java.util.Vector;

public class OptimizationClearActivity extends Activity implements
		ViewPager.OnPageChangeListener, View.OnTouchListener {

	/**
	 * Movement limit in pixels, since MotionEvent coordinates are in pixels, beyond which a touch
	 * on a title counts as a swipe rather than a tap.
	 */
	private static final float FINGER_WIDTH = 20;

	private WPViewPager mViewPager;
	private WPViewPager_Adapter mPagerAdapter;

	/**
	 * Dialog id that onCreateDialog turns into a progress dialog.
	 */
	public static final int LOAD_DIALOD = 1;

	private ImageButton homeTitleImage;
	private ImageButton returnImgBtn;

	private OptimMenoryView mOptimMevoryView;
	private OptimClearView mOptimClearView;

	private TextView title_txt;
	private Intent intent;
	RelativeLayout menoryView, clearView;

	private TextView titleOne;
	private TextView titleTwo;
	private int marginWidth;
	private LinearLayout lineOne;

	private float mDownX;
	private float mDownY;
	private Animation lineMove;

	/**
	 * Static, so the offsets carry over between instances; they start at 0 and are only recomputed
	 * once titleTwo has been laid out, otherwise the previous values are replayed.
	 */
	private static int fromLeft = 0, toLeft = 0;
    /**
     * Page index shared with onStart, which restores the pager to it, with the help button, and
     * with the service hand-off in onServiceConnected.
     */
    private static int currentPage = 0;

	
	private Animation.AnimationListener mAnimationListener =new Animation.AnimationListener() {

		@Override
		public void onAnimationStart(Animation animation) {
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
		}

	};

	private IMainService mainService = null;
	/**
	 * The first binder received is kept, and on every connect both views get their services again;
	 * the cast requires MainService's binder to implement IMainService.
	 */
	private ServiceConnection serviceConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			if (mainService == null) {
				mainService = (IMainService) service;
			}
			mOptimMevoryView.setOptimizationService(mainService.getOptimizationService(), currentPage);
			mOptimClearView.setClearCacheService(mainService.getClearCacheService(), currentPage);
		}
		
		@Override
		public void onServiceDisconnected(ComponentName name) {
		}
	};
	
	/**
	 * Order matters: both page views must exist before intialiseViewPager adds them, and
	 * mViewPager is only assigned there, so setChildId has to come after it. Views that already
	 * exist are reused.
	 */
	private void Init() {
		if (mOptimMevoryView == null) {
			mOptimMevoryView = new OptimMenoryView(this, R.layout.sys_speed_up);
		}

		menoryView = (RelativeLayout) mOptimMevoryView.getPaperView();

		if (mOptimClearView == null) {
			mOptimClearView = new OptimClearView(this,
					R.layout.optimization_clear);
		}
		clearView = (RelativeLayout) mOptimClearView.getPaperView();

		titleOne = (TextView) this.findViewById(R.id.title_menory);
		titleOne.setOnTouchListener(this);
		titleOne.setClickable(true);

		titleTwo = (TextView) this.findViewById(R.id.title_clear);
		titleTwo.setOnTouchListener(this);
		titleTwo.setClickable(true);

		lineOne = (LinearLayout) this.findViewById(R.id.line_one);
		// With a zero margin, the underline offset for page 1 is simply titleTwo's left edge.
		marginWidth = 0;
		// 初始化内存view
		mOptimMevoryView.initView();

		this.intialiseViewPager();

		mOptimClearView.initView();

		mViewPager.setChildId(R.id.drawer_title);
		

	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The window feature has to be requested before setContentView, and every findViewById
		// below depends on that content view.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.optimization_tab);

		returnImgBtn = (ImageButton) findViewById(R.id.return_img_btn);
		returnImgBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// REORDER_TO_FRONT brings an existing HomeActivity instance forward instead of
				// stacking a new one, and this screen then closes.
				intent = new Intent(OptimizationClearActivity.this,
						HomeActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(intent);
				OptimizationClearActivity.this.finish();
			}
		});

		title_txt = (TextView) findViewById(R.id.title_txt);
		title_txt.setText(this.getString(R.string.sys_speed_title));

		homeTitleImage = (ImageButton) findViewById(R.id.home_title_image);

		this.Init();

		homeTitleImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The help topic follows the page in view: 0 is optimisation and 1 is garbage; any
				// other value does nothing.
				switch (currentPage) {
				case 0:
					AppHelpActivity.openHelpActivty(AppHelpActivity.sys_Optimi_help, OptimizationClearActivity.this);					
					break;
				case 1:
					AppHelpActivity.openHelpActivty(AppHelpActivity.sys_garbage_help, OptimizationClearActivity.this);
					break;
				default:
					break;
				}	
			}
		});

		AppViewActionUtil.SetHeaderBarAction(this,
				(RelativeLayout) findViewById(R.id.home_head_bar), 4);

		super.onCreate(savedInstanceState);
	}

	private void intialiseViewPager() {

		// List order fixes the page indices: 0 is the memory view and 1 is the clear view, which
		// onPageSelected and onTouch both rely on.
		List<View> views = new Vector<View>();
		try {
			views.add(menoryView);
			views.add(clearView);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		mPagerAdapter = new WPViewPager_Adapter(views);
		mViewPager = (WPViewPager) findViewById(R.id.viewpager);
		mViewPager.setAdapter(this.mPagerAdapter);
		mViewPager.setOnPageChangeListener(this);

	}

	/**
	 * Returns null for any id other than LOAD_DIALOD. The dialog can be dismissed with back but
	 * not by touching outside it.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		ProgressDialog progress = null;
		switch (id) {
		case LOAD_DIALOD:
			progress = new ProgressDialog(this);
			progress.setMessage(getResources().getString(
					R.string.common_load_dialog_desc));
			progress.setIndeterminate(true);
			progress.setCancelable(true);
			progress.setCanceledOnTouchOutside(false);
			break;
		}
		return progress;

	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	/**
	 * Example: if titleTwo's left is 240 px, selecting page 1 slides the line from 0 to 240 and
	 * selecting page 0 slides it from 240 back to 0. Each page also passes its own drawer title id
	 * to the pager and starts a fresh scan.
	 */
	@Override
	public void onPageSelected(int position) {
        currentPage = position;
		switch (position) {
		case 0:
			titleOne.setTextColor(0xff0099CC);
			titleTwo.setTextColor(0xff999999);

			if (titleTwo.getWidth() > 0) {
				fromLeft = titleTwo.getLeft() - marginWidth;
				toLeft = 0;
			}

			moveLine(fromLeft, toLeft);

			mViewPager.setChildId(R.id.drawer_title);
			mOptimMevoryView.scanProcessList();
			break;
		case 1:
			titleTwo.setTextColor(0xff0099CC);
			titleOne.setTextColor(0xff999999);
			if (titleTwo.getWidth() > 0) {
				fromLeft = 0;
				toLeft = titleTwo.getLeft() - marginWidth;
			}
			moveLine(fromLeft, toLeft);
			mViewPager.setChildId(R.id.wp_drawer_title);
			mOptimClearView.scanCache();
			break;
		}
	}

	private void moveLine(int fromLeftX, int toLeftX) {

		// fillAfter holds the line at its end offset after the 300 ms slide, but the view's real
		// layout position never changes, which is why every move is given both ends explicitly.
		lineMove = new TranslateAnimation(fromLeftX, toLeftX, 0, 0);
		lineMove.setFillEnabled(true);
		lineMove.setFillBefore(true);
		lineMove.setFillAfter(true);
		lineMove.setDuration(300);
		lineOne.startAnimation(lineMove);
		lineMove.setAnimationListener(mAnimationListener);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The cache list reloads only for request 0 coming back cancelled.
		if (resultCode == RESULT_CANCELED && requestCode == 0) {
			mOptimClearView.refresh();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// BIND_AUTO_CREATE creates the service if it is not running. The services reach the views
		// later, in onServiceConnected.
		this.bindService(new Intent(OptimizationClearActivity.this, MainService.class), serviceConnection, BIND_AUTO_CREATE);
		mOptimMevoryView.starWPWheel();
		mViewPager.setCurrentItem(currentPage);

	}

	@Override
	protected void onStop() {
		super.onStop();

		// Both views drop their data before the service is unbound; this is paired with the bind
		// in onStart.
		mOptimMevoryView.clearData();
		mOptimClearView.clearData();
		this.unbindService(serviceConnection);
		System.gc();
	}

	/**
	 * Example: down at (100,50) and up at (110,55) moves 10 and 5, which counts as a tap and
	 * switches the page; up at (130,50) moves 30 > 20 and is ignored.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = event.getX();
			mDownY = event.getY();
			break;
		case MotionEvent.ACTION_UP:
			float mUpX = event.getX();
			float mUpY = event.getY();
			float mOffX = Math.abs(mUpX - mDownX);
			float mOffY = Math.abs(mUpY - mDownY);
			// a finger that moved too far is a swipe, not a tap on the title
			if (mOffX > FINGER_WIDTH || mOffY > FINGER_WIDTH) {
				break;
			}

			switch (v.getId()) {
			case R.id.title_menory:
				mViewPager.setCurrentItem(0);
				break;
			case R.id.title_clear:
				mViewPager.setCurrentItem(1);
				break;
			}

			break;
		}

		// Returning false leaves the event unconsumed, so the title's own click handling still
		// receives it.
		return false;
	}

}
