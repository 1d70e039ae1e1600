/*
 * Turns each device command into an outgoing frame and hands each received PDU to its matching
 * parser. Every Pack method has ProPack write the command's fields into a scratch PDU buffer. It
 * then passes three code bytes, that PDU and its length to ProMake.servicePacketMake along with
 * the caller's szPacketOut, and stores the returned value in nPacketOutLen[0]. Every Unpack method
 * forwards its arguments to the ProUnpack method with the same code and returns that result
 * unchanged. Results come back through one-element arrays or caller-supplied buffers, since Java
 * has no out parameters. The class keeps no fields, so calls share no state and may be made in any
 * order.
 */
package com.pelvobex.bluetooth;

import slam.ajni.Psam_information_cls;

//对外接口

public class ProInterface {
	/**
	 * The caller must supply nPacketOutLen with at least one element and an szPacketOut large
	 * enough for the frame, because only element 0 is written and the frame is built straight into
	 * the caller's array.
	 */
	public static int Pro_0001_Pack(byte[] szPacketOut,  int[] nPacketOutLen)
	{
		
		
		// Scratch buffer for the command body, fixed at 256 bytes here. pack0001 fills it and
		// reports how many bytes it used through nPduLen[0], which then decides how much of szPdu
		// goes into the frame.
		byte[] szPdu = new byte[256];
		int[] nPduLen = new int[1];
		ProPack.pack0001(szPdu, nPduLen);

		// The three code bytes spell the method's name: Pro_0001 gives 0x00, 0x00, 0x01. In the
		// same way Pro_0201 further down gives 0x00, 0x02, 0x01, and Pro_A001 gives 0x00, 0xA0,
		// 0x01.
		nPacketOutLen[0] = ProMake.servicePacketMake((byte)0x00, (byte)0x00 , (byte)0x01, szPdu, nPduLen[0], szPacketOut);
        // Pack methods return 0 whatever the packer or frame builder did, so the only usable
        // result is the length left in nPacketOutLen[0].
        return 0;
	}
	public static int Pro_0001_Unpack(byte[] szPdu,   int nPduLen)
	{
		// Whatever unpack0001 returns goes back to the caller as is, so status codes are defined
		// by ProUnpack, not here.
		return ProUnpack.unpack0001(szPdu, nPduLen);
	}
	
	public static int Pro_0002_Pack(byte szVerType,
		byte[] szPacketOut,  int[] nPacketOutLen)
	{
		byte[] szPdu = new byte[256];
		int[]  nPduLen = new int[1];

		ProPack.pack0002(szVerType, szPdu, nPduLen);

		nPacketOutLen[0] = ProMake.servicePacketMake((byte)0x00, (byte)0x00, (byte)0x02, szPdu, nPduLen[0], szPacketOut);
		
        return 0;
	}
	/**
	 * szVersion and nVerLen are output holders. They are handed to unpack0002 to receive the
	 * version bytes and their count, so they must be allocated before the call.
	 */
	public static int Pro_0002_Unpack(byte[] szPdu,   int nPduLen, byte[] szVersion,
		   int[] nVerLen)
	{
		return ProUnpack.unpack0002(szPdu, nPduLen, szVersion, nVerLen);
	}
	
	public static int Pro_0005_Pack(byte[] szPacketOut,   int[] nPacketOutLen)
	{
		byte[] szPdu = new byte[256];
		int[]  nPduLen = new int[1];
		ProPack.pack0005(szPdu, nPduLen);
		nPacketOutLen[0] = ProMake.servicePacketMake((byte)0x00, (byte)0x00, (byte)0x05, szPdu, nPduLen[0], szPacketOut);

        return 0;
	}
	/**
	 * The battery value comes back through an int[] named szBatVoltage, and the state through the
	 * byte array szState. Both are passed straight to unpack0005.
	 */
	public static int Pro_0005_Unpack(byte[] szPdu,   int nPduLen,byte[] szState,  int[] szBatVoltage)
	{
		return ProUnpack.unpack0005(szPdu, nPduLen,szState,szBatVoltage);
	}
	
	public static int Pro_0009_Pack(byte[] szPacketOut,   int[] nPacketOutLen)
	{
		byte[] szPdu = new byte[256];
		int[] nPduLen = new int[1];
		ProPack.pack0009(szPdu, nPduLen);
		nPacketOutLen[0] = ProMake.servicePacketMake((byte)0x00, (byte)0x00, (byte)0x09, szPdu, nPduLen[0], szPacketOut);

        return 0;
	}
	public static int Pro_0009_Unpack(byte[] szPdu,   int nPduLen) 
	{
		return ProUnpack.unpack0009(szPdu,nPduLen);
	}
	
	public static int Pro_000A_Pack(byte[] szPacketOut,   int[] nPacketOutLen) 
	{
		byte[] szPdu = new byte[256];
		int[] nPduLen=new int[1];
		ProPack.pack000A(szPdu, nPduLen);
		nPacketOutLen[0] = ProMake.servicePacketMake((byte)0x00, (byte)0x00, (byte)0x0A, szPdu, nPduLen[0], szPacketOut);

        return 0;
	}
	public static int Pro_000A_Unpack(byte[] szPdu,   int nPduLen) 
	{
		return ProUnpack.unpack000A(szPdu,nPduLen);
	}
	
	/**
	 * szLedType and szLedSw are taken as single bytes and passed unchanged to pack0201. The frame
	 * is coded 0x00, 0x02, 0x01.
	 */
	public static int Pro_0201_Pack(byte szLedType,
		 byte szLedSw, byte[] szPacketOut,  int[] nPacketOutLen)
	{
		byte[] szPdu = new byte[256];
		int[]  nPduLen = new int[1];
		ProPack.pack0201(szLedType, szLedSw, szPdu, nPduLen);
		nPacketOutLen[0] = ProMake.servicePacketMake((byte)0x00, (byte)0x02, (byte)0x01, szPdu, nPduLen[0], szPacketOut);

        return 0;
	}
	public static int Pro_0201_Unpack(byte[] szPdu,   int nPduLen)
	{
		return ProUnpack.unpack0201(szPdu,nPduLen);
	}
	
	public static int Pro_0202_Pack(byte szBuzzerSw, byte[] szPacketOut,  int[] nPacketOutLen)
	{
		byte[] szPdu = new byte[256];
		int[]  nPduLen = new int[1];
		ProPack.pack0202(szBuzzerSw, szPdu, nPduLen);

		nPacketOutLen[0] = ProMake.servicePacketMake((byte)0x00, (byte)0x02, (byte)0x02, szPdu, nPduLen[0], szPacketOut);

        return 0;
	
	}
	public static int Pro_0202_Unpack(byte[] szPdu,   int nPduLen)
	{
		return ProUnpack.unpack0202(szPdu,nPduLen);
	}

	public static int Pro_0301_Pack(byte[] szPacketOut,   int[] nPacketOutLen) 
	{
		byte [] szPdu = new byte[256];
		int[] nPduLen=new int[1];
		ProPack.pack0301( szPdu, nPduLen);

		nPacketOutLen[0] = ProMake.servicePacketMake((byte)0x00, (byte)0x03, (byte)0x01, szPdu, nPduLen[0], szPacketOut);

        return 0;
	}
	public static int Pro_0301_Unpack(byte[] szPdu,   int nPduLen) 
	{
		return ProUnpack.unpack0301(szPdu,nPduLen);
	}
	
	/**
	 * szSlotIdx and szVolType go into the PDU through pack0302. The response parser
	 * Pro_0302_Unpack returns szAck plus a length in szRandomLen[0].
	 */
	public static int Pro_0302_Pack(byte szSlotIdx, byte szVolType, byte[] szPacketOut,  int[] nPacketOutLen) 
	{
		byte[] szPdu = new byte[256];
		int[] nPduLen=new int[1];
		ProPack.pack0302(szSlotIdx, szVolType, szPdu, nPduLen);

		nPacketOutLen[0] = ProMake.servicePacketMake((byte)0x00, (byte)0x03, (byte)0x02, szPdu, nPduLen[0], szPacketOut);

        return 0;
	}
	public static int Pro_0302_Unpack(byte[] szPdu,   int nPduLen, byte[] szAck,  int[] szRandomLen)
	{
		return ProUnpack.unpack0302(szPdu,nPduLen,szAck,szRandomLen);
	}
	
	public static int Pro_0303_Pack(byte szSlotIdx, byte[] szPacketOut,  int[] nPacketOutLen) 
	{
		byte []szPdu = new byte[256];
		int[] nPduLen = new int[1];
		ProPack.pack0303( szSlotIdx, szPdu, nPduLen);

		nPacketOutLen[0] = ProMake.servicePacketMake((byte)0x00, (byte)0x03, (byte)0x03, szPdu, nPduLen[0], szPacketOut);

        return 0;
	}
	public static int Pro_0303_Unpack(byte[] szPdu,   int nPduLen)
	{
		return ProUnpack.unpack0303(szPdu,nPduLen);
	}

	/**
	 * The PDU buffer is fixed at 256 bytes whatever nApduLen is. The APDU bytes plus whatever
	 * fields pack0304 adds around them therefore have to fit within 256 bytes.
	 */
	public static int Pro_0304_Pack(byte szSlotIdx, 
		byte[] szApdu,  int nApduLen, byte[] szPacketOut,  int[] nPacketOutLen)
	{
		byte[] szPdu = new byte[256];
		int[] nPduLen=new int[1];

		ProPack.pack0304(szSlotIdx, szApdu, nApduLen, szPdu, nPduLen);

		nPacketOutLen[0] = ProMake.servicePacketMake((byte)0x00, (byte)0x03, (byte)0x04, szPdu, nPduLen[0], szPacketOut);

        return 0;
	
	}
	/**
	 * Uses the same output shape as Pro_0302_Unpack: a byte buffer for the reply and a one-element
	 * int array for a length.
	 */
	public static int Pro_0304_Unpack(byte[] szPdu,   int nPduLen, byte[] szAck,  int [] szRandomLen)
	{
		return ProUnpack.unpack0304(szPdu,nPduLen,szAck,szRandomLen);
	}

	public static int Pro_0305_Pack(byte szSlotIdx, byte[] szMasterKey, byte[] szAppKey,
		byte[] szPacketOut,  int[] nPacketOutLen)
	{
		byte [] szPdu = new byte[256];
		int[] nPduLen = new int[1];

		ProPack.pack0305( szSlotIdx, szMasterKey, szAppKey, szPdu, nPduLen);

		nPacketOutLen[0] = ProMake.servicePacketMake((byte)0x00, (byte)0x03, (byte)0x05, szPdu, nPduLen[0], szPacketOut);

        return 0;
	}
	/**
	 * The caller's Psam_information_cls instance is handed to unpack0305 to receive the parsed
	 * result, so the caller must pass a non-null object.
	 */
	public static int Pro_0305_Unpack(byte[] szPdu,   int nPduLen,Psam_information_cls ppsamInfo)
	{
		return ProUnpack.unpack0305(szPdu,nPduLen,ppsamInfo);
	}

	/**
	 * The number of szDesData bytes to pack is given separately as nDesLen rather than taken from
	 * the array length. The type byte szDesType and the key szMasterKey go in alongside it. The
	 * whole PDU must still fit in 256 bytes.
	 */
	public static int Pro_0306_Pack( byte szSlotIdx,byte[] szMasterKey, byte szDesType,int nDesLen, byte[] szDesData,
		 byte[] szPacketOut,   int[] nPacketOutLen)
	{
		byte [] szPdu = new byte[256];
		int[] nPduLen = new int[1];

		ProPack.pack0306(szSlotIdx,szMasterKey, szDesType, nDesLen, szDesData, szPdu, nPduLen);

		nPacketOutLen[0] = ProMake.servicePacketMake((byte)0x00, (byte)0x03, (byte)0x06, szPdu, nPduLen[0], szPacketOut);

        return 0;
	}
	public static int Pro_0306_Unpack(byte[] szPdu,   int nPduLen, byte[] szDesOut,  int[] szDesOutLen)
	{
		return ProUnpack.unpack0306(szPdu,nPduLen,szDesOut,szDesOutLen);
	}

	public static int Pro_0307_Pack(byte szSlotIdx, byte[] szMasterKey, 
		byte[] szPacketOut,  int[] nPacketOutLen)
	{
		byte [] szPdu = new byte[256];
		int[] nPduLen = new int[1];

		ProPack.pack0307( szSlotIdx, szMasterKey, szPdu, nPduLen);

		nPacketOutLen[0] = ProMake.servicePacketMake((byte)0x00, (byte)0x03, (byte)0x07, szPdu, nPduLen[0], szPacketOut);

        return 0;
	
	}
	public static int Pro_0307_Unpack(byte[] szPdu,   int nPduLen, byte[] szCardNo,
		   byte[] szValidDate)
	{
		return ProUnpack.unpack0307(szPdu,nPduLen,szCardNo,szValidDate);
	}

	/**
	 * Each PIN is given as a length byte plus its array, so pack0308 is told how many bytes of
	 * szOldPin and szNewPin to use.
	 */
	public static int Pro_0308_Pack( 
		 byte szSlotIdx,  byte[] szMasterKey,  byte szOldPinLen,
		byte[] szOldPin,  byte szNewPinLen,  byte[] szNewPin,
		byte[] szPacketOut,   int[] nPacketOutLen)
	{
		byte []szPdu = new byte[256];
		int[] nPduLen = new int[1];

		ProPack.pack0308( szSlotIdx, szMasterKey, szOldPinLen, szOldPin, szNewPinLen,
			szNewPin, szPdu, nPduLen);

		nPacketOutLen[0] = ProMake.servicePacketMake((byte)0x00, (byte)0x03, (byte)0x08, szPdu, nPduLen[0], szPacketOut);

        return 0;
	}
	/**
	 * Dispatches to ProUnpack.unpack0308, the parser that pairs with Pro_0308_Pack above, even
	 * though the method name carries a different code. The result lands in szLeftTimes.
	 */
	public static int Pro_0045_Unpack(byte[] szPdu,   int nPduLen, byte[] szLeftTimes)
	{
		return ProUnpack.unpack0308(szPdu,nPduLen,szLeftTimes);
	}


	public static int Pro_0309_Pack(byte szSlotIdx, 
		byte[] szMasterKey, byte szPinLen, byte[] szPin, byte[] szPacketOut,  int[] nPacketOutLen)
	{
		byte [] szPdu = new byte[256];
		int[] nPduLen = new int[1];

		ProPack.pack0309( szSlotIdx, szMasterKey, szPinLen, szPin, szPdu, nPduLen);

		nPacketOutLen[0] = ProMake.servicePacketMake((byte)0x00, (byte)0x03, (byte)0x09, szPdu, nPduLen[0], szPacketOut);

        return 0;
	}
	/**
	 * Same parser shape as the other slot commands, but fills both the remaining-count buffer
	 * szLeftTimes and the caller's Psam_information_cls object.
	 */
	public static int Pro_0309_Unpack(byte[] szPdu,   int nPduLen,
		byte[] szLeftTimes,Psam_information_cls ppsamInfo)
	{
		return ProUnpack.unpack0309(szPdu,nPduLen,szLeftTimes,ppsamInfo);
	}

	public static int Pro_030A_Pack(byte szSimType, byte[] szPacketOut,  int[] nPacketOutLen)
	{
		byte[] szPdu = new byte[256];
		int[]  nPduLen = new int[1];
		ProPack.pack030A( szSimType, szPdu, nPduLen);

		nPacketOutLen[0] = ProMake.servicePacketMake((byte)0x00, (byte)0x03, (byte)0x0A, szPdu, nPduLen[0], szPacketOut);

        return 0;
	}
	/**
	 * The two IMSI lengths come back as byte arrays beside their data buffers, szImsi1Len with
	 * szImsi1 and szImsi2Len with szImsi2. The caller reads each length before using its data.
	 */
	public static int Pro_030A_Unpack(byte[] szPdu,   int nPduLen, byte[] szCheckRes,
		    byte[] szImsi1Len, byte[] szImsi1,    byte[] szImsi2Len,
		    byte[] szImsi2)
	{
		return ProUnpack.unpack030A(szPdu,nPduLen,szCheckRes,szImsi1Len,szImsi1,szImsi2Len,szImsi2);
	}

	public static int Pro_030B_Pack(
		byte[] szImsi1,  byte[] szImsi2, byte[] szPacketOut,  int[] nPacketOutLen)
	{
		byte [] szPdu = new byte[256];
		int[] nPduLen = new int[1];

		ProPack.pack030B(szImsi1, szImsi2, szPdu, nPduLen);

		nPacketOutLen[0] = ProMake.servicePacketMake((byte)0x00, (byte)0x03, (byte)0x0B, szPdu, nPduLen[0], szPacketOut);

        return 0;
	}
	public static int Pro_030B_Unpack(byte[] szPdu,   int nPduLen)
	{
		return ProUnpack.unpack030B(szPdu,nPduLen);
	}

	public static int Pro_030C_Pack(byte[] szSmsc,
		byte[] szPacketOut,  int[] nPacketOutLen)
	{
		byte []szPdu = new byte[256];
		int[] nPduLen = new int[1];

		ProPack.pack030C(szSmsc, szPdu, nPduLen);

		nPacketOutLen[0] = ProMake.servicePacketMake((byte)0x00, (byte)0x03, (byte)0x0C, szPdu, nPduLen[0], szPacketOut);

        return 0;
	}
	public static int Pro_030C_Unpack(byte[] szPdu,   int nPduLen)
	{
		return ProUnpack.unpack030C(szPdu,nPduLen);
	}

	public static int Pro_030F_Pack(byte[] szPacketOut,   int[] nPacketOutLen) 
	{
		byte[] szPdu = new byte[256];
		int[] nPduLen=new int[1];
		ProPack.pack030F(szPdu, nPduLen);

		nPacketOutLen[0] = ProMake.servicePacketMake((byte)0x00, (byte)0x03, (byte)0x0F, szPdu, nPduLen[0], szPacketOut);

        return 0;
	}
	public static int Pro_030F_Unpack(byte[] szPdu,   int nPduLen,byte[] szCheckRes, byte[] szData)
	{
		return ProUnpack.unpack030F(szPdu,nPduLen,szCheckRes,szData);
	}

	public static int Pro_0A04_Pack(byte[] szPacketOut,   int[] nPacketOutLen)
	{
		byte[] szPdu = new byte[256];
		int[] nPduLen = new int[1];

		ProPack.pack0A04(szPdu, nPduLen);

		nPacketOutLen[0] = ProMake.servicePacketMake((byte)0x00, (byte)0x0A, (byte)0x04, szPdu, nPduLen[0], szPacketOut);

        return 0;
	}
	/**
	 * The data length comes back through a one-element short array rather than an int array,
	 * unlike most parsers above.
	 */
	public static int Pro_0A04_Unpack(byte[] szPdu,   int nPduLen, 
		 short[] szDataLen, byte[] szData) 
	{
		return ProUnpack.unpack0A04( szPdu,nPduLen,szDataLen,szData);
	}

	public static int Pro_A001_Pack(byte szLight, byte szFocus,
		short dwLevelResolution, short dwVerticalResolution, byte[] szPacketOut,  int[] nPacketOutLen)
	{
		byte[] szPdu = new byte[256];
		int[] nPduLen=new int[1];

		ProPack.packA001(szLight, szFocus, dwLevelResolution,
			dwVerticalResolution, szPdu, nPduLen);

		// The middle code byte 0xA0 does not fit a signed Java byte, so the cast is needed. It
		// yields -96, whose bit pattern is still 0xA0 on the wire.
		nPacketOutLen[0] = ProMake.servicePacketMake((byte)0x00, (byte)0xA0, (byte)0x01, szPdu, nPduLen[0], szPacketOut);

        return 0;
	}
	public static int Pro_A001_Unpack(byte[] szPdu,   int nPduLen)
	{
		return ProUnpack.unpackA001(szPdu, nPduLen);
	}

	public static int Pro_A002_Pack(short  dwPathLen, byte[] szPicPath,
    byte[]  szPacketOut,   int[] nPacketOutLen)
	{
		byte[] szPdu = new byte[256];
		int[]  nPduLen = new int[1];

		ProPack.packA002(dwPathLen, szPicPath, szPdu, nPduLen);

		nPacketOutLen[0] = ProMake.servicePacketMake((byte)0x00, (byte)0xA0, (byte)0x02, szPdu, nPduLen[0], szPacketOut);

        return 0;
	
	}
	public static int Pro_A002_Unpack(byte[] szPdu,   int nPduLen)
	{
		return ProUnpack.unpackA002(szPdu, nPduLen);
	}

	/**
	 * Along with the path, the A003 request carries three short counters: dwTotalPacket,
	 * dwCurPacket and dwMaxLen. pack0A003's caller picks which piece of a larger transfer is asked
	 * for.
	 */
	public static int Pro_A003_Pack(short  dwPathLen, byte[] szPicPath,
		short  dwTotalPacket, short dwCurPacket,  short dwMaxLen, byte[] szPacketOut, 
		int[] nPacketOutLen)
	{
		byte[] szPdu = new byte[256];
		int[]  nPduLen = new int[1];

		ProPack.packA003(dwPathLen, szPicPath, dwTotalPacket, dwCurPacket, dwMaxLen, szPdu, nPduLen);

		nPacketOutLen[0] = ProMake.servicePacketMake((byte)0x00, (byte)0xA0, (byte)0x03, szPdu, nPduLen[0], szPacketOut);

        return 0;
	}
	/**
	 * The reply's paging counters and data length come back through one-element short arrays. The
	 * data goes into the caller's szData buffer.
	 */
	public static int Pro_A003_Unpack(byte[] szPdu,   int nPduLen,short[] szTotalPacket,
		short[] szCurPacket, short[] szDataLen, byte[] szData)
	{
		return ProUnpack.unpackA003(szPdu, nPduLen, szTotalPacket, szCurPacket, szDataLen, szData);
	}

	public static int Pro_A004_Pack( byte szLevel, byte[] szPacketOut,
		int[] nPacketOutLen)
	{
		byte[] szPdu = new byte[256];
		int[] nPduLen=new int[1];

		ProPack.packA004(szLevel, szPdu, nPduLen);

		nPacketOutLen[0] = ProMake.servicePacketMake((byte)0x00, (byte)0xA0, (byte)0x04, szPdu, nPduLen[0], szPacketOut);

        return 0;
	}
	public static int Pro_A004_Unpack(byte[] szPdu,   int nPduLen)
	{
		return ProUnpack.unpackA004(szPdu,nPduLen);
	}

	/**
	 * A005 and A006 take the same path-length and path arguments as A002 and differ only in the
	 * third code byte, 0x05 or 0x06.
	 */
	public static int Pro_A005_Pack( short  dwPathLen, byte[] szPicPath, byte[] szPacketOut,
		int[] nPacketOutLen)
	{
		byte[] szPdu = new byte[256];
		int[] nPduLen = new int[1];

		ProPack.packA005(dwPathLen, szPicPath, szPdu, nPduLen);

		nPacketOutLen[0] = ProMake.servicePacketMake((byte)0x00, (byte)0xA0, (byte)0x05, szPdu, nPduLen[0], szPacketOut);

        return 0;
	}
	public static int Pro_A005_Unpack(byte[] szPdu,   int nPduLen,short[] szDataLen,byte[] szData)
	{
		return ProUnpack.unpackA005(szPdu,nPduLen,szDataLen,szData);
	}

	public static int Pro_A006_Pack(
	short  dwPathLen, byte[] szPicPath, byte[] szPacketOut,   int[] nPacketOutLen)
	{
		byte[] szPdu = new byte[256];
		int[] nPduLen =new int[1]; 

		ProPack.packA006(dwPathLen, szPicPath, szPdu, nPduLen);

		nPacketOutLen[0] = ProMake.servicePacketMake((byte)0x00, (byte)0xA0, (byte)0x06, szPdu, nPduLen[0], szPacketOut);

        return 0;
	}
	public static int Pro_A006_Unpack(byte[] szPdu,   int nPduLen,short[] szDataLen,byte[] szData)
	{
		return ProUnpack.unpackA006(szPdu,nPduLen,szDataLen,szData);
	}
	
/*******************************************************************/
    /*****************升级包相关****************************************/
	/*******************************************************************/
	
	public static int Pro_B001_Pack(byte fileType,byte[] fileName,int  totalFileSize,short blockSize,int fileCrc,byte[] szPacketOut,int[] nPacketOutLen)
	{
		// In the upgrade commands the PDU buffer is sized from szPacketOut.length instead of 256.
		// The body can then be as large as the caller's output buffer, so a bigger szPacketOut
		// allows bigger blocks.
		byte[] szPdu=new byte[szPacketOut.length];		
		int[] 	nPduLen=new int[1];
		
		ProPack.packB001(fileType,fileName,totalFileSize,blockSize,fileCrc,szPdu,nPduLen);
		
		// Written in lowercase, 0xb0 is the same value as 0xB0. Cast to byte it is -80, and the
		// frame's code bytes are 0x00, 0xB0, 0x01.
		nPacketOutLen[0]=ProMake.servicePacketMake((byte)0x00,(byte)0xb0,(byte)0x01,szPdu,nPduLen[0],szPacketOut);
		
		return 0;
	}
	
	public static int Pro_B001_Unpack(byte[] szPdu,int nPduLen) 
	{
		return ProUnpack.unpackB001(szPdu,nPduLen);
	}
	
	/**
	 * totalBlock and currentBlock are shorts, so a block counter can reach at most 32767.
	 * blockSize tells packB002 how many bytes of blockData to copy.
	 */
	public  static int Pro_B002_Pack(byte fileType,short totalBlock,short currentBlock,
                 	byte[] blockData,int blockSize,byte[] szPacketOut,int[] nPacketOutLen)
	
	{
		// The buffer is sized to match szPacketOut. A block of blockSize bytes plus the fields
		// packB002 adds must therefore fit within szPacketOut.length.
		byte[] szPdu=new byte[szPacketOut.length];		
		int[] 	nPduLen=new int[1];
		
		ProPack.packB002(fileType,totalBlock,currentBlock,blockData,blockSize,szPdu,nPduLen);
		
		nPacketOutLen[0]=ProMake.servicePacketMake((byte)0x00,(byte)0xb0,(byte)0x02,szPdu,nPduLen[0],szPacketOut);

		return 0;
	}
	
	public static int Pro_B002_Unpack(byte[] szPdu,int nPduLen)
	{
		return ProUnpack.unpackB002(szPdu,nPduLen);
	}

	public static int Pro_B003_Pack(byte fileType,byte[] szPacketOut,int[] nPacketOutLen)
	{
		byte[] szPdu=new byte[szPacketOut.length];		
		int[]  nPduLen=new int[1];
		
		ProPack.packB003(fileType,szPdu,nPduLen);
		
		nPacketOutLen[0]=ProMake.servicePacketMake((byte)0x00,(byte)0xb0,(byte)0x03,szPdu,nPduLen[0],szPacketOut);
		
		return 0;
	}
	
	public static int Pro_B003_Unpack(byte[] szPdu,int nPduLen)
	{
		return ProUnpack.unpackB003(szPdu,nPduLen);
	}
	
	/**
	 * curFileNo is a single byte passed to packB005. The response is read back by Pro_B005_Unpack
	 * below.
	 */
	public static int Pro_B005_Pack(byte curFileNo,byte[] szPacketOut,int[] nPacketOutLen)
	{
		byte[] szPdu=new byte[szPacketOut.length];
		int[]  nPduLen=new int[1];
		
		ProPack.packB005(curFileNo,szPdu,nPduLen);
		
		nPacketOutLen[0]=ProMake.servicePacketMake((byte)0x00,(byte)0xb0,(byte)0x05,szPdu,nPduLen[0],szPacketOut);
		
		return 0;
	}
	
	/**
	 * Fills several caller-owned outputs in one call: file total, type, name with its length in
	 * fileNameLen[0], and version with its length in versionLen.
	 */
	public static int Pro_B005_Unpack(byte[] szPdu,// 指令数据
        int nPduLen, // 指令数据长度
        byte[] fileTotal,
        byte[] fileType,//文件类型
        byte[] fileName,//文件名
        short[] fileNameLen,
        byte[] version,
        byte[] versionLen)
	{
		return ProUnpack.unpackB005(szPdu, nPduLen, fileTotal, fileType, fileName, fileNameLen, version,versionLen);
	}
	
}
