package com.pelvobex.clientlib.peripheral;

import com.pelvobex.SYDReader.Interface;
import com.pelvobex.bluetooth.BluetoothClient;
import com.pelvobex.bluetooth.SYDBlueReaderHelper;

import slam.ajni.Psam_information_cls;

/**
 * Same interface as DeviceBluetooth, but forwarding to an SYDBlueReaderHelper supplied through
 * setBluetoothHlep. Forwarding methods return -1 until a helper is set.
 */
public class DeviceBluetoothNew {

	/**
	 * This eagerly created instance is returned by getInstance. The implicit constructor is still
	 * public, so other instances can exist.
	 */
	static DeviceBluetoothNew helper = new DeviceBluetoothNew();
	
	public static DeviceBluetoothNew getInstance(){
		return helper;
	}
	
	
	SYDBlueReaderHelper readerHelper = null;
	 
	
	/**
	 * Replaces any earlier helper. Passing null makes the forwarding methods return -1 again.
	 */
	public void setBluetoothHlep(SYDBlueReaderHelper help){
		this.readerHelper = help;
	}
	
	
	// 密钥数据，使用前需替换为实际密钥
	public final byte[] CaraKey = new byte[] { (byte) 0x00, (byte) 0x00,
			(byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00,
			(byte) 0x00 };
	public final byte[] AppKey = new byte[] { (byte) 0x00, (byte) 0x00,
			(byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00,
			(byte) 0x00 };
	public boolean mIsLinkBlueToothSuccess = false;
	public BluetoothClient mBluetoothClient = new BluetoothClient();


	/**
	 * 读设备日志开关
	 * 
	 * @param szLogSw
	 *            0-关闭日志 1-打开日志
	 * @return 1 - 成功,其他-失败
	 */
	public int Mini_log_switch(byte szLogSw) {
		return 1;
	}

	/**
	 * 
	 * @param iTimeout
	 *            等待读卡或输密码超时时间 ,最大为255 (秒)
	 * @return 1-成功
	 */
	public int Mini_wait_timeout_set(int iTimeout) {
		return 1;
	}

	/**
	 * 读取厂商编号
	 * 
	 * @param szMcode
	 * @return 1 -读取成功
	 */
	public int Mini_manufacturers_get(byte[] szMcode) {
		return 1;
	}




	/**
	 * 钱箱接口，low为不给电，high为伪高，high1为真高
	 * 
	 * @param szOn1Off0
	 *            1-打开 0-关闭
	 * @param szVoltageType
	 *            0-low;1-high; 2-high1(真高)
	 * @return 1 -成功
	 */
	public int Mini_cashbox_switch(byte szOn1Off0, byte szVoltageType) {
		return -1;
	}

	/**
	 * SAM卡上电
	 * 
	 * @param szSlotIdx
	 *            =1PSAM
	 *            =2 PSAM2
	 *            =其它 模拟SIM卡
	 * @param szVolType
	 *            =0 1.8v嗯
	 *            =1 3v
	 *            =2 5v
	 * @param nAtrLen
	 * @param szAtr
	 * @return =1 设置sam卡成功 其它失败
	 */

    public int Mini_psam_pwrup(byte szSlotIdx, byte szVolType, short[] nAtrLen, byte[] szAtr) {
        return -1;
    }

	/**
	 * SAM卡下电
	 * 
	 * @param szSlotIdx
	 *            =1PSAM
	 *            =2 PSAM2
	 *            =其它 模拟SIM卡 关闭gps
	 */
	public int Mini_psam_pwrdown(byte szSlotIdx) {
		return -1;
	}



	/**
	 * 发送apdu命令
	 * 
	 * @param szApdu
	 * @param nApduLen
	 *            apdu命令长度=szApdu.Length
	 * @param szSlotIdx
	 *            卡槽索引
	 *            =1 PSAM
	 *            =2 PSAM2
	 *            =其它 模拟SIM卡
	 * @param szAck
	 * @param nAckLen
	 *            应答返回的数据长度=szAck.Length
	 * @return =1 设置sam卡成功 其它失败
	 */
	
	public int Mini_psam_apdu(byte[] szApdu, char nApduLen, byte szSlotIdx,
			byte[] szAck, char[] nAckLen) {
		return -1;
	}
	/**
	 * PSAM卡情况获取
	 * 
	 * @param szPsaminformation
	 *            psam卡情况
	 * @param szSlotIdx
	 *            =1PSAM
	 *            =2 PSAM2
	 *            =其它 模拟SIM卡
	 * @param szMasterKey
	 * @param szAppKey
	 * @return = 1操作成功 其它失败
	 */
	
	public int Mini_psam_information_get(Psam_information_cls szPsaminformation,
			byte szSlotIdx, byte[] szMasterKey, byte[] szAppKey) {
		return -1;
	}
	
	/**
	 * 加密导出
	 * @param szDesData
	 *            待加密数据
	 * @param szDesLen
	 *            数据长度(必须是8或16字节，否则返回失败)
	 * @param szSlotIdx
	 *            Slots定义
	 *            1：PSAM1
	 *            2：PSAM2
	 *            3：SIM卡
	 * @param szMasterKey
	 *            0-7 秘钥内容
	 *            8-15 秘钥索引
	 * @param szDesType
	 *            0：DES
	 *            1：3DES
	 * @param szDesOut 输出数据
	 */
	public int Mini_psam_des_encrypt(byte[] szDesData, byte szDesLen,
			byte szSlotIdx, byte[] szMasterKey, byte szDesType, byte[] szDesOut) {
		// The helper's result is passed through; -1 comes back only when no helper is set.
		if(readerHelper != null){
			return readerHelper.Mini_psam_des_encrypt_mid(szDesData, szDesLen,
				szSlotIdx, szMasterKey, szDesType, szDesOut);
		}
		return -1;
	}
    

	
	


	/**
	 * 获取本设备psam卡号信息
	 * 
	 * @param szSlotIdx
	 *            =1PSAM
	 *            =2 PSAM2
	 *            =其它 模拟SIM卡
	 * @param szMasterKey
	 *            0-7 秘钥内容 8-15 秘钥索引
	 * @param szCardNo
	 * @param szValidDate
	 * @return= 1操作成功 其他失败
	 */
	
	public int Mini_psam_id_get(byte szSlotIdx, byte[] szMasterKey,
			byte[] szCardNo, byte[] szValidDate) {
		if(readerHelper != null){
			// Needs a helper; without one this returns -1 and the output arrays stay untouched.
			return readerHelper.Mini_psam_id_get_mid(szSlotIdx, szMasterKey, szCardNo,
					szValidDate);
		}
		return -1;
	}
	

	
	

	/**
	 * 
	 * @param szPin
	 *            8个字节
	 * @param szPinLen
	 *            pin的长度
	 * @param szLeftTime
	 *            当前输入时，剩下能够输入次数
	 * @param szSlotIdx
	 *            PSAM slot定义
	 * @param szMasterKey
	 *            0-7 秘钥内容 8-15 秘钥索引
	 * @return =1表示密码成功 0表示密码错误 other 失败
	 */
	public int Mini_psam_poweron_password_vef(byte[] szPin, byte szPinLen,
                                              byte[] szLeftTime, byte szSlotIdx, byte[] szMasterKey) {

		return -1;
	}

	
	/**
	 * PUK，PIN修改
	 * 
	 * @param szOldPin
	 *            需要比较的PIN，或者需要比较的PUK
	 * @param szOldPinLen
	 *            需要比较的PIN ，或者需要比较的PUK长度
	 * @param szNewPin
	 *            新密码或者新PIN
	 * @param szNewPinLen
	 *            新密码或者新PIN长度
	 * @param szLeftTime
	 *            比较剩余的次数
	 * @param szSlotIdx
	 *            sam卡槽索引
	 * @param szMasterKey
	 *            0-7 秘钥内容 8-15 秘钥索引
	 * @return =1表示成功 0表示失败
	 */
	
	public int Mini_psam_poweron_password_modify(byte[] szOldPin,
			byte szOldPinLen, byte[] szNewPin, byte szNewPinLen,
			byte[] szLeftTime, byte szSlotIdx, byte[] szMasterKey) {
		
		if (readerHelper != null)
			return readerHelper.Mini_psam_poweron_password_modify_mid(szOldPin,
					szOldPinLen, szNewPin, szNewPinLen, szLeftTime, szSlotIdx,
					szMasterKey);
		return -1;
	}

	
	/**
	 * 获取通讯卡iccid
	 * 
	 * @param szIccid
	 * @param szIccidLen
	 */
	
	public int Mini_sim_iccid_get(byte[] szIccid, byte[] szIccidLen) {
		if (readerHelper != null) {
			return readerHelper.Mini_sim_iccid_get_mid(szIccid, szIccidLen);
		}
		return -1;
	}
	
	
	

	/**
	 * 不可重复写入SIMBlank卡检查
	 * 
	 * @param szSimType
	 *            0-2G 卡 1-3g 卡 2-gsm卡
	 * @param szCheckRes
	 *            0-不是空卡 1-空卡
	 * @param szImsi1
	 *            不是空卡的情况下，存放的卡的imsi1
	 * @param szImsi1Len
	 *            imsi1的长度
	 * @param szImsi2
	 *            不是空卡的情况下，存放的卡的imsi2
	 * @param szImsi2Len
	 *            imsi2的长度
	 * @return =1查询成功 其它失败
	 */
	
	public int Mini_sim_blank_check(byte szSimType, byte[] szCheckRes,
			byte[] szImsi1, byte[] szImsi1Len, byte[] szImsi2, byte[] szImsi2Len) {
		
		if (readerHelper != null) {
			return readerHelper.Mini_sim_blank_check_mid(szSimType, szCheckRes,
					szImsi1, szImsi1Len, szImsi2, szImsi2Len);
		}
		return -1;
	}


	/**
	 * 不可重复写入SIMimsi写操作
	 * 
	 * @param szImsi1
	 * @param szImsi2
	 * @return =1表示成功 other 失败
	 */
	
	public int Mini_sim_imsi_write(byte[] szImsi1, byte[] szImsi2) {
		if (readerHelper != null)
			return readerHelper.Mini_sim_imsi_write_mid(szImsi1, szImsi2);
		return -1;
	}
	
	
	/**
	 * 写入短信中心号码，握手成功后才执行
	 */

	
	public int Mini_sim_smsc_write(byte[] szSmsc) {

		// A handshake runs before every SMSC write. Any handshake result other than 1 skips the
		// write and returns -1.
		if (readerHelper != null
				&& readerHelper.Mini_handshake_mid() == 1) {
			return readerHelper.Mini_sim_smsc_write_mid(szSmsc);
		}
		return -1;

	}
	
	 /**
	  * Cuts at the first NUL character (char code 0), so "AB\0\0" becomes "AB". A string without
	  * NUL is returned as is, and null throws.
	  */
	 public static String GetSubString(String x) {
         int nIndex = x.indexOf(0);
         if (nIndex != -1)
             return x.substring(0, nIndex);
         return x;
	 }
	 
	/**
	 * 读取卡片类型 SIMBlank卡检查
	 * 
	 * @param szSimType
	 *            SIM卡类型
	 * @return int 1代表蓝卡，2代表白卡，(-1表示错误)
	 */
	 
	 
	public int isWhiteCard(byte szSimType)
	{
		// Fixed buffers hold 48 bytes per IMSI and one byte for each length and for the check
		// result.
		byte[] szImsi2G = new byte[48];
		byte[] szImsi2GLen = new byte[1];
		byte[] szImsi3G = new byte[48];
		byte[] szImsi3GLen = new byte[1];
		byte[] szCheckOut = new byte[1];
		

		
		int nSimStatus = -1;
		
		try {
			// The helper is called here without a null check. With no helper set, the
			// NullPointerException is caught below, the interface is released and -1 is returned.
			if (true == Interface.acquire()) {

				// 返回结果为1表示检测成功，其它为失败。
				if (1 == readerHelper.Mini_sim_blank_check_mid(szSimType, szCheckOut,
						szImsi2GLen, szImsi2G, szImsi3GLen, szImsi3G)) {
					// Byte 0 of the result then selects 1 or 2.
					if (szCheckOut[0] == 0) {
						// 返回值为0表示是蓝卡
						nSimStatus = 1;
					} else {
						// 返回值为1表示是白卡
						nSimStatus = 2;
					}
				}
				// Released after the check whether or not it succeeded.
				Interface.release();
			}
		} catch (Exception e) {
			nSimStatus = -1;
			Interface.release();
			e.printStackTrace();
		}
		return nSimStatus;
	}
	public String readIccid() {
		// new String decodes this 21-byte buffer with the platform default charset, and the result
		// is cut at the first NUL.
		byte[] szIccid = new byte[21];
		byte[] szIccidLen = new byte[1];
		String iccid = null;

		try {
			// Returns null when acquire fails, when the call does not return 1, when no helper is
			// set, or when any other exception occurs.
			if (true == Interface.acquire()) {

				// 返回结果为1表示操作成功。
				if (1 == readerHelper.Mini_sim_iccid_get_mid(szIccidLen, szIccid)) {

					iccid = GetSubString(new String(szIccid));

					Interface.release();

				}
				else
				{
					Interface.release();
				}

			}
		} catch (Exception e) {
			iccid = null;
			Interface.release();
			e.printStackTrace();
		}
		return iccid;
	}

	public boolean writeSimImsi(String imsi) {

		// The same IMSI bytes are sent as both imsi1 and imsi2. Success only when the write
		// returns 1; a missing helper ends in the catch and gives false.
		boolean isSuccess = false;
		try {
			if (true == Interface.acquire()) {

				// 返回结果为1表示操作成功。
				int ret = readerHelper.Mini_sim_imsi_write_mid(imsi.getBytes(), imsi.getBytes());
				if (ret == 1) {
					Interface.release();
					isSuccess = true;
				}
				else
				{
					Interface.release();
				}
			}

		} catch (Exception e) {
			Interface.release();
			e.printStackTrace();
		}
		return isSuccess;
	}

	public boolean writeSimSmsc(String smsc) {
		boolean isSuccess = false;
		// The number is sent with a "+86" prefix, so "123" becomes "+86123".
		byte[] szSmsc = ( "+86" + smsc ).getBytes();
		
		try {
			if (true == Interface.acquire()) {

				// 返回结果为1表示操作成功。

				int ret = readerHelper.Mini_sim_smsc_write_mid(szSmsc);

				// This path calls the helper's SMSC write directly, without the handshake step
				// that Mini_sim_smsc_write performs. Only a result of 1 reports success.
				if (ret == 1) {
					Interface.release();
					isSuccess = true;
				}
				else
				{
					Interface.release();
				}
			}
			

		} catch (Exception e) {
			Interface.release();
			e.printStackTrace();
		}
		return isSuccess;
	}
	 
}
