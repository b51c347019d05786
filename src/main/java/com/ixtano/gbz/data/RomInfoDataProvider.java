/*
 * Computes the total and available space of the data partition in bytes by multiplying the StatFs
 * block size by a block count, through a lazily created singleton.
 */
package com.ixtano.gbz.data;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;

public class RomInfoDataProvider {
	private static RomInfoDataProvider mInstance = null;
	private RomInfoDataProvider(){
		
	}
	
	public static RomInfoDataProvider getInstance(){
		if(mInstance == null){
			mInstance = new RomInfoDataProvider();
		}
		
		return mInstance;
	}
	
	public long getAvailableRomSize(){
		File path = Environment.getDataDirectory();
		StatFs stat = new StatFs(path.getPath());
		long blockSize = stat.getBlockSize();
		long availableBlocks = stat.getAvailableBlocks();
		// Example: 4096-byte blocks with 250000 available give 1024000000 bytes.
		return availableBlocks * blockSize;
	}
	
	public long getTotalRomSize(){
		File path = Environment.getDataDirectory();
		StatFs stat = new StatFs(path.getPath());
		long blockSize = stat.getBlockSize();
		long totalBlocks = stat.getBlockCount();
		return totalBlocks * blockSize;
	}
}
