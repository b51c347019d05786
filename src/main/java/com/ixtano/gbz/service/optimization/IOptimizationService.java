package com.ixtano.gbz.service.optimization;

import com.ixtano.gbz.data.AppInfoItem;

import java.util.List;

/**
 * 内存优化(进程扫描与结束)的业务接口
 */
public interface IOptimizationService {

	/**
	 * Scan callbacks: scanStart and scanEnd/scanCancel come on the main thread, scanOneItem on the
	 * scanning thread.
	 */
	interface IProcessScanObserver {
		void scanStart();

		void scanOneItem(AppInfoItem item);

		void scanEnd();

		void scanCancel();
	}

	/**
	 * Starts an asynchronous scan of the running processes that have a launch intent.
	 */
	void scanProcessList(IProcessScanObserver observer);

	void cancelScan();

	/**
	 * Kills the checked user processes of the list, synchronously, and removes them from that
	 * same list.
	 */
	void killProcessList(List<AppInfoItem> list);

	/**
	 * Number of running processes that have a launch intent.
	 */
	int getProcessListSize();
}
