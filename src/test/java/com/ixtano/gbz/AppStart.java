package com.ixtano.gbz;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ixtano.gbz.app.HomeActivity;
import com.ixtano.gbz.app.OptimizationActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/**
 * The start: boots (BOOT_COMPLETED to the manifest's receivers), then launches the manifest's
 * MAIN/LAUNCHER activity as a person's tap on the icon would,
 * follows the app from screen to screen, writes a PNG of each to target/screens and prints the
 * texts on it. Run with the README's start command; it is not part of the test suite.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	private final File screens = new File("target/screens");
	private int shot;

	@Test
	public void start() throws Exception {
		// the app's servers: the stand-in server, reached as the JVM's HTTP proxy
		com.ixtano.gbz.standin.server.StandInServer.startAsProxy();
		AppHost host = new AppHost();
		// The phone boots with the app installed; then the person taps its icon.
		host.boot();
		Intent launcher = host.app.getPackageManager()
				.getLaunchIntentForPackage(host.app.getPackageName());
		Activity splash = host.launch(launcher);
		show(splash);
		host.advance(2000);
		Activity home = null;
		// The splash starts Home; MainService may have opened the update dialog meanwhile.
		for (Intent next; (next = host.nextStartedActivity()) != null;) {
			Activity screen = host.launch(next);
			if (screen instanceof HomeActivity) {
				home = screen;
			} else {
				show(screen);
			}
		}
		TextView ram = home.findViewById(R.id.home_memory_used_textview);
		host.waitFor(() -> !ram.getText().toString().contains("%d"), 10000);
		show(home);

		// Each of Home's tiles, and its title button, opens a screen.
		int[] tiles = { R.id.home_boot_layout, R.id.home_notify_layout, R.id.home_traffic_layout,
				R.id.home_sys_layout, R.id.home_monitor_setting_layout, R.id.home_app_manager_layout,
				R.id.home_title_button };
		for (int tile : tiles) {
			host.tap(home.findViewById(tile));
			try {
				Activity screen = host.followStartedActivity();
				settleAndShow(host, screen);
				showDrawerOpen(host, screen, R.id.drawer_title);
				if (tile == R.id.home_sys_layout) {
					// the rubbish page
					host.tap(screen.findViewById(R.id.title_clear));
					settleAndShow(host, screen);
					showDrawerOpen(host, screen, R.id.wp_drawer_title);
				}
				if (tile == R.id.home_notify_layout) {
					// with root, the switch turns interception on
					host.tap(screen.findViewById(R.id.notify_setting_switch));
					host.advance(500);
					show(screen);
				}
				screen.finish();
				host.pump();
			} catch (Throwable e) {
				System.out.println("!! " + home.getResources().getResourceEntryName(tile) + ": " + e);
			}
		}
		// Another app posts a notification: the injected service hands it to the app, which logs it.
		AppHost.interceptService().post("com.example.chat", 10050, 1, "Hello from chat",
				android.R.drawable.ic_dialog_info);
		TextView notify = home.findViewById(R.id.home_notify_textview);
		host.waitFor(() -> notify.getText().toString().contains("1 from apps"), 10000);
		show(home);
		// Anything the app opened by itself meanwhile (the update dialog).
		for (Intent next; (next = host.nextStartedActivity()) != null;) {
			host.settle(500);
			show(host.launch(next));
		}

		// Home's menu: About, then the install-need and recommended lists and a row's detail.
		shadowOf(home).clickMenuItem(R.id.second_item);
		show(host.followStartedActivity());
		for (int item : new int[] { R.id.five_item, R.id.six_item }) {
			shadowOf(home).clickMenuItem(item);
			Activity list = host.followStartedActivity();
			ListView rows = list.findViewById(R.id.install_need_list);
			host.waitFor(() -> rows.getAdapter() != null && rows.getChildCount() > 0, 10000);
			host.settle(1000);
			show(list);
			tapRow(host, rows, 0);
			host.settle(1000);
			show(host.followStartedActivity());
		}
		// The manifest's stand-alone memory screen.
		Activity memory = host.launch(new Intent(home, OptimizationActivity.class));
		settleAndShow(host, memory);
		showDrawerOpen(host, memory, R.id.drawer_title);
	}

	/** Lets the screen load its data (the app's threads, then the main looper), then shows it. */
	private void settleAndShow(AppHost host, Activity screen) throws Exception {
		host.settle(1500);
		host.advance(1000);
		show(screen);
	}

	/** The screen's results drawer, if it shows one, opened by a tap on its handle. */
	private void showDrawerOpen(AppHost host, Activity screen, int handle) throws Exception {
		View view = screen.findViewById(handle);
		if (view != null && view.isShown()) {
			host.tap(view);
			show(screen);
		}
	}

	/** A finger's tap on a list row: the list takes the touch at the row's place. */
	private static void tapRow(AppHost host, ListView list, int row) {
		View child = list.getChildAt(row);
		float y = child.getTop() + child.getHeight() / 2f;
		long now = android.os.SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, child.getWidth() / 2f, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, child.getWidth() / 2f, y, 0));
		host.advance(500);
	}

	private void show(Activity activity) throws Exception {
		String name = String.format("%02d-%s", ++shot, activity.getClass().getSimpleName());
		AppHost.screenshot(activity, new File(screens, name + ".png"));
		System.out.println("== " + name);
		for (String text : AppHost.texts(activity.getWindow().getDecorView())) {
			System.out.println("   " + text.replace('\n', ' '));
		}
	}
}
