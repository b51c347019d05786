package com.ixtano.gbz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.ixtano.gbz.app.HomeActivity;
import com.ixtano.gbz.app.HomeWelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void launcherPassesSplashToHomeShowingDeviceFigures() {
		AppHost host = new AppHost();
		host.setMemory(AppHost.deviceTotalRam(), AppHost.deviceTotalRam() / 4);
		Intent launcher = host.app.getPackageManager().getLaunchIntentForPackage(host.app.getPackageName());
		Activity splash = host.launch(launcher);
		assertTrue(splash instanceof HomeWelcomeActivity);
		assertEquals("1.0", ((TextView) splash.findViewById(R.id.app_verson)).getText().toString());

		host.advance(2000);
		Activity home = host.followStartedActivity();
		assertTrue(home instanceof HomeActivity);
		TextView ram = home.findViewById(R.id.home_memory_used_textview);
		host.waitFor(() -> !ram.getText().toString().contains("%d"), 10000);
		assertTrue(ram.getText().toString(), ram.getText().toString().contains("75%"));
		TextView apps = home.findViewById(R.id.home_appm_app_installed_textview);
		assertTrue(apps.getText().toString(), apps.getText().toString().endsWith(": 1"));
	}
}
