/*
 * Shows one app's details from values passed as intent extras under the key constants below. The
 * icon comes from the cache file named after the package, or is downloaded when missing and a
 * network is available. The button launches the app if it is installed, and otherwise opens its
 * download URL.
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

public class InstallNeedDetailActivity extends Activity {
	// 应用图标
	private ImageView app_ico;
	// 应用名称
	private TextView app_name;
	// 应用大小
	private TextView app_size;
	// 下载应用
	private Button btn_download_app;
	// 应用介绍
	private TextView app_content;

	private Intent intent;

	/**
	 * Shared extra keys: the list screen writes under these names and InitViewAndData reads them.
	 * Renaming one on either side leaves the matching field empty.
	 */
	public static final String Intent_app_ico_path = "Intent_app_ico_path";
	public static final String Intent_pkgName = "Intent_pkgName";
	public static final String Intent_app_content = "Intent_app_content";
	public static final String Intent_app_name = "Intent_app_name";
	public static final String Intent_app_size = "Intent_app_size";
	public static final String Intent_download_app = "Intent_download_app";
	private ImageButton return_img_btn;
	private TextView title_txt;

	/**
	 * Must run after setContentView, because every findViewById here needs the inflated layout.
	 */
	private void InitViewAndData() {
		app_ico = (ImageView) findViewById(R.id.app_ico);
		app_name = (TextView) findViewById(R.id.app_name);
		app_size = (TextView) findViewById(R.id.app_size);
		btn_download_app = (Button) findViewById(R.id.btn_download_app);
		app_content = (TextView) findViewById(R.id.app_content);
		final Intent intent = getIntent();
		if (intent != null) {
			// Uses the same cache-dir-plus-package-name path as the list screen, so an icon
			// fetched there is reused here.
			String logoFilePath = this.getCacheDir() + "/"
					+ intent.getStringExtra(Intent_pkgName);
			if (isExitFile(logoFilePath)) {
				// 图标本地已存在
				Drawable cachedIcon = Drawable
						.createFromPath(logoFilePath);
				app_ico.setBackgroundDrawable(cachedIcon);
			} else { // 图标本地不存在
				// When offline with no cached file, the layout's default image stays in place.
				if (CommonMethod.NetWorkStatus(this) != 0) {
					// 从网络上下载
					DrawableManagerUtil drawableManager = new DrawableManagerUtil(
							logoFilePath);
					drawableManager.fetchDrawableOnThread(intent
							.getStringExtra(Intent_app_ico_path), app_ico);
				}

			}
			app_name.setText(intent.getStringExtra(Intent_app_name));
			app_size.setText(String.format(this.getString(R.string.needinstall_appsize),
					intent.getStringExtra(Intent_app_size)));
			app_content.setText(intent.getStringExtra(Intent_app_content));
			// Checked once when the screen opens. The click listener captures the result, so
			// installing the app while this screen is open does not change what the button does.
			final boolean isInstalled = AppManagerUtil.IsAppInstall(intent
					.getStringExtra(Intent_pkgName), this);
			if (isInstalled) {
				btn_download_app.setText(R.string.needinstall_ed);
				btn_download_app
						.setBackgroundResource(R.drawable.common_button_installed_bg);
			} else {
				// Only the text changes here, and the layout's own button background is kept.
				btn_download_app.setText(R.string.needinstall_no);
			}
			btn_download_app.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (isInstalled) {
						AppManagerUtil.StartAppByPkg(
								InstallNeedDetailActivity.this,
								intent.getStringExtra(Intent_pkgName));
					} else {
						Uri uri = Uri.parse(intent
								.getStringExtra(Intent_download_app));
						Intent i = new Intent(Intent.ACTION_VIEW, uri);
						InstallNeedDetailActivity.this.startActivity(i);
					}

				}
			});

		}
	}

	private boolean isExitFile(String filePath) {
		File file = new File(filePath);
		return file.exists();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.installneed_detail_activity);
		InitViewAndData();
		ImageButton home_title_image = (ImageButton) findViewById(R.id.home_title_image);
		home_title_image.setVisibility(View.GONE);
		return_img_btn = (ImageButton) findViewById(R.id.return_img_btn);
		return_img_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Just closes this screen, returning to whatever activity started it.
				finish();
			}
		});
		title_txt = (TextView) this.findViewById(R.id.title_txt);
		title_txt.setText(getString(R.string.menu_installneed_detial));
	}

}
