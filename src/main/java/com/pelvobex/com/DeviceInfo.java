/*
 * Parses a fixed-layout device record into a getter-only value object, and converts an id string
 * for Commen.str2bcdhfirst. getDeviceInfo slices the array at fixed offsets, right-aligns the id
 * and decodes the text fields as GB2312 before calling the constructor.
 */
package com.pelvobex.com;

import android.text.TextUtils;

import com.pelvobex.bluetooth.Commen;
import com.pelvobex.SYDReader.Logger;

/**
 * 获取设备信息
 * 
 */
public class DeviceInfo {

	private byte[] deviceId;
	private byte factoryNo;
	private byte useFlg;
	private String deviceType;
	private String softVersion;
	private String hardwareVersion;
	
	public DeviceInfo(byte[] deviceId,byte factoryNo,byte useFlg
			,String deviceType,String softVersion,String hardwareVersion){
		// Takes exactly the first 16 bytes; a shorter array throws.
		this.deviceId = new byte[16];
		System.arraycopy(deviceId, 0, this.deviceId, 0, 16);
		this.factoryNo = factoryNo;
		this.useFlg = useFlg;
		this.deviceType = deviceType;
		this.softVersion = softVersion;
		this.hardwareVersion = hardwareVersion;
	}

	/**
	 * 获得设备Id
	 * 
	 * @return
	 */
	public byte[] getDeviceId() {
		return deviceId;
	}

	/**
	 * 获得厂商代码
	 * 
	 * @return
	 */
	public byte getFactoryNo() {
		return factoryNo;
	}

	/**
	 * 获得设备ID使用状况
	 * 
	 * @return
	 */
	public byte getUseFlg() {
		return useFlg;
	}

	/**
	 * 获得设备类型
	 * 
	 * @return
	 */
	public String getDeviceType() {
		return deviceType;
	}

	/**
	 * 获得软件版本
	 * 
	 * @return
	 */
	public String getSoftVersion() {
		return softVersion;
	}

	/**
	 * 获得硬件版本
	 * 
	 * @return
	 */
	public String getHardwareVersion() {
		return hardwareVersion;
	}
	
	/**
	 * Needs 118 bytes: id 0-15, factory code 16, use flag 17, type 18-37, soft version 38-77,
	 * hardware version 78-117. Short input or a bad charset is caught and yields null.
	 */
	public static DeviceInfo getDeviceInfo(byte[] deviceInfoData){
		DeviceInfo info = null;
		try{
			DeviceInfo info2=null;
			
			byte[] dfdeviceId = new byte[16];
			byte[] temp = new byte[16];
			for(int i = 15; i > 0; i--){
				dfdeviceId[i] = 0x00;
				temp[i]=0x00;
			}
			
			System.arraycopy(deviceInfoData, 0, dfdeviceId, 0, 16);
			
			// count is 1 plus the number of trailing zero bytes in positions 15 down to 1.
			// Example: bytes 13-15 zero give count 4, so 13 bytes land at temp[3..15] behind three
			// zeros.
			int count = 1;
			for(int i = 15 ; i > 0 ; i--){
				if (dfdeviceId[i] == 0){
					count++;
				}else{
					break;
				}
			}
			
			// 去掉尾部的0并右对齐
			System.arraycopy(dfdeviceId, 0, temp, count-1, 17-count);
			Logger.info("DeviceInfo", "设备id :");
			Commen.printhax(temp,16,"DeviceInfo",'e');
			
			byte factoryNo = deviceInfoData[16];
			byte useFlg = deviceInfoData[17];
			
			byte[] bDeviceType = new byte[20];
			System.arraycopy(deviceInfoData, 18, bDeviceType, 0, 20);
			// trim also strips NUL padding, since it removes every char up to a space.
			String deviceType = new String(bDeviceType,"GB2312").trim();
			
			byte[] bSoftVersion = new byte[40];
			System.arraycopy(deviceInfoData, 38, bSoftVersion, 0, 40);
			String softVersion = new String(bSoftVersion,"GB2312").trim();
			
			byte[] bHardWareVersion = new byte[40];
			System.arraycopy(deviceInfoData, 78, bHardWareVersion, 0, 40);
			String hardwareVersion = new String(bHardWareVersion,"GB2312").trim();
			
			info2 = new DeviceInfo(temp,factoryNo,useFlg,deviceType,softVersion,hardwareVersion);
			info = info2;
		}catch (Exception e) {
			e.printStackTrace();
		}
		return info;
	}
	
	/**
	 * 转设备id为16个字节
	 * @param devicelId
	 * @return
	 */
	public static byte[] develop_to_16byte(String devicelId){
		// Null or empty input returns null; shorter ids are right-padded with '0', e.g. "1234"
		// becomes "1234000000000000", and longer ones are cut to 16 characters.
		byte[] deviceIdBcd = null;
		if(TextUtils.isEmpty(devicelId)){
			deviceIdBcd=null;
		}else if(devicelId.length()<16){
			StringBuffer buffer = new StringBuffer();
			buffer.append(devicelId);
			for(int i=0;i<(16-devicelId.length());i++)
				buffer.append("0");
			deviceIdBcd=Commen.str2bcdhfirst(buffer.toString().getBytes());
		}else{ deviceIdBcd=Commen.str2bcdhfirst(devicelId.substring(0,16).getBytes());}
		return deviceIdBcd;
	}
	
}
