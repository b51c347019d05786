/*
 * Copies the bundled raw database resource into the app's databases folder when no file is there
 * yet, and can also open a direct connection to that file. The folder and file paths are fixed in
 * the constructor from the parent of the files directory. DBHelper's inner helper calls
 * CopyCacheDatabase whenever it is built.
 */
package com.ixtano.gbz.SQLHelper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.ixtano.gbz.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class DBManager {

	private Context context = null;
	private String dataBasePath = null;
	private SQLiteDatabase mSQLiteDatabase = null;

	private String databasePath_Folder = "/databases/";
	private String databaseRealPath_Folder = null;

	public final static int Cache_DataBase = 1;
	public final static int AppUnInstall_DataBase = 2;

	DBManager(Context context) {
		this.context = context;
		this.databaseRealPath_Folder = this.context.getFilesDir().getParent()
				+ databasePath_Folder;
		this.dataBasePath = this.databaseRealPath_Folder + DBHelper.DB_NAME;
	}

	/**
	 * DB拷贝
	 */
	private boolean copyDBFile(String DBName, int resourID) {
		// Returns true only when this call wrote the file; an existing file is left as it is and
		// gives false, so a changed resource never replaces it.
		boolean bResult = false;
		try {
			if (!new File(databaseRealPath_Folder).exists()) {
				new File(databaseRealPath_Folder).mkdir();
			}

			if (!new File(databaseRealPath_Folder + DBName).exists()) {
				InputStream is = context.getResources().openRawResource(
						resourID);
				FileOutputStream fos = new FileOutputStream(
						databaseRealPath_Folder + DBName);
				byte[] buffer = new byte[4000];
				int count = 0;
				// Copies 4000 bytes at a time until read returns -1 at the end of the resource.
				while ((count = is.read(buffer)) > 0) {
					fos.write(buffer, 0, count);
				}
				fos.close();
				is.close();
				bResult = true;
			} else {
				// 如果文件存在
				bResult = false;
			}
		} catch (FileNotFoundException e) {
			Log.e("Database", "File not found");
			e.printStackTrace();
			bResult = false;
		} catch (IOException e) {
			Log.e("Database", "IO exception");
			e.printStackTrace();
			// A copy cut short is removed, so the next call copies the whole file again.
			new File(databaseRealPath_Folder + DBName).delete();
			bResult = false;
		}

		return bResult;
	}

	public boolean CopyCacheDatabase() {
		// One copy at a time: a helper built while another thread copies waits until the file is
		// whole, so none opens a partial database.
		synchronized (DBManager.class) {
			return copyDBFile(DBHelper.DB_NAME, R.raw.anpo);
		}
	}

	/**
	 * 获取数据库连接
	 */
	public SQLiteDatabase GetDataBase() {
		// Reuses the connection while it stays open. After closeDataBase, or a close elsewhere, a
		// new one is opened, and that creates an empty file if the copy was never made.
		if (this.mSQLiteDatabase != null && this.mSQLiteDatabase.isOpen()) {
			return this.mSQLiteDatabase;
		}

		this.mSQLiteDatabase = SQLiteDatabase.openOrCreateDatabase(
				this.dataBasePath, null);

		return this.mSQLiteDatabase;
	}

	/**
	 * 关闭数据库连接
	 */
	public void closeDataBase() {
		if (this.mSQLiteDatabase != null && this.mSQLiteDatabase.isOpen()) {
			this.mSQLiteDatabase.close();
			this.mSQLiteDatabase = null;
		}
	}

}
