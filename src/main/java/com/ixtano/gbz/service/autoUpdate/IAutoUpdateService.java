/*
 * Declares the version-check service and the observer that receives the result code, version
 * number, download address and feature list.
 */
package com.ixtano.gbz.service.autoUpdate;

import com.ixtano.gbz.bean.GlobalData;

import java.util.ArrayList;

public interface IAutoUpdateService {
    interface IAutoUpdateObserver {
        void onCheckVersion(int iRes, float fVersion, String url, ArrayList<String> desc);
    }

    void cancelCheckVersion();

    /**
     * 检查更新
     */
    void checkVersion(GlobalData gd, IAutoUpdateObserver observer);

    /**
     * 安装
     */
    void install();

    /**
     * 更新
     */
    void update();
}
