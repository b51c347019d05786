/*
 * Wraps one SqlControler in a process-wide singleton and adds insert-or-update logic, cached
 * lookups and the notification queries. The app-cache and uninstall maps are static, keyed by
 * package, and reloaded from the database when their refresh flag is set or the map is null or
 * empty. The list writers set the flag before and after their loops so that lookups see current
 * rows. Traffic rows are looked up by uid and day before choosing insert or update, and the
 * billing-cycle query turns a cycle day into a date range.
 */
package com.ixtano.gbz.SQLHelper;

import android.content.Context;

import com.ixtano.gbz.bean.AccessUid;
import com.ixtano.gbz.data.NotifyInfoItem;
import com.ixtano.gbz.data.TrafficItem;
import com.ixtano.gbz.service.notification.AppNotifyItem;

import java.util.Date;
import java.util.List;
import java.util.Map;

public class SqlDataInstance {
	private SqlControler mSqlControler;
	/**
	 * Built by the first getInstance call; contexts passed in later calls are ignored.
	 */
	private static SqlDataInstance instance = null;
	/**
	 * Shared cache of app_cache_list keyed by package; null when the table is empty.
	 */
	private static Map<String, ClearAppCacheItem> cacheMap = null;
	public static boolean isRefresh = false;// 标志是否需要重新扫描数据以刷新缓存
	public static boolean app_isRefresh = false;
	/**
	 * Uses the same caching scheme for app_uninstall_list, driven by app_isRefresh.
	 */
	private static Map<String, App_UninstallItem> appUnInstallMap = null;

	private SqlDataInstance(Context context) {
		mSqlControler = new SqlControler(context);
	}

	/**
	 * Synchronized so that concurrent first calls create a single instance.
	 */
	public static synchronized SqlDataInstance getInstance(Context context) {
		if (instance == null) {
			instance = new SqlDataInstance(context);
		}
		return instance;
	}

	public long InsertFileWallItem(List<AccessUid> items) {
		int id = 0;
		for (AccessUid accessUid : items) {
			// Adds up the values each insert returns, narrowing to int at each step.
			id = (int) (id + mSqlControler.InsertFileWallItem(accessUid));
		}
		return id;
	}

	public long InsertNotifyInfoItem(NotifyInfoItem item) {
		return mSqlControler.InsertNotifyInfoItem(item);
	}

	/**
	 * A package already in the cached map reuses its stored app_id, so the update targets that
	 * row; otherwise a new row is inserted. The map is not changed here, so it shows new rows only
	 * after the next reload.
	 */
	public void InsertOrUpdateAppUnInstall(App_UninstallItem newItem) {
		boolean isInsert = true;
		if (getAppUnInstallMap() != null) {
			App_UninstallItem cacheItem = getAppUnInstallMap().get(
					newItem.getPkg());
			if (cacheItem != null) {
				isInsert = false;
				newItem.setApp_id(cacheItem.getApp_id());
				mSqlControler.UpdateAppUnInstall(newItem);
			}
		}
		if (isInsert) {
			mSqlControler.InsertAppUnInstall(newItem);
		}
	}

	public void InsertOrUpdateAppUnInstallList(List<App_UninstallItem> cacheItems) {
		// Setting the flag first makes the first lookup inside the loop reload from the database.
		// That reload clears the flag, so later lookups reuse the same map unless it is null or
		// empty.
		app_isRefresh = true;
		for (App_UninstallItem cacheItem : cacheItems) {
			InsertOrUpdateAppUnInstall(cacheItem);
		}
		// Set again so that the call below reloads and picks up the rows just written.
		app_isRefresh = true;
		getAppUnInstallMap();// 更新app_isRefresh
	}

	public void InsertOrUpdateAppcache(ClearAppCacheItem newItem) {
		boolean isInsert = true;
		if (getCacheMap() != null) {
			ClearAppCacheItem cacheItem = getCacheMap().get(newItem.getPkg());
			if (cacheItem != null) {
				isInsert = false;
				newItem.setApp_id(cacheItem.getApp_id());
				mSqlControler.UpdateAppCache(newItem);
			}
		}
		if (isInsert) {
			mSqlControler.InsertAppCache(newItem);
		}
	}

	public void InsertOrUpdateAppcacheList(List<ClearAppCacheItem> cacheItems) {
		// Follows the same reload-before and reload-after pattern as
		// InsertOrUpdateAppUnInstallList, using isRefresh.
		isRefresh = true;
		for (ClearAppCacheItem cacheItem : cacheItems) {
			InsertOrUpdateAppcache(cacheItem);
		}
		isRefresh = true;
		getCacheMap();// 更新isRefresh
	}

	/* 判断是否有该天的流量使用数据，有则更新，无则插入 */
	public long InsertOrUpdateTraffic(TrafficItem item) {
		long rnum=0;
		// A failed or empty lookup gives null and leads to an insert. The result is the new row id
		// on insert or the updated row count on update.
		TrafficItem oldItem = mSqlControler.getDayAllTraffic(item.getUid(),
				item.getDay_date());
		if (oldItem == null) {
			rnum = mSqlControler.InsertDayAllTraffic(item);
		} else {
			// The update matches on id, so the existing row's id is copied in first.
			item.setId(oldItem.getId());
			rnum = mSqlControler.UpdateDayAllTraffic(item);
		}
		return rnum;
	}

	public void TestData() {
		ClearAppCacheItem item = new ClearAppCacheItem();
		item.setAppName("");
		item.setCacheType("1");
		item.setPkg("");
	}

	public void deleteAllTraffic() {
		mSqlControler.deleteAllTraffic();
	}

	public void deleteAppCahce(ClearAppCacheItem cacheItem) {
		mSqlControler.deleteAppCahce(cacheItem);
	}

	public void deleteAppNotify(List<AppNotifyItem> notifyItems,boolean isIntercepted){
		String [] pagkageNames=new String[notifyItems.size()];
		int i=0;
		for (AppNotifyItem appNotifyItem : notifyItems) {
			pagkageNames[i]=appNotifyItem.getPackageName();
			i++;
		}
		// Skipped for an empty list so that no empty IN clause is sent.
		if(pagkageNames.length>0){
			mSqlControler.deleteAppNotify(pagkageNames,isIntercepted);
		}
	}
	public void deleteAppNotify(String[] pagkageNames,boolean isIntercepted){
		if(pagkageNames!=null&&pagkageNames.length>0){
			mSqlControler.deleteAppNotify(pagkageNames,isIntercepted);
		}
	}

	public void deleteFireWall() {
		mSqlControler.deleteFireWall();
	}

	public void deleteNotifyInfo(List<NotifyInfoItem> items){
		int[] ids=new int[items.size()];
		int i=0;
		for (NotifyInfoItem notifyInfoItem : items) {
			ids[i]=notifyInfoItem.getId();
			i++;
		}
		if(ids.length>0){
			mSqlControler.deleteNotifyInfo(ids);
		}
	}
	public void deleteNotifyInfo(int[] ids){
		if(ids!=null&&ids.length>0){
			mSqlControler.deleteNotifyInfo(ids);
		}
	}
	public Map<String, ClearAppCacheItem> getAllAppCacheMap() {
		return mSqlControler.getAllAppCacheMap();
	}

	public Map<String, Integer> getAppNotifyCount() {
		String sql = "select flage,count(*) from notify group by flage";
		return mSqlControler.getAppNotifyCount(sql);
 	}
	public Map<String, Integer> getAppNotifyCount(boolean isIntercepted) {
		// Counts rows per flag for one intercepted state, written as 1 or 0 the way it is stored.
		String sql = "select flage,count(*) from notify where intercepted = "+(isIntercepted?1:0)+" group by flage";
		return mSqlControler.getAppNotifyCount(sql);
 	}
	public List<AppNotifyItem> getAppNotifyItemList(boolean isIntercepted) {
		// Gives one row per package with its count and newest time, newest package first; the
		// column order must match SqlControler.getAppNotifyItemList.
		String sql = "select pkg_name,flage,app_name,app_uid,count(*),max(time) from notify where intercepted = "+(isIntercepted?1:0)+" group by pkg_name order by max(time) desc";
		return mSqlControler.getAppNotifyItemList(sql);
 	}
	
	public synchronized Map<String, App_UninstallItem> getAppUnInstallMap() {
		// A null or empty map always reloads, so while the table is empty every call queries
		// again.
		if (app_isRefresh || appUnInstallMap == null || appUnInstallMap.isEmpty()) {
			appUnInstallMap = mSqlControler.getAllAppUnInstall();
			if (app_isRefresh)
				app_isRefresh = false;
		}
		return appUnInstallMap;
	}

	public List<AccessUid> getFileWallAcceptList() {
		return mSqlControler.getFileWallAcceptList(
				"select * from firewall", null);
	}

	public AccessUid getFileWallAcceptUid(int accessUid) {
		// The uid is bound as text; the last matching row wins, and null means no row for that
		// uid.
		return mSqlControler.getFileWallAcceptUid(
				"select * from firewall where  uid = ? ",
				new String[] { "" + accessUid });
	}

	public synchronized Map<String, ClearAppCacheItem> getCacheMap() {
		if (isRefresh || cacheMap == null || cacheMap.isEmpty()) {
			cacheMap = mSqlControler.getAllAppCacheMap();
			if (isRefresh)
				isRefresh = false;
		}
		return cacheMap;
	}

	public TrafficItem getMonTrafficList(int uid, Date date, int cycleDay) {
		Date startDate;
		Date endDate;
		// cycleDay is a day of the month. If date is on or after it, the range runs from that day
		// in the current month to date. Otherwise the passed Date object itself is changed to
		// start the range. Example: cycleDay 10 with date on the 5th gives a start on the 10th of
		// the month before the current one. Month -1 rolls back to December of the previous year.
		// A cycle day past the end of that month gives its last day, e.g. 30 gives February 28.
		if (date.getDate() >= cycleDay) {
			// Starts from the current time; daySeconds later drops the time of day.
			startDate = new Date();
			startDate.setDate(cycleDay);
			endDate = date;
		} else {
			endDate = new Date();
			startDate = date;
			// The day is set to 1 before the month changes, so a day such as 31 cannot roll the
			// date into the following month.
			startDate.setDate(1);
			startDate.setMonth(endDate.getMonth() - 1);
			// Day 0 of the next month is the last day of startDate's month; the start day is the
			// smaller of that and cycleDay.
			startDate.setDate(Math.min(cycleDay, new Date(startDate.getYear(), startDate.getMonth() + 1, 0).getDate()));
		}
		return mSqlControler.getMonTrafficList(uid, startDate, endDate);
	}

	public List<TrafficItem> getMonTrafficList(int uid, Date date) {
		return mSqlControler.getMonTrafficList(uid, date);
	}

	public TrafficItem getMonfirstTraffic(int uid, Date currDate) {
		return mSqlControler.getMonfirstTraffic(uid, currDate);
	}
	
	public List<NotifyInfoItem> getNotifyInfoItemList(String pkg,
			boolean isIntercepted) {
		String sql="select * from notify where  intercepted = ? and pkg_name = ? order by time desc";
		// The intercepted state is bound as "1" or "0", and results come newest message first.
		return mSqlControler.getNotifyInfoItemList(
				sql, new String[] { isIntercepted?"1":"0", "" + pkg });
	}

	/* 查询一项流量数据 */
	public TrafficItem getTrafficItem(int uid, Date date) {
		return mSqlControler.getDayAllTraffic(uid, date);
	}

	public boolean isGetUpdateAPPUnInstall() {
		// Forces a reload, then reports true when the uninstalled-app table has no rows.
		app_isRefresh = true;
		return (getAppUnInstallMap() == null || getAppUnInstallMap().isEmpty());
	}

	public boolean isGetUpdateCache() {
		// Forces a reload of the cache map, then reports true when app_cache_list has no rows.
		isRefresh = true;
		return (getCacheMap() == null || getCacheMap().isEmpty());
	}
}
