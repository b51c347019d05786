package com.ixtano.gbz.standin;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.IInterface;
import android.os.RemoteException;

import com.ixtano.gbz.data.NotifyInfoItemParcel;
import com.ixtano.gbz.service.INotifyIntercept;
import com.ixtano.gbz.service.INotifyWatch;
import com.ixtano.gbz.service.notification.NotifyInterceptManager;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the notification intercept service that the boot script injects into the system
 * process of a rooted phone (the injected code, raw/loader and assets/classes.zip, does not ship
 * with the sources). It is the system side of INotifyIntercept: it holds the intercepted uids, the
 * on/off switch and the app's INotifyWatch, and it is where apps' notifications are posted.
 *
 * Under Robolectric there are no other apps, so a test (or the start) posts a notification "as
 * another package" with {@link #post}. A notification is intercepted when the switch is on and
 * its uid is in the list: it is then not shown. Otherwise it is shown through the
 * NotificationManager, with the package as the tag (so the shadow records it under (pkg, id)).
 * Either way the watch is told, with intercepted 1 or 0, which is what the app logs. Cancels go
 * through the NotificationManager for the notifications posted here, and every cancel request is
 * recorded in {@link #cancels}.
 *
 * How it gets there: as on a phone, at boot. The root-shell stand-in (RootTools) calls
 * {@link #install} when it is sent the boot script's loader line, which MainService sends on
 * BOOT_COMPLETED; without root nothing installs it.
 *
 * How the app finds it: NotifyInterceptManager calls the hidden ServiceManager.getService(
 * NotifyInterceptManager.SERVICE_NAME), as on a phone. Robolectric's ServiceManager shadow drops
 * addService, but answers getService from its own registry, ShadowServiceManager.addBinderService,
 * so {@link #install} registers the stand-in there (by reflection, since Robolectric is only on the
 * test class path). The binder handed out then carries this object as its local interface, so
 * INotifyIntercept.Stub.asInterface returns it and calls are direct.
 */
public class NotifyInterceptSystemService extends INotifyIntercept.Stub {

	private static NotifyInterceptSystemService sInstance;

	private Context mContext;

	private int[] mUids;

	private boolean mEnabled;

	private INotifyWatch mWatch;

	/** Notifications shown through this service and not cancelled yet: package to ids. */
	private final Map<String, Set<Integer>> mPosted = new LinkedHashMap<String, Set<Integer>>();

	/** Every cancel asked for, in order: "pkg/id", or "pkg/*" for all of a package. */
	public final List<String> cancels = Collections.synchronizedList(new ArrayList<String>());

	private NotifyInterceptSystemService(Context context) {
		mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	/**
	 * Makes the service reachable for the app and returns it. The registry outlives a test (as the
	 * app's NotifyInterceptManager singleton does), so a later call returns the same service, reset
	 * to a fresh boot: no uids, switch off, nothing posted. The watch the app registered is kept.
	 */
	public static synchronized NotifyInterceptSystemService install(Context context) {
		if (sInstance == null) {
			sInstance = new NotifyInterceptSystemService(context);
			try {
				Class<?> shadow = Class.forName("org.robolectric.shadows.ShadowServiceManager");
				Method add = shadow.getMethod("addBinderService", String.class, Class.class, IInterface.class);
				add.invoke(null, NotifyInterceptManager.SERVICE_NAME, INotifyIntercept.class, sInstance);
			} catch (Exception e) {
				sInstance = null;
				throw new IllegalStateException("cannot register the intercept service", e);
			}
		} else {
			sInstance.reset(context);
		}
		return sInstance;
	}

	private synchronized void reset(Context context) {
		mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		mUids = null;
		mEnabled = false;
		mPosted.clear();
		cancels.clear();
	}

	private NotificationManager getNotificationManager() {
		return (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/**
	 * Posts a notification with this text and icon as package pkg (app uid uid) and returns whether
	 * it was shown (false: intercepted).
	 */
	public boolean post(String pkg, int uid, int id, String text, int icon) {
		Notification notification = new Notification(icon, text, System.currentTimeMillis());
		return post(pkg, uid, id, notification);
	}

	/**
	 * Posts the notification as package pkg (app uid uid) and returns whether it was shown (false:
	 * intercepted). The watch is told either way.
	 */
	public boolean post(String pkg, int uid, int id, Notification notification) {
		boolean intercepted;
		INotifyWatch watch;
		synchronized (this) {
			intercepted = mEnabled && contains(mUids, uid);
			if (!intercepted) {
				getNotificationManager().notify(pkg, id, notification);
				Set<Integer> ids = mPosted.get(pkg);
				if (ids == null) {
					ids = new LinkedHashSet<Integer>();
					mPosted.put(pkg, ids);
				}
				ids.add(id);
			}
			watch = mWatch;
		}
		if (watch != null) {
			NotifyInfoItemParcel info = new NotifyInfoItemParcel();
			info.setPackageName(pkg);
			info.setFlages(notification.flags);
			info.setMessageTime(System.currentTimeMillis());
			info.setMessageContent(notification.tickerText != null ? notification.tickerText.toString() : null);
			info.setIcon(notification.icon);
			info.setNotifyId(id);
			info.setIntercepted((byte) (intercepted ? 1 : 0));
			try {
				watch.onNotify(info);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return !intercepted;
	}

	private static boolean contains(int[] uids, int uid) {
		if (uids != null) {
			for (int u : uids) {
				if (u == uid) {
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public synchronized void setInterceptUids(int[] uids) throws RemoteException {
		mUids = uids == null ? null : uids.clone();
	}

	@Override
	public synchronized int[] getInterceptUids() throws RemoteException {
		return mUids == null ? null : mUids.clone();
	}

	@Override
	public synchronized void enableIntercept(boolean enable) throws RemoteException {
		mEnabled = enable;
	}

	@Override
	public synchronized boolean getInterceptState() throws RemoteException {
		return mEnabled;
	}

	@Override
	public synchronized void setINotifyWatch(INotifyWatch watch) throws RemoteException {
		mWatch = watch;
	}

	@Override
	public synchronized void cancelNotification(String pkg, int id) throws RemoteException {
		cancels.add(pkg + "/" + id);
		Set<Integer> ids = mPosted.get(pkg);
		if (ids != null && ids.remove(id)) {
			getNotificationManager().cancel(pkg, id);
		}
	}

	@Override
	public synchronized void cancelAllNotifications(String pkg) throws RemoteException {
		cancels.add(pkg + "/*");
		Set<Integer> ids = mPosted.remove(pkg);
		if (ids != null) {
			for (Iterator<Integer> it = ids.iterator(); it.hasNext();) {
				getNotificationManager().cancel(pkg, it.next());
			}
		}
	}
}
