/*
 * Stores login details, record-update information, the app use count and download resume state in
 * one private SharedPreferences file. The file name is the app_name string followed by
 * CACHE_USERINFO. Every setter commits its edits synchronously before returning. Getters return a
 * fixed default when a key is absent, and some also catch the exception SharedPreferences throws
 * when a key holds a value of another type.
 */
package com.pelvobex.clientlib.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.sybeza.mobileappshell.R;

/**
 * 功能：缓存的全局信息
 */
public class BUSyscache {
	/** 请一定注意，不要和 WebCacheManager 中用户文件名称冲突 */
	static final String CACHE_USERINFO = "CATCH_USERINFO";
	private static final String KEY_BREAKPOINT = "breakPoint";
	private static final String KEY_ISDOWNLOADSUCCESS = "isDownloadSuccess";
	private static final String KEY_LASTVERSION = "lastVersion";

	private static final String KEY_RECORDVERSION = "recordVersion";
	private static final String KEY_RECORDTIME = "recordTime";
	private static final String KEY_RECORDTYPE = "recordType";

	String userId;

	public static SharedPreferences getPreferences(Context context) {
		// Prefixing with the app name keeps apps that share this code from reading each other's
		// file. MODE_PRIVATE limits access to this app.
		return context.getSharedPreferences(context.getString(R.string.app_name) + CACHE_USERINFO, Context.MODE_PRIVATE);
	}

	public static void setUserMsg(Context context, String account, String password,boolean isRePwd) {
		SharedPreferences.Editor editor = getPreferences(context).edit();
		editor.putString("account", account);
		// When remember-password is off, the stored password is overwritten with an empty string
		// rather than removed, so getPasswd no longer returns the old password.
		editor.putString("password", !isRePwd?"":password);
		editor.putBoolean("isrememberpwd", isRePwd);
		// commit writes to disk before returning, so a read right after it sees the new values.
		editor.commit();
	}

	public static void setRecordUpdateMsg(Context context, String version, int type, String time) {
		SharedPreferences.Editor editor = getPreferences(context).edit();
		editor.putString(KEY_RECORDVERSION, version);
		editor.putInt(KEY_RECORDTYPE, type);
		editor.putString(KEY_RECORDTIME, time);
		editor.commit();
	}

	public static String getRecordVersion(Context context) {
		return getPreferences(context).getString(KEY_RECORDVERSION, "");
	}

	public static String getRecordTime(Context context) {
		return getPreferences(context).getString(KEY_RECORDTIME, "");
	}

	public static int getRecordType(Context context) {
		int iReturn = 0;
		// getInt throws ClassCastException if the key was stored as another type. In that case
		// this returns 0 instead of failing.
		try {
			iReturn = getPreferences(context).getInt(KEY_RECORDTYPE, 0);
		} catch (Exception e) {
		}
		return iReturn;
	}

	public static String getAccount(Context context) {
		return getPreferences(context).getString("account", "");
	}

	public static String getPasswd(Context context) {
		return getPreferences(context).getString("password", "");
	}

	public static boolean getIsRePwd(Context context) {
		return getPreferences(context).getBoolean("isrememberpwd", false);
	}
	
	
	/**
	 * 保存应用使用次数
	 * @param context
	 * @param times
	 */
	public static void setAppUsetimes(Context context,int times){
		SharedPreferences.Editor editor = getPreferences(context).edit();
		editor.putInt("app_usetimes", times);
		editor.commit();
	}
	
	public static int getAppUsetimes(Context context){
		int iReturn = 0;
		try{
			iReturn = getPreferences(context).getInt("app_usetimes", 0);
		}catch(Exception ex){
		}
		return iReturn;
	}
	/**
	 * 
	 * @param context
	 * @param breakpoint 断点字节数
	 * @param isDownLoadSuccess 是否下载成功
	 */
	public static void updateSharedPreferance(Context context,long breakpoint,boolean isDownLoadSuccess,String lastversion){
		// The breakpoint byte count, the success flag and the version are written in one commit,
		// so they are always saved together.
		SharedPreferences.Editor editor = getPreferences(context).edit();
		editor.putLong(KEY_BREAKPOINT,breakpoint);
		editor.putBoolean(KEY_ISDOWNLOADSUCCESS, isDownLoadSuccess);
		editor.putString(KEY_LASTVERSION, lastversion);
		editor.commit();
	}
	
	
	/**
	 * 获取断点
	 * @param context
	 * @return
	 */
    public static Long getBreakpoint(Context context) {
    	// A boxed Long is returned, and it falls back to 0 both when the key is missing and when
    	// reading throws.
    	Long iReturn = 0L;
    	try{
    		iReturn = getPreferences(context).getLong(KEY_BREAKPOINT, 0L);
    	}catch(Exception ex){
		}
    	return iReturn;
	}
    
    /**
     * 获取下载是否成功
     * @param context
     * @return
     */
    public static Boolean isDownloadSuccess(Context context){
    	return getPreferences(context).getBoolean(KEY_ISDOWNLOADSUCCESS, false);
    }
    
    /**
     * 获取最新版本
     * @param context
     * @return
     */
    public static String getLastVersion(Context context){
    	// Falls back to "1.0" when no version has ever been saved.
    	return getPreferences(context).getString(KEY_LASTVERSION, "1.0");
    }
	
}
