/*
 * Handles a detected shake by freeing memory and telling the user. shakeHandle reads the
 * notification and sound preferences, measures free RAM, runs AutoClean.cleanAllRunningProc, waits
 * 100 ms and measures again. It then plays the shake sound and posts a notification saying how
 * much was freed, each only if its preference is on.
 */
package com.ixtano.gbz.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.RemoteViews;

import com.ixtano.gbz.R;
import com.ixtano.gbz.data.MemInfoDataProvider;
import com.ixtano.gbz.service.notification.NotificationServcieImpl;
import com.ixtano.gbz.util.AppManagerUtil;
import com.ixtano.gbz.util.AudioUtil;
import com.ixtano.gbz.util.PublicConstant;

import java.util.Date;

public class ShakeUtil {
    
    public static void shakeHandle(Context context){
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        Boolean isShowNotes = preferences.getBoolean("notifyState", true);
        // Sound defaults to on only when the locale language is zh; a stored setting overrides
        // that default.
        Boolean isShowBell = preferences.getBoolean("noteSoundState", "zh".equalsIgnoreCase(PublicConstant.getLocaleLanguage()));
        // 清理前可用内存
        long beforCleanMem = MemInfoDataProvider.getInstance().getFreeRam(context);
        long afterCleanMem = beforCleanMem;
        // 清理进程数 
        int procCount =  AutoClean.cleanAllRunningProc(context);
        try {
            // Blocks the calling thread for 100 ms between the clean and the second reading.
            Thread.sleep(100);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // 清理后可用内存
        afterCleanMem = MemInfoDataProvider.getInstance().getFreeRam(context);
        if( isShowBell ){
            AudioUtil audioUtil = AudioUtil.getInstance();
            audioUtil.play(context, R.raw.shake);
        }
        if( isShowNotes ){
            String shakeDesc = context.getString(R.string.notification_shake_desc);
            // A gain under 100000, a negative one included, shows procCount*10 KB instead, so 4
            // processes reads "40KB"; larger gains go through AppManagerUtil.formatFileSize.
            String desc = String.format(shakeDesc, afterCleanMem - beforCleanMem < 100000 ? procCount*10 + "KB":
                AppManagerUtil.formatFileSize(afterCleanMem - beforCleanMem));
            long when = System.currentTimeMillis();
            Notification notification = new Notification(R.drawable.notification_clean_icon32, desc, when);
            // Auto-cancel removes the notification once the user taps it.
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
            RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.notification);
            contentView.setImageViewResource(R.id.notification_image, R.drawable.notification_clean_icon);
            contentView.setTextViewText(R.id.notification_text_desc, desc);
            String time = context.getString(R.string.notification_time);
            Date date = new Date();
            time = String.format(time, date.getHours(), date.getMinutes());
            contentView.setTextViewText(R.id.notification_time_desc, time);
            notification.contentView = contentView;
            Class<?> homeActClass = null;
            try {
                // The home activity is looked up by name for the tap intent, and REORDER_TO_FRONT
                // brings a running instance forward instead of starting a new one.
                homeActClass = Class.forName("com.ixtano.gbz.app.HomeActivity");
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
            Intent intent = new Intent(context, homeActClass);
            intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            notification.contentIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
            // The EShake ordinal is the notification id, so each shake replaces the previous shake
            // notification and leaves TimerService's EClean one alone.
            NotificationManager notificationManager = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            // 显示Notification
            notificationManager.notify(NotificationServcieImpl.NotificationType.EShake.ordinal(), notification);
        }
    }

}
