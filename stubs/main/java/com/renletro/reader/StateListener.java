package com.renletro.reader;

import com.renletro.icardreader.model.IdentityCardZ;

/** Stand-in for the SR reader SDK's card callback (vendor code). */
public interface StateListener {
	void idInfoText(byte[] text);

	void idImage(byte[] photo);

	void idInfo(IdentityCardZ card);

	void onNetDelayChange(long delay);
}
