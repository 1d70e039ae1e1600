package com.renletro.reader;

/** Stand-in for the SR reader drivers' trace of a read (vendor code): into the SDK's log. */
public class TraceLog extends Logger {
	public static void write(String msg) { print(msg); }
}
