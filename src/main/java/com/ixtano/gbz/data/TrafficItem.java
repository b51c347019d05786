/*
 * Holds one app's traffic counters for a day and for a month, keyed by id and uid, along with an
 * access record. The counter setters store values as given. The two date setters take text and
 * parse it into Date fields: the day as yyyy-MM-dd and the month as yyyy-MM.
 */
package com.ixtano.gbz.data;

import com.ixtano.gbz.bean.AccessUid;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TrafficItem {

	private int id;
	private int uid;
	private String appName;
	private String packageName;
	private Date day_date;
	private Date Mon_date;
	private long dayTraffic;
	private long monTraffic;
	private long dayUpTraffic;
	private long monUpTraffic;
	private long dayDownTraffic;
	private long monDownTraffic;
	
	private AccessUid accessUid;

	public AccessUid getAccessUid() {
		return accessUid;
	}

	public String getAppName() {
		return appName;
	}

	public long getDayDownTraffic() {
		return dayDownTraffic;
	}

	public long getDayTraffic() {
		return dayTraffic;
	}

	public long getDayUpTraffic() {
		return dayUpTraffic;
	}

	public Date getDay_date() {
		return day_date;
	}

	public int getId() {
		return id;
	}

	public long getMonDownTraffic() {
		return monDownTraffic;
	}

	public long getMonTraffic() {
		return monTraffic;
	}

	public long getMonUpTraffic() {
		return monUpTraffic;
	}

	public Date getMon_date() {
		return Mon_date;
	}

	public String getPackageName() {
		return packageName;
	}

	public int getUid() {
		return uid;
	}

	public void setAccessUid(AccessUid accessUid) {
		this.accessUid = accessUid;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public void setDayDownTraffic(long dayDownTraffic) {
		this.dayDownTraffic = dayDownTraffic;
	}

	public void setDayTraffic(long dayTraffic) {
		this.dayTraffic = dayTraffic;
	}

	public void setDayUpTraffic(long dayUpTraffic) {
		this.dayUpTraffic = dayUpTraffic;
	}

	/**
	 * Each call builds its own formatter and parses the text from its start. On a ParseException
	 * the stack trace is printed and the field becomes null, which replaces any earlier date.
	 */
	public void setDay_date(String day_date) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		Date temp_date = null;
		try {
			temp_date = sdf.parse(day_date);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		this.day_date = temp_date;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setMonDownTraffic(long monDownTraffic) {
		this.monDownTraffic = monDownTraffic;
	}

	public void setMonTraffic(long monTraffic) {
		this.monTraffic = monTraffic;
	}

	public void setMonUpTraffic(long monUpTraffic) {
		this.monUpTraffic = monUpTraffic;
	}

	public void setMon_date(String mon_date) {
		// With no day or time in the pattern, the parsed Date falls on the first day of that month
		// at midnight in the default time zone. Text after the month, such as a trailing "-15", is
		// not consumed and is ignored. A failed parse leaves null, as in setDay_date.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM");
		Date temp_date = null;
		try {
			temp_date = sdf.parse(mon_date);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		this.Mon_date = temp_date;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	

}
