/*
 * Exposes device commands (handshake, version, battery, LED, buzzer, PSAM, SIM, camera, OCR, ID
 * card) as int-returning methods that forward to a ProFinal bound to the current BluetoothClient.
 * setBluetoothClient must run first to create that ProFinal. Mini_init then handshakes and sets
 * the shared mInitok flag to 1, and every other command runs only while mInitok is 1. Each command
 * holds the Interface lock around its single ProFinal call. It returns -1 when not initialized,
 * when the lock is not acquired, or when anything throws. The client, ProFinal and flag are
 * static, so every instance shares one connection state.
 */
package com.pelvobex.bluetooth;

import scan.idcard.reg.Common;

import slam.ajni.Interface;
import slam.ajni.Psam_information_cls;

public class BlueMethod {

	/**
	 * Obtained from Common.getInstance() in the constructor; only Mini_InitLibDir uses it.
	 */
	private Common mCommon = null;
	/**
	 * Static like mProFinal and mInitok, so a client set through any instance applies to all of
	 * them; Mini_release closes it.
	 */
	private static BluetoothClient mBluetoothClient = null;
	private static ProFinal mProFinal = null;
	/**
	 * Mini_init moves it from -1 to 0 and then to 1 or back to -1, and Mini_release resets it to
	 * -1. The commands test for exactly 1, so state 0 still blocks them.
	 */
	protected static byte mInitok = -1; // -1未初始化或初始化失败，0初始化中，1已初始化

	public BlueMethod() {
		if (mCommon == null)
			mCommon = Common.getInstance();
	}

	/**
	 * Replaces both the shared client and its ProFinal. It must precede Mini_init: until then
	 * mProFinal is null, the handshake throws, and Mini_init turns that into -1. mInitok is left
	 * as is, so after a successful init a new client is used without a fresh handshake unless
	 * Mini_release runs first.
	 */
	public void setBluetoothClient(BluetoothClient bluetoothClient){
		mBluetoothClient = bluetoothClient;
		if (mProFinal != null) {
			mProFinal = null;
		}
		mProFinal = new ProFinal(bluetoothClient);

	}
	
	/**
	 * 初始化库目录
	 * @param path 库目录路径
	 */
	public void Mini_InitLibDir(String path)
	{
		// Only passes the path to Common; it does not depend on the Bluetooth state or mInitok.
		mCommon.initLibDir(path);
		System.out.println(" Blue: initLibDir ok!");
	}
	
	/**
	 * Returns 1 without contacting the device whenever mInitok is not -1, which includes state 0.
	 * Otherwise the handshake result decides both the return value and mInitok. If acquire()
	 * returns false, the result is -1 and mInitok is unchanged.
	 */
	public int Mini_init(){
		int ret = -1;
		try {
			if (Interface.acquire()) {
				if (mInitok != -1) {
					ret = 1;
				}else {
					// Marks initialization as in progress for the length of the handshake;
					// commands that test for mInitok == 1 stay rejected until it succeeds.
					mInitok = 0;
					ret = mProFinal.Mini_handshake_mid();
					// Only a handshake result of exactly 1 counts as success; any other code
					// leaves mInitok at -1, so the next Mini_init tries again.
					if (ret == 1) {
						mInitok = 1;
					}else {
						mInitok = -1;
					}
				}
				Interface.release();
			}
		} catch (Exception e) {
			// Any exception, including a NullPointerException when no client has been set, becomes
			// -1 and leaves the library uninitialized.
			e.printStackTrace();
			ret = -1;
			// 握手出错, 仍为未初始化
			mInitok = -1;
			Interface.release();
		}
		return ret;
	}

	/**
	 * 断开连接
	 * @return 
	 */
	public int Mini_release(){
		// The null check lets Mini_release run before any client is set. mInitok is reset either
		// way, so the next Mini_init handshakes again. mProFinal is kept, and the method always
		// returns 1.
		if (mBluetoothClient != null) {
			mBluetoothClient.closeDevice();
		}
		mInitok = -1;
		return 1;
	}
	
	/**
	 * 连接设备
	 * @return
	 */
	public int Mini_handshake(){
		// Unlike Mini_init, this repeats the handshake only when already initialized, and it never
		// changes mInitok, whatever the handshake returns.
		int ret = -1;
		try {
			// The && order matters: acquire() is reached only when mInitok is 1, so an
			// uninitialized call never takes the lock, and release() below pairs with a successful
			// acquire. Every command below uses the same guard.
			if (mInitok == 1 && Interface.acquire()) {
				ret = mProFinal.Mini_handshake_mid();
				Interface.release();
			}
		} catch (Exception e) {
			e.printStackTrace();
			ret = -1;
			Interface.release();
		}
		return ret;
	}
	
	/**
	 * 版本信息获取
	 * @param szVerType 版本类型
	 * @param szVersion 版本信息
	 * @param nVerLen 版本信息长度
	 * @return 
	 */
	public int Mini_version_get(byte szVerType, byte[] szVersion, int[] nVerLen){
		// szVerType picks what is queried; szVersion and nVerLen are handed to ProFinal unchanged,
		// and only the status code is returned here.
		int ret = -1;
		try {
			if (mInitok == 1 && Interface.acquire()) {
				ret = mProFinal.Mini_version_get_mid(szVerType, szVersion, nVerLen);
				Interface.release();
			}
		} catch (Exception e) {
			e.printStackTrace();
			ret = -1;
			Interface.release();
		}
		return ret;
	}
	
	/**
	 * 电池状态检测
	 * @param szBatType 电池类型
	 * @param nBatVoltage 电池电压
	 * @return 
	 */
	public int Mini_battery_detect(byte[] szBatType, int[] nBatVoltage){
		// Both arguments are arrays passed through unchanged; the int returned is the ProFinal
		// status, not the voltage.
		int ret = -1;
		try {
			if (mInitok == 1 && Interface.acquire()) {
				ret = mProFinal.Mini_battery_detect_mid(szBatType, nBatVoltage);
				Interface.release();
			}
		} catch (Exception e) {
			e.printStackTrace();
			ret = -1;
			Interface.release();
		}
		return ret;
	}
	
	/**
	 * 设置低功耗
	 * @return 
	 */
	public int Mini_lowpower_enter(){
		// Entering low power does not change mInitok, so later commands still pass the guard and
		// their outcome rests on the device.
		int ret = -1;
		try {
			if (mInitok == 1 && Interface.acquire()) {
				ret = mProFinal.Mini_lowpower_enter_mid();
				Interface.release();
			}
		} catch (Exception e) {
			e.printStackTrace();
			ret = -1;
			Interface.release();
		}
		return ret;
	}

	/**
	 * 退出低功耗
	 * @return 
	 */
	public int Mini_lowpower_exit(){
		// Uses the same mInitok == 1 guard, so it is only attempted while the library still counts
		// as initialized.
		int ret = -1;
		try {
			if (mInitok == 1 && Interface.acquire()) {
				ret = mProFinal.Mini_lowpower_exit_mid();
				Interface.release();
			}
		} catch (Exception e) {
			e.printStackTrace();
			ret = -1;
			Interface.release();
		}
		return ret;
	}
	
	/**
	 * LED灯控制
	 * @param szLedType	LED灯类型
	 * @param szLedSw LED灯开关
	 * @return 
	 */
	public int Mini_led_switch(byte szLedType, byte szLedSw){
		// LED type and switch bytes go to the device call as given, with no range check here.
		int ret = -1;
		try {
			if (mInitok == 1 && Interface.acquire()) {
				ret = mProFinal.Mini_led_switch_mid(szLedType, szLedSw);
				Interface.release();
			}
		} catch (Exception e) {
			e.printStackTrace();
			ret = -1;
			Interface.release();
		}
		return ret;
	}
	
	/**
	 * 蜂鸣器控制
	 * @param szBuzzerSw 蜂鸣器开关
	 * @return
	 */
	public int Mini_buzzer_switch(byte szBuzzerSw){
		// The switch byte is forwarded as is; the result is the ProFinal status or -1 from the
		// guard.
		int ret = -1;
		try {
			if (mInitok == 1 && Interface.acquire()) {
				ret = mProFinal.Mini_buzzer_switch_mid(szBuzzerSw);
				Interface.release();
			}
		} catch (Exception e) {
			e.printStackTrace();
			ret = -1;
			Interface.release();
		}
		return ret;
	}
	
	/**
	 * PSAM卡读取槽位
	 * @return 槽位，失败返回-1
	 */
	public int Mini_psam_detect(){
		// Returns whatever Mini_psam_slotidx_get_mid yields, so a non-negative value is a slot
		// index. A -1 can also come from the guard, the lock or an exception.
		int ret = -1;
		try {
			if (mInitok == 1 && Interface.acquire()) {
				ret = mProFinal.Mini_psam_slotidx_get_mid();
				Interface.release();
			}
		} catch (Exception e) {
			e.printStackTrace();
			ret = -1;
			Interface.release();
		}
		return ret;
	}
	
	/**
	 * PSAM卡选择槽位
	 * @param szSlotIdx 卡槽位
	 * @return 
	 */
	public int Mini_psam_slotidx_sel(byte szSlotIdx){
		//不做任何操作，直接返回成功
		return 1;
	}
	
	/**
	 * PSAM卡指令
	 * @param szApdu apdu指令
	 * @param nApduLen apdu指令长度
	 * @param szSlotIdx 卡槽位
	 * @param szAck 数据应答
	 * @param nAckLen 数据应答长度
	 * @return 
	 */
	public int Mini_psam_apdu(byte[] szApdu, char nApduLen, byte szSlotIdx, byte[] szAck, char[] nAckLen){
		// The slot travels with each call in szSlotIdx; Mini_psam_slotidx_sel stores nothing.
		// nApduLen is a Java char, an unsigned 16-bit value.
		int ret = -1;
		try {
			if (mInitok == 1 && Interface.acquire()) {
				// The trailing true is fixed here; callers of this method cannot pass another
				// value.
				ret = mProFinal.Mini_psam_apdu_mid(szApdu, nApduLen, szSlotIdx, szAck, nAckLen, true);
				Interface.release();
			}
		} catch (Exception e) {
			e.printStackTrace();
			ret = -1;
			Interface.release();
		}
		return ret;
	}

	/**
	 * PSAM卡信息获取
	 * @param szInfo 卡信息结构体
	 * @param szSlotIdx 卡槽位
	 * @param szMasterKey 主控号
	 * @param szAppKey 应用号
	 * @return 
	 */
	public int Mini_psam_information_get(Psam_information_cls szInfo, byte szSlotIdx, byte[] szMasterKey, byte[] szAppKey){
		// szInfo is passed as an object reference, and the keys are passed as arrays, all
		// unchanged; the int status is the only value produced here.
		int ret = -1;
		try {
			if (mInitok == 1 && Interface.acquire()) {
				ret = mProFinal.Mini_psam_information_get_mid(szInfo, szSlotIdx, szMasterKey, szAppKey);
				Interface.release();
			}
		} catch (Exception e) {
			e.printStackTrace();
			ret = -1;
			Interface.release();
		}
		return ret;
	}

	/**
	 * PSAM卡ID信息获取
	 * @param szSlotIdx 卡槽位
	 * @param szMasterKey 主控号
	 * @param szCardNo 卡号
	 * @param szValidDate 有效期
	 * @return 
	 */
	public int Mini_psam_id_get(byte szSlotIdx, byte[] szMasterKey, byte[] szCardNo, byte[] szValidDate){
		// Slot, master key and the card number and validity arrays are forwarded in the same order
		// to Mini_psam_id_get_mid.
		int ret = -1;
		try {
			if (mInitok == 1 && Interface.acquire()) {
				ret = mProFinal.Mini_psam_id_get_mid(szSlotIdx, szMasterKey, szCardNo, szValidDate);
				Interface.release();
			}
		} catch (Exception e) {
			e.printStackTrace();
			ret = -1;
			Interface.release();
		}
		return ret;
	}
	
	/**
	 * PSAM卡口令验证
	 * @param szPin 卡密码
	 * @param szPinLen 卡密码长度
	 * @param szLeftTime 剩余输入次数
	 * @param szSlotIdx 卡槽位
	 * @param szMasterKey 主控号
	 * @return 
	 */
	public int Mini_psam_poweron_password_vef(byte[] szPin, byte szPinLen, byte[] szLeftTime, byte szSlotIdx, byte[] szMasterKey){
		// The two println calls log only the start and the result code, never szPin or
		// szMasterKey.
		int ret = -1;
		try {
			if (mInitok == 1 && Interface.acquire()) {
				System.out.println(" Blue: verifying pswd begin");
				ret = mProFinal.Mini_psam_poweron_password_vef_mid(szPin, szPinLen, szLeftTime, szSlotIdx, szMasterKey);
				System.out.println(" Blue: verify res=" + ret);
				
				Interface.release();
			}
		} catch (Exception e) {
			e.printStackTrace();
			ret = -1;
			Interface.release();
		}
		return ret;
	}
	
	/**
	 * PSAM卡口令修改
	 * @param szOldPin 旧卡密码
	 * @param szOldPinLen 旧卡密码长度
	 * @param szNewPin 新卡密码
	 * @param szNewPinLen 新卡密码长度
	 * @param szLeftTime 剩余输入次数
	 * @param szSlotIdx 卡槽位
	 * @param szMasterKey 主控号
	 * @return 
	 */
	public int Mini_psam_poweron_password_modify(byte[] szOldPin, byte szOldPinLen, byte[] szNewPin, byte szNewPinLen, byte[] szLeftTime, byte szSlotIdx, byte[] szMasterKey){
		// Old and new PINs each carry an explicit byte length, so the arrays may be longer than
		// the PIN they hold.
		int ret = -1;
		try {
			if (mInitok == 1 && Interface.acquire()) {
				ret = mProFinal.Mini_psam_poweron_password_modify_mid(szOldPin, szOldPinLen, szNewPin, szNewPinLen, szLeftTime, szSlotIdx, szMasterKey);
				Interface.release();
			}
		} catch (Exception e) {
			e.printStackTrace();
			ret = -1;
			Interface.release();
		}
		return ret;
	}
	
	/**
	 * SIM卡空白检测
	 * @param szSimType SIM卡类型
	 * @param szCheckRes 检测结果
	 * @param szImsi1Len IMSI号1长度
	 * @param szImsi1 IMSI号1
	 * @param szImsi2Len IMSI号2长度
	 * @param szImsi2 IMSI号2
	 * @return
	 */
	public int Mini_sim_blank_check(byte szSimType, byte[] szCheckRes, byte[] szImsi1Len, byte[] szImsi1, byte[] szImsi2Len, byte[] szImsi2){
		// Six arguments go to Mini_sim_blank_check_mid unchanged; the IMSI lengths are separate
		// byte arrays, not derived from the IMSI arrays.
		int ret = -1;
		try {
			if (mInitok == 1 && Interface.acquire()) {
				ret = mProFinal.Mini_sim_blank_check_mid(szSimType, szCheckRes, szImsi1Len, szImsi1, szImsi2Len, szImsi2);
				
				Interface.release();
			}
		} catch (Exception e) {
			e.printStackTrace();
			ret = -1;
			Interface.release();
		}
		return ret;
		
	}
		
	/**
	 * SIM卡写IMSI信息
	 * @param szImsi1 IMSI号1
	 * @param szImsi2 IMSI号2
	 * @return 
	 */
	public int Mini_sim_imsi_write(byte[] szImsi1, byte[] szImsi2){
		// Both IMSI arrays are sent as given; no length or content check happens here.
		int ret = -1;
		try {
			if (mInitok == 1 && Interface.acquire()) {
				ret = mProFinal.Mini_sim_imsi_write_mid(szImsi1, szImsi2);
				Interface.release();
			}
		} catch (Exception e) {
			e.printStackTrace();
			ret = -1;
			Interface.release();
		}
		return ret;
	}
	
	/**
	 * SIM卡写短信中心信息
	 * @param szSmsc 短信中心号码
	 * @return
	 */
	public int Mini_sim_smsc_write(byte[] szSmsc){
		// The SMSC number array is passed through unchanged.
		int ret = -1;
		try {
			if (mInitok == 1 && Interface.acquire()) {
				ret = mProFinal.Mini_sim_smsc_write_mid(szSmsc);
				Interface.release();
			}
		} catch (Exception e) {
			e.printStackTrace();
			ret = -1;
			Interface.release();
		}
		return ret;
	}
		
	/**
	 * 读取ICCID
	 * @param szIccidLen ICCID长度
	 * @param szIccid ICCID
	 * @return
	 */
	public int Mini_sim_iccid_get(byte[] szIccidLen, byte[] szIccid){
		// The length array and the ICCID array are filled, if at all, by the ProFinal call; this
		// wrapper only returns its status.
		int ret = -1;
		try {
			if (mInitok == 1 && Interface.acquire()) {
				ret = mProFinal.Mini_sim_iccid_get_mid(szIccidLen, szIccid);
				Interface.release();
			}
		} catch (Exception e) {
			e.printStackTrace();
			ret = -1;
			Interface.release();
		}
		return ret;
	}
	
	/**
	 * 拍照参数设置
	 * @param szLight 闪光灯
	 * @param szFocus 对焦
	 * @param dwLevelResolution 水平分辨率
	 * @param dwVerticalResolution 垂直分辨率
	 * @return 
	 */
	public int Mini_set_camera_param(byte szLight, byte szFocus, short dwLevelResolution, short dwVerticalResolution){
		// Resolutions are Java shorts, so values above 32767 cannot be passed as positive numbers.
		int ret = -1;
		try {
			if (mInitok == 1 && Interface.acquire()) {
				ret = mProFinal.Mini_set_camera_param_mid(szLight, szFocus, dwLevelResolution, dwVerticalResolution);
				Interface.release();
			}
		} catch (Exception e) {
			e.printStackTrace();
			ret = -1;
			Interface.release();
		}
		return ret;
	}
	
	/**
	 * 拍照
	 * @param dwPathLen 图片传输路径长度
	 * @param szPicPath 图片传输路径
	 * @return 
	 */
	public int Mini_take_picture(short dwPathLen, byte[] szPicPath){
		// The path length is given separately from szPicPath and is not checked against the array
		// size.
		int ret = -1;
		try {
			if (mInitok == 1 && Interface.acquire()) {
				ret = mProFinal.Mini_take_picture_mid(dwPathLen, szPicPath);
				Interface.release();
			}
		} catch (Exception e) {
			e.printStackTrace();
			ret = -1;
			Interface.release();
		}
		return ret;
	}
	
	/**
	 * 取图片
	 * @param dwPathLen	图片传输路径长度
	 * @param szPicPath	图片传输路径
	 * @param dwTotalPacket	总包数
	 * @param dwCurPacket	当前包数
	 * @param MaxLen 最大传输长度
	 * @param szTotalPacket 总包数
	 * @param szCurPacket	当前包数
	 * @param szDataLen		数据长度
	 * @param szData		数据包
	 * @return 
	 */
	public int Mini_get_picture(short dwPathLen, byte[] szPicPath, short dwTotalPacket, short dwCurPacket, short MaxLen, short[] szTotalPacket, short[] szCurPacket, short[] szDataLen, byte[] szData){
		// The request fields (dwTotalPacket, dwCurPacket, MaxLen) and the reply arrays are
		// forwarded in order. No packet position is kept between calls, so a caller walking a
		// picture must track packets itself.
		int ret = -1;
		try {
			if (mInitok == 1 && Interface.acquire()) {
				ret = mProFinal.Mini_get_picture_mid(dwPathLen, szPicPath, dwTotalPacket, dwCurPacket, MaxLen, szTotalPacket, szCurPacket, szDataLen, szData);
				Interface.release();
			}
		} catch (Exception e) {
			e.printStackTrace();
			ret = -1;
			Interface.release();
		}
		return ret;
	}
	
	/**
	 * 图像处理参数设置
	 * @param szLevel 存储等级
	 * @return 
	 */
	public int Mini_set_ocr_param(byte szLevel){
		// The single level byte is forwarded as is.
		int ret = -1;
		try {
			if (mInitok == 1 && Interface.acquire()) {
				ret = mProFinal.Mini_set_ocr_param_mid(szLevel);
				Interface.release();
			}
		} catch (Exception e) {
			e.printStackTrace();
			ret = -1;
			Interface.release();
		}
		return ret;
	}
	
	/**
	 * 图像处理识别
	 * @param dwPathLen 图片传输路径长度
	 * @param szPicPath 图片传输路径
	 * @param szDataLen 数据长度
	 * @param szData 数据包
	 * @return
	 */
	public int Mini_ocr_id(short dwPathLen, byte[] szPicPath, short[] szDataLen, byte[] szData){
		// Same argument layout as Mini_take_and_ocr, but it calls Mini_ocr_id_mid.
		int ret = -1;
		try {
			if (mInitok == 1 && Interface.acquire()) {
				ret = mProFinal.Mini_ocr_id_mid(dwPathLen, szPicPath, szDataLen, szData);
				Interface.release();
			}
		} catch (Exception e) {
			e.printStackTrace();
			ret = -1;
			Interface.release();
		}
		return ret;
	}
	
	/**
	 * 拍照和识别
	 * @param dwPathLen 图片传输路径长度
	 * @param szPicPath 图片传输路径
	 * @param szDataLen 数据长度
	 * @param szData 数据包
	 * @return
	 */
	public int Mini_take_and_ocr(short dwPathLen, byte[] szPicPath, short[] szDataLen, byte[] szData){
		// One guarded call to Mini_take_and_ocr_mid; no separate Mini_take_picture call is made
		// here.
		int ret = -1;
		try {
			if (mInitok == 1 && Interface.acquire()) {
				ret = mProFinal.Mini_take_and_ocr_mid(dwPathLen, szPicPath, szDataLen, szData);
				Interface.release();
			}
		} catch (Exception e) {
			e.printStackTrace();
			ret = -1;
			Interface.release();
		}
		return ret;
	}


	/**
	 * Makes a single call, ProFinal.Mini_idcard_read, under the same mInitok and lock guard as the
	 * other commands.
	 */
	public int Mini_take_and_read_certificate(short[] szDataLen, byte[] szData)
	{
		int ret = -1;
		try {
			if (mInitok == 1 && Interface.acquire()) {
				ret = mProFinal.Mini_idcard_read(szDataLen, szData);
				Interface.release();
			}
		} catch (Exception e) {
			e.printStackTrace();
			ret = -1;
			Interface.release();
		}
		return ret;
	}

}
