/*
 * Serves as a Binder that hands out the app's service objects, building each one on first request
 * and returning the cached object after that. Boot, optimization, pm, notification, runntime,
 * auto-update and clear-cache objects sit in static fields, so every MainServiceImpl in the
 * process shares them and they keep whichever context first built them. Traffic,
 * update-data-source and both XML update objects are cached per instance. The battery object is
 * fetched from its own getInstance on each call.
 */
package com.ixtano.gbz.service;

import android.content.Context;
import android.os.Binder;

import com.ixtano.gbz.service.ClearCache.ClearCacheImpl;
import com.ixtano.gbz.service.ClearCache.IClearCacheService;
import com.ixtano.gbz.service.InstallNeed.IXMLUpdateService;
import com.ixtano.gbz.service.InstallNeed.XMLUpdateServiceImpl;
import com.ixtano.gbz.service.SoftRecommend.IXMLUpdateService_soft;
import com.ixtano.gbz.service.SoftRecommend.XMLUpdateServiceImpl_soft;
import com.ixtano.gbz.service.UpdateDataSource.IUpdateDataSource;
import com.ixtano.gbz.service.UpdateDataSource.UpdateDataSourceImpl;
import com.ixtano.gbz.service.autoUpdate.AutoUpdateServiceImpl;
import com.ixtano.gbz.service.autoUpdate.IAutoUpdateService;
import com.ixtano.gbz.service.battery.BatteryServiceImpl;
import com.ixtano.gbz.service.battery.IBatteryService;
import com.ixtano.gbz.service.boot.BootAccelerateServiceImpl;
import com.ixtano.gbz.service.boot.IBootAccelerateService;
import com.ixtano.gbz.service.notification.INotificationService;
import com.ixtano.gbz.service.notification.NotificationServcieImpl;
import com.ixtano.gbz.service.optimization.IOptimizationService;
import com.ixtano.gbz.service.optimization.OptimizationImpl;
import com.ixtano.gbz.service.pm.IPmService;
import com.ixtano.gbz.service.pm.PmServiceImpl;
import com.ixtano.gbz.service.runntime.IRunntimeService;
import com.ixtano.gbz.service.traffic.ITrafficManagerService;
import com.ixtano.gbz.service.traffic.TrafficManagerServiceImpl;

public class MainServiceImpl extends Binder implements IMainService {
    
    /**
     * Context handed to the constructors and getInstance calls below; for the static caches it
     * matters only on the instance that fills them first.
     */
    private Context mContext;
    
    /**
     * Static, so once any instance sets it, every later instance returns this same object.
     */
    private static IBootAccelerateService mBootAccelerateService = null;
    
    private static IOptimizationService mOptimizationService = null;
    
    private static IPmService mPmService = null;
    
    private static INotificationService mNotificationService = null;
    
    private static IRunntimeService mRunntimeService = null;
    
    private static IAutoUpdateService mAutoUpdateService = null;
    
    private static IClearCacheService mClearCacheService = null;
    
    /**
     * Reaches AutoUpdateServiceImpl only if this instance is the first to fill the static
     * mAutoUpdateService.
     */
    private IAutoUpdateService.IAutoUpdateObserver mAutoUpdateObserver = null;
    
    private IUpdateDataSource mIUpdateDataSource = null;
    
    /**
     * Per-instance cache, unlike the static fields above, so each MainServiceImpl builds its own
     * traffic manager.
     */
    private ITrafficManagerService mTrafficManagerService = null;

    private IXMLUpdateService mXMLUpdateService = null;

    private IXMLUpdateService_soft mXMLUpdateService_soft = null;
    
    /**
     * Stores the context and observer only; no service is built until its getter is called.
     */
    public MainServiceImpl(Context context, IAutoUpdateService.IAutoUpdateObserver autoUpdateObserve){
        super();
        this.mContext = context;
        this.mAutoUpdateObserver = autoUpdateObserve;
    }
    
    @Override
    public IAutoUpdateService getAutoUpdateService() {
        // The first call on any instance delegates to AutoUpdateServiceImpl.getInstance, and the
        // static field then holds the result for the whole process.
        if (mAutoUpdateService == null){
            mAutoUpdateService = AutoUpdateServiceImpl.getInstance(mContext, mAutoUpdateObserver);
        }
        return mAutoUpdateService;
    }

    @Override
    public IBatteryService getBatteryService() {
        // Not cached here: each call returns whatever BatteryServiceImpl.getInstance gives for
        // this context.
        return BatteryServiceImpl.getInstance(mContext);
    }
    
    @Override
    public IBootAccelerateService getBootAccelerateService() {
        if (mBootAccelerateService == null){
            // Built with this instance's context; later instances reuse it because the field is
            // static.
            mBootAccelerateService = new BootAccelerateServiceImpl(mContext);
        }
        return mBootAccelerateService;
    }
    
    @Override
    public IClearCacheService getClearCacheService(){
        if(mClearCacheService == null){
            mClearCacheService = new ClearCacheImpl(mContext);
        }
        return mClearCacheService;
    }

    @Override
    public IXMLUpdateService_soft getIXMLUpdateService_soft() {
        if ( mXMLUpdateService_soft == null){
            mXMLUpdateService_soft = XMLUpdateServiceImpl_soft.getInstance(mContext);
        }
        
        return mXMLUpdateService_soft;
    }

    @Override
    public INotificationService getNotificationService() {
        if (mNotificationService == null){
            mNotificationService = new NotificationServcieImpl(mContext);
        }
        return mNotificationService;
    }
    
    @Override
    public IOptimizationService getOptimizationService() {
        if (mOptimizationService == null){
            mOptimizationService = new OptimizationImpl(mContext);
        }
        return mOptimizationService;
    }
    
    @Override
    public IPmService getPmService() {
        if (mPmService == null){
            mPmService = new PmServiceImpl(mContext);
        }
        return mPmService;
    }
    
    @Override
    public IRunntimeService getRunntimeService() {
        if (mRunntimeService == null){
        }
        return mRunntimeService;
    }
    
    @Override
    public ITrafficManagerService getTrafficManagerService() {
        if (mTrafficManagerService == null){
            mTrafficManagerService = new TrafficManagerServiceImpl(mContext);
        }
        return mTrafficManagerService;
    }

    @Override
    public IUpdateDataSource getUpdateDataSourceService() {
        if ( mIUpdateDataSource == null){
            // Cached per instance even though the object comes from a getInstance call.
            mIUpdateDataSource = UpdateDataSourceImpl.getInstance(mContext); 
        }
        return mIUpdateDataSource;
    }

    @Override
    public IXMLUpdateService getXMLUpdateService() {
        if (mXMLUpdateService == null){
            mXMLUpdateService = XMLUpdateServiceImpl.getInstance(mContext);
        }
        return mXMLUpdateService;
    }

}
