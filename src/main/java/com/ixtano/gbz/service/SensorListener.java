/*
 * Detects a shake from accelerometer readings and reports it to one ShakeObserver through a
 * process-wide singleton. startListen registers mSensorEventListener with the SensorManager.
 * onSensorChanged then takes at most one reading every 100 ms, compares the sum of x and y with
 * the previous sample, and calls onShake when that rate of change passes a threshold, at most once
 * every 3 seconds. initShake resets the sampling state and stopListen unregisters the listener.
 */
package com.ixtano.gbz.service;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public class SensorListener {

    // 单例实例
    private static SensorListener mInstance = null;
    
    // 传感器管理类
    private SensorManager mSensorManager = null;
    
    // 传感器
    private Sensor mSensor = null;

    /**
     * Result of registerListener; stopListen checks it to skip unregistering when registration
     * failed or never happened.
     */
    private Boolean mRegisterResult = false;
    
    private Pos3D mCurPos3D = new Pos3D();
    
    private Pos3D mLastPos3D = new Pos3D();
    
    private long lastTime = 0;
    
    /**
     * Time of the last reported shake, used to hold off further shakes for 3000 ms.
     */
    private long shakeTime = 0;
    
    private ShakeObserver mObserver = null;
    
    private Boolean mIsLisen = false;

    public interface ShakeObserver {
        public void onShake();
    }
    
    // mems 数据
    class Pos3D{
        float x = 0;
        float y = 0;
        float z = 0;
    }
    
    private SensorListener(){
        
    };
    
    public static SensorListener getInstance(){
        if ( mInstance == null ){
            mInstance = new SensorListener();    
        }
        
        return mInstance;
    }
    
    public void initShake(){
        lastTime = 0;
        mLastPos3D.x = 0;
        mLastPos3D.y = 0;
        mLastPos3D.z = 0;
    }
    
    private SensorEventListener mSensorEventListener = new SensorEventListener(){
        //当传感器精度发生变化时调用
        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }

        //传感器值变化时候调用，一般来说这是个不停回调的过程
        @Override
        public void onSensorChanged(SensorEvent event) {
            long curTime = System.currentTimeMillis();
            //当与上次数据采样时间相差超过100毫秒时，对其数据进行处理
            //根据mems数据中xy轴计算的加速度值来判断摇晃... 本处算法有待调整
            float speed = 0;
            long diffTime = 0;
            if ( curTime - lastTime > 100 ){
                diffTime = curTime - lastTime;
                lastTime = curTime;
                //xy 各分量的加速度
                mCurPos3D.x = event.values[SensorManager.DATA_X];
                mCurPos3D.y = event.values[SensorManager.DATA_Y];
                if ( mLastPos3D.x != 0 ){
                    // Speed is the change in x+y per millisecond, times 10000. Example: readings
                    // 110 ms apart, previous x+y = 2 and current x+y = 26, give 24 / 110 * 10000 ≈
                    // 2182, which passes the 2000 threshold. When the previous x is 0, as right
                    // after initShake, speed stays 0 and the sample only seeds mLastPos3D.
                    speed = (Math.abs(mCurPos3D.x + mCurPos3D.y - mLastPos3D.x - mLastPos3D.y ) / diffTime) * 10000;
                }
                //数字越大对于摇晃的力度要求越大...
                if ( speed > 2000 && ( curTime - shakeTime > 3000 ) ){
                    shakeTime = curTime;
                    if ( mObserver != null ){
                        mObserver.onShake();
                    }
                }
                mLastPos3D.x = mCurPos3D.x;
                mLastPos3D.y = mCurPos3D.y;
            }
        }
        
    };
    
    /**
     * 开始监听 如果之前调用过，直接返回，注意：摇一摇是单例，所以设置监听对象后
     * 如果先后顺序混乱，可能会导致回调错误
     */
    public Boolean startListen(Context context, ShakeObserver observer){
        // A repeat call keeps the first observer and returns true without registering again.
        if ( mIsLisen ){
            return true;
        }
        if ( mSensorManager == null ){
            // 获得传感器管理器
            mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        }
        
        if ( mSensor == null ){
            // 获得sensor mems传感器
            mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        }
        // 注册监听
        mRegisterResult = mSensorManager.registerListener(mSensorEventListener, mSensor,SensorManager.SENSOR_DELAY_NORMAL);
        mObserver = observer;
        mIsLisen = true;
        return mRegisterResult;
    }
    
    /**
     * 停止监听,如果之前监听返回false,或者没有调用过，直接返回
     */
    public void stopListen(){
        if ( !mRegisterResult ){
            return;
        }
        mSensorManager.unregisterListener(mSensorEventListener, mSensor);
        mIsLisen = false;
    }
}
