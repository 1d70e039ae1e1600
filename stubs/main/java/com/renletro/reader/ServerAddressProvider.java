package com.renletro.reader;

/** Stand-in for the SR reader SDK's retry policy (vendor code). */
public interface ServerAddressProvider {
	boolean tryAgain(int attempt);
}
