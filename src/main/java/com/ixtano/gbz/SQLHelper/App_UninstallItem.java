/*
 * Plain holder for an id, an app name and a package name, matching the three columns of DBHelper's
 * app_uninstall_list table.
 */
package com.ixtano.gbz.SQLHelper;

/**
 * 存储 已卸载(跟第三方软件关联)的软件名 数据库辅助类
 */
public class App_UninstallItem {

	private int App_id;
	private String appName;
	private String pkg;

	public String getAppName() {
		return appName;
	}

	public int getApp_id() {
		return App_id;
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

	public void setPkg(String pkg) {
		this.pkg = pkg;
	}
}
