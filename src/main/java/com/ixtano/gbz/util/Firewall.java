package com.ixtano.gbz.util;

import android.content.Context;

import com.ixtano.gbz.bean.AccessUid;

import java.util.List;

/**
 * 防火墙: iptables rules that let only the allowed uids reach the network, one chain for the
 * mobile interfaces and one for wifi. The rules run through the root shell.
 */
public class Firewall {

	private static final String CHAIN = "gbz";
	private static final String CHAIN_MOBILE = "gbz-3g";
	private static final String CHAIN_WIFI = "gbz-wifi";

	private static final String[] ITFS_MOBILE = { "rmnet+", "pdp+", "ppp+", "uwbr+", "wimax+", "vsnet+", "ccmni+" };
	private static final String[] ITFS_WIFI = { "tiwlan+", "wlan+", "eth+", "ra+" };

	/**
	 * 生成iptables规则脚本: each uid allowed on wifi or mobile returns from its chain, every other
	 * packet on that interface is rejected.
	 */
	public static String createIptablesRules(Context context, List<AccessUid> acceptList) {
		String iptables = iptablesPath(context);
		StringBuilder script = new StringBuilder();
		script.append(iptables).append(" -L ").append(CHAIN).append(" >/dev/null 2>/dev/null || ")
				.append(iptables).append(" --new ").append(CHAIN).append(" || exit 1\n");
		script.append(iptables).append(" -L ").append(CHAIN_MOBILE).append(" >/dev/null 2>/dev/null || ")
				.append(iptables).append(" --new ").append(CHAIN_MOBILE).append(" || exit 2\n");
		script.append(iptables).append(" -L ").append(CHAIN_WIFI).append(" >/dev/null 2>/dev/null || ")
				.append(iptables).append(" --new ").append(CHAIN_WIFI).append(" || exit 3\n");
		script.append(iptables).append(" -D OUTPUT -j ").append(CHAIN).append(" 2>/dev/null\n");
		script.append(iptables).append(" -A OUTPUT -j ").append(CHAIN).append(" || exit 4\n");
		script.append(iptables).append(" -F ").append(CHAIN).append(" || exit 5\n");
		script.append(iptables).append(" -F ").append(CHAIN_MOBILE).append(" || exit 6\n");
		script.append(iptables).append(" -F ").append(CHAIN_WIFI).append(" || exit 7\n");
		for (String itf : ITFS_MOBILE) {
			script.append(iptables).append(" -A ").append(CHAIN).append(" -o ").append(itf)
					.append(" -j ").append(CHAIN_MOBILE).append(" || exit 8\n");
		}
		for (String itf : ITFS_WIFI) {
			script.append(iptables).append(" -A ").append(CHAIN).append(" -o ").append(itf)
					.append(" -j ").append(CHAIN_WIFI).append(" || exit 9\n");
		}
		for (AccessUid accessUid : acceptList) {
			if (accessUid.isMobi()) {
				script.append(iptables).append(" -A ").append(CHAIN_MOBILE).append(" -m owner --uid-owner ")
						.append(accessUid.getUid()).append(" -j RETURN || exit 10\n");
			}
			if (accessUid.isWifi()) {
				script.append(iptables).append(" -A ").append(CHAIN_WIFI).append(" -m owner --uid-owner ")
						.append(accessUid.getUid()).append(" -j RETURN || exit 11\n");
			}
		}
		script.append(iptables).append(" -A ").append(CHAIN_MOBILE).append(" -j REJECT || exit 12\n");
		script.append(iptables).append(" -A ").append(CHAIN_WIFI).append(" -j REJECT || exit 13\n");
		return script.toString();
	}

	/**
	 * 应用防火墙规则
	 */
	public static boolean applyIptablesRules(Context context, List<AccessUid> acceptList) {
		RootExecUtil.assertBinaries(context, false);
		return runScript(context, createIptablesRules(context, acceptList));
	}

	/**
	 * 清除防火墙规则: the chains are emptied, so every uid reaches the network again.
	 */
	public static boolean purgeIptables(Context context) {
		RootExecUtil.assertBinaries(context, false);
		String iptables = iptablesPath(context);
		StringBuilder script = new StringBuilder();
		script.append(iptables).append(" -F ").append(CHAIN).append("\n");
		script.append(iptables).append(" -F ").append(CHAIN_MOBILE).append("\n");
		script.append(iptables).append(" -F ").append(CHAIN_WIFI).append("\n");
		return runScript(context, script.toString());
	}

	private static boolean runScript(Context context, String script) {
		try {
			RootExecUtil.runScriptAsRoot(context, script, new StringBuilder());
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	private static String iptablesPath(Context context) {
		return context.getDir("bin", 0).getAbsolutePath() + "/iptables_armv5";
	}
}
