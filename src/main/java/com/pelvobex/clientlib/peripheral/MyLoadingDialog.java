/*
 * Keeps one shared loading dialog in a static field that callers can show with a message, switch
 * to a result image that closes itself, or close at once. Show and the result Dismiss reuse the
 * held dialog when its context has the same hash code as the caller's, and otherwise close it and
 * build a new one. The views exist only after onCreate, so messages and image ids given earlier
 * are stored in fields and applied there.
 */
package com.pelvobex.clientlib.peripheral;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sybeza.mobileappshell.R;

/**
 * @ClassName MyLoadingDialog
 * @说明:自定义加载框
 */
public class MyLoadingDialog extends ProgressDialog {
	/**
	 * Shared dialog used by every static call; set to null by Dismiss() and at the end of the
	 * result Dismiss.
	 */
	protected static MyLoadingDialog sMyLoadingDialog = null;

	/**
	 * 需要显示的信息
	 */
	protected TextView mMessageView = null;
	/**
	 * Message held here until onCreate has built mMessageView.
	 */
	protected CharSequence mMessage = null;
	/**
	 * 需要显示的图片
	 */
	protected ImageView mDismissImageView;
	/**
	 * Result image resource, 0 meaning none; a non-zero value makes onCreate show the image
	 * instead of the progress bar and close the dialog after 2500 ms.
	 */
	protected int mImageId = 0;
	/**
	 * 进度条
	 */
	protected ProgressBar mProgressBar;
	
	public MyLoadingDialog(Context context) {
		super(context);

		// The owner activity is set only for an Activity context; the delayed close checks it with
		// isFinishing.
		if(context instanceof Activity){
			this.setOwnerActivity((Activity)context);
		}
	}

	public MyLoadingDialog(Context context, int theme) {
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
	public static MyLoadingDialog Show(Context ctx, CharSequence message) {
		// With a null listener the dialog is not cancelable.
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
	public static MyLoadingDialog Show(Context ctx, CharSequence message,
			DialogInterface.OnCancelListener cancelListener) {

		// 如果是相同的对话框
		if (sMyLoadingDialog != null && sMyLoadingDialog.getContext() != null && sMyLoadingDialog.getContext().hashCode() == ctx.hashCode()) {
			// 如果处于显示或者取消状态
			if (sMyLoadingDialog.mProgressBar != null) {
				// A result image has hidden the bar, so restore the spinner and clear the image
				// before reusing the dialog for a new load.
				if (sMyLoadingDialog.mProgressBar.getVisibility() == View.GONE) {
					sMyLoadingDialog.mProgressBar.setVisibility(View.VISIBLE);
					sMyLoadingDialog.mDismissImageView
							.setVisibility(View.GONE);
					sMyLoadingDialog.mImageId = 0;
					sMyLoadingDialog.mDismissImageView
							.setImageResource(0);
				}
			}

			sMyLoadingDialog.setMessage(message);
			// Cancelable only when a listener is given, so Show(ctx, msg, null) cannot be
			// cancelled by the user.
			sMyLoadingDialog.setCancelable(cancelListener == null ? false : true);

			sMyLoadingDialog.setOnCancelListener(cancelListener);
			if (!sMyLoadingDialog.isShowing()) {
				sMyLoadingDialog.show();
			}

		} else {
			// 如果对话框已经存在就取消
			Dismiss();

			sMyLoadingDialog = new MyLoadingDialog(ctx, R.style.MyLoadingDialogStyle);
			// mMessageView is still null here, so setMessage stores the text in mMessage and
			// onCreate displays it.
			sMyLoadingDialog.setMessage(message);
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
		sMyLoadingDialog = null;
	}

	/**
	 * @Method: Dismiss
	 * @参数:@param ctx 父Context
	 * @参数：@param message 显示的消息
	 * @参数：@param drawableid 显示的图片
	 * @说明:Close the Dialog With Successful or Failed.
	 */
	public static void Dismiss(Context ctx,String message ,int drawableId){
		// 如果是相同的对话框
		if (sMyLoadingDialog != null && sMyLoadingDialog.getContext() != null && sMyLoadingDialog.getContext().hashCode() == ctx.hashCode()) {
			// A dialog that is not showing may never have run onCreate, so it is shown first to
			// build the views that dismiss(message, id) changes.
			if (sMyLoadingDialog.isShowing()) {
				sMyLoadingDialog.dismiss(message,drawableId);
			}else{
				sMyLoadingDialog.show();
				sMyLoadingDialog.dismiss(message,drawableId);	
			}
		} else {
			// 如果对话框已经存在就关闭
			Dismiss();

			sMyLoadingDialog = new MyLoadingDialog(ctx, R.style.MyLoadingDialogStyle);
			sMyLoadingDialog.setMessage(message);
			sMyLoadingDialog.setIndeterminate(false);
			sMyLoadingDialog.setCancelable(false);
			sMyLoadingDialog.setOnCancelListener(null);
			// The new dialog's onCreate sees this id, shows the image and closes itself after 2500
			// ms.
			sMyLoadingDialog.mImageId = drawableId;
			sMyLoadingDialog.show();
		}
		// Cleared in both branches, so the next Show builds a new dialog instead of reusing one
		// that is about to close.
		sMyLoadingDialog = null;
		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.progress_dialog2);

		this.setCanceledOnTouchOutside(false);

		mProgressBar = findViewById(android.R.id.progress);
		mDismissImageView = findViewById(R.id.dismissimage);

		mMessageView = findViewById(R.id.message);

		if (mMessage != null) {
			mMessageView.setText(mMessage);
		}
		// A result image was set before the views existed.
		if (mImageId != 0) {
			mProgressBar.setVisibility(View.GONE);
			mDismissImageView.setVisibility(View.VISIBLE);
			mDismissImageView.setImageResource(mImageId);

			mProgressBar.postDelayed(new Runnable() {

				@Override
				public void run() {

					// When an owner activity exists, the dialog is closed only if that activity is
					// not finishing.
					if (getOwnerActivity() != null) {
						if (!getOwnerActivity().isFinishing()) {
							MyLoadingDialog.this.dismiss();
						}
					} else {
						MyLoadingDialog.this.dismiss();
					}
				}
			}, 2500L);
		}
	}

	@Override
	public void dismiss() {
		this.setOnCancelListener(null);
		// Reset so that no stale result image remains pending on this instance.
		mImageId = 0;
		super.dismiss();
	}

	@Override
	public void setMessage(CharSequence message) {
		// Before onCreate the view is null, so the text is kept for onCreate to apply.
		if (mMessageView != null) {
			mMessageView.setText(message);
		} else {
			mMessage = message;
		}
	}

	public void dismiss(String msg, int drawable_id) {
		
		setMessage(msg);

		// The views are not built yet, so the id is stored and onCreate shows it and schedules the
		// close.
		if (mProgressBar != null) {
			mProgressBar.setVisibility(View.GONE);
			mDismissImageView.setVisibility(View.VISIBLE);
			mDismissImageView.setImageResource(drawable_id);
			mProgressBar.postDelayed(new Runnable() {

				@Override
				public void run() {

					if (getOwnerActivity() != null) {
						if (!getOwnerActivity().isFinishing()) {
							MyLoadingDialog.this.dismiss();
						}
					} else {
						MyLoadingDialog.this.dismiss();
					}
				}
			}, 2500L);
		} else {
			mImageId = drawable_id;
		}

	}

	// 操作成功时
	public void successfulDismiss(String msg) {
	}

	// 操作失败时
	public void failedDismiss(String msg) {
	}
}
