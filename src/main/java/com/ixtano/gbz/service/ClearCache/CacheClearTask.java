/*
 * Deletes the checked cache items one by one for a clear observer. The observer supplies the list
 * and hears clearStart first, clearOneItem before and after each deletion, and clearEnd or
 * clearCancel at the end. The public isPause flag is set from outside and holds the loop after an
 * item's deletion until it is cleared.
 */
package com.ixtano.gbz.service.ClearCache;

import android.content.Context;
import android.util.Log;

import com.ixtano.gbz.data.ClearCacheItem;
import com.ixtano.gbz.util.AppManagerUtil;
import com.ixtano.gbz.util.FileUtil;
import com.ixtano.gbz.util.WP_AsyncTask;

import java.util.List;

public class CacheClearTask extends WP_AsyncTask<Void, Void, Integer>{
	private IClearCacheService.ICacheClearObserver mICahceClearObserver;
	private Context mContext;
	public boolean isPause = false;
	public CacheClearTask(Context context,IClearCacheService.ICacheClearObserver observer){
		mICahceClearObserver = observer;
		mContext = context;
	}
	@Override
	protected Integer doInBackground(Void... params) {
		List<ClearCacheItem> listCacheItem = mICahceClearObserver.getListCacheItem();
		for(ClearCacheItem item : listCacheItem){
			// Cancellation is only checked between items, so a deletion already under way
			// finishes.
			if (isCancelled()){
				break;
			}
			if (!item.isChecked()){
				continue;
			}
			mICahceClearObserver.clearOneItem(item);
			// Types not listed here delete nothing, but they are still unchecked and reported.
			switch(item.getCacheType()){
			case ClearCacheItem.SysCache:
				AppManagerUtil.ClearCache(mContext);
				break;
			case ClearCacheItem.SdCache:
				FileUtil.deleteCacheList(item.getFileList());
				break;
			case ClearCacheItem.BrowserCache:
				FileUtil.deleteCacheList(item.getFileList());
				break;
			case ClearCacheItem.ApkUninstallFile:
				FileUtil.delete(item.getRootPath());
				break;
			}
			pause();
			item.setChecked(false);
			mICahceClearObserver.clearOneItem(item);
		}
		return null;
	}
	/**
	 * Re-checks isPause every second; an interrupt is printed and the wait continues.
	 */
	private boolean pause(){
		while (isPause){
			Log.e("", "\u201cmsg  pause\u201d");

			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		return isPause;
	}
	@Override
	protected void onCancelled() {
		mICahceClearObserver.clearCancel();
	}
	@Override
	protected void onPostExecute(Integer result) {
		mICahceClearObserver.clearEnd();
	}
	@Override
	protected void onPreExecute() {
		mICahceClearObserver.clearStart();
	}
}
