package com.sybeza.mobileappshell;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.pelvobex.clientlib.model.BUBase;
import com.pelvobex.clientlib.model.BUCallback;
import com.pelvobex.clientlib.model.BUError;
import com.pelvobex.clientlib.peripheral.IdentityCard;
import com.pelvobex.clientlib.peripheral.MyLoadingDialog;
import com.pelvobex.clientlib.peripheral.SearchBluetoothDialog;
import com.pelvobex.clientlib.peripheral.StringUtil;
import com.pelvobex.clientlib.peripheral.ToastHelper;
import com.sybeza.mobileappshell.webview.SelfWebViewClient;

import java.io.File;
import java.util.Locale;

import scan.idcard.reg.CameraActitivy;
import scan.idcard.reg.SunnadaOcr;

public class FullscreenActivity extends Activity
{
	private WebView mWebView;
	private ImageView mLoadingImageView;
	/**
	 * True until the first page finishes; it gates the one-time fade of the loading image.
	 */
	private boolean mFirstLoading;
	// 本应用的页面地址与当前页面; 只有同源页面能调用拍照与读卡
	private String defaultUrl, pageUrl;
	/**
	 * Shared by the reader callback, the OCR task and CallbackToWebView. Its picture path is
	 * restored from App at launch.
	 */
	private IdentityCard mCard = new IdentityCard();
	private static final int REQUEST_CODE_FRONT_PIC = 19;// 身份证正面扫描
	/**
	 * Request code for the system prompt to enable Bluetooth; any result except cancel retries the
	 * reader.
	 */
	private static final int REQUEST_CODE_STARTBT = 20;
	private String regeistJs = "javascript:;(function(){"
			+ "if (window.nativeBridge)"
			+ "return;"
			+ "var hiddenIframe;"
			+ "hiddenIframe = document.getElementById(\"hiddenIframe_id\");"
			+ "if (!hiddenIframe){"
			+ "hiddenIframe = document.createElement('iframe');"
			+ "hiddenIframe.style.display = 'none';"
			+ "hiddenIframe.setAttribute(\"id\",\"hiddenIframe_id\");"
			+ "document.documentElement.appendChild(hiddenIframe);"
			+ "}"
			+ "function takePhoto(){"
			+ "hiddenIframe.src = 'takephoto://'"
			+ "}"
			+ "function takeBluetooth(){"
			+ "hiddenIframe.src = 'takebluetooth://'"
			+ "}"
			+ "window.nativeBridge = {"
			+ "takePhoto:takePhoto,"
			+ "takeBluetooth:takeBluetooth};"
			+ "var event = document.createEvent('Event');"
			+ "event.initEvent('InjectJSBridgeReady');"
			+ "document.dispatchEvent(event);" + "})();";

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();

		// Locks the orientation to the screen's shape at launch: taller than wide gives portrait,
		// otherwise landscape.
		if (display.getHeight() > display.getWidth())
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		else
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Restores the picture path saved by the last capture, so that file can be deleted when a
		// new picture arrives.
		mCard.setPicPath(App.getLastPicFile());
		setContentView(R.layout.activity_fullscreen);
		mWebView = findViewById(R.id.webView1);

		mLoadingImageView = findViewById(R.id.loadingImage);
		mFirstLoading = true;

		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setLoadWithOverviewMode(true);
		mWebView.setVerticalScrollBarEnabled(false);
		mWebView.setHorizontalScrollBarEnabled(false);
		mWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		mWebView.getSettings().setAllowFileAccess(true);
		mWebView.setWebViewClient(new WebViewClient()
		{
			
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url)
			{
				boolean bRet;
				if (!SelfWebViewClient.isSameOrigin(pageUrl, defaultUrl))
				{
					bRet = false;
				}
				else if (url.startsWith("takephoto"))
				{
					bRet = true;
					handleTakePhoto(url);
				}
				else
				{
					if (url.startsWith("takebluetooth"))
					{
						bRet = true;
						handleTakebluetooth(url);
					}
					else
					{
						if(url.startsWith("devicemotion")){
							bRet = true;
							handleDeviceMotion(url);
						}else{
							bRet = false;
						}
					}
				}
				return bRet;
			}

			@Override
			public void onLoadResource(WebView view, String url)
			{

			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon)
			{
				// Recorded so shouldOverrideUrlLoading can judge the origin of the page that
				// issues bridge URLs.
				pageUrl = url;
			}

			@Override
			public void onPageFinished(WebView view, String url)
			{
				// Injects the bridge only into pages that share defaultUrl's origin.
				if (SelfWebViewClient.isSameOrigin(url, defaultUrl))
					view.loadUrl(regeistJs);
				if (mFirstLoading)
				{
					mFirstLoading = false;
					// Fades the loading image from opaque to clear over 2000 ms, then detaches it
					// from its parent in onAnimationEnd.
					AlphaAnimation alphaAni = new AlphaAnimation(1.0F, 0.0F);
					alphaAni.setDuration(2000);
					alphaAni.setAnimationListener(new Animation.AnimationListener()
					{
						@Override
						public void onAnimationStart(Animation animation)
						{
						}

						@Override
						public void onAnimationRepeat(Animation animation)
						{
						}

						@Override
						public void onAnimationEnd(Animation animation)
						{
							((ViewGroup) mLoadingImageView.getParent()).removeView(mLoadingImageView);
						}
					});
					mLoadingImageView.setAnimation(alphaAni);
				}
			}
		});
		mWebView.setWebChromeClient(new WebChromeClient()
		{
		});

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// defaultUrl is assigned after the client is installed but before the first load, so every
		// callback sees it set. A saved "edit_0" preference overrides the default_url resource.
		defaultUrl = prefs.getString("edit_0", FullscreenActivity.this.getResources().getString(R.string.default_url));
		mWebView.loadUrl(defaultUrl);
	}

	protected void handleDeviceMotion(String url) {

		
		
	}

	private void handleScan()
	{
		// Runs only when a picture path is set and the file exists; otherwise no dialog is shown
		// and no OCR runs.
		if (!TextUtils.isEmpty(mCard.getPicPath()) && new File(mCard.getPicPath()).exists())
		{
			MyLoadingDialog.Show(this, "正在识别身份证...");
			// The task reads only params[0].
			new ReconizeTask().execute(new String[]
			{ mCard.getPicPath(), null });
		}
	}

	protected void handleTakebluetooth(String url)
	{
		
		// Cancelling the loading dialog stops the pending reader request.
		MyLoadingDialog.Show(this, "证件读取中,请耐心等待...", new DialogInterface.OnCancelListener()
		{

			@Override
			public void onCancel(DialogInterface dialog)
			{
				App.getPeripheralIO().stopRequest();

			}
		});

		
		
		// On code 0 the card read is copied into mCard, with the number upper-cased and recognise
		// type "0". Code -100 asks the system to enable Bluetooth, and onActivityResult retries
		// afterwards. Code -200 opens a device search dialog, keeping the loading dialog up, and a
		// successful link calls this method again with the same url. Any other code shows the
		// error message with a failure icon.
		App.getPeripheralIO().tackPhotoOcrOrReadID(this, 1, new BUCallback()
		{
			
			@Override
			public void handleResult(BUBase busiObj, BUError error)
			{
				if (error.getCode() == 0)
				{
					MyLoadingDialog.Dismiss();
					IdentityCard userInfo = (IdentityCard) busiObj;
					// 将正确获取身份证信息回调H5
					mCard.setName(userInfo.getName());
					mCard.setNo(userInfo.getNo().toUpperCase(Locale.getDefault()));
					mCard.setAddress(userInfo.getAddress());
					mCard.setSex(userInfo.getSex());
					mCard.setFlok(userInfo.getFlok());
					mCard.setBirthday(userInfo.getBirthday());
					mCard.setIssueAuthority(userInfo.getIssueAuthority());
					mCard.setValidPreod(userInfo.getValidPreod());
					mCard.setRecognizeType("0");
					CallbackToWebView();
				}
				else if (error.getCode() == -100)
				{
					// 蓝牙未开启，请求开启
					MyLoadingDialog.Dismiss();
					Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
					startActivityForResult(enableBtIntent, REQUEST_CODE_STARTBT);

				}
				else if (error.getCode() == -200)
				{// 进行搜索设备
					SearchBluetoothDialog dlg = new SearchBluetoothDialog(FullscreenActivity.this);
					dlg.registerLinkBlueListener(new SearchBluetoothDialog.SuccessLinkBlueListener()
					{

						@Override
						public void linkResult(BUError error)
						{
							if (error.getCode() != 0)
							{
								MyLoadingDialog.Dismiss();
								ToastHelper.toast(error.getMessage());
							}
							else
								handleTakebluetooth(url);
						}
					});
					dlg.show();
				}
				else
				{
					MyLoadingDialog.Dismiss(FullscreenActivity.this, error.getMessage(),R.drawable.fail);
				}
			}
		});
		
		
		
	}
	
	// 转义后放入JS双引号字符串
	private static String escapeJs(String value)
	{
		// String.valueOf turns a null field into the text null. Backslashes are doubled first so
		// the escapes added afterwards are not doubled again; for example, input a"b is written as
		// a\"b, and a line break as \n.
		return String.valueOf(value).replace("\\", "\\\\").replace("\"", "\\\"")
				.replace("\n", "\\n").replace("\r", "\\r");
	}

	protected void CallbackToWebView()
	{
		
		String validPreod; 
		if (StringUtil.isEmptyOrNull(mCard.getValidPreod()))
			validPreod = "";
		else
			validPreod = mCard.getValidPreod();
		String effDate = "";
		String exprDate = "";
		// A validity string of 8 or more characters is split after its eighth character:
		// "1234567890" gives effDate "12345678" and exprDate "90". A shorter or empty string
		// leaves both empty.
		if (validPreod.length() >= 8)
		{
			effDate = validPreod.substring(0, 8);
			exprDate = validPreod.substring(8);
		}
		// Builds a javascript: URL that creates an object holding every card field as an escaped,
		// double-quoted string and passes it to the page's setCust function; CardReaderId is
		// always empty.
		StringBuffer buffer = new StringBuffer();
		buffer.append("javascript:var obj ={Name:\"");
		buffer.append(escapeJs(mCard.getName()));
		buffer.append("\", Sex:\"");
		buffer.append(escapeJs(mCard.getSex()));
		buffer.append("\",Nation:\"");
		buffer.append(escapeJs(mCard.getFlok()));
		buffer.append("\",Born:\"");
		buffer.append(escapeJs(mCard.getBirthday()));
		buffer.append("\",Address:\"");
		buffer.append(escapeJs(mCard.getAddress()));
		buffer.append("\",CardNo:\"");
		buffer.append(escapeJs(mCard.getNo()));
		buffer.append("\",IssuedAt:\"");
		buffer.append(escapeJs(mCard.getIssueAuthority()));
		buffer.append("\", EffectedDate:\"");
		buffer.append(escapeJs(effDate));
		buffer.append("\", ExpiredDate:\"");
		buffer.append(escapeJs(exprDate));
		buffer.append("\",CardReaderId:\"");
		buffer.append("");
		buffer.append("\"};setCust(obj,");
		// The recognise type is written without quotes, so the page receives the number 0 after a
		// reader result or 1 after OCR.
		buffer.append(mCard.getRecognizeType());
		buffer.append(");");
		mWebView.loadUrl(buffer.toString());
		
	}

	protected void handleTakePhoto(String url) {

		// The camera's result comes back through onActivityResult under REQUEST_CODE_FRONT_PIC.
		Intent cameraActivity = new Intent(this, CameraActitivy.class);
		cameraActivity.putExtra("isMyCard", true);
		cameraActivity.putExtra("allow", true);
		startActivityForResult(cameraActivity, REQUEST_CODE_FRONT_PIC);
		
	}

	/**
	 * Runs OCR on a picture path off the main thread and fills mCard; onPostExecute then reports
	 * the result on the main thread.
	 */
	class ReconizeTask extends AsyncTask<String, Void, Void>
	{
		private boolean bok = true;

		@Override
		protected Void doInBackground(String... params)
		{
			// 开始识别
			try
			{
				SunnadaOcr pelvobexOcr = SunnadaOcr.getInstance();
				// Result slots 0 to 5 are read as name, sex, nation, birth date, address and card
				// number, and a null slot becomes an empty string. An array shorter than six
				// entries throws inside the try and is reported as a failure.
				String[] strResult = pelvobexOcr.recognise(params[0]);
				if (strResult != null)
				{
					if (strResult[0] != null)
					{
						mCard.setName(strResult[0]);
					}
					else
					{
						mCard.setName("");
					}

					if (strResult[1] != null)
					{
						mCard.setSex(strResult[1]);
					}
					else
					{
						mCard.setSex("");
					}

					if (strResult[2] != null)
					{
						mCard.setFlok(strResult[2]);
					}
					else
					{
						mCard.setFlok("");
					}

					if (strResult[3] != null)
					{
						mCard.setBirthday(strResult[3]);
					}
					else
					{
						mCard.setBirthday("");
					}

					if (strResult[4] != null)
					{
						mCard.setAddress(strResult[4]);
					}
					else
					{
						mCard.setAddress("");
					}

					if (strResult[5] != null)
					{
						mCard.setNo(strResult[5].toUpperCase(Locale.getDefault()));
					}
					else
					{
						mCard.setNo("");
					}

					// OCR yields no validity period or issuing authority, so both are cleared
					// before the type is set to "1".
					mCard.setValidPreod("");
					mCard.setIssueAuthority("");
					mCard.setRecognizeType("1");
				}
				else
				{
					bok = false;
				}
			}
			catch (Exception e)
			{
				// Any exception, like a null result, leads to the failure message instead of a
				// call into the page.
				bok = false;
				e.printStackTrace();
			}

			return null;
		}

		protected void onPostExecute(Void result)
		{
			if (bok)
			{
				MyLoadingDialog.Dismiss();
				CallbackToWebView();
			}
			else
			{
				MyLoadingDialog.Dismiss(FullscreenActivity.this, "识别证件失败!",R.drawable.fail);
			}
			super.onPostExecute(result);
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// A camera result counts only with result code 0 and extras present.
		if (requestCode == REQUEST_CODE_FRONT_PIC && resultCode == 0)
		{
			if (data == null || data.getExtras() == null)
			{
				return;
			}
			String picPath = data.getExtras().getString("pic_path");
			String picScalePath = data.getExtras().getString("pic_scale_path");
			// The path is saved before it is checked, so an empty path is stored too.
			App.saveLastPicFile(picPath);
			if (!TextUtils.isEmpty(picPath))
			{
				File imgFile = new File(picPath);
				if (imgFile.exists())
				{
					try
					{
						// The previous picture file is deleted before the new path replaces it.
						if (!TextUtils.isEmpty(mCard.getPicPath()))
						{
							File oldFile = new File(mCard.getPicPath());
							oldFile.delete();
						}
						mCard.setPicPath(picPath);
						mCard.setPicScalePath(picScalePath);
						handleScan();
					}
					catch (Exception e)
					{
						e.printStackTrace();
						ToastHelper.toast(this,"拍照失败, 请重拍！");
					}
					catch (OutOfMemoryError e)
					{
						e.printStackTrace();
						ToastHelper.toast(this,"拍照失败, 请重拍！");
					}
				}
			}
		}
		else if (requestCode == REQUEST_CODE_STARTBT && resultCode != RESULT_CANCELED)
		{
			// Any result from the Bluetooth prompt except cancel retries the reader with an empty
			// url.
			handleTakebluetooth("");
		}
	}

	
	/**
	 * The View parameter matches the signature Android requires for handlers named in a layout's
	 * onClick attribute; this one opens MySettingActivity.
	 */
	public void handleSetting(View view)
	{
		Intent intent = new Intent(this, MySettingActivity.class);
		startActivity(intent);
		
	}
	/**
	 * Reloads the current page; when it finishes, the bridge is injected again if the page is
	 * same-origin.
	 */
	public void handleReload(View view){
		mWebView.reload();
	}
}
