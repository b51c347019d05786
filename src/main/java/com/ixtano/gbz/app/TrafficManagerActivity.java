/*
 * Hosts a three-page traffic screen (monthly monitor, ranking and a per-app firewall) in a
 * swipeable page layout with a tab bar and an animated underline. Tab taps, page swipes, lifecycle
 * calls and user actions post message codes to TrafficHandler. The handler waits until the package
 * scan and the views are ready, then pulls lists from the traffic service bound in onStart and
 * fills each page. Firewall edits go through mCheckedChangeListener into each row's AccessUid and
 * mark the screen unsaved. They are applied by open, save or close calls, whose IFirewallObserver
 * callbacks hide the loading dialog and may finish the activity, while the switch state is kept in
 * shared preferences.
 */
package com.ixtano.gbz.app;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.AttributeSet;
import android.view.InflateException;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixtano.gbz.R;
import com.ixtano.gbz.bean.AccessUid;
import com.ixtano.gbz.bean.TrafficPreferencesData;
import com.ixtano.gbz.control.WPSwitch;
import com.ixtano.gbz.control.WP_TabBarView;
import com.ixtano.gbz.control.WP_TabScrollView;
import com.ixtano.gbz.control.WP_ViewPagesLayout;
import com.ixtano.gbz.data.TrafficItem;
import com.ixtano.gbz.service.IMainService;
import com.ixtano.gbz.service.MainService;
import com.ixtano.gbz.service.traffic.ITrafficManagerService;
import com.ixtano.gbz.service.traffic.ITrafficManagerService.IFirewallObserver;
import com.ixtano.gbz.service.traffic.ITrafficManagerService.WarnLevel;
import com.ixtano.gbz.util.AppManagerUtil;
import com.ixtano.gbz.util.AppViewActionUtil;
import com.ixtano.gbz.util.ComparatorTrafficItem;
import com.ixtano.gbz.util.DialogFactory;
import com.ixtano.gbz.util.DialogFactory.IAlertDialogObserver;
import com.ixtano.gbz.util.DialogFactory.IAlertEditDialogObserver;
import com.ixtano.gbz.util.PublicConstant;
import com.ixtano.gbz.util.RootExecUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

public class TrafficManagerActivity extends Activity implements OnClickListener  {

	private static final int PAGE_MONITOR = 0;
	private static final int PAGE_RANK = 1;
	private static final int PAGE_FIREWALL = 2;

	/**
	 * Static, so the last shown page survives re-creation of the activity within the same process;
	 * onCreate and onStart reopen that page.
	 */
	private static int currentPage = 0;
	/**
	 * These defaults hold until Init replaces both with the layout widths of the moving line and
	 * the divider; their sum drives every underline offset.
	 */
	private static int TAB_MOVE_WIDTH = 119;
	private static int TAB_LINE_WIDTH = 1;
	/**
	 * Current x offset of the underline, static alongside currentPage so that onCreate can place
	 * the line again on a new instance.
	 */
	private static int currentLineLeft = 0;

	private TextView titleOne, titleTwo,titleThree;
	private LinearLayout lineOne;
	private WP_TabBarView tabHeaderBar;
	private WP_ViewPagesLayout mViewPages;

	private WP_TabScrollView trafficMonitor;
	private TrafficMonitorView trafficMonitorView;
	private LinearLayout trafficRank;
	private TrafficRankView trafficRankView;
	private LinearLayout trafficFirewall;

	private ITrafficManagerService mITrafficManagerService = null;
	private IMainService mainService = null;
	
	/**
	 * Root state cache: -1 means not yet checked, 1 means root is available and 0 means it is not;
	 * the check runs at most once per instance, on the first switch toggle.
	 */
	private int isRoot = -1;
	private TextView title_txt;
	private Button home_title_button;
	private ImageButton home_title_image;
	private Intent intent;

	private ListView mTrafficList;

	private TrafficHandler mHandler;
	private ImageButton return_img_btn;
	private TextView mWifiDesc, mMobileDesc;
	private WPSwitch firewallSwitch;
	private TrafficAdapter adapter;
	/**
	 * Counts of rows with mobile and wifi access checked, set by setFirewallSelected and moved by
	 * one on each row checkbox change; notifyDataChangeSet shows them only when either is above
	 * zero.
	 */
	private int gprsSelected, wifiSelected;
	/**
	 * Set when the user chose to save on leaving, so OnFirewallComplete finishes the activity once
	 * the save has completed.
	 */
	private boolean toFinish = false;
	/**
	 * Becomes false after any row checkbox change and true again when a firewall operation
	 * completes; while false, back and the return button ask whether to save first.
	 */
	private boolean isFinish = true;
	private static final int LOAD_DIALOD = 1;
	private static final int SAVE_DIALOG = 2;

	public static final int SET_DIALOG = 3;

	/**
	 * Parallel lists for the rank page: index 0 holds user apps and index 1 system apps, both
	 * filled by initRankList.
	 */
	private List<String> groupList;
	private List<List<TrafficItem>> childList;

	private TrafficPreferencesData trafficPreferencesData;
	private boolean isWPSwitchStart = true;

	/**
	 * The binding is local, so the binder is cast straight to IMainService; each service reference
	 * is taken only once and then handed to the rank view.
	 */
	private ServiceConnection conn = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			if (mainService == null) {
				mainService = (IMainService) service;
			}
			if (mITrafficManagerService == null)
				mITrafficManagerService = mainService.getTrafficManagerService();
			trafficRankView.setTrafficManagerService(mITrafficManagerService);
		}
	};

	/**
	 * Answers the save prompt: yes saves and opens the firewall, and finishing then waits for
	 * OnFirewallComplete; no finishes at once and discards the edits.
	 */
	private IAlertDialogObserver observer = new IAlertDialogObserver()
	{
		@Override
		public void resultReturn(Boolean confirmed) {
			if(confirmed)
			{
				toFinish = true;
				mHandler.sendEmptyMessage(OPEN_SAVE_WHAT);
			}
			else
			{
				//真正的关闭
				mHandler.sendEmptyMessage(FINISH_END_WHAT);
			}
		}
	};

	// 启动什么
	private final int START_WHAT = 1;
	private final int BEGIN_WHAT = 2;
	private final int END_WHAT = 3;
	// 防火墙保存
	private final int SAVE_WHAT = 4;
	// 打开防火墙
	private final int OPEN_WHAT = 5;
	// 防火墙保存并打开
	private final int OPEN_SAVE_WHAT = 6;
	// 防火墙关闭
	private final int CLOSE_WHAT = 7;
	private final int FINISH_END_WHAT = 8;
	private final int LIST_NOTIFI_WHAT = 9;

	private final int GET_TRAFFIC_RANK = 10;

	private final int GET_TRAFFIC_MONITOR = 11;
	
	/**
	 * Callbacks from the firewall operations: start shows the loading dialog, completion clears
	 * the unsaved mark, hides the dialog and finishes if leaving was requested; both post to
	 * mHandler so the dialog work runs in its message loop.
	 */
	private IFirewallObserver mIFirewallObserver = new IFirewallObserver() {

		@Override
		public boolean OnFirewallComplete(int result) {
			isFinish = true;
			mHandler.sendEmptyMessage(END_WHAT);
			if(toFinish)
			{
				mHandler.sendEmptyMessage(FINISH_END_WHAT);
			}
			return true;
		}

		@Override
		public void OnFirewallStart() {
			mHandler.sendEmptyMessage(START_WHAT);

		}
	};

	/**
	 * Shared by the firewall switch and every row checkbox. Code that calls setChecked first sets
	 * clickable to false and restores it afterwards, and the isClickable test makes those calls do
	 * nothing here, so only user taps act.
	 */
	private OnCheckedChangeListener mCheckedChangeListener = new OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			if (buttonView.isClickable())
			{
				int id = buttonView.getId();
				if (id == R.id.firewall_switch)
				{
					if (isRoot == -1)
						isRoot = RootExecUtil.isRootAvailable() ? 1 : 0;
					if (isRoot == 1)
					{
						// 防火墙打开状态通知WPSwitch并保存 并写入原本列表
						if (isChecked) {
							mHandler.sendEmptyMessage(OPEN_WHAT);
						}
						else {
							// 防火墙关闭
							mHandler.sendEmptyMessage(CLOSE_WHAT);
						}
						//刷新展示界面
						adapter.notifyDataSetChanged();
						updateFirewallStatus(TrafficManagerActivity.this, isChecked);
					}
					else if (isRoot == 0){
						// Without root the switch is forced back off; clickability is dropped
						// around setChecked so this listener does not run again for that change.
						String desc = getResources().getString(R.string.have_no_root_access);
						Toast.makeText(TrafficManagerActivity.this, desc, Toast.LENGTH_LONG).show();
						firewallSwitch.setClickable(false);
						firewallSwitch.setChecked(false);
						firewallSwitch.setClickable(true);
					}
					// Refreshes both description lines for the state the switch actually ended in,
					// which includes the forced-off case.
					notifyDataChangeSet(firewallSwitch.isChecked());
				}
				else 
				{
					// Any row change marks unsaved edits; the tag holds that row's AccessUid, so
					// the new flag is written straight into the adapter's item.
					isFinish = false;
					AccessUid accessUid = (AccessUid)buttonView.getTag();
					switch (id) {
					case R.id.item_wifi_check:
						accessUid.setWifi(isChecked);
						wifiSelected += isChecked?1:-1;
						break;
					case R.id.item_mobile_check:
						accessUid.setMobi(isChecked);
						gprsSelected += isChecked?1:-1;
						break;
					default:
						break;
					}
					// Passes true whatever the switch state is, so the count texts are shown after
					// a row change.
					notifyDataChangeSet(true);
				}
			}
		}
	};

	// viewPager结束监听
	private WP_ViewPagesLayout.EndPageListener mEndPageListener = new WP_ViewPagesLayout.EndPageListener() {

		@Override
		public void OnEndPage(int index) {
		}

	};

	// viewPager监听
	private WP_ViewPagesLayout.PageListener mPageListener = new WP_ViewPagesLayout.PageListener() {

		// Moves the tab highlight and underline, then loads the new page: the monitor reloads
		// every time, the rank page only before its first load, and the firewall page only when
		// the adapter has no list.
		@Override
		public void page(int index) {

			if (currentPage != index) {
				int width = (TAB_LINE_WIDTH + TAB_MOVE_WIDTH);
				// Offset is half the tab-plus-divider width per page; with the defaults 119 and 1,
				// page 1 gives 60 and page 2 gives 120.
				int left = width * index / 2;
				// Negated offsets make moveBar's title width the distance moved: going from page 0
				// to page 2 with the defaults gives 0 - (-120) = 120.
				moveBar(-currentLineLeft, -left, currentPage, index);
				moveLine(currentLineLeft, left);
				currentLineLeft = left;

				currentPage = index;
				switch (index) {
				case PAGE_MONITOR:
					mHandler.sendDelayed(GET_TRAFFIC_MONITOR,0);
					break;
				case PAGE_RANK:
					if (!trafficRankView.isInit())
						mHandler.sendDelayed(GET_TRAFFIC_RANK, 0);
					break;
				case PAGE_FIREWALL:
					if (adapter == null||adapter.getList()==null)
						mHandler.sendDelayed(BEGIN_WHAT,0);
					break;
				}
			}

		}

	};

	/**
	 * Creates the monitor and rank page helpers once per instance and inflates a fresh firewall
	 * page; it must run before initView, initFirewallView and intialiseViewPager, which use these
	 * views.
	 */
	private void Init() 
	{
		LayoutInflater mInflater = LayoutInflater.from(this);
		if (trafficMonitorView==null)
		{
			trafficMonitorView = new TrafficMonitorView(this);
			trafficMonitor = (WP_TabScrollView) trafficMonitorView.getPaperView();
		}
		if (trafficRankView==null)
		{
			trafficRankView = new TrafficRankView(this);
			trafficRank = (LinearLayout) trafficRankView.getPaperView();
		}
		trafficFirewall = (LinearLayout) mInflater.inflate(
				R.layout.traffic_manager, null);

		titleOne = (TextView) findViewById(R.id.title_setting);
		titleOne.setOnClickListener(this);
		titleOne.setClickable(true);
		titleTwo = (TextView) findViewById(R.id.title_list);
		titleTwo.setOnClickListener(this);
		titleTwo.setClickable(true);
		titleThree = (TextView) findViewById(R.id.title_intercept);
		titleThree.setOnClickListener(this);
		titleThree.setClickable(true);
		lineOne = (LinearLayout) findViewById(R.id.line_one);
		// 初始化滚动条
		tabHeaderBar = (WP_TabBarView) findViewById(R.id.tab_header_bar);
		// Reads the real widths after setContentView, so later underline offsets match the
		// inflated layout.
		TAB_MOVE_WIDTH = findViewById(R.id.line_move).getLayoutParams().width;
		TAB_LINE_WIDTH = findViewById(R.id.line).getLayoutParams().width;
	}

	/**
	 * The switch state lives in the private preferences file "firewall" and reads as false when it
	 * was never stored.
	 */
	public static boolean getFirewallStatus(Context context) {

		return context.getSharedPreferences("firewall", Context.MODE_PRIVATE).getBoolean(
				"firewallstatus", false);
	}

	private void initData()
	{
		mHandler = new TrafficHandler();
	}

	/**
	 * Page order in views must match PAGE_MONITOR, PAGE_RANK and PAGE_FIREWALL, because
	 * snapToScreen and the page listener use those indexes.
	 */
	private void intialiseViewPager() {
		List<View> views = new Vector<View>();
		//这个需要等待初始化后，然后再添加进来

		try {
			views.add(trafficMonitor);
			views.add(trafficRank);
			views.add(trafficFirewall);
		} catch (Exception e) {
			e.printStackTrace();
		}

		mViewPages = (WP_ViewPagesLayout) findViewById(R.id.viewpager);
		mViewPages.setPageListener(mPageListener);
		mViewPages.setEndPageListener(mEndPageListener);
		for (View v : views) {
			mViewPages.addView(v);
		}
	}

	/**
	 * Tab titles are read at child index page*2, so page 2 is child 4; the target title turns blue
	 * and the previous one grey.
	 */
	private void moveBar(int titleX, int barX, int from, int to) {
		tabHeaderBar.setTitle_w(titleX - barX);
		tabHeaderBar.ScrollTab(from, to);
		// 从颜色从灰变蓝色
		TextView tv = (TextView) tabHeaderBar.getChildAt(to * 2);
		tv.setTextColor(0xff0099cc);
		if (from != to) {
			TextView ftv = (TextView) tabHeaderBar.getChildAt(from * 2);
			ftv.setTextColor(0xff999999);
		}
	}

	/**
	 * Clamps the line so it stays on screen: with a 480 px display and a 119 px line, a target of
	 * 400 becomes 361. The fill flags keep the line at its end position after the 300 ms
	 * animation.
	 */
	private void moveLine(int curXValue, int targX) {
		WindowManager wm = this.getWindowManager();
		int width = wm.getDefaultDisplay().getWidth();
		if(targX+TAB_MOVE_WIDTH>width)
		{
			targX = width-TAB_MOVE_WIDTH;
		}
		Animation mTabLineAnimation = new TranslateAnimation(curXValue, targX,
				0, 0);
		mTabLineAnimation.setFillEnabled(true);
		mTabLineAnimation.setFillBefore(true);
		mTabLineAnimation.setFillAfter(true);
		mTabLineAnimation.setDuration(300);
		lineOne.startAnimation(mTabLineAnimation);
	}

	/**
	 * Needs mITrafficManagerService from the service connection; pushes the current warning level
	 * and extra traffic into the monitor page.
	 */
	private void notifyMobileDataChange() {
		WarnLevel warnLevel = mITrafficManagerService.getWarnLevel();
		long extraTraffic = mITrafficManagerService.getExtraTraffic();
		trafficMonitorView.setWarnLevelForView(warnLevel, extraTraffic);
	}

	public void initFirewallView() {
		mWifiDesc = (TextView) trafficFirewall
				.findViewById(R.id.firewall_item_desc1);
		mMobileDesc = (TextView) trafficFirewall
				.findViewById(R.id.firewall_item_desc2);
		firewallSwitch = (WPSwitch) trafficFirewall
				.findViewById(R.id.firewall_switch);
		firewallSwitch.setOnCheckedChangeListener(mCheckedChangeListener);
		mTrafficList = (ListView) trafficFirewall
				.findViewById(R.id.traffic_list);
	}

	/**
	 * Empties the lists in place rather than replacing them, so the lists created once are reused
	 * across reloads.
	 */
	public void clearRankList() {
		if (groupList != null) {
			groupList.clear();
		}
		if (childList != null) {
			childList.clear();
		}
	}

	/**
	 * Splits items by the system flag into user and system lists and puts each count into its
	 * group title; packages that cannot be found are logged and left out of both lists.
	 */
	public void initRankList(List<TrafficItem> list) {
		clearRankList();
		if (groupList == null) {
			groupList = new ArrayList<String>();
		}
		if (childList == null) {
			childList = new ArrayList<List<TrafficItem>>();
		}
		PackageManager manager = getPackageManager();
		ApplicationInfo appInfo;
		List<TrafficItem> userList = new ArrayList<TrafficItem>();
		List<TrafficItem> sysList = new ArrayList<TrafficItem>();
		for (TrafficItem item : list) {
			try {
				appInfo = manager.getApplicationInfo(item.getPackageName(),
						PackageManager.GET_META_DATA);
				if ((appInfo.flags & (ApplicationInfo.FLAG_SYSTEM)) != 0) {
					sysList.add(item);
				} else {
					userList.add(item);
				}
			} catch (NameNotFoundException e) {
				e.printStackTrace();
			}
		}
		String sysTitle = String.format(getString(R.string.sys_pm),
				sysList.size());
		String userTitle = String.format(getString(R.string.user_pm),
				userList.size());
		groupList.add(userTitle);
		groupList.add(sysTitle);
		childList.add(userList);
		childList.add(sysList);

	}

	/**
	 * Picks the descriptions: off shows the general text with an empty second line, on with no
	 * checks shows the selection prompt, and on with any check fills both lines, e.g. wifiSelected
	 * 2 and gprsSelected 0.
	 */
	void notifyDataChangeSet(boolean isChecked) {
		CharSequence desc1 = "";
		CharSequence desc2 = "";
		if (isChecked) {
			if (wifiSelected > 0 || gprsSelected > 0) {
				desc1 = String.format(
						getString(R.string.traffic_item_wifi_desc),
						wifiSelected);
				desc2 = String.format(
						getString(R.string.traffic_item_mobile_desc),
						gprsSelected);
			} else {
				desc1 = getString(R.string.traffic_item_select_desc);
			}
		} else {
			desc1 = getString(R.string.traffic_item_desc);
		}

		mWifiDesc.setText(desc1);
		mMobileDesc.setText(desc2);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_setting: {
			mViewPages.snapToScreen(PAGE_MONITOR);
		}
		break;
		case R.id.title_list: {
			mViewPages.snapToScreen(PAGE_RANK);
		}
		break;
		case R.id.title_intercept: {
			mViewPages.snapToScreen(PAGE_FIREWALL);
		}
		break;
		default:
			break;
		}
	}

	/**
	 * All screen work runs here on the main thread; loads that depend on the package scan or the
	 * monitor view poll themselves every 300 ms, with the loading dialog up, until they are ready.
	 */
	private class TrafficHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case START_WHAT:
				showDialog(LOAD_DIALOD);
				break;
			case SAVE_WHAT:
				// The firewall calls pass the adapter's current list, so they rely on BEGIN_WHAT
				// having built the adapter first.
				mITrafficManagerService.saveFirewall(adapter.getList(),
						mIFirewallObserver);
				break;
			case OPEN_WHAT:
				mITrafficManagerService.openFirewall(adapter.getList(),
						mIFirewallObserver);
				break;
			case OPEN_SAVE_WHAT:
				mITrafficManagerService.openAndSaveFirewall(adapter.getList(),
						mIFirewallObserver);
				break;
			case CLOSE_WHAT:
				mITrafficManagerService.closFirewall(mIFirewallObserver);
				break;
			case FINISH_END_WHAT:
				intent = new Intent(TrafficManagerActivity.this,
						HomeActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(intent);
				TrafficManagerActivity.this.finish();
				break;
				
			// Re-sorts the firewall list and the rank order every 10 s while a list is loaded;
			// rescheduling stops once onStop drops the list.
			case LIST_NOTIFI_WHAT:
				if (adapter!=null&&adapter.getList()!=null)
				{
					Collections.sort(adapter.getList(), new ComparatorTrafficItem());
					adapter.notifyDataSetChanged();
					if (trafficRankView!=null)
					{
						trafficRankView.refreshListSort();
					}
					this.sendDelayed(LIST_NOTIFI_WHAT, 10000L);
				}
				break;
				
			case BEGIN_WHAT:
				if (!PublicConstant.getInstance(TrafficManagerActivity.this).getPmScanTask().isScan())
				{
					List<TrafficItem> mlist = mITrafficManagerService.getTotalTrafficList(true);
					if (adapter == null) {
						adapter = new TrafficAdapter(TrafficManagerActivity.this);
						mTrafficList.setAdapter(adapter);
					}
					adapter.setList(mlist);
					adapter.notifyDataSetChanged();
					// 需要显示
					boolean isChecked = getFirewallStatus(TrafficManagerActivity.this);
					firewallSwitch.setClickable(false);
					firewallSwitch.setChecked(isChecked);
					firewallSwitch.setClickable(true);
					// Recounts the checks after the new list is set and before the texts are built
					// from those counts.
					setFirewallSelected(); 
					// 统计新数据
					notifyDataChangeSet(isChecked);
					// dismissDialog throws if the loading dialog was never shown, which is the
					// case when no polling was needed, so the error is caught.
					try {
						dismissDialog(LOAD_DIALOD);
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Drops any leftover BEGIN_WHAT, then starts the 10 s resort cycle.
					mHandler.removeMessages(BEGIN_WHAT);
					mHandler.sendDelayed(LIST_NOTIFI_WHAT, 10000L);
				}
				else
				{
					showDialog(LOAD_DIALOD);
					this.sendDelayed(BEGIN_WHAT,300L);
				}
				break;
			case END_WHAT:
				try {
					dismissDialog(LOAD_DIALOD);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case GET_TRAFFIC_RANK:
				if (!PublicConstant.getInstance(TrafficManagerActivity.this).getPmScanTask().isScan())
				{
					List<TrafficItem> mlist = mITrafficManagerService.getTotalTrafficList(true);
					// 需要显示
					initRankList(mlist);
					trafficRankView.iniData(groupList,childList);
					try {
						dismissDialog(LOAD_DIALOD);
					} catch (Exception e) {
						e.printStackTrace();
					}
					mHandler.removeMessages(GET_TRAFFIC_RANK);
				}
				else
				{
					showDialog(LOAD_DIALOD);
					this.sendDelayed(GET_TRAFFIC_RANK,300L);
				}
				break;
			case GET_TRAFFIC_MONITOR:
				// Waits until the monitor page is initialized; the list fetched with -1 goes to
				// the mobile slot of iniData and the one with -2 to the wifi slot.
				if (trafficMonitorView.isInit())
				{
					long mobileTraffic = mITrafficManagerService.getMobileTraffic().getMonTraffic();
					long wifiTraffic = mITrafficManagerService.getWifiTraffic().getMonTraffic();
					
					List<TrafficItem> mobileList = mITrafficManagerService.getMonTrafficList(-1);
					List<TrafficItem> wifiList = mITrafficManagerService.getMonTrafficList(-2);

					/*之后处理界面*/
					notifyMobileDataChange();
					trafficMonitorView.iniData(mobileList,mobileTraffic,wifiList,wifiTraffic);
					try {
						dismissDialog(LOAD_DIALOD);
					} catch (Exception e) {
						e.printStackTrace();
					}
					mHandler.removeMessages(GET_TRAFFIC_MONITOR);
				}
				else
				{
					showDialog(LOAD_DIALOD);
					this.sendDelayed(GET_TRAFFIC_MONITOR,300L);
				}
				break;
			}

		}
		
		/**
		 * Removes pending messages with the same code first, so repeated triggers keep at most one
		 * of each queued.
		 */
		public void sendDelayed(int what,long time)
		{
			this.removeMessages(what);
			Message msg = this.obtainMessage(what);
			this.sendMessageDelayed(msg,time);
		}
	}

	/**
	 * Called when the activity is first created.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Order matters: the page helpers and firewall views are built before the pager is filled,
		// and the stored page is restored only after Init has read the tab widths.
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.traffic_tab);
		return_img_btn = (ImageButton)findViewById(R.id.return_img_btn);
		return_img_btn.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				// Same rule as the back key: leave at once when nothing is unsaved, otherwise ask
				// whether to save.
				if (isFinish)
				{
					//真正的关闭
					mHandler.sendEmptyMessage(FINISH_END_WHAT);
				}
				else{
					TrafficManagerActivity.this.showDialog(SAVE_DIALOG);
				}
			}});
		// 添加view
		Init();
		trafficMonitorView.initView();
		trafficRankView.initView();
		initFirewallView();
		// viewPager初始化
		intialiseViewPager();

		home_title_image = (ImageButton) findViewById(R.id.home_title_image);
		home_title_image.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				AppHelpActivity.openHelpActivty(AppHelpActivity.sys_traffic_help,
						TrafficManagerActivity.this);
			}
		});

		home_title_button = (Button) findViewById(R.id.home_title_button);
		home_title_button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				intent = new Intent(TrafficManagerActivity.this,
						TrafficSettingActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(intent);
			}
		});

		title_txt = (TextView) findViewById(R.id.title_txt);
		title_txt.setText(getString(R.string.traffic_title));
		RelativeLayout home_head_bar = (RelativeLayout) findViewById(R.id.home_head_bar);
		AppViewActionUtil.SetHeaderBarAction(this, home_head_bar,
				3);
		
		// Restores the underline and highlighted title for a page kept from an earlier instance;
		// page 0 is already where the layout starts.
		if (currentPage!=0)
		{
			int width = (TAB_LINE_WIDTH + TAB_MOVE_WIDTH);
			int left = width * currentPage/ 2;
			moveBar(0, -left, 0, currentPage);
			moveLine(0, left);
		}
		mViewPages.setCurScreen(currentPage);
		
		// Uses the application's shared preferences object when present, otherwise a new one;
		// reInit runs in both cases.
		trafficPreferencesData = ((MainApplication)this.getApplication()).trafficPreferencesData;
		if (trafficPreferencesData==null)
		{
			trafficPreferencesData = new TrafficPreferencesData();
		}
		trafficPreferencesData.reInit(this);
	}

	/**
	 * Dialogs are built once per id and cached by the activity; SET_DIALOG is removed after each
	 * answer so it is rebuilt with the current monthly size next time.
	 */
	@Override
	protected Dialog onCreateDialog(int id)
	{
		Dialog dialog = null;
		switch (id) {
		case LOAD_DIALOD:
			ProgressDialog progress = new ProgressDialog(this);
			dialog = progress;
			progress.setMessage(getResources().getString(
					R.string.common_load_dialog_desc));
			progress.setIndeterminate(true);
			progress.setCanceledOnTouchOutside(false);
			progress.setCancelable(true);
			// Returning false lets every key take its normal effect, so back still cancels this
			// cancelable dialog.
			dialog.setOnKeyListener(new OnKeyListener() {

				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					return false;
				}
			});
			break;
		case SAVE_DIALOG:
			dialog = DialogFactory.createAlterDialogFromLayout(this, getString(R.string.firewall_save_title), getString(R.string.firewall_save_desc), observer);
			break;
		case SET_DIALOG:
			dialog = DialogFactory.createSizePerMonthDialogFromLayout(this,getString(R.string.traffic_size_per_month_title),getString(R.string.traffic_size_per_month_content),getString(R.string.common_dialog_ok),getString(R.string.common_dialog_cancel),trafficPreferencesData.getSizePerMonth(),new IAlertEditDialogObserver()
			{
				@Override
				public void resultReturn(Boolean confirmed, String size) {
					if (confirmed)
					{
						// An empty entry leaves the size unchanged; otherwise parseInt converts it
						// and the monitor warning is computed again.
						if (!size.equals(""))
						{
							trafficPreferencesData.setSizePerMonth(TrafficManagerActivity.this,Integer.parseInt(size));
							notifyMobileDataChange();
						}
					}
					TrafficManagerActivity.this.removeDialog(SET_DIALOG);
				}});
			break;
		}
		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.traffic_menu, menu);
		// Installs a factory that styles icon menu items; the styling is posted so it runs after
		// inflation has applied the view's own attributes, and returning null leaves all other
		// views to the default inflater.
		getLayoutInflater().setFactory(new android.view.LayoutInflater.Factory() {
			@Override
			public View onCreateView(String name, Context context,
					AttributeSet attrs) {
				if (name.equalsIgnoreCase("com.android.internal.view.menu.IconMenuItemView")) { 
					try	{
						LayoutInflater li = getLayoutInflater(); 
						View view = li.createView(name, null, attrs);

						final View finalView = view; 
						new Handler().post(new Runnable()
						{ 
							public void run() 
							{ 
								finalView.setBackgroundResource(R.drawable.menu_item_bg);
								((TextView)finalView).setTextColor(getResources().getColor(R.color.menu_color));
								((TextView)finalView).setTextSize(getResources().getDimension(R.dimen.menu_item));
							} 
						}); 

						return view; 
					} catch (InflateException e) { 
					} catch (ClassNotFoundException e) { 
					}
				} 
				return null;
			}}); 
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back is handled here without calling super: with nothing unsaved it finishes through the
		// handler, otherwise it asks to save; other keys keep the default handling.
		boolean result = false;
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			if (isFinish)
			{
				//真正的关闭
				mHandler.sendEmptyMessage(FINISH_END_WHAT);
			}
			else{
				showDialog(SAVE_DIALOG);
			}
		}
		else
		{
			result =super.onKeyDown(keyCode, event);
		}
		return result;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		Message msg;
		switch (item.getItemId()) {
		// Saving applies and stores the firewall using the adapter's current list.
		case R.id.save_item:
			msg= new Message();
			msg.what = OPEN_SAVE_WHAT;
			mHandler.sendMessage(msg);
			break;
		default:
			break;
		}
		return false;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		// The menu appears only on the firewall page while the switch is on.
		boolean isShow = false;
		if (currentPage==PAGE_FIREWALL&&firewallSwitch.isChecked())
		{
			isShow = true;
		}
		return isShow;
	}
	
	@Override
	protected void onStart()
	{
		// A new handler is made on every start, then the service is bound and the current page's
		// load is queued; onStop unbinds and drops the firewall list, so each return reloads it.
		initData();
		bindService(new Intent(this, MainService.class), conn,
				Context.BIND_AUTO_CREATE);
		
		switch (currentPage) {
		case PAGE_MONITOR:
			mHandler.sendDelayed(GET_TRAFFIC_MONITOR,0);
			break;
		case PAGE_RANK:
			mHandler.sendDelayed(GET_TRAFFIC_RANK,0);
			break;
		case PAGE_FIREWALL:
			mHandler.sendDelayed(BEGIN_WHAT,0);
			break;
		}
		
		super.onStart();
	}

	@Override
	protected void onStop() {
		// Clears each item's AccessUid and then the list itself, so the next start reads fresh
		// settings.
		if (adapter != null&&adapter.getList()!=null) {
			for (TrafficItem item : adapter.getList()) {
				item.setAccessUid(null);
			}
			adapter.setList(null);
		}
		unbindService(conn);
		super.onStop();
	}

	/**
	 * Counts items with mobile and wifi checked, then takes one off each: with three wifi-checked
	 * items wifiSelected ends at 2, and an empty list gives -1. Needs an adapter whose items all
	 * have an AccessUid.
	 */
	void setFirewallSelected() {
		wifiSelected = 0;
		gprsSelected = 0;
		List<TrafficItem> list = adapter.getList();
		if (list != null) {
			for (TrafficItem item : list) {
				AccessUid accessUid = item.getAccessUid();
				if (accessUid.isMobi()) {
					gprsSelected++;
				}
				if (accessUid.isWifi()) {
					wifiSelected++;
				}
			}
		}
		gprsSelected -= 1;
		wifiSelected -= 1;
	}

	/**
	 * commit writes synchronously, so the new state is stored before this method returns.
	 */
	public void updateFirewallStatus(Context context, boolean status) {
		context.getSharedPreferences("firewall", Context.MODE_PRIVATE)
		.edit().putBoolean("firewallstatus", status).commit();
	}

	/**
	 * Rows come from mList; getItem and getItemId return placeholders, and each row's tag holds
	 * its TrafficItem.
	 */
	class TrafficAdapter extends BaseAdapter {
		LayoutInflater inflater;
		List<TrafficItem> mList;
		int mHeight;
		Context mContext;
		
		private int mediaUid;

		public TrafficAdapter(Context context) {
			// Uid of the media process; its row gets a fixed icon and the check areas set up as
			// for a switched-off firewall.
			mediaUid = android.os.Process.getUidForName("media");
			inflater = LayoutInflater.from(context);
			this.mContext = context;
		}

		@Override
		public int getCount() {
			return mList == null ? 0 : mList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled, so every branch below sets the icon, texts, visibility and check
			// states anew instead of keeping the previous row's values.
			View view = convertView;
			if (view == null) {
				view = inflater.inflate(R.layout.traffic_manager_item, null);
				mHeight = view.getMeasuredHeight();
			}
			TrafficItem item = mList.get(position);
			if (item.getUid() == mediaUid) {
				((ImageView) view.findViewById(R.id.item_icon)).setImageResource(R.drawable.system_media_play);
			}else {
				((ImageView) view.findViewById(R.id.item_icon)).setImageDrawable(AppManagerUtil.getAppIcon(item.getPackageName(),TrafficManagerActivity.this));
			}
			((TextView) view.findViewById(R.id.item_title)).setText(item.getAppName());
			CharSequence totalDesc = String.format(
					mContext.getString( R.string.traffic_item_total), AppManagerUtil.formatFileSize(item.getMonTraffic()));
			((TextView) view.findViewById(R.id.item_total_desc))
					.setText(totalDesc);
			// Check areas are shown with do-nothing listeners for the media row and whenever the
			// switch is off or disabled, and hidden only when the switch is both on and enabled.
			if (item.getUid() == mediaUid) {
				OnClickListener listener = new OnClickListener() {
					@Override
					public void onClick(View v) {
					}
				};
				
				LinearLayout wifi_checkable = (LinearLayout) view.findViewById(R.id.item_wifi_checkable);
				wifi_checkable.setVisibility(View.VISIBLE);
				wifi_checkable.setOnClickListener(listener);
				LinearLayout mobile_checkable = (LinearLayout)view.findViewById(R.id.item_mobile_checkable);
				mobile_checkable.setVisibility(View.VISIBLE);
				mobile_checkable.setOnClickListener(listener);
			}
			else if (!firewallSwitch.isEnabled()
					|| !firewallSwitch.isChecked()) {
				
				OnClickListener listener = new OnClickListener() {
					@Override
					public void onClick(View v) {
					}
				};
				
				LinearLayout wifi_checkable = (LinearLayout) view.findViewById(R.id.item_wifi_checkable);
				wifi_checkable.setVisibility(View.VISIBLE);
				wifi_checkable.setOnClickListener(listener);
				LinearLayout mobile_checkable = (LinearLayout)view.findViewById(R.id.item_mobile_checkable);
				mobile_checkable.setVisibility(View.VISIBLE);
				mobile_checkable.setOnClickListener(listener);
			}else {
				view.findViewById(R.id.item_wifi_checkable).setVisibility(View.GONE);
				view.findViewById(R.id.item_mobile_checkable).setVisibility(View.GONE);
			}
			AccessUid accessUid = item.getAccessUid();

			CheckBox wifiCheck = ((CheckBox) view
					.findViewById(R.id.item_wifi_check));
			// Clickable is off during setChecked so mCheckedChangeListener ignores the bind; the
			// tag then ties the box to this item's AccessUid.
			wifiCheck.setClickable(false);
			wifiCheck.setChecked(accessUid.isWifi());
			wifiCheck.setOnCheckedChangeListener(mCheckedChangeListener);
			wifiCheck.setTag(accessUid);
			wifiCheck.setClickable(true);

			CheckBox mobiCheck = ((CheckBox) view
					.findViewById(R.id.item_mobile_check));
			mobiCheck.setClickable(false);
			mobiCheck.setChecked(accessUid.isMobi());
			mobiCheck.setOnCheckedChangeListener(mCheckedChangeListener);
			mobiCheck.setTag(accessUid);
			mobiCheck.setClickable(true);

			view.setTag(item);
			return view;
		}

		public List<TrafficItem> getList() {
			return mList;
		}

		public void setList(List<TrafficItem> list) {
			mList = list;
		}
	}
}
