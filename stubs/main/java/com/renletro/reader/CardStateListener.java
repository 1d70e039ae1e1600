package com.renletro.reader;

/** Stand-in for the SR reader SDK's reader-state callback (vendor code); 3 is ready. */
public interface CardStateListener {
	void stateChanged(int state);
}
