/*
 * Receives a request's outcome: the business object and its BUError.
 */
package com.pelvobex.clientlib.model;

public interface BUCallback {

	public void handleResult(BUBase busiObj, BUError error);

}
