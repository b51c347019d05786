package com.ixtano.gbz.service.boot;

import com.ixtano.gbz.data.StartupItem;

import java.util.List;

public interface IBootAccelerateService {

    interface IBootAccelerateScanObserver {
        boolean isScan = false;

        void scanOneItem(StartupItem bootItem);

        void scanStart();

        void scanEnd();

        void scanCancel();
    }

    interface IBootAccelerateDisableObserver {
        void disableBootResult(Boolean isDisable);
    }

    interface IBootAccelerateEnableObserver {
        void enableBootResult(Boolean isEnable);
    }

    int getBootListSize();

    void scanBootList(IBootAccelerateScanObserver mIBootScanObserver);

    void scanCancel();

    void disableBoot(List<StartupItem> mStartupList, IBootAccelerateDisableObserver mBootAccelerateDisableObserver);

    void enableBoot(List<StartupItem> mStartupList, IBootAccelerateEnableObserver mBootAccelerateEnableObserver);

}
