/*
 * Shows the details of one recommended app from the intent extras the list screen fills: icon,
 * name, size, description and an action button. The icon is read from a cache file named after the
 * package, or fetched in the background only when the network status is nonzero. The button
 * launches the app if it is installed and otherwise opens the download URL with ACTION_VIEW.
 */
package com.ixtano.gbz.app;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtano.gbz.R;
import com.ixtano.gbz.util.AppManagerUtil;
import com.ixtano.gbz.util.CommonMethod;
import com.ixtano.gbz.util.DrawableManagerUtil;

import java.io.File;

/**
 * 安装必备详细页面
 *
 */
public class SoftRecommendDetailActivity extends Activity {

    /** 应用图标 **/
    private ImageView app_ico;

    /** 应用名称 **/
    private TextView app_name;

    /** 应用大小 **/
    private TextView app_size;

    /** 立即下载按钮 **/
    private Button btn_download_app;

    /** 应用描述 **/
    private TextView app_content;

    private Intent intent;
    /**
     * Extra keys shared with the list screen, which writes the values under these same names.
     */
    public static final String Intent_app_name = "Intent_app_name";
    public static final String Intent_app_content = "Intent_app_content";
    public static final String Intent_app_ico_path = "Intent_app_ico_path";
    public static final String Intent_download_app = "Intent_download_app";
    public static final String Intent_pkgName = "Intent_pkgName";
    public static final String Intent_app_size = "Intent_app_size";
    private TextView title_txt;
    private ImageButton return_img_btn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, as on the list screen.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.installneed_detail_activity);
        // Runs before the title-bar widgets are set up; it binds all data and the button from the
        // intent.
        InitViewAndData();
        ImageButton home_title_image = (ImageButton) findViewById(R.id.home_title_image);
        home_title_image.setVisibility(View.GONE);

        return_img_btn = (ImageButton) findViewById(R.id.return_img_btn);
        return_img_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        title_txt = (TextView) findViewById(R.id.title_txt);
        title_txt.setText(getString(R.string.menu_soft_detial));
    }

    /**
     * 
     * 初始化视图数据
     */
    private void InitViewAndData() {
        app_ico = (ImageView) findViewById(R.id.app_ico);
        app_name = (TextView) findViewById(R.id.app_name);
        app_size = (TextView) findViewById(R.id.app_size);
        btn_download_app = (Button) findViewById(R.id.btn_download_app);
        app_content = (TextView) findViewById(R.id.app_content);

        intent = getIntent();
        // Returns before any field is filled, leaving the layout's defaults.
        if (intent == null) {
            return;
        }
        // Same naming as the list screen, cacheDir/<pkgName>, so an icon loaded there is reused
        // here.
        String imageFile = getCacheDir() + "/" + intent.getStringExtra(Intent_pkgName);
        
        if (isExitFile(imageFile)) {
            Drawable drawable = Drawable.createFromPath(imageFile);
            app_ico.setBackgroundDrawable(drawable);
        } else {
            // Without a network and with no cached file, the icon keeps the layout's default.
            if (CommonMethod.NetWorkStatus(this) != 0) {
                new DrawableManagerUtil(imageFile).fetchDrawableOnThread(intent.getStringExtra(Intent_app_ico_path), app_ico);
            }
        }

        app_name.setText(intent.getStringExtra(Intent_app_name));
        // The size extra is a string dropped into the same format resource the list rows use.
        app_size.setText(String.format(getString(R.string.needinstall_appsize), intent.getStringExtra(Intent_app_size)));
        app_content.setText(intent.getStringExtra(Intent_app_content));

        /* 如果该软件本地已安装 */
        final boolean isInstalled = AppManagerUtil.IsAppInstall(intent.getStringExtra(Intent_pkgName), this);
        if (isInstalled) {
            btn_download_app.setText(R.string.needinstall_ed);
            btn_download_app.setBackgroundResource(R.drawable.common_button_installed_bg);
        } else {
            // The not-installed case changes only the text and keeps the layout's button
            // background.
            btn_download_app.setText(R.string.needinstall_no);
        }
        btn_download_app.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isInstalled) {
                    AppManagerUtil.StartAppByPkg(SoftRecommendDetailActivity.this, intent.getStringExtra(Intent_pkgName));
                } else {
                    // The download extra is parsed on each tap and opened by whatever app handles
                    // the URI.
                    Uri uri = Uri.parse(intent.getStringExtra(Intent_download_app));
                    Intent viewIntent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(viewIntent);
                }
            }
        });
    }

    private boolean isExitFile(String strFile) {
        File f = new File(strFile);
        return f.exists();
    }
}
