/*
 * Fetches two lists from a remote service over HTTP POST and stores them through SqlDataInstance:
 * app cache-cleaning rules first, then apps for the uninstall list. update() builds a request
 * packet (protocol header, command, BSON body) and starts the cache request. Its callback collects
 * the response chunks into a growing buffer and parses the BSON after the 17-byte header once the
 * final chunk arrives. It then chains updateAppUnInstall() with the same GlobalData, which repeats
 * the pattern with its own client, buffer, length and flags. Requests are sent only when the state
 * is E_OK and Wi-Fi or mobile data is reported up.
 */
package com.ixtano.gbz.service.UpdateDataSource;

import android.content.Context;

import com.ixtano.gbz.SQLHelper.App_UninstallItem;
import com.ixtano.gbz.SQLHelper.ClearAppCacheItem;
import com.ixtano.gbz.SQLHelper.SqlDataInstance;
import com.ixtano.gbz.bean.CommonHeaderProtocol;
import com.ixtano.gbz.bean.GlobalData;
import com.ixtano.gbz.bson.BsonBuff;
import com.ixtano.gbz.bson.BsonIterator;
import com.ixtano.gbz.data.CommonProtocolUtil;
import com.ixtano.gbz.device.DeviceManagement;
import com.ixtano.gbz.http.HttpClientUtil;
import com.ixtano.gbz.http.HttpInterface;
import com.ixtano.gbz.util.CommonMethod;
import com.ixtano.gbz.util.PublicConstant;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class UpdateDataSourceImpl implements IUpdateDataSource {
	private static UpdateDataSourceImpl mInstance = null;
	private Context mContext = null;
	/**
	 * 从服务器端 取得一些信息 通过这个对像操作
	 */
	private HttpClientUtil mUpdateClientUtil = null;

	/**
	 * Client for the uninstall-list request. It is non-null from updateAppUnInstall() until the
	 * final response part arrives.
	 */
	private HttpClientUtil mUpdateClientUtil_U = null;
	/**
	 * 服务器响应
	 */
	private byte[] responseAllBite_AppUn = null;
	/**
	 * Reassembly buffers; their capacity can exceed the bytes received, so only the matching
	 * length field tells how many bytes are valid.
	 */
	private byte[] responseAllBite_Clear = null;

	private int tmpLenght_Clear = 0;
	private int tmpLenght_AppUn = 0;

	/**
	 * Kept by update() so the chained uninstall request sends the same header data.
	 */
	private GlobalData mdata = null;
	private ClearAppCacheItem mClearAppCacheItem;
	private List<ClearAppCacheItem> mlist;
	private App_UninstallItem mApp_UninstallItem;
	private List<App_UninstallItem> mappUnInstallList;

	private UpdateDataSourceImpl(Context context) {
		mContext = context;
	}

	/**
	 * The first caller's context is kept for the life of the singleton; contexts passed later are
	 * ignored.
	 */
	public static synchronized UpdateDataSourceImpl getInstance(Context context) {
		if (null == mInstance) {
			mInstance = new UpdateDataSourceImpl(context);
		}
		return mInstance;
	}

	/**
	 * Copies length bytes of chunk into buffer at offset used, growing when needed to the larger
	 * of the exact need and double the old capacity, so repeated appends copy rarely. Example:
	 * null buffer with 100 bytes gives capacity max(100, 0)=100; a further 50 at used=100 gives
	 * max(150, 200)=200. The caller must advance its own used count by length.
	 */
	private static byte[] appendChunk(byte[] buffer, int used, byte[] chunk,
			int length) {
		byte[] result = buffer;
		if (null == result || result.length < used + length) {
			int capacity = null == result ? 0 : result.length;
			capacity = Math.max(used + length, capacity * 2);
			result = null == buffer ? new byte[capacity] : Arrays.copyOf(
					buffer, capacity);
		}
		System.arraycopy(chunk, 0, result, used, length);
		return result;
	}

	@Override
	public void cancelUpdate() {
		// Only the cache client is cancelled; the field stays non-null, so isUpdateingClear()
		// still reports true after a cancel.
		if (null != mUpdateClientUtil && mUpdateClientUtil.isRunning()) {
			mUpdateClientUtil.cancel(true);
		}
	}

	@Override
	public boolean isUpdateingAppUnInstall() {
		// Counts as updating while a client exists; it is cleared after the final response
		// part.
		return null != mUpdateClientUtil_U;
	}

	@Override
	public boolean isUpdateingClear() {
		// Non-null from update() until the final response part clears it.
		return null != mUpdateClientUtil;
	}

	private Boolean mIsUpload = false;

	@Override
	public void update(GlobalData datas) {
		this.mdata = datas;
		// Reset so the new packet is handed to the client on its first getRequestData() call.
		mIsUpload = false;
		if (mUpdateState == UpdateState.E_OK
				&& (DeviceManagement.getWifiState(mContext)
						|| DeviceManagement.getDataConnState(mContext))) {
			BsonBuff bsonbuff = new BsonBuff();
			CommonHeaderProtocol protocol = new CommonHeaderProtocol();
			CommonProtocolUtil.createCommonHeader(bsonbuff, datas);
			byte[] body = bsonbuff.GetArray();
			bsonbuff.Destroy();
			// The packet is held in a field because the client pulls it later through
			// getRequestData(), not at this call.
			mDataArray = CommonProtocolUtil.createByte(protocol, PublicConstant.SERVER_GET_UPDATA_APP_CMD,
					body);
			mUpdateClientUtil = new HttpClientUtil(mUpdateInterface);
			mUpdateClientUtil.setMethod(HttpClientUtil.Method.POST);
			mUpdateClientUtil.setUrl("http://data-service.example:8080");
			mUpdateClientUtil.setTimeout(10000);

			// On a CMWAP connection the request is routed through the carrier proxy on PROXY_PORT.
			if (CommonMethod.isCmwap(mContext))
				mUpdateClientUtil.setProxy("10.0.0.172",
						PublicConstant.PROXY_PORT);
			mUpdateClientUtil.request();
		}
	}

	private UpdateState mUpdateState = UpdateState.E_OK;
	private byte[] mDataArray = null;
	private HttpInterface mUpdateInterface = new HttpInterface() {

		@Override
		public byte[] getRequestData() {
			// The first call after update() returns the packet; any later call drops the reference
			// and returns null.
			if (!mIsUpload) {
				mIsUpload = true;
				return mDataArray;
			} else {
				mDataArray = null;
			}
			return null;
		}

		@Override
		public void httpResponse(int responseCode, HttpURLConnection connection,
				byte[] response, int lenght, boolean first, boolean last) {
			if (HttpURLConnection.HTTP_OK == responseCode && !last && null != response && response.length > 0) {
				// Clamps the reported length to the array bounds: lenght 4096 with a 1000-byte
				// array copies 1000, and a negative lenght copies nothing.
				int count = Math.max(0, Math.min(lenght, response.length));
				responseAllBite_Clear = appendChunk(responseAllBite_Clear,
						tmpLenght_Clear, response, count);
				tmpLenght_Clear += count;
			} else if (HttpURLConnection.HTTP_OK == responseCode && last && null != response
					&& response.length > 0) {
				int count = Math.max(0, Math.min(lenght, response.length));
				responseAllBite_Clear = appendChunk(responseAllBite_Clear,
						tmpLenght_Clear, response, count);
				tmpLenght_Clear += count;

				// The length check ensures a full header is present before the command is read; a
				// reply for another command is not parsed.
				if (tmpLenght_Clear >= 17
						&& CommonHeaderProtocol.parse(responseAllBite_Clear)
								.getCmd() == PublicConstant.SERVER_GET_UPDATA_APP_CMD) {
					// skip the 17-byte protocol header
					byte[] temp = new byte[tmpLenght_Clear - 17];
					System.arraycopy(responseAllBite_Clear, 17, temp, 0,
							tmpLenght_Clear - 17);

					BsonIterator bi = new BsonIterator(temp);
					mlist = new ArrayList<ClearAppCacheItem>();
					while (0 != bi.next()) {
						// A "res" value other than "0" stops reading the remaining keys; entries
						// already parsed from an earlier "list" key are kept.
						if (bi.key().equals("res")) {
							if (bi.getString().equals("0")) {
							} else {
								break;
							}
						} else if (bi.key().equals("list")) {
							bi.type();
							BsonIterator bi2 = bi.getSubIterator();
							bi2.type();
							// Each element of "list" is a document describing one app; keys not
							// matched below are ignored.
							while (0 != bi2.next()) {
								// 获取数据
								bi2.type();
								BsonIterator bi3 = bi2.getSubIterator();
								mClearAppCacheItem = new ClearAppCacheItem();
								while (0 != bi3.next()) {
									if (bi3.key().equals("packName")) {
										mClearAppCacheItem.setPkg(bi3
												.getString());
									}
									if (bi3.key().equals("softName")) {
										mClearAppCacheItem.setAppName(bi3
												.getString());
									}
									if (bi3.key().equals("type")) {
										mClearAppCacheItem.setCacheType(bi3
												.getString());
									}
									if (bi3.key().equals("featurePath")) {
										mClearAppCacheItem.setPath(bi3
												.getString());
									}
									if (bi3.key().equals("fileList")) {
										{
											BsonIterator bi4 = bi3
													.getSubIterator();
											// Paths are joined with a trailing comma, so entries
											// "a" and "b" give "a,b,"; an empty or missing
											// fileList gives "".
											String szpath = "";
											String path = null;
											while (0 != bi4.next()) {
												BsonIterator bi5 = bi4
														.getSubIterator();
												while (0 != bi5.next()) {
													if (bi5.key().equals("path")) {
														path = bi5.getString();
													}
													// A path is appended only when the entry's "type"
													// key is read, and blank paths are skipped.
													if (bi5.key().equals(
															"type")) {
														if (null != path
																&& !"".equals(path
																		.trim()))
															szpath += (path + ",");
													}
												}
												bi5.destroy();
											}
											bi4.destroy();
											mClearAppCacheItem
													.setFilePath(szpath);
										}
									}
								}
								mlist.add(mClearAppCacheItem);
								bi3.destroy();
							}
							bi2.destroy();
						}
					}
					bi.destroy();
				}

				// An empty result does not overwrite what is already stored.
				if (null != mlist && mlist.size() != 0) {
					SqlDataInstance.getInstance(mContext)
							.InsertOrUpdateAppcacheList(mlist);
				}
				// The uninstall list is then requested with the same data.
				updateAppUnInstall(mdata);

			}
			// Clearing the client marks the cache update as finished. Resetting the buffer
			// lets the next response start from empty. This runs on any final part, a failed or
			// empty one too.
			if (last) {
				mUpdateClientUtil = null;
				responseAllBite_Clear = null;
				tmpLenght_Clear = 0;
			}
		}
	};

	@Override
	public void updateAppUnInstall(GlobalData datas) {
		mIsUpload_U = false;
		// Same gate as update(); when it fails nothing is sent and mUpdateClientUtil_U stays as it
		// was.
		if (mUpdateState_U == UpdateState.E_OK
				&& (DeviceManagement.getWifiState(mContext)
						|| DeviceManagement.getDataConnState(mContext))) {
			BsonBuff bsonbuff = new BsonBuff();
			CommonHeaderProtocol protocol = new CommonHeaderProtocol();
			CommonProtocolUtil.createCommonHeader(bsonbuff, datas);
			byte[] body = bsonbuff.GetArray();
			bsonbuff.Destroy();
			mDataArray_U = CommonProtocolUtil.createByte(protocol, PublicConstant.SERVER_GET_UPDATA_APP_UNInstall_CMD,
					body);
			mUpdateClientUtil_U = new HttpClientUtil(mUpdateInterface_U);
			mUpdateClientUtil_U.setMethod(HttpClientUtil.Method.POST);
			mUpdateClientUtil_U.setUrl("http://data-service.example:8080");
			mUpdateClientUtil_U.setTimeout(10000);

			if (CommonMethod.isCmwap(mContext))
				mUpdateClientUtil_U.setProxy("10.0.0.172",
						PublicConstant.PROXY_PORT);
			mUpdateClientUtil_U.request();
		}
	}

	private Boolean mIsUpload_U = false;
	private UpdateState mUpdateState_U = UpdateState.E_OK;
	private byte[] mDataArray_U = null;
	private HttpInterface mUpdateInterface_U = new HttpInterface() {

		@Override
		public byte[] getRequestData() {
			// Same one-shot hand-off as the cache request: the packet on the first call, null
			// afterwards.
			if (!mIsUpload_U) {
				mIsUpload_U = true;
				return mDataArray_U;
			} else {
				mDataArray_U = null;
			}
			return null;
		}

		@Override
		public void httpResponse(int responseCode, HttpURLConnection connection,
				byte[] response, int lenght, boolean first, boolean last) {
			if (HttpURLConnection.HTTP_OK == responseCode && !last && null != response && response.length > 0) {
				// Same clamping as the cache callback keeps the copy within the response array.
				int count = Math.max(0, Math.min(lenght, response.length));
				responseAllBite_AppUn = appendChunk(responseAllBite_AppUn,
						tmpLenght_AppUn, response, count);
				tmpLenght_AppUn += count;
			} else if (HttpURLConnection.HTTP_OK == responseCode && last && null != response
					&& response.length > 0) {

				int count = Math.max(0, Math.min(lenght, response.length));
				responseAllBite_AppUn = appendChunk(responseAllBite_AppUn,
						tmpLenght_AppUn, response, count);
				tmpLenght_AppUn += count;

				// Parsing runs only once the whole response is buffered and the header carries the
				// uninstall command.
				if (tmpLenght_AppUn >= 17
						&& CommonHeaderProtocol.parse(responseAllBite_AppUn)
								.getCmd() == PublicConstant.SERVER_GET_UPDATA_APP_UNInstall_CMD) {
					// skip the 17-byte protocol header
					byte[] temp = new byte[tmpLenght_AppUn - 17];
					System.arraycopy(responseAllBite_AppUn, 17, temp, 0,
							tmpLenght_AppUn - 17);

					BsonIterator bi = new BsonIterator(temp);
					mappUnInstallList = new ArrayList<App_UninstallItem>();
					while (0 != bi.next()) {
						// A non-zero "res" ends parsing; any list entries already collected are
						// still written below.
						if (bi.key().equals("res")) {
							if (bi.getString().equals("0")) {
							} else {
								break;
							}
						} else if (bi.key().equals("list")) {
							BsonIterator bi2 = bi.getSubIterator();
							while (0 != bi2.next()) {
								// 获取数据
								mApp_UninstallItem = new App_UninstallItem();
								BsonIterator bi3 = bi2.getSubIterator();
								while (0 != bi3.next()) {
									if (bi3.key().equals("packName")) {
										mApp_UninstallItem.setPkg(bi3
												.getString());
									}
									if (bi3.key().equals("softName")) {
										mApp_UninstallItem.setAppName(bi3
												.getString());
									}
								}
								bi3.destroy();
								mappUnInstallList.add(mApp_UninstallItem);
							}
							bi2.destroy();
						}
					}
					bi.destroy();

					// Only a non-empty list is written, so a failed or empty reply leaves the
					// stored uninstall list as it was.
					if (null != mappUnInstallList
							&& mappUnInstallList.size() != 0) {
						SqlDataInstance.getInstance(mContext)
								.InsertOrUpdateAppUnInstallList(
										mappUnInstallList);
					}
				}
			}
			// The reset runs after any final part, even when the request failed, the last chunk
			// was empty or the header check failed.
			if (last) {
				mUpdateClientUtil_U = null;
				responseAllBite_AppUn = null;
				tmpLenght_AppUn = 0;
			}
		}
	};

	/**
	 * Both state fields start at E_OK and no code in this class assigns another value.
	 */
	private enum UpdateState {
		E_OK, E_CHECKING, E_DOWNLOAD
	}
}
