/*
 * Keeps one shared loading dialog in a static field that shows a spinning arrow image, reusing it
 * when the caller's context has the same hash code as the held dialog's and otherwise closing it
 * and building a new one. Messages are ignored because setMessage does nothing. onCreate builds
 * the views and starts an endless rotation of the arrow, and dismiss stops that rotation before
 * closing.
 */
package com.pelvobex.clientlib.peripheral;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import com.sybeza.mobileappshell.R;

public class MyLoadingDialog2 extends ProgressDialog {

	/**
	 * Shared dialog used by the static calls; set to null by Dismiss().
	 */
	protected static MyLoadingDialog2 sMyLoadingDialog = null;

	/**
	 * 需要显示的图片
	 */
	protected ImageView arrowImageView,logoImageView;
	protected RotateAnimation ra;

	public MyLoadingDialog2(Context context) {
		super(context);

		if(context instanceof Activity){
			this.setOwnerActivity((Activity)context);
		}
	}

	public MyLoadingDialog2(Context context, int theme) {
		super(context, theme);

		if(context instanceof Activity){
			this.setOwnerActivity((Activity)context);
		}
	}

	/**
	 * 显示进度条
	 * 
	 * @param ctx
	 * @param message 　提示消息
	 * @return
	 */
	public static MyLoadingDialog2 Show(Context ctx, CharSequence message) {
		return Show(ctx, message, null);
	}

	/**
	 * 显示进度条
	 * 
	 * @param ctx
	 * @param message 提示消息
	 * @param cancelListener 　取消事件监听器
	 * @return
	 */
	public static MyLoadingDialog2 Show(Context ctx, CharSequence message,
			DialogInterface.OnCancelListener cancelListener) {
		
		// 如果是相同的对话框
		if (sMyLoadingDialog != null && sMyLoadingDialog.getContext() != null && sMyLoadingDialog.getContext().hashCode() == ctx.hashCode()) {
			// 如果处于显示或者取消状态
			if (sMyLoadingDialog.arrowImageView != null) {
				// If the arrow is hidden, it is shown again and the logo is hidden and its image
				// cleared.
				if (sMyLoadingDialog.arrowImageView.getVisibility() == View.GONE) {
					sMyLoadingDialog.arrowImageView.setVisibility(View.VISIBLE);
					sMyLoadingDialog.logoImageView.setVisibility(View.GONE);
					sMyLoadingDialog.logoImageView
							.setImageResource(0);
				}
			}

			sMyLoadingDialog.setMessage(message);
			// Cancelable only when a listener is given.
			sMyLoadingDialog.setCancelable(cancelListener == null ? false : true);

			sMyLoadingDialog.setOnCancelListener(cancelListener);
			if (!sMyLoadingDialog.isShowing()) {
				sMyLoadingDialog.show();
			}

		} else {
			// 如果对话框已经存在就取消
			Dismiss();

			sMyLoadingDialog = new MyLoadingDialog2(ctx, R.style.MyLoadingDialogStyle);
			sMyLoadingDialog.setIndeterminate(false);
			sMyLoadingDialog.setCancelable(cancelListener == null ? false
					: true);
			sMyLoadingDialog.setOnCancelListener(cancelListener);
			sMyLoadingDialog.show();
		}

		return sMyLoadingDialog;
	}

	/**
     * Close the Dialog
     */
    public static void Dismiss() {
		if (sMyLoadingDialog != null) {
			if (sMyLoadingDialog.isShowing()) {
				sMyLoadingDialog.dismiss();
			}
		}
		// Cleared even when nothing was showing, so the next Show always builds a new dialog.
		sMyLoadingDialog = null;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.progress_dialog3);
		this.setCanceledOnTouchOutside(false);

		arrowImageView = findViewById(R.id.arrowImage);
		logoImageView = findViewById(R.id.logoImage);
		
		// 旋转动画 
		ra = new RotateAnimation(0f, -359f, RotateAnimation.RELATIVE_TO_SELF, 0.5f,RotateAnimation.RELATIVE_TO_SELF, 0.5f); 
		// Each turn rotates 0 to -359 degrees, counterclockwise about the image's own centre
		// (pivots 0.5, 0.5), and lasts 1000 ms.
		ra.setDuration(1000);// 设置动画时间 
		
		ra.setRepeatMode(Animation.RESTART);
		// Restarts from 0 after every turn and never ends on its own; dismiss clears it.
		ra.setRepeatCount(Animation.INFINITE);
		
		ra.setFillAfter(false);//true这句代表保持动画结束的状态
		
		arrowImageView.setAnimation(ra);
		ra.startNow();
	}

	@Override
	public void dismiss() {
		this.setOnCancelListener(null);
		// Stops the endless rotation; arrowImageView is assigned in onCreate.
		arrowImageView.clearAnimation();
		super.dismiss();
		
	}

	/**
	 * Empty, so messages passed to Show never appear.
	 */
	@Override
	public void setMessage(CharSequence message) {
		
	}

	// 操作成功时
	public void successfulDismiss(String msg) {
	}

	// 操作失败时
	public void failedDismiss(String msg) {
	}

}
