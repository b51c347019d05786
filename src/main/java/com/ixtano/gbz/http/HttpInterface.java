package com.ixtano.gbz.http;

import java.net.HttpURLConnection;

public interface HttpInterface {
	/**
	 * endRequest marks the final call; on failure n is -1 and data is null. crypted is false only
	 * for bytes handed in through HttpClientUtil.request(byte[]).
	 */
	public void httpResponse(int responseCode,
			HttpURLConnection connection, byte[] data, int n, boolean crypted, boolean endRequest);
	
	/**
	 * 返回下一段请求数据，全部发送完毕时返回null
	 */
	public byte[] getRequestData();
}
