/*
 * Contract for the app-management service: starting and cancelling a scan of installed apps with
 * progress reported through IPmScanObserver, asking whether a scan is running, and reading the
 * resulting app list and its size.
 */
package com.ixtano.gbz.service.pm;

import com.ixtano.gbz.data.AppInfoItem;

import java.util.List;

public interface IPmService {
	/** 扫描应用程序管理器回调接口 */
	public interface IPmScanObserver {
		/**开始扫描*/
		public void scanStart();
		
		/**每扫描一个应用程序反馈一次*/
		public void scanOneItem(AppInfoItem appInfoItem);
		
		/**扫描完成*/
		public void scanEnd();
		
		/**取消扫描回调*/
		public void scanCancel();
	} 
	
	/**应用程序管理扫描*/
	public void scanPmList(IPmScanObserver observer);
	
	/**取消扫描*/
	public void cancelScan();
	
	/**是否正在扫描*/
	public Boolean isScan(); 
	
	/**获取应用程序列表List*/
	public List<AppInfoItem> getAppList();
	
	/**获取应用程序个数*/
	public int getUserPmSize();
}
