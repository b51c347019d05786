/*
 * Fetches the install-need list over HTTP and hands the parsed items to the caller's ICheckUpdate.
 * UpdateInstallNeed sends a GET carrying the saved XML's modification time, but only in state E_OK
 * and with Wi-Fi or mobile data on. The HttpInterface collects the reply in parts, parses it on
 * the last one, and saves it when an update is needed. It then posts a message whose handler calls
 * finishUpdate. A single shared instance comes from getInstance.
 */
package com.ixtano.gbz.service.InstallNeed;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.ixtano.gbz.bean.GlobalData;
import com.ixtano.gbz.data.InstallNeedItem;
import com.ixtano.gbz.device.DeviceManagement;
import com.ixtano.gbz.http.HttpClientUtil;
import com.ixtano.gbz.http.HttpInterface;
import com.ixtano.gbz.util.CommonMethod;
import com.ixtano.gbz.util.PublicConstant;
import com.ixtano.gbz.util.XMLUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class XMLUpdateServiceImpl implements IXMLUpdateService {

	private GlobalData mdata = null;
	private Context mContext = null;
	private HttpClientUtil mUpdateClientUtil = null;
	private ICheckUpdate cud;

	/**
	 * Lets getRequestData hand out mDataArray once per request; UpdateInstallNeed resets it.
	 */
	private Boolean mIsUpload = false;

	private UpdateState mUpdateState = UpdateState.E_OK;

	private static final int msg_update_finish = 1;

	private enum UpdateState {
		E_OK, E_CHECKING, E_DOWNLOAD,
	}

	private byte[] mDataArray = null;
	/**
	 * Reply buffer; while parts arrive, only its first responseLength bytes are valid.
	 */
	private byte[] responseAllBite = null;

	/** temp variable for httpResponse **/
	private int responseLength = 0;
	
	private List<InstallNeedItem> installNeedList = null;

	private HttpInterface mUpdateInterface = new HttpInterface() {
		@Override
		public byte[] getRequestData() {
			byte[] dataArray = null;

			if (!mIsUpload) {

				mIsUpload = true;
				dataArray = mDataArray;

			} else {

				mDataArray = null;

			}
			return dataArray;
		}

		@Override
		public void httpResponse(int response, HttpURLConnection httpURConn,
				byte[] readData, int readBytes, boolean isChunkStart, boolean isLast) {

			// Only HTTP 200 parts with data are kept; other parts are dropped, but a last one
			// still ends the request below.
			if (response == HttpURLConnection.HTTP_OK && !isLast && readData != null && readData.length > 0) {
				appendResponse(readData, readBytes);

			} else if (response == HttpURLConnection.HTTP_OK && isLast && readData != null && readData.length > 0) {

				appendResponse(readData, readBytes);

				// Trims the spare capacity left by appendResponse, so the parser and the saved
				// file get exactly responseLength bytes; a null buffer becomes an empty array.
				if (responseAllBite == null) {
					responseAllBite = new byte[0];
				} else if (responseAllBite.length != responseLength) {
					responseAllBite = Arrays.copyOf(responseAllBite, responseLength);
				}
				
				try {
					// On a parse failure, installNeedList keeps the previous reply's list, or null
					// if there was none.
					installNeedList = XMLUtil.readXml(responseAllBite);
				} catch (Exception e) {
					e.printStackTrace();
				}

				// Saving depends on the static flag that XMLContentHandler sets from a result tag.
				if (InstallNeedItem.isNeedUpdate) {
					// This file's modification time becomes the datatime value of the next
					// request.
					String fileName = mContext.getFilesDir() + "/InstallNeed.xml";

					FileOutputStream fos;
					try {
						fos = new FileOutputStream(fileName);
						fos.write(responseAllBite);
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}

			}

			if (isLast) {
				// after any final part, a failed or empty one too, the next reply starts empty
				responseAllBite = null;
				responseLength = 0;
				// finishUpdate runs through mhandler, even after a failed reply.
				Message msg = new Message();
				msg.what = msg_update_finish;
				mhandler.sendMessage(msg);
			}
		}

		// Copies the smaller of count and the array length, and grows the buffer to at least
		// double its size when full. Parts of 100 and 50 bytes give a 200-byte buffer with
		// responseLength 150.
		private void appendResponse(byte[] data, int count) {
			int length = Math.min(count, data.length);
			if (length <= 0) {
				return;
			}
			int needed = responseLength + length;
			if (responseAllBite == null) {
				responseAllBite = new byte[needed];
			} else if (needed > responseAllBite.length) {
				responseAllBite = Arrays.copyOf(responseAllBite,
						Math.max(needed, responseAllBite.length * 2));
			}
			System.arraycopy(data, 0, responseAllBite, responseLength, length);
			responseLength = needed;
		}

	};

	/**
	 * Built together with the instance, so it is bound to the looper of the thread that first
	 * calls getInstance.
	 */
	private MyHandler mhandler = new MyHandler();

	class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case msg_update_finish:
				// The list can be null when no reply has been parsed.
				cud.finishUpdate(installNeedList);
				break;
			}
		}
	}

	private XMLUpdateServiceImpl(Context context) {
		mContext = context;
	}
	
	private static XMLUpdateServiceImpl mInstance = null;
	/**
	 * Only the first call's context is kept.
	 */
	public static synchronized XMLUpdateServiceImpl getInstance(Context context) {
		if (mInstance == null){
			mInstance = new XMLUpdateServiceImpl(context);
		}
		return mInstance;
	}
	@Override
	public void UpdateInstallNeed(GlobalData data, ICheckUpdate cu) {
		mdata = data;
		cud = cu;

		mIsUpload = false;

		if (mUpdateState == UpdateState.E_OK) {

			// With neither connection, nothing is requested and finishUpdate is never called.
			if (DeviceManagement.getWifiState(mContext) || DeviceManagement.getDataConnState(mContext)) {

				mUpdateClientUtil = new HttpClientUtil(mUpdateInterface);
				mUpdateClientUtil
						.setMethod(com.ixtano.gbz.http.HttpClientUtil.Method.GET);

				// "0" is sent when no list is saved yet; otherwise the file's time is sent in the
				// default time zone, formatted as yyyy-MM-dd HH:mm:ss.
				String dateTime = "0";
				File xmlfile = new File(mContext.getFilesDir()
						+ "/InstallNeed.xml");
				if (xmlfile.exists()) {
					long millis = xmlfile.lastModified();
					Date date = new Date(millis);
					SimpleDateFormat sdf = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm:ss");
					dateTime = sdf.format(date);
				}
				mUpdateClientUtil
						.setUrl("http://www.update-server.example/transmitdata?datatime="
								+ dateTime);
				mUpdateClientUtil.setTimeout(100000);
				// When CommonMethod.isCmwap reports true, the request goes through a fixed proxy.
				if (CommonMethod.isCmwap(mContext)) {
					mUpdateClientUtil.setProxy("10.0.0.172", PublicConstant.PROXY_PORT);
				}

				mUpdateClientUtil.addRequestHead("Host", "update-server.example");
				mUpdateClientUtil
						.addRequestHead("User-Agent",
								"Opera/9.80 (Windows NT 5.1; U; zh-cn) Presto/2.10.289 Version/12.00");
				mUpdateClientUtil
						.addRequestHead(
								"Accept",
								"text/html, application/xml;q=0.9, application/xhtml xml, image/png, image/jpeg, image/gif, image/x-xbitmap, */*;q=0.1");
				mUpdateClientUtil.addRequestHead("Accept-Language", "en");
				mUpdateClientUtil.addRequestHead("Accept-Charset",
						"iso-8859-1, utf-8, utf-16, *;q=0.1");
				mUpdateClientUtil.addRequestHead("Accept-Encoding",
						"deflate, gzip, x-gzip, identity, *;q=0");
				mUpdateClientUtil.addRequestHead("Connection", "Keep-Alive, TE");
				mUpdateClientUtil.addRequestHead("TE",
						"deflate, gzip, chunked, identity, trailers");

				mUpdateClientUtil.request();

			}

		}

	}

	@Override
	public void cancelUpdate() {
	}

	@Override
	public boolean isUpdateInstallNeed() {
		return false;
	}
}
