/*
 * Hosts a full-screen WebView page and acts as its native bridge. The page navigates to
 * custom-scheme URLs such as takephoto, searchbluetooth, readcard and upgrade, and
 * shouldOverrideUrlLoading consumes them and starts the matching dialog, AsyncTask, thread or
 * child activity. Results go back to the page only through the callback, callback2 and mCallback
 * methods, which run javascript:callBack(type, result). Card reads from camera OCR, a Bluetooth
 * reader or NFC all fill the shared mCard and end in CallbackToWebView. Loading flags, a
 * Timer-driven progress bar and a connectivity receiver work together to show the no-network
 * layout and retry mCurrentUrl.
 */
package com.sybeza.mobileappshell;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.nfc.NfcManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.pelvobex.SYDReader.IdentityCardZ;
import com.pelvobex.bluetooth.BluetoothClient;
import com.pelvobex.bluetooth.BluetoothListener;
import com.pelvobex.clientlib.model.BUBase;
import com.pelvobex.clientlib.model.BUCallback;
import com.pelvobex.clientlib.model.BUError;
import com.pelvobex.clientlib.model.BUSYDReader;
import com.pelvobex.clientlib.model.BUSystem;
import com.pelvobex.clientlib.model.BUVersion;
import com.pelvobex.clientlib.peripheral.DeviceBluetooth;
import com.pelvobex.clientlib.peripheral.DeviceBluetoothNew;
import com.pelvobex.clientlib.peripheral.IdentityCard;
import com.pelvobex.clientlib.peripheral.MyLoadingDialog;
import com.pelvobex.clientlib.peripheral.SearchBluetoothDialog;
import com.pelvobex.clientlib.peripheral.StringUtil;
import com.pelvobex.clientlib.peripheral.ToastHelper;
import com.pelvobex.hhd.Busi_Idcard_device;
import com.pelvobex.hhd.CallBack;
import com.pelvobex.hhd.Common;
import com.pelvobex.nfc.SYDnfcReaderHelper;
import com.pelvobex.tools.util.elecSignature.SignActivity;
import com.sybeza.mobileappshell.webview.SelfWebViewClient;
import com.sybeza.mobileappshell.update.UpdateActivity;
import com.zxing.activity.CaptureActivity;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import scan.idcard.reg.CameraActitivy;
import scan.idcard.reg.NetStateManager;
import scan.idcard.reg.NetStateManager.NetState;
import scan.idcard.reg.PreferencesBCR;
import scan.idcard.reg.SunnadaOcr;

public class MainActivity extends Activity {
	/**
	 * Message code that handler treats as a finished read from the separate reader; failures reach
	 * the same handler as the negative codes -1 to -12.
	 */
	private static final int MSG_GET_ID_INFO_SUCC = 6;
	private static final int MSG_GET_ID_INFO_FAIL = 7;
	public WebView mWebView;
	private ImageView mLoadingImageView;
	private RelativeLayout frameLayout;
	private ProgressBar progressBar;

	private String seq = "";
	/** 蓝牙客户端 */
	private BluetoothClient mBluetoothClient = DeviceBluetooth.getInstance().mBluetoothClient;
	/** 身份证信息 */
	private IdentityCard mCard = new IdentityCard();
	/** 蓝牙搜索超时检测 */
	private TimeOutNotify timeOutNotify = new TimeOutNotify();
	/** 无网络时，进度条定时Timer */
	private Timer timer;
	/** 无网络时，进度条定时Task */
	private MyTimerTask mTimerTask;
	/**
	 * Stays true until the first onPageFinished, which then removes the splash image after 300 ms,
	 * so the splash is removed only once.
	 */
	private boolean mFirstLoading;
	/** 网络状态是否可以 */
	private boolean isNetOk = false;
	/** 加载是否已发生错误 */
	private boolean isFalseLoad = true;
	/** webview 是否正在加载 */
	private boolean isLoading = false;
	/** 加载错误时，是否正在检测网络 */
	private boolean isFalseLoading = false;
	/** 加载错误时显示的提示布局 */
	private View mLlNetnoway;
	/**
	 * The URL last passed to loadUrl. handleReload and the connectivity receiver reload it, and
	 * getdate checks pageUrl against it before handing out saved credentials.
	 */
	private String mCurrentUrl;
	// 当前页面; 只有与应用所设地址同源的页面能取回保存的账号密码
	private String pageUrl;

	/** 分离式读卡器（U52、U53） */
	private boolean isSeperateReader = false;
	public static final String CONNECTIVITY_CHANGE_ACTION = "android.net.conn.CONNECTIVITY_CHANGE";

	/** 拍照的临时文件目录 */
	private final String BASE_DIR = Environment.getExternalStorageDirectory()
			.getAbsolutePath() + "/mycache";
	private static final int PHOTO_REQUEST_CAREMA = 1;
	private static final int PHOTO_REQUEST_GALLERY = 2;
	private static final String PHOTO_FILE_NAME = "temp_photo.jpg";
	private File tempFile;
	/**
	 * Devices found by the current discovery, keyed by MAC address, with duplicates dropped.
	 * connectBluetooth connects only to an address present here, so selectbluetooth must follow a
	 * searchbluetooth. The map is static and is cleared by onBackPressed and release.
	 */
	private static Map<String, BluetoothDevice> buleToothList =new HashMap<String, BluetoothDevice>();
	/**
	 * One day in milliseconds: 24*60*60*1000 = 86,400,000. An optional update that the user put
	 * off with LATER is offered again only after more than this much time has passed.
	 */
	private static long timeInterval = 24*60*60*1000;
	/**
	 * Paths of the front photo and its scaled copy returned by the card camera; CallbackToWebView
	 * deletes both files once the card data is sent.
	 */
	private String picPath = "";
	private static String busKey = "";
	String scalePath = "";
	/**
	 * Request codes for startActivityForResult. onActivityResult dispatches on these and on the
	 * PHOTO_REQUEST_* codes, so all of them must stay distinct.
	 */
	private static final int REQUEST_CODE_FRONT_PIC = 19;
	private static final int REQUEST_CODE_STARTBT = 20;
	private static final int REQUEST_CODE_STARTBT2 = 21;
	private static final int REQUEST_CODE_SIGN = 22;
	private static final int REQUEST_CODE_BR = 23;
	private static final int REQUEST_CODE_QR = 24;

	/**
	 * Connectivity receiver, registered in onCreate through registerNetStatusReceiver and
	 * unregistered in release from onDestroy.
	 */
	private MyBroadcastReceiver receiver = new MyBroadcastReceiver();
	CookieManager cookieManager;

	/** nfc  */
	private boolean isNFC = false;
	/**
	 * NFC helper built in onCreate around midHandler's handler, so its read results reach the
	 * CallBack that procnfcScan installs on midHandler.
	 */
	public static SYDnfcReaderHelper mIdUtil = null;
	public Busi_Idcard_device midHandler = null;
	/**
	 * nTimerStart records the uptime at which an NFC intent was accepted in onNewIntent.
	 */
	private long nTimerStart = 0, nTimerEnd = 0, nTimerTmp = 0;

	/**
	 * Default host and port for the NFC read, used when the preferences nfc_ip and nfc_port are
	 * absent.
	 */
	private String StrIp = "203.0.113.18";
	private String StrPort = "23800";
	/**
	 * Discovery state: 2 while a search runs with no device found yet or after a link succeeded, 1
	 * once a device has been found, and 0 after discovery finishes. Only the value 1 makes
	 * onBluetoothDiscoveryFinished send callback 7.
	 */
	private int searchBluetoothFlag = 0;
	public Busi_Idcard_device mNfc = null;
	/**
	 * Empty handler given to the separate reader helper when it registers a device or returns the
	 * identity card; every message sent to it is ignored.
	 */
	@SuppressLint("HandlerLeak")
	Handler oHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

		}
	};

	@Override
	@SuppressLint("SetJavaScriptEnabled")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// midHandler must exist before the NFC helper, because the helper is constructed with
		// midHandler.mHandler.
		midHandler = new Busi_Idcard_device(MainActivity.this);
		mIdUtil = new SYDnfcReaderHelper(midHandler.mHandler, MainActivity.this);
		WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();
		// Orientation is fixed to the shape of the screen at start: portrait when taller than
		// wide, landscape otherwise.
		if (display.getHeight() > display.getWidth()) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); //竖屏
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE); //横屏
		}
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
				| WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		// Restores the last photo path, so the next front-photo result can delete the old file
		// before storing the new one.
		mCard.setPicPath(App.getLastPicFile());
		registerNetStatusReceiver();
		super.setContentView(R.layout.activity_fullscreen);
		frameLayout = findViewById(R.id.frameLayout);
		progressBar = findViewById(R.id.mProgressBar);
		mWebView = findViewById(R.id.webView1);
		mLoadingImageView = findViewById(R.id.loadingImage);
		mFirstLoading = true;
		timer = new Timer();
		mLlNetnoway = findViewById(R.id.ll_netnoway);

		// JavaScript must be on: every result returns to the page as a javascript: URL that calls
		// callBack.
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setLoadWithOverviewMode(true);
		// 设置不用系统下拉滚动条
		mWebView.setVerticalScrollBarEnabled(false);
		mWebView.setHorizontalScrollBarEnabled(false);
		mWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);

		mWebView.getSettings().setAllowFileAccess(true);
		// The WebView keeps no form data or passwords itself; the only saved credentials the page
		// can get come through the getdate command.
		mWebView.getSettings().setSaveFormData(false);
		mWebView.getSettings().setSavePassword(false);
		// 明确开启本地存储功能
		mWebView.getSettings().setDatabaseEnabled(true);
		mWebView.getSettings().setDomStorageEnabled(true);
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				boolean handled = true;
				Log.i("jk", url);
				// Clears seq; the result of this camera call comes back under PHOTO_REQUEST_CAREMA
				// and is sent through mCallback as type 18.
				if (url.startsWith("takepicture")) {
					seq = null;
					System.out.println("路径地址" + url);
					Intent intent = new Intent(MainActivity.this,
							CameraActivityNew.class);
					MainActivity.this.startActivityForResult(intent,
							PHOTO_REQUEST_CAREMA);
				} else if (url.startsWith("takephoto")) {
					System.out.println("路径地址" + url);
					if (url.indexOf("seq=") > 0) {
						String mseq = url.substring(url.indexOf("takephoto://?seq=")
								+ "takephoto://?seq=".length());
						seq = mseq;
						showdialog();
					} else {
						handleTakePhoto(url);
					}

				} else if (url.startsWith("takebluetooth")) { // 拍照证件识别
					handleTakebluetooth(url);
				} else if (url.startsWith("devicemotion")) {
					handleDeviceMotion(url);
				} else if (url.startsWith("isbluetoothenable")) { // 询问蓝牙是否打开
					// Replies 0 when Bluetooth is on and 1 when it is off, the reverse of hasnfc,
					// which sends 1 when NFC is available.
					callback("1", BluetoothAdapter.getDefaultAdapter().isEnabled() ? "0" : "1");
				} else if (url.startsWith("openbluetooth")) { // 打开蓝牙
					// If Bluetooth is already on, type 2 is answered at once; otherwise the system
					// enable dialog opens and onActivityResult answers under
					// REQUEST_CODE_STARTBT2.
					if (BluetoothAdapter.getDefaultAdapter().isEnabled()) {
						callback("2", "0");
					} else {
						startActivityForResult(new Intent(
										BluetoothAdapter.ACTION_REQUEST_ENABLE),
								REQUEST_CODE_STARTBT2);
					}
				} else if (url.startsWith("searchbluetooth")) { // 搜索蓝牙设备
					searchBluetooth();
				} else if (url.startsWith("selectbluetooth")) { // 选择连接蓝牙设备
					String blueMac = url.substring(url.indexOf("selectbluetooth://")
							+ "selectbluetooth://".length());
					connectBluetooth(blueMac, "4");
				} else if (url.startsWith("canceldiscovery")) { // 取消搜索蓝牙设备
					mBluetoothClient.cancelDiscovery();
					callback("10", "0");
				} else if (url.startsWith("disconnectbluetooth")) { // 关闭蓝牙
					// The link flag is cleared before the device closes, so isconnectbluetooth
					// reports failure both while and after the close runs off the main thread.
					new AsyncTask<Void, Void, Void>() {
						@Override
						protected Void doInBackground(Void... params) {
							DeviceBluetooth.getInstance().mIsLinkBlueToothSuccess = false;
							mBluetoothClient.closeDevice();
							BUSYDReader.close();
							return null;
						}

						@Override
						protected void onPostExecute(Void result) {
							callback("8", "0");
							super.onPostExecute(result);
						}

					}.execute();
				} else if (url.startsWith("isconnectbluetooth")) { // 蓝牙是否能连接
					// Reports a live link only if an earlier connect set mIsLinkBlueToothSuccess.
					// The separate reader re-registers the last saved MAC; other readers run a
					// handshake in which -1 means failure. Type 6 gets 0 for success and 1
					// otherwise.
					new AsyncTask<Void, Void, Boolean>() {
						@Override
						protected Boolean doInBackground(Void... params) {
							boolean succeed = false;
							if (DeviceBluetooth.getInstance().mIsLinkBlueToothSuccess) {
								if (isSeperateReader) {
									succeed = BUSYDReader.getSYDBlueReaderHelper(
											oHandler).registerBlueCard(
											App.getLastBluetoothMacAddr()); // 蓝牙连接
									DeviceBluetoothNew.getInstance().setBluetoothHlep(
											BUSYDReader
													.getSYDBlueReaderHelper(oHandler));
								} else {
									if (-1 == DeviceBluetooth.getInstance().Mini_handshake()) {
										succeed = false;

									} else {
										succeed = true;
									}
								}
							}
							return succeed;
						}

						@Override
						protected void onPostExecute(Boolean result) {
							callback("6", result ? "0" : "1");
						}

					}.execute();
				} else if (url.startsWith("readcardnfc")) {
					procnfcScan();

				} else if (url.startsWith("hasnfc")) {
					// Sends 1 only when an adapter exists and is enabled; a missing adapter and a
					// disabled one both give 0.
					NfcAdapter nfcAdapter = ((NfcManager) getApplication()
							.getSystemService(Context.NFC_SERVICE))
							.getDefaultAdapter();

					if (nfcAdapter != null && nfcAdapter.isEnabled()) {
						callback("20", "1");
					} else {
						callback("20", "0"); // 设备不支持NFC功能或者NFC功能没打开
					}
				} else if (url.startsWith("readiccid")) { // 读取 SIM 卡 ICCID
					Log.e("readiccid","读");
					// The ICCID read blocks, so it runs on an AsyncTask. The raw text is sent
					// through callback2, which quotes it for JavaScript.
					new AsyncTask<Void, Void, String>() {
						@Override
						protected String doInBackground(Void... params) {
							String str;
							if (isSeperateReader) {
								str = DeviceBluetoothNew.getInstance().readIccid();
							} else {
								str = DeviceBluetooth.getInstance().readIccid();
							}
							return str;
						}

						@Override
						protected void onPostExecute(String str) {
							System.out.println("str====" + str);
							callback2("21", str);
						}

					}.execute();
				} else if (url.startsWith("iswhitecard")) { // 判断是否是白卡
					// The isWhiteCard result becomes text through + "" and goes to callBack
					// unquoted, so the page receives it as a JavaScript literal.
					new AsyncTask<Void, Void, String>() {
						@Override
						protected String doInBackground(Void... params) {
							if (isSeperateReader) {
								return DeviceBluetoothNew.getInstance().isWhiteCard(
										(byte) 0)
										+ "";
							} else {
								return DeviceBluetooth.getInstance().isWhiteCard(
										(byte) 0)
										+ "";
							}
						}

						@Override
						protected void onPostExecute(String result) {
							callback("22", result);
						}

					}.execute();

				} else if (url.startsWith("writecard")) { // 写入 IMSI
					String imsi = null;
					String centerNumber = null;
					String[] s = url.split("&");
					if (s.length == 2) {
						String[] ss = s[0].split("=");
						if (ss.length == 2) {
							imsi = ss[1];
						}

						String[] keyValue = s[1].split("=");
						if (keyValue.length == 2) {
							centerNumber = keyValue[1];
						}
					}

					final String imsiValue = imsi;
					final String centerNumberValue = centerNumber;

					new AsyncTask<Void, Void, Boolean>() {
						@Override
						protected Boolean doInBackground(Void... params) {

							// The SMSC is written only after the IMSI write succeeds. Type 23 gets
							// 1 for success and 0 for failure, the opposite of most other replies.
							Boolean succeed = false;
							if (isSeperateReader) {
								if (!DeviceBluetoothNew.getInstance().writeSimImsi(imsiValue))
									succeed = false;
								else if (!(DeviceBluetoothNew.getInstance()
										.writeSimSmsc(centerNumberValue)))
									succeed = false;
								else
									succeed = true;
							} else {
								if (!DeviceBluetooth.getInstance().writeSimImsi(imsiValue))
									succeed = false;
								else if (!DeviceBluetooth.getInstance().writeSimSmsc(
										centerNumberValue))
									succeed = false;
								else
									succeed = true;
							}

							return succeed;
						}

						@Override
						protected void onPostExecute(Boolean succeed) {
							callback("23", succeed ? "1" : "0");
						}

					}.execute();

				} else if (url.startsWith("readcard")) { // 用客户端 sdk 读身份证
					readCard();
				} else if (url.startsWith("hidesoftinput")) {
					hideSoftInput();
				} else if (url.startsWith("callphone")) {
					String phone = url.substring(url.indexOf("callphone://")
							+ "callphone://".length());
					callPhone(phone);
				} else if (url.startsWith("exit")) {
					// Finishing runs onDestroy, which releases Bluetooth and then calls App exit.
					finish();
				} else if (url.startsWith("getver")) {

					// Replies with a fixed version string, quoted by callback2.
					callback2("11", "22&2.2");
				} else if (url.startsWith("datasecurity")){
					// 不做处理
				} else if (url.startsWith("upgrade")) {
					String[] params = url.substring("upgrade://?".length()).split("&");
					BUVersion version = new BUVersion();
					version.setStrPkgPath(params[0].substring(params[0].lastIndexOf("=") + 1));
					version.setStrVersionCode(params[1].substring(params[1].lastIndexOf("=") + 1));
					String type = params[2].substring(params[2].lastIndexOf("=") + 1);
					// Whatever the URL carried, the stored BUVersion ends with isNeedUpdate false
					// and an empty package path; only the version code is kept.
					version.setIsNeedUpdate(false);
					version.setStrPkgPath("");
					BUSystem.busiSystem.setVersion(version);
					// Type 1 is optional. With LATER the update is offered again after a day, with
					// NERVER only when the offered version differs from the one saved, and with
					// any other choice every time. Any other type always opens the updater.
					// Example: LATER saved 25 hours ago gives 90,000,000 > 86,400,000, so
					// startUpdate runs.
					if ("1".equals(type)) { // 非强制更新
						String warningType = PreferencesBCR.getWarninType(getApplicationContext());
						long lastTime = PreferencesBCR.getWarningTime(getApplicationContext());
						String versionCode = PreferencesBCR.getCurrentUpdateVersion(getApplicationContext());

						Log.v("liqiao", "warningType:" + warningType);
						Log.v("liqiao", "lastTime:" + lastTime);
						Log.v("liqiao", "versionCode:" + versionCode);

						if (warningType.equals("LATER")) {
							if (System.currentTimeMillis() - lastTime > timeInterval) {
								startUpdate();
							}
						} else if (warningType.equals("NERVER")) {
							if (version.getStrVersionCode().equals(versionCode)) {

							} else {
								startUpdate();
							}
						} else {
							startUpdate();
						}
					} else {
						//强制更新
						startUpdate();
					}
				} else if (url.startsWith("clearcache")) {
					// 清除缓存
					clearWebViewCache();
					// Deletes the files in the app's databases, shared_prefs and cache folders as
					// well as the WebView cache, then acknowledges with type 14.
					cleanDatabases(getApplicationContext());
					cleanSharedPreference(getApplicationContext());
					cleanCache(getApplicationContext());
					callback("14", "0");
				} else if (url.startsWith("webversion")) {
					try {
						// 新版本的加载方法
						String temp = "webversion://";
						// Both versions are parsed as doubles, so 1.10 counts as lower than 1.9.
						// The cache is cleared and the new version stored only when it is strictly
						// greater; a parse failure ends in the catch block with no reply.
						String version = url.substring(temp.length());
						double newVersion = Double.parseDouble(version);
						double savedVersion = Double.parseDouble(PreferencesBCR.getWebVersion(getApplicationContext()));

						if(newVersion > savedVersion){
							// 清除缓存
							clearWebViewCache();
							cleanDatabases(getApplicationContext());
							cleanSharedPreference(getApplicationContext());
							cleanCache(getApplicationContext());
							PreferencesBCR.setWebVersion(getApplicationContext(),version);
							callback("14", "0");
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
				} else if (url.startsWith("getdate")) {
					// 读取保存的用户信息
					String date = PreferencesBCR.getUserInfo(getApplicationContext());
					// The saved info has the form key=value&key=value, and userId and pwd are each
					// the text after the last '=' of their part, so "pwd=a=b" gives "b".
					// Credentials are sent only when the page that started loading is same-origin
					// with mCurrentUrl; otherwise empty fields are sent. Both branches reply to
					// type 15 with a JSON object.
					if (date != null && !TextUtils.isEmpty(date) && SelfWebViewClient.isSameOrigin(pageUrl, mCurrentUrl)) {
						String[] params = date.split("&");
						String userId = params[0].substring(params[0].lastIndexOf("=") + 1);
						String pwd = params[1].substring(params[1].lastIndexOf("=") + 1);
						String codeString = "";
						// jsString quotes each value, so quotes or backslashes in a stored
						// password cannot end the string inside the script.
						String tmp = "{\"userId\":" + jsString(userId) + "," + "\"pwd\":" +
								jsString(pwd) + "," + "\"codeString\":" + jsString(codeString) + "}";
						callback("15",tmp);
					}else{
						String userId = "";
						String pwd = "";
						String codeString = "";
						String tmp = "{\"userId\":\"" + userId + "\"" + "," + "\"pwd\":" +
								"\"" + pwd + "\"" + "," + "\"codeString\":" + "\"" + codeString + "\"" + "}";
						callback("15",tmp);
					}

				} else if (url.startsWith("setdate")) {
					url.substring("setdate://?".length());
					callback("16", "0");
				} else if (url.startsWith("cleardate")) {
					// Clears the saved user info and acknowledges with type 17.
					PreferencesBCR.clearUserInfo(getApplicationContext());
					callback("17", "0");
				} else if (url.startsWith("takesign")) {
					// The signature comes back under REQUEST_CODE_SIGN as a PNG Base64 string sent
					// as type 19.
					startActivityForResult(new Intent(MainActivity.this, SignActivity.class),
							REQUEST_CODE_SIGN);
				} else if (url.startsWith("brcode")) {
					// Barcode and QR scans open the same scanner activity; only the request code
					// differs, and it selects reply type 24 or 25.
					Intent openCameraIntent = new Intent(MainActivity.this,
							CaptureActivity.class);
					startActivityForResult(openCameraIntent, REQUEST_CODE_BR);

				} else if (url.startsWith("qrcode")) {
					Intent openCameraIntent = new Intent(MainActivity.this,
							CaptureActivity.class);
					startActivityForResult(openCameraIntent, REQUEST_CODE_QR);

				} else {
					// Not a bridge command, so the WebView loads the URL itself.
					handled = false;
				}

				return handled;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				Log.v("liqiao", "加载结束:");
				// 网页加载完成再显示图片
				if (!mWebView.getSettings().getLoadsImagesAutomatically()) {
					mWebView.getSettings().setLoadsImagesAutomatically(true);
				}

				// 去掉启动界面
				if (mFirstLoading) {
					mFirstLoading = false;
					mWebView.postDelayed(new Runnable() {
						@Override
						public void run() {
							mLoadingImageView.setVisibility(View.GONE);
							// 从父控件中删除 图片
							frameLayout.removeView(mLoadingImageView);
						}
					}, 300L);// 延时指定时候后移除图片
				}

				// Finishing without a network keeps isLoading true and shows the retry layout,
				// which the connectivity receiver then relies on.
				if (NetState.NOWAY != NetStateManager
						.getCurNetState(getApplicationContext())) {
					isLoading = false;
					Log.v("liqiao", "isloading:" + isLoading);
				} else {
					isLoading = true;
					Log.v("liqiao", "isloading:" + isLoading);
					if (mLlNetnoway.getVisibility() != View.VISIBLE) {
						// 刷新按钮
						mLlNetnoway.setVisibility(View.VISIBLE);
					}
				}
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
										String description, String failingUrl) {
				Log.v("liqiao", "加载错误:");

				view.loadUrl("about:blank");
				mLlNetnoway.setVisibility(View.VISIBLE);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// Records the page actually being loaded, so getdate can compare its origin with
				// mCurrentUrl.
				pageUrl = url;
				super.onPageStarted(view, url, favicon);
			}
		});

		if (Build.VERSION.SDK_INT >= 19) {
			mWebView.getSettings().setLoadsImagesAutomatically(true);
		} else {
			mWebView.getSettings().setLoadsImagesAutomatically(false);
		}
		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				Log.v("progress", newProgress + "");

				// The progress bar hides at 100 and reappears on the next load that reports less.
				if (newProgress == 100) {
					progressBar.setVisibility(View.GONE);
				} else {
					if (progressBar.getVisibility() == View.GONE) {
						progressBar.setVisibility(View.VISIBLE);
					}
					progressBar.setProgress(newProgress);
				}
				super.onProgressChanged(view, newProgress);
			}
		});
		// 屏蔽长按
		mWebView.setOnLongClickListener(new View.OnLongClickListener() {
			// Returning true consumes long presses, so the WebView shows no selection or context
			// menu.
			@Override
			public boolean onLongClick(View v) {
				return true;
			}
		});
		mWebView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});

		// 从资源中读取web_url
		String[] aUrl = getResources().getStringArray(R.array.web_url);
		String webUrl ;

		if(App.VERSION == 2){
			findViewById(R.id.ll_dev).setVisibility(View.GONE) ;
			webUrl = aUrl[2];
		}else{
			findViewById(R.id.ll_dev).setVisibility(View.VISIBLE) ;

			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
			webUrl = sp.getString("edit_0", aUrl[App.VERSION]);

		}
		loadUrl(webUrl);

	}

	protected void startUpdate() {
		Intent intent = new Intent(this, UpdateActivity.class);
		// Tells UpdateActivity which update flow to run through the fixed updateType extra "02".
		intent.putExtra("updateType","02");
		startActivity(intent);
	}

	/**
	 * Without a network nothing is loaded. Progress starts at 20 and MyTimerTask adds 3 each
	 * second, a 20-second timeout shows the retry layout, and the connectivity receiver calls
	 * loadUrl again once isFalseLoading and a working network coincide. With a network the URL
	 * loads at once and isLoading marks the load in progress.
	 */
	private void loadUrl(String url) {
		mCurrentUrl = url;
		if (NetState.NOWAY == NetStateManager.getCurNetState(MainActivity.this)) {
			isFalseLoad = true;
			isNetOk = false;
			progressBar.setProgress(20);
			if (mLlNetnoway.getVisibility() == View.VISIBLE) {
				// 设置刷新按钮
				mLlNetnoway.setVisibility(View.GONE);
			}
			if (progressBar.getVisibility() == View.GONE) {
				progressBar.setVisibility(View.VISIBLE);
			}
			showRefleshLoading();
			isFalseLoading = true;
			mTimerTask = new MyTimerTask();
			// A new task is created for every offline attempt; hideRefleshLoading and
			// RefleshTimeOutNotify cancel the latest one through mTimerTask.
			timer.schedule(mTimerTask, 1000, 1000); // 每隔 1s 增加进度
		} else {
			isFalseLoad = false;
			isNetOk = true;
			if (mLlNetnoway.getVisibility() == View.VISIBLE) {
				// 设置刷新按钮
				mLlNetnoway.setVisibility(View.GONE);
			}
			if (progressBar.getVisibility() == View.GONE) {
				progressBar.setVisibility(View.VISIBLE);
			}
			isLoading = true;
			mWebView.loadUrl(url);
		}
	}

	protected void handleDeviceMotion(String url) {
	}

	/**
	 * OCR runs only when the last photo file still exists; ReconizeTask then fills mCard off the
	 * main thread.
	 */
	private void handleScan() {
		if (TextUtils.isEmpty(mCard.getPicPath())
				|| !new File(mCard.getPicPath()).exists()) {
			return;
		}
		MyLoadingDialog.Show(this, "正在识别身份证...");
		new ReconizeTask().execute(mCard.getPicPath(), null);
	}

	/**
	 * The loading dialog's cancel stops the peripheral request. Code 0 fills mCard and reports it.
	 * -100 asks to enable Bluetooth, and onActivityResult retries after REQUEST_CODE_STARTBT. -200
	 * opens the device search dialog and retries with the same url after a successful link. Any
	 * other code shows the error message in a failure dialog.
	 */
	protected void handleTakebluetooth(String url) {
		MyLoadingDialog.Show(MainActivity.this, "证件读取中,请耐心等待...",
				new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
						App.getPeripheralIO().stopRequest();
					}
				});
		App.getPeripheralIO().tackPhotoOcrOrReadID(MainActivity.this, 1, new BUCallback() {

            @Override
            public void handleResult(BUBase busiObj, BUError error) {
                if (error.getCode() == 0) {
					MyLoadingDialog.Dismiss();
                    IdentityCard userInfo = (IdentityCard) busiObj;
                    mCard.setName(userInfo.getName()); // 姓名
                    // The card number is uppercased with the default locale before it is stored.
                    mCard.setNo(userInfo.getNo().toUpperCase(Locale.getDefault())); // 身份证号
                    mCard.setAddress(userInfo.getAddress()); // 地址
                    mCard.setSex(userInfo.getSex()); // 性别
                    mCard.setFlok(userInfo.getFlok()); // 民族
                    mCard.setBirthday(userInfo.getBirthday()); // 出生年月日
                    mCard.setIssueAuthority(userInfo.getIssueAuthority()); // 签发机关
                    mCard.setValidPreod(userInfo.getValidPreod()); // 有效年限
                    mCard.setRecognizeType("0");
					mCard.setPicEndata(userInfo.getPicEndata());
					CallbackToWebView();

                } else if(-100 == error.getCode()){
					MyLoadingDialog.Dismiss();
					startActivityForResult(new Intent(
									BluetoothAdapter.ACTION_REQUEST_ENABLE),
							REQUEST_CODE_STARTBT);
                }else if(-200 == error.getCode()){
					SearchBluetoothDialog dlg = new SearchBluetoothDialog(MainActivity.this);
					dlg.registerLinkBlueListener(new SearchBluetoothDialog.SuccessLinkBlueListener() {

						@Override
						public void linkResult(BUError error) {
							if(0 != error.getCode()){
								ToastHelper.toast(error.getMessage());
							}else{
								handleTakebluetooth(url);
							}
						}

					});
					dlg.show();
                }else{
					MyLoadingDialog.Dismiss(MainActivity.this, error.getMessage(), R.drawable.fail);
                }
            }
        });
	}

	/**
	 * The validity period is split by position. The first 8 characters are the start date; if the
	 * text is longer than 16, the end date starts at index 9 after a separator, otherwise at index
	 * 8. "20200101-20300101" (17 chars) and "2020010120300101" (16 chars) both give 20200101 and
	 * 20300101; fewer than 8 chars leave both dates empty.
	 */
	protected void CallbackToWebView() {
		String validPreod = StringUtil.isEmptyOrNull(mCard.getValidPreod()) ? ""
				: mCard.getValidPreod();
		String EffectedDate = "";
		String ExpiredDate = "";
		if (validPreod.length() >= 8) {
			EffectedDate = validPreod.substring(0, 8);
			if (validPreod.length() > 16) {
				ExpiredDate = validPreod.substring(9);
			} else {
				ExpiredDate = validPreod.substring(8);
			}
		}

		// Builds a JavaScript object literal with unquoted keys and jsString-quoted values, so it
		// is passed to callback unchanged as type 5.
		StringBuffer buffer = new StringBuffer();
		buffer.append("{code:0,");
		buffer.append("cardInfo:{Name:");
		buffer.append(jsString(mCard.getName()));
		buffer.append(", Sex:");
		buffer.append(jsString(mCard.getSex()));
		buffer.append(",Nation:");
		buffer.append(jsString(mCard.getFlok()));
		buffer.append(",Born:");
		buffer.append(jsString(mCard.getBirthday()));
		buffer.append(",Address:");
		buffer.append(jsString(mCard.getAddress()));
		buffer.append(",CardNo:");
		buffer.append(jsString(mCard.getNo()));
		buffer.append(",IssuedAt:");
		buffer.append(jsString(mCard.getIssueAuthority()));
		buffer.append(", EffectedDate:");
		buffer.append(jsString(EffectedDate));
		buffer.append(", ExpiredDate:");
		buffer.append(jsString(ExpiredDate));
		buffer.append(",CardReaderId:\"\"");
		buffer.append(",PicEndata:");
		buffer.append(jsString(mCard.getPicEndata()));
		buffer.append("}"); // 身份证信息结束
		buffer.append(",RecognizeType:"); // 识别方式
		buffer.append(jsString(mCard.getRecognizeType()));
		buffer.append("}");
		callback("5", buffer.toString());

		// new File("") names no existing file, so nothing is deleted when the card came from
		// Bluetooth or NFC and no photo path was set.
		File file = new File(picPath);
		File scaleFile = new File(scalePath);
		if (file.exists()) {
			file.delete();
		}
		if (scaleFile.exists()) {
			scaleFile.delete();
		}

	}

	protected void handleTakePhoto(String url) {
		// The card camera's result returns under REQUEST_CODE_FRONT_PIC and feeds handleScan.
		Intent intent = new Intent(MainActivity.this, CameraActitivy.class);
		intent.putExtra("isMyCard", true);
		intent.putExtra("allow", true);
		startActivityForResult(intent, REQUEST_CODE_FRONT_PIC);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The card camera's finished result is accepted with result code 0; the pic_path extra
		// then decides whether a photo exists.
		if (requestCode == REQUEST_CODE_FRONT_PIC && resultCode == 0) { // 正面拍照完成
			if (data != null && data.getExtras() != null) {
				picPath = data.getExtras().getString("pic_path");
				scalePath = data.getExtras().getString("pic_scale_path");
				// The path is saved for the next launch before the file is checked, so onCreate
				// may restore a path whose file is gone; handleScan rejects such a path.
				App.saveLastPicFile(picPath);
				if (!TextUtils.isEmpty(picPath)) {
					File imgFile = new File(picPath);
					if (imgFile.exists()) {
						try {
							// The previous photo is deleted before the new path is stored, so at
							// most one card photo is kept.
							if (!TextUtils.isEmpty(mCard.getPicPath())) {
								// 删除上次保存的图片
								File oldFile = new File(mCard.getPicPath());
								oldFile.delete();
							}
							mCard.setPicPath(picPath);
							mCard.setPicScalePath(scalePath);
							handleScan();

						} catch (Exception e) {
							e.printStackTrace();
							ToastHelper.toast(this,"拍照失败, 请重拍！");
						}catch (OutOfMemoryError e){
							e.printStackTrace();
							ToastHelper.toast(this,"拍照失败, 请重拍！");
						}
					}
				}
			}
		} else if (requestCode == REQUEST_CODE_STARTBT && resultCode != RESULT_CANCELED) { // 手动打开蓝牙
			// Bluetooth was turned on by hand, so the reader flow is retried; the empty url is
			// only passed on to a later retry.
			handleTakebluetooth("");

		} else if (requestCode == REQUEST_CODE_STARTBT2) {
			callback("2", resultCode == RESULT_CANCELED ? "1" : "0");
		}
		// A second if chain, separate from the one above; the request codes it tests never match
		// those handled there.
		if (requestCode == PHOTO_REQUEST_GALLERY) {
			// 从相册返回的数据
			if (data != null) {
				// 得到图片的全路径
				Uri uri = data.getData();
				System.out.println("图片地址" + uri.getPath());
				// The gallery image is scaled down and sent as JPEG Base64 under type 18. With a
				// seq token, the three-argument callback wraps the data and the token in single
				// quotes.
				Bitmap bitmap = SelfWebViewClient.getSmallBitmap(this, uri);

				String mydata = bitmapToBase64(bitmap);

				if (seq == null) {
					callback("18", mydata);
				} else {
					callback("18", mydata, seq);
				}

				File file = new File(uri.getPath());
				if (file.exists()) {
					file.delete();
				}

			}

		} else if (requestCode == PHOTO_REQUEST_CAREMA) {

			if (resultCode == RESULT_OK) {
				// The camera activity writes a fixed file tempIDcard.jpg at the external storage
				// root. It is read and encoded, sent quoted as type 18, then deleted.
				String strImagePath = Environment.getExternalStorageDirectory()
						.toString();
				strImagePath = strImagePath + "/" + "tempIDcard.jpg";
				String result = bitmapToBase64(BitmapFactory
						.decodeFile(strImagePath));
				mCallback("18", "\"" + result + "\"");

				File file = new File(strImagePath);

				if (file.exists()) {
					file.delete();
				}

			}
		} else if (requestCode == REQUEST_CODE_SIGN) {// 电子签名

			if (resultCode == RESULT_CANCELED) {

			} else if (resultCode == RESULT_OK) {
				App application = (App) getApplication();
				// The signature bitmap is read from App.sign and sent quoted as PNG Base64 under
				// type 19.
				String bitmapbyte = bitmapToBase64anp(App.sign);
				mCallback("19", "\"" + bitmapbyte + "\"");

			}
		} else if (REQUEST_CODE_BR == requestCode) {
			//扫描条码
			if (resultCode == Activity.RESULT_OK) {
				// 解析返回结果,获取扫描结果类型
				String scanResult = data.getExtras().getString("result");
				// JSONObject.quote turns the scanned text into a JavaScript string literal, so
				// quotes in a barcode cannot end the script.
				callback("24", JSONObject.quote(scanResult));

			}

		} else if (REQUEST_CODE_QR == requestCode) {

			if (resultCode == Activity.RESULT_OK) {
				// 解析返回结果,获取扫描结果类型
				String scanResult = data.getExtras().getString("result");
				callback("25", JSONObject.quote(scanResult));
			}

		}
	}

	/**
	 * 跳转到 “设置”页面
	 * @param v
	 */
	public void handleSetting(View v){
		Intent intent = new Intent(this,MySettingActivity.class);
		startActivity(intent);
	}

	public void handleReload(View v) {

		// The cookie lookup is only logged; the reload itself is the call to loadUrl with
		// mCurrentUrl.
		CookieSyncManager.createInstance(this);
		cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);

		String cookStr = cookieManager.getCookie(mCurrentUrl);
		Log.i("jk", "originalUrl==>" + mWebView.getUrl() + ",currentUrl==>"
				+ mWebView.getUrl() + ",mCurrentUrl==>" + mCurrentUrl
				+ ",cookStr==>" + cookStr);

		loadUrl(mCurrentUrl);
	}

	/**
	 * 测试拍照按钮
	 */
	public void handleTest(View v) {
		// Test button for the same camera path as takepicture; the result arrives under
		// PHOTO_REQUEST_CAREMA.
		seq = null;
		Intent intent = new Intent(this, CameraActivityNew.class);
		this.startActivityForResult(intent, PHOTO_REQUEST_CAREMA);

	}

	@Override
	public void onBackPressed() {
		Log.v("liqiao", "返回按钮");
		buleToothList.clear();
		if(mBluetoothClient !=null){
			mBluetoothClient.cancelDiscovery();
		}

		mWebView.loadUrl("javascript:if('function'==typeof(back))back();");
	}


	/**
	 * result is placed in the script as it is, so the caller must pass a JavaScript expression:
	 * callback("2", "0") runs javascript:callBack('2', 0). A raw string must be quoted first, as
	 * callback2 does.
	 */
	private void callback(String type, String result) {

		Log.i("jk", "type=>" + type + ",result=>" + result);
		try {
			mWebView.loadUrl("javascript:callBack('" + type + "', " + result
					+ ")");
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Quotes the result with jsString, so plain text such as an ICCID arrives as a JavaScript
	 * string.
	 */
	private void callback2(String type, String result) {
		Log.i("jk", "type=>" + type + ",result=>" + result);
		mWebView.loadUrl("javascript:callBack('" + type + "', " + jsString(result) + ")");
	}

	private static String jsString(Object value) {
		return JSONObject.quote(String.valueOf(value));
	}

	/**
	 * 回调网页接口
	 * @param type 接口参数
	 * @param result 得到的数据
	 */
	public void mCallback(String type, String result)
	{
		Log.i("jk", "type=>" + type + "result的长度" + result.length());
		StringBuffer webStr = new StringBuffer();
		webStr.append("javascript:callBack('");
		webStr.append(type);
		webStr.append("',");
		webStr.append(result);
		webStr.append(")");
		System.out.println("webStr len=" + webStr.toString().length());
		System.out.println(webStr.toString());
		mWebView.loadUrl(webStr.toString());

	}

	/**
	 * Both result and seq go inside single quotes, so the page always receives strings; the
	 * printed web string omits seq and differs from the script actually loaded.
	 */
	public void callback(String type, String result, String seq) {

		Log.i("jk", "type=>" + type + "result的长度" + result.length() + ",result=>"
				+ result + "=========,seq=>" + seq);
		String web = "javascript:callBack('" + type + "', " + result + ")";
		System.out.println(web);
		mWebView.loadUrl("javascript:callBack('" + type + "', '" + result
				+ "','" + seq + "')");

	}



	private void callPhone(final String phone) {
		// An empty number is answered at once with type 9 and code 1; otherwise the user must
		// confirm before the call is placed.
		if (TextUtils.isEmpty(phone)) {
			callback("9", "{code:\"1\",msg:\"号码不能为空\"}");
			return;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(
				MainActivity.this);
		builder.setTitle("您确定要拨打号码:" + phone + "吗?");
		builder.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						Uri uri = Uri.parse("tel:" + phone);
						// Any exception from starting the call is only printed; the page gets no
						// reply either way.
						try {
							Intent it = new Intent();
							it.setAction("android.intent.action.CALL");
							it.setData(uri);
							startActivity(it);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
		builder.create().show();
	}

	private void searchBluetooth() {
		// With Bluetooth off, type 3 gets an error object instead of device entries.
		if (!BluetoothAdapter.getDefaultAdapter().isEnabled()) {
			callback("3", "{code:\"1\",msg:\"蓝牙未启动\"}");
		} else {
			// Any pending timeout from an earlier search is removed before a new one is posted at
			// the end, so only one timeout is ever pending.
			removeTimeOutNotify();
			buleToothList.clear();
			searchBluetoothFlag = 2;
			mBluetoothClient.cancelDiscovery();
			mBluetoothClient.startDiscovery(MainActivity.this,
					new BluetoothListener() {
						// Marks the first found device by moving searchBluetoothFlag from 2 to 1,
						// which lets the finish event send type 7.
						private boolean first = true;

						@Override
						public void onBluetoothDeviceFound(BluetoothDevice device,
														   short rssi) {
							if (first) {
								first = false;
								searchBluetoothFlag = 1;
							}
							// Each new address is sent once as a JSON object under type 3. The
							// name is quoted with JSONObject.quote, while the address and signal
							// strength are inserted as they are.
							if (!buleToothList.containsKey(device.getAddress())) {
								buleToothList.put(device.getAddress(), device);
								callback("3", "{\"id\":\"" + device.getAddress()
										+ "\",\"name\":" + JSONObject.quote(device.getName())
										+ ",\"address\":\"" + device.getAddress()
										+ "\",\"range\":\"" + rssi + "\"}");
							}
						}

						@Override
						public void onBluetoothDiscoveryFinished() {
							// Both the end of discovery and the 10-second timeout send type 7 with
							// 0; the finish path sends it only when a device was found.
							removeTimeOutNotify();
							mBluetoothClient.cancelDiscovery();
							Log.i("jk", "searchBluetoothFlag=>"
									+ searchBluetoothFlag);
							if (1 == searchBluetoothFlag)
								callback("7", "0");
							searchBluetoothFlag = 0;
						}
					});
			// Type 7 is sent after 10 seconds unless a finish or a successful connect removes the
			// timeout first.
			timeOutNotify();
		}
	}


	/**
	 *  根据蓝牙Mac地址 连接蓝牙,并判定是否为分离式读卡器
	 * @param blueMac 蓝牙Mac地址
	 * @param callbackType 调用web接口的类型
     */
	private void connectBluetooth(final String blueMac,final String callbackType) {

		AsyncTask<String, Void, Void> task = new AsyncTask<String, Void, Void>() {
			private boolean isOk = false;

			@Override
			protected Void doInBackground(String... params) {
				int i;
				if (buleToothList.containsKey(blueMac)) {
					String name = buleToothList.get(blueMac).getName();
					// A device whose name contains either of the two model strings is a separate
					// reader. It uses its own helper, and the isSeperateReader flag it sets also
					// routes later ICCID, white-card, write and read commands.
					isSeperateReader = name.contains("U53") || name.contains("U52");// U52、U53 为分离式读卡器
					if (!isSeperateReader) { // 其他读卡器走原有流程

						// The device is closed before connecting, so any earlier link is dropped
						// first.
						mBluetoothClient.setDevice(blueMac);
						mBluetoothClient.closeDevice();
						boolean flag = mBluetoothClient.connectDevice();
						// One attempt plus two retries 100 ms apart, so at most three connects.
						for (i = 1; i < 3; i++) {
							if (!flag) {
								SystemClock.sleep(100);
								flag = mBluetoothClient.connectDevice();

							}
						}
						if (flag) {
							SystemClock.sleep(500);
							DeviceBluetooth.getInstance().setBluetoothClient(
									mBluetoothClient);
							// Init succeeds when it returns 1. After a failed first call it is
							// retried up to five times, 100 ms apart, stopping at the first 1; if
							// every call fails the device is closed.
							int n = DeviceBluetooth.getInstance().Mini_Init();
							if (n != 1) {
								for (i = 0; i < 5; i++) {
									n = DeviceBluetooth.getInstance().Mini_Init();
									if (n != 1) {
										SystemClock.sleep(100);
									} else {
										break;
									}
								}
							}
							if (n != 1) {
								mBluetoothClient.closeDevice();
							} else {
								isOk = true;
							}
						}

					} else { // 设备名字带 U52、U53 的分离式读卡器，独立SDK
						isOk = BUSYDReader.getSYDBlueReaderHelper(oHandler)
								.registerBlueCard(blueMac); // 蓝牙连接
						DeviceBluetoothNew.getInstance().setBluetoothHlep(
								BUSYDReader.getSYDBlueReaderHelper(oHandler));
					}
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				// On success the MAC is saved for isconnectbluetooth, the link flag is set, and
				// the search and its timeout stop. searchBluetoothFlag 2 keeps the finish event
				// from sending type 7 again.
				if (isOk) {
					App.saveLastBluetoothMacAddr(blueMac);
					DeviceBluetooth.getInstance().mIsLinkBlueToothSuccess = true;
					removeTimeOutNotify();
					searchBluetoothFlag = 2;
					mBluetoothClient.cancelDiscovery();
				} else {
					DeviceBluetooth.getInstance().mIsLinkBlueToothSuccess = false;
					ToastHelper.toast("设备连接失败！");
				}
				// The reply is computed from the shared link flag, so it also reflects a failure
				// set in the else branch above.
				callback(callbackType, DeviceBluetooth.getInstance().mIsLinkBlueToothSuccess ? "0" : "1");
			}
		};
		task.execute("");

	}

	/**
	 * 接收 NFC 读卡返回的 intent
	 *
	 */
	@Override
	protected void onNewIntent(Intent newintent) {
		super.onNewIntent(newintent);
		// Only an intent that arrives after procnfcScan set isNFC is handled. The flag is cleared
		// at once, so later intents are ignored until the next readcardnfc.
		if (isNFC) {
			isNFC = false;
			if (mIdUtil.isNFC(newintent)) {
				nTimerStart = SystemClock.uptimeMillis();
				// A readable NFC intent is handed to procScan; the result arrives through the
				// CallBack that procnfcScan installed.
				procScan(newintent);
				Log.e("NfcReadActivity", "返回的intent可用");
			} else {
				Log.e("NfcReadActivity", "返回的intent不可用");
				MyLoadingDialog.Dismiss();
				Common.dialogInit(MainActivity.this, "证件信息", "读取失败");
				callback("5", "{code:-7,msg:\"读取失败\"}");
				isNFC = false;
				mIdUtil.DisableSystemNFCMessage();
				Common.dialogInit(MainActivity.this, "证件信息", "请退出nfc页面在进入尝试");

			}
		}

	}

	// 在子线程中读取 NFC 证件
	public void procScan(final Intent in) {
		// The read blocks, so it runs on a new thread; an exception sends message 4 to
		// midHandler's handler instead of a result.
		MyLoadingDialog.Dismiss();
		Thread thread = new Thread() {

			@Override
			public void run() {
				System.out.println("启动分离式二代证阅读");
				try {
					mIdUtil.readCardWithIntent(in);
				} catch (Exception e) {
					midHandler.mHandler
							.sendEmptyMessage(4);
					MyLoadingDialog.Dismiss();
					e.printStackTrace();
				}
			}
		};
		thread.start();
	}


	private void procnfcScan() {
		// Dispatch is disabled first, and only re-enabled after the callback and server are set,
		// so no intent arrives before the read is configured.
		mIdUtil.DisableSystemNFCMessage();
		MyLoadingDialog.Show(MainActivity.this, "证件读取中,请慢慢靠近卡片....",
				new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
						MyLoadingDialog.Dismiss();
					}

				});
		isNFC = true;
		midHandler.setIdCardCallback(new CallBack() {
			/** 二代证结果回调函数 */
			@Override
			public void HandleResult(IdentityCardZ idCardArray, int errorCode,
									 String errorMsg) {

				// A success fills mCard, hex-encodes the photo bytes and reports through
				// CallbackToWebView. A failure replies type 5 with the reader's code and quoted
				// message.
				mIdUtil.DisableSystemNFCMessage();
				MyLoadingDialog.Dismiss();

				if (idCardArray != null) {
					mCard.setName(idCardArray.name); // 姓名
					mCard.setNo(idCardArray.cardNo.toUpperCase(Locale.getDefault())); // 身份证号
					mCard.setAddress(idCardArray.address); // 地址
					mCard.setSex(idCardArray.sex); // 性别
					mCard.setFlok(idCardArray.ethnicity); // 民族
					mCard.setBirthday(idCardArray.birth); // 出生年月日
					mCard.setIssueAuthority(idCardArray.authority); // 签发机关
					mCard.setValidPreod(StringUtil.trim(idCardArray.period)); // 有效年限
					mCard.setRecognizeType("0");
					mCard.setPicEndata(bytesToHexString(idCardArray.avatar));
					CallbackToWebView();

				} else {

					MyLoadingDialog.Dismiss();
					Common.dialogInit(MainActivity.this, "证件信息", "读取失败");
					callback("5", "{code:" + errorCode + ",msg:" + jsString(errorMsg) + "}");

					isNFC = false;
					mIdUtil.DisableSystemNFCMessage();

				}
			}

		});
		// The settings "nfc_ip"/"nfc_port" point the read at another decode server.
		SharedPreferences nfcServer = PreferenceManager.getDefaultSharedPreferences(this);
		// The port preference is parsed with Integer.valueOf, so a non-numeric value throws before
		// NFC is enabled.
		String ip = nfcServer.getString("nfc_ip", StrIp), port = nfcServer.getString("nfc_port", StrPort);
		mIdUtil.setTheServer(ip, Integer.valueOf(port), ip, Integer.valueOf(port));
		mIdUtil.EnableSystemNFCMessage();
	}


	/** 读身份证 */
	protected void readCard() {
		// The separate reader reads on a new thread and reports through handler; other readers use
		// the peripheral SDK and report failures directly as type 5.
		if (isSeperateReader) {
			new Thread() {
                @Override
                public void run() {
                    BUSYDReader.getSYDBlueReaderHelper(handler).readCard();
                }
            }.start();

		} else {
			App.getPeripheralIO().tackPhotoOcrOrReadID(MainActivity.this, 1, new BUCallback() {
				@Override
				public void handleResult(BUBase busiObj, BUError error) {
					if (error.getCode() == 0) {
						MyLoadingDialog.Dismiss();
						IdentityCard userInfo = (IdentityCard) busiObj;
						mCard.setName(userInfo.getName()); // 姓名
						mCard.setNo(userInfo.getNo().toUpperCase(Locale.getDefault())); // 身份证号
						mCard.setAddress(userInfo.getAddress()); // 地址
						mCard.setSex(userInfo.getSex()); // 性别
						mCard.setFlok(userInfo.getFlok()); // 民族
						mCard.setBirthday(userInfo.getBirthday()); // 出生年月日
						mCard.setIssueAuthority(userInfo.getIssueAuthority()); // 签发机关
						mCard.setValidPreod(StringUtil.trim(userInfo.getValidPreod())); // 有效年限
						mCard.setRecognizeType("0");
						mCard.setPicEndata(userInfo.getPicEndata());
						CallbackToWebView();

					} else {

						callback("5", "{code:" + error.getCode() + ",msg:"
								+ jsString(error.getMessage()) + "}");
					}
				}
			});
		}
	}



	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {// 二代证结果回调函数
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case -1:
				case -2:
				case -3:
				case -4:
				case -5:
				case -6:
				case -7:
				case -8:
				case -9:
				case -10:
				case -11:
				case -12: // 获取二代证信息失败
				dismissAndCallback(new BUError(msg.what,null == msg.obj ? "读取失败" : msg.obj.toString()));
				break;

			case MSG_GET_ID_INFO_SUCC: // 获取二代证信息成功
				IdentityCardZ idInfo = BUSYDReader.getSYDBlueReaderHelper(oHandler)
						.getIdentityCard();
				System.out.println(StringUtil.trim(idInfo.ethnicity)
						+ StringUtil.trim(idInfo.period));

				Log.i("cxz","period:["+ idInfo.period+"]");
				mCard.setName(StringUtil.trim(idInfo.name)); // 姓名
				mCard.setNo(StringUtil.trim(idInfo.cardNo)); // 身份证号
				mCard.setAddress(StringUtil.trim(idInfo.address)); // 地址
				mCard.setSex(StringUtil.trim(idInfo.sex)); // 性别
				mCard.setFlok(StringUtil.trim(idInfo.ethnicity)); // 民族
				mCard.setBirthday(StringUtil.trim(idInfo.birth)); // 出生年月日
				mCard.setRealAddress(StringUtil.trim(idInfo.authority)); // 签发机关
				mCard.setValidPreod(StringUtil.trim(idInfo.period)); // 有效年限
				mCard.setRecognizeType("0");
				mCard.setPicEndata(bytesToHexString(idInfo.avatar));
				mCard.setIssueAuthority(StringUtil.trim(idInfo.authority));
				dismissAndCallback(new BUError(0, "读取成功"));
				break;
			}
		};
	};



	// 返回十六进制字符串
	public static String bytesToHexString(byte[] src) {
		StringBuilder stringBuilder = new StringBuilder("");
		if (src == null || src.length <= 0) {
			return null;
		}
		for (int i = 0; i < src.length; i++) {
			int v = src[i] & 0xFF;
			String hv = Integer.toHexString(v);
			if (hv.length() < 2) {
				stringBuilder.append(0);
			}
			stringBuilder.append(hv);
		}
		return stringBuilder.toString();
	}


	/**
	 * The reader's handler is unregistered before the reply, so results from this read are no
	 * longer delivered after it is reported.
	 */
	private void dismissAndCallback(BUError error) {
		BUSYDReader.unRegisterHandler();
		if (error.getCode() == 0) {
			CallbackToWebView();
		} else {
			callback("5", "{code:" + error.getCode() + ",msg:" + jsString(error.getMessage()) + "}");
		}
	}


	/**
	 * 隐藏键盘
	 */
	public void hideSoftInput() {
		// Hides the keyboard only when a view has focus, since the window token comes from the
		// focused view.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// 得到 InputMethodManager 的实例
		if (getCurrentFocus() != null) {
			// 隐藏软键盘，注意一下参数：第一个是焦点View的Token，第二个是默认设为0即可
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
		}

	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		release();
		timer.cancel();
		mWebView.destroy();

		BUSYDReader.close();

		App.getApp().exit();

	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}

	/**
	 *
	 * 清除 WebView 缓存
	 */
	public void clearWebViewCache() {
		// 清理Webview缓存数据
		mWebView.clearAnimation();
		mWebView.clearSslPreferences();
		mWebView.clearMatches();
		mWebView.clearDisappearingChildren();
		mWebView.clearHistory();
		mWebView.clearFormData();
		mWebView.clearCache(true);

	}

	/**
	 * The receiver unregistered here is the one registered in onCreate. The static device map is
	 * cleared and then set to null.
	 */
	private void release() {
		removeTimeOutNotify();
		mBluetoothClient.cancelDiscovery();
		mBluetoothClient.closeDevice();
		mBluetoothClient.setBluetoothEnabled(false);
		buleToothList.clear();
		buleToothList = null;
		unregisterReceiver(receiver);
	}

	/** 无网络时加载超时处理 */
	private RefleshTimeOutNotify refleshTimeOutNotify = new RefleshTimeOutNotify();

	/**
	 * Runnables are posted to the decor view, so the timeouts run on the main thread where
	 * callback may touch the WebView.
	 */
	private void timeOutNotify() {
		getWindow().getDecorView().postDelayed(timeOutNotify, 10 * 1000);
	}

	private void removeTimeOutNotify() {
		getWindow().getDecorView().removeCallbacks(timeOutNotify);
	}

	/**
	 * Offline loading gives up after 20 seconds unless the connectivity receiver cancels the
	 * timeout first.
	 */
	private void showRefleshLoading() {
		getWindow().getDecorView().postDelayed(refleshTimeOutNotify, 20 * 1000);
	}

	/**
	 * Called when the network returns during an offline attempt; it stops the timeout and the
	 * progress task before loadUrl retries.
	 */
	private void hideRefleshLoading() {
		getWindow().getDecorView().removeCallbacks(refleshTimeOutNotify);
		mTimerTask.cancel();
		timer.purge();
		isFalseLoading = false;
	}

	/**
	 * Ends a failed offline attempt: hides the splash, stops the progress task, shows the retry
	 * layout and blanks the page.
	 */
	private class RefleshTimeOutNotify implements Runnable {
		@Override
		public void run() {
			if (mLoadingImageView.getVisibility() == View.VISIBLE) {
				mLoadingImageView.setVisibility(View.GONE);
			}
			isFalseLoading = false;
			mTimerTask.cancel();
			timer.purge();
			mLlNetnoway.setVisibility(View.VISIBLE);
			mWebView.stopLoading();
			mWebView.loadUrl("about:blank");
		}
	}

	/**
	 * Discovery timeout: stops the search and sends type 7 with 0 even when no device was found.
	 */
	private class TimeOutNotify implements Runnable {
		@Override
		public void run() {
			mBluetoothClient.cancelDiscovery();
			callback("7", "0");
		}
	};


	/**
	 * 清除应用数据库文件
	 *
	 * @param context
	 */
	public static void cleanDatabases(Context context) {
		// Only files are deleted; deleteFilesByDirectory leaves the folder tree in place.
		File appCacheDir = new File("/data/data/" + context.getPackageName()
				+ "/databases");
		deleteFilesByDirectory(appCacheDir);
	}

	/**
	 * 清除 SharedPreferences 文件
	 *
	 * @param context
	 */
	public static void cleanSharedPreference(Context context) {
		File appCacheDir = new File("/data/data/" + context.getPackageName()
				+ "/shared_prefs");
		deleteFilesByDirectory(appCacheDir);
	}

	/**
	 * 清除app缓存
	 *
	 * @param context
	 */
	public static void cleanCache(Context context) {
		File cacheDir = new File("/data/data/" + context.getPackageName()
				+ "/cache");
		deleteFilesByDirectory(cacheDir);
	}


	/**
	 * 将文件夹下的文件删除
	 *
	 * @param directory
	 */
	private static void deleteFilesByDirectory(File directory) {
		// Recurses into subfolders and deletes the files at every level, but never the folders; a
		// missing path or a plain file is ignored.
		if (directory != null && directory.exists() && directory.isDirectory()) {
			for (File item : directory.listFiles()) {
				if (item.isFile()) {
					item.delete();
				} else if (item.isDirectory()) {
					deleteFilesByDirectory(item);
				}
			}
		}
	}

	/**
	 * Runs on the Timer thread once a second. From 20 it climbs 23, 26 … 80, 83; the run that sees
	 * 83 cancels itself but still adds 3, so the bar stops at 86. The 20-second offline timeout
	 * usually cancels it earlier, near 80.
	 */
	private class MyTimerTask extends TimerTask {
		@Override
		public void run() {
			if (progressBar.getProgress() > 80) {
				cancel();
			}
			progressBar.setProgress(progressBar.getProgress() + 3);

		}
	}

	private void registerNetStatusReceiver() {
		// Only connectivity changes are listened for; onReceive checks the action again.
		IntentFilter filter = new IntentFilter();
		filter.addAction(CONNECTIVITY_CHANGE_ACTION);
		filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
		registerReceiver(receiver, filter);
	}

	private class MyBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// isNetOk is recomputed on every change. During an offline attempt, a working network
			// cancels the timeout and reloads mCurrentUrl. During a normal load that isLoading
			// still marks, losing the network stops it, blanks the page and shows the retry
			// layout.
			String action = intent.getAction();

			if (TextUtils.equals(action, CONNECTIVITY_CHANGE_ACTION)) {
				if (NetState.NOWAY != NetStateManager
						.getCurNetState(getApplicationContext())) {
					isNetOk = true;
				} else {
					isNetOk = false;
				}
				if (isFalseLoad) {
					if (isFalseLoading && isNetOk) {
						hideRefleshLoading();
						loadUrl(mCurrentUrl);
					}
				} else {
					if (isLoading && !isNetOk) {
						if (mLlNetnoway.getVisibility() != View.VISIBLE) {
							// 设置刷新按钮
							mLlNetnoway.setVisibility(View.VISIBLE);
						}

						mWebView.stopLoading();
						mWebView.loadUrl("about:blank");
					}
				}
			}
		}
	}

	private void showdialog() {
		// The album choice returns under PHOTO_REQUEST_GALLERY and the camera choice under
		// PHOTO_REQUEST_CAREMA; the third item only closes the dialog.
		CharSequence[] items = { "相册", "拍照", "取消"};
		AlertDialog dlg = new AlertDialog.Builder(this).setTitle("选择图片")
				.setItems(items, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int item) {
						// 这里item是根据选择的方式，

						if (item == 0) {// 在相册中选取
							Intent picture = new Intent(Intent.ACTION_PICK,
									MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
							startActivityForResult(picture,
									PHOTO_REQUEST_GALLERY);
						} else if (item == 1) {
							// 调用相机拍照
							Intent intent = new Intent(MainActivity.this,
									CameraActivityNew.class);
							MainActivity.this.startActivityForResult(intent,
									PHOTO_REQUEST_CAREMA);
						}
					}
				}).create();
		dlg.show();
	}


	/**
	 * Bitmap 转 JPEG Base64
	 *
	 * @param bitmap
	 * @return
	 */
	public static String bitmapToBase64(Bitmap bitmap) {

		// JPEG at quality 90, encoded with NO_WRAP so the Base64 has no line breaks inside the
		// javascript: URL. A null bitmap returns null.
		String result = null;
		ByteArrayOutputStream baos = null;
		try {
			if (bitmap != null) {
				baos = new ByteArrayOutputStream();
				bitmap.compress(Bitmap.CompressFormat.JPEG, 90, baos);

				baos.flush();
				baos.close();

				byte[] bitmapBytes = baos.toByteArray();
				result = Base64.encodeToString(bitmapBytes, Base64.NO_WRAP);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (baos != null) {
					baos.flush();
					baos.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 *
	 * 计算图片缩放比例
	 *
	 * @param options
	 * @param reqWidth
	 * @param reqHeight
	 * @return
	 */

	public static int calculateInSampleSize(BitmapFactory.Options options,
											int reqWidth, int reqHeight) {
		// 原始图片的宽高
		final int height = options.outHeight;
		// Takes the smaller of the two rounded ratios so neither side drops far below its target.
		// A 1200×1600 image with target 12×20 gives width ratio 100 and height ratio 80, so
		// inSampleSize is 80. An image within the target keeps 1.
		final int width = options.outWidth;
		int inSampleSize = 1;
		if (height > reqHeight || width > reqWidth) {
			// 在保证解析出的bitmap宽高分别大于目标尺寸宽高的前提下，取可能的inSampleSize的最大值
			final int heightRatio = Math.round((float) height
					/ (float) reqHeight); // inSampleSize按四舍五入取整
			final int widthRatio = Math.round((float) width / (float) reqWidth);
			inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
		}
		return inSampleSize;
	}

	public static Bitmap getSmallBitmap(String filePath) {
		// The first decode reads only the bounds, the second decodes at the computed sample size,
		// so the full-size bitmap is never loaded.
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, options);
		options.inSampleSize = calculateInSampleSize(options, 12, 20);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(filePath, options);
	}


	public static String bitmapToBase64anp(Bitmap bitmap) {

		// PNG is lossless, so the quality value of 100 is ignored and the signature keeps its
		// exact pixels; a null bitmap returns null.
		String result = null;
		ByteArrayOutputStream baos = null;
		try {
			if (bitmap != null) {
				baos = new ByteArrayOutputStream();
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);

				baos.flush();
				baos.close();

				byte[] bitmapBytes = baos.toByteArray();
				result = Base64.encodeToString(bitmapBytes,
						Base64.NO_WRAP);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (baos != null) {
					baos.flush();
					baos.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return result;
	}


	class ReconizeTask extends AsyncTask<String, Void, Void> {

		/**
		 * Reset by a null result or any exception, and read in onPostExecute to choose between the
		 * card reply and the failure dialog.
		 */
		private boolean bok = true;
		@Override
		protected Void doInBackground(String... strInputs) {

			try {
				SunnadaOcr pelvobexOcr = SunnadaOcr.getInstance();
				// Result positions are fixed: 0 name, 1 sex, 2 ethnicity, 3 birth date, 4 address,
				// 5 card number. A null field becomes an empty string.
				String[] strResult = pelvobexOcr.recognise(strInputs[0]);

				if (strResult != null)
				{
					if(strResult[0] != null) {
						mCard.setName(strResult[0]);
					}else{
						mCard.setName("");
					}
					if(strResult[1] != null){
						mCard.setSex(strResult[1]);
					}else{
						mCard.setSex("");
					}
					if(strResult[2] != null){
						mCard.setFlok(strResult[2]);
					}else{
						mCard.setFlok("");
					}
					if(strResult[3] != null){
						mCard.setBirthday(strResult[3]);
					}else{
						mCard.setBirthday("");
					}
					if(strResult[4] != null){
						mCard.setAddress(strResult[4]);
					}else{
						mCard.setAddress("");
					}
					if(strResult[5] != null){
						mCard.setNo(strResult[5].toUpperCase(Locale.getDefault()));
					}else{
						mCard.setNo("");
					}
					// OCR gives no validity period or issuing authority, so both are cleared, and
					// type "1" marks the card as read from a photo rather than a chip.
					mCard.setValidPreod("");
					mCard.setIssueAuthority("");
					mCard.setRecognizeType("1");
				}else{
					bok = false;
				}
			} catch (Exception e) {
				bok = false;
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if(bok){
				MyLoadingDialog.Dismiss();
				CallbackToWebView();

			}else{
				MyLoadingDialog.Dismiss(MainActivity.this, "识别证件失败!", R.drawable.fail);
			}

			super.onPostExecute(result);
		}
	}

}
