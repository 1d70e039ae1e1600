/*
 * Shows an update dialog for the version described by BUSystem.busiSystem, then downloads and
 * installs the new APK. onCreate binds the download service, and handleUpdate2 builds an
 * UpdateDialog whose buttons lead to handleDownloadApk. handleDownloadApk either installs an APK
 * that is already complete or queues a DownloadTask, resuming from a saved breakpoint. The task's
 * listener posts progress and errors to mHandler, which updates the dialog and saves progress
 * through BUSyscache. The saved breakpoint, completion flag and version code tie one run to the
 * next, so an interrupted download can resume.
 */
package com.sybeza.mobileappshell.update;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;

import com.pelvobex.clientlib.model.BUSyscache;
import com.pelvobex.clientlib.model.BUSystem;
import com.pelvobex.clientlib.model.BUVersion;
import com.pelvobex.clientlib.peripheral.ConfirmDialog;
import com.pelvobex.clientlib.peripheral.StrUtils;
import com.sybeza.mobileappshell.MainActivity;
import com.sybeza.mobileappshell.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import scan.idcard.reg.DeviceUtils;
import scan.idcard.reg.PreferencesBCR;

public class UpdateActivity extends Activity implements View.OnClickListener {

	private static final String TAG = "升级";
    UpdateDialog dialog;
    /**
     * Time in milliseconds of the last progress message that mHandler handled; the download
     * listener reads it to throttle progress messages.
     */
    private long mLastNotify;
	private final String BASE_DIR = Environment.getExternalStorageDirectory()
			.getAbsolutePath() + "/IdCardNew";
	/**
	 * Ends with a slash; localApkFile places every APK directly in this folder.
	 */
	public final String DOWNLOAD_DIR = BASE_DIR + "/download/";
	/**
	 * Returned by bindToService in onCreate and handed back to unbindFromService in onDestroy; no
	 * other code uses it.
	 */
	private DownloadUtils.ServiceToken mServiceToken;
	private String mStrUpdateType;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update);
		setTitle("软件升级");

		// The download service is bound for the life of the activity, and tasks are queued to it
		// through DownloadUtils.addTask in handleDownloadApk.
		mServiceToken = DownloadUtils.bindToService(this);

		mStrUpdateType = getIntent().getStringExtra("updateType");
		
		handleUpdate2();

	}
	
    @Override
    public void onDestroy() {
        super.onDestroy();
        DownloadUtils.unbindFromService(mServiceToken);
    }
    
	@Override
	public void onClick(View v) {

	}
	
	/**
	 * Builds the dialog in one of two layouts, chosen by isIsNeedUpdate: a forced layout with a
	 * close icon, or an optional layout with "later" and "upgrade now" buttons.
	 */
	private void handleUpdate2() {
		String strLog = "请您升级集客展业客户端!";
		String strPositiveTitle = "立即更新";
		String strLaterTitle = "稍后提醒";
		String strNetagiveTitle = "立即升级";
		String strTitle = "发现新版本";

		// Server-supplied text replaces the built-in message and title only when
		// StrUtils.isNotNull accepts it.
		if (StrUtils.isNotNull(BUSystem.busiSystem.getVersion().getStrUpdateLog())) {
			strLog = BUSystem.busiSystem.getVersion().getStrUpdateLog();
		}

		if (StrUtils.isNotNull(BUSystem.busiSystem.getVersion().getStrUpdateTitle())) {
			strTitle = BUSystem.busiSystem.getVersion().getStrUpdateTitle();
		}

		dialog = new UpdateDialog(this);
		// Dialog width is 90% of the display width; for example, a 1080-pixel display gives 972.
		dialog.setWidth((int) (getWindowManager().getDefaultDisplay().getWidth() * 0.9));
		dialog.setTitle(strTitle);
		dialog.setMessage(strLog);

		// Forced update: only the positive button and the close icon stay usable, so the user
		// either downloads or leaves the activity.
		if (BUSystem.busiSystem.getVersion().isIsNeedUpdate()) { // 是否必须更新
			dialog.setPositiveButton(strPositiveTitle, new android.view.View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.setPercentControlShow();
					dialog.setPositiveBtnHide();
					dialog.hideCloseImageview();
					
					// Waits 2000 ms after the progress bar appears before starting the download.
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							handleDownloadApk();
						}
					}, 2000);
				}
			});
			// Hides the row that holds the negative and later buttons, so the user cannot postpone
			// a forced update.
			dialog.setNegativeAndLaterBtnHide();
			
			// 右上方叉号
			dialog.setCloseListener(new android.view.View.OnClickListener() {

                @Override
                public void onClick(View v) {
                	// Closing drops the update and ends the activity; no reminder time is saved.
                	dialog.dismiss();
                	finish();
                }
	        });
			dialog.show();
		} else {
			// Optional update: the close icon and the positive button are hidden, so the later and
			// negative buttons are the only visible choices.
			dialog.hideCloseImageview();
			dialog.setPositiveBtnHide();
			dialog.setPositiveButton(strPositiveTitle, new android.view.View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.setPositiveBtnHide();
					dialog.setNegativeAndLaterBtnHide();
					dialog.setPercentControlShow();
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							handleDownloadApk();
						}
					}, 2000);
				}
			});
			dialog.setLaterButton(strLaterTitle, new android.view.View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 直接保存当前时间
					long currentime = System.currentTimeMillis();
					// Saves the version code with the marker "LATER" and the click time in
					// milliseconds, so the next reminder can be timed from it.
					PreferencesBCR.setUpdateMsg(getApplicationContext(), BUSystem.busiSystem.getVersion().getStrVersionCode(), "LATER", currentime);
					dialog.dismiss();
					finish();
				}
			});
			// Although it is set as the negative button, its label means "upgrade now", and it
			// starts the same delayed download as the positive button.
			dialog.setNegativeButton(strNetagiveTitle, new android.view.View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.setNegativeAndLaterBtnHide();
					dialog.setPercentControlShow();
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							handleDownloadApk();
						}
					}, 2000);
				}
			});
			dialog.show();
		}
	}

	private void handleUpdate() {
		String strLog = "请您升级集客展业客户端!";
		String strPositiveTitle = "立即更新";
		String strLaterTitle = "稍后提醒";
		String strNetagiveTitle = "不再提醒";

		if (StrUtils.isNotNull(BUSystem.busiSystem.getVersion().getStrUpdateLog())) {
			strLog = BUSystem.busiSystem.getVersion().getStrUpdateLog();
		}

		Date data = new Date();
		String currentTime = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(data);
		
		dialog = new UpdateDialog(this);
		dialog.setWidth((int) (getWindowManager().getDefaultDisplay().getWidth() * 0.9));
		dialog.setTitle(BUSystem.busiSystem.getVersion().getStrUpdateTitle());
		dialog.setMessage(strLog);
		
		boolean isForce = false;
		isForce = BUSystem.busiSystem.getVersion().isIsNeedUpdate();
		
		if (mStrUpdateType.equals("00")) {
			strPositiveTitle = "立即更新";
			strLaterTitle = "稍后提醒";
			strNetagiveTitle = "不再提醒";
		} else if (mStrUpdateType.equals("01")) {
			strPositiveTitle = "立即更新";
			strLaterTitle = "立即更新";
			strNetagiveTitle = "暂不更新";
			isForce = false;
			dialog.setPositiveBtnHide();
		}
		if (mStrUpdateType.equals("02")) {
			dialog.setPositiveBtnHide();
			dialog.setNegativeAndLaterBtnHide();
			dialog.setPercentControlShow();
			dialog.show();
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					handleDownloadApk();
				}
			}, 2000);
		} else {
			dialog.setPositiveButton(strPositiveTitle, new android.view.View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 清空登录次数
					BUSyscache.setAppUsetimes(UpdateActivity.this, 0);
					
					dialog.setPositiveBtnHide();
					// 升级不再提醒也要隐藏
					dialog.setNegativeAndLaterBtnHide();
					dialog.setPercentControlShow();
					
					// 点击立即更新后，记录升级信息
					BUSyscache.setRecordUpdateMsg(UpdateActivity.this,
							BUSystem.busiSystem.getVersion().getStrVersionCode(),
							BUVersion.DEFAULT_UPDATE, currentTime);
					
					handleDownloadApk();
				}
			});
			
			// 必须升级隐藏两个按钮
			if (!isForce) {
				dialog.setLaterButton(strLaterTitle, new android.view.View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (("00").equals(mStrUpdateType)) {
							
							dialog.dismiss();
							
							BUSyscache.setRecordUpdateMsg(UpdateActivity.this,
									BUSystem.busiSystem.getVersion().getStrVersionCode(),
									BUVersion.LATER_UPDATE, currentTime);
							
							startActivity(new Intent(UpdateActivity.this, MainActivity.class));
							
							finish();
						} else if (("01").equals(mStrUpdateType)) {
							
							// 清空次数
							BUSyscache.setAppUsetimes(UpdateActivity.this, 0);
							
							// 点击立即更新后，记录升级信息
							BUSyscache.setRecordUpdateMsg(UpdateActivity.this,
									BUSystem.busiSystem.getVersion().getStrVersionCode(),
									BUVersion.DEFAULT_UPDATE, currentTime);
							
							dialog.setNegativeAndLaterBtnHide();
							dialog.setPercentControlShow();
							handleDownloadApk();
						}
					}
				});
			} else {
				dialog.setNegativeAndLaterBtnHide();
			}
			
			if (!isForce) {
				dialog.setNegativeButton(strNetagiveTitle, new android.view.View.OnClickListener() {
					@Override
					public void onClick(View v) {
						
						dialog.dismiss();
						
						finish();
						
						if (("00").equals(mStrUpdateType)) {
							BUSyscache.setRecordUpdateMsg(UpdateActivity.this,
									BUSystem.busiSystem.getVersion().getStrVersionCode(),
									BUVersion.REFUSE_UPDATE, currentTime);
							
							startActivity(new Intent(UpdateActivity.this, MainActivity.class));
						}
					}
				});
			}
			dialog.show();
		}
	}

	/**
	 * Created on the main thread, so handleMessage runs there; all dialog updates from download
	 * callbacks pass through it.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			// Message 1 carries copyLen and fileLen in its data Bundle; message 3 carries the
			// error text in obj.
			switch (msg.what) {
			case 1:
				// 添加更新进度
				long copyLen = msg.getData().getLong("copyLen");
				long fileLen = msg.getData().getLong("fileLen");
				dialog.setUpdatePercent(copyLen, fileLen);

				// 记录最后一次通知时间
				mLastNotify = System.currentTimeMillis();

				// 记录下载进度及是否下载完成
				if (copyLen == fileLen) {
					// Once the whole file is present, the full length and the completion flag are
					// saved with the version code, so a later run installs without downloading
					// again.
					BUSyscache.updateSharedPreferance(UpdateActivity.this, fileLen, true,
							BUSystem.busiSystem.getVersion().getStrVersionCode());
				} else {
					// A partial download saves copyLen as the breakpoint for the current version;
					// for example, 3000 of 8000 bytes saves 3000 with the flag false.
					BUSyscache.updateSharedPreferance(UpdateActivity.this, copyLen, false,
							BUSystem.busiSystem.getVersion().getStrVersionCode());
				}
				break;
			case 3:
				dialog.dismiss();

				// The progress dialog is dismissed first, and the error is then shown in a confirm
				// dialog; OK ends the activity.
				String strError = (String) msg.obj;
				
				ConfirmDialog.showConfirmDlg(UpdateActivity.this, strError, R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInter, int which)
					{
						dialog.dismiss();
						finish();
					}
				});
				
				break;
			}
		}

	};

	/**
	 * Decides between installing a completed APK and downloading it, and sets the resume offset
	 * from the saved state.
	 */
	private void handleDownloadApk() {
		
		dialog.setIconMain();
		
		// These three values come from earlier progress messages, possibly from a previous run of
		// the activity.
		boolean isDownloadSuccess = BUSyscache.isDownloadSuccess(this);
		long breakPoint = BUSyscache.getBreakpoint(this);
		String lastVersion = BUSyscache.getLastVersion(this);
		
		Log.e(TAG, "isDownloadSuccess: " + isDownloadSuccess);
		Log.e(TAG, "breakPoint: " + breakPoint);
		Log.e(TAG, "lastversion: " + lastVersion);
		Log.e(TAG, "currentversion: " + BUSystem.busiSystem.getVersion().getStrVersionCode());

		String sApkfilename = BUSystem.busiSystem.getVersion().getStrPkgName();
		
		Log.e("", "StrPkgName = " + BUSystem.busiSystem.getVersion().getStrPkgName());
		
		if (StrUtils.isNotNull(sApkfilename)) {
			
			// A package name without the extension gets ".apk" appended; for example, "shell"
			// becomes "shell.apk".
			if (!sApkfilename.endsWith(".apk")) {
				sApkfilename += ".apk";
				// The name is written back so that later lookups through getStrPkgName resolve to
				// the same local file as downloadPath.
				BUSystem.busiSystem.getVersion().setStrPkgName(sApkfilename);
			}
		}
		
		// If the package name is null, String.valueOf inside localApkFile turns it into the file
		// name "null".
		String downloadPath = localApkFile(sApkfilename).getPath();
		
		Log.e("", "downloadPath = " + downloadPath);
		
		// Same version and already complete: if the file is still there, it is installed at once
		// and the activity ends without any network access.
		if (lastVersion.equals(BUSystem.busiSystem.getVersion().getStrVersionCode())
				&& isDownloadSuccess) {
			File file = localApkFile(BUSystem.busiSystem.getVersion().getStrPkgName());
			if (file.exists()) {
				Log.e(TAG, "将要安装的apk: " + file.getAbsolutePath());
				Log.e(TAG, "文件长度: " + file.length());
				DeviceUtils.installAPK(UpdateActivity.this, file);
				dialog.dismiss();
				finish();
				return;
			}
		}

		// Reached when there is no complete file for this version; the task writes to
		// downloadPath.
		DownloadTask task = new DownloadTask();
		task.setLocalPath(downloadPath);
		
		String url = BUSystem.busiSystem.getVersion().getStrPkgPath();
		
		// A package path that does not end in ".apk" is treated as a folder and the file name is
		// appended to it; for example, ".../pkg/" plus "shell.apk".
		if (!BUSystem.busiSystem.getVersion().getStrPkgPath().endsWith(".apk")) {
			if (sApkfilename != null && sApkfilename.endsWith(".apk")) {
				url = url + sApkfilename;
			}
		}
		
		task.setUrl(url);
		Log.e(TAG, "url =  " + url);
		
		// 根据上次下载记录决定断点位置
		if (!lastVersion.equals(BUSystem.busiSystem.getVersion().getStrVersionCode())) {
			// 清空断点
			task.setBreakPoint(0);
		} else if (isDownloadSuccess) {
			// The same version was marked complete but its file was missing above, so the download
			// restarts from the beginning.
			task.setBreakPoint(0);
		} else {
			// The same version is unfinished, so the download resumes from the saved offset; for
			// example, a saved 3000 resumes at byte 3000.
			task.setBreakPoint(breakPoint);
		}

		Log.e(TAG, "breakpoint2 =  " + task.getFileBreakPoint());

		task.setOnDownloadListener(new HttpUtils.OnDownloadListener() {

			@Override
			public void onError(String errorStr) {
				// Errors are handed to mHandler as message 3 rather than handled here.
				mHandler.obtainMessage(3, errorStr).sendToTarget();
			}

			@Override
			public void onDownload(int readLen, long copyLen, long fileLen) {
				// 进度消息至少间隔1秒发送一次，下载完成时必发
				if (System.currentTimeMillis() - mLastNotify >= 1000
						|| copyLen == fileLen) {
					// For example, with the last notification at 10000 ms, a callback at 10600 ms
					// sends nothing unless it is the final one.
					Message message = mHandler.obtainMessage(1);
					Bundle data = new Bundle();
					data.putLong("copyLen", copyLen);
					data.putLong("fileLen", fileLen);
					message.setData(data);
					
					message.sendToTarget();
				}
				
				// On completion the APK is installed and the activity ends; the final progress
				// message above is always sent, so the completion flag is also saved.
				if (copyLen == fileLen) {
					File file = localApkFile(BUSystem.busiSystem.getVersion().getStrPkgName());
					Log.e(TAG, "将要安装的apk: " + file.getAbsolutePath());
					Log.e(TAG, "文件长度: " + file.length());
					DeviceUtils.installAPK(UpdateActivity.this, file);
					dialog.dismiss();
					finish();
				}
			}

		});
		// Queues the task to the download service bound in onCreate.
		DownloadUtils.addTask(task);
	}

	/**
	 * A name with folders, such as "a/b/shell.apk", resolves to DOWNLOAD_DIR plus "shell.apk".
	 */
	private File localApkFile(String name) {
		// 只取文件名部分，保证文件位于下载目录内
		return new File(DOWNLOAD_DIR, new File(String.valueOf(name)).getName());
	}
}
