/*
 * Prepares the app's storage folders when constructed: a data folder, a resource cache and a temp
 * folder, preferring external storage and falling back to internal storage. The temp folder is
 * emptied on each construction. Per-resource cache records live in a private preferences file
 * keyed by resource id. It also hands out file paths for captured photos, crops and videos.
 */
package com.pelvobex.clientlib.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import com.sybeza.mobileappshell.util.FileUtil;

import java.io.File;

public class BUCache extends BUManager {

	/**
	 * Root of the chosen storage; the database file goes here.
	 */
	private String mDataPath = null;
	private String mResCachePath = null;
	private String mTempCachePath = null;
	private String mDbPathFile = null;
	private boolean mCanCache = false;
	private SharedPreferences mResCacheCfg = null;
	private File currentPictureFile;
	private File currentCropPictureFile;
	private File currentVideoFile;

	/**
	 * External storage is used only when mounted and <root>/<package name> is a directory. Each
	 * cache folder falls back to internal storage on its own, and an internal resource cache also
	 * moves mDataPath there.
	 */
	public BUCache() {
		mResCacheCfg = BUSystem.busiSystem.getCtx().getSharedPreferences("res_cache", Context.MODE_PRIVATE);
		File resCachepath = null;
		File tempCachepath = null;
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			File sdCardPath = new File(
					Environment.getExternalStorageDirectory() + "/", BUSystem.busiSystem.getCtx().getPackageName());
			if (!sdCardPath.exists()) {
				sdCardPath.mkdir();
			}
			if (sdCardPath.isDirectory()) {
				mDataPath = sdCardPath.getAbsolutePath();

				File rootpath = new File(sdCardPath, "/cache/res");
				rootpath.mkdirs();

				if (rootpath.isDirectory()) {
					resCachepath = rootpath;
				}
				File temppath = new File(sdCardPath, "/cache/temp");
				//temp目录每次启动都清空
				try {
					FileUtil.deleteDirectory(temppath);
				} catch (Exception e) {
					e.printStackTrace();
				}
				temppath.mkdirs();
				if (temppath.isDirectory()) {
                    tempCachepath = temppath;
				}
			}
		}

		if (resCachepath == null || !resCachepath.isDirectory()) {
			mDataPath = BUSystem.busiSystem.getCtx().getFilesDir().getAbsolutePath();

			File temppath = new File(BUSystem.busiSystem.getCtx().getFilesDir(), "/cache/res");
			temppath.mkdirs();

			resCachepath = temppath;
		}

		if (tempCachepath == null || !tempCachepath.isDirectory()) {
			File temppath1 = new File(BUSystem.busiSystem.getCtx().getFilesDir(), "/cache/temp");
			//temp目录每次启动都清空
			try {
				FileUtil.deleteDirectory(temppath1);
			} catch (Exception e) {
				e.printStackTrace();
			}
			temppath1.mkdirs();

			tempCachepath = temppath1;
		}

		mCanCache = resCachepath != null && resCachepath.isDirectory() ? true : false;
		if (mCanCache == true) {
			mResCachePath = resCachepath.getAbsolutePath();
			mTempCachePath = tempCachepath.getAbsolutePath();
			mDbPathFile = mDataPath + "/WCY.db";

			// While the hold marker file is missing from internal storage, the database file is
			// deleted and the marker created, so later constructions keep the database.
			try {
				File db = new File(BUSystem.busiSystem.getCtx().getFilesDir(), "/hold");
				if (db == null || !db.exists()) {
					new File(mDbPathFile).delete();

					if (db != null) {
						db.createNewFile();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			this.clearAllResCacheInfo();
		}
	}

	public String getDataPath() {
		return mDataPath;
	}

	public String getDbPathFile() {
		return mDbPathFile;
	}

	public String getResCachePath() {
		return mResCachePath;
	}

	public boolean canCache() {
		return mCanCache;
	}

	SharedPreferences getResCacheCfg() {
		return mResCacheCfg;
	}

	public String getTempCachePath() {
		return mTempCachePath;
	}

	/**
	 * Removes the three records of one resource; a null res is ignored.
	 */
	void clearResCacheInfo(BURes res) {
		if (res != null) {
			mResCacheCfg.edit()
				.remove(res.getInnerId() + "_localfile")
				.remove(res.getInnerId() + "_totalSize")
				.remove(res.getInnerId() + "_startSize")
				.commit();
		}
	}

	void clearAllResCacheInfo() {
		mResCacheCfg.edit().clear().commit();
	}

	/**
	 * Keys are the inner id plus a suffix, e.g. id 42 gives 42_localfile, 42_totalSize and
	 * 42_startSize; commit() writes them before returning.
	 */
	void writeResInfo(BURes res) {
		// 写入本地缓存文件信息
		mResCacheCfg.edit()
		 .putString(res.getInnerId() + "_localfile", res.getCacheFile()) //本地文件
		 .putLong(res.getInnerId() + "_totalSize", res.getTotalSize()) //总大小
		 .putLong(res.getInnerId() + "_startSize", res.getStartSize()) //起始大小
		 .commit();
	}

	/**
	 * Missing records read back as a null file and sizes of 0.
	 */
	void readResInfo(BURes res) {
		SharedPreferences sp = BUSystem.busiSystem.getCache().getResCacheCfg();
		res.setCacheFile(sp.getString(res.getInnerId() + "_localfile", null));
		res.setTotalSize(sp.getLong(res.getInnerId() + "_totalSize", 0));
		res.setStartSize(sp.getLong(res.getInnerId() + "_startSize", 0));
	}

	public void clearResCache() {
		try {
			FileUtil.deleteSubDirectory(new File(mResCachePath));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 当前拍摄图片的保存地址
	 */
	public File getCurrentPictureFile() {
		// Picks a name on first use, then returns the same file until getNextPictureFile picks
		// another.
		return currentPictureFile == null ? getNextPictureFile() : currentPictureFile;
	}

	public File getNextPictureFile() {
		// Each call picks a fresh name from the current time, tackPictureTmp<millis>.jpg in the
		// temp folder; crop files share this naming.
		return currentPictureFile = getPictureFile();
	}

	/**
	 * 当前拍摄的用于裁剪的图片路径
	 */
	public File getCurrentCropPictureFile() {
		return currentCropPictureFile == null ? getNextCropPictureFile() : currentCropPictureFile;
	}

	public File getNextCropPictureFile() {
		return currentCropPictureFile = getPictureFile();
	}

	private File getPictureFile() {
		return new File(mTempCachePath,"tackPictureTmp"+System.currentTimeMillis()+".jpg");
	}

	/**
	 * 删除拍照图片的临时文件
	 */
	public void deletePictureTmp(){
		// Every file in the temp folder whose name contains tackPictureTmp is deleted, both photos
		// and crops.
		File picDir = new File(mTempCachePath);
		File[] files = picDir.listFiles();
		for (File f : files) {
			if (f.getName().contains("tackPictureTmp")) {
				FileUtil.deleteFile(f);
			}
		}

		FileUtil.deleteFile(getPictureFile());
	}

	/**
	 * 当前录像的保存视频文件
	 */
	public File getCurrentVideoFile() {
		return currentVideoFile == null ? getNextVideoFile() : currentVideoFile;
	}

	public File getNextVideoFile() {
		return currentVideoFile = getVideoFile();
	}

	private File getVideoFile() {
		// The video path is fixed as recordtest/takevideo.mp4 under the external storage root (or
		// the data folder when no storage is mounted), so each recording replaces the previous one.
		String path = this.getSDPath();
		if (path == null)
			path = mDataPath;
		File dir = new File(path + "/recordtest");
		if(!dir.exists())
			dir.mkdir();
		String sVideopath = dir + "/takevideo.mp4";
		return new File(sVideopath);


	}

	/**
	 * 删除的录像的临时文件
	 */
	public void deleteVideoTmp(){
		File picDir = new File(mTempCachePath);
		File[] files = picDir.listFiles();
		for (File f : files) {
			if (f.getName().contains("tackVideoTmp")) {
				FileUtil.deleteFile(f);
			}
		}
	}

	//获得sd卡地址,本地录视频时用
	public String getSDPath(){
		boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);   //判断sd卡是否存在
		String sdDir = null;
		if (sdCardExist)
		{
			sdDir = Environment.getExternalStorageDirectory().toString();   //获取根目录
		}
		return sdDir;
	}
}
