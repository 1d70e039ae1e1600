package com.renletro.result;

/** Stand-in for the SR reader SDK's result status (vendor code): a code (0 done) and its message. */
public class Status {
	public final int code;
	public final String message;

	public Status(int code, String message) {
		this.code = code;
		this.message = message;
	}
}
