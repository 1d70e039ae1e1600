/*
 * Wraps an SRBluetoothCardReader for ID-card reading and SIM writing over Bluetooth. The
 * constructor builds the reader from the given Handler and Context plus fixed account, password
 * and app-key strings. openBlueConnect registers a device address, read starts a card read on a
 * background thread, and the other methods forward to the reader and return its results unchanged.
 */
package com.pelvobex.bluetooth;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.renletro.icardreader.model.IDReadCardInfo;

import sunrise.bluetooth.SRBluetoothCardReader;

public class BlueReaderHelper {
	private Context context;
	private SRBluetoothCardReader bluecardreader;
	/**
	 * 構造函數
	 */
	public BlueReaderHelper(Context context, Handler handle) {
		this.context = context;
		bluecardreader = new SRBluetoothCardReader(handle, context,
				"ACCOUNT_PLACEHOLDER", "PASSWORD_PLACEHOLDER","APP_KEY_PLACEHOLDER");
	}

	/**
	 *在新线程中读卡
	 */
    public void read(){
    	// Each call starts a new thread and returns at once; read() itself reports no result.
    	new Thread() {
			public void run() {
				bluecardreader.readCardWithoutDecrypt();
	        	
			}
		}.start();
    	
    }
    
    /**
     * 打開藍牙连接
     */
    public boolean openBlueConnect(String bluetoothAddress){
    	// Returns registerBlueCard's result as is; it is logged with an empty tag.
    	boolean isOk = bluecardreader.registerBlueCard(bluetoothAddress);
    	Log.v("", "isOk :" + isOk);
		return isOk;
    }
    
    /**
     * 关闭藍牙连接
     */
    public void closeBlueConnect(){
    	
    	bluecardreader.closedReader();
    	Log.e("blue", "close blue");
    }

    /**
     * 设置服务器地址和端口
     */
    
	public void setServerAddress(String server_address,int server_port){
    	bluecardreader.setTheServer(server_address, server_port);
    }
    
	public IDReadCardInfo readCardInfo(){
		IDReadCardInfo idcard;
    	idcard = bluecardreader.readCardInfo();
    	
		return idcard;
    	
    }
    
	 public String writeScaleCard(String option, String iccid, String imsi, String number){
	    	
	    	return bluecardreader.writeScaleCard(option, iccid, imsi, number);
	    }
	    
	    public int writeIMSI(String imsi){
	    	return bluecardreader.writeIMSI(imsi);
	    }
	    
	    public int writeSMS(String MSGNumber, String number){
	    	// Only the length of number is used, cast to a byte: an 11-character number sends 11,
	    	// while lengths over 127 wrap to negative values. The digits written come from
	    	// MSGNumber.
	    	return bluecardreader.writeMSGNumber(MSGNumber, (byte)number.length());
	    }

}
