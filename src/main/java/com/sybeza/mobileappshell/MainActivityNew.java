/*
 * Shell activity that starts from a backend URL, fetches startup info, then shows either a login
 * page or the tabbed HomeFragment in the tabcontent container, and switches web pages as they ask
 * to navigate. onCreate resolves baseUrl and posts handler message 2 a second later. That message
 * fetches initial info if needed, may start UpdateActivity with request 9, and otherwise calls
 * showHome. switchPage sends URLs under a home tab's path to switchHomeTab and wraps other URLs in
 * PageFragments, caching some of them in stack. setShowContent runs the fragment transactions,
 * either pushing onto the back stack or replacing the current page and emptying the back stack.
 */
package com.sybeza.mobileappshell;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.pelvobex.clientlib.model.BUBase;
import com.pelvobex.clientlib.model.BUCallback;
import com.pelvobex.clientlib.model.BUError;
import com.pelvobex.clientlib.model.BUSystem;
import com.pelvobex.clientlib.peripheral.StrUtils;
import com.pelvobex.clientlib.peripheral.ToastHelper;
import com.sybeza.mobileappshell.model.Title;
import com.sybeza.mobileappshell.update.UpdateActivity;
import com.sybeza.mobileappshell.util.ListUtils;
import com.sybeza.mobileappshell.util.StringUtil;
import com.umeng.socialize.UMShareAPI;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MainActivityNew extends BaseActivity {

	private boolean mExit = false;
	private final int VERSION = 1;
	
	private String baseUrl = "";
	private String[] urls =null;
	/**
	 * Each home-tab URL with its query string cut off, at the same index as urls; used as a prefix
	 * to tell whether a URL belongs to a tab.
	 */
	private String[] urls_single = null;
	/**
	 * The first transaction runs without slide animations; every later one animates.
	 */
	private boolean first = true;
	private HomeFragment homeFrg;

	/**
	 * Cached pages keyed by the normalized URL built in switchPage, reused instead of recreated.
	 */
	private Map<String, Fragment> stack = new HashMap<String, Fragment>();

	private final int PAGE_STACK_COUNT = 10;
	/**
	 * Keys of stack in insertion order; ListUtils.addToList keeps it within PAGE_STACK_COUNT, and
	 * any key it returns is dropped from stack as well.
	 */
	private List<String> stackSortList = new ArrayList<String>();
	
	private List<String> urlVisitList = new ArrayList<String>();
	/**
	 * Pages navigate through this callback, which always asks for a back-stack entry.
	 */
	private PageFragment.ActivityCallback activityCallback = new PageFragment.ActivityCallback() {

		@Override
		public void gotoPage(final String url, final Title title,  boolean isClearBack, int maxBack) {
			switchPage(url, title, isClearBack, true,maxBack);
		}

	};
	private Title[] mTitles;
	/**
	 * The sync manager is created before the cookie manager is used, and sync() flushes the stored
	 * cookie.
	 */
	private void setCookies(String mUrl, String cookies){
		CookieSyncManager.createInstance(this); 
		CookieManager cookieManager = CookieManager.getInstance(); 
		cookieManager.setAcceptCookie(true);
		cookieManager.setCookie(mUrl, cookies);
		CookieSyncManager.getInstance().sync();
	}
	
	
	/**
	 * If preUrl starts with any home-tab path, nothing happens. Otherwise it pops only when finish
	 * is set or the back stack is non-empty, and reflesh reloads the page showing afterwards.
	 * showHome must have filled urls before this runs.
	 */
	public void back(boolean finish,boolean reflesh,String preUrl) {
		hideSoftInput();
		for(int i = 0 ; i < urls.length ; i++){
			if(StrUtils.isNotNull(urls[i]) && preUrl.startsWith(urls_single[i])){
				return  ;
			}
		}
		
		if (!finish
				&& getSupportFragmentManager().getBackStackEntryCount() < 1) {
			if(reflesh){
				getCurrentPage().reload();
			}
		} else {
			onBackPressed();
			if(reflesh){
		      getCurrentPage().reload();
			}
		}
		Log.i("[back]end:", System.currentTimeMillis() + "");
	}

	/** The backend's URL, the app's own site. */
	public String getBaseUrl() {
		return baseUrl;
	}

	/**
	 * This is the HomeFragment or a PageFragment, whichever was last put in tabcontent.
	 */
	public BaseFragment getCurrentPage() {
		return (BaseFragment) getSupportFragmentManager().findFragmentById(android.R.id.tabcontent);
	}

	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			// Message 2 runs startup, and any other message clears the window background (showHome
			// sends 0).
			if (msg.what == 1) {
				getWindow().setBackgroundDrawableResource(R.drawable.jikeshupin);

			} else if (msg.what == 2) {
				CookieManager cookieManager = CookieManager.getInstance();
    		// The cookie stored for the backend root goes with the initial-info request.
    		String cookies = cookieManager.getCookie(baseUrl+"/");
    		if(!BUSystem.busiSystem.getVersion().isInitialInfo()){
					BUSystem.busiSystem.getVersion().getInitialInfo(cookies,
							MainActivityNew.this,
							baseUrl+ "/adaptor/initializeAppAndroid.shtml",this, new BUCallback() {

								 @Override
								public void handleResult(BUBase busiObj, BUError error) {
									// On a nonzero error code, the info is marked as not loaded, a
									// toast is shown and the activity closes 2000 ms later.
									if (error.getCode() != 0) {
										BUSystem.busiSystem.getVersion().setIsInitialInfo(false);
										ToastHelper.toast("请稍后重试");
										getWindow().getDecorView().postDelayed(
												new Runnable(){
													@Override
													public void run() {
														finish();
													}
												}
											, 2000);
										return;
									} else {
										BUSystem.busiSystem.getVersion().setIsInitialInfo(true);
									}
									boolean bToInit = true;
									// When an update is required, showHome is deferred;
									// onActivityResult resumes it if UpdateActivity is cancelled.
									if (BUSystem.busiSystem.getVersion().isUpdate(true)) {
										Intent intent = new Intent(MainActivityNew.this,
							                    UpdateActivity.class);
							            intent.putExtra("updateType", "00");
							            startActivityForResult(intent, 9);
										bToInit = false;
									}
									if (bToInit) {
										showHome();
									}
								 }
							 });
    		} else {
    			showHome();
    		}
			}else{
				getWindow().setBackgroundDrawable(null);

			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_page);
		// The splash background stays until showHome's message 0 clears it.
		getWindow().setBackgroundDrawableResource(R.drawable.jikeshupin);
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		// Orientation is locked to the longer side at launch; a square display gets landscape.
		if (display.getHeight() > display.getWidth()) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}

		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		baseUrl = (String) getIntent().getStringExtra(
				"bundle_webview_url");
		if(StringUtil.isEmptyOrNull(baseUrl)){
			// The fallback comes from the web_url resource array, picked by App.VERSION.
			baseUrl = getResources().getStringArray(R.array.web_url)[App.VERSION];
		}
		super.showTitleBar(View.GONE);
		CookieSyncManager.createInstance(this); 
			handler.sendEmptyMessageDelayed(2, 1000);
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removing pending messages keeps delayed startup and background changes from touching a
		// destroyed activity.
		handler.removeCallbacksAndMessages(null);
	}

	private void showHome() {
		handler.sendEmptyMessageDelayed(0, 1000);
		hideSoftInput();
		if (null == urls
				|| 0 == urls.length) {
			urls = BUSystem.busiSystem.getVersion().getUrls();
			urls_single = new String[urls.length];
			for(int i = 0 ;i < urls.length ; i++){
				if(StrUtils.isNotNull(urls[i])){
					urls_single[i] = urls[i].split("[?]")[0];
				}
			}
		}
		if (null == mTitles
				|| 0 == mTitles.length) {
			mTitles = BUSystem.busiSystem.getVersion().getTitles();
		}
		Map<String, List<String>> headers  = BUSystem.busiSystem.getVersion().getHeaders();
		// Set-Cookie values from the init response are stored for baseUrl so the web pages send
		// them.
		if(headers != null && headers.size() > 0){
			List<String> cookie = headers.get("Set-Cookie");
			if(cookie != null){
				for(String c : cookie){	
					setCookies(baseUrl, c);
				}
			}
		}
		// gotype chooses the start: "login" shows the login page with no back-stack entry, "main"
		// opens tab mainindex, and any other value shows nothing.
		if ("login".equals(BUSystem.busiSystem.getVersion().getGotype())) {
			switchPage(BUSystem.busiSystem.getVersion().getLoginPage(), null, true,false);
		} else if ("main".equals(BUSystem.busiSystem.getVersion().getGotype())) {
			switchHomeTab(BUSystem.busiSystem.getVersion().getMainindex(), false,false);
		}
	}

	private void switchHomeTab(int tabIndex, boolean reload,boolean reloadAll) {
		hideSoftInput();
		if (null == homeFrg) {
			// The home fragment is created once with start index 0 and reused afterwards.
			homeFrg = HomeFragment.newInstance(urls, mTitles, 0,activityCallback);
		}
		if(reloadAll){
			homeFrg.waitForReload();
		}
		// When another page is showing, home replaces it, and clearStack then drops every other
		// fragment.
		final boolean bNew = homeFrg != getCurrentPage();
		if (bNew) {
			setShowContent(android.R.id.tabcontent, homeFrg, false, false,0);
			// switchTab needs the home page's tabs, so the page is put up before it.
			getSupportFragmentManager().executePendingTransactions();
		}
		homeFrg.switchTab(tabIndex, reload);
		if (bNew) {
			clearStack();
		}
	}

	private void clearStack() {
		// Cached pages and attached fragments that are neither home nor its tabs are removed;
		// while homeFrg is null nothing is removed.
		Iterator<Map.Entry<String, Fragment>> ite = stack.entrySet().iterator();
		while (ite.hasNext()) {
			Map.Entry<String, Fragment> next = ite.next();
			if (null != homeFrg && !homeFrg.isTab(next.getValue())) {
				ite.remove();
			}
		}
		final FragmentManager manager = getSupportFragmentManager();
		FragmentTransaction mTransaction = manager.beginTransaction();
		List<Fragment> frgs = manager.getFragments();
		if (null != mTransaction && null != frgs && frgs.size() > 0) {
			for (Fragment frg : frgs) {
				if (null != frg && null != homeFrg && !homeFrg.isTab(frg)) {
					mTransaction.remove(frg);
				}
			}
		}
		mTransaction.commitAllowingStateLoss();
	}
	 
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			// The back key is always consumed: with App.VERSION 0 it closes the activity and kills
			// the process, otherwise it does nothing here.
			if(App.VERSION == 0){
				finish();
				android.os.Process.killProcess(android.os.Process.myPid());
			}
			return true;
		} else
			return super.onKeyDown(keyCode, event);
	}

	public void switchPage(final String url, final Title title, final boolean isClearBack, final boolean isAddToBack) {
		switchPage(url, title, isClearBack, isAddToBack,0);
	}
	
	public void switchPage(String url, final Title title, final boolean isClearBack, final boolean isAddToBack,int maxBack) {
		hideSoftInput();
		boolean loadflag = false ;
		Log.e("switchPage",url+"1234567");
		// The marker clears cached pages, is stripped from the URL and forces a reload of all tab
		// pages if the URL matches a tab.
		if(url.contains("clientpagetab=refresh")){
			clearStack() ;
			url = url.replace("clientpagetab=refresh", "");
			loadflag = true ;
		}
		for(int i = 0 ; i < urls.length ; i++){
			 if(url.contains("pageCache=true")){
					loadflag = true ;
				}
			if(StrUtils.isNotNull(urls[i]) && url.startsWith(urls_single[i]) && !loadflag){
				Log.e("switchPage",url+"2221234567");
				switchHomeTab(i, false,false);
				return  ;
			}if(StrUtils.isNotNull(urls[i]) && url.startsWith(urls_single[i]) && loadflag){
				Log.e("switchPage",url+"2221234567");
				switchHomeTab(i, false,true);
				return  ;
			}
		}
		// Keys always contain "?": "a.shtml" becomes "a.shtml?", "a.shtml?" stays as it is, and
		// "a.shtml?x=1" becomes "a.shtml?x=1&".
		String key = url;
		if(!key.contains("?")){
			key += "?";
		}
		if(!key.contains("&") && key.endsWith("?")){
		}else{
			key += "&";
		}
		
		if(stack.containsKey(key)){
			PageFragment frg = (PageFragment) stack.get(key); 
			
			setShowContent(android.R.id.tabcontent, frg, isAddToBack, isClearBack,maxBack);
		}else{
			// New pages load the normalized key, and only URLs containing "refresh=" are cached
			// for reuse.
			PageFragment frg = PageFragment.newInstance(key, title, activityCallback);
			if(url.contains("refresh=")){
				stack.put(key, frg);
				
				String sRemoveItem = ListUtils.addToList(stackSortList, key, PAGE_STACK_COUNT );
				if(StrUtils.isNotNull(sRemoveItem)){
					stack.remove(sRemoveItem);
				}
				} 
			setShowContent(android.R.id.tabcontent, frg, isAddToBack, isClearBack,maxBack);
		}
	}

	@Override
	public void setShowContent(final int contentId, final Fragment fragment, final boolean isAddToBack,
			final Bundle args, final boolean isClearBack,int maxBack) {
		// isAddToBack hides the current page and shows or adds the target; only a fresh add gets a
		// back-stack entry. Otherwise the current page is removed, the target is shown or added,
		// and every back-stack entry is popped.
		if (null != args) {
			fragment.setArguments(args);
		}
		final FragmentManager manager = getSupportFragmentManager();
		  FragmentTransaction mTransaction = manager.beginTransaction();
		if(first){
			first = false ;
		}else{
			mTransaction.setCustomAnimations(R.anim.enter_righttoleft,
					R.anim.out_righttoleft, R.anim.enter_lefttoright,
					R.anim.out_lefttoright);
		}
		
		if (isAddToBack) {
			if (fragment.isAdded()) {
				mTransaction.hide(getCurrentPage()).show(fragment);
			} else {
				Fragment frg = getCurrentPage();
				if(frg != null){
					mTransaction.hide(getCurrentPage());
				}
				mTransaction.add(contentId, fragment);
				mTransaction.addToBackStack(null);
			}
		} else {
			final Fragment frg = getCurrentPage();
			if (frg != null) {
				mTransaction.remove(frg);
			}
			
			if (fragment.isAdded()) {
				mTransaction.show(fragment);
			} else {
				mTransaction.add(contentId, fragment);
			}
			 // Each popBackStack call queues one pop, so number calls empty the whole back stack.
			 int  number = manager.getBackStackEntryCount();
	        if(number > 0 ){
	        	for(int i = 0 ;i < number ; i++){
	        		manager.popBackStack();
	        	}
	        }
			urlVisitList.clear();
		}
	   mTransaction.commitAllowingStateLoss();
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		Log.i("[gotoPage]setContent:", System.currentTimeMillis() + "");
	}
  @Override
protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	// The share SDK sees every result before the update handling.
	UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
	// Cancelling UpdateActivity continues startup; any other result stops it.
	if(9 == requestCode) { 
		if(resultCode == RESULT_CANCELED) {
			showHome();
		}
	}
	super.onActivityResult(requestCode, resultCode, data);
}

@Override
public void onRequestPermissionsResult(int requestCode,
                                       @NonNull String[] permissions, @NonNull int[] grantResults) {
    switch (requestCode) {
        case 0: {
            // If request is cancelled, the result arrays are empty.
            if (grantResults.length <= 0
                    || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                return;
            }
        }
        break;
    }
}
}
