package com.ixtano.gbz.service.notification;

import android.accessibilityservice.AccessibilityService;
import android.app.Notification;
import android.content.Intent;
import android.os.Parcelable;
import android.view.accessibility.AccessibilityEvent;

import com.ixtano.gbz.data.NotifyInfoItem;

import java.util.List;

/**
 * 通知记录服务: an accessibility service that logs the notifications apps post into the notify table
 * (intercepted = 0), for phones where the intercept service is not injected. The person turns it on
 * in the system's accessibility settings. When the intercept service is injected, its watch logs
 * every notification instead, so this service stays quiet to avoid logging one twice.
 */
public class NotifiLogService extends AccessibilityService {

	@Override
	protected void onServiceConnected() {
		super.onServiceConnected();
		NotifyInterceptManager.getInstance(this).setInterceptTask(this);
	}

	@Override
	public void onAccessibilityEvent(AccessibilityEvent event) {
		if (event.getEventType() != AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED) {
			return;
		}
		// Toasts raise the same event type without a Notification; only notifications are logged.
		Parcelable data = event.getParcelableData();
		if (!(data instanceof Notification) || event.getPackageName() == null) {
			return;
		}
		NotifyInterceptManager manager = NotifyInterceptManager.getInstance(this);
		if (manager.isInjected()) {
			return;
		}
		Notification notification = (Notification) data;

		NotifyInfoItem item = new NotifyInfoItem();
		item.setPackageName(event.getPackageName().toString());
		item.setMessageContent(getContent(event, notification));
		item.setMessageTime(System.currentTimeMillis());
		item.setIcon(notification.icon);
		item.setFlages(notification.flags);
		// The event does not carry the notification's id.
		item.setNotifyId(0);
		item.setIntercepted((byte) 0);
		manager.insertNotifyInfo(item);
	}

	/**
	 * The ticker text, else the event's text, else the notification's content text.
	 */
	private String getContent(AccessibilityEvent event, Notification notification) {
		if (notification.tickerText != null) {
			return notification.tickerText.toString();
		}
		List<CharSequence> texts = event.getText();
		if (texts != null && !texts.isEmpty()) {
			StringBuilder sb = new StringBuilder();
			for (CharSequence text : texts) {
				if (text != null) {
					sb.append(text);
				}
			}
			if (sb.length() > 0) {
				return sb.toString();
			}
		}
		if (notification.extras != null) {
			CharSequence text = notification.extras.getCharSequence(Notification.EXTRA_TEXT);
			if (text != null) {
				return text.toString();
			}
		}
		return "";
	}

	@Override
	public void onInterrupt() {
	}

	@Override
	public boolean onUnbind(Intent intent) {
		NotifyInterceptManager.getInstance(this).setInterceptTask(null);
		return super.onUnbind(intent);
	}
}
