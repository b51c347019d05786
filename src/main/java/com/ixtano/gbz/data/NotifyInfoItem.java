package com.ixtano.gbz.data;

/**
 * One row of the notify table: a notification that an app posted, logged with the time and text,
 * and whether it was intercepted (1) or shown (0).
 */
public class NotifyInfoItem {

	private int id;// 数据库行号
	private String packageName;
	private String appName;
	private int uid;
	private String flage;// "system" 或 "user"
	private int flages;// Notification.flags, only carried in the parcel
	private int icon;// drawable id inside the posting package, 0 for none
	private long messageTime;// 毫秒
	private String messageContent;
	private int notifyId;// 通知id, used to cancel it
	private byte intercepted;// 1 拦截, 0 未拦截
	/**
	 * Starts checked: NotifyLogActivity shows its select-all box checked and lets a row be
	 * unchecked from there.
	 */
	private boolean isChecked = true;

	public String getAppName() {
		return appName;
	}

	public String getFlage() {
		return flage;
	}

	public int getFlages() {
		return flages;
	}

	public int getIcon() {
		return icon;
	}

	public int getId() {
		return id;
	}

	public String getMessageContent() {
		return messageContent;
	}

	public long getMessageTime() {
		return messageTime;
	}

	public int getNotifyId() {
		return notifyId;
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

	public byte isIntercepted() {
		return intercepted;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public void setChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}

	public void setFlage(String flage) {
		this.flage = flage;
	}

	public void setFlages(int flages) {
		this.flages = flages;
	}

	public void setIcon(int icon) {
		this.icon = icon;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setIntercepted(byte intercepted) {
		this.intercepted = intercepted;
	}

	public void setMessageContent(String messageContent) {
		this.messageContent = messageContent;
	}

	public void setMessageTime(long messageTime) {
		this.messageTime = messageTime;
	}

	public void setNotifyId(int notifyId) {
		this.notifyId = notifyId;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}
}
