/*
 * Posts and cancels the main service's status bar notes through the system NotificationManager.
 * Each posting method chooses a NotificationType, a layout, two icons, text from a string resource
 * and flags, then hands them to showNotification. The matching cancel method removes the note by
 * the same type. Both the notification id and the PendingIntent request code come from the type's
 * ordinal. Posting a type again therefore replaces its note instead of adding another, and
 * reordering the enum changes every id.
 */
package com.ixtano.gbz.service.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.ixtano.gbz.R;
import com.ixtano.gbz.app.HomeActivity;
import com.ixtano.gbz.app.TrafficManagerActivity;

import java.util.Date;

public class NotificationServcieImpl implements INotificationService {

	/**
	 * The ordinal of each type is its notification id.
	 */
	public enum NotificationType {
		/**
		 * EClean and EShake are only cancelled here, so the code posting those notes must use
		 * ordinals 4 and 5 for these cancels to find them.
		 */
		ECharging, ELowPower, EFullPower, ECallWithCharging, EClean, EShake, ETraffic
	}

	private Context mContext = null;

	private NotificationManager mNotificationManager = null;

	public NotificationServcieImpl(Context context) {
		mContext = context;
		mNotificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/**
	 * Builds a note the same way as TimerService: status icon and ticker, then a content view
	 * with the large icon and the text. Tapping it opens actClass.
	 */
	private void showNotification(NotificationType type, int layoutId, int icon32,
			int icon, String desc, int flags, Class<?> actClass) {
		long when = System.currentTimeMillis();
		// icon32 becomes the small status bar icon, and desc also serves as the ticker text.
		Notification notification = new Notification(icon32, desc, when);
		// The flags are ORed onto the defaults, so callers add flags such as FLAG_ONGOING_EVENT or
		// FLAG_AUTO_CANCEL without clearing any.
		notification.flags |= flags;
		RemoteViews contentView = new RemoteViews(mContext.getPackageName(), layoutId);
		contentView.setImageViewResource(R.id.notification_image, icon);
		contentView.setTextViewText(R.id.notification_text_desc, desc);
		// Only the plain notification layout gets the time line; the traffic layout receives just
		// the image and the text.
		if (layoutId == R.layout.notification) {
			String time = mContext.getString(R.string.notification_time);
			Date date = new Date();
			// Fills the format with the hour and then the minute of the local time, for example 14
			// and 7 at 14:07.
			time = String.format(time, date.getHours(), date.getMinutes());
			contentView.setTextViewText(R.id.notification_time_desc, time);
		}
		notification.contentView = contentView;
		Intent intent = new Intent(mContext, actClass);
		// REORDER_TO_FRONT brings an existing instance of the activity forward instead of stacking
		// a new one.
		intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		// Using the ordinal as the request code keeps each type's PendingIntent distinct, even
		// though several types open HomeActivity with an equal intent.
		notification.contentIntent = PendingIntent.getActivity(mContext, type.ordinal(), intent, PendingIntent.FLAG_IMMUTABLE);
		mNotificationManager.notify(type.ordinal(), notification);
	}

	private void cancel(NotificationType type) {
		mNotificationManager.cancel(type.ordinal());
	}

	@Override
	public void chargingNotification(int level) {
		// Stays while charging; MainService cancels it when the charger is removed.
		String desc = String.format(mContext.getString(R.string.notification_charging_desc), level);
		showNotification(NotificationType.ECharging, R.layout.notification,
				R.drawable.notification_charging_icon32, R.drawable.notification_charging_icon,
				desc, Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR, HomeActivity.class);
	}

	@Override
	public void cancelChargingNotification() {
		cancel(NotificationType.ECharging);
	}

	@Override
	public void lowPowerNotification(int level) {
		String desc = String.format(mContext.getString(R.string.notification_low_power_desc), level);
		// Auto cancel removes the note once it is tapped; cancelLowPowerNotification removes it
		// without a tap.
		showNotification(NotificationType.ELowPower, R.layout.notification,
				R.drawable.notify_loss_battry32, R.drawable.notify_loss_battry,
				desc, Notification.FLAG_AUTO_CANCEL, HomeActivity.class);
	}

	@Override
	public void cancelLowPowerNotification() {
		cancel(NotificationType.ELowPower);
	}

	@Override
	public void fullPowerNotification() {
		String desc = mContext.getString(R.string.notification_full_charging_desc);
		showNotification(NotificationType.EFullPower, R.layout.notification,
				R.drawable.notification_full_power_icon32, R.drawable.notification_full_power_icon,
				desc, Notification.FLAG_AUTO_CANCEL, HomeActivity.class);
	}

	@Override
	public void cancelFullPowerNotification() {
		cancel(NotificationType.EFullPower);
	}

	@Override
	public void callWithChargingNotification() {
		String desc = mContext.getString(R.string.notification_call_with_charging_desc);
		showNotification(NotificationType.ECallWithCharging, R.layout.notification,
				R.drawable.notification_call_with_charging_icon32,
				R.drawable.notification_call_with_charging_icon,
				desc, Notification.FLAG_AUTO_CANCEL, HomeActivity.class);
	}

	@Override
	public void cancelCallWithChargingNotification() {
		cancel(NotificationType.ECallWithCharging);
	}

	@Override
	public void cancelAutoOptimizationNotification() {
		cancel(NotificationType.EClean);
	}

	@Override
	public void cancelShakeNotification() {
		cancel(NotificationType.EShake);
	}

	@Override
	public void trafficManageNotification(String dayTraffic, String monthTraffic) {
		// Refreshed on every traffic count while counting is on.
		String desc = String.format(mContext.getString(R.string.notification_flow_statistics_desc),
				dayTraffic, monthTraffic);
		// FLAG_ONLY_ALERT_ONCE stops each repost under the same id from alerting again.
		showNotification(NotificationType.ETraffic, R.layout.notification_traffic,
				R.drawable.notification_traffic_icon32, R.drawable.notification_traffic_icon,
				desc, Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR
						| Notification.FLAG_ONLY_ALERT_ONCE, TrafficManagerActivity.class);
	}

	@Override
	public void cancelMobileTrafficNotification() {
		cancel(NotificationType.ETraffic);
	}
}
