package com.ixtano.gbz.service.notification;

/**
 * Status bar notes of the main service. Each note has its own id, so each one can be cancelled
 * alone.
 */
public interface INotificationService {

	public void chargingNotification(int level);

	public void cancelChargingNotification();

	public void lowPowerNotification(int level);

	public void cancelLowPowerNotification();

	public void fullPowerNotification();

	public void cancelFullPowerNotification();

	public void callWithChargingNotification();

	public void cancelCallWithChargingNotification();

	/**
	 * The note itself is posted by TimerService.
	 */
	public void cancelAutoOptimizationNotification();

	/**
	 * The note itself is posted by ShakeUtil.
	 */
	public void cancelShakeNotification();

	public void trafficManageNotification(String dayTraffic, String monthTraffic);

	public void cancelMobileTrafficNotification();
}
