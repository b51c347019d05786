package com.ixtano.gbz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.ixtano.gbz.app.BootAccelerateActivity;
import com.ixtano.roottool.RootTools;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BootPmBatteryTest {

	private AppHost host;
	private PackageManager pm;

	@Before
	public void setUp() {
		System.clearProperty("roottools.noroot");
		RootTools.commands.clear();
		host = new AppHost();
		pm = host.app.getPackageManager();
		host.mainService();
	}

	@After
	public void tearDown() {
		System.clearProperty("roottools.noroot");
	}

	/** An installed package; with a receiver, one that takes BOOT_COMPLETED. */
	private ComponentName install(String pkg, String label, String receiver, boolean system) {
		ApplicationInfo ai = new ApplicationInfo();
		ai.packageName = pkg;
		ai.name = label;
		ai.nonLocalizedLabel = label;
		ai.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
		ai.enabled = true;
		ai.sourceDir = "/data/app/" + pkg + ".apk";
		ai.publicSourceDir = ai.sourceDir;
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		info.versionName = "1.0";
		info.applicationInfo = ai;
		shadowOf(pm).installPackage(info);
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
		shadowOf(pm).addIntentFilterForReceiver(cn, new IntentFilter(Intent.ACTION_BOOT_COMPLETED));
		return cn;
	}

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
		int pos = list.getPositionForView(row);
		list.performItemClick(row, pos, list.getItemIdAtPosition(pos));
	}

	private static void confirmDialog() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.getWindow().findViewById(R.id.comm_dialog_ok_btn).performClick();
	}

	/** The user pulls the result drawer open by its handle. */
	private void openDrawer(View page) {
		page.findViewById(R.id.drawer_title).performClick();
		host.advance(1000);
	}

	private void openDrawer(Activity activity) {
		openDrawer(activity.getWindow().getDecorView());
	}

	private BootAccelerateActivity startBoot() {
		BootAccelerateActivity boot = host.launch(new Intent(host.app, BootAccelerateActivity.class));
		TextView desc = boot.findViewById(R.id.boot_accelerate_main_desc_text_view);
		host.waitFor(() -> !desc.getText().toString().contains("%"), 10000);
		openDrawer(boot);
		return boot;
	}

	@Test
	public void bootListShowsInstalledReceiversAndDisablesOneThroughRoot() {
		ComponentName alarm = install("com.example.alarm", "Alarm", "com.example.alarm.BootReceiver", false);
		install("com.example.mail", "Mail", "com.example.mail.OnBoot", false);
		install("com.android.systemthing", "SysThing", "com.android.systemthing.Boot", true);
		BootAccelerateActivity boot = startBoot();
		ExpandableListView list = boot.findViewById(R.id.wp_list);
		TextView desc = boot.findViewById(R.id.boot_accelerate_main_desc_text_view);
		assertEquals("2 apps start at boot, 0 are blocked", desc.getText().toString());
		assertTrue(AppHost.texts(list).toString(), AppHost.texts(list).contains("Alarm"));
		assertFalse(AppHost.texts(list).contains("SysThing"));

		clickRow(list, "Alarm");
		confirmDialog();
		host.waitFor(() -> desc.getText().toString().startsWith("1 apps"), 5000);
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, pm.getComponentEnabledSetting(alarm));
		assertEquals("pm disable com.example.alarm/com.example.alarm.BootReceiver", RootTools.commands.get(0));
		assertEquals("Alarm will no longer start at boot.", ShadowToast.getTextOfLatestToast());
	}
}
