/*
 * Runs HTTP requests for BUBase objects as AsyncTasks and passes each result to the observers that
 * asked for it. addCmd either merges a request into a running command with the same id, url and
 * business object, or starts a new BSCommand. The command asks its BUBusiIO to build the body,
 * read the response and parse it, then hands the result to BUBusiIO.notification. All live
 * commands sit in one shared list, which delCmd, delObserver and a finishing command remove from.
 */
package com.pelvobex.clientlib.model;

import android.os.AsyncTask;

import com.pelvobex.clientlib.model.BUBase.BUBaseWrapper;
import com.pelvobex.clientlib.model.BUBase.BUBusiIO;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

class BSCommandScheduler {

	private static BSCommandScheduler sCmdScheduler = null;
	/**
	 * Commands that have started and not yet finished or been dropped; addCmd scans it to merge
	 * duplicates.
	 */
	private ArrayList<BSCommand> mCmds = new ArrayList<BSCommand>();

	public static BSCommandScheduler getInstance() {
		if (sCmdScheduler == null) {
			sCmdScheduler = new BSCommandScheduler();
		}

		return sCmdScheduler;
	}

	/**
	 * Always returns true. A request counts as a duplicate when id and url are equal and busiObj
	 * is the very same object; then no new connection is made and only the observer and callback
	 * are recorded on the running command.
	 */
	public boolean addCmd(String id, String url, String method, Map<String, String> header,
			Object observer, BUCallback callback, BUBase busiObj, BUBusiIO busiIO) {
		boolean isnew = true;

		for (BSCommand cmd : mCmds) {
			if (cmd.mId.equals(id) == false || cmd.mBusiObj != busiObj || cmd.mUrl.equals(url) == false) {
				continue;
			}

			isnew = false;

			boolean hasobserver = false;

			if (cmd.mObservers != null) {
				for (Entry<WeakReference<Object>, List<BUCallback>> entry : cmd.mObservers.entrySet()) {
					// Observers match by identity, and a null observer never matches, so a request
					// without an observer adds nothing to an existing command.
					if (entry.getKey().get() == observer && observer != null) {
						hasobserver = true;

						List<BUCallback> calls = entry.getValue();
						boolean hascall = false;

						// One callback instance is stored once per observer, so two identical
						// addCmd calls give one notification.
						for (BUCallback call : calls) {
							if (callback == call) {
								hascall = true;
								break;
							}
						}

						if (hascall == false) {
							calls.add(callback);
						}

						break;
					}
				}
			}

			if (hasobserver == false && observer != null) {
				if (cmd.mObservers == null) {
					cmd.mObservers = new LinkedHashMap<WeakReference<Object>, List<BUCallback>>();
				}

				List<BUCallback> list = new ArrayList<BUCallback>();
				list.add(callback);
				cmd.mObservers.put(new WeakReference<Object>(observer), list);
			}

			break;
		}

		if (isnew) {
			BSCommand cmd = new BSCommand(id, url, observer, callback, busiObj, busiIO);
			mCmds.add(cmd);
			// doInBackground receives these as params[0], params[1] and params[2].
			cmd.execute(url, method, header);
		}

		return true;
	}

	/**
	 * Walking backwards keeps indexes valid while removing every command of busiObj.
	 */
	public boolean delCmd(BUBase busiObj) {
		for (int i = mCmds.size() - 1; i >= 0; i--) {
			BSCommand cmd = mCmds.get(i);

			if (cmd.mBusiObj == busiObj) {
				cmd.cancel(true);
				mCmds.remove(i);
			}
		}

		return true;
	}

	/**
	 * Removes the observer from the commands of every business object. With a null observer,
	 * entries whose referent was collected also match, since get() then returns null.
	 */
	public boolean delObserver(Object observer) {
		for (int i = mCmds.size() - 1; i >= 0; i--) {
			BSCommand cmd = mCmds.get(i);

			if (cmd.mObservers != null) {
				Set<WeakReference<Object>> key = cmd.mObservers.keySet();
				Iterator<WeakReference<Object>> iter = key.iterator();
				while (iter.hasNext()) {
					WeakReference<Object> refObserver = iter.next();
					Object obj = refObserver.get();
					if (obj == observer) {
						iter.remove();
					}
				}
			}

			// A command left with an empty observer map is cancelled and dropped; one built
			// without an observer has a null map and keeps running.
			if (cmd.mObservers != null && cmd.mObservers.isEmpty() == true) {
				cmd.cancel(true);
				mCmds.remove(i);
			}
		}

		return true;
	}

	protected class BSCommand extends AsyncTask<Object, Object, BUBaseWrapper> {
		String mId;
		String mUrl;
		/**
		 * LinkedHashMap keeps observers in the order they were added; null when the command was
		 * created without one.
		 */
		HashMap<WeakReference<Object>, List<BUCallback>> mObservers = null;
		BUBase mBusiObj = null;
		BUBusiIO mBusiIO = null;

		BSCommand(String id, String url, Object observer, BUCallback callback, BUBase busiObj, BUBusiIO busiIO) {
			mId = id;
			mUrl = url;
			mBusiObj = busiObj;
			mBusiIO = busiIO;

			if (observer != null) {
				mObservers = new LinkedHashMap<WeakReference<Object>, List<BUCallback>>();
				List<BUCallback> list = new ArrayList<BUCallback>();
				list.add(callback);
				mObservers.put(new WeakReference<Object>(observer), list);
			}
		}

		@Override
		protected BUBaseWrapper doInBackground(Object... params) {
			BUBaseWrapper retObj = null;
			byte[] inputData = null;
			byte[] outputData = null;

			if (isCancelled() == true) {
				return null;
			}

			if (mBusiIO != null) {
				try {
					inputData = mBusiIO.input();
				} catch (Exception e) {
					e.printStackTrace();
					retObj = mBusiObj.new BUBaseWrapper(-4, "输入数据拼装异常");
					return retObj;
				}
			}

			if (isCancelled() == true) {
				return null;
			}

			try {
				URL url = new URL((String)params[0]);
				if (isCancelled() == true) {
					return null;
				}

				HttpURLConnection conn = (HttpURLConnection)url.openConnection();
				if (isCancelled() == true) {
					return null;
				}

				conn.setDoInput(true);
				if (inputData != null) {
					conn.setDoOutput(true);
				}
				conn.setUseCaches(false);
				conn.setConnectTimeout(60000);
				conn.setReadTimeout(60000);
				conn.setInstanceFollowRedirects(true);
				conn.setRequestMethod((String)params[1]);

				@SuppressWarnings("unchecked")
				Map<String, String> reqHeaders = (Map<String, String>)params[2];
				if (reqHeaders != null) {
					for(Entry<String, String> ent : reqHeaders.entrySet()) {
						conn.addRequestProperty(ent.getKey(), ent.getValue());
					}
				}

				if (isCancelled() == true) {
					return null;
				}

				conn.connect();

				if (inputData != null) {
					OutputStream out = conn.getOutputStream();
					out.write(inputData);
					out.flush();
					out.close();
				}

				if (isCancelled() == true) {
					conn.disconnect();
					return null;
				}

				if (mBusiIO != null) {
					int respCode = conn.getResponseCode();
					mBusiIO.responseHeader(respCode, conn.getURL(), conn.getHeaderFields());
					// Success means a code from 200 up to 302: 200 reads the body, while 304 or
					// 404 reach output() with ok false and null data.
					boolean ok = respCode >= HttpURLConnection.HTTP_OK && 
							respCode < HttpURLConnection.HTTP_SEE_OTHER;
					if (ok) {
						conn.getResponseMessage();
						InputStream in = conn.getInputStream();
						ByteArrayOutputStream outbuf = new ByteArrayOutputStream();

						byte[] ch = new byte[512];
						int len;
						while ((len = in.read(ch)) >= 0) {
							// Each chunk goes through progress(), which by default copies it into
							// outbuf; totalSize is always 0 here.
							mBusiIO.progress(0, ch, len, outbuf);
						}

						// An empty body leaves outputData null instead of a zero-length array.
						if (outbuf.size() != 0) {
							outputData = outbuf.toByteArray();
						}

						outbuf.close();
						in.close();
					}

					try {
						retObj = mBusiIO.output(ok, outputData);
					} catch (Exception e) {
						e.printStackTrace();
						retObj = mBusiObj.new BUBaseWrapper(-5, "数据返回解析异常！");
					}
				}
				conn.disconnect();
			}
			catch (Exception e) {
				e.printStackTrace();
				retObj = mBusiObj.new BUBaseWrapper(-2, "网络连接异常或超时！");
			}

			return retObj;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(BUBaseWrapper result) {
			super.onPostExecute(result);

			for (BSCommand cmd : mCmds) {
				if (cmd == this) {
					mCmds.remove(this);
					break;
				}
			}

			if (result != null) {
				if (mObservers != null) {
					Set<Entry<WeakReference<Object>,List<BUCallback>>> set = mObservers.entrySet();
					mBusiIO.notification(set, result);
				}
			}
		}

		@Override
		protected void onProgressUpdate(Object... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected void onCancelled(BUBaseWrapper result) {
			super.onCancelled();
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();

			for (BSCommand cmd : mCmds) {
				if (cmd == this) {
					mCmds.remove(this);
					break;
				}
			}
		}
	}
}
