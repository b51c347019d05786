package com.ixtano.gbz.bean;

/**
 * Summary for the home screen. All fields are public and start at zero until filled.
 */
public class HomeMessage {
	public long freeRamCapacity;  //可用内存
	public long freeRomCapacity;    //可用内部存储
	public long freeSdCapacity;   //可用存储卡空间
	public int bootListSize;   //开机多少个
	public int installAppListSize;  //安装多少个
	public int processListSize;    //多少程序在运行
	public int batteryCapacity;  //电池百分比
	public float currentCpuFrep;   //CPU当前频率
	
	public HomeMessage(){}
}
