package com.pelvobex.bluetooth;

public interface InterfacePsam {
	
	/****************
	 * DES 运算类型
	 * 
	 */
	public enum SAM_DES_TYPE {
		SAM_DES_ENCRYPT, SAM_DES_DISENCRYPT,
		SAM_3DES_ENCRYPT, SAM_3DES_DISENCRYPT,
		SAM_OLD_DES_ENCRYPT, SAM_OLD_DES_DISENCRYPT
	};

	/**
	 * Negative values are failures and 0 is success.
	 */
	public final static int DES_LEN_ERROR = -3,
			UNKNOWN_ERROR = -2, APDU_SYS_NULL = -1, APDU_SYS_OK = 0;
	
	/*************************************************************************************************************
	 * 加解密
	 * 
	 */
	public final static byte TDES = 0x00, SDES = 0x01;

	public final static byte EncryptKEY = 0x07;

	public final static byte DecryptKEY = 0x0C;
	/*****************************************
	 * 文件类型
	 * 
	 */
	public final static byte FILETYPE_MF = 0x00, FILETYPE_DF = 0x00, FILETYPE_EF = 0x02;
	/***********************************************************************************************************/
	/**
	 * 卡片类型
	 * 
	 * */
	public final static byte CardTypeSAM = 0x00, CardTypeGSM = (byte) 0xA0;

	public final static byte szMasterKey[] = { 0x00, 0x00, 0x00, 0x00,
			0x00, 0x00, 0x00, 0x00 }, szAppKey[] = { 0x00, 0x00,
			0x00, 0x00, 0x00, 0x00, 0x00, 0x00 };

	/* SW1 */
	/* Command successful => 9000 */
	/* Verification failed => 9860 */
	/* Counter provided by ’X’ (valued from 0 to 15 (exact meaning depending on the command)) => 63Cx */
	/* Command successful; ’Y’ extra data bytes and SW2 further qualify the outcome => 61Y */
	/* Command successful; data delivered by the card to ease the processing of a possible retry => 6CXX */
	/* Error detected by the card => 6xx0 */
	/** Card generates a warning => 62xx or 63xx */
	/** Card generates an error => 64xx, 65xx, 66xx, 9xxx */

	public final static byte SW1SW2[][] = { { (byte) 0x90, 0x00 }, // 0
			{ (byte) 0x61, 0x00 }, // 1
			{ (byte) 0x67, 0x00 }, // 2
			{ (byte) 0x6A, (byte) 0x81 }, // 3
			{ (byte) 0x6A, (byte) 0x82 }, // 4
			{ (byte) 0x6A, (byte) 0x86 }, // 5
			{ (byte) 0x6E, 0x00 }, // 6
			{ (byte) 0x6D, 0x00 }, // 7
			{ (byte) 0x65, (byte) 0x81 }, // 8
			{ (byte) 0x69, 0x01 }, // 9
			{ (byte) 0x69, (byte) 0x81 }, // 10
			{ (byte) 0x69, (byte) 0x82 }, // 11
			{ (byte) 0x69, (byte) 0x83 }, // 12
			{ (byte) 0x69, (byte) 0x84 }, // 13
			{ (byte) 0x69, (byte) 0x85 }, // 14
			{ (byte) 0x69, (byte) 0x88 }, // 15
			{ (byte) 0x6A, (byte) 0x80 }, // 16
			{ (byte) 0x6A, (byte) 0x84 }, // 17
			{ (byte) 0x93, 0x02 }, // 18
			{ (byte) 0x93, 0x03 }, // 19
			{ (byte) 0x94, 0x03 }, // 20
			{ 0x6F, 0x00 }, // 21
			{ 0x6B, 0x00 }, // 22
			{ (byte) 0x6A, (byte) 0x83 }, // 23
			{ (byte) 0x63, (byte) 0xC0 } }; // 24

	/**
	 * Follows the array, so added rows are counted without further change.
	 */
	public final static int SW1SW2_LEN = SW1SW2.length;

}
