package com.ixtano.gbz.service.sysInfo;

import com.ixtano.gbz.bean.GlobalData;
import com.ixtano.gbz.data.SystemInfo;

/**
 * 一键检测服务接口
 *
 */
public interface ICheckSystemInfoService {
	/**
	 * 检测设备硬件信息回调函数接口
	 *
	 */
	interface ICheckSystemInfoObserver {
		/**
		 * 检测设备硬件信息回调函数
		 * 
		 * @param state
		 *            状态，0为成功，-1为失败
		 * @param info
		 *            设备硬件信息数据结构
		 */
		public void onCheckSystemInfo(int state, SystemInfo info);
	}

	/**
	 * 执行一键检测通信连接
	 * 
	 * @param globalData
	 *            全局数据结构
	 * @param checkSystemInfoObserver
	 *            检测设备硬件信息回调函数
	 */
	public void checkSystemInfo(GlobalData globalData,
			ICheckSystemInfoObserver checkSystemInfoObserver);

	/**
	 * 取消一键检测通信连接
	 */
	public void cancelCheckSystemInfo();
}
