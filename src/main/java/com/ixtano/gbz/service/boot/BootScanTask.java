/*
 * Scans boot-completed receivers in the background and reports one StartupItem per non-system
 * package to an observer. onPreExecute calls scanStart and sets isScan, which doInBackground
 * checks before doing any work. Each item is sent through scanOneItem from the worker thread.
 * After a normal run, onPostExecute calls scanEnd. After a cancel, AsyncTask calls onCancelled
 * instead, which calls scanCancel and clears isScan.
 */
package com.ixtano.gbz.service.boot;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;

import com.ixtano.gbz.data.StartupItem;
import com.ixtano.gbz.util.AppManagerUtil;
import com.ixtano.gbz.util.PublicConstant;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BootScanTask extends AsyncTask<Void, Void, Integer> {
    private IBootAccelerateService.IBootAccelerateScanObserver mIBootScanObserver = null;
    private List<ActivityManager.RunningServiceInfo> serviceList = null;

    /**
     * Set on the UI thread in onPreExecute and read on the worker thread; it becomes false again
     * after a cancel.
     */
    private boolean isScan;
    private Context mContext;

    public BootScanTask(IBootAccelerateService.IBootAccelerateScanObserver observer, Context context) {
        super();
        this.mIBootScanObserver = observer;
        this.mContext = context;
    }

    @Override
    protected Integer doInBackground(Void... params) {

        if (isScan) {
            ActivityManager am = (ActivityManager) mContext
                    .getSystemService(Context.ACTIVITY_SERVICE);
            PackageManager mLocalPackageManager = mContext.getPackageManager();
            final Intent bootIntent = new Intent(
                    "android.intent.action.BOOT_COMPLETED");
            List<ResolveInfo> list = mContext.getPackageManager()
                    .queryBroadcastReceivers(bootIntent, 600);

            // Only the presence of a key matters: the stored value is never read, and the first
            // receiver of a package decides its entry.
            Map<String, Integer> m = new HashMap<>();
            int receiverCount = list.size();

            for (int i = 0; i < receiverCount; i++) {
                ResolveInfo resInfo = list.get(i);
                if ((resInfo.activityInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) > 0) {
                    continue;
                }
                if (m.get(resInfo.activityInfo.packageName) == null) {
                    m.put(resInfo.activityInfo.packageName, receiverCount);

                    StartupItem bi = new StartupItem();
                    bi.setIsSys(false);
                    bi.setName(resInfo.activityInfo.name);
                    bi.setIcon(resInfo.loadIcon(mLocalPackageManager));
                    bi.setLabelName(resInfo.loadLabel(mLocalPackageManager)
                            .toString());
                    bi.setPackageName(resInfo.activityInfo.packageName);

                    // The running services are fetched again for each package, so each memory
                    // figure reflects the moment that package is handled.
                    serviceList = am
                            .getRunningServices(Integer.MAX_VALUE);
                    String memInfo = null;
                    // Takes the first running service of the same package, and memInfo stays null
                    // when none is running. The SDK level decides whether memory is read by
                    // process id or by package name.
                    for (ActivityManager.RunningServiceInfo rsi : serviceList) {
                        if (resInfo.activityInfo.packageName.equals(rsi.service
                                .getPackageName())) {
                            if (PublicConstant.SDK_Level >= 5) {
                                memInfo = AppManagerUtil
                                        .GetPssByPid(rsi.pid,
                                                am);
                            } else {
                                memInfo = AppManagerUtil
                                        .GetPSSByPkg(resInfo.activityInfo.packageName);
                            }
                            break;
                        }
                    }

                    bi.setPss_Size(memInfo);

                    ComponentName cn = new ComponentName(
                            resInfo.activityInfo.packageName,
                            resInfo.activityInfo.name);
                    // As in getBootListSize, only the explicit disabled state marks the item as
                    // not starting at boot.
                    if (mLocalPackageManager.getComponentEnabledSetting(cn) != PackageManager.COMPONENT_ENABLED_STATE_DISABLED) {
                        bi.setIsStartUp(true);
                    } else {
                        bi.setIsStartUp(false);
                    }
                    // Called on the worker thread, so an observer that touches views must switch
                    // threads.
                    mIBootScanObserver.scanOneItem(bi);
                }
            }
            m.clear();
        }

        // The result is always null, and onPostExecute ignores it.
        return null;
    }

    public boolean isScan() {
        return isScan;
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();

        mIBootScanObserver.scanCancel();

        isScan = false;
    }

    @Override
    protected void onPostExecute(Integer result) {
        mIBootScanObserver.scanEnd();
    }

    @Override
    protected void onPreExecute() {
        mIBootScanObserver.scanStart();

        isScan = true;
    }
}
