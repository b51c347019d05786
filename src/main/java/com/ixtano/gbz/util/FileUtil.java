package com.ixtano.gbz.util;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.util.List;

/**
 * 文件与存储卡工具: SD卡状态, 目录大小, 文件数与删除. All sizes are in bytes and every path
 * is handled recursively.
 */
public class FileUtil {

	/**
	 * True only when the external storage is mounted read-write.
	 */
	public static boolean isSDCardMounted() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * The external storage root without a trailing separator (paths are appended to it), or null
	 * when it is not mounted.
	 */
	public static String getSDCardDirect() {
		if (!isSDCardMounted()) {
			return null;
		}
		return Environment.getExternalStorageDirectory().getPath();
	}

	/**
	 * Number of files under the path (directories themselves are not counted); a plain file
	 * gives 1 and a missing path 0.
	 */
	public static int getFilePathNum(String path) {
		if (path == null) {
			return 0;
		}
		return getFileNum(new File(path));
	}

	private static int getFileNum(File file) {
		if (!file.exists()) {
			return 0;
		}
		if (!file.isDirectory()) {
			return 1;
		}
		int count = 0;
		File[] files = file.listFiles();
		if (files != null) {
			for (File child : files) {
				count += getFileNum(child);
			}
		}
		return count;
	}

	/**
	 * Total size of the file, or of every file under the directory; a missing path gives 0.
	 */
	public static long getFilePathSize(String path) {
		if (path == null) {
			return 0;
		}
		return getFileSize(new File(path));
	}

	private static long getFileSize(File file) {
		if (!file.exists()) {
			return 0;
		}
		if (!file.isDirectory()) {
			return file.length();
		}
		long size = 0;
		File[] files = file.listFiles();
		if (files != null) {
			for (File child : files) {
				size += getFileSize(child);
			}
		}
		return size;
	}

	/**
	 * Sum of getFilePathSize over the list.
	 */
	public static long getFileListSize(List<String> pathList) {
		long size = 0;
		if (pathList != null) {
			for (String path : pathList) {
				size += getFilePathSize(path);
			}
		}
		return size;
	}

	/**
	 * Deletes every path of the list (directories with their content); an empty list does
	 * nothing.
	 */
	public static void deleteCacheList(List<String> pathList) {
		if (pathList != null) {
			for (String path : pathList) {
				delete(path);
			}
		}
	}

	/**
	 * Deletes the file, or the directory with everything under it.
	 */
	public static void delete(String path) {
		if (path == null) {
			return;
		}
		deleteFile(new File(path));
	}

	private static void deleteFile(File file) {
		if (!file.exists()) {
			return;
		}
		if (file.isDirectory()) {
			File[] files = file.listFiles();
			if (files != null) {
				for (File child : files) {
					deleteFile(child);
				}
			}
		}
		file.delete();
	}

	/**
	 * Total size of the data partition in bytes.
	 */
	public static long getDataEnvironmentSize() {
		File path = Environment.getDataDirectory();
		StatFs stat = new StatFs(path.getPath());
		long blockSize = stat.getBlockSize();
		long totalBlocks = stat.getBlockCount();
		return totalBlocks * blockSize;
	}
}
