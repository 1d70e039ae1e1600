/*
 * Holds the protocol, card and printer status codes as int constants, along with process-wide
 * mutable state: the PSAM id, a verify flag, a printer string list and one shared PSAM information
 * object. copyPsamInfo fills one information object from another, field by field, with fixed
 * element counts.
 */
package com.pelvobex.bluetooth;

import java.util.ArrayList;

import slam.ajni.Psam_information_cls;

/**
 * 关于蓝牙接口的基本定义
 * 
 */
public class Def {

	/**
	 * Zero is success. The negative codes from -1 to -6 name framing, length, CRC and command
	 * failures, and the positive codes from 0x31 report card conditions.
	 */
	public static final int PROTOCOL_ERR_NONE = 0;

	public static final int PROTOCOL_ERR_FAIL = -1;// 失败
	public static final int PROTOCOL_ERR_HEADER = -2;// 包头
	public static final int PROTOCOL_ERR_ENDER = -3;// 包尾

	public static final int PROTOCOL_ERR_LENGTH = -4;// 包长度
	public static final int PROTOCOL_ERR_CRC = -5;// crc校验错误
	public static final int PROTOCOL_ERR_CMD = -6;// 命令码

	/**
	 * These values are not declared in numeric order: 0x35 is declared after 0x37.
	 */
	public static final int PROTOCOL_ERR_NO_CARD = 0x31;// 接触卡不在位

	public static final int PROTOCOL_ERR_RESET = 0x32;// 接触卡上电或非接上电失败
	public static final int PROTOCOL_ERR_VOL_MODE = 0x33;// 加密卡
	public static final int PROTOCOL_ERR_APDU = 0x34;// apdu命令
	public static final int PROTOCOL_ERR_TS = 0x36;// 接触卡没有TS位
	public static final int PROTOCOL_ERR_INS = 0x37;// 接触卡需要提取指令
	public static final int PROTOCOL_ERR_START = 0x35;// 定频命令字错误
	public static final int PROTOCOL_ERR_END = 0x38;// 除颤命令字错误
	public static final int PROTOCOL_ERR_PARITY = 0x39;// 除颤参数错误

	public static final int STX_MISPOS = 0x04;// 通讯错误
	public static final int ETX_MISPOS = 0x06;// 通讯错误
	public static final int PRINTER_STR = 0x01;// 打印字符串
	public static final int PRINTER_IMAGE = 0x02;// 打印图片
	public static final int PRINTER_BLANK_LINE = 0x00;// 打印空白行

	/**
	 * The printer status codes run from 0x61 to 0x69, plus 0x6F. 0x66 and 0x67 are declared after
	 * 0x69.
	 */
	public static final int PRINTER_PARAM_ILLEGAL = 0x61;// 参数错误
	public static final int PRINTER_NOPAPER = 0x62;// 缺纸
	public static final int PRINTER_POWERDOWN = 0x63;// 掉电
	public static final int PRINTER_TEMPOVER = 0x64;// 过温
	public static final int PRINTER_MOTOFAIL = 0x65;// 步进电机错误
	public static final int PRINTER_BUFFER_OVERFLOW = 0x68;// 看参数缓冲是否出错(打印内容长度过长)
	public static final int PRINTER_FORMAT_ILLEGAL = 0x69;// 格式化失败
	public static final int PRINTER_BUSY = 0x66;// 忙
	public static final int PRINTER_TIMEROVER = 0x67;// 超时
	public static final int PRINTER_ERR_UNKNOWN = 0x6F;// 未知错误
	public static final int PRINTER_HEADER_SET_HIGH = 0x11;// 设置打印头高度
	public static final int PRINTER_HEADER_STR_BUF = 0x12;// 打印缓冲

	
	
	//位图函数一块字库所需要打印的位图的大小
	public static final int BITMAP_ONE_BLOCK_LEN = 3840;
	//传入的位图数据存储buf
	public static final ArrayList<String> gProPrintList = new ArrayList<String>();
	
	
	/**
	 * Starts null, so readers must check it before use.
	 */
	public static byte[] gProPsamID = null;
	public static boolean gProPsamVerifyOk = false;
	/**
	 * Created once when the class loads, so every user shares and mutates this same instance.
	 */
	public static Psam_information_cls gProPsamInfo = new Psam_information_cls();
	
	/**
	 * Scalars are assigned and arrays are copied element by element into dest's own arrays. Every
	 * dest and src array must be non-null and at least as long as its count, otherwise
	 * System.arraycopy throws, and the fields copied before that point stay changed.
	 */
	public static void copyPsamInfo(Psam_information_cls src, Psam_information_cls dest){
		
		dest.type = src.type;
		
		// For example, FSK_tel copies elements 0 to 20, which is 21 in total.
		System.arraycopy(src.FSK_tel, 0, dest.FSK_tel, 0, 21);
		System.arraycopy(src.FSK_tel_bak, 0, dest.FSK_tel_bak, 0, 21);
		System.arraycopy(src.apn, 0, dest.apn, 0, 31);
		System.arraycopy(src.user, 0, dest.user, 0, 31);
		System.arraycopy(src.password, 0, dest.password, 0, 31);
		System.arraycopy(src.SMSC, 0, dest.SMSC, 0, 21);
		System.arraycopy(src.SMSC_bak, 0, dest.SMSC_bak, 0, 21);
		System.arraycopy(src.master_ip, 0, dest.master_ip, 0, 4);
		
		dest.master_sendport = src.master_sendport;
		dest.master_recvport = src.master_recvport;

		
		System.arraycopy(src.master_ip_bak, 0, dest.master_ip_bak, 0, 4);
		
		dest.master_sendport_bak = src.master_sendport_bak;
		dest.master_recvport_bak = src.master_recvport_bak;

		System.arraycopy(src.upgrade_ip, 0, dest.upgrade_ip, 0, 4);
		
		dest.upgrade_sendport = src.upgrade_sendport;
		dest.upgrade_recvport = src.upgrade_recvport;

		
		System.arraycopy(src.upgrade_ipbak, 0, dest.upgrade_ipbak, 0, 4);
		
		dest.upgrade_sendport_bak = src.upgrade_sendport_bak;						//!< 升级端口号
		dest.upgrade_recvport_bak = src.upgrade_recvport_bak;						//!< 升级端口号
		
		
		System.arraycopy(src.binding_no, 0, dest.binding_no, 0, 21);
		
		System.arraycopy(src.service_id, 0, dest.service_id, 0, 16);
		// service_addr and user_addr are the largest copies, at 256 elements each.
		System.arraycopy(src.service_addr, 0, dest.service_addr, 0, 256);
		System.arraycopy(src.agent_name, 0, dest.agent_name, 0, 31);
		System.arraycopy(src.service_name, 0, dest.service_name, 0, 51);
		System.arraycopy(src.service_tel, 0, dest.service_tel, 0, 21);
		System.arraycopy(src.user_tel, 0, dest.user_tel, 0, 21);
		System.arraycopy(src.user_addr, 0, dest.user_addr, 0, 256);
		System.arraycopy(src.psam_id, 0, dest.psam_id, 0, 17);

		
		System.arraycopy(src.date, 0, dest.date, 0, 8);
		System.arraycopy(src.modify_date, 0, dest.modify_date, 0, 7);
		System.arraycopy(src.modify_name, 0, dest.modify_name, 0, 10);	
		System.arraycopy(src.modify_txt, 0, dest.modify_txt, 0, 20);
		System.arraycopy(src.version, 0, dest.version, 0, 2);

		
		return ;
	}
	
	
	
	
}
