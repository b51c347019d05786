package com.ixtano.gbz.service.runntime;

import com.ixtano.gbz.data.BatteryDataInfo;

/**
 * 运行缓存
 *
 */
public interface IRunntimeService {
	/**
	 * 获取cpu利用率
	 */
	public float getCurrentCpuFrequency();
	/**
	 * 获取内存利用率
	 */
	public float getCurrentUsedRamCapacity();
	/**
	 * 获取内部存储利用率
	 */
	public float getCurrentUsedIntelnalCapacity();
	
	/**
	 * 获取SD卡利用率
	 */
	public float getCurrentUsedSdCapacity();
	
	/**
	 * 获取详细电池情况
	 */
	public BatteryDataInfo getBatteryDataInfo();
}
