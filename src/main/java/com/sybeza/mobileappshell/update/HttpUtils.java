/*
 * Downloads files for an update flow and turns HTTP responses into strings. It uses Apache
 * HttpClient for plain GETs, HttpURLConnection for resumable APK downloads and Commons Net for
 * FTP. A GET is built by getHttpGetRequest, run on a fresh client from getHttpClient in doRawGet,
 * and kept only on status 200 by doGet. toFile then writes the entity to disk, or entityToString
 * decodes it. The download methods report through OnDownloadListener instead of throwing:
 * onDownload after each copied chunk and onError on failure. All members are static, and the only
 * state shared between calls is the process-wide keep-alive property set by
 * downLoadAPKWithBreakPoint.
 */
package com.sybeza.mobileappshell.update;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.GZIPInputStream;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.params.ClientPNames;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.DefaultHttpRequestRetryHandler;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

import scan.idcard.reg.DeviceUtils;

public class HttpUtils {

	/**
	 * Charset used by the one-argument entityToString, both for decoding gzip bodies and as the
	 * fallback for plain ones.
	 */
	public final static String DEFAULT_ENCODE = HTTP.UTF_8;

	private static final String HTTP_ACCEPT_ENCODING = "Accept-Encoding";
	/**
	 * The DEF_* values serve the HttpClient path; toFile passes DEF_SOKET_TIMEOUT as both the
	 * connect and the socket timeout.
	 */
	public static final int DEF_CONNECT_TIMEOUT = 10 * 1000;
	public static final int DEF_SOKET_TIMEOUT = 10 * 1000;
	/**
	 * CONNECT_TIMEOUT and READ_TIMEOUT are applied to every HttpURLConnection opened by the two
	 * APK download methods.
	 */
	public static final int CONNECT_TIMEOUT = 15 * 1000;
	public static final int READ_TIMEOUT = 30 * 1000;
	public final static int TYPE_WAP = 1;
	public final static int TYPE_NET = 2;
	public final static int TYPE_UNKNOWN = 3;

	public static final int HTTP_OK_CODE = 202;
	public static final int DEFAULT_PROXY_PORT = 80;

	private static final String TAG = "HTTP下载";

	/**
	 * 构造一个HTTP GET请求。
	 */
	private static HttpUriRequest getHttpGetRequest(String url, boolean followRedirects, Context context) {
		HttpUriRequest request = null;
		HttpGet get = new HttpGet(url);
		// Advertising gzip lets the server compress the body; entityToString undoes that, but
		// toFile writes the body bytes exactly as they arrive.
		get.setHeader(HTTP_ACCEPT_ENCODING, "gzip, deflate");
		// 设置是否支持转发
		get.getParams().setBooleanParameter(ClientPNames.HANDLE_REDIRECTS, followRedirects);
		request = get;
		return request;
	}

	/**
	 * Each call builds a new client with HTTP/1.1, a UTF-8 content charset and the given timeouts
	 * in milliseconds, so no connections are pooled between requests.
	 */
	public static HttpClient getHttpClient(int timeOut, int soketTiemout, Context context) {
		BasicHttpParams httpParams = new BasicHttpParams();

		HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);
		HttpProtocolParams.setContentCharset(httpParams, "utf-8");
		HttpConnectionParams.setConnectionTimeout(httpParams, timeOut);
		HttpConnectionParams.setSoTimeout(httpParams, soketTiemout);
		DefaultHttpClient client = new DefaultHttpClient(httpParams);
		// Up to 3 retries, and the true flag allows a retry even after the request was already
		// fully sent.
		HttpRequestRetryHandler requestRetryHandler = new DefaultHttpRequestRetryHandler(3, true);
		client.setHttpRequestRetryHandler(requestRetryHandler);
		return client;
	}

	public static HttpResponse doRawGet(String url) throws IllegalStateException, IOException {
		// Redirects are not followed, both timeouts are 10 seconds and no context is passed.
		return doRawGet(url, false, DEF_CONNECT_TIMEOUT, DEF_SOKET_TIMEOUT, null);
	}

	/**
	 * 传入的连接，转化成请求，返回response
	 */
	private static HttpResponse doRawGet(String url, boolean followRedirects, int connTimeOut, int soketTimeOut,
			Context context) throws IllegalStateException, IOException {
		HttpUriRequest request = getHttpGetRequest(url, followRedirects, context);

		HttpClient httpClient = getHttpClient(connTimeOut, soketTimeOut, context);
		return httpClient.execute(request);
	}

	private static HttpEntity doGet(String url, boolean followRedirects, int timeOut, Context context)
			throws IllegalStateException, IOException {
		HttpEntity entity = null;
		// The single timeout value is used for both the connect and the socket timeout.
		HttpResponse response = doRawGet(url, followRedirects, timeOut, timeOut, context);
		int statusCode = response.getStatusLine().getStatusCode();
		// Any other status, including a 3xx when redirects are off, yields null, so callers treat
		// null as failure.
		if (statusCode == HttpStatus.SC_OK) {
			entity = response.getEntity();
		}
		return entity;
	}

	public static InputStream getStringStream(String sInputString) {
		ByteArrayInputStream tInputStringStream = null;
		// Null, empty or whitespace-only input gives null rather than an empty stream; the bytes
		// use the platform default charset.
		if (sInputString != null && !sInputString.trim().equals("")) {
			tInputStringStream = new ByteArrayInputStream(sInputString.getBytes());
		}
		return tInputStringStream;
	}

	public static String entityToString(HttpEntity httpEntity) throws IOException {
		String resultStr = null;
		resultStr = entityToString(httpEntity, DEFAULT_ENCODE);
		return resultStr;
	}

	private static boolean isGzipEntity(HttpEntity httpEntity) {
		// A body counts as gzip when Content-Encoding contains "gzip" anywhere (so "x-gzip" also
		// matches) or when Content-Type is exactly application/zip; both go through
		// GZIPInputStream.
		boolean flag = (httpEntity.getContentEncoding() != null && httpEntity.getContentEncoding().getValue()
				.contains("gzip"))
				|| (httpEntity.getContentType() != null && "application/zip".equals(httpEntity.getContentType()
						.getValue()));
		return flag;
	}

	public static String entityToString(HttpEntity httpEntity, String encode) throws IOException {
		String resultStr = null;
		// A null entity yields a null string.
		if (httpEntity != null) {
			// 接收到的HttpEntity为GZip编码，即需要解码
			if (isGzipEntity(httpEntity)) {
				// The whole body is decompressed into memory first, so encode must name the
				// charset of the uncompressed bytes.
				GZIPInputStream gzin = new GZIPInputStream(httpEntity.getContent());
				// 转存GZIP流到字节数组输出流中
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				IOUtils.copy(gzin, bos);
				gzin.close();
				bos.close();
				resultStr = new String(bos.toByteArray(), encode);
			} else {
				// EntityUtils prefers a charset declared in the entity's content type and uses
				// encode only when none is declared.
				resultStr = EntityUtils.toString(httpEntity, encode);
			}
		}
		return resultStr;
	}

	public static File toFile(String url, String path, Context context) {
		return toFile(url, path, context, null);
	}

	public static File toFile(String url, String path, Context context, final OnDownloadListener listener) {
		File file = null;
		// An empty url or path calls onError(url) and returns null before any network access.
		if (TextUtils.isEmpty(url)) {
			if (listener != null) {
				listener.onError(url);
			}
			return file;
		}
		if (TextUtils.isEmpty(path)) {
			if (listener != null) {
				listener.onError(url);
			}
			return file;
		}
		InputStream is = null;
		FileOutputStream fos = null;
		try {
			file = new File(path);
			// Parent directories are created before the request, so they remain even if the
			// download later fails.
			file.getParentFile().mkdirs();
			HttpEntity entity = doGet(url, true, DEF_SOKET_TIMEOUT, context);
			if (entity == null) {
				if (listener != null) {
					listener.onError(url);
				}
				return null;
			}
			is = entity.getContent();
			// This is -1 when the server sends no length, and it is passed unchanged to the
			// listener as totalLen.
			final long fileLength = entity.getContentLength();
			// The file is opened without append, so any existing content at path is replaced.
			fos = new FileOutputStream(file);
			if (listener != null) {
				IOUtils.copy(is, fos, new IOUtils.CopyListener() {

					@Override
					public void onCopy(int readLen, long copyLen) {
						listener.onDownload(readLen, copyLen, fileLength);
					}
				});
			} else {
				IOUtils.copy(is, fos);
			}
			return file;
		} catch (Exception e) {
			e.printStackTrace();
			if (listener != null) {
				listener.onError(url);
			}
			return null;
		} finally {
			IOUtils.closeQuietly(is);
			IOUtils.closeQuietly(fos);
		}
	}

	/**
	 * The steps run in a required order: connect, check the greeting, log in, set passive binary
	 * mode, look up the size, copy the stream, then completePendingCommand.
	 */
	public static void toFile(String server, int port, String user, String password, String fileName, String localPath,
			final OnDownloadListener listener) {
		FTPClient ftpClient = new FTPClient();
		FileOutputStream fos = null;
		try {
			ftpClient.connect(server, port);
			int reply = ftpClient.getReplyCode();
			// A successful connect does not mean the server accepted the session; the greeting
			// reply must be a 2xx.
			if (!FTPReply.isPositiveCompletion(reply)) {
				throw new Exception("Connect failed: " + ftpClient.getReplyString());
			}
			if (!ftpClient.login(user, password)) {
				throw new Exception("Login failed: " + ftpClient.getReplyString());
			}
			// 以2进制的形式传输文件
			ftpClient.enterLocalPassiveMode();
			ftpClient.setFileType(FTP.BINARY_FILE_TYPE);
			File file = new File(localPath);
			file.getParentFile().mkdirs();
			// The local file is created or truncated before the remote size is known, so a missing
			// remote file leaves an empty local file.
			fos = new FileOutputStream(file);
			final long fileSize = getFileSize(ftpClient, fileName);
			// A size of 0 covers both a missing remote file and a zero-length one, and both take
			// the error branch.
			if (fileSize != 0) {
				InputStream is = retrieveFileStream(ftpClient, fileName);
				if (listener != null) {
					IOUtils.copy(is, fos, new IOUtils.CopyListener() {

						@Override
						public void onCopy(int readLen, long copyLen) {
							listener.onDownload(readLen, copyLen, fileSize);
						}
					});
				} else {
					IOUtils.copy(is, fos);
				}
				// Closing the data stream before completePendingCommand lets the server send its
				// final transfer reply.
				is.close();
			} else {
				Log.e("", "没有找到文件或者文件长度为0!");
				if (listener != null) {
					listener.onError(fileName);
				}
				// 没有开始传输, 不等待传输完成的应答
				return;
			}
			// This is required after retrieveFileStream to read the transfer-complete reply; false
			// means the server reported a failed transfer.
			if (!ftpClient.completePendingCommand()) {
				throw new Exception("Pending command failed: " + ftpClient.getReplyString());
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("", "下载文件异常!");
			if (listener != null) {
				listener.onError(fileName);
			}
			return;
		} finally {
			IOUtils.closeQuietly(fos);
			try {
				// Disconnect runs on every path, including the early return; a failure here also
				// triggers onError.
				ftpClient.disconnect();
			} catch (Exception e) {
				e.printStackTrace();
				Log.e("", "断开与FTP服务器的连接异常!");
				if (listener != null) {
					listener.onError(fileName);
				}
			}
		}
	}

	private static InputStream retrieveFileStream(FTPClient ftp, String remoteFile) throws Exception {
		InputStream inputStream = ftp.retrieveFileStream(remoteFile);
		int reply = ftp.getReplyCode();
		// The transfer is accepted when a stream came back and the reply is 1xx (transfer
		// starting) or 2xx.
		if (inputStream == null || (!FTPReply.isPositivePreliminary(reply) && !FTPReply.isPositiveCompletion(reply))) {
			throw new Exception(ftp.getReplyString());
		}
		return inputStream;
	}

	private static long getFileSize(FTPClient ftp, String fileName) throws Exception {
		long fileLength = 0;
		FTPFile[] ftpFiles = ftp.listFiles(fileName);
		// Only a listing with exactly one entry that is a regular file gives a size; a directory
		// or several matches give 0.
		if (ftpFiles.length == 1 && ftpFiles[0].isFile()) {
			fileLength = ftpFiles[0].getSize();
		}
		return fileLength;
	}

	/**
	 * onDownload receives the bytes of the last chunk, the running total and the expected total.
	 * The argument to onError is the url in HTTP toFile, the remote file name for FTP and a
	 * message text in the APK methods.
	 */
	public interface OnDownloadListener {

		public void onDownload(int readLen, long copyLen, long totalLen);

		public void onError(String url);

	}

	/**
	 * Resumable download over two connections: the first learns the total size, and the second
	 * asks for the range starting at breakPoint. Bytes are written through a RandomAccessFile at
	 * their offsets, so the caller must pass in the number of bytes already on disk as breakPoint.
	 */
	public static void downLoadAPKWithBreakPoint(String urlStr, String filePath, long breakPoint,
			OnDownloadListener callBack) {

		HttpURLConnection urlConn = null;
		RandomAccessFile fileout = null;
		InputStream progressinput = null;
		long tempUpdateFileLength = breakPoint;
		long fileTotalSize = 0;
		try {
			/** 开始要连接地址 **/
			try {
				Log.e(TAG, "下载URL为" + urlStr);
				urlConn = (HttpURLConnection) new URL(urlStr).openConnection();
				urlConn.setConnectTimeout(CONNECT_TIMEOUT);
				urlConn.setReadTimeout(READ_TIMEOUT);
				// Any status from 200 to 302 passes this probe; anything else reports an error and
				// returns.
				if (urlConn.getResponseCode() < 200 || urlConn.getResponseCode() > 302) {
					String errorMsg = "服务端响应错误, 升级失败！";
					if (callBack != null) {
						callBack.onError(errorMsg);
					}
					Log.e(TAG, errorMsg);
					return;
				}
			} catch (Exception e) {
				e.printStackTrace();
				String errorMsg = "连接升级服务器失败！";
				if (callBack != null) {
					callBack.onError(errorMsg);
				}
				Log.e(TAG, errorMsg);
				return;
			}
			/** 获取下载文件的长度 **/
			fileTotalSize = urlConn.getContentLength();
			urlConn.disconnect();
			// The probe connection is nulled so that finally does not disconnect it again; the
			// range request opens a new connection.
			urlConn = null;
			Log.v(TAG, "当前下载文件大小:" + fileTotalSize);
			/** 开始设定断点下载的文件相关信息 **/

			File file = new File(filePath);

			/** 第一次下载，建立好文件，并根据文件大小，把文件长度设置好 **/
			if (!file.getParentFile().exists()) {
				file.getParentFile().mkdirs();
			}

			// A stale file is deleted only when starting fresh (breakPoint <= 0) and its length
			// differs from the server's; a same-length file is kept and rewritten from offset 0.
			if (file.exists() && breakPoint <= 0 && fileTotalSize != file.length()) {
				Log.e(TAG, "文件是否存在: " + file.exists());
				Log.e(TAG, "文件断点是否为0: " + breakPoint);
				Log.e(TAG, "下载文件大小是否和本地文件大小相同:" + fileTotalSize + "==" + file.length());
				Log.e(TAG, "删除文件");
				file.delete();
				tempUpdateFileLength = 0;
			}

			try {
				/** 负责将数据写进文件中 **/
				fileout = new RandomAccessFile(file, "rwd");
				if (fileTotalSize != fileout.length()) {
					// Preallocating the full size keeps every offset inside the file, but
					// file.length() then no longer shows progress, which is why the resume point
					// comes from the caller.
					fileout.setLength(fileTotalSize);
				}
				fileout.seek(tempUpdateFileLength);
			} catch (Exception e) {
				e.printStackTrace();
				String errorMsg = "打开本地缓存文件失败, 请检测SD卡是否存在！";
				if (callBack != null) {
					callBack.onError(errorMsg);
				}
				Log.e(TAG, errorMsg);
				return;
			}
			// 开始通过http协议连接请求文件非chunked数据方式（采用断点续传方式）
			try {
				// This is a JVM-wide property, so it also affects every HttpURLConnection opened
				// afterwards anywhere in the process.
				System.setProperty("http.keepAlive", "false");
				urlConn = (HttpURLConnection) new URL(urlStr).openConnection();
				urlConn.setConnectTimeout(CONNECT_TIMEOUT);
				urlConn.setReadTimeout(READ_TIMEOUT);
				// With breakPoint 1000 and a total of 5000, the header reads "bytes=1000-5000".
				urlConn.setRequestProperty("RANGE", "bytes=" + tempUpdateFileLength + "-" + fileTotalSize);
				// 服务端不支持断点时回应整个文件(200), 从头写; 其它回应不是文件数据
				if (urlConn.getResponseCode() == HttpURLConnection.HTTP_OK) {
					tempUpdateFileLength = 0;
					fileout.seek(0);
				} else if (urlConn.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
					throw new IOException("HTTP " + urlConn.getResponseCode());
				}

				Log.e(TAG, "设定断点: " + tempUpdateFileLength);
			} catch (Exception e) {
				e.printStackTrace();
				String errorMsg = "连接升级服务器失败！";
				if (callBack != null) {
					callBack.onError(errorMsg);
				}
				Log.e(TAG, errorMsg);
				return;
			}
			// Each chunk is written at the current offset, and the loop stops once the running
			// total reaches fileTotalSize, even if the stream has more data.
			byte[] buf = new byte[2048];
			progressinput = urlConn.getInputStream();
			int len;
			while ((len = progressinput.read(buf)) > 0) {
				fileout.write(buf, 0, len);
				tempUpdateFileLength += len;
				Log.e(TAG, "当前下载量 = " + tempUpdateFileLength + ", 文件总长度: " + fileTotalSize);
				if (callBack != null) {
					callBack.onDownload(len, tempUpdateFileLength, fileTotalSize);
				}
				if (tempUpdateFileLength == fileTotalSize) {
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			String errorMsg = "下载升级文件数据失败！";
			if (callBack != null) {
				callBack.onError(errorMsg);
			}
			Log.e(TAG, errorMsg);
		} finally {
			// readflag is only logged; callers learn of a failure only through onError.
			boolean readflag = tempUpdateFileLength == fileTotalSize;
			Log.e(TAG, "当前保存的断点: " + tempUpdateFileLength);
			Log.e(TAG, "当前保存的是否成功: " + readflag);

			if (null != progressinput) {
				try {
					progressinput.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (null != fileout) {
				try {
					fileout.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (null != urlConn) {
				urlConn.disconnect();
			}
		}
	}

	/**
	 * Single-connection variant: it requests everything from breakPoint onward, derives the total
	 * from the response, checks free space, then writes the data as in downLoadAPKWithBreakPoint.
	 */
	public static void downLoadAPK(String urlStr, String filePath, long breakPoint, OnDownloadListener callBack) {

		HttpURLConnection urlConn = null;
		RandomAccessFile fileout = null;
		InputStream progressinput = null;
		long tempUpdateFileLength = breakPoint;
		long fileTotalSize = 0;
		try {

			/** 开始设定断点下载的文件相关信息 **/

			File file = new File(filePath);

			/** 第一次下载，根据文件大小，把文件长度设置好 **/
			if (!file.getParentFile().exists()) {
				file.getParentFile().mkdirs();
			}

			// Any existing file is deleted when breakPoint <= 0, whatever its size.
			if (file.exists() && breakPoint <= 0) {
				Log.e(TAG, "文件是否存在: " + file.exists());
				Log.e(TAG, "文件断点是否为0: " + breakPoint);
				Log.e(TAG, "删除文件");
				file.delete();
				tempUpdateFileLength = 0;
			}

			// 开始通过http协议连接请求文件非chunked数据方式（采用断点续传方式）
			try {
				urlConn = (HttpURLConnection) new URL(urlStr).openConnection();
				urlConn.setConnectTimeout(CONNECT_TIMEOUT);
				urlConn.setReadTimeout(READ_TIMEOUT);
				// This is an open-ended range, for example "bytes=1000-" for breakPoint 1000.
				urlConn.setRequestProperty("RANGE", "bytes=" + tempUpdateFileLength + "-");
				// 服务端不支持断点时回应整个文件(200), 从头写
				if (urlConn.getResponseCode() == HttpURLConnection.HTTP_OK) {
					// A 200 carries the whole file, so the offset resets to 0 and the total
					// becomes the full content length.
					tempUpdateFileLength = 0;
				}
				if (urlConn.getResponseCode() < 200 || urlConn.getResponseCode() > 302) {
					String errorMsg = "服务端响应错误, 升级失败！";
					if (callBack != null) {
						callBack.onError(errorMsg);
					}
					Log.e(TAG, errorMsg);
					return;
				}
			} catch (Exception e) {
				e.printStackTrace();
				String errorMsg = "连接升级服务器失败！";
				if (callBack != null) {
					callBack.onError(errorMsg);
				}
				Log.e(TAG, errorMsg);
				return;
			}

			/** 获取下载文件的长度 **/
			fileTotalSize = urlConn.getContentLength();
			if (fileTotalSize == -1) {
				String errorMsg = "服务端的升级文件不存在，请联系管理员处理！";
				if (callBack != null) {
					callBack.onError(errorMsg);
				}
				Log.e(TAG, errorMsg);
				return;
			} else {
				// A 206 length covers only the remaining bytes: breakPoint 1000 plus a content
				// length of 4000 gives a total of 5000.
				fileTotalSize += tempUpdateFileLength;
			}

			// Free space is checked against the full total before any byte is written; a shortfall
			// calls onError without logging.
			if (DeviceUtils.getExternalMemoryAvailableSize() < fileTotalSize) {
				String errorMsg = "内存空间不足，升级失败！";
				if (callBack != null) {
					callBack.onError(errorMsg);
				}
				return;
			}
			try {
				/** 负责将数据写进文件中 **/
				fileout = new RandomAccessFile(file, "rwd");
				if (fileTotalSize != fileout.length()) {
					fileout.setLength(fileTotalSize);
				}
				fileout.seek(tempUpdateFileLength);
			} catch (Exception e) {
				e.printStackTrace();
				String errorMsg = "打开本地缓存文件失败, 请检测SD卡是否存在！";
				if (callBack != null) {
					callBack.onError(errorMsg);
				}
				Log.e(TAG, errorMsg);
				return;
			}
			byte[] buf = new byte[2048];
			progressinput = urlConn.getInputStream();
			int len;
			int iCount = 0;
			while ((len = progressinput.read(buf)) > 0) {
				fileout.write(buf, 0, len);
				tempUpdateFileLength += len;
				// Logs the first chunk and then every 500th read after it, which keeps the log
				// volume down.
				if (iCount == 0 || iCount == 500) {
					Log.e(TAG, "当前下载量 = " + tempUpdateFileLength + ", 文件总长度: " + fileTotalSize);
					iCount = 0;
				}
				iCount++;
				if (callBack != null) {
					callBack.onDownload(len, tempUpdateFileLength, fileTotalSize);
				}
				// The loop ends at the expected total, even if the server keeps sending data.
				if (tempUpdateFileLength == fileTotalSize) {
					Log.e(TAG, "当前下载量 = " + tempUpdateFileLength + ", 文件总长度: " + fileTotalSize);
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			String errorMsg = "下载升级文件数据失败！";
			if (callBack != null) {
				callBack.onError(errorMsg);
			}
			Log.e(TAG, errorMsg);
		} finally {
			boolean readflag = tempUpdateFileLength == fileTotalSize;
			Log.e(TAG, "当前保存的断点: " + tempUpdateFileLength);
			Log.e(TAG, "当前保存的是否成功: " + readflag);

			if (null != progressinput) {
				try {
					progressinput.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (null != fileout) {
				try {
					fileout.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (null != urlConn) {
				urlConn.disconnect();
			}
		}
	}

}
