/*
 * Defines the boot-start service: counting and scanning boot-start apps, cancelling a scan, and
 * enabling or disabling items, with an observer type for each kind of result.
 */
package com.ixtano.gbz.service.boot;

import com.ixtano.gbz.data.StartupItem;

import java.util.List;

public interface IBootAccelerateService {

    /**
     * When driven by BootScanTask, scanStart and scanEnd arrive on the main thread, while
     * scanOneItem arrives on the scan's worker thread.
     */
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

    void scanBootList(IBootAccelerateScanObserver bootAccelerateScanObserver);

    void scanCancel();

    void disableBoot(List<StartupItem> startupList, IBootAccelerateDisableObserver bootAccelerateDisableObserver);

    void enableBoot(List<StartupItem> startupList, IBootAccelerateEnableObserver bootAccelerateEnableObserver);

}
