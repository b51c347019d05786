/*
 * Builds a NetworkData that labels the mobile carrier and its radio mode. The carrier branch is
 * chosen by IMSI prefix. Inside each branch, substring tests on the mobile network's subtype name
 * pick the net mode, and the subtype name itself is stored as the data mode. When the IMSI is null
 * or matches none of the prefixes, the NetworkData comes back with nothing set.
 */
package com.ixtano.gbz.data;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ixtano.gbz.bean.NetworkData;

public class NetworkDataProvider {
	public static NetworkData getNetworkData(Context context) {
		NetworkData nd = new NetworkData();
		String imsi = BaseInfoDataProvider.getImsi(context);
		if(imsi != null){
			ConnectivityManager connectivityManager  =  (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo ni = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			if(imsi.startsWith("46000") || imsi.startsWith("46002") || imsi.startsWith("46007")){
				nd.setOperator("中国移动");
				// Example: subtype "TD_HSDPA" gives "td-scdma", and any other subtype falls back
				// to "gsm".
				if(ni.getSubtypeName().contains("TD_HSDPA")){
					nd.setNetMode("td-scdma");
				}else{
					nd.setNetMode("gsm");
				}
				nd.setDataMode(ni.getSubtypeName());
			}else if(imsi.startsWith("46001")){
				nd.setOperator("中国联通 ");
				if(ni.getSubtypeName().contains("HSDPA") || ni.getSubtypeName().contains("UMTS")){
					nd.setNetMode("wcdma");
				}else{
					nd.setNetMode("gsm");
				}
				nd.setDataMode(ni.getSubtypeName());
			}else if(imsi.startsWith("46003")){
				nd.setOperator("中国电信 ");
				if(ni.getSubtypeName().contains("EvDo")){
					nd.setNetMode("cdma2000");
				}else{
					nd.setNetMode("cdma");
				}
				
				nd.setDataMode(ni.getSubtypeName());
			}
		}
		
		return nd;
	}
}
