package com.ixtano.gbz;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/**
 * The start: launches the manifest's MAIN/LAUNCHER activity as a person's tap on the icon would,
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
		Intent launcher = host.app.getPackageManager()
				.getLaunchIntentForPackage(host.app.getPackageName());
		Activity splash = host.launch(launcher);
		show(splash);
		host.advance(2000);
		Activity home = host.followStartedActivity();
		TextView ram = home.findViewById(R.id.home_memory_used_textview);
		host.waitFor(() -> !ram.getText().toString().contains("%d"), 10000);
		show(home);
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
