/*
 * Receives each battery snapshot that BatteryDataProvider builds from a battery-change broadcast.
 */
package com.ixtano.gbz.data;

/**
 * 电池监听观察者
 * 
 * 
 */
public interface BatteryDataObserver {

	public void statusChange(BatteryDataInfo status);

}
