/*
 * Drives the app's boot-start list, app manager and battery-saving screens under Robolectric, the
 * way a user would, and checks what they show and what they change on the device. Each test builds
 * a fresh AppHost in setUp, installs fake packages into the host's package manager, launches a
 * screen through a start helper that waits until its loaded text appears, then taps rows, buttons
 * and dialogs and asserts on texts, toasts, started intents, component states and recorded root
 * commands. The private helpers find rows by their visible text, tap views, confirm the latest
 * dialog and restart activities through their controllers.
 */
package com.ixtano.gbz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextSwitcher;
import android.widget.TextView;

import com.ixtano.gbz.app.BootAccelerateActivity;
import com.ixtano.gbz.app.PmManagerActivity;
import com.ixtano.gbz.app.SaveBatteryActivity;
import com.ixtano.gbz.control.WPBattery;
import com.ixtano.gbz.control.WPSwitch;
import com.ixtano.roottool.RootTools;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BootPmBatteryTest {

	/**
	 * Built anew for every test in setUp, so packages, toasts and started activities from one test
	 * are not read by the next.
	 */
	private AppHost host;
	/**
	 * Taken from the host's application, so packages installed here are the ones the screens under
	 * test list.
	 */
	private PackageManager pm;

	@Before
	public void setUp() {
		host = new AppHost();
		// Must follow the host's construction, since the package manager is read from the host's
		// application.
		pm = host.app.getPackageManager();
	}

	@After
	public void tearDown() throws InterruptedException {
		// Paired with the host built in setUp; it runs even when a test fails.
		host.end();
	}


	/** An installed package with a launcher activity. */
	private void installLauncherApp(String pkg, String label) {
		// Installed without a receiver, then given a Main activity with a MAIN/LAUNCHER filter, so
		// a launch intent resolves to this package; the hidden-page test expects that launch after
		// re-enabling.
		install(pkg, label, null, false);
		ComponentName main = new ComponentName(pkg, pkg + ".Main");
		shadowOf(pm).addActivityIfNotPresent(main);
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(pm).addIntentFilterForActivity(main, filter);
	}

	/** An installed package; with a receiver, one that takes BOOT_COMPLETED. */
	private ComponentName install(String pkg, String label, String receiver, boolean system) {
		ApplicationInfo ai = new ApplicationInfo();
		ai.packageName = pkg;
		// The label goes into both name and nonLocalizedLabel; the tests find rows by this label.
		ai.name = label;
		ai.nonLocalizedLabel = label;
		// FLAG_SYSTEM decides the group: SysThing stays off the boot list and Phone Service lands
		// under "System apps (".
		ai.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
		ai.enabled = true;
		ai.sourceDir = "/data/app/" + pkg + ".apk";
		ai.publicSourceDir = ai.sourceDir;
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		info.versionName = "1.0";
		info.applicationInfo = ai;
		shadowOf(pm).installPackage(info);
		// Without a receiver the package is only installed and null is returned.
		if (receiver == null) {
			return null;
		}
		ActivityInfo r = new ActivityInfo();
		r.packageName = pkg;
		r.name = receiver;
		r.applicationInfo = ai;
		r.nonLocalizedLabel = label;
		r.enabled = true;
		shadowOf(pm).addOrUpdateReceiver(r);
		ComponentName cn = new ComponentName(pkg, receiver);
		// This BOOT_COMPLETED filter is what puts the package on the boot screen; Mail and Alarm
		// get one, while Notes and Widget do not.
		shadowOf(pm).addIntentFilterForReceiver(cn, new IntentFilter(Intent.ACTION_BOOT_COMPLETED));
		return cn;
	}

	/**
	 * Looks only at direct children of a ViewGroup and returns the first whose texts contain an
	 * entry equal to text; for a list those are the rows laid out now, so collapsed group members
	 * are not found. No match, or a non-group view, throws an AssertionError listing every text
	 * seen.
	 */
	private static View rowWithText(View view, String text) {
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View child = ((ViewGroup) view).getChildAt(i);
				if (AppHost.texts(child).contains(text)) {
					return child;
				}
			}
		}
		throw new AssertionError(text + " not in " + AppHost.texts(view));
	}

	private static void clickRow(ExpandableListView list, String text) {
		View row = rowWithText(list, text);
		// The row's adapter position and id are passed to performItemClick, so the click reaches
		// the list's own item handling, which expands groups or opens the row's dialog.
		int pos = list.getPositionForView(row);
		list.performItemClick(row, pos, list.getItemIdAtPosition(pos));
	}

	/** The storage wheels advance one step a drawn frame: the screen draws them n times. */
	private static void drawWheels(Activity activity, int n) {
		// A 200 by 200 scratch bitmap; only the drawing's side effect of stepping the wheels
		// matters, and the pixels are discarded.
		android.graphics.Canvas canvas = new android.graphics.Canvas(
				android.graphics.Bitmap.createBitmap(200, 200, android.graphics.Bitmap.Config.ARGB_8888));
		for (int i = 0; i < n; i++) {
			activity.findViewById(R.id.WPWheel_phone).draw(canvas);
			activity.findViewById(R.id.WPWheel_sd).draw(canvas);
		}
	}

	private static String switcherText(Activity activity, int id) {
		TextSwitcher switcher = activity.findViewById(id);
		// The switcher's current view is the one on screen; the text is read from it after any
		// switch.
		return ((TextView) switcher.getCurrentView()).getText().toString();
	}

	private static void confirmDialog() {
		clickInDialog(R.id.comm_dialog_ok_btn);
	}

	private static void clickInDialog(int id) {
		// Uses the most recently shown dialog, so it must be called right after the step that
		// opens the confirm dialog.
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.getWindow().findViewById(id).performClick();
	}

	private static void tap(View v) {
		// Down and up at view-local (5, 5), 50 ms apart, sent straight to the view; unlike
		// host.tap it advances no clock, so callers advance themselves.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
	}

	/** Expands a list row and presses its edit button. */
	private void editRow(ExpandableListView list, String text) {
		// The first click expands the row; the 500 ms advance lets its child row lay out before
		// the edit button is looked up, and pump runs what the button posted.
		clickRow(list, text);
		host.advance(500);
		rowWithText(list, text).findViewById(R.id.app_edite_btn).performClick();
		host.pump();
	}

	private PmManagerActivity startPm() {
		// Started before the screen, which connects to it; without it the screen is left before
		// connecting, the case of the lifecycle test below.
		host.mainService();
		PmManagerActivity pmActivity = host.launch(new Intent(host.app, PmManagerActivity.class));
		TextView total = pmActivity.findViewById(R.id.pm_total_info);
		// The total line reads "system apps" only once the package list has loaded, so later
		// lookups see filled lists; the wait gives up after 10 s.
		host.waitFor(() -> total.getText().toString().contains("system apps"), 10000);
		host.advance(500);
		return pmActivity;
	}

	private void restart(Activity activity) {
		// Finds this activity's controller among those the host launched and walks it away and
		// back; if none matches, only the clock advances.
		for (ActivityController<? extends Activity> c : host.activities) {
			if (c.get() == activity) {
				c.pause().stop().restart().start().resume();
			}
		}
		host.advance(500);
	}

	/** The user opens the result drawer with a tap on its handle. */
	private void openDrawer(View page) {
		host.tap(page.findViewById(R.id.drawer_title));
		// The 1 s advance lets the drawer finish opening before its list is read.
		host.advance(1000);
	}

	private void openDrawer(Activity activity) {
		openDrawer(activity.getWindow().getDecorView());
	}

	private BootAccelerateActivity startBoot() {
		host.mainService();
		BootAccelerateActivity boot = host.launch(new Intent(host.app, BootAccelerateActivity.class));
		TextView desc = boot.findViewById(R.id.boot_accelerate_main_desc_text_view);
		// The description still holds its format placeholder while loading; once no "%" remains
		// the counts are in, and the drawer is opened so the list is laid out.
		host.waitFor(() -> !desc.getText().toString().contains("%"), 10000);
		openDrawer(boot);
		return boot;
	}

	@Test
	public void bootListShowsInstalledReceiversAndDisablesOneThroughRoot() {
		ComponentName alarm = install("com.example.alarm", "Alarm", "com.example.alarm.BootReceiver", false);
		install("com.example.mail", "Mail", "com.example.mail.OnBoot", false);
		install("com.android.systemthing", "SysThing", "com.android.systemthing.Boot", true);
		// Only the two user receivers count; the system one is left out, giving "2 apps".
		BootAccelerateActivity boot = startBoot();
		ExpandableListView list = boot.findViewById(R.id.wp_list);
		TextView desc = boot.findViewById(R.id.boot_accelerate_main_desc_text_view);
		assertEquals("2 apps start at boot, 0 are blocked", desc.getText().toString());
		// The stored boot time (default 300 s) counted up to 05:00.
		assertEquals("05", switcherText(boot, R.id.boot_time_minute_text_view_swi));
		assertEquals("00", switcherText(boot, R.id.boot_time_sec_text_view_swi));
		assertTrue(AppHost.texts(list).toString(), AppHost.texts(list).contains("Alarm"));
		assertFalse(AppHost.texts(list).contains("SysThing"));

		// Tapping an unblocked user row asks for confirmation; after OK the count falls to 1, the
		// receiver is disabled, and the first root command names the package/receiver pair.
		clickRow(list, "Alarm");
		confirmDialog();
		host.waitFor(() -> desc.getText().toString().startsWith("1 apps"), 5000);
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, pm.getComponentEnabledSetting(alarm));
		assertEquals("pm disable com.example.alarm/com.example.alarm.BootReceiver", RootTools.commands.get(0));
		assertEquals("Alarm will no longer start at boot.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void bootDisablesAllUserItemsThenReenablesOne() {
		ComponentName alarm = install("com.example.alarm", "Alarm", "com.example.alarm.BootReceiver", false);
		ComponentName mail = install("com.example.mail", "Mail", "com.example.mail.OnBoot", false);
		BootAccelerateActivity boot = startBoot();
		TextView desc = boot.findViewById(R.id.boot_accelerate_main_desc_text_view);

		// The bulk button blocks every user item at once: both components are disabled and the
		// toast counts 2.
		boot.findViewById(R.id.boot_accelerate_button).performClick();
		host.waitFor(() -> desc.getText().toString().startsWith("0 apps"), 5000);
		assertEquals("2 apps will no longer start at boot.", ShadowToast.getTextOfLatestToast());
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, pm.getComponentEnabledSetting(alarm));
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, pm.getComponentEnabledSetting(mail));

		ExpandableListView list = boot.findViewById(R.id.wp_list);
		// The blocked group's header carries its count, 2 here; expanding it lays out Mail so the
		// next click can find it.
		clickRow(list, "Blocked at boot (2)");
		host.advance(500);
		clickRow(list, "Mail");
		confirmDialog();
		host.waitFor(() -> desc.getText().toString().startsWith("1 apps"), 5000);
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, pm.getComponentEnabledSetting(mail));
		assertEquals("Mail will start at boot again.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void bootAndAppManagerLeftBeforeTheirServiceConnects() {
		host.mainService();
		// Built directly rather than through the host and taken through the whole lifecycle with
		// no clock advanced, so each screen is destroyed before any service connection can arrive;
		// the test passes if nothing throws.
		Robolectric.buildActivity(BootAccelerateActivity.class).create().start().resume().pause().stop().destroy();
		Robolectric.buildActivity(PmManagerActivity.class).create().start().resume().pause().stop().destroy();
	}

	@Test
	public void bootAccelerateTappedWhileTheListReloads() {
		install("com.example.alarm", "Alarm", "com.example.alarm.BootReceiver", false);
		BootAccelerateActivity boot = startBoot();
		// Index 0 is the boot screen, the only activity launched here; the restart starts a list
		// reload and the bulk button is tapped while it runs.
		host.activities.get(0).pause().stop().restart().start().resume();
		host.tap(boot.findViewById(R.id.boot_accelerate_button));
		// Passes once the reloaded adapter has its child data back after the bulk action.
		host.waitFor(() -> ((com.ixtano.gbz.control.WPList_ListAdapter) ReflectionHelpers.getField(boot, "mWPList_ListAdapter")).getChild() != null, 5000);
	}

	@Test
	public void bootWithoutRootToastsAndSendsNothing() {
		ComponentName alarm = install("com.example.alarm", "Alarm", "com.example.alarm.BootReceiver", false);
		// Set before the screen starts, so both the bulk button and a single row confirm end in
		// the no-root toast.
		System.setProperty("roottools.noroot", "true");
		BootAccelerateActivity boot = startBoot();
		boot.findViewById(R.id.boot_accelerate_button).performClick();
		host.pump();
		assertEquals("Root access is not available", ShadowToast.getTextOfLatestToast());

		// Cleared so the following wait sees only the toast from the row confirmation, not the one
		// from the bulk button.
		ShadowToast.reset();
		clickRow(boot.findViewById(R.id.wp_list), "Alarm");
		confirmDialog();
		host.waitFor(() -> ShadowToast.getTextOfLatestToast() != null, 5000);
		assertEquals("Root access is not available", ShadowToast.getTextOfLatestToast());
		// Nothing reached the root command list and the receiver keeps its default state.
		assertTrue(RootTools.commands.isEmpty());
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DEFAULT, pm.getComponentEnabledSetting(alarm));
	}

	@Test
	public void appManagerShowsUserAndSystemGroupsAndRowOpensAppDetails() {
		installLauncherApp("com.example.notes", "Notes");
		install("com.android.phoneservice", "Phone Service", null, true);
		PmManagerActivity pmActivity = startPm();
		// Eighty drawn frames give the storage wheels room to step to their final values before
		// the texts are read.
		drawWheels(pmActivity, 80);
		assertEquals("SD card storage", ((TextView) pmActivity.findViewById(R.id.pm_sd_info)).getText().toString());
		// Device storage from AppHost: phone 4 MB free of 16 MB, SD 24 MB free of 32 MB.
		assertEquals("Free: 4.0MB of 16.0MB", ((TextView) pmActivity.findViewById(R.id.phone_lastsize_txt)).getText().toString());
		assertEquals("Free: 24.0MB of 32.0MB", ((TextView) pmActivity.findViewById(R.id.sd_lastsize_txt)).getText().toString());
		View page = pmActivity.findViewById(R.id.viewpager);
		openDrawer(page);
		// The first pager page holds the installed-apps list; the second is the hidden page.
		ExpandableListView list = ((ViewGroup) ((ViewGroup) page).getChildAt(0)).findViewById(R.id.wp_list);
		List<String> texts = AppHost.texts(list);
		int userHead = indexStarting(texts, "User apps (");
		assertTrue(texts.toString(), userHead >= 0 && texts.indexOf("Notes") > userHead);
		// The system group starts collapsed; its header is found by prefix since it ends with a
		// count, and clicking it lays out Phone Service below it.
		clickRow(list, texts.get(indexStarting(texts, "System apps (")));
		host.advance(500);
		texts = AppHost.texts(list);
		assertTrue(texts.toString(), texts.indexOf("Phone Service") > indexStarting(texts, "System apps ("));

		// For a user app the edit button opens the system's app-details screen for its package,
		// and nothing else is started.
		editRow(list, "Notes");
		Intent details = host.nextStartedActivity();
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
		assertEquals(Uri.parse("package:com.example.notes"), details.getData());
		assertEquals(null, host.nextStartedActivity());
	}

	@Test
	public void systemAppUninstallThroughJniReportsItsResult() {
		install("com.android.phoneservice", "Phone Service", null, true);
		PmManagerActivity pmActivity = startPm();
		View page = pmActivity.findViewById(R.id.viewpager);
		openDrawer(page);
		ExpandableListView list = ((ViewGroup) ((ViewGroup) page).getChildAt(0)).findViewById(R.id.wp_list);
		clickRow(list, AppHost.texts(list).get(indexStarting(AppHost.texts(list), "System apps (")));
		host.advance(500);
		editRow(list, "Phone Service");
		// For a system app the edit button starts no activity; it opens a confirm dialog instead.
		assertEquals(null, host.nextStartedActivity());
		confirmDialog();
		host.waitFor(() -> ShadowToast.getTextOfLatestToast() != null, 5000);
		// The uninstall fails, so the toast reports it and the row stays listed.
		assertEquals("The app could not be uninstalled.", ShadowToast.getTextOfLatestToast());
		assertTrue(AppHost.texts(list).contains("Phone Service"));
	}

	@Test
	public void disabledAppShowsOnHiddenPageAndLeavesOnceEnabled() {
		installLauncherApp("com.example.widget", "Widget");
		// A disabled launcher app is expected on the hidden page rather than the main list.
		pm.setApplicationEnabledSetting("com.example.widget", PackageManager.COMPONENT_ENABLED_STATE_DISABLED, 0);
		PmManagerActivity pmActivity = startPm();
		// The title tap switches the pager to its second page; the 1 s advance lets the switch
		// settle.
		tap(pmActivity.findViewById(R.id.title_hidden));
		host.advance(1000);
		ViewGroup pager = pmActivity.findViewById(R.id.viewpager);
		ExpandableListView hidden = pager.getChildAt(1).findViewById(R.id.wp_list);
		assertTrue(AppHost.texts(hidden).toString(), AppHost.texts(hidden).contains("Widget"));

		editRow(hidden, "Widget");
		// The dialog's uninstall button hands the package to the system delete screen.
		clickInDialog(R.id.comm_dialog_uninstall_btn);
		Intent uninstall = host.nextStartedActivity();
		assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
		assertEquals(Uri.parse("package:com.example.widget"), uninstall.getData());

		// The row is still listed, so a second edit opens the dialog again; this time OK enables
		// the app through root and launches it.
		rowWithText(hidden, "Widget").findViewById(R.id.app_edite_btn).performClick();
		confirmDialog();
		host.waitFor(() -> pm.getApplicationEnabledSetting("com.example.widget")
				== PackageManager.COMPONENT_ENABLED_STATE_ENABLED, 5000);
		assertEquals("pm enable com.example.widget", RootTools.commands.get(0));
		Intent launched = host.nextStartedActivity();
		assertEquals("com.example.widget", launched.getComponent().getPackageName());

		// After a restart the list reloads, and the now-enabled app has left the hidden page.
		restart(pmActivity);
		assertFalse(AppHost.texts(hidden).toString(), AppHost.texts(hidden).contains("Widget"));
	}

	/**
	 * Returns the first entry starting with prefix, or -1; group headers end with a count, so an
	 * exact match cannot find them.
	 */
	private static int indexStarting(List<String> texts, String prefix) {
		for (int i = 0; i < texts.size(); i++) {
			if (texts.get(i).startsWith(prefix)) {
				return i;
			}
		}
		return -1;
	}

	private SaveBatteryActivity startBattery() {
		host.mainService();
		SaveBatteryActivity battery = host.launch(new Intent(host.app, SaveBatteryActivity.class)
				.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
		TextView brightness = battery.findViewById(R.id.save_battery_screenbrightness);
		// The brightness line ends with "%" only once the device query has filled it; the wait
		// gives up after 5 s.
		host.waitFor(() -> brightness.getText().toString().endsWith("%"), 5000);
		return battery;
	}

	@Test
	public void batteryGaugeFollowsBatteryBroadcasts() {
		SaveBatteryActivity battery = startBattery();
		WPBattery gauge = battery.findViewById(R.id.save_battery_view);
		// The broadcast is delivered by pump; the gauge's private capacity and charging fields are
		// then read by reflection.
		host.setBattery(35, BatteryManager.BATTERY_STATUS_CHARGING, BatteryManager.BATTERY_PLUGGED_AC);
		host.pump();
		assertEquals(35, (int) ReflectionHelpers.getField(gauge, "mCapacity"));
		assertTrue(ReflectionHelpers.<Boolean>getField(gauge, "mIsCharge"));
	}

	@Test
	public void gaugeFillFollowsTheChargeDownToALowOne() {
		WPBattery gauge = startBattery().findViewById(R.id.save_battery_view);
		android.graphics.Canvas canvas = new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(
				gauge.getWidth(), gauge.getHeight(), android.graphics.Bitmap.Config.ARGB_8888));
		// The first draw lays out the fill at the starting charge; after dropping to 10%
		// discharging, the advance and second draw resize it. For a 219 px gauge the fill is (219
		// - 19) / 10 = 20 px, within 1 px.
		gauge.draw(canvas);
		host.setBattery(10, BatteryManager.BATTERY_STATUS_DISCHARGING, 0);
		host.advance(100);
		gauge.draw(canvas);
		android.graphics.Rect fill = ((android.graphics.drawable.LayerDrawable) gauge.getBackground()).getDrawable(1).getBounds();
		// 10% of the room between the fill layer's 14 px left and 5 px right insets
		assertEquals((gauge.getWidth() - 19) / 10.0, fill.width(), 1);
	}

	@Test
	public void switchesWriteTheDeviceAndOneTapTurnsSavingsOn() {
		WifiManager wifi = (WifiManager) host.app.getSystemService(android.content.Context.WIFI_SERVICE);
		// Turned on before the screen starts, so its first read shows the switch checked.
		wifi.setWifiEnabled(true);
		SaveBatteryActivity battery = startBattery();
		android.widget.CompoundButton wifiSwitch = battery.findViewById(R.id.save_battery_wifi_switch);
		assertTrue(wifiSwitch.isChecked());
		// the device's settings from AppHost: brightness 102 of 255, haptic feedback and dial pad tones on
		assertEquals("40%", ((TextView) battery.findViewById(R.id.save_battery_screenbrightness)).getText().toString());
		assertTrue(((WPSwitch) battery.findViewById(R.id.save_battery_tactile_switch)).isChecked());
		assertTrue(((WPSwitch) battery.findViewById(R.id.save_battery_dtmftone_switch)).isChecked());

		// Each tap writes the device at once: the first turns Wi-Fi off, the second back on.
		host.tap(wifiSwitch);
		assertFalse(wifi.isWifiEnabled());
		host.tap(wifiSwitch);
		assertTrue(wifi.isWifiEnabled());

		// One tap turns Wi-Fi and haptic feedback off and lowers brightness to 77; 77 / 255 is
		// about 0.302, shown as "30%".
		battery.findViewById(R.id.save_battery_quick_button).performClick();
		assertFalse(wifi.isWifiEnabled());
		assertEquals(0, Settings.System.getInt(host.app.getContentResolver(), "haptic_feedback_enabled", -1));
		assertEquals(77, Settings.System.getInt(host.app.getContentResolver(), "screen_brightness", -1));
		assertEquals("30%", ((TextView) battery.findViewById(R.id.save_battery_screenbrightness)).getText().toString());
	}

	@Test
	public void switchTappedBeforeTheFirstQueryEndsWritesNothing() {
		WifiManager wifi = (WifiManager) host.app.getSystemService(android.content.Context.WIFI_SERVICE);
		wifi.setWifiEnabled(true);
		host.mainService();
		List<Runnable> query = new java.util.ArrayList<>();
		// AsyncTask work is queued in this list instead of run, so the screen's first device query
		// stays unfinished until the list is drained below.
		ShadowPausedAsyncTask.overrideExecutor(query::add);
		SaveBatteryActivity battery = host.launch(new Intent(host.app, SaveBatteryActivity.class));
		Dialog loading = ShadowDialog.getLatestDialog();
		// Back dismisses the loading dialog while the query is held, so the switch can be tapped
		// early.
		loading.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		loading.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		WPSwitch wifiSwitch = battery.findViewById(R.id.save_battery_wifi_switch);
		host.tap(wifiSwitch);
		// The early tap writes nothing, so Wi-Fi stays on.
		assertTrue(wifi.isWifiEnabled());
		// The held query now runs, and pump delivers its result; the switch shows the device's
		// state, still on.
		query.forEach(Runnable::run);
		host.pump();
		assertTrue(wifiSwitch.isChecked());
	}

	@Test
	public void bluetoothAndMobileDataSwitchesShowTurnAndReadBackTheDevice() {
		BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();
		// Bluetooth is on before the screen starts; the data switch is expected checked as well.
		bluetooth.enable();
		TelephonyManager tm = (TelephonyManager) host.app.getSystemService(android.content.Context.TELEPHONY_SERVICE);
		SaveBatteryActivity battery = startBattery();
		WPSwitch bluetoothSwitch = battery.findViewById(R.id.save_battery_bluetooth_switch);
		WPSwitch dataSwitch = battery.findViewById(R.id.save_battery_remove_data_switch);
		assertTrue(bluetoothSwitch.isChecked());
		assertTrue(dataSwitch.isChecked());

		host.tap(bluetoothSwitch);
		host.tap(dataSwitch);
		assertFalse(bluetooth.isEnabled());
		assertFalse(tm.isDataEnabled());
		// The restart makes the screen read the device again; both switches must then show off.
		restart(battery);
		host.waitFor(() -> !dataSwitch.isChecked() && !bluetoothSwitch.isChecked(), 5000);

		// Tapping again turns both back on, checked against the adapter and the telephony manager.
		host.tap(bluetoothSwitch);
		host.tap(dataSwitch);
		assertTrue(bluetooth.isEnabled());
		assertTrue(tm.isDataEnabled());
	}
}
