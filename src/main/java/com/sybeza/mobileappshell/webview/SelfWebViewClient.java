/*
 * Bridges the hosted H5 page and native device features by turning custom-scheme navigations into
 * native actions: ID card reading through several Bluetooth reader types, NFC, or OCR of a photo,
 * plus photo and album picks, signature, barcode scans, liveness checks, sharing, clipboard, image
 * saving, stored credentials and cache clearing. shouldOverrideUrlLoading decodes each URL and
 * dispatches on its prefix, either handing page navigations to the fragment callback or starting
 * an activity, dialog or background task. Results come back later through onActivityResult, which
 * the host fragment must forward, or through Handler messages, and are pushed to the page as a
 * javascript callBack(type, result) call. isSeperateReader chooses the reader branch for every
 * card command and mCard collects the last card read. A reader must be selected (selectbluetooth)
 * or restored (isconnectbluetooth) before readcard, readiccid, iswhitecard and writecard take the
 * right branch.
 */
package com.sybeza.mobileappshell.webview;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.nfc.NfcAdapter;
import android.nfc.NfcManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.SslErrorHandler;
import android.webkit.URLUtil;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cyrelio.read.KaerBlueReaderHelper;
import com.cyrelio.sdk.IDCardItem;
import com.megvii.livenesslib.LivenessActivity;
import com.pelvobex.SYDReader.IdentityCardZ;
import com.pelvobex.bluetooth.BlueReaderHelper;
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
import com.pelvobex.clientlib.peripheral.StrUtils;
import com.pelvobex.clientlib.peripheral.StringUtil;
import com.pelvobex.clientlib.peripheral.ToastHelper;
import com.pelvobex.hhd.Busi_Idcard_device;
import com.pelvobex.hhd.CallBack;
import com.pelvobex.hhd.Common;
import com.pelvobex.nfc.SYDnfcReaderHelper;
import com.pelvobex.tools.util.elecSignature.SignActivity;
import com.sybeza.mobileappshell.App;
import com.sybeza.mobileappshell.BaseFragment;
import com.sybeza.mobileappshell.CameraActivityNew;
import com.sybeza.mobileappshell.MainActivityNew;
import com.sybeza.mobileappshell.R;
import com.sybeza.mobileappshell.ResultActivity;
import com.sybeza.mobileappshell.model.Server;
import com.sybeza.mobileappshell.update.UpdateActivity;
import com.sybeza.mobileappshell.util.Log;
import com.renletro.icardreader.model.IDReadCardInfo;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.ShareBoardConfig;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;
import com.zxing.activity.CaptureActivity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;

import scan.idcard.reg.CameraActitivy;
import scan.idcard.reg.PreferencesBCR;
import scan.idcard.reg.SunnadaOcr;

public class SelfWebViewClient extends WebViewClient {
    // 接收网络变化广播
    public static final String CONNECTIVITY_CHANGE_ACTION = "android.net.conn.CONNECTIVITY_CHANGE";

    private static final String PHOTO_FILE_NAME = "temp_photo.jpg";
    private static final String[] extensions = {".jpg", ".png", ".js", ".css"};
    private static final String[] extenMineType = {"image/jpeg", "image/png", "",
            "text/css", "text/html"};
    /**
     * One day in milliseconds (1 × 24 × 60 × 60 × 1000 = 86,400,000). The upgrade command's
     * "LATER" preference uses it to prompt again only after more than this much time has passed
     * since the stored warning time.
     */
    private static long timeInterval = 1 * 24 * 60 * 60 * 1000;
    private BaseFragment activity;
    /**
     * Devices seen in the current discovery, keyed by MAC address. searchBluetooth clears it at
     * the start of every search, and connectBluetooth only connects to addresses present here, so
     * a selectbluetooth for a device not found since the last search ends in a failed connect. It
     * is static, so every instance of this client shares one map.
     */
    private static Map<String, BluetoothDevice> buleToothList = new HashMap<String, BluetoothDevice>();
    /**
     * Taken from the DeviceBluetooth singleton when the client is built. It runs discovery for all
     * reader types and holds the raw link only for the integrated reader (type 0).
     */
    private BluetoothClient mBluetoothClient = DeviceBluetooth.getInstance().mBluetoothClient;
    /**
     * Written by selectbluetooth before the connection is attempted, and overwritten by
     * isconnectbluetooth with the kind App saved after the last successful connect. The readcard,
     * readiccid, iswhitecard and writecard commands each branch on this value, so it must match
     * the reader actually linked.
     */
    private int isSeperateReader = 0; // 读卡器类型：0 一体机，1 U53，2 SR，3 KAER
    /**
     * Reset to 0 in onPageStarted and incremented for every resource request seen in
     * shouldInterceptRequest. onPageFinished reports the load as finished only when more than one
     * request passed through since the page started.
     */
    private int iLoadUrlsCount;
    // 当前加载的页面, 只有与应用后台(baseUrl)同源的页面才能取回保存的账号密码
    private String pageUrl;
    private String seq = "";
    /**
     * Both views are optional and are only set by the three-argument constructor. onReceivedError
     * hides loadingView and shows refreshView when they are present.
     */
    private View loadingView, refreshView;
    /**
     * Shared holder for the last card read. The Bluetooth, NFC, handler and OCR paths all fill it
     * and CallbackToWebView serializes it. Fields a path does not set keep their earlier values,
     * which is why the OCR task clears the valid period and issuing authority explicitly.
     */
    private IdentityCard mCard = new IdentityCard();
    private boolean isNFC = false;
    /**
     * Built from the host activity in the constructor. Its handler is passed to the NFC helper,
     * and procnfcScan installs the callback that receives NFC read results.
     */
    public Busi_Idcard_device midHandler = null;
    // 拍照所用临时文件
    private String picPath = "";
    /**
     * Path of the scaled copy returned with the same photo. It is deleted together with picPath.
     */
    private String scalePath = "";

    private ShareAction mShareAction;
    /**
     * Thumbnail bytes decoded from the sharefun URL. They are kept in a field because the
     * share-board click callback that builds the shared web link runs later.
     */
    private byte[] mShareBitmapArray;
    private UMShareListener mShareListener;

    // takephoto
    private static final int PHOTO_REQUEST_CAREMA = 1;
    private static final int PHOTO_REQUEST_GALLERY = 2; // 从相册中选择
    private static final int REQUEST_CODE_FRONT_PIC = 19;
    private static final int REQUEST_CODE_STARTBT = 20;
    private static final int REQUEST_CODE_STARTBT2 = 21;
    private static final int REQUEST_CODE_SIGN = 22;
    private static final int REQUEST_CODE_BR = 23;
    private static final int REQUEST_CODE_QR = 24;
    private static final int REQUEST_CODE_LIVE1 = 25;
    private static final int REQUEST_CODE_LIVE2 = 26;
    /**
     * Static and replaced by every constructor call, so the NFC helper in use is the one bound to
     * the most recently created client's device handler.
     */
    public static SYDnfcReaderHelper mIdUtil = null;
    private static final int MSG_GET_ID_INFO_SUCC = 6;
    private static final int MSG_GET_ID_INFO_FAIL = 7;

    /**
     * Created lazily on first SR use with srHandler and then reused. Every SR command closes any
     * open link before opening a new one to the saved MAC.
     */
    private BlueReaderHelper mSRBlueReaderHelper;

    /**
     * Created lazily with kHandler. Most branches call setIpPort only when the helper is first
     * created, while connectBluetooth calls it again whenever a KAER port is stored, so the server
     * settings a helper uses depend on which command created it.
     */
    private KaerBlueReaderHelper mKaerBlueReaderHelper;

    /**
     * Handler() with no Looper binds to the thread that builds this client, so the client must be
     * constructed on a thread with a Looper (normally the main thread). oHandler ignores every
     * message and is only passed to the SYD reader helper for register calls, whose outcome is
     * taken from their return values.
     */
    @SuppressLint("HandlerLeak")
    Handler oHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        }
    };
    /**
     * Receives results from the KAER reader helper. Message 200 carries an IDCardItem whose
     * retCode 1 means success. Any other retCode sends a failure object on callback type 5, the
     * type every card result in this class uses.
     */
    @SuppressLint("HandlerLeak")
    Handler kHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 200:
                    IDCardItem item = (IDCardItem) msg.obj;
                    if (item.retCode != 1) {
                        callback("5", "{code:1,msg:\"读取失败\"}");
                    }
                    if (item.retCode == 1) {
                        mCard.setName(item.partyName);
                        // The photo bytes are sent as lowercase hex. The dates are joined with
                        // "-", for example "20200101-20300101", which is 17 characters long, so
                        // CallbackToWebView splits it into "20200101" and the part after index 9.
                        mCard.setPicEndata(bytesToHexString(item.picData));
                        mCard.setNo(item.certNumber);
                        mCard.setSex(item.gender);
                        mCard.setBirthday(item.bornDay);
                        mCard.setFlok(item.nation);
                        mCard.setAddress(item.certAddress);
                        mCard.setIssueAuthority(item.certOrg);
                        mCard.setValidPreod(item.effDate + "-" + item.expDate);
                        mCard.setRecognizeType("0");
                        CallbackToWebView();
                    }
                    break;
            }
        }
    };

    /**
     * Created eagerly, so SR reader results are delivered on the constructing thread's Looper as
     * well.
     */
    @SuppressLint("HandlerLeak")
    private SRMyHandler srHandler = new SRMyHandler();

    /**
     * The fragment must already be attached, since getActivity() is used at once. The constructor
     * builds the NFC device handler and replaces the static mIdUtil with a helper bound to it.
     */
    public SelfWebViewClient(BaseFragment activity) {
        this.activity = activity;
        midHandler = new Busi_Idcard_device(activity.getActivity());
        mIdUtil = new SYDnfcReaderHelper(midHandler.mHandler, activity.getActivity());

    }

    /**
     * Adds the optional loading and refresh views that onReceivedError toggles.
     */
    public SelfWebViewClient(BaseFragment activity, View loadingView, View refreshView) {
        this(activity);
        this.loadingView = loadingView;
        this.refreshView = refreshView;
    }

    public void clearWebViewCache() {
    }

    /**
     * Never replaces a response: both return paths delegate to super, so its only lasting effect
     * is counting requests for onPageFinished. URLs carrying refresh=true are returned before any
     * further inspection.
     */
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view,
                                                      String url) {

            iLoadUrlsCount++;
            if (url.contains("swiper.jquery.min.js")){
                Log.i("webv", "load res==>" + "swiper.jquery.min.js");
            }
            if (url.contains("refresh=true")) {
                return super.shouldInterceptRequest(view, url);
            }
            String url_single = "";
            if (StrUtils.isNotNull(url)) {
                url_single = url.split("[?]")[0];
                int iIndex = -1;
                for (String e : extensions) {
                    iIndex++;
                    if (url_single.endsWith(e)) {
                        break;
                    }
                }
            }
            return super.shouldInterceptRequest(view, url);
        }


    /**
     * The first matching branch wins, so the order of the checks matters. The login page is tested
     * before the clientpagetab markers, and readcardnfc before readcard, whose prefix would also
     * match it. Returning true keeps the WebView from loading the URL itself; only URLs matching
     * no branch return false and load normally.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        Log.i("jk", "shouldOverrideUrlLoading==>" + url);

        // The raw URL bytes are percent-decoded first, so every prefix test and parameter split
        // below works on decoded text. The bytes go back into a String with the platform default
        // charset.
        String decodedUrl = new String(URLUtil.decode(url.getBytes()));

        // Navigations to the configured login page are handed to the host's gotoPage unchanged.
        // This requires BUSystem.busiSystem to already hold a version object.
        if (StrUtils.isNotNull(BUSystem.busiSystem.getVersion().getLoginPage())
                && decodedUrl.startsWith(BUSystem.busiSystem.getVersion().getLoginPage())) {

            activity.getCallback().gotoPage(decodedUrl, null, false, 0);

            return true;

        } else if (decodedUrl.contains("clientpagetab=refresh")) {

            activity.getCallback().gotoPage(decodedUrl, null, false, 0);
            return true;

        } else if (decodedUrl.contains("clientpagetab=true")) {

            // Only the marker text is removed, so "a.html?x=1&clientpagetab=true" reaches gotoPage
            // as "a.html?x=1&" with the separator left in place.
            String strippedUrl = decodedUrl.replace("clientpagetab=true", "");

            activity.getCallback().gotoPage(strippedUrl, null, false, 0);

            return true;

        } else if (decodedUrl.contains("clientpagetab=false")) {

            String strippedUrl = decodedUrl.replace("clientpagetab=false", "");
            activity.getCallback().gotoPage(strippedUrl, null, false, 0);

            return true;

        } else if (decodedUrl.contains("clientpagenobar=true")) {

            String strippedUrl = decodedUrl.replace("clientpagenobar=true", "");
            activity.getCallback().gotoPage(strippedUrl, null, false, 0);
            return true;

        } else if (decodedUrl.contains("pageCache=true")) {

            activity.getCallback().gotoPage(decodedUrl, null, false, 0);

            return true;

        } else if (decodedUrl.startsWith("takepicture")) {

            // The camera result for this request arrives as request code 1 and is sent without any
            // seq. Clearing seq here also makes a later gallery pick reply without one.
            seq = null;
            System.out.println("路径地址" + decodedUrl);
            Intent intent = new Intent(activity.getActivity(), CameraActivityNew.class);
            activity.startActivityForResult(intent, PHOTO_REQUEST_CAREMA);

            return true;

        } else if (decodedUrl.startsWith("takephoto")) {
            System.out.println("路径地址" + decodedUrl);
            if (decodedUrl.indexOf("seq=") > 0) {
                String mseq = decodedUrl.substring(decodedUrl.indexOf("takephoto://?seq=")
                        + "takephoto://?seq=".length());
                seq = mseq;
                showdialog();
            } else {
                handleTakePhoto(decodedUrl);
            }
            return true;

        } else if (decodedUrl.startsWith("takebluetooth")) {
            handleTakebluetooth(decodedUrl);
            return true;
        } else if (decodedUrl.startsWith("devicemotion")) {
            handleDeviceMotion(decodedUrl);
            return true;
        } else if (decodedUrl.startsWith("isbluetoothenable")) {
            // Replies on type 1 with "0" when the adapter is enabled and "1" when it is not.
            BluetoothAdapter blueadapter = BluetoothAdapter.getDefaultAdapter();
            callback("1", blueadapter.isEnabled() ? "0" : "1");
            return true;
        } else if (decodedUrl.startsWith("openbluetooth")) {
            // If Bluetooth is already on, the reply (type 2, "0") is sent at once. Otherwise the
            // system enable dialog opens and onActivityResult answers under REQUEST_CODE_STARTBT2.
            BluetoothAdapter blueadapter = BluetoothAdapter.getDefaultAdapter();
            if (blueadapter.isEnabled()) {
                callback("2", "0");
            } else {
                Intent enableBtIntent = new Intent(
                        BluetoothAdapter.ACTION_REQUEST_ENABLE);
                activity.startActivityForResult(enableBtIntent, REQUEST_CODE_STARTBT2);
            }
            return true;
        } else if (decodedUrl.startsWith("searchbluetooth")) {
            searchBluetooth();
            return true;
        } else if (decodedUrl.startsWith("selectbluetooth")) {

            String[] str;
            String blueMac = decodedUrl.substring(decodedUrl.indexOf("selectbluetooth://")
                    + "selectbluetooth://".length());
            str = blueMac.split("&");
            String[] Mac;
            Mac = str[0].split("=");
            String[] Name;
            Name = str[1].split("=");
            String[] Type;
            Type = str[2].split("=");

            Log.e("", Mac[1]);
            Log.e("", Name[1]);
            Log.e("", Type[1]);
            // Maps the name and type to a reader kind: U53, SR and KAER as "fenti" give 1, 2 and
            // 3, while U61 or KAER as "yiti" give 0. Any other combination replies type 4 "1"
            // without connecting, and isSeperateReader keeps its previous value in that case.
            if (Name[1].equals("U53") && Type[1].equals("fenti")) {
                isSeperateReader = 1;
            } else if (Name[1].equals("SR") && Type[1].equals("fenti")) {
                isSeperateReader = 2;
            } else if (Name[1].equals("KAER") && Type[1].equals("fenti")) {
                isSeperateReader = 3;
            } else if ((Name[1].equals("U61") || Name[1].equals("KAER")) && Type[1].equals("yiti")) {
                isSeperateReader = 0;
            } else {
                Toast.makeText(activity.getActivity(), "不支持该设备", Toast.LENGTH_SHORT).show();
                callback("4", "1");
                return true;
            }
            // The connection result is reported on type 4, as "0" for success and "1" for failure.
            connectBluetooth(Mac[1], "4");
            return true;
        } else if (decodedUrl.startsWith("canceldiscovery")) {
            // Replies type 10 "0" immediately, without waiting for discovery to stop.
            mBluetoothClient.cancelDiscovery();
            callback("10", "0");
            return true;
        } else if (decodedUrl.startsWith("disconnectbluetooth")) {

            // Runs in the background and clears the shared link flag. It closes only the
            // integrated client and BUSYDReader; SR and KAER helper links stay as they were. The
            // reply is always type 8 "0".
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... voids) {
                    DeviceBluetooth.getInstance().mIsLinkBlueToothSuccess = false;
                    mBluetoothClient.closeDevice();
                    BUSYDReader.close();
                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    callback("8", "0");
                    super.onPostExecute(aVoid);
                }
            }.execute();
            return true;
        } else if (decodedUrl.startsWith("isconnectbluetooth")) {

            // Reconnects to the MAC App saved after the last successful connect, using the saved
            // reader kind. Because that kind overwrites isSeperateReader, this command also
            // restores the reader choice after the app restarts. The reply is type 6: "0" when
            // connected, "1" otherwise.
            new AsyncTask<Void, Void, Boolean>() {
                @Override
                protected Boolean doInBackground(Void... voids) {

                    boolean isOk = false;
                    Log.e("isconnectbluetooth", App.getLastBluetoothMacAddr() + "kkk:" + App.getLastBluetoothMacKind());
                    isSeperateReader = App.getLastBluetoothMacKind();
                    if (isSeperateReader == 1) {
                        isOk = BUSYDReader.getSYDBlueReaderHelper(oHandler)
                                .registerBlueCard(App.getLastBluetoothMacAddr());
                        //外接阅读器实例化
                        DeviceBluetoothNew.getInstance().setBluetoothHlep(BUSYDReader.getSYDBlueReaderHelper(oHandler));
                    } else if (isSeperateReader == 2) {
                        // Any open SR link is closed and any KAER link dropped before opening, so
                        // only one reader holds the Bluetooth link. The other reader commands
                        // below repeat this close-then-open pattern for SR and KAER.
                        if (mSRBlueReaderHelper != null) {
                            mSRBlueReaderHelper.closeBlueConnect();
                        }
                        if (mKaerBlueReaderHelper != null) {
                            mKaerBlueReaderHelper.disconnect();
                        }
                        if (mSRBlueReaderHelper == null) {
                            mSRBlueReaderHelper = BUSYDReader.getSRBlueReaderHelper(activity.getActivity(), srHandler);
                            srHandler.stepFace = false;
                        }
                        isOk = mSRBlueReaderHelper.openBlueConnect(App
                                .getLastBluetoothMacAddr());
                    } else if (isSeperateReader == 3) {
                        // KAER needs the IP and port saved by setdate. If either is empty the
                        // result is false with no connection attempt, and a non-numeric port makes
                        // parseInt throw inside the background task.
                        Server sever = PreferencesBCR.getobjectInfo(activity.getActivity().getApplicationContext(), "KAER");
                        if (mKaerBlueReaderHelper != null) {
                            mKaerBlueReaderHelper.disconnect();
                        }

                        if ("".equals(sever.getIP()) || "".equals(sever.getPORT())) {
                            isOk = false;
                        } else {
                            if (mKaerBlueReaderHelper == null) {
                                mKaerBlueReaderHelper = new KaerBlueReaderHelper(activity.getActivity(), kHandler);
                                mKaerBlueReaderHelper.setIpPort(sever.getIP(), Integer.parseInt(sever.getPORT()));
                            }
                            isOk = mKaerBlueReaderHelper.connect(App
                                    .getLastBluetoothMacAddr());
                        }

                    } else {
                        // The integrated reader is not reconnected here: the existing link is only
                        // checked with a handshake, where -1 means failure.
                        if (-1 == DeviceBluetooth.getInstance().Mini_handshake()) {
                            isOk = false;
                        } else {
                            isOk = true;
                        }
                    }

                    return isOk;
                }

                @Override
                protected void onPostExecute(Boolean result) {
                    // Comparing the Boolean with true unboxes it, so doInBackground must never
                    // return null.
                    callback("6", (result == true ? "0" : "1"));
                }
            }.execute();
            return true;
        } else if (decodedUrl.startsWith("readcardnfc")) {
            // 扫nfc卡
            procnfcScan();
            return true;
        } else if (decodedUrl.startsWith("hasnfc")) {
            // Note the reverse coding from isbluetoothenable: type 20 sends "1" when NFC is
            // present and enabled, and "0" when there is no adapter or it is off.
            NfcManager nm = (NfcManager) (activity.getActivity().getApplication()
                    .getSystemService(Context.NFC_SERVICE));
            NfcAdapter adapter = nm.getDefaultAdapter();
            if (adapter != null && adapter.isEnabled()) {
                callback("20", "1");
            } else {
                callback("20", "0");
            }
            return true;
        }
        // 读ICCID
        else if (decodedUrl.startsWith("readiccid")) {
            Log.e("readiccid", "读");
            // The ICCID is sent with callback2, which wraps it in quotes, so a failed read that
            // yields null reaches the page as the string 'null'.
            new AsyncTask<Void, Void, String>() {
                @Override
                protected String doInBackground(Void... voids) {
                    String str;
                    if (isSeperateReader == 1) {
                        Log.v("", DeviceBluetoothNew.getInstance().readIccid());
                        str = DeviceBluetoothNew.getInstance().readIccid();
                    } else if (isSeperateReader == 2) {
                        if (mSRBlueReaderHelper != null) {
                            mSRBlueReaderHelper.closeBlueConnect();
                        }
                        if (mKaerBlueReaderHelper != null) {
                            mKaerBlueReaderHelper.disconnect();
                        }
                        if (mSRBlueReaderHelper == null) {
                            mSRBlueReaderHelper = BUSYDReader.getSRBlueReaderHelper(activity.getActivity(), srHandler);
                            srHandler.stepFace = false;
                        }
                        str = null;
                        // SR returns the ICCID only when the open and the read both succeed with
                        // RES_CARD_SUCCESS; otherwise str stays null.
                        if (mSRBlueReaderHelper.openBlueConnect(App.getLastBluetoothMacAddr())) {
                            IDReadCardInfo info = mSRBlueReaderHelper.readCardInfo();
                            if (info.retCode
                                    .equals(IDReadCardInfo.RES_CARD_SUCCESS)) {
                                Log.i("ZJXX", "SR ICCID=" + info.ICCID);
                                Log.i("ZJXX", "SR CARDTYPE=" + info.CARDTYPE);
                                str = info.ICCID;
                            }
                        }
                    } else if (isSeperateReader == 3) {
                        Server sever = PreferencesBCR.getobjectInfo(activity.getActivity().getApplicationContext(), "KAER");
                        if (mKaerBlueReaderHelper != null) {
                            mKaerBlueReaderHelper.disconnect();
                        }
                        str = "";
                        if ("".equals(sever.getIP()) || "".equals(sever.getPORT())) {
                            str = null;
                        } else {
                            if (mKaerBlueReaderHelper == null) {
                                mKaerBlueReaderHelper = new KaerBlueReaderHelper(activity.getActivity(), kHandler);
                                mKaerBlueReaderHelper.setIpPort(sever.getIP(), Integer.parseInt(sever.getPORT()));
                            }
                            if (mKaerBlueReaderHelper.connect(App
                                    .getLastBluetoothMacAddr())) {
                                str = mKaerBlueReaderHelper.readIccid();
                                // An empty KAER answer is turned into null so every KAER failure
                                // reaches the page as 'null'.
                                if ("".equals(str)) {
                                    str = null;
                                }
                            } else {
                                str = null;
                            }
                        }
                    } else {
                        str = DeviceBluetooth.getInstance().readIccid();
                    }
                    return str;
                }

                @Override
                protected void onPostExecute(String strIccid) {
                    System.out.println("str====" + strIccid);
                    callback2("21", strIccid);

                }
            }.execute();
            return true;
        }
        // 是否是白卡
        else if (decodedUrl.startsWith("iswhitecard")) {
            // The answer goes through callback unquoted, so it must be a valid JavaScript literal:
            // "true"/"false" from isWhiteCard for types 0 and 1, "1" or "2" for SR depending on
            // whether CARDTYPE is "0", or "-1" when the connect or read fails.
            new AsyncTask<Void, Void, String>() {
                @Override
                protected String doInBackground(Void... voids) {
                    String str;
                    if (isSeperateReader == 1) {
                        Log.v("", DeviceBluetoothNew.getInstance().isWhiteCard((byte) 0) + "");
                        str = DeviceBluetoothNew.getInstance().isWhiteCard((byte) 0) + "";
                    } else if (isSeperateReader == 2) {
                        if (mSRBlueReaderHelper != null) {
                            mSRBlueReaderHelper.closeBlueConnect();
                        }
                        if (mKaerBlueReaderHelper != null) {
                            mKaerBlueReaderHelper.disconnect();
                        }
                        if (mSRBlueReaderHelper == null) {
                            mSRBlueReaderHelper = BUSYDReader.getSRBlueReaderHelper(activity.getActivity(), srHandler);
                            srHandler.stepFace = false;
                        }
                        str = "-1";
                        if (mSRBlueReaderHelper.openBlueConnect(App.getLastBluetoothMacAddr())) {
                            IDReadCardInfo info = mSRBlueReaderHelper.readCardInfo();
                            if (info.retCode
                                    .equals(IDReadCardInfo.RES_CARD_SUCCESS)) {
                                Log.i("ZJXX", "SR CARDTYPE=" + info.CARDTYPE);
                                str = info.CARDTYPE.equals("0") ? "1" : "2";
                            }
                        }
                    } else if (isSeperateReader == 3) {
                        Server sever = PreferencesBCR.getobjectInfo(activity.getActivity().getApplicationContext(), "KAER");
                        if (mKaerBlueReaderHelper != null) {
                            mKaerBlueReaderHelper.disconnect();
                        }
                        str = "-1";
                        if ("".equals(sever.getIP()) || "".equals(sever.getPORT())) {
                            str = "-1";
                        } else {
                            if (mKaerBlueReaderHelper == null) {
                                mKaerBlueReaderHelper = new KaerBlueReaderHelper(activity.getActivity(), kHandler);
                                mKaerBlueReaderHelper.setIpPort(sever.getIP(), Integer.parseInt(sever.getPORT()));
                            }
                            if (mKaerBlueReaderHelper.connect(App
                                    .getLastBluetoothMacAddr())) {
                                str = mKaerBlueReaderHelper.readIMSI();
                            }
                        }

                    } else {
                        str = DeviceBluetooth.getInstance().isWhiteCard((byte) 0) + "";
                    }
                    return str;
                }

                @Override
                protected void onPostExecute(String result) {
                    callback("22", result);
                }
            }.execute();
            return true;
        }
        // 写IMSI
        else if (decodedUrl.startsWith("writecard")) {
            String imsi = null;
            String centerNumber = null;
            String[] s = decodedUrl.split("&");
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
            final String imsif = imsi;
            final String centerNumberf = centerNumber;
            new AsyncTask<Void, Void, Boolean>() {
                @Override
                protected Boolean doInBackground(Void... voids) {
                    Boolean result;
                    // The IMSI is written first, and the SMS center number is written only if that
                    // succeeded. Either failure yields false.
                    if (isSeperateReader == 1) {
                        if (!DeviceBluetoothNew.getInstance().writeSimImsi(imsif)) {
                            result = false;
                        } else {
                            if (!DeviceBluetoothNew.getInstance().writeSimSmsc(centerNumberf)) {
                                result = false;
                            } else {
                                result = true;
                            }

                        }
                    } else if (isSeperateReader == 2) {
                        if (mSRBlueReaderHelper != null) {
                            mSRBlueReaderHelper.closeBlueConnect();
                        }
                        if (mKaerBlueReaderHelper != null) {
                            mKaerBlueReaderHelper.disconnect();
                        }
                        if (mSRBlueReaderHelper == null) {
                            mSRBlueReaderHelper = BUSYDReader.getSRBlueReaderHelper(activity.getActivity(), srHandler);
                            srHandler.stepFace = false;
                        }
                        // The SR link is reopened before each write. The result becomes true once
                        // the second open succeeds; the write return codes are only logged.
                        if (mSRBlueReaderHelper.openBlueConnect(App.getLastBluetoothMacAddr())) {
                            int ret = mSRBlueReaderHelper.writeIMSI(imsif);
                            Log.i("ZJXX", "SR IMSI ret" + ret);
                            if (mSRBlueReaderHelper.openBlueConnect(App.getLastBluetoothMacAddr())) {
                                ret = mSRBlueReaderHelper.writeSMS(centerNumberf, centerNumberf);
                                Log.i("ZJXX", "SR SMS ret" + ret);
                                result = true;
                            } else {
                                result = false;
                            }
                        } else {
                            result = false;
                        }
                    } else if (isSeperateReader == 3) {
                        Server sever = PreferencesBCR.getobjectInfo(activity.getActivity().getApplicationContext(), "KAER");
                        if (mKaerBlueReaderHelper != null) {
                            mKaerBlueReaderHelper.disconnect();
                        }
                        if ("".equals(sever.getIP()) || "".equals(sever.getPORT())) {
                            result = false;
                        } else {
                            if (mKaerBlueReaderHelper == null) {
                                mKaerBlueReaderHelper = new KaerBlueReaderHelper(activity.getActivity(), kHandler);
                                mKaerBlueReaderHelper.setIpPort(sever.getIP(), Integer.parseInt(sever.getPORT()));
                            }
                            if (mKaerBlueReaderHelper.connect(App
                                    .getLastBluetoothMacAddr())) {
                                // A KAER return of 1 means success. The link is reconnected before
                                // the SMS write, whose return value must also be 1.
                                int ret = mKaerBlueReaderHelper.writeIMSI(imsif);
                                android.util.Log.v("", "ret = " + ret);
                                if (ret == 1) {
                                    if (mKaerBlueReaderHelper.connect(App
                                            .getLastBluetoothMacAddr())) {
                                        int smsResult = mKaerBlueReaderHelper.writeSMS(centerNumberf);
                                        android.util.Log.v("", "smsResult = " + smsResult);
                                        if (smsResult != 1) {
                                            result = false;
                                        } else {
                                            result = true;
                                        }
                                    } else {
                                        result = false;
                                    }
                                } else {
                                    result = false;
                                }
                            } else {
                                result = false;
                            }
                        }

                    } else {
                        if (!DeviceBluetooth.getInstance().writeSimImsi(imsif)) {
                            result = false;
                        } else {
                            if (!DeviceBluetooth.getInstance().writeSimSmsc(centerNumberf)) {
                                result = false;
                            } else {
                                result = true;
                            }

                        }
                    }


                    return result;
                }

                @Override
                protected void onPostExecute(Boolean result) {
                    // Type 23 reverses the usual coding: "1" means written and "0" means failed.
                    callback("23", (result == true ? "1" : "0"));
                }
            }.execute();
            return true;
        } else if (decodedUrl.startsWith("readcard")) {
            readCard();
            return true;
        } else if (decodedUrl.startsWith("hidesoftinput")) {
            hideSoftInput();
            return true;
        } else if (decodedUrl.startsWith("callphone")) {
            callPhone(decodedUrl.substring(decodedUrl.indexOf("callphone://")
                    + "callphone://".length()));
            return true;
        } else if (decodedUrl.startsWith("exit")) {
            activity.getActivity().finish();
            return true;
        } else if (decodedUrl.startsWith("getver")) {
            // A fixed value sent through callback2, so the page receives it as the quoted string
            // '22&2.2'.
            callback2("11", "22&2.2");
            return true;
        } else if (decodedUrl.startsWith("datasecurity")) {
            return true;

        } else if (decodedUrl.startsWith("upgrade")) {
            // Takes the value after the last "=" of each of the first three &-separated
            // parameters, by position: package name, version code, and a flag that selects the
            // prompt policy. The new version object replaces the one in BUSystem, with no update
            // needed and an empty package path.
            String strType = decodedUrl.substring("upgrade://?".length());

            String[] params = strType.split("&");

            BUVersion version = new BUVersion();
            version.setStrPkgName(params[0].substring(params[0].lastIndexOf("=") + 1));
            version.setStrVersionCode(params[1].substring(params[1].lastIndexOf("=") + 1));
            String temp = params[2].substring(params[2].lastIndexOf("=") + 1);
            version.setIsNeedUpdate(false);
            version.setStrPkgPath("");
            BUSystem.busiSystem.setVersion(version);

            // With flag "1" the stored preference decides. For "LATER", the prompt shows only
            // after more than a day: a warning stored 24 h 1 min ago gives 86,460,000 >
            // 86,400,000, so it prompts. For "NERVER", it prompts only when the version code
            // differs from the stored one. Any other preference, or any flag other than "1",
            // always prompts.
            if ("1".equals(temp)) {

                String warningType = PreferencesBCR.getWarninType(activity.getActivity().getApplicationContext());
                long lastTime = PreferencesBCR.getWarningTime(activity.getActivity().getApplicationContext());
                String versionCode = PreferencesBCR.getCurrentUpdateVersion(activity.getActivity().getApplicationContext());
                Log.v("liqiao", "warningType:" + warningType);
                Log.v("liqiao", "lastTime:" + lastTime);
                Log.v("liqiao", "versionCode:" + versionCode);
                if (warningType.equals("LATER")) {

                    if (System.currentTimeMillis() - lastTime > timeInterval) {
                        startUpdate();
                        return true;
                    }

                } else if (warningType.equals("NERVER")) {
                    if (!version.getStrVersionCode().equals(versionCode)) {
                        startUpdate();
                        return true;
                    }
                } else {
                    startUpdate();
                    return true;
                }
                return true;
            } else {
                startUpdate();
                return true;
            }

        } else if (decodedUrl.startsWith("clearcache")) {
            // Deletes the files, not the folders, under the app's databases, shared_prefs and
            // cache directories. That also removes anything kept in shared preferences, such as
            // the reader server entries setdate stores. The reply is type 14 "0".
            clearWebViewCache();
            // 清除数据库缓存
            cleanDatabases(activity.getActivity().getApplicationContext());
            // 清除sharePreference
            cleanSharedPreference(activity.getActivity().getApplicationContext());
            cleanCache(activity.getActivity().getApplicationContext());
            // 返回结果给H5页面
            callback("14", "0");
            return true;
        } else if (decodedUrl.startsWith("webversion")) {
            try {

                // The versions are compared as doubles, so "1.10" parses as 1.1 and is not newer
                // than "1.9". The new version is stored only after the preference files have been
                // cleared. A parse failure is swallowed with no reply, and the URL is still
                // consumed.
                String strURL = decodedUrl.substring("webversion://".length());

                if (Double.parseDouble(strURL) > Double.parseDouble(PreferencesBCR.getWebVersion(activity.getActivity().getApplicationContext()))) {

                    clearWebViewCache();

                    cleanDatabases(activity.getActivity().getApplicationContext());

                    cleanSharedPreference(activity.getActivity().getApplicationContext());

                    cleanCache(activity.getActivity().getApplicationContext());

                    PreferencesBCR.setWebVersion(activity.getActivity().getApplicationContext(), strURL);

                    callback("14", "0");
                }
                return true;

            } catch (Exception e) {
                e.printStackTrace();
                return true;
            }

        } else if (decodedUrl.startsWith("getdate")) {
            // Stored credentials are returned only while the current page (pageUrl, recorded in
            // onPageStarted) has the same origin as the host's base URL; otherwise both values are
            // sent empty. The host activity must be a MainActivityNew, and codeString is always
            // empty.
            String result;

            String userId;
            String pwd;
            String codeString = "";


            userId = PreferencesBCR.getUserInfo(activity.getActivity().getApplicationContext());

            pwd = PreferencesBCR.getPwdInfo(activity.getActivity().getApplicationContext());

            if (userId == null || pwd == null
                    || !isSameOrigin(pageUrl, ((MainActivityNew) activity.getActivity()).getBaseUrl())) {
                userId = "";
                pwd = "";
            }
            result = "{\"userId\":\"" + userId + "\"" + "," + "\"pwd\":" + "\"" + pwd + "\"" + "," + "\"codeString\":" + "\"" + codeString + "\"" + "}";

            // 返回结果给H5页面
            callback("15", result);
            return true;
        } else if (decodedUrl.startsWith("setdate")) {

            // The three reader server records are cleared before parsing. A payload without
            // "readcard" therefore removes them all, and a payload that fails to parse still gets
            // the type 16 "0" reply after the records have been cleared.
            String params = decodedUrl.substring("setdate://".length());
            PreferencesBCR.clearobjectInfo(activity.getActivity().getApplicationContext(), "U53");
            PreferencesBCR.clearobjectInfo(activity.getActivity().getApplicationContext(), "SR");
            PreferencesBCR.clearobjectInfo(activity.getActivity().getApplicationContext(), "KAER");

            Server nServer;

            Log.e("", params);
            try {
                JSONObject jsonObj = JSONObject.parseObject(params);

                JSONArray servers = jsonObj.getJSONArray("readcard");

                if (servers != null) {
                    int serversSize = servers.size();
                    if (servers != null && serversSize > 0) {
                        for (int i = 0; i < serversSize; i++) {
                            JSONObject p = servers.getJSONObject(i);
                            nServer = new Server();
                            nServer.setIP(p.getString("IP"));
                            nServer.setPORT(p.getString("PORT"));
                            nServer.setTYPE(p.getString("TYPE"));
                            nServer.setPWD(p.getString("PWD"));
                            nServer.setUSERNAME(p.getString("USERNAME"));


                            // Entries whose TYPE is not U53, SR or KAER are dropped, and a later
                            // entry with the same TYPE overwrites an earlier one. A missing TYPE
                            // throws into the outer catch, which skips the remaining entries and
                            // the credential save.
                            if (nServer.getTYPE().equals("U53")) {
                                Log.e("", "存数据U53");
                                PreferencesBCR.setobjectInfo(activity.getActivity().getApplicationContext(), "U53", nServer);
                            }
                            if (nServer.getTYPE().equals("SR")) {
                                Log.e("", "存数据SR");
                                PreferencesBCR.setobjectInfo(activity.getActivity().getApplicationContext(), "SR", nServer);
                            }
                            if (nServer.getTYPE().equals("KAER")) {
                                Log.e("", "存数据KAER");
                                PreferencesBCR.setobjectInfo(activity.getActivity().getApplicationContext(), "KAER", nServer);
                            }
                        }
                    }

                }

                // userId and pwd are stored only when the whole payload parses; the getdate and
                // cleardate commands read and clear them.
                String mAccount = jsonObj.getString("userId");
                String mPWd = jsonObj.getString("pwd");
                PreferencesBCR.setUserInfo(activity.getActivity().getApplicationContext(), mAccount, mPWd);

            } catch (Exception e) {
                e.printStackTrace();
            }
            // 返回结果给H5页面
            callback("16", "0");
            return true;
        } else if (decodedUrl.startsWith("cleardate")) {
            PreferencesBCR.clearUserInfo(activity.getActivity().getApplicationContext());
            // 返回结果给H5页面
            callback("17", "0");
            return true;
        } else if (decodedUrl.startsWith("takesign")) {
            // The signature screen returns under REQUEST_CODE_SIGN, and its bitmap is read from
            // App.sign.
            activity.startActivityForResult(new Intent(activity.getActivity(), SignActivity.class), REQUEST_CODE_SIGN);
            return true;

        } else if (decodedUrl.startsWith("brcode")) {

            // brcode and qrcode open the same scanner. Only the request code differs, and it
            // selects reply type 24 or 25.
            Intent openCameraIntent = new Intent(activity.getActivity(), CaptureActivity.class);
            activity.startActivityForResult(openCameraIntent, REQUEST_CODE_BR);
            return true;
        } else if (decodedUrl.startsWith("qrcode")) {
            Intent openCameraIntent = new Intent(activity.getActivity(), CaptureActivity.class);
            activity.startActivityForResult(openCameraIntent, REQUEST_CODE_QR);
            return true;
        } else if (decodedUrl.startsWith("livedetect")) {
            String strLive = decodedUrl.substring("livedetect://?".length());
            String[] params = strLive.split("&");
            int count = Integer.parseInt(params[0].substring("count=".length()));
            String sort = params[1].substring("sort=".length());

            Intent livePeckIntent = new Intent(activity.getActivity(), LivenessActivity.class);
            livePeckIntent.putExtra("count", count);
            livePeckIntent.putExtra("sort", sort);
            activity.startActivityForResult(livePeckIntent, REQUEST_CODE_LIVE1);

            return true;
        } else if (decodedUrl.startsWith("openotherbrowser")) {
            // Everything after "otherurl=" is parsed as a URI and handed to whichever app handles
            // ACTION_VIEW for it.
            Uri uri = Uri.parse(decodedUrl.substring("openotherbrowser://?otherurl=".length()));
            Intent viewIntent = new Intent();
            viewIntent.setAction("android.intent.action.VIEW");
            viewIntent.setData(uri);
            activity.startActivity(viewIntent);
            return true;
        } else if (decodedUrl.startsWith("sharefun")) {
            // Expects four parameters in the order title, text, link, imgurl. imgurl holds Base64
            // image data, decoded here into the thumbnail. Because the URL was already
            // percent-decoded, a value containing "&" would shift the positional split.
            String strLive = decodedUrl.substring("sharefun://?".length());
            String[] params = strLive.split("&");
            String title = params[0].substring("title=".length());
            String text = params[1].substring("text=".length());
            String link = params[2].substring("link=".length());
            String imgurl = params[3].substring("imgurl=".length());
            mShareBitmapArray = Base64.decode(imgurl, Base64.DEFAULT);
            mShareListener = new CustomShareListener(activity.getActivity());
            mShareAction = new ShareAction(activity.getActivity()).setDisplayList(
                    SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ, SHARE_MEDIA.DINGTALK)
                    .setShareboardclickCallback(new ShareBoardlistener() {
                        @Override
                        public void onclick(SnsPlatform snsPlatform,
                                            SHARE_MEDIA share_media) {
                            // The copy buttons only show a toast. SMS shares fixed text. Every
                            // other platform shares the link as a web card with title, description
                            // and thumbnail, and only when the thumbnail bytes decoded.
                            if (snsPlatform.mShowWord.equals("umeng_sharebutton_copy")) {
                                Toast.makeText(activity.getActivity(), "复制文本按钮", Toast.LENGTH_LONG).show();
                            } else if (snsPlatform.mShowWord.equals("umeng_sharebutton_copyurl")) {
                                Toast.makeText(activity.getActivity(), "复制链接按钮", Toast.LENGTH_LONG).show();
                            } else if (share_media == SHARE_MEDIA.SMS) {
                                new ShareAction(activity.getActivity()).withText("来自分享面板标题").setPlatform(share_media)
                                        .setCallback(mShareListener).share();
                            } else {
                                if (mShareBitmapArray != null) {
                                    UMWeb web = new UMWeb(link);
                                    web.setTitle(title);//标题
                                    web.setDescription(text);//描述
                                    web.setThumb(new UMImage(activity.getActivity(), mShareBitmapArray));

                                    new ShareAction(activity.getActivity()).withMedia(web)
                                            .setPlatform(share_media)
                                            .setCallback(mShareListener).share();
                                }
                            }
                        }
                    });

            // The share board opens with circular item backgrounds; share results come back
            // through CustomShareListener.
            ShareBoardConfig config = new ShareBoardConfig();  //自定义框的参数设置
            config.setMenuItemBackgroundShape(ShareBoardConfig.BG_SHAPE_CIRCULAR);
            mShareAction.open(config);
            return true;
        } else if (decodedUrl.startsWith("picturesavefun")) {


            // The Base64 data after "imgbase64=" is decoded and saved as a JPEG file in a "jike"
            // folder on external storage. The reply is the success or failure JSON.
            String imgbase64 = decodedUrl.substring("picturesavefun://?imgbase64=".length());
            //本地文件保存一份
            byte[] bytes = android.util.Base64.decode(imgbase64, Base64.DEFAULT);
            if (saveImg(bytes)) {
                //成功
                callback("picturesavefun", callbackSuccess());
            } else {
                callback("picturesavefun", callbackFail());
            }

            return true;
        } else if (decodedUrl.startsWith("txtsavefun")) {
            // Copies the text after "txt=" to the clipboard and replies with the success or
            // failure JSON.
            String txt = decodedUrl.substring("txtsavefun://?txt=".length());
            if (paste(txt)) {
                //成功
                callback("txtsavefun", callbackSuccess());
            } else {
                callback("txtsavefun", callbackFail());
            }
            return true;
        } else
            return false;// 使用原始mehod在WebView中加载url
    }

    /**
     * The "0000" success and "9999" failure codes are shared with the share and liveness results,
     * so the page can test one code field for all of them.
     */
    private String callbackSuccess() {
        JSONObject object = new JSONObject();
        object.put("msg", "保存成功");
        object.put("code", "0000");
        return object.toString();
    }

    private String callbackFail() {
        JSONObject object = new JSONObject();
        object.put("msg", "保存失败");
        object.put("code", "9999");
        return object.toString();
    }

    /**
     * Any exception while getting the clipboard service or setting the clip is reported as false.
     */
    private boolean paste(String txt) {
        boolean b;
        try {
            ClipboardManager cm = (ClipboardManager) activity.getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData mClipData = ClipData.newPlainText("txt", txt);
            cm.setPrimaryClip(mClipData);
            b = true;
        } catch (Exception e) {
            e.printStackTrace();
            b = false;
        }
        return b;
    }

    /**
     * Returns false without writing when external storage is not mounted. Only one directory level
     * is created. The file is named after the current time in milliseconds, for example
     * "<millis>.jpg", and a media-scanner broadcast makes the gallery pick it up.
     */
    private boolean saveImg(byte[] bytes) {
        boolean b = false;
        if (android.os.Environment.getExternalStorageState().equals(
                android.os.Environment.MEDIA_MOUNTED)) {
            String storePath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "jike";
            File appDir = new File(storePath);
            if (!appDir.exists()) {
                appDir.mkdir();
            }
            String fileName = System.currentTimeMillis() + ".jpg";
            File file = new File(appDir, fileName);
            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(file);

                fos.write(bytes, 0, bytes.length);
                fos.flush();
                fos.close();
                // 通知图库更新
                Uri uri = Uri.fromFile(file);
                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
                activity.getActivity().sendBroadcast(intent);
                b = true;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return b;
    }

    /**
     * Downloads the image over HTTP, decodes it and re-encodes it as a full-quality PNG. A
     * malformed URL or an I/O error returns null. It does network I/O, so it must not be called on
     * the main thread.
     */
    private byte[] getImageBitmap(String url) {
        byte[] bytes;
        try {
            URL imgUrl = new URL(url);
            HttpURLConnection conn = (HttpURLConnection) imgUrl
                    .openConnection();
            conn.setDoInput(true);
            conn.connect();
            InputStream is = conn.getInputStream();
            Bitmap bitmap = BitmapFactory.decodeStream(is);
            is.close();
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
            bytes = baos.toByteArray();
        } catch (MalformedURLException e) {
            e.printStackTrace();
            bytes = null;
        } catch (IOException e) {
            e.printStackTrace();
            bytes = null;
        }
        return bytes;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        // Image loading is turned back on at the end of every page, and the text zoom is fixed at
        // 100 so the system font size does not rescale the page.
        if (!view.getSettings().getLoadsImagesAutomatically()) {
            view.getSettings().setLoadsImagesAutomatically(true);
        }

        view.getSettings().setTextZoom(100);
        // More than one intercepted request is required before the fragment is told the page
        // finished loading.
        if (iLoadUrlsCount > 1) {
            activity.setLoadWebviewFinish(true);
        }
        super.onPageFinished(view, url);

    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description,
                                String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);

        // The failed content is replaced with an empty HTML page, and the refresh view is shown
        // instead of the loading view.
        view.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
        if (refreshView != null) {
            refreshView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        // For the listed certificate errors, loading continues only when isSSLCertOk matches the
        // server certificate's fingerprint. Every other primary error cancels the load.
        int certerr = error.getPrimaryError();

        switch (certerr) {
            case SslError.SSL_NOTYETVALID:
            case SslError.SSL_EXPIRED:
            case SslError.SSL_IDMISMATCH:
            case SslError.SSL_UNTRUSTED:
            case SslError.SSL_DATE_INVALID:
            case SslError.SSL_INVALID:
                // 只有证书指纹匹配时才继续加载
                if (isSSLCertOk(error.getCertificate(), "")) {
                    handler.proceed();
                } else {
                    handler.cancel();
                }
                break;
            default:
                handler.cancel();
                break;
        }
    }

    /**
     * Pulls the DER bytes that SslCertificate.saveState stores under "x509-certificate" and parses
     * them as X.509. It hashes the encoding with SHA-256 and compares the digest byte for byte
     * with the decoded hex fingerprint. A missing bundle or bytes, any parse failure, or a null
     * decoded fingerprint gives false.
     */
    private static boolean isSSLCertOk(SslCertificate cert,String hexSha256Fingerprint) {
        boolean rev = false;
        final byte[] SSLSHA256  = hexToBytes(hexSha256Fingerprint);
        Bundle bundle = SslCertificate.saveState(cert);
        if (bundle != null) {
            byte[] bytes = bundle.getByteArray("x509-certificate");
            if (bytes != null) {
                try {
                    CertificateFactory cf = CertificateFactory.getInstance("X.509");
                    Certificate ca = cf.generateCertificate(new ByteArrayInputStream(bytes));
                    MessageDigest sha256 = null;
                    sha256 = MessageDigest.getInstance("SHA-256");
                    byte[] key = sha256.digest(((X509Certificate) ca).getEncoded());
                    rev = Arrays.equals(key, SSLSHA256);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
        return rev;
    }

    /**
     * Reads two characters per byte, and a trailing odd character is ignored. Only lowercase
     * digits 0-9a-f are looked up, so "0a1f" gives {0x0a, 0x1f}. Null or blank input returns null.
     */
    private static byte[] hexToBytes(String hexString) {
        if (hexString == null || hexString.trim().length() == 0) {
            return null;
        }
        int len = hexString.length() / 2;
        char[] hexChars = hexString.toCharArray();
        byte[] bytes = new byte[len];
        String hexDigits = "0123456789abcdef";

        for (int i = 0; i < len; i++) {
            int pos = i * 2;
            int h = (hexDigits.indexOf(hexChars[pos]) << 4);
            int l = hexDigits.indexOf(hexChars[pos + 1]);
            if (h == -1 || l == -1) {
                return null;
            }
            bytes[i] = (byte) (h | l);
        }

        return bytes;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        // Recording the URL here is what getdate's same-origin check relies on, so the check
        // always uses the page that most recently started loading.
        pageUrl = url;
        iLoadUrlsCount = 0;
        view.getSettings().setTextZoom(100);
        super.onPageStarted(view, url, favicon);

    }

    /**
     * startUpdate
     */
    protected void startUpdate() {
        // Opens the update screen with update type "02". The upgrade command decides whether this
        // runs.
        Intent intent = new Intent(activity.getActivity(), UpdateActivity.class);
        intent.putExtra("updateType", "02");
        activity.getActivity().startActivity(intent);
    }


    /**
     * handleScan 处理识别任务
     */
    private void handleScan() {
        // Recognition starts only when a photo path is set and the file exists. ReconizeTask
        // dismisses the loading dialog whether recognition succeeds or fails.
        if (!TextUtils.isEmpty(mCard.getPicPath())) {
            File imgFile = new File(mCard.getPicPath());
            if (imgFile.exists()) {
                MyLoadingDialog.Show(activity.getActivity(), "正在识别身份证...");
                new ReconizeTask().execute(mCard.getPicPath(), null);
            }
        }
    }

    /**
     * takebluetooth 指令处理
     *
     * @param url url地址
     */
    protected void handleTakebluetooth(final String url) {
        // Cancelling the loading dialog stops the pending peripheral request. Code 0 fills mCard
        // and sends it. Code -100 asks to enable Bluetooth, and onActivityResult reruns this
        // method with "". Code -200 opens a device search dialog and retries with the same URL
        // after a successful link. Any other code closes the dialog with the error message.
        MyLoadingDialog.Show(activity.getActivity(), "证件读取中,请耐心等待...",
                new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface dialog) {
                        App.getPeripheralIO().stopRequest();
                    }
                });
        App.getPeripheralIO().tackPhotoOcrOrReadID(this, 1, new BUCallback() {

            @Override
            public void handleResult(BUBase busiObj, BUError error) {
                if (error.getCode() == 0) {
                    MyLoadingDialog.Dismiss();
                    IdentityCard userInfo = (IdentityCard) busiObj;

                    // 获取身份证信息
                    mCard.setName(userInfo.getName());
                    // The card number is upper-cased, so a trailing check character "x" is sent as
                    // "X".
                    mCard.setNo(userInfo.getNo().toUpperCase(Locale.getDefault()));
                    mCard.setAddress(userInfo.getAddress());
                    mCard.setSex(userInfo.getSex());
                    mCard.setFlok(userInfo.getFlok());
                    mCard.setBirthday(userInfo.getBirthday());
                    mCard.setIssueAuthority(userInfo.getIssueAuthority());
                    mCard.setValidPreod(userInfo.getValidPreod());
                    mCard.setRecognizeType("0");
                    mCard.setPicEndata(userInfo.getPicEndata());
                    // 直接返回给前端JS做显示
                    CallbackToWebView();
                } else if (error.getCode() == -100) {
                    MyLoadingDialog.Dismiss();
                    activity.startActivityForResult(
                            new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE),
                            REQUEST_CODE_STARTBT);
                } else if (error.getCode() == -200) {
                    final SearchBluetoothDialog dlg = new SearchBluetoothDialog(activity.getActivity());
                    dlg.registerLinkBlueListener(new SearchBluetoothDialog.SuccessLinkBlueListener() {
                        @Override
                        public void linkResult(BUError error) {
                            if (error.getCode() != 0) {
                                ToastHelper.toast(error.getMessage());
                            } else {
                                handleTakebluetooth(url);
                            }
                        }
                    });
                    dlg.show();


                } else {
                    MyLoadingDialog.Dismiss(activity.getActivity(),
                            error.getMessage(), R.drawable.fail);
                }
            }

        });
    }

    /**
     * CallbackToWebView
     */
    protected void CallbackToWebView() {

        // The validity period is split into dates. The first 8 characters are the start date. If
        // the string is longer than 16, the end date starts at index 9 to skip a separator
        // ("20200101-20300101" gives "20300101"); otherwise it starts at index 8. Fewer than 8
        // characters leave both dates empty.
        String str;
        if (StringUtil.isEmptyOrNull(mCard.getValidPreod())) {
            str = "";
        } else {
            str = mCard.getValidPreod();
        }
        String effDate = "";
        String exprDate = "";
        if (str.length() >= 8) {
            effDate = str.substring(0, 8);
            if (str.length() > 16) {
                exprDate = str.substring(9);
            } else {
                exprDate = str.substring(8);
            }
        }
        // A JavaScript object literal with unquoted keys is built and sent through callback, so it
        // is evaluated as an object. Values are inserted between double quotes as they are, and a
        // null field appears as the text null.
        StringBuffer buffer = new StringBuffer();
        // 直接返回给前端JS做显示
        buffer.append("{code:0,");
        buffer.append("cardInfo:{Name:\"");
        buffer.append(mCard.getName());
        buffer.append("\", Sex:\"");
        buffer.append(mCard.getSex());
        buffer.append("\",Nation:\"");
        buffer.append(mCard.getFlok());
        buffer.append("\",Born:\"");
        buffer.append(mCard.getBirthday());
        buffer.append("\",Address:\"");
        buffer.append(mCard.getAddress());
        buffer.append("\",CardNo:\"");
        buffer.append(mCard.getNo());
        buffer.append("\",IssuedAt:\"");
        buffer.append(mCard.getIssueAuthority());
        buffer.append("\", EffectedDate:\"");
        buffer.append(effDate);
        buffer.append("\", ExpiredDate:\"");
        buffer.append(exprDate);
        buffer.append("\",CardReaderId:\"\"");
        buffer.append(",PicEndata:\"");
        buffer.append(mCard.getPicEndata());
        buffer.append("\"}");
        buffer.append(",RecognizeType:\"");
        buffer.append(mCard.getRecognizeType());
        buffer.append("\"}");

        callback("5", buffer.toString());

        // The temporary photo files are deleted after every card result, whatever path produced
        // it, so a photo is never sent twice.
        File picFile = new File(picPath);
        File scaleFile = new File(scalePath);
        if (picFile.exists()) {
            picFile.delete();
        }
        if (scaleFile.exists()) {
            scaleFile.delete();
        }
    }

    /**
     * handleTakePhoto takephoto 指令处理
     *
     * @param url url地址
     */
    protected void handleTakePhoto(final String url) {
        // The url argument is not used. The camera runs with the isMyCard and allow options, and
        // its result arrives as REQUEST_CODE_FRONT_PIC.
        Intent intent = new Intent(
                activity.getActivity(),
                CameraActitivy.class);
        intent.putExtra("isMyCard", true);
        intent.putExtra("allow", true);
        activity.startActivityForResult(intent,
                REQUEST_CODE_FRONT_PIC);
    }

    protected void handleDeviceMotion(String url) {

    }


    /**
     * The host fragment must forward its results here. Two independent if-chains run: the first
     * handles the card photo and the Bluetooth enable requests, and the second handles gallery,
     * camera, signature, scans and liveness, so a request code is matched in at most one branch of
     * each chain.
     */
    public void onActivityResult(BaseFragment baseFragment, int requestCode, int resultCode, Intent data) {
        // 拍照返回
        if ((requestCode == REQUEST_CODE_FRONT_PIC) && (resultCode == 0)) {
            if (data != null && data.getExtras() != null) {
                picPath = data.getExtras().getString("pic_path");
                scalePath = data.getExtras().getString("pic_scale_path");
                // 保存上次拍照路径
                App.saveLastPicFile(picPath);
                // 身份证识别
                if (!TextUtils.isEmpty(picPath)) {
                    File imgFile = new File(picPath);
                    if (imgFile.exists()) {
                        try {
                            // 删除上一张照片
                            if (!TextUtils.isEmpty(mCard.getPicPath())) {
                                File oldFile = new File(mCard.getPicPath());
                                oldFile.delete();
                            }
                            mCard.setPicPath(picPath);
                            mCard.setPicScalePath(scalePath);
                            // 开始识别
                            handleScan();
                        } catch (Exception e) {
                            e.printStackTrace();
                            ToastHelper.toast(baseFragment.getActivity(),
                                    "拍照失败, 请重拍！");
                        } catch (OutOfMemoryError e) {
                            e.printStackTrace();
                            ToastHelper.toast(baseFragment.getActivity(),
                                    "拍照失败, 请重拍！");
                        }
                    }
                }
            }
        } else if ((requestCode == REQUEST_CODE_STARTBT)
                && (resultCode != Activity.RESULT_CANCELED)) {
            // Once Bluetooth is enabled, the card read starts again. The "" URL does not matter,
            // since handleTakebluetooth only reuses it for the retry after a device search.
            handleTakebluetooth("");
        } else if ((requestCode == REQUEST_CODE_STARTBT2)) {
            if (resultCode == Activity.RESULT_CANCELED) {
                callback("2", "1");
            } else {
                callback("2", "0");
            }
        }
        if (requestCode == 2) {
            if (data != null) {
                // A gallery pick is decoded through the ContentResolver, downsampled and sent as
                // Base64 JPEG on type 18, with seq when one was set by takephoto. The file is
                // deleted afterwards only if the URI path names a file that exists.
                Uri uri = data.getData();
                System.out.println("图片地址" + uri.getPath());
                Bitmap bitmap = SelfWebViewClient.getSmallBitmap(activity.getActivity(), uri);
                String mydata = SelfWebViewClient.bitmapToBase64(bitmap);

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
        } else if (requestCode == 1) {
            // The photo is read from tempIDcard.jpg in the external storage root, sent as a quoted
            // Base64 string on type 18, and the file is then deleted.
            if (resultCode == Activity.RESULT_OK) {

                // 计算存放照片的文件夹
                String strPhotoPath = android.os.Environment
                        .getExternalStorageDirectory().toString();
                // 图片文件路径
                String strImagePath = strPhotoPath + "/tempIDcard.jpg";
                Bitmap bitmap = BitmapFactory.decodeFile(strImagePath);
                String result = bitmapToBase64(bitmap);
                mCallback("18", "\"" + result + "\"");
                File file = new File(strImagePath);
                if (file.exists()) {
                    file.delete();
                }
            }
        } else if (requestCode == 22) {
            // 签名
            if (resultCode == Activity.RESULT_OK) {
                App application1 = (App) baseFragment.getActivity().getApplicationContext();
                // The signature bitmap kept in App.sign is sent as a lossless PNG in Base64,
                // quoted, on type 19.
                String bitmapbyte = bitmapToBase64anp(App.sign);
                mCallback("19", "\"" + bitmapbyte + "\"");
            }
        } else if (23 == requestCode) {
            if (resultCode == Activity.RESULT_OK) {
                Bundle bundle = data.getExtras();
                String scanResult = bundle.getString("result");
                // JSONObject.quote turns any scanned text, quotes and line breaks included, into a
                // valid JavaScript string literal before it is evaluated.
                callback("24", org.json.JSONObject.quote(scanResult));
            }
        } else if (24 == requestCode) {
            if (resultCode == Activity.RESULT_OK) {
                Bundle bundle = data.getExtras();
                String scanResult = bundle.getString("result");
                callback("25", org.json.JSONObject.quote(scanResult));
            }
        } else if (REQUEST_CODE_LIVE1 == requestCode) {
            if (resultCode == Activity.RESULT_OK) {
                // The liveness result string is passed to ResultActivity. Its OK result triggers
                // the face report below.
                String result = data.getStringExtra("result");
                Intent intent = new Intent(activity.getActivity(), ResultActivity.class);
                intent.putExtra("result", result);
                activity.startActivityForResult(intent, REQUEST_CODE_LIVE2);

            }
        } else if (REQUEST_CODE_LIVE2 == requestCode) {
            if (resultCode == Activity.RESULT_OK) {
                String face1 = App.getLivePic1();
                String face2 = App.getLivePic2();
                String face3 = App.getLivePic3();
                org.json.JSONObject js = new org.json.JSONObject();
                try {
                    js.put("face1", face1);
                    js.put("face2", face2);
                    js.put("face3", face3);

                    // Any of the three faces being empty marks the whole result as failed with
                    // code "9999", while the faces that were captured are still included.
                    if ("".equals(face1) || "".equals(face2) || "".equals(face3)) {
                        js.put("code", "9999");
                    } else {
                        js.put("code", "0000");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }


                callback("liveDetect", js.toString());

            }
        }
    }


    /**
     * 弹出选择框：从相册选取或拍照
     */
    private void showdialog() {
        // Item 0 opens the gallery under request 2 and item 1 the camera under request 1; "取消"
        // (cancel) just closes the dialog.
        final CharSequence[] items = {"相册", "拍照", "取消"};
        AlertDialog dlg = new AlertDialog.Builder(activity.getActivity())
                .setTitle("选择图片")
                .setItems(items, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int item) {
                        if (item == 0) {
                            Intent picture = new Intent(
                                    Intent.ACTION_PICK,
                                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                            activity.startActivityForResult(picture, PHOTO_REQUEST_GALLERY);
                        } else if (item == 1) {
                            Intent intent = new Intent(activity.getActivity(), CameraActivityNew.class);
                            activity.startActivityForResult(intent, PHOTO_REQUEST_CAREMA);
                        }
                    }
                }).create();
        dlg.show();
    }

    private void callPhone(String phone) {
        // An empty number is answered on type 9 with an error object; otherwise the call waits for
        // the user to confirm. ACTION_CALL needs the phone-call permission, and a failure to start
        // the call is only logged.
        if (TextUtils.isEmpty(phone)) {
            callback("9", "{code:\"1\",msg:\"号码不能为空\"}");

        } else {
            final String phone1 = phone;
            final AlertDialog.Builder builder = new AlertDialog.Builder(
                    activity.getActivity());
            builder.setTitle("您确定要拨打号码:" + phone1 + "吗?");
            builder.setPositiveButton("确定",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {


                            Uri uri = Uri.parse("tel:" + phone1);
                            try {
                                Intent it = new Intent();
                                it.setAction(Intent.ACTION_CALL);
                                it.setData(uri);
                                activity.getActivity()
                                        .startActivity(it);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
            builder.create().show();
        }
    }

    /**
     * Decodes twice: first bounds only, to read the size, then with a sample size aimed at 12×20
     * pixels. The decoder uses a power of two for the final sample size, so a 1200×2000 image
     * (computed size 100) is scaled down by 64.
     */
    public static Bitmap getSmallBitmap(String filePath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        options.inSampleSize = calculateInSampleSize(options, 12, 20);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(filePath, options);
    }

    /**
     * 相册返回的是content URI, 其路径不是文件路径, 经ContentResolver读取
     */
    public static Bitmap getSmallBitmap(Context context, Uri uri) {
        // A content URI has no file path, so the stream is opened twice: the bounds pass consumes
        // the first stream. An I/O error returns null, and bitmapToBase64 then returns null too.
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            InputStream in = context.getContentResolver().openInputStream(uri);
            BitmapFactory.decodeStream(in, null, options);
            in.close();
            options.inSampleSize = calculateInSampleSize(options, 12, 20);
            options.inJustDecodeBounds = false;
            in = context.getContentResolver().openInputStream(uri);
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            in.close();
            return bitmap;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 同源(协议、主机与端口相同)
     */
    public static boolean isSameOrigin(String url, String ownUrl) {
        if (url == null || ownUrl == null) {
            return false;
        }
        Uri page = Uri.parse(url), own = Uri.parse(ownUrl);
        return String.valueOf(page.getScheme()).equalsIgnoreCase(String.valueOf(own.getScheme()))
                && String.valueOf(page.getAuthority()).equalsIgnoreCase(String.valueOf(own.getAuthority()));
    }

    /**
     * Returns the smaller of the two rounded ratios, so neither side drops below the requested
     * size. For 1080×1920 with 12×20, the height ratio is 96, the width ratio 90, and the result
     * is 90. Images already within the limits get 1.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options,
                                               int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            final int heightRatio = Math.round((float) height / (float) reqHeight);
            final int widthRatio = Math.round((float) width / (float) reqWidth);
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }
        return inSampleSize;
    }

    /**
     * Lossless PNG, encoded with NO_WRAP so the Base64 has no line breaks that would break the
     * single-line JavaScript call. A null bitmap yields null.
     */
    public static String bitmapToBase64anp(Bitmap bitmap) {
        String result = null;
        ByteArrayOutputStream baos = null;
        try {
            if (bitmap != null) {
                baos = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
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
     * Same as bitmapToBase64anp but JPEG at quality 90, which keeps photo payloads smaller.
     */
    public static String bitmapToBase64(Bitmap bitmap) {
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
     * Two lowercase hex digits per byte, with a zero added for values under 16, so {0x0A, (byte)
     * 0xFF} gives "0aff". Null or empty input returns null.
     */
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
     * On Android M and later, discovery results need coarse location, so the permission is
     * requested here without starting a search. Below M, the search starts directly.
     */
    private void checkBluetoothPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ActivityCompat.checkSelfPermission(activity.getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(activity.getActivity(), new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, MY_PERMISSIONS_REQUEST_ACCESS_COARSE_LOCATION);
            }
        } else {
            searchBluetooth();
        }
    }

    // 搜索状态：0 空闲，1 已发现设备，2 搜索中或已连接
    private int searchBluetoothFlag = 0;

    /**
     * searchBluetoothFlag is 2 while searching or once a connect succeeds, 1 after the first
     * device is found, and 0 when discovery ends. The type 7 "finished" reply is sent only when a
     * device was found and no successful connect moved the flag to 2 in the meantime.
     */
    private void searchBluetooth() {
        BluetoothAdapter blueadapter = BluetoothAdapter.getDefaultAdapter();
        if (blueadapter.isEnabled()) {
            buleToothList.clear();
            searchBluetoothFlag = 2;
            // Any discovery already running is cancelled first, so a repeated searchbluetooth
            // restarts cleanly with an empty list.
            mBluetoothClient.cancelDiscovery();

            mBluetoothClient.startDiscovery(activity.getActivity(),
                    new BluetoothListener() {
                        private boolean first = true;

                        @Override
                        public void onBluetoothDeviceFound(
                                BluetoothDevice device, short rssi) {
                            if (first) {
                                first = false;
                                searchBluetoothFlag = 1;
                            }
                            // Each address is reported once per search on type 3. The name goes
                            // through JSONObject.quote, so quotes inside it cannot break the JSON,
                            // and a null name becomes an empty string.
                            if (!buleToothList.containsKey(device.getAddress())) {
                                buleToothList.put(device.getAddress(), device);
                                callback("3", "{\"id\":\""
                                        + device.getAddress()
                                        + "\",\"name\":"
                                        + org.json.JSONObject.quote(device.getName())
                                        + ",\"address\":\""
                                        + device.getAddress()
                                        + "\",\"range\":\""
                                        + rssi
                                        + "\"}");
                            }
                        }

                        @Override
                        public void onBluetoothDiscoveryFinished() {
                            mBluetoothClient.cancelDiscovery();
                            Log.i("jk", "searchBluetoothFlag=>" + searchBluetoothFlag);
                            if (1 == searchBluetoothFlag) {
                                callback("7", "0");
                            }
                            searchBluetoothFlag = 0;
                        }
                    });
        } else {
            // With Bluetooth off, type 3 carries an error object instead of a device.
            callback("3", "{code:\"1\",msg:\"蓝牙未启动\"}");
        }
    }

    /**
     * Connects in the background by reader kind, and only to an address found in the current
     * search. For the integrated reader it closes any previous link, tries to connect up to 3
     * times 100 ms apart, waits 500 ms, then calls Mini_Init up to 6 times until it returns 1,
     * closing the link if it never does.
     */
    private void connectBluetooth(final String blueMac, final String callbackType) {
        AsyncTask<String, Void, Void> task = new AsyncTask<String, Void, Void>() {

            // 是否绑定成功
            private boolean isOk = false;

            @Override
            protected Void doInBackground(String... params) {
                if (buleToothList.containsKey(blueMac)) {
                    if (isSeperateReader == 1) {
                        //蓝牙阅读器连接
                        isOk = BUSYDReader.getSYDBlueReaderHelper(oHandler)
                                .registerBlueCard(blueMac);
                        //外接阅读器实例化
                        DeviceBluetoothNew.getInstance().setBluetoothHlep(BUSYDReader.getSYDBlueReaderHelper(oHandler));

                    } else if (isSeperateReader == 2) {
                        if (mSRBlueReaderHelper != null) {
                            mSRBlueReaderHelper.closeBlueConnect();
                        }

                        if (mSRBlueReaderHelper == null) {
                            mSRBlueReaderHelper = BUSYDReader.getSRBlueReaderHelper(activity.getActivity(), srHandler);
                            srHandler.stepFace = false;
                        }
                        isOk = mSRBlueReaderHelper.openBlueConnect(blueMac);// 连接蓝牙
                    } else if (isSeperateReader == 3) {
                        Server sever = PreferencesBCR.getobjectInfo(activity.getActivity().getApplicationContext(), "KAER");
                        if (mKaerBlueReaderHelper == null) {
                            mKaerBlueReaderHelper = new KaerBlueReaderHelper(activity.getActivity(), kHandler);
                        }
                        // The KAER server address is applied only when a port is stored, and it is
                        // applied again on every connect.
                        if (!sever.getPORT().equals("")) {
                            mKaerBlueReaderHelper.setIpPort(sever.getIP(), Integer.parseInt(sever.getPORT()));
                        }
                        isOk = mKaerBlueReaderHelper.connect(blueMac);
                    } else {
                        mBluetoothClient.setDevice(blueMac);
                        mBluetoothClient.closeDevice();
                        boolean flag = mBluetoothClient.connectDevice();
                        for (int k = 1; k < 3; k++) { // 尝试3次连接
                            if (!flag) {
                                SystemClock.sleep(100);
                                flag = mBluetoothClient.connectDevice();
                            }
                        }
                        if (!flag) { // 连接失败
                            return null;
                        }
                        SystemClock.sleep(500);
                        DeviceBluetooth.getInstance().setBluetoothClient(
                                mBluetoothClient);
                        int n = DeviceBluetooth.getInstance().Mini_Init();
                        if (n != 1) {
                            for (int k = 0; k < 5; k++) {
                                n = DeviceBluetooth.getInstance().Mini_Init();
                                if (n == 1) {
                                    break;
                                } else {
                                    SystemClock.sleep(100);
                                }
                            }
                        }
                        if (n == 1) {
                            isOk = true;
                        } else { // 断开连接
                            mBluetoothClient.closeDevice();
                        }
                    }

                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);
                // On success the MAC and reader kind are saved for isconnectbluetooth and
                // readCard, and the flag set to 2 stops the discovery-finished reply. The reply on
                // callbackType follows the shared link flag: "0" when linked, "1" otherwise.
                if (isOk) {
                    // 记住配对成功的蓝牙地址
                    App.saveLastBluetoothMacAddr(blueMac);
                    App.saveLastBluetoothMacKind(isSeperateReader);
                    // 链接蓝牙成功
                    DeviceBluetooth.getInstance().mIsLinkBlueToothSuccess = true;
                    searchBluetoothFlag = 2;
                    mBluetoothClient.cancelDiscovery();
                } else {
                    DeviceBluetooth.getInstance().mIsLinkBlueToothSuccess = false;
                    // 链接蓝牙失败
                    ToastHelper.toast("设备连接失败！");
                }
                callback(callbackType, (DeviceBluetooth.getInstance().mIsLinkBlueToothSuccess == true ? "0"
                        : "1"));
            }

        };
        task.execute("");
    }

    /**
     * 读卡业务逻辑
     */
    protected void readCard() {
        // Each reader kind needs its server entry from setdate before reading. U53 registers on a
        // new thread and reads through handler. SR checks that an SR entry exists but never passes
        // its IP or port, and its results arrive on srHandler. KAER results arrive on kHandler.
        // Kind 0 reads through the peripheral IO callback.
        if (isSeperateReader == 1) {
            Server sever = PreferencesBCR.getobjectInfo(activity.getActivity().getApplicationContext(), "U53");
            if (!sever.getIP().equals("") && !sever.getPORT().equals("")) {
                BUSYDReader.setIpAndPort(sever.getIP(),
                        Integer.valueOf(sever.getPORT()));

                new Thread() {
                    public void run() {
                        boolean isOk = BUSYDReader.getSYDBlueReaderHelper(oHandler)
                                .registerBlueCard(App.getLastBluetoothMacAddr());
                        if (isOk) {

                            BUSYDReader.getSYDBlueReaderHelper(handler)
                                    .readCard();
                        } else {
                            callback("5", "{code:-1,msg:\"没有找到阅读器设备。\"}");
                        }
                    }
                }.start();
            } else {
                callback("5", "{code:9999,msg:\"IP端口未设置,请联系管理员\"}");
            }
        } else if (isSeperateReader == 2) {
            Server sever = PreferencesBCR.getobjectInfo(activity.getActivity().getApplicationContext(), "SR");
            if (!sever.getIP().equals("") && !sever.getPORT().equals("") ) {
                new Thread() {
                    public void run() {
                        if (mSRBlueReaderHelper != null) {
                            mSRBlueReaderHelper.closeBlueConnect();
                        }
                        if (mKaerBlueReaderHelper != null) {
                            mKaerBlueReaderHelper.disconnect();
                        }
                        if (mSRBlueReaderHelper == null) {
                            mSRBlueReaderHelper = BUSYDReader.getSRBlueReaderHelper(activity.getActivity(), srHandler);
                            srHandler.stepFace = false;
                        }

                        mSRBlueReaderHelper.openBlueConnect(App.getLastBluetoothMacAddr());
                        mSRBlueReaderHelper.read();

                    }
                }.start();

            } else {
                callback("5", "{code:9999,msg:\"IP端口未设置,请联系管理员\"}");
            }
        } else if (isSeperateReader == 3) {

            Server sever = PreferencesBCR.getobjectInfo(activity.getActivity().getApplicationContext(), "KAER");
            if (!sever.getIP().equals("") && !sever.getPORT().equals("")) {
                BUSYDReader.setIpAndPort(sever.getIP(),
                        Integer.valueOf(sever.getPORT()));
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Server sever = PreferencesBCR.getobjectInfo(activity.getActivity().getApplicationContext(), "KAER");
                        if (mKaerBlueReaderHelper != null) {
                            mKaerBlueReaderHelper.disconnect();
                        }
                        if (mKaerBlueReaderHelper == null) {
                            mKaerBlueReaderHelper = new KaerBlueReaderHelper(activity.getActivity(), kHandler);
                            mKaerBlueReaderHelper.setIpPort(sever.getIP(), Integer.parseInt(sever.getPORT()));
                        }
                        if (mKaerBlueReaderHelper.connect(App
                                .getLastBluetoothMacAddr())) {
                            mKaerBlueReaderHelper.read();
                        }
                    }
                }).start();
            } else {
                callback("5", "{code:9999,msg:\"IP端口未设置,请联系管理员\"}");
            }

        } else {

            // The integrated path trims the validity period before storing it, unlike
            // handleTakebluetooth. Failures are sent on type 5 with the error code and message.
            App.getPeripheralIO().tackPhotoOcrOrReadID(this, 1, new BUCallback() {

                @Override
                public void handleResult(BUBase busiObj, BUError error) {
                    if (error.getCode() == 0) {
                        MyLoadingDialog.Dismiss();
                        IdentityCard userInfo = (IdentityCard) busiObj;

                        // 获取身份证信息
                        mCard.setName(userInfo.getName());
                        mCard.setNo(userInfo.getNo().toUpperCase(Locale.getDefault()));
                        mCard.setAddress(userInfo.getAddress());
                        mCard.setSex(userInfo.getSex());
                        mCard.setFlok(userInfo.getFlok());
                        mCard.setBirthday(userInfo.getBirthday());
                        mCard.setIssueAuthority(userInfo.getIssueAuthority());
                        mCard.setValidPreod(StringUtil.trim(userInfo.getValidPreod()));
                        mCard.setRecognizeType("0");
                        mCard.setPicEndata(userInfo.getPicEndata());
                        // 直接返回给前端JS做显示
                        CallbackToWebView();
                    } else {
                        callback("5", "{code:" + error.getCode() + ",msg:\""
                                + error.getMessage() + "\"}");
                    }
                }
            });
        }
    }

    /**
     * The SYD reader handler is unregistered before reporting, whether the read succeeded or not.
     */
    private void dismissAndCallback(BUError error) {
        BUSYDReader.unRegisterHandler();
        if (error.getCode() == 0) {
            CallbackToWebView();
        } else {
            callback("5", "{code:" + error.getCode() + ",msg:\""
                    + error.getMessage() + "\"}");
        }
    }

    /**
     * 隐藏输入法键盘
     */
    public void hideSoftInput() {
        // 隐藏键盘
        InputMethodManager imm = (InputMethodManager) this.activity
                .getActivity()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // Only the focused view's window gets the request, so nothing happens when no view has
        // focus.
        View currentFoucus = this.activity.getActivity().getCurrentFocus();

        if (null != currentFoucus) {
            imm.hideSoftInputFromWindow(currentFoucus.getWindowToken(),
                    0);
        }
    }

    /**
     * Request code passed with the location permission request in checkBluetoothPermission.
     */
    private final int MY_PERMISSIONS_REQUEST_ACCESS_COARSE_LOCATION = 0;

    /**
     * Stops discovery, closes the link, turns Bluetooth off and empties the static device map
     * before dropping it.
     */
    private void release() {
        mBluetoothClient.cancelDiscovery();
        mBluetoothClient.closeDevice();
        mBluetoothClient.setBluetoothEnabled(false);
        buleToothList.clear();
        buleToothList = null;
    }

    /**
     * Receives U53 reader results. Messages 0 and 6 mean success, and the card is fetched from the
     * SYD reader helper, with the issuing authority stored as both the real address and the
     * issuer. Codes -1 to -12 are failures, using msg.obj as the message when present.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                case 6:
                    IdentityCardZ idInfo = BUSYDReader.getSYDBlueReaderHelper(oHandler).getIdentityCard();
                    System.out.println(StringUtil.trim(idInfo.ethnicity)
                            + StringUtil.trim(idInfo.period));
                    Log.i("cxz",
                            "period:[" + idInfo.period + "]");
                    mCard.setName(StringUtil.trim(idInfo.name));
                    mCard.setNo(StringUtil.trim(idInfo.cardNo));
                    mCard.setAddress(StringUtil.trim(idInfo.address));
                    mCard.setSex(StringUtil.trim(idInfo.sex));
                    mCard.setFlok(StringUtil.trim(idInfo.ethnicity));
                    mCard.setBirthday(StringUtil.trim(idInfo.birth));
                    mCard.setRealAddress(StringUtil.trim(idInfo.authority));
                    mCard.setValidPreod(StringUtil.trim(idInfo.period));
                    mCard.setRecognizeType("0");
                    mCard.setPicEndata(bytesToHexString(idInfo.avatar));

                    mCard.setIssueAuthority(StringUtil.trim(idInfo.authority));
                    dismissAndCallback(new BUError(0, "读取成功"));
                    break;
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
                case -12:
                    dismissAndCallback(new BUError(msg.what,
                            msg.obj == null ? "读取失败" : msg.obj.toString()));
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Receives SR reader results. Code 0 carries the card in msg.obj, and a null card sends
     * nothing. Codes -11, -10 and -7 report failure. SR cards are tagged recognize type "4",
     * unlike the "0" of the other readers.
     */
    class SRMyHandler extends Handler {
        private boolean stepFace;

        public void handleMessage(Message msg) {
            Log.i("cxz", "what==>" + msg.what);
            Log.i("cxz", "arg1==>" + msg.arg1);
            switch (msg.what) {
                case -11:
                case -10:
                case -7:
                    dismissAndCallback(new BUError(msg.what,
                            msg.obj == null ? "读取失败" : msg.obj.toString()));
                    break;
                case 0:
                    com.renletro.icardreader.model.IdentityCardZ idCard = (com.renletro.icardreader.model.IdentityCardZ) msg.obj;
                    if (idCard != null) {
                        mCard.setName(StringUtil.trim(idCard.name));
                        mCard.setNo(StringUtil.trim(idCard.cardNo));
                        mCard.setAddress(StringUtil.trim(idCard.address));
                        mCard.setSex(StringUtil.trim(idCard.sex));
                        mCard.setFlok(StringUtil.trim(idCard.ethnicity));
                        mCard.setBirthday(StringUtil.trim(idCard.birth));
                        mCard.setIssueAuthority(StringUtil.trim(idCard.authority));
                        mCard.setRealAddress(StringUtil.trim(idCard.address));
                        mCard.setValidPreod(StringUtil.trim(idCard.period));
                        mCard.setRecognizeType("4");
                        mCard.setPicEndata(bytesToHexString(idCard.avatar));
                        Log.i("ZJXX", "stepFace:" + stepFace);
                        Log.i("ZJXX", "idCard.avatar len:" + idCard.avatar.length);
                        dismissAndCallback(new BUError(0, "读取成功"));
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 删除databases目录下的文件
     *
     * @param context 本地上下文
     */
    public static void cleanDatabases(Context context) {
        // All three clean methods build the path from /data/data plus the package name and delete
        // only files, recursing into subfolders and leaving every directory in place.
        deleteFilesByDirectory(new File("/data/data/"
                + context.getPackageName() + "/databases"));
    }

    /**
     * 删除shared_prefs目录下的文件
     *
     * @param context 本地上下文
     */
    public static void cleanSharedPreference(Context context) {
        deleteFilesByDirectory(new File("/data/data/"
                + context.getPackageName() + "/shared_prefs"));
    }


    /**
     * 删除cache目录下的文件
     *
     * @param context 本地上下文
     */
    public static void cleanCache(Context context) {
        deleteFilesByDirectory(new File("/data/data/"
                + context.getPackageName() + "/cache"));
    }

    /**
     * 删除目录下所有文件
     *
     * @param directory 要删除的目录
     */
    private static void deleteFilesByDirectory(File directory) {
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

    // 通过NFC读取身份证
    private void procnfcScan() {
        // System NFC dispatch is disabled before the read and re-enabled only when a U53 server is
        // stored, with the same IP and port passed as both server pairs. Without one, the reply is
        // a type 5 error.
        mIdUtil.DisableSystemNFCMessage();
        MyLoadingDialog.Show(activity.getActivity(), "证件读取中,请慢慢靠近卡片....",
                new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface dialog) {
                        MyLoadingDialog.Dismiss();
                    }
                });

        isNFC = true;
        midHandler.setIdCardCallback(new CallBack() {
            @Override
            public void HandleResult(final IdentityCardZ idCardArray, int errorCode,
                                     String errorMsg) {
                mIdUtil.DisableSystemNFCMessage();
                MyLoadingDialog.Dismiss();
                // A successful read fills mCard with the card number upper-cased and the period
                // trimmed. A failed read shows a dialog, replies on type 5 with the reader's code
                // and message, and keeps system NFC dispatch disabled.
                if (idCardArray != null) {
                    mCard.setName(idCardArray.name);
                    mCard.setNo(idCardArray.cardNo.toUpperCase(Locale.getDefault()));
                    mCard.setAddress(idCardArray.address);
                    mCard.setSex(idCardArray.sex);
                    mCard.setFlok(idCardArray.ethnicity);
                    mCard.setBirthday(idCardArray.birth);
                    mCard.setIssueAuthority(idCardArray.authority);
                    mCard.setValidPreod(StringUtil.trim(idCardArray.period));
                    mCard.setRecognizeType("0");
                    mCard.setPicEndata(bytesToHexString(idCardArray.avatar));

                    CallbackToWebView();
                } else {
                    MyLoadingDialog.Dismiss();
                    Common.dialogInit(activity.getActivity(), "证件信息", "读取失败");
                    callback("5", "{code:" + errorCode + ",msg:\""
                            + errorMsg + "\"}");
                    isNFC = false;
                    mIdUtil.DisableSystemNFCMessage();
                }
            }
        });

        Server sever = PreferencesBCR.getobjectInfo(activity.getActivity().getApplicationContext(), "U53");
        if (!sever.getIP().equals("") && !sever.getPORT().equals("")) {
            mIdUtil.setTheServer(sever.getIP(), Integer.valueOf(sever.getPORT()).intValue(), sever.getIP(), Integer.valueOf(sever.getPORT()).intValue());
            mIdUtil.EnableSystemNFCMessage();
        } else {
            callback("5", "{code:9999,msg:\"服务器地址为空\"}");
        }
    }

    /**
     * 带seq参数回调web端
     */
    public void callback(String type, String result, String seq) {
        Log.i("jk", "type=>" + type + "result的长度" + result.length()
                + ",result=>" + result + "=========,seq=>" + seq);
        activity.getCallback().callback(
                "javascript:callBack('" + type + "', '" + result + "','" + seq + "')");
    }

    /**
     * result is inserted as a raw JavaScript expression, so callers pass object literals, numbers
     * or pre-quoted strings: callback("1", "0") evaluates javascript:callBack('1', 0).
     */
    private void callback(String type, String result) {
        Log.i("jk", "type=>" + type + ",result=>" + result);
        activity.getCallback().callback(
                "javascript:callBack('" + type + "', " + result + ")");
    }

    /**
     * Wraps result in single quotes, so callback2("21", "abc") evaluates callBack('21', 'abc').
     */
    private void callback2(String type, String result) {
        Log.i("jk", "type=>" + type + ",result=>" + result);
        activity.getCallback().callback(
                "javascript:callBack('" + type + "', '" + result + "')");
    }

    /**
     * Like callback, it inserts result raw, so callers quote their Base64 payloads themselves. The
     * length is logged because these payloads can be large.
     */
    public void mCallback(String type, String result) {
        Log.i("jk", "type=>" + type + "result的长度" + result.length());
        StringBuffer webStr = new StringBuffer();
        webStr.append("javascript:callBack('");
        webStr.append(type);
        webStr.append("',");
        webStr.append(result);
        webStr.append(")");
        System.out.println("webStr len=" + webStr.toString().length());
        System.out.println(webStr.toString());
        activity.getCallback().callback(webStr.toString());
    }

    /**
     * Recognition result indexes are 0 name, 1 sex, 2 nation, 3 birthday, 4 address and 5 card
     * number. Null entries become empty strings. The validity period and issuer are cleared, and
     * recognize type "1" marks OCR. A null array, fewer than six entries or any exception shows
     * the failure dialog instead of sending a result.
     */
    class ReconizeTask extends AsyncTask<String, Void, Void> {
        private boolean bok = true;

        protected Void doInBackground(String... params) {
            try {
                SunnadaOcr pelvobexOcr = SunnadaOcr.getInstance();
                String[] strResult = pelvobexOcr.recognise(params[0]);
                if (strResult != null) {
                    if (strResult[0] != null) {
                        mCard.setName(strResult[0]);
                    } else {
                        mCard.setName("");
                    }
                    if (strResult[1] != null) {
                        mCard.setSex(strResult[1]);
                    } else {
                        mCard.setSex("");
                    }
                    if (strResult[2] != null) {
                        mCard.setFlok(strResult[2]);
                    } else {
                        mCard.setFlok("");
                    }
                    if (strResult[3] != null) {
                        mCard.setBirthday(strResult[3]);
                    } else {
                        mCard.setBirthday("");
                    }
                    if (strResult[4] != null) {
                        mCard.setAddress(strResult[4]);
                    } else {
                        mCard.setAddress("");
                    }
                    if (strResult[5] != null) {
                        mCard.setNo(strResult[5].toUpperCase(Locale.getDefault()));
                    } else {
                        mCard.setNo("");
                    }
                    mCard.setValidPreod("");
                    mCard.setIssueAuthority("");
                    // 当前识别方式
                    mCard.setRecognizeType("1");
                } else {
                    bok = false;
                }
            } catch (Exception e) {
                bok = false;
                e.printStackTrace();
            }
            return null;
        }

        protected void onPostExecute(Void result) {
            if (bok == true) {
                MyLoadingDialog.Dismiss();
                CallbackToWebView();
            } else {
                MyLoadingDialog.Dismiss(
                        activity.getActivity(), "识别证件失败!", R.drawable.fail);
            }
            super.onPostExecute(result);
        }

    }

    @SuppressLint("NewApi")
    private class TimeOutNotify implements Runnable {
        public void run() {
            mBluetoothClient.cancelDiscovery();
            callback("7", "0");
        }
    }

    /**
     * Holds the activity weakly so a pending share cannot keep it alive after it is destroyed.
     * Success and error are reported on "sharefun" only for platforms outside the listed set, and
     * a cancel is always reported.
     */
    private class CustomShareListener implements UMShareListener {

        private WeakReference<FragmentActivity> mActivity;

        private CustomShareListener(FragmentActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void onStart(SHARE_MEDIA platform) {
        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            if (platform.name().equals("WEIXIN_FAVORITE")) {
            } else {
                if (platform != SHARE_MEDIA.MORE && platform != SHARE_MEDIA.SMS
                        && platform != SHARE_MEDIA.EMAIL && platform != SHARE_MEDIA.FLICKR
                        && platform != SHARE_MEDIA.FOURSQUARE && platform != SHARE_MEDIA.TUMBLR
                        && platform != SHARE_MEDIA.POCKET && platform != SHARE_MEDIA.PINTEREST

                        && platform != SHARE_MEDIA.INSTAGRAM && platform != SHARE_MEDIA.GOOGLEPLUS
                        && platform != SHARE_MEDIA.YNOTE && platform != SHARE_MEDIA.EVERNOTE) {
                    JSONObject object = new JSONObject();
                    object.put("msg", "分享成功");
                    object.put("code", "0000");
                    callback("sharefun", object.toString());
                }
            }
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            if (platform != SHARE_MEDIA.MORE && platform != SHARE_MEDIA.SMS
                    && platform != SHARE_MEDIA.EMAIL && platform != SHARE_MEDIA.FLICKR
                    && platform != SHARE_MEDIA.FOURSQUARE && platform != SHARE_MEDIA.TUMBLR
                    && platform != SHARE_MEDIA.POCKET && platform != SHARE_MEDIA.PINTEREST

                    && platform != SHARE_MEDIA.INSTAGRAM && platform != SHARE_MEDIA.GOOGLEPLUS
                    && platform != SHARE_MEDIA.YNOTE && platform != SHARE_MEDIA.EVERNOTE) {

                // A message starting with this prefix means the target app is not installed, which
                // also shows a short toast before the error JSON is sent.
                if (t.getMessage().startsWith("错误码：2008 错误信息：没有安装应用")) {
                    Toast.makeText(mActivity.get(), "应用未安装", Toast.LENGTH_SHORT).show();
                }
                if (t != null) {
                    Log.d("throw", "throw:" + t.getMessage());
                }
                JSONObject object = new JSONObject();
                object.put("msg", t.getMessage());
                object.put("code", "9999");
                callback("sharefun", object.toString());
            }
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            JSONObject object = new JSONObject();
            object.put("msg", "分享取消");
            object.put("code", "9999");
            callback("sharefun", object.toString());
        }
    }
}
