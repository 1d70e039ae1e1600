/*
 * Declares one native int method, Mini_psam_apdu_register_mid, with no Java body.
 */
package com.pelvobex.bluetooth;

public class ApduSend {
	
	public native int Mini_psam_apdu_register_mid();
	
}
