/*
 * Reads processor data from Linux proc and sysfs text files through a lazily created singleton.
 * getCpuFrep dispatches on FrepType. The min and max cases fill a per-core path template with the
 * core number and read one value through getCpuFrepFromFile. The current case samples /proc/stat
 * twice through getCurrentCpuInfo, 100 ms apart, and turns the difference into a busy percentage
 * rather than a frequency. GetProcessorName returns the first line of the cpuinfo file as it is.
 * Read failures are printed and give 0 or null instead of being thrown.
 */
package com.ixtano.gbz.data;

import com.ixtano.gbz.util.PublicConstant;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public class CpuInfoDataProvider
{
    /**
     * Created on the first GetInstance call and returned by every later call.
     */
    private static CpuInfoDataProvider mInstance = null;
    private CpuInfoDataProvider()
    {
    }
    
    public static CpuInfoDataProvider GetInstance() {
        if(null == mInstance) {
            mInstance = new CpuInfoDataProvider();
        }
        return mInstance;
    }
    
    public enum FrepType {
    	EMinType,
    	ECurType,
    	EMaxType
    }
    
    /**
     * Parses the file's first line as a number and divides it by 1000, so a file holding 1200000
     * gives 1200.0; on IOException the result stays 0.
     */
    private float getCpuFrepFromFile(String dir) {
    	File file = new File(dir);
    	FileInputStream filis = null;
    	float frep = 0;
    	try {
    		filis = new FileInputStream(file);
    		InputStreamReader isReader = new InputStreamReader(filis);
    		BufferedReader breader = new BufferedReader(isReader, 8192);
    		String strCpuCur = breader.readLine();
    		frep = Float.valueOf(strCpuCur);
    		frep = frep/1000;
    	} catch (IOException e) {
    		e.printStackTrace();
    	}
    	return frep;
    }
    

    private int[] getCurrentCpuInfo() {
		// Holds the nine counters of the aggregate cpu line; the line is split on single spaces,
		// and the two spaces after "cpu" leave an empty token at index 1, so the counters start at
		// index 2.
		int[] cpuinfo = new int[9];
		File file = new File("/proc/stat");
        FileInputStream filis = null;
        try {
                filis = new FileInputStream(file);
                InputStreamReader isReader = new InputStreamReader(filis);
                BufferedReader breader = new BufferedReader(isReader, 8192);
                // 只读取一行 cpu 俩个空格的
                String info = breader.readLine();
                breader.close();
                String[] stats = info.split(" ");
                cpuinfo[0] = Integer.valueOf(stats[2]);
                cpuinfo[1] = Integer.valueOf(stats[3]);
                cpuinfo[2] = Integer.valueOf(stats[4]);
                cpuinfo[3] = Integer.valueOf(stats[5]);
                cpuinfo[4] = Integer.valueOf(stats[6]);
                cpuinfo[5] = Integer.valueOf(stats[7]);
                cpuinfo[6] = Integer.valueOf(stats[8]);
                cpuinfo[7] = Integer.valueOf(stats[9]);
                cpuinfo[8] = Integer.valueOf(stats[10]);
                
        } catch (IOException e) {
                e.printStackTrace();
        }
		return cpuinfo;
    }
    
    public String GetProcessorName()
    {
    	File file = new File(PublicConstant.CPU_INFO_PATH);
        String str = null;
        FileInputStream filis = null;
        try {
          filis = new FileInputStream(file);
          InputStreamReader isReader = new InputStreamReader(filis);
          BufferedReader breader = new BufferedReader(isReader, 8192);
          // 只读取一行 Processor : 一个空格的
          str = breader.readLine();

        } catch (IOException e) {
          e.printStackTrace();
        }
        return str;
      }
    
    /**
     * cpuno only fills the path template for the min and max cases; the current case samples the
     * whole system and ignores it.
     */
    public float getCpuFrep(int cpuno, FrepType type) {
    	float frep = 0;
    	String dir = "";
    	switch(type) {
    	case EMinType:
    		dir = String.format(PublicConstant.CPU_MIN_FREQ_PATH, cpuno);
    		frep = getCpuFrepFromFile(dir);
    		break;
    	case ECurType:
			int[] cpuBefore = getCurrentCpuInfo();
    		try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
            int[] cpuAfter = getCurrentCpuInfo();
            int cpuBeforeSum = cpuBefore[0]+cpuBefore[1]+cpuBefore[2]+cpuBefore[3]+cpuBefore[4]+
                            cpuBefore[5]+cpuBefore[6]+cpuBefore[7]+cpuBefore[8];
            int cpuAfterSum = cpuAfter[0]+cpuAfter[1]+cpuAfter[2]+cpuAfter[3]+cpuAfter[4]+
                            cpuAfter[5]+cpuAfter[6]+cpuAfter[7]+cpuAfter[8];
            // Example: if the total ticks rise by 200 and idle ticks (index 3) rise by 150, the
            // result is (200-150)*100/200 = 25.
            int cpuMintus = cpuAfterSum-cpuBeforeSum;
            int idletime = cpuAfter[3] - cpuBefore[3];

            frep = (int) (( (cpuMintus-idletime)*100 ) / cpuMintus);
            // Results below 3 are raised to 3, so this case never returns less than 3.
            if(frep < 3) {
            	frep = 3;
            }
    		break;
    	case EMaxType:
    		dir = String.format(PublicConstant.CPU_MAX_FREQ_PATH, cpuno);
    		frep = getCpuFrepFromFile(dir);
    		break;
    	}
    	return frep;
    }

    public void listen()
    {
    }
    
}
