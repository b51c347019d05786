/*
 * A mutable holder for a snapshot of device data, grouped into seven inner classes: base, display,
 * network, data, CPU, storage and runtime information. Each group is a non-static inner class, so
 * an instance must be created through an existing GlobalData, as in data.new CpuInfo(). Every
 * group reference starts null and has to be assigned before its fields are read. channel sits
 * beside the groups and defaults to 0.
 */
package com.ixtano.gbz.bean;

public class GlobalData {
	/** 基本信息开始 **/
	public class BaseInfo {
		public String phoneModel;// 手机型号
		public String imei;// 手机设备号码
		public String imsi;// 手机用户识别号码
		public String sysVersion;// 系统版本
		public int appVersionCode;// 应用程序版本号
		public String appVersionName;// 应用程序版本名称
		{
			// This instance initializer sets the same values Java already gives these fields by
			// default. It runs before any constructor body, so a constructor could still override
			// them.
			phoneModel = null;
			imei = null;
			imsi = null;
			sysVersion = null;
			appVersionCode = 0;
			appVersionName = null;
		}
	}
	public BaseInfo baseinfo = null;
	/** 基本信息结尾 **/

	/** 屏幕信息开始 **/
	public class DisplayInfo {
		public String resolution;// 分辨率
		public String gpuName;// GPU名称
		{
			resolution = null;
			gpuName = null;
		}

		/**
		 * height and width are separate from the resolution string, and nothing here keeps the two
		 * in step.
		 */
		public int height;
		public int width;
	}
	public DisplayInfo displayInfo = null;
	/** 屏幕信息结尾 **/

	/** 网络信息开始 **/
	public class NetInfo {
		public String operator;// 网络运营商
		public String netMode;// 手机制式
		public String dataMode;// 数据连接状态
		{
			this.operator = null;
			this.netMode = null;
			this.dataMode = null;
		}
	}
	public NetInfo netInfo = null;
	/** 网络信息结尾 **/

	/** 数据信息开始 **/
	public class DataInfo {
		public String dataMode;// 数据连接状态
		{
			this.dataMode = null;
		}
	}
	public DataInfo dataInfo = null;
	/** 数据信息结尾 **/

	/** CPU信息开始 **/
	public class CpuInfo {
		public String cpuMode;// CPU型号
		public float cpuFrequency;// CPU频率
		public float cpuCurrentFrequency;// CPU当前频率
		{
			this.cpuMode = null;
			this.cpuFrequency = 0;
			this.cpuCurrentFrequency = 0;
		}
	}
	public CpuInfo cpuInfo = null;
	/** CPU信息结尾 **/

	/** 存储信息开始 **/
	public class StorageInfo {
		public long totalRamCapacity;// RAM总大小
		public long freeRamCapacity;// RAM可用大小
		public long totalIntelnalCapacity;// ROM总大小
		public long freeIntelnalCapacity;// ROM可用大小
		public long totalSdCapacity;// 储存卡总大小
		public long freeSdCapacity;// 储存卡可用大小
		{
			this.totalRamCapacity = 0;
			this.freeRamCapacity = 0;
			this.totalIntelnalCapacity = 0;
			this.freeIntelnalCapacity = 0;
			this.totalSdCapacity = 0;
			this.freeSdCapacity = 0;
		}

	}
	public StorageInfo storageInfo = null;
	/** 存储信息结尾 **/

	/** 运行时信息开始 **/
	public class RunntimeInfo {
		public long bootTime;// 开机时间
		/**
		 * This is a boxed Boolean, so it can hold null as well as true or false. The initializer
		 * below makes a new RunntimeInfo report the screen as on until something sets it.
		 */
		public Boolean isScreenOn;// 是否亮屏
		{
			this.bootTime = 0;
			this.isScreenOn = true;
		}
	}
	public RunntimeInfo runntimeInfo = null;
	/** 运行时信息结尾 **/
	
	public int channel = 0; // 通道号
	
}
