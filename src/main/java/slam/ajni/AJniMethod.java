/*
 * Wraps a native terminal library behind int-returning calls; most of them check
 * JniCall.mLoadLibraryOk and mInitok, hold the Interface acquire/release pair around one native
 * call, and return API_OK (1), API_PROC_ERR (-1), API_NO_REGISTER (-128) or the native result as
 * is. Mini_Init brings the module up through baseInit, reads the battery once and starts a
 * background thread that polls the battery every 1.5 seconds, resets and re-initialises the module
 * after three failed reads, and drives the low-power state machine held in mLowPowerMode and
 * mLowPowerCnt. The screen on/off receiver registered by Mini_lowpower_init moves that state
 * machine from the main thread, and Mini_release signals the poll thread through mBatDetExit
 * before releasing the native side. Camera and picture calls forward to the shared Common
 * instance, and the ID card reads parse the raw record with IDCardProc and can turn the photo into
 * a bitmap file. Mini_Init is expected before any guarded call and Mini_release last.
 */
package slam.ajni;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.os.SystemClock;
import android.util.Log;

import cn.com.shptbm.idcr.DecodeWlt;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import scan.idcard.reg.Common;

public class AJniMethod {
	/**
	 * Result codes matched against native results; most wrappers start from API_PROC_ERR and
	 * return API_NO_REGISTER when the native library did not load.
	 */
	private static final int API_OK = 1;
	private static final int API_PROC_ERR = -1;
	private static final int API_NO_REGISTER = -128;

	/**
	 * Stays null until Mini_Init or Mini_psam_apdu_register fetches it from JniCall.getInstance().
	 */
	private JniCall mJni = null;
	/**
	 * Shared Common instance that handles library-directory setup and every camera and
	 * picture-analysis call below.
	 */
	private Common mCommon = null;
	/**
	 * Non-null only between Mini_lowpower_init and Mini_lowpower_deinit; deinit uses it to decide
	 * whether there is a receiver to unregister.
	 */
	private Context mContext;
	/**
	 * Set by baseInit on success, cleared by Mini_release; guarded wrappers return API_PROC_ERR
	 * while it is false. Mini_psam_apdu_register also sets it when it creates the JNI handle.
	 */
	private boolean mInitok = false;
	/**
	 * One-element out-parameters for the native battery read; the poll thread refreshes them, and
	 * the public Mini_battery_detect copies them out instead of reading hardware.
	 */
	private byte[] mPwrType = new byte[1];
	private short[] mPwrVol = new short[1];
	/**
	 * Consecutive failed battery reads in the poll thread; any successful read sets it back to 0.
	 */
	private byte mPwrDetFail = 0;
	/**
	 * Starts with no permits; each batteryDetExit adds one, and the poll thread stops when its
	 * timed wait takes a permit.
	 */
	private Semaphore mBatDetExit = new Semaphore(0);
	// -1: leave low power, 0: normal, 1: about to enter low power, 2: in low power
	private byte mLowPowerMode = 0;
	/**
	 * Tick counter for the low-power state machine, moved once per poll tick; -1 means the next
	 * tick counts as 0. Example: screen off sets it to 0, ticks raise it to 1..5, and low power is
	 * entered on the fifth tick, about 7.5 s later.
	 */
	private byte mLowPowerCnt = -1;
	// 0: low power disabled, 1: low power enabled
	private byte mLowPowerActive = 1;
	/**
	 * Returned by Mini_version_get for version types above 5, as the string's default-charset
	 * bytes (19 characters).
	 */
	private String mJarVersion = "2014.02.28-15:30:00";
	
	/**
	 * Only fetches the shared Common instance; nothing native is touched until Mini_Init.
	 */
	public AJniMethod() {
		if(mCommon == null)
			mCommon = Common.getInstance();
	}
	
	/**
	 * Forwards straight to Common.initLibDir with no library, init or lock check, so it can run
	 * before Mini_Init.
	 */
	public void Mini_InitLibDir(String strLibDir){
		mCommon.initLibDir(strLibDir);
	}
	
	/**
	 * Returns API_OK at once when init already succeeded, API_NO_REGISTER when the native library
	 * did not load, API_PROC_ERR when the lock is not obtained or baseInit fails, and API_OK after
	 * a full bring-up.
	 */
	public int Mini_Init() {
		int ret = API_PROC_ERR;
		Log.e("", " mInitok=="+mInitok);
		if (mInitok) {
			ret = API_OK;
			Log.e("", " already init ok!");
			return ret;
		}
		// A handle fetched earlier by Mini_psam_apdu_register is reused rather than fetched again.
		if (mJni == null)
			mJni = JniCall.getInstance();
		if (!JniCall.mLoadLibraryOk) {
			return API_NO_REGISTER;
		}
		// Audio is initialised and switched on before the lock is taken and whatever baseInit
		// later returns; Mini_release switches it off again.
		mJni.Mini_audio_init();
		mJni.Mini_audio_switch((byte) 1);
		// hold the lock during the base init so no other call interrupts it
		if (Interface.tryAcquire()) {
			ret = API_OK;
			// baseInit never releases the lock itself, so the failure path must do it here.
			if (!baseInit()) {
				Interface.release();
				ret = API_PROC_ERR;
			} else {
				// One read under the same lock fills mPwrType and mPwrVol, so Mini_battery_detect
				// has values before the thread's first tick 1.5 s later.
				mJni.Mini_battery_detect(mPwrType, mPwrVol);
				// Released before the thread starts because each poll tick takes the lock on its
				// own.
				Interface.release();
				batteryDetStart();
				Log.e("", " mInitok=="+mInitok);
			}
		}
		return ret;
	}

	/**
	 * Returns API_OK with no work when init never succeeded. Otherwise the poll thread is
	 * signalled first, audio is switched off, and the native release runs under the lock before
	 * mInitok is cleared; a failed acquire leaves mInitok true and returns API_PROC_ERR.
	 */
	public int Mini_release() {
		int ret = API_OK;

		if (mInitok) {
			if (!JniCall.mLoadLibraryOk) {
				ret = API_NO_REGISTER;
			} else {
				batteryDetExit();
				mJni.Mini_audio_switch((byte) 0);
				mJni.Mini_audio_deinit();
				if (Interface.acquire()) {
					mJni.Mini_release();
					mInitok = false;
					Interface.release();
				} else
					ret = API_PROC_ERR;
			}
		}
		return ret;
	}
	/**
	 * Tries native init at most twice; a failed try is released and followed by a 2 s pause, so
	 * two failures cost about 4 s. A successful init still ends the whole call with false, without
	 * a second try, when either the factory code or the terminal type query returns false; mInitok
	 * is set only when both succeed.
	 */
	private boolean baseInit() {
		int i;

		for (i = 0; i < 2; i++) {
			if (mJni.Mini_Init(Interface.getOSType()) != API_OK) {
				mJni.Mini_release();
				SystemClock.sleep(2000);
			} else {
				if (Interface.getFactoryCode() == false
						|| Interface.getTerminalType() == false) {
					break;
				}
				mInitok = true;
				return true;
			}
		}

		mInitok = false;
		return false;
	}

	/**
	 * Each successful Mini_Init starts one new thread; it keeps ticking until it takes a permit
	 * from mBatDetExit.
	 */
	private void batteryDetStart() {
		new Thread() {
			public void run() {
				try {
					// drain any exit signal left from a previous run
					while (true) {
						// A permit left by a batteryDetExit that had no running thread to stop
						// would otherwise end this new thread on its first wait.
						if (mBatDetExit.tryAcquire(0, TimeUnit.MILLISECONDS)) {
							continue;
						} else {
							break;
						}
					}

					while (true) {
						// A permit ends the loop; a timeout is one poll tick, so ticks are 1.5 s
						// apart plus the time each tick spends on native calls.
						if (mBatDetExit.tryAcquire(1500, TimeUnit.MILLISECONDS)) {
							break;
						}

						// lowpowerProc returns true when it has handled the tick itself
						// (countdown, entry, wake-up or exit); only on false does the normal
						// battery read run.
						if (lowpowerProc() == false) {
							// When the lock is not obtained this tick does nothing and the next
							// tick tries again.
							if (Interface.tryAcquire()) {
								if (mJni.Mini_battery_detect(mPwrType, mPwrVol) == API_OK) {
									// The fresh reading is pushed back to the native side except
									// when Interface.mOsSubType is 3.
									if (Interface.mOsSubType != 3) {
										mJni.Mini_battery_update(mPwrType[0],
												mPwrVol[0]);
									}
									mPwrDetFail = 0;
								} else {
									mPwrDetFail++;
									// Example: reads fail on three ticks in a row (about 4.5 s);
									// the count reaches 3, is cleared, and the module is released,
									// pulsed and paused by resetM3 (3 s or more) and initialised
									// again, all with the lock held so no user call runs in
									// between. One success in between restarts the count from 0.
									if (mPwrDetFail >= 3) {
										mPwrDetFail = 0;
										mJni.Mini_release();
										resetM3();
										mJni.Mini_Init(Interface.getOSType());
									}
								}

								// Released on both the success and failure paths, after any reset
								// has finished.
								Interface.release();
							}
						}
					}
				} catch (InterruptedException e) {
					// An interrupt during the wait ends the thread after printing the trace;
					// nothing here starts it again.
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * Runs once per poll tick and returns false when the caller should do its normal battery read.
	 * Mode -1 exits low power, mode 0 always returns false, mode 1 counts down to entry, and mode
	 * 2 counts up to a periodic wake-up.
	 */
	private boolean lowpowerProc() {
		if (mLowPowerMode == -1) {
			// The exit result is not used; on success lowpowerReset has already set mode 0, and
			// when the lock was not obtained mode stays -1 so the next tick tries again. This tick
			// still returns true and skips the battery read.
			Mini_lowpower_exit();
		} else if (mLowPowerMode == 0) {
			return false;
		} else if (mLowPowerMode == 1) {
			mLowPowerCnt++;
			// After screen off the count starts at 0, so it hits 5 on the fifth tick. It is set to
			// -1 before the active check, so with low power disabled the countdown restarts (-1,
			// then 0..5, six more ticks) and false lets this tick read the battery.
			if (mLowPowerCnt == 5) {
				mLowPowerCnt = -1;
				if (mLowPowerActive == 0)
					return false;
				// Mini_lowpower_enter sets mode 2 on success and mode 0 on failure, so a failed
				// entry is not tried again until the screen next goes off.
				Mini_lowpower_enter();
			}
		} else if (mLowPowerMode == 2) {
			// wake up now and then to refresh the battery state
			mLowPowerCnt++;
			// Starting from -1 after entry, the count reaches 100 on the 101st tick, about 151 s
			// of low power between wake-ups.
			if (mLowPowerCnt >= 100) {
				mLowPowerCnt = 0;
				// A failed exit returns false so the caller tries its usual battery read; mode is
				// then 0 if the exit obtained the lock, or still 2 with the count restarted at 0
				// if it did not.
				if (Mini_lowpower_exit() == API_PROC_ERR)
					return false;

				// While the module is awake, the battery is read and pushed back, except on OS
				// sub-type 3, under the lock.
				if (Interface.acquire()) {
					if (mJni.Mini_battery_detect(mPwrType, mPwrVol) == API_OK) {
						if (Interface.mOsSubType != 3) {
							mJni.Mini_battery_update(mPwrType[0], mPwrVol[0]);
						}
					}
					Interface.release();
				}
				// Mode 1 with count -1 re-arms the entry countdown, so six ticks (about 9 s) later
				// low power is entered again; while the screen stays off the module cycles between
				// long sleeps and short wakes.
				mLowPowerMode = 1;
				mLowPowerCnt = -1;
			}
		}

		return true;
	}

	private void resetM3() {
		if (Interface.mTerminalType == 2) {
			mJni.Mini_gpiod_switch((byte) 7, (byte) 0);

			SystemClock.sleep(300);

			mJni.Mini_gpiod_switch((byte) 7, (byte) 1);
		}
		SystemClock.sleep(3000);
	}

	private void batteryDetExit() {
		// Adds one permit; the poll thread takes it at its next wait, so it stops within one tick
		// rather than at once.
		mBatDetExit.release();
	}

	/**
	 * Pattern shared by most wrappers below: API_NO_REGISTER when the native library did not load;
	 * the native result when mInitok is true and the lock was obtained; API_PROC_ERR otherwise. An
	 * exception is printed and the current ret is returned.
	 */
	public int Mini_log_switch(byte szLogSw) {
		int ret = API_PROC_ERR;
		try {
			if (!JniCall.mLoadLibraryOk)
				return API_NO_REGISTER;
			if (mInitok && Interface.acquire()) {
				ret = mJni.Mini_log_switch(szLogSw);
				Interface.release();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * Same pattern; iTimeout is passed to the native call unchanged.
	 */
	public int Mini_wait_timeout_set(int iTimeout) {
		int ret = API_PROC_ERR;
		try {
			if (!JniCall.mLoadLibraryOk) {
				return API_NO_REGISTER;
			}

			if (mInitok && Interface.acquire()) {
				ret = mJni.Mini_wait_timeout_set(iTimeout);
				Interface.release();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * Reads no hardware: copies byte 0 of Interface.mFactoryCode into szMcode under the lock and
	 * reports API_OK, so szMcode needs at least one element.
	 */
	public int Mini_manufacturers_get(byte[] szMcode) {
		int ret = API_PROC_ERR;
		try {
			if (!JniCall.mLoadLibraryOk) {
				return API_NO_REGISTER;
			}

			if (mInitok && Interface.acquire()) {
				szMcode[0] = Interface.mFactoryCode[0];
				Interface.release();
				ret = API_OK;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * Types above 5 return mJarVersion with no library, init or lock check and outside the try, so
	 * szVersion must hold at least 19 bytes or arraycopy throws to the caller. Example: type 6
	 * gives the jar string, type 5 goes to the native call.
	 */
	public int Mini_version_get(byte szVerType, byte[] szVersion) {
		int ret = API_PROC_ERR;
		// types above 5 ask for the jar version
		if (szVerType > 5) {
			byte[] tmp = mJarVersion.getBytes();
			System.arraycopy(tmp, 0, szVersion, 0, tmp.length);
			ret = API_OK;
		} else {
			try {
				if (!JniCall.mLoadLibraryOk) {
					return API_NO_REGISTER;
				}

				if (mInitok && Interface.acquire()) {
					ret = mJni.Mini_version_get(szVerType, szVersion);
					Interface.release();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return ret;
	}

	/**
	 * Returns what the poll thread last cached, not a fresh read; the lock keeps the copy from
	 * interleaving with a tick's update. Both arrays need at least one element.
	 */
	public int Mini_battery_detect(byte[] szBatType, short[] szBatVoltage) {
		int ret = API_PROC_ERR;
		try {
			if (!JniCall.mLoadLibraryOk) {
				return API_NO_REGISTER;
			}

			if (mInitok && Interface.acquire()) {
				szBatType[0] = mPwrType[0];
				szBatVoltage[0] = mPwrVol[0];
				Interface.release();
				ret = API_OK;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * The buzzer byte goes to the native call unchanged; no range check here.
	 */
	public int Mini_buzzer_switch(byte szBuzzerSw) {
		int ret = API_PROC_ERR;
		try {
			if (!JniCall.mLoadLibraryOk) {
				return API_NO_REGISTER;
			}

			if (mInitok && Interface.acquire()) {
				ret = mJni.Mini_buzzer_switch(szBuzzerSw);
				Interface.release();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * Both bytes are passed through unchanged and the native code is returned.
	 */
	public int Mini_led_switch(byte szLedType, byte szLedSw) {
		int ret = API_PROC_ERR;
		try {
			if (!JniCall.mLoadLibraryOk) {
				return API_NO_REGISTER;
			}

			if (mInitok && Interface.acquire()) {
				ret = mJni.Mini_led_switch(szLedType, szLedSw);
				Interface.release();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * szOn1Off0 and szVoltageType are not validated here; the native side decides what values it
	 * accepts.
	 */
	public int Mini_cashbox_switch(byte szOn1Off0, byte szVoltageType) {
		int ret = API_PROC_ERR;
		try {
			if (!JniCall.mLoadLibraryOk) {
				return API_NO_REGISTER;
			}

			if (mInitok && Interface.acquire()) {
				ret = mJni.Mini_cashbox_switch(szOn1Off0, szVoltageType);
				Interface.release();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * nAtrLen and szAtr are out-parameters the native call fills, so the caller must allocate them
	 * large enough.
	 */
	public int Mini_psam_pwrup(byte szSlotIdx, byte szVolType, short[] nAtrLen,
			byte[] szAtr) {
		int ret = API_PROC_ERR;
		try {
			if (!JniCall.mLoadLibraryOk) {
				return API_NO_REGISTER;
			}

			if (mInitok && Interface.acquire()) {
				ret = mJni.Mini_psam_pwrup(szSlotIdx, szVolType, nAtrLen, szAtr);
				Interface.release();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * Same guarded pattern for the given slot.
	 */
	public int Mini_psam_pwrdown(byte szSlotIdx) {
		int ret = API_PROC_ERR;
		try {
			if (!JniCall.mLoadLibraryOk) {
				return API_NO_REGISTER;
			}

			if (mInitok && Interface.acquire()) {
				ret = mJni.Mini_psam_pwrdown(szSlotIdx);
				Interface.release();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * The Java name Mini_psam_Detect maps to the native Mini_psam_detect.
	 */
	public int Mini_psam_Detect() {
		int ret = API_PROC_ERR;
		try {
			if (!JniCall.mLoadLibraryOk) {
				return API_NO_REGISTER;
			}

			if (mInitok && Interface.acquire()) {
				ret = mJni.Mini_psam_detect();
				Interface.release();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * The slot byte is passed through unchanged; the native result is returned.
	 */
	public int Mini_psam_slotidx_sel(byte szSlotIdx) {
		int ret = API_PROC_ERR;
		try {
			if (!JniCall.mLoadLibraryOk) {
				return API_NO_REGISTER;
			}

			if (mInitok && Interface.acquire()) {
				ret = mJni.Mini_psam_slotidx_sel(szSlotIdx);
				Interface.release();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * Has no mInitok or lock check, unlike its neighbours. When no JNI handle exists it fetches
	 * one and sets mInitok, after which the guarded wrappers accept calls; the native register
	 * call runs only when the APDU init returns API_OK, otherwise API_PROC_ERR is returned.
	 */
	public int Mini_psam_apdu_register() {
		int ret = API_PROC_ERR;
		try {
			if (mJni == null){
				mJni = JniCall.getInstance();
				mInitok = true;
			}
			if (!JniCall.mLoadLibraryOk)
				return API_NO_REGISTER;

			if(mJni.Mini_psam_apdu_init() == API_OK)
				ret = mJni.Mini_psam_apdu_register();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * nApduLen is passed as a char (unsigned 16-bit); szAck and the one-element nAckLen are filled
	 * by the native call.
	 */
	public int Mini_psam_apdu(byte[] szApdu, char nApduLen, byte szSlotIdx,
			byte[] szAck, char[] nAckLen) {
		int ret = API_PROC_ERR;
		try {
			if (!JniCall.mLoadLibraryOk) {
				return API_NO_REGISTER;
			}

			if (mInitok && Interface.acquire()) {
				ret = mJni.Mini_psam_apdu(szApdu, nApduLen, szSlotIdx, szAck,
						nAckLen);
				Interface.release();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * card and the key arrays go to the native call, which fills card.
	 */
	public int Mini_psam_information_get(Psam_information_cls card,
			byte szSlotIdx, byte[] szMasterKey, byte[] szAppKey) {
		int ret = API_PROC_ERR;
		try {
			if (!JniCall.mLoadLibraryOk) {
				return API_NO_REGISTER;
			}

			if (mInitok && Interface.acquire()) {
				ret = mJni.Mini_psam_information_get(card, szSlotIdx,
						szMasterKey, szAppKey);
				Interface.release();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * szDesOut receives the native output and must be allocated by the caller.
	 */
	public int Mini_psam_des_encrypt(byte[] szDesData, byte szDesLen,
			byte szSlotIdx, byte[] szMasterKey, byte szDesType, byte[] szDesOut) {
		int ret = API_PROC_ERR;
		try {
			if (!JniCall.mLoadLibraryOk) {
				return API_NO_REGISTER;
			}

			if (mInitok && Interface.acquire()) {
				ret = mJni.Mini_psam_des_encrypt(szDesData, szDesLen, szSlotIdx,
						szMasterKey, szDesType, szDesOut);
				Interface.release();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * szCardNo and szValidDate are out-buffers the native call fills.
	 */
	public int Mini_psam_id_get(byte szSlotIdx, byte[] szMasterKey,
			byte[] szCardNo, byte[] szValidDate) {
		int ret = API_PROC_ERR;
		try {
			if (!JniCall.mLoadLibraryOk) {
				return API_NO_REGISTER;
			}

			if (mInitok && Interface.acquire()) {
				ret = mJni.Mini_psam_id_get(szSlotIdx, szMasterKey, szCardNo,
						szValidDate);
				Interface.release();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * szLeftTime is an out-buffer for the native result.
	 */
	public int Mini_psam_poweron_password_vef(byte[] szPin, byte szPinLen,
			byte[] szLeftTime, byte szSlotIdx, byte[] szMasterKey) {
		int ret = API_PROC_ERR;
		try {
			if (!JniCall.mLoadLibraryOk) {
				return API_NO_REGISTER;
			}

			if (mInitok && Interface.acquire()) {
				ret = mJni.Mini_psam_poweron_password_vef(szPin, szPinLen,
						szLeftTime, szSlotIdx, szMasterKey);
				Interface.release();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * Old and new PIN with their lengths are passed in the order the native call expects.
	 */
	public int Mini_psam_poweron_password_modify(byte[] szOldPin,
			byte szOldPinLen, byte[] szNewPin, byte szNewPinLen,
			byte[] szLeftTime, byte szSlotIdx, byte[] szMasterKey) {
		int ret = API_PROC_ERR;
		try {
			if (!JniCall.mLoadLibraryOk) {
				return API_NO_REGISTER;
			}

			if (mInitok && Interface.acquire()) {
				ret = mJni.Mini_psam_poweron_password_modify(szOldPin,
						szOldPinLen, szNewPin, szNewPinLen, szLeftTime,
						szSlotIdx, szMasterKey);
				Interface.release();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * SIM power-up runs through the PSAM power-up with slot 0 and voltage type 2 fixed.
	 */
	public int Mini_sim_pwrup(short[] szAtrLen, byte[] szAtr) {
		int ret = API_PROC_ERR;
		try {
			if (!JniCall.mLoadLibraryOk) {
				return API_NO_REGISTER;
			}

			if (mInitok && Interface.acquire()) {
				ret = mJni.Mini_psam_pwrup((byte) 0, (byte) 2, szAtrLen,
						szAtr);
				Interface.release();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * Powers down slot 0, the slot Mini_sim_pwrup uses.
	 */
	public int Mini_sim_pwrdown() {
		int ret = API_PROC_ERR;
		try {
			if (!JniCall.mLoadLibraryOk) {
				return API_NO_REGISTER;
			}

			if (mInitok && Interface.acquire()) {
				ret = mJni.Mini_psam_pwrdown((byte) 0);
				Interface.release();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * szIccid and szIccidLen are out-buffers.
	 */
	public int Mini_sim_iccid_get(byte[] szIccid, byte[] szIccidLen) {
		int ret = API_PROC_ERR;
		try {
			if (!JniCall.mLoadLibraryOk) {
				return API_NO_REGISTER;
			}

			if (mInitok && Interface.acquire()) {
				ret = mJni.Mini_sim_iccid_get(szIccid, szIccidLen);
				Interface.release();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * The IMSI buffers and the one-element length arrays are filled by the native call.
	 */
	public int Mini_sim_blank_check(byte szSimType, byte[] szCheckRes,
			byte[] szImsi1, byte[] szImsi1Len, byte[] szImsi2, byte[] szImsi2Len) {
		int ret = API_PROC_ERR;
		try {
			if (!JniCall.mLoadLibraryOk) {
				return API_NO_REGISTER;
			}

			if (mInitok && Interface.acquire()) {
				ret = mJni.Mini_sim_blank_check(szSimType, szCheckRes, szImsi1,
						szImsi1Len, szImsi2, szImsi2Len);
				Interface.release();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * Both IMSI arrays are passed through unchanged.
	 */
	public int Mini_sim_imsi_write(byte[] szImsi1, byte[] szImsi2) {
		int ret = API_PROC_ERR;
		try {
			if (!JniCall.mLoadLibraryOk) {
				return API_NO_REGISTER;
			}

			if (mInitok && Interface.acquire()) {
				ret = mJni.Mini_sim_imsi_write(szImsi1, szImsi2);
				Interface.release();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * Same guarded pattern.
	 */
	public int Mini_sim_smsc_write(byte[] szSmsc, byte szSlotIdx) {
		int ret = API_PROC_ERR;
		try {
			if (!JniCall.mLoadLibraryOk) {
				return API_NO_REGISTER;
			}

			if (mInitok && Interface.acquire()) {
				ret = mJni.Mini_sim_smsc_write(szSmsc, szSlotIdx);
				Interface.release();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * szMsgLen gives the message length as a byte, so at most 127 as a positive value.
	 */
	public int Mini_sim_info_write(byte szMsgType, byte szRecID,
			byte szMsgLen, byte[] szMsg, byte szSlotIdx) {
		int ret = API_PROC_ERR;
		try {
			if (!JniCall.mLoadLibraryOk) {
				return API_NO_REGISTER;
			}

			if (mInitok && Interface.acquire()) {
				ret = mJni.Mini_sim_info_write(szMsgType, szRecID, szMsgLen,
						szMsg, szSlotIdx);
				Interface.release();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * szMsgLen here is a one-element out-array, unlike the byte argument of Mini_sim_info_write.
	 */
	public int Mini_sim_info_read(byte szMsgType, byte szRecID, byte[] szMsgLen,
			byte[] szMsg, byte szSlotIdx) {
		int ret = API_PROC_ERR;
		try {
			if (!JniCall.mLoadLibraryOk) {
				return API_NO_REGISTER;
			}

			if (mInitok && Interface.acquire()) {
				ret = mJni.Mini_sim_info_read(szMsgType, szRecID, szMsgLen,
						szMsg, szSlotIdx);
				Interface.release();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;

	}

	/**
	 * leave_time is an out-buffer for the native call.
	 */
	public int Mini_psam_logon_pswd_verify(byte[] pin, byte pin_len,
			byte card_no, byte[] card_key, byte[] leave_time) {
		int ret = API_PROC_ERR;
		try {
			if (!JniCall.mLoadLibraryOk) {
				return API_NO_REGISTER;
			}

			if (mInitok && Interface.acquire()) {
				ret = mJni.Mini_psam_logon_pswd_verify(pin, pin_len, card_no,
						card_key, leave_time);
				Interface.release();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * ret_info is filled by the native call.
	 */
	public int Mini_psam_userinfo_get(byte[] card_info, byte card_info_len,
			byte card_no, byte[] card_key, byte[] ec_info,
			Psam_information_cls ret_info) {
		int ret = API_PROC_ERR;
		try {
			if (!JniCall.mLoadLibraryOk) {
				return API_NO_REGISTER;
			}

			if (mInitok && Interface.acquire()) {
				ret = mJni.Mini_psam_userinfo_get(card_info, card_info_len,
						card_no, card_key, ec_info, ret_info);
				Interface.release();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * Every date and number array is an out-buffer passed to the native call.
	 */
	public int Mini_psam_search(byte[] szMasterKey, byte[] szCardStatus,
			byte[] szModifyDate1, byte[] szCardNum1, byte[] szValidDate1,
			byte[] szModifyDate2, byte[] szCardNum2, byte[] szValidDate2) {
		int ret = API_PROC_ERR;
		try {
			if (!JniCall.mLoadLibraryOk) {
				return API_NO_REGISTER;
			}

			if (mInitok && Interface.acquire()) {
				ret = mJni.Mini_psam_search(szMasterKey, szCardStatus,
						szModifyDate1, szCardNum1, szValidDate1, szModifyDate2,
						szCardNum2, szValidDate2);
				Interface.release();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * All array arguments except card_key are out-buffers.
	 */
	public int Mini_psam_history_get(byte card_no, byte[] card_key, byte[] szCardID,
			byte[] szDate, byte[] szModifyDate, byte[] szModifyPerson,
			byte[] szModifyContent, byte[] szSoftVersion) {

		int ret = API_PROC_ERR;
		try {
			if (!JniCall.mLoadLibraryOk) {
				return API_NO_REGISTER;
			}

			if (mInitok && Interface.acquire()) {
				ret = mJni.Mini_psam_history_get(card_no, card_key, szCardID,
						szDate, szModifyDate, szModifyPerson, szModifyContent,
						szSoftVersion);
				Interface.release();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * The native status code is returned unchanged; codes other than API_OK are not mapped here.
	 */
	public int Mini_printer_status_get() {
		int ret = API_PROC_ERR;
		try {
			if (!JniCall.mLoadLibraryOk) {
				return API_NO_REGISTER;
			}

			if (mInitok && Interface.acquire()) {
				ret = mJni.Mini_printer_status_get();
				Interface.release();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;

	}

	/**
	 * szParams is passed through unchanged.
	 */
	public int Mini_printer_parameter_set(byte[] szParams) {
		int ret = API_PROC_ERR;
		try {
			if (!JniCall.mLoadLibraryOk) {
				return API_NO_REGISTER;
			}

			if (mInitok && Interface.acquire()) {
				ret = mJni.Mini_printer_parameter_set(szParams);
				Interface.release();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;

	}

	/**
	 * Same guarded pattern.
	 */
	public int Mini_printer_font_print(byte szPrintType, byte[] szPrintStr) {
		int ret = API_PROC_ERR;
		try {
			if (!JniCall.mLoadLibraryOk) {
				return API_NO_REGISTER;
			}

			if (mInitok && Interface.acquire()) {
				ret = mJni.Mini_printer_font_print(szPrintType, szPrintStr);
				Interface.release();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;

	}

	/**
	 * Width and height travel as shorts; the bitmap bytes are not checked against them here.
	 */
	public int Mini_printer_bmp_print(short nWidth, short nHeight,
			byte[] szBmp, byte szLocation, byte szSpace) {
		int ret = API_PROC_ERR;
		try {
			if (!JniCall.mLoadLibraryOk) {
				return API_NO_REGISTER;
			}

			if (mInitok && Interface.acquire()) {
				ret = mJni.Mini_printer_bmp_print(nWidth, nHeight, szBmp,
						szLocation, szSpace);
				Interface.release();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;

	}

	/**
	 * Same guarded pattern.
	 */
	public int Mini_printer_start() {
		int ret = API_PROC_ERR;
		try {
			if (!JniCall.mLoadLibraryOk) {
				return API_NO_REGISTER;
			}

			if (mInitok && Interface.acquire()) {
				ret = mJni.Mini_printer_start();
				Interface.release();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;

	}

	/**
	 * Same guarded pattern.
	 */
	public int Mini_printer_stop() {
		int ret = API_PROC_ERR;
		try {
			if (!JniCall.mLoadLibraryOk) {
				return API_NO_REGISTER;
			}

			if (mInitok && Interface.acquire()) {
				ret = mJni.Mini_printer_stop();
				Interface.release();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * Same guarded pattern.
	 */
	public int Mini_printer_density_set(byte szDensity) {
		int ret = API_PROC_ERR;
		try {
			if (!JniCall.mLoadLibraryOk) {
				return API_NO_REGISTER;
			}
			if (mInitok && Interface.acquire()) {
				ret = mJni.Mini_printer_density_set(szDensity);
				Interface.release();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * Returns the native result as is.
	 */
	public int Mini_printer_IsPaperExist() {
		int ret = API_PROC_ERR;
		try {
			if (!JniCall.mLoadLibraryOk) {
				return API_NO_REGISTER;
			}
			if (mInitok && Interface.acquire()) {
				ret = mJni.Mini_printer_IsPaperExist();
				Interface.release();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * szTemp is a one-element out-array.
	 */
	public int Mini_printer_TempDet(int[] szTemp) {
		int ret = API_PROC_ERR;
		try {
			if (!JniCall.mLoadLibraryOk) {
				return API_NO_REGISTER;
			}
			if (mInitok && Interface.acquire()) {
				ret = mJni.Mini_printer_TempDet(szTemp);
				Interface.release();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * type and serial_no are out-buffers; Mini_idcard_detect calls the same native search with
	 * mode 0.
	 */
	public int Mini_rfid_search(byte mode, int timeout, byte[] type,
			byte[] serial_no) {
		int ret = API_PROC_ERR;
		try {
			if (!JniCall.mLoadLibraryOk) {
				return API_NO_REGISTER;
			}

			if (mInitok && Interface.acquire()) {
				ret = mJni.Mini_rfid_search(mode, timeout, type, serial_no);
				Interface.release();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * res_apdu and res_apdu_len are filled by the native call.
	 */
	public int Mini_rfid_send_apdu(byte[] apdu, short apdu_len,
			byte[] res_apdu, short[] res_apdu_len) {
		int ret = API_PROC_ERR;
		try {
			if (!JniCall.mLoadLibraryOk) {
				return API_NO_REGISTER;
			}
			if (mInitok && Interface.acquire()) {
				ret = mJni.Mini_rfid_send_apdu(apdu, apdu_len, res_apdu,
						res_apdu_len);
				Interface.release();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return ret;
	}

	/**
	 * Same guarded pattern.
	 */
	public int Mini_rfid_card_is_remove(byte[] mode) {
		int ret = API_PROC_ERR;
		try {
			if (!JniCall.mLoadLibraryOk) {
				return API_NO_REGISTER;
			}
			if (mInitok && Interface.acquire()) {
				ret = mJni.Mini_rfid_card_is_remove(mode);
				Interface.release();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return ret;
	}

	/**
	 * Same guarded pattern.
	 */
	public int Mini_rfid_halt() {
		int ret = API_PROC_ERR;
		try {
			if (!JniCall.mLoadLibraryOk) {
				return API_NO_REGISTER;
			}
			if (mInitok && Interface.acquire()) {
				ret = mJni.Mini_rfid_halt();
				Interface.release();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * Same guarded pattern.
	 */
	public int Mini_rfid_close() {
		int ret = API_PROC_ERR;
		try {
			if (!JniCall.mLoadLibraryOk) {
				return API_NO_REGISTER;
			}
			if (mInitok && Interface.acquire()) {
				ret = mJni.Mini_rfid_close();
				Interface.release();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * Same guarded pattern.
	 */
	public int Mini_rfid_m1card_pswd_verify(byte card_type, byte block_no,
			byte[] pswd, byte[] serial_no) {
		int ret = API_PROC_ERR;
		try {
			if (!JniCall.mLoadLibraryOk) {
				return API_NO_REGISTER;
			}
			if (mInitok && Interface.acquire()) {
				ret = mJni.Mini_rfid_m1card_pswd_verify(card_type, block_no,
						pswd, serial_no);
				Interface.release();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * block_data_len is a one-element out-array.
	 */
	public int Mini_rfid_m1card_read(byte block_no, byte[] block_data,
			byte[] block_data_len) {
		int ret = API_PROC_ERR;
		try {
			if (!JniCall.mLoadLibraryOk) {
				return API_NO_REGISTER;
			}
			if (mInitok && Interface.acquire()) {
				ret = mJni.Mini_rfid_m1card_read(block_no, block_data,
						block_data_len);
				Interface.release();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * Same guarded pattern.
	 */
	public int Mini_rfid_m1card_write(byte block_no, byte[] block_data) {
		int ret = API_PROC_ERR;
		try {
			if (!JniCall.mLoadLibraryOk) {
				return API_NO_REGISTER;
			}
			if (mInitok && Interface.acquire()) {
				ret = mJni.Mini_rfid_m1card_write(block_no, block_data);
				Interface.release();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * Maps to the native Mini_rfid_ewallet_charge; Increment_OR_Decrement is passed through
	 * unchanged.
	 */
	public int Mini_rfid_m1card_ewallet_operate(byte Increment_OR_Decrement,
			byte block_no, int[] operate_data) {
		int ret = API_PROC_ERR;
		try {
			if (!JniCall.mLoadLibraryOk) {
				return API_NO_REGISTER;
			}
			if (mInitok && Interface.acquire()) {
				ret = mJni.Mini_rfid_ewallet_charge(Increment_OR_Decrement,
						block_no, operate_data);
				Interface.release();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * Same guarded pattern.
	 */
	public int Mini_rfid_m1card_ewallet_init(byte block_no, int operate_data) {
		int ret = API_PROC_ERR;
		try {
			if (!JniCall.mLoadLibraryOk) {
				return API_NO_REGISTER;
			}
			if (mInitok && Interface.acquire()) {
				ret = mJni.Mini_rfid_ewallet_init(block_no, operate_data);
				Interface.release();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * operate_data receives the value read.
	 */
	public int Mini_rfid_m1card_ewallet_read(byte block_no, int[] operate_data) {
		int ret = API_PROC_ERR;
		try {
			if (!JniCall.mLoadLibraryOk) {
				return API_NO_REGISTER;
			}
			if (mInitok && Interface.acquire()) {
				ret = mJni.Mini_rfid_ewallet_read(block_no, operate_data);
				Interface.release();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * Same guarded pattern.
	 */
	public int Mini_scangun_clear_buffer() {
		int ret = API_PROC_ERR;
		try {
			if (!JniCall.mLoadLibraryOk) {
				return API_NO_REGISTER;
			}
			if (mInitok && Interface.acquire()) {
				ret = mJni.Mini_scangun_clear_buffer();
				Interface.release();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * Same guarded pattern.
	 */
	public int Mini_scangun_control(byte szOn1Off0) {
		int ret = API_PROC_ERR;
		try {
			if (!JniCall.mLoadLibraryOk) {
				return API_NO_REGISTER;
			}
			if (mInitok && Interface.acquire()) {
				ret = mJni.Mini_scangun_control(szOn1Off0);
				Interface.release();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * Same guarded pattern.
	 */
	public int Mini_scangun_send(byte[] szSendData, short nSendLen) {
		int ret = API_PROC_ERR;
		try {
			if (!JniCall.mLoadLibraryOk) {
				return API_NO_REGISTER;
			}
			if (mInitok && Interface.acquire()) {
				ret = mJni.Mini_scangun_send(szSendData, nSendLen);
				Interface.release();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * Same guarded pattern.
	 */
	public int Mini_scangun_recv(byte[] szRecData) {
		int ret = API_PROC_ERR;
		try {
			if (!JniCall.mLoadLibraryOk) {
				return API_NO_REGISTER;
			}
			if (mInitok && Interface.acquire()) {
				ret = mJni.Mini_scangun_recv(szRecData);
				Interface.release();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * Its only checks are mInitok and the lock; there is no library check, and exceptions reach
	 * the caller.
	 */
	public int Mini_modem_init() {
		int ret = API_PROC_ERR;
		if (mInitok && Interface.acquire()) {
			ret = mJni.Mini_modem_init();
			Interface.release();
		}
		return ret;
	}

	public int Mini_modem_reset() {
		int ret = API_PROC_ERR;
		try {
			if (!JniCall.mLoadLibraryOk) {
				return API_NO_REGISTER;
			}
			if (mInitok && Interface.acquire()) {
				ret = mJni.Mini_modem_reset();
				Interface.release();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * iRecLen is a one-element out-array.
	 */
	public int Mini_modem_rec_data(byte[] szRecData, int[] iRecLen,
			byte szTimeout) {
		int ret = API_PROC_ERR;
		try {
			if (!JniCall.mLoadLibraryOk) {
				return API_NO_REGISTER;
			}
			if (mInitok && Interface.acquire()) {
				ret = mJni.Mini_modem_rec_data(szRecData, iRecLen, szTimeout);
				Interface.release();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	public int Mini_modem_deinit() {
		int ret = API_PROC_ERR;
		try {
			if (!JniCall.mLoadLibraryOk) {
				return API_NO_REGISTER;
			}
			if (mInitok && Interface.acquire()) {
				ret = mJni.Mini_modem_deinit();
				Interface.release();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * Returns the native result as is.
	 */
	public int Mini_key_get_key(byte szTimeout) {
		int ret = API_PROC_ERR;
		try {
			if (!JniCall.mLoadLibraryOk) {
				return API_NO_REGISTER;
			}
			if (mInitok && Interface.acquire()) {
				ret = mJni.Mini_key_get_key(szTimeout);
				Interface.release();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	public int Mini_key_keep_switch(byte szSoundSw) {
		int ret = API_PROC_ERR;
		try {
			if (!JniCall.mLoadLibraryOk) {
				return API_NO_REGISTER;
			}
			if (mInitok && Interface.acquire()) {
				ret = mJni.Mini_key_keep_switch(szSoundSw);
				Interface.release();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * Differs from the audio init inside Mini_Init in that it needs mInitok and the lock.
	 */
	public int Mini_audio_init() {
		int ret = API_PROC_ERR;
		try {
			if (!JniCall.mLoadLibraryOk) {
				return API_NO_REGISTER;
			}
			if (mInitok && Interface.acquire()) {
				ret = mJni.Mini_audio_init();
				Interface.release();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * Same guarded pattern.
	 */
	public int Mini_audio_switch(byte szOn1Off0) {
		int ret = API_PROC_ERR;
		try {
			if (!JniCall.mLoadLibraryOk) {
				return API_NO_REGISTER;
			}
			if (mInitok && Interface.acquire()) {
				ret = mJni.Mini_audio_switch(szOn1Off0);
				Interface.release();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * Same guarded pattern.
	 */
	public int Mini_audio_deinit() {
		int ret = API_PROC_ERR;
		try {
			if (!JniCall.mLoadLibraryOk) {
				return API_NO_REGISTER;
			}
			if (mInitok && Interface.acquire()) {
				ret = mJni.Mini_audio_deinit();
				Interface.release();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * Picks quality 50 when Interface.mTerminalType is 0 and 80 for any other type, for example 80
	 * on type 2.
	 */
	public void Mini_camera_init(Context context) {
		try {
			mCommon.init(context, Interface.mTerminalType == 0 ? 50
					: 80);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Uses the caller's quality as given.
	 */
	public void Mini_camera_init(Context context, int iJpqQuality) {
		try {
			mCommon.init(context, iJpqQuality);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Forwards to Common with no library, init or lock check; exceptions are printed.
	 */
	public void Mini_camera_deinit() {
		try {
			mCommon.deinit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The camera text and mode setters below only forward to Common and print any exception.
	 */
	public void Mini_camera_set_tip_info(String strTip, int iTextSize, int iColor){
		try {
			mCommon.setTipInfo(strTip, iTextSize, iColor);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void Mini_camera_set_tip_info(String strTip){
		try {
			mCommon.setTipInfo(strTip);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void Mini_camera_set_exit_info(String strExitTip, int iTextSize, int iColor){
		try {
			mCommon.setExitInfo(strExitTip, iTextSize, iColor);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void Mini_camera_set_exit_info(String strExitTip){
		try {
			mCommon.setExitInfo(strExitTip);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void Mini_camera_set_takeagain_info(String strAgainTip, int iTextSize, int iColor){
		try {
			mCommon.setTakeAgainInfo(strAgainTip, iTextSize, iColor);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void Mini_camera_set_takeok_info(String strOkTip, int iTextSize, int iColor){
		try {
			mCommon.setTakeOkInfo(strOkTip, iTextSize, iColor);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void Mini_camera_set_display_orientation(int displayOrientation){
		try {
			mCommon.setDisplayOrientation(displayOrientation);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void Mini_camera_set_flash_mode(int iFlashMode){
		try {
			mCommon.setFlashMode(iFlashMode);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void Mini_camera_set_focus_mode(int iFocusMode){
		try {
			mCommon.setFocusMode(iFocusMode);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Calls the native side with no library, init or lock check; an exception is printed and
	 * leaves API_PROC_ERR.
	 */
	public int Mini_camera_switch(byte szCameraSw) {
		int ret =  API_PROC_ERR;
		try {
			ret = mJni.Mini_camera_switch(szCameraSw);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * Forwards the ratio to Common and returns its result.
	 */
	public int Mini_camera_ratio(int iRatioX, int iRatioY){
		int iRet = API_PROC_ERR;
		try {
			iRet = mCommon.Mini_camera_ratio(iRatioX, iRatioY);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return iRet;
	}
	
	/**
	 * Passes Interface.mTerminalType to Common before each play, so play follows the terminal type
	 * held at call time.
	 */
	public int Mini_camera_play(byte[] szPicPath, byte[] szPicBuf, int[] iPicBufLen) {
		int ret =  API_PROC_ERR;
		try {
			if (!JniCall.mLoadLibraryOk) {
				return API_NO_REGISTER;
			}
			mCommon.setTerminalType(Interface.mTerminalType);
			ret = mCommon.Mini_camera_play(szPicPath, szPicBuf, iPicBufLen);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}
	
	/**
	 * Forwards the level to Common unchanged.
	 */
	public void Mini_pic_set_blurdetect_level(int iDetLevel) {
		try{
			mCommon.setBlurDetectLevel(iDetLevel);
		} catch (Exception e) {
				e.printStackTrace();
		}
	}

	/**
	 * Needs the native library but neither mInitok nor the lock.
	 */
	public int Mini_pic_ana(byte[] szPicPath, byte[] szPicBuf, int iPicBufLen, byte[] szAnaRes, int[] iAnaResLen) {
		int ret =  API_PROC_ERR;
		try {
			if (!JniCall.mLoadLibraryOk) {
				return API_NO_REGISTER;
			}
			ret = mCommon.Mini_pic_ana(szPicPath, szPicBuf, iPicBufLen, szAnaRes, iAnaResLen);
		} catch (Exception e) {
				e.printStackTrace();
		}
		return ret;
	}
	
	/**
	 * Returns null when the native library did not load or an exception occurs.
	 */
	public String[] Mini_pic_ana(byte[] szPicPath, byte[] szPicBuf, int iPicBufLen) {
		String[] szAnaRes = null;
		try {
			if (!JniCall.mLoadLibraryOk) {
				return null;
			}
			szAnaRes = mCommon.Mini_pic_ana(szPicPath, szPicBuf, iPicBufLen);
		} catch (Exception e) {
				e.printStackTrace();
		}
		return szAnaRes;
	}

	/**
	 * Returns API_PROC_ERR for a null ctx. Any earlier registration is dropped first, so repeated
	 * calls keep one receiver on the newest context; the same receiver is registered once for each
	 * action.
	 */
	public int Mini_lowpower_init(Context ctx) {
		int ret =  API_PROC_ERR;
		try {
			if (!JniCall.mLoadLibraryOk)
				ret = API_NO_REGISTER;
			else if (ctx != null) {
				Mini_lowpower_deinit();
				mContext = ctx;
				IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
				ctx.registerReceiver(m_receiver, filter);

				filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
				ctx.registerReceiver(m_receiver, filter);
				ret = API_OK;
			}
		} catch (Exception e) {
				e.printStackTrace();
		}
		return ret;
	}

	/**
	 * Returns API_PROC_ERR when nothing was registered, which the call inside Mini_lowpower_init
	 * does not check.
	 */
	public int Mini_lowpower_deinit() {
		int ret = API_PROC_ERR;
		
		if (!JniCall.mLoadLibraryOk) 
			return API_NO_REGISTER;
		
		try {
			if(mContext != null){
				mContext.unregisterReceiver(m_receiver);
				mContext = null;
				ret =  API_OK;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * Resets the state machine to normal with count -1, so a pending screen-off countdown is
	 * dropped.
	 */
	public void Mini_lowpower_active(byte bActive) {
		if (!JniCall.mLoadLibraryOk)
			return;
		mLowPowerActive = bActive;
		mLowPowerMode = 0;
		mLowPowerCnt = -1;
	}

	/**
	 * Makes at most two attempts, 1 s apart, under the lock. Success sets mode 2 and returns;
	 * every other path after the library check ends with mode 0.
	 */
	protected int Mini_lowpower_enter() {
		int ret = API_PROC_ERR;
		
		try {
			if (!JniCall.mLoadLibraryOk) 
				return API_NO_REGISTER;
				
			if (mInitok && Interface.acquire()) {
				for (int i = 0; i < 2; i++) {
					if (mJni.Mini_lowpower_enter() == API_OK) {
						ret = API_OK;
						mLowPowerMode = 2;
						Interface.release();
						return ret;
					} else {
						SystemClock.sleep(1000);
					}
				}
				Interface.release();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		mLowPowerMode = 0;
		return ret;
	}

	/**
	 * Callers must hold the lock because this releases it.
	 */
	private void lowpowerReset(int rs) {
		mLowPowerMode = 0;
		mLowPowerCnt = -1;
		Interface.release();
	}

	/**
	 * Returns API_OK when the native exit succeeds on any attempt. Every path that obtained the
	 * lock releases it through lowpowerReset, which also sets mode 0 and count -1, even after a
	 * final failure.
	 */
	protected int Mini_lowpower_exit() {
		int ret = API_PROC_ERR;

		try {
			if (!JniCall.mLoadLibraryOk) 
				return API_NO_REGISTER;
			
			if (mInitok && Interface.acquire()) {
				int i = 0;
				// retry after a delay, then after resetting the module
				if (mJni.Mini_lowpower_exit() != API_OK) {
					// Terminal type 2 gets one extra try after 3 s before the reset; its worst
					// case is 3 s plus the 3.3 s of resetM3.
					if (Interface.mTerminalType == 2) {
						SystemClock.sleep(3000);
						if (mJni.Mini_lowpower_exit() == API_OK) {
							lowpowerReset(i);
							ret = API_OK;
							return ret;
						}
					}
					resetM3();
					if (mJni.Mini_lowpower_exit() != API_OK) {
						lowpowerReset(1);
					} else {
						lowpowerReset(i);
						ret = API_OK;
					}
				} else {
					lowpowerReset(i);
					ret = API_OK;
				}
			}
		} catch (Exception e) {
				e.printStackTrace();
		}

		return ret;
	}
	/**
	 * Runs on the thread that delivers broadcasts and writes the same fields the poll thread
	 * reads.
	 */
	private BroadcastReceiver m_receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if (action.equals(Intent.ACTION_SCREEN_ON)) {
				// In low power, -1 makes the next tick exit; otherwise mode 0 cancels a pending
				// countdown.
				if (mLowPowerMode == 2)
					mLowPowerMode = -1;
				else
					mLowPowerMode = 0;
				mLowPowerCnt = -1;
			} else if (action.equals(Intent.ACTION_SCREEN_OFF)) {
				// Count 0 means low power is entered on the fifth following tick.
				mLowPowerMode = 1;
				mLowPowerCnt = 0;
			}

		}
	};
	/**
	 * Fixed defaults: 115200 baud, 8 data bits, 1 stop bit, parity 0.
	 */
	public int Mini_ps2_init() {
		int ret = API_PROC_ERR;
		try {
			if (!JniCall.mLoadLibraryOk) {
				return API_NO_REGISTER;
			}
			if (mInitok && Interface.acquire()) {
				ret = mJni.Mini_ps2_init(115200, 8, 1, 0);
				Interface.release();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * Serial settings are passed through unchanged.
	 */
	public int Mini_ps2_init(int iBaudrate, int iDataBits, int iStopBits,
			int iParity) {
		int ret = API_PROC_ERR;
		try {
			if (!JniCall.mLoadLibraryOk) {
				return API_NO_REGISTER;
			}
			if (mInitok && Interface.acquire()) {
				ret = mJni.Mini_ps2_init(iBaudrate, iDataBits, iStopBits,
						iParity);
				Interface.release();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * Same guarded pattern.
	 */
	public int Mini_ps2_write(byte[] szSendData, short iDataLen) {
		int ret = API_PROC_ERR;

		try {
			if (!JniCall.mLoadLibraryOk) {
				return API_NO_REGISTER;
			}
			if (mInitok && Interface.acquire()) {

				ret = mJni.Mini_ps2_write(szSendData, iDataLen);
				Interface.release();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}
	

	/**
	 * Same guarded pattern.
	 */
	public int Mini_ps2_read(byte[] szRecData) {
		int ret = API_PROC_ERR;

		try {
			if (!JniCall.mLoadLibraryOk) {
				return API_NO_REGISTER;
			}
			if (mInitok && Interface.acquire()) {

				ret = mJni.Mini_ps2_read(szRecData);
				Interface.release();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * Same guarded pattern.
	 */
	public int Mini_ps2_deinit() {
		int ret = API_PROC_ERR;

		try {
			if (!JniCall.mLoadLibraryOk) {
				return API_NO_REGISTER;
			}
			if (mInitok && Interface.acquire()) {

				ret = mJni.Mini_ps2_deinit();
				Interface.release();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * Same guarded pattern.
	 */
	public int Mini_dataflash_detect() {

		int ret = API_PROC_ERR;

		try {
			if (!JniCall.mLoadLibraryOk) {
				return API_NO_REGISTER;
			}
			if (mInitok && Interface.acquire()) {

				ret = mJni.Mini_dataflash_detect();
				Interface.release();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;

	}

	/**
	 * Same guarded pattern.
	 */
	public int Mini_idcard_enter_transparent() {

		int ret = API_PROC_ERR;

		try {
			if (!JniCall.mLoadLibraryOk) {
				return API_NO_REGISTER;
			}
			if (mInitok && Interface.acquire()) {

				ret = mJni.Mini_idcard_enter_transparent();
				Interface.release();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;

	}

	/**
	 * Same guarded pattern.
	 */
	public int Mini_idcard_exit_transparent() {

		int ret = API_PROC_ERR;

		try {
			if (!JniCall.mLoadLibraryOk) {
				return API_NO_REGISTER;
			}
			if (mInitok && Interface.acquire()) {

				ret = mJni.Mini_idcard_exit_transparent();
				Interface.release();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;

	}

	/**
	 * Same guarded pattern.
	 */
	public int Mini_idcard_device_detect() {

		int ret = API_PROC_ERR;

		try {
			if (!JniCall.mLoadLibraryOk) {
				return API_NO_REGISTER;
			}
			if (mInitok && Interface.acquire()) {

				ret = mJni.Mini_idcard_device_detect();
				Interface.release();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;

	}

	/**
	 * The type and serial buffers are local, so only the search result reaches the caller.
	 */
	public int Mini_idcard_detect(int iTimeout) {

		int ret = API_PROC_ERR;
		byte[] type = new byte[1];
		byte[] serial_no =  new byte[64];
		
		try {
			if (!JniCall.mLoadLibraryOk) {
				return API_NO_REGISTER;
			}
			if (mInitok && Interface.acquire()) {
				ret = mJni.Mini_rfid_search((byte)0, iTimeout, type, serial_no);
				// The RF close runs whatever the search returned, before the lock is released.
				mJni.Mini_rfid_close();
				Interface.release();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;

	}

	public int Mini_idcard_read(int iTimeout, IDCardInfo cardinfo) {

		// Asks for no photo data by passing null for both image arguments.
		return Mini_idcard_read(iTimeout, cardinfo, null, null);
	}
	public int Mini_idcard_read(int iTimeout, IDCardInfo cardinfo, short[] nDataLen, byte[] szImageData) {

		int ret = API_PROC_ERR;
		byte[] idcardinfo = new byte[2048];
		short[] idcardinfo_len = new short[1];

		try {
			if (!JniCall.mLoadLibraryOk) {
				return API_NO_REGISTER;
			}
			if (mInitok && Interface.acquire()) {

				// The timeout is cast to short, so values above 32767 wrap; 40000 becomes -25536.
				ret = mJni.Mini_idcard_read((short) iTimeout, idcardinfo,
						idcardinfo_len);

				// A native failure returns its code unchanged after releasing the lock.
				if (ret != API_OK) {
					Interface.release();
					return ret;
				}

				IDCardProc proc = new IDCardProc();
				// nDataLen and szImageData may be null when called through the two-argument
				// overload.
				proc.Parse_card_info(idcardinfo, cardinfo,
						nDataLen, szImageData);
				Interface.release();
			}
		} catch (Exception e) {
			e.printStackTrace();
			ret = API_PROC_ERR;
			// Exceptions after the acquire release the lock here and return API_PROC_ERR.
			Interface.release();
		}
		return ret;

	}

	public int Mini_idcard_read(int iTimeout, IDCardInfo cardinfo,
			short[] imageLen, byte[] image, String bmpPath) {

		int ret = API_PROC_ERR;
		byte[] idcardinfo = new byte[2048];
		short[] idcardinfo_len = new short[1];
		byte[] imagetmp = new byte[2048];
		int[] imageLentmp = new int[1];

		try {
			if (!JniCall.mLoadLibraryOk) {
				return API_NO_REGISTER;
			}
			if (mInitok && Interface.acquire()) {

				ret = mJni.Mini_idcard_read((short) iTimeout, idcardinfo,
						idcardinfo_len);

				if (ret != API_OK) {
					Interface.release();
					return ret;
				}

				IDCardProc proc = new IDCardProc();
				proc.Parse_card_info(idcardinfo, cardinfo, imageLentmp,
						imagetmp);

				// The int length is narrowed to short, and image must hold at least that many
				// bytes.
				imageLen[0] = (short) imageLentmp[0];
				System.arraycopy(imagetmp, 0, image, 0, imageLen[0]);
				
				try {
					byte[] szImageData = new byte[51816];
					ret = com.guoguang.jni.JniCall.Huaxu_Wlt2Bmp(imagetmp, szImageData, 0);
					// Result 1 writes a fixed 38862 bytes of the buffer to bmpPath, replacing any
					// existing file.
					if(ret == 1){
						FileOutputStream fileOut = new FileOutputStream(bmpPath);
						fileOut.write(szImageData, 0, 38862);
						fileOut.flush();
						fileOut.close();
					}
					else{
						// decoding failed: drop any stale photo, the card data is still valid
						File file = new File(bmpPath);
						if(file.exists()){
							file.delete();
						}
						// This overload therefore returns API_OK both when the photo file was
						// written and when it was removed, so callers must check the file.
						ret = API_OK;
					}
					
				} catch (Exception e) {
					e.printStackTrace();
					// A conversion or write exception returns API_PROC_ERR even though cardinfo
					// was already filled.
					ret = API_PROC_ERR;
				}

				Interface.release();
			}
		} catch (Exception e) {
			e.printStackTrace();
			ret = API_PROC_ERR;
			Interface.release();
		}
		return ret;

	}

	/**
	 * Each call writes the photo to a temporary image.wlt in the app's own temp folder, converts it
	 * to bmpPath and deletes it.
	 * The Wlt2Bmp result is returned as is.
	 */
	public int Mini_idcard_read(int iTimeout, IDCardInfo cardinfo, String bmpPath) {

		// The native read, parse and photo conversion all run under one lock hold.
		int ret = API_PROC_ERR;
		byte[] idcardinfo = new byte[2048];
		short[] idcardinfo_len = new short[1];
		byte[] image = new byte[2048];
		int[] imageLen = new int[1];

		try {
			if (!JniCall.mLoadLibraryOk) {
				return API_NO_REGISTER;
			}
			if (mInitok && Interface.acquire()) {

				ret = mJni.Mini_idcard_read((short) iTimeout, idcardinfo,
						idcardinfo_len);

				if (ret != API_OK) {
					Interface.release();
					return ret;
				}

				IDCardProc proc = new IDCardProc();

				proc.Parse_card_info(idcardinfo, cardinfo, imageLen, image);

				try {
					// createTempFile picks a unique name with prefix image and suffix .wlt in the
					// default temp directory, so concurrent reads do not share a file.
					String path = File.createTempFile("image", ".wlt").getPath();
					FileOutputStream fileOut = new FileOutputStream(path);
					fileOut.write(image, 0, imageLen[0]);
					fileOut.flush();
					fileOut.close();

					DecodeWlt decodeWlt = new DecodeWlt();

					// The Wlt2Bmp result replaces the native API_OK, and the temp file is deleted
					// after conversion.
					ret = decodeWlt.Wlt2Bmp(path, bmpPath);
					new File(path).delete();

				} catch (Exception e) {
					e.printStackTrace();
					ret = API_PROC_ERR;
				}
				Interface.release();
			}
		} catch (Exception e) {
			e.printStackTrace();
			ret = API_PROC_ERR;
			Interface.release();
		}
		return ret;

	}
	
	/**
	 * Uses tryAcquire, as the other _cmcc calls do, rather than acquire.
	 */
	public int Mini_sim_seqno_get_cmcc(byte[] szCardType, byte[] szSn, byte[] szSnLen) {
		int ret = API_PROC_ERR;
		byte[] tempSN = new byte[20];
		byte[] tempSNLen = new byte[1];
		String tempstr = null;
		try {
			if (!JniCall.mLoadLibraryOk) {
				return API_NO_REGISTER;
			}
			if (mInitok && Interface.tryAcquire()) {
				ret = mJni.Mini_sim_seqno_get_cmcc(tempSN, tempSNLen);
				// The lock is released before the reply is parsed, since parsing touches only
				// local buffers.
				Interface.release();
				if(ret == API_OK){
					// The 20-byte buffer is decoded with the default charset before GetSubString
					// is applied.
					tempstr = new String(tempSN);
					tempstr = Interface.GetSubString(tempstr);
					// card type 0 when the number is 16 chars or followed by status 9000
					if(tempstr.length() == 16 || (tempstr.substring(16)).equals("9000")){
						szCardType[0] = 0;
					}
					else{
						szCardType[0] = 1;
					}
					// Copies tempSNLen[0] bytes, so szSn must hold at least that many.
					System.arraycopy(tempSN, 0, szSn, 0, tempSNLen[0]);
					szSnLen[0] = tempSNLen[0];
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			ret = API_PROC_ERR;
		}
		return ret;
	}
	
	/**
	 * Same pattern as the other wrappers, but using tryAcquire.
	 */
	public int Mini_sim_iccid_get_cmcc(byte[] szIccid, byte[] szIccidLen) {
		int ret = API_PROC_ERR;
		try {
			if (!JniCall.mLoadLibraryOk) {
				return API_NO_REGISTER;
			}
			if (mInitok && Interface.tryAcquire()) {
				ret = mJni.Mini_sim_iccid_get_cmcc(szIccid, szIccidLen);
				Interface.release();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * Same pattern with tryAcquire.
	 */
	public int Mini_sim_iccid_write_cmcc(byte[] iccid, byte iccid_len) {
		int ret = API_PROC_ERR;
		try {
			if (!JniCall.mLoadLibraryOk) {
				return API_NO_REGISTER;
			}
			if (mInitok && Interface.tryAcquire()) {
				ret = mJni.Mini_sim_iccid_write_cmcc(iccid, iccid_len);
				Interface.release();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * Same pattern with tryAcquire.
	 */
	public int Mini_sim_imsi_get_cmcc(byte[] imsi, byte[] imsi_len) {
		int ret = API_PROC_ERR;
		try {
			if (!JniCall.mLoadLibraryOk) {
				return API_NO_REGISTER;
			}
			if (mInitok && Interface.tryAcquire()) {
				ret = mJni.Mini_sim_imsi_get_cmcc(imsi, imsi_len);
				Interface.release();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * Same pattern with tryAcquire.
	 */
	public int Mini_sim_imsi_write_cmcc(byte[] imsi, byte imsi_len) {
		int ret = API_PROC_ERR;
		try {
			if (!JniCall.mLoadLibraryOk) {
				return API_NO_REGISTER;
			}
			if (mInitok && Interface.tryAcquire()) {
				ret = mJni.Mini_sim_imsi_write_cmcc(imsi, imsi_len);
				Interface.release();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}
	
	/**
	 * Same pattern with tryAcquire.
	 */
	public int Mini_sim_smsc_get_cmcc(byte[] smsc, byte[] smsc_len) {
		int ret = API_PROC_ERR;
		try {
			if (!JniCall.mLoadLibraryOk) {
				return API_NO_REGISTER;
			}
			if (mInitok && Interface.tryAcquire()) {
				ret = mJni.Mini_sim_smsc_get_cmcc(smsc, smsc_len);
				Interface.release();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * Same pattern with tryAcquire.
	 */
	public int Mini_sim_smsc_write_cmcc(byte[] smsc, byte smsc_len) {
		int ret = API_PROC_ERR;
		try {
			if (!JniCall.mLoadLibraryOk) {
				return API_NO_REGISTER;
			}
			if (mInitok && Interface.tryAcquire()) {
				ret = mJni.Mini_sim_smsc_write_cmcc(smsc, smsc_len);
				Interface.release();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * type is passed last, after both PIN and PUK pairs.
	 */
	public int Mini_sim_pin_modify_cmcc(byte[] old_pin, byte old_pin_len,
			byte[] new_pin, byte new_pin_len, byte[] old_puk,
			byte old_puk_len, byte[] new_puk, byte new_puk_len, byte type) {
		int ret = API_PROC_ERR;
		try {
			if (!JniCall.mLoadLibraryOk) {
				return API_NO_REGISTER;
			}
			if (mInitok && Interface.tryAcquire()) {
				ret = mJni.Mini_sim_pin_modify_cmcc(old_pin, old_pin_len, new_pin,
						new_pin_len, old_puk, old_puk_len, new_puk, new_puk_len, type);
				Interface.release();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * Every argument is forwarded in the order listed.
	 */
	public int Mini_sim_write_all_cmcc(byte[] iccid, byte iccid_len,
			byte[] imsi, byte imsi_len, byte[] smsc, byte smsc_len,
			byte[] old_pin1, byte old_pin1_len, byte[] new_pin1,
			byte new_pin1_len, byte[] old_puk1, byte old_puk1_len,
			byte[] new_puk1, byte new_puk1_len,
			byte[] old_pin2, byte old_pin2_len, byte[] new_pin2,
			byte new_pin2_len, byte[] old_puk2, byte old_puk2_len,
			byte[] new_puk2, byte new_puk2_len,
			byte[] ki, byte ki_len) {
		int ret = API_PROC_ERR;
		try {
			if (!JniCall.mLoadLibraryOk) {
				return API_NO_REGISTER;
			}
			if (mInitok && Interface.tryAcquire()) {
				ret = mJni.Mini_sim_write_all_cmcc(iccid, iccid_len, imsi,
						imsi_len, smsc, smsc_len, old_pin1, old_pin1_len,
						new_pin1, new_pin1_len, old_puk1, old_puk1_len,
						new_puk1, new_puk1_len,
						old_pin2, old_pin2_len, new_pin2, new_pin2_len,
						old_puk2, old_puk2_len, new_puk2, new_puk2_len,
						ki, ki_len);
				Interface.release();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}
	
	/**
	 * szResult and nResultLen are out-parameters.
	 */
	public int Mini_sim_write_all_cmcc_new(byte[] szCardData, short nCardDataLen, byte[] szResult, short[] nResultLen) {
		int ret = API_PROC_ERR;
		try {
			if (!JniCall.mLoadLibraryOk) {
				return API_NO_REGISTER;
			}
			if (mInitok && Interface.tryAcquire()) {
				ret = mJni.Mini_sim_write_all_cmcc_new(szCardData, nCardDataLen, szResult, nResultLen);
				Interface.release();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	public int Mini_m3_updata(byte[] path_name, byte[] file_name, byte file_type, int updata_sum) {
			// Starts at -2, so a false mInitok or a failed acquire returns -2, not the -1 of the
			// other wrappers.
			int ret = -2;
			try {
				if (!JniCall.mLoadLibraryOk) {
					return API_NO_REGISTER;
				}
				if (mInitok && Interface.acquire()) {
					ret = mJni.Mini_m3_updata(path_name, file_name, file_type,updata_sum);
					Interface.release();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return ret;

	}
	
	/**
	 * The same native switch that resetM3 calls directly while already holding the lock.
	 */
	public int Mini_gpiod_switch(byte szCmd, byte szOn1Off0){
		int ret = API_PROC_ERR;
		try {
			if (!JniCall.mLoadLibraryOk) {
				return API_NO_REGISTER;
			}
			if (mInitok && Interface.acquire()) {
				ret = mJni.Mini_gpiod_switch(szCmd, szOn1Off0);
				Interface.release();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}
	
	/**
	 * Returns Interface.mTerminalType, the value resetM3, the camera init and Mini_lowpower_exit
	 * branch on.
	 */
	public int Mini_terminal_type_get(){
		int ret = API_PROC_ERR;
		try {
			if (!JniCall.mLoadLibraryOk) {
				return API_NO_REGISTER;
			}
			if (mInitok && Interface.acquire()) {
				ret = Interface.mTerminalType;
				Interface.release();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * Returns Interface.mOsSubType; type 3 stops the poll thread from pushing battery values back.
	 */
	public int Mini_os_type_get(){
		int ret = API_PROC_ERR;
		try {
			if (!JniCall.mLoadLibraryOk) {
				return API_NO_REGISTER;
			}
			if (mInitok && Interface.acquire()) {
				ret = Interface.mOsSubType;
				Interface.release();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	
	/*
	 * CDMA SIM calls: placeholders that only report success
	 */
	public int Mini_cdma_sim_iccid_get(byte[] szIccid, byte[] szIccidLen){
		// No output array is written; the result only reflects init state, the library check and
		// the lock.
		int ret = API_PROC_ERR;
		
		try {
				if (!JniCall.mLoadLibraryOk) {
					return API_NO_REGISTER;
				}
				if (mInitok && Interface.tryAcquire()) {
					Interface.release();
					ret = API_OK;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		return ret;
	}
	
	/**
	 * Same placeholder shape; szIccid is not read.
	 */
	public int Mini_cdma_sim_iccid_write(byte[] szIccid, byte szIccidLen){
		int ret = API_PROC_ERR;
		
		try {
				if (!JniCall.mLoadLibraryOk) {
					return API_NO_REGISTER;
				}
				if (mInitok && Interface.tryAcquire()) {
					
					Interface.release();
					ret = API_OK;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		return ret;
	}

	/**
	 * Output arrays are left untouched.
	 */
	public int Mini_cdma_sim_imsi_get(byte[] szImsi, byte[] szImsiLen){
		int ret = API_PROC_ERR;
		
		try {
				if (!JniCall.mLoadLibraryOk) {
					return API_NO_REGISTER;
				}
				if (mInitok && Interface.tryAcquire()) {
					Interface.release();
					ret = API_OK;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		return ret;
	}
	
	/**
	 * Same placeholder shape.
	 */
	public int Mini_cdma_sim_imsi_write(byte[] szImsi, byte szImsiLen){
		int ret = API_PROC_ERR;
		
		try {
				if (!JniCall.mLoadLibraryOk) {
					return API_NO_REGISTER;
				}
				if (mInitok && Interface.tryAcquire()) {
					Interface.release();
					ret = API_OK;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		return ret;
	}
	
	/**
	 * Output arrays are left untouched.
	 */
	public int Mini_cdma_sim_smsc_get(byte[] szSmsc, byte[] szSmscLen){
		int ret = API_PROC_ERR;
		
		try {
				if (!JniCall.mLoadLibraryOk) {
					return API_NO_REGISTER;
				}
				if (mInitok && Interface.tryAcquire()) {
					Interface.release();
					ret = API_OK;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		return ret;
	}
	
	/**
	 * Same placeholder shape.
	 */
	public int Mini_cdma_sim_smsc_write(byte[] szSmsc, byte szSmscLen){
		int ret = API_PROC_ERR;
		
		try {
				if (!JniCall.mLoadLibraryOk) {
					return API_NO_REGISTER;
				}
				if (mInitok && Interface.tryAcquire()) {
					Interface.release();
					ret = API_OK;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		return ret;
	}
	
	/**
	 * No PIN or PUK argument is read.
	 */
	public int Mini_cdma_sim_pin_modify(byte[] szOldPin, byte szOldPinLen, byte[] szNewPin, byte szNewPinLen,
			byte[] szOldPuk, byte szOldPukLen, byte[] szNewPuk, byte szNewPukLen, byte szType){
		int ret = API_PROC_ERR;
		
		try {
				if (!JniCall.mLoadLibraryOk) {
					return API_NO_REGISTER;
				}
				if (mInitok && Interface.tryAcquire()) {
					Interface.release();
					ret = API_OK;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		return ret;
	}
	
	/**
	 * Output arrays are left untouched.
	 */
	public int Mini_cdma_sim_seqno_get(byte[] szSeqNo, byte[] szSeqNoLen){
		int ret = API_PROC_ERR;
		
		try {
				if (!JniCall.mLoadLibraryOk) {
					return API_NO_REGISTER;
				}
				if (mInitok && Interface.tryAcquire()) {
					Interface.release();
					ret = API_OK;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		return ret;
	}
	
	public int Mini_cdma_sim_write_all(byte[] szIccid, byte szIccidLen, byte[] szImsi, byte szImsiLen, byte[] szSmsc, byte szSmscLen,
			byte[] szOldPin1, byte szOldPin1Len, byte[] szNewPin1, byte szNewPin1Len,
			byte[] szOldPuk1, byte szOldPuk1Len, byte[] szNewPuk1, byte szNewPuk1Len,
			byte[] szOldPin2, byte szOldPin2Len, byte[] szNewPin2, byte szNewPin2Len,
			byte[] szOldPuk2, byte szOldPuk2Len, byte[] szNewPuk2, byte szNewPuk2Len,
			byte[] szKi, byte szKiLen){
		// None of the arguments are read; API_OK only means init and the lock succeeded.
		int ret = API_PROC_ERR;
		
		try {
				if (!JniCall.mLoadLibraryOk) {
					return API_NO_REGISTER;
				}
				if (mInitok && Interface.tryAcquire()) {
					Interface.release();
					ret = API_OK;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		return ret;
	}
}
