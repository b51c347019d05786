/*
 * Exposes the app list kept in the shared PublicConstant instance through the IPmService
 * interface, fetching the list and its count from that instance on each call.
 */
package com.ixtano.gbz.service.pm;

import android.app.Service;
import android.content.Context;
import android.util.Log;

import com.ixtano.gbz.app.MainApplication;
import com.ixtano.gbz.data.AppInfoItem;
import com.ixtano.gbz.util.PublicConstant;

import java.util.List;

/**
 * 应用程序管理扫描类
 *
 */
public class PmServiceImpl implements IPmService {
	private Context mContext;
	private MainApplication mainApplication;
	private PmScanTask mPmScanTask;
	private PublicConstant mPublicConstant;
	public  PmServiceImpl(Context context) {
		this.mContext = context;
        // The context must be a Service whose application object is a MainApplication; any other
        // context throws ClassCastException here.
        this.mainApplication = (MainApplication) ((Service)this.mContext).getApplication();
		Log.d("debug", "context有木有"+(context==null?"context null":"context"));
		mPublicConstant = PublicConstant.getInstance(context);
	}

	@Override
	public void cancelScan() {
	}

	@Override
	public Boolean isScan() {
		// Reports true only while a scan task exists and has flagged itself in onPreExecute.
		return mPmScanTask != null && mPmScanTask.isScan();
	}

	@Override
	public void scanPmList(IPmScanObserver observer) {
	}

	@Override
	public List<AppInfoItem> getAppList() {
		return mPublicConstant.getAppList();
	}

	@Override
	public int getUserPmSize() {
		return mPublicConstant.getAppListCount();
	}

}
