/*
 * Settings screen with two swipeable pages: monitor settings at index 0 (four switches plus an
 * optimization-time gallery) and read-only device information at index 1. Init inflates both pages
 * without a parent, binds their views and hands them to the pager. Each time the screen becomes
 * visible, onStart loads the saved settings from the application's PreferencesData and fills the
 * device fields from its GlobalData. Switch changes are written back immediately through one
 * shared listener, and gallery choices are saved through a handler after a one-second pause.
 * Tapping a tab title or swiping changes the page, and onPageSelected recolours the titles and
 * slides the underline.
 */
package com.ixtano.gbz.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ixtano.gbz.R;
import com.ixtano.gbz.bean.GlobalData;
import com.ixtano.gbz.bean.PreferencesData;
import com.ixtano.gbz.control.WPGallery;
import com.ixtano.gbz.control.WPGallery_Adapter;
import com.ixtano.gbz.control.WPSwitch;
import com.ixtano.gbz.control.WPViewPager;
import com.ixtano.gbz.control.WPViewPager_Adapter;
import com.ixtano.gbz.util.AppViewActionUtil;
import com.ixtano.gbz.util.BluetoothInfoUtil;

import java.util.List;
import java.util.Vector;

public class MonitorSettingActivity extends Activity implements
		ViewPager.OnPageChangeListener, View.OnTouchListener {

	/**
	 * Maximum finger travel in pixels on each axis for a touch on a tab title to count as a tap.
	 */
	private static final float FINGER_WIDTH = 20;

	/**
	 * These are static, so the underline offsets and the last shown page carry over into the next
	 * instance of this screen; onStart reopens on currentPage.
	 */
	private static int fromLeft = 0;
	private static int toLeft = 0;
	
	private static int currentPage = 0;

	private TextView title_one;
	private TextView title_two;
	private LinearLayout line;
	private LinearLayout line_one;
	private ScrollView sys_info;
	private ScrollView monitor_setting;
	private int marginWidth;

	/**
	 * Stays false while getSYS_Stetting pushes stored values into the switches, so the listeners
	 * do not write those same values straight back.
	 */
	private boolean isInit_Setting = false;

	private WPViewPager_Adapter mPagerAdapter;
	private WPViewPager mViewPager;

	private float mDownX;
	private float mDownY;

	private Animation line_move;
	private WPSwitch auto_optim_setting;
	private WPSwitch statusbar_setting;
	private WPSwitch sound_setting;
	private WPSwitch death_setting;
	private WPGallery mGallery;
	private WPGallery_Adapter mWPGallery_Adapter;
	private Intent intent;

	private ImageButton return_img_btn;
	private TextView title_txt;
	private MainApplication mMainApplication;
	private GlobalData mGlobalData;
	private PreferencesData mPreferencesData;
	private TextView info_phone_model;
	private TextView info_imei;
	private TextView info_sys_model;
	private TextView info_resolution;
	private TextView info_web_mode;
	private TextView info_business;
	private TextView info_operators;
	private TextView info_cup_model;
	private TextView info_cpu_hz;
	private TextView info_bluetooth;
	private CompoundButton.OnCheckedChangeListener mOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			// Changes caused by loading the saved state are ignored, so only user changes made
			// after loading are persisted.
			if (!isInit_Setting) {
				return;
			}
			switch (buttonView.getId()) {
			case R.id.auto_optim_setting:
				mPreferencesData.setAutoOptimizationState(
						MonitorSettingActivity.this,isChecked);
				// Turning auto optimization on moves the gallery two items past startPosition and
				// gives the pager the gallery's id. Turning it off returns the gallery to
				// startPosition and clears the pager's child id with 0.
				if(isChecked){
					mGallery.setSelection(mWPGallery_Adapter.startPosition + 2,true);
					mViewPager.setChildId(R.id.gallery);
				}else{
					mViewPager.setChildId(0);
					mGallery.setSelection(mWPGallery_Adapter.startPosition,true);
				}
				break;
			case R.id.statusbar_setting:
				mPreferencesData.setNotifyState(MonitorSettingActivity.this,
						isChecked);
				break;
			case R.id.sound_setting:
				mPreferencesData.setNoteSoundState(
						MonitorSettingActivity.this, isChecked);
				break;
			case R.id.death_setting:
				mPreferencesData.setAntiCrashState(MonitorSettingActivity.this,
						isChecked);
				break;
			default:
				break;
			}

		}
	};
	private Animation.AnimationListener mAnimationListener;
	
	{
		// The listener is built in an instance initializer and does nothing in any callback.
		mAnimationListener = new Animation.AnimationListener(){

			@Override
			public void onAnimationEnd(Animation animation) {
				
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}

			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			
		};
	}

	/**
	 * Both pages are inflated before the settings and info views are looked up inside them. The
	 * application object is cached here because onStart reads its data.
	 */
	private void Init() {
		LayoutInflater mLi = getLayoutInflater();
		sys_info = (ScrollView) mLi.inflate(R.layout.sys_info_layout, null);
		monitor_setting = (ScrollView) mLi.inflate(R.layout.monitor_setting,
				null);

		title_one = (TextView) findViewById(R.id.title_one);
		title_one.setOnTouchListener(this);
		title_one.setClickable(true);

		title_two = (TextView) findViewById(R.id.title_two);
		title_two.setOnTouchListener(this);
		title_two.setClickable(true);

		line_one = (LinearLayout) findViewById(R.id.line_one);
		line = (LinearLayout) findViewById(R.id.line);

		marginWidth = 0;
		mMainApplication = (MainApplication) getApplication();
		Init_SYS_Stetting();
		Init_SYSInfo();
	}

	private void Init_SYSInfo() {
		info_phone_model = (TextView) sys_info
				.findViewById(R.id.info_phone_model);
		info_imei = (TextView) sys_info.findViewById(R.id.info_imei);
		info_sys_model = (TextView) sys_info.findViewById(R.id.info_sys_model);
		info_resolution = (TextView) sys_info.findViewById(R.id.info_resolution);
		info_web_mode = (TextView) sys_info.findViewById(R.id.info_web_mode);
		info_business = (TextView) sys_info.findViewById(R.id.info_business);
		info_operators = (TextView) sys_info.findViewById(R.id.info_operators);
		info_cup_model = (TextView) sys_info.findViewById(R.id.info_cup_model);
		info_cpu_hz = (TextView) sys_info.findViewById(R.id.info_cpu_hz);
		info_bluetooth = (TextView) sys_info.findViewById(R.id.info_bluetooth);
	}

	private void Init_SYS_Stetting() {
		mGallery = (WPGallery) monitor_setting.findViewById(R.id.gallery);
		mWPGallery_Adapter = new WPGallery_Adapter(this);
		mGallery.setAdapter(mWPGallery_Adapter);
		mGallery
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						if (isInit_Setting) {
							// Each selection restarts the one-second timer, so flicking through
							// several items stores only the last one. The value stored is the
							// selected item view's id.
							mhandler.sendDelayed(1000, view.getId());
						}

					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {

					}
				});

		auto_optim_setting = (WPSwitch) monitor_setting
				.findViewById(R.id.auto_optim_setting);

		statusbar_setting = (WPSwitch) monitor_setting
				.findViewById(R.id.statusbar_setting);

		sound_setting = (WPSwitch) monitor_setting
				.findViewById(R.id.sound_setting);

		death_setting = (WPSwitch) monitor_setting
				.findViewById(R.id.death_setting);

		auto_optim_setting.setOnCheckedChangeListener(mOnCheckedChangeListener);
		statusbar_setting.setOnCheckedChangeListener(mOnCheckedChangeListener);
		sound_setting.setOnCheckedChangeListener(mOnCheckedChangeListener);
		death_setting.setOnCheckedChangeListener(mOnCheckedChangeListener);

		intialiseViewPager();
	}

	private void getSYS_Stetting() {
		mPreferencesData = mMainApplication.preferencesData;
		isInit_Setting = false;
		// The selected index is the adapter's startPosition plus the stored optimization time:
		// with startPosition 100 and a stored value of 3, item 103 is selected.
		mGallery.setSelection(mWPGallery_Adapter.startPosition
				+ mPreferencesData.getOptimizationTime(), true);

		auto_optim_setting.setChecked(mPreferencesData
				.getAutoOptimizationState());

		statusbar_setting.setChecked(mPreferencesData.getNotifyState());

		sound_setting.setChecked(mPreferencesData.getNoteSoundState());

		death_setting.setChecked(mPreferencesData.getAntiCrashState());
		// The listeners go live only after all four switches hold their stored values.
		isInit_Setting = true;
		 if(auto_optim_setting.isChecked()){
		 mViewPager.setChildId(R.id.gallery);
		 }
	}

	private void getSysInfo() {
		mGlobalData = mMainApplication.globalData;

		info_phone_model.setText(mGlobalData.baseinfo.phoneModel);

		info_imei.setText(mGlobalData.baseinfo.imei);

		info_sys_model.setText(mGlobalData.baseinfo.sysVersion);

		// Reads the current display size, which is shown as, for example, "720 x 1280".
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		info_resolution.setText(dm.widthPixels + " x " + dm.heightPixels);

		// Any network field that is null is replaced with the sim_info string.
		info_web_mode
				.setText((null == mGlobalData.netInfo.netMode) ? getString(R.string.sim_info)
						: mGlobalData.netInfo.netMode);

		info_business
				.setText((null == mGlobalData.netInfo.dataMode) ? getString(R.string.sim_info)
						: this.mGlobalData.netInfo.dataMode);

		info_operators
				.setText((null == mGlobalData.netInfo.operator) ? getString(R.string.sim_info)
						: mGlobalData.netInfo.operator);
		info_cup_model.setText(mGlobalData.cpuInfo.cpuMode);
		info_cpu_hz.setText(mGlobalData.cpuInfo.cpuFrequency + "HZ");

		// When Bluetooth is enabled, the adapter name is formatted into the enabled-state string;
		// otherwise a fixed string is shown.
		if (BluetoothInfoUtil.getBluetoothIsEnabled()) {
			info_bluetooth
					.setText(String.format(
							getString(R.string.Bluetooth_staut_true),
							BluetoothInfoUtil.getBluetoothName()));
		} else {
			info_bluetooth.setText(getString(R.string.Bluetooth_staut_false));
		}
	}

	private void intialiseViewPager() {
		// The insertion order fixes the page indices used by the tabs and onPageSelected: 0 is
		// settings and 1 is device info.
		List<View> views = new Vector<View>();
		try {
			views.add(monitor_setting);
			views.add(sys_info);

		} catch (Exception e) {
			e.printStackTrace();
		}

		this.mPagerAdapter = new WPViewPager_Adapter(views);
		this.mViewPager = (WPViewPager) this.findViewById(R.id.viewpager);
		this.mViewPager.setAdapter(this.mPagerAdapter);
		this.mViewPager.setOnPageChangeListener(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		//隐藏标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.monitor_setting_tab);

		this.return_img_btn = (ImageButton) this
				.findViewById(R.id.return_img_btn);
		this.return_img_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Brings an existing home screen to the front rather than starting a new one, then
				// closes this screen.
				intent = new Intent(
						MonitorSettingActivity.this,HomeActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(intent);

				finish();
			}
		});
		this.title_txt = (TextView) this.findViewById(R.id.title_txt);
		this.title_txt.setText(this.getString(R.string.monitor_setting_title));
		Init();
		
		home_title_image = (ImageButton) findViewById(R.id.home_title_image);
		
		home_title_image.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AppHelpActivity.openHelpActivty(AppHelpActivity.sys_info_help, MonitorSettingActivity.this);
			}
		});
		
		AppViewActionUtil.SetHeaderBarAction(MonitorSettingActivity.this, (RelativeLayout)findViewById(R.id.home_head_bar), 5);
	}

	public void onPageScrollStateChanged(int state) {

	}

	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	public void onPageSelected(int position) {
		MonitorSettingActivity.currentPage = position;
		switch (position) {
		case 0:
			this.title_one.setTextColor(0xff0099CC);
			this.title_two.setTextColor(0xff999999);

			// The offsets are recomputed only once the second title has been laid out with a
			// non-zero width; before that the previous static values are reused. With title_two at
			// left 240 and marginWidth 0, selecting page 0 animates the underline from 240 back to
			// 0, and selecting page 1 animates it from 0 to 240.
			if (this.title_two.getWidth() > 0){
				fromLeft = this.title_two.getLeft() - this.marginWidth;
				toLeft = 0;
			}

			this.line_move = new TranslateAnimation(fromLeft, toLeft, 0, 0);
			this.line_move.setFillEnabled(true);
			this.line_move.setFillBefore(true);
			// Fill-after keeps the underline where the animation ends instead of letting it snap
			// back.
			this.line_move.setFillAfter(true);
			this.line_move.setDuration(300);
			this.line_one.startAnimation(this.line_move);
			this.line_move.setAnimationListener(mAnimationListener);

			// Returning to the settings page with auto optimization on gives the gallery's id back
			// to the pager.
			if(auto_optim_setting.isChecked()){
			mViewPager.setChildId(R.id.gallery);
			}
			break;
		case 1:
			this.title_two.setTextColor(0xff0099CC);
			this.title_one.setTextColor(0xff999999);

			if (this.title_two.getWidth() > 0){
				fromLeft = 0;
				toLeft = this.title_two.getLeft() - this.marginWidth;
			}

			this.line_move = new TranslateAnimation(fromLeft, toLeft, 0, 0);
			this.line_move.setFillEnabled(true);
			this.line_move.setFillBefore(true);
			this.line_move.setFillAfter(true);
			this.line_move.setDuration(300);
			this.line_one.startAnimation(this.line_move);
			this.line_move.setAnimationListener(mAnimationListener);

			// On the info page the pager's child id is always cleared to 0.
			mViewPager.setChildId(0);
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		sys_info.setHorizontalScrollBarEnabled(false);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Settings and device info are reloaded on every start, before the last selected page is
		// restored.
		getSYS_Stetting();
		getSysInfo();
		mViewPager.setCurrentItem(currentPage);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Records where a press on a tab title starts. On release it switches page only if the finger
	 * moved at most FINGER_WIDTH on both axes: a press at (10,10) released at (25,18) moves 15 and
	 * 8, so it counts as a tap, while a release at (40,10) moves 30 and is ignored.
	 */
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			this.mDownX = event.getX();
			this.mDownY = event.getY();
			break;
		case MotionEvent.ACTION_UP:
			float newX = event.getX();
			float newY = event.getY();
			float y = newY - this.mDownY;
			float x = newX - this.mDownX;
			x = Math.abs(x);
			y = Math.abs(y);

			if (x <= FINGER_WIDTH && y <= FINGER_WIDTH)
				switch (v.getId()) {
				case R.id.title_one:
					this.mViewPager.setCurrentItem(0);
					break;
				case R.id.title_two:
					this.mViewPager.setCurrentItem(1);
					break;
				}
			break;
		default:
			break;
		}
		// Returning false lets the view still receive the event for its normal handling.
		return false;
	}
	
	private final int SAVE_TIME_WHAT = 1;

	/**
	 * Runs on the thread that created the activity, so saves happen on the main thread.
	 * sendDelayed removes any queued SAVE_TIME_WHAT first, so at most one save is pending.
	 */
	class MyHandler extends Handler {

		public void handleMessage(Message msg) {
			switch (msg.what) {

			case SAVE_TIME_WHAT:
				// arg1 carries the selected gallery item view's id, which is saved as the
				// optimization time.
				mPreferencesData.setOptimizationTime(
						MonitorSettingActivity.this,msg.arg1);
				break;
			}
		}

		public void sendDelayed(long time, int id) {
			removeMessages(SAVE_TIME_WHAT);
			Message msg = new Message();
			msg.what = SAVE_TIME_WHAT;
			msg.arg1 = id;
			sendMessageDelayed(msg, time);
		}
	}

	private MyHandler mhandler = new MyHandler();
	private ImageButton home_title_image;
}
