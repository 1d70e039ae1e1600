package com.pelvobex.clientlib.peripheral;

import com.pelvobex.SYDReader.Interface;
import com.pelvobex.bluetooth.BlueMethod;
import com.pelvobex.bluetooth.BluetoothClient;

import slam.ajni.Psam_information_cls;

/**
 * Forwards device calls to one BlueMethod. Methods return -1 when that delegate is absent, and
 * otherwise pass the device result through unchanged.
 */
public class DeviceBluetooth {

	/**
	 * This eagerly created instance is returned by getInstance. The implicit constructor is still
	 * public, so other instances can exist.
	 */
	static DeviceBluetooth helper = new DeviceBluetooth();
	
	public static DeviceBluetooth getInstance(){
		return helper;
	}
	/**
	 * The client goes to the BlueMethod only; the public mBluetoothClient field is not changed
	 * here.
	 */
	public void setBluetoothClient(BluetoothClient bluetoothClient){		
		mBlueMethod.setBluetoothClient(bluetoothClient);		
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

	private BlueMethod mBlueMethod = new BlueMethod();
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
	 * 
	 * @return 0xFF 初始化失败 0无卡 1有卡
	 */
	public int Mini_Init() {
		if (mBlueMethod != null)
			return mBlueMethod.Mini_init();
		return -1;
	}

	public int Mini_release() {
		if (mBlueMethod != null)
			return mBlueMethod.Mini_release();

		return -1;
	}

	/**
	 * 握手类型
	 * 
	 * @return =1成功 其他失败
	 */
	public int Mini_handshake() {
		if (mBlueMethod != null)
			return mBlueMethod.Mini_handshake();
		return -1;
	}


	/**
	 * 获取设备版本信息
	 * 
	 * @param szVerType
	 *            =0 设备芯片名称
	 *            =1公版版本
	 *            =2底层应用版本
	 *            =3上层应用版本
	 * @param szVersion
	 *            版本
	 * @param szVersionLen
	 *            版本新长度
	 * @return = 1设备成功 其他失败
	 */
	public int Mini_version_get(byte szVerType, byte[] szVersion,
								int[] szVersionLen) {
		// Stays -1 when there is no delegate.
		int nRet=-1;
		if (null != mBlueMethod) {
			nRet = mBlueMethod.Mini_version_get(szVerType, szVersion,szVersionLen);
		} else {
			System.out.println("mBlueMethod is null");
		}

		return nRet;
	}

	/**
	 * 
	 * @param szBatType
	 *            = 1 干电池
	 *            =2 锂电池
	 * @param szBatVoltage
	 *            电压单位为mv
	 * @return = 1成功 其它失败
	 */
	public int Mini_battery_detect(byte[] szBatType, int[] szBatVoltage) {
		if (mBlueMethod != null)
			return mBlueMethod.Mini_battery_detect(szBatType, szBatVoltage);
		return -1;
	}
	
	/**
	 * 蜂鸣器开关
	 * 
	 * @param szBuzzerSw
	 *            1-开 0-关
	 * @return = 1设备成功 其他失败
	 */
	public int Mini_buzzer_switch(byte szBuzzerSw) {
		if (mBlueMethod != null)
			return mBlueMethod.Mini_buzzer_switch(szBuzzerSw);
		return -1;
	}

	/**
	 * LED开关
	 * 
	 * @param szLedType
	 *            =1 模拟卡
	 *            =2 操作SAM卡
	 * @param szLedSw
	 *            1-开 0-关
	 * @return 1 - 成功,其他-失败
	 */
	public int Mini_led_switch(byte szLedType, byte szLedSw) {
		if (mBlueMethod != null)
			return mBlueMethod.Mini_led_switch(szLedType, szLedSw);
		return -1;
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
	 * SLOTS检测
	 * 
	 * @return 0xff-表示失败
	 */
	public int Mini_psam_Detect() {
		
		if (mBlueMethod != null)
			return mBlueMethod.Mini_psam_detect();
		return -1;
	}


	/**
	 * SAM卡slot选择
	 * 
	 * @param szSlotIdx
	 *            slots定义
	 *            =1PSAM
	 *            =2 PSAM2
	 *            =其它 模拟SIM卡
	 * @return =1 设置sam卡成功 其它失败
	 */
	public int Mini_psam_slotidx_sel(byte szSlotIdx) {
		if (mBlueMethod != null)
			return mBlueMethod.Mini_psam_slotidx_sel(szSlotIdx);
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
		if (mBlueMethod != null)
			return mBlueMethod.Mini_psam_apdu(szApdu, nApduLen, szSlotIdx, szAck,
					nAckLen);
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
		
		if(mBlueMethod != null){
			return mBlueMethod.Mini_psam_information_get(szPsaminformation, szSlotIdx, szMasterKey, szAppKey);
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
		if(mBlueMethod != null){
			return mBlueMethod.Mini_psam_id_get(szSlotIdx, szMasterKey, szCardNo,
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

		if (mBlueMethod != null)
			return mBlueMethod.Mini_psam_poweron_password_vef(szPin, szPinLen,
					szLeftTime, szSlotIdx, szMasterKey);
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
		
		if (mBlueMethod != null)
			return mBlueMethod.Mini_psam_poweron_password_modify(szOldPin,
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
		if (mBlueMethod != null) {
			return mBlueMethod.Mini_sim_iccid_get(szIccid, szIccidLen);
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
		
		if (mBlueMethod != null) {
			return mBlueMethod.Mini_sim_blank_check(szSimType, szCheckRes,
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
		if (mBlueMethod != null)
			return mBlueMethod.Mini_sim_imsi_write(szImsi1, szImsi2);
		return -1;
	}
	
	
	/**
	 * 写入短信中心号码，握手成功后才执行
	 */

	
	public int Mini_sim_smsc_write(byte[] szSmsc) {

		// A handshake runs before every SMSC write. Any handshake result other than 1 skips the
		// write and returns -1.
		if (mBlueMethod != null
				&& mBlueMethod.Mini_handshake() == 1) {
			return mBlueMethod.Mini_sim_smsc_write(szSmsc);
		}
		return -1;

	}
	
	 /**
	  * indexOf(int) with 0 searches for the NUL character, cutting the text at the first NUL of a
	  * fixed-size device buffer. For example, "AB\0\0" becomes "AB". A string without NUL is
	  * returned as is, and null throws.
	  */
	 public static String GetSubString(String x) {
         int nIndex = x.indexOf(0);
         if (nIndex != -1)
             return x.substring(0, nIndex);
         return x;
	 }
	 
	 /**
	  * 商户名片ocr识别接口
	  * @param dwPathLen
	  * @param szPicPath
	  * @param szDataLen
	  * @param szData
	  */
	 
	 public  int Mini_take_and_ocr(short dwPathLen, byte[] szPicPath, short[] szDataLen, byte[] szData){

		// The OCR call has the same handshake gate as the SMSC write: it runs only after a
		// handshake returning 1.
		if (mBlueMethod != null
				&& mBlueMethod.Mini_handshake() == 1) {
			return mBlueMethod.Mini_take_and_ocr(dwPathLen, szPicPath, szDataLen, szData);
		}
		return -1;
	 }
	 
	 public int Mini_take_and_read_certificate(short[] szDataLen, byte[] szData) {

			// The certificate read also runs only after a handshake returning 1.
			if (mBlueMethod != null
					&& mBlueMethod.Mini_handshake() == 1) {
				return mBlueMethod.Mini_take_and_read_certificate(szDataLen,
						szData);
			}
			return -1;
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
			// Device access is bracketed by Interface.acquire and release. If acquire returns
			// false, nothing runs and -1 is returned.
			if (true == Interface.acquire()) {

				// 返回结果为1表示检测成功，其它为失败。
				if (1 == Mini_sim_blank_check(szSimType, szCheckOut,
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
			// Any exception maps to -1, and the interface is released.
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
			// Returns null when acquire fails, when the call does not return 1, or when an
			// exception occurs.
			if (true == Interface.acquire()) {

				// 返回结果为1表示操作成功。
				if (1 == Mini_sim_iccid_get(szIccidLen, szIccid)) {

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

		// The same IMSI bytes, in the platform default charset, are sent as both imsi1 and imsi2.
		// Success only when the write returns 1.
		boolean isSuccess = false;
		try {
			if (true == Interface.acquire()) {

				// 返回结果为1表示操作成功。
				int ret = Mini_sim_imsi_write(imsi.getBytes(), imsi.getBytes());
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
		// The number is sent with a "+86" prefix, so "123" becomes "+86123". String concatenation
		// turns a null smsc into "+86null".
		byte[] szSmsc = ( "+86" + smsc ).getBytes();
		
		try {
			if (true == Interface.acquire()) {

				// 返回结果为1表示操作成功。

				int ret = Mini_sim_smsc_write(szSmsc);

				// The interface is released on both branches; only a result of 1 reports success.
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
