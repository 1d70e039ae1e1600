package com.umeng.socialize;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.ShareBoardConfig;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

/**
 * Stand-in for the social-share SDK (a share service is not rebuilt here). open() shows a board
 * of the display list and reports the chosen platform; share() hands the content to the
 * platform's app when the package manager has it, through UMShareAPI.
 */
public class ShareAction {
	private static final int[] COLORS = {0xFF1AAD19, 0xFF2E7D32, 0xFF12B7F5, 0xFF3296FA, 0xFFFF8F00};

	final Activity activity;
	private SHARE_MEDIA[] displayList = new SHARE_MEDIA[0];
	private ShareBoardlistener boardListener;
	SHARE_MEDIA platform;
	UMShareListener callback;
	String text;
	UMWeb web;

	public ShareAction(Activity activity) {
		this.activity = activity;
	}

	public ShareAction setDisplayList(SHARE_MEDIA... list) {
		displayList = list;
		return this;
	}

	public ShareAction setShareboardclickCallback(ShareBoardlistener listener) {
		boardListener = listener;
		return this;
	}

	public ShareAction withText(String text) {
		this.text = text;
		return this;
	}

	public ShareAction withMedia(UMWeb web) {
		this.web = web;
		return this;
	}

	public ShareAction setPlatform(SHARE_MEDIA platform) {
		this.platform = platform;
		return this;
	}

	public ShareAction setCallback(UMShareListener callback) {
		this.callback = callback;
		return this;
	}

	/**
	 * Here this only builds a plain dialog of coloured labels and uses nothing of config but the
	 * circular item shape; the library's open() shows its own share board.
	 */
	public void open(ShareBoardConfig config) {
		final Dialog board = new Dialog(activity);
		board.setTitle("分享到");
		LinearLayout row = new LinearLayout(activity);
		final boolean[] chosen = {false};
		for (int i = 0; i < displayList.length; i++) {
			final SHARE_MEDIA media = displayList[i];
			TextView item = new TextView(activity);
			item.setText(media.getShowWord());
			item.setTextColor(Color.WHITE);
			item.setGravity(Gravity.CENTER);
			int color = COLORS[i % COLORS.length];
			if (config != null && config.getMenuItemBackgroundShape() == ShareBoardConfig.BG_SHAPE_CIRCULAR) {
				ShapeDrawable circle = new ShapeDrawable(new OvalShape());
				circle.getPaint().setColor(color);
				item.setBackground(circle);
			} else {
				item.setBackground(new ColorDrawable(color));
			}
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(160, 160);
			lp.setMargins(12, 12, 12, 12);
			item.setOnClickListener(v -> {
				chosen[0] = true;
				board.dismiss();
				if (boardListener != null) boardListener.onclick(new SnsPlatform(media), media);
			});
			row.addView(item, lp);
		}
		board.setContentView(row);
		board.setOnDismissListener(d -> {
			if (!chosen[0] && callback != null) callback.onCancel(platform);
		});
		board.show();
	}

	/**
	 * Here this sends a plain-text ACTION_SEND to the platform's app; the library shares through
	 * each platform's own handler instead.
	 */
	public void share() {
		UMShareAPI.get(activity).share(this);
	}
}
