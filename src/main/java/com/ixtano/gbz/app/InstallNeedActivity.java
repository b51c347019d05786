/*
 * Lists apps to install, drawn from an update service when the device is online and from a locally
 * stored XML file otherwise. A progress dialog is shown through a Handler while loading and
 * dismissed when a list arrives or loading ends. Once bound, the service callback either supplies
 * a new list or falls back to the local file; either result becomes a fresh adapter on the
 * ListView. Row icons come from a per-package file in the cache directory or are fetched in the
 * background, and scrolling defers icon loading. Tapping a row opens the detail screen, and each
 * row's button launches or downloads the app.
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
import com.ixtano.gbz.data.InstallNeedItem;
import com.ixtano.gbz.service.IMainService;
import com.ixtano.gbz.service.InstallNeed.IXMLUpdateService;
import com.ixtano.gbz.service.MainService;
import com.ixtano.gbz.util.AppManagerUtil;
import com.ixtano.gbz.util.CommonMethod;
import com.ixtano.gbz.util.DrawableManagerUtil;
import com.ixtano.gbz.util.XMLUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.List;

public class InstallNeedActivity extends Activity {
	private ListView installNeedListView;

	private String imageCachePath = null;
	private MainApplication mApp;
	private LayoutInflater mInflater = null;

	/**
	 * Message codes for mhandler: START_WHAT (1) shows the loading dialog and END_WHAT (2)
	 * dismisses it.
	 */
	private final int START_WHAT = 1;
	private final int END_WHAT = START_WHAT + 1;

	private MyHandler mhandler = new MyHandler();

	private static final int LOAD_DIALOD = 1;
	private ImageButton return_img_btn, home_title_image;

	private ICheckUpdateCallBack mICheckUpdateCallBack = new ICheckUpdateCallBack();
	private boolean isBindService;
	private IXMLUpdateService mIUpdateDataSource;
	private Intent intent;

	private TextView title_txt;

	/**
	 * Created as a field while the activity is constructed, so it is tied to the main looper and
	 * dialog calls always run on the UI thread. Messages are handled in the order sent, so
	 * START_WHAT queued in onCreate is processed before any END_WHAT.
	 */
	class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case START_WHAT:
				showDialog(LOAD_DIALOD);
				break;
			case END_WHAT:
				try {

					// dismissDialog throws if the dialog was never created by showDialog, so the
					// failure is caught and printed rather than crashing the activity.
					dismissDialog(LOAD_DIALOD);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Receives the service's result. When InstallNeedItem.isNeedUpdate is false, the stored XML
	 * file is used in place of the passed list. When it is true and the list is non-null, that
	 * list replaces the adapter. In every case END_WHAT is posted to close the dialog.
	 */
	class ICheckUpdateCallBack implements IXMLUpdateService.ICheckUpdate {

		@Override
		public void finishUpdate(List<InstallNeedItem> mInstallNeedList) {
			if (!InstallNeedItem.isNeedUpdate) {
				getXmlFileData();
			} else {
				if (mInstallNeedList != null) {
					mInstallNeedAdapter = new InstallNeedAdapter(
							mInstallNeedList);
					installNeedListView.setAdapter(mInstallNeedAdapter);
				}
			}
			Message msg = new Message();
			msg.what = END_WHAT;
			mhandler.sendMessage(msg);
		}
	};

	/**
	 * Runs after bindService in onCreate, so mApp is already set when globalData is passed. The
	 * service references are cached once, and a later reconnection reuses them but requests the
	 * list again.
	 */
	private ServiceConnection serviceConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			if (mainService == null) {
				// The binder is cast straight to IMainService, so this connection only works with
				// a service binding in the same process that returns that type.
				mainService = (IMainService) service;
			}
			if (mIUpdateDataSource == null) {
				mIUpdateDataSource = mainService.getXMLUpdateService();
			}
			mIUpdateDataSource.UpdateInstallNeed(mApp.globalData,
					mICheckUpdateCallBack);
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {

		}

	};
	IMainService mainService;

	/**
	 * Reads InstallNeed.xml from the app's private files directory. If the file is missing, a
	 * short toast is shown. If parsing throws, the error is printed. In both cases the list stays
	 * null and the current adapter is left unchanged.
	 */
	private void getXmlFileData() {
		File file = new File(getFilesDir() + "/InstallNeed.xml");
		List<InstallNeedItem> mInstallNeedList = null;
		if (file.exists()) {
			try {
				mInstallNeedList = XMLUtil.readXml(new FileInputStream(file));
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			Toast.makeText(this, "没有可连接的intenet", Toast.LENGTH_SHORT).show();
		}
		if (mInstallNeedList != null) {
			mInstallNeedAdapter = new InstallNeedAdapter(mInstallNeedList);
			installNeedListView.setAdapter(mInstallNeedAdapter);
		}
	}

	private InstallNeedAdapter mInstallNeedAdapter;

	/**
	 * Returns true for any existing path, including a directory, and is used to test whether an
	 * icon is cached.
	 */
	private boolean isExitFile(String filePath) {
		File file = new File(filePath);
		return file.exists();
	}

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to come before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.installneed_list_activity);
		mApp = (MainApplication) this.getApplication();
		// The trailing slash lets a package name be appended directly, e.g. cache dir plus "/"
		// plus the package name gives that app's icon file.
		imageCachePath = this.getCacheDir().getAbsolutePath() + "/";

		installNeedListView = (ListView) this
				.findViewById(R.id.install_need_list);
		installNeedListView.setOnScrollListener(scrollListener);
		installNeedListView.setOnItemClickListener(itemClickListener);
		installNeedListView.setClickable(true);
		home_title_image = (ImageButton) findViewById(R.id.home_title_image);
		home_title_image.setVisibility(View.GONE);
		return_img_btn = (ImageButton) findViewById(R.id.return_img_btn);
		return_img_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				intent = new Intent(InstallNeedActivity.this, HomeActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();

			}
		});

		// 标题文本
		title_txt = (TextView) this.findViewById(R.id.title_txt);
		title_txt.setText(getString(R.string.menu_installneed));
		// The inflater must be set before any adapter exists, because getView inflates rows with
		// it.
		mInflater = this.getLayoutInflater();
		Message msg = new Message();
		msg.what = START_WHAT;
		mhandler.sendMessage(msg);
		// A status of 0 is treated as offline: no service is bound, the local file is loaded at
		// once, and END_WHAT is queued right behind START_WHAT. isBindService records which branch
		// ran so onDestroy unbinds only if a bind was made.
		if (CommonMethod.NetWorkStatus(this) != 0) {
			Intent intent = new Intent(this, MainService.class);
			bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
			isBindService = true;
		} else {
			getXmlFileData();
			Message msg1 = new Message();
			msg1.what = END_WHAT;
			mhandler.sendMessage(msg1);
			isBindService = false;
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		ProgressDialog progressDialog;
		switch (id) {
		case LOAD_DIALOD:
			progressDialog = new ProgressDialog(this);
			progressDialog.setMessage(getResources().getString(
					R.string.common_load_dialog_desc));
			progressDialog.setIndeterminate(true);
			progressDialog.setCancelable(true);
			dialog = progressDialog;
			break;
		}
		return dialog;
	}

	// 是否有触屏操作
	private boolean mBusy = false;

	AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {

		}

		@Override
		public void onScrollStateChanged(final AbsListView view,
				int scrollState) {
			// 当不滚动时
			switch (scrollState) {
			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
				mBusy = false;
				// Child view i maps to adapter position firstIndex + i. For example, with position
				// 5 at the top and 3 visible children, rows 5, 6 and 7 get their real icons.
				int firstIndex = view.getFirstVisiblePosition();
				int count = view.getChildCount();
				// The adapter is null until a list has loaded, and then there are no rows to
				// update.
				if (mInstallNeedAdapter != null) {
					for (int i = 0; i < count; i++) {
						InstallNeedItem item = (InstallNeedItem) mInstallNeedAdapter
								.getItem(firstIndex + i);
						View v = view.getChildAt(i);
						String logoFilePath = imageCachePath + item.getPkgName();
						ImageView logo = (ImageView) v.findViewById(R.id.app_ico);
						if (isExitFile(logoFilePath)) {
							logo.setBackgroundDrawable(Drawable
									.createFromPath(logoFilePath));
						} else {
							DrawableManagerUtil drawableManager = new DrawableManagerUtil(
									logoFilePath);
							drawableManager.fetchDrawableOnThread(
									item.getPicurl(), logo);
						}
					}
				}
				break;
			case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
				mBusy = true;
				break;
			case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
				mBusy = true;
				break;
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 反注册
		if (isBindService) {
			unbindService(serviceConnection);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	class InstallNeedAdapter extends BaseAdapter {

		private List<InstallNeedItem> mInstallNeedList;

		/**
		 * Keeps the given list by reference. Positions passed to getItem and getView index
		 * straight into it.
		 */
		public InstallNeedAdapter(List<InstallNeedItem> mInstallNeedList) {
			this.mInstallNeedList = mInstallNeedList;
		}

		@Override
		public int getCount() {
			return mInstallNeedList.size();
		}

		@Override
		public Object getItem(int position) {
			return mInstallNeedList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position serves as the id, so ids are only stable while the list is unchanged.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v;
			// A recycled row is reused, and every view field below is reset so nothing from the
			// previous item stays visible.
			if (convertView == null) {
				v = mInflater.inflate(R.layout.list_installneed_item, null);
			} else {
				v = convertView;
			}
			final InstallNeedItem item = mInstallNeedList.get(position);
			ImageView logo = (ImageView) v.findViewById(R.id.app_ico);
			if (!mBusy) {
				String logoFilePath = imageCachePath + item.getPkgName();
				if (isExitFile(logoFilePath)) {
					logo.setBackgroundDrawable(Drawable
							.createFromPath(logoFilePath));
				} else {
					DrawableManagerUtil drawableManager = new DrawableManagerUtil(
							logoFilePath);
					drawableManager
							.fetchDrawableOnThread(item.getPicurl(), logo);
				}

			} else { // busy为true时，使用默认图标
				logo.setBackgroundResource(R.drawable.ic_launcher);
			}
			TextView titleView = (TextView) v.findViewById(R.id.app_name);
			titleView.setText(item.getTitle());
			final Button btn_download_app = (Button) v
					.findViewById(R.id.btn_download_up);
			// Installation is checked on each bind, so the button reflects the current state
			// whenever a row is redrawn. The click listener captures this value and the item, so
			// it acts on that row's state as it was at bind time.
			final boolean isInstalled = AppManagerUtil.IsAppInstall(item
					.getPkgName(), InstallNeedActivity.this);
			if (isInstalled) {
				btn_download_app.setText(R.string.needinstall_ed);
				btn_download_app
						.setBackgroundResource(R.drawable.common_button_installed_bg);
			} else {
				btn_download_app.setText(R.string.needinstall_no);
				btn_download_app
						.setBackgroundResource(R.drawable.common_button_bg);
			}
			btn_download_app.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (isInstalled) {
						AppManagerUtil.StartAppByPkg(
								InstallNeedActivity.this, item
										.getPkgName());
					} else {
						// Opens the download URL with ACTION_VIEW, leaving it to whatever app
						// handles the link.
						Uri uri = Uri.parse(item.getDownurl());
						Intent i = new Intent(Intent.ACTION_VIEW, uri);
						InstallNeedActivity.this.startActivity(i);
					}

				}
			});
			TextView sizeView = (TextView) v.findViewById(R.id.app_size);
			// The size string resource is a format pattern, and the item's file size is
			// substituted into it.
			sizeView.setText(String.format(
					InstallNeedActivity.this.getString(R.string.needinstall_appsize),
					item.getFilesize()));
			return v;
		}
	}

	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// A row can only be clicked once the adapter is set, so mInstallNeedAdapter is
			// non-null here. Six item fields are passed under the detail activity's key constants,
			// which that screen reads back.
			InstallNeedItem item = (InstallNeedItem) mInstallNeedAdapter
					.getItem(position);
			Intent mIntent = new Intent(InstallNeedActivity.this,
					InstallNeedDetailActivity.class);
			mIntent
					.putExtra(InstallNeedDetailActivity.Intent_app_ico_path, item
							.getPicurl());
			mIntent.putExtra(InstallNeedDetailActivity.Intent_pkgName, item
					.getPkgName());
			mIntent.putExtra(InstallNeedDetailActivity.Intent_app_content, item
					.getContent());
			mIntent.putExtra(InstallNeedDetailActivity.Intent_app_name, item
					.getTitle());
			mIntent.putExtra(InstallNeedDetailActivity.Intent_app_size, item
					.getFilesize());
			mIntent.putExtra(InstallNeedDetailActivity.Intent_download_app, item
					.getDownurl());

			startActivity(mIntent);
		}

	};

}
