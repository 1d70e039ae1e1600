/*
 * Shows a start screen that either lets the user choose a web address or skips straight to the
 * home activity, depending on App.VERSION. When the version is 0 or 6, the URL field is filled
 * with the saved "jumpurl" preference. If nothing is saved, it falls back to the web_url array
 * entry for that version. The options menu can fill the field from that array, Enter saves the
 * address and opens homeClass, and the cache button wipes cached and stored data. Any other
 * version opens homeClass at once with the array URL and closes this screen.
 */
package com.sybeza.mobileappshell;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import com.pelvobex.SYDReader.IdentityCardZ;
import com.pelvobex.clientlib.model.BUSyscache;
import com.pelvobex.clientlib.model.BUSystem;
import com.pelvobex.clientlib.peripheral.StrUtils;
import com.pelvobex.nfc.SYDnfcReaderHelper;
import com.sybeza.mobileappshell.model.BundleKey;
import com.sybeza.mobileappshell.util.DataCleanManager;

import scan.idcard.reg.PreferencesBCR;

/**
 * 简单移动APP样例
 *
 */
public class WelcomeJumpurl extends BaseActivity implements View.OnClickListener {

	private EditText editUrl;

	private EditText editUrl_test;
	/**
	 * Activity that every launch from this screen opens; it is public, static and not final, so
	 * other code may change it before this activity starts.
	 */
	public static Class<? extends Activity> homeClass = MainActivityNew.class;
	
	private boolean Releaseflag=false;
	
	
	private EditText etIp;
	private EditText etPort;//****测试产品 那个端口****
	
	private IdentityCardZ minfo;
	
	SYDnfcReaderHelper mIdUtil=null;//身份证获取的类

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		PreferencesBCR.getUserInfo(getApplicationContext());
		// Address last saved by onLoginClick; an empty string when none has been saved yet.
		String url = BUSyscache.getPreferences(this).getString("jumpurl", "");
		if(App.VERSION==0 || (6==App.VERSION)){
			//只有线上地址url测试版才需要显示输入URL的界面
			Releaseflag = true;
			// Falls back to the web_url entry at index App.VERSION, so the array needs at least
			// VERSION+1 entries, e.g. seven for version 6.
			if(StrUtils.isNull(url)) url = getResources().getStringArray(R.array.web_url)[App.VERSION];
			setContentView(R.layout.welcome_jumpurl);//根据输入URL显示界面
			super.setTitle("WEB-APP神器");//改变title
			super.setTitleColor(getResources().getColor(R.color.black));//改变字体颜色
			
			editUrl = findViewById(R.id.edit_url);
			editUrl.setText(url);
			editUrl.clearFocus();
			
			findViewById(R.id.btn_jump).setOnClickListener(this);//进入按钮
			findViewById(R.id.btn_clear_cache).setOnClickListener(this);//清除缓存按钮
			
		}else{
			// Other builds ignore any saved address and always use the array entry for their
			// version.
			url = getResources().getStringArray(R.array.web_url)[App.VERSION];
			Intent intent = new Intent(this, homeClass);
			intent.putExtra(BundleKey.TAG_BUNDLE_WEBVIEW_URL, url);
			startActivity(intent);
			// Finishing removes this screen from the back stack, so Back from the home activity
			// does not return here.
			finish();
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	// 创建菜单
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		String[] sarr = getResources().getStringArray(R.array.web_url);
		// Item ids start at 2 and rise by one per array entry; onOptionsItemSelected reads only
		// the title, so the ids just need to differ.
		int i=2;
		for(String sa:sarr){
			menu.add(Menu.FIRST, i++, Menu.NONE, sa);
		}
		
		
		return true;// 注意创建菜单必须返回true
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
		item.getItemId();
		// Copies the chosen array entry into the field without navigating; the user still presses
		// Enter to go.
		editUrl.setText(item.getTitle().toString());
		return true;
	}

	public void onTestUrl(View v) {
		String url = editUrl.getText().toString();
		// 此界面没有测试地址输入框时, 测试地址为空
		String sUrl_test=editUrl_test == null ? "" : editUrl_test.getText().toString();
		Intent intent = new Intent(this, homeClass);
		intent.putExtra(BundleKey.TAG_BUNDLE_WEBVIEW_URL, url);//正式产品线上地址
		intent.putExtra(BundleKey.TAG_BUNDLE_WEBVIEW_URL_TEST, sUrl_test);//测试产品云服务器地址
		// The flag is sent as the string "true", not a boolean extra, so the receiver must read it
		// as a string.
		intent.putExtra(BundleKey.TAG_BUNDLE_WEBVIEW_URL_TESTFLAG, "true");
		startActivity(intent);
	}
	
	
	public void onLoginClick(View v){
		String url = editUrl.getText().toString();
		// A changed address resets isAutoOnLine to false; this comparison must run before the new
		// address is written below, or it would always match.
		if(!url.equals(BUSyscache.getPreferences(this).getString("jumpurl", ""))){
			BUSyscache.getPreferences(this).edit().putBoolean("isAutoOnLine", false).commit();
		}
		SharedPreferences.Editor edit = BUSyscache.getPreferences(this).edit();
		edit.putString("jumpurl", url);
		// commit writes synchronously, so the address is stored before the home activity starts
		// reading preferences.
		edit.commit();
		Intent intent = new Intent(this, homeClass);
		intent.putExtra(BundleKey.TAG_BUNDLE_WEBVIEW_URL, url);
		startActivity(intent);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	
	@Override
	public void onClick(View v) {
		hideSoftInput();
		if(R.id.btn_jump == v.getId()){//进入按钮
			onLoginClick(v);
		}else if(R.id.btn_clear_cache == v.getId()){//清除缓存按钮
			// The resource cache is cleared first, then all app data; no navigation follows, so
			// the user stays on this screen.
			BUSystem.busiSystem.getCache().clearResCache();
			DataCleanManager.cleanApplicationData(getApplicationContext());
			//同时清除用户名和密码寄存
			BUSystem.busiSystem.clearAccountPwd();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
