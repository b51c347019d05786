/*
 * Applies the same block-size-times-count arithmetic to external storage through a lazily created
 * singleton, with available blocks for free space and total blocks for capacity.
 */
package com.ixtano.gbz.data;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;

public class SDInfoDataProvider {
	private static SDInfoDataProvider mInstance = null;
	private SDInfoDataProvider(){
		
	}
	
	public static SDInfoDataProvider getInstance(){
		if(mInstance == null){
			mInstance = new SDInfoDataProvider();
		}
		
		return mInstance;
	}
	
	public long getAvailableSdMemory(){
		long sdcardSize = 0;
		// Only mounted external storage is measured; any other state, such as removed or shared,
		// leaves the result at 0.
		if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {  
	        File path = Environment.getExternalStorageDirectory();  
	        StatFs stat = new StatFs(path.getPath());  
	        long blockSize = stat.getBlockSize();  
	        long availableBlocks = stat.getAvailableBlocks();  
	        sdcardSize = availableBlocks * blockSize;
        } 
		return sdcardSize;
	}
	
	/**
	 * Uses the total block count in place of the available count, and likewise returns 0 when
	 * storage is not mounted.
	 */
	public long getTotalSdMemory(){
		long sdcardSize = 0;
		if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {  
	        File path = Environment.getExternalStorageDirectory();  
	        StatFs stat = new StatFs(path.getPath());  
	        long blockSize = stat.getBlockSize();  
	        long totalBlocks = stat.getBlockCount();  
	        sdcardSize = totalBlocks * blockSize;
        } 
		return sdcardSize;
	}
	
}
