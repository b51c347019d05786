package com.ixtano.gbz.service.notification;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One app in the notification screens: the setting list (checked = intercepted) and the log lists
 * (count and time of its last logged notification). Parcelable, because a row travels to
 * NotifyLogActivity as an intent extra.
 */
public class AppNotifyItem implements Parcelable {

	public static final Parcelable.Creator<AppNotifyItem> CREATOR = new Parcelable.Creator<AppNotifyItem>() {

		public AppNotifyItem createFromParcel(Parcel in) {
			return new AppNotifyItem(in);
		}

		public AppNotifyItem[] newArray(int size) {
			return new AppNotifyItem[size];
		}
	};

	private String appName;// 应用显示名称
	private String packageName;// 包名
	private String flage;// "system" 或 "user"
	private int uid;
	private boolean isChecked;
	private boolean isIntercepted;
	private int count;// 通知条数
	private long lastTime;// 最后一条通知的时间(毫秒)

	public AppNotifyItem() {

	}

	/**
	 * Reads the fields in the order writeToParcel writes them.
	 */
	private AppNotifyItem(Parcel in) {
		appName = in.readString();
		packageName = in.readString();
		flage = in.readString();
		uid = in.readInt();
		isChecked = in.readInt() != 0;
		isIntercepted = in.readInt() != 0;
		count = in.readInt();
		lastTime = in.readLong();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(appName);
		dest.writeString(packageName);
		dest.writeString(flage);
		dest.writeInt(uid);
		dest.writeInt(isChecked ? 1 : 0);
		dest.writeInt(isIntercepted ? 1 : 0);
		dest.writeInt(count);
		dest.writeLong(lastTime);
	}

	public String getAppName() {
		return appName;
	}

	public int getCount() {
		return count;
	}

	public String getFlage() {
		return flage;
	}

	public long getLastTime() {
		return lastTime;
	}

	public String getPackageName() {
		return packageName;
	}

	public int getUid() {
		return uid;
	}

	public boolean isChecked() {
		return isChecked;
	}

	public boolean isIntercepted() {
		return isIntercepted;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public void setChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public void setFlage(String flage) {
		this.flage = flage;
	}

	public void setIntercepted(boolean isIntercepted) {
		this.isIntercepted = isIntercepted;
	}

	public void setLastTime(long lastTime) {
		this.lastTime = lastTime;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}
}
