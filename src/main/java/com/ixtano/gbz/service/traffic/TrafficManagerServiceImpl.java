/*
 * Measures per-app, mobile and Wi-Fi data use for a background service and keeps daily and monthly
 * totals in the store behind SqlDataInstance. startNotification records starting counter readings
 * and posts TRAFFIC_INIT. TrMaHandler then builds mList from apps that request INTERNET and starts
 * a thread that calls update every 10 seconds. update turns raw counter readings into deltas, adds
 * them to the stored rows, works out the mobile total for the billing cycle, and may show a
 * warning or switch off mobile data. mList is shared by that thread, the handler and callers, and
 * is guarded by a fair ReentrantLock. A preference listener registered in initData refreshes the
 * cached limits.
 */
package com.ixtano.gbz.service.traffic;

import android.app.Dialog;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.ixtano.gbz.R;
import com.ixtano.gbz.SQLHelper.SqlDataInstance;
import com.ixtano.gbz.app.MainApplication;
import com.ixtano.gbz.bean.AccessUid;
import com.ixtano.gbz.bean.TrafficPreferencesData;
import com.ixtano.gbz.data.AppInfoItem;
import com.ixtano.gbz.data.TrafficItem;
import com.ixtano.gbz.device.DeviceManagement;
import com.ixtano.gbz.service.SharedPreferenceListenerTraffic;
import com.ixtano.gbz.service.notification.INotificationService;
import com.ixtano.gbz.util.AppManagerUtil;
import com.ixtano.gbz.util.CommonMethod;
import com.ixtano.gbz.util.ComparatorTrafficItem;
import com.ixtano.gbz.util.PublicConstant;
import com.ixtano.gbz.util.TrafficManagementUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

public class TrafficManagerServiceImpl implements ITrafficManagerService {
	/**
	 * Orders items by day of month only, ascending, so rows from different months with the same
	 * day compare equal; getMonTrafficList sorts with it.
	 */
	class TrafficListComparator implements Comparator<TrafficItem> {

		@Override
		public int compare(TrafficItem object1, TrafficItem object2) {
			if (object1.getDay_date().getDate() > object2.getDay_date()
					.getDate())
				return 1;
			else if (object1.getDay_date().getDate() < object2.getDay_date()
					.getDate())
				return -1;
			else
				return 0;
		}

	}


	static final boolean Traffic_DEBUG = false;
	static final String TAG = "traffic";
	static final boolean Lock_DEBUG = false;
	/**
	 * Negative pseudo-uids key the device-wide mobile and Wi-Fi totals in the same store as the
	 * per-app rows.
	 */
	private static final int TRAFFIC_MOBILE_TYPE = -1;
	private static final int TRAFFIC_WIFI_TYPE = -2;
	/**
	 * Message codes handled by TrMaHandler.
	 */
	private static final int TRAFFIC_INIT = 1;
	private static final int TRAFFIC_COUNT = 2;
	private static final int INTERNET_APP_CHANGE = 3;
	private static final int TRAFFIC_NOTIFICATION = 4;
	private static final int TRAFFIC_WARNNING = 5;
	private static final long INTERVAL_TIME = 10* 1000;
	private static final long TRAFFIC_MB = 1024L * 1024L;
	private static final String TRAFFIC_MEDIS_NAME = "media";
	/**
	 * Looked up once when the class loads; the entry under this uid is added to mList after the
	 * apps and always gets mobile and Wi-Fi access set in getTotalTrafficList.
	 */
	private static final int TRAFFIC_MEDIS_UID = android.os.Process.getUidForName(TRAFFIC_MEDIS_NAME);

	/**
	 * Day of the month the billing cycle starts, where 1 means the calendar month; update may
	 * lower it to the current month's last day.
	 */
	private int cycleDay = 1;;
	
	private boolean isWarn=false;
	
	/**
	 * True while a warning dialog is open; update raises no new warning while it is set.
	 */
	private boolean isWarnning = false;

	/**
	 * WATITING is below the warn threshold, FIRST is past it with quota left, SECOND is quota used
	 * up, and ENDING follows the action taken at SECOND.
	 */
	enum TrafficStatus {
		WATITING, FIRST, SECOND, ENDING
	};
	/**
	 * Mobile bytes used this cycle plus the manual offset in monSetTraffic; getStatus,
	 * getExtraTraffic and the dialog read it.
	 */
	private long monAllTraffic = 0;
	private long monSetTraffic = 0;// 手动设置的每月流量值
	/**
	 * Bytes at which warning starts, sizePerMonth × warnValue × MB; for example, 500 and 0.8 give
	 * 400 × 1,048,576 = 419,430,400 bytes.
	 */
	private long warnTraffic = 0l;
	private TrafficStatus status = TrafficStatus.WATITING;
	private String dayTraffic = "0B";
	private String monthTraffic = "0B";
	private SqlDataInstance sqlDataInstance = null;
	private INotificationService notificationService = null;
	private List<TrafficItem> mList = new ArrayList<TrafficItem>();

	/**
	 * In-memory items keep the last raw counter reading in dayUp/dayDown as the baseline for the
	 * next delta, while their day and month totals are copied from the stored row.
	 */
	private TrafficItem mobileTraffic = null;
	private TrafficItem wifiTraffic = null;
	private TrMaHandler mHandler = null;
	private Thread trafficThread = null;
	private FirewallTask mFirewallTask = null;

	private SharedPreferenceListenerTraffic sharedPreferenceListener = null;
	private TrafficPreferencesData mTrafficPreferencesData = null;

	private Context mContext = null;
	/**
	 * Guards mList against the counting thread, the handler and getTotalTrafficList.
	 */
	private final ReentrantLock lock = new ReentrantLock(true);
	
	private final String PERMISSION_INTERNET = "android.permission.INTERNET";

	void LogTraffic(String tag, long tx, long rx) {
	}

	void LogLock(String text) {
	}

	/**
	 * The context must be a Service whose Application is MainApplication, because initData casts
	 * it to both.
	 */
	public TrafficManagerServiceImpl(Context context) {
		mContext = context;
		initData();
	}

	/**
	 * Creates missing helpers, takes the shared preference data from the application or builds its
	 * own, caches the values derived from it, and starts the change listener.
	 */
	void initData() {
		if (sqlDataInstance == null) {
			sqlDataInstance = SqlDataInstance.getInstance(mContext);
		}
		if (mList == null) {
			mList = new ArrayList<TrafficItem>();
		}
		if (mHandler == null) {
			mHandler = new TrMaHandler();
		}
		mTrafficPreferencesData = ((MainApplication) ((Service) mContext)
				.getApplication()).trafficPreferencesData;
		// The application gave no preference data, so an instance is built and loaded here.
		if (mTrafficPreferencesData == null) {
			mTrafficPreferencesData = new TrafficPreferencesData();
			mTrafficPreferencesData.reInit(mContext);
		}
		cycleDay=mTrafficPreferencesData.getBalanceDate();
		isWarn=mTrafficPreferencesData.isWarn();
		warnTraffic=(long) (mTrafficPreferencesData.getSizePerMonth()*mTrafficPreferencesData.getWarnValue()*TRAFFIC_MB);
		monSetTraffic=(long) (mTrafficPreferencesData.getManualSetValue()*TRAFFIC_MB);
		if (sharedPreferenceListener == null) {
			sharedPreferenceListener = SharedPreferenceListenerTraffic
					.getInstance(mContext);
		}
		sharedPreferenceListener
				.startListen(onSharedPreferenceChangeListener);
	}

	private void clearList(List<?> l){
		if(l!=null)
			l.clear();
	}

	/**
	 * Moves FIRST to SECOND and SECOND to ENDING and leaves the other states as they are; update
	 * calls it after acting on a warning.
	 */
	public void changeStatus() {
		if (status == TrafficStatus.FIRST) {
			status = TrafficStatus.SECOND;
		} else if (status == TrafficStatus.SECOND) {
			status = TrafficStatus.ENDING;
		}
	}

	public void clearNotifyData() {
		if (sqlDataInstance == null) {
			sqlDataInstance = SqlDataInstance.getInstance(mContext);
		}
		sqlDataInstance.deleteAllTraffic();
	}

	@Override
	public void closFirewall(IFirewallObserver observer) {
		mFirewallTask = new FirewallTask(mContext, observer);
		mFirewallTask.setType(FirewallTask.FIREWALL_CLOSE);
		mFirewallTask.execute();
	}

	@Override
	public void saveFirewall(List<TrafficItem> list, IFirewallObserver observer) {
		mFirewallTask = new FirewallTask(mContext, observer);
		mFirewallTask.setType(FirewallTask.FIREWALL_SAVE);
		mFirewallTask.setTrafficItems(list);
		mFirewallTask.execute();
	}

	@Override
	public void openFirewall(List<TrafficItem> list, IFirewallObserver observer) {
		mFirewallTask = new FirewallTask(mContext, observer);
		mFirewallTask.setType(FirewallTask.FIREWALL_OPEN);
		mFirewallTask.setTrafficItems(list);
		mFirewallTask.execute();
	}

	@Override
	public void openAndSaveFirewall(List<TrafficItem> list,
			IFirewallObserver observer) {
		mFirewallTask = new FirewallTask(mContext, observer);
		mFirewallTask.setType(FirewallTask.FIREWALL_OPEN_AND_SAVE);
		mFirewallTask.setTrafficItems(list);
		mFirewallTask.execute();
	}

	/**
	 * Builds a comma-separated list of quoted yyyy-MM-dd days, from d back to the cycle's start
	 * day.
	 */
	String getDateStr(Date d, int cycleDay) {

		int day = d.getDate();
		Date oldDate = new Date(d.getTime());
		StringBuffer dateStr = new StringBuffer();
		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd");
		if (day < cycleDay) {// 表示跨月
			for (; day >= 1; day--) {
				oldDate.setDate(day);
				dateStr.append("'").append(sDateFormat.format(oldDate))
						.append("'").append(",");
			}
			// Day 0 rolls the date to the previous month's last day, so the second loop goes on
			// from there down to cycleDay.
			oldDate.setDate(0);
			day = oldDate.getDate();
		}
		// Example: d on Mar 3, cycleDay 25 lists Mar 3..1, then Feb 28..25.
		for (; day >= cycleDay; day--) {
			oldDate.setDate(day);
			dateStr.append("'").append(sDateFormat.format(oldDate)).append("'")
					.append(",");
		}
		// Drops the trailing comma; the list never comes out empty, because the first branch adds
		// at least day 1.
		return dateStr.toString().substring(0, dateStr.length() - 1);

	}

	public String getDayString(Date date) {
		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd");
		return sDateFormat.format(date);
	}

	@Override
	public long getExtraTraffic() {
		long extra = mTrafficPreferencesData.getSizePerMonth() * TRAFFIC_MB
				- monAllTraffic;
		return extra;
	}

	@Override
	public TrafficItem getMobileTraffic() {
		// Needs mobileTraffic, which startNotification creates; the manual offset is added to the
		// stored cycle total, or to zero when there is no row.
		TrafficItem item = sqlDataInstance.getMonTrafficList(
				mobileTraffic.getUid(), new Date(), cycleDay);
		if (item==null){
			item = new TrafficItem();
		}
		item.setMonTraffic(item.getMonTraffic()+(long)(mTrafficPreferencesData.getManualSetValue()*TRAFFIC_MB));
		return item;
	}

	public String getMonString(Date date) {
		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM");
		return sDateFormat.format(date);
	}

	@Override
	public List<TrafficItem> getMonTrafficList(int uid) {
		Date date = new Date();
		// Rows for this uid in the current month, sorted in place by day of month.
		List<TrafficItem> items = sqlDataInstance.getMonTrafficList(uid, date);
		Collections.sort(items, new TrafficListComparator());
		return items;
	}

	/**
	 * Rolling day 1 back by one wraps inside the same month without changing it, so in a 28-day
	 * February it gives 28.
	 */
	int getMothLastDate() {

		// 获取当前月最后一天
		Calendar ca = Calendar.getInstance();

		// 设置为当月第一天
		ca.set(Calendar.DAY_OF_MONTH, 1);

		// 回滚到当月最后一天
		ca.roll(Calendar.DAY_OF_MONTH, -1);

		// 月末
		return ca.get(Calendar.DAY_OF_MONTH);
	}

	/**
	 * Recomputes status from the current totals and keeps ENDING once the quota is used. For
	 * example, after a dialog raises warnTraffic to the full quota, use below it gives WATITING,
	 * and reaching it gives SECOND, because extra is no longer positive.
	 */
	public TrafficStatus getStatus() {

		if (monAllTraffic < warnTraffic) {
			status = TrafficStatus.WATITING;
		} else if (monAllTraffic >= warnTraffic && getExtraTraffic() > 0) {
			status = TrafficStatus.FIRST;
		} else if ((status == TrafficStatus.WATITING || status == TrafficStatus.FIRST)
				&& getExtraTraffic() <= 0) {
			status = TrafficStatus.SECOND;
		}
		return status;
	}

	/** The uid's stored firewall access, or a new one for the uid when it has no row. */
	private AccessUid getAccessUid(int uid) {
		AccessUid res = sqlDataInstance.getFileWallAcceptUid(uid);
		if (res == null) {
			res = new AccessUid();
			res.setUid(uid);
		}
		return res;
	}

	@Override
	public List<TrafficItem> getTotalTrafficList(Boolean isUpdates) {
		// The counting thread walks mList under the lock, so the refresh and the sort (which
		// changes the list) wait for it.
		lock.lock();
		if(isUpdates&&mList!=null){
			LogLock("getTotalTrafficList");
			AccessUid res;
			for(TrafficItem item:mList){
				int uid = item.getUid();
				res = getAccessUid(uid);
				// The media entry is given mobile and Wi-Fi access whatever its stored row says.
				if(uid==TRAFFIC_MEDIS_UID){
					res.setMobi(true);
					res.setWifi(true);
				}
				item.setAccessUid(res);
			}
		}
		Collections.sort(mList, new ComparatorTrafficItem());
		lock.unlock();
		return mList;
	}

	@Override
	public WarnLevel getWarnLevel() {
		
		if(mTrafficPreferencesData.getSizePerMonth()<=0){
			return WarnLevel.NOT_SET;
		}
		long remaining = getExtraTraffic();
		if (remaining < 0) {
			return WarnLevel.OVER;
		}else if(remaining<=(long) (mTrafficPreferencesData.getSizePerMonth()*TRAFFIC_MB*0.4)){
			return WarnLevel.FEW;
		}else if(remaining>(long) (mTrafficPreferencesData.getSizePerMonth()*TRAFFIC_MB*0.4)){
			return WarnLevel.ENOUGH;
		}

		return WarnLevel.NOT_SET;
	}

	/**
	 * Creates the mobile and Wi-Fi items once and gives them the current counter readings as
	 * baselines, so the first update counts only bytes used since then.
	 */
	private void initMoWiData() {
		long txo = 0;
		long rxo = 0;

		if (mobileTraffic == null) {
			mobileTraffic = new TrafficItem();
			mobileTraffic.setUid(TRAFFIC_MOBILE_TYPE);
			txo = TrafficManagementUtil.getMobileTxBytes();
			rxo = TrafficManagementUtil.getMobileRxBytes();
			LogTraffic("initMoWiData", txo, rxo);

			mobileTraffic.setDayTraffic(txo + rxo);

			mobileTraffic.setDayUpTraffic(txo);
			mobileTraffic.setDayDownTraffic(rxo);

		}
		if (wifiTraffic == null) {
			wifiTraffic = new TrafficItem();
			wifiTraffic.setUid(TRAFFIC_WIFI_TYPE);

			// Wi-Fi is taken as total bytes minus mobile bytes; update uses the same split.
			long txw = TrafficManagementUtil.getTotalTxBytes() - txo;
			long rxw = TrafficManagementUtil.getTotalRxBytes() - rxo;
			LogTraffic("initMoWiData", txw, rxw);

			wifiTraffic.setDayTraffic(txw + rxw);

			wifiTraffic.setDayUpTraffic(txw);
			wifiTraffic.setDayDownTraffic(rxw);
		}

	}

	@Override
	public TrafficItem getWifiTraffic() {
		return getTrafficItemInSql(wifiTraffic.getUid(), new Date());

	}

	/**
	 * 获得的实际值
	 * 
	 */
	private TrafficItem getTrafficItemInSql(int uid, Date date) {

		TrafficItem item = sqlDataInstance.getTrafficItem(uid, date);
	
		// With no row for today, the month's first row is used so the month totals carry on, and
		// its day fields are reset to zero under today's date; a new day therefore starts from
		// zero while the month keeps growing.
		if (item == null) {
		
			// 判断sql中该uid是否有记录，如果不存在，则将该月最小值，置为item的最小值
			item = sqlDataInstance.getMonfirstTraffic(uid, date);
			if (item == null) {
				item = new TrafficItem();
				item.setUid(uid);
				item.setMonUpTraffic(0);
				item.setMonDownTraffic(0);
				item.setMonTraffic(0);
				item.setMon_date(getMonString(date));

			}
			// 初始时从0开始
			item.setDayUpTraffic(0);
			item.setDayDownTraffic(0);
			item.setDayTraffic(0);
			item.setDay_date(getDayString(date));

		}
		return item;
	}

	/**
	 * Delta is the new reading minus the stored baseline. For example, 5000 to 5600 adds 600,
	 * while a counter reset from 5000 to 200 gives −4800, which is clamped to 0, and 200 becomes
	 * the new baseline.
	 */
	private void updateTrafficItem(TrafficItem item, Date date, long tx, long rx) {

		if (item != null) {
			long t = tx - item.getDayUpTraffic();
			long r = rx - item.getDayDownTraffic();
			t = t < 0 ? 0 : t;
			r = r < 0 ? 0 : r;
			item.setDayUpTraffic(tx);
			item.setDayDownTraffic(rx);
			TrafficItem itemFinal = getTrafficItemInSql(item.getUid(), date);
			// The totals are copied before the delta is added to itemFinal, so the in-memory
			// totals trail the stored row by this pass's delta.
			item.setDayTraffic(itemFinal.getDayTraffic());
			item.setMonTraffic(itemFinal.getMonTraffic());
			item.setMonUpTraffic(itemFinal.getMonUpTraffic());
			item.setMonDownTraffic(itemFinal.getMonDownTraffic());
			

			InsertOrUpdateTraffic(itemFinal, t, r);
		}
	}

	/**
	 * Here day up/down hold accumulated bytes of the stored row, not counter readings; the delta
	 * goes into both day and month totals before the write.
	 */
	private void InsertOrUpdateTraffic(TrafficItem item, long t, long r) {
		item.setDayTraffic(item.getDayTraffic() + (t + r));
		item.setMonTraffic(item.getMonTraffic() + (t + r));

		item.setDayUpTraffic(item.getDayUpTraffic() + t);
		item.setDayDownTraffic(item.getDayDownTraffic() + r);

		item.setMonUpTraffic(item.getMonUpTraffic() + t);
		item.setMonDownTraffic(item.getMonDownTraffic() + r);
		sqlDataInstance.InsertOrUpdateTraffic(item);
	}

	/**
	 * Created in initData without a Looper argument, so it runs on the thread that built the
	 * service object; the list rebuilds and the dialog happen there.
	 */
	class TrMaHandler extends Handler {

		/**
		 * The counting thread checks this after each sleep; stopNotification clears it to end that
		 * loop.
		 */
		private boolean isTrafficCount = false;

		public void setTrafficCount(boolean isTrafficCount) {
			this.isTrafficCount = isTrafficCount;
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case TRAFFIC_INIT: {
				PublicConstant constant = PublicConstant.getInstance(mContext);
				// While the package scan is still running, this retries every 300 ms.
				if (!constant.getPmScanTask().isScan()) {

					clearList(mList);
					List<AppInfoItem> infoItems = constant.getAppList();
					for (AppInfoItem item : infoItems) {
						String[] perms = item.getUserPermissions();
						if (perms == null) {
							continue;
						}
						for (String perm : perms) {
							// 使用具有permission.INTERNET权限的软件包
							if (PERMISSION_INTERNET.equals(perm)) {
								int uid = item.getUid();
								TrafficItem titem = new TrafficItem();
								titem.setUid(uid);
								titem.setAppName(item.getAppName());
								titem.setPackageName(item.getPackageName());
								long tx = TrafficManagementUtil
										.GetAppTxTraffic(uid);
								long rx = TrafficManagementUtil
										.GetAppRxTraffic(uid);
								titem.setDayUpTraffic(tx);
								titem.setDayDownTraffic(rx);
								
								mList.add(titem);
								// Stops at the first INTERNET entry, so an app is listed once even
								// if the permission appears twice.
								break;
							}

						}
					}
					TrafficItem titem = addTrafficItem(TRAFFIC_MEDIS_UID, mContext.getString(R.string.sys_media_name), TRAFFIC_MEDIS_NAME);
					mList.add(titem);
					setTrafficCount(true);
					// Counting is switched on here, but the thread starts only when traffic
					// tracking is enabled in the preferences.
					if (mTrafficPreferencesData.isEnable()) {
						sendDelayed(TRAFFIC_COUNT, 0);
					}

				} else {
					sendDelayed(TRAFFIC_INIT, 300);
				}

			}
				break;

			case TRAFFIC_COUNT: {
				// One counting thread per service. A thread that has ended cannot be started
				// again, so a new one is made.
				if (trafficThread == null || !trafficThread.isAlive()) {
					trafficThread = new Thread(new Runnable() {

						@Override
						public void run() {
							// If counting is switched back on while the old thread is still
							// sleeping, the isAlive checks let that thread carry on rather than
							// start a second one.
							while (isTrafficCount) {
								update(isTrafficCount);
								try {
									Thread.sleep(INTERVAL_TIME);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}

						}
					});
				}
				if (!trafficThread.isAlive()) {
					trafficThread.start();
				}

			}
				break;

			case INTERNET_APP_CHANGE: {
				if (msg.obj instanceof AppInfoItem) {
					AppInfoItem item = (AppInfoItem) msg.obj;
					String action = msg.getData().getString("action");
					lock.lock();
					LogLock("INTERNET_APP_CHANGE");
					if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
						TrafficItem tItem = addTrafficItem(item.getUid(), item.getAppName(), item.getPackageName());
						// Its firewall access, as getTotalTrafficList gives every item in the list.
						tItem.setAccessUid(getAccessUid(item.getUid()));
						mList.add(tItem);
					} else if (Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
						String pname =item.getPackageName();
						
						
						// Removes only the last entry with this package name.
						for(int i = mList.size()-1; i >=0 ; i--){
							if (pname.equals(mList.get(i).getPackageName())){
								mList.remove(i);
								break;
							}
						}
					} else if (Intent.ACTION_PACKAGE_REPLACED.equals(action)) {

					}
					lock.unlock();
				}

			}
				break;
			case TRAFFIC_NOTIFICATION: {
				// Needs notificationService from startNotification; it shows the latest formatted
				// totals, and queued duplicates are dropped.
				notificationService.trafficManageNotification(dayTraffic,
						monthTraffic);
				removeMessages(TRAFFIC_NOTIFICATION);

			}
				break;
			case TRAFFIC_WARNNING: {		
				final Dialog dialog = new Dialog(mContext);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				// A system alert window, so the dialog can appear over other apps from a service
				// context.
				dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
				dialog.show();
				dialog.getWindow().setContentView(R.layout.trafffic_warn_dialog);
				TextView content = (TextView) dialog.getWindow().findViewById(
						R.id.comm_dialog_content);
			
            	int percent = 0;
            	float allTraffic=mTrafficPreferencesData.getSizePerMonth();
            	if(allTraffic<=0){
            		percent=0;
            	}else {
            		// Percent of the quota used, truncated; for example, 800 MB of 1000 gives 80.
            		percent=(int) (monAllTraffic/(allTraffic*TRAFFIC_MB)*100);
				}
				content.setText(String.format(mContext.getString(R.string.traffic_warn_desc), percent));
				Button ok = (Button) dialog.getWindow().findViewById(
						R.id.comm_dialog_ok_btn);
				ok.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {						
						// Closing the dialog by any path raises the threshold to the full quota,
						// so no further warning comes until the quota is used up.
						warnTraffic = mTrafficPreferencesData.getSizePerMonth() * TRAFFIC_MB;	
						dialog.dismiss();		
						isWarnning = false;
						// 流量警告下， 手动关闭网络
						DeviceManagement.setDataConnState(mContext, false);
					}
				});
				Button cancel = (Button) dialog.getWindow().findViewById(
						R.id.comm_dialog_cancel_btn);
				cancel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						warnTraffic = mTrafficPreferencesData.getSizePerMonth() * TRAFFIC_MB;
						dialog.dismiss();
						isWarnning = false;
					}
				});
				dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
					@Override
					public boolean onKey(DialogInterface dialog, int keyCode,
							KeyEvent event) {
						warnTraffic = mTrafficPreferencesData.getSizePerMonth() * TRAFFIC_MB;
						isWarnning = false;
						// Returning false leaves the key event to the dialog, so keys such as back
						// still work after the state reset.
						return false;
					}
				});
				isWarnning = true;
			}
				break;
			default:
				break;
			}

		}

		/**
		 * Drops any pending message with the same code first, so at most one of each code waits in
		 * the queue.
		 */
		public void sendDelayed(int what, long delayTime) {
			removeMessages(what);
			sendMessageDelayed(obtainMessage(what), delayTime);
		}
	}

	@Override
	public void appNotifyDataChange(AppInfoItem item, String action) {
		LogLock("appNotifyDataChange");
		if (mHandler == null) {
			return;
		}

		String[] perms = item.getUserPermissions();
		if (perms == null) {
			return;
		}
		for (String perm : perms) {
			if (PERMISSION_INTERNET.equals(perm)) {
				Message msg = new Message();
				msg.what = INTERNET_APP_CHANGE;
				msg.obj = item;
				Bundle bundle = new Bundle();
				bundle.putString("action", action);
				msg.setData(bundle);
				mHandler.sendMessage(msg);
				return;
			}
		}
	}

	@Override
	public void startNotification(INotificationService notificationService) {
		if (this.notificationService == null) {
			this.notificationService = notificationService;
		}
		initMoWiData();
		mHandler.sendDelayed(TRAFFIC_INIT, 0);
	}

	public void restartNotification() {
		mHandler.setTrafficCount(true);
		// Turns the loop flag back on and posts the count start after 300 ms.
		mHandler.sendDelayed(TRAFFIC_COUNT, 300);
	}

	/**
	 * Each pass reads mobile counters, then total minus mobile for Wi-Fi, then each app's counters
	 * under the lock, and then recomputes monAllTraffic and the displayed strings.
	 */
	public void update(boolean flag) {
	
		if (flag) {
			Date date = new Date();
			long tx = TrafficManagementUtil.getMobileTxBytes();
			long rx = TrafficManagementUtil.getMobileRxBytes();
			LogTraffic("updateMTrafficItem", tx, rx);
			updateTrafficItem(mobileTraffic, date, tx, rx);

			tx = TrafficManagementUtil.getTotalTxBytes() - tx;
			rx = TrafficManagementUtil.getTotalRxBytes() - rx;
			LogTraffic("updateWTrafficItem", tx, rx);
			updateTrafficItem(wifiTraffic, date, tx, rx);

			lock.lock();
			LogLock("TRAFFIC_COUNT");
			for (TrafficItem item : mList) {
				int uid = item.getUid();
				tx = TrafficManagementUtil.GetAppTxTraffic(uid);
				rx = TrafficManagementUtil.GetAppRxTraffic(uid);
				updateTrafficItem(item, date, tx, rx);
			}
			lock.unlock();

			dayTraffic = AppManagerUtil.formatFileSize(mobileTraffic
					.getDayTraffic());

			if (cycleDay == 1) {
				// 手动设置的流量加上本月使用的流量
				long monTraffic = mobileTraffic.getMonTraffic();
				monAllTraffic =monTraffic+ monSetTraffic;
				monthTraffic = AppManagerUtil.formatFileSize(monAllTraffic);
			} else {
				// 剩余天数中 sql中记录的亲大值
				int lastDate=getMothLastDate();
				// Clamps a start day past this month's end and keeps the change in cycleDay, so 31
				// in a 30-day month becomes 30 until balanceDate changes.
				if (cycleDay>lastDate){
					cycleDay=lastDate;
				}
				TrafficItem item = sqlDataInstance.getMonTrafficList(
						mobileTraffic.getUid(), date, cycleDay);
				if (item != null) {
					long monTraffic = item.getMonTraffic();
					monAllTraffic=monTraffic + monSetTraffic;
					monthTraffic = AppManagerUtil.formatFileSize(monAllTraffic);
				}
			}
			// No warning while no monthly quota is set (getWarnLevel's NOT_SET).
			if (isWarn && mTrafficPreferencesData.getSizePerMonth() > 0) {
				// Warns only when CommonMethod.NetWorkStatus returns 2 and no dialog is open.
				if (CommonMethod.NetWorkStatus(mContext) == 2
						&& !isWarnning) {
					// 如果此时已经处于警告状态
					if (isToWarn()) {
						// At SECOND with warnProgram 0, mobile data is switched off without a
						// dialog; in every other case the dialog is shown. changeStatus then turns
						// SECOND into ENDING, which getStatus keeps, so the quota warning happens
						// once.
						if (getStatus()==TrafficStatus.SECOND && mTrafficPreferencesData.getWarnProgram()==0){		
							// 手动关闭数据连接
							DeviceManagement.setDataConnState(mContext, false);
							
						}else {
							mHandler.sendEmptyMessage(TRAFFIC_WARNNING);
						}
						changeStatus();						
					}
				}
			}
			if (flag)
				mHandler.sendDelayed(TRAFFIC_NOTIFICATION, 0);

		}

	}	
	
	public boolean isToWarn(){
		// getStatus also updates the status field as it runs.
		TrafficStatus s=getStatus();
		if (s==TrafficStatus.FIRST || s==TrafficStatus.SECOND){
			return true;
		}
		return false;
	}

	/**
	 * Takes the app's current counters as the baseline, so its first update adds only bytes used
	 * after this point.
	 */
	public TrafficItem addTrafficItem(int uid, String appName, String packageName) {
		TrafficItem titem = new TrafficItem();
		titem.setUid(uid);
		titem.setAppName(appName);
		titem.setPackageName(packageName);
		long tx = TrafficManagementUtil.GetAppTxTraffic(uid);
		long rx = TrafficManagementUtil.GetAppRxTraffic(uid);
		titem.setDayUpTraffic(tx);
		titem.setDayDownTraffic(rx);
		
		return titem;
	}

	/**
	 * Keeps the cached fields in line with the preferences. Changing the size or warn value
	 * rebuilds warnTraffic and undoes the raise the dialog made, and a new balanceDate undoes the
	 * clamp in update.
	 */
	private SharedPreferences.OnSharedPreferenceChangeListener onSharedPreferenceChangeListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
		@Override
		public void onSharedPreferenceChanged(SharedPreferences p,
				String key) {
			if ("enable".equals(key)) {				
				if (mTrafficPreferencesData.isEnable()) {
					restartNotification();
				} else {
					stopNotification();
				}						
				
			}else if("balanceDate".equals(key)) {
				cycleDay=mTrafficPreferencesData.getBalanceDate();	
				
			}else if("sizePerMonth".equals(key)) {
				mTrafficPreferencesData.getSizePerMonth();
				warnTraffic=(long) (mTrafficPreferencesData.getSizePerMonth()*mTrafficPreferencesData.getWarnValue()*TRAFFIC_MB);		
				
			}else if("warnValue".equals(key)){
				warnTraffic=(long) (mTrafficPreferencesData.getSizePerMonth()*mTrafficPreferencesData.getWarnValue()*TRAFFIC_MB);
			}else if ("isWarn".equals(key)) {
				isWarn=mTrafficPreferencesData.isWarn();
				
			}else if("warnProgram".equals(key)) {
				mTrafficPreferencesData.getWarnProgram();
		
			}else if("manualSet".equals(key)){
				monSetTraffic=(long)(mTrafficPreferencesData.getManualSetValue()*TRAFFIC_MB);
														
			}
			
		}
	};

	/**
	 * The counting thread ends after its current sleep, so up to one more pass can run; the
	 * notification is cancelled only if a service was given.
	 */
	public void stopNotification() {
		mHandler.setTrafficCount(false);
		if (notificationService != null) {
			notificationService.cancelMobileTrafficNotification();
		}
	}
}
