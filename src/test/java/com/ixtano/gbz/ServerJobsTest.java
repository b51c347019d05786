/*
 * Runs the app's server jobs inside Robolectric against StandInServer: the menu update check, the
 * automatic check from MainService, the data-source update, and the install-need and
 * soft-recommend lists. HTTP requests reach the server through the JVM's http.proxyHost and
 * http.proxyPort properties. The server starts once for the class, while each test gets its own
 * AppHost, made in setUp and ended in tearDown. Replies are handled on other threads, so tests
 * wait with host.waitFor on toasts, started intents or fields read by reflection. The server-down
 * test points the proxy at a closed port for its duration.
 */
package com.ixtano.gbz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.ixtano.gbz.SQLHelper.SqlDataInstance;
import com.ixtano.gbz.app.DownDialogActivity;
import com.ixtano.gbz.app.InstallNeedActivity;
import com.ixtano.gbz.app.InstallNeedDetailActivity;
import com.ixtano.gbz.app.MainApplication;
import com.ixtano.gbz.app.SoftRecommendActivity;
import com.ixtano.gbz.app.SoftRecommendDetailActivity;
import com.ixtano.gbz.data.InstallNeedItem;
import com.ixtano.gbz.service.autoUpdate.AutoUpdateServiceImpl;
import com.ixtano.gbz.standin.server.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** The jobs that talk to the servers, run against the stand-in server (stubs/server). */
@RunWith(RobolectricTestRunner.class)
public class ServerJobsTest {

	/**
	 * Static so one server serves every test in the class; setUp starts it only while the field is
	 * still null.
	 */
	private static StandInServer server;

	private AppHost host;

	@Before
	public void setUp() throws Exception {
		if (server == null) {
			server = StandInServer.startAsProxy();
		}
		// Set before each test because tearDown clears both properties; the port is read from the
		// running server rather than fixed.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", Integer.toString(server.port()));
		// A fresh AppHost for each test; tearDown ends it before the proxy properties are cleared.
		host = new AppHost();
	}

	@After
	public void tearDown() throws InterruptedException {
		host.end();
		// the other test classes in this JVM run without the stand-in server
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	/** The app's start to Home; a recent request time keeps MainService's automatic check back. */
	private Activity home() {
		((MainApplication) host.app).preferencesData.setRequestUpdateTime(host.app, System.currentTimeMillis());
		// The launch intent opens the splash, and advancing 2000 ms lets it pass to Home, whose
		// started activity is then followed and returned.
		host.launch(host.app.getPackageManager().getLaunchIntentForPackage(host.app.getPackageName()));
		host.advance(2000);
		return host.followStartedActivity();
	}

	private Intent started() {
		// Polls for up to 10 s because the activity is started from a reply on another thread;
		// peeking leaves the intent queued so nextStartedActivity can take it.
		host.waitFor(() -> shadowOf(host.app).peekNextStartedActivity() != null, 10000);
		return host.nextStartedActivity();
	}

	/** The version check has handled its reply (the client is dropped last). */
	private void waitForCheckDone() {
		AutoUpdateServiceImpl check = AutoUpdateServiceImpl.getInstance(host.app, null);
		// mUpdateClientUtil is private and is read by reflection; the wait stops a later click or
		// toast count from overlapping a check that is still running.
		host.waitFor(() -> ReflectionHelpers.getField(check, "mUpdateClientUtil") == null, 10000);
	}

	private void waitForToast(int res) {
		String text = host.app.getString(res);
		// The string is resolved once before polling. Only the latest toast is compared, so an
		// earlier toast with the same text would pass at once.
		host.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()), 10000);
	}

	@Test
	public void menuCheckUpdate_olderVersionGetsDialog_sameVersionGetsToast() {
		Activity home = home();
		shadowOf(home).clickMenuItem(R.id.first_item);
		// The installed version is older than the server's 1.5, so the check starts
		// DownDialogActivity with the version, the download url and a three-entry feature list as
		// extras.
		Intent dialog = started();
		assertEquals(DownDialogActivity.class.getName(), dialog.getComponent().getClassName());
		assertEquals("1.5", dialog.getStringExtra("version"));
		assertEquals("http://downloads.example/gbz-1.5.apk", dialog.getStringExtra("url"));
		assertEquals(3, dialog.getStringArrayListExtra("featureList").size());
		// Lets the first check finish before the second click starts another.
		waitForCheckDone();

		// the installed version as the app read it, now the server's
		((MainApplication) host.app).globalData.baseinfo.appVersionName = "1.5";
		// With the version name now equal to the server's, the check shows the up-to-date toast
		// and starts no activity.
		shadowOf(home).clickMenuItem(R.id.first_item);
		waitForToast(R.string.update_up_to_date_desc);
		assertNull(host.nextStartedActivity());
	}

	@Test
	public void refusedCheck_saysNotConnectedOnce() {
		Activity home = home();
		// the server answers res "1" to an asker without an app version
		((MainApplication) host.app).globalData.baseinfo.appVersionCode = -1;
		// The count taken before the click lets the test show that exactly one not-connected toast
		// appears, even after all pending work has run.
		int toasts = ShadowToast.shownToastCount();
		shadowOf(home).clickMenuItem(R.id.first_item);
		waitForToast(R.string.network_not_connected);
		waitForCheckDone();
		// Runs anything still queued after the check ended, so a second toast posted late would
		// change the count.
		host.pump();
		assertEquals(toasts + 1, ShadowToast.shownToastCount());
	}

	@Test
	public void cancellingTheCheckDialog_dropsTheReply() throws Exception {
		Activity home = home();
		int toasts = ShadowToast.shownToastCount();
		// hold(false) runs in finally even if the click or cancel throws, so the shared server is
		// not left held for later tests.
		server.hold(true);
		try {
			shadowOf(home).clickMenuItem(R.id.first_item);
			// Cancels the latest dialog, which the check opened, while the reply is still held
			// back.
			ShadowDialog.getLatestDialog().cancel();
			host.pump();
		} finally {
			server.hold(false);
		}
		// After the release, the sleep and pump give the late reply time to arrive and be handled;
		// the asserts then show it neither started an activity nor added a toast.
		Thread.sleep(1000);
		host.pump();
		assertNull(host.nextStartedActivity());
		assertEquals(toasts, ShadowToast.shownToastCount());
	}

	@Test
	public void automaticCheck_opensDialog_dontRemindSkipsThatVersion() throws Exception {
		// Starting MainService runs the automatic check; home() is not called here, so no recent
		// request time holds the check back.
		host.mainService();
		Intent intent = started();
		assertEquals(DownDialogActivity.class.getName(), intent.getComponent().getClassName());
		// The dialog intent is launched by hand so its content text and views can be inspected.
		Activity dialog = host.launch(intent);
		String content = ((TextView) dialog.findViewById(R.id.comm_dialog_content)).getText().toString();
		assertTrue(content, content.contains("1.5") && content.contains("1 Faster memory speed-up")
				&& content.contains("3 Quieter battery notes at night"));
		((CheckBox) dialog.findViewById(R.id.comm_dialog_check)).setChecked(true);
		// With the don't-remind box ticked, OK opens the download url as an ACTION_VIEW intent and
		// finishes the dialog.
		dialog.findViewById(R.id.comm_dialog_ok_btn).performClick();
		Intent view = host.nextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://downloads.example/gbz-1.5.apk", view.getDataString());
		assertTrue(dialog.isFinishing());

		// the next automatic check finds the skipped version
		AutoUpdateServiceImpl check = AutoUpdateServiceImpl.getInstance(host.app, null);
		// The first check must finish before a second one is started directly through
		// checkVersion.
		waitForCheckDone();
		check.checkVersion(((MainApplication) host.app).globalData, null);
		waitForCheckDone();
		// The short sleep and pump let any queued reply handling run; no started activity then
		// shows that version 1.5 is skipped.
		Thread.sleep(300);
		host.pump();
		assertNull(host.nextStartedActivity());
	}

	@Test
	public void dataSourceUpdate_cacheRulesAndUninstalledAppsLandInTables() {
		// Only MainService is started; its data-source update fills the maps read from
		// SqlDataInstance.
		host.mainService();
		SqlDataInstance db = SqlDataInstance.getInstance(host.app);
		// Waits up to 15 s for com.example.player in the uninstalled-app map, taken as the sign
		// that the update was stored before the other maps are read.
		host.waitFor(() -> db.getAppUnInstallMap() != null && db.getAppUnInstallMap().containsKey("com.example.player"), 15000);
		assertEquals("Maps", db.getAppUnInstallMap().get("com.example.maps").getAppName());
		// Two cache rules are expected: com.example.chat with one path, and com.example.browser
		// with cache type "2" and one download file path.
		assertEquals(2, db.getCacheMap().size());
		assertEquals("/example/chat/cache/", db.getCacheMap().get("com.example.chat").getPath());
		assertEquals("2", db.getCacheMap().get("com.example.browser").getCacheType());
		assertEquals(java.util.Collections.singletonList("/example/browser/downloads/"),
				db.getCacheMap().get("com.example.browser").getFilePath());
	}

	@Test
	public void installNeed_listsServerItems_secondVisitShowsSavedFile() throws Exception {
		Activity home = home();
		shadowOf(home).clickMenuItem(R.id.five_item);
		Activity list = host.followStartedActivity();
		assertTrue(list instanceof InstallNeedActivity);
		ListView lv = list.findViewById(R.id.install_need_list);
		// Two rows mean the server's list was parsed; the isNeedUpdate flag and the saved
		// InstallNeed.xml show the reply was also kept in the files dir.
		host.waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 2, 10000);
		assertTrue(InstallNeedItem.isNeedUpdate);
		File saved = new File(host.app.getFilesDir(), "InstallNeed.xml");
		assertTrue(saved.exists());

		// Builds row 1, the Weather item, straight from the adapter without laying out the list.
		View row = lv.getAdapter().getView(1, null, lv);
		assertEquals("Weather", ((TextView) row.findViewById(R.id.app_name)).getText().toString());
		File icon = new File(host.app.getCacheDir(), "com.example.weather");
		// The icon is fetched in the background into the cache dir under the package name; once
		// the row has a background, the cached file's size is compared with the server's
		// weather.png.
		host.waitFor(() -> row.findViewById(R.id.app_ico).getBackground() != null, 10000);
		assertEquals(new File("stubs/server/data/icons/weather.png").length(), icon.length());
		row.findViewById(R.id.btn_download_up).performClick();
		assertEquals("http://downloads.example/weather.apk", host.nextStartedActivity().getDataString());

		// Position 1 and id 1 open the detail for the same Weather item.
		lv.performItemClick(row, 1, 1);
		Activity detail = host.followStartedActivity();
		assertTrue(detail instanceof InstallNeedDetailActivity);
		assertEquals("Today & the week ahead for your city.",
				((TextView) detail.findViewById(R.id.app_content)).getText().toString());

		// a second visit asks with the saved file's time: the server answers result 0 and the
		// saved file (here cut to one item) is shown
		String xml = new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8);
		// The non-greedy pattern removes the Weather item up to its first closing tag, leaving one
		// item. A count of 1 on the second visit then proves the list came from the file and not
		// from a fresh reply.
		Files.write(saved.toPath(), xml.replaceAll("<item><title>Weather.*?</item>", "").getBytes(StandardCharsets.UTF_8));
		Activity again = host.launch(new Intent(host.app, InstallNeedActivity.class));
		ListView lv2 = again.findViewById(R.id.install_need_list);
		host.waitFor(() -> lv2.getAdapter() != null, 10000);
		assertEquals(1, lv2.getAdapter().getCount());
		// The file still holds Notes, so the result-0 answer left it in place.
		assertTrue(new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8).contains("Notes"));
	}

	@Test
	public void softRecommend_rowOpensRecommendedAppDetail() {
		Activity home = home();
		// The six_item menu entry opens SoftRecommendActivity, which reuses the install_need_list
		// view id.
		shadowOf(home).clickMenuItem(R.id.six_item);
		Activity list = host.followStartedActivity();
		assertTrue(list instanceof SoftRecommendActivity);
		ListView lv = list.findViewById(R.id.install_need_list);
		// Two rows and a saved SoftRecommend.xml show the reply was parsed and kept.
		host.waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 2, 10000);
		assertTrue(new File(host.app.getFilesDir(), "SoftRecommend.xml").exists());

		View row = lv.getAdapter().getView(0, null, lv);
		// Clicking row 0, the Reader item, opens its detail page with the menu_soft_detial title,
		// the name and the description.
		lv.performItemClick(row, 0, 0);
		Activity detail = host.followStartedActivity();
		assertTrue(detail instanceof SoftRecommendDetailActivity);
		assertEquals(host.app.getString(R.string.menu_soft_detial),
				((TextView) detail.findViewById(R.id.title_txt)).getText().toString());
		assertEquals("Reader", ((TextView) detail.findViewById(R.id.app_name)).getText().toString());
		assertEquals("Books & news, read offline.", ((TextView) detail.findViewById(R.id.app_content)).getText().toString());
		Button get = detail.findViewById(R.id.btn_download_app);
		// The download button starts a view intent for the Reader apk url.
		get.performClick();
		assertEquals("http://downloads.example/reader.apk", host.nextStartedActivity().getDataString());
	}

	@Test
	public void serverDown_updateCheckAndInstallNeedSayNotConnected() throws Exception {
		Activity home = home();
		int closed;
		// Port 0 gets a free port from the OS; closing the socket at once leaves a port where
		// nothing listens, so proxied requests fail.
		try (ServerSocket s = new ServerSocket(0)) {
			closed = s.getLocalPort();
		}
		System.setProperty("http.proxyPort", Integer.toString(closed));
		try {
			shadowOf(home).clickMenuItem(R.id.first_item);
			// The update check reports the not-connected toast and starts no dialog.
			waitForToast(R.string.network_not_connected);
			assertNull(host.nextStartedActivity());

			shadowOf(home).clickMenuItem(R.id.five_item);
			Activity list = host.followStartedActivity();
			// The install-need page shows a literal text rather than a string resource, so it is
			// matched exactly as written.
			host.waitFor(() -> "没有可连接的intenet".equals(ShadowToast.getTextOfLatestToast()), 10000);
			// A null adapter shows that no list was built after the failed request.
			assertNull(((ListView) list.findViewById(R.id.install_need_list)).getAdapter());
		} finally {
			// Puts the port back to the server's even when an assertion fails.
			System.setProperty("http.proxyPort", Integer.toString(server.port()));
		}
	}
}
