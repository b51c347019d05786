/*
 * Declares the traffic service: Wi-Fi, mobile and per-app traffic figures, notifications on app
 * changes, firewall operations that report through IFirewallObserver, and a warning level with an
 * extra traffic amount.
 */
package com.ixtano.gbz.service.traffic;

import com.ixtano.gbz.data.AppInfoItem;
import com.ixtano.gbz.data.TrafficItem;
import com.ixtano.gbz.service.notification.INotificationService;

import java.util.List;

public interface ITrafficManagerService {
	
	public TrafficItem getWifiTraffic();
	
	public TrafficItem getMobileTraffic();
	
	public List<TrafficItem> getTotalTrafficList(Boolean forceRefresh);
	
	public List<TrafficItem> getMonTrafficList(int uid);
	
	public void startNotification(INotificationService iNotificationService);
	
	public void appNotifyDataChange(AppInfoItem appInfoItem, String action);

	public void openFirewall(List<TrafficItem> listTrafficItem, final IFirewallObserver iFirewallObserver);

	public void saveFirewall(List<TrafficItem> listTrafficItem, final IFirewallObserver iFirewallObserver);
	
	public void openAndSaveFirewall(List<TrafficItem> listTrafficItem, final IFirewallObserver iFirewallObserver);
	
	public void closFirewall(final IFirewallObserver iFirewallObserver);
	
	public WarnLevel getWarnLevel();
	
	public long getExtraTraffic();
	
	public enum WarnLevel {
		NOT_SET, ENOUGH, FEW, OVER
	}
	
	/**
	 * Receives firewall progress: FirewallTask calls OnFirewallStart before the work and
	 * OnFirewallComplete with the action type afterwards, and ignores the returned boolean.
	 */
	public interface IFirewallObserver {
		
		public void OnFirewallStart();
		
		public boolean OnFirewallComplete(int type);
	}
	
}
