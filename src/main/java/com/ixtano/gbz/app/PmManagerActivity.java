/*
 * Shows the device's installed apps on two swipeable pages: every app grouped into user and
 * system, and the apps that have no launcher activity. Each onStart binds MainService, takes its
 * package service, then polls through MyHandler every 300 ms until the scan task stops scanning.
 * Only then does setChildAndGroupList build both pages' lists. Tapping an app stores it in
 * mSelectedListItem and opens a dialog. The uninstall or open work then runs on WP_AsyncTask, and
 * its results come back to the UI thread as handler messages.
 */
package com.ixtano.gbz.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixtano.gbz.R;
import com.ixtano.gbz.SQLHelper.App_UninstallItem;
import com.ixtano.gbz.SQLHelper.SqlDataInstance;
import com.ixtano.gbz.control.WPViewPager;
import com.ixtano.gbz.control.WPViewPager_Adapter;
import com.ixtano.gbz.data.AppInfoItem;
import com.ixtano.gbz.data.RomInfoDataProvider;
import com.ixtano.gbz.data.SDInfoDataProvider;
import com.ixtano.gbz.service.IMainService;
import com.ixtano.gbz.service.MainService;
import com.ixtano.gbz.service.pm.IPmService;
import com.ixtano.gbz.util.AppHiddenUtil;
import com.ixtano.gbz.util.AppManagerUtil;
import com.ixtano.gbz.util.AppViewActionUtil;
import com.ixtano.gbz.util.ComparatorHiddenList;
import com.ixtano.gbz.util.DialogFactory;
import com.ixtano.gbz.util.PublicConstant;
import com.ixtano.gbz.util.RootExecUtil;
import com.ixtano.gbz.util.WP_AsyncTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class PmManagerActivity extends Activity implements ViewPager.OnPageChangeListener, View.OnTouchListener {
	private SDInfoDataProvider mSDInfoDataProvider;
	private RomInfoDataProvider mRomInfoDataProvider;
	private float mDownX, mDownY;
	/**
	 * Largest movement, in pixels on either axis, between ACTION_DOWN and ACTION_UP on a title for
	 * onTouch to treat it as a tap.
	 */
	private static final float FINGER_WIDTH = 20;
	/**
	 * Dialog ids for showDialog; the Activity builds each dialog once per id and reuses it, so
	 * onPrepareDialog has to refresh the text for the current selection.
	 */
	private static final int HIDDEN_DIALOG = 4;
	private static final int LOAD_DIALOD = 1;
	private static final int UNINSTALL_DIALOG = 2;
	private static final int UNINSTALL_LOAD_DIALOG = 3;
	private IPmService mIPmService;
	private MainApplication mApp;
	private PmManagerView pmManagerView;
	private PmHiddenView pmHiddenView;
	private MyHandler mhandler;
	private ServiceConnection serviceConnection;
	RelativeLayout pmManager;
	private ImageButton homeTitleImage;
	/**
	 * Static, so the last selected page outlives this instance; onStart returns the pager to it
	 * and the help button picks its topic from it.
	 */
	private static int currentPage = 0;
	private TextView titleOne;// 主页面标题1
	private int marginWidth;
	private Animation lineMove;
	private LinearLayout lineOne;
	/**
	 * Static offsets for the tab underline; onPageSelected reuses the previous values when the
	 * second title has not been laid out yet.
	 */
	private static int fromLeft;
	private static int toLeft;
	private Intent intent;
	private TextView titleTxt;
	/**
	 * Message codes for MyHandler.handleMessage; END_WHAT is the poll that waits for the package
	 * scan to finish.
	 */
	private final int START_WHAT = 1;
	private final int END_WHAT = 2;
	private final int CANCEL_WHAT = 3;
	private final int UNINSTALL_END_WHAT = 4;
	private final int TOAST_WHAT = 5;
	private WPViewPager_Adapter mPagerAdapter;
	private WPViewPager mViewPager;
	private TextView titleTwo;// 主页面标题2
	private ImageButton returnImgBtn;

	/**
	 * Both group lists use index 0 for user apps and index 1 for system apps; childList holds the
	 * userItem and sysItem lists themselves, not copies.
	 */
	private List<List<AppInfoItem>> childList = new ArrayList<List<AppInfoItem>>();
	private List<String> groupList = new ArrayList<String>();
	private int pm_user_count;
	private int pm_sys_count;
	List<AppInfoItem> sysItem = new ArrayList<AppInfoItem>();
	List<AppInfoItem> userItem = new ArrayList<AppInfoItem>();

	LinearLayout pmHidden;
	/**
	 * Set by the two click listeners before a dialog opens; the dialogs, onPrepareDialog and both
	 * background tasks all act on this item.
	 */
	private AppInfoItem mSelectedListItem = null;
	/**
	 * True from the uninstall task's onPreExecute until onPostExecute or onCancelled; onKeyDown
	 * reads it to hold back the back key.
	 */
	private boolean isUnInstalling = false;

	/**
	 * Null until the first open action in the hidden-page dialog checks for root; the result is
	 * then reused for the rest of this instance's life.
	 */
	private Boolean isRoot = null;

	/**
	 * Must run after setContentView because it calls findViewById; it creates each page view only
	 * once and sets pmManager and pmHidden, which intialiseViewPager needs.
	 */
	private void Init() {
		getLayoutInflater();
		if (pmManagerView == null)
			pmManagerView = new PmManagerView(this,
					R.layout.pm_manager);
		pmManager = (RelativeLayout) pmManagerView.getPaperView();
		pmManagerView.setOnButtonClickListener(mManagerViewListener);

		if(pmHiddenView == null)
			pmHiddenView = new PmHiddenView(this,
					R.layout.pm_hidden);
		pmHidden = (LinearLayout)pmHiddenView.getPaperView();
		pmHiddenView.setOnButtonClickListener(mHiddenViewClickListener);
		
		titleOne = (TextView) findViewById(R.id.title_manager);
		titleOne.setOnTouchListener(this);
		titleOne.setClickable(true);
		
		titleTwo = (TextView) findViewById(R.id.title_hidden);
		titleTwo.setOnTouchListener(this);
		titleTwo.setClickable(true);
		lineOne = (LinearLayout) findViewById(R.id.line_one);
	}

	/**
	 * Called from every onStart, so each start gets a new connection and a new handler; onStop
	 * unbinds the same connection that onStart bound.
	 */
	private void InitClass() {
		serviceConnection = new ServiceConnection() {
			@Override
			public void onServiceDisconnected(ComponentName name) {
			}

			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				mIPmService = ((IMainService) service).getPmService();
				// Starts the poll at once; mIPmService must be set first because the END_WHAT
				// branch reads its app list.
				mhandler.sendDelayed(0);
				Log.d("debug", "pm服务绑定了" + (mIPmService == null ? "mIPmService null"
						: "mIPmService"));
			}
		};
		mhandler = new MyHandler();

	}

	/**
	 * Page index 0 is the manager page and 1 is the hidden page; onPageSelected, onTouch and the
	 * help button all rely on this order.
	 */
	private void intialiseViewPager() {
		List<View> views = new Vector<View>();
		try {
			views.add(pmManager);
			views.add(pmHidden);
		} catch (Exception e) {
			e.printStackTrace();
		}

		this.mPagerAdapter = new WPViewPager_Adapter(views);
		this.mViewPager = (WPViewPager) this.findViewById(R.id.viewpager);
		this.mViewPager.setAdapter(this.mPagerAdapter);
		mViewPager.setOnPageChangeListener(this);
	}

	/**
	 * Matches by suffix, not equality: with the stored key "b.c", both "a.b.c" and "b.c" count as
	 * present. An empty or null map returns false.
	 */
	private boolean isInMap(String packageName, Map<String, App_UninstallItem> uninstall)
	{
		if (uninstall != null && uninstall.size() > 0) {
			Iterator<String> iterator = uninstall.keySet().iterator();
			while (iterator.hasNext()) {
				String storedName = iterator.next();
				if (packageName.endsWith(storedName)) {
					return true;
				}
			}
		}
		return false;	
	}
	/**
	 * Runs only the first time each id is shown; it builds the text for that first showing, and
	 * onPrepareDialog replaces it on every later showing.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		AlertDialog dialog = null;
		ProgressDialog progress;
		String content, ok;
		switch (id) {
		case UNINSTALL_DIALOG:
			content = String.format(
					getString(R.string.uninstall_dialog_content),
					mSelectedListItem.getAppName());
			dialog = DialogFactory.createAlterDialogFromLayout(this,
					getString(R.string.uninstall_dialog_title), content,
					getString(R.string.uninstall_dialog_ok),
					getString(R.string.common_dialog_cancel), observer);
			break;
		case UNINSTALL_LOAD_DIALOG:
			progress = new ProgressDialog(this);
			dialog = progress;
			content = String
					.format(getString(R.string.uninstall_dialog_status),
							mSelectedListItem.getAppName());
			progress.setMessage(content);
			progress.setIndeterminate(true);
			progress.setCanceledOnTouchOutside(false);
			progress.setCancelable(true);
			break;
		case LOAD_DIALOD:
			progress = new ProgressDialog(this);
			dialog = progress;
			progress.setMessage(getResources().getString(
					R.string.common_load_dialog_desc));
			progress.setIndeterminate(true);
			progress.setCancelable(true);
			break;
		case HIDDEN_DIALOG:
			String title = getString(R.string.uninstall_dialog_title);
			// A disabled package and a package whose main activity is disabled both get the
			// open-and-resume label; only a fully enabled app gets the plain open label.
			if(!mSelectedListItem.isEnable()){
				ok = getString(R.string.pm_open_and_resume);
			}else if(!mSelectedListItem.isMainEnable()){
				ok =  getString(R.string.pm_open_and_resume);
			}else{
				ok =  getString(R.string.pm_hidden_open);
			}
			content = String.format(
					getString(R.string.pm_hidden_content),
					mSelectedListItem.getAppName());
			dialog = DialogFactory.createAlterDialogFromLayout(this,
					title, content,
					ok,
					getString(R.string.uninstall_dialog_ok),
					getString(R.string.common_dialog_cancel), hiddenObserver);
			break;
		}
		return dialog;
	}

	/**
	 * Runs before every showing of a cached dialog, so a dialog first built for one app shows the
	 * app tapped most recently.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		String content, ok;
		Button startBtn, uninstallBtn;
		switch (id) {
		case UNINSTALL_DIALOG:
			content = String.format(
					getString(R.string.uninstall_dialog_content),
					mSelectedListItem.getAppName());
			TextView contentTV = (TextView) dialog.getWindow().findViewById(
					R.id.comm_dialog_content);
			contentTV.setText(content);
			break;
		case UNINSTALL_LOAD_DIALOG:
			content = String
					.format(getString(R.string.uninstall_dialog_status),
							mSelectedListItem.getAppName());
			// ProgressDialog extends AlertDialog, so this cast holds for the dialog that
			// onCreateDialog built.
			AlertDialog alert = (AlertDialog) dialog;
			alert.setMessage(content);
			break;
		case LOAD_DIALOD:
			break;
		case HIDDEN_DIALOG:
			if(!mSelectedListItem.isEnable()){
				ok = getString(R.string.pm_open_and_resume);
			}else if(!mSelectedListItem.isMainEnable()){
				ok =  getString(R.string.pm_open_and_resume);
			}else{
				ok =  getString(R.string.pm_hidden_open);
			}
			content = String.format(
					getString(R.string.pm_hidden_content),
					mSelectedListItem.getAppName());
			contentTV = (TextView) dialog.getWindow().findViewById(
					R.id.comm_dialog_content);
			contentTV.setText(content);
			startBtn = (Button)dialog.getWindow().findViewById(R.id.comm_dialog_ok_btn);
			startBtn.setText(ok);
			
			uninstallBtn = (Button)dialog.getWindow().findViewById(R.id.comm_dialog_uninstall_btn);
			// Only the flag "user" gets a working uninstall button; any other flag makes it
			// unclickable and leaves it drawn as pressed.
			if(!mSelectedListItem.getFlage().equals("user")){
				uninstallBtn.setClickable(false);
				uninstallBtn.setPressed(true);
			}else{
				uninstallBtn.setClickable(true);
				uninstallBtn.setPressed(false);
			}
			break;
		}
		super.onPrepareDialog(id, dialog);
	}

	/**
	 * When confirmed is true, hands the package to the system uninstall screen through
	 * ACTION_DELETE with a package: URI. Otherwise it opens the app in the background while the
	 * load dialog shows.
	 */
	private DialogFactory.IAlertDialogObserver hiddenObserver = new DialogFactory.IAlertDialogObserver() {
		@Override
		public void resultReturn(Boolean confirmed) {
			if (confirmed) {
				Uri packageURI = Uri.fromParts("package",
						mSelectedListItem.getPackageName(), null);
				Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageURI);
				startActivity(uninstallIntent);
				
			} else {
				showDialog(LOAD_DIALOD);
	
				new WP_AsyncTask<Void, Void, Void>(){
					boolean succeeded=false;
					@Override
					protected Void doInBackground(Void... params) {
						// The root check runs off the UI thread and only once, because its result
						// stays in the field.
						if(isRoot == null){
							isRoot =  RootExecUtil.isRootAvailable();
						}
						// There are three cases: enable a disabled package through root and launch
						// it, start an app whose main activity is disabled, or start it as a
						// plugin, which needs no root.
						if(!mSelectedListItem.isEnable()){
							if(isRoot){
								succeeded = RootExecUtil.setEnableStatus(mSelectedListItem.getPackageName(), true);
								if(succeeded){
									List<AppInfoItem> list=PublicConstant.getInstance(PmManagerActivity.this).getAppList();
									// Looks the item up in the shared app list through AppInfoItem
									// equality; if it is not found (-1), that list is left as it
									// is.
									int index=list.indexOf(mSelectedListItem);
									if(index!=-1){
										list.get(index).setEnable(true);
								}
									AppManagerUtil.StartAppByPkg(PmManagerActivity.this, mSelectedListItem.getPackageName());
								}
							}
						}else if(!mSelectedListItem.isMainEnable()){
							if(isRoot){
								succeeded = AppManagerUtil.startHiddenApp(PmManagerActivity.this,mSelectedListItem.getPackageName());
							}						
						}else{
							AppManagerUtil.startPlugin(PmManagerActivity.this,mSelectedListItem.getPackageName());
						}
						return null;
					}
					
					
					
					@Override
					protected void onPostExecute(Void result) {
						// The no-root message takes precedence over the failure message; toasts go
						// through the handler as TOAST_WHAT.
						if(!isRoot){
							String message = getString(R.string.have_no_root_access);
							Message msg = new Message();
							msg.obj = message;
							msg.what = TOAST_WHAT;
							mhandler.sendMessage(msg);

						}else if(!succeeded){
							String message = getString(R.string.pm_cannot_enable);
							Message msg = new Message();
							msg.obj = message;
							msg.what = TOAST_WHAT;
							mhandler.sendMessage(msg);

						}
						dismissDialog(LOAD_DIALOD);
					}

				}.execute();

			}
		}
	};

	/**
	 * Uninstalls the selected system app through root while the progress dialog blocks the screen,
	 * then reports the result string to MyHandler.
	 */
	private DialogFactory.IAlertDialogObserver observer = new DialogFactory.IAlertDialogObserver() {

		@Override
		public void resultReturn(Boolean confirmed) {
			if (confirmed) {
				showDialog(UNINSTALL_LOAD_DIALOG);
				new WP_AsyncTask<Void, Void, Void>() {
					@Override
					protected void onPreExecute() {
						isUnInstalling = true;
					}

					@Override
					protected Void doInBackground(Void... params) {
						Message message = new Message();
						message.what = UNINSTALL_END_WHAT;
						// This local variable hides the field, so every uninstall checks for root
						// again.
						boolean isRoot = RootExecUtil.isRootAvailable();
						if (!isRoot) {
							message.obj = getString(R.string.have_no_root_access);
						} else {

							AppManagerUtil
									.UninstallPackageJni(mSelectedListItem
											.getPackageName());
							// Success is judged by whether the package is still installed after
							// the call, not by anything the uninstall call returns.
							boolean uninstallRet = !AppManagerUtil.IsAppInstall(
									mSelectedListItem.getPackageName(),
									PmManagerActivity.this);
							if (uninstallRet) {
								message.obj = getString(R.string.uninstall_success);
								// The handler removes the app from the list, on the UI thread.

							} else {
								message.obj = getString(R.string.uninstall_not);
							}

						}
						// Sent from the background thread; MyHandler was created on the UI thread
						// in InitClass, so the toast and the list update run there.
						mhandler.sendMessage(message);
						return null;
					}

					@Override
					protected void onCancelled() {
						isUnInstalling = false;
						super.onCancelled();
					}

					@Override
					protected void onPostExecute(Void result) {
						isUnInstalling = false;
					}
				}.execute();
			}
		}

	};

	/**
	 * A tap on the hidden page always opens the open-or-uninstall dialog for that app.
	 */
	private OnButtonClickListener mHiddenViewClickListener = new OnButtonClickListener(){
		@Override
		public void onClick(AppInfoItem mAppItem, View v) {
			mSelectedListItem = mAppItem;
			showDialog(HIDDEN_DIALOG);	
		}	
	};

	private OnButtonClickListener mManagerViewListener = new OnButtonClickListener() {

		@Override
		public void onClick(AppInfoItem appItem, View v) {
			mSelectedListItem = appItem;
			// 系统应用
			if (appItem.getFlage().equals("system")) {
				// A system app that is not in the stored uninstall map gets the root uninstall
				// dialog. A system app in the map, and every user app, opens the system
				// app-details screen instead.
				if (!isInMap(appItem.getPackageName(),SqlDataInstance.getInstance(PmManagerActivity.this)
						.getAppUnInstallMap())) {
					showDialog(UNINSTALL_DIALOG);
				} else {
					AppManagerUtil.showInstalledAppDetails(PmManagerActivity.this, appItem.getPackageName());
				}
			} else {
				AppManagerUtil.showInstalledAppDetails(PmManagerActivity.this, appItem.getPackageName());
			}
		}

	};
	static class ViewHolder {
		CheckBox app_check;
		LinearLayout base_line;
		TextView app_name;
		ImageView app_ico;
		TextView app_detail;
		Button app_edite_btn;
		LinearLayout permission_show;
		TextView permission_show_txt;
		LinearLayout permission_list;
	}
	private List<List<AppInfoItem>> hiddenChildList = new ArrayList<List<AppInfoItem>>();
	private List<String> hiddenGroupList = new ArrayList<String>();
	/**
	 * Runs on the UI thread and turns poll ticks and background results into dialog, toast and
	 * list changes.
	 */
	class MyHandler extends Handler {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case START_WHAT:
				pmManagerView.mWPSlildingDrawer
						.setVisibility(View.GONE);
				showDialog(LOAD_DIALOD);
				break;
			// When the scan has stopped, it builds the lists, fills both pages and stops polling.
			// While the scan is still running, it keeps the drawer hidden, keeps the load dialog
			// up and polls again in 300 ms.
			case END_WHAT:
				if (!PublicConstant.getInstance(PmManagerActivity.this)
						.getPmScanTask().isScan()) {

					showDialog(LOAD_DIALOD);
					// The lists must be rebuilt before initList, because both pages are filled
					// from the fields this call refills.
					setChildAndGroupList();
					
					pmManagerView.initList(mViewPager.getHeight(),
							groupList, childList, pm_user_count,
							pm_sys_count);
					pmHiddenView.initList(hiddenGroupList, hiddenChildList);
					try {
						dismissDialog(LOAD_DIALOD);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
					// 扫描已结束，移除消息队列。
					mhandler.removeMessages(END_WHAT);
				} else {
					pmManagerView.mWPSlildingDrawer
							.setVisibility(View.GONE);
					showDialog(LOAD_DIALOD);
					sendDelayed(300);
				}
				break;
			case UNINSTALL_END_WHAT:
				dismissDialog(UNINSTALL_LOAD_DIALOG);
				String content = (String) msg.obj;
				Toast.makeText(PmManagerActivity.this, content, Toast.LENGTH_LONG)
						.show();
				if (content != null
						&& content.equals(getString(R.string.uninstall_success))) {
					// Index 1 is the system group, the only one that offers this uninstall dialog.
					pmManagerView.mWPList_ListAdapter.getChild()
							.get(1).remove(mSelectedListItem);
					pmManagerView.notifyDataSetChanged();
				}
				break;
			case TOAST_WHAT:
				content = (String) msg.obj;
				Toast.makeText(PmManagerActivity.this, content, Toast.LENGTH_LONG)
						.show();
				break;
			default:
				break;
			}
		}

		/**
		 * Removes any pending poll first, so at most one END_WHAT is queued however often this is
		 * called.
		 */
		public void sendDelayed(long time) {
			this.removeMessages(END_WHAT);
			sendMessageDelayed(obtainMessage(END_WHAT), time);
		}
	}

	/**
	 * Rebuilds every list from the service's current app list. A flag of exactly "system" files an
	 * app as a system app, and every other flag as a user app. Each app also passes through
	 * setHiddenApp, which adds it to the hidden lists when it has no launcher activity.
	 */
	private void setChildAndGroupList() {

		// Clearing first stops a second poll result from adding the same apps twice.
		clearData();
		List<AppInfoItem> userList = new ArrayList<AppInfoItem>();
		List<AppInfoItem> sysList = new ArrayList<AppInfoItem>();
		Intent it = new Intent();
		
		
		// One Intent with only the launcher category is reused; setHiddenApp points it at each
		// package in turn.
		it.addCategory(Intent.CATEGORY_LAUNCHER);
		PackageManager pm = this.getPackageManager();
		for (AppInfoItem mAppInfo : mIPmService.getAppList()) {
			if (mAppInfo.getFlage().equals("system")) {
				sysItem.add(mAppInfo);
				
				if(setHiddenApp(it,pm,mAppInfo)){
					sysList.add(mAppInfo);
				}
				
			} else {
				userItem.add(mAppInfo);
				
				if(setHiddenApp(it,pm,mAppInfo)){
					userList.add(mAppInfo);
				}
				
			}
		}
		String titleUser = String.format(getString(R.string.user_pm),
				userList.size());
		String titleSys = String.format(getString(R.string.sys_pm),
				sysList.size());
		
		// Only the hidden lists are sorted; the full lists keep the order the service returned.
		ComparatorHiddenList comparator = new ComparatorHiddenList();
		Collections.sort(userList, comparator);
		Collections.sort(sysList, comparator);
		hiddenGroupList.add(titleUser);
		hiddenGroupList.add(titleSys);
		hiddenChildList.add(userList);
		hiddenChildList.add(sysList);
		
		// The full-page titles count every app, while the hidden-page titles count only the apps
		// without a launcher activity.
		pm_user_count = userItem.size();
		pm_sys_count = sysItem.size();
		String titleUser0 = String.format(getString(R.string.user_pm),
				pm_user_count);
		String titleSys1 = String.format(getString(R.string.sys_pm),
				pm_sys_count);
		groupList.add(titleUser0);
		groupList.add(titleSys1);
		childList.add(userItem);
		childList.add(sysItem);
	}

	/**
	 * Returns true when the package has no activity matching the launcher intent. Along the way it
	 * records whether the package is enabled, whether it has a launcher activity and, for apps
	 * without one, whether a disabled activity was found. A package the PackageManager cannot find
	 * returns false and leaves the item's flags unchanged.
	 */
	private boolean setHiddenApp(Intent it,PackageManager pm,AppInfoItem mAppInfo) {
		PackageInfo pkgManifest;
		try {
			pkgManifest = pm.getPackageInfo(mAppInfo.getPackageName(),PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e1) {
			
			e1.printStackTrace();
			return false;
		}
		mAppInfo.setEnable(pkgManifest.applicationInfo.enabled);
		it.setPackage(pkgManifest.packageName);
		List<ResolveInfo> resolveinfoList =null;
		try{
		 resolveinfoList = pm
				.queryIntentActivities(it, 0);
		}catch (NullPointerException exception) {
			exception.printStackTrace();
			return false;
		}
		// An app with at least one launcher match is not hidden: it stays only in the full list,
		// and its main-enable flag is left as it was.
		mAppInfo.setLauncher(resolveinfoList!=null&&resolveinfoList.size()>0);
		if (!mAppInfo.isLauncher()) {
			// Any disabled activity found by AppHiddenUtil marks the main activity as disabled,
			// which switches the hidden dialog to the open-and-resume label.
			if (AppHiddenUtil.getDisableActivity(pm,
					mAppInfo.getPackageName()) != null) {
				mAppInfo.setMainEnable(false);
			} else {
				mAppInfo.setMainEnable(true);
			}
			return true;
		} 
		return false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Exceptions are swallowed, so if pmManagerView.onDestroy throws, the service reference
		// and the hidden view are not released.
		try{
			pmManagerView.onDestroy();
			mIPmService=null;
			pmHiddenView.onDestroy();
		}catch (Exception e) {}
		System.gc();
		System.gc();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 卸载过程中屏蔽返回键
		return keyCode == KeyEvent.KEYCODE_BACK && isUnInstalling ? false : super.onKeyDown(keyCode, event);
	}

	/**
	 * The connection and handler must exist before bindService, so InitClass runs first; restoring
	 * currentPage here returns the user to the page last shown.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		pmManagerView.InitViewData(mRomInfoDataProvider,mSDInfoDataProvider);
		InitClass();
		bindService(new Intent(this, MainService.class), serviceConnection,
				Context.BIND_AUTO_CREATE);
		this.mViewPager.setCurrentItem(currentPage);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Stops the scan while the service reference is still held; the reference is not cleared
		// here.
		if (mIPmService != null)
			mIPmService.cancelScan();
		// A poll still queued would build the lists after the screen has gone; onStart's new
		// binding polls again.
		mhandler.removeMessages(END_WHAT);
		unbindService(serviceConnection);
		Log.d("debug", "pm服务解绑了");
		// Empties both list views; the next onStart binding rebuilds their contents through the
		// poll.
		pmManagerView.mWPList_ListView.removeAllViewsInLayout();
		pmHiddenView.mListView.removeAllViewsInLayout();
		System.gc();
		System.gc();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d("debug", "pm启动了");
		mApp = (MainApplication) getApplication();
		// 没有标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The requestWindowFeature call above must come before setContentView, and every
		// findViewById below needs this layout.
		setContentView(R.layout.pm_tab);
		returnImgBtn = (ImageButton) findViewById(R.id.return_img_btn);
		returnImgBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				intent = new Intent(PmManagerActivity.this,
						HomeActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(intent);
				finish();
			}
		});
		titleTxt = (TextView) findViewById(R.id.title_txt);
		titleTxt.setText(getString(R.string.pm_manager_title));
		// Init must precede initView and intialiseViewPager, which use the page views it creates.
		Init();
		mRomInfoDataProvider = RomInfoDataProvider.getInstance();
		mSDInfoDataProvider = SDInfoDataProvider.getInstance();
		// Fills in the total SD capacity only when the shared data exists and no positive value
		// has been stored yet.
		if ((mApp.globalData != null)
				&& (mApp.globalData.storageInfo.totalSdCapacity <= 0)) {
			mApp.globalData.storageInfo.totalSdCapacity = mSDInfoDataProvider
					.getTotalSdMemory();
		}
		pmManagerView.initView();
		pmHiddenView.initView();
		intialiseViewPager();
		homeTitleImage = (ImageButton) findViewById(R.id.home_title_image);
		homeTitleImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The help topic follows the page on screen: 0 opens the app-manager help and 1
				// the hidden-app help.
				switch (currentPage) {
				case 0:
					AppHelpActivity.openHelpActivty(
							AppHelpActivity.sys_pm_help, PmManagerActivity.this);
					break;
				case 1:
					AppHelpActivity.openHelpActivty(
							AppHelpActivity.sys_hide_help, PmManagerActivity.this);
					break;
				default:
					break;
				}
			}
		});
		AppViewActionUtil.SetHeaderBarAction(PmManagerActivity.this,
				(RelativeLayout) findViewById(R.id.home_head_bar),
				6);

	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	private void moveLine(int fromLeft, int toLeft) {
		lineMove = new TranslateAnimation(fromLeft, toLeft, 0, 0);
		lineMove.setFillEnabled(true);
		lineMove.setFillBefore(true);
		lineMove.setFillAfter(true);
		lineMove.setDuration(300);
		lineOne.startAnimation(lineMove);
		lineMove.setAnimationListener(mAnimationListener);
	}

	private Animation.AnimationListener mAnimationListener = new Animation.AnimationListener() {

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

	/**
	 * Highlights the selected title and slides the underline to it. With marginWidth 0 and the
	 * second title's left edge at 240 px, selecting page 1 moves the line from 0 to 240 and page 0
	 * moves it back.
	 */
	@Override
	public void onPageSelected(int position) {
		currentPage = position;
		switch (position) {
		case 0:
			titleOne.setTextColor(0xff0099CC);
			titleTwo.setTextColor(0xff999999);
			// A width of 0 means the title has not been laid out yet; the offsets from the last
			// move are reused instead.
			if (titleTwo.getWidth() > 0) {
				fromLeft = titleTwo.getLeft() - marginWidth;
				toLeft = 0;
			}
			moveLine(fromLeft, toLeft);
			mViewPager.setChildId(R.id.drawer_title);
			break;
		case 1:
			titleTwo.setTextColor(0xff0099CC);
			titleOne.setTextColor(0xff999999);
			if (titleTwo.getWidth() > 0) {
				fromLeft = 0;
				toLeft = titleTwo.getLeft() - marginWidth;
			}
			moveLine(fromLeft, toLeft);
			break;
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// 处理标题栏的触屏事件
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = event.getX();
			mDownY = event.getY();
			break;
		case MotionEvent.ACTION_UP:

			float wpUpX = event.getX();
			float wpUpY = event.getY();

			// For example, a press at (10, 5) released at (25, 12) moves 15 and 7, both within 20,
			// so it counts as a tap and switches the page.
			float wpDeltaX = Math.abs(wpUpX - mDownX);
			float wpDeltaY = Math.abs(wpUpY - mDownY);

			// 根据位移长度判断点击事件
			if ((wpDeltaX <= FINGER_WIDTH) && (wpDeltaY <= FINGER_WIDTH)) {
				switch (v.getId()) {
				case R.id.title_manager:
					mViewPager.setCurrentItem(0);
					break;
				case R.id.title_hidden:
					mViewPager.setCurrentItem(1);
					break;
				default:
					break;
				}
			}
			break;
		default:
			break;
		}
		// 不相应触屏事件
		return false;

	}

	public interface OnButtonClickListener{
		public void onClick(AppInfoItem mAppItem, View v);
	}
	
	/**
	 * Clearing the inner lists of childList also clears userItem and sysItem, since they are the
	 * same lists. The outer lists are then emptied and both page adapters reset, so a rebuild
	 * starts from nothing.
	 */
	public void clearData(){
		for (List<AppInfoItem> list : childList) {
			list.clear();
		}
		for (List<AppInfoItem> list : hiddenChildList) {
			list.clear();
		}
		hiddenChildList.clear();
		hiddenGroupList.clear();
		childList.clear();
		groupList.clear();
		pmManagerView.clearListAdapter();
		pmHiddenView.clearListAdapter();
		sysItem.clear();
		userItem.clear();
		System.gc();
	}

}
