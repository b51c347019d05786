/*
 * Robolectric tests drive the optimisation screens against a simulated device. setUp installs
 * three launchable packages, one flagged as system, and registers four running processes,
 * including this app's own. Most tests reach the screens from the home tile, read each page's
 * private adapter by reflection, and wait through the host helper until both groups are filled.
 * Rubbish tests write files under external storage, seed the app-cache table and the clipboard,
 * then scan, select and clear. Other tests call the kill and clear-cache services directly and
 * check drawer gestures, a missing SD card and the garbage-can thresholds.
 */
package com.ixtano.gbz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.os.Environment;
import android.os.Parcel;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.ixtano.gbz.SQLHelper.ClearAppCacheItem;
import com.ixtano.gbz.SQLHelper.SqlDataInstance;
import com.ixtano.gbz.app.AppHelpActivity;
import com.ixtano.gbz.app.ClearDialogActivity;
import com.ixtano.gbz.app.HomeActivity;
import com.ixtano.gbz.app.OptimClearView;
import com.ixtano.gbz.app.OptimMenoryView;
import com.ixtano.gbz.app.OptimizationActivity;
import com.ixtano.gbz.app.OptimizationClearActivity;
import com.ixtano.gbz.data.AppInfoItem;
import com.ixtano.gbz.data.ClearCacheItem;
import com.ixtano.gbz.service.ClearCache.IClearCacheService;
import com.ixtano.gbz.service.MainServiceImpl;
import com.ixtano.gbz.service.optimization.OptimizationImpl;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OptimizationTest {

	/**
	 * User package whose process (pid 101) gets a set memory figure in setUp and in the
	 * two-gigabyte test.
	 */
	private static final String GAME = "com.example.game";
	/**
	 * Installed with FLAG_SYSTEM, so it is expected alone in the system group, unchecked.
	 */
	private static final String SYS = "com.example.sysui";
	/**
	 * Made fresh for each test and ended in tearDown; its app is the context for every system
	 * service used here.
	 */
	private AppHost host;
	/**
	 * External storage root; the rubbish tests write their cache and leftover files beneath it.
	 */
	private File sd;

	@Before
	public void setUp() {
		host = new AppHost();
		sd = Environment.getExternalStorageDirectory();
		install(GAME, false);
		install(SYS, true);
		// The browser is installed but has no running process, so it only matters to the rubbish
		// scan through its app-cache entry.
		install("com.example.browser", false);
		List<ActivityManager.RunningAppProcessInfo> procs = new ArrayList<>();
		// This app's own process uses the real pid; the memory test expects it among the user
		// rows.
		procs.add(new ActivityManager.RunningAppProcessInfo(host.app.getPackageName(), android.os.Process.myPid(), null));
		procs.add(new ActivityManager.RunningAppProcessInfo(GAME, 101, null));
		// 30 * 1024 is expected to render as "Memory: 30.00MB", and 2 * 1024 * 1024 as "Memory:
		// 2.00GB".
		ShadowProcessMemory.setPss(101, 30 * 1024);
		procs.add(new ActivityManager.RunningAppProcessInfo(SYS, 102, null));
		// The daemon runs but is never installed, and the memory test expects only two user rows
		// and one system row.
		procs.add(new ActivityManager.RunningAppProcessInfo("com.example.daemon", 103, null));
		shadowOf(am()).setProcesses(procs);
	}

	@After
	public void tearDown() throws InterruptedException {
		host.end();
	}

	private ActivityManager am() {
		return (ActivityManager) host.app.getSystemService(Context.ACTIVITY_SERVICE);
	}

	/** An installed package with a launcher entry. */
	private void install(String pkg, boolean system) {
		ApplicationInfo ai = new ApplicationInfo();
		ai.packageName = pkg;
		// Label is the last dotted segment, e.g. "com.example.game" gives "game".
		ai.nonLocalizedLabel = pkg.substring(pkg.lastIndexOf('.') + 1);
		ai.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
		PackageInfo pi = new PackageInfo();
		pi.packageName = pkg;
		pi.applicationInfo = ai;
		shadowOf(host.app.getPackageManager()).installPackage(pi);
		ResolveInfo ri = new ResolveInfo();
		ri.activityInfo = new ActivityInfo();
		ri.activityInfo.packageName = pkg;
		ri.activityInfo.name = pkg + ".Main";
		ri.activityInfo.applicationInfo = ai;
		// The launcher intent is bound to the package, so a launcher query for that package
		// resolves to this entry.
		shadowOf(host.app.getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(pkg), ri);
	}

	/** Home, then a tap on its optimisation tile. */
	private OptimizationClearActivity openFromHome() {
		// The main service is started before home is launched.
		host.mainService();
		Activity home = host.launch(new Intent(host.app, HomeActivity.class));
		View tile = home.findViewById(R.id.home_sys_layout);
		long t = SystemClock.uptimeMillis();
		// A down then an up 50 ms later at (5, 5) inside the tile, which the tile takes as a tap.
		tile.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		tile.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
		OptimizationClearActivity optim = host.followStartedActivity();
		// Home is paused and stopped, as the platform would do once the new screen covers it.
		host.activities.get(0).pause().stop();
		return optim;
	}

	/** This class's packages must not stay in the app list that later classes see. */

	@SuppressWarnings("unchecked")
	private static <T> List<List<T>> rows(Object pageView) {
		// The adapter field stays null until the page has loaded, so null here means the page is
		// not ready.
		Object adapter = ReflectionHelpers.getField(pageView, "mWPList_ListAdapter");
		return adapter == null ? null : (List<List<T>>) ReflectionHelpers.callInstanceMethod(adapter, "getChild");
	}

	private List<List<AppInfoItem>> processRows(OptimizationClearActivity optim) {
		Object page = ReflectionHelpers.getField(optim, "mOptimMevoryView");
		// Two groups are expected, user then system; the wait gives up after 10000 ms.
		host.waitFor(() -> rows(page) != null && rows(page).size() == 2, 10000);
		return rows(page);
	}

	@Test
	public void aProcessUsingTwoGigabytesShowsTwoGB() {
		// Overrides the 30 MB set in setUp for this test only.
		ShadowProcessMemory.setPss(101, 2 * 1024 * 1024);
		OptimizationClearActivity optim = openFromHome();
		List<AppInfoItem> user = processRows(optim).get(0);
		OptimMenoryView page = ReflectionHelpers.getField(optim, "mOptimMevoryView");
		ExpandableListView list = page.getPaperView().findViewById(R.id.wp_list);
		// Row order in the user group is not fixed, so the child index is the one holding the
		// game.
		View row = list.getExpandableListAdapter().getChildView(0, GAME.equals(user.get(0).getPackageName()) ? 0 : 1, false, null, list);
		String detail = ((TextView) row.findViewById(R.id.app_detail)).getText().toString();
		assertTrue(detail, detail.startsWith("Memory: 2.00GB"));
	}

	@Test
	public void memoryPageListsLaunchableProcessesAndSpeedUpKillsCheckedUserOnes() {
		OptimizationClearActivity optim = openFromHome();
		List<List<AppInfoItem>> rows = processRows(optim);
		List<AppInfoItem> user = rows.get(0);
		assertEquals(2, user.size());
		assertEquals(1, rows.get(1).size());
		assertEquals(SYS, rows.get(1).get(0).getPackageName());
		assertFalse(rows.get(1).get(0).isChecked());
		for (AppInfoItem item : user) {
			// This app's own row is the only user row left unchecked and the only one with a
			// service name.
			boolean own = item.getPackageName().equals(host.app.getPackageName());
			assertEquals(!own, item.isChecked());
			assertEquals(own, item.getServiceName() != null);
		}
		TextView info = optim.findViewById(R.id.total_info_txt);
		// Summary counts: two user processes (own app and game) and one system process.
		assertTrue(info.getText().toString(), info.getText().toString().startsWith("2 user and 1 system"));
		// each row shows the memory its process uses (this app's own from AppHost)
		OptimMenoryView page = ReflectionHelpers.getField(optim, "mOptimMevoryView");
		ExpandableListView list = page.getPaperView().findViewById(R.id.wp_list);
		for (int i = 0; i < 2; i++) {
			View row = list.getExpandableListAdapter().getChildView(0, i, false, null, list);
			String detail = ((TextView) row.findViewById(R.id.app_detail)).getText().toString();
			assertTrue(detail, detail.startsWith(GAME.equals(user.get(i).getPackageName()) ? "Memory: 30.00MB" : "Memory: 21.00MB"));
		}

		// Speed up kills checked user processes; the summary drops to "1 user" once the list
		// reloads.
		optim.findViewById(R.id.btn_speed_up).performClick();
		host.waitFor(() -> info.getText().toString().startsWith("1 user"), 10000);
		// The shadow records the game as the package killed in the background.
		assertEquals(GAME, shadowOf(am()).getBackgroundPackage());
		// Afterwards this app is the only user row, and the system group is untouched.
		assertEquals(host.app.getPackageName(), user.get(0).getPackageName());
		assertEquals(1, rows.get(1).size());
	}

	@Test
	public void speedUpTappedWhileTheStandAloneScreenReloads() {
		host.mainService();
		OptimizationActivity optim = host.launch(new Intent(host.app, OptimizationActivity.class));
		host.waitFor(() -> rows(optim) != null, 10000);
		// The screen is cycled through stop and restart so it reloads, and speed up is tapped
		// during that reload; the test passes if the rows return without an exception.
		host.activities.get(0).pause().stop().restart().start().resume();
		host.tap(optim.findViewById(R.id.btn_speed_up));
		host.waitFor(() -> rows(optim) != null, 10000);
	}

	@Test
	public void clearDialogClosedWithBackBeforeItsServiceConnects() {
		host.mainService();
		Intent intent = new Intent(host.app, ClearDialogActivity.class)
				.putParcelableArrayListExtra("ClearCacheItem", new ArrayList<ClearCacheItem>());
		ActivityController<ClearDialogActivity> dialog = Robolectric.buildActivity(ClearDialogActivity.class, intent)
				.create().start().resume();
		// Back arrives right after resume, before the service connection callbacks have run.
		dialog.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(dialog.get().isFinishing());
		// Completes the lifecycle so the dialog is torn down after finishing early.
		dialog.pause().stop().destroy();
	}

	@Test
	public void killSparesSystemProcessesAndThisAppEvenWhenChecked() {
		List<AppInfoItem> list = new ArrayList<>();
		for (String[] p : new String[][] { { host.app.getPackageName(), "user" }, { SYS, "system" } }) {
			AppInfoItem item = new AppInfoItem();
			item.setPackageName(p[0]);
			item.setFlage(p[1]);
			item.setChecked(true);
			list.add(item);
		}
		// Both items are checked, yet neither is killed: the list keeps both and no background
		// kill is recorded.
		new OptimizationImpl(host.app).killProcessList(list);
		assertEquals(2, list.size());
		assertNull(shadowOf(am()).getBackgroundPackage());
	}

	/**
	 * Writes a zero-filled file of the given size, creating parent directories first.
	 */
	private static File file(File dir, String name, int bytes) throws IOException {
		dir.mkdirs();
		File f = new File(dir, name);
		try (FileOutputStream out = new FileOutputStream(f)) {
			out.write(new byte[bytes]);
		}
		return f;
	}

	/**
	 * filePaths is a comma-separated list of cache folders relative to the SD root; an empty value
	 * marks an entry with no cache folders.
	 */
	private static ClearAppCacheItem entry(String pkg, String type, String path, String filePaths) {
		ClearAppCacheItem item = new ClearAppCacheItem();
		item.setPkg(pkg);
		item.setAppName(pkg);
		item.setCacheType(type);
		item.setPath(path);
		item.setFilePath(filePaths);
		return item;
	}

	/** The device's SD card and clipboard, the app-cache table, then the rubbish page scanned. */
	private OptimClearView scanRubbish(OptimizationClearActivity[] out) throws IOException {
		// Game cache 3000 bytes, browser cache 1000, leftover folder 1000 over two files; keep.txt
		// sits in the root and is expected to survive.
		file(new File(sd, "game/cache"), "a.tmp", 3000);
		file(new File(sd, "browser/cache"), "b.tmp", 1000);
		file(new File(sd, "gone"), "x1", 400);
		file(new File(sd, "gone/sub"), "x2", 600);
		file(sd, "keep.txt", 10);
		// The third entry names a package that is not installed, so its folder is expected as a
		// leftover row.
		SqlDataInstance.getInstance(host.app).InsertOrUpdateAppcacheList(Arrays.asList(
				entry(GAME, "1", "/game", "/game/cache,"),
				entry("com.example.browser", "2", "/browser", "/browser/cache,"),
				entry("com.gone.app", "1", "/gone", "")));
		((ClipboardManager) host.app.getSystemService(Context.CLIPBOARD_SERVICE)).setText("hello");
		OptimizationClearActivity optim = openFromHome();
		out[0] = optim;
		// A down then an up on the rubbish title switches the activity to the rubbish page.
		optim.findViewById(R.id.title_clear).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		optim.findViewById(R.id.title_clear).dispatchTouchEvent(MotionEvent.obtain(0, 9, MotionEvent.ACTION_UP, 1, 1, 0));
		OptimClearView page = ReflectionHelpers.getField(optim, "mOptimClearView");
		// Two groups are expected: cache rows, then leftover folders.
		host.waitFor(() -> rows(page) != null && rows(page).size() == 2, 10000);
		return page;
	}

	private static long[] sizes(List<ClearCacheItem> items) {
		long[] out = new long[items.size()];
		for (int i = 0; i < out.length; i++) {
			// Packs type and size into one number, e.g. type 2 with 3000 bytes gives 203000; sizes
			// must stay below 100000 for this to read cleanly.
			out[i] = items.get(i).getCacheType() * 100000L + items.get(i).getCacheSize();
		}
		return out;
	}

	@Test
	public void rubbishScanSizesCachesClipboardAndLeftovers() throws IOException {
		OptimClearView page = scanRubbish(new OptimizationClearActivity[1]);
		List<List<ClearCacheItem>> rows = rows(page);
		// system cache, SD cache (game), browser cache, clipboard ("hello" = 10 bytes)
		assertEquals(Arrays.toString(new long[] { 100000, 203000, 401000, 300010 }), Arrays.toString(sizes(rows.get(0))));
		ClearCacheItem gone = rows.get(1).get(0);
		assertEquals(1, rows.get(1).size());
		// Leftover size sums its two files: 400 + 600 = 1000.
		assertEquals(1000, gone.getCacheSize());
		assertEquals(2, gone.getFileCount());
		assertEquals(new File(sd, "gone").getPath(), gone.getRootPath());
	}

	private void click(OptimClearView page, int group, int child) {
		// The group is expanded first so the child has a valid flat position for the item click.
		ExpandableListView list = ReflectionHelpers.getField(page, "mWPList_ListView");
		list.expandGroup(group);
		View row = list.getExpandableListAdapter().getChildView(group, child, false, null, list);
		int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child));
		list.performItemClick(row, flat, child);
	}

	@Test
	public void clearingDeletesCheckedRowsOnlyAndUpdatesTheList() throws IOException {
		OptimizationClearActivity[] optim = new OptimizationClearActivity[1];
		OptimClearView page = scanRubbish(optim);
		// These three clicks must leave a selected total of 3010 bytes shown in the label.
		click(page, 0, 1);
		click(page, 0, 3);
		click(page, 1, 0);
		host.pump();
		assertEquals("Selected rubbish: " + com.ixtano.gbz.util.AppManagerUtil.formatFileSize(3010),
				((TextView) optim[0].findViewById(R.id.clear_rubbish_select)).getText().toString());

		optim[0].findViewById(R.id.clear_select).performClick();
		// The clear button starts the dialog for a result; the intent is captured rather than
		// launched.
		Intent sent = shadowOf(optim[0]).getNextStartedActivityForResult().intent;
		// The system hands the dialog copies of the items, as a parcel.
		Parcel parcel = Parcel.obtain();
		// Round-trips the intent through a parcel so the dialog gets separate item objects, not
		// the page's own.
		sent.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		Intent delivered = Intent.CREATOR.createFromParcel(parcel);
		ClearDialogActivity dialog = host.launch(delivered);
		long end = System.currentTimeMillis() + 10000;
		// Advances in 200 ms steps until the dialog finishes or 10 seconds of wall time pass.
		while (!dialog.isFinishing() && System.currentTimeMillis() < end) {
			host.advance(200);
		}
		assertTrue(dialog.isFinishing());
		// Hands the page the dialog's result so it refreshes its list.
		shadowOf(optim[0]).receiveResult(sent, Activity.RESULT_CANCELED, null);

		// The game cache and leftover folder are deleted, while the browser cache and keep.txt
		// remain.
		assertFalse(new File(sd, "game/cache").exists());
		assertFalse(new File(sd, "gone").exists());
		assertTrue(new File(sd, "browser/cache/b.tmp").exists());
		assertTrue(new File(sd, "keep.txt").exists());
		assertEquals("", ((ClipboardManager) host.app.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
		List<List<ClearCacheItem>> rows = rows(page);
		// Game cache and clipboard rows drop to zero, the browser row keeps 1000, and the leftover
		// group empties.
		assertEquals(Arrays.toString(new long[] { 100000, 200000, 401000, 300000 }), Arrays.toString(sizes(rows.get(0))));
		assertTrue(rows.get(1).isEmpty());
		assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("Cleaning complete, "));
	}

	/** The dialog's Cancel and Back call clearCancel; here it comes once the first item is done. */
	@Test
	public void cancelDuringClearLeavesTheRemainingItems() throws IOException {
		File first = file(new File(sd, "one"), "f", 10);
		File second = file(new File(sd, "two"), "f", 10);
		// The clear-cache service is taken from the main service's binder, obtained with a null
		// intent.
		final IClearCacheService service = ((MainServiceImpl) host.mainService().onBind(null)).getClearCacheService();
		final List<ClearCacheItem> items = new ArrayList<>();
		for (File f : new File[] { first, second }) {
			// Each item roots at one of the two folders and starts checked.
			ClearCacheItem item = new ClearCacheItem(5);
			item.setRootPath(f.getParent());
			item.setChecked(true);
			items.add(item);
		}
		final boolean[] cancelled = new boolean[1];
		service.clearCache(new IClearCacheService.ICacheClearObserver() {
			public void clearOneItem(ClearCacheItem item) {
				// The first reported item that is no longer checked triggers a single cancel; the
				// flag, set by the observer's clearCancel callback, stops any repeat.
				if (!item.isChecked() && !cancelled[0]) {
					service.clearCancel();
				}
			}
			public void clearStart() {}
			public void clearEnd() {}
			public void clearCancel() { cancelled[0] = true; }
			public void clearStop() {}
			public void clearReStart() {}
			public List<ClearCacheItem> getListCacheItem() { return items; }
		});
		// Only the first folder is gone; the second survives the cancel.
		host.waitFor(() -> cancelled[0], 10000);
		host.advance(100);
		assertFalse(first.exists());
		assertTrue(second.exists());
	}

	@Test
	public void drawerOpensAndClosesOnBothPagesAndHelpFollowsThePage() throws IOException {
		OptimizationClearActivity[] out = new OptimizationClearActivity[1];
		OptimClearView clear = scanRubbish(out);
		OptimizationClearActivity optim = out[0];
		OptimMenoryView memory = ReflectionHelpers.getField(optim, "mOptimMevoryView");
		// Each pair is a page and its drawer handle; the two pages use different handle ids.
		View[][] pages = { { memory.getPaperView(), memory.getPaperView().findViewById(R.id.drawer_title) },
				{ clear.getPaperView(), clear.getPaperView().findViewById(R.id.wp_drawer_title) } };
		for (View[] page : pages) {
			View content = page[0].findViewById(R.id.wp_list);
			// The first tap opens the drawer and shows the list, the second closes it; 2000 ms
			// lets each movement finish.
			host.tap(page[1]);
			host.advance(2000);
			assertEquals(View.VISIBLE, content.getVisibility());
			host.tap(page[1]);
			host.advance(2000);
			assertEquals(View.GONE, content.getVisibility());
		}
		optim.findViewById(R.id.home_title_image).performClick();
		// The rubbish page was showing, so help opens at page 6.
		assertEquals(6, host.nextStartedActivity().getIntExtra(AppHelpActivity.Extra_page, -1));
		optim.findViewById(R.id.return_img_btn).performClick();
		// Return starts the home screen and finishes this one.
		assertEquals(HomeActivity.class.getName(), host.nextStartedActivity().getComponent().getClassName());
		assertTrue(optim.isFinishing());
	}

	/** A finger on the view's middle moves by dy px; its events enter at the window's root. */
	private void drag(Activity activity, View view, int dy) {
		int[] at = new int[2];
		view.getLocationInWindow(at);
		// Middle of the view in window coordinates, matching where the root receives the events.
		float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
		View root = activity.getWindow().getDecorView();
		long t = SystemClock.uptimeMillis();
		root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// Four moves in quarter steps, 20 ms apart, then the up at 100 ms; 500 ms lets the handle
		// settle.
		for (int i = 1; i <= 4; i++) {
			root.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, x, y + dy * i / 4f, 0));
		}
		root.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, y + dy, 0));
		host.advance(500);
	}

	@Test
	public void draggedDrawerHandleSettlesAtTheNearerEnd() {
		OptimizationClearActivity optim = openFromHome();
		processRows(optim);
		View page = ((OptimMenoryView) ReflectionHelpers.getField(optim, "mOptimMevoryView")).getPaperView();
		View handle = page.findViewById(R.id.drawer_title);
		View list = page.findViewById(R.id.wp_list);
		// The closed drawer's handle top; dragging up a third springs back here, two thirds
		// reaches the top.
		int closed = handle.getTop();
		drag(optim, handle, -closed / 3);
		assertEquals(closed, handle.getTop());
		assertEquals(View.GONE, list.getVisibility());
		drag(optim, handle, -closed * 2 / 3);
		assertEquals(0, handle.getTop());
		assertEquals(View.VISIBLE, list.getVisibility());
		// An open drawer shows the up arrow on the handle.
		assertEquals(R.drawable.drawer_up, shadowOf(page.findViewById(R.id.drawer_title_img).getBackground()).getCreatedFromResId());
	}

	@Test
	public void withoutSdCardTheScanSaysSoAndDisablesSdRows() throws IOException {
		// Storage is reported as removed before the scan runs.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		OptimClearView page = scanRubbish(new OptimizationClearActivity[1]);
		assertEquals("The SD card is not mounted", ShadowToast.getTextOfLatestToast());
		List<List<ClearCacheItem>> rows = rows(page);
		// SD cache rows read zero; the clipboard still reads 10 bytes.
		assertEquals(Arrays.toString(new long[] { 100000, 200000, 400000, 300010 }), Arrays.toString(sizes(rows.get(0))));
		// The SD cache row is disabled, and no leftovers are listed.
		assertFalse(rows.get(0).get(1).isEnabled());
		assertTrue(rows.get(1).isEmpty());
	}

	@Test
	public void garbageCanFollowsTheSize() {
		Activity activity = org.robolectric.Robolectric.buildActivity(Activity.class).setup().get();
		OptimClearView page = new OptimClearView(activity, R.layout.optimization_clear);
		long mb = AppHost.MB;
		// Image thresholds: 0 gives empty, 10 MB little, 60 MB middle, 2048 MB full.
		assertEquals(R.drawable.garbage_can_enpty, page.getRubbishStatus(0, 0, 0));
		assertEquals(R.drawable.garbage_can_little, page.getRubbishStatus(10 * mb, 0, 0));
		assertEquals(R.drawable.garbage_can_middle, page.getRubbishStatus(60 * mb, 0, 0));
		assertEquals(R.drawable.garbage_can_full, page.getRubbishStatus(2048 * mb, 0, 0));
	}
}
