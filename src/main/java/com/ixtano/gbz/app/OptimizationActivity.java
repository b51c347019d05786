/*
 * Shows the device's memory use on an animated wheel and lists running processes from a bound
 * service in two groups, user and system, so the user can check items and run a speed-up. onStart
 * binds MainService and draws the wheel. Once connected, the optimization service is asked to scan
 * with ProcessScanCallBack, which sorts each reported item by its flag and on scanEnd builds the
 * group labels and child lists. Scan and kill progress reach the UI as START/END messages to
 * MyHandler, which shows or dismisses the loading dialog, places the drawer and binds the lists to
 * the adapter. onStop cancels the scan, unbinds and clears the collected data, so each visit scans
 * again.
 */
package com.ixtano.gbz.app;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixtano.gbz.R;
import com.ixtano.gbz.control.WPList_ListAdapter;
import com.ixtano.gbz.control.WPList_ListView;
import com.ixtano.gbz.control.WPSlildingDrawer;
import com.ixtano.gbz.control.WPWheel;
import com.ixtano.gbz.data.AppInfoItem;
import com.ixtano.gbz.data.MemInfoDataProvider;
import com.ixtano.gbz.service.IMainService;
import com.ixtano.gbz.service.MainService;
import com.ixtano.gbz.service.optimization.IOptimizationService;
import com.ixtano.gbz.util.AppManagerUtil;
import com.ixtano.gbz.util.AppViewActionUtil;
import com.ixtano.gbz.util.WP_AsyncTask;

import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class OptimizationActivity extends Activity {
	//监控服务类
	IMainService mainService;
	// 已用内存TextView
	private TextView usesize_txt;
	// 剩余内存TextView
	private TextView lastsize_txt;
	// 已用百分比 TextView
	private TextView total_info_txt;
	//已用内存ImageView
	private ImageView usesize_img;
	// 剩余内存ImageView
	private ImageView lastsize_img;
	private TextView title_txt;//标题
	/**
	 * Used only by the return button to build the intent that goes back to the home screen.
	 */
	private Intent intent;
	private ImageButton home_title_image;//回到主页
	private Button btn_speed_up;
	private ImageButton return_img_btn;

	// 转盘类
	private WPWheel mWPWheel;
	// 存储总剩内存
	private float totalMem, lastMem;
	// 内存信息
	private MemInfoDataProvider mMemInfoDataProvider;
	// 已用内存百分比
	private float mem_Percen = 26.0f;
	// 加载对话框
	private final static int LOAD_DIALOD = 1;
	/**
	 * Always prints one decimal and at least one integer digit, e.g. 3.14 becomes "3.1" and 0.5
	 * becomes "0.5".
	 */
	private DecimalFormat df = new DecimalFormat("#0.0");

	// 菜单下拉
	private LinearLayout drawer_title;
	// 下拉图标, 底部遮拦
	private ImageView drawer_title_img;
	private LinearLayout wpwheel_contant;
	private WPSlildingDrawer mWPSlildingDrawer;
	//List
	private WPList_ListView mWPList_ListView;
	private WPList_ListAdapter mWPList_ListAdapter;
	private int mListClickedColor, mListNormalColor;
	/**
	 * A single Animation instance is shared by every row click, and each click sets its listener
	 * again for the row just tapped.
	 */
	private Animation listAnimation;
	private LayoutInflater mInflater = null;

	// 空间数据改变回调
	private WPWheel.IWPWheelChange mIWPWheelChange = new IWPWheelChangeCallBack();
	//绑定服务
	private ServiceConnection serviceConnection = new ServiceConnection() {

		// The cast works only when the service returns a binder that implements IMainService, as a
		// local binding does; the null checks keep the first references across reconnects, but
		// every connection starts a new scan.
		@Override
		public void onServiceConnected(ComponentName name, IBinder iBinder) {
			//获得服务
			if (mainService == null) {
				mainService = (IMainService) iBinder;
			}
			
			if (mIOptimizationService == null) {
				mIOptimizationService = mainService.getOptimizationService();
			}
			
			// The same ProcessScanCallBack instance receives every scan, and its scanStart clears
			// the previous results first.
			mIOptimizationService.scanProcessList(mProcessScanCallBack);

		}

		// Nothing is reset here, so mainService and mIOptimizationService keep their old
		// references after a disconnect.
		@Override
		public void onServiceDisconnected(ComponentName componentName) {

		}
	};
	private IOptimizationService mIOptimizationService;
	ProcessScanCallBack mProcessScanCallBack = new ProcessScanCallBack();

	/**
	 * Must run after setContentView, since every view it looks up comes from that layout.
	 */
	private void Init() {
		mWPList_ListView = (WPList_ListView) findViewById(R.id.wp_list);
		mWPList_ListView.setOnChildClickListener(monChildClickListener);

		mInflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Inflated with no parent and attachToRoot false, so they are standalone views for the
		// pinned header and footer.
		View list_head_view = mInflater.inflate(R.layout.list_head_item, null,
				false);
		View list_foot_view = mInflater.inflate(R.layout.list_foot_item, null,
				false);

		mWPList_ListView.setPinnedHeaderView(list_head_view);
		mWPList_ListView.setPinnedFooterView(list_foot_view);
		listAnimation = AnimationUtils.loadAnimation(this, R.anim.list_click);
		// Must be set before starWPWheel runs just below, because that method reads total and free
		// RAM from this provider.
		mMemInfoDataProvider = MemInfoDataProvider.getInstance();

		// WPWheel
		mWPWheel = (WPWheel) findViewById(R.id.wp_wheel);

		// 开始运行转盘动画
		starWPWheel();
		mListClickedColor = getResources().getColor(R.color.list_item_clicked);
		mListNormalColor = getResources().getColor(R.color.list_item_normal);

		//一键加速
		btn_speed_up = (Button) findViewById(R.id.btn_speed_up);
		// Each click creates a new task, and the field only keeps the latest one.
		btn_speed_up.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mKillProssTask = new KillProssTask();
				mKillProssTask.execute((Void)null);
			}
		});

	}

	/**
	 * Builds the row views for the adapter; group 0 holds user processes and group 1 system
	 * processes, the order scanEnd adds them in.
	 */
	class IWPList_AdapterCallBack implements WPList_ListAdapter.IWPList_AdapterGetViews {

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View contentView, ViewGroup parent,
				List<List<AppInfoItem>> datas, AbsListView.LayoutParams params) {

			// Inflates a row only when the list has no recycled view to reuse.
			if (contentView == null) {
				contentView = mInflater.inflate(R.layout.list_child_item, null);
			}
			AppInfoItem itme = datas.get(groupPosition).get(childPosition);
			// 图片
			ImageView app_ico_img = (ImageView) contentView
					.findViewById(R.id.app_ico);
			app_ico_img.setBackgroundDrawable(AppManagerUtil.getAppIcon(
					itme.getPackageName(),OptimizationActivity.this));
			// 标题
			((TextView) contentView.findViewById(R.id.app_name)).setText(itme
					.getAppName());
			// The pss_value format takes the PSS size and a suffix; the suffix is empty when the
			// item has no service name and the service label otherwise.
			String detail_txt = OptimizationActivity.this
					.getString(R.string.pss_value);
			if (itme.getServiceName() == null) {
				((TextView) contentView.findViewById(R.id.app_detail))
						.setText(String.format(detail_txt,
								itme.getPss_Size(), ""));
			} else {
				((TextView) contentView.findViewById(R.id.app_detail))
						.setText(String.format(detail_txt,
								itme.getPss_Size(), OptimizationActivity.this
										.getString(R.string.pss_value_service)));
			}

			contentView.setLayoutParams(params);

			CheckBox app_checkbox = (CheckBox) contentView
					.findViewById(R.id.app_check);
			// System items and this app's own package get a disabled checkbox and their model is
			// forced to unchecked, so they never count as checked.
			if (itme.getFlage().equals("system")
					|| itme.getPackageName().equals("com.ixtano.gbz")) {
				app_checkbox.setEnabled(false);
				itme.setChecked(false);
			}else {
				app_checkbox.setEnabled(true);
				app_checkbox.setChecked(itme.isChecked());
			}
			// The tag lets onChildClick get the AppInfoItem back from the tapped row.
			contentView.setTag(itme);
			return contentView;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View contentView, ViewGroup parent, List<String> datas,
				AbsListView.LayoutParams params) {

			if (contentView == null) {
				contentView = mInflater.inflate(R.layout.list_head_item, null);
			}
			((TextView) contentView.findViewById(R.id.head_txt))
					.setText(datas.get(groupPosition));
			contentView.setLayoutParams(params);

			// The header icon follows the group's state: down when expanded, up when collapsed.
			if (isExpanded) {
				((ImageView) contentView.findViewById(R.id.list_header_img))
						.setImageResource(R.drawable.list_ico_down);
			} else {
				((ImageView) contentView.findViewById(R.id.list_header_img))
						.setImageResource(R.drawable.list_ico_up);
			}

			return contentView;
		}

	}

	private IWPList_AdapterCallBack mIWPList_AdapterCallBack = new IWPList_AdapterCallBack();

	private ExpandableListView.OnGroupClickListener mOnGroupClickListener = new ExpandableListView.OnGroupClickListener() {
		@Override
		public boolean onGroupClick(ExpandableListView parent, View groupView,
				int groupPosition, long id) {
			// Returning false leaves expand and collapse to the list's default handling.
			return false;
		}
	};

	/**
	 * A tap flashes the row, then toggles the checkbox and the AppInfoItem together; every path
	 * returns false.
	 */
	private ExpandableListView.OnChildClickListener monChildClickListener = new ExpandableListView.OnChildClickListener() {
		
		@Override
		public boolean onChildClick(ExpandableListView parent, final View childView, int groupPosition,
				int childPosition, long id) {
			childView.startAnimation(listAnimation);
			// The row turns to the clicked color when the animation starts and back to the normal
			// color when it ends.
			listAnimation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
					childView.setBackgroundColor(mListClickedColor);
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {
				}
				@Override
				public void onAnimationEnd(Animation animation) {
					childView.setBackgroundColor(mListNormalColor);
				}
			});
			CheckBox box = (CheckBox) childView.findViewById(R.id.app_check);
			// Rows whose checkbox is disabled (system items and this app) still flash but keep
			// their state.
			if(!box.isEnabled()){
				return false;
			}
			
			AppInfoItem mAppInfoItem = (AppInfoItem) childView.getTag();
			// Returning right after unchecking keeps the second test from checking it again; a
			// checked row ends unchecked, an unchecked one ends checked.
			if(box.isChecked()){
				box.setChecked(false);
				mAppInfoItem.setChecked(false);
				return false;
			}
			if(!box.isChecked()){
				box.setChecked(true);
				mAppInfoItem.setChecked(true);
				return false;
			}

			return false;
		}
	};

	
	/**
	 * Gathers one scan's results in order: scanStart clears, scanOneItem sorts each item, scanEnd
	 * builds the groups; the handler reads the results through the getters.
	 */
	class ProcessScanCallBack implements IOptimizationService.IProcessScanObserver {

		private List<List<AppInfoItem>> childList = new ArrayList<List<AppInfoItem>>();

		private List<String> groupList = new ArrayList<String>();

		/**
		 * Empties the inner lists, which are the same objects as userItem and sysItem, and
		 * detaches the adapter's data before the next scan fills them.
		 */
		public void clearData() {
			for (List<AppInfoItem> child : childList) {
				child.clear();
			}
			childList.clear();
			groupList.clear();
			if (mWPList_ListAdapter != null) {
				mWPList_ListAdapter.setChild(null);
				mWPList_ListAdapter.setGroup(null);
				mWPList_ListAdapter.notifyDataSetChanged();
			}
			sysItem.clear();
			userItem.clear();
			System.gc();
		}

		public List<List<AppInfoItem>> getChildList() {
			return childList;
		}

		public List<String> getGroupList() {
			return groupList;
		}

		private void InitData() {
			clearData();
		}

		@Override
		public void scanEnd() {

			// Labels carry the item counts, e.g. 12 user and 30 system items give the two headers
			// with 12 and 30 filled in.
			String user_txt = String.format(
					OptimizationActivity.this.getString(R.string.user_process),
					userItem.size());
			String sys_txt = String.format(
					OptimizationActivity.this.getString(R.string.sys_process),
					sysItem.size());
			groupList.add(user_txt);
			groupList.add(sys_txt);

			// childList holds the userItem and sysItem list objects themselves, in the same order
			// as the labels.
			childList.add(userItem);
			childList.add(sysItem);
			
			// mem_Percen comes from the latest starWPWheel call.
			total_info_txt.setText(String.format(OptimizationActivity.this
					.getString(R.string.total_info_txt), userItem.size(),
					sysItem.size(), df.format(mem_Percen) + "%"));
			
			// Rebuilding the list goes through the handler, which was created on the main thread
			// and so handles its messages there.
			message = new Message();
			message.what = END_WHAT;
			mhandler.sendMessage(message);
		}

		@Override
		public void scanStart() {
			InitData();

			message = new Message();
			message.what = START_WHAT;
			mhandler.sendMessage(message);
		}

		@Override
		public void scanCancel() {
			// The handler's CANCEL_WHAT case does nothing.
			message = new Message();
			message.what = CANCEL_WHAT;
			mhandler.sendMessage(message);
		}

		/**
		 * Only the flag "system" puts an item here; any other flag puts it in the user list.
		 */
		List<AppInfoItem> sysItem = new ArrayList<AppInfoItem>();
		List<AppInfoItem> userItem = new ArrayList<AppInfoItem>();

		@Override
		public void scanOneItem(AppInfoItem item) {
			if (item.getFlage().equals("system")) {
				sysItem.add(item);
			} else {
				userItem.add(item);
			}
		}
		private Message message;
	}

	/**
	 * Takes megabytes and picks the unit: 1536 gives "1.5GB", 512 gives "512.0MB".
	 */
	private String getValueFormBite(float mb) {
		if (mb >= 1024) {
			return df.format(mb / 1024) + "GB";
		} else {
			return df.format(mb) + "MB";
		}
	}

	class KillProssTask extends WP_AsyncTask<Void, Void, Integer> {
		private WeakReference<Context> mWeakReference_context;
		private Context mContext;
		private List<List<AppInfoItem>> list ;
		private AppManagerUtil mAppManagerUtil;
		private Message message;
		@Override
		protected Integer doInBackground(Void... params) {
			// The adapter exists only after the first END_WHAT, so with no finished scan nothing
			// is handed to the service.
			if (mWPList_ListAdapter != null) {
				list = mWPList_ListAdapter.getChild();
				if (list == null || list.size() < 1) {
					return null;
				}
				mWeakReference_context = new WeakReference<Context>(OptimizationActivity.this);
				mContext = mWeakReference_context.get();
				mAppManagerUtil = new AppManagerUtil(mContext);
				// Index 0 is the user group, so only the user process list goes to
				// killProcessList.
				mIOptimizationService.killProcessList(list.get(0));
			}
			return null;
		}

		@Override
		protected void onCancelled() {
			message = new Message();
			message.what = CANCEL_WHAT;
			mhandler.sendMessage(message);
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(Integer result) {
			// Until a scan has ended there is no list; that scan's end closes the dialog.
			if (list == null || list.size() < 1) {
				return;
			}
			// The counts are read again from the same lists after killProcessList has returned.
			String user_txt = String.format(
					OptimizationActivity.this.getString(R.string.user_process),
					list.get(0).size());
			
			String sys_txt = String.format(
					OptimizationActivity.this.getString(R.string.sys_process),
					list.get(1).size());

			mWPList_ListAdapter.getGroup().clear();
			mWPList_ListAdapter.getGroup().add(user_txt);
			mWPList_ListAdapter.getGroup().add(sys_txt);
			mWPList_ListAdapter.notifyDataSetChanged();
			
			// Reads total and free RAM again and restarts the wheel animation.
			starWPWheel();
			
			total_info_txt.setText(String.format(OptimizationActivity.this
					.getString(R.string.total_info_txt), list.get(0).size(),
					list.get(1).size(), df.format(mem_Percen)+ "%"));
			
			message = new Message();
			message.what = END_WHAT;
			mhandler.sendMessage(message);
		}

		@Override
		protected void onPreExecute() {
			// START_WHAT hides the drawer and shows the loading dialog before the background work
			// begins.
			message = new Message();//开启对话框
			message.what = START_WHAT;
			mhandler.sendMessage(message);
		}
		
		
	}
	private KillProssTask mKillProssTask;
	
	/**
	 * Message codes for MyHandler; they are apart from LOAD_DIALOD even though START_WHAT has the
	 * same value.
	 */
	private final int START_WHAT = 1;
	private final int END_WHAT = 2;
	private final int CANCEL_WHAT = 3;
	
	/**
	 * END_WHAT places the drawer, closes the dialog and binds the current scan results; START_WHAT
	 * hides the drawer and shows the dialog.
	 */
	class MyHandler extends Handler {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case START_WHAT:
				mWPSlildingDrawer.setVisibility(View.GONE);
				showDialog(LOAD_DIALOD);
				break;
			case END_WHAT:
				mWPSlildingDrawer.setVisibility(View.VISIBLE);
				Rect frame = new Rect();
				getWindow().findViewById(Window.ID_ANDROID_CONTENT)
						.getWindowVisibleDisplayFrame(frame);
				// The offset is the wheel container's measured height, minus the visible window
				// frame's height, plus the drawer title icon's height, plus 5 pixels.
				mWPSlildingDrawer
						.setBottomOffset(wpwheel_contant.getMeasuredHeight()
								- frame.height()
								+ drawer_title_img.getLayoutParams().height + 5);
				// dismissDialog throws when no dialog with this id was created, which happens when
				// END_WHAT arrives without an earlier START_WHAT.
				try {
					dismissDialog(LOAD_DIALOD);
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				// Created on the first END_WHAT and reused afterwards; each later END only swaps
				// in the new group and child lists.
				if (mWPList_ListAdapter == null) {
					mWPList_ListAdapter = new WPList_ListAdapter(
							OptimizationActivity.this,
							mWPList_ListView, mIWPList_AdapterCallBack);
					mWPList_ListView.setAdapter(mWPList_ListAdapter);
				}
				mWPList_ListAdapter.setGroup(mProcessScanCallBack.getGroupList());
				mWPList_ListAdapter.setChild(mProcessScanCallBack.getChildList());
				mWPList_ListAdapter.notifyDataSetChanged();
				// Opens the user group by default.
				mWPList_ListView.expandGroup(0);
				break;
			case CANCEL_WHAT:
				break;
			}
		}
	}
	
	private MyHandler mhandler = new MyHandler();

	/**
	 * Example: total 2048 MB and free 512 MB give (2048 - 512) / 2048 * 100 = 75, shown later as
	 * "75.0%".
	 */
	private void starWPWheel() {
		totalMem = AppManagerUtil.getBite2MBSize(mMemInfoDataProvider
				.getTotalRam());
		lastMem = AppManagerUtil.getBite2MBSize(mMemInfoDataProvider
				.getFreeRam(this));
		mem_Percen = (totalMem - lastMem) / totalMem * 100;
		mWPWheel.setLast_Value(lastMem);
		mWPWheel.setTotal_Vaule(totalMem);

		// Runs again from Init, onStart and after a kill, so the wheel always starts from freshly
		// read figures.
		mWPWheel.setIWPWheelChange(mIWPWheelChange);
		// 启动转盘
		mWPWheel.start();
		// 刷新
		mWPWheel.invalidate();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Log.d("debug", "优化oncreate");

		// 去除标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// Must follow requestWindowFeature, because requesting a window feature after content is
		// set throws.
		setContentView(R.layout.sys_speed_up);
		// The layout's header is hidden for the memory page of OptimizationClearActivity only.
		findViewById(R.id.home_head_bar).setVisibility(View.VISIBLE);

		return_img_btn = (ImageButton) findViewById(R.id.return_img_btn);
		
		return_img_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				intent = new Intent(OptimizationActivity.this,HomeActivity.class);
				// REORDER_TO_FRONT brings an existing HomeActivity forward instead of stacking a
				// new one, and this screen then finishes.
				intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(intent);
				OptimizationActivity.this.finish();
			}
		});

		title_txt = (TextView) findViewById(R.id.title_txt);
		title_txt.setText(this.getString(R.string.sys_speed_title));

		usesize_img = (ImageView) findViewById(R.id.usesize_img);
		lastsize_img = (ImageView) findViewById(R.id.lastsize_img);

		usesize_txt = (TextView) findViewById(R.id.usesize_txt);
		lastsize_txt = (TextView) findViewById(R.id.lastsize_txt);
		total_info_txt = (TextView) findViewById(R.id.total_info_txt);

		// These views are used by the drawer open and close listeners and by the END_WHAT offset
		// calculation.
		drawer_title = (LinearLayout) findViewById(R.id.drawer_title);
		drawer_title_img = (ImageView) findViewById(R.id.drawer_title_img);
		wpwheel_contant = (LinearLayout) findViewById(R.id.wpwheel_contant);

		// drawer
		mWPSlildingDrawer = (WPSlildingDrawer) findViewById(R.id.wp_drawer);
		// Opening and closing swap the title backgrounds to the up or down images and request a
		// new layout.
		mWPSlildingDrawer
				.setOnDrawerOpenListener(new WPSlildingDrawer.OnDrawerOpenListener() {
					@Override
					public void onDrawerOpened() {
						drawer_title.setBackgroundResource(R.drawable.drawer_up_bg);
						drawer_title_img
								.setBackgroundResource(R.drawable.drawer_up);
						mWPSlildingDrawer.requestLayout();
					}
				});
		mWPSlildingDrawer
				.setOnDrawerCloseListener(new WPSlildingDrawer.OnDrawerCloseListener() {
					@Override
					public void onDrawerClosed() {
						drawer_title
								.setBackgroundResource(R.drawable.drawer_down_bg);
						drawer_title_img
								.setBackgroundResource(R.drawable.drawer_down);
						mWPSlildingDrawer.requestLayout();
					}
				});

		// Runs after the views above are found; it also starts the wheel before the service is
		// bound.
		Init();
		
		//回到主页
		home_title_image=(ImageButton) findViewById(R.id.home_title_image);
		home_title_image.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Opens the clearing screen without finishing this one.
				Intent intent =new Intent(OptimizationActivity.this,OptimizationClearActivity.class);
				startActivity(intent);
			}
		});

		
		// 设置头部
		AppViewActionUtil.SetHeaderBarAction(
				OptimizationActivity.this,
				(RelativeLayout) OptimizationActivity.this.findViewById(R.id.home_head_bar),
				2);
	}

	/**
	 * Only LOAD_DIALOD gets a dialog; any other id returns null.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		ProgressDialog dialog = null;
		switch (id) {
		case LOAD_DIALOD:
			dialog = new ProgressDialog(this);
			dialog.setMessage(getResources().getString(
							R.string.common_load_dialog_desc));
			dialog.setIndeterminate(true);
			// Cancelable, so the user can dismiss the loading dialog with back.
			dialog.setCancelable(true);
			break;
		default:
			break;
		}
		return dialog;
	}

	/**
	 * 转盘数据改变回调
	 */
	class IWPWheelChangeCallBack implements WPWheel.IWPWheelChange {
		/**
		 * The used label shows the wheel's current shown value and the free label shows total
		 * minus it, e.g. total 2048 with shown 1536 gives "1.5GB" used and "512.0MB" free.
		 */
		@Override
		public void StatChange() {
			usesize_txt
					.setText(String.format(OptimizationActivity.this
							.getString(R.string.usesize_txt),
							getValueFormBite(mWPWheel.getShown_Value())));
			lastsize_txt
					.setText(String.format(OptimizationActivity.this
							.getString(R.string.lastsize_txt),
							getValueFormBite(totalMem
									- mWPWheel.getShown_Value())));
			// The used-memory swatch follows the color the wheel reports for its current value.
			usesize_img.setBackgroundColor(mWPWheel.getCurrent_Color());
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Binds on every start; the scan itself begins only when onServiceConnected is called.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		bindService(new Intent(this, MainService.class),
				serviceConnection, Context.BIND_AUTO_CREATE);
		starWPWheel();
	}

	/**
	 * Cancels any running scan before unbinding, then empties the collected results so the next
	 * start shows a fresh scan.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		// 服务可能尚未连接
		if (mIOptimizationService != null) {
			mIOptimizationService.cancelScan();
		}
		unbindService(serviceConnection);
		mProcessScanCallBack.clearData();
		System.gc();
	}
}
