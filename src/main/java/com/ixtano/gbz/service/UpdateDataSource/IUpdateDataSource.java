/*
 * Declares two update operations taking GlobalData, a progress query for each, and a cancelUpdate
 * call.
 */
package com.ixtano.gbz.service.UpdateDataSource;

import com.ixtano.gbz.bean.GlobalData;

public interface IUpdateDataSource
{
	public void update(GlobalData globalinfo);
	public boolean isUpdateingClear();
	public void updateAppUnInstall(GlobalData globalinfo);
	public boolean isUpdateingAppUnInstall();
	public void cancelUpdate();
}
