/*
 * Bound service that downloads APK files, keyed by URL, running at most three at once as
 * AsyncTasks. addTask rejects duplicates, puts the new task in waitingThread and calls
 * startDownload. startDownload moves one waiting task into runningThread and executes any entry
 * still pending. When a download finishes or is cancelled, removeThread drops it and calls
 * startDownload again to pull the next one. mDelayedStopHandler is a 60-second idle timer, armed
 * at creation, on start, on unbind with work left and when the queues empty, and cleared on bind.
 * When it fires, the service stops only if no client is bound and both maps are empty.
 */
package com.sybeza.mobileappshell.update;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

@SuppressLint("HandlerLeak")
public class DownloadService extends Service {

	private static final String TAG = DownloadService.class.getSimpleName();

	public static final String ACTION_DOWNLOAD = "com.simico.officeonline.action.download";

	public static final String DOWNLOAD_URL = "url";// 下载地址
	public static final String DOWNLOAD_PATH = "path";// 保存更新app路径

	private final IBinder binder = new DownloadServiceBinder();

	/**
	 * Keyed by URL; addTask checks both maps before adding, and a task leaves waitingThread before
	 * it enters runningThread, so a URL sits in at most one map.
	 */
	private Map<String, DownloadThread> runningThread = new HashMap<String, DownloadThread>();
	private Map<String, DownloadThread> waitingThread = new HashMap<String, DownloadThread>();

	private static final int MAX_DOWNLOAD_NUM = 3;// 最多同时下载的任务数

	/**
	 * Latest start id; stopSelf with it stops the service only if no newer start request has
	 * arrived since.
	 */
	private int mServiceStartId = -1;
	private boolean mServiceInUse = false;

	private static final int IDLE_DELAY = 60000;

	@Override
	public void onCreate() {
		super.onCreate();
		Message msg = mDelayedStopHandler.obtainMessage();
		mDelayedStopHandler.sendMessageDelayed(msg, IDLE_DELAY);
	}

	/**
	 * Invoked by the system when the service is started, via a call to
	 * startService(). We need to make sure to stop ourselves, after we're done
	 * processing any work from that startService() request
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		mServiceStartId = startId;
		mDelayedStopHandler.removeCallbacksAndMessages(null);

		// Check for the ACTION_DOWNLOAD action from the intent
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_DOWNLOAD.equals(action)) {

			}
		}
		// Make sure the service will shut down on its own if it was
		// just started but not bound to and nothing is downloading
		mDelayedStopHandler.removeCallbacksAndMessages(null);
		Message msg = mDelayedStopHandler.obtainMessage();
		mDelayedStopHandler.sendMessageDelayed(msg, IDLE_DELAY);
		// START_STICKY asks the system to recreate the service after it is killed, passing a null
		// intent, which the null check above allows for.
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		mDelayedStopHandler.removeCallbacksAndMessages(null);
		// While a client is bound, the idle timer never stops the service.
		mServiceInUse = true;
		return binder;
	}

	@Override
	public void onRebind(Intent intent) {
		mDelayedStopHandler.removeCallbacksAndMessages(null);
		mServiceInUse = true;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		mServiceInUse = false;
		// With work left, the timer is re-armed so the service lingers; otherwise it stops right
		// away.
		if (waitingThread.size() > 0 || runningThread.size() > 0) {

			Message msg = mDelayedStopHandler.obtainMessage();
			mDelayedStopHandler.sendMessageDelayed(msg, IDLE_DELAY);
		} else {
			stopSelf(mServiceStartId);

		}
		// Returning true makes the system call onRebind, not onBind, when a client binds again.
		return true;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Drops pending stop messages so the handler does not call stopSelf after the service is
		// destroyed.
		mDelayedStopHandler.removeCallbacksAndMessages(null);
	}

	public class DownloadServiceBinder extends Binder {
		public DownloadService getService() {
			return DownloadService.this;
		}
	}

	/**
	 * Check whether the task exists or not.
	 * 
	 * @param url
	 * @return
	 */
	public boolean hasTask(String url) {
		// A null or empty URL always gives false.
		if (!TextUtils.isEmpty(url)) {
			DownloadThread t = waitingThread.get(url);
			DownloadThread w = runningThread.get(url);
			if (t != null || w != null) {
				return true;
			}
		}
		return false;

	}

	public boolean addTask(DownloadTask task) {

		// Returns false for an empty URL or for one already waiting or running; e.g. adding the
		// same URL twice queues it only once.
		if (!TextUtils.isEmpty(task.getUrl())) {
			synchronized (waitingThread) {
				DownloadThread t = waitingThread.get(task.getUrl());
				DownloadThread w = runningThread.get(task.getUrl());
				if (t == null && w == null) {
					waitingThread.put(task.getUrl(), new DownloadThread(task, new WeakReference<Context>(this)));
					startDownload();
					return true;
				}
			}
		}
		return false;

	}

	private DownloadThread getWaitingTask() {

		synchronized (waitingThread) {
			// Takes whichever key the HashMap yields first, so waiting tasks do not start in the
			// order they were added.
			Iterator<String> keys = waitingThread.keySet().iterator();
			DownloadThread thread = null;
			if (keys.hasNext()) {
				thread = waitingThread.remove(keys.next());
			}
			return thread;
		}
	}

	private void startDownload() {

		// Moves one waiting task into a free slot, then executes every running entry not yet
		// started. An AsyncTask may only be executed once, hence only a pending one is executed.
		if (runningThread.size() < MAX_DOWNLOAD_NUM && runningThread.size() >= 0) {
			DownloadThread thread = getWaitingTask();
			if (thread != null) {
				synchronized (runningThread) {
					runningThread.put(thread.getUrl(), thread);
					Iterator<String> keys = runningThread.keySet().iterator();

					while (keys.hasNext()) {
						DownloadThread th = runningThread.get(keys.next());
						if (th.getStatus() == AsyncTask.Status.PENDING) {
							th.execute();
						}
					}
				}
			} else {
				// Nothing is waiting or running, so the idle timer is restarted to let the service
				// stop on its own.
				if (runningThread.size() == 0) {
					mDelayedStopHandler.removeCallbacksAndMessages(null);
					Message msg = mDelayedStopHandler.obtainMessage();
					mDelayedStopHandler.sendMessageDelayed(msg, IDLE_DELAY);
				}
			}
		}

	}

	private void removeThread(String key) {

		synchronized (runningThread) {
			runningThread.remove(key);
			// startDownload is called while this lock is held; its own block on runningThread
			// re-enters the same lock.
			startDownload();
		}

	}

	class DownloadThread extends AsyncTask<Void, Void, Void> {
		private DownloadTask task;
		private boolean isCanceled;
		private boolean isRunning;

		public boolean isRunning() {
			return isRunning;
		}

		public String getUrl() {
			return task.getUrl();
		}

		public DownloadThread(DownloadTask task, WeakReference<Context> weakContext) {
			this.task = task;
		}

		@Override
		protected Void doInBackground(Void... params) {
			isRunning = true;

			File file = new File(task.getLocalPath());
			File parent = file.getParentFile();
			// getLocalPath must contain a directory part, or getParentFile returns null; missing
			// parent directories are created before downloading.
			if (!parent.exists()) {
				parent.mkdirs();
			}

			// Downloads from the task's break point; progress and error calls are passed unchanged
			// to the task's own listener when one is set.
			HttpUtils.downLoadAPK(task.getUrl(), task.getLocalPath(), task.getFileBreakPoint(),
					new HttpUtils.OnDownloadListener() {

						@Override
						public void onError(String e) {
							if (DownloadThread.this.task.getOnDownloadListener() != null) {
								DownloadThread.this.task.getOnDownloadListener().onError(e);
							}
						}

						@Override
						public void onDownload(int progress, long currentPos, long downPos) {
							if (DownloadThread.this.task.getOnDownloadListener() != null) {
								DownloadThread.this.task.getOnDownloadListener().onDownload(progress, currentPos,
										downPos);
							}
						}
					});

			return null;
		}

		@Override
		protected void onCancelled() {
			isRunning = false;
			// Cancelled and finished tasks both free their slot here, which starts the next
			// waiting task; both callbacks run on the main thread.
			removeThread(task.getUrl());
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(Void result) {
			isRunning = false;
			removeThread(task.getUrl());
			super.onPostExecute(result);
		}

		public boolean isCanceled() {
			return isCanceled;
		}

		public void setCanceled(boolean isCanceled) {
			this.isCanceled = isCanceled;
		}

	}

	/**
	 * Built with the no-argument Handler constructor on the thread that creates the service, so
	 * handleMessage runs on that thread's looper.
	 */
	private Handler mDelayedStopHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Log.d(TAG, "延迟销毁时间已到准备销毁下载服务");
			// Check again to make sure nothing is downloading right now
			if (mServiceInUse || waitingThread.size() > 0 || runningThread.size() > 0) {
				Log.d(TAG, "还有下载的任务不进行销毁");
				return;
			}
			stopSelf(mServiceStartId);
		}
	};
}
