/*
 * Hosts one web page in a fragment: a WebView inside a pull-to-refresh container, a configurable
 * title bar, a delayed loading overlay with an animated GIF, a progress bar and a no-network
 * panel. newInstance puts the URL, Title and ActivityCallback into the argument Bundle, and
 * onCreate reads them back through setArgs. onCreateView builds the view tree once and keeps it in
 * content; on later calls it only decides, from flags and the URL, whether to load again. All page
 * loads go through loadUrl, which records mCurrentUrl and shows the no-network panel when offline.
 * Title-bar clicks and the PageFragmentCallback route either to the host's ActivityCallback or
 * back into the page as "javascript:" URLs.
 */
package com.sybeza.mobileappshell;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelvobex.clientlib.model.BUBase;
import com.pelvobex.clientlib.model.BUCallback;
import com.pelvobex.clientlib.model.BUError;
import com.pelvobex.clientlib.model.BUSystem;
import com.pelvobex.clientlib.peripheral.StrUtils;
import com.pelvobex.clientlib.peripheral.ToastHelper;
import com.sybeza.mobileappshell.model.Title;
import com.sybeza.mobileappshell.model.TitleBar;
import com.sybeza.mobileappshell.model.TitleItem;
import com.sybeza.mobileappshell.util.StringUtil;
import com.sybeza.mobileappshell.view.GifView;
import com.sybeza.mobileappshell.view.pulltorefresh2.PullToRefreshBase;
import com.sybeza.mobileappshell.view.pulltorefresh2.PullToRefreshWebView;
import com.sybeza.mobileappshell.webview.SelfChromeClient;
import com.sybeza.mobileappshell.webview.SelfWebViewClient;

import java.io.Serializable;

import scan.idcard.reg.NetStateManager;

/**
 * Holds the built view, web client and title state across repeated onCreateView calls, because the
 * inflated content is reused rather than rebuilt.
 */
public class PageFragment extends BaseFragment implements Serializable{

	private static final long serialVersionUID = 7991552226614088458L;
	private String mCurrentUrl;
	private View mLlNetnoway;
	
	private TitleBar titleBar;
	private Title title; 
	private GifView gifGiew;
	private WebView webView;

	/**
	 * Every method here is an empty default that hosts override. writeToParcel writes nothing and
	 * CREATOR returns a new base instance, so if the Bundle is parcelled, what comes back is a
	 * plain no-op ActivityCallback rather than the subclass that was put in.
	 */
	public static class ActivityCallback implements Parcelable,Serializable {
		public void gotoPage(String url, Title title, boolean resetStack,
				int resetStackCount) {}

		public void back(boolean finish,boolean reflesh,String currentUrl) {
		}

		public void gotoMain(boolean reload, boolean reloadAll) {}
		
		public void callback(String type, String result){}

		public void callload(String url){}

		public void showSelectPosDialog(){};

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
		}
		
		  public static final Parcelable.Creator<ActivityCallback> CREATOR = new Parcelable.Creator<ActivityCallback>() {

			@Override
			public ActivityCallback createFromParcel(Parcel source) {
				 return new ActivityCallback();
			}

			@Override
			public ActivityCallback[] newArray(int size) {
				return new ActivityCallback[size];
			}
		     
		 };
		 
	}

	/**
	 * Every method has an empty body, so subclasses override only what they need. The instance
	 * built in onCreateView overrides everything except logout and login, which stay no-ops.
	 */
	public static abstract class PageFragmentCallback implements Serializable {
		public void callback(String method) {
		}

		public void gotoPage(String url, Title title, boolean resetStack,
				int resetStackCount) {
		}

		public void setTitle(Title title) {
		}

		public void logout() {
		}

		public void back() {
		}
		public void backThenReload(){}

		public void login() {
		}

		public void gotoMain(boolean reload, boolean reloadAll) {}
		
	}

	/**
	 * URL given through newInstance or setArgs. It is loaded on first view creation and passed to
	 * ActivityCallback.back as the current page. mCurrentUrl instead holds the last URL given to
	 * loadUrl.
	 */
	private String url;

	/**
	 * url is also set directly on the instance, so it is usable before onCreate copies it again
	 * from the Bundle.
	 */
	public static PageFragment newInstance(String url, Title title,
			ActivityCallback activityCallback) {
		Bundle bundle = new Bundle();
		bundle.putString("KEY_URL", url);
		bundle.putSerializable("KEY_TITLE", title);
		bundle.putParcelable("KEY_CALLBACK", activityCallback);

		PageFragment pageFragment = new PageFragment();
		pageFragment.setArguments(bundle);
		pageFragment.url = url;
		return pageFragment;
	}

	public void setArgs(String url, Title title,
			ActivityCallback activityCallback) {
		this.url = url;
		this.title = title;
		// A title is kept only if at least one of left, mid or right is non-null; otherwise it
		// becomes null. Later code can then treat a non-null title as having something to show.
		if (title != null
				&& (title.getLeft() != null || title.getMid() != null || title
						.getRight() != null)) {
		} else {
			this.title = null;
		}

		this.activityCallback = activityCallback;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		/**清空缓存的mClient**/
		mclient = null;
		// getArguments is null when the fragment was not built through newInstance; in that case
		// fields set earlier by setArgs stay as they are.
		Bundle bundle = getArguments();
		if (bundle != null) {
			setArgs(bundle.getString("KEY_URL"),
					(Title) bundle.getSerializable("KEY_TITLE"),
					(ActivityCallback) bundle.getParcelable("KEY_CALLBACK"));
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	private ActivityCallback activityCallback;
	private PageFragmentCallback callback;

	public PageFragmentCallback getCallback() {
		return callback;
	}

	@Override
	public WebView getWebView() {
		return webView;
	}

	public Title getTitle() {
		return title;
	}

	public TitleBar getTitleBar() {
		return titleBar;
	}

	/**
	 * The text only changes while the right button is visible, which means the current title has a
	 * right item.
	 */
	public void setRightButtonText(String text){
		if(titleBar != null 
				&& titleBar.right != null
				&& titleBar.right.getVisibility() == View.VISIBLE){
			titleBar.right.setText(text);
		}
	}
	
	/**
	 * Reuses mCurrentUrl, which stays null until loadUrl has run once.
	 */
	public void reload() {
		loadUrl(mCurrentUrl);
	}

	/**
	 * Gives the web client built in onCreateView the result first, if it exists, before the
	 * default fragment handling.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (mclient != null) {
			mclient.onActivityResult(this, requestCode, resultCode, data);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private boolean isNeedRefresh = false;
	private long activeTime = 0;

	public void onResume() {
		super.onResume();
		// An activeTime of 0 marks the first resume, which never reloads. After that, a reload
		// happens if waitForReload was called or more than 30*60*1000 = 1,800,000 ms passed.
		// activeTime is reset on every resume, so the gap is measured from the previous resume.
		// Example: resumed again 31 minutes later, so it reloads.
		if (0!=activeTime) {
			if (reload||(System.currentTimeMillis() - activeTime) > (30*60*1000)) {// 大于30分钟
				reload();
			}
			// The flag is cleared whether or not a reload happened, so each waitForReload affects
			// only the next resume.
			reload = false;
		}
		activeTime = System.currentTimeMillis();
	}
	/**
	 * Only sets a flag; onResume acts on it.
	 */
	public void waitForReload(){
		reload = true;
	}

	public void back() {
		// With a left title item, the back request replays that button's click so it follows the
		// same dispatch as a tap. Without one, it calls activityCallback.back unless url starts
		// with the login page, so back does nothing here on the login page. url must be non-null.
		if (title != null && title.getLeft() != null) {
			titleBar.left.performClick();
		} else {
			if (!url.startsWith(BUSystem.busiSystem.getVersion()
					.getLoginPage())) {
				if (activityCallback != null) {
					activityCallback.back(false,false,url);
				}
			}
		}
	}

	public void clearCache() {
		// Clears the base-class state first, then the WebView's history, form data and cache;
		// clearCache(true) also removes disk cache files.
		super.clearCache();
		if (webView != null) {
			webView.clearAnimation();
			webView.clearSslPreferences();
			webView.clearMatches();
			webView.clearDisappearingChildren();
			webView.clearHistory();
			webView.clearFormData();
			webView.clearCache(true);
		}
	}
    /**
     * Set by waitForReload and consumed by onResume.
     */
    boolean reload = false;  //判断是否是返回参数页面的判断

	/**
	 * Created in onCreateView and cleared in onCreate, so onActivityResult only forwards while a
	 * client from the current view exists.
	 */
	private SelfWebViewClient mclient;

	public void loadUrl(String url) {
		// The URL is recorded even when it is not loaded, so the refresh button and reload() can
		// retry it later.
		mCurrentUrl = url;
		if(currActivity == null){
			currActivity = getActivity();
		}
		// Shows the no-network panel when there is no connection and the cache mode is not
		// cache-first. onCreateView sets LOAD_NO_CACHE, so offline always gives the panel unless
		// the mode is changed elsewhere. Requires webView and mLlNetnoway, which exist only after
		// onCreateView has run.
		if(NetStateManager.NetState.NOWAY == NetStateManager.getCurNetState(currActivity) && WebSettings.LOAD_CACHE_ELSE_NETWORK != webView.getSettings().getCacheMode()){
			//不可用的话，显示不显示网
			mLlNetnoway.setVisibility(View.VISIBLE);
		}else{
			// INVISIBLE hides the panel but keeps its layout space.
			mLlNetnoway.setVisibility(View.INVISIBLE);
			webView.loadUrl(url);
		}
	}
	
	private Activity currActivity = null;
	/**
	 * Delay in milliseconds before the loading overlay appears. A page that reaches 100% progress
	 * within 500 ms never shows it.
	 */
	private static final int DELAY_LOAD_TIME = 500;
	private View loading;
	/**
	 * True from onPageStarted until progress reaches 100. The delayed showLoadingView checks it so
	 * the overlay doesn't appear after loading has finished.
	 */
	private boolean pageLoading = true;
	Runnable showLoadingView = new Runnable() {

		@Override
		public void run() {
			if (pageLoading && loading != null) {
				loading.setVisibility(View.VISIBLE);
			}
		}
	};
	/**
	 * Posted by the progress handler only while the overlay is visible.
	 */
	Runnable hideLoadingView = new Runnable() {

		@Override
		public void run() {
			loading.setVisibility(View.GONE);
		}
	};
	/**
	 * Inflated view tree, built once and returned again on later onCreateView calls.
	 */
	private View content;
	/**
	 * The first call builds everything and starts the load. Later calls only decide whether to
	 * reload. Both paths detach content from its old parent, because a view can have only one
	 * parent.
	 */
	@Override
	@SuppressLint({ "SetJavaScriptEnabled", "HandlerLeak", "InflateParams" })
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (content == null) {
			currActivity = getActivity();
			// Inflated with no parent because the same tree is later attached to whatever
			// container asks for it.
			content = inflater.inflate(R.layout.frg_page, null);
			// 标题
			titleBar = new TitleBar();
			titleBar.head = content.findViewById(R.id.comm_head);
			// Cleared before the common title bar layout is added, so the head holds only that
			// layout.
			titleBar.head.removeAllViews();
			// 标题栏摆放
			int head = R.layout.common_titlebar;
			View headView = View.inflate(getActivity(), head, null);
			titleBar.head.addView(headView);
			titleBar.left = (Button) headView
					.findViewById(R.id.btn_common_back);
			titleBar.mid = (TextView) headView
					.findViewById(R.id.tv_common_header_title);
			titleBar.right = (Button) headView
					.findViewById(R.id.btn_common_help);
			// Same test as setArgs: the head bar is shown only when the title has at least one
			// item.
			if (title != null
					&& (title.getLeft() != null || title.getMid() != null || title
							.getRight() != null)) {
				titleBar.head.setVisibility(View.VISIBLE);
				setTitle();
			} else {
				titleBar.head.setVisibility(View.GONE);
				title = null;
			}
			boolean showContent = true;
			if (showContent) {
				loading = content.findViewById(R.id.ll_loading);
				gifGiew = content.findViewById(R.id.gifView);
				gifGiew
						.setMovieResource(R.raw.zhanyeloading);

				// 加载进度条
				final ProgressBar loadprogress = (ProgressBar) content
						.findViewById(R.id.loadprogress);
				// Matches the handler below, which treats 100 as load complete.
				loadprogress.setMax(100);
				//网络未连接的提示页面处理
				mLlNetnoway = content.findViewById(R.id.ll_netnoway);
				// The refresh icon on the no-network panel retries the last recorded URL through
				// loadUrl, so the offline check runs again.
				content.findViewById(R.id.iv_refresh).setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						loadUrl(mCurrentUrl);
					}
				});

				// 页面加载
				final PullToRefreshWebView refreshWebView = (PullToRefreshWebView) content
						.findViewById(R.id.webView);
				refreshWebView
						.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {

							@Override
							public void onRefresh() {
								// Pull-to-refresh completes at once without loading anything
								// again.
								refreshWebView.onRefreshComplete();
							}
						});
				refreshWebView.setMode(0);
				webView = refreshWebView.getRefreshableView();

				// 处理各版本横向滚动条兼容性问题
				webView.setHorizontalScrollBarEnabled(false);
				webView.setVerticalScrollBarEnabled(false);
				// 解决searchBoxJavaBridge_ accessibility
				// accessibilityTraversal三个隐藏域的漏洞
				webView.removeJavascriptInterface("searchBoxJavaBridge_");
				webView.removeJavascriptInterface("accessibilityTraversal");
				webView.removeJavascriptInterface("accessibility");
				WebSettings webSettings = webView.getSettings();
				webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);// 提高渲染的优先级
				// Keeps page text at 100% regardless of the system font scale.
				webSettings.setTextZoom(100);
				// Together with loadUrl's cache-mode test, this means an offline device always
				// sees the no-network panel.
				webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
				// 存储
				webSettings.setDomStorageEnabled(true);
				// db存储
				webSettings.setDatabaseEnabled(true);
				// 读取缓存
				String cacheDirPath = BUSystem.busiSystem.getCache()
						.getResCachePath()
						+ "/htmlcache";
				// Database and app cache share one directory, "/htmlcache" under the resource
				// cache path.
				webSettings.setDatabasePath(cacheDirPath);
				webSettings.setAppCachePath(cacheDirPath);
				// 缓存
				webSettings.setAppCacheEnabled(true);
				// js启用
				webSettings.setJavaScriptEnabled(true);
				// 设置字符编码
				webSettings.setDefaultTextEncodingName("utf-8");
				// 对iFrame可以进行输入响应
				webSettings.setNeedInitialFocus(false);
				// API level 8 and above.
				if (Build.VERSION.SDK_INT > 7) {
					// 插件支持
					webSettings.setPluginState(WebSettings.PluginState.ON);
					// 允许访问文件系统
					webSettings.setAllowFileAccess(true);
				}
				// /禁用缩放
				webSettings.setSupportZoom(false);
				webSettings.setBuiltInZoomControls(true);
				// 自动加载图片
				if (Build.VERSION.SDK_INT >= 19) {
		            webSettings.setLoadsImagesAutomatically(true);
		        } else {
		            webSettings.setLoadsImagesAutomatically(false);
		        }
				// 去除滚动条白边
				webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
				// 客户端
				
				mclient = new SelfWebViewClient(PageFragment.this, loading, mLlNetnoway) {
					
					@Override
					public void onPageStarted(WebView view, String url,
							Bitmap favicon) {
						// App.gifFlag survives only for URLs ending in "/jkzyApp/client.jsp?". Any
						// other start clears it, so the GIF shows only on that page and only once,
						// because it is cleared again when shown.
						if (url.endsWith("/jkzyApp/client.jsp?")) {
							
						}else{
							App.gifFlag = false;
						}
						Log.v("", "App.gifFlag = " + App.gifFlag);
						if (App.gifFlag) {
							App.gifFlag = false;
							gifGiew.setVisibility(View.VISIBLE);
						}else{ 
							gifGiew.setVisibility(View.GONE);	
						}
						pageLoading = true;
						// Schedules the overlay DELAY_LOAD_TIME ms later; the progress handler
						// cancels it if loading finishes first.
						view.postDelayed(showLoadingView, DELAY_LOAD_TIME);
						
						super.onPageStarted(view, url, favicon);
					}
					
					
				};
				
				webView.setWebViewClient(mclient);

				// Except on the home tab, each touch asks parent views not to intercept, so the
				// WebView keeps the gesture. Returning false still lets the WebView handle the
				// event. The check runs only on the first build, so setHomePageTab must be called
				// before then.
				if (!isHomePageTab) {
					webView.setOnTouchListener(new View.OnTouchListener() {
						@Override
						public boolean onTouch(View view, MotionEvent motionevent) {
							((WebView) view).requestDisallowInterceptTouchEvent(true);
							return false;
						}
					});
				}
				// 设置setWebChromeClient对象
				webView.setWebChromeClient(new SelfChromeClient(getActivity(),
						new Handler() {

							// Treats msg.what as load progress from 0 to 100. At 100 it hides and
							// resets the bar, clears pageLoading, cancels any pending overlay, and
							// posts the hide if the overlay is showing.
							public void handleMessage(Message msg) {
								if (loadprogress.getVisibility() == View.GONE) {
									loadprogress.setVisibility(View.VISIBLE);
								}
								loadprogress.setProgress(msg.what);
								if (msg.what == 100) {
									loadprogress.setVisibility(View.GONE);
									loadprogress.setProgress(0);
								}
								if (msg.what == 100) {
									pageLoading = false;
									webView.removeCallbacks(showLoadingView);
									if (loading != null
											&& loading.getVisibility() == View.VISIBLE) {
										webView.post(hideLoadingView);
									}
								}
							}

						}));
				/**
				 * 下载链接交给系统打开
				 * */
				webView.setDownloadListener(new DownloadListener () {

					@Override
					public void onDownloadStart(String url, String userAgent,
							String contentDisposition, String mimetype,
							long contentLength) {
						// Only http and https downloads go to the system through an ACTION_VIEW
						// intent; other schemes are ignored.
						Uri uri = Uri.parse(url);
						String scheme = uri.getScheme();
						if (!"http".equalsIgnoreCase(scheme)
								&& !"https".equalsIgnoreCase(scheme)) {
							return;
						}
						Intent intent = new Intent(Intent.ACTION_VIEW, uri);
						startActivity(intent);
						
					}
				});

				// The first load is started here, before callback is assigned below.
				loadUrl(url);
				// Bridge used by the page client and the title buttons. callback(method) loads any
				// non-empty string as a URL, which is how "javascript:" calls reach the page.
				// setTitle redraws only for a non-null title; passing null keeps the old widgets
				// on screen.
				callback = new PageFragmentCallback() {

					public void callback(String method) {
						if (StrUtils.isNotNull(method)) {
							webView.loadUrl(method);
						}
					}

					public void gotoPage(String url, Title title,
							boolean resetStack, int resetStackCount) {
						activityCallback
								.gotoPage(url, title, resetStack, resetStackCount);
					}

					public void setTitle(Title title) {
						PageFragment.this.title = title;
						if (title != null) {
							PageFragment.this.setTitle();
						}
					}

					public void back() {
						if (activityCallback != null) {
							activityCallback.back(false,false,url);
						}
					}
					
					public void backThenReload(){
						if (activityCallback != null) {
							activityCallback.back(false,true,url);
						}
					}

					public void gotoMain(boolean reload, boolean reloadAll) {
						if (activityCallback != null) {
							activityCallback.gotoMain(reload, reloadAll);
						}
					}

				};
			}
		} else {
			// Runs when the view already exists. A URL without "refresh=" always reloads on normal
			// tabs, but on the home tab only if loading isn't finished or a refresh was requested.
			// A URL with "refresh=" reloads if not finished, if it contains "refresh=true", or if
			// a refresh was requested. Example: "...?refresh=false" on a finished page with no
			// request does not reload.
			if(!url.contains("refresh=")){//非刷新指令的
				if(isHomePageTab){//首页
					if(!isLoadWebviewFinish()||isNeedRefresh){
						loadUrl(url);
					}
				}else{
					loadUrl(url);
				}
			}else{//刷新指令
				if(!isLoadWebviewFinish()||url.contains("refresh=true")||isNeedRefresh){
					loadUrl(url);
				}
			}
		}
		// A refresh request is consumed by each onCreateView, whether or not it caused a load.
		isNeedRefresh = false;
		if (content.getParent() != null) {
			((ViewGroup) content.getParent()).removeView(content);
		}
		return content;
	}

	/**
	 * Fills the title bar from title; both title and titleBar must be non-null. The left and right
	 * items each use a local drawable resource when the type is "1" and the id is positive.
	 * Otherwise a non-empty value is downloaded as an image and scaled to
	 * TitleItem.getTitleImagePx() in height, keeping its aspect ratio. Example: px 48, image
	 * 100x50, so width = 48*100/50 = 96 (integer division).
	 */
	@SuppressLint("NewApi")
	private void setTitle() {
		if (title.getMid() != null) {
			titleBar.mid.setText(title.getMid().getValue());
			// Sizes the mid text to as many ems as its text has characters.
			titleBar.mid.setEms(title.getMid().getValue().length());
		}

		if (title.getLeft() == null) {
			titleBar.left.setVisibility(View.GONE);
		} else {
			titleBar.left.setVisibility(View.VISIBLE);
			// Text and background are reset first, so values from an earlier title don't remain
			// when setTitle runs again.
			titleBar.left.setText("");
			titleBar.left.setBackgroundDrawable(null);

			if ("1".equals(title.getLeft().getType())
					&& title.getLeft().getDrawable() > 0) {
				Drawable drawable = getResources().getDrawable(
						title.getLeft().getDrawable());
				drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
						drawable.getIntrinsicHeight());
				titleBar.left.setCompoundDrawables(drawable, null, null, null);
				titleBar.left.setText(title.getLeft().getValue());
			} else if (StringUtil.isNotEmpty(title.getLeft().getValue())) {
				title.getLeft().getValueRes()
						.download(this, new BUCallback() {

							@Override
							public void handleResult(BUBase busiObj, BUError error) {
								if (error.getCode() == 0) {
									Drawable drawable = Drawable
											.createFromPath(title.getLeft()
													.getValueRes()
													.getCacheFile());
									if (drawable != null) {
										int height = TitleItem
												.getTitleImagePx();
										int width = TitleItem.getTitleImagePx()
												* drawable
														.getIntrinsicWidth()
												/ drawable
														.getIntrinsicHeight();
										drawable.setBounds(0, 0, width, height);
										titleBar.left.setCompoundDrawables(
												drawable, null, null, null);
									}
								}
							}
						});
			}
			// The first matching flag wins, in this order: back, left menu (does nothing), back
			// and reload, position picker, home. Otherwise the item's callback function runs in
			// the page as "javascript:" plus its name.
			titleBar.left.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (title.getLeft().isBack()) {
						if (activityCallback != null) {
							activityCallback.back(false,false,url);
						}
					} else if (title.getLeft().showLeftMenu()) {
						
					}else if(title.getLeft().isBackAndReload()){
						if (activityCallback != null) {
							activityCallback.back(false,true,url);
						}
					}else if (title.getLeft().isSelectPos()) {
						if (activityCallback != null) {
							activityCallback.showSelectPosDialog();
						}
					}else if (title.getLeft().isHome()) {
						if (activityCallback != null) {
							activityCallback.gotoMain(false,false);
						} 
					} else {
						getCallback().callback(
								"javascript:"
										+ title.getLeft().getCallbackFunction());
					}
				}
			});
		}

		if (title.getRight() == null) {
			titleBar.right.setVisibility(View.GONE);
		} else {
			titleBar.right.setVisibility(View.VISIBLE);
			titleBar.right.setText("");
			titleBar.right.setBackgroundDrawable(null);

			// The "text" type shows only the value. Type "1" shows the value with an optional
			// local icon. Any other type with a value downloads an image placed on the right side
			// of the button.
			if ("text".equals(title.getRight().getType())) {
				titleBar.right.setText(title.getRight().getValue());
			} else if ("1".equals(title.getRight().getType())) {
				if (title.getRight().getDrawable() > 0) {
					Drawable drawable = getResources().getDrawable(
							title.getRight().getDrawable());
					drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
							drawable.getIntrinsicHeight());
					titleBar.right.setCompoundDrawables(drawable, null, null,
							null);
				}
				titleBar.right.setText(title.getRight().getValue());
			} else if (StringUtil.isNotEmpty(title.getRight().getValue())) {
				title.getRight().getValueRes()
						.download(this, new BUCallback() {

							@Override
							public void handleResult(BUBase busiObj, BUError error) {
								if (error.getCode() == 0) {
									Drawable drawable = Drawable
											.createFromPath(title.getRight()
													.getValueRes()
													.getCacheFile());
									if (drawable != null) {
										int height = TitleItem
												.getTitleImagePx();
										int width = TitleItem.getTitleImagePx()
												* drawable
														.getIntrinsicWidth()
												/ drawable
														.getIntrinsicHeight();
										drawable.setBounds(0, 0, width, height);
										titleBar.right.setCompoundDrawables(
												null, null, drawable, null);
									}
								}
							}
						});
			}
			// The first matching flag wins, in this order: back, right menu (does nothing), speak
			// (shows a toast). Otherwise the item's callback function runs in the page as
			// JavaScript.
			titleBar.right.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (title.getRight().isBack()) {
						if (activityCallback != null) {
							activityCallback.back(false,false,url);
						}
					} else if (title.getRight().showRightMenu()) {
						
					} else {
						if (title.getRight().isSpeak()) {
							ToastHelper.toast(R.string.speech_error_tip);
						} else {
							getCallback().callback(
									"javascript:"
											+ title.getRight()
													.getCallbackFunction());
						}
					}
				}
			});
		}

	}
	
	//清理缓存
	private boolean isNeedClear = false;//用于记录是否需要
    /**
     * Only sets isNeedClear.
     */
    public void setNeedClear(){
    	isNeedClear = true;
    }
    
  //刷新页面
  	public void setNeedRefreshPage(){
  		// Read by the next onCreateView that reuses content, where it forces a load in every
  		// branch, then cleared.
  		isNeedRefresh = true;
  	}
    //首页标签
  	private boolean isHomePageTab = false;
  	/**
  	 * Affects both the touch listener, which is set up on the first build only, and the reload
  	 * choice when the view is reused.
  	 */
  	public void setHomePageTab(){
  		isHomePageTab = true;
  	}

  	/**
  	 * Returns the URL from the arguments, not mCurrentUrl.
  	 */
  	public String getUrl(){
		return this.url;
	}
}
