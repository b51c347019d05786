/*
 * Carries one row of DBHelper's app_cache_list table. The file-path list is kept as a List in
 * memory and as one comma-joined string in the column, and getFilePathStr and setFilePath(String)
 * convert between the two. The getters for name, path and file name turn a null field into an
 * empty string on first read.
 */
package com.ixtano.gbz.SQLHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 存放清理应用缓存的数据库的内容
 */
public class ClearAppCacheItem {

	public static final String CACH_TYPE_SD = "1";
	public static final String CACH_TYPE_Browser = "2";
	public static final String CACH_TYPE_UnInstallApp = "3";

	private String pkg; // 包名标识
	private String appName;
	private int App_id;
	private String path;
	private String fileName;
	private List<String> filePath;
	// 选取哪个类型的文件路径
	private String cacheType;

	public String getAppName() {
		if (appName == null) {
			appName = "";
		}

		return appName;
	}

	public int getApp_id() {
		return App_id;
	}

	public String getCacheType() {
		return cacheType;
	}

	public String getFileName() {
		if (fileName == null) {
			fileName = "";
		}

		return fileName;
	}

	public List<String> getFilePath() {
		return filePath;
	}

	/**
	 * Puts a comma after every entry, so ["/a", "/b"] gives "/a,/b,"; a null or empty list gives
	 * "".
	 */
	public String getFilePathStr() {
		String str = null;

		if (filePath != null) {
			for (String string : filePath) {
				str = (str == null ? "" : str) + string + ",";
			}
		}

		if (str == null) {
			str = "";
		}

		return str;
	}

	public String getPath() {
		if (path == null) {
			path = "";
		}

		return path;
	}

	public String getPkg() {
		return pkg;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public void setApp_id(int app_id) {
		App_id = app_id;
	}

	public void setCacheType(String cacheType) {
		this.cacheType = cacheType;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public void setFilePath(List<String> filePath) {
		this.filePath = filePath;
	}

	public void setFilePath(String filePathStr) {

		List<String> filePath_tmp = null;

		// 从 数据库读出的文件路径转换成ArrayList再保存
		if (filePathStr != null) {
			// 首先先转换成数据
			filePath_tmp = new ArrayList<String>();
			// Java's split drops trailing empty strings, so "/a,/b," from getFilePathStr comes
			// back as ["/a", "/b"], while an empty string gives [""].
			String[] filePathArray = filePathStr.split(",");
			for (String string : filePathArray) {
				filePath_tmp.add(string);
			}

			// 识别到 最后一个路径是 空串的 去掉
			if (filePath_tmp != null) {
				// Removes a last entry that is blank after trimming, such as the [""] from an
				// empty string, which leaves an empty list; a null argument leaves filePath null
				// instead.
				String str = filePath_tmp.get(filePath_tmp.size() - 1);
				if (str.trim().equals("")) {
					filePath_tmp.remove(filePath_tmp.size() - 1);
				}
			}
		}

		filePath = filePath_tmp;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public void setPkg(String pkg) {
		this.pkg = pkg;
	}

}
