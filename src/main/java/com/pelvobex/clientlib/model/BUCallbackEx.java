/*
 * Callback that can also receive progress counts besides the final result.
 */
package com.pelvobex.clientlib.model;

public interface BUCallbackEx extends BUCallback {

	public void handleProgress(BUBase busiObj, int totalSize, int currentSize, int chunckSize);

}
