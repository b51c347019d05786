/*
 * Defines the cache scan and clear service and its two observers: one receives each scanned item,
 * the other supplies the items to clear and hears progress, pause and resume.
 */
package com.ixtano.gbz.service.ClearCache;

import com.ixtano.gbz.data.ClearCacheItem;

import java.util.List;

public interface IClearCacheService {
	void scanCache(ICacheScanObserver observer);
	void clearCache(ICacheClearObserver observer);
	void clearCancel();
	void clearStop();
	void clearReStart();

	interface ICacheScanObserver{
		void scanOneItem(ClearCacheItem finishedItem);
		void scanStart();
		void scanEnd();
		void scanCancel();
	}
	interface ICacheClearObserver{
		void clearOneItem(ClearCacheItem finishedItem);
		void clearStart();
		void clearEnd();
		void clearCancel();
		void clearStop();
		void clearReStart();
		
		List<ClearCacheItem> getListCacheItem();
	}
}
