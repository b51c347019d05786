package com.ixtano.roottool;

import android.app.ActivityThread;
import android.app.Application;
import android.content.ComponentName;
import android.content.pm.PackageManager;

import com.ixtano.gbz.standin.NotifyInterceptSystemService;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeoutException;

/**
 * Stand-in for the RootTools library's root shell (a device feature; the library does not ship
 * with the sources). It never runs a command on the machine it runs on.
 *
 * Root is available unless the system property "roottools.noroot" is "true"; without it nothing
 * is sent, recorded or carried out. Every command sent is added to {@link #commands}, in order.
 * When a command is the path of a script file, the script's lines follow the path in that list.
 * Commands of the form "pm enable|disable <package>[/<component>]" are carried out on the
 * application's own PackageManager, so the new state reads back through
 * getApplicationEnabledSetting / getComponentEnabledSetting. The boot script's loader line
 * ("<bin>/loader <file>/classes.zip", sent itself or as a line of the script sent) does what the
 * loader does on a phone: it installs the stand-in intercept service
 * ({@link NotifyInterceptSystemService#install}), where NotifyInterceptManager finds it. All other
 * commands are only recorded.
 */
public class RootTools {

	/** Every command sent, in order; a script path is followed by the script's lines. */
	public static final List<String> commands = Collections.synchronizedList(new ArrayList<String>());

	public static boolean isRootAvailable() {
		return !"true".equals(System.getProperty("roottools.noroot"));
	}

	/**
	 * Sends one command to the root shell and returns its output lines. timeout is in ms
	 * (-1: none) and is not used, since nothing waits here.
	 * 
	 * @throws RootToolsException when root is not available (nothing is sent then)
	 */
	public static List<String> sendShell(String command, int timeout)
			throws IOException, RootToolsException, TimeoutException {
		if (!isRootAvailable()) {
			throw new RootToolsException("no root access");
		}
		List<String> output = new ArrayList<String>();
		synchronized (commands) {
			commands.add(command);
			runLoader(command);
			File script = new File(command.trim());
			if (script.isAbsolute() && script.isFile()) {
				BufferedReader reader = new BufferedReader(new InputStreamReader(
						new FileInputStream(script), "UTF-8"));
				try {
					String line;
					while ((line = reader.readLine()) != null) {
						commands.add(line);
						runLoader(line);
					}
				} finally {
					reader.close();
				}
			}
		}
		String[] args = command.trim().split("\\s+");
		if (args.length == 3 && "pm".equals(args[0])
				&& ("enable".equals(args[1]) || "disable".equals(args[1]))) {
			output.add(packageManagerCommand("enable".equals(args[1]), args[2]));
		}
		return output;
	}

	/**
	 * What the loader does on a phone when line is "<bin>/loader <file>/classes.zip": the intercept
	 * service joins the system.
	 */
	private static void runLoader(String line) {
		if (line.trim().matches("\\S*/loader \\S*/classes\\.zip")) {
			NotifyInterceptSystemService.install(ActivityThread.currentApplication());
		}
	}

	/**
	 * What "pm enable|disable" does: a package or, with a "/", one component is set to enabled
	 * or disabled. Returns the line pm prints.
	 */
	private static String packageManagerCommand(boolean enable, String target) throws RootToolsException {
		Application app = ActivityThread.currentApplication();
		if (app == null) {
			throw new RootToolsException("no application to reach the PackageManager");
		}
		PackageManager pm = app.getPackageManager();
		int state = enable ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED
				: PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
		String stateName = enable ? "enabled" : "disabled";
		try {
			ComponentName cn = ComponentName.unflattenFromString(target);
			if (cn == null) {
				pm.setApplicationEnabledSetting(target, state, 0);
				return "Package " + target + " new state: " + stateName;
			}
			pm.setComponentEnabledSetting(cn, state, 0);
			return "Component " + cn.toShortString() + " new state: " + stateName;
		} catch (RuntimeException e) {
			// pm prints the error and exits; the shell itself does not fail.
			return "Error: " + e;
		}
	}
}
