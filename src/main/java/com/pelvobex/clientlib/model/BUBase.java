/*
 * Base for business objects that issue requests. sendRequest hands a request and a BUBusiIO to the
 * shared scheduler, whose hooks build the body, parse the response and finally call the observers'
 * callbacks with this object and a BUError. sendLocalRequest skips the network and delivers its
 * result later on the calling thread.
 */
package com.pelvobex.clientlib.model;

import android.os.Handler;

import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

public abstract class BUBase {

	public static final String BLUETOOTH_MAC = "BLUETOOTH_MACN";
	public static final String BLUETOOTH_KIND = "BLUETOOTH_KIND";

	/**
	 * Always carries a BUError, with code 0 and no message when nothing failed; constructors
	 * without an object attribute the result to the enclosing BUBase.
	 */
	public class BUBaseWrapper {
		private BUBase mBusiObj = null;
		private BUError mError = null;

		public BUBaseWrapper(BUBase busiObj, int errCode, String errMsg) {
			mBusiObj = busiObj;
			mError = new BUError(errCode, errMsg);
		}

		public BUBase getBusiObj() {
			return mBusiObj;
		}

		public BUError getError() {
			return mError;
		}

		public BUBaseWrapper(int errCode, String errMsg) {
			this(BUBase.this, errCode, errMsg);
		}

		public BUBaseWrapper(BUBase busiObj) {
			this(busiObj, 0, null);
		}

		public BUBaseWrapper() {
			this(BUBase.this, 0, null);
		}

		public BUBaseWrapper(BUError error) {
			this(error.getCode(), error.getMessage());
		}
	}

	/**
	 * By default there is no body, chunks are copied unchanged, and output() returns a code-0
	 * wrapper whatever ok and data are.
	 */
	public abstract class BUBusiIO {

		public byte[] input() throws Exception {
			return null;
		}

		public BUBaseWrapper output(boolean ok, byte[] data) throws Exception {
			return new BUBaseWrapper(BUBase.this);
		}

		public void progress(int totalSize, byte[] buff, int buffLen, OutputStream out) throws Exception {
			out.write(buff, 0, buffLen);
		}

		public void responseHeader(int responseCode, URL url, Map<String, List<String>> headers) {
		}

		/**
		 * Collected observers are skipped and null callbacks ignored.
		 */
		public void notification(Set<Entry<WeakReference<Object>, List<BUCallback>>> set, BUBaseWrapper result) {
			Iterator<Entry<WeakReference<Object>,List<BUCallback>>> iter = set.iterator();
			while (iter.hasNext()) {
				Entry<WeakReference<Object>,List<BUCallback>> entry = iter.next();
				if (entry.getKey().get() != null) {
					List<BUCallback> calls = entry.getValue(); 
					for (BUCallback call : calls) {
						if (call != null) {
							call.handleResult(result.getBusiObj(), result.getError());
						}
					}
				}
			}
		}
	}

	public interface BUBusiType {
		String S_SOFTVERSION = "0201";
	}

	protected boolean sendRequest(String id, String url, String method, Map<String, String> header, Object observer, BUCallback callback, BUBusiIO busiIO) {
		return BSCommandScheduler.getInstance().addCmd(id, url, method, header, observer, callback, this, busiIO);
	}

	/**
	 * new Handler() binds to the calling thread's Looper, so the caller needs one; the callback
	 * runs on a later pass of that loop. A null error arrives as a code-0 BUError.
	 */
	protected boolean sendLocalRequest(final BUError error, Object observer, final BUCallback callback) {
		Handler h = new Handler();
		h.post(new Runnable() {
			@Override
			public void run() {
				if (callback != null) {
					if (error == null) {
						callback.handleResult(BUBase.this, new BUError());
					} else {
						callback.handleResult(BUBase.this, error);
					}
				}
			}
		});
		return true;
	}

	public boolean stopRequest() {
		return BSCommandScheduler.getInstance().delCmd(this);
	}

	public void removeObserver(Object observer) {
		BSCommandScheduler.getInstance().delObserver(observer);
	}

}
