/*
 * Maps the app's SQLite tables (app cache list, uninstalled apps, daily traffic, firewall rules,
 * notifications) to and from item objects through one DBHelper. Writes build ContentValues keyed
 * by column name and pass them to a DBHelper call for that table. Updates match on the row id the
 * item carries, so the caller must set that id first. Reads open the helper, walk a cursor by
 * column position, then close the cursor and the helper, so each index must match the column order
 * of the query or table. Dates are stored as formatted text, and the traffic queries match on that
 * text.
 */
package com.ixtano.gbz.SQLHelper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.ixtano.gbz.bean.AccessUid;
import com.ixtano.gbz.data.NotifyInfoItem;
import com.ixtano.gbz.data.TrafficItem;
import com.ixtano.gbz.service.notification.AppNotifyItem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SqlControler {
	/**
	 * Created once from the constructor's context and used by every method; each read opens and
	 * closes it around its query.
	 */
	private DBHelper mDBHelper;
	private Context mContext;

	public SqlControler(Context context) {
		mContext = context;
		mDBHelper = new DBHelper(mContext);
	}

	/* 插入一项清理缓存数据 */
	public long InsertAppCache(ClearAppCacheItem cacheItem) {
		// Starts at -1 but is always replaced by whatever DBHelper.insert returns, which becomes
		// the caller's result.
		long id = -1;
		ContentValues cValues = new ContentValues();
		cValues.put("app_name", cacheItem.getAppName());
		cValues.put("app_PKG", cacheItem.getPkg());
		cValues.put("path", cacheItem.getPath());
		cValues.put("fileName", cacheItem.getFileName());
		cValues.put("filepath", cacheItem.getFilePathStr());
		cValues.put("cache_type", cacheItem.getCacheType());
		id = mDBHelper.insert(cValues);
		return id;
	}

	/* 插入一项已经卸载数据 */
	public long InsertAppUnInstall(App_UninstallItem cacheItem) {
		long id = -1;
		ContentValues cValues = new ContentValues();
		cValues.put("app_name", cacheItem.getAppName());
		cValues.put("app_PKG", cacheItem.getPkg());
		id = mDBHelper.insertAppUnInstall(cValues);
		return id;
	}

	/* 插入一项流量数据 */
	public long InsertDayAllTraffic(TrafficItem item) {
		long id = -1;
		ContentValues cValues = new ContentValues();
		cValues.put("uid", item.getUid());
		// day_date is written as zero-padded year-month-day text, so the equality lookup in
		// getDayAllTraffic and SQLite's strftime in the range query can both read it.
		cValues.put("day_date",
				new SimpleDateFormat("yyyy-MM-dd").format(item.getDay_date()));
		cValues.put("day_traffic", item.getDayTraffic());
		// mon_date keeps only year and month, which is the key getMonTrafficList(uid, date) and
		// getMonfirstTraffic compare against.
		cValues.put("mon_date",
				new SimpleDateFormat("yyyy-MM").format(item.getMon_date()));
		cValues.put("mon_traffic", item.getMonTraffic());
		cValues.put("mon_up", item.getMonUpTraffic());
		cValues.put("mon_down", item.getMonDownTraffic());
		cValues.put("day_up", item.getDayUpTraffic());
		cValues.put("day_down", item.getDayDownTraffic());
		id = mDBHelper.insertTraffic(cValues);
		return id;
	}

	public long InsertFileWallItem(AccessUid item) {
		long id = -1;
		ContentValues cValues = new ContentValues();
		cValues.put("uid", item.getUid());
		// Read back by getFileWallAcceptList and getFileWallAcceptUid as integers, where any
		// non-zero value means true.
		cValues.put("wifi", item.isWifi());
		cValues.put("mobile", item.isMobi());
		id = mDBHelper.insertFireWall(cValues);
		return id;
	}

	public long InsertNotifyInfoItem(NotifyInfoItem item) {
		long id = -1;
		ContentValues cValues = new ContentValues();
		cValues.put("pkg_name", item.getPackageName());
		cValues.put("time", item.getMessageTime());
		cValues.put("content", item.getMessageContent());
		cValues.put("app_name", item.getAppName());
		cValues.put("app_uid", item.getUid());
		cValues.put("flage", item.getFlage());
		cValues.put("icon", item.getIcon());
		cValues.put("notify_id", item.getNotifyId());
		// Stored as an integer so the delete and count queries can compare intercepted against 1
		// or 0.
		cValues.put("intercepted", Integer.valueOf(item.isIntercepted()));
		id = mDBHelper.insertNotify(cValues);
		return id;
	}

	/* 修改一项清理缓存数据 */
	public int UpdateAppCache(ClearAppCacheItem cacheItem) {
		int rownum = -1;
		ContentValues cValues = new ContentValues();
		cValues.put("app_name", cacheItem.getAppName());
		cValues.put("app_PKG", cacheItem.getPkg());
		cValues.put("path", cacheItem.getPath());
		cValues.put("fileName", cacheItem.getFileName());
		cValues.put("filepath", cacheItem.getFilePathStr());
		cValues.put("cache_type", cacheItem.getCacheType());
		// Matches on app_id, so the item must already carry the stored row id;
		// InsertOrUpdateAppcache copies it from the cached map first. Returns the row count
		// DBHelper reports.
		rownum = mDBHelper.updateCahce(cValues, "app_id=? ",
				new String[] { String.valueOf(cacheItem.getApp_id()) });
		return rownum;
	}

	/* 修改一项已经卸载数据 */
	public int UpdateAppUnInstall(App_UninstallItem cacheItem) {
		int rownum = -1;
		ContentValues cValues = new ContentValues();
		cValues.put("app_name", cacheItem.getAppName());
		cValues.put("app_PKG", cacheItem.getPkg());
		// Also matches on app_id, which InsertOrUpdateAppUnInstall copies from the cached
		// uninstall map before calling.
		rownum = mDBHelper.updateAppUnInstall(cValues,
				"app_id=? ",
				new String[] { String.valueOf(cacheItem.getApp_id()) });
		return rownum;
	}

	/* 修改一项流量使用情况 */
	public long UpdateDayAllTraffic(TrafficItem item) {
		long id = -1;
		ContentValues cValues = new ContentValues();
		cValues.put("uid", item.getUid());
		cValues.put("day_date",
				new SimpleDateFormat("yyyy-MM-dd").format(item.getDay_date()));
		cValues.put("day_traffic", item.getDayTraffic());
		cValues.put("mon_date",
				new SimpleDateFormat("yyyy-MM").format(item.getMon_date()));
		cValues.put("mon_traffic", item.getMonTraffic());
		cValues.put("mon_up", item.getMonUpTraffic());
		cValues.put("mon_down", item.getMonDownTraffic());
		cValues.put("day_up", item.getDayUpTraffic());
		cValues.put("day_down", item.getDayDownTraffic());
		// Matches the row by id rather than by uid and day, so InsertOrUpdateTraffic copies the
		// existing row's id into item first. The update's row count is returned widened to long.
		id = mDBHelper.updateTraffic(cValues, "id=? ",
				new String[] { String.valueOf(item.getId()) });
		return id;
	}

	public void deleteAllTraffic() {
		// Null selection and null args give DBHelper no row filter.
		mDBHelper.deleteTraffic(null, null);
	}

	public void deleteAppCahce(ClearAppCacheItem cacheItem) {
		// Deletes by package rather than by app_id, so every row with that package goes.
		mDBHelper.deleteCache("app_PKG=? ",
				new String[] { cacheItem.getPkg() });
	}

	public void deleteAppNotify(String[] pagkageNames,boolean isIntercepted) {
		// Builds a comma-separated, single-quoted IN list. Example: names a.b and c'd become
		// 'a.b','c''d'. A null entry becomes the text null through String.valueOf. An empty array
		// would leave the IN list empty; SqlDataInstance only calls this with at least one name.
		StringBuffer pack=new StringBuffer();
		for (int i = 0; i < pagkageNames.length; i++) {
			// 转义单引号，防止拼接 SQL 时被注入
			String name=String.valueOf(pagkageNames[i]).replace("'", "''");
			if(i==pagkageNames.length-1){
				pack.append("'").append(name).append("'");
			}else {
				pack.append("'").append(name).append("'").append(",");
			}
		}
		// intercepted is compared as 1 or 0, matching how InsertNotifyInfoItem stores it; only
		// rows in that state for the listed packages are removed.
		mDBHelper.execSql("delete from notify where intercepted = "+(isIntercepted?1:0)+" and pkg_name in ("+pack.toString()+")");
	}

	public void deleteAppUnInstall(App_UninstallItem cacheItem) {
		mDBHelper.deleteAppUnInstall("app_PKG=? ",
				new String[] { cacheItem.getPkg() });
	}

	public void deleteFireWall() {
		mDBHelper.deleteFireWall(null, null);
	}

	/**
	 * Builds the list the same way as deleteAppNotify, quoting each id: ids 3 and 7 give '3','7'.
	 * SqlDataInstance skips the call when the array is empty.
	 */
	public void deleteNotifyInfo(int[] ids) {
		StringBuffer allIds=new StringBuffer();
		for (int i = 0; i < ids.length; i++) {
			if(i==ids.length-1){
				allIds.append("'").append(ids[i]).append("'");
			}else {
				allIds.append("'").append(ids[i]).append("'").append(",");
			}
		}
		mDBHelper.execSql("delete from notify where id in ("+allIds.toString()+")");
	}

	/**
	 * Loads rows into a map keyed by package (column 2); a later row with the same package
	 * replaces the earlier one. Returns null, not an empty map, when the query yields no rows, and
	 * SqlDataInstance.getCacheMap treats null as a reason to reload.
	 */
	private Map<String, ClearAppCacheItem> getQueryAppCacheMap(String sql,
			String[] selectArgs) {
		Map<String, ClearAppCacheItem> cacheMap = null;
		mDBHelper.open();
		Cursor cursor = mDBHelper.query(sql, selectArgs);
		if (cursor.getCount() > 0) {
			cacheMap = new HashMap<String, ClearAppCacheItem>();
			while (cursor.moveToNext()) {
				ClearAppCacheItem cacheItem = new ClearAppCacheItem();
				// Indexes follow the app_cache_list column order: id, name, package, path, file
				// name, file path, cache type.
				cacheItem.setApp_id(cursor.getInt(0));
				cacheItem.setAppName(cursor.getString(1));
				cacheItem.setPkg(cursor.getString(2));
				cacheItem.setPath(cursor.getString(3));
				cacheItem.setFileName(cursor.getString(4));
				cacheItem.setFilePath(cursor.getString(5));
				cacheItem.setCacheType(cursor.getString(6));
				cacheMap.put(cursor.getString(2), cacheItem);
			}
		}
		if (!cursor.isClosed()) {
			cursor.close();
		}
		mDBHelper.close();
		return cacheMap;
	}

	/**
	 * Unlike the map reader, always returns a list, which is empty when there are no rows. It
	 * fills only id, name, package, path and file name; file path and cache type stay unset.
	 */
	private List<ClearAppCacheItem> getQueryAppCahceList(String sql,
			String[] selectArgs) {
		List<ClearAppCacheItem> cacheList = new ArrayList<ClearAppCacheItem>();
		mDBHelper.open();
		Cursor cursor = mDBHelper.query(sql, selectArgs);
		while (cursor.moveToNext()) {
			ClearAppCacheItem cacheItem = new ClearAppCacheItem();
			cacheItem.setApp_id(cursor.getInt(0));
			cacheItem.setAppName(cursor.getString(1));
			cacheItem.setFileName(cursor.getString(4));
			cacheItem.setPath(cursor.getString(3));
			cacheItem.setPkg(cursor.getString(2));
			cacheList.add(cacheItem);
		}
		if (!cursor.isClosed()) {
			cursor.close();
		}
		mDBHelper.close();
		return cacheList;
	}

	/**
	 * Keyed by package like the cache map, and null when app_uninstall_list has no rows.
	 */
	private Map<String, App_UninstallItem> getQueryAppUnInstall(String sql,
			String[] selectArgs) {
		Map<String, App_UninstallItem> uninstallMap = null;
		mDBHelper.open();
		Cursor cursor = mDBHelper.query(sql, selectArgs);
		if (cursor.getCount() > 0) {
			uninstallMap = new HashMap<String, App_UninstallItem>();
			while (cursor.moveToNext()) {
				App_UninstallItem cacheItem = new App_UninstallItem();
				cacheItem.setApp_id(cursor.getInt(0));
				cacheItem.setAppName(cursor.getString(1));
				cacheItem.setPkg(cursor.getString(2));
				uninstallMap.put(cursor.getString(2), cacheItem);
			}
		}
		if (!cursor.isClosed()) {
			cursor.close();
		}
		mDBHelper.close();
		return uninstallMap;
	}

	/**
	 * Returns the item built from the last row the cursor yields, or null when there are none. Any
	 * exception while opening or reading is caught; the helper is closed and null is returned, so
	 * InsertOrUpdateTraffic treats a failed lookup as no row and inserts.
	 */
	private TrafficItem getTraffic(String sql, String[] selectArgs) {
		TrafficItem trafficItem = null;
		try {
			mDBHelper.open();
			Cursor cursor = mDBHelper.query(sql, selectArgs);
			while (cursor.moveToNext()) {
				trafficItem = new TrafficItem();
				// Column order is id, uid, day_date, day_traffic, mon_date, mon_traffic, mon_up,
				// mon_down, day_up, day_down. The range query in getMonTrafficList places its sums
				// at 5 to 7 so they land in the monthly fields.
				trafficItem.setId(cursor.getInt(0));
				trafficItem.setUid(cursor.getInt(1));
				trafficItem.setDay_date(cursor.getString(2));
				trafficItem.setDayTraffic(cursor.getLong(3));
				trafficItem.setMon_date(cursor.getString(4));
				trafficItem.setMonTraffic(cursor.getLong(5));
				trafficItem.setMonUpTraffic(cursor.getLong(6));
				trafficItem.setMonDownTraffic(cursor.getLong(7));
				trafficItem.setDayUpTraffic(cursor.getLong(8));
				trafficItem.setDayDownTraffic(cursor.getLong(9));
			}
			if (!cursor.isClosed()) {
				cursor.close();
			}
			mDBHelper.close();
		} catch (Exception e) {
			trafficItem = null;
			mDBHelper.close();
		}
		return trafficItem;
	}

	/**
	 * Uses the same column mapping as getTraffic but keeps every row in cursor order and lets
	 * exceptions propagate; returns an empty list when there are no rows.
	 */
	private List<TrafficItem> getTrafficList(String sql, String[] selectArgs) {
		List<TrafficItem> trafficItems = new ArrayList<TrafficItem>();
		mDBHelper.open();
		Cursor cursor = mDBHelper.query(sql, selectArgs);
		while (cursor.moveToNext()) {
			TrafficItem trafficItem = new TrafficItem();
			trafficItem.setId(cursor.getInt(0));
			trafficItem.setUid(cursor.getInt(1));
			trafficItem.setDay_date(cursor.getString(2));
			trafficItem.setDayTraffic(cursor.getLong(3));
			trafficItem.setMon_date(cursor.getString(4));
			trafficItem.setMonTraffic(cursor.getLong(5));
			trafficItem.setMonUpTraffic(cursor.getLong(6));
			trafficItem.setMonDownTraffic(cursor.getLong(7));
			trafficItem.setDayUpTraffic(cursor.getLong(8));
			trafficItem.setDayDownTraffic(cursor.getLong(9));
			trafficItems.add(trafficItem);
		}
		if (!cursor.isClosed()) {
			cursor.close();
		}
		mDBHelper.close();
		return trafficItems;
	}

	public Map<String, ClearAppCacheItem> getAllAppCacheMap() {
		String sql = "select * from app_cache_list";
		return getQueryAppCacheMap(sql, null);
	}

	public List<ClearAppCacheItem> getAppCahceList() {
		String sql = "select * from app_cache_list";
		return getQueryAppCahceList(sql, null);
	}

	/**
	 * Runs the caller's SQL unchanged and expects a text key at column 0 and an integer count at
	 * column 1; a repeated key keeps the last count. The capacity of 2 is only a sizing hint and
	 * the map grows as needed. Never returns null.
	 */
	public Map<String, Integer> getAppNotifyCount(String sql) {
		Map<String, Integer> typeCountMap = new HashMap<String, Integer>(2);
		mDBHelper.open();
		Cursor cursor = mDBHelper.query(sql, null);
		while (cursor.moveToNext()) {
			typeCountMap.put(cursor.getString(0), cursor.getInt(1));
		}
		if (!cursor.isClosed()) {
			cursor.close();
		}
		mDBHelper.close();
		return typeCountMap;
	}
	/**
	 * Reads columns in the order produced by SqlDataInstance.getAppNotifyItemList: package, flag,
	 * app name, uid, count, latest time.
	 */
	public List<AppNotifyItem> getAppNotifyItemList(String sql) {
		List<AppNotifyItem> notifyItems=new ArrayList<AppNotifyItem>();
		mDBHelper.open();
		Cursor cursor = mDBHelper.query(sql, null);
		while (cursor.moveToNext()) {
			AppNotifyItem notifyItem=new AppNotifyItem();
			notifyItem.setPackageName(cursor.getString(0));
			notifyItem.setFlage(cursor.getString(1));
			notifyItem.setAppName(cursor.getString(2));
			notifyItem.setUid(cursor.getInt(3));
			notifyItem.setCount(cursor.getInt(4));
			notifyItem.setLastTime(cursor.getLong(5));
			notifyItems.add(notifyItem);
		}
		if (!cursor.isClosed()) {
			cursor.close();
		}
		mDBHelper.close();
		return notifyItems;
	}

	/* 查询某天的流量数据 */
	public TrafficItem getDayAllTraffic(int uid, Date date) {
		// The date is formatted the same way InsertDayAllTraffic writes day_date, so the equality
		// match finds that day's row for the uid.
		String day_date = new SimpleDateFormat("yyyy-MM-dd").format(date);
		String sql = "select * from traffic"
				+ " WHERE uid = ? AND day_date = ? ";
		return getTraffic(sql, new String[] { "" + uid, day_date });
	}

	public List<AccessUid> getFileWallAcceptList(String sql,
			String[] selectArgs) {
		List<AccessUid> acceptList = new ArrayList<AccessUid>();
		mDBHelper.open();
		Cursor cursor = mDBHelper.query(sql, selectArgs);
		while (cursor.moveToNext()) {
			AccessUid accessUid = new AccessUid();
			accessUid.setId(cursor.getInt(0));
			accessUid.setUid(cursor.getInt(1));
			accessUid.setWifi(cursor.getInt(2) == 0 ? false : true);
			accessUid.setMobi(cursor.getInt(3) == 0 ? false : true);
			acceptList.add(accessUid);
		}
		if (!cursor.isClosed()) {
			cursor.close();
		}
		mDBHelper.close();
		return acceptList;
	}

	public AccessUid getFileWallAcceptUid(String sql, String[] selectArgs) {
		AccessUid accessUid = null;
		mDBHelper.open();
		Cursor cursor = mDBHelper.query(sql, selectArgs);
		while (cursor.moveToNext()) {
			accessUid = new AccessUid();
			accessUid.setId(cursor.getInt(0));
			accessUid.setUid(cursor.getInt(1));
			accessUid.setWifi(cursor.getInt(2) == 0 ? false : true);
			accessUid.setMobi(cursor.getInt(3) == 0 ? false : true);
		}
		if (!cursor.isClosed()) {
			cursor.close();
		}
		mDBHelper.close();
		return accessUid;
	}

	public Map<String, App_UninstallItem> getAllAppUnInstall() {
		String sql = "select * from app_uninstall_list";
		return getQueryAppUnInstall(sql, null);
	}

	/**
	 * Sums day_traffic, day_up and day_down over the uid's rows whose day falls between the two
	 * dates, both ends included. getTraffic stores the sums as month traffic, month up and month
	 * down. Example: three matching days of 100, 200 and 50 give a month traffic of 350. The other
	 * columns come from one of the matched rows. Without GROUP BY the aggregate returns one row
	 * even when nothing matches, so getTraffic still builds an item.
	 */
	public TrafficItem getMonTrafficList(int uid, Date startDate, Date endDate) {
		String sql = "select id,uid,day_date,day_traffic,mon_date,sum(day_traffic),sum(day_up),sum(day_down),day_up,day_down from "
				+ "traffic"
				+ " WHERE uid = ? AND strftime('%s',day_date) >= ? AND strftime('%s',day_date) <= ?";
		// Both bounds go through daySeconds, so they compare against strftime('%s', day_date) on
		// the same midnight-seconds scale.
		return getTraffic(sql, new String[] { "" + uid,
				"" + daySeconds(startDate), "" + daySeconds(endDate) });
	}

	/**
	 * strftime('%s',day_date) gives the seconds of that day's midnight in UTC; this gives the same
	 * for the day of date, so both ends of the range count whole days.
	 */
	private static long daySeconds(Date date) {
		// The day is taken from the default-zone calendar, so a late-evening time still counts for
		// that local day.
		java.util.Calendar local = java.util.Calendar.getInstance();
		local.setTime(date);
		java.util.Calendar utc = java.util.Calendar.getInstance(java.util.TimeZone.getTimeZone("UTC"));
		// clear() zeroes every field, including hour, minute, second and millisecond, so the set()
		// below yields midnight rather than the current time.
		utc.clear();
		utc.set(local.get(java.util.Calendar.YEAR), local.get(java.util.Calendar.MONTH),
				local.get(java.util.Calendar.DAY_OF_MONTH));
		// Milliseconds divided by 1000 give whole seconds since the epoch, the unit strftime('%s')
		// returns.
		return utc.getTimeInMillis() / 1000;
	}

	/* 查询某月流量使用 */
	public List<TrafficItem> getMonTrafficList(int uid, Date date) {
		String monDate = new SimpleDateFormat("yyyy-MM").format(date);

		// Newest rows come first, ordered by id rather than by day_date.
		String sql = "select * from traffic"
				+ " WHERE uid = ? AND mon_date = ? order by id desc";
		return getTrafficList(sql, new String[] { "" + uid, monDate });
	}

	/* 查找某月最新的一条数据 */
	public TrafficItem getMonfirstTraffic(int uid, Date date) {
		String monDate = new SimpleDateFormat("yyyy-MM").format(date);

		// limit 0,1 keeps only the highest id, which is the latest inserted row for that uid and
		// month.
		String sql = "select * from traffic"
				+ " WHERE uid = ? AND mon_date = ? order by id desc limit 0,1 ";
		return getTraffic(sql, new String[] { "" + uid, monDate });
	}

	/**
	 * Positional reads assume the notify columns run id, pkg_name, app_name, app_uid, flage, icon,
	 * time, content, notify_id, intercepted. InsertNotifyInfoItem writes by column name, so its
	 * put order does not need to match.
	 */
	public List<NotifyInfoItem> getNotifyInfoItemList(String sql,
			String[] selectionArgs) {
		List<NotifyInfoItem> notifyInfoItems=new ArrayList<NotifyInfoItem>();
		mDBHelper.open();
		Cursor cursor = mDBHelper.query(sql, selectionArgs);
		while (cursor.moveToNext()) {
			NotifyInfoItem item=new NotifyInfoItem();
			item.setId(cursor.getInt(0));
			item.setPackageName(cursor.getString(1));
			item.setAppName(cursor.getString(2));
			item.setUid(cursor.getInt(3));
			item.setFlage(cursor.getString(4));
			item.setIcon(cursor.getInt(5));
			item.setMessageTime(cursor.getLong(6));
			item.setMessageContent(cursor.getString(7));
			item.setNotifyId(cursor.getInt(8));
			// Narrowed to byte for the item's setter; the column holds the integer written by
			// InsertNotifyInfoItem.
			item.setIntercepted((byte)cursor.getInt(9));
			notifyInfoItems.add(item);
		}
		if (!cursor.isClosed()) {
			cursor.close();
		}
		mDBHelper.close();
		return notifyInfoItems;
	}
}
