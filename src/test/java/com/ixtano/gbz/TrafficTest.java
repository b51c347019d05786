/*
 * Drives the traffic and monitor screens and the counting thread of TrafficManagerServiceImpl
 * inside Robolectric. Byte counters are fed through ShadowTrafficStats and the per-uid
 * ShadowUidTrafficStats. Before each test, four packages are installed with fixed uids and Home is
 * reached through the splash. The service is then taken from MainService by reflection, and setup
 * waits until its trafficThread runs. Tests set counters, wait for a counting round to book the
 * mobile month total, and then check the pages, dialogs, the firewall lines collected in
 * RootTools.commands, or private service fields. Package broadcasts are handed straight to a new
 * APPChangeReceiver.
 */
package com.ixtano.gbz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ixtano.gbz.SQLHelper.SqlDataInstance;
import com.ixtano.gbz.app.HomeActivity;
import com.ixtano.gbz.app.MainApplication;
import com.ixtano.gbz.app.MonitorSettingActivity;
import com.ixtano.gbz.app.TrafficManagerActivity;
import com.ixtano.gbz.app.TrafficSettingActivity;
import com.ixtano.gbz.bean.TrafficPreferencesData;
import com.ixtano.gbz.control.WPGallery;
import com.ixtano.gbz.control.WPSwitch;
import com.ixtano.gbz.control.WP_Table_View;
import com.ixtano.gbz.data.TrafficItem;
import com.ixtano.gbz.service.MainService;
import com.ixtano.gbz.service.pm.APPChangeReceiver;
import com.ixtano.gbz.service.traffic.TrafficManagerServiceImpl;
import com.ixtano.gbz.util.AppManagerUtil;
import com.ixtano.roottool.RootTools;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowTrafficStats;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermission;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TrafficTest {

	private static final long MB = AppHost.MB;
	/**
	 * Fixed uids tie the per-uid byte counters to the installed packages; SYSNET is the only one
	 * of them installed with FLAG_SYSTEM.
	 */
	private static final int BROWSER = 10061;
	private static final int GAME = 10062;
	private static final int SYSNET = 1013;

	private AppHost host;
	private HomeActivity home;
	private TrafficManagerServiceImpl service;

	@Before
	public void startAtHome() {
		// The per-uid counters live in static maps that outlive a test in the same JVM, so they
		// are cleared before the new AppHost is made.
		ShadowUidTrafficStats.reset();

		host = new AppHost();
		host.setMemory(AppHost.deviceTotalRam(), AppHost.deviceTotalRam() / 4);
		install("com.example.browser", "Browser", BROWSER, false, true);
		install("com.example.game", "Game", GAME, false, true);
		install("com.example.sysnet", "Sysnet", SYSNET, true, true);
		// Offline lacks the INTERNET permission; the rank test's user group lists only Game,
		// Browser and the app itself.
		install("com.example.offline", "Offline", 10064, false, false);
		Intent launcher = host.app.getPackageManager().getLaunchIntentForPackage(host.app.getPackageName());
		host.launch(launcher);
		host.advance(2000);
		home = host.followStartedActivity();
		// The service object is MainService's private mITrafficManagerService field, read by
		// reflection.
		service = (TrafficManagerServiceImpl) ReflectionHelpers.getField(host.mainService(), "mITrafficManagerService");
		// Advances the clock up to 100 times by 300 ms, 30 s of looper time, until trafficThread
		// exists and is alive; the assertion fails setup if it never starts.
		for (int i = 0; i < 100 && (counting() == null || !counting().isAlive()); i++) {
			host.advance(300);
		}
		assertTrue(counting().isAlive());
	}

	@After
	public void tearDown() throws InterruptedException {
		host.end();
	}

	/**
	 * Builds a PackageInfo from the arguments: system sets FLAG_SYSTEM, and internet lists the
	 * INTERNET permission or none.
	 */
	private void install(String pkg, String label, int uid, boolean system, boolean internet) {
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = pkg;
		info.applicationInfo.uid = uid;
		info.applicationInfo.nonLocalizedLabel = label;
		info.applicationInfo.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
		info.requestedPermissions = internet ? new String[] { "android.permission.INTERNET" } : new String[0];
		shadowOf(host.app.getPackageManager()).installPackage(info);
	}

	private Thread counting() {
		// Read fresh on each call because turning counting off and on replaces the thread.
		return ReflectionHelpers.getField(service, "trafficThread");
	}

	/**
	 * Waits for the counting thread's round (one each 10 s, later on a busy machine) to book the
	 * mobile month total and finish.
	 */
	private void waitForMobileMonth(long bytes) {
		// The month total must equal the expected bytes exactly. The 60 s limit leaves room for
		// late rounds.
		host.waitFor(() -> service.getMobileTraffic().getMonTraffic() == bytes, 60000);
		// Waiting for the thread to sleep again lets the round finish its remaining bookkeeping
		// before the test reads more.
		host.waitFor(() -> counting().getState() == Thread.State.TIMED_WAITING, 30000);
	}

	private <T extends Activity> T openFromHome(int tile) {
		tap(home.findViewById(tile));
		return host.followStartedActivity();
	}

	/**
	 * Sends a down at (1,1) and an up 50 ms later, both stamped from uptimeMillis, so the view
	 * receives a short tap through its touch handling.
	 */
	private static void tap(View v) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String text(Dialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	private Dialog enter(String value) {
		// Types into the latest dialog's edit field and confirms; the pump lets queued main-looper
		// work run, so callers can assert right after.
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.comm_dialog_edit)).setText(value);
		dialog.findViewById(R.id.comm_dialog_ok_btn).performClick();
		host.pump();
		return dialog;
	}

	@Test
	public void countedBytesShowInMonthTotalsChartAndStatusBar_quotaSetFromMonitorPage() {
		// Mobile is 1 MB sent plus 3 MB received, 4 MB; the totals are 2 + 9 = 11 MB, so Wi-Fi
		// shows 11 - 4 = 7 MB. The setters take int, hence the casts.
		ShadowTrafficStats.setMobileTxBytes((int) MB);
		ShadowTrafficStats.setMobileRxBytes((int) (3 * MB));
		ShadowTrafficStats.setTotalTxBytes((int) (2 * MB));
		ShadowTrafficStats.setTotalRxBytes((int) (9 * MB));
		waitForMobileMonth(4 * MB);

		TrafficManagerActivity traffic = openFromHome(R.id.home_traffic_layout);
		host.advance(1000);
		// The page fills its totals from the service, so the wait allows up to 30 s.
		host.waitFor(() -> text(traffic, R.id.traffic_total_mobile).contains(AppManagerUtil.formatFileSize(4 * MB)), 30000);
		assertTrue(text(traffic, R.id.traffic_total_wifi), text(traffic, R.id.traffic_total_wifi)
				.contains(AppManagerUtil.formatFileSize(7 * MB)));
		WP_Table_View chart = traffic.findViewById(R.id.table_mobile_view);
		assertEquals(AppManagerUtil.formatFileSize(4 * MB), chart.getCurrentTrafficValue());

		NotificationManager nm = (NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE);
		List<Notification> notes = shadowOf(nm).getAllNotifications();
		// Counting also posts at least one status-bar notification.
		assertFalse(notes.isEmpty());

		TextView status = traffic.findViewById(R.id.app_detail);
		// With no monthly quota set, the status reads not-set in red. Entering 100 in the quota
		// dialog stores 100 and switches the text to enough.
		assertEquals(traffic.getString(R.string.traffic_level_not_set), status.getText().toString());
		assertEquals(Color.RED, status.getCurrentTextColor());
		tap(traffic.findViewById(R.id.traffic_mobile_set));
		host.pump();
		enter("100");
		assertEquals(100, prefs().getSizePerMonth());
		assertEquals(traffic.getString(R.string.traffic_level_enough), status.getText().toString());
	}

	private TrafficPreferencesData prefs() {
		return ((MainApplication) host.app).trafficPreferencesData;
	}

	@Test
	public void rankListsInternetAppsByMonthTrafficInUserAndSystemGroupsOnEveryVisit() {
		// Browser sends and receives 1 + 1 = 2 MB, Game 2 + 3 = 5 MB, and Sysnet 1 MB sent only.
		// Game's 5 MB ranks it above Browser, and its chart shows 5 MB below.
		ShadowUidTrafficStats.setUidBytes(BROWSER, MB, MB);
		ShadowUidTrafficStats.setUidBytes(GAME, 2 * MB, 3 * MB);
		ShadowUidTrafficStats.setUidBytes(SYSNET, MB, 0);
		ShadowTrafficStats.setMobileRxBytes((int) MB);
		waitForMobileMonth(MB);
		// the service's list shows the totals as of the round before
		ShadowTrafficStats.setMobileRxBytes((int) (2 * MB));
		waitForMobileMonth(2 * MB);

		TrafficManagerActivity traffic = openFromHome(R.id.home_traffic_layout);
		// title_list switches the page to the ranked, grouped app list.
		traffic.findViewById(R.id.title_list).performClick();
		host.advance(1000);
		ExpandableListView list = traffic.findViewById(R.id.wp_list);
		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		assertEquals(2, adapter.getGroupCount());
		assertEquals("User apps (3)", adapter.getGroup(0));
		assertEquals("Game", ((TrafficItem) adapter.getChild(0, 0)).getAppName());
		assertEquals("Browser", ((TrafficItem) adapter.getChild(0, 1)).getAppName());
		// The app's own package is the third user row.
		assertEquals(host.app.getPackageName(), ((TrafficItem) adapter.getChild(0, 2)).getPackageName());
		assertEquals("System apps (1)", adapter.getGroup(1));

		View row = adapter.getChildView(0, 0, false, null, list);
		// performItemClick needs the flat list position of child (0,0); the click expands that
		// row's chart.
		int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 0));
		list.performItemClick(row, flat, adapter.getChildId(0, 0));
		assertEquals(View.VISIBLE, row.findViewById(R.id.table_show).getVisibility());
		assertEquals(AppManagerUtil.formatFileSize(5 * MB),
				((WP_Table_View) row.findViewById(R.id.table_mobile_view)).getCurrentTrafficValue());

		// leaving the screen and coming back reloads the same two groups
		host.activities.get(host.activities.size() - 1).pause().stop().restart().start().resume();
		host.advance(1000);
		// The same list view still holds two groups after the activity was paused, stopped,
		// restarted and resumed, so reloading does not add groups.
		assertEquals(2, list.getExpandableListAdapter().getGroupCount());
		assertEquals("User apps (3)", list.getExpandableListAdapter().getGroup(0));
	}

	private TrafficManagerActivity openFirewall() {
		TrafficManagerActivity traffic = openFromHome(R.id.home_traffic_layout);
		// title_intercept switches the page to the firewall list.
		traffic.findViewById(R.id.title_intercept).performClick();
		host.advance(1000);
		return traffic;
	}

	private View firewallRow(TrafficManagerActivity traffic, String name) {
		ListView list = traffic.findViewById(R.id.traffic_list);
		// Builds each row through the adapter and matches item_title; if no row matches, the test
		// fails with the name.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (name.equals(((TextView) row.findViewById(R.id.item_title)).getText().toString())) {
				return row;
			}
		}
		throw new AssertionError("no firewall row " + name);
	}

	private List<String> scriptLines(String match) {
		List<String> out = new ArrayList<>();
		// Iterates under the list's own lock because the test polls it while firewall work may
		// still be adding lines.
		synchronized (RootTools.commands) {
			for (String line : RootTools.commands) {
				if (line.contains(match)) {
					out.add(line);
				}
			}
		}
		return out;
	}

	@Test
	public void firewallOnAndSaveHandRootAScriptAllowingExactlyTheTickedApps() {
		TrafficManagerActivity traffic = openFirewall();
		WPSwitch onOff = traffic.findViewById(R.id.firewall_switch);
		assertFalse(onOff.isChecked());
		host.tap(onOff);
		// Turning the switch on sends a script with a REJECT line; with nothing ticked, no line
		// names the Browser uid.
		host.waitFor(() -> !scriptLines("-j REJECT").isEmpty(), 5000);
		assertTrue(TrafficManagerActivity.getFirewallStatus(host.app));
		assertTrue(scriptLines("--uid-owner " + BROWSER).isEmpty());

		((CheckBox) firewallRow(traffic, "Browser").findViewById(R.id.item_wifi_check)).performClick();
		((CheckBox) firewallRow(traffic, "Game").findViewById(R.id.item_mobile_check)).performClick();
		// Clearing the recorded lines lets the script sent on save be checked on its own.
		RootTools.commands.clear();
		shadowOf(traffic).clickMenuItem(R.id.save_item);
		host.waitFor(() -> !scriptLines("-j REJECT").isEmpty(), 5000);

		// Browser, ticked for Wi-Fi, gets one gbz-wifi line; Game, ticked for mobile, gets one
		// gbz-3g line; unticked Sysnet gets none. The choice is also stored per uid in
		// SqlDataInstance.
		assertEquals(1, scriptLines("--uid-owner " + BROWSER).size());
		assertTrue(scriptLines("--uid-owner " + BROWSER).get(0).contains("-A gbz-wifi "));
		assertEquals(1, scriptLines("--uid-owner " + GAME).size());
		assertTrue(scriptLines("--uid-owner " + GAME).get(0).contains("-A gbz-3g "));
		assertTrue(scriptLines("--uid-owner " + SYSNET).isEmpty());
		assertTrue(SqlDataInstance.getInstance(host.app).getFileWallAcceptUid(BROWSER).isWifi());
		assertFalse(SqlDataInstance.getInstance(host.app).getFileWallAcceptUid(BROWSER).isMobi());
	}

	@Test
	public void firewallScriptIsNotWritableByOtherApps() throws Exception {
		host.tap(openFirewall().findViewById(R.id.firewall_switch));
		host.waitFor(() -> !scriptLines("-j REJECT").isEmpty(), 5000);
		// The script is kaba.sh in the app's private bin directory; only the others-write bit is
		// checked.
		File script = new File(host.app.getDir("bin", 0), "kaba.sh");
		assertFalse(Files.getPosixFilePermissions(script.toPath()).contains(PosixFilePermission.OTHERS_WRITE));
	}

	@Test
	public void firewallWithoutRootStaysOffAndSendsNothing() {
		// Set before the page opens, so tapping the switch meets no root access: a toast, the
		// switch still off, and no commands recorded.
		System.setProperty("roottools.noroot", "true");
		TrafficManagerActivity traffic = openFirewall();
		WPSwitch onOff = traffic.findViewById(R.id.firewall_switch);
		host.tap(onOff);
		host.advance(500);
		assertEquals(traffic.getString(R.string.have_no_root_access), ShadowToast.getTextOfLatestToast());
		assertFalse(onOff.isChecked());
		assertFalse(TrafficManagerActivity.getFirewallStatus(host.app));
		assertTrue(RootTools.commands.isEmpty());
	}

	@Test
	public void eachTrafficSettingReachesTheCountingService() {
		TrafficManagerActivity traffic = openFromHome(R.id.home_traffic_layout);
		traffic.findViewById(R.id.home_title_button).performClick();
		// The title button of the traffic page opens its settings.
		TrafficSettingActivity settings = host.followStartedActivity();

		settings.findViewById(R.id.traffic_size_per_month_line).performClick();
		// The 200 entered as the monthly size reaches the service as 200 MB of extra traffic.
		enter("200");
		assertEquals(200 * MB, service.getExtraTraffic());

		settings.findViewById(R.id.traffic_warn_value_line).performClick();
		Dialog warn = ShadowDialog.getLatestDialog();
		((SeekBar) warn.findViewById(R.id.dialog_seek_bar)).setProgress(60);
		warn.findViewById(R.id.comm_dialog_ok_btn).performClick();
		// Progress 60 is expected as about 120 MB of warn traffic, within 1024 bytes, which is 60
		// percent of the 200 MB set just before.
		assertEquals(120 * MB, (long) ReflectionHelpers.getField(service, "warnTraffic"), 1024);

		settings.findViewById(R.id.traffic_balance_date_month_line).performClick();
		enter("31");
		// A cycle day of 31 is accepted and reaches the service unchanged.
		assertEquals(31, (int) ReflectionHelpers.getField(service, "cycleDay"));

		settings.findViewById(R.id.traffic_manual_setting_line).performClick();
		enter("50");
		// The manual value of 50 sets both monSetTraffic and the mobile month total to 50 MB.
		assertEquals(50 * MB, (long) ReflectionHelpers.getField(service, "monSetTraffic"));
		assertEquals(50 * MB, service.getMobileTraffic().getMonTraffic());

		settings.findViewById(R.id.traffic_save_programs_line).performClick();
		Dialog program = ShadowDialog.getLatestDialog();
		// Choosing disable_net_line and confirming stores program 0.
		program.findViewById(R.id.disable_net_line).performClick();
		program.findViewById(R.id.comm_dialog_ok_btn).performClick();
		assertEquals(0, prefs().getWarnProgram());

		host.tap(settings.findViewById(R.id.traffic_warn_switch));
		// Tapping the warn switch turns isWarn off in the service.
		assertFalse((boolean) ReflectionHelpers.getField(service, "isWarn"));

		assertFalse(service.getMonTrafficList(-1).isEmpty());
		settings.findViewById(R.id.traffic_clear_data_line).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.comm_dialog_ok_btn).performClick();
		// Confirming the clear-data dialog empties the list read with -1.
		assertTrue(service.getMonTrafficList(-1).isEmpty());

		// counting off ends the thread; on again starts a new one
		Thread first = counting();
		host.tap(settings.findViewById(R.id.traffic_enable_switch));
		// The old thread is kept in first because counting() reads the field fresh; it must end
		// within 15 s, and a new live thread must run after counting is switched on again.
		host.waitFor(() -> !first.isAlive(), 15000);
		host.tap(settings.findViewById(R.id.traffic_enable_switch));
		host.advance(500);
		assertTrue(counting().isAlive());
	}

	private void onMobileDataOnly() {
		// The same network state goes through both the application's and MainService's
		// ConnectivityManager.
		onMobileDataOnly(host.app);
		onMobileDataOnly(host.mainService());
	}

	private void onMobileDataOnly(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Wi-Fi is built with false and mobile EDGE with true, so the test runs on mobile data
		// only.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI,
				AppHost.network(ConnectivityManager.TYPE_WIFI, 0, "WIFI", "", false));
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE,
				AppHost.network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_EDGE, "MOBILE", "EDGE", true));
	}

	@Test
	public void quotaWarningFiresPastTheThresholdOnMobileData() {
		onMobileDataOnly();
		prefs().setSizePerMonth(host.app, 10);
		// With a 10 MB quota, 7 MB stays under the warning point and no dialog shows; 9 MB is 90%,
		// which the warning text must contain.
		ShadowTrafficStats.setMobileRxBytes((int) (7 * MB));
		waitForMobileMonth(7 * MB);
		host.advance(100);
		assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());

		ShadowTrafficStats.setMobileRxBytes((int) (9 * MB));
		waitForMobileMonth(9 * MB);
		host.waitFor(() -> ShadowDialog.getLatestDialog() != null, 15000);
		Dialog warning = ShadowDialog.getLatestDialog();
		assertTrue(warning.isShowing());
		assertTrue(text(warning, R.id.comm_dialog_content), text(warning, R.id.comm_dialog_content).contains("90%"));

		// "Turn off data" turns mobile data off; past the quota, program 0 turns it off unasked
		TelephonyManager tm = (TelephonyManager) host.app.getSystemService(Context.TELEPHONY_SERVICE);
		// The dialog's OK turns mobile data off; the test turns it back on before the next step.
		host.tap(warning.findViewById(R.id.comm_dialog_ok_btn));
		assertFalse(tm.isDataEnabled());
		tm.setDataEnabled(true);
		prefs().setWarnProgram(host.app, 0);
		// 11 MB is past the 10 MB quota, so program 0 must turn data off without any dialog tap.
		ShadowTrafficStats.setMobileRxBytes((int) (11 * MB));
		// the month total the quota is checked against lags one round (10 s) behind the booking
		host.waitFor(() -> !tm.isDataEnabled(), 25000);
	}

	@Test
	public void noWarningWithoutAQuota() {
		onMobileDataOnly();
		ShadowTrafficStats.setMobileRxBytes((int) (9 * MB));
		waitForMobileMonth(9 * MB);
		host.advance(100);
		// With no quota set, even 9 MB booked on mobile data leaves no dialog at all.
		assertTrue(ShadowDialog.getLatestDialog() == null);
	}

	@Test
	public void savingProgramOkKeepsTheStoredChoiceItShows() {
		prefs().setWarnProgram(host.app, 1);
		host.tap(openFromHome(R.id.home_traffic_layout).findViewById(R.id.home_title_button));
		TrafficSettingActivity settings = host.followStartedActivity();
		host.tap(settings.findViewById(R.id.traffic_save_programs_line));
		host.tap(ShadowDialog.getLatestDialog().findViewById(R.id.comm_dialog_ok_btn));
		// Confirming the dialog without changing the choice keeps the stored program 1.
		assertEquals(1, prefs().getWarnProgram());
	}

	@Test
	public void billingCycleStartingTodayCountsToday() {
		// getDate gives today's day of the month; as the billing day it starts the cycle today, so
		// the test passes only if today's 2 MB land in the month total.
		int today = new java.util.Date().getDate();
		prefs().setBalanceDate(host.app, today);
		ShadowTrafficStats.setMobileRxBytes((int) (2 * MB));
		waitForMobileMonth(2 * MB);
	}

	@Test
	public void installedAppJoinsCountingFromZeroAndRemovedAppLeaves() {
		install("com.example.chat", "Chat", 10070, false, true);
		// Chat's counters already hold 10 MB when the added broadcast arrives; only growth after
		// that may count.
		ShadowUidTrafficStats.setUidBytes(10070, 5 * MB, 5 * MB);
		Intent added = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.chat"));
		packageBroadcast(added);
		host.pump();
		TrafficItem chat = find("com.example.chat");
		assertNotNull(chat);
		assertEquals(10070, chat.getUid());

		// Received bytes rise by 1 MB, so Chat's month total must be 1 MB, not 11.
		ShadowUidTrafficStats.setUidBytes(10070, 5 * MB, 6 * MB);
		ShadowTrafficStats.setMobileRxBytes((int) MB);
		waitForMobileMonth(MB);
		long chatMonth = 0;
		for (TrafficItem day : service.getMonTrafficList(10070)) {
			// Takes the largest month total among Chat's rows; the failure message carries the row
			// count.
			chatMonth = Math.max(chatMonth, day.getMonTraffic());
		}
		assertEquals(service.getMonTrafficList(10070).size() + " rows", MB, chatMonth);

		shadowOf(host.app.getPackageManager()).deletePackage("com.example.chat");
		packageBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.chat")));
		host.pump();
		// After the package is deleted and the removed broadcast handled, Chat is gone from the
		// service's total list.
		assertEquals(null, find("com.example.chat"));
	}

	@Test
	public void firewallPageKeepsRunningWhenAnAppIsInstalledWhileItIsOpen() {
		TrafficManagerActivity traffic = openFirewall();
		install("com.example.chat", "Chat", 10070, false, true);
		packageBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.chat")));
		// the page re-sorts and redraws its list every 10 s
		host.advance(10500);
		// The new Chat row appears with its Wi-Fi box unticked, showing the page kept running.
		assertFalse(((CheckBox) firewallRow(traffic, "Chat").findViewById(R.id.item_wifi_check)).isChecked());
	}

	/**
	 * The system hands a package broadcast to a new instance of the manifest's receiver (Robolectric
	 * registers manifest receivers without their data scheme, so package: intents miss them).
	 */
	private void packageBroadcast(Intent intent) {
		// Calls onReceive on a new receiver with the application context, as the system would
		// deliver it.
		new APPChangeReceiver().onReceive(host.app, intent);
	}

	private TrafficItem find(String pkg) {
		// Iterates over a copy so the loop does not walk the service's own list while the counting
		// thread may change it.
		for (TrafficItem item : new ArrayList<>(service.getTotalTrafficList(false))) {
			if (pkg.equals(item.getPackageName())) {
				return item;
			}
		}
		return null;
	}

	@Test
	public void monitorSettingsReachMainServiceAndIntervalIsSavedASecondAfterChoosing() {
		// The monitor settings tile on Home opens MonitorSettingActivity.
		MonitorSettingActivity monitor = openFromHome(R.id.home_monitor_setting_layout);
		MainService main = host.mainService();
		MainApplication app = (MainApplication) host.app;

		WPSwitch statusbar = monitor.findViewById(R.id.statusbar_setting);
		boolean was = statusbar.isChecked();
		host.tap(statusbar);
		// Each switch tap flips its stored preference and, where checked, the matching MainService
		// field.
		assertEquals(!was, app.preferencesData.getNotifyState());
		assertEquals(!was, (boolean) ReflectionHelpers.getField(main, "isNoteEnabled"));

		WPSwitch sound = monitor.findViewById(R.id.sound_setting);
		was = sound.isChecked();
		host.tap(sound);
		assertEquals(!was, (boolean) ReflectionHelpers.getField(main, "isNoteSoundEnabled"));

		WPSwitch auto = monitor.findViewById(R.id.auto_optim_setting);
		was = auto.isChecked();
		host.tap(auto);
		assertEquals(!was, app.preferencesData.getAutoOptimizationState());
		assertEquals(!was, (boolean) ReflectionHelpers.getField(main, "isautoOptimizationEnable"));

		WPSwitch shake = monitor.findViewById(R.id.death_setting);
		was = shake.isChecked();
		host.tap(shake);
		assertEquals(!was, app.preferencesData.getAntiCrashState());

		WPGallery gallery = monitor.findViewById(R.id.gallery);
		// The selection is offset by the adapter's startPosition. pick is 3 unless 3 is already
		// stored, then 4, so the chosen interval always differs from the stored one.
		int start = ((com.ixtano.gbz.control.WPGallery_Adapter) gallery.getAdapter()).startPosition;
		int before = app.preferencesData.getOptimizationTime();
		int pick = before == 3 ? 4 : 3;
		gallery.setSelection(start + pick, true);
		host.advance(500);
		// After 500 ms the stored interval is unchanged; after a further 600 ms it is the pick, so
		// the save waits about a second after the choice.
		assertEquals(before, app.preferencesData.getOptimizationTime());
		host.advance(600);
		assertEquals(pick, app.preferencesData.getOptimizationTime());
		assertEquals(pick, (int) ReflectionHelpers.getField(main, "autoOptimizationTime"));

		// The title_two tab shows the phone information: the device model and the IMEI.
		tap(monitor.findViewById(R.id.title_two));
		host.advance(500);
		assertEquals(Build.MODEL, text(monitor, R.id.info_phone_model));
		assertEquals("860000000000001", text(monitor, R.id.info_imei));
	}
}
