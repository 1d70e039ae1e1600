/*
 * Computes a 16-bit CRC over part of a byte array, four bits at a time, with a 16-entry table.
 * Passing the last result back in as nCrcPre carries the CRC on over more bytes.
 */
package com.pelvobex.bluetooth;

public class CalcCrc
{
	/******************************************************************* 
	* CRC16 半字节查表（多项式 0x1021）
	********************************************************************/
	private static char CRC_TABLE []=
	{
		0x0000, 0x1021, 0x2042, 0x3063, 0x4084, 0x50a5, 0x60c6, 0x70e7,
		0x8108, 0x9129, 0xa14a, 0xb16b, 0xc18c, 0xd1ad, 0xe1ce, 0xf1ef
		};
	
	public CalcCrc()
	{
		
	}
	public static char CalcCrcValue(byte[] szArray, int nOffset, int nCrcPre,int nLen)
	{
		char crcber=(char)nCrcPre;
		char tmp;

		// Covers indexes nOffset to nOffset+nLen-1. With nLen of zero it returns nCrcPre cut to 16
		// bits.
		for(int nIndex=nOffset; nIndex<nLen+nOffset; nIndex++)
		{
			tmp = (char)(crcber >> 12);       //crc = crc * 16; ，tmp是crc的高4位
			crcber = (char)(crcber << 4);
			// A negative byte sign-extends on the shift, but the final mask keeps only its bits 4
			// to 7.
			crcber = (char)(crcber ^ CRC_TABLE[(tmp^(szArray[nIndex] >> 4))&0x0f]);//在低4位加上bit4-bit7， 并做一次查表
		
			tmp = (char)(crcber >> 12);
			crcber = (char)(crcber << 4);
			crcber = (char)(crcber ^ CRC_TABLE[(tmp^(szArray[nIndex]&0x0f))&0x0f]);//在低4位加上bit0-bit3，并做一次查表
		}

		return crcber;
	}

	
}
