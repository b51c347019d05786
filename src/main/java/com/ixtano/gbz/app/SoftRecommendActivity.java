/*
 * Shows a list of recommended apps, each row with an icon, name, size and a button that either
 * launches the installed app or opens its download link. onCreate posts a message that shows a
 * loading dialog. When the network status is nonzero it binds MainService; otherwise it reads the
 * saved SoftRecommend.xml from the files directory. Once bound, the service is asked for an update
 * and answers through ICheckUpdateCallBack, which fills the adapter and posts the message that
 * dismisses the dialog. The mBusy flag, shared by the adapter and the scroll listener, holds back
 * icon loading while the list scrolls.
 */
package com.ixtano.gbz.app;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixtano.gbz.R;
import com.ixtano.gbz.data.SoftRecommendItem;
import com.ixtano.gbz.service.IMainService;
import com.ixtano.gbz.service.MainService;
import com.ixtano.gbz.service.SoftRecommend.IXMLUpdateService_soft;
import com.ixtano.gbz.util.AppManagerUtil;
import com.ixtano.gbz.util.CommonMethod;
import com.ixtano.gbz.util.DrawableManagerUtil;
import com.ixtano.gbz.util.XMLUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.List;

/**
 * 安装必备管理页面
 *
 */
public class SoftRecommendActivity extends Activity {

    /**
     * Title-bar icon on the right; it is only hidden here.
     */
    private ImageButton home_title_image;
    /**
     * Set in onCreate before getXmlFileData runs or the service is bound, so it is ready before
     * any adapter exists; getView inflates every new row with it.
     */
    private LayoutInflater mInflater = null;
    private Intent intent;
    private ListView installNeedListView;
    /** 异步加载图片缓存路径 **/
    private String imageCachePath = null;
    /**
     * Its globalData is handed to the update service on each connection.
     */
    private MainApplication mApp;
    /**
     * Replaced whenever a new list arrives; the click and scroll listeners read items through
     * whichever adapter is current, and both assume one has been set.
     */
    private InstallNeedAdapter mInstallNeedAdapter;

    /**
     * One id ties showDialog and dismissDialog to the ProgressDialog built in onCreateDialog.
     */
    private static final int LOAD_DIALOD = 1;
    private ICheckUpdateCallBack mICheckUpdateCallBack = new ICheckUpdateCallBack();
    /**
     * Records whether bindService was called, so onDestroy unbinds only a connection that exists.
     */
    private boolean isBindService;
    private TextView title_txt;
    private ImageButton return_img_btn;
    /**
     * Filled from the binder on the first connection and reused on later ones.
     */
    IMainService mainService;

    private IXMLUpdateService_soft mIUpdateDataSource;

    /**
     * Message codes for mhandler; only START_WHAT and END_WHAT have cases in handleMessage.
     */
    private final int START_WHAT = 1;
    private final int END_WHAT = 2;
    private final int CANCEL_WHAT = 3;
    /**
     * Built with the no-argument Handler constructor while the activity is created, so it is bound
     * to that thread's looper; dialog show and dismiss run there no matter which thread posts the
     * message.
     */
    private MyHandler mhandler = new MyHandler();


    /** A MyHanlder allows you to send and process Message and
     * Runnable objects associated with a thread's MessageQueue. */
    class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case START_WHAT:
                    // On the first call, showDialog builds the dialog through onCreateDialog and
                    // keeps it for reuse.
                    showDialog(LOAD_DIALOD);
                    break;
                case END_WHAT:
                    try {

                        // dismissDialog throws if no dialog with this id was shown, which the
                        // catch absorbs; START_WHAT is always queued before END_WHAT, so in
                        // practice the show comes first.
                        dismissDialog(LOAD_DIALOD);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    }

    private ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {

            if (mainService == null) {
                // The cast assumes MainService returns a binder that implements IMainService
                // directly, that is, a binder in the same process.
                mainService = (IMainService) service;
            }
            if (mIUpdateDataSource == null) {
                mIUpdateDataSource = mainService.getIXMLUpdateService_soft();
            }
            // Each connection starts an update; the result comes back to
            // mICheckUpdateCallBack.finishUpdate, which also closes the loading dialog.
            mIUpdateDataSource.UpdateInstallNeed(mApp.globalData, mICheckUpdateCallBack);

        }


        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window feature has to be requested before setContentView, or the framework throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.installneed_list_activity);
        mApp = (MainApplication) getApplication();
        // The trailing slash lets a package name be appended directly, so icon files are named
        // cacheDir/<pkgName>.
        imageCachePath = getCacheDir().getAbsolutePath() + "/";
        installNeedListView = (ListView) findViewById(R.id.install_need_list);
        /** 设置ListView滚动监听 **/
        installNeedListView.setOnScrollListener(scrollListener);

        installNeedListView.setOnItemClickListener(itemClickListener);
        installNeedListView.setClickable(true);

        home_title_image = (ImageButton) findViewById(R.id.home_title_image);
        home_title_image.setVisibility(View.GONE);//右边图标不显示

        return_img_btn = (ImageButton) findViewById(R.id.return_img_btn);
        return_img_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intent = new Intent(SoftRecommendActivity.this, HomeActivity.class);
                //将已有的首页界面移到前台，而不是新建
                intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
                finish();
            }
        });


        title_txt = (TextView) findViewById(R.id.title_txt);
        title_txt.setText(getString(R.string.menu_soft));

        mInflater = getLayoutInflater();

        //开启窗口阻止用户点击
        Message msg = new Message();
        msg.what = START_WHAT;
        // Posted before either branch, so the dialog is queued first; in the offline branch the
        // END_WHAT message below follows in the same queue, and the dialog opens and closes almost
        // at once.
        mhandler.sendMessage(msg);

        /** 绑定前调用网络判断 **/

        if (CommonMethod.NetWorkStatus(this) != 0) {
            Intent bindService_intent = new Intent(this, MainService.class);
            // BIND_AUTO_CREATE starts the service if needed; the data request happens in
            // onServiceConnected.
            bindService(bindService_intent, serviceConnection, Context.BIND_AUTO_CREATE);
            isBindService = true;
        } else {
            // Without a network the last saved XML is shown.
            getXmlFileData();
            isBindService = false;
            //关闭窗口
            Message endmsg = new Message();
            endmsg.what = END_WHAT;
            mhandler.sendMessage(endmsg);
        }

    }

    /** 获取安装必备本地文件数据 **/
    private void getXmlFileData() {
        // Same file name as read in the offline path: filesDir + "/SoftRecommend.xml".
        File xmlFile = new File(this.getFilesDir() + "/" + "SoftRecommend" + ".xml");
        FileInputStream xmlInputStream;
        List<SoftRecommendItem> mFileList = null;

        if (xmlFile.exists()) {
            try {
                xmlInputStream = new FileInputStream(xmlFile);
                /** 调用XMLUtil.readXml_soft进行解析XML **/
                mFileList = XMLUtil.readXml_soft(xmlInputStream);
            } catch (FileNotFoundException e1) {
                e1.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // A missing file only shows a toast; no adapter is set, so on the first load the list
            // stays empty.
            Toast.makeText(this, getString(R.string.softRecommend_getdata_fail), Toast.LENGTH_SHORT).show();

        }

        // A parse failure is only logged, leaves mFileList null and keeps whatever adapter the
        // list already had.
        if (mFileList != null) {
            mInstallNeedAdapter = new InstallNeedAdapter(mFileList);
            installNeedListView.setAdapter(mInstallNeedAdapter);
        }
    }

    /** 数据更新完成回调 **/
    class ICheckUpdateCallBack implements IXMLUpdateService_soft.ICheckUpdate {
        /**
         * Uses the saved file when the static SoftRecommendItem.isNeedUpdate flag is false, and
         * the delivered list when it is true; in both cases END_WHAT is posted afterwards.
         */
        public void finishUpdate(List<SoftRecommendItem> mInstallNeedList_) {
            if (!SoftRecommendItem.isNeedUpdate) {
                getXmlFileData();
            } else {
                // A null list leaves the current adapter in place.
                if (mInstallNeedList_ != null) {
                    mInstallNeedAdapter = new InstallNeedAdapter(mInstallNeedList_);
                    installNeedListView.setAdapter(mInstallNeedAdapter);
                }
            }


            //关闭窗口
            Message endmsg = new Message();
            endmsg.what = END_WHAT;
            mhandler.sendMessage(endmsg);
        }
    }

    /** Item点击事件 **/
    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            // The position is used as a direct index into the current adapter's list.
            SoftRecommendItem mInstallNeedItem = (SoftRecommendItem) mInstallNeedAdapter.getItem(position);
            Intent intent = new Intent(SoftRecommendActivity.this, SoftRecommendDetailActivity.class);
            // The extras are keyed by the detail screen's constants, which read them back in
            // InitViewAndData.
            intent.putExtra(SoftRecommendDetailActivity.Intent_app_ico_path, mInstallNeedItem.getPicurl());
            intent.putExtra(SoftRecommendDetailActivity.Intent_pkgName, mInstallNeedItem.getPkgName());
            intent.putExtra(SoftRecommendDetailActivity.Intent_app_content, mInstallNeedItem.getContent());
            intent.putExtra(SoftRecommendDetailActivity.Intent_app_name, mInstallNeedItem.getTitle());
            intent.putExtra(SoftRecommendDetailActivity.Intent_app_size, mInstallNeedItem.getFilesize());
            intent.putExtra(SoftRecommendDetailActivity.Intent_download_app, mInstallNeedItem.getDownurl());
            startActivity(intent);
        }
    };


    /**
     * 
     * 安装必备管理页面 适配器
     */
    class InstallNeedAdapter extends BaseAdapter {

        /**
         * Holds the caller's list by reference, not a copy.
         */
        private List<SoftRecommendItem> mInstallNeedList;

        public InstallNeedAdapter(List<SoftRecommendItem> mInstallNeedList_) {
            mInstallNeedList = mInstallNeedList_;
        }

        public int getCount() {
            return mInstallNeedList.size();
        }

        public Object getItem(int position) {
            return mInstallNeedList.get(position);
        }

        public long getItemId(int position) {
            // The row position is used as the id.
            return position;
        }

        /**
         * 
         * 显示应用图标、名称、大小及下载/打开按钮
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            View rowView = convertView;
            // Reuses a recycled row when one is given, so every field and listener below must be
            // set again on each call.
            if (rowView == null) {
                rowView = mInflater.inflate(R.layout.list_installneed_item, null);
            }

            final SoftRecommendItem mInstallNeedItem = mInstallNeedList.get(position);

            ImageView appIcon = (ImageView) rowView.findViewById(R.id.app_ico);
            // While scrolling, rows show the launcher icon; once the list goes idle, the scroll
            // listener loads the real icons.
            if (!mBusy) {
                String imageFile = imageCachePath + mInstallNeedItem.getPkgName();
                if (isExitFile(imageFile)) {
                    appIcon.setBackgroundDrawable(Drawable.createFromPath(imageFile));
                } else {
                    // On a cache miss, the icon URL is fetched on another thread with the cache
                    // path passed to DrawableManagerUtil.
                    new DrawableManagerUtil(imageFile).fetchDrawableOnThread(mInstallNeedItem.getPicurl(), appIcon);
                }
            } else {
                appIcon.setBackgroundResource(R.drawable.ic_launcher);
            }

            TextView appName = (TextView) rowView.findViewById(R.id.app_name);
            appName.setText(mInstallNeedItem.getTitle());

            Button btn_download_app = (Button) rowView.findViewById(R.id.btn_download_up);

            /** 判断该应用是否安装 **/
            final boolean isInstalled = AppManagerUtil.IsAppInstall(mInstallNeedItem.getPkgName(), SoftRecommendActivity.this);
            if (isInstalled) {
                btn_download_app.setText(R.string.needinstall_ed);
                btn_download_app.setBackgroundResource(R.drawable.common_button_installed_bg);
            } else {
                btn_download_app.setText(R.string.needinstall_no);
                btn_download_app.setBackgroundResource(R.drawable.common_button_bg);
            }

            // Re-set on every bind so a recycled row acts on its current item, not on the one it
            // last showed.
            btn_download_app.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isInstalled) {
                        AppManagerUtil.StartAppByPkg(SoftRecommendActivity.this, mInstallNeedItem.getPkgName());
                    } else {
                        Uri uri = Uri.parse(mInstallNeedItem.getDownurl());
                        // ACTION_VIEW leaves the download URL to whatever app handles it.
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(intent);
                    }
                }
            });

            TextView appSize = (TextView) rowView.findViewById(R.id.app_size);
            appSize.setText(String.format(getString(R.string.needinstall_appsize), mInstallNeedItem.getFilesize()));

            return rowView;
        }
    }

    /**
     * Written by the scroll listener and read in getView; it is true during touch scrolling and
     * fling.
     */
    private boolean mBusy = false;

    /** 设置ListView滚动监听器 **/
    AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        /** 设置View的状态，这里设置IMAGE的可见 **/
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            switch (scrollState) {
                // 当不滚动时
                case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                    // Idle loads icons for every visible row, since rows bound during the scroll
                    // got the placeholder.
                    mBusy = false;
                    // 获取当前listView中最可以看到的item的位子
                    int first = view.getFirstVisiblePosition();
                    // 获取当前可见的item数量
                    int count = view.getChildCount();

                    if (mInstallNeedAdapter != null) {
                        for (int i = 0; i < count; i++) {
                            // Child i shows adapter position first + i; with first = 5 and count =
                            // 4 it visits positions 5 to 8.
                            SoftRecommendItem mInstallNeedItem = (SoftRecommendItem) mInstallNeedAdapter.getItem(first + i);
                            String imageFile = imageCachePath + mInstallNeedItem.getPkgName();

                            ImageView appIcon = (ImageView) view.getChildAt(i).findViewById(R.id.app_ico);
                            if (isExitFile(imageFile)) {
                                appIcon.setBackgroundDrawable(Drawable.createFromPath(imageFile));
                            } else {
                                new DrawableManagerUtil(imageFile).fetchDrawableOnThread(mInstallNeedItem.getPicurl(), appIcon);

                            }
                        }
                    }


                    break;
                // 滚动时
                case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                    mBusy = true;
                    break;
                // 滑动惯性时
                case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                    mBusy = true;
                    break;
            }
        }

        /** 当滚动时触发 **/
        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {
        }
    };

    /**
     * 
     * 文件是否存在
     */
    private boolean isExitFile(String strFile) {
        // Checks only that the file exists; an empty or unreadable file still counts as present.
        File file = new File(strFile);
        return file.exists();
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case LOAD_DIALOD:
                ProgressDialog dialog = new ProgressDialog(this);
                String msg = this.getResources().getString(R.string.common_load_dialog_desc);
                dialog.setMessage(msg);
                dialog.setIndeterminate(true);
                // The user can cancel with the back key; a later END_WHAT then goes to
                // dismissDialog in a try block.
                dialog.setCancelable(true);
                return dialog;
            default:
                break;
        }
        // Any other id returns null, so no dialog is created for it.
        return null;
    }

    protected void onDestroy() {
        super.onDestroy();
        if (isBindService) {
            // Unbinding here ends this activity's connection to MainService.
            unbindService(serviceConnection);
        }
    }

    protected void onStart() {
        super.onStart();

    }

    protected void onStop() {
        super.onStop();

    }
}
