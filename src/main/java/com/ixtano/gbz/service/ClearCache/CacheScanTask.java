/*
 * Scans for cleanable cache and reports each finding to a scan observer as a ClearCacheItem. The
 * system cache is reported first. Then, if an SD directory exists, each package's cache record
 * from SqlDataInstance is sorted: type "2" paths join a browser list, other paths of installed
 * packages join an SD list, and an uninstalled package whose folder remains becomes its own item.
 * The SD and browser items, carrying their lists, come last. scanStart comes before all this, and
 * scanEnd or scanCancel after it.
 */
package com.ixtano.gbz.service.ClearCache;

import android.content.Context;

import com.ixtano.gbz.R;
import com.ixtano.gbz.SQLHelper.ClearAppCacheItem;
import com.ixtano.gbz.SQLHelper.SqlDataInstance;
import com.ixtano.gbz.data.ClearCacheItem;
import com.ixtano.gbz.util.AppManagerUtil;
import com.ixtano.gbz.util.FileUtil;
import com.ixtano.gbz.util.WP_AsyncTask;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class CacheScanTask extends WP_AsyncTask<Void, Void, Integer> {
	private IClearCacheService.ICacheScanObserver mICahceScanObserver;
	private Context mContext;

	public CacheScanTask(Context context,IClearCacheService.ICacheScanObserver observer){
		mICahceScanObserver = observer;
		mContext = context;
	}

	@Override
	protected Integer doInBackground(Void... params) {
		List<String> fileApkList = new ArrayList<String>();
		List<String> fileSdBrower = new ArrayList<String>();
		String sdDirect = FileUtil.getSDCardDirect();
		// Stays false when getSDCardDirect returns null; the SD and browser items are then
		// reported with empty lists and disabled.
		boolean isIssdAvailable = false;

        /** get system cache **/
        ClearCacheItem sysItem = new ClearCacheItem(ClearCacheItem.SysCache);
        // Reported before the SD check, so it appears and is enabled even when there is no SD
        // card.
        final long sysCacheSize = AppManagerUtil.GetAllSystemCache(mContext);
        String sysCacheName = mContext.getString(R.string.clear_list_syscache);
        sysItem.setCacheSize(sysCacheSize);
        sysItem.setDescription(sysCacheName);
        sysItem.setEnabled(true);
        mICahceScanObserver.scanOneItem(sysItem);

		if (sdDirect != null){
			isIssdAvailable = true;
			Map<String,ClearAppCacheItem> cacheMap = SqlDataInstance.getInstance(mContext).getCacheMap();

			if (cacheMap != null){
				Iterator<String> packageNames = cacheMap.keySet().iterator();
				while (packageNames.hasNext()){
					String packageName = packageNames.next();
					ClearAppCacheItem clearAppCacheItem = cacheMap.get(packageName);
					// Records without a type are skipped, because the type decides which list
					// their paths join.
					if (clearAppCacheItem == null || clearAppCacheItem.getCacheType() == null){
						continue;
					}
					List<String> filePaths = clearAppCacheItem.getFilePath();
					if (clearAppCacheItem.getCacheType().equals("2") && filePaths != null){
						for(String filePath : filePaths){
							// No separator is inserted: a directory "/sd" and a stored "/x/cache"
							// give "/sd/x/cache".
							fileSdBrower.add(sdDirect + filePath);
						}
					}
					// An installed package's non-browser paths are pooled into the single SD item
					// rather than listed separately.
					if (AppManagerUtil.IsAppInstall(packageName, mContext)){
						if (filePaths != null && !clearAppCacheItem.getCacheType().equals("2")){
                            for(String filePath : filePaths){
                                fileApkList.add(sdDirect + filePath);
                            }
                        }
					} else {
						// Only this branch uses the record's root path; its folder's file count
						// and total size go into a separate item.
						String cacheFile = sdDirect + clearAppCacheItem.getPath();
						boolean isFileExist = isFileExists(cacheFile);
						
						if (isFileExist){
							ClearCacheItem cacheItem = new ClearCacheItem(ClearCacheItem.ApkUninstallFile);
							int fileCount = FileUtil.getFilePathNum(cacheFile);
							long fileSize = FileUtil.getFilePathSize(cacheFile);
							cacheItem.setDescription(clearAppCacheItem.getAppName() + "(%s)");
							cacheItem.setRootPath(cacheFile);
							cacheItem.setFileCount(fileCount);
							cacheItem.setCacheSize(fileSize);
							cacheItem.setEnabled(true);
							
							mICahceScanObserver.scanOneItem(cacheItem);
						}
					}
				}
			}
		}
		
		ClearCacheItem sdItem = new ClearCacheItem(ClearCacheItem.SdCache);
		String sdCacheName = mContext.getString(R.string.clear_list_sdcache);
		sdItem.setFileList(fileApkList);
		// These are the paths CacheClearTask later deletes for this item.
		long sdCacheSize = FileUtil.getFileListSize(fileApkList);
		sdItem.setDescription(sdCacheName);
		sdItem.setCacheSize(sdCacheSize);
		sdItem.setEnabled(isIssdAvailable);
		mICahceScanObserver.scanOneItem(sdItem);
		
		ClearCacheItem brwItem = new ClearCacheItem(ClearCacheItem.BrowserCache);
		String brwCacheName = mContext.getString(R.string.clear_list_borwsercache);
		brwItem.setFileList(fileSdBrower);
		long brwCacheSize = FileUtil.getFileListSize(fileSdBrower);
		brwItem.setDescription(brwCacheName);
		brwItem.setCacheSize(brwCacheSize);
		brwItem.setEnabled(isIssdAvailable);
		mICahceScanObserver.scanOneItem(brwItem);
		return null;
	}
	
	/**
	 * Returns false for a null path too.
	 */
	public boolean isFileExists(String path){
		boolean isExist = false;
		if (path != null){
			File file = new File(path);
			if (file.exists()){
				isExist = true;
			}
		}
		return isExist;
	}
	@Override
	protected void onCancelled() {
		super.onCancelled();
		mICahceScanObserver.scanCancel();
	}
	
	@Override
	protected void onPostExecute(Integer result) {
		mICahceScanObserver.scanEnd();
	}
	

	@Override
	protected void onPreExecute() {
		mICahceScanObserver.scanStart();
	}
}
