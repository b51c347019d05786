/*
 * Runs an automatic memory clean each time the service is started, then reports it. onStart reads
 * the notification and sound preferences, records free RAM, calls AutoClean.cleanAllRunningProc,
 * waits 100 ms and records free RAM again. autoNotification turns those fields into a notification
 * text, posts it and calls stopSelf, after which onStart may play the recycle sound. onBind
 * returns null, so the service is only started, never bound.
 */
package com.ixtano.gbz.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.widget.RemoteViews;

import com.ixtano.gbz.R;
import com.ixtano.gbz.data.MemInfoDataProvider;
import com.ixtano.gbz.service.notification.NotificationServcieImpl;
import com.ixtano.gbz.util.AppManagerUtil;
import com.ixtano.gbz.util.AudioUtil;
import com.ixtano.gbz.util.PublicConstant;

import java.util.Date;

public class TimerService extends Service {

    /**
     * Free RAM before the clean; onStart sets it, with mLastMem and procCount, before
     * autoNotification reads them.
     */
    private long mPrevMem = 0l;
    
    private long mLastMem = 0l;
    
    private int procCount = 0;
    
    private SharedPreferences mSettings = null;
    
    private Context mContext = null;
    
    /**
     * 自动清理通知
     */
    private void autoNotification(){
        
        String autoCleanTemp = mContext.getString(R.string.notification_auto_optimization_desc);
        // The stored choice 1 to 5 maps to 1, 3, 6, 12 or 24 hours in the text; the default of 2
        // gives 3, and any other value gives 0.
        int cleanTime = mSettings.getInt("optimizationTime", 2);
        int time = 0;
        switch(cleanTime){
        case 5: time = 24; break;
        case 4: time = 12; break;
        case 3: time = 6; break;
        case 2: time = 3; break;
        case 1: time = 1; break;
        default:  time = 0; break;
        }
        // Same display rule as ShakeUtil. A gain under 100000 shows procCount*10 KB, so 3 processes
        // reads "30KB".
        String desc = String.format(autoCleanTemp, mLastMem - mPrevMem < 100000 ? procCount*10 + "KB":
            AppManagerUtil.formatFileSize(mLastMem - mPrevMem), time);
        long when = System.currentTimeMillis();
        Notification notification = new Notification(R.drawable.notification_clean_icon32, desc, when);
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        RemoteViews contentView = new RemoteViews(mContext.getPackageName(), R.layout.notification);
        contentView.setTextViewText(R.id.notification_text_desc, desc);
        contentView.setImageViewResource(R.id.notification_image, R.drawable.notification_clean_icon);
        String timeDesc = mContext.getString(R.string.notification_time);
        Date date = new Date();
        timeDesc = String.format(timeDesc, date.getHours(), date.getMinutes());
        contentView.setTextViewText(R.id.notification_time_desc, timeDesc);
        notification.contentView = contentView;
        Class<?> homeActClass = null;
        try {
            homeActClass = Class.forName("com.ixtano.gbz.app.HomeActivity");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        Intent intent = new Intent(mContext, homeActClass);
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        notification.contentIntent = PendingIntent.getActivity(mContext, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        // The EClean ordinal is the notification id, so each automatic clean replaces the previous
        // clean's notification.
        NotificationManager notificationManager = (NotificationManager) mContext
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // 显示Notification
        notificationManager.notify(NotificationServcieImpl.NotificationType.EClean.ordinal(), notification);
        // The service stops itself only from here, which onStart reaches when notifications are
        // enabled.
        stopSelf();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        // The application context goes into mContext for autoNotification and the sound player.
        mContext = getApplicationContext();
        
        mSettings = PreferenceManager.getDefaultSharedPreferences(mContext);
        Boolean isShowNotes = mSettings.getBoolean("notifyState", true);
        Boolean isShowBell = mSettings.getBoolean("noteSoundState", "zh".equalsIgnoreCase(PublicConstant.getLocaleLanguage()));
        // Case 0 and the default run the same steps, so each start performs one clean.
        switch (startId){
        case 0:
            mPrevMem = MemInfoDataProvider.getInstance().getFreeRam(getApplicationContext());
            // 清理进程
            procCount = AutoClean.cleanAllRunningProc(getApplicationContext());
            try {
                // Lets the second getFreeRam reading follow the clean; it blocks the main thread,
                // where Service callbacks run, for 100 ms.
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            mLastMem = MemInfoDataProvider.getInstance().getFreeRam(getApplicationContext());
            if( isShowNotes )
                autoNotification();
            // The recycle sound also needs PublicConstant.canNoteSound() to allow it, on top of
            // the preference.
            if( isShowBell && PublicConstant.canNoteSound() ){
                AudioUtil audioUtil = AudioUtil.getInstance();
                audioUtil.play(mContext, R.raw.recycle);   
            }
            break;
        default:
            mPrevMem = MemInfoDataProvider.getInstance().getFreeRam(getApplicationContext());
            // 清理进程
            procCount = AutoClean.cleanAllRunningProc(getApplicationContext());
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            mLastMem = MemInfoDataProvider.getInstance().getFreeRam(getApplicationContext());
            if( isShowNotes )
                autoNotification();
            if( isShowBell && PublicConstant.canNoteSound() ){
                AudioUtil audioUtil = AudioUtil.getInstance();
                audioUtil.play(mContext, R.raw.recycle);   
            }
        }
        

    }

}
