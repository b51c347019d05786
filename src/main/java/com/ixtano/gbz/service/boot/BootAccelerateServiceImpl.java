/*
 * Finds which installed non-system apps start at boot by looking at receivers of the
 * boot-completed broadcast. getBootListSize counts them on the calling thread. scanBootList runs a
 * BootScanTask that reports each item to an observer, and scanCancel stops that task. scanCancel
 * relies on scanBootList having run first, because that is where the task is created.
 */
package com.ixtano.gbz.service.boot;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.ixtano.gbz.data.StartupItem;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 开机加速的业务逻辑实现类
 */
public class BootAccelerateServiceImpl implements IBootAccelerateService {
    private Context mContext = null;
    private PackageManager mLocalPackageManager;
    private BootScanTask mBootScanTask;
    private IBootAccelerateScanObserver mObserver = null;

    public BootAccelerateServiceImpl(Context context) {
        super();
        this.mContext = context;
        mLocalPackageManager = this.mContext.getPackageManager();
    }

    @Override
    public void disableBoot(List<StartupItem> startupList,
                            IBootAccelerateDisableObserver bootAccelerateDisableObserver) {
    }

    @Override
    public void enableBoot(List<StartupItem> startupList,
                           IBootAccelerateEnableObserver bootAccelerateEnableObserver) {
    }

    @Override
    public int getBootListSize() {
        final Intent bootIntent = new Intent(
                "android.intent.action.BOOT_COMPLETED");
        List<ResolveInfo> list = mLocalPackageManager.queryBroadcastReceivers(
                bootIntent, 600);

        // Used only as a set of packages already seen, so a package with several boot receivers is
        // judged once, by its first receiver in the list.
        Map<String, Integer> m = new HashMap<>();
        int beanCount = 0;

        for (int i = 0; i < list.size(); i++) {
            ResolveInfo resInfo = list.get(i);

            if ((resInfo.activityInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) > 0) {
                continue;
            }

            if (m.get(resInfo.activityInfo.packageName) == null) {
                ComponentName cn = new ComponentName(
                        resInfo.activityInfo.packageName,
                        resInfo.activityInfo.name);

                // Only an explicit disabled state excludes a package; the default state and other
                // states count as enabled.
                if (mLocalPackageManager.getComponentEnabledSetting(cn) != PackageManager.COMPONENT_ENABLED_STATE_DISABLED) {
                    beanCount++;
                }
                m.put(resInfo.activityInfo.packageName, beanCount);
            }
        }

        m.clear();

        // The result is one less than the number counted: three counted packages give 2, and none
        // gives -1.
        return beanCount - 1;
    }

    @Override
    public void scanBootList(IBootAccelerateScanObserver bootAccelerateScanObserver) {
        // Each call creates a new task, since an AsyncTask can be executed only once.
        mBootScanTask = new BootScanTask(bootAccelerateScanObserver, mContext);
        mBootScanTask.execute((Void) null);

        mObserver = bootAccelerateScanObserver;
    }

    @Override
    public void scanCancel() {
        mBootScanTask.cancel(true);

        if (mObserver != null) {
            mObserver.scanCancel();
        }
    }
}
