/*
 * Defines the error codes and ID-capture mode constants shared by peripheral IO classes, and
 * declares the abstract operations a subclass must provide: stopping a request, and getting
 * identity information either from a photo with OCR or from a card reader. A subclass reports
 * failure with one of the ERROR_ codes. A caller passes that code to errorFromCode to get the
 * Chinese message to show the user.
 */
package com.pelvobex.clientlib.model;

/**
 * 功能：与外设交互的 IO类
 */
public abstract class BUPeripheralIO extends BUBase {
	// 异常类型定义
	/** 错误码：成功 */
	public static final int ERROR_SUCCEED        = 0;
	/** 错误码：没有适配器 */
	public static final int ERROR_NOADAPTER      = -100;
	/** 错误码：外设连接异常 */
	public static final int ERROR_DEVICE_EXCEPTION  = -200;
	/** 错误码：没有外设安全卡槽 */
	public static final int ERROR_NOPSAMSLOT     = -300;
	/** 错误码：获取PSAMID失败 */
	public static final int ERROR_GETPSAMID_FAIL = -400;
	/** 错误码：获取ICCID失败 */
	public static final int ERROR_GETICCID_FAIL  = -500;
	/** 错误码：获取ICCID的数据信息失败 */
	public static final int ERROR_GETICCIDDATA_FAIL = -600;
	/** 错误码：写卡失败 */
	public static final int ERROR_WRITESIM_FAIL  = -700;
	/** 错误码：此卡不是白卡 该卡已写过 没有读到ICCID */
	public static final int ERROR_ISNOTBLANK  = -701;
	/** 错误码：ICCID不一致 */
	public static final int ERROR_ICCIDDIFFERECE= -800;
	/** 错误码：处理异常 */
	public static final int ERROR_DEAL_FAIL      = -900;
	/** 错误码: 卡加密失败 */
	public static final int ERROR_DES_ENCRYPT    = -1000;
	/** 错误码: 低电压,停止处理 */
	public static final int ERROR_LOW_VOLTAGE    = -1100;
	/** 错误码: 白卡检测失败 */
	public static final int ERROR_CHECK_BLANK    = -1200;
	/** 错误码: 证件识别失败 */
	public static final int ERROR_TACK_PHOTO_OCR_FAIL = -1300;

	/// 请求是否被停止了
	@Override
	public abstract boolean stopRequest();

	/** 拍照获取身份信息, 或者读取身份证信息 */
	public abstract boolean tackPhotoOcrOrReadID(Object cancel, int scanType, BUCallback callback);

	/** 0 拍照方式获取, 1 读取阅读器获取*/
	public static final int IDINFO_BYOCR = 0;
	public static final int IDINFO_BYREAD = 1;

	/**
	 * 获取错误码的描述
	 * @param errCode 错误码
	 * @return 字符串
	 */
	public static String errorFromCode(int errCode){
		// The cases use literal numbers that equal the ERROR_ constants above, so changing a
		// constant's value also needs the matching case changed here, or that code will fall
		// through to the unknown-error message.
		switch(errCode){
			case 0:{ return ""; }
			case -100: { return "没有开启设备"; }
			case -200: { return "设备连接异常"; }
			case -300: { return "没有检测到安全卡"; }
			case -400: { return "安全卡数据读取失败"; }
			case -500: { return "ICCID读取失败,请插卡重试"; }
			// -500 (ICCID read failed) and -600 (ICCID data read failed) deliberately share one
			// message, so the user is asked to reinsert the card in both cases.
			case -600: { return "ICCID读取失败,请插卡重试"; }
			case -700: { return "写卡失败"; }
			case -701: { return "此卡不是一张白卡，请换一张白卡后重试"; }
			case -800: { return "ICCID不一致，请下发数据后请重试"; }
			case -900: { return "数据处理异常"; }
			case -1000: { return "卡加密失败"; }
			case -1100:{ return "设备处于低压状态,请进行充电"; }
			case -1200:{ return "成白卡检测失败,请重试"; }
			case -1300:{ return "证件识别失败请重试"; }
			// Any code not listed, including any positive value, gets the generic unknown-error
			// text.
			default: { return "未知错误"; }
		}
	}
}
