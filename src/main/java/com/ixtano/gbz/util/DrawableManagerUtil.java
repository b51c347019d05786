package com.ixtano.gbz.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;

/**
 * Fetches an icon into a cache file and shows it as an ImageView background.
 */
public class DrawableManagerUtil {

	private String mCacheFilePath = null;

	private Handler mHandler = new Handler(Looper.getMainLooper());

	public DrawableManagerUtil(String cacheFilePath) {
		mCacheFilePath = cacheFilePath;
	}

	/**
	 * Downloads url on a worker thread into the cache file, then sets the file as the
	 * background of imageView on the UI thread. A null url does nothing.
	 */
	public void fetchDrawableOnThread(final String url, final ImageView imageView) {
		if (url == null) {
			return;
		}
		final Context context = imageView.getContext();
		new Thread() {
			@Override
			public void run() {
				if (fetchToFile(context, url)) {
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							imageView.setBackgroundDrawable(Drawable.createFromPath(mCacheFilePath));
						}
					});
				}
			}
		}.start();
	}

	private boolean fetchToFile(Context context, String url) {
		HttpURLConnection connection = null;
		try {
			// Same proxy rule as the other requests: the WAP gateway only on cmwap.
			if (CommonMethod.isCmwap(context)) {
				connection = (HttpURLConnection) new URL(url).openConnection(new Proxy(Proxy.Type.HTTP,
						new InetSocketAddress(PublicConstant.PROXY_URL, PublicConstant.PROXY_PORT)));
			} else {
				connection = (HttpURLConnection) new URL(url).openConnection();
			}
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(10000);
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return false;
			}
			InputStream is = connection.getInputStream();
			FileOutputStream fos = new FileOutputStream(mCacheFilePath);
			try {
				byte[] buffer = new byte[1024];
				int len;
				while ((len = is.read(buffer)) != -1) {
					fos.write(buffer, 0, len);
				}
			} finally {
				fos.close();
				is.close();
			}
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			// A partly written file would be taken for a cached icon next time.
			new File(mCacheFilePath).delete();
			return false;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
