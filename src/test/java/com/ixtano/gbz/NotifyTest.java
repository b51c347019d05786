/*
 * Robolectric tests of notification intercepting and logging, reached from Home's notifications
 * tile through NotifyAppActivity's three-page pager and NotifyLogActivity. setUp installs two user
 * apps and two system apps, calls host.boot() except for tests whose names start with
 * accessibilityLogger, takes the intercept service object as sys, and empties both the logged and
 * the intercepted lists so that every count starts at zero. Tests post notifications through sys,
 * act on screens through taps, clicks and dialog answers, then check database rows, the uids sys
 * intercepts, the cancels it recorded and the text on screen. Helpers wait for the manager's init
 * and the scan task before a screen is read, and rethrow RemoteException unchecked.
 */
package com.ixtano.gbz;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixtano.gbz.SQLHelper.SqlDataInstance;
import com.ixtano.gbz.app.HomeActivity;
import com.ixtano.gbz.app.NotifyAppActivity;
import com.ixtano.gbz.app.NotifyLogActivity;
import com.ixtano.gbz.data.NotifyInfoItem;
import com.ixtano.gbz.service.notification.AppNotifyItem;
import com.ixtano.gbz.service.notification.NotifiLogService;
import com.ixtano.gbz.service.notification.NotifyInterceptManager;
import com.ixtano.gbz.standin.NotifyInterceptSystemService;
import com.ixtano.gbz.util.PublicConstant;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestName;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/**
 * Notification blocking and the notification log, from Home's notifications tile.
 */
@RunWith(RobolectricTestRunner.class)
public class NotifyTest {

	static final String CHAT = "com.example.chat";
	static final int CHAT_UID = 10050;
	static final String MAIL = "com.example.mail";
	static final int MAIL_UID = 10051;
	static final String PHONE = "com.android.phone.sys";
	static final int PHONE_UID = 10060;
	static final String RADIO = "com.android.radio.sys";
	static final int RADIO_UID = 10061;
	/**
	 * The component written to the enabled accessibility services setting in the logger test.
	 */
	static final String LOGGER = "com.ixtano.gbz/com.ixtano.gbz.service.notification.NotifiLogService";

	AppHost host;
	NotifyInterceptSystemService sys;
	/**
	 * Lets setUp read the running test's name.
	 */
	@Rule
	public TestName test = new TestName();

	@Before
	public void setUp() {
		host = new AppHost();
		installApp(CHAT, CHAT_UID, "Chat", false);
		installApp(MAIL, MAIL_UID, "Mail", false);
		installApp(PHONE, PHONE_UID, "Phone", true);
		installApp(RADIO, RADIO_UID, "Radio", true);
		// The phone has booted, its loader putting in the intercept service; the logger's test
		// opens the app before the next boot.
		if (!test.getMethodName().startsWith("accessibilityLogger")) {
			host.boot();
		}
		sys = AppHost.interceptService();
		SqlDataInstance db = SqlDataInstance.getInstance(host.app);
		// Called once with false and once with true, so neither list keeps rows from an earlier
		// test.
		db.deleteAppNotify(db.getAppNotifyItemList(false), false);
		db.deleteAppNotify(db.getAppNotifyItemList(true), true);
		PublicConstant.getInstanceByBegine(host.app);
	}

	@After
	public void tearDown() throws InterruptedException {
		// Cleared so that the no-root setting from one test does not reach the next.
		System.clearProperty("roottools.noroot");
		host.end();
	}

	void installApp(String pkg, int uid, String label, boolean system) {
		ApplicationInfo ai = new ApplicationInfo();
		ai.packageName = pkg;
		ai.uid = uid;
		// FLAG_SYSTEM is what puts Phone and Radio in the system group, which tests open with
		// expandGroup(1).
		ai.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
		ai.nonLocalizedLabel = label;
		PackageInfo pi = new PackageInfo();
		pi.packageName = pkg;
		pi.applicationInfo = ai;
		shadowOf(host.app.getPackageManager()).installPackage(pi);
	}

	NotifyInterceptManager manager() {
		NotifyInterceptManager m = NotifyInterceptManager.getInstance(host.app);
		// Polls up to 10 s until the manager reports it has finished initialising.
		host.waitFor(m::isInited, 10000);
		return m;
	}

	HomeActivity home() {
		manager();
		return host.launch(new Intent(host.app, HomeActivity.class));
	}

	/** Opens the screen with the Intent Home's notifications tile starts. */
	NotifyAppActivity openTile() {
		manager();
		return open(new Intent(host.app, NotifyAppActivity.class));
	}

	NotifyAppActivity open(Intent tile) {
		NotifyAppActivity a = host.launch(tile);
		// Waits until the app scan finishes, then gives the screen 400 ms to fill its lists.
		host.waitFor(() -> !PublicConstant.getInstance(host.app).getPmScanTask().isScan(), 10000);
		host.advance(400);
		return a;
	}

	/** Taps Home's notifications tile and opens what it starts. */
	NotifyAppActivity openFromHome(HomeActivity home) {
		View tile = home.findViewById(R.id.home_notify_layout);
		// Touch events rather than performClick, so the tile's touch handling runs.
		tile.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		tile.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 1, 1, 0));
		Intent next;
		// Skips any other started intents until the one for NotifyAppActivity; if none comes, next
		// ends null and the assert fails.
		while ((next = host.nextStartedActivity()) != null
				&& !NotifyAppActivity.class.getName().equals(next.getComponent().getClassName())) {
		}
		assertNotNull("the tile starts NotifyAppActivity", next);
		return open(next);
	}

	static void layout(Activity a) {
		View d = a.getWindow().getDecorView();
		// Lists create no child rows until they are measured and laid out, so helpers that use
		// getChildAt call this first.
		d.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		d.layout(0, 0, 480, 800);
	}

	/** Page n of the pager (0 setting, 1 log, 2 intercepted). */
	static ViewGroup page(Activity a, int n) {
		// Pages are children of the pager in tab order.
		return (ViewGroup) ((ViewGroup) a.findViewById(R.id.viewpager)).getChildAt(n);
	}

	void showTab(NotifyAppActivity a, int titleId) {
		layout(a);
		a.findViewById(titleId).performClick();
		// 2000 ms lets the page change settle; layout runs again because the new page's lists were
		// not laid out before.
		host.advance(2000);
		layout(a);
	}

	/** The row of pkg in an expandable list, clicked as the person taps it. */
	void tapRow(Activity a, ExpandableListView list, String pkg) {
		layout(a);
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			// Rows are recognised by their AppNotifyItem tag, and the list position is the first
			// visible position plus the child index.
			if (row.getTag() instanceof AppNotifyItem && pkg.equals(((AppNotifyItem) row.getTag()).getPackageName())) {
				list.performItemClick(row, list.getFirstVisiblePosition() + i, 0);
				host.advance(100);
				return;
			}
		}
		// On failure, shows the texts the list displays.
		throw new AssertionError(pkg + " not listed: " + AppHost.texts(list));
	}

	/** The header row of group n in an expandable list. */
	static View groupRow(ExpandableListView list, int n) {
		for (int i = 0; i < list.getChildCount(); i++) {
			// Turns each visible child's flat position into a packed one to test whether it is
			// group n's header.
			long pos = list.getExpandableListPosition(list.getFirstVisiblePosition() + i);
			if (ExpandableListView.getPackedPositionType(pos) == ExpandableListView.PACKED_POSITION_TYPE_GROUP
					&& ExpandableListView.getPackedPositionGroup(pos) == n) {
				return list.getChildAt(i);
			}
		}
		throw new AssertionError("no group " + n);
	}

	void answerDialog(boolean ok) {
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		// Answers the most recent dialog, which has to be showing.
		d.findViewById(ok ? R.id.comm_dialog_ok_btn : R.id.comm_dialog_cancel_btn).performClick();
		host.advance(100);
	}

	void switchOn(NotifyAppActivity a) {
		host.tap(page(a, 0).findViewById(R.id.notify_setting_switch));
		// Waits past the 300 ms the switch tap takes to act.
		host.advance(400);
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	List<NotifyInfoItem> rows(String pkg, boolean intercepted) {
		// With true it returns intercepted rows, with false logged rows.
		return SqlDataInstance.getInstance(host.app).getNotifyInfoItemList(pkg, intercepted);
	}

	@Test
	public void postedNotificationIsLoggedCountedOnHomeAndListedOnLogTab() {
		manager();
		// post returns true because Chat is not intercepted yet, and the notification is logged
		// with the app's label.
		assertTrue(sys.post(CHAT, CHAT_UID, 7, "Hello from chat", android.R.drawable.ic_dialog_info));
		List<NotifyInfoItem> logged = rows(CHAT, false);
		assertEquals(1, logged.size());
		assertEquals("Hello from chat", logged.get(0).getMessageContent());
		assertEquals("Chat", logged.get(0).getAppName());

		HomeActivity home = home();
		host.waitFor(() -> text(home, R.id.home_notify_textview).startsWith("Notifications:"), 10000);
		// One user notification, none from the system and no blocked apps.
		assertEquals("Notifications: 1 from apps, 0 from the system, 0 apps blocked",
				text(home, R.id.home_notify_textview));

		NotifyAppActivity a = openFromHome(home);
		showTab(a, R.id.title_list);
		ViewGroup log = page(a, 1);
		assertEquals("Logged notifications: 0 from system apps, 1 from user apps", text(log, R.id.notify_app_desc));
		List<String> shown = AppHost.texts(log.findViewById(R.id.notify_app_list));
		assertTrue(shown.toString(), shown.contains("Chat") && shown.contains("1 notifications"));
	}

	@Test
	public void swipeCancelledHalfwaySettlesOnAWholePage() {
		NotifyAppActivity a = openTile();
		layout(a);
		View pager = a.findViewById(R.id.viewpager);
		long t = android.os.SystemClock.uptimeMillis();
		// Drags from x=300 to x=150 in steps of 50, 100 ms apart, then cancels partway, so the
		// pager is left between pages.
		for (int i = 0; i < 4; i++) {
			pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 100 * i, i == 0 ? MotionEvent.ACTION_DOWN
					: MotionEvent.ACTION_MOVE, 300 - 50 * i, 400, 0));
		}
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_CANCEL, 150, 400, 0));
		assertTrue(pager.getScrollX() > 0);
		host.advance(1000);
		// the screen draws its next frame, which moves the pager to where its snap has come
		View root = a.getWindow().getDecorView();
		// Drawing into a bitmap the size of the decor view runs one frame.
		root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
		assertEquals(0, pager.getScrollX());
	}

	@Test
	public void interceptingAnAppSendsItsNextNotificationToInterceptedTabWhereDeleteRemovesIt() {
		NotifyAppActivity a = openTile();
		// Posted before intercepting, so a live notification exists for the tap to cancel.
		sys.post(CHAT, CHAT_UID, 7, "live one", android.R.drawable.ic_dialog_info);
		switchOn(a);
		assertTrue(manager().getInterceptState());
		assertEquals("Intercepting 0 user apps and 0 system apps", text(page(a, 0), R.id.notify_setting_desc));

		tapRow(a, (ExpandableListView) page(a, 0).findViewById(R.id.wp_list), CHAT);
		assertArrayEquals(new int[] {CHAT_UID}, uids());
		assertTrue(sys.cancels.toString(), sys.cancels.contains(CHAT + "/*"));
		assertNull(shadowOf(host.app.getSystemService(android.app.NotificationManager.class)).getNotification(CHAT, 7));

		// post returns false once Chat is blocked; Phone is not intercepted, so only Chat's post
		// adds an intercepted row.
		assertFalse(sys.post(CHAT, CHAT_UID, 8, "blocked one", android.R.drawable.ic_dialog_info));
		sys.post(PHONE, PHONE_UID, 9, "system one", android.R.drawable.ic_dialog_info);
		assertEquals(1, rows(CHAT, true).size());

		showTab(a, R.id.title_intercept);
		ViewGroup intercepted = page(a, 2);
		List<String> shown = AppHost.texts(intercepted.findViewById(R.id.notify_app_list));
		assertTrue(shown.toString(), shown.contains("Chat"));
		assertEquals("Intercepted notifications: 1 from user apps, 0 from system apps",
				text(intercepted, R.id.notify_app_desc));

		intercepted.findViewById(R.id.notify_app_delete).performClick();
		answerDialog(true);
		assertEquals(0, rows(CHAT, true).size());
		// The delete removes intercepted rows only; the logged row from before stays.
		assertEquals(1, rows(CHAT, false).size());
		// After the delete the counts keep their places.
		assertEquals("Intercepted notifications: 0 from user apps, 0 from system apps",
				text(intercepted, R.id.notify_app_desc));
	}

	@Test
	public void deletingOnLogTabCancelsLiveNotificationsAndRemovesRows() {
		manager();
		sys.post(CHAT, CHAT_UID, 7, "one", android.R.drawable.ic_dialog_info);
		sys.post(MAIL, MAIL_UID, 3, "two", android.R.drawable.ic_dialog_info);
		NotifyAppActivity a = openTile();
		showTab(a, R.id.title_list);
		ViewGroup log = page(a, 1);
		log.findViewById(R.id.notify_app_delete).performClick();
		answerDialog(true);
		assertEquals(0, rows(CHAT, false).size());
		assertEquals(0, rows(MAIL, false).size());
		// Deleting on the log tab cancels every live notification of both apps.
		assertTrue(sys.cancels.toString(), sys.cancels.contains(CHAT + "/*") && sys.cancels.contains(MAIL + "/*"));
		assertEquals("Logged notifications: 0 from system apps, 0 from user apps", text(log, R.id.notify_app_desc));
	}

	@Test
	public void logActivityListsOneAppNewestFirstDeletesAndIntercepts() {
		manager();
		sys.post(CHAT, CHAT_UID, 1, "older", android.R.drawable.ic_dialog_info);
		// Advances the scheduler and real time both, so the two posts get different times and sort
		// newest first.
		host.advance(10);
		sleep(5);
		sys.post(CHAT, CHAT_UID, 2, "newer", android.R.drawable.ic_dialog_info);
		// Turns intercepting on directly in the service, without the screen's switch.
		switchOnInService();
		NotifyAppActivity a = openTile();
		showTab(a, R.id.title_list);
		tapRow(a, (ExpandableListView) page(a, 1).findViewById(R.id.notify_app_list), CHAT);
		NotifyLogActivity la = host.followStartedActivity();
		layout(la);
		assertEquals("Chat", text(la, R.id.notify_app_name));
		assertEquals("2 notifications", text(la, R.id.notify_app_count));
		List<String> shown = AppHost.texts(la.findViewById(R.id.notify_list));
		assertTrue(shown.toString(), shown.indexOf("newer") >= 0 && shown.indexOf("newer") < shown.indexOf("older"));

		// Untick select-all, tick the newest and delete it: its live notification is cancelled too.
		((CheckBox) la.findViewById(R.id.notify_select_all)).performClick();
		layout(la);
		((CheckBox) ((ListView) la.findViewById(R.id.notify_list)).getChildAt(0).findViewById(R.id.notify_check)).performClick();
		la.findViewById(R.id.notify_delete).performClick();
		answerDialog(true);
		assertEquals(1, rows(CHAT, false).size());
		assertEquals("older", rows(CHAT, false).get(0).getMessageContent());
		// "pkg/2" records a cancel of only notification id 2.
		assertTrue(sys.cancels.toString(), sys.cancels.contains(CHAT + "/2"));

		// The intercept button toggles: on adds Chat's uid and relabels itself, and a second press
		// removes it.
		la.findViewById(R.id.notify_intercept).performClick();
		host.advance(100);
		assertArrayEquals(new int[] {CHAT_UID}, uids());
		assertEquals("Stop intercepting", text(la, R.id.notify_intercept));
		la.findViewById(R.id.notify_intercept).performClick();
		host.advance(100);
		assertArrayEquals(new int[] {}, uids());
		assertEquals("Intercept", text(la, R.id.notify_intercept));
	}

	@Test
	public void accessibilityLoggerLogsWhenNotInjectedAndLogTabPromptsForIt() {
		// With the intercept service unavailable the manager is not injected, so Home shows its
		// default text and the log tab prompts for accessibility.
		ShadowServiceManager.setServiceAvailability(NotifyInterceptManager.SERVICE_NAME, false);
		HomeActivity home = home();
		assertFalse(manager().isInjected());
		host.waitFor(() -> text(home, R.id.home_notify_textview).equals(host.app.getString(R.string.notify_home_desc)), 10000);

		NotifyAppActivity a = openFromHome(home);
		showTab(a, R.id.title_list);
		Dialog prompt = ShadowDialog.getLatestDialog();
		answerDialog(true);
		assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, host.nextStartedActivity().getAction());

		// Enables the logger in settings and feeds it one notification event for Mail, which it
		// must log under Mail's label.
		Settings.Secure.putString(host.app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES, LOGGER);
		NotifiLogService logger = Robolectric.setupService(NotifiLogService.class);
		AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED);
		event.setPackageName(MAIL);
		Notification n = new Notification(android.R.drawable.ic_dialog_email, "New mail", System.currentTimeMillis());
		event.setParcelableData(n);
		logger.onAccessibilityEvent(event);
		List<NotifyInfoItem> logged = rows(MAIL, false);
		assertEquals(1, logged.size());
		assertEquals("New mail", logged.get(0).getMessageContent());
		assertEquals("Mail", logged.get(0).getAppName());

		// Leaving the tab and coming back must not bring the prompt again and must list Mail.
		showTab(a, R.id.title_setting);
		showTab(a, R.id.title_list);
		assertFalse("no prompt once the logger is on", prompt.isShowing());
		assertTrue(AppHost.texts(page(a, 1)).contains("Mail"));
	}

	@Test
	public void withoutRootTheSwitchStaysOffWithAToast() {
		// Set so the root check fails; tearDown clears it.
		System.setProperty("roottools.noroot", "true");
		NotifyAppActivity a = openTile();
		switchOn(a);
		assertEquals(host.app.getString(R.string.have_no_root_access), ShadowToast.getTextOfLatestToast());
		assertFalse(manager().getInterceptState());
		assertFalse(((android.widget.CompoundButton) page(a, 0).findViewById(R.id.notify_setting_switch)).isChecked());
		// the overlay on a row that can't be changed covers its check box only, not the app's name
		layout(a);
		// The second child of the settings list, a row that can't be changed because the switch
		// stayed off.
		View row = ((ViewGroup) page(a, 0).findViewById(R.id.wp_list)).getChildAt(1);
		assertEquals(row.findViewById(R.id.app_check).getWidth(), row.findViewById(R.id.app_checkable).getWidth());
		assertTrue(row.findViewById(R.id.app_name).getWidth() > 0);
	}

	@Test
	public void systemAppsAskFirstAndCancelKeepsEarlierChoices() {
		NotifyAppActivity a = openTile();
		switchOn(a);
		ExpandableListView list = (ExpandableListView) page(a, 0).findViewById(R.id.wp_list);
		list.expandGroup(1);
		tapRow(a, list, PHONE);
		// null rather than an empty array, since nothing has been set in the service before the
		// dialog is answered.
		assertNull("asks before intercepting a system app", uids());
		answerDialog(true);
		assertArrayEquals(new int[] {PHONE_UID}, uids());

		// Cancelling the dialog for Radio leaves only Phone intercepted.
		tapRow(a, list, RADIO);
		answerDialog(false);
		assertArrayEquals(new int[] {PHONE_UID}, uids());

		// Ticking the whole system group asks first; cancel leaves Phone intercepted, in the list
		// as in the service.
		layout(a);
		groupRow(list, 1).findViewById(R.id.app_check).performClick();
		answerDialog(false);
		assertArrayEquals(new int[] {PHONE_UID}, uids());
		layout(a);
		tapRow(a, list, CHAT);
		int[] uids = uids();
		// Sorted because the order of uids from the service is not asserted.
		java.util.Arrays.sort(uids);
		assertArrayEquals(new int[] {CHAT_UID, PHONE_UID}, uids);
	}

	@Test
	public void dialogConfirmActsOnTheDialogShownAndCancelInterceptCopesWithStaleUids() {
		manager();
		sys.post(PHONE, PHONE_UID, 4, "sys note", android.R.drawable.ic_dialog_info);
		switchOnInService();
		NotifyAppActivity a = openTile();
		showTab(a, R.id.title_list);
		ExpandableListView list = (ExpandableListView) page(a, 1).findViewById(R.id.notify_app_list);
		list.expandGroup(1);
		tapRow(a, list, PHONE);
		NotifyLogActivity la = host.followStartedActivity();

		// Delete asked (and cancelled), then intercepting a system app asked: confirming the next
		// delete deletes.
		la.findViewById(R.id.notify_delete).performClick();
		// A cancelled delete followed by a confirmed system-app dialog; the next confirmed delete
		// has to delete.
		answerDialog(false);
		la.findViewById(R.id.notify_intercept).performClick();
		host.advance(100);
		answerDialog(true);
		assertArrayEquals(new int[] {PHONE_UID}, uids());
		la.findViewById(R.id.notify_delete).performClick();
		answerDialog(true);
		assertEquals(0, rows(PHONE, false).size());
		assertArrayEquals(new int[] {PHONE_UID}, uids());

		// The service lost the uid meanwhile (an empty list, then another app's): cancelling
		// removes nothing else.
		setUids(new int[] {});
		la.findViewById(R.id.notify_intercept).performClick();
		host.advance(100);
		assertArrayEquals(new int[] {}, uids());
		assertEquals("Intercept", text(la, R.id.notify_intercept));
		// With the uid lost, the button offers Intercept; one press and a confirm, then another
		// app's uid is set and the next press leaves only Chat's uid.
		la.findViewById(R.id.notify_intercept).performClick();
		host.advance(100);
		answerDialog(true);
		setUids(new int[] {CHAT_UID});
		la.findViewById(R.id.notify_intercept).performClick();
		host.advance(100);
		assertArrayEquals(new int[] {CHAT_UID}, uids());
	}

	@Test
	public void deleteConfirmedAfterTheSystemAppDialogDeletes() {
		manager();
		sys.post(CHAT, CHAT_UID, 7, "one", android.R.drawable.ic_dialog_info);
		NotifyAppActivity a = openTile();
		switchOn(a);
		showTab(a, R.id.title_list);
		// Delete asked and cancelled, then a system app confirmed on the settings page; the later
		// delete on the log tab must still delete.
		host.tap(page(a, 1).findViewById(R.id.notify_app_delete));
		answerDialog(false);
		showTab(a, R.id.title_setting);
		ExpandableListView list = (ExpandableListView) page(a, 0).findViewById(R.id.wp_list);
		list.expandGroup(1);
		tapRow(a, list, PHONE);
		answerDialog(true);
		showTab(a, R.id.title_list);
		host.tap(page(a, 1).findViewById(R.id.notify_app_delete));
		answerDialog(true);
		assertEquals(0, rows(CHAT, false).size());
	}

	@Test
	public void closingTheScreenRightAfterASwitchTapOrWhileLoadingLeavesNothingQueued() {
		NotifyAppActivity a = openTile();
		// Taps the switch, then closes the screen before the tap acts; advancing past it must not
		// throw.
		host.tap(page(a, 0).findViewById(R.id.notify_setting_switch));
		// Back within the tap's 300 ms closes the screen.
		host.activities.get(host.activities.size() - 1).pause().stop().destroy();
		host.advance(400);

		// The manager's root check still waits for su: the screen shows its loading dialog and
		// retries. The screen is closed, then su answers.
		NotifyInterceptManager m = manager();
		// Forces the not-inited state so the new screen shows its loading dialog; after the screen
		// closes, init is set true and 1000 ms pass without error.
		ReflectionHelpers.setField(m, "isInited", false);
		host.launch(new Intent(host.app, NotifyAppActivity.class));
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		host.activities.get(host.activities.size() - 1).pause().stop().destroy();
		ReflectionHelpers.setField(m, "isInited", true);
		host.advance(1000);
	}

	/**
	 * Real-time sleep with the interrupt rethrown unchecked.
	 */
	static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new IllegalStateException(e);
		}
	}

	int[] uids() {
		try {
			// The intercepted uids as the service holds them.
			return sys.getInterceptUids();
		} catch (android.os.RemoteException e) {
			throw new IllegalStateException(e);
		}
	}

	void setUids(int[] uids) {
		try {
			// Replaces the service's uid list behind the screen's back.
			sys.setInterceptUids(uids);
		} catch (android.os.RemoteException e) {
			throw new IllegalStateException(e);
		}
	}

	void switchOnInService() {
		try {
			// Turns intercepting on in the service itself.
			sys.enableIntercept(true);
		} catch (android.os.RemoteException e) {
			throw new IllegalStateException(e);
		}
	}
}
