/*
 * A plain holder of seven int fields with one getter and setter each. Nothing is checked or
 * converted, so every value stays in the units the broadcast extras use.
 */
package com.ixtano.gbz.data;

/**
 * One battery snapshot, filled from the extras of an ACTION_BATTERY_CHANGED broadcast
 * (BatteryDataProvider) and passed to BatteryDataObserver.statusChange.
 */
public class BatteryDataInfo {
	/**电量，0..scale*/
	private int level;
	/**电量最大值*/
	private int scale;
	/**电压，mV*/
	private int voltage;
	/**温度，0.1 摄氏度*/
	private int temperature;
	/**充电状态，BatteryManager.BATTERY_STATUS_* */
	private int status;
	/**电源类型，BatteryManager.BATTERY_PLUGGED_*，0 为电池*/
	private int plugged;
	/**健康状态，BatteryManager.BATTERY_HEALTH_* */
	private int health;

	/**
	 * Divide by getScale for a fraction: a level of 45 with a scale of 100 is 45%.
	 */
	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public int getScale() {
		return scale;
	}

	public void setScale(int scale) {
		this.scale = scale;
	}

	public int getVoltage() {
		return voltage;
	}

	public void setVoltage(int voltage) {
		this.voltage = voltage;
	}

	/**
	 * In tenths of a degree: 312 means 31.2 °C.
	 */
	public int getTemperature() {
		return temperature;
	}

	public void setTemperature(int temperature) {
		this.temperature = temperature;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getPlugged() {
		return plugged;
	}

	public void setPlugged(int plugged) {
		this.plugged = plugged;
	}

	public int getHealth() {
		return health;
	}

	public void setHealth(int health) {
		this.health = health;
	}
}
