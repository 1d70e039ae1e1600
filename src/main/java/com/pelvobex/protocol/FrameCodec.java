/*
 * Builds and parses the escaped byte frames exchanged with the server. encodeFrame wraps a payload
 * as one PDU item and writes an 8-byte ICCID, frame type, version, command type, flag and the PDU.
 * It puts a 2-byte total length in front and escapes the frame through CommcenterDc into the
 * caller's buffer. decodeFrame unescapes a frame, reads command, state and result from fixed
 * offsets, then validates and splits the body into length-tagged items, merging repeated 0146
 * items. The static session and writer are rebuilt on every encode.
 */
package com.pelvobex.protocol;

import android.text.TextUtils;

import com.pelvobex.bluetooth.Commen;
import com.pelvobex.SYDReader.Logger;
import com.pelvobex.SYDReader.PduData;
import com.pelvobex.SYDReader.ResponseFrame;
import com.pelvobex.SYDReader.Session;

import pelvobex.jni.CommcenterDc;

public final class FrameCodec {
	private static Session session = null;
	private static PacketWriter writer = null;
	private static byte[] PUBLICKEY = "KEY_PLACEHOLDER".getBytes();
	//为1时帧类型写03，否则写02
	public static byte mode = 0;
	static byte state = (byte)0;

	/**
	 * 组包函数，返回组包完成后的长度
	 * @return int 组包后长度
	 */
	public static int encodeFrame(byte[] indata, int indata_len, String ICCID, byte[] outdata, 
			String VERSION, boolean blogin) {
		// TransferredMeaning receives this array, and its element 0 is then used as the escaped
		// length.
		int[] outdata_len = {0};
		// Only the first indata_len bytes of indata enter the frame; a larger indata_len makes
		// arraycopy throw.
		byte[] data = new byte[indata_len];
		System.arraycopy(indata, 0, data, 0, indata_len);
		//组帧头
		session = new Session();
		session.setVersion(VERSION);
		// blogin selects command type 01 and item tag 0101; otherwise they are 02 and 0102. The
		// flag is 01 either way.
		if (blogin) {
			session.setCommandType("01");
			session.setCommandFlag("01");
		} else {
			session.setCommandType("02");
			session.setCommandFlag("01");
			
		}
		//组包体
		PduData pduData = new PduData();
		writer = new PacketWriter();
		writer.reset();
		writer.write(data);
		if (blogin) {
			pduData.addItem("0101", writer.toByteArray());
		} else {
			pduData.addItem("0102", writer.toByteArray());
		}
		session.setPduData(pduData);
		byte[] iccid = null;
		//ICCID不足16位时补0，超过时取前16位
		if(!TextUtils.isEmpty(ICCID)){
			// Each character is one hex digit, so 16 characters give 8 bytes: for example "8986"
			// becomes "8986000000000000". A null or empty ICCID leaves iccid null.
			if (ICCID.length()<16) {
				StringBuffer buffer =new StringBuffer();
				buffer.append(ICCID);
				for (int i = 0; i < (16 - ICCID.length()); i++) {
					buffer.append("0");
				}
				iccid = Commen.hexstr2byte(buffer.toString());
			}else {
				iccid =  Commen.hexstr2byte(ICCID.substring(0,16));
			}
		}
		
		// A fresh writer, so the frame holds the header fields and the PDU text, not the raw
		// payload written earlier.
		writer = new PacketWriter();				
		writer.write(iccid);
		if(mode==1){
			writer.write("03");
		}else{
			writer.write("02");
		}
		writer.write(session.getVersion());
		writer.write(session.getCommandType());
		writer.write(session.getCommandFlag());
		writer.write(session.getPduData().toString());
		byte temp[] = writer.toByteArray();
		Commen.printhax(temp, temp.length, "socket_send_明文", 'e');
		
		// The length counts its own 2 bytes: a 40-byte body gives 42, and only the first 2 bytes
		// of int2bytes(42) are copied in front.
		int result = temp.length + 2;
		data = new byte[result];
		System.arraycopy(Commen.int2bytes(result), 0, data, 0, 2);
		System.arraycopy(temp, 0, data, 2, temp.length);
		// Escaping covers the whole frame, including the length field. outdata must hold
		// outdata_len[0] bytes, or arraycopy throws.
		byte[] escaped = CommcenterDc.TransferredMeaning(data, outdata_len);
		System.arraycopy(escaped, 0, outdata, 0, outdata_len[0]);
		return outdata_len[0];
	}

	/**
	 * 拆包函数
	 */
	public static ResponseFrame decodeFrame(byte[] received_bytes) {

		//获取服务器返回的完整一包数据
		
		byte[] data = CommcenterDc.ReverseTransferredMeaning(received_bytes);
		Commen.printhax(data, data.length, "socket_rec_明文", 'e');
		//解析服务器返回数据
		ResponseFrame responseFrame = new ResponseFrame();
		
		// Fixed positions in the unescaped frame: the command is 2 bytes at offset 12, the state
		// is the byte at 14, and the result is the byte at 15; the body starts at 16.
		responseFrame.setCommand(Commen.hax2str(data, 12, 2));
		responseFrame.setResult(Commen.hax2str(data, 15, 1));
		responseFrame.setState(Commen.hax2str(data, 14, 1));
		
		// The body runs from offset 16 up to but excluding the final byte, so a 30-byte frame
		// gives 13 body bytes. A frame under 17 bytes makes the size negative and throws.
		byte[] pdudata = new byte[data.length - 16 -1];
		System.arraycopy(data, 16, pdudata, 0, data.length - 16 - 1);
		boolean bres = true;
		PduData pduData = new PduData();
		int pos = 0;
		int len = pdudata.length;
		// The first pass only validates. Each item starts with a 2-byte little-endian total length
		// that includes the 4-byte length and tag header; for example, 08 00 means a 4-byte value.
		// Every item must fit inside len.
		while(pos<len) {
			// A zero byte at an item start ends the list and cuts len there, so trailing padding
			// is ignored; a zero at offset 0 marks the body invalid.
			if (pdudata[pos]== (byte) 0x00) {
                if (pos!=0)
                	len = pos;
                else
                	bres = false;
                break;
            }
			if((pos+4)<=len){//len(2byte) tag(2byte)
				int sublen = ((pdudata[pos+1]&0xff)<<8)|(pdudata[pos]&0xff);
				if(sublen>=4 && (pos+sublen)<=len){
					pos = pos + sublen;
				}else{
					bres = false;
					break;
				}
			}else{
				bres = false;
				break;
			}
		}
		if (bres) {
			pos = 0;
			// The second pass repeats the walk only after every length was checked, so its
			// indexing stays within len.
			while(pos<len){
				int sublen = ((pdudata[pos+1]&0xff)<<8)|(pdudata[pos]&0xff);
				String tag = Commen.makeworld(pdudata, pos+2, 2);
				byte[] value = new byte[sublen-4];
				System.arraycopy(pdudata, pos+4, value, 0, sublen-4);

				// A 0146 item whose third value byte is 9 is merged with earlier ones. Bytes 0-4
				// hold the latest header and byte 5 counts the items; each item's remaining bytes
				// follow with a one-byte length prefix.
				if (( "0146".equals(tag) ) && ( value.length >= 5 ) &&( value[2] == 9 )) {
					int pos6 = 0;	int orilen2 = 0;
					byte[] old2=null,val2 = null;
					if (pduData.entries.containsKey("0146")
							&& ((byte[]) pduData.entries.get("0146")).length >= 6) {
						old2 = (byte[]) pduData.entries.get("0146");
						pos6 = old2[5]; orilen2 = old2.length;
						val2 = new byte[value.length + orilen2 -4];
					} else {
						val2 = new byte[value.length + 2];
					}
					// Trace: a first value of 8 bytes gives 10 bytes: header, 1, 3 and its 3 data
					// bytes. A second value of 7 bytes gives 7+10-4=13 bytes: header, 2, the 4 old
					// segment bytes at offsets 6-9, then 2 and its 2 bytes at offsets 10-12.
					pos6++;
					byte count = (byte)pos6;
					System.arraycopy(value, 0, val2, 0, 5); 
					val2[5] = count;

					if (count > 1){
						System.arraycopy(old2, 6, val2, 6, orilen2 - 6);
						orilen2 -= 6;
						pos6 = orilen2 + 6;
					}else{
						pos6 = 6;
					}
					val2[pos6]= (byte)(value.length-5);
					System.arraycopy(value, 5, val2, pos6+1, value.length - 5); 

					pduData.entries.put(tag, val2);
				}else {
					// For any other tag that repeats, only the last value is kept.
					pduData.entries.put(tag, value);
				}


				pos = pos + sublen;
			}
		}else {
			Logger.error("socket_rec_明文 错误", "接收数据校验：pdu数据单元有误！");
		}
		// On an invalid body the frame still carries command, result and state, but no PDU data is
		// set on it.
		if (bres) {
			responseFrame.setPduData(pduData);
		}
        return responseFrame;
	}


}
