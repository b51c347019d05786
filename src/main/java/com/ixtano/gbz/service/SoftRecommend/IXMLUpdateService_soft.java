/*
 * Declares a soft-recommendation update service: UpdateInstallNeed starts a fetch, and the parsed
 * items come back through ICheckUpdate.finishUpdate.
 */
package com.ixtano.gbz.service.SoftRecommend;

import com.ixtano.gbz.bean.GlobalData;
import com.ixtano.gbz.data.SoftRecommendItem;

import java.util.List;

public interface IXMLUpdateService_soft {
	
	
	public interface ICheckUpdate
	{
		public void finishUpdate(List<SoftRecommendItem> mList);
	}
	
	public void UpdateInstallNeed(GlobalData globalinfo, ICheckUpdate cud);
	public boolean isUpdateInstallNeed();
	public void cancelUpdate();
}
