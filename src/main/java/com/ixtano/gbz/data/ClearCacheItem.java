/*
 * Describes one group of cache or leftover files to clean, with a type code, size, file count,
 * root path and path list, and carries it between components as a Parcelable. writeToParcel and
 * CREATOR must handle the fields in exactly the same order. A field added to one must be added at
 * the same position in the other.
 */
package com.ixtano.gbz.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * 缓存元素
 */
public class ClearCacheItem implements Parcelable {

	// 缓存类型
	public static final int SysCache = 1;
	public static final int SdCache = 2;
	public static final int ShearCache = 3;
	public static final int BrowserCache = 4;
	public static final int ApkUninstallFile = 5;

	public static final String NAME = "ClearCacheItem";

	public static final Parcelable.Creator<ClearCacheItem> CREATOR = new Creator<ClearCacheItem>() {

		@Override
		public ClearCacheItem createFromParcel(Parcel parcel) {

			ClearCacheItem cacheItem = new ClearCacheItem();
			cacheItem.cacheType = parcel.readInt();
			cacheItem.fileCount = parcel.readInt();
			// Booleans travel as ints, 1 for true and 0 for false, and any non-zero value reads
			// back as true.
			cacheItem.isChecked = parcel.readInt() != 0;
			cacheItem.Enabled = parcel.readInt() != 0;
			cacheItem.CacheSize = parcel.readLong();
			cacheItem.description = parcel.readString();
			cacheItem.rootPath = parcel.readString();

			// The no-argument constructor leaves fileList null, so a list is created here for
			// readStringList to fill.
			if (cacheItem.fileList == null) {
				cacheItem.fileList = new ArrayList<String>();
			}

			parcel.readStringList(cacheItem.fileList);

			return cacheItem;

		}

		@Override
		public ClearCacheItem[] newArray(int size) {

			return new ClearCacheItem[size];
		}
	};

	public ClearCacheItem() {

	}

	/**
	 * Stores the type as given; nothing checks it against the constants above.
	 */
	public ClearCacheItem(int type) {
		this.cacheType = type;
	}

	// 是否选中
	private boolean isChecked;
	// 是否可用
	private boolean Enabled;
	// 缓存大小
	private long CacheSize;
	// 相关描述
	private String description;
	// 缓存类型
	private int cacheType;
	// 文件数
	private int fileCount;
	// 根目录
	private String rootPath;
	private List<String> fileList;

	@Override
	public int describeContents() {
		// 0 means the parcel holds no file descriptors.
		return 0;
	}

	public long getCacheSize() {
		return CacheSize;
	}

	public int getCacheType() {
		return cacheType;
	}

	public String getDescription() {
		return description;
	}

	public int getFileCount() {
		return fileCount;

	}

	public List<String> getFileList() {
		return fileList;
	}

	public String getRootPath() {
		return rootPath;
	}

	public boolean isChecked() {
		return isChecked;
	}

	public boolean isEnabled() {
		return Enabled;
	}

	public void setCacheSize(long cacheSize) {
		this.CacheSize = cacheSize;
	}

	public void setCacheType(int cacheType) {
		this.cacheType = cacheType;
	}

	public void setChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}

	public void setDescription(String description) {
		this.description = description;

	}

	public void setEnabled(boolean enable) {
		this.Enabled = enable;
	}

	/**
	 * fileCount is stored on its own; nothing here keeps it equal to the size of fileList.
	 */
	public void setFileCount(int fileCount) {
		this.fileCount = fileCount;
	}

	public void setFileList(List<String> fileList) {
		this.fileList = fileList;
	}

	public void setRootPath(String rootPath) {
		this.rootPath = rootPath;
	}

	@Override
	public String toString() {

		StringBuffer sBuffer = new StringBuffer();
		for (String path : this.fileList) {
			// Each path gets the prefix "  paht:" and is added without a line break.
			sBuffer.append("  paht:" + path);
		}

		return "\nisChecked:" + this.isChecked + "\n" + "enabled:"
				+ this.Enabled + "\n" + "description:" + this.description
				+ "\n" 
				+ "CacheSize:" + this.CacheSize 
				+ "\n" + "cacheType:" + this.cacheType + "\n" + "fileCount:"
				+ this.fileCount + "\n" + "rootPath:" + rootPath + "\n"
				+ "fileList:" + sBuffer.toString();

	}

	// 序列化方法
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(cacheType);
		dest.writeInt(fileCount);
		dest.writeInt(isChecked ? 1 : 0);
		dest.writeInt(Enabled ? 1 : 0);
		dest.writeLong(CacheSize);
		dest.writeString(description);
		dest.writeString(rootPath);

		// Replacing a null list with an empty one also changes this object, and means the reading
		// side always gets a non-null list.
		if (fileList == null) {
			fileList = new ArrayList<String>();
		}
		dest.writeStringList(fileList);

	}

}
