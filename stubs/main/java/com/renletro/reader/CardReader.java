package com.renletro.reader;

import com.renletro.protocol.CardResult;

/** Stand-in for the SR reader SDK's reader interface (vendor code): what its serial reader implements. */
public interface CardReader {
	int open();

	int open(String deviceAddress);

	int close();

	int state();

	void setStateAdapter(CardStateListener adapter);

	CardResult cardPowerOn();

	CardResult openId();

	int closeId();

	CardResult authId(CardResult request);

	CardResult readInfo(CardResult request);

	CardResult transCmd(CardResult request);

	CardResult transmitAPDU(CardResult request);
}
