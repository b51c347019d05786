/*
 * Reports RAM figures through a lazily created singleton. Free RAM comes from ActivityManager
 * memory info, and total RAM comes from the first line of /proc/meminfo.
 */
package com.ixtano.gbz.data;

import android.app.ActivityManager;
import android.content.Context;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

public class MemInfoDataProvider {
	private static MemInfoDataProvider mInstance = null;
	private static final String KmemInfoPath = "/proc/meminfo"; 
	private MemInfoDataProvider(){
		
	}
	
	public static MemInfoDataProvider getInstance(){
		if(mInstance == null){
			mInstance = new MemInfoDataProvider();
		}
		
		return mInstance;
	}
	
	
	/**
	 * Returns availMem in bytes, as filled in by getMemoryInfo.
	 */
	public long getFreeRam(Context context){
		ActivityManager am = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo outInfo = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(outInfo);
		
		return outInfo.availMem;
	}
	
	public long getTotalRam(){
		long result = 0;
		FileReader kmeminfo;
		BufferedReader br;
		try {
			kmeminfo = new FileReader(KmemInfoPath);
			br = new BufferedReader(kmeminfo, 8192);
			// 第一行为 MemTotal，单位 kB
			String firstLine = br.readLine();
			// Splitting "MemTotal:  2048000 kB" on whitespace puts the number at index 1, and
			// multiplying by 1024 turns kB into bytes, here 2097152000; if the file cannot be
			// read, 0 is returned.
			String memInfo[] = firstLine.split("\\s+");
			result = Long.valueOf(memInfo[1]) * 1024;
			br.close();
			
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return result;
	}

}
