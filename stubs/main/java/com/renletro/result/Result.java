package com.renletro.result;

/** Stand-in for the SR reader SDK's result (vendor code): a status and what was made. */
public class Result {
	public final Status status;
	public final Object data;

	public Result(Status status, Object data) {
		this.status = status;
		this.data = data;
	}
}
