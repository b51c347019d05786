/*
 * Opens one SQLite database file, seeded from a bundled copy, and offers methods that insert into,
 * update or delete from its cache, uninstall, traffic, firewall and notify tables. Each such
 * method calls open(), runs one statement on the shared dbInstance field, then calls close().
 * open() builds the inner SQLiteOpenHelper subclass once per DBHelper, and building it first has
 * DBManager copy the bundled file into its databases folder when no file is there yet. query uses
 * dbInstance without opening it, so another method must have run first on the same helper.
 */
package com.ixtano.gbz.SQLHelper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 存储 第三方软件的缓存 数据库辅助类
 */
public class DBHelper {

	public static final String DB_NAME = "anpo.db";
	/**
	 * Raising this above the version stored in an existing file makes the library call onUpgrade
	 * on the next open, which rebuilds the traffic, firewall and notify tables.
	 */
	private static final int DB_VERSION = 5;
	public static final String APP_UNINSTALL_TABLE_NAME = "app_uninstall_list";
	public static final String CACHE_TABLE_NAME = "app_cache_list";

	public static final String SIMPLE_FORMAT_DAY = "yyyy-MM-dd";
	public static final String SIMPLE_FORMAT_MON = "yyyy-MM";

	// app_cache_list 表的基本字段
	public static final String COLUMN_ID = "app_id";
	public static final String COLUMN_NAME = "app_name";
	public static final String COLUMN_PKG = "app_PKG";

	public static final String COLUMN_PATH = "path";
	public static final String COLUMN_FileName = "fileName";
	public static final String COLUMN_FilePath = "filepath";
	public static final String COLUMN_CacheType = "cache_type";

	// app_uninstall_list 表的基本字段
	public static final String COLUMN_ID_U = "app_id";
	/**
	 * The uninstall table uses the same column names as the cache table, so these constants equal
	 * COLUMN_ID, COLUMN_NAME and COLUMN_PKG and either set works for either table.
	 */
	public static final String COLUMN_NAME_U = "app_name";
	public static final String COLUMN_PKG_U = "app_PKG";

	// traffic表的基本字段
	public static final String Traffic_TABLE_NAME = "traffic";
	public static final String Traffic_ID = "id";
	public static final String Traffic_Uid = "uid";
	public static final String Traffic_DayDate = "day_date";
	public static final String Traffic_Day = "day_traffic";
	public static final String Traffic_MonDate = "mon_date";
	public static final String Traffic_Mon = "mon_traffic";
	public static final String Traffic_Mon_Up = "mon_up";
	public static final String Traffic_Mon_Down = "mon_down";
	public static final String Traffic_Day_Up = "day_up";
	public static final String Traffic_Day_Down = "day_down";

	// firewall表基本字段
	public static final String FireWall_TABLE_NAME = "firewall";
	public static final String FireWall_ID = "id";
	public static final String FireWall_Uid = "uid";
	public static final String FireWall_Mobile = "mobile";
	public static final String FireWall_Wifi = "wifi";

	// notify表的基本字段
	public static final String Notify_TABLE_NAME = "notify";
	public static final String Notify_ID = "id";
	public static final String Notify_PKG_NAME = "pkg_name";
	public static final String Notify_App_Name = "app_name";
	public static final String Notify_App_Uid = "app_uid";
	public static final String Notify_Icon = "icon";
	public static final String Notify_Content = "content";
	public static final String Notify_Notify_Id = "notify_id";
	public static final String Notify_Time = "time";
	public static final String Notify_Flage = "flage";
	public static final String Notify_Intercepted = "intercepted";

	/**
	 * onCreate runs these in order when the stored version is 0: cache, uninstall, traffic,
	 * firewall, notify. Only columns marked not null reject a missing value, and each id is an
	 * integer primary key, so an insert without an id gets a new rowid.
	 */
	private static final String[] CREATE_TABLE = { "Create table "
			+ CACHE_TABLE_NAME + " (" + COLUMN_ID + " integer primary key,"
			+ COLUMN_NAME + " text not null," + COLUMN_PKG
			+ " text not null," + COLUMN_PATH + " text ," + COLUMN_FileName
			+ " text ," + COLUMN_FilePath + " text ," + COLUMN_CacheType
			+ " text " + ")",
			" Create table " + APP_UNINSTALL_TABLE_NAME + " (" + COLUMN_ID_U
					+ " integer primary key,"+COLUMN_NAME_U+" text ," + COLUMN_PKG_U
					+ " text not null" + ")",
			"Create table " + Traffic_TABLE_NAME + " (" + Traffic_ID
					+ " integer primary key," + Traffic_Uid + " integer ,"
					+ Traffic_DayDate + " text not null," + Traffic_Day
					+ " text ," + Traffic_MonDate + " text ," + Traffic_Mon
					+ " text ," + Traffic_Mon_Up + " text ,"+ Traffic_Mon_Down + " text ,"
					+ Traffic_Day_Up + " text ," +Traffic_Day_Down + " text "  + ")",
			"Create table " + FireWall_TABLE_NAME + " ("+FireWall_ID+" integer primary key,"+FireWall_Uid+" integer ,"+FireWall_Wifi+" integer ,"
			+FireWall_Mobile+" integer  " +")",
			"Create table " + Notify_TABLE_NAME + " (" + Notify_ID
					+ " integer primary key," + Notify_PKG_NAME
					+ " text not null," + Notify_App_Name + " text ,"
					+ Notify_App_Uid + " integer ," + Notify_Flage + " text ,"
					+ Notify_Icon + " integer ," + Notify_Time + " integer ,"
					+ Notify_Content + " text ," + Notify_Notify_Id
					+ " integer ," + Notify_Intercepted + " integer " + ")" };
	
	/**
	 * Parallel to CREATE_NEW_TABLE: entry i names the table that statement i creates, so onUpgrade
	 * drops the right one; both arrays must keep the same order and length.
	 */
	private static final String[] NewTable = { Traffic_TABLE_NAME ,FireWall_TABLE_NAME,Notify_TABLE_NAME};
	/**
	 * Repeats the traffic, firewall and notify statements from CREATE_TABLE, so a column change to
	 * those tables must be made in both arrays or new and upgraded files end up with different
	 * schemas.
	 */
	private static final String[] CREATE_NEW_TABLE = { "Create table " + Traffic_TABLE_NAME + " ("
			+ Traffic_ID + " integer primary key," + Traffic_Uid + " integer ,"
			+ Traffic_DayDate + " text not null," + Traffic_Day
			+ " text ," + Traffic_MonDate + " text ," + Traffic_Mon
			+ " text ," + Traffic_Mon_Up + " text ," + Traffic_Mon_Down
			+ " text ," + Traffic_Day_Up + " text ,"  +Traffic_Day_Down
			+ " text " + ")",
			"Create table " + FireWall_TABLE_NAME + " ("+FireWall_ID+" integer primary key,"+FireWall_Uid+" integer ,"+FireWall_Wifi+" integer ,"
					+FireWall_Mobile+" integer  " +")",
			"Create table " + Notify_TABLE_NAME + " (" + Notify_ID
					+ " integer primary key," + Notify_PKG_NAME
					+ " text not null," + Notify_App_Name + " text ,"
					+ Notify_App_Uid + " integer ," + Notify_Flage + " text ,"
					+ Notify_Icon + " integer ," + Notify_Time + " integer ,"
					+ Notify_Content + " text ," + Notify_Notify_Id
					+ " integer ," + Notify_Intercepted + " integer " + ")" };
	
	// 创建数据库表操作的辅助对象
	private DBCreator dbCreator;
	// 数据库实例，用以执行sql
	private SQLiteDatabase dbInstance;
	private Context context;
	private DBManager dbManager;

	private final String filePath;

	public DBHelper(Context context) {
		this.context = context;
		filePath = context.getFilesDir().getAbsolutePath();
	}

	public void close() {
		if (dbInstance != null && dbInstance.isOpen()) {
		}
	}

	/** ------- app_uninstall_list ------- **/

	public void deleteAppUnInstall(String whereClause, String[] whereArgs) {
		open();
		// A null whereClause deletes every row of the table; whereArgs fill the ? placeholders in
		// order.
		dbInstance.delete(APP_UNINSTALL_TABLE_NAME, whereClause, whereArgs);
		close();
	}

	/** ------- app_cache_list ------ **/

	public void deleteCache(String whereClause, String[] whereArgs) {
		open();
		dbInstance.delete(CACHE_TABLE_NAME, whereClause, whereArgs);
		close();
	}

	/** --------- FireWall-----------**/
	public void deleteFireWall(String whereClause, String[] whereArgs)
	{
		open();
		dbInstance.delete(FireWall_TABLE_NAME, whereClause, whereArgs);
		close();
	}
	/** -------- traffic------------**/
	public void deleteTraffic(String whereClause, String[] whereArgs) {
		open();
		dbInstance.delete(Traffic_TABLE_NAME, whereClause, whereArgs);
		close();
	}

	public void execSql(String sql) {
		open();
		// Runs one statement that returns no rows; a failing statement throws SQLException before
		// close() is reached.
		dbInstance.execSQL(sql);
		close();
	}

	public synchronized long insert(ContentValues cv) {
		open();
		// Only this method and updateCahce are synchronized on the helper. SQLiteDatabase.insert
		// returns the new row id, or -1 on failure, for example when app_name or app_PKG is
		// missing and breaks the not-null rule.
		long id = dbInstance.insert(CACHE_TABLE_NAME, null, cv);
		close();

		return id;
	}

	/** ------ app_unInstall_list-------- **/

	public long insertAppUnInstall(ContentValues cv) {
		open();
		long id = dbInstance.insert(APP_UNINSTALL_TABLE_NAME, null, cv);
		close();
		return id;
	}

	/** -------FireWall--------- **/
	public long insertFireWall(ContentValues cv)
	{
		open();
		long id = dbInstance.insert(FireWall_TABLE_NAME, null, cv);
		close();
		return id;
	}
	/** -------Notify--------**/
	public long insertNotify(ContentValues cv) {
		open();
		long id = dbInstance.insert(Notify_TABLE_NAME, null, cv);
		close();
		return id;
	}

	/** ------- traffic--------- **/
	public long insertTraffic(ContentValues cv) {
		open();
		long id = dbInstance.insert(Traffic_TABLE_NAME, null, cv);
		close();
		return id;
	}

	public void open() {
		// Built once and reused by later calls; only CACHE_TABLE_NAME goes in as the table-name
		// list.
		if (dbCreator == null) {
			dbCreator = new DBCreator(context, DB_NAME, null, DB_VERSION,
					CREATE_TABLE, new String[] { CACHE_TABLE_NAME });
		}
		// On first use this opens the file and compares its stored version with DB_VERSION,
		// running onCreate or onUpgrade before it returns.
		dbInstance = dbCreator.getWritableDatabase();
	}

	/**
	 * Needs dbInstance from an earlier open(), direct or through any other method here, because on
	 * a new helper it is null. The returned Cursor is not closed here.
	 */
	public Cursor query(String sql, String[] selectionArgs) {
		return dbInstance.rawQuery(sql, selectionArgs);
	}

	/** ----------AppUnInstall_List ------------ **/

	public int updateAppUnInstall(ContentValues cv, String whereClause,
			String[] whereArgs) {
		open();
		// Returns the number of rows changed, 0 when whereClause matches nothing.
		int countNums = dbInstance.update(APP_UNINSTALL_TABLE_NAME, cv,
				whereClause, whereArgs);
		close();
		return countNums;
	}

	/** ----------app_cache_list ------------ **/

	public synchronized int updateCahce(ContentValues cv, String whereClause,
			String[] whereArgs) {
		open();
		int countNums = dbInstance.update(CACHE_TABLE_NAME, cv, whereClause,
				whereArgs);
		close();
		return countNums;
	}

	/** --------firewall_list-------- **/
	public int updateFireWall(ContentValues cv, String whereClause,
			String[] whereArgs) 
	{
		open();
		int countNums = dbInstance.update(FireWall_TABLE_NAME, cv, whereClause,
				whereArgs);
		close();
		return countNums;
	}
	
	/** -------- traffic_list--------**/
	public int updateTraffic(ContentValues cv, String whereClause,
			String[] whereArgs) {
		open();
		int countNums = dbInstance.update(Traffic_TABLE_NAME, cv, whereClause,
				whereArgs);
		close();

		return countNums;
	}

	/**
	 * onCreate runs the statement array passed to the constructor, while onUpgrade always uses the
	 * outer CREATE_NEW_TABLE and NewTable arrays.
	 */
	private class DBCreator extends SQLiteOpenHelper {

		private String[] tableName;
		private String[] createTableSql;
		private Context context;

		public DBCreator(Context context, String name, SQLiteDatabase.CursorFactory factory,
				int version, String[] createTableSql, String[] tableNames) {
			super(context, name, factory, version);
			this.context = context;
			this.createTableSql = createTableSql;
			tableName = tableNames;

			// The copy runs here, before any getWritableDatabase call, because the base
			// constructor does not open the file yet; any other database name skips the copy.
			if (name.equals(DB_NAME)) {
				DBManager dbManager = new DBManager(this.context);
				dbManager.CopyCacheDatabase();
			}
		}

		/**
		 * 用于建立数据表
		 */
		@Override
		public void onCreate(SQLiteDatabase db) {

			for (String table : createTableSql) {
				if (table != null && !table.equals("")) {
					db.execSQL(table);
				}
			}
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

			// Ignores both version numbers. Any upgrade, for example 4 to 5, drops traffic,
			// firewall and notify with all their rows and recreates them empty, while the cache
			// and uninstall tables keep their data.
			for (int i = 0; i < CREATE_NEW_TABLE.length; i++) {
				if (CREATE_NEW_TABLE[i] != null
						&& !CREATE_NEW_TABLE[i].equals("")) {
					if (tableIsExist(db, NewTable[i])) {
						db.execSQL("drop table if exists " + NewTable[i]);
					}
					db.execSQL(CREATE_NEW_TABLE[i]);
				}
			}
		}

		/**
		 * 检查表是否存在
		 * 
		 * @param mSQLiteDatabase
		 * @param tableName
		 */
		public boolean tableIsExist(SQLiteDatabase mSQLiteDatabase,
				String tableName) {
			// Counts sqlite_master rows of type table with the trimmed name, and a count above 0
			// means the table exists. A null name, an empty result or any exception gives false.
			if (tableName == null) {
				return false;
			}
			try {
				Cursor cursor = mSQLiteDatabase
						.rawQuery("select count(*) as c from sqlite_master where type ='table' and name = ? ",
								new String[] { tableName.trim() });
				if (cursor.moveToNext()) {
					int count = cursor.getInt(0);
					if (count > 0) {
						return true;
					}
				}
				return false;
			} catch (Exception e) {
				return false;
			}
		}
	}

}
