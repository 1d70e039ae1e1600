package com.pelvobex.device;

/**
 * scanIdentifySigal leaves a field null when the scan gave no value for it.
 */
public class IdentifyMsg {
	public String mStrUserName;//姓名
	public String mStrUserID;//证件号码
	public String mStrUserAddr;//地址
	public String mStrUserFolk;//民族
	public String mStrUserBirth;//出生年
	public String mStrSignOrg;//发证机构
	/**
	 * Holds the code "01" or "02", not the text read from the card.
	 */
	public String mStrUserSex;//性别
	/**
	 * Begin and end dates are stored with their dots removed.
	 */
	public String mStrBeginTime;//有效期始
	public String mStrEndTime;//有效期至
}
