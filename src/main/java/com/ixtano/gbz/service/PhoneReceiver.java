/*
 * Turns telephony call-state changes into three observer callbacks for the start, finish and end
 * of a call. startListen registers this receiver for phone-state and new-outgoing-call broadcasts.
 * Each broadcast makes onReceive attach the one PhoneStateListener, whose onCallStateChanged runs
 * a small state machine over mIsConnected, mIsConnectRing, mIsConnectEnd and mCallState.
 * stopListen removes both the receiver and the listener, and does nothing unless startListen ran
 * first.
 */
package com.ixtano.gbz.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

public class PhoneReceiver extends BroadcastReceiver{
    private static final String PHONE_STATE_CHANGED_ACTION = "android.intent.action.PHONE_STATE";
    
    private Boolean isListen = false;
    
    private PhoneReceiverObserver mObserver = null;
    
    private Boolean mIsConnected = false;
    
    private Boolean mIsConnectEnd = false;
    
    private Boolean mIsConnectRing = false;
    
    /**
     * Last state the listener saw; -1 matches none of the TelephonyManager call states, so the
     * first report after construction or a reset passes the change check.
     */
    private int mCallState = -1;
    
    PhoneStateListener listener = new PhoneStateListener(){
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);
            // Every listen() in onReceive reports the current state again; only a change counts.
            if (state == mCallState)
                return;
            mCallState = state;
            switch(state){
            // Answered incoming call: RINGING gives onConnectedStart, OFFHOOK sets mIsConnected,
            // then IDLE gives onConnectedEnd and, because mIsConnectRing is set, onConnectedFinish
            // from the check below. Missed incoming call: RINGING gives onConnectedStart, and IDLE
            // gives only onConnectedFinish. Outgoing call: the first idle report gives
            // onConnectedStart, then OFFHOOK, then IDLE gives onConnectedFinish followed by
            // onConnectedEnd.
            case TelephonyManager.CALL_STATE_IDLE:
                if ( mIsConnected && mObserver != null ){
                    if ( !mIsConnectRing ){
                        mObserver.onConnectedFinish(incomingNumber);
                    }
                    mObserver.onConnectedEnd(incomingNumber);
                    // Blocks the idle onConnectedStart branch until onReceive sees the next
                    // outgoing call and clears the flag.
                    mIsConnectEnd = true;
                }else if (!mIsConnectEnd && !mIsConnectRing && mObserver != null ){
                    mObserver.onConnectedStart(incomingNumber);
                }
                if ( mIsConnectRing && mObserver != null ){
                    mObserver.onConnectedFinish(incomingNumber);
                }
                // Both flags are cleared on each idle, so the next call begins with no ring or
                // connection recorded.
                mIsConnectRing = false;
                mIsConnected = false;
            break;
            case TelephonyManager.CALL_STATE_RINGING:
                if ( mObserver != null ){
                    mObserver.onConnectedStart(incomingNumber);
                }
                mIsConnectRing = true;
                break;
            case TelephonyManager.CALL_STATE_OFFHOOK:
                // 来电接通 或者 去电，去电接通  但是没法区分欠费 通话不存在 
                mIsConnected = true;
                break;
            }
        }
    };

    public PhoneReceiver(PhoneReceiverObserver observer){
        super();
        this.mObserver = observer;
    }
    
    public interface PhoneReceiverObserver{
        public void onConnectedStart(String number);
        public void onConnectedFinish(String number);
        public void onConnectedEnd(String number);
    }
     
    @Override
    public void onReceive(Context context, Intent intent) {
        System.out.println("action" + intent.getAction());
        
        if (intent.getAction().equals(Intent.ACTION_NEW_OUTGOING_CALL)){// 如果是去电
            TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
            // A new outgoing call re-arms the idle onConnectedStart report, which the listen's
            // report of the current (idle) state gives.
            mIsConnectEnd = false;
            mCallState = -1;
            telephonyManager.listen(listener,PhoneStateListener.LISTEN_CALL_STATE);
        }else{
            TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
            telephonyManager.listen(listener,PhoneStateListener.LISTEN_CALL_STATE);
        }
    }
    
    /**
     * Synchronized with stopListen; isListen keeps the same receiver from being registered a
     * second time.
     */
    public synchronized void startListen(Context context){
        if ( !isListen ){
            IntentFilter intentFilter = new IntentFilter(); 
            intentFilter.addAction(PHONE_STATE_CHANGED_ACTION);
            intentFilter.addAction(Intent.ACTION_NEW_OUTGOING_CALL);  
            context.registerReceiver(this, intentFilter);
            isListen = true;
        }
    }
    
    public synchronized void stopListen(Context context){
        if ( isListen ){
            context.unregisterReceiver(this);
            // onReceive's listen stays with the system until it is taken back
            ((TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE)).listen(listener, PhoneStateListener.LISTEN_NONE);
            isListen = false;
        }
    }

}
