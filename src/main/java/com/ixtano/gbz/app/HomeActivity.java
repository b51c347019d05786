/*
 * Drives the home screen. onStart binds to the main service, and once connected a Timer samples
 * boot-list, process, CPU, RAM, ROM, SD and installed-app figures every 8000 ms into a HomeMessage
 * and posts it to mHandler, which writes them into the views that findTextViews cached. onStop
 * unbinds and cancels the timer, so sampling runs only between start and stop. Touches on each row
 * open the matching screen, the options menu runs a version check with a progress dialog, and Back
 * must be pressed twice to finish. The template strings read once from the layout are reused on
 * every refresh, so findTextViews has to run before the first message arrives.
 */
package com.ixtano.gbz.app;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.InflateException;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixtano.gbz.R;
import com.ixtano.gbz.SQLHelper.SqlDataInstance;
import com.ixtano.gbz.bean.HomeMessage;
import com.ixtano.gbz.bean.PreferencesData;
import com.ixtano.gbz.control.WP_GifImageView;
import com.ixtano.gbz.data.CpuInfoDataProvider;
import com.ixtano.gbz.data.MemInfoDataProvider;
import com.ixtano.gbz.data.RomInfoDataProvider;
import com.ixtano.gbz.data.SDInfoDataProvider;
import com.ixtano.gbz.device.DeviceManagement;
import com.ixtano.gbz.service.IMainService;
import com.ixtano.gbz.service.autoUpdate.IAutoUpdateService.IAutoUpdateObserver;
import com.ixtano.gbz.service.boot.IBootAccelerateService;
import com.ixtano.gbz.service.notification.NotifyInterceptManager;
import com.ixtano.gbz.service.optimization.IOptimizationService;
import com.ixtano.gbz.service.pm.IPmService;
import com.ixtano.gbz.util.AppManagerUtil;
import com.ixtano.gbz.util.AppViewActionUtil;
import com.ixtano.gbz.util.CommonMethod;
import com.ixtano.gbz.util.DialogFactory;
import com.ixtano.gbz.util.DialogFactory.IAlertDialogObserver;
import com.ixtano.gbz.util.PublicConstant;
import com.ixtano.gbz.util.SettingUtil;
import com.ixtano.gbz.util.TextViewUtil;

import java.util.ArrayList;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class HomeActivity extends Activity {
	/**
	 * Window in milliseconds during which a second Back press finishes the activity; it is also
	 * the delay after which the armed counter is reset to 0.
	 */
	private final int EXIT_CONFIRM_DELAY = 5000;
	private MainApplication mApp;
	/**
	 * Created in onServiceConnected and cancelled in onStop; it stays null until the first
	 * connection, which is why onStop checks it before cancelling.
	 */
	private Timer mTimer = null;
	private Context mContext = this;
	/**
	 * 0 means disarmed; any positive value makes the next Back press finish the activity.
	 */
	private int mReturnCounter = 0;// 返回键计时器
	/**
	 * Id passed to showDialog and dismissDialog; onCreateDialog builds the progress dialog for
	 * this id.
	 */
	private static final int LOAD_DIALOD = 1;
	/**
	 * Shared by the click and touch listeners; each handler overwrites it just before calling
	 * startActivity.
	 */
	private Intent intent;
	private TextView home_net_name_textview;
	private TextView home_net_type_textview;
	private TextView home_net_open_textview;
	private ImageView home_app_kaba_ico;
	private TextView kaba_download;
	private TextView kaba_info;
	private TextView kaba_desc;
	private ImageButton home_title_image;
	private ScrollView home_scrollview;
	private WP_GifImageView wp_gif_up;

	private TextView mBootListTextView = null;// 启动项
	/**
	 * Holds the layout's original text, captured once in findTextViews and handed to TextViewUtil
	 * with each new value; the fields below follow the same pattern.
	 */
	private String mBootListString = null;
	private TextView mBootStateTextView = null;// 启动状态
	private String mBootStateString = null;

	private ImageView mBootStateImage = null;
	private TextView notifyDescTextView = null;

	private TextView mProcessListTextView = null; // 自动优化
	private TextView mOptimizationSpeedTextView = null; // 优化量
	private String mOptimizationSpeedString = null;
	private String mProcessListString = null;

	private TextView mCpuUsedTextView = null;// Cpu使用情况
	private String mCpuUsedString = null;
	private TextView mRamUsedTextView = null;// 物理内存使用情况
	private String mRamUsedString = null;
	private TextView mRomUsedTextView = null;// rom使用量
	private String mRomUsedString = null;
	private TextView mSdUsedTextView = null;// Sd使用量
	private String mSdUsedString = null;
	// 程序管理
	private TextView mInstallAppListTextView = null; // 已安装程序
	private String mInstallAppListString = null;

	private TextView mOptimizationStateTextView = null;// 自动清理优化
	private String mOptimizationStateString = null;
	private TextView mNoteStateTextView = null;// 状态通知
	private String mNoteStateString = null;
	private TextView mAnticrashStateTextView = null;// 防自启动
	private String mAnticrashStateString = null;

	private Button mSaveBatteryButton = null;
	/**
	 * Set from the binder in onServiceConnected and cleared in onDestroy; the menu and
	 * dialog-cancel paths check it for null because the service may not be connected yet.
	 */
	private IMainService mMainService = null;

	/**
	 * 省电模式
	 */
	private OnClickListener mSaveBatteryClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			intent = new Intent(HomeActivity.this, SaveBatteryActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(intent);
		}
	};

	/**
	 * Only one message kind exists; its ordinal, 0, is what the timer task stores in Message.what
	 * and what mHandler matches.
	 */
	private enum MessageType {
		KTimerMess,
	}

	/**
	 * Built during construction on the main thread, so handleMessage runs on the UI thread even
	 * though messages come from the Timer thread; all view updates go through here for that
	 * reason.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == MessageType.KTimerMess.ordinal()) {
				// Snapshot built by the timer task; the refresh reads every sampled value from
				// this object, while totals and preferences come from mApp.
				HomeMessage homeMessage = (HomeMessage) msg.obj;

				// 修改主界面显示
				// 启动项
				TextViewUtil.setLong(mBootListTextView, mBootListString,
						homeMessage.bootListSize);

				// 自动优化
				TextViewUtil.setLong(mProcessListTextView, mProcessListString,
						homeMessage.processListSize);
				// 启动速度
				if (mApp.globalData.runntimeInfo != null && mApp.globalData.runntimeInfo.bootTime > 60) {
					int bootSpeed = (int) (homeMessage.bootListSize * 4 * 100
							/ mApp.globalData.runntimeInfo.bootTime);
					TextViewUtil.setLong(mBootStateTextView, mBootStateString,
							bootSpeed);
				}

				// 主频
				if (mApp.globalData.cpuInfo.cpuFrequency > 0) {
					TextViewUtil.setLong(mCpuUsedTextView, mCpuUsedString,
							(int) (homeMessage.currentCpuFrep));
				} else {
					TextViewUtil.setLong(mCpuUsedTextView, mCpuUsedString, 8);
				}

				// 物理内存使用情况
				if (mApp.globalData.storageInfo.totalRamCapacity > 0) {
					int ramUsed = (int) ((mApp.globalData.storageInfo.totalRamCapacity - homeMessage.freeRamCapacity)
							* 100L / mApp.globalData.storageInfo.totalRamCapacity);
					TextViewUtil.setLong(mRamUsedTextView, mRamUsedString,
							ramUsed);

					// 优化量
					int optimizationSpeed = homeMessage.processListSize
							* 100
							/ Math.max(1, 100 - ramUsed);
					TextViewUtil.setLong(mOptimizationSpeedTextView, mOptimizationSpeedString,
							optimizationSpeed);
				} else {
					TextViewUtil.setLong(mRamUsedTextView, mRamUsedString, 0);
				}

				// 空余rom
				if (mApp.globalData.storageInfo.totalIntelnalCapacity > 0) {
					// The free percentage of internal storage.
					// For example, 2000 free out of 8000 gives 25.
					int freeRomPercent = (int) (homeMessage.freeRomCapacity * 100L / mApp.globalData.storageInfo.totalIntelnalCapacity);
					TextViewUtil.setLong(mRomUsedTextView, mRomUsedString,
							freeRomPercent);
				} else {
					TextViewUtil.setLong(mRomUsedTextView, mRomUsedString, 0);
				}

				// 空闲的SD
				if (mApp.globalData.storageInfo.totalSdCapacity > 0) {
					int freeSdPercent = (int) (homeMessage.freeSdCapacity * 100L / mApp.globalData.storageInfo.totalSdCapacity);
					TextViewUtil.setLong(mSdUsedTextView, mSdUsedString,
							freeSdPercent);
				} else {
					TextViewUtil.setLong(mSdUsedTextView, mSdUsedString, 0);
				}

				// 已安装程序
				TextViewUtil.setLong(mInstallAppListTextView,
						mInstallAppListString, homeMessage.installAppListSize);

				// Made visible on every refresh, so the button shows from the first sample onward
				// whatever its initial visibility in the layout.
				mSaveBatteryButton.setVisibility(View.VISIBLE);

				// 系统优化接口
				String openStr = getResources().getString(R.string.state_opened);
				String closeStr = getResources().getString(R.string.state_closed);
				if (mApp.preferencesData.getAutoOptimizationState()) {
					TextViewUtil.setString(mOptimizationStateTextView,
							mOptimizationStateString, openStr);
				} else {
					TextViewUtil.setString(mOptimizationStateTextView,
							mOptimizationStateString, closeStr);
				}

				// 状态通知
				if (mApp.preferencesData.getNotifyState()) {
					TextViewUtil.setString(mNoteStateTextView,
							mNoteStateString, openStr);
				} else {
					TextViewUtil.setString(mNoteStateTextView,
							mNoteStateString, closeStr);
				}

				// 防后台自启
				if (mApp.preferencesData.getAntiCrashState()) {
					TextViewUtil.setString(mAnticrashStateTextView,
							mAnticrashStateString, openStr);
				} else {
					TextViewUtil.setString(mAnticrashStateTextView,
							mAnticrashStateString, closeStr);
				}

				// 网络环境
				ConnectivityManager mConnectivityManager = (ConnectivityManager) mContext
						.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo mNetworkInfo = mConnectivityManager
						.getActiveNetworkInfo();
				if (mNetworkInfo != null) {
					String type_name = mNetworkInfo.getTypeName();
					String type_sub_name = mNetworkInfo.getSubtypeName();
					// The subtype name is formatted into the name template.
					home_net_name_textview.setText(String.format(mContext
							.getString(R.string.home_net_name_textview),
							type_sub_name));
					// Any connection type other than mobile is shown with the wifi text.
					if (mNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
						home_net_type_textview.setText(mContext
								.getString(R.string.home_net_type_textview_2g));
					} else {
						home_net_type_textview.setText(mContext
								.getString(R.string.home_net_type_textview_wifi));
					}
					home_net_open_textview.setText(mContext
							.getString(R.string.home_net_open_textview));
				} else {
					home_net_name_textview.setText(mContext
							.getString(R.string.home_net_name_no_textview));
					home_net_type_textview.setText(mContext
							.getString(R.string.home_net_type_no_textview));
					home_net_open_textview.setText(mContext
							.getString(R.string.home_net_no_open_textview));
				}

				// 通知
				NotifyInterceptManager manager = NotifyInterceptManager
						.getInstance(mContext);
				if (!manager.isInjected()
						&& !SettingUtil
								.isAccessibilityEnabled(
										HomeActivity.this,
										"com.ixtano.gbz/com.ixtano.gbz.service.notification.NotifiLogService")) {
					String noteDesc = getString(R.string.notify_home_desc);
					notifyDescTextView.setText(noteDesc);
				} else {
					Map<String, Integer> map = SqlDataInstance.getInstance(
							mContext).getAppNotifyCount(false);
					Integer userInteger = map.get("user");
					// Missing keys count as 0, so the intValue calls below never unbox null.
					userInteger = userInteger == null ? 0 : userInteger;
					Integer systemInteger = map.get("system");
					systemInteger = systemInteger == null ? 0 : systemInteger;
					String notifyDesc = String.format(
							getString(R.string.notify_home_count),
							userInteger.intValue(),
							systemInteger.intValue(),
							manager.getInterceptUidsLength());
					notifyDescTextView.setText(notifyDesc);
				}

			}
			super.handleMessage(msg);
		}
	};

	/**
	 * onServiceDisconnected is empty, so mMainService and any running timer are left as they are
	 * until onStop or onDestroy.
	 */
	private ServiceConnection mServiceConnection = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {

		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// The binder is cast directly, which works only when the service's onBind returns an
			// object implementing IMainService.
			mMainService = (IMainService) service;
			// The sub-services are fetched once here and captured by the timer task, so each tick
			// uses these references rather than reading mMainService again.
			final IBootAccelerateService bootAccelerateService = mMainService
					.getBootAccelerateService();
			final IOptimizationService optimizationService = mMainService
					.getOptimizationService();
			// 这里有可能globalData还未重新赋值
			if (mApp.globalData != null && mApp.globalData.runntimeInfo != null) {
				resetText();
			}

			final IPmService pmService = mMainService.getPmService();
			// A new Timer is created on every connection and its first run is immediate (delay 0,
			// period 8000 ms). onStop cancels it and onStart binds again, so each visible period
			// gets a fresh timer.
			mTimer = new Timer();
			mTimer.scheduleAtFixedRate(new TimerTask() {
				public void run() {
					// Sampling is skipped while the screen is known to be off; with no runtime
					// info yet it samples anyway.
					if (mApp.globalData.runntimeInfo == null
							|| mApp.globalData.runntimeInfo.isScreenOn) {
						HomeMessage homeMessage = new HomeMessage();

						// 启动项
						homeMessage.bootListSize = bootAccelerateService
								.getBootListSize();

						// 优化量
						homeMessage.processListSize = optimizationService
								.getProcessListSize();

						// cpu当前频率
						homeMessage.currentCpuFrep = CpuInfoDataProvider
								.GetInstance().getCpuFrep(
										0,
										CpuInfoDataProvider.FrepType.ECurType);

						// 物理内存可用量
						homeMessage.freeRamCapacity = MemInfoDataProvider
								.getInstance().getFreeRam(mContext);

						// Rom可用量
						homeMessage.freeRomCapacity = RomInfoDataProvider
								.getInstance().getAvailableRomSize();

						// Sd可用量
						homeMessage.freeSdCapacity = SDInfoDataProvider
								.getInstance().getAvailableSdMemory();

						// Without a pm service the installed-app count is reported as 0.
						homeMessage.installAppListSize = pmService == null ? 0
								: pmService.getUserPmSize();

						// The snapshot passes from the timer thread to the UI thread only through
						// this message.
						Message message = new Message();
						message.what = MessageType.KTimerMess.ordinal();
						message.obj = homeMessage;
						mHandler.sendMessage(message);
					}
				}
			}, 0, 8000);
		}
	};

	/**
	 * Fills the boot-time view and chooses the boot state from bootTime. At 60 or less the "good"
	 * text is set; above 60 only the image changes, and the periodic refresh then writes the
	 * computed boot speed into the state text. Callers must make sure runntimeInfo is non-null.
	 */
	private void resetText() {
		TextViewUtil.setLongById(this, R.id.home_boot_time_textview,
				mApp.globalData.runntimeInfo.bootTime);
		if (mApp.globalData.runntimeInfo.bootTime <= 60) {
			String goode = getResources()
					.getString(R.string.home_boot_state_goode);
			mBootStateTextView.setText(goode);
		} else {
			mBootStateImage.setImageResource(R.drawable.home_boot_bad);
		}
	}

	/**
	 * 界面各listener
	 */
	private OnTouchListener mTouchListener = new OnTouchListener() {
		@Override
		public boolean onTouch(View view, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				view.setBackgroundResource(R.drawable.home_item_gb_press);
				return true;

			case MotionEvent.ACTION_UP:
				switch (view.getId()) {
				case R.id.home_boot_layout:// 启动速度
					view.setBackgroundResource(R.drawable.home_item_gb_even);
					intent = new Intent(HomeActivity.this,
							BootAccelerateActivity.class);
					startActivity(intent);
					break;
				case R.id.home_notify_layout:
					view.setBackgroundResource(R.drawable.home_item_gb_odd);
					intent = new Intent(HomeActivity.this,
							NotifyAppActivity.class);
					startActivity(intent);
					break;
				case R.id.home_traffic_layout:// 流量管理
					view.setBackgroundResource(R.drawable.home_item_gb_even);
					intent = new Intent(HomeActivity.this,
							TrafficManagerActivity.class);
					startActivity(intent);
					break;
				case R.id.home_sys_layout:// 系统优化
					view.setBackgroundResource(R.drawable.home_item_gb_odd);
					intent = new Intent(HomeActivity.this,
							OptimizationClearActivity.class);
					startActivity(intent);
					break;
				case R.id.home_monitor_setting_layout: // 相关设置
					view.setBackgroundResource(R.drawable.home_item_gb_even);
					intent = new Intent(HomeActivity.this,
							MonitorSettingActivity.class);
					startActivity(intent);
					break;
				case R.id.home_app_manager_layout: // 程序管理
					view.setBackgroundResource(R.drawable.home_item_gb_odd);
					intent = new Intent(HomeActivity.this,
							PmManagerActivity.class);
					startActivity(intent);
					break;
				case R.id.home_app_kaba_layout:
					// Opens the external package or offers to download it, then resets the
					// background; this case runs on into default, which only breaks.
					DownLoadOrOpen_KABA();
					view.setBackgroundResource(R.drawable.home_item_gb_even);
				default:
					break;
				}
				return true;
			case MotionEvent.ACTION_CANCEL:
				switch (view.getId()) {
				case R.id.home_boot_layout:// 启动速度
					view.setBackgroundResource(R.drawable.home_item_gb_even);
					break;
				case R.id.home_notify_layout:
					view.setBackgroundResource(R.drawable.home_item_gb_odd);
					break;
				case R.id.home_traffic_layout:// 流量管理
					view.setBackgroundResource(R.drawable.home_item_gb_even);
					break;
				case R.id.home_sys_layout:// 系统优化
					view.setBackgroundResource(R.drawable.home_item_gb_odd);
					break;
				case R.id.home_monitor_setting_layout: // 相关设置
					view.setBackgroundResource(R.drawable.home_item_gb_even);
					break;
				case R.id.home_app_manager_layout: // 程序管理
					view.setBackgroundResource(R.drawable.home_item_gb_odd);
					break;
				case R.id.home_app_kaba_layout:
					view.setBackgroundResource(R.drawable.home_item_gb_even);
					break;
				default:
					break;
				}
				break;
			}
			// DOWN and UP return above, so only other actions such as MOVE and CANCEL reach here.
			// For the scroll view, clearing the background removes the pressed drawable DOWN
			// applied, and scrolling past 50 pixels hides wp_gif_up while scrolling back shows it.
			switch (view.getId()) {
			case R.id.home_scrollview:
				view.setBackgroundDrawable(null);
				if (home_scrollview.getScrollY() > 50) {
					wp_gif_up.setVisibility(View.GONE);
				} else {
					wp_gif_up.setVisibility(View.VISIBLE);
				}
				break;
			}
			return false;
		}
	};

	/**
	 * Receives the checkVersion result; UI work goes through runOnUiThread because the callback
	 * may arrive on a worker. Result 0 means a server version was read; it is compared as a float
	 * against appVersionName parsed with Float.valueOf, so 1.3 against "1.2" opens the download
	 * dialog, while an equal or lower version shows the up-to-date toast. Any non-zero result
	 * shows the network toast.
	 */
	private IAutoUpdateObserver mAutoUpdateObserver = new IAutoUpdateObserver() {
		@Override
		public void onCheckVersion(int result, final float version,
				final String updateUrl, final ArrayList<String> featureList) {
			if (result == 0) {
				// result为0，说明已成功检测到服务器版本
				if (version > Float.valueOf(mApp.globalData.baseinfo.appVersionName)) {
					// 若服务器上的版本比当前版本高，则需要进行更新
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Intent intent = new Intent(HomeActivity.this,
									DownDialogActivity.class);
							intent.putStringArrayListExtra("featureList",
									featureList);
							intent.putExtra("version",
									Float.toString(version));
							intent.putExtra("url", updateUrl);
							intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
							startActivity(intent);
						}
					});
				} else {
					// 若与当前版本一致或低于当前版本，则不需要更新
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							String desc = getString(R.string.update_up_to_date_desc);
							Toast.makeText(getApplicationContext(), desc,
									Toast.LENGTH_LONG).show();
						}
					});
				}
			} else {
				// result不为0时，说明发生了网络方面的问题，请求超时或解析错误等
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						String desc = getString(R.string.network_not_connected);
						Toast.makeText(getApplicationContext(), desc,
								Toast.LENGTH_LONG).show();
					}
				});
			}
			// Runs on every outcome, so the progress dialog shown by the menu is closed; the
			// cancel listener also dismisses it.
			dismissDialog(LOAD_DIALOD);
		}
	};

	/**
	 * Called by showDialog the first time LOAD_DIALOD is requested, after which Android reuses the
	 * dialog. Because it is cancelable, Back routes to mOnCancelListener. Unknown ids return null.
	 */
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case LOAD_DIALOD:
			dialog = new ProgressDialog(HomeActivity.this);
			((ProgressDialog) dialog).setMessage(getResources().getString(
					R.string.common_check_version_dialog_desc));
			((ProgressDialog) dialog).setIndeterminate(true);
			((ProgressDialog) dialog).setCancelable(true);
			((ProgressDialog) dialog).setOnCancelListener(mOnCancelListener);
			break;

		default:
			break;
		}
		return dialog;
	}

	/**
	 * Receives the confirm dialog's answer: true opens the download address through an ACTION_VIEW
	 * intent, anything else returns without action.
	 */
	private IAlertDialogObserver mAlertDialogObserver = new IAlertDialogObserver() {
		@Override
		public void resultReturn(Boolean isOk) {
			if (isOk == true) {
				Uri uri = Uri.parse("http://downloads.example/down/app.apk");
				Intent in = new Intent(Intent.ACTION_VIEW, uri);
				HomeActivity.this.startActivity(in);
			} else {
				return;
			}
		}
	};

	// 下载KABA软件或打开KABA
	private void DownLoadOrOpen_KABA() {
		// If the package is missing and NetWorkStatus is non-zero, a confirm dialog is shown and
		// mAlertDialogObserver handles the answer. A status of 0 shows the no-network toast
		// instead. If the package is installed it is started directly.
		if (!AppManagerUtil.IsAppInstall("com.kms", HomeActivity.this)) {
			// 判断网络是否可用
			if (CommonMethod.NetWorkStatus(HomeActivity.this) != 0) {

				String downDesc = getResources().getString(
						R.string.download_kaba);

				DialogFactory
						.createAlterDialogFromLayout(HomeActivity.this,
								getResources().getString(
										R.string.download_title), downDesc,
								getResources().getString(
										R.string.download_ok), getResources()
										.getString(
												R.string.download_cancel),
								mAlertDialogObserver);

			} else {
				String notWork = mContext
						.getString(R.string.network_not_work);
				Toast.makeText(mContext, notWork, Toast.LENGTH_LONG).show();
			}
		} else {
			AppManagerUtil.StartAppByPkg(HomeActivity.this, "com.kms");
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main_menu, menu);
		// 设置菜单项样式
		try {
			// setFactory can be called only once per inflater and throws IllegalStateException on
			// a later menu creation; the outer catch absorbs that. Returning null from the factory
			// leaves a view to the inflater's default creation.
			this.getLayoutInflater().setFactory(new LayoutInflater.Factory() {

				@Override
				public View onCreateView(String name, Context con,
						AttributeSet attr) {

					// Only the framework's icon-menu item class is styled; every other name
					// returns null below.
					if (name.equalsIgnoreCase("com.android.internal.view.menu.IconMenuItemView")) {

						try
						{
							LayoutInflater li = getLayoutInflater();
		
							if (li == null) {
								return null;
							}
							View view = li.createView(name, null, attr);
							
							if (view == null) {
								return null;
							}
							
							// The styling is posted to run on a later pass of the main loop rather
							// than inline, and any exception there, including a failed TextView
							// cast, just leaves the default look.
							new Handler().post(new Runnable() {
								public void run() {
		
									try {
										view.setBackgroundResource(R.drawable.menu_item_bg);
										((TextView) view)
												.setTextColor(getResources()
														.getColor(R.color.menu_color));
										((TextView) view)
												.setTextSize(getResources()
														.getDimension(
																R.dimen.menu_item));
		
									} catch (Exception e) {
		
									}
								}
							});
		
							// Returning the view makes the inflater use it; inflation or
							// class-lookup errors end at the null return below.
							return view;
						}catch(InflateException e){
							
						} catch (ClassNotFoundException e) {
							
						}
					}
					return null;

				}
			});
		} catch (Exception e) {
			e.getStackTrace();
		}

		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * 返回键连按两次退出
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back must be pressed twice to exit. The first press arms the counter and shows a toast.
		// A second press within EXIT_CONFIRM_DELAY (5000 ms) finishes the activity. onPause
		// also disarms the counter.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mReturnCounter == 0) {
				mReturnCounter++;
				String exitDesc = getResources().getString(R.string.exit_note_desc);
				Toast.makeText(getApplicationContext(),exitDesc , Toast.LENGTH_LONG)
						.show();
				// The reset is posted on the main thread and runs after the delay whether or not
				// Back was pressed again.
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						mReturnCounter = 0; // 延迟5秒后再计时
					}
				}, EXIT_CONFIRM_DELAY);
			} else if (mReturnCounter > 0) {

				// 退出时先将accessibility运行状态标识关闭。
				NotifyInterceptManager interceptManager = NotifyInterceptManager
						.getInstance(this);
				interceptManager.setInterceptTask(null);
				finish();
			}

			// Back is always consumed here, so the default finish never runs on the first press.
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * Runs when the user backs out of the progress dialog: it stops a pending version check if the
	 * service is bound, then dismisses the dialog.
	 */
	private OnCancelListener mOnCancelListener = new OnCancelListener() {
		@Override
		public void onCancel(DialogInterface dialog) {
			if (mMainService != null) {
				mMainService.getAutoUpdateService().cancelCheckVersion();
			}

			dismissDialog(LOAD_DIALOD);
		}
	};

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.first_item: {

			// Two gates: if neither wifi nor data is connected, or NetWorkStatus reports 0, the
			// same toast is shown and true is returned without starting a check.
			if (DeviceManagement.getWifiState(mContext) == false
					&& DeviceManagement.getDataConnState(mContext) == false) {
				String notWork = mContext.getString(R.string.network_not_work);
				Toast.makeText(mContext, notWork, Toast.LENGTH_LONG).show();
				return true;
			}

			// 判断网络是否可用
			if (CommonMethod.NetWorkStatus(mContext) == 0) {
				String notWork = mContext.getString(R.string.network_not_work);
				Toast.makeText(mContext, notWork, Toast.LENGTH_LONG).show();
				return true;
			}

			// Without a bound service nothing happens and no dialog appears.
			if (mMainService != null) {
				// shown before the check starts: a quick failure dismisses it from the worker
				showDialog(LOAD_DIALOD);
				// 执行版本检测操作
				mMainService.getAutoUpdateService().checkVersion(
						mApp.globalData, mAutoUpdateObserver);
				// The request time is recorded as soon as the check starts, whatever its later
				// outcome.
				mApp.preferencesData.setRequestUpdateTime(
						getApplicationContext(), System.currentTimeMillis());
			}
			break;
		}
		case R.id.second_item: {
			MenuShowInfoActivity.openMenuInfoActivty(
					getString(R.string.home_menu_about), this,
					getString(R.string.menu_about));
			break;
		}
		case R.id.third_item: {
			Intent intent = new Intent(Intent.ACTION_SEND); // 启动分享发送的属性
			intent.setType("text/plain"); // 分享发送的数据类型
			String msg = getString(R.string.share_gbz_soft);
			String subject = getString(R.string.share_gbz_soft_title);
			intent.putExtra(Intent.EXTRA_SUBJECT, subject);
			intent.putExtra(Intent.EXTRA_TEXT, msg);
			startActivity(intent);
			break;
		}
		case R.id.fourth_item: {
			MenuShowInfoActivity.openMenuInfoActivty(
					getString(R.string.home_menu_help), this,
					getString(R.string.menu_help));
			break;
		}
		case R.id.five_item: {
			startActivity(new Intent(HomeActivity.this,
					InstallNeedActivity.class));
			break;
		}
		case R.id.six_item: {
			startActivity(new Intent(HomeActivity.this,
					SoftRecommendActivity.class));
			break;
		}
		}

		return false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		Log.d("debug", "homeoncreate");
		// 全局数据获取
		mApp = (MainApplication) getApplication();
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.home_activity);

		// 启动速度栏
		RelativeLayout homeBootR = (RelativeLayout) findViewById(R.id.home_boot_layout);
		// Only the boot and traffic rows are made clickable here; every row receives UP because
		// the listener returns true on DOWN.
		homeBootR.setClickable(true);
		homeBootR.setOnTouchListener(mTouchListener);
		// 流量管理栏
		RelativeLayout mTrafficR = (RelativeLayout) findViewById(R.id.home_traffic_layout);
		mTrafficR.setClickable(true);
		mTrafficR.setOnTouchListener(mTouchListener);
		// 系统优化栏
		RelativeLayout mSysR = (RelativeLayout) findViewById(R.id.home_sys_layout);
		mSysR.setOnTouchListener(mTouchListener);
		// 设置栏
		RelativeLayout mSettingR = (RelativeLayout) findViewById(R.id.home_monitor_setting_layout);
		mSettingR.setOnTouchListener(mTouchListener);
		// 程序管理栏
		RelativeLayout mPmManagerR = (RelativeLayout) findViewById(R.id.home_app_manager_layout);
		mPmManagerR.setOnTouchListener(mTouchListener);

		// 通知栏
		RelativeLayout mNotifyR = (RelativeLayout) findViewById(R.id.home_notify_layout);
		mNotifyR.setOnTouchListener(mTouchListener);
		// KABA广告栏
		RelativeLayout myKabaR = (RelativeLayout) findViewById(R.id.home_app_kaba_layout);
		myKabaR.setOnTouchListener(mTouchListener);
		kaba_download = (TextView) findViewById(R.id.home_kaba_download);
		kaba_info = (TextView) findViewById(R.id.home_kaba_info);
		kaba_desc = (TextView) findViewById(R.id.home_kaba_desc);
		home_app_kaba_ico = (ImageView) findViewById(R.id.home_app_kaba_ico);
		// 省电模式
		mSaveBatteryButton = (Button) findViewById(R.id.home_title_button);
		mSaveBatteryButton.setOnClickListener(mSaveBatteryClickListener);

		// preferencesData may be null at this point, so it is built and loaded before
		// findTextViews and the refresh read it.
		if (mApp.preferencesData == null) {
			mApp.preferencesData = new PreferencesData();
			mApp.preferencesData.reInit(this);
		}

		// 要求文本对象
		findTextViews();
		super.onCreate(savedInstanceState);
		// 标题栏帮助按钮
		home_title_image = (ImageButton) findViewById(R.id.home_title_image);
		home_title_image.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				AppHelpActivity.openHelpActivty(0, HomeActivity.this);
			}
		});
		home_scrollview = (ScrollView) findViewById(R.id.home_scrollview);
		wp_gif_up = (WP_GifImageView) findViewById(R.id.wp_gif_up);
		// The scroll view shares mTouchListener so that its scroll position toggles wp_gif_up.
		home_scrollview.setOnTouchListener(mTouchListener);
		AppViewActionUtil.SetHeaderBarAction(this,
				(RelativeLayout) findViewById(R.id.home_head_bar), 0);
	}

	@Override
	protected void onStop() {

		super.onStop();
		// Paired with bindService in onStart. Cancelling the timer stops new samples while
		// stopped, and purge drops the cancelled tasks from its queue.
		unbindService(mServiceConnection);
		if (mTimer != null) {
			mTimer.cancel();
			mTimer.purge();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Leaving the screen disarms a pending Back press.
		mReturnCounter = 0;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The external-app row is refreshed on every start, so installing or removing the package
		// while away shows up on return.
		if (AppManagerUtil.IsAppInstall("com.kms", HomeActivity.this)) {
			kaba_download.setText(getString(R.string.home_app_kaba_in));
			home_app_kaba_ico.setBackgroundResource(R.drawable.main_kaba);
			kaba_info.setVisibility(View.GONE);
			kaba_desc.setVisibility(View.GONE);
		} else {
			kaba_download.setText(getString(R.string.home_app_kaba_download));
			home_app_kaba_ico
					.setBackgroundResource(R.drawable.main_kaba_not_install);
			kaba_info.setVisibility(View.VISIBLE);
			kaba_desc.setVisibility(View.VISIBLE);
		}

		// Runs before the service is bound; the bind below triggers onServiceConnected, which
		// starts the timer.
		FirstOpenHelp();

		// 绑定服务
		bindService(new Intent(this, com.ixtano.gbz.service.MainService.class),
				mServiceConnection, Context.BIND_AUTO_CREATE);
	}

	/**
	 * Shows the help screen only on the first start and only when the locale language is zh. The
	 * flag is cleared before the language check, so in other locales help is never shown
	 * automatically later either.
	 */
	private void FirstOpenHelp() {
		mApp = (MainApplication) getApplication();
		mApp.preferencesData.reInit(this);

		if (mApp.preferencesData.isFirstStart() == true) {
			mApp.preferencesData.setFirstStart(this, false);
			if ("zh".equals(PublicConstant.getLocaleLanguage())) {
				AppHelpActivity.openHelpActivty(0, this);
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Cancels any pending version check so the observer does not call back after the activity
		// is destroyed.
		if (mMainService != null) {
			mMainService.getAutoUpdateService().cancelCheckVersion();
			mMainService = null;
		}

		super.onDestroy();

	}

	/**
	 * 要求文本对象
	 * */
	private void findTextViews() {
		mBootListTextView = (TextView) findViewById(R.id.home_boot_startapp_textview);
		mBootListString = mBootListTextView.getText().toString();

		mBootStateTextView = (TextView) findViewById(R.id.home_boot_state);
		mBootStateString = mBootStateTextView.getText().toString();

		mBootStateImage = (ImageView) findViewById(R.id.home_boot_imgview);
		notifyDescTextView = (TextView) findViewById(R.id.home_notify_textview);
		home_net_name_textview = (TextView) findViewById(R.id.home_net_name_textview);
		home_net_open_textview = (TextView) findViewById(R.id.home_net_open_textview);
		home_net_type_textview = (TextView) findViewById(R.id.home_net_type_textview);

		mProcessListTextView = (TextView) findViewById(R.id.home_run_proc_textview);
		mProcessListString = mProcessListTextView.getText().toString();

		mOptimizationSpeedTextView = (TextView) findViewById(R.id.home_optimization_speed_textview);
		mOptimizationSpeedString = mOptimizationSpeedTextView.getText().toString();

		mCpuUsedTextView = (TextView) findViewById(R.id.home_cpu_used_textview);
		mCpuUsedString = mCpuUsedTextView.getText().toString();
		mRamUsedTextView = (TextView) findViewById(R.id.home_memory_used_textview);
		mRamUsedString = mRamUsedTextView.getText().toString();
		mRomUsedTextView = (TextView) findViewById(R.id.home_appm_phonem_limited_textview);
		mRomUsedString = mRomUsedTextView.getText().toString();
		mSdUsedTextView = (TextView) findViewById(R.id.home_appm_sdm_limited_textview);
		mSdUsedString = mSdUsedTextView.getText().toString();
		mInstallAppListTextView = (TextView) findViewById(R.id.home_appm_app_installed_textview);
		mInstallAppListString = mInstallAppListTextView.getText().toString();

		mOptimizationStateTextView = (TextView) findViewById(R.id.home_monitor_auto_optimization_state_textview);
		mOptimizationStateString = mOptimizationStateTextView.getText()
				.toString();
		mNoteStateTextView = (TextView) findViewById(R.id.home_monitor_status_note_state_textview);
		mNoteStateString = mNoteStateTextView.getText().toString();
		mAnticrashStateTextView = (TextView) findViewById(R.id.home_monitor_anticrash_state_textview);
		mAnticrashStateString = mAnticrashStateTextView.getText().toString();
	}

}
