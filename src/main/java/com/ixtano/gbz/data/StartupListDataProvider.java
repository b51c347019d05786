/*
 * Runs on its own thread and looks for installed broadcast receivers that answer the
 * boot-completed action, reporting each one to the observer. run calls scanStart, then scanOneItem
 * for each non-system receiver, then scanEnd. Every callback runs on this worker thread, so an
 * observer that touches the UI must pass work to the main thread. The PackageManager is taken from
 * the context at construction.
 */
package com.ixtano.gbz.data;

import android.content.ComponentName;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.ixtano.gbz.util.PublicConstant;

import java.util.List;

public class StartupListDataProvider extends Thread{
    private StartupListDataObserver mObserver;
    private PackageManager mLocalPackageManager;
    public StartupListDataProvider(StartupListDataObserver observer, ContextWrapper context) {
        mObserver = observer;
        mLocalPackageManager = context.getPackageManager();
    }
    
    @Override
    public void run()
    {
        List<ResolveInfo> infos = mLocalPackageManager.queryBroadcastReceivers(new Intent(
                PublicConstant.ACTION_BOOT_COMPLETED), 600);
        // scanStart is called only after the query returns, so the observer hears of the start
        // once the receivers have already been listed.
        int count = infos.size();
        mObserver.scanStart();
        for(int i=0;i<count;i++) {
            ResolveInfo receiver = infos.get(i);
            // Skips receivers whose app has FLAG_SYSTEM set and never reports them, so scanOneItem
            // only ever sees non-system apps.
            if((receiver.activityInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) > 0) {
                continue;//忽略操作系统的开机启动组件
            }
            StartupItem item = new StartupItem();
            item.setName(receiver.activityInfo.name);
            item.setIcon(receiver.loadIcon(mLocalPackageManager));
            item.setLabelName(receiver.loadLabel(mLocalPackageManager).toString());
            item.setPackageName(receiver.activityInfo.packageName);
            ComponentName rcomponent = new ComponentName(receiver.activityInfo.packageName,
                    receiver.activityInfo.name);
            int state = mLocalPackageManager.getComponentEnabledSetting(rcomponent);
            // Any state other than DISABLED counts as a startup item, including DEFAULT. The scan
            // only reports it; nothing is disabled here.
            if(state != PackageManager.COMPONENT_ENABLED_STATE_DISABLED) {
                item.setIsStartUp(true);
            } else {
                item.setIsStartUp(false);
            }
            mObserver.scanOneItem(item);
        }
        mObserver.scanEnd();
        super.run();
    }
}
