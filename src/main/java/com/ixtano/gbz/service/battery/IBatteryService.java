package com.ixtano.gbz.service.battery;

import com.ixtano.gbz.data.BatteryDataObserver;

public interface IBatteryService {
    /**
     * 设置观察者.
     *
     * @param observer the new observer
     */
    void addObserver(BatteryDataObserver observer);

    /**
     * 获取电池电量.
     *
     * @return int battery capacity from cache
     */
    int getBatteryCapacityFromCache();

    /**
     * 获取电池电量
     *
     * @return int battery capacity from file
     */
    int getBatteryCapacityFromFile();

    /**
     * 获取电池 是否正在充电.
     *
     * @return String battery charging from file
     */
    String getBatteryChargingFromFile();

    void removeObserver(BatteryDataObserver observer);

    /**
     * 设置电池电量
     *
     * @param capacity 传入的电池电量
     */
    void setBatteryCapacity(int capacity);

    /**
     * 开启监听电量服务
     */
    void startListen();

    void stopListen();
}
