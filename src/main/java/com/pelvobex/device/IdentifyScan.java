/*
 * Wraps AJniMethod's native camera and recognition calls: the constructor configures the capture
 * screen, takePhoto stores an image at a path, and scanIdentify recognises an image file into raw
 * field strings. scanIdentifySigal maps those strings by position into an IdentifyMsg, keeping
 * only the text after each label's colon.
 */
package com.pelvobex.device;

import android.content.Context;
import android.graphics.Color;

import com.pelvobex.tools.util.LogUtil;
import com.pelvobex.tools.util.StringUtil;

import slam.ajni.AJniMethod;

public class IdentifyScan {
    private final String TAG = "IdentifyScan";

    private AJniMethod mAJni;
    private String sIdentifyMsg;

    public IdentifyScan(Context context, String infoStr, int nPicWidth, int nPicHeight) {
        mAJni = new AJniMethod();
        sIdentifyMsg = "";
        init(context, infoStr, nPicWidth, nPicHeight);
	}

    /**
     * Runs once per instance before any capture; the tip, retake and done labels use size 20 in
     * red, with focus mode 0 and blur-detection level 0.
     */
    private void init(Context context, String infoStr, int nPicWidth, int nPicHeight) {
		mAJni.Mini_camera_init(context);
		mAJni.Mini_camera_set_tip_info(infoStr, 20, Color.RED);
		mAJni.Mini_camera_set_exit_info("退出");
		mAJni.Mini_camera_set_takeagain_info("重拍", 20, Color.RED);
		mAJni.Mini_camera_set_takeok_info("完成", 20, Color.RED);
		mAJni.Mini_camera_set_focus_mode(0);
        mAJni.Mini_camera_ratio(nPicWidth, nPicHeight);
		mAJni.Mini_pic_set_blurdetect_level(0);
	}
	
	/**
	 * 相机拍照
	 * @param localFilePath
	 * @return
	 */
	public int takePhoto(String localFilePath) {
		// Stays -1 if the path is null, cannot be encoded as GBK, or the native call throws.
		int ret=-1;
		try {
			ret = mAJni.Mini_camera_play(localFilePath.getBytes("GBK"), null, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}
	
	/**
	 * 身份证识别
	 * @param localFilePath
	 */
	public String[] scanIdentify(String localFilePath) {
		try {
			// The joined string only feeds the log; the array is returned unchanged, or null on
			// failure.
			String[] sResults = mAJni.Mini_pic_ana(localFilePath.getBytes("GBK"), null, 0);
			if (null != sResults) {
				String ocrResult = "";
				for (int i = 0; i < sResults.length; i++) {
					ocrResult += sResults[i];
				}
				LogUtil.i(TAG, ocrResult);
				return sResults;
			}else {
				LogUtil.e(TAG, "scan idcard failed!");
				return null;
			}
		}  catch (Exception e) {
			e.printStackTrace();
		}
		
		return null;
	}
	
	public IdentifyMsg scanIdentifySigal(String localFilePath) {
		IdentifyMsg idenMsg = new IdentifyMsg();
		String[] sResults = scanIdentify(localFilePath);
		
		// Fewer than eight results give an IdentifyMsg with all fields null. Positions: 0 name, 1
		// sex, 2 folk, 3 birth, 4 address, 5 id number, 6 issuer, 7 validity.
		if (null == sResults || sResults.length < 8) {
			return idenMsg;
		}
		
		String nameStr = getValue(sResults[0]);
		if (!StringUtil.isEmptyOrNull(nameStr)) {
			idenMsg.mStrUserName = nameStr;
		}
		
		String idnoStr = getValue(sResults[5]);
		if (!StringUtil.isEmptyOrNull(idnoStr)) {
			idenMsg.mStrUserID = idnoStr;
			idenMsg.mStrUserID = idenMsg.mStrUserID.replace("(wrong number)", "");
			idenMsg.mStrUserID = idenMsg.mStrUserID.replace("x", "X");
			idenMsg.mStrUserID = idenMsg.mStrUserID.replace(" ", "");
		}
		
		String folkStr = getValue(sResults[2]);
		if (!StringUtil.isEmptyOrNull(folkStr)) {
			idenMsg.mStrUserFolk = folkStr;
		}
		
		String birthStr = getValue(sResults[3]);
		if (!StringUtil.isEmptyOrNull(birthStr)) {
			idenMsg.mStrUserBirth = birthStr;
		}
		
		String addrStr = getValue(sResults[4]);
		if (!StringUtil.isEmptyOrNull(addrStr)) {
			idenMsg.mStrUserAddr = addrStr;
		}
		
		String orgStr = getValue(sResults[6]);
		if (!StringUtil.isEmptyOrNull(orgStr)) {
			idenMsg.mStrSignOrg = orgStr;
		}
		
		String sexStr = getValue(sResults[1]);
		if (!StringUtil.isEmptyOrNull(sexStr)) {
			// Any other non-empty value becomes 02.
			idenMsg.mStrUserSex = "女".equals(sexStr) ? "01" : "02";
		}
		
		String deadtimeStr = getValue(sResults[7]);
		if (!StringUtil.isEmptyOrNull(deadtimeStr)) {
			String tempstr = deadtimeStr;
			// Example: "A.B-C.D" gives begin "AB" and end "CD"; without a hyphen both stay null.
			String[] temps = tempstr.split("-");
			if (temps.length > 1) {
				idenMsg.mStrBeginTime = temps[0].replaceAll("\\.", "");
				idenMsg.mStrEndTime = temps[1].replaceAll("\\.", "");
			}
		}
		return idenMsg;
	}

	/**
	 * Returns the text between the first and second colon, e.g. "a:b:c" gives "b"; null when
	 * nothing follows a colon.
	 */
	private String getValue(String srcStr) {
		String resultStr = null;
		if (!StringUtil.isEmptyOrNull(srcStr)) {
			String ss[] = srcStr.split(":");
			if (ss.length > 1) {
				resultStr = ss[1];
			}
		}
		return resultStr;
	}
	
	public String getsIdentifyMsg() {
		return sIdentifyMsg;
	}

	public void setsIdentifyMsg(String sIdentifyMsg) {
		this.sIdentifyMsg = sIdentifyMsg;
	}
	
}
