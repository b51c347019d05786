/*
 * Shows the device's startup entries in two groups, enabled and disabled, lets the user switch
 * non-system entries with root commands, and animates a boot-time counter. onStart binds
 * MainService, gets the boot accelerate service and hands it BootAccelerateScanCallBack as the
 * scan observer. The observer builds the two lists and posts typed messages to mHandler, which
 * shows or dismisses the loading dialog and attaches the list adapter. Tapping a child opens a
 * confirm dialog whose observer runs the root command on a worker thread and then moves the item
 * between lists on the UI thread. The quick button runs QuickTask over every user entry, and
 * onStop cancels the scan, unbinds and clears the data.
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
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.ixtano.gbz.R;
import com.ixtano.gbz.control.WPList_ListAdapter;
import com.ixtano.gbz.control.WPList_ListView;
import com.ixtano.gbz.control.WPSlildingDrawer;
import com.ixtano.gbz.data.AppInfoItem;
import com.ixtano.gbz.data.StartupItem;
import com.ixtano.gbz.service.IMainService;
import com.ixtano.gbz.service.boot.IBootAccelerateService;
import com.ixtano.gbz.util.AppViewActionUtil;
import com.ixtano.gbz.util.DialogFactory;
import com.ixtano.gbz.util.RootExecUtil;

import java.util.ArrayList;
import java.util.List;

public class BootAccelerateActivity extends Activity implements ViewSwitcher.ViewFactory {
	/**
	 * Ordinals of these constants serve as Message.what codes; senders and mHandler compare them
	 * by ordinal, so both sides stay consistent as long as they share this enum.
	 */
	private enum mMessageType{KListStart,KListEnd,KListCancel,KQuickStart,KQuickEnd};
	private WPSlildingDrawer mWPSlildingDrawer;
	private Intent intent;
	/**
	 * Dialog ids shared by showDialog, onCreateDialog and onPrepareDialog; they must be distinct
	 * for the switch statements to pick the right dialog.
	 */
	private static final int LOAD_DIALOD = 1;
	private static final int DISABLE_DIALOD = 2;
	private static final int ENABLE_DIALOD = 3;

	private TextView title_txt;
	private ImageButton return_img_btn;	
	// auto boot time as minute unit.
	private int mMinCounter = 0;
	/**
	 * Elapsed seconds shown by TextSitcherTask; onStart resets it to 0 and the task raises it in
	 * steps of 10.
	 */
	private int mSecCounter = 0;

	private MainApplication mApp = null;
	private TextSwitcher mBootMinTextSwi = null;
	private TextSwitcher mBootSecTextSwi = null;

	private WPList_ListAdapter mWPList_ListAdapter = null;
	private WPList_ListView mWPList_ListView = null;
	private LayoutInflater mInflater = null;
	/**
	 * Selection state written by onChildClick and read by the confirm dialogs and
	 * mAlertDialogObserver; mSelectedListGroup is 0 for the enabled group and 1 for the disabled
	 * group.
	 */
	private View mSelectedListView = null;
	private AppInfoItem mSelectedListItem = null;
	private int mSelectedListGroup = 0;

	private TextView mMainDescTextView = null;
	/**
	 * Holds the description view's layout text, which is used as a format string taking the
	 * enabled and disabled counts; it is captured once in onCreate, before updateSubTitle replaces
	 * the view's text.
	 */
	private String mMainDescFormat = null;
	
	private LinearLayout drawer_title;
	private ImageView drawer_title_img;
	private LinearLayout wpwheel_contant;
	private ImageButton home_title_image;

	/** custom color */
	private int mListClickedColor;
	private int mListNormalColor;

	/**
	 * Both switchers use this activity as their ViewFactory, so makeView builds their text views;
	 * the factory must be set before TextSitcherTask calls setText.
	 */
	private void initBootTime() {
		mBootMinTextSwi = (TextSwitcher) findViewById(R.id.boot_time_minute_text_view_swi);
		mBootSecTextSwi = (TextSwitcher) findViewById(R.id.boot_time_sec_text_view_swi);

		mBootSecTextSwi.setFactory(this);
		mBootMinTextSwi.setFactory(this);
	}

	/**
	 * Stays null until onServiceConnected runs, which is why onStop checks it before cancelling.
	 */
	private IBootAccelerateService mBootAccelerateService = null;

	/**
	 * Quick boot Accelerate task.
	 */
	class QuickTask extends AsyncTask<Void, Void, Integer> {

		@Override
		protected Integer doInBackground(Void... params) {
			// Counts only entries whose disable command reports success; the count becomes the
			// result passed to onPostExecute.
			int disable_boot_counter = 0;

			if (mWPList_ListAdapter != null) {
				List<List<AppInfoItem>> mChildList = mWPList_ListAdapter.getChild();
				// Needs the adapter to hold both groups; before a scan has ended there is no
				// adapter or list, and the task returns 0.
				if (mChildList != null && mChildList.size() >= 2) {
					final List<AppInfoItem> enabledList = mChildList.get(0);
					final List<AppInfoItem> disabledList = mChildList.get(1);

					// This walks backwards over the enabled list (index 0). Only "user"-flagged
					// items whose disable command succeeds are moved to the disabled list (index
					// 1); the move runs on the UI thread, which draws these lists.
					for (int i = enabledList.size() - 1; i >= 0; i--) {
						final AppInfoItem mAppInfoItem = enabledList.get(i);
						if (mAppInfoItem.getFlage().equals("user")) {
							if (RootExecUtil.disableStartUpItem(mAppInfoItem.getPackageName() + "/" + mAppInfoItem.getInternalName())) {
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										enabledList.remove(mAppInfoItem);
										disabledList.add(mAppInfoItem);
									}
								});
								disable_boot_counter++;
							}
						}
					}
				}
			}

			return disable_boot_counter;
		}

		@Override
		protected void onPostExecute(Integer result) {
			// Runs on the UI thread and passes the count in arg1; the handler dismisses the
			// loading dialog and refreshes and toasts only when the count is above 0.
			Message msg = new Message();
			msg.what = mMessageType.KQuickEnd.ordinal();
			msg.arg1 = result;
			mHandler.sendMessage(msg);

			super.onPostExecute(result);

		}

		@Override
		protected void onPreExecute() {
			// Posts KQuickStart so the handler shows the loading dialog while the commands run.
			Message msg = new Message();
			msg.what = mMessageType.KQuickStart.ordinal();
			mHandler.sendMessage(msg);

			super.onPreExecute();
		}

	}

	/**
	 * Rebuilds both group titles from the current child list sizes, keeping enabled at index 0 and
	 * disabled at index 1; for example 5 enabled and 2 disabled give titles formatted with 5 and
	 * 2, and the subtitle gets (5, 2).
	 */
	private void notifyDataSetChanged() {
		List<String> group = mWPList_ListAdapter.getGroup();
		group.clear();
		List<List<AppInfoItem>> child = mWPList_ListAdapter.getChild();
		int enable_size = child.get(0).size();
		int disable_size = child.get(1).size();
		String enable_boot = String.format(getString(R.string.enabled_boot_process), enable_size);
		String disable_boot = String.format(getString(R.string.disabled_boot_process), disable_size);
		group.add(enable_boot);
		group.add(disable_boot);

		mWPList_ListAdapter.setGroup(group);
		mWPList_ListAdapter.notifyDataSetChanged();
		updateSubTitle(enable_size, disable_size);
	}

	private void updateSubTitle(int enable_size, int disable_size) {
		// Update sub title
		String subTitle = String.format(this.mMainDescFormat, enable_size, disable_size);
		this.mMainDescTextView.setText(subTitle);
	}

	/** Dialog message and event obesrve */
	private DialogFactory.IAlertDialogObserver mAlertDialogObserver = new DialogFactory.IAlertDialogObserver() {

		@Override
		public void resultReturn(final Boolean result) {
			// Restores the normal color that onChildClick set to the clicked color, whether the
			// user confirmed or not.
			mSelectedListView.setBackgroundColor(mListNormalColor);
			// The root command runs off the UI thread. The list move, the toast and the refresh
			// go through runOnUiThread. Nothing happens when the user declines, or for "sys"
			// items.
			Thread thread = new Thread(new Runnable() {

				@Override
				public void run() {
					if (result) {
						if (!mSelectedListItem.getFlage().equals("sys")) {
							// Without root access only a toast is shown and the lists stay as they
							// are.
							if (!RootExecUtil.isRootAvailable()) {
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										String tx = getResources().getString(R.string.have_no_root_access);
										Toast.makeText(BootAccelerateActivity.this, tx, Toast.LENGTH_LONG).show();
									}
								});
							} else {
								// Group 0 means the item is enabled, so it is disabled and moved
								// to index 1; group 1 does the reverse.
								if (mSelectedListGroup == 0) {
									// do disable.
									String id = mSelectedListItem.getPackageName() + "/" + mSelectedListItem.getInternalName();
									// If the command fails nothing is moved and no message is
									// shown.
									if (RootExecUtil.disableStartUpItem(id)) {
										runOnUiThread(new Runnable() {
											@Override
											public void run() {
												List<List<AppInfoItem>> mChildList = mWPList_ListAdapter.getChild();
												mChildList.get(0).remove(mSelectedListItem);
												mChildList.get(1).add(mSelectedListItem);
												String tx = String.format(getResources().getString(R.string.success_disable_boot_note), mSelectedListItem.getAppName());
												Toast.makeText(BootAccelerateActivity.this, tx, Toast.LENGTH_LONG).show();
												// Refreshes titles and subtitle after the move so
												// the counts match the lists.
												notifyDataSetChanged();
											}
										});
									}
								} else if (mSelectedListGroup == 1) {
									// do enable.
									String id = mSelectedListItem.getPackageName() + "/" + mSelectedListItem.getInternalName();
									if (RootExecUtil.enableStartUpItem(id)) {
										runOnUiThread(new Runnable() {
											@Override
											public void run() {
												List<List<AppInfoItem>> mChildList = mWPList_ListAdapter.getChild();
												mChildList.get(1).remove(mSelectedListItem);
												mChildList.get(0).add(mSelectedListItem);
												String tx = String.format(getResources().getString(R.string.success_enable_boot_note), mSelectedListItem.getAppName());
												Toast.makeText(BootAccelerateActivity.this, tx, Toast.LENGTH_LONG).show();
												notifyDataSetChanged();
											}
										});
									}
								}
							}
						}
					}
				}

			});
			thread.start();
		}
	};

	@Override
	public View makeView() {
		// The TextSwitcher calls this for each of its two child views, so both digits share this
		// size and color.
		TextView t = new TextView(this);

		t.setTextSize(66.7F);
		t.setTextColor(0xff333333);

		return t;
	}

	/** Handle loading message */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Created on the main thread as an activity field, this handler runs every case on the
			// UI thread, where touching views and dialogs is allowed.
			if (msg.what == mMessageType.KListStart.ordinal()) {
				//show dialog
				//set slilder drawer gone
				mWPSlildingDrawer.setVisibility(View.GONE);
				showDialog(LOAD_DIALOD);
			} else if(msg.what == mMessageType.KQuickStart.ordinal()){
				showDialog(LOAD_DIALOD);
			} else if (msg.what == mMessageType.KListEnd.ordinal()) {
				mWPSlildingDrawer.setVisibility(View.VISIBLE);
				
				Rect outRect1 = new Rect();  
				getWindow().findViewById(Window.ID_ANDROID_CONTENT).getWindowVisibleDisplayFrame(outRect1); 
				// Bottom offset is the content height minus the visible frame height plus the
				// title image height plus 5; for example 1200 - 1100 + 60 + 5 = 165.
				mWPSlildingDrawer.setBottomOffset(wpwheel_contant.getMeasuredHeight()-outRect1.height()+drawer_title_img.getLayoutParams().height +5);
				
				// scanEnd has already placed exactly two lists here, enabled first, before posting
				// KListEnd.
				List<List<AppInfoItem>> child = mBootAccelerateScanObserver.getChildList();
				int mEnableBootSize = child.get(0).size();
				int mDisableBootSize = child.get(1).size();

				updateSubTitle(mEnableBootSize, mDisableBootSize);
				dismissDialog(LOAD_DIALOD);

				// The adapter is created once and reused on later scans; setGroup and setChild
				// swap in the new data.
				if (mWPList_ListAdapter == null) {
					mWPList_ListAdapter = new WPList_ListAdapter(BootAccelerateActivity.this, mWPList_ListView, mIWPList_AdapterCallBack);
				}

				mWPList_ListAdapter.setGroup(mBootAccelerateScanObserver.getGroupList());
				mWPList_ListAdapter.setChild(child);

				mWPList_ListView.setAdapter(mWPList_ListAdapter);
				mWPList_ListView.setOnChildClickListener(mOnChildClickListener);

				// The adapter callbacks inflate rows with mInflater, so they depend on this
				// message having run first.
				mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View head_view = mInflater.inflate(R.layout.list_head_item, null, false);
				View foot_view = mInflater.inflate(R.layout.list_foot_item, null, false);
				
				mWPList_ListView.setPinnedHeaderView(head_view);
				mWPList_ListView.setPinnedFooterView(foot_view);
				
				// Expand the first group.
				mWPList_ListView.expandGroup(0);
			} else if (msg.what == mMessageType.KListCancel.ordinal()) {
			} else if (msg.what == mMessageType.KQuickEnd.ordinal()) {
				// dismissDialog throws when the dialog was never shown with showDialog, so the
				// call is guarded.
				try {
					dismissDialog(LOAD_DIALOD);
				} catch (Exception e) {
					e.printStackTrace();
				}

				if (msg.arg1 > 0) {
					notifyDataSetChanged();
					String tx = String.format(getResources().getString(R.string.success_disable_boot_sum_note), msg.arg1);

					Toast.makeText(BootAccelerateActivity.this, tx, Toast.LENGTH_LONG).show();
				}
			}

			super.handleMessage(msg);
		}
	};

	/**
	 * Boot Accelerate Scan Ob of BootAccelerateScan interface.
	 */
	class BootAccelerateScanCallBack implements IBootAccelerateService.IBootAccelerateScanObserver {
		/**
		 * Reused for each message this observer posts; a new Message is created every time.
		 */
		private Message mMessage;
		/** Store boot list items */
		private List<List<AppInfoItem>> childList = new ArrayList<List<AppInfoItem>>();
		private List<String> groupList = new ArrayList<String>();

		/**
		 * These two lists become the entries of childList in scanEnd, so the adapter and the move
		 * code later edit these same objects.
		 */
		private List<AppInfoItem> mDisabledList = new ArrayList<AppInfoItem>();
		private List<AppInfoItem> mEnabledList = new ArrayList<AppInfoItem>();
		
		/**
		 * Called by scanStart and onStop; it empties the inner lists, then the outer ones,
		 * detaches the adapter's data and clears the enabled and disabled lists.
		 */
		public void clearData(){
			for(List<AppInfoItem> innerList : childList){
				innerList.clear();
			}
			
			childList.clear();
			groupList.clear();
			if(mWPList_ListAdapter!= null){
				mWPList_ListAdapter.setChild(null);		
				mWPList_ListAdapter.setGroup(null);
				mWPList_ListAdapter.notifyDataSetChanged();
			}
			mEnabledList.clear();
			mDisabledList.clear();
		}
		
		public List<List<AppInfoItem>> getChildList() {
			return childList;
		}

		public List<String> getGroupList() {
			return groupList;
		}

		@Override
		public void scanCancel() {
			mMessage = new Message();
			mMessage.what = mMessageType.KListCancel.ordinal();
			mHandler.sendMessage(mMessage);
		}

		@Override
		public void scanEnd() {
			// Appends the titles and lists in enabled, disabled order; this relies on scanStart
			// having emptied groupList and childList, otherwise the groups would repeat.
			String enabledTitle = String.format(getString(R.string.enabled_boot_process), mEnabledList.size());
			String disabledTitle = String.format(getString(R.string.disabled_boot_process), mDisabledList.size());

			groupList.add(enabledTitle);
			groupList.add(disabledTitle);

			childList.add(mEnabledList);
			childList.add(mDisabledList);

			mMessage = new Message();
			mMessage.what = mMessageType.KListEnd.ordinal();
			mHandler.sendMessage(mMessage);
		}

		@Override
		public void scanOneItem(StartupItem item) {
			// Entries from this app's own package are left out of both lists.
			if (!item.getPackageName().equals("com.ixtano.gbz")) {
				AppInfoItem mAppInfoItem = new AppInfoItem();
				mAppInfoItem.setAppIcon(item.getIcon());
				mAppInfoItem.setAppName(item.getLabelName());
				mAppInfoItem.setInternalName(item.getName());
				mAppInfoItem.setPackageName(item.getPackageName());
				mAppInfoItem.setPss_Size(item.getPss_Size());
				mAppInfoItem.setServiceName(item.getServiceName());
				
				// The flag set here decides whether a row can be tapped and whether QuickTask may
				// disable the entry.
				if (item.getIsSys()) {
					mAppInfoItem.setFlage("sys");
				} else {
					mAppInfoItem.setFlage("user");
				}

				if (item.getIsStartUp()) {
					mEnabledList.add(mAppInfoItem);
				} else {
					mDisabledList.add(mAppInfoItem);
				}
			}
		}

		@Override
		public void scanStart() {
			clearData();
			
			Message msg = new Message();
			msg.what = mMessageType.KListStart.ordinal();
			mHandler.sendMessage(msg);
		}

	}

	/** Boot time Text progress observer */
	class TextSitcherTask extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... params) {
			// Defaults to 300 seconds when the runtime info is missing.
			long bootSec = 300;

			if (mApp.globalData != null) {
				if (mApp.globalData.runntimeInfo != null) {
					bootSec = mApp.globalData.runntimeInfo.bootTime;
				}
			}

			// Counts up by 10 seconds every 20 ms; with bootSec 125 it publishes 10 through 120,
			// breaks at 130, then publishes the exact 2:05.
			while (true) {
				mSecCounter = mSecCounter + 10;
				if (bootSec < mSecCounter)
					break;

				publishProgress(mSecCounter / 60, mSecCounter % 60);

				try {
					Thread.sleep(20);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

			// The final publish shows the true boot time, since steps of 10 may overshoot it.
			publishProgress((int) bootSec / 60, (int) bootSec % 60);

			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			// Pads to two digits, so 5 shows as "05".
			String txt = String.format("%02d", values[0]);
			mBootMinTextSwi.setText(txt);

			txt = String.format("%02d", values[1]);
			mBootSecTextSwi.setText(txt);

			super.onProgressUpdate(values);
		}

	}
	
	private IWPList_AdapterCallBack mIWPList_AdapterCallBack = new IWPList_AdapterCallBack();

	class IWPList_AdapterCallBack implements WPList_ListAdapter.IWPList_AdapterGetViews {
		@Override
		public View getChildView(final int groupPosition, int childPosition, final boolean isLastChild, View convertView, ViewGroup parent, List<List<AppInfoItem>> childList, AbsListView.LayoutParams localLayoutParams) {
			// A new row is inflated on every call, and convertView is not reused.
			View item_child = mInflater.inflate(R.layout.boot_list_child_item, null, false);
			AppInfoItem mAppInfoItem = childList.get(groupPosition).get(childPosition);
			
			// Fill icons.
			ImageView img = (ImageView) item_child.findViewById(R.id.boot_app_ico);
			img.setBackgroundDrawable(mAppInfoItem.getAppIcon());
			
			// Set app name
			TextView txt = (TextView) item_child.findViewById(R.id.boot_app_name);
			txt.setText(mAppInfoItem.getAppName());

			// Set pss size
			String pss_size_str = mAppInfoItem.getPss_Size();
			// A null memory size is shown as a placeholder string instead.
			if(pss_size_str == null )
				pss_size_str = getString(R.string.boot_app_cloed_desc);
			
			String stx = getString(R.string.pss_value);
			txt = (TextView) item_child.findViewById(R.id.boot_app_detail);
			txt.setText(String.format(stx, pss_size_str, getString(R.string.pss_value_service)));
			
			// Set layout parameters
			item_child.setLayoutParams(localLayoutParams);
			
			ImageView mImageView = (ImageView) item_child.findViewById(R.id.list_enable_btn);
			// In group 0 user entries get the disable image; system entries get the unvisible
			// image in either group; user entries in group 1 keep the layout's image.
			if (groupPosition == 0) {
				if (mAppInfoItem.getFlage().equals("sys")) {
					mImageView.setImageResource(R.drawable.list_unvisible_btn);
				}
				else{
					mImageView.setImageResource(R.drawable.list_disable_btn);
				}	
			} else {
				if (mAppInfoItem.getFlage().equals("sys")) {
					mImageView.setImageResource(R.drawable.list_unvisible_btn);	
				}
			}

			return item_child;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent, List<String> groupList, AbsListView.LayoutParams localLayoutParams) {
			// The header arrow shows down when the group is expanded and up when it is collapsed.
			View item_head = mInflater.inflate(R.layout.list_head_item, null, false);

			TextView txt = (TextView) item_head.findViewById(R.id.head_txt);
			txt.setText(groupList.get(groupPosition));

			item_head.setLayoutParams(localLayoutParams);

			if (isExpanded) {
				ImageView img = (ImageView) item_head.findViewById(R.id.list_header_img);
				img.setImageResource(R.drawable.list_ico_down);
			} else {
				ImageView img = (ImageView) item_head.findViewById(R.id.list_header_img);
				img.setImageResource(R.drawable.list_ico_up);
			}

			return item_head;
		}

	}

	private BootAccelerateScanCallBack mBootAccelerateScanObserver = new BootAccelerateScanCallBack();

	/**
	 * ********IMPORTATNT********
	 * 
	 * BootAccelerate service connection
	 */
	private ServiceConnection mServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// The binder is cast directly, so the service has to return a local object
			// implementing IMainService.
			IMainService mMainService = (IMainService) service;
			mBootAccelerateService = mMainService.getBootAccelerateService();

			// A scan starts on every connection, and the observer's callbacks drive mHandler.
			mBootAccelerateService.scanBootList(mBootAccelerateScanObserver);
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			/** No op. */
		}

	};

	/** Cancel scan */
	@Override
	protected void onStop() {
		// Cancels any running scan, unbinds and clears the lists; onStart binds again, so each
		// visible cycle rescans.
		super.onStop();
		if (mBootAccelerateService != null)
			mBootAccelerateService.scanCancel();
		unbindService(mServiceConnection);
		mBootAccelerateScanObserver.clearData();
		System.gc();
	}

	@Override
	protected void onStart() {
		super.onStart();

		// Resets the counters so the boot-time animation starts again from zero.
		mMinCounter = 0;
		mSecCounter = 0;

		// The single null argument is ignored by doInBackground.
		new TextSitcherTask().execute(new String[] { null });
		bindService(new Intent(this, com.ixtano.gbz.service.MainService.class), mServiceConnection, Context.BIND_AUTO_CREATE);
	}

	/** Call back for clicked item target */
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// IF all applications have been disabled, we don't want
			// to do any thing.
			if (mWPList_ListAdapter != null) {
				List<List<AppInfoItem>> mChildList = mWPList_ListAdapter.getChild();
				if (mChildList != null && mChildList.size() >= 2) {
					List<AppInfoItem> enabledList = mChildList.get(0);
					if (enabledList.size() <= 0) {
						return;
					}
				}
			}

			// Root is checked before QuickTask starts; without it only a toast is shown.
			if (RootExecUtil.isRootAvailable()) {
				// new task to accelerate boot.
				new QuickTask().execute((Void)null);
			} else {
				String tx = BootAccelerateActivity.this.getResources().getString(R.string.have_no_root_access);
				Toast.makeText(BootAccelerateActivity.this, tx, Toast.LENGTH_LONG).show();
			}
		}
	};

	/** selected item type: user or system */
	private ExpandableListView.OnChildClickListener mOnChildClickListener = new ExpandableListView.OnChildClickListener() {
		@Override
		public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
			// The selection is stored before a dialog is shown, because onCreateDialog,
			// onPrepareDialog and the dialog observer read these fields.
			WPList_ListView elv = (WPList_ListView) parent;
			WPList_ListAdapter adapter = (WPList_ListAdapter) elv.getExpandableListAdapter();
			Boolean ret = false;

			AppInfoItem mAppInfoItem = (AppInfoItem) adapter.getChild(groupPosition, childPosition);
			mSelectedListView = v;
			mSelectedListItem = mAppInfoItem;
			mSelectedListGroup = groupPosition;
			
			// System entries return false, so the click is not consumed and no dialog opens.
			if (mAppInfoItem.getFlage().equals("sys")) {
				// do nothing.
				ret = false;
			} else {
				v.setBackgroundColor(mListClickedColor);
				
				if (groupPosition == 0) {
					// disable
					showDialog(DISABLE_DIALOD);
				} else if (groupPosition == 1) {
					// enable
					showDialog(ENABLE_DIALOD);
				}
				
				ret = true;
			}
			
			return ret;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature has to run before setContentView adds content.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.boot_accelerate_activity);
		
		super.onCreate(savedInstanceState);
		return_img_btn = (ImageButton) findViewById(R.id.return_img_btn);
		return_img_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// REORDER_TO_FRONT brings an existing HomeActivity forward instead of stacking a
				// new one, and this activity then finishes.
				intent = new Intent(BootAccelerateActivity.this, HomeActivity.class);

				intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(intent);
				BootAccelerateActivity.this.finish();
			}
		});
		
		title_txt = (TextView) findViewById(R.id.title_txt);
		title_txt.setText(getString(R.string.boot_accelerate_title));
		mApp = (MainApplication) getApplication();
		this.initBootTime();

		mWPList_ListView = (WPList_ListView) findViewById(R.id.wp_list);
		
		mListClickedColor = getResources().getColor(R.color.list_item_clicked);
		mListNormalColor = getResources().getColor(R.color.list_item_normal);

		mMainDescTextView = (TextView)findViewById(R.id.boot_accelerate_main_desc_text_view);
		mMainDescFormat = mMainDescTextView.getText().toString();
		
		Button boot_accelerate_button=(Button)findViewById(R.id.boot_accelerate_button);
		boot_accelerate_button.setOnClickListener(mOnClickListener);
		
		 drawer_title=(LinearLayout) findViewById(R.id.drawer_title);
		 drawer_title_img=(ImageView) findViewById(R.id.drawer_title_img);	
		 wpwheel_contant=(LinearLayout) findViewById(R.id.wpwheel_contant);
		
		mWPSlildingDrawer=(WPSlildingDrawer) findViewById(R.id.wp_drawer);
		// The open and close listeners swap the title background and arrow images, then request a
		// new layout.
		mWPSlildingDrawer.setOnDrawerOpenListener(new WPSlildingDrawer.OnDrawerOpenListener() {
			
			@Override
			public void onDrawerOpened() { 		
				drawer_title.setBackgroundResource(R.drawable.drawer_up_bg);
				drawer_title_img.setBackgroundResource(R.drawable.drawer_up);	
				mWPSlildingDrawer.requestLayout();	
			}
		});
		mWPSlildingDrawer.setOnDrawerCloseListener(new WPSlildingDrawer.OnDrawerCloseListener() {
			@Override
			public void onDrawerClosed() {
				drawer_title.setBackgroundResource(R.drawable.drawer_down_bg);
				drawer_title_img.setBackgroundResource(R.drawable.drawer_down);
				mWPSlildingDrawer.requestLayout();		
			}
		});
		home_title_image=(ImageButton) 	findViewById(R.id.home_title_image);
		home_title_image.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {			
				AppHelpActivity.openHelpActivty(AppHelpActivity.sys_boot_speed_help,BootAccelerateActivity.this);
				
			}
		});
		
		AppViewActionUtil.SetHeaderBarAction(this, (RelativeLayout)findViewById(R.id.home_head_bar), 1);		
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		// Runs only once per id, so the confirm text baked in here can go stale; onPrepareDialog
		// rewrites it before each show.
		Dialog dialog = null;

		switch (id) {
		case LOAD_DIALOD:
			ProgressDialog progressDialog = new ProgressDialog(this);
			dialog = progressDialog;
			progressDialog.setMessage(getResources().getString(R.string.common_load_dialog_desc));
			progressDialog.setIndeterminate(true);
			progressDialog.setCancelable(true);
			break;	
				
			case DISABLE_DIALOD:
			dialog = DialogFactory.createAlterDialogFromLayout(BootAccelerateActivity.this, null, String.format(getResources().getString(R.string.disabled_boot_confirm_desc), mSelectedListItem.getAppName()),
					mAlertDialogObserver);
			break;

		case ENABLE_DIALOD:
			dialog = DialogFactory.createAlterDialogFromLayout(BootAccelerateActivity.this, null, String.format(getResources().getString(R.string.enabled_boot_confirm_desc), mSelectedListItem.getAppName()),
					mAlertDialogObserver);
			break;

		default:
			break;
		}

		return dialog;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		switch (id) {
		case LOAD_DIALOD:
			break;
			
		case DISABLE_DIALOD:
			String disableConfirm = String.format(getResources().getString(R.string.disabled_boot_confirm_desc), mSelectedListItem.getAppName());

			Window window = dialog.getWindow();
			// The confirm text is looked up by id in the dialog's window and replaced with the
			// name of the current selection.
			TextView mTextView = (TextView) window.findViewById(R.id.comm_dialog_content);
			mTextView.setText(disableConfirm);
			break;

		case ENABLE_DIALOD:
			String enableConfirm = String.format(getResources().getString(R.string.enabled_boot_confirm_desc), mSelectedListItem.getAppName());

			window = dialog.getWindow();
			mTextView = (TextView) window.findViewById(R.id.comm_dialog_content);
			mTextView.setText(enableConfirm);
			break;

		default:
			break;
		}

		super.onPrepareDialog(id, dialog);
	}

}
