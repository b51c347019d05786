/*
 * Singleton that fetches the recommendation XML for a channel over HTTP and hands the parsed items
 * to the caller's ICheckUpdate. UpdateInstallNeed starts an HttpClientUtil request whose callbacks
 * reach mUpdateInterface, which gathers the chunks in a growing buffer. On the final chunk the
 * bytes are parsed with XMLUtil.readXml_soft and, if that parse set
 * SoftRecommendItem.isNeedUpdate, saved as SoftRecommend.xml in the app files directory.
 * Completion is posted to mhandler, which calls finishUpdate with the stored list.
 */
package com.ixtano.gbz.service.SoftRecommend;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.ixtano.gbz.bean.GlobalData;
import com.ixtano.gbz.data.SoftRecommendItem;
import com.ixtano.gbz.device.DeviceManagement;
import com.ixtano.gbz.http.HttpClientUtil;
import com.ixtano.gbz.http.HttpInterface;
import com.ixtano.gbz.util.CommonMethod;
import com.ixtano.gbz.util.PublicConstant;
import com.ixtano.gbz.util.XMLUtil;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.Arrays;
import java.util.List;

public class XMLUpdateServiceImpl_soft implements IXMLUpdateService_soft 
{

	private enum UpdateState 
	{
		E_OK,
		E_CHECKING,
		E_DOWNLOAD
	}
	
	static final private int msg_update_finish = 1;
	private static XMLUpdateServiceImpl_soft mInstance = null;
	private Context mContext = null;
	private HttpClientUtil mUpdateClientUtil = null; 
	private Boolean mIsUpload = false;	
	private UpdateState mUpdateState = UpdateState.E_OK;
	private byte[] mDataArray = null;
	private byte[] responseAllBite = null;
	private int responseLength = 0;
	private List<SoftRecommendItem> installNeedList = null;
	private ICheckUpdate cud;
	
	private XMLUpdateServiceImpl_soft(Context context)
	{
		mContext = context;
	}
		
	/**
	 * Only the first call's context is kept; later calls return the same instance whatever context
	 * they pass.
	 */
	public static synchronized XMLUpdateServiceImpl_soft getInstance(Context context)
	{
		if(null == mInstance)
		{
			mInstance = new XMLUpdateServiceImpl_soft(context);
		}
		return mInstance;
	}

	
	public void UpdateInstallNeed(GlobalData globalinfo, ICheckUpdate cud)
	{
		// A single callback is stored, so a later call sends the result of a request still in
		// flight to the new callback.
		this.cud = cud;
		// Lets getRequestData return mDataArray once for this new request.
		mIsUpload = false; 
		
		if(mUpdateState == UpdateState.E_OK)
		{
			// Without wifi or mobile data no request is made, and the callback is then never
			// called.
			if(DeviceManagement.getWifiState(mContext)
					|| DeviceManagement.getDataConnState(mContext))
			{
				
				mUpdateClientUtil = new HttpClientUtil(mUpdateInterface);
				mUpdateClientUtil.setMethod(HttpClientUtil.Method.GET);
				String channel_str = globalinfo.channel + "";
				mUpdateClientUtil.setUrl("http://www.softrecommend.example/recommendxml?id=" + channel_str);
				
				mUpdateClientUtil.setTimeout(100000);
				if(CommonMethod.isCmwap(mContext))
				{
					mUpdateClientUtil.setProxy("10.0.0.172",
							PublicConstant.PROXY_PORT);
				}
				mUpdateClientUtil.addRequestHead("Host", "softrecommend.example");
				mUpdateClientUtil.addRequestHead("User-Agent", "Opera/9.80 (Windows NT 5.1; U; zh-cn) Presto/2.10.289 Version/12.00");
				mUpdateClientUtil.addRequestHead("Accept", "text/html, application/xml;q=0.9, application/xhtml xml, image/png, image/jpeg, image/gif, image/x-xbitmap, */*;q=0.1");
				mUpdateClientUtil.addRequestHead("Accept-Language", "en");
				mUpdateClientUtil.addRequestHead("Accept-Charset", "iso-8859-1, utf-8, utf-16, *;q=0.1");
				mUpdateClientUtil.addRequestHead("Accept-Encoding", "deflate, gzip, x-gzip, identity, *;q=0");
				mUpdateClientUtil.addRequestHead("Connection", "Keep-Alive, TE");
				mUpdateClientUtil.addRequestHead("TE", "deflate, gzip, chunked, identity, trailers");
				
				mUpdateClientUtil.request();
				
			}
		}
	}
	
	public void cancelUpdate()
	{
		
	}
	
	
	public boolean isUpdateInstallNeed()
	{
		return false;
	}
	
	private void appendResponse(byte[] buf, int len)
	{
		// count clamps len to the chunk's real size, so a negative len adds nothing and an
		// oversized one never reads past buf. Capacity at least doubles: with 100 bytes held in a
		// 100-byte array, a 50-byte chunk grows it to max(150, 200) = 200, and responseLength
		// becomes 150.
		int count = Math.max(0, Math.min(len, buf.length));
		int needed = responseLength + count;
		if(responseAllBite == null || needed > responseAllBite.length)
		{
			int capacity = responseAllBite == null ? 0 : responseAllBite.length * 2;
			responseAllBite = Arrays.copyOf(responseAllBite == null ? new byte[0] : responseAllBite,
					Math.max(needed, capacity));
		}
		System.arraycopy(buf, 0, responseAllBite, responseLength, count);
		responseLength = needed;
	}
	


	class MyHandler extends Handler
	{
		/**
		 * mhandler is created along with the instance, so this runs on the Looper of the thread
		 * that first called getInstance, and finishUpdate is called there.
		 */
		public void handleMessage(Message msg) 
		{			
			switch (msg.what) 
			{
			case msg_update_finish:
			{
				cud.finishUpdate(installNeedList);
				break;
			}
			}
		}
	}
	
	
	private MyHandler mhandler = new MyHandler();
	private HttpInterface mUpdateInterface = new HttpInterface()
	{
		public byte[] getRequestData()
		{
			// The first call per request returns mDataArray; later calls clear it and return null.
			if (mIsUpload == false)
			{
				mIsUpload = true; 
				return mDataArray;	
			}
			else
			{
				mDataArray = null;	
				return null;
			}
		}
		
		@Override
		public void httpResponse(int statusCode, HttpURLConnection httpConn,
				byte[] httpBuf, int httpBufLen, boolean isHeaderReady,
				boolean isFinished){
			
			if(statusCode == HttpURLConnection.HTTP_OK && (!isFinished) && (httpBuf != null) && (httpBuf.length > 0)){			
				appendResponse(httpBuf, httpBufLen);
			}else if(statusCode == HttpURLConnection.HTTP_OK && isFinished && (httpBuf != null) && (httpBuf.length > 0)){
				
				appendResponse(httpBuf, httpBufLen);
				// Trimming drops the spare capacity so the parser sees only the received bytes.
				if(responseAllBite.length != responseLength){
					responseAllBite = Arrays.copyOf(responseAllBite, responseLength);
				}
				try {
					installNeedList = XMLUtil.readXml_soft(responseAllBite);
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				if(SoftRecommendItem.isNeedUpdate){
					String path = mContext.getFilesDir() + "/SoftRecommend.xml";
					try {
						new FileOutputStream(path).write(responseAllBite);
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			// The finish message is posted for every final part, also one with a non-OK status, in
			// which case the list from an earlier reply is reported.
			if(isFinished){
				// after any final part, a failed or empty one too, the next reply starts empty
				responseAllBite = null;
				responseLength = 0;
				Message msg_finish = new Message();
				msg_finish.what = msg_update_finish;
				mhandler.sendMessage(msg_finish);
			}

		}
		
	};	
	
	
}
