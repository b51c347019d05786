package com.ixtano.gbz.util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * 后台任务基类: doInBackground runs on a worker thread of a shared pool, onPreExecute,
 * onPostExecute and onCancelled run on the main thread, as with AsyncTask.
 */
public abstract class WP_AsyncTask<Params, Progress, Result> {

	private static final ExecutorService sExecutor = Executors.newCachedThreadPool();
	private static final Handler sHandler = new Handler(Looper.getMainLooper());

	private volatile boolean mCancelled;
	private volatile boolean mStarted;
	private Future<?> mFuture;

	protected void onPreExecute() {
	}

	protected abstract Result doInBackground(Params... params);

	protected void onPostExecute(Result result) {
	}

	protected void onCancelled() {
	}

	public final WP_AsyncTask<Params, Progress, Result> execute(final Params... params) {
		onPreExecute();
		mFuture = sExecutor.submit(new Runnable() {
			@Override
			public void run() {
				mStarted = true;
				Result result = null;
				try {
					if (!mCancelled) {
						result = doInBackground(params);
					}
				} finally {
					finish(result);
				}
			}
		});
		return this;
	}

	private void finish(final Result result) {
		sHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mCancelled) {
					onCancelled();
				} else {
					onPostExecute(result);
				}
			}
		});
	}

	public final boolean cancel(boolean mayInterruptIfRunning) {
		mCancelled = true;
		if (mFuture == null) {
			return false;
		}
		boolean cancelled = mFuture.cancel(mayInterruptIfRunning);
		if (cancelled && !mStarted) {
			finish(null);
		}
		return cancelled;
	}

	public final boolean isCancelled() {
		return mCancelled;
	}
}
