/*
 * Gives the app one battery service. It passes observer, listening and file-reading calls straight
 * to the BatteryDataProvider singleton, and it keeps its own cached capacity value.
 */
package com.ixtano.gbz.service.battery;

import android.content.Context;

import com.ixtano.gbz.data.BatteryDataObserver;
import com.ixtano.gbz.data.BatteryDataProvider;

public class BatteryServiceImpl implements IBatteryService {
    private static BatteryServiceImpl mInstance;

    private Context mContext = null;

    private BatteryDataProvider mBatteryDataProvider = null;

    /**
     * Only setBatteryCapacity changes this value; getBatteryCapacityFromCache returns 0 until it
     * is first set, and nothing here updates it from the provider.
     */
    private int mCapacity = 0;// 电池电量

    /**
     * Instantiates a new battary service impl.
     */
    private BatteryServiceImpl(Context context) {
        mContext = context;

        mBatteryDataProvider = BatteryDataProvider.getInstance(mContext);
    }

    /**
     * Gets the single instance of BatteryServiceImpl.
     *
     * @return single instance of BatteryServiceImpl
     */
    public static BatteryServiceImpl getInstance(Context context) {
        // The context from the first call builds the instance; contexts passed to later calls are
        // ignored.
        if (mInstance == null) {
            mInstance = new BatteryServiceImpl(context);
        }

        return mInstance;
    }

    @Override
    public void addObserver(BatteryDataObserver observer) {
        // Observers are registered with the provider, not with this class, so they receive the
        // provider's updates directly.
        mBatteryDataProvider.addObserver(observer);
    }

    @Override
    public int getBatteryCapacityFromCache() {
        return mCapacity;
    }

    @Override
    public int getBatteryCapacityFromFile() {
        return mBatteryDataProvider.getBatteryCapacityFromFile();
    }

    @Override
    public String getBatteryChargingFromFile() {
        return mBatteryDataProvider.getBatteryChargingFromFile();
    }

    @Override
    public void removeObserver(BatteryDataObserver observer) {
        mBatteryDataProvider.removeObserver(observer);
    }

    @Override
    public void setBatteryCapacity(int capacity) {
        mCapacity = capacity;
    }

    @Override
    public void startListen() {
        mBatteryDataProvider.startListen();
    }

    @Override
    public void stopListen() {
        mBatteryDataProvider.stopListen();
    }

}
