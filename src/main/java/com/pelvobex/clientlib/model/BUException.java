/*
 * Checked exception with an integer code; toError turns it into a BUError with the same code and
 * message.
 */
package com.pelvobex.clientlib.model;

public class BUException extends Exception {

	private static final long serialVersionUID = 1L;
	private int mCode = 0;

	public BUException(int code, String detailMessage) {
		super(detailMessage);
		mCode = code;
	}

	public BUError toError() {
		return new BUError(mCode, this.getMessage());
	}

	public int getCode() {
		return mCode;
	}
}
