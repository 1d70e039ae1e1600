/*
 * Models one downloadable resource file. The constructor takes the relative URL as the remote URL
 * and derives an internal id from the MD5 of its UTF-8 bytes. That id, plus an extension chosen by
 * type, names the local cache file. isCached and getCacheFile call readResInfo on the shared
 * BUCache held by BUSystem.busiSystem, so BUSystem.initBusiSystem must have run before them.
 * download either serves the cached copy through sendLocalRequest, or fetches with GET and then
 * writes the bytes to the cache file, or keeps them in memory when caching is not possible.
 */
package com.pelvobex.clientlib.model;

import com.pelvobex.clientlib.peripheral.ConvertionUtil;
import com.pelvobex.clientlib.peripheral.SecurityUtil;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 功能：资源文件对应的 bean <br>
 */
public class BURes extends BUBase {
	/**
	 * 文件类型 此处常量，如果修改，注意，需要调用者进行适当的修改，暂时不抽象
	 */
	public static final int TYPE_IMAGE = 1;
	public static final int TYPE_TEXT = 2;
	public static final int TYPE_HTML = 3;
	public static final int TYPE_VIDEO = 4;
	public static final int TYPE_XML = 5;
	public static final int TYPE_URL = 6;

	/** 资源文件的Id */
	private String mId = null;
	/** 资源文件对应的缓存URL */
	private String mCacheFile = null;
	/** 资源文件对应的远程URL */
	private String mRemoteURL = null;
	/** 资源文件对应的相对URL */
	private String mRelativeURL = null;
	/** 资源文件的类型 */
	private int mType = 0;

	/** 资源文件对应的相关信息,是否缓存 */
	private boolean isCached = false;
	/** 文件数据,无法缓存到本地文件时，直接保存在内存中 */
	private byte[] mCacheData = null;
	/** 资源文件对应的内部Id */
	private String mInnerId = null;
	/** 总共的数据量 */
	private long mTotalSize = 0;
	/** 起始下载位置 */
	private long mStartSize = 0;

	/**
	 * 设置 Res 的信息
	 * @param Id 资源Id
	 * @param relativeURL 相对路径
	 * @param type 类型
	 */
	public BURes(String Id, String relativeURL, int type) {
		mId = Id;
		mRelativeURL = relativeURL;
		// With a null relative URL no internal id is made, so getCacheFile later returns null and
		// isCached returns false.
		if(mRelativeURL != null){
			mRemoteURL = mRelativeURL;
			mInnerId = SecurityUtil.MD5Encrypt(ConvertionUtil.StringToUTF8Bytes(mRelativeURL));
		}
		mType = type;
		// Video and URL resources start out marked cached and buildCacheFile gives them no file
		// path. When an internal id exists, download therefore takes the local branch for them and
		// never the GET branch.
		switch (type) {
			case TYPE_VIDEO:
			case TYPE_URL: isCached = true; break;
		}
	}

	/**
	 * 获取资源Id
	 * 
	 * @return 资源ID
	 */
	public String getId() {
		return mId;
	}

	/**
	 * 获取资源缓存的URL,
	 * 
	 * @return 资源缓存的URL
	 */
	public String getCacheFile() {
		// Without an internal id there is no file name to build, so null is returned before the
		// cache is consulted.
		if(mInnerId == null)return null;
		if(mCacheFile == null){
			// readResInfo is given this object first, and the path is built from the cache
			// directory only if mCacheFile is still null afterwards.
			BUSystem.busiSystem.getCache().readResInfo(this);
		}
		if(mCacheFile == null){
			mCacheFile = buildCacheFile(BUSystem.busiSystem.getCache().getResCachePath());
		}
		return mCacheFile;
	}

	/**
	 * 设置资源缓存的URL,
	 * @param cacheFile 缓存的URL
	 */
	void setCacheFile(String cacheFile) {
		mCacheFile = cacheFile;
	}

	/**
	 * 获取资源原始的URL
	 */
	public String getRemoteURL() {
		return mRemoteURL;
	}

	/**
	 * 获取资源原始的URL
	 */
	public String getRelativeURL() {
		// Returns mRemoteURL, which the constructor set to the same value as mRelativeURL, so both
		// getters return the same string.
		return mRemoteURL;
	}

	/**
	 * 获取资源类型
	 * @return 资源类型
	 */
	public int getType() {
		return mType;
	}

	/**
	 * 获取是否已缓存
	 * @return 是否缓存
	 */
	public boolean isCached() {
		if(mInnerId == null)return false;
		// The file check runs only while the flag is false. Once it is set to true it is never
		// rechecked, even if the file is later deleted.
		if(!isCached){
			//先去数据库中读取缓存信息
			BUSystem.busiSystem.getCache().readResInfo(this);
			//如果已经缓存了，先检测文件是否存在
			String resFilePath = getCacheFile();
			// getCacheFile can return null, for example for a type with no extension, in which
			// case the flag stays false.
			if (resFilePath != null) {
				File f = new File(resFilePath);
				if (f != null && f.exists()) {
					isCached = true;
				}
			}
		}
		return isCached;
	}

	/**
	 * 设置是否缓存
	 * @param isCached 是否缓存
	 */
	public void setCached(boolean isCached) {
		this.isCached = isCached;
	}

	/**
	 * 获取资源内部Id
	 * @return 资源内部Id
	 */
	String getInnerId() {
		return mInnerId;
	}

	/**
	 * 设置资源内部Id
	 * @param innerId
	 */
	void setInnerId(String innerId) {
		mInnerId = innerId;
	}

	/**
	 * 获取总共文件大小
	 * @return
	 */
	long getTotalSize() {
		return mTotalSize;
	}

	/**
	 * 设置总共文件大小
	 * @param totalSize
	 */
	void setTotalSize(long totalSize) {
		mTotalSize = totalSize;
	}

	/**
	 * 获取起始文件大小
	 * @return
	 */
	long getStartSize() {
		return mStartSize;
	}

	/**
	 * 设置起始文件大小，只能下载此起始大小之后的文件
	 * @param startSize
	 */
	void setStartSize(long startSize) {
		mStartSize = startSize;
	}

	/**
	 * 根据缓存目录和内部Id，构建缓存完整目录
	 * @param mResPath 缓存目录
	 * @return 缓存完整目录
	 */
	private String buildCacheFile(String mResPath) {
		// Example: cache directory "/res", internal id "abc" and TYPE_TEXT give "/res/abc.txt".
		// TYPE_VIDEO, TYPE_URL and unknown types return null.
		if(mInnerId != null){
			switch (mType) {
				case TYPE_IMAGE: return mResPath + "/" + mInnerId + ".png";
				case TYPE_TEXT: return mResPath + "/" + mInnerId + ".txt";
				case TYPE_HTML: return mResPath + "/" + mInnerId + ".html";
				case TYPE_XML: return mResPath + "/" + mInnerId + ".xml";
			}
		}
		return null;
	}

	/**
	 * 功能：资源文件下载请求，下载成功后，自动缓存
	 * @param cancel 取消器
	 */
	public boolean download(Object cancel, BUCallback callback) {
		if (isCached()) {
			return sendLocalRequest(null, cancel, callback);
		} else {
			// The remote URL is passed as both of the first two arguments, and the anonymous
			// BUBusiIO handles the response bytes before the callback sees them.
			return sendRequest(mRemoteURL, mRemoteURL, "GET", null, cancel, callback, new BUBusiIO() {
				@Override
				public BUBaseWrapper output(boolean isSuccess, byte[] data) throws Exception {
					if (data == null) {
						// A null body becomes a -1 result with a failure message, and nothing is
						// cached.
						return new BUBaseWrapper(-1, "资源获取失败");
					} else {
						// Start size equal to total size records the download as complete, with
						// nothing left to resume.
						mTotalSize = data.length;
						mStartSize = data.length;
						isCached = true;
						BUCache cache = BUSystem.busiSystem.getCache();
						if(cache.canCache()){
							mCacheFile = buildCacheFile(cache.getResCachePath());
							// The false flag overwrites any existing file rather than appending to
							// it.
							FileOutputStream fout = new FileOutputStream(mCacheFile, false);
							try {
								fout.write(data);
								fout.flush();
							} finally {
								// Closing in finally releases the file handle even when write or
								// flush throws. The exception still propagates, so writeResInfo is
								// skipped.
								fout.close();
							}
							// 下载完成，需要缓存下载信息
							cache.writeResInfo(BURes.this);
						} else {
							// When the cache cannot store files, the bytes are kept in memory on
							// this object instead, while isCached is already true.
							mCacheData = data;
						}
						return super.output(isSuccess, data);
					}
				}
			});
		}
	}

}
