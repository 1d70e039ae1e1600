/*
 * Provides the update prompt dialog: a title, a message, three buttons, a close icon and a
 * progress row. UpdateActivity sets the text and listeners, then switches parts on or off as the
 * update moves from prompt to download. The dialog is its own click listener and passes each click
 * to the listener registered for that view. Neither the back key nor a touch outside the dialog
 * can dismiss it, so it only closes when a listener or the activity dismisses it.
 */
package com.sybeza.mobileappshell.update;

import android.app.Dialog;
import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sybeza.mobileappshell.R;

import scan.idcard.reg.DeviceUtils;

public class UpdateDialog extends Dialog implements android.view.View.OnClickListener {
	
	private TextView mTvTitle;
	private TextView mTvContent;
	
	private LinearLayout mLinUpdateControl;
	private Button mBtnCancel;
	private Button mBtnOk;
	private Button mBtnLater;
	private LinearLayout mLinUdatePercentControl;
	private ImageView closeImageView;
	
	/**
	 * Each listener stays null until its setter is called; a click on a view without a listener is
	 * ignored.
	 */
	private android.view.View.OnClickListener mNegativeListener;
	private android.view.View.OnClickListener mPositiveListener;
	private android.view.View.OnClickListener mLaterListener;
	private android.view.View.OnClickListener mCloseListener;
	
	public UpdateDialog(Context context) {
		super(context, R.style.transparent_dialog);
		// The title feature is removed before setContentView, as Android requires window features
		// to be requested before content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_update_new);
		// Together with the back-key handling below, this keeps the dialog open until code
		// dismisses it.
		setCanceledOnTouchOutside(false);
		initViews();
	}
	
	private void initViews() {
		mTvTitle = findViewById(R.id.tv_title);
		mTvContent = findViewById(R.id.tv_content);
		mBtnCancel = findViewById(R.id.btn_cancel);
		mBtnCancel.setOnClickListener(this);
		mBtnOk = findViewById(R.id.btn_ok);
		mBtnOk.setOnClickListener(this);
		mBtnLater = findViewById(R.id.btn_later);
		mBtnLater.setOnClickListener(this);
		mLinUpdateControl = findViewById(R.id.lin_dialog_update_control);
		mLinUdatePercentControl = findViewById(R.id.lin_dialog_update_percent_control);
		closeImageView = findViewById(R.id.close_imageview);
		closeImageView.setOnClickListener(this);
	}
	
	public void setTitle(String titleStr) {
		mTvTitle.setText(titleStr);
	}
	
	public void setMessage(String msgStr) {
		mTvContent.setText(msgStr);
	}
	
	/**
	 * Sets only the label and the listener; visibility is changed by the separate hide methods.
	 */
	public void setNegativeButton(String negativeStr, android.view.View.OnClickListener negativeListener) {
		mBtnCancel.setText(negativeStr);
		mNegativeListener = negativeListener;
	}
	
	/**
	 * Hides the whole row at once rather than single buttons, and there is no method to show it
	 * again.
	 */
	public void setNegativeAndLaterBtnHide() {
		mLinUpdateControl.setVisibility(View.GONE);
	}
	
	public void setPercentControlShow() {
		mLinUdatePercentControl.setVisibility(View.VISIBLE);
	}
	
	public void setPositiveBtnHide() {
		mBtnOk.setVisibility(View.GONE);
	}
	
	public void setPositiveButton(String positiveStr, android.view.View.OnClickListener positiveListener) {
		mBtnOk.setText(positiveStr);
		mPositiveListener = positiveListener;
	}
	
	public void setLaterButton(String positiveStr, android.view.View.OnClickListener positiveListener) {
		mBtnLater.setText(positiveStr);
		mLaterListener = positiveListener;
	}
	
	public void setCloseListener(android.view.View.OnClickListener mCloseListener) {
		this.mCloseListener = mCloseListener;
	}
	
	public void hideCloseImageview() {
		closeImageView.setVisibility(View.GONE);
	}

	/**
	 * Matches the clicked view by identity against the stored widgets.
	 */
	@Override
	public void onClick(View v) {
		if (v == mBtnCancel) {
			if (mNegativeListener != null) {
				mNegativeListener.onClick(v);
			}
		} else if (v == mBtnOk) {
			if (mPositiveListener != null) {
				mPositiveListener.onClick(v);
			}
		} else if(v == mBtnLater) {
			if(mLaterListener != null) {
				mLaterListener.onClick(v);
			}
		} else if (v == closeImageView) {
			if (mCloseListener != null) {
				mCloseListener.onClick(v);
			}
		}
	}
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) { 
    	
        // Consumes the back key so it cannot dismiss the dialog during a forced update or a
        // download.
        if(keyCode == KeyEvent.KEYCODE_BACK) {
        	return true; 
        }
        
        return super.onKeyDown(keyCode, event);
    }
	
	// 主工程内容
	public void setIconMain() {
		// 设置图标
		ImageView imageView = findViewById(R.id.icon);
		// Replaces the dialog icon when a download starts.
		imageView.setImageResource(R.drawable.jikelogo);
	}
	
	// 百分比显示
	public void setUpdatePercent(double copyLen, double fileLen) {
		// 设置百分比
		TextView titleTxt = findViewById(R.id.title_percent);
		// Long lengths from UpdateActivity widen to double, and DeviceUtils.percent formats the
		// text shown.
		String percent = DeviceUtils.percent(copyLen, fileLen);
		titleTxt.setText(percent);
	}
	
	// 设置宽度
	public void setWidth(int width) {
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// Changes the width in the window's layout parameters; UpdateActivity calls this before
		// show.
		lp.width = width;
	}
}
