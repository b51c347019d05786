/*
 * Callback for an app scan: takes the found list and a cancellation, and supplies the Context.
 */
package com.ixtano.gbz.data;

import android.content.Context;

import java.util.List;

public interface IScanAppInfo
{
    public void ScanAppList(List<AppInfoItem> list);
    public void ScanCancle();
    public Context getContext();
}
