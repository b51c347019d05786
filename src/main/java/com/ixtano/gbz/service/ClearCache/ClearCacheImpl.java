/*
 * Starts scan and clear tasks and steers the current clear task. Each scanCache or clearCache call
 * executes a new task and keeps only that task and its observer. clearStop and clearReStart flip
 * the task's isPause flag. clearCancel clears the flag before cancelling, so a paused task can
 * leave pause() and stop.
 */
package com.ixtano.gbz.service.ClearCache;

import android.content.Context;

public class ClearCacheImpl implements IClearCacheService {
	private Context mContext;
	private CacheClearTask mCacheClearTask;
	private CacheScanTask mCacheScanTask;
	
	private ICacheClearObserver mICahceClearObserver;
	private ICacheScanObserver mICahceScanObserver;

	public ClearCacheImpl(Context context){
		mContext = context;
	}
	@Override
	public void clearCache(ICacheClearObserver observer) {
		mICahceClearObserver = observer;
		mCacheClearTask = new CacheClearTask(mContext,mICahceClearObserver);
		mCacheClearTask.execute();
	}

	@Override
	public void clearCancel() {
		if (mCacheClearTask != null){
			mCacheClearTask.isPause = false;
		}
		if (mCacheClearTask != null && !mCacheClearTask.isCancelled()){
			mCacheClearTask.cancel(true);
			mICahceClearObserver.clearCancel();
		}
	}

	@Override
	public void clearReStart() {
		if (mCacheClearTask != null){
			mCacheClearTask.isPause = false;
		}
		// Assumes clearCache has already set the observer.
		mICahceClearObserver.clearReStart();
	}

	@Override
	public void clearStop() {
		if (mCacheClearTask != null){
			mCacheClearTask.isPause = true;
		}
		mICahceClearObserver.clearStop();
	}

	@Override
	public void scanCache(ICacheScanObserver observer) {
		mICahceScanObserver = observer;
		mCacheScanTask = new CacheScanTask(mContext,mICahceScanObserver);
		mCacheScanTask.execute();
	}
}
