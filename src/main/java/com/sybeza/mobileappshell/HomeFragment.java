/*
 * Hosts a row of tabs, each backed by its own PageFragment, and forwards page actions to the page
 * of the selected tab. newInstance packs URLs, titles, start index and callback into the
 * arguments; onCreate reads them back and setArgs builds one page per URL. onCreateView builds the
 * view once, labels the first four tab items from the global version config and selects initIndex.
 * onTabSelectionChanged then swaps the chosen page into the sub-content container. initIndex is
 * the shared record of the selected tab, used by selection, switchTab, onActivityResult and
 * getWebView.
 */
package com.sybeza.mobileappshell;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.pelvobex.clientlib.model.BUSystem;
import com.sybeza.mobileappshell.model.Tab;
import com.sybeza.mobileappshell.model.Title;
import com.sybeza.mobileappshell.model.TitleItem;
import com.sybeza.mobileappshell.util.SelectorUtil;
import com.sybeza.mobileappshell.view.MyTabWidget;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class HomeFragment extends BaseFragment
		implements Serializable, MyTabWidget.OnMyTabSelectionChanged {
	private static final long serialVersionUID = 1L;

	/**
	 * Arguments go through a Bundle so the framework can recreate the fragment with them; the
	 * callback must be Parcelable for putParcelable.
	 */
	public static HomeFragment newInstance(String[] urls, Title[] titles, int index,
			PageFragment.ActivityCallback callback) {
		Bundle bundle = new Bundle();
		bundle.putStringArray("KEY_URL", urls);
		bundle.putSerializable("KEY_TITLE", titles);
		bundle.putInt("KEY_INDEX", index);
		bundle.putParcelable("KEY_CALLBACK", callback);
		HomeFragment frg = new HomeFragment();
		frg.setArguments(bundle);

		return frg;
	}

	private View content;

	private MyTabWidget mTabs;
	/**
	 * Page i belongs to URL i and tab i, so this list's order must match the tab widget's order.
	 */
	private List<PageFragment> mCntFrgs = new ArrayList<PageFragment>();

	private int initIndex = 0;

	/**
	 * One flag per URL, true when the URL asks for page caching; selecting such a tab calls
	 * waitForReload on its page first. It stays null until setArgs runs, which
	 * onTabSelectionChanged checks.
	 */
	boolean[] reaload = null ;
	/**
	 * Pages are appended in URL order; titles must hold at least as many entries as urls and each
	 * must be a Title, or an index or cast exception is thrown.
	 */
	public void setArgs(String[] urls, Object[] titles, int index,
			PageFragment.ActivityCallback callback) {
		this.initIndex = index;
		 reaload = new boolean[urls.length];

		for (int i = 0; i < urls.length; i++) {
			// For example "list.shtml?pageCache=true" sets the flag, while "list.shtml?id=3"
			// clears it.
			if(urls[i].contains("pageCache=true")){
				reaload[i] = true ;
			}else{
				reaload[i] = false ;
			}
			PageFragment pfrg = PageFragment.newInstance(urls[i],(Title) titles[i], callback); 
			pfrg.setHomePageTab();
			mCntFrgs.add(pfrg);
		}
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		// Any exception while reading arguments is printed and swallowed, which can leave mCntFrgs
		// empty or partly filled.
		try {
			if (null != bundle) {
				
				
		Object[] obj = (Object[]) bundle.getSerializable("KEY_TITLE");
		for(int i = 0; i < obj.length; i++){
			System.out.println(obj[i]);
		}
				setArgs(bundle.getStringArray("KEY_URL"), (Object[])bundle.getSerializable("KEY_TITLE"),
						bundle.getInt("KEY_INDEX"),
						(PageFragment.ActivityCallback) bundle.getParcelable("KEY_CALLBACK"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// content survives view recreation, so inflation, tab setup and listener registration run
		// only on the first call; later calls only reselect initIndex.
		if (null == content) {
			content = inflater.inflate(R.layout.frg_tab, null);
			mTabs = content.findViewById(android.R.id.tabs);
			// With fewer than four configured tabs, the layout's own tab text and icons are left
			// as they are.
			Tab[] tabs = BUSystem.busiSystem.getVersion().getTab();
			if (null != tabs && tabs.length >= 4) {
				TextView item1 = content.findViewById(R.id.item_1);
				item1.setText(tabs[0].getName());
				Drawable drawableN1 = Drawable.createFromPath(
						tabs[0].getValueResNormal().getCacheFile());
				Drawable drawableS1 = Drawable.createFromPath(
						tabs[0].getValueResSelected().getCacheFile());
				// Height is the fixed title image size and width keeps the first tab's normal icon
				// ratio; for a size of 48 and a 96x64 icon, width is 48*96/64 = 72. Multiplying
				// before dividing keeps integer precision, and all four tabs reuse this size.
				int height = TitleItem.getTitleImagePx();
				int width = TitleItem.getTitleImagePx()
						* drawableN1.getIntrinsicWidth()
						/ drawableN1.getIntrinsicHeight();
				StateListDrawable stateListDrawable1 = SelectorUtil
						.getSelector(drawableN1, drawableS1);
				// setCompoundDrawables draws with the drawable's own bounds, so they must be set
				// here; the icon goes in the top slot, above the text.
				stateListDrawable1.setBounds(1, 1, width, height);
				item1.setCompoundDrawables(null, stateListDrawable1, null, null);

				TextView item2 = content.findViewById(R.id.item_2);
				item2.setText(tabs[1].getName());
				Drawable drawableN2 = Drawable.createFromPath(
						tabs[1].getValueResNormal().getCacheFile());
				Drawable drawableS2 = Drawable.createFromPath(
						tabs[1].getValueResSelected().getCacheFile());
				StateListDrawable stateListDrawable2 = SelectorUtil
						.getSelector(drawableN2, drawableS2);
				stateListDrawable2.setBounds(1, 1, width, height);
				item2.setCompoundDrawables(null, stateListDrawable2, null, null);

				TextView item3 = content.findViewById(R.id.item_3);
				item3.setText(tabs[2].getName());
				Drawable drawableN3 = Drawable.createFromPath(
						tabs[2].getValueResNormal().getCacheFile());
				Drawable drawableS3 = Drawable.createFromPath(
						tabs[2].getValueResSelected().getCacheFile());
				StateListDrawable stateListDrawable3 = SelectorUtil
						.getSelector(drawableN3, drawableS3);
				stateListDrawable3.setBounds(1, 1, width, height);
				item3.setCompoundDrawables(null, stateListDrawable3, null, null);

				TextView item4 = content.findViewById(R.id.item_4);
				item4.setText(tabs[3].getName());
				Drawable drawableN4 = Drawable.createFromPath(
						tabs[3].getValueResNormal().getCacheFile());
				Drawable drawableS4 = Drawable.createFromPath(
						tabs[3].getValueResSelected().getCacheFile());
				StateListDrawable stateListDrawable4 = SelectorUtil
						.getSelector(drawableN4, drawableS4);
				stateListDrawable4.setBounds(1, 1, width, height);
				item4.setCompoundDrawables(null, stateListDrawable4, null, null);
			}
			mTabs.setSelectionChangedListener(this);
		}
		mTabs.setCurrentTab(initIndex);

		return content;
	}

	@Override
	public void onTabSelectionChanged(final int tabIndex, final boolean clicked) {
		// Storing the index first keeps onActivityResult and getWebView pointed at the newly
		// selected page. commitAllowingStateLoss lets the swap run even after state was saved, at
		// the cost of losing it on restore.
		initIndex = tabIndex;
		
		if(reaload != null && reaload[initIndex]){
			mCntFrgs.get(initIndex).waitForReload();
			getFragmentManager().beginTransaction()
					.replace(R.id.subtabcontent, mCntFrgs.get(tabIndex))
					.commitAllowingStateLoss();
		}else{
			getFragmentManager().beginTransaction()
			.replace(R.id.subtabcontent, mCntFrgs.get(tabIndex))
			.commitAllowingStateLoss();
		}
		
	}

	@Override
	public void back() {
			// back, clearCache, reload, loadUrl and getCallback all act on the page of the tab the
			// widget reports as current.
			mCntFrgs.get(mTabs.getCurrentTab()).back();
	}

	@Override
	public void clearCache() {
		super.clearCache();
		mCntFrgs.get(mTabs.getCurrentTab()).clearCache();
	}

	@Override
	public void reload() {
		mCntFrgs.get(mTabs.getCurrentTab()).reload();
	}

	@Override
	public void loadUrl(final String url) {
		mCntFrgs.get(mTabs.getCurrentTab()).loadUrl(url);
	}

	@Override
	public PageFragment.PageFragmentCallback getCallback() {
		return mCntFrgs.get(mTabs.getCurrentTab()).getCallback();
	}

	/**
	 * reload marks the target page even if its tab is already selected. The widget is only told to
	 * change when the index differs; for example, with initIndex 2, switchTab(2, true) only calls
	 * waitForReload.
	 */
	public void switchTab(final int tabIndex, boolean reload) {
		if (reload) {
			mCntFrgs.get(tabIndex).waitForReload();
		}
		if (initIndex != tabIndex) {
			initIndex = tabIndex;
			mTabs.setCurrentTab(tabIndex);
		}
	}

	public void waitForReload() {
		for (PageFragment frg : mCntFrgs) {
			frg.waitForReload();
		}
	}

	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		// Results go to the page of the last selected tab.
		mCntFrgs.get(initIndex).onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * MainActivityNew uses this to keep the home page and its tab pages when it clears other
	 * fragments.
	 */
	public boolean isTab(final Fragment frg) {
		return (this == frg) || mCntFrgs.contains(frg);
	}

	@Override
	public WebView getWebView() {
		return mCntFrgs.get(initIndex).getWebView();
	}

	public List<PageFragment> getCntFrgs() {
		// The live list is returned, so changes made by callers affect which page each tab
		// forwards to.
		return mCntFrgs;
	}

}
