package com.ixtano.gbz.service.notification;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.os.RemoteException;

import com.ixtano.gbz.SQLHelper.SqlDataInstance;
import com.ixtano.gbz.data.NotifyInfoItem;
import com.ixtano.gbz.data.NotifyInfoItemParcel;
import com.ixtano.gbz.service.INotifyIntercept;
import com.ixtano.gbz.service.INotifyWatch;
import com.ixtano.gbz.util.RootExecUtil;

import java.lang.reflect.Method;

/**
 * 通知拦截管理: the app's side of the notification intercept service that the boot script injects
 * into the system on a rooted phone. It finds that service's binder, hands it the watch that logs
 * every posted notification to the notify table, and wraps its calls (uids, switch, cancels),
 * swallowing RemoteException. Without root or injection every call is a no-op and the getters
 * answer "off".
 */
public class NotifyInterceptManager {

	/**
	 * Name under which the injected intercept service registers its binder with the system's
	 * ServiceManager.
	 */
	public static final String SERVICE_NAME = "gbz_notify_intercept";

	private static NotifyInterceptManager instance = null;

	private Context mContext;

	private INotifyIntercept mNotifyIntercept;

	private volatile boolean isInited = false;

	private volatile boolean isRooted = false;

	/**
	 * The running accessibility logger (NotifiLogService), or null when it is not running.
	 */
	private Object mInterceptTask;

	/**
	 * Called by the system side for every notification an app posts, intercepted or not.
	 */
	private INotifyWatch.Stub mNotifyWatch = new INotifyWatch.Stub() {

		@Override
		public void onNotify(NotifyInfoItemParcel info) throws RemoteException {
			if (info != null) {
				insertNotifyInfo(info);
			}
		}
	};

	private NotifyInterceptManager(Context context) {
		mContext = context.getApplicationContext();
	}

	/**
	 * The first call starts init on a worker thread; isInited() tells when it is done.
	 */
	public static synchronized NotifyInterceptManager getInstance(Context context) {
		if (instance == null) {
			instance = new NotifyInterceptManager(context);
			instance.init();
		}
		return instance;
	}

	/**
	 * The root check may wait on su, so it runs off the UI thread, followed by the binder lookup.
	 */
	private void init() {
		new Thread() {
			@Override
			public void run() {
				try {
					isRooted = RootExecUtil.isRootAvailable();
				} catch (Exception e) {
					e.printStackTrace();
					isRooted = false;
				}
				connect();
				isInited = true;
			}
		}.start();
	}

	/**
	 * Looks the injected service up and registers the watch with it. Leaves mNotifyIntercept null
	 * when the service is not there (not injected yet, or not rooted).
	 */
	private synchronized INotifyIntercept connect() {
		if (mNotifyIntercept == null) {
			INotifyIntercept intercept = INotifyIntercept.Stub.asInterface(getService(SERVICE_NAME));
			if (intercept != null) {
				try {
					intercept.setINotifyWatch(mNotifyWatch);
					mNotifyIntercept = intercept;
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		}
		return mNotifyIntercept;
	}

	/**
	 * android.os.ServiceManager is hidden from the SDK, so it is called by reflection.
	 */
	private static IBinder getService(String name) {
		try {
			Class<?> serviceManager = Class.forName("android.os.ServiceManager");
			Method getService = serviceManager.getMethod("getService", String.class);
			return (IBinder) getService.invoke(null, name);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Stores one notification in the notify table, with the app's name, uid and system/user flag
	 * taken from the PackageManager. Used by the watch and by NotifiLogService.
	 */
	void insertNotifyInfo(NotifyInfoItem item) {
		PackageManager pm = mContext.getPackageManager();
		String pkg = item.getPackageName();
		item.setAppName(pkg);
		item.setFlage("user");
		try {
			ApplicationInfo info = pm.getApplicationInfo(pkg, 0);
			item.setAppName(info.loadLabel(pm).toString());
			item.setUid(info.uid);
			if ((info.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
				item.setFlage("system");
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		SqlDataInstance.getInstance(mContext).InsertNotifyInfoItem(item);
	}

	public boolean isInited() {
		return isInited;
	}

	public boolean isRooted() {
		return isRooted;
	}

	/**
	 * True when the injected intercept service is reachable.
	 */
	public boolean isInjected() {
		return getNotifyIntercept() != null;
	}

	/**
	 * The intercept service, or null when it is not injected. A missing service is looked up
	 * again on each call, since the boot script may inject it after the app has started.
	 */
	public INotifyIntercept getNotifyIntercept() {
		if (mNotifyIntercept == null) {
			return connect();
		}
		return mNotifyIntercept;
	}

	/**
	 * The intercepted uids, or null when the service is not there or has none.
	 */
	public int[] getInterceptUids() {
		INotifyIntercept intercept = getNotifyIntercept();
		if (intercept != null) {
			try {
				return intercept.getInterceptUids();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	public int getInterceptUidsLength() {
		int[] uids = getInterceptUids();
		return uids == null ? 0 : uids.length;
	}

	public void setInterceptUids(int[] uids) {
		INotifyIntercept intercept = getNotifyIntercept();
		if (intercept != null) {
			try {
				intercept.setInterceptUids(uids);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Turns interception on or off. Returns false when the service is not there or the call
	 * failed.
	 */
	public boolean enableIntercept(boolean enable) {
		INotifyIntercept intercept = getNotifyIntercept();
		if (intercept != null) {
			try {
				intercept.enableIntercept(enable);
				return true;
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	public boolean getInterceptState() {
		INotifyIntercept intercept = getNotifyIntercept();
		if (intercept != null) {
			try {
				return intercept.getInterceptState();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	/**
	 * Cancels every live notification of each package.
	 */
	public void cancelAllNotifications(String[] pkgs) {
		INotifyIntercept intercept = getNotifyIntercept();
		if (intercept != null && pkgs != null) {
			try {
				for (String pkg : pkgs) {
					intercept.cancelAllNotifications(pkg);
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Cancels the package's notifications with these ids.
	 */
	public void cancelNotification(String pkg, int[] ids) {
		INotifyIntercept intercept = getNotifyIntercept();
		if (intercept != null && ids != null) {
			try {
				for (int id : ids) {
					intercept.cancelNotification(pkg, id);
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Marks the accessibility logger as running (the service itself) or not running (null).
	 */
	public void setInterceptTask(Object task) {
		mInterceptTask = task;
	}
}
