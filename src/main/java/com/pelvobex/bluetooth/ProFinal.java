/*
 * Drives a device over a shared CommucationInterface link with one request and one reply per
 * command. Each public Mini_ method has ProInterface pack a numbered command (0001, 0302, A003,
 * B005 and so on) into an out buffer and sends it. It then waits for one reply with recvMispos,
 * lets ProMake.servicePacketGet strip the framing into a PDU, and has the matching ProInterface
 * unpack routine check the PDU and fill the caller's single-element out arrays. Most methods
 * return 1 on success and -1 when any stage fails, logging which stage it was. The PSAM methods
 * also share a cached card ID, a verified flag and cached card information in Def, so a card that
 * stays inserted is not re-authenticated.
 */
package com.pelvobex.bluetooth;

import android.util.Log;

import com.guoguang.jni.JniCall;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;

import slam.ajni.IDCardInfo;
import slam.ajni.IDCardProc;
import slam.ajni.Psam_information_cls;

/**
 * Keeps no per-instance state, since every exchange goes through the static client. Nothing here
 * serializes calls, so each send/receive pair assumes no other exchange is running on the same
 * link at that moment.
 */
public class ProFinal {
	/**
	 * Static, so every ProFinal shares it, and constructing a new instance replaces the link used
	 * by all existing ones. It stays null until a constructor runs, so any exchange made before
	 * then throws NullPointerException.
	 */
	private static CommucationInterface mBluetoothClient = null;

	/**
	 * Only stores the shared client. A null argument is stored as it is and fails at the first
	 * send.
	 */
	public ProFinal(CommucationInterface bluetooth) {
		mBluetoothClient = bluetooth;
	}

	/**
	 * Command 0001 carries no parameters and its reply no data. A result of 1 only confirms that a
	 * well-formed reply was accepted by Pro_0001_Unpack within the 3000 timeout.
	 */
	public int Mini_handshake_mid() {
		int szPacketOutLen[] = new int[1];
		int szPacketInLen = 0;
		byte szPacketOut[] = new byte[1024];
		byte szPacketIn[] = new byte[1024];
		byte szPdu[] = new byte[1024];
		int szPduLen[] = new int[1];
		int nRet = -1;

		// The length that Pro_0001_Pack writes into szPacketOutLen[0] decides how many bytes of
		// szPacketOut go out.
		nRet = ProInterface.Pro_0001_Pack(szPacketOut, szPacketOutLen);
		if (!mBluetoothClient.send(szPacketOut, 0, szPacketOutLen[0])) {
			Log.e("", "send 0001(" + "Mini_handshake_mid" + ") packet failed!");
		} else {
			// recvMispos fills szPacketIn and returns a byte count. Only 0 is treated as failure,
			// so any other count goes on to the framing check.
			szPacketInLen = mBluetoothClient.recvMispos(szPacketIn, 3000);
			if (0 == szPacketInLen) {
				Log.e("", "recv 0001(" + "Mini_handshake_mid" + ") reply failed!");
			} else {
				// Strips the framing from the raw reply, writing the inner PDU into szPdu and its
				// length into szPduLen[0]. A non-zero result means the frame was not accepted, and
				// the PDU is then not used.
				nRet = ProMake.servicePacketGet(szPacketIn, szPacketInLen, szPdu, szPduLen);
				if (nRet != 0) {
					Log.e("", "analyse 0001(" + "Mini_handshake_mid" + ") packet failed!");
				} else {
					// A non-zero unpack result means the PDU was not accepted as a 0001 answer.
					nRet = ProInterface.Pro_0001_Unpack(szPdu, szPduLen[0]);
					if (nRet != 0) {
						Log.e("", "0001(" + "Mini_handshake_mid" + ") failed!");
					} else {
						return 1;
					}
				}
			}
		}
		// Reached after any logged failure. Which stage failed shows only in the log, not in the
		// return value.
		return -1;
	}

	/**
	 * Sends 0002 with the requested version type. On success Pro_0002_Unpack writes the version
	 * bytes into szVersion and their count into szVerLen[0].
	 */
	public int Mini_version_get_mid(byte szVerType, byte szVersion[], int szVerLen[]) {
		int szPacketOutLen[] = new int[1];
		int szPacketInLen = 0;
		byte szPacketOut[] = new byte[1024];
		byte szPacketIn[] = new byte[1024];
		byte szPdu[] = new byte[1024];
		int szPduLen[] = new int[1];
		int nRet = -1;

		nRet = ProInterface.Pro_0002_Pack(szVerType, szPacketOut, szPacketOutLen);
		if (!mBluetoothClient.send(szPacketOut, 0, szPacketOutLen[0])) {
			Log.e("", "send 0002(" + "Mini_version_get_mid" + ") packet failed!");
		} else {
			// Same 3000 wait and the same framing and unpack sequence as the handshake.
			szPacketInLen = mBluetoothClient.recvMispos(szPacketIn, 3000);
			if (0 == szPacketInLen) {
				Log.e("", "recv 0002(" + "Mini_version_get_mid" + ") reply failed!");
			} else {
				nRet = ProMake.servicePacketGet(szPacketIn, szPacketInLen, szPdu, szPduLen);
				if (nRet != 0) {
					Log.e("", "analyse 0002(" + "Mini_version_get_mid" + ") packet failed!");
				} else {
					nRet = ProInterface.Pro_0002_Unpack(szPdu, szPduLen[0], szVersion, szVerLen);
					if (nRet != 0) {
						Log.e("", "0002(" + "Mini_version_get_mid" + ") failed!");
					} else {
						return 1;
					}
				}
			}
		}
		return -1;
	}

	/**
	 * Command 0005 has no request fields. Its reply is unpacked into the caller's szBatType and
	 * szBatVoltage arrays.
	 */
	public int Mini_battery_detect_mid(byte szBatType[], int szBatVoltage[]) {
		int szPacketOutLen[] = new int[1];
		int szPacketInLen = 0;
		byte szPacketOut[] = new byte[1024];
		byte szPacketIn[] = new byte[1024];
		byte szPdu[] = new byte[1024];
		int szPduLen[] = new int[1];
		int nRet = -1;

		nRet = ProInterface.Pro_0005_Pack(szPacketOut, szPacketOutLen);
		if (!mBluetoothClient.send(szPacketOut, 0, szPacketOutLen[0])) {
			Log.e("", "send 0005(" + "Mini_battery_detect_mid" + ") packet failed!");
		} else {
			szPacketInLen = mBluetoothClient.recvMispos(szPacketIn, 3000);
			if (0 == szPacketInLen) {
				Log.e("", "recv 0005(" + "Mini_battery_detect_mid" + ") reply failed!");
			} else {
				nRet = ProMake.servicePacketGet(szPacketIn, szPacketInLen, szPdu, szPduLen);
				if (nRet != 0) {
					Log.e("", "analyse 0005(" + "Mini_battery_detect_mid" + ") packet failed!");
				} else {
					nRet = ProInterface.Pro_0005_Unpack(szPdu, szPduLen[0], szBatType, szBatVoltage);
					if (nRet != 0) {
						Log.e("", "0005(" + "Mini_battery_detect_mid" + ") failed!");
					} else {
						return 1;
					}
				}
			}
		}
		return -1;
	}

	/**
	 * Only the acknowledgement of 0009 is checked, and no data comes back.
	 */
	public int Mini_lowpower_enter_mid() {
		int szPacketOutLen[] = new int[1];
		int szPacketInLen = 0;
		byte szPacketOut[] = new byte[1024];
		byte szPacketIn[] = new byte[1024];
		byte szPdu[] = new byte[1024];
		int szPduLen[] = new int[1];
		int nRet = -1;

		nRet = ProInterface.Pro_0009_Pack(szPacketOut, szPacketOutLen);
		if (!mBluetoothClient.send(szPacketOut, 0, szPacketOutLen[0])) {
			Log.e("", "send 0009(" + "Mini_lowpower_enter_mid" + ") packet failed!");
		} else {
			szPacketInLen = mBluetoothClient.recvMispos(szPacketIn, 3000);
			if (0 == szPacketInLen) {
				Log.e("", "recv 0009(" + "Mini_lowpower_enter_mid" + ") reply failed!");
			} else {
				nRet = ProMake.servicePacketGet(szPacketIn, szPacketInLen, szPdu, szPduLen);
				if (nRet != 0) {
					Log.e("", "analyse 0009(" + "Mini_lowpower_enter_mid" + ") packet failed!");
				} else {
					nRet = ProInterface.Pro_0009_Unpack(szPdu, szPduLen[0]);
					if (nRet != 0) {
						Log.e("", "0009(" + "Mini_lowpower_enter_mid" + ") failed!");
					} else {
						return 1;
					}
				}
			}
		}
		return -1;
	}

	/**
	 * Counterpart of the 0009 method using command 000A, with the same 3000 timeout and the same
	 * 1/-1 result.
	 */
	public int Mini_lowpower_exit_mid() {
		int szPacketOutLen[] = new int[1];
		int szPacketInLen = 0;
		byte szPacketOut[] = new byte[1024];
		byte szPacketIn[] = new byte[1024];
		byte szPdu[] = new byte[1024];
		int szPduLen[] = new int[1];
		int nRet = -1;

		nRet = ProInterface.Pro_000A_Pack(szPacketOut, szPacketOutLen);
		if (!mBluetoothClient.send(szPacketOut, 0, szPacketOutLen[0])) {
			Log.e("", "send 000A(" + "Mini_lowpower_exit_mid" + ") packet failed!");
		} else {
			szPacketInLen = mBluetoothClient.recvMispos(szPacketIn, 3000);
			if (0 == szPacketInLen) {
				Log.e("", "recv 000A(" + "Mini_lowpower_exit_mid" + ") reply failed!");
			} else {
				nRet = ProMake.servicePacketGet(szPacketIn, szPacketInLen, szPdu, szPduLen);
				if (nRet != 0) {
					Log.e("", "analyse 000A(" + "Mini_lowpower_exit_mid" + ") packet failed!");
				} else {
					nRet = ProInterface.Pro_000A_Unpack(szPdu, szPduLen[0]);
					if (nRet != 0) {
						Log.e("", "000A(" + "Mini_lowpower_exit_mid" + ") failed!");
					} else {
						return 1;
					}
				}
			}
		}
		return -1;
	}

	/**
	 * Both bytes go into the 0201 request as they are. Their meaning is left to Pro_0201_Pack and
	 * the device, and nothing here checks their range.
	 */
	public int Mini_led_switch_mid(byte szLedType, byte szLedSw) {
		int szPacketOutLen[] = new int[1];
		int szPacketInLen = 0;
		byte szPacketOut[] = new byte[1024];
		byte szPacketIn[] = new byte[1024];
		byte szPdu[] = new byte[1024];
		int szPduLen[] = new int[1];
		int nRet = -1;

		nRet = ProInterface.Pro_0201_Pack(szLedType, szLedSw, szPacketOut, szPacketOutLen);
		if (!mBluetoothClient.send(szPacketOut, 0, szPacketOutLen[0])) {
			Log.e("", "send 0201(" + "Mini_led_switch_mid" + ") packet failed!");
		} else {
			szPacketInLen = mBluetoothClient.recvMispos(szPacketIn, 3000);
			if (0 == szPacketInLen) {
				Log.e("", "recv 0201(" + "Mini_led_switch_mid" + ") reply failed!");
			} else {
				nRet = ProMake.servicePacketGet(szPacketIn, szPacketInLen, szPdu, szPduLen);
				if (nRet != 0) {
					Log.e("", "analyse 0201(" + "Mini_led_switch_mid" + ") packet failed!");
				} else {
					nRet = ProInterface.Pro_0201_Unpack(szPdu, szPduLen[0]);
					if (nRet != 0) {
						Log.e("", "0201(" + "Mini_led_switch_mid" + ") failed!");
					} else {
						return 1;
					}
				}
			}
		}
		return -1;
	}

	/**
	 * Same acknowledgement-only pattern, with command 0202 and a single switch byte.
	 */
	public int Mini_buzzer_switch_mid(byte szBuzzerSw) {
		int szPacketOutLen[] = new int[1];
		int szPacketInLen = 0;
		byte szPacketOut[] = new byte[1024];
		byte szPacketIn[] = new byte[1024];
		byte szPdu[] = new byte[1024];
		int szPduLen[] = new int[1];
		int nRet = -1;

		nRet = ProInterface.Pro_0202_Pack(szBuzzerSw, szPacketOut, szPacketOutLen);
		if (!mBluetoothClient.send(szPacketOut, 0, szPacketOutLen[0])) {
			Log.e("", "send 0202(" + "Mini_buzzer_switch_mid" + ") packet failed!");
		} else {
			szPacketInLen = mBluetoothClient.recvMispos(szPacketIn, 3000);
			if (0 == szPacketInLen) {
				Log.e("", "recv 0202(" + "Mini_buzzer_switch_mid" + ") reply failed!");
			} else {
				nRet = ProMake.servicePacketGet(szPacketIn, szPacketInLen, szPdu, szPduLen);
				if (nRet != 0) {
					Log.e("", "analyse 0202(" + "Mini_buzzer_switch_mid" + ") packet failed!");
				} else {
					nRet = ProInterface.Pro_0202_Unpack(szPdu, szPduLen[0]);
					if (nRet != 0) {
						Log.e("", "0202(" + "Mini_buzzer_switch_mid" + ") failed!");
					} else {
						return 1;
					}
				}
			}
		}
		return -1;
	}

	/**
	 * Powers up slot szSlotIdx with voltage type szVolType via command 0302. On success the unpack
	 * writes the card's answer into szAck and its length into szAckLen[0].
	 * Mini_psam_information_get_mid uses that answer as the card's identity.
	 */
	public int Mini_psam_pwrup_mid(byte szSlotIdx, byte szVolType, byte szAck[], int szAckLen[]) {
		int szPacketOutLen[] = new int[1];
		int szPacketInLen = 0;
		byte szPacketOut[] = new byte[1024];
		byte szPacketIn[] = new byte[1024];
		byte szPdu[] = new byte[1024];
		int szPduLen[] = new int[1];
		int nRet = -1;

		// A caller-supplied length is cleared first, so a failure before the unpack leaves 0
		// rather than a stale count. A null length or a null buffer is replaced by a local one,
		// which lets callers power up without reading the answer.
		if (szAckLen != null) {
			szAckLen[0] = 0;
		} else {
			szAckLen = new int[1];
		}
		if (szAck == null) {
			szAck = new byte[1024];

		}
		nRet = ProInterface.Pro_0302_Pack(szSlotIdx, szVolType, szPacketOut, szPacketOutLen);
		if (!mBluetoothClient.send(szPacketOut, 0, szPacketOutLen[0])) {
			Log.e("", "send 0302(" + "Mini_psam_pwrup_mid" + ") packet failed!");
		} else {
			// Waits 15000 rather than 3000, the longer value that most card exchanges below also
			// use.
			szPacketInLen = mBluetoothClient.recvMispos(szPacketIn, 15000);
			if (0 == szPacketInLen) {
				Log.e("", "recv 0302(" + "Mini_psam_pwrup_mid" + ") reply failed!");
			} else {
				nRet = ProMake.servicePacketGet(szPacketIn, szPacketInLen, szPdu, szPduLen);
				if (nRet != 0) {
					Log.e("", "analyse 0302(" + "Mini_psam_pwrup_mid" + ") packet failed!");
				} else {
					nRet = ProInterface.Pro_0302_Unpack(szPdu, szPduLen[0], szAck, szAckLen);
					if (nRet != 0) {
						Log.e("", "0302(" + "Mini_psam_pwrup_mid" + ") failed!");
					} else {
						return 1;
					}
				}
			}
		}
		return -1;
	}

	/**
	 * Command 0303 for one slot, acknowledgement only. The callers in this class that use it for
	 * cleanup ignore its result.
	 */
	public int Mini_psam_pwrdown_mid(byte szSlotIdx) {
		int szPacketOutLen[] = new int[1];
		int szPacketInLen = 0;
		byte szPacketOut[] = new byte[1024];
		byte szPacketIn[] = new byte[1024];
		byte szPdu[] = new byte[1024];
		int szPduLen[] = new int[1];
		int nRet = -1;

		nRet = ProInterface.Pro_0303_Pack(szSlotIdx, szPacketOut, szPacketOutLen);
		if (!mBluetoothClient.send(szPacketOut, 0, szPacketOutLen[0])) {
			Log.e("", "send 0303(" + "Mini_psam_pwrdown_mid" + ") packet failed!");
		} else {
			szPacketInLen = mBluetoothClient.recvMispos(szPacketIn, 3000);
			if (0 == szPacketInLen) {
				Log.e("", "recv 0303(" + "Mini_psam_pwrdown_mid" + ") reply failed!");
			} else {
				nRet = ProMake.servicePacketGet(szPacketIn, szPacketInLen, szPdu, szPduLen);
				if (nRet != 0) {
					Log.e("", "analyse 0303(" + "Mini_psam_pwrdown_mid" + ") packet failed!");
				} else {
					nRet = ProInterface.Pro_0303_Unpack(szPdu, szPduLen[0]);
					if (nRet != 0) {
						Log.e("", "0303(" + "Mini_psam_pwrdown_mid" + ") failed!");
					} else {
						return 1;
					}
				}
			}
		}
		return -1;
	}
	/**
	 * Probes slots 1 and 2 by powering each up and straight back down, and returns a bitmask of
	 * the slots that answered. Slot 1 counts as 1 and slot 2 as 2, so 0 means neither and 3 means
	 * both. Each slot gets at most two attempts.
	 */
	public int Mini_psam_slotidx_get_mid() {
		int i;
		byte szSlotIdx;
		int szAckLen[] = new int[1];
		int PsamIdx = 0;
		byte szAck[] = new byte[64];
		szAckLen[0] = 0;
		for (i=0; i<4; i++) {
			// i = 0, 1, 2, 3 gives slots 1, 2, 1, 2, and the slot number doubles as its bit in
			// PsamIdx.
			szSlotIdx = (byte)((i%2)+1);	
			// A slot already found is not powered up again on its second turn. Example: slot 1
			// answers at i=0 (PsamIdx=1), slot 2 fails at i=1, i=2 is skipped, and slot 2 fails
			// again at i=3, so the result is 1.
			if ((PsamIdx & szSlotIdx) == szSlotIdx) {
				continue;
			}			
			// Uses voltage type 2, the same value the other PSAM methods pass. szAck is reused for
			// each try and its contents are thrown away.
			if (1 == Mini_psam_pwrup_mid(szSlotIdx, (byte)2, szAck, szAckLen)) {
				// Each successful power-up is paired with a power-down, and the power-down result
				// does not change the mask.
				Mini_psam_pwrdown_mid(szSlotIdx);
				PsamIdx |= szSlotIdx;
				// With both bits set no further slot can be added, so the loop stops early.
				if (3 == PsamIdx) {
					Log.d("", "PsamIdx="+PsamIdx);
					return PsamIdx;
				}				
			}
		}
		Log.d("", "PsamIdx="+PsamIdx);
		return PsamIdx;
	}
	/**
	 * Sends one APDU to a slot with command 0304. This overload does no power-up or power-down, so
	 * the slot's power state is left entirely to the caller. On success the response goes into
	 * szAck and its length into szAckLen[0].
	 */
	public int Mini_psam_apdu_mid(byte szApdu[], char szApduLen, byte szSlotIdx,
			byte szAck[], char szAckLen[]) {
		int szPacketOutLen[] = new int[1];
		int szPacketInLen = 0;
		byte szPacketOut[] = new byte[1024];
		byte szPacketIn[] = new byte[1024];
		byte szPdu[] = new byte[1024];
		int szPduLen[] = new int[1];
		 
		int nRet = -1;
		// The unpack routine reports the length as an int. It is collected here and moved into the
		// caller's char array only on success.
		int nAckLen[] = new int[1];

		nAckLen[0] = 0;
		// Logged at error level on every call, marking entry rather than a failure.
		Log.e("0304"," 0304(" + "Mini_psam_apdu_mid" + ") packet in");
		
		// szApduLen is a char, so the APDU length is carried as an unsigned 16-bit value.
		nRet = ProInterface.Pro_0304_Pack(szSlotIdx, szApdu, szApduLen, szPacketOut, szPacketOutLen);
		if (!mBluetoothClient.send(szPacketOut, 0, szPacketOutLen[0])) {
			Log.e("", "send 0304(" + "Mini_psam_apdu_mid" + ") packet failed!");
		} else {
			szPacketInLen = mBluetoothClient.recvMispos(szPacketIn, 15000);
			if (0 == szPacketInLen) {
				Log.e("", "recv 0304(" + "Mini_psam_apdu_mid" + ") reply failed!");
			} else {
				nRet = ProMake.servicePacketGet(szPacketIn, szPacketInLen, szPdu, szPduLen);
				if (nRet != 0) {
					Log.e("", "analyse 0304(" + "Mini_psam_apdu_mid" + ") packet failed!");
				} else {
					nRet = ProInterface.Pro_0304_Unpack(szPdu, szPduLen[0], szAck, nAckLen);
					if (nRet != 0) {
						Log.e("", "0304(" + "Mini_psam_apdu_mid" + ") failed!");
					} else {
						// Narrowing to char keeps only the low 16 bits, so 65541 (0x10005) would
						// become 5. On any failure szAckLen[0] is left untouched.
						szAckLen[0] = (char) nAckLen[0];
						return 1;
					}
				}
			}
		}
		return -1;
	}

	/**
	 * Same APDU exchange, optionally wrapped in power handling. With bPwrUp true, the slot is
	 * powered up first with voltage type 2 and powered down after a successful reply. Every
	 * failure after that point powers the slot down, whatever bPwrUp is.
	 */
	public int Mini_psam_apdu_mid(byte szApdu[], char szApduLen, byte szSlotIdx,
			byte szAck[], char[] szAckLen, boolean bPwrUp) {
		int szPacketOutLen[] = new int[1];
		int szPacketInLen = 0;
		byte szPacketOut[] = new byte[1024];
		byte szPacketIn[] = new byte[1024];
		byte szPdu[] = new byte[1024];
		int szPduLen[] = new int[1];

		int nRet = -1;
		// The power-up answer lands in this local buffer and is not returned; only the APDU
		// response reaches the caller.
		byte szAtr[] = new byte[64];
		int nAtrLen[] = new int[1];
		int nAckLen[] = new int[1];
		nAtrLen[0] = 0;
		nAckLen[0] = 0;
		if (bPwrUp) {
			nRet = Mini_psam_pwrup_mid(szSlotIdx, (byte)2, szAtr, nAtrLen);
			// A failed power-up returns its result (-1) before anything is sent, and no power-down
			// is attempted.
			if (1 != nRet) {
				return nRet;
			}
		}
		Log.e("0304"," 0304(" + "Mini_psam_apdu_mid" + ") packet in");
		
		nRet = ProInterface.Pro_0304_Pack(szSlotIdx, szApdu, szApduLen, szPacketOut, szPacketOutLen);
		if (!mBluetoothClient.send(szPacketOut, 0, szPacketOutLen[0])) {
			Log.e("", "send 0304(" + "Mini_psam_apdu_mid" + ") packet failed!");
			// Failure cleanup powers the slot down even when bPwrUp is false, so a slot the caller
			// powered up itself is also switched off here.
			Mini_psam_pwrdown_mid(szSlotIdx);
		} else {
			szPacketInLen = mBluetoothClient.recvMispos(szPacketIn, 15000);
			if (0 == szPacketInLen) {
				Log.e("", "recv 0304(" + "Mini_psam_apdu_mid" + ") reply failed!");
				Mini_psam_pwrdown_mid(szSlotIdx);
			} else {
				nRet = ProMake.servicePacketGet(szPacketIn, szPacketInLen, szPdu, szPduLen);
				if (nRet != 0) {
					Log.e("", "analyse 0304(" + "Mini_psam_apdu_mid" + ") packet failed!");
					Mini_psam_pwrdown_mid(szSlotIdx);
				} else {
					nRet = ProInterface.Pro_0304_Unpack(szPdu, szPduLen[0], szAck, nAckLen);
					if (nRet != 0) {
						Log.e("", "0304(" + "Mini_psam_apdu_mid" + ") failed!");
						Mini_psam_pwrdown_mid(szSlotIdx);
					} else {
						szAckLen[0] = (char) nAckLen[0];
						// On success only a slot powered up by this call is powered down. With
						// bPwrUp false, the caller's power state is kept.
						if (bPwrUp) {
							Mini_psam_pwrdown_mid(szSlotIdx);
						}
						return 1;
					}
				}
			}
		}
		return -1;
	}
	
	/**
	 * Starts over for a newly seen card. It clears the verified flag so the next information
	 * request authenticates again, and stores the first szAckLen bytes of szAck as the new card
	 * ID. szAckLen must be between 0 and szAck.length, or the allocation or the copy throws.
	 */
	private void reset(byte szAck[], int szAckLen) {
		Def.gProPsamVerifyOk = false;
		Def.gProPsamID = new byte[szAckLen];
		System.arraycopy(szAck, 0, Def.gProPsamID, 0, szAckLen);
	}
	
	/**
	 * Returns the PSAM card's information in PsamInfo, authenticating with szMasterKey and
	 * szAppKey through command 0305 only when needed. The card's power-up answer serves as its ID.
	 * If that ID matches Def.gProPsamID and Def.gProPsamVerifyOk is set, the information comes
	 * from the shared Def.gProPsamInfo and nothing more is sent.
	 */
	public int Mini_psam_information_get_mid(Psam_information_cls PsamInfo, byte szSlotIdx, byte szMasterKey[], byte[] szAppKey) {
		int i;
		byte szAck[] = new byte[64];
		int szAckLen[] = new int[1];
		int nRet = -1;
		byte szPacketOut[] = new byte[1024];
		int szPacketOutLen[] = new int[1];
		int szPacketInLen = 0;
		byte szPacketIn[] = new byte[1024];
		byte szPdu[] = new byte[1024];
		int szPduLen[] = new int[1];

		// Powers up and immediately back down only to read the answer into szAck. The power-down
		// result is ignored, and the 0305 request below is sent after this power-down request.
		nRet = Mini_psam_pwrup_mid(szSlotIdx, (byte)2, szAck, szAckLen);
		Mini_psam_pwrdown_mid(szSlotIdx);
		
		// Only a successful power-up reaches the cache logic; otherwise the power-up's result (-1)
		// is returned at the end.
		if (1 == nRet) {
			/*检查PSAM卡是否被更换过,如果换过则重新获取信息*/
			if (null == Def.gProPsamID) {
				// No card ID is cached yet, so this card becomes the reference and must be
				// authenticated.
				Log.e("", "第一次获取PSAM卡通信参数!");
				reset(szAck, szAckLen[0]);
			} else if (Def.gProPsamID.length != szAckLen[0]) {
				Log.e("", "PSAM卡被更换!");
				reset(szAck, szAckLen[0]);
			} else {
				for (i=0; i< szAckLen[0]; i++) {
					// The first differing byte resets the cache once and stops the loop. If every
					// byte matches, the verified flag keeps its current value.
					if (Def.gProPsamID[i] != szAck[i]) {
						Log.e("", "PSAM卡被更换!");
						reset(szAck, szAckLen[0]);
						break;
					}
				}
			}


			// The flag is false after a first call, after a changed card, or after an earlier 0305
			// attempt that did not succeed, because it is set true only on a successful unpack
			// below.
			if (!Def.gProPsamVerifyOk) {
				nRet = ProInterface.Pro_0305_Pack(szSlotIdx, szMasterKey, szAppKey, szPacketOut, szPacketOutLen);
				if (!mBluetoothClient.send(szPacketOut, 0, szPacketOutLen[0])) {
					Log.e("", "send 0305(" + "Mini_psam_information_get_mid" + ") packet failed!");
				} else {
					szPacketInLen = mBluetoothClient.recvMispos(szPacketIn, 15000);
					if (0 == szPacketInLen) {
						Log.e("", "recv 0305(" + "Mini_psam_information_get_mid" + ") reply failed!");
					} else {
						nRet = ProMake.servicePacketGet(szPacketIn, szPacketInLen, szPdu, szPduLen);
						if (nRet != 0) {
							Log.e("", "analyse 0305(" + "Mini_psam_information_get_mid" + ") packet failed!");
						} else {
							
							// The unpack fills the caller's PsamInfo directly.
							nRet = ProInterface.Pro_0305_Unpack(szPdu, szPduLen[0], PsamInfo);
							if (nRet != 0) {
								Log.e("", String.format("0305(" + "Mini_psam_information_get_mid" + ") failed, res=0x%02x", nRet));
								// A rejected reply returns -1 at once. The cached ID stays, so the
								// next call with the same card tries 0305 again because the flag
								// is still false.
								return -1;
							} else {
								// Records the result for later calls: the information is copied
								// between PsamInfo and the shared Def.gProPsamInfo, then the flag
								// is set so the next call with the same card takes the cache
								// branch.
								Def.copyPsamInfo(PsamInfo, Def.gProPsamInfo);
								Def.gProPsamVerifyOk = true;
								return 1;
							}
						}
					}
				}
				// Reached on any send, receive or framing failure of 0305, and the flag stays
				// false.
				return -1;
			} else {
				// Cache hit: no 0305 exchange is made, and the caller gets the stored information.
				Def.copyPsamInfo(Def.gProPsamInfo, PsamInfo);
			}
			return 1;
		}
		return nRet;
	}
	
	/**
	 * Sends szDesLen bytes of szDesData together with the slot, key and type byte in command 0306.
	 * The unpack writes the returned bytes into szDesOut.
	 */
	public int Mini_psam_des_encrypt_mid(byte[] szDesData, byte szDesLen, byte szSlotIdx, byte szMasterKey[], byte szDesType, byte szDesOut[]) {
		int szPacketOutLen[] = new int[1];
		int szPacketInLen = 0;
		byte szPacketOut[] = new byte[1024];
		byte szPacketIn[] = new byte[1024];
		byte szPdu[] = new byte[1024];
		int szPduLen[] = new int[1];
		int nRet = -1;

		nRet = ProInterface.Pro_0306_Pack(szSlotIdx, szMasterKey, szDesType, szDesLen, szDesData,szPacketOut, szPacketOutLen);
		if (!mBluetoothClient.send(szPacketOut, 0, szPacketOutLen[0])) {
			Log.e("", "send 0306(" + "Mini_psam_des_encrypt_mid" + ") packet failed!");
		} else {
			szPacketInLen = mBluetoothClient.recvMispos(szPacketIn, 15000);
			if (0 == szPacketInLen) {
				Log.e("", "recv 0306(" + "Mini_psam_des_encrypt_mid" + ") reply failed!");
			} else {
				nRet = ProMake.servicePacketGet(szPacketIn, szPacketInLen, szPdu, szPduLen);
				if (nRet != 0) {
					Log.e("", "analyse 0306(" + "Mini_psam_des_encrypt_mid" + ") packet failed!");
				} else {
					// The output length is kept only in this local array, so callers get the bytes
					// in szDesOut but not their count.
					int szDesOutLen[] = new int[1];
					
					nRet = ProInterface.Pro_0306_Unpack(szPdu, szPduLen[0], szDesOut, szDesOutLen);
					if (nRet != 0) {
						// The unpack's non-zero code is logged in hex, but the method still
						// returns -1.
						Log.e("", String.format("0306(" + "Mini_psam_des_encrypt_mid" + ") failed, res=0x%02x", nRet));
					} else {
						return 1;
					}
				}
			}
		}
		return -1;
	}
	
	/**
	 * Command 0307 with slot and key. The unpack writes into the caller's szCardNo and szValidDate
	 * arrays, with the usual 1/-1 result.
	 */
	public int Mini_psam_id_get_mid(byte szSlotIdx, byte szMasterKey[], byte szCardNo[], byte[] szValidDate) {
		int szPacketOutLen[] = new int[1];
		int szPacketInLen = 0;
		byte szPacketOut[] = new byte[1024];
		byte szPacketIn[] = new byte[1024];
		byte szPdu[] = new byte[1024];
		int szPduLen[] = new int[1];
		int nRet = -1;

		nRet = ProInterface.Pro_0307_Pack(szSlotIdx, szMasterKey, szPacketOut, szPacketOutLen);
		if (!mBluetoothClient.send(szPacketOut, 0, szPacketOutLen[0])) {
			Log.e("", "send 0307(" + "Mini_psam_id_get_mid" + ") packet failed!");
		} else {
			szPacketInLen = mBluetoothClient.recvMispos(szPacketIn, 15000);
			if (0 == szPacketInLen) {
				Log.e("", "recv 0307(" + "Mini_psam_id_get_mid" + ") reply failed!");
			} else {
				nRet = ProMake.servicePacketGet(szPacketIn, szPacketInLen, szPdu, szPduLen);
				if (nRet != 0) {
					Log.e("", "analyse 0307(" + "Mini_psam_id_get_mid" + ") packet failed!");
				} else {
					
					nRet = ProInterface.Pro_0307_Unpack(szPdu, szPduLen[0], szCardNo, szValidDate);
					if (nRet != 0) {
						Log.e("", String.format("0307(" + "Mini_psam_id_get_mid" + ") failed, res=0x%02x", nRet));
					} else {
						return 1;
					}
				}
			}
		}
		return -1;
	}
	
	/**
	 * Command 0309 sends the PIN with its length, slot and key. Unlike most methods, a rejected
	 * reply returns the unpack's own code, while failures before the unpack return -1. The unpack
	 * writes szLeftTime and also receives the shared Def.gProPsamInfo, so shared PSAM state can
	 * change here.
	 */
	public int Mini_psam_poweron_password_vef_mid(byte[] szPin, byte szPinLen, byte[] szLeftTime, byte szSlotIdx, byte[] szMasterKey) {
		int szPacketOutLen[] = new int[1];
		int szPacketInLen = 0;
		byte szPacketOut[] = new byte[1024];
		byte szPacketIn[] = new byte[1024];
		byte szPdu[] = new byte[1024];
		int szPduLen[] = new int[1];
		int nRet = -1;

		nRet = ProInterface.Pro_0309_Pack(szSlotIdx, szMasterKey, szPinLen, szPin, szPacketOut, szPacketOutLen);
		if (!mBluetoothClient.send(szPacketOut, 0, szPacketOutLen[0])) {
			Log.e("", "send 0309(" + "Mini_psam_poweron_password_vef_mid" + ") packet failed!");
		} else {
			szPacketInLen = mBluetoothClient.recvMispos(szPacketIn, 15000);
			if (0 == szPacketInLen) {
				Log.e("", "recv 0309(" + "Mini_psam_poweron_password_vef_mid" + ") reply failed!");
			} else {
				nRet = ProMake.servicePacketGet(szPacketIn, szPacketInLen, szPdu, szPduLen);
				if (nRet != 0) {
					Log.e("", "analyse 0309(" + "Mini_psam_poweron_password_vef_mid" + ") packet failed!");
				} else {
					nRet = ProInterface.Pro_0309_Unpack(szPdu, szPduLen[0], szLeftTime, Def.gProPsamInfo);
					if (nRet != 0) {
						Log.e("", String.format("0309(" + "Mini_psam_poweron_password_vef_mid" + ") failed, res=0x%02x", nRet));
						return nRet;
					} else {
						return 1;
					}
				}
			}
		}
		return -1;
	}
	
	/**
	 * Command 0308 carries the old and new PIN with their lengths. As in the 0309 method, a
	 * rejected reply returns the unpack's own code instead of -1, and szLeftTime receives the
	 * reply's field.
	 */
	public int Mini_psam_poweron_password_modify_mid(byte[] szOldPin, byte szOldPinLen, byte[] szNewPin, byte szNewPinLen, byte[] szLeftTime, byte szSlotIdx, byte[] szMasterKey) {
		int szPacketOutLen[] = new int[1];
		int szPacketInLen = 0;
		byte szPacketOut[] = new byte[1024];
		byte szPacketIn[] = new byte[1024];
		byte szPdu[] = new byte[1024];
		int szPduLen[] = new int[1];
		int nRet = -1;

		nRet = ProInterface.Pro_0308_Pack(szSlotIdx, szMasterKey, szOldPinLen, szOldPin, szNewPinLen, szNewPin, szPacketOut, szPacketOutLen);
		if (!mBluetoothClient.send(szPacketOut, 0, szPacketOutLen[0])) {
			Log.e("", "send 0308(" + "Mini_psam_poweron_password_modify_mid" + ") packet failed!");
		} else {
			szPacketInLen = mBluetoothClient.recvMispos(szPacketIn, 15000);
			if (0 == szPacketInLen) {
				Log.e("", "recv 0308(" + "Mini_psam_poweron_password_modify_mid" + ") reply failed!");
			} else {
				nRet = ProMake.servicePacketGet(szPacketIn, szPacketInLen, szPdu, szPduLen);
				if (nRet != 0) {
					Log.e("", "analyse 0308(" + "Mini_psam_poweron_password_modify_mid" + ") packet failed!");
				} else {
					nRet = ProInterface.Pro_0045_Unpack(szPdu, szPduLen[0], szLeftTime);
					if (nRet != 0) {
						Log.e("", String.format("0308(" + "Mini_psam_poweron_password_modify_mid" + ") failed, res=0x%02x", nRet));
						return nRet;
					} else {
						return 1;
					}
				}
			}
		}
		return -1;
	}
	
	
	
	/**
	 * Command 030A for the given SIM type. The unpack fills szCheckRes and two IMSIs, each with
	 * its own length array.
	 */
	public int Mini_sim_blank_check_mid(byte szSimType, byte[] szCheckRes, byte[] szImsi1Len, byte[] szImsi1, byte[] szImsi2Len, byte[] szImsi2) {
		int szPacketOutLen[] = new int[1];
		int szPacketInLen = 0;
		byte szPacketOut[] = new byte[1024];
		byte szPacketIn[] = new byte[1024];
		byte szPdu[] = new byte[1024];
		int szPduLen[] = new int[1];
		int nRet = -1;

		nRet = ProInterface.Pro_030A_Pack(szSimType, szPacketOut, szPacketOutLen);
		if (!mBluetoothClient.send(szPacketOut, 0, szPacketOutLen[0])) {
			Log.e("", "send 030A(" + "Mini_sim_blank_check_mid" + ") packet failed!");
		} else {
			szPacketInLen = mBluetoothClient.recvMispos(szPacketIn, 15000);
			if (0 == szPacketInLen) {
				Log.e("", "recv 030A(" + "Mini_sim_blank_check_mid" + ") reply failed!");
			} else {
				nRet = ProMake.servicePacketGet(szPacketIn, szPacketInLen, szPdu, szPduLen);
				if (nRet != 0) {
					Log.e("", "analyse 030A(" + "Mini_sim_blank_check_mid" + ") packet failed!");
				} else {
					nRet = ProInterface.Pro_030A_Unpack(szPdu, szPduLen[0], szCheckRes, szImsi1Len, szImsi1, szImsi2Len, szImsi2);
					if (nRet != 0) {
						Log.e("", "030A(" + "Mini_sim_blank_check_mid" + ") failed!");
					} else {
						return 1;
					}
				}
			}
		}
		return -1;
	}
	/**
	 * Both IMSI arrays go out in one 030B request. No lengths are passed, so the pack routine
	 * works from the arrays alone.
	 */
	public int Mini_sim_imsi_write_mid(byte szImsi1[], byte szImsi2[]) {
		int szPacketOutLen[] = new int[1];
		int szPacketInLen = 0;
		byte szPacketOut[] = new byte[1024];
		byte szPacketIn[] = new byte[1024];
		byte szPdu[] = new byte[1024];
		int szPduLen[] = new int[1];
		int nRet = -1;

		nRet = ProInterface.Pro_030B_Pack(szImsi1, szImsi2, szPacketOut, szPacketOutLen);
		if (!mBluetoothClient.send(szPacketOut, 0, szPacketOutLen[0])) {
			Log.e("", "send 030B(" + "Mini_sim_imsi_write_mid" + ") packet failed!");
		} else {
			szPacketInLen = mBluetoothClient.recvMispos(szPacketIn, 15000);
			if (0 == szPacketInLen) {
				Log.e("", "recv 030B(" + "Mini_sim_imsi_write_mid" + ") reply failed!");
			} else {
				nRet = ProMake.servicePacketGet(szPacketIn, szPacketInLen, szPdu, szPduLen);
				if (nRet != 0) {
					Log.e("", "analyse 030B(" + "Mini_sim_imsi_write_mid" + ") packet failed!");
				} else {
					nRet = ProInterface.Pro_030B_Unpack(szPdu, szPduLen[0]);
					if (nRet != 0) {
						Log.e("", "030B(" + "Mini_sim_imsi_write_mid" + ") failed!");
					} else {
						return 1;
					}
				}
			}
		}
		return -1;
	}

	/**
	 * Command 030C with the SMSC bytes; only the acknowledgement is checked.
	 */
	public int Mini_sim_smsc_write_mid(byte szSmsc[]) {
		int szPacketOutLen[] = new int[1];
		int szPacketInLen = 0;
		byte szPacketOut[] = new byte[1024];
		byte szPacketIn[] = new byte[1024];
		byte szPdu[] = new byte[1024];
		int szPduLen[] = new int[1];
		int nRet = -1;

		nRet = ProInterface.Pro_030C_Pack(szSmsc, szPacketOut, szPacketOutLen);
		if (!mBluetoothClient.send(szPacketOut, 0, szPacketOutLen[0])) {
			Log.e("", "send 030C(" + "Mini_sim_smsc_write_mid" + ") packet failed!");
		} else {
			szPacketInLen = mBluetoothClient.recvMispos(szPacketIn, 15000);
			if (0 == szPacketInLen) {
				Log.e("", "recv 030C(" + "Mini_sim_smsc_write_mid" + ") reply failed!");
			} else {
				nRet = ProMake.servicePacketGet(szPacketIn, szPacketInLen, szPdu, szPduLen);
				if (nRet != 0) {
					Log.e("", "analyse 030C(" + "Mini_sim_smsc_write_mid" + ") packet failed!");
				} else {
					nRet = ProInterface.Pro_030C_Unpack(szPdu, szPduLen[0]);
					if (nRet != 0) {
						Log.e("", "030C(" + "Mini_sim_smsc_write_mid" + ") failed!");
					} else {
						return 1;
					}
				}
			}
		}
		return -1;
	}
	/**
	 * Encodes chars as UTF-8 through NIO buffers.
	 */
	private byte[] getBytes(char[] chars) { 
        Charset cs = Charset.forName("UTF-8"); 
        CharBuffer cb = CharBuffer.allocate(chars.length); 
        cb.put(chars); 
        // flip sets the limit to the copied length and the position to 0. Without it, encode would
        // see no remaining chars and produce empty output.
        cb.flip(); 
        ByteBuffer bb = cs.encode(cb); 
 
        return bb.array(); 
}
 
	/**
	 * Reverse of getBytes: it decodes UTF-8 bytes into chars, and needs the same flip before
	 * decoding for the same reason.
	 */
	private char[] getChars(byte[] bytes) { 
        Charset cs = Charset.forName ("UTF-8"); 
        ByteBuffer bb = ByteBuffer.allocate(bytes.length); 
        bb.put(bytes); 
        bb.flip(); 
        CharBuffer cb = cs.decode(bb); 
 
        return cb.array(); 
}
 

	/**
	 * Command 030F has no request fields. The reply fills szIccidLen[0] and szIccid.
	 */
	public int Mini_sim_iccid_get_mid(byte szIccidLen[], byte szIccid[]) {
		int szPacketOutLen[] = new int[1];
		int szPacketInLen = 0;
		byte szPacketOut[] = new byte[1024];
		byte szPacketIn[] = new byte[1024];
		byte szPdu[] = new byte[1024];
		int szPduLen[] = new int[1];
		int nRet = -1;

		nRet = ProInterface.Pro_030F_Pack(szPacketOut, szPacketOutLen);
		if (!mBluetoothClient.send(szPacketOut, 0, szPacketOutLen[0])) {
			Log.e("", "send 030F(" + "Mini_sim_iccid_get_mid" + ") packet failed!");
		} else {
			szPacketInLen = mBluetoothClient.recvMispos(szPacketIn, 15000);
			if (0 == szPacketInLen) {
				Log.e("", "recv 030F(" + "Mini_sim_iccid_get_mid" + ") reply failed!");
			} else {
				nRet = ProMake.servicePacketGet(szPacketIn, szPacketInLen, szPdu, szPduLen);
				if (nRet != 0) {
					Log.e("", "analyse 030F(" + "Mini_sim_iccid_get_mid" + ") packet failed!");
				} else {
					nRet = ProInterface.Pro_030F_Unpack(szPdu, szPduLen[0], szIccidLen, szIccid);
					if (nRet != 0) {
						Log.e("", "030F(" + "Mini_sim_iccid_get_mid" + ") failed!");
					} else {
						return 1;
					}
				}
			}
		}
		return -1;
	}

	
	
	
	
	
	
	/**
	 * Command A001 with light and focus bytes and two resolution values as 16-bit shorts. It uses
	 * the 3000 timeout, like the other settings commands.
	 */
	public int Mini_set_camera_param_mid(byte szLight, byte szFocus, short dwLevelResolution, short dwVerticalResolution) {
		int szPacketOutLen[] = new int[1];
		int szPacketInLen = 0;
		byte szPacketOut[] = new byte[1024];
		byte szPacketIn[] = new byte[1024];
		byte szPdu[] = new byte[1024];
		int szPduLen[] = new int[1];
		int nRet = -1;

		nRet = ProInterface.Pro_A001_Pack(szLight, szFocus, dwLevelResolution, dwVerticalResolution, szPacketOut, szPacketOutLen);
		if (!mBluetoothClient.send(szPacketOut, 0, szPacketOutLen[0])) {
			Log.e("", "send A001(" + "Mini_set_camera_param_mid" + ") packet failed!");
		} else {
			szPacketInLen = mBluetoothClient.recvMispos(szPacketIn, 3000);
			if (0 == szPacketInLen) {
				Log.e("", "recv A001(" + "Mini_set_camera_param_mid" + ") reply failed!");
			} else {
				nRet = ProMake.servicePacketGet(szPacketIn, szPacketInLen, szPdu, szPduLen);
				if (nRet != 0) {
					Log.e("", "analyse A001(" + "Mini_set_camera_param_mid" + ") packet failed!");
				} else {
					
					
					nRet = ProInterface.Pro_A001_Unpack(szPdu, szPduLen[0]);
					if (nRet != 0) {
						Log.e("", String.format("A001(" + "Mini_set_camera_param_mid" + ") failed!"));
					} else {
						return 1;
					}
				}
			}
		}
		return -1;
	}

	/**
	 * Command A002 with the picture path bytes and their length. It waits 15000, five times as
	 * long as the settings commands.
	 */
	public int Mini_take_picture_mid(short dwPathLen, byte szPicPath[]) {
		int szPacketOutLen[] = new int[1];
		int szPacketInLen = 0;
		byte szPacketOut[] = new byte[1024];
		byte szPacketIn[] = new byte[1024];
		byte szPdu[] = new byte[1024];
		int szPduLen[] = new int[1];
		int nRet = -1;

		nRet = ProInterface.Pro_A002_Pack(dwPathLen, szPicPath, szPacketOut, szPacketOutLen);
		if (!mBluetoothClient.send(szPacketOut, 0, szPacketOutLen[0])) {
			Log.e("", "send A002(" + "Mini_take_picture_mid" + ") packet failed!");
		} else {
			szPacketInLen = mBluetoothClient.recvMispos(szPacketIn, 15000);
			if (0 == szPacketInLen) {
				Log.e("", "recv A002(" + "Mini_take_picture_mid" + ") reply failed!");
			} else {
				nRet = ProMake.servicePacketGet(szPacketIn, szPacketInLen, szPdu, szPduLen);
				if (nRet != 0) {
					Log.e("", "analyse A002(" + "Mini_take_picture_mid" + ") packet failed!");
				} else {
					
					
					nRet = ProInterface.Pro_A002_Unpack(szPdu, szPduLen[0]);
					if (nRet != 0) {
						Log.e("", String.format("A002(" + "Mini_take_picture_mid" + ") failed!"));
					} else {
						return 1;
					}
				}
			}
		}
		return -1;
	}

	/**
	 * Fetches one chunk of a stored picture with command A003. The request names the path, the
	 * total and current chunk numbers and the largest chunk size MaxLen. The reply returns the
	 * device's chunk numbers, the chunk length in szDataLen[0] and the bytes in szData.
	 */
	public int Mini_get_picture_mid(short dwPathLen, byte szPicPath[], short dwTotalPacket, short dwCurPacket, short MaxLen, short[] szTotalPacket, short[] szCurPacket, short[] szDataLen, byte szData[]) {
		int szPacketOutLen[] = new int[1];
		int szPacketInLen = 0;
		byte szPacketOut[] = new byte[1024];
		// The receive and PDU buffers grow with MaxLen plus 50 instead of using the fixed 1024, so
		// MaxLen 4000 gives 4050-byte buffers. A MaxLen below -50, such as -51, makes this
		// allocation throw NegativeArraySizeException.
		byte szPacketIn[] = new byte[MaxLen+50];
		byte szPdu[] = new byte[MaxLen+50];
		int szPduLen[] = new int[1];
		int nRet = -1;

		nRet = ProInterface.Pro_A003_Pack(dwPathLen, szPicPath, dwTotalPacket, dwCurPacket, MaxLen, szPacketOut, szPacketOutLen);
		if (!mBluetoothClient.send(szPacketOut, 0, szPacketOutLen[0])) {
			Log.e("", "send A003(" + "Mini_get_picture_mid" + ") packet failed!");
		} else {
			szPacketInLen = mBluetoothClient.recvMispos(szPacketIn, 15000);
			if (0 == szPacketInLen) {
				Log.e("", "recv A003(" + "Mini_get_picture_mid" + ") reply failed!");
			} else {
				nRet = ProMake.servicePacketGet(szPacketIn, szPacketInLen, szPdu, szPduLen);
				if (nRet != 0) {
					Log.e("", "analyse A003(" + "Mini_get_picture_mid" + ") packet failed!");
				} else {
					
					
					nRet = ProInterface.Pro_A003_Unpack(szPdu, szPduLen[0], szTotalPacket, szCurPacket, szDataLen, szData);
					if (nRet != 0) {
						Log.e("", String.format("A003(" + "Mini_get_picture_mid" + ") failed!"));
					} else {
						return 1;
					}
				}
			}
		}
		return -1;
	}
	
	

	/**
	 * Command A004 with one level byte, acknowledgement only.
	 */
	public int Mini_set_ocr_param_mid(byte szLevel) {
		int szPacketOutLen[] = new int[1];
		int szPacketInLen = 0;
		byte szPacketOut[] = new byte[1024];
		byte szPacketIn[] = new byte[1024];
		byte szPdu[] = new byte[1024];
		int szPduLen[] = new int[1];
		int nRet = -1;

		nRet = ProInterface.Pro_A004_Pack(szLevel, szPacketOut, szPacketOutLen);
		if (!mBluetoothClient.send(szPacketOut, 0, szPacketOutLen[0])) {
			Log.e("", "send A004(" + "Mini_set_ocr_param_mid" + ") packet failed!");
		} else {
			szPacketInLen = mBluetoothClient.recvMispos(szPacketIn, 3000);
			if (0 == szPacketInLen) {
				Log.e("", "recv A004(" + "Mini_set_ocr_param_mid" + ") reply failed!");
			} else {
				nRet = ProMake.servicePacketGet(szPacketIn, szPacketInLen, szPdu, szPduLen);
				if (nRet != 0) {
					Log.e("", "analyse A004(" + "Mini_set_ocr_param_mid" + ") packet failed!");
				} else {
					
					
					nRet = ProInterface.Pro_A004_Unpack(szPdu, szPduLen[0]);
					if (nRet != 0) {
						Log.e("", String.format("A004(" + "Mini_set_ocr_param_mid" + ") failed!"));
					} else {
						return 1;
					}
				}
			}
		}
		return -1;
	}

	/**
	 * Command A005 names a picture path on the device. The reply's data comes back in szData, with
	 * its length in szDataLen[0].
	 */
	public int Mini_ocr_id_mid(short dwPathLen, byte szPicPath[], short[] szDataLen, byte[] szData) {
		int szPacketOutLen[] = new int[1];
		int szPacketInLen = 0;
		byte szPacketOut[] = new byte[1024];
		byte szPacketIn[] = new byte[1024];
		byte szPdu[] = new byte[1024];
		int szPduLen[] = new int[1];
		int nRet = -1;

		nRet = ProInterface.Pro_A005_Pack(dwPathLen, szPicPath, szPacketOut, szPacketOutLen);
		if (!mBluetoothClient.send(szPacketOut, 0, szPacketOutLen[0])) {
			Log.e("", "send A005(" + "Mini_ocr_id_mid" + ") packet failed!");
		} else {
			szPacketInLen = mBluetoothClient.recvMispos(szPacketIn, 15000);
			if (0 == szPacketInLen) {
				Log.e("", "recv A005(" + "Mini_ocr_id_mid" + ") reply failed!");
			} else {
				nRet = ProMake.servicePacketGet(szPacketIn, szPacketInLen, szPdu, szPduLen);
				if (nRet != 0) {
					Log.e("", "analyse A005(" + "Mini_ocr_id_mid" + ") packet failed!");
				} else {
					
					
					nRet = ProInterface.Pro_A005_Unpack(szPdu, szPduLen[0], szDataLen, szData);
					if (nRet != 0) {
						Log.e("", String.format("A005(" + "Mini_ocr_id_mid" + ") failed!"));
					} else {
						return 1;
					}
				}
			}
		}
		return -1;
	}
	
	/**
	 * Same request and reply shape as A005, but with command A006.
	 */
	public int Mini_take_and_ocr_mid(short dwPathLen, byte szPicPath[], short[] szDataLen, byte[] szData) {
		int szPacketOutLen[] = new int[1];
		int szPacketInLen = 0;
		byte szPacketOut[] = new byte[1024];
		byte szPacketIn[] = new byte[1024];
		byte szPdu[] = new byte[1024];
		int szPduLen[] = new int[1];
		int nRet = -1;

		nRet = ProInterface.Pro_A006_Pack(dwPathLen, szPicPath, szPacketOut, szPacketOutLen);
		if (!mBluetoothClient.send(szPacketOut, 0, szPacketOutLen[0])) {
			Log.e("", "send A006(" + "Mini_take_and_ocr_mid" + ") packet failed!");
		} else {
			szPacketInLen = mBluetoothClient.recvMispos(szPacketIn, 15000);
			if (0 == szPacketInLen) {
				Log.e("", "recv A006(" + "Mini_take_and_ocr_mid" + ") reply failed!");
			} else {
				nRet = ProMake.servicePacketGet(szPacketIn, szPacketInLen, szPdu, szPduLen);
				if (nRet != 0) {
					Log.e("", "analyse A006(" + "Mini_take_and_ocr_mid" + ") packet failed!");
				} else {
					
					
					nRet = ProInterface.Pro_A006_Unpack(szPdu, szPduLen[0], szDataLen, szData);
					if (nRet != 0) {
						Log.e("", String.format("A006(" + "Mini_take_and_ocr_mid" + ") failed!"));
					} else {
						return 1;
					}
				}
			}
		}
		return -1;
	}

	/**
	 * Command 0A04 returns the raw card record in szData, with its length in szDataLen[0]. The in
	 * and PDU buffers are 2048 bytes, twice the usual size.
	 */
	public int Mini_idcard_read(short[] szDataLen, byte[] szData) {
		int szPacketOutLen[] = new int[1];
		int szPacketInLen = 0;
		byte szPacketOut[] = new byte[1024];
		byte szPacketIn[] = new byte[2048];
		byte szPdu[] = new byte[2048];
		int szPduLen[] = new int[1];
		int nRet = -1;

		nRet = ProInterface.Pro_0A04_Pack(szPacketOut, szPacketOutLen);
		if (!mBluetoothClient.send(szPacketOut, 0, szPacketOutLen[0])) {
			Log.e("", "send 0A04(" + "Mini_idcard_read" + ") packet failed!");
		} else {
			// Same 15000 wait as the other card exchanges.
			szPacketInLen = mBluetoothClient.recvMispos(szPacketIn, 15000);
			if (0 == szPacketInLen) {
				Log.e("", "recv 0A04(" + "Mini_idcard_read" + ") reply failed!");
			} else {
				nRet = ProMake.servicePacketGet(szPacketIn, szPacketInLen, szPdu, szPduLen);
				if (nRet != 0) {
					Log.e("", "analyse 0A04(" + "Mini_idcard_read" + ") packet failed!");
				} else {
					Commen.printHex(szPdu, (short)0);
					nRet = ProInterface.Pro_0A04_Unpack(szPdu, szPduLen[0], szDataLen, szData);
					if (nRet != 0) {
						Log.e("", "0A04(" + "Mini_idcard_read" + ") failed!");
					} else {
						return 1;
					}
				}
			}
		}
		return -1;
	}
	
	/**
	 * Same 0A04 read, with photo decoding added. The record is parsed by
	 * IDCardProc.Parse_card_info into an IDCardInfo and photo bytes, and JniCall.Huaxu_Wlt2Bmp
	 * then turns the photo bytes into the data copied into image.
	 */
	public int Mini_idcard_read(short[] szDataLen, byte[] szData, byte[] image) {
		int szPacketOutLen[] = new int[1];
		int szPacketInLen = 0;
		byte szPacketOut[] = new byte[1024];
		byte szPacketIn[] = new byte[2048];
		byte szPdu[] = new byte[2048];
		int szPduLen[] = new int[1];
		int nRet1 = -1;
		// The parsed IDCardInfo stays local, so callers get only the raw record and the photo.
		IDCardInfo idcardinfo = new IDCardInfo();
		byte szImagebuf[] = new byte[2048];
		// Only the parser writes into this array, and its values are not read afterwards.
		int szImageLen[] = new int[2];

		nRet1 = ProInterface.Pro_0A04_Pack(szPacketOut, szPacketOutLen);
		if (!mBluetoothClient.send(szPacketOut, 0, szPacketOutLen[0])) {
			Log.e("", "send 0A04(" + "Mini_idcard_read" + ") packet failed!");
		} else {
			szPacketInLen = mBluetoothClient.recvMispos(szPacketIn, 15000);
			if (0 == szPacketInLen) {
				Log.e("", "recv 0A04(" + "Mini_idcard_read" + ") reply failed!");
			} else {
				nRet1 = ProMake.servicePacketGet(szPacketIn, szPacketInLen, szPdu, szPduLen);
				if (nRet1 != 0) {
					Log.e("", "analyse 0A04(" + "Mini_idcard_read" + ") packet failed!");
				} else {
					Commen.printHex(szPdu, (short)0);
					nRet1 = ProInterface.Pro_0A04_Unpack(szPdu, szPduLen[0], szDataLen, szData);
					if (nRet1 != 0) {
						Log.e("", "0A04(" + "Mini_idcard_read" + ") failed!");
					} else {
						
						
						// Success is assumed from here and changed to -1 if decoding fails.
						nRet1 = 1;
						
						IDCardProc jni_test=new IDCardProc(); 
						// Fills idcardinfo, szImageLen and szImagebuf from szData. It sits outside
						// the try, so an exception it throws leaves this method rather than
						// becoming -1.
						jni_test.Parse_card_info(szData,idcardinfo,szImageLen,szImagebuf);
						try{
							int nRet2=0;
							// Fixed-size output for the decoder. image must not be longer than
							// this, or the copy below throws and the catch turns the result into
							// -1.
							byte szImageData[] = new byte[38862];
							// decode the card photo into bitmap data
							nRet2 = JniCall.Huaxu_Wlt2Bmp(szImagebuf, szImageData,708);
							// The decoder reports success as 1. Any other value leaves image
							// unchanged and returns -1.
							if (nRet2 ==1) {
								// Copies image.length bytes. A null image throws
								// NullPointerException, which the catch turns into -1.
								for (int i=0; i<image.length; i++) {
									image[i] = szImageData[i];
								}
							} else {
								nRet1 = -1;
							}
							
						}
						catch(Exception e)
						{
							e.printStackTrace();
							nRet1 = -1;
						} 
					}
					// Returned on every path that got a parsed PDU: 1 or -1 after decoding, or the
					// unpack's own non-zero code when 0A04 was rejected. Only earlier failures
					// fall through to the -1 below.
					return nRet1;
				}
			}
		}
		return -1;
	}
	
	
	/**
	 * Command B001 sends a file's type, name, total size, block size and CRC. It is
	 * acknowledgement only, with a 3000 timeout.
	 */
	public int Mini_send_update_fileInfo_mid(byte fileType, byte[] fileName, int totalFileSize, short blockSize, int fileCrc) {
		int szPacketOutLen[] = new int[1];
		int szPacketInLen = 0;
		byte szPacketOut[] = new byte[1024];
		byte szPacketIn[] = new byte[1024];
		byte szPdu[] = new byte[1024];
		int szPduLen[] = new int[1];
		int nRet = -1;

		nRet = ProInterface.Pro_B001_Pack(
				fileType, 
				fileName, 
				totalFileSize, 
				blockSize, 
				fileCrc, 
				szPacketOut, 
				szPacketOutLen);
		if (!mBluetoothClient.send(szPacketOut, 0, szPacketOutLen[0])) {
			Log.e("", "send B001(" + "Mini_send_update_fileInfo_mid" + ") packet failed!");
		} else {
			szPacketInLen = mBluetoothClient.recvMispos(szPacketIn, 3000);
			if (0 == szPacketInLen) {
				Log.e("", "recv B001(" + "Mini_send_update_fileInfo_mid" + ") reply failed!");
			} else {
				nRet = ProMake.servicePacketGet(szPacketIn, szPacketInLen, szPdu, szPduLen);
				if (nRet != 0) {
					Log.e("", "analyse B001(" + "Mini_send_update_fileInfo_mid" + ") packet failed!");
				} else {
					
					
					nRet = ProInterface.Pro_B001_Unpack(szPdu, szPduLen[0]);
					if (nRet != 0) {
						Log.e("", String.format("B001(" + "Mini_send_update_fileInfo_mid" + ") failed!"));
					} else {
						return 1;
					}
				}
			}
		}
		return -1;
	}
	
	/**
	 * Passes its arguments unchanged to CalcCrc.CalcCrcValue and returns its value; no exchange
	 * with the device takes place.
	 */
	public int Mini_calc_crc(byte[] szArray, int nOffset, int nCrcPre, int nLen) {
		return CalcCrc.CalcCrcValue(szArray, nOffset, nCrcPre, nLen);
	}
	
	/**
	 * Sends one data block with its total and current block numbers using command B002. The out
	 * buffer is 4196 bytes (1024*4+100) instead of 1024, so the packed request can be larger than
	 * in the other commands.
	 */
	public int Mini_send_update_blockdata_mid(byte fileType, short totalBlock, short currentBlock, byte[] blockData, int blockSize) {
		int szPacketOutLen[] = new int[1];
		int szPacketInLen = 0;
		byte szPacketOut[] = new byte[1024*4+100];
		byte szPacketIn[] = new byte[1024];
		byte szPdu[] = new byte[1024];
		int szPduLen[] = new int[1];
		int nRet = -1;

		nRet = ProInterface.Pro_B002_Pack(
				fileType, 
				totalBlock, 
				currentBlock, 
				blockData, 
				blockSize, 
				szPacketOut, 
				szPacketOutLen);
		if (!mBluetoothClient.send(szPacketOut, 0, szPacketOutLen[0])) {
			Log.e("", "send B001(" + "Mini_send_update_fileInfo_mid" + ") packet failed!");
		} else {
			szPacketInLen = mBluetoothClient.recvMispos(szPacketIn, 15000);
			if (0 == szPacketInLen) {
				Log.e("", "recv B001(" + "Mini_send_update_fileInfo_mid" + ") reply failed!");
			} else {
				nRet = ProMake.servicePacketGet(szPacketIn, szPacketInLen, szPdu, szPduLen);
				if (nRet != 0) {
					Log.e("", "analyse B001(" + "Mini_send_update_fileInfo_mid" + ") packet failed!");
				} else {
					
					
					// A non-zero unpack result fails only this block. The method returns -1 and
					// leaves any retry to the caller.
					nRet = ProInterface.Pro_B002_Unpack(szPdu, szPduLen[0]);
					if (nRet != 0) {
						Log.e("", String.format("B001(" + "Mini_send_update_fileInfo_mid" + ") failed!"));
					} else {
						return 1;
					}
				}
			}
		}
		return -1;
	}

	/**
	 * Command B003 for a file type. It waits 30000, which together with B005 is the longest
	 * timeout in this class.
	 */
	public int Mini_send_update_cmd_mid (byte fileType) {
		int szPacketOutLen[] = new int[1];
		int szPacketInLen = 0;
		byte szPacketOut[] = new byte[1024];
		byte szPacketIn[] = new byte[1024];
		byte szPdu[] = new byte[1024];
		int szPduLen[] = new int[1];
		int nRet = -1;

		nRet = ProInterface.Pro_B003_Pack(
				fileType, 
				szPacketOut, 
				szPacketOutLen);
		if (!mBluetoothClient.send(szPacketOut, 0, szPacketOutLen[0])) {
			Log.e("", "send B003(" + "Mini_send_update_cmd_mid" + ") packet failed!");
		} else {
			szPacketInLen = mBluetoothClient.recvMispos(szPacketIn, 30000);
			if (0 == szPacketInLen) {
				Log.e("", "recv B003(" + "Mini_send_update_cmd_mid" + ") reply failed!");
			} else {
				nRet = ProMake.servicePacketGet(szPacketIn, szPacketInLen, szPdu, szPduLen);
				if (nRet != 0) {
					Log.e("", "analyse B003(" + "Mini_send_update_cmd_mid" + ") packet failed!");
				} else {
					
					
					nRet = ProInterface.Pro_B003_Unpack(szPdu, szPduLen[0]);
					if (nRet != 0) {
						Log.e("", String.format("B003(" + "Mini_send_update_cmd_mid" + ") failed!"));
					} else {
						return 1;
					}
				}
			}
		}
		return -1;
	}
	
	
	/**
	 * Command B005 asks about file number curFileNo. It returns 1 with the details filled, 0 when
	 * the reply reports no files, and -1 on failure.
	 */
	public int Mini_get_update_info_mid(byte curFileNo, byte[] fileTotal, byte[] fileType, byte[] fileName, short[] fileNameLen, byte[] version, byte[] versionLen) {
		int szPacketOutLen[] = new int[1];
		int szPacketInLen = 0;
		byte szPacketOut[] = new byte[1024];
		byte szPacketIn[] = new byte[1024];
		byte szPdu[] = new byte[1024];
		int szPduLen[] = new int[1];
		int nRet = -1;

		nRet = ProInterface.Pro_B005_Pack(
				curFileNo, 
				szPacketOut, 
				szPacketOutLen);
		if (!mBluetoothClient.send(szPacketOut, 0, szPacketOutLen[0])) {
			Log.e("", "send B005(" + "Mini_get_update_info_mid" + ") packet failed!");
		} else {
			szPacketInLen = mBluetoothClient.recvMispos(szPacketIn, 30000);
			if (0 == szPacketInLen) {
				Log.e("", "recv B005(" + "Mini_get_update_info_mid" + ") reply failed!");
			} else {
				nRet = ProMake.servicePacketGet(szPacketIn, szPacketInLen, szPdu, szPduLen);
				if (nRet != 0) {
					Log.e("", "analyse B005(" + "Mini_get_update_info_mid" + ") packet failed!");
				} else {
					
					// Cleared before unpacking, so the count reads as zero if the unpack does not
					// write it. fileTotal must have at least one element, or this line throws.
					fileTotal[0] = 0;
					nRet = ProInterface.Pro_B005_Unpack(szPdu, szPduLen[0], fileTotal,
							 fileType, 
							 fileName, 
							 fileNameLen, 
							 version, 
							 versionLen);
					if (nRet != 0) {
						Log.e("", String.format("B005(" + "Mini_get_update_info_mid" + ") failed!"));
					} else {
						// Zero files is a successful exchange with nothing to report, kept apart
						// from the -1 failure code. Example: fileTotal[0]=0 returns 0, while
						// fileTotal[0]=2 returns 1.
						if (0 == fileTotal[0]) {
							return 0;							
						}
						return 1;
					}
				}
			}
		}
		return -1;
	}
}
