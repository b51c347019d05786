/*
 * Runs one firewall action chosen by firewallType: clearing the iptables rules, applying rules
 * built from the traffic items' access UIDs, storing those UIDs in the database, or storing and
 * then applying them. onPreExecute tells the observer the work has started. doInBackground reports
 * completion with the type it ran, so on most paths the observer sees a start and then a
 * completion.
 */
package com.ixtano.gbz.service.traffic;

import android.content.Context;

import com.ixtano.gbz.SQLHelper.SqlDataInstance;
import com.ixtano.gbz.bean.AccessUid;
import com.ixtano.gbz.data.TrafficItem;
import com.ixtano.gbz.util.Firewall;
import com.ixtano.gbz.util.RootExecUtil;
import com.ixtano.gbz.util.WP_AsyncTask;

import java.util.ArrayList;
import java.util.List;

/**
 * Applies or stores firewall rules off the calling thread. Call setType before executing, and for
 * every type except close also call setTrafficItems.
 */
public class FirewallTask extends WP_AsyncTask<Void, Void, Integer> {

	public static final int FIREWALL_CLOSE = 1;
	public static final int FIREWALL_OPEN = 2;
	public static final int FIREWALL_SAVE = 3;
	public static final int FIREWALL_OPEN_AND_SAVE = 5;

	private ITrafficManagerService.IFirewallObserver mIFirewallObserver;
	private Context mContext;

	private List<TrafficItem> listTrafficItem;

	public int firewallType;

	public FirewallTask(Context context, final ITrafficManagerService.IFirewallObserver iFirewallObserver) {

		mContext = context;
		mIFirewallObserver = iFirewallObserver;
	}

	@Override
	protected Integer doInBackground(Void... params) {

		// Without root, or with no type set (zero), nothing runs, but the observer still gets a
		// completion and 0 is returned.
		if (!RootExecUtil.isRootAvailable() || firewallType == 0) {
			mIFirewallObserver.OnFirewallComplete(firewallType);
			return 0;
		}

		// Closing needs no item list, so it is handled before the null check below.
		if (firewallType == FIREWALL_CLOSE) {
			Firewall.purgeIptables(mContext);
			mIFirewallObserver.OnFirewallComplete(firewallType);
			return 1;
		}
		
		// Returns 0 without notifying the observer when setTrafficItems was never called.
		if (listTrafficItem == null) {
			return 0;
		}

		List<AccessUid> listAccessUid = new ArrayList<AccessUid>();
		// Items without an access UID are skipped, so the list that is applied or saved may be
		// empty.
		for (TrafficItem trafficItem : listTrafficItem) {
			AccessUid accessUid = trafficItem.getAccessUid();
			if (accessUid != null) {
				listAccessUid.add(accessUid);
			}
		}

		switch(firewallType) {
		case FIREWALL_OPEN:
			Firewall.applyIptablesRules(mContext, listAccessUid);
			break;
		case FIREWALL_SAVE:
			// The stored rules are deleted first, so the table then holds only this list.
			SqlDataInstance.getInstance(mContext).deleteFireWall();
			SqlDataInstance.getInstance(mContext).InsertFileWallItem(listAccessUid);
			break;
		case FIREWALL_OPEN_AND_SAVE:
			SqlDataInstance.getInstance(mContext).deleteFireWall();
			SqlDataInstance.getInstance(mContext).InsertFileWallItem(listAccessUid);
			Firewall.applyIptablesRules(mContext, listAccessUid);
			break;
		}
		mIFirewallObserver.OnFirewallComplete(firewallType);
		return 1;
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();

	}

	@Override
	protected void onPostExecute(Integer result) {

		super.onPostExecute(result);
	}

	@Override
	protected void onPreExecute() {
		mIFirewallObserver.OnFirewallStart();
		super.onPreExecute();

	}

	public void setTrafficItems(List<TrafficItem> listTrafficItem) {
		this.listTrafficItem = listTrafficItem;

	}

	public void setType(int type) {
		firewallType = type;
	}

}
