/*
 * Unchecked throwable with an integer code, 0 when built without arguments, handed to callbacks as
 * a request's outcome.
 */
package com.pelvobex.clientlib.model;

public class BUError extends Error {

	private static final long serialVersionUID = -4257902377935811045L;
	private int mCode = 0;
	
	public BUError() {
		super();
	}

	public BUError(int code, String detailMessage) {
		super(detailMessage);
		mCode = code;
	}

	public int getCode() {
		return mCode;
	}
}
