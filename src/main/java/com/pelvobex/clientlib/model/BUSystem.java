/*
 * Process-wide system information kept in one static instance, busiSystem. initBusiSystem creates
 * that instance once. It also creates the shared BUCache, reads the version code and name through
 * DeviceUtils, sets the OS type, and loads the saved account and password through PreferencesBCR.
 * Other classes such as BURes reach the cache through BUSystem.busiSystem, so initBusiSystem must
 * run before them. Later calls keep the first instance and ignore the new context and appId.
 */
package com.pelvobex.clientlib.model;

import android.content.Context;
import android.os.Handler;

import com.pelvobex.clientlib.peripheral.StrUtils;

import java.util.HashMap;
import java.util.Map;

import scan.idcard.reg.DeviceUtils;
import scan.idcard.reg.PreferencesBCR;

/**
 * 功能：系统信息 <br>
 */
public class BUSystem extends BUBase {
	/**
	 * Null until initBusiSystem runs. Anything that reads it earlier gets a NullPointerException.
	 */
	public static BUSystem busiSystem = null;
	/** 应用版本号，每个移动端应用，应有一个版本号*/
	private String mAppVer = null;
	private String mAppVerName = null;
	private String mOstype = null;
	private Context mCtx;
	///系统参数的最大时间戳
	private String mMaxGlobalParamTimestamp;
	///系统参数
	private Map<String, String> mGlobalParams = null;
	/** 应用安装Id，用于区分同种应用的不同 */
	private int mAppId;
	/// 推送消息的处理
	private Handler mPushMessageHandler = null;
	// 全局的call back
	private BUCallback mGlobalCallback = null;
	/**
	 * Created on first use by getVersion unless setVersion supplies one first.
	 */
	private BUVersion mVersion;

	private BUCache mCache = null;

	/**
	 * 功能：系统信息，在程序刚开始启动的时候进行初始化
	 */
	BUSystem(Context ctx, int appId) {
		mCtx = ctx;
		// Starts empty and nothing in this class adds entries, so getGlobalParam returns null for
		// any key unless the map is filled elsewhere.
		mGlobalParams = new HashMap<String, String>();
		mAppId = appId;
	}

	/**
	 * 功能：获取应用版本号，每个移动端应用，应有一个版本号<br>
	 * @return 版本号
	 */
	public String getAppVer() {
		return mAppVer;
	}

	public String getAppVerName() {
		return mAppVerName;
	}

	/**
	 * 功能：获取 AppId，用于区分同种应用的不同 <br>
	 * @return AppId
	 */
	public int getAppId() {
		return mAppId;
	}

	/**
	 * 功能：获取 Push Message 的 Handler <br>
	 * @return Handler
	 */
	public Handler getPushMessageHandler() {
		return mPushMessageHandler;
	}

	/**
	 * 功能：设置 Push Message 的 Handler <br>
	 * @param pushMessageHandler Handler
	 */
	public void setPushMessageHandler(Handler pushMessageHandler) {
		this.mPushMessageHandler = pushMessageHandler;
	}

	/**
	 * 功能：获取全局 Callback <br>
	 * @return Callback
	 */
	public BUCallback getGlobalCallback() {
		return mGlobalCallback;
	}

	/**
	 * 功能：设置全局 Callback <br>
	 * @param callback
	 */
	public void setGlobalCallback(BUCallback callback) {
		this.mGlobalCallback = callback;
	}

	/**
	 * 功能：根据key获取系统参数对应的value <br>
	 * @param key 键
	 * @return String 值
	 */
	public String getGlobalParam(String key) {
		return mGlobalParams.get(key);
	}
	/**
	 * 功能：获取版本更新类 <br>
	 * @return BUVersion 版本类
	 */
	public BUVersion getVersion() {
		if (mVersion == null) {
			mVersion = new BUVersion();
		}
		return mVersion;
	}

	public void setVersion(BUVersion v) {
		this.mVersion = v;
	}

	/**
	 * 功能：获得系统参数表内的最大时间戳 <br>
	 * 解释：系统参数表根据时间戳进行互相比对处理，这里获取的是系统参数表内的最大时间戳<br>
	 * @return String 时间戳
	 */
	public String getMaxGlobalParamTimestamp() {
		return mMaxGlobalParamTimestamp;
	}

	/**
	 * 功能：设置系统参数最大时间戳 <br>
	 * @param maxGlobalParamTimestamp 时间戳
	 */
	public void setMaxGlobalParamTimestamp(String maxGlobalParamTimestamp) {
		this.mMaxGlobalParamTimestamp = maxGlobalParamTimestamp;
	}

	/**
	 * 获取Android上下文
	 * 
	 * @return Android上下文
	 */
	public Context getCtx() {
		return mCtx;
	}


	/**
	 * 获取缓存管理
	 * 
	 * @return 缓存管理
	 */
	public BUCache getCache() {
		return mCache;
	}
	
	/** 是否显示Loading状态 */
	private boolean mShowLoading;

	/**
	 * 初始化应用系统信息
	 * <br>
	 * 注意：此初始化在 Activity 或 Service 的 onCreate 中初始化
	 * @param ctx 应用Application的Context  如App.getApp().getApplicationContext()
	 * @param appId 应用Id i.e. 区分相同应用的不同版本，如 Demo 和 正式版本，区分应用的标记
	 * @return 是否创建成功
	 */
	public static boolean initBusiSystem(Context ctx, int appId) {
		// Only the first call builds the instance. Any later call leaves every field as it was.
		if (busiSystem == null) {
			busiSystem = new BUSystem(ctx, appId);
			// The cache is created inside initialisation because getCache has no lazy fallback and
			// would otherwise return null.
			busiSystem.mCache = new BUCache();
			busiSystem.mAppVer = StrUtils.getNotNullStrValue(DeviceUtils.getVersionCode());
			busiSystem.mAppVerName = StrUtils.getNotNullStrValue(DeviceUtils.getVersionName());
			busiSystem.mOstype = "1";
			// The application context is used for both preference reads, whatever kind of context
			// was passed in.
			busiSystem.mAccount = PreferencesBCR.getUserInfo(ctx.getApplicationContext());
			busiSystem.mPWd = PreferencesBCR.getPwdInfo(ctx.getApplicationContext());
		}
		// After the first call this is always true, so it does not report whether this particular
		// call created the instance.
		return busiSystem != null;
	}

	/**
	 * 获取操作系统的类型
	 * @return android为1；
	 */
	public String getOstype() {
		return mOstype;
	}
	private String mPWd;
	private String mAccount;
	
	public String getPwd(){
		return mPWd ;
	}
	
	public String getAccount(){
		return mAccount;
	}
	
	/**
	 * Only the in-memory fields are cleared here. The values saved through PreferencesBCR are left
	 * unchanged by this method.
	 */
	public void clearAccountPwd(){
		mAccount = "";
		mPWd = "";
	}
	
	/**
	 * This class never assigns mShowLoading, so it stays false unless set from outside this class.
	 */
	public boolean isShowLoading(){
		return mShowLoading;
	}
}
