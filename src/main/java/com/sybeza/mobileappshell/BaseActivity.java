/*
 * Base for the app's fragment-hosting screens: it locks the window to portrait, requests a custom
 * title feature and, after subclass setup, fills that title area with the shared title bar layout.
 * Subclasses put their setup in onBaseCreate and initViews instead of onCreate, so their
 * setContentView runs after the title feature is requested, as Android requires. The title helpers
 * find the header views by id and swap between the stock title text and one custom view at child
 * index 1 of the header container. setShowContent adds fragments into a container and either
 * pushes them onto the back stack or clears it, and onReturnBack walks that stack before
 * finishing.
 */
package com.sybeza.mobileappshell;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.pelvobex.clientlib.model.BUSystem;
import com.pelvobex.clientlib.peripheral.ConfirmDialog;
import com.pelvobex.clientlib.peripheral.StrUtils;

public abstract class BaseActivity extends FragmentActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        this.setTheme(R.style.ActivityTheme);
		// The custom title feature has to be requested before any content is set, so this call
		// stays ahead of onBaseCreate, where subclasses call setContentView.
		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);		// 使用自定义标题栏
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);	//  窗口竖屏显示

		// onBaseCreate runs before initViews, so views set up in the first hook can be looked up
		// in the second.
		onBaseCreate(savedInstanceState);
		initViews();
	}

	/** 子类重写方法：请继承BaseActivity，并重写此方法替代onCreate。 */
	protected void onBaseCreate(android.os.Bundle savedInstanceState) {
		return;
	}

	protected void initViews() {
		// 子类重写此方法执行初始化
	}

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		// Fills the title area requested in onCreate with the shared title layout; it must follow
		// super.setContentView.
		setTitleBar();

	}

	protected void setTitleBar() {
		this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.common_titlebar);
	}

	/**
	 * With isCommonTitle false the layout is set, but this class puts no layout into the requested
	 * custom title area.
	 */
	public void setContentView(int layoutResID, boolean isCommonTitle) {
		super.setContentView(layoutResID);
		if (isCommonTitle) {
			setTitleBar();
		}
	}

	public Button getLeftTitleButton() {
		return this.findViewById(R.id.btn_common_back);
	}

	public Button getRightTitleButton() {
		return this.findViewById(R.id.btn_common_help);
	}

	public TextView getTitleTextView() {
		TextView textView = (TextView) this
				.findViewById(R.id.tv_common_header_title);
		return textView;
	}

	@Override
	public void setTitle(int resId) {
		// A second child of the title text's parent is treated as a custom view: it is removed and
		// the text is shown again before the new title is set. Nothing happens when the title bar
		// is absent.
		TextView TV = this.findViewById(R.id.tv_common_header_title);
		if (TV != null) {
			ViewGroup parent = (ViewGroup) TV.getParent();
			if (parent.getChildCount() > 1) {
				// 当前有自定义普通View
				TV.setVisibility(View.VISIBLE);
				parent.removeViewAt(1);
			}
			TV.setText(resId);
		}
	}

	@Override
	public void setTitle(CharSequence text) {
		TextView TV = this.findViewById(R.id.tv_common_header_title);
		if (TV != null) {
			ViewGroup parent = (ViewGroup) TV.getParent();
			if (parent.getChildCount() > 1) {
				// 当前有自定义普通View
				TV.setVisibility(View.VISIBLE);
				parent.removeViewAt(1);
			}
			TV.setText(text);
		}
	}

	@Override
	public void setTitleColor(int textColor) {
		TextView TV = this.findViewById(R.id.tv_common_header_title);
		if (TV != null) {
			TV.setTextColor(textColor);
		}
	}

	/**
	 * Changes the visibility of the titlebar's parent rather than the titlebar itself, so the
	 * whole title area is shown or hidden.
	 */
	public void showTitleBar(int visibility) {
		View header = findViewById(R.id.titlebar);
		if (header != null) {
			View parent = (View) header.getParent();
			parent.setVisibility(visibility);
		}
	}

	/**
	 * Index 0 holds the stock title and index 1 holds at most one custom view. Null removes any
	 * custom view and shows the stock title again; a non-null view replaces the old one, hides
	 * index 0 and fills the container, centered. The container must exist, or this throws.
	 */
	public void setCustomTitleView(View customView) {
		FrameLayout frameLay = findViewById(R.id.fl_common_header_container);
		if (frameLay.getChildCount() > 1)
			frameLay.removeViewAt(1);

		if (customView == null) {
			frameLay.getChildAt(0).setVisibility(View.VISIBLE);
		} else {
			frameLay.getChildAt(0).setVisibility(View.GONE);

			FrameLayout.LayoutParams lay = new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER);
			frameLay.addView(customView, lay);
		}
	}

	public View getCustomTitleView() {
		FrameLayout frameLay = findViewById(R.id.fl_common_header_container);
		// Returns null when only the stock title is present.
		return (frameLay.getChildCount() == 1) ? null : frameLay.getChildAt(1);
	}

	/**
	 * With, say, two back stack entries this pops one through onBackPressed; with none it finishes
	 * the activity.
	 */
	public void onReturnBack(View view) {
		FragmentManager fm = getSupportFragmentManager();
		int number = fm.getBackStackEntryCount();
		if (number > 0) {
			onBackPressed();
		} else
			finish();
	}

	public void onGoHome(View view) {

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
		// Removes this activity from BUSystem.busiSystem's observers before the activity is torn
		// down.
		BUSystem.busiSystem.removeObserver(this);
		super.onDestroy();
	}

	public void hideSoftInput() {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// The keyboard is hidden through the focused view's window token; with no focused view
		// nothing happens.
		View view = this.getCurrentFocus();
		if (null != view) {
			imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.RESULT_UNCHANGED_SHOWN);
		}
	}

	/**
	 * Same as the overload below, with no arguments bundle.
	 */
	public void setShowContent(int layId, Fragment fragment, boolean isAddToBack, boolean isRemoveFragmentStack, int depthNum) {
		setShowContent(layId, fragment, isAddToBack, null, isRemoveFragmentStack, depthNum);
	}
	
	public void setShowContent(int layId, Fragment fragment, boolean isAddToBack, Bundle bundle, boolean isRemoveFragmentStack, int depthNum) {
		if (bundle != null) {
			// 设置传向新Fragment的参数，可能为null
			fragment.setArguments(bundle);
		}
		
		FragmentManager fm = getSupportFragmentManager();
		
		FragmentTransaction mTransaction = fm.beginTransaction();
		// Adds rather than replaces, so fragments already in layId stay underneath the new one.
		mTransaction.add(layId, fragment);
		if (isAddToBack) {
			// 添加到返回堆栈
			mTransaction.addToBackStack(null);
		} else {
			// 不添加到堆栈则除去堆栈
			int number = fm.getBackStackEntryCount();
			// Each popBackStack call queues one pop. With 3 entries, three pops are queued ahead
			// of this add's commit, so the new fragment is left with an empty back stack.
			if (number > 0) {
				for (int i = 0; i < number; i++) {
					fm.popBackStack();
				}
			}
		}
		// commitAllowingStateLoss lets this run even after the activity state is saved, at the
		// cost of the transaction being lost if that state is restored.
		mTransaction.commitAllowingStateLoss();

		// Keeps the soft keyboard hidden after the content changes.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
	}

	public void showDialogMsg(Intent intent) {
		String errorDesc = intent.getStringExtra("bundle_key_start_activity_msg");
		// The extra is removed once read, so handling the same intent again shows no second
		// dialog.
		intent.removeExtra("bundle_key_start_activity_msg");
		if (StrUtils.isNotNull(errorDesc)) {
			ConfirmDialog.showConfirmDlg(BaseActivity.this, errorDesc, R.string.ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
		}
	}

}
