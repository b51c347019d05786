/*
 * Robolectric tests drive the Home screen and MainService through one AppHost per test and check
 * the results on Robolectric's shadows of the notification manager, sensor manager, toasts and
 * dialogs. setUp leaves every test with an accelerometer registered, default preferences that put
 * the update-check time at now and turn note sounds on, and a default time zone in which the local
 * clock reads 12:00. A MediaPlayer create listener collects every shadow player into players,
 * which played() scans to tell whether a sound ran. Notifications are found by the ordinal of
 * their NotificationType, used as the id with a null tag. tearDown ends the host and puts back the
 * time zone and the listener, because both are process-wide.
 */
package com.ixtano.gbz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.BatteryManager;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.ixtano.gbz.app.AppHelpActivity;
import com.ixtano.gbz.app.BootAccelerateActivity;
import com.ixtano.gbz.app.HomeActivity;
import com.ixtano.gbz.app.InstallNeedActivity;
import com.ixtano.gbz.app.MenuShowInfoActivity;
import com.ixtano.gbz.app.MonitorSettingActivity;
import com.ixtano.gbz.app.NotifyAppActivity;
import com.ixtano.gbz.app.OptimizationClearActivity;
import com.ixtano.gbz.app.PmManagerActivity;
import com.ixtano.gbz.app.SaveBatteryActivity;
import com.ixtano.gbz.app.SoftRecommendActivity;
import com.ixtano.gbz.app.TrafficManagerActivity;
import com.ixtano.gbz.service.MainService;
import com.ixtano.gbz.service.TimerService;
import com.ixtano.gbz.service.notification.NotificationServcieImpl.NotificationType;
import com.ixtano.roottool.RootTools;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

/** Home's jobs and MainService's background jobs. */
@RunWith(RobolectricTestRunner.class)
public class HomeServiceTest {

	/**
	 * One hour in milliseconds, used for time-zone offsets and for back-dating stored timestamps.
	 */
	private static final long HOUR = 60L * 60L * 1000L;

	private AppHost host;
	private SharedPreferences prefs;
	private NotificationManager nm;
	/**
	 * Every ShadowMediaPlayer created during a test, appended by the create listener set in setUp;
	 * some tests clear it so that only later sounds count.
	 */
	private final List<ShadowMediaPlayer> players = new ArrayList<>();
	/**
	 * The default zone before this test, restored in tearDown because setLocalTime replaces the
	 * JVM-wide default.
	 */
	private TimeZone savedZone;

	@Before
	public void setUp() {
		savedZone = TimeZone.getDefault();
		host = new AppHost();
		// Set before any service starts, so no player escapes the list.
		ShadowMediaPlayer.setCreateListener((MediaPlayer mp, ShadowMediaPlayer shadow) -> players.add(shadow));
		SensorManager sm = (SensorManager) host.app.getSystemService(Context.SENSOR_SERVICE);
		// Gives getDefaultSensor(TYPE_ACCELEROMETER) a sensor to return; shake() and the listener
		// checks depend on it.
		shadowOf(sm).addSensor(org.robolectric.shadows.ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		nm = (NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE);
		prefs = PreferenceManager.getDefaultSharedPreferences(host.app);
		// No server round (the update check) during these tests; sounds on; 12:00 local time.
		prefs.edit().putLong("requestUpdateTime", System.currentTimeMillis())
				.putBoolean("noteSoundState", true).commit();
		setLocalTime(12, 0);
	}

	@After
	public void tearDown() throws InterruptedException {
		// Ends the host first, while the test's time zone is still in force, then restores the
		// process-wide state.
		host.end();
		TimeZone.setDefault(savedZone);
		ShadowMediaPlayer.setCreateListener(null);
	}


	/** Sets the default time zone so that the local clock reads hour:minute:00 now. */
	private static void setLocalTime(int hour, int minute) {
		// Now modulo one day is the UTC time of day, and the offset is the target minus that.
		// Example: at UTC 09:30, now % day is 34,200,000 ms and 12:00 is 43,200,000 ms, so the
		// offset is 9,000,000 ms (+2.5 h). A target earlier than UTC gives a negative offset, and
		// the offset always lies within one day either side of zero, so it fits the int cast.
		long offset = (hour * 60L + minute) * 60000L - System.currentTimeMillis() % (24 * HOUR);
		TimeZone.setDefault(new SimpleTimeZone((int) offset, "test"));
	}

	private boolean played(int rawId) {
		for (ShadowMediaPlayer p : players) {
			// A player with this raw resource counts as played in any state except PREPARED.
			if (p.getSourceResId() == rawId && p.getState() != ShadowMediaPlayer.State.PREPARED) {
				return true;
			}
		}
		return false;
	}

	private Notification note(NotificationType type) {
		// MainService's notes are looked up under a null tag with the type's ordinal as the id.
		return shadowOf(nm).getNotification(null, type.ordinal());
	}

	private HomeActivity startHome() {
		host.mainService();
		return host.launch(new Intent(host.app, HomeActivity.class));
	}

	private static void tap(View view) {
		// Down and up at the same point, 50 ms apart, sent through dispatchTouchEvent, so touch
		// listeners see the tap as well as click handling.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 10, 10, 0));
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private String startedClass() {
		Intent next = host.nextStartedActivity();
		assertNotNull("no activity was started", next);
		// An implicit intent has no component, so its action is returned instead; callers compare
		// either against a single string.
		return next.getComponent() == null ? next.getAction() : next.getComponent().getClassName();
	}

	// ---- Home ----

	@Test
	public void homeRefreshesFiguresEveryEightSeconds() {
		// Free memory set to a quarter of the total, so Home should show 75% used.
		long total = AppHost.deviceTotalRam();
		host.setMemory(total, total / 4);
		HomeActivity home = startHome();
		TextView ram = home.findViewById(R.id.home_memory_used_textview);
		// Polls for up to 10 s, longer than the eight-second refresh the test checks.
		host.waitFor(() -> ram.getText().toString().contains("75%"), 10000);
		assertTrue(text(home, R.id.home_appm_phonem_limited_textview).contains("25%"));
		assertTrue(text(home, R.id.home_appm_sdm_limited_textview).contains("75%"));
		assertTrue(text(home, R.id.home_appm_app_installed_textview).endsWith(": 1"));
		assertTrue(text(home, R.id.home_monitor_auto_optimization_state_textview).endsWith("on"));
		assertEquals("Type: Wi-Fi", text(home, R.id.home_net_type_textview));
		assertEquals(home.getString(R.string.notify_home_desc), text(home, R.id.home_notify_textview));
		// A literal "%d" would mean the CPU figure was never formatted into the string.
		assertFalse(text(home, R.id.home_cpu_used_textview).contains("%d"));
		assertTrue(text(home, R.id.home_boot_time_textview).contains("300"));

		// Half the memory freed and the network switched to mobile EDGE; the next refresh has to
		// show 50% and the 2G label.
		host.setMemory(total, total / 2);
		ConnectivityManager cm = (ConnectivityManager) host.app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(AppHost.network(ConnectivityManager.TYPE_MOBILE,
				TelephonyManager.NETWORK_TYPE_EDGE, "MOBILE", "EDGE", true));
		host.waitFor(() -> ram.getText().toString().contains("50%"), 10000);
		assertEquals(home.getString(R.string.home_net_type_textview_2g), text(home, R.id.home_net_type_textview));
	}

	@Test
	public void homeShowsFiguresWhenRamIsFull() {
		// Zero free memory is the edge case: the figure is 100% used, and the speed text must
		// still be formatted.
		host.setMemory(AppHost.deviceTotalRam(), 0);
		HomeActivity home = startHome();
		TextView ram = home.findViewById(R.id.home_memory_used_textview);
		host.waitFor(() -> ram.getText().toString().contains("100%"), 10000);
		assertFalse(text(home, R.id.home_optimization_speed_textview).contains("%d"));
	}

	@Test
	public void homeTilesOpenTheirScreens() {
		HomeActivity home = startHome();
		// Parallel arrays: tapping tiles[i] has to start screens[i].
		int[] tiles = { R.id.home_boot_layout, R.id.home_notify_layout, R.id.home_traffic_layout,
				R.id.home_sys_layout, R.id.home_monitor_setting_layout, R.id.home_app_manager_layout };
		Class<?>[] screens = { BootAccelerateActivity.class, NotifyAppActivity.class, TrafficManagerActivity.class,
				OptimizationClearActivity.class, MonitorSettingActivity.class, PmManagerActivity.class };
		for (int i = 0; i < tiles.length; i++) {
			tap(home.findViewById(tiles[i]));
			assertEquals(screens[i].getName(), startedClass());
		}
		// The title button is clicked directly rather than tapped.
		home.findViewById(R.id.home_title_button).performClick();
		assertEquals(SaveBatteryActivity.class.getName(), startedClass());
	}

	@Test
	public void kabaRowDownloadsOffersOfflineToastOrLaunches() {
		HomeActivity home = startHome();
		View kaba = home.findViewById(R.id.home_app_kaba_layout);
		// With a network, the first tap asks in a dialog; OK starts an ACTION_VIEW on the download
		// address.
		tap(kaba);
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.getWindow().findViewById(R.id.comm_dialog_ok_btn).performClick();
		Intent view = host.nextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://downloads.example/down/app.apk", view.getDataString());

		ConnectivityManager cm = (ConnectivityManager) host.app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, the same tap shows only the network toast.
		shadowOf(cm).setActiveNetworkInfo(null);
		tap(kaba);
		assertEquals(home.getString(R.string.network_not_work), ShadowToast.getTextOfLatestToast());

		// Once a package with a launcher activity is installed, the tap launches that activity
		// instead.
		PackageInfo kms = new PackageInfo();
		kms.packageName = "com.kms";
		shadowOf(host.app.getPackageManager()).installPackage(kms);
		ComponentName main = new ComponentName("com.kms", "com.kms.Main");
		shadowOf(host.app.getPackageManager()).addActivityIfNotPresent(main);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		// addIntentFilterForActivity declares a checked exception, so it is rethrown unchecked.
		try {
			shadowOf(host.app.getPackageManager()).addIntentFilterForActivity(main, launcher);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		tap(kaba);
		assertEquals("com.kms.Main", startedClass());
	}

	@Test
	public void headerFlingOpensNextScreenAndHelpButtonOpensHelp() {
		HomeActivity home = startHome();
		View bar = home.findViewById(R.id.home_head_bar);
		// A leftward drag from x=400 to x=100 in 30 ms across the header bar, read as a fling that
		// opens the next screen.
		long t = SystemClock.uptimeMillis();
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 400, 20, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 300, 20, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 200, 20, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 100, 20, 0));
		assertEquals(BootAccelerateActivity.class.getName(), startedClass());

		home.findViewById(R.id.home_title_image).performClick();
		Activity help = host.followStartedActivity();
		assertTrue(help instanceof AppHelpActivity);
		assertNotNull(help.findViewById(R.id.help_close));
	}

	@Test
	public void backTwiceWithinFiveSecondsExits() {
		HomeActivity home = startHome();
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// The first back only shows the exit toast.
		home.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals(home.getString(R.string.exit_note_desc), ShadowToast.getTextOfLatestToast());
		assertFalse(home.isFinishing());
		// After 5000 ms the earlier press no longer counts, so this press only warns again; the
		// next one, with no time advanced, exits.
		host.advance(5000);
		home.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertFalse(home.isFinishing());
		home.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue(home.isFinishing());
	}

	@Test
	public void menuOpensAboutHelpShareInstallNeedAndSoftRecommend() {
		HomeActivity home = startHome();
		// Menu items in order: second about.html, fourth help.html, third share, five InstallNeed,
		// six SoftRecommend.
		shadowOf(home).clickMenuItem(R.id.second_item);
		Activity about = host.followStartedActivity();
		assertTrue(about instanceof MenuShowInfoActivity);
		assertEquals("about.html", about.getIntent().getStringExtra(MenuShowInfoActivity.MENU_HTML));
		// The about screen's view tree has to show the menu_about string.
		assertTrue(AppHost.texts(about.getWindow().getDecorView()).contains(home.getString(R.string.menu_about)));

		shadowOf(home).clickMenuItem(R.id.fourth_item);
		assertEquals("help.html", host.nextStartedActivity().getStringExtra(MenuShowInfoActivity.MENU_HTML));

		shadowOf(home).clickMenuItem(R.id.third_item);
		Intent share = host.nextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals(home.getString(R.string.share_gbz_soft), share.getStringExtra(Intent.EXTRA_TEXT));

		shadowOf(home).clickMenuItem(R.id.five_item);
		assertEquals(InstallNeedActivity.class.getName(), startedClass());
		shadowOf(home).clickMenuItem(R.id.six_item);
		assertEquals(SoftRecommendActivity.class.getName(), startedClass());
	}

	// ---- MainService ----

	@Test
	public void batteryEventsPostChargingFullAndLowNotesWithSounds() {
		host.mainService();
		// 60% while charging on AC gives the charging note with ticker "Charging: 60%" and its
		// custom layout and icon.
		host.setBattery(60, BatteryManager.BATTERY_STATUS_CHARGING, BatteryManager.BATTERY_PLUGGED_AC);
		host.pump();
		Notification charging = note(NotificationType.ECharging);
		assertEquals("Charging: 60%", charging.tickerText.toString());
		assertEquals(R.layout.notification, charging.contentView.getLayoutId());
		assertEquals(R.drawable.notification_charging_icon32, charging.icon);

		// Two events, charging at 100% and then full with no plug, are needed to reach the full
		// note; the charging note then disappears and the full_power sound plays.
		host.setBattery(100, BatteryManager.BATTERY_STATUS_CHARGING, BatteryManager.BATTERY_PLUGGED_AC);
		host.setBattery(100, BatteryManager.BATTERY_STATUS_FULL, 0);
		host.pump();
		assertNull(note(NotificationType.ECharging));
		assertEquals(host.app.getString(R.string.notification_full_charging_desc),
				note(NotificationType.EFullPower).tickerText.toString());
		assertTrue(played(R.raw.full_power));

		// Dropping to 15% while discharging gives the low note and low_power sound, and the full
		// note is still shown.
		host.setBattery(15, BatteryManager.BATTERY_STATUS_DISCHARGING, 0);
		host.pump();
		assertTrue(note(NotificationType.ELowPower).tickerText.toString().contains("15%"));
		assertTrue(played(R.raw.low_power));
		assertNotNull(note(NotificationType.EFullPower));
	}

	@Test
	public void fullNoteAtMostEveryTwoHoursAndSoundOnlyFromNineToTwentyTwo() {
		MainService service = host.mainService();
		// 22:00 lies outside the sound window, so the full note comes without a sound.
		setLocalTime(22, 0);
		host.setBattery(100, BatteryManager.BATTERY_STATUS_CHARGING, BatteryManager.BATTERY_PLUGGED_AC);
		host.setBattery(100, BatteryManager.BATTERY_STATUS_FULL, 0);
		host.pump();
		assertNotNull(note(NotificationType.EFullPower));
		assertFalse(played(R.raw.full_power));

		nm.cancelAll();
		// 21:59 is inside the sound window, but the full note posted under two hours ago blocks a
		// new one; cancelAll ensures any note found here would be new.
		setLocalTime(21, 59);
		host.setBattery(100, BatteryManager.BATTERY_STATUS_CHARGING, BatteryManager.BATTERY_PLUGGED_AC);
		host.setBattery(100, BatteryManager.BATTERY_STATUS_FULL, 0);
		host.pump();
		assertNull(note(NotificationType.EFullPower));
		assertFalse(played(R.raw.full_power));

		// lastNoteTime is private; moving it back 2 h and 1 s makes the two-hour gap pass, so the
		// note and the sound both return at 21:59.
		long last = ReflectionHelpers.getField(service, "lastNoteTime");
		ReflectionHelpers.setField(service, "lastNoteTime", last - 2 * HOUR - 1000);
		host.setBattery(100, BatteryManager.BATTERY_STATUS_CHARGING, BatteryManager.BATTERY_PLUGGED_AC);
		host.setBattery(100, BatteryManager.BATTERY_STATUS_FULL, 0);
		host.pump();
		assertNotNull(note(NotificationType.EFullPower));
		assertTrue(played(R.raw.full_power));

		setLocalTime(8, 59);
		// Dropping earlier players leaves only sounds made from here on; at 08:59 the low note is
		// posted but stays silent.
		players.clear();
		host.setBattery(15, BatteryManager.BATTERY_STATUS_DISCHARGING, 0);
		host.pump();
		assertNotNull(note(NotificationType.ELowPower));
		assertFalse(played(R.raw.low_power));
	}

	@Test
	public void lowNoteRearmsOnlyAfterChargingAboveThirtyPercent() {
		host.mainService();
		host.setBattery(15, BatteryManager.BATTERY_STATUS_DISCHARGING, 0);
		host.pump();
		assertNotNull(note(NotificationType.ELowPower));

		// Charge to 25%, unplug, and fall to 15%. Each step moves lowBatteryTime back 3 h so that
		// only the charge level can hold the note back, and no low note shows, because 25% is not
		// above thirty.
		int[][] steps = { { 25, BatteryManager.BATTERY_STATUS_CHARGING }, { 25, BatteryManager.BATTERY_STATUS_DISCHARGING },
				{ 15, BatteryManager.BATTERY_STATUS_DISCHARGING } };
		for (int[] step : steps) {
			prefs.edit().putLong("lowBatteryTime", System.currentTimeMillis() - 3 * HOUR).commit();
			// The plugged value 1 matches BATTERY_PLUGGED_AC while charging, and 0 otherwise.
			host.setBattery(step[0], step[1], step[1] == BatteryManager.BATTERY_STATUS_CHARGING ? 1 : 0);
			host.pump();
		}
		assertNull(note(NotificationType.ELowPower));

		// Charging to 35% re-arms the note: after unplugging and the same back-dating, dropping to
		// 15% posts it again.
		host.setBattery(35, BatteryManager.BATTERY_STATUS_CHARGING, 1);
		host.setBattery(35, BatteryManager.BATTERY_STATUS_DISCHARGING, 0);
		prefs.edit().putLong("lowBatteryTime", System.currentTimeMillis() - 3 * HOUR).commit();
		host.setBattery(15, BatteryManager.BATTERY_STATUS_DISCHARGING, 0);
		host.pump();
		assertNotNull(note(NotificationType.ELowPower));
	}

	@Test
	public void callEndedWhileChargingGivesNoteAndSound() {
		host.mainService();
		host.setBattery(60, BatteryManager.BATTERY_STATUS_CHARGING, BatteryManager.BATTERY_PLUGGED_AC);
		host.pump();
		TelephonyManager tm = (TelephonyManager) host.app.getSystemService(Context.TELEPHONY_SERVICE);
		// An outgoing call followed by off-hook and idle, all while charging; waitFor allows up to
		// 5 s for the note and its sound.
		host.app.sendBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL));
		host.pump();
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_IDLE);
		host.waitFor(() -> note(NotificationType.ECallWithCharging) != null && played(R.raw.call_with_charging), 5000);
		assertEquals(host.app.getString(R.string.notification_call_with_charging_desc),
				note(NotificationType.ECallWithCharging).tickerText.toString());
	}

	@Test
	public void eachCallMutesSoundsAndRestoresTheSoundSetting() {
		MainService service = host.mainService();
		host.setBattery(60, BatteryManager.BATTERY_STATUS_CHARGING, BatteryManager.BATTERY_PLUGGED_AC);
		host.pump();
		int ring = TelephonyManager.CALL_STATE_RINGING;
		int answer = TelephonyManager.CALL_STATE_OFFHOOK;
		// a missed call, then two answered ones
		for (int[] call : new int[][] { { ring }, { ring, answer }, { ring, answer } }) {
			for (int state : call) {
				host.setCallState(state);
				assertFalse((boolean) ReflectionHelpers.getField(service, "isNoteSoundEnabled"));
			}
			// Players are cleared before idle, so a sound found later comes from the end of the
			// call.
			players.clear();
			host.setCallState(TelephonyManager.CALL_STATE_IDLE);
			assertTrue((boolean) ReflectionHelpers.getField(service, "isNoteSoundEnabled"));
		}
		// then an outgoing one
		host.app.sendBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL));
		host.pump();
		assertFalse((boolean) ReflectionHelpers.getField(service, "isNoteSoundEnabled"));
		host.setCallState(answer);
		host.setCallState(TelephonyManager.CALL_STATE_IDLE);
		assertTrue((boolean) ReflectionHelpers.getField(service, "isNoteSoundEnabled"));
		// The last call ended while charging, so its end sound has to play.
		host.waitFor(() -> played(R.raw.call_with_charging), 5000);
	}

	@Test
	public void callWhileNotesAreOffLeavesTheSoundSettingTurnedOnDuringIt() {
		MainService service = host.mainService();
		host.setCallState(TelephonyManager.CALL_STATE_RINGING);
		host.setCallState(TelephonyManager.CALL_STATE_IDLE);
		// Sounds and notes are turned off between calls.
		prefs.edit().putBoolean("noteSoundState", false).commit();
		prefs.edit().putBoolean("notifyState", false).commit();
		host.pump();
		host.setCallState(TelephonyManager.CALL_STATE_RINGING);
		// The sound setting goes back on during the call; at idle the flag follows this value, not
		// the one at ringing.
		prefs.edit().putBoolean("noteSoundState", true).commit();
		host.setCallState(TelephonyManager.CALL_STATE_IDLE);
		assertTrue((boolean) ReflectionHelpers.getField(service, "isNoteSoundEnabled"));
	}

	@Test
	public void screenSwitchesShakeListenerAndShakeCleansWithNoteAndSound() throws InterruptedException {
		host.mainService();
		SensorManager sm = (SensorManager) host.app.getSystemService(Context.SENSOR_SERVICE);
		ShadowSensorManager shadowSm = shadowOf(sm);
		// The shake listener is registered at start, dropped on screen off and registered again on
		// screen on.
		assertFalse(shadowSm.getListeners().isEmpty());
		host.app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		host.pump();
		assertTrue(shadowSm.getListeners().isEmpty());
		host.app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
		host.pump();
		assertFalse(shadowSm.getListeners().isEmpty());

		shake();
		Notification shake = note(NotificationType.EShake);
		assertNotNull(shake);
		// The ticker text is the assertion message, so a failure shows what was actually posted.
		assertTrue(shake.tickerText.toString(), shake.tickerText.toString().startsWith("Shake clean freed "));
		assertTrue(played(R.raw.shake));
	}

	@Test
	public void autoCleanRunsTimerServiceOnceItsIntervalHasPassed() {
		// Period 2 = 3 hours: a run 2 h ago keeps it waiting.
		prefs.edit().putInt("optimizationTime", 2).putLong("autoOptimizationTime", System.currentTimeMillis() - 2 * HOUR).commit();
		// The last run 2 h ago is still inside the period, so no TimerService starts and no clean
		// note appears.
		host.mainService();
		host.setBattery(70, BatteryManager.BATTERY_STATUS_DISCHARGING, 0);
		host.pump();
		assertFalse(host.services.containsKey(TimerService.class));
		assertNull(note(NotificationType.EClean));

		// Moving the last run back 3 h and 1 s makes it due; the next battery event starts
		// TimerService, posts a clean note ending "every 3 h)" and plays recycle.
		prefs.edit().putLong("autoOptimizationTime", System.currentTimeMillis() - 3 * HOUR - 1000).commit();
		host.setBattery(69, BatteryManager.BATTERY_STATUS_DISCHARGING, 0);
		host.pump();
		assertTrue(host.services.containsKey(TimerService.class));
		Notification clean = note(NotificationType.EClean);
		assertTrue(clean.tickerText.toString(), clean.tickerText.toString().startsWith("Auto clean freed ")
				&& clean.tickerText.toString().endsWith("every 3 h)"));
		assertTrue(played(R.raw.recycle));
	}

	@Test
	public void cleanSoundsFollowTheSoundSettingsLocaleDefault() throws InterruptedException {
		// Outside a zh locale an unset sound setting reads (and shows) off.
		prefs.edit().remove("noteSoundState").commit();
		// With no stored sound setting, the clean and shake notes are still posted, but without
		// sounds.
		host.mainService();
		host.setBattery(70, BatteryManager.BATTERY_STATUS_DISCHARGING, 0);
		host.pump();
		assertNotNull(note(NotificationType.EClean));
		assertFalse(played(R.raw.recycle));
		shake();
		assertNotNull(note(NotificationType.EShake));
		assertFalse(played(R.raw.shake));
	}

	/**
	 * Two accelerometer readings with real time between them; x jumps from 1 to 300 while z stays
	 * at 9.8.
	 */
	private void shake() throws InterruptedException {
		SensorManager sm = (SensorManager) host.app.getSystemService(Context.SENSOR_SERVICE);
		Sensor accel = sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accel, new float[] { 1f, 0f, 9.8f }).build());
		Thread.sleep(120);
		shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accel, new float[] { 300f, 0f, 9.8f }).build());
		host.pump();
	}

	@Test
	public void settingChangesApplyLive() {
		host.mainService();
		host.setBattery(70, BatteryManager.BATTERY_STATUS_DISCHARGING, 0);
		host.pump();
		assertNotNull(note(NotificationType.EClean));
		SensorManager sm = (SensorManager) host.app.getSystemService(Context.SENSOR_SERVICE);
		// With both settings turned off, the clean note is cancelled, the sensor listeners are
		// removed and a later low battery posts nothing.
		prefs.edit().putBoolean("notifyState", false).putBoolean("antiCrashState", false).commit();
		host.pump();
		assertNull(note(NotificationType.EClean));
		assertTrue(shadowOf(sm).getListeners().isEmpty());
		host.setBattery(15, BatteryManager.BATTERY_STATUS_DISCHARGING, 0);
		host.pump();
		assertNull(note(NotificationType.ELowPower));
	}

	@Test
	public void bootBroadcastStoresBootTimeAndRunsBootScript() {
		// The firewall preference file has its status set before boot, so the boot script should
		// also contain the REJECT rule.
		host.app.getSharedPreferences("firewall", 0).edit().putBoolean("firewallstatus", true).commit();
		host.boot();
		// The boot broadcast has to store 45 as bootTime, and RootTools.commands has to hold the
		// loader call.
		assertEquals(45, prefs.getInt("bootTime", 0));
		String script = String.join("\n", RootTools.commands);
		assertTrue(script, script.contains("/loader "));
		assertTrue(script, script.contains("-j REJECT"));
	}
}
