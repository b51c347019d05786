/*
 * Declares the install-need list update: UpdateInstallNeed starts a fetch, and
 * ICheckUpdate.finishUpdate receives the parsed items.
 */
package com.ixtano.gbz.service.InstallNeed;

import com.ixtano.gbz.bean.GlobalData;
import com.ixtano.gbz.data.InstallNeedItem;

import java.util.List;

public interface IXMLUpdateService {

	interface ICheckUpdate {
		void finishUpdate(List<InstallNeedItem> installNeedList);
	}

	boolean isUpdateInstallNeed();

	void UpdateInstallNeed(GlobalData mData, ICheckUpdate cud);

	void cancelUpdate();
}
