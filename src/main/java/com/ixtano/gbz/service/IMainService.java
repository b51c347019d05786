/*
 * Declares getters through which callers reach twelve sub-service interfaces from one object, one
 * getter per service, each from its own subpackage. Nothing here says whether a getter can return
 * null or when a service is created.
 */
package com.ixtano.gbz.service;

import com.ixtano.gbz.service.ClearCache.IClearCacheService;
import com.ixtano.gbz.service.InstallNeed.IXMLUpdateService;
import com.ixtano.gbz.service.SoftRecommend.IXMLUpdateService_soft;
import com.ixtano.gbz.service.UpdateDataSource.IUpdateDataSource;
import com.ixtano.gbz.service.autoUpdate.IAutoUpdateService;
import com.ixtano.gbz.service.battery.IBatteryService;
import com.ixtano.gbz.service.boot.IBootAccelerateService;
import com.ixtano.gbz.service.notification.INotificationService;
import com.ixtano.gbz.service.optimization.IOptimizationService;
import com.ixtano.gbz.service.pm.IPmService;
import com.ixtano.gbz.service.runntime.IRunntimeService;
import com.ixtano.gbz.service.traffic.ITrafficManagerService;

/**
 * @text 在主服务中声明包含所有其他服务的接口
 */
public interface IMainService {
	public IAutoUpdateService getAutoUpdateService();
	
	public IUpdateDataSource getUpdateDataSourceService();
	
	public ITrafficManagerService getTrafficManagerService();
	
	public IRunntimeService getRunntimeService();
	public IBatteryService getBatteryService();
	public IPmService getPmService();
	
	public IOptimizationService getOptimizationService();
	public IBootAccelerateService getBootAccelerateService();
	public IClearCacheService getClearCacheService();
	public INotificationService getNotificationService();
	
	/**
	 * These two getters return different XML update interfaces, one from the InstallNeed package
	 * and one from SoftRecommend.
	 */
	public IXMLUpdateService getXMLUpdateService();
	public IXMLUpdateService_soft getIXMLUpdateService_soft();
}
