package com.ixtano.gbz;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.IBinder;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixtano.gbz.SQLHelper.SqlDataInstance;
import com.ixtano.gbz.app.MonitorSettingActivity;
import com.ixtano.gbz.app.NotifyAppActivity;
import com.ixtano.gbz.app.OptimizationClearActivity;
import com.ixtano.gbz.app.TrafficManagerActivity;
import com.ixtano.gbz.data.BatteryDataProvider;
import com.ixtano.gbz.data.InstallNeedItem;
import com.ixtano.gbz.data.SoftRecommendItem;
import com.ixtano.gbz.service.MainService;
import com.ixtano.gbz.service.MainServiceImpl;
import com.ixtano.gbz.service.ScreenListen;
import com.ixtano.gbz.service.SensorListener;
import com.ixtano.gbz.service.SharedPreferenceListener;
import com.ixtano.gbz.service.SharedPreferenceListenerTraffic;
import com.ixtano.gbz.service.UpdateDataSource.UpdateDataSourceImpl;
import com.ixtano.gbz.service.InstallNeed.XMLUpdateServiceImpl;
import com.ixtano.gbz.service.SoftRecommend.XMLUpdateServiceImpl_soft;
import com.ixtano.gbz.service.autoUpdate.AutoUpdateServiceImpl;
import com.ixtano.gbz.service.battery.BatteryServiceImpl;
import com.ixtano.gbz.service.traffic.TrafficManagerServiceImpl;
import com.ixtano.gbz.service.INotifyIntercept;
import com.ixtano.gbz.service.notification.NotifyInterceptManager;
import com.ixtano.gbz.standin.NotifyInterceptSystemService;
import com.ixtano.gbz.util.AudioUtil;
import com.ixtano.gbz.util.PublicConstant;
import com.ixtano.roottool.RootTools;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * The host's part of a run under Robolectric: the device state a phone would have (battery,
 * memory and each process's share, storage, phone ids, display and sound settings, playable
 * media), and what the system does with the app's own requests (started services are created and
 * bound, started activities are launched).
 */
public final class AppHost {

	public static final long MB = 1024L * 1024L;

	public final Application app = RuntimeEnvironment.getApplication();
	public final Map<Class<?>, ServiceController<? extends Service>> services = new HashMap<>();
	public final List<ActivityController<? extends Activity>> activities = new ArrayList<>();

	public AppHost() {
		freshProcess();
		ShadowMediaPlayer.setMediaInfoProvider(
				(DataSource ds) -> new ShadowMediaPlayer.MediaInfo(500, 0));
		setBattery(80, BatteryManager.BATTERY_STATUS_DISCHARGING, 0);
		long total = deviceTotalRam();
		setMemory(total, total * 2 / 5);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 4096, 1024, 1024);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 8192, 6144, 6144);
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mobile = network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_EDGE, "MOBILE", "EDGE", false);
		NetworkInfo wifi = network(ConnectivityManager.TYPE_WIFI, 0, "WIFI", "", true);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
		shadowOf(cm).setActiveNetworkInfo(wifi);
		TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setDeviceId("860000000000001");
		shadowOf(tm).setSubscriberId("460000000000001");
		tm.setDataEnabled(true);
		// This app's own process, the one Robolectric lists as running, uses 21 MB.
		ShadowProcessMemory.reset();
		ShadowProcessMemory.setPss(android.os.Process.myPid(), 21 * 1024);
		Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 102);
		Settings.System.putInt(app.getContentResolver(), Settings.System.HAPTIC_FEEDBACK_ENABLED, 1);
		Settings.System.putInt(app.getContentResolver(), Settings.System.DTMF_TONE_WHEN_DIALING, 1);
	}

	/**
	 * Each test is a new start of the app, but the app's classes stay loaded between tests: their
	 * static state is cleared as a new process would have it.
	 */
	public static void freshProcess() {
		Object[][] statics = {
				{ SensorListener.class, "mInstance", null }, { ScreenListen.class, "mInstance", null },
				{ AudioUtil.class, "mInstance", null }, { BatteryDataProvider.class, "mInstance", null },
				{ BatteryServiceImpl.class, "mInstance", null }, { SharedPreferenceListener.class, "mInstance", null },
				{ SharedPreferenceListenerTraffic.class, "mInstance", null },
				{ SqlDataInstance.class, "instance", null }, { SqlDataInstance.class, "cacheMap", null },
				{ SqlDataInstance.class, "appUnInstallMap", null },
				{ NotifyInterceptManager.class, "instance", null }, { PublicConstant.class, "instance", null },
				{ PublicConstant.class, "mMainService", null }, { PublicConstant.class, "AppList", null },
				{ AutoUpdateServiceImpl.class, "mInstance", null }, { UpdateDataSourceImpl.class, "mInstance", null },
				{ XMLUpdateServiceImpl.class, "mInstance", null }, { XMLUpdateServiceImpl_soft.class, "mInstance", null },
				{ OptimizationClearActivity.class, "currentPage", 0 }, { NotifyAppActivity.class, "currentPage", 0 },
				{ NotifyAppActivity.class, "currentLineLeft", 0 }, { TrafficManagerActivity.class, "currentPage", 0 },
				{ MonitorSettingActivity.class, "currentPage", 0 } };
		for (Object[] field : statics) {
			ReflectionHelpers.setStaticField((Class<?>) field[0], (String) field[1], field[2]);
		}
		for (String field : new String[] { "mBootAccelerateService", "mOptimizationService", "mPmService",
				"mNotificationService", "mRunntimeService", "mAutoUpdateService", "mClearCacheService" }) {
			ReflectionHelpers.setStaticField(MainServiceImpl.class, field, null);
		}
		InstallNeedItem.isNeedUpdate = false;
		SoftRecommendItem.isNeedUpdate = false;
		RootTools.commands.clear();
		System.clearProperty("roottools.noroot");
	}

	/**
	 * The app's process ends after a test, as when the system kills it: its activities close (Home's
	 * refresh timer with them) and MainService's traffic counting stops, so that no work of theirs
	 * posts into the next test.
	 */
	public void end() throws InterruptedException {
		for (ActivityController<? extends Activity> c : activities) {
			if (!c.get().isDestroyed()) {
				c.pause().stop().destroy();
			}
		}
		ServiceController<? extends Service> main = services.get(MainService.class);
		TrafficManagerServiceImpl traffic = main == null ? null
				: ReflectionHelpers.getField(main.get(), "mITrafficManagerService");
		if (traffic != null) {
			traffic.stopNotification();
			Thread counting = ReflectionHelpers.getField(traffic, "trafficThread");
			if (counting != null) {
				counting.interrupt();
				counting.join(30000);
			}
		}
		// a refresh sample still being taken posts when it is done
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end && Thread.getAllStackTraces().keySet().stream()
				.anyMatch(t -> t.getName().startsWith("Timer-") && t.getState() == Thread.State.RUNNABLE)) {
			Thread.sleep(10);
		}
	}

	/** A network as the device reports it. */
	public static NetworkInfo network(int type, int subtype, String typeName, String subtypeName, boolean connected) {
		NetworkInfo info = ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED
				: NetworkInfo.DetailedState.DISCONNECTED, type, subtype, true, connected);
		ReflectionHelpers.setField(info, "mTypeName", typeName);
		ReflectionHelpers.setField(info, "mSubtypeName", subtypeName);
		return info;
	}

	/** A battery broadcast as the system sends it (sticky). */
	public void setBattery(int level, int status, int plugged) {
		Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED);
		battery.putExtra(BatteryManager.EXTRA_LEVEL, level);
		battery.putExtra(BatteryManager.EXTRA_SCALE, 100);
		battery.putExtra(BatteryManager.EXTRA_STATUS, status);
		battery.putExtra(BatteryManager.EXTRA_PLUGGED, plugged);
		battery.putExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_GOOD);
		battery.putExtra(BatteryManager.EXTRA_VOLTAGE, 3900);
		battery.putExtra(BatteryManager.EXTRA_TEMPERATURE, 300);
		battery.putExtra(BatteryManager.EXTRA_TECHNOLOGY, "Li-ion");
		battery.putExtra(BatteryManager.EXTRA_PRESENT, true);
		app.sendStickyBroadcast(battery);
	}

	/** The app reads the total from /proc/meminfo, so the device's free memory is set against it. */
	public static long deviceTotalRam() {
		try {
			for (String line : java.nio.file.Files.readAllLines(new File("/proc/meminfo").toPath())) {
				if (line.startsWith("MemTotal:")) {
					return Long.parseLong(line.replaceAll("[^0-9]", "")) * 1024L;
				}
			}
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		throw new IllegalStateException("no MemTotal in /proc/meminfo");
	}

	public void setMemory(long total, long avail) {
		ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		mi.totalMem = total;
		mi.availMem = avail;
		mi.threshold = 64 * MB;
		shadowOf(am).setMemoryInfo(mi);
	}

	/** A call's state as the system reports it: to the phone-state listeners, then in a broadcast. */
	public void setCallState(int state) {
		TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setCallState(state);
		String[] extra = { TelephonyManager.EXTRA_STATE_IDLE, TelephonyManager.EXTRA_STATE_RINGING,
				TelephonyManager.EXTRA_STATE_OFFHOOK };
		app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
				.putExtra(TelephonyManager.EXTRA_STATE, extra[state]));
		pump();
	}

	/** Runs the main looper, creates the services the app started and hands out their binders. */
	public void pump() {
		for (int round = 0; round < 20; round++) {
			ShadowLooper.idleMainLooper();
			Intent started = shadowOf(app).getNextStartedService();
			if (started == null) {
				return;
			}
			startService(started);
		}
	}

	/**
	 * The phone's boot, 45 s long: then the app's process starts (MainApplication binds
	 * MainService, which is created), and the system sends BOOT_COMPLETED to the manifest's
	 * receivers; the services they start are created.
	 */
	public void boot() {
		ShadowSystemClock.advanceBy(45, java.util.concurrent.TimeUnit.SECONDS);
		pump();
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		pump();
	}

	/** The intercept service that the boot script's loader put into the system, or null. */
	public static NotifyInterceptSystemService interceptService() {
		return (NotifyInterceptSystemService) INotifyIntercept.Stub.asInterface(
				android.os.ServiceManager.getService(NotifyInterceptManager.SERVICE_NAME));
	}

	@SuppressWarnings("unchecked")
	public <T extends Service> T startService(Intent intent) {
		try {
			Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
			ServiceController<T> controller = (ServiceController<T>) services.get(cls);
			if (controller == null) {
				controller = Robolectric.buildService(cls, intent).create();
				services.put(cls, controller);
				if (cls == MainService.class) {
					bindMainService((MainService) (Service) controller.get(), intent);
				}
			}
			controller.withIntent(intent).startCommand(0, 1);
			ShadowLooper.idleMainLooper();
			return controller.get();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** What the system does once MainService runs: binds every connection to it and lists it. */
	private void bindMainService(MainService service, Intent intent) {
		ComponentName cn = new ComponentName(app, MainService.class);
		IBinder binder = service.onBind(intent);
		shadowOf(app).setComponentNameAndServiceForBindService(cn, binder);
		for (ServiceConnection conn : shadowOf(app).getBoundServiceConnections()) {
			conn.onServiceConnected(cn, binder);
		}
		ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
		info.service = cn;
		info.process = app.getPackageName();
		info.pid = android.os.Process.myPid();
		List<ActivityManager.RunningServiceInfo> running = new ArrayList<>();
		running.add(info);
		shadowOf(am).setServices(running);
	}

	public MainService mainService() {
		if (!services.containsKey(MainService.class)) {
			startService(new Intent(app, MainService.class));
		}
		return (MainService) services.get(MainService.class).get();
	}

	@SuppressWarnings("unchecked")
	public <T extends Activity> T launch(Intent intent) {
		try {
			Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
			ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
			activities.add(controller);
			pump();
			return controller.get();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Launches the activity that the app last started, as the system would. */
	public <T extends Activity> T followStartedActivity() {
		Intent next = shadowOf(app).getNextStartedActivity();
		if (next == null) {
			throw new AssertionError("no activity was started");
		}
		return launch(next);
	}

	/** The activity the app started last, without launching it. */
	public Intent nextStartedActivity() {
		return shadowOf(app).getNextStartedActivity();
	}

	/** A finger's tap on a view: down, then up, as the touch screen delivers them. */
	public void tap(View view) {
		int[] at = new int[2];
		view.getLocationOnScreen(at);
		long now = android.os.SystemClock.uptimeMillis();
		float x = view.getWidth() / 2f;
		float y = view.getHeight() / 2f;
		android.view.MotionEvent down = android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, x, y, 0);
		android.view.MotionEvent up = android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_UP, x, y, 0);
		view.dispatchTouchEvent(down);
		view.dispatchTouchEvent(up);
		pump();
	}

	public void advance(long millis) {
		ShadowLooper.idleMainLooper(millis, java.util.concurrent.TimeUnit.MILLISECONDS);
		pump();
	}

	/** Lets the app's own threads run for a while (real time), running the main looper meanwhile. */
	public void settle(long realMillis) {
		long end = System.currentTimeMillis() + realMillis;
		waitFor(() -> System.currentTimeMillis() >= end, realMillis + 1000);
	}

	/** Waits (real time) for work on the app's own threads, running the main looper meanwhile. */
	public void waitFor(BooleanSupplier done, long timeoutMillis) {
		long end = System.currentTimeMillis() + timeoutMillis;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out after " + timeoutMillis + " ms");
			}
			ShadowLooper.idleMainLooper();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
		pump();
	}

	public static void screenshot(Activity activity, File out) throws IOException {
		View root = activity.getWindow().getDecorView();
		int w = root.getWidth() > 0 ? root.getWidth() : 480;
		int h = root.getHeight() > 0 ? root.getHeight() : 800;
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		out.getParentFile().mkdirs();
		try (FileOutputStream fos = new FileOutputStream(out)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
		}
	}

	/** The texts shown in a view tree, in layout order. */
	public static List<String> texts(View view) {
		List<String> out = new ArrayList<>();
		collect(view, out);
		return out;
	}

	private static void collect(View view, List<String> out) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), out);
			}
		}
	}
}
