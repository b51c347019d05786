/*
 * Checks the start path: the launcher intent opens HomeWelcomeActivity showing version 1.0, and
 * after 2000 ms of advanced time the splash starts HomeActivity, also when a volume key was
 * pressed on it. Each test makes and ends its own AppHost.
 */
package com.ixtano.gbz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.TextView;

import com.ixtano.gbz.app.HomeActivity;
import com.ixtano.gbz.app.HomeWelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void launcherPassesSplashToHome() throws InterruptedException {
		AppHost host = new AppHost();
		Intent launcher = host.app.getPackageManager().getLaunchIntentForPackage(host.app.getPackageName());
		Activity splash = host.launch(launcher);
		assertTrue(splash instanceof HomeWelcomeActivity);
		assertEquals("1.0", ((TextView) splash.findViewById(R.id.app_verson)).getText().toString());

		host.advance(2000);
		Activity home = host.followStartedActivity();
		assertTrue(home instanceof HomeActivity);
		host.end();
	}

	@Test
	public void volumeKeyOnSplashStillPassesToHome() throws InterruptedException {
		AppHost host = new AppHost();
		Activity splash = host.launch(host.app.getPackageManager().getLaunchIntentForPackage(host.app.getPackageName()));
		// A full down and up pair of the volume key is sent; the splash must still pass on to Home
		// after the same 2000 ms.
		splash.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		splash.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP));
		host.advance(2000);
		assertTrue(host.followStartedActivity() instanceof HomeActivity);
		host.end();
	}
}
