/*
 * Runs a one-shot hardware check by posting a BSON request to a server and parsing the reply into
 * a SystemInfo. A single instance is shared by all callers. checkSystemInfo builds the packet,
 * moves the state to checking and starts the HTTP client. The client's callbacks in
 * mCheckInterface first pull the packet and later deliver the response. The response handler
 * decodes the reply, calls the chosen observer with a state of 0 or -1, and returns the service to
 * idle; cancelCheckSystemInfo aborts a running request and also returns to idle.
 */
package com.ixtano.gbz.service.sysInfo;

import android.content.Context;

import com.ixtano.gbz.bean.CommonHeaderProtocol;
import com.ixtano.gbz.bean.GlobalData;
import com.ixtano.gbz.bson.BsonBuff;
import com.ixtano.gbz.bson.BsonIterator;
import com.ixtano.gbz.data.CommonProtocolUtil;
import com.ixtano.gbz.data.SystemInfo;
import com.ixtano.gbz.device.DeviceManagement;
import com.ixtano.gbz.http.HttpClientUtil;
import com.ixtano.gbz.http.HttpInterface;

import java.net.HttpURLConnection;

/**
 * 一键检测设备硬件信息服务实现类
 */
public class CheckSystemInfoServiceImpl implements ICheckSystemInfoService {

	private static CheckSystemInfoServiceImpl mInstance = null;
	private HttpClientUtil mUpdateClientUtil;
	private Context mContext = null;

	private ICheckSystemInfoObserver mCheckSystemInfoObserver = null;

	/**
	 * Default observer fixed by the first getInstance call; it is used whenever checkSystemInfo is
	 * given null.
	 */
	private ICheckSystemInfoObserver mServerCheckSystemInfoObserver = null;
	/**
	 * Tracks whether getRequestData has already handed out mDataArray for the current request.
	 */
	private Boolean mIsUpload = false;
	private byte[] mDataArray = null;

	/**
	 * 一键检测设备硬件信息服务实现类构造函数
	 * 
	 * @param context
	 *            设备上下文
	 * @param checkSystemInfoObserver
	 *            检测设备硬件信息回调函数接口
	 */
	private CheckSystemInfoServiceImpl(Context context,
			ICheckSystemInfoObserver checkSystemInfoObserver) {
		this.mUpdateClientUtil = null;
		this.mContext = context;
		this.mServerCheckSystemInfoObserver = checkSystemInfoObserver;
	}

	/**
	 * 静态申明一键检测设备硬件信息服务实现类
	 * 
	 * @return 一键检测设备硬件信息服务实现类对象（单例模式）
	 */
	public synchronized static CheckSystemInfoServiceImpl getInstance(
			Context context, ICheckSystemInfoObserver checkSystemInfoObserver) {

		// Only the first call creates the instance, so the context and observer passed to later
		// calls are ignored.
		if (mInstance == null) {
			mInstance = new CheckSystemInfoServiceImpl(context,
					checkSystemInfoObserver);
		}
		return mInstance;
	}

	private enum CheckState {
		E_OK, // 空闲状态
		E_CHECKING
	// 检测中~~~
	};

	/**
	 * Guards against overlapping checks; it returns to E_OK when a response is handled or the
	 * check is cancelled.
	 */
	private CheckState mCheckState = CheckState.E_OK;

	/**
	 * 一键检测设备硬件信息
	 * 
	 * @param globalData
	 *            全局数据结构
	 * @param checkSystemInfoObserver
	 *            检测设备硬件信息回调函数接口
	 */
	@Override
	public synchronized void checkSystemInfo(GlobalData  globalData,
			ICheckSystemInfoObserver checkSystemInfoObserver) {

		// A call made while a check is running, or with neither Wi-Fi nor mobile data connected,
		// returns without starting a request or calling any observer.
		if (mCheckState == CheckState.E_OK
				&& (DeviceManagement.getWifiState(mContext) || DeviceManagement
						.getDataConnState(mContext))) {
			mUpdateClientUtil = null;
			if (checkSystemInfoObserver != null) {
				mCheckSystemInfoObserver = checkSystemInfoObserver;
			} else {
				// 使用默认的回调函数接口mServerCheckSystemInfoObserver
				mCheckSystemInfoObserver = this.mServerCheckSystemInfoObserver;
			}

			// 生成bson数据包
			BsonBuff bsonBuff = new BsonBuff();
			CommonHeaderProtocol commonHeaderProtocol = new CommonHeaderProtocol();

			CommonProtocolUtil.createCommonHeader(bsonBuff, globalData);
			byte[] content = bsonBuff.GetArray();
			bsonBuff.Destroy();
			
			// The header-only body is wrapped with command code 8, the same code the response
			// handler requires before it parses a reply.
			mDataArray = CommonProtocolUtil.createByte(commonHeaderProtocol,
					(short) 8, content);

			mUpdateClientUtil = new HttpClientUtil(mCheckInterface);
			mUpdateClientUtil.setMethod(HttpClientUtil.Method.POST);
			mUpdateClientUtil.setUrl("http://server.example:8080");
			mUpdateClientUtil.setTimeout(10000);
			// State and mIsUpload are set before the request starts, so its getRequestData call
			// hands over the packet exactly once.
			mCheckState = CheckState.E_CHECKING;

			// 设置接口发送标志，指示开始发送状态
			mIsUpload = false;
			mUpdateClientUtil.request();
		}

	}

	/**
	 * 取消一键检测通信连接
	 */
	@Override
	public void cancelCheckSystemInfo() {
		if (mUpdateClientUtil != null) {
			if (mUpdateClientUtil.isRunning()) {
				mUpdateClientUtil.cancel(true);
			}
			// Cancelling calls no observer, and the state is reset only when a client exists.
			mCheckState = CheckState.E_OK;
		}
	}

	// HTTP服务接口回调
	private HttpInterface mCheckInterface = new HttpInterface() {
		@Override
		public byte[] getRequestData() {
			// The first call returns the packet and marks it sent; any later call returns null and
			// drops the packet, so the body is handed over once per request.
			byte[] data = null;
			// 检查是否发送过请求数据
			if (mIsUpload == false) {
				data = mDataArray;
				mIsUpload = true;
			} else {
				data = null;
				mDataArray = null;
			}
			return data;
		}

		@Override
		public void httpResponse(int responseCode, HttpURLConnection urlConn,
				byte[] response, int responseLength, boolean isComplete,
				boolean isSuccess) {
			// Replies that fail, are not HTTP 200, are shorter than the 17-byte header, or claim a
			// length beyond the buffer go to the failure callback with state -1.
			if (responseCode == HttpURLConnection.HTTP_OK && isSuccess && response != null
					&& responseLength >= 17 && responseLength <= response.length) {
				CommonHeaderProtocol commonHeaderProtocol = CommonHeaderProtocol
						.parse(response);
				// A valid reply with another command code calls no observer, though the state
				// below is still reset.
				if (commonHeaderProtocol.getCmd() == 8) {

					// 跳过17字节的协议头
					byte[] temp = new byte[responseLength - 17];
					// The body length comes from responseLength, not response.length; for example,
					// a 117-byte reply in a larger buffer gives a 100-byte body.
					System.arraycopy(response, 17, temp, 0, responseLength - 17);

					BsonIterator bsonIt = new BsonIterator(temp);
					// state stays -1 unless a "res" key with value "0" is read. Any other res
					// value stops the loop, so later keys are skipped, while fields set before it
					// stay in info.
					int state = -1;
					SystemInfo info = new SystemInfo();
					while (bsonIt.next() != 0) {
						if (bsonIt.key().equals("res")) {
							if (!bsonIt.getString().equals("0")) {
								break;
							}
							state = 0;
						} else {
							if (bsonIt.key().equals("ssize")) {
								info.setSsize(bsonIt.getString());

							} else if (bsonIt.key().equals("stouch")) {
								info.setStouch(bsonIt.getString());

							} else if (bsonIt.key().equals("sdpi")) {
								info.setSdpi(bsonIt.getString());

							} else if (bsonIt.key().equals("scolor")) {
								info.setScolor(bsonIt.getString());

							} else if (bsonIt.key().equals("netmode")) {
								info.setNetmode(bsonIt.getString());

							} else if (bsonIt.key().equals("service")) {
								info.setService(bsonIt.getString());

							} else if (bsonIt.key().equals("cpumodel")) {
								info.setCpumodel(bsonIt.getString());

							} else if (bsonIt.key().equals("cpuhz")) {
								info.setCpuhz(bsonIt.getString());

							} else if (bsonIt.key().equals("gpumodel")) {
								info.setGpumodel(bsonIt.getString());

							} else if (bsonIt.key().equals("talktime")) {
								info.setTalktime(bsonIt.getString());

							} else if (bsonIt.key().equals("standby")) {
								info.setStandby(bsonIt.getString());

							} else if (bsonIt.key().equals("camera")) {
								info.setCamera(bsonIt.getString());

							} else if (bsonIt.key().equals("ctype")) {
								info.setCtype(bsonIt.getString());

							} else if (bsonIt.key().equals("cpixels")) {
								info.setCpixels(bsonIt.getString());

							} else if (bsonIt.key().equals("video")) {
								info.setVideo(bsonIt.getString());

							} else if (bsonIt.key().equals("audio")) {
								info.setAudio(bsonIt.getString());

							} else if (bsonIt.key().equals("bluetooth")) {
								info.setBluetooth(bsonIt.getString());

							} else if (bsonIt.key().equals("dataport")) {
								info.setDataport(bsonIt.getString());

							} else if (bsonIt.key().equals("earphone")) {
								info.setEarphone(bsonIt.getString());
								
							}
						}
					}
					bsonIt.destroy();

					if (mCheckSystemInfoObserver != null) {
						mCheckSystemInfoObserver.onCheckSystemInfo(state, info);
					}
				}
			} else {
				if (mCheckSystemInfoObserver != null) {
					mCheckSystemInfoObserver.onCheckSystemInfo(-1, null);
				}
			}
			// Runs for every response, including unrecognised commands, so a new check can be
			// started afterwards.
			mCheckState = CheckState.E_OK;
			mUpdateClientUtil = null;
		}
	};

}
