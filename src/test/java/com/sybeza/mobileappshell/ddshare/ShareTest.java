/*
 * Drives ShareAction and UMShareAPI from the socialize library on a plain Activity, recording each
 * UMShareListener callback as one line in events. Apps count as present once a bare PackageInfo is
 * installed in the shadow package manager. Answers come back through UMShareAPI.onActivityResult
 * with REQUEST_CODE or, for DINGTALK, through DDShareActivity, and the tests check the order of
 * events.
 */
package com.sybeza.mobileappshell.ddshare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.ShareBoardConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {
	/**
	 * JUnit creates a new instance per test method, so each test gets its own activity and an
	 * empty events list.
	 */
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
	private final List<String> events = new ArrayList<>();
	private final UMShareListener listener = new UMShareListener() {
		public void onStart(SHARE_MEDIA p) { events.add("start " + p); }
		public void onResult(SHARE_MEDIA p) { events.add("result " + p); }
		public void onError(SHARE_MEDIA p, Throwable t) { events.add("error " + p + " " + t.getMessage()); }
		public void onCancel(SHARE_MEDIA p) { events.add("cancel " + p); }
	};

	/**
	 * A PackageInfo holding only a package name is enough for the package manager to list that app
	 * as installed.
	 */
	private void install(String pkg) {
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		shadowOf(activity.getPackageManager()).installPackage(info);
	}

	private void shareWeb(SHARE_MEDIA media) {
		UMWeb web = new UMWeb("http://127.0.0.1:18080/app/news");
		web.setTitle("标题");
		web.setDescription("描述");
		web.setThumb(new UMImage(activity, new byte[] {1, 2}));
		new ShareAction(activity).withMedia(web).setPlatform(media).setCallback(listener).share();
	}

	@Test
	public void boardShowsThePlatformsAndReportsTheChosenOne() {
		List<SHARE_MEDIA> chosen = new ArrayList<>();
		new ShareAction(activity).setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ, SHARE_MEDIA.DINGTALK)
				.setShareboardclickCallback((sns, media) -> chosen.add(media))
				.open(new ShareBoardConfig().setMenuItemBackgroundShape(ShareBoardConfig.BG_SHAPE_CIRCULAR));
		Dialog board = ShadowDialog.getLatestDialog();
		// The board's content holds one row with a view per displayed platform in display order,
		// so index 2 is QQ. The circular shape setting gives each item an oval background.
		LinearLayout row = (LinearLayout) ((ViewGroup) board.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(4, row.getChildCount());
		TextView qq = (TextView) row.getChildAt(2);
		assertEquals("QQ", qq.getText().toString());
		assertTrue(((ShapeDrawable) qq.getBackground()).getShape() instanceof OvalShape);
		qq.performClick();
		assertEquals(List.of(SHARE_MEDIA.QQ), chosen);
		assertTrue(!board.isShowing());
	}

	@Test
	public void shareGoesToAnInstalledAppAndReportsItsAnswer() {
		install("com.tencent.mm");
		shareWeb(SHARE_MEDIA.WEIXIN);
		Intent sent = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals("com.tencent.mm", sent.getPackage());
		assertEquals("描述 http://127.0.0.1:18080/app/news", sent.getStringExtra(Intent.EXTRA_TEXT));
		// QQ's package is never installed, so its share ends in error code 2008 with no result.
		UMShareAPI.get(activity).onActivityResult(UMShareAPI.REQUEST_CODE, Activity.RESULT_OK, null);

		shareWeb(SHARE_MEDIA.QQ);

		install("com.alibaba.android.rimet");
		shareWeb(SHARE_MEDIA.DINGTALK);
		// The DINGTALK share is cancelled first, and the later RESULT_OK adds no event, so each
		// share reports one answer.
		UMShareAPI.get(activity).onActivityResult(UMShareAPI.REQUEST_CODE, Activity.RESULT_CANCELED, null);
		UMShareAPI.get(activity).onActivityResult(UMShareAPI.REQUEST_CODE, Activity.RESULT_OK, null);

		assertEquals(List.of("start WEIXIN", "result WEIXIN",
				"start QQ", "error QQ 错误码：2008 错误信息：没有安装应用",
				"start DINGTALK", "cancel DINGTALK"), events);
	}

	@Test
	public void dingTalkAnswersThroughDDShareActivity() {
		install("com.alibaba.android.rimet");
		shareWeb(SHARE_MEDIA.DINGTALK);
		// DDShareActivity receives errCode 0, reports the pending DINGTALK share as a result and
		// finishes itself.
		DDShareActivity dd = Robolectric.buildActivity(DDShareActivity.class,
				new Intent().putExtra("errCode", 0)).setup().get();
		assertTrue(dd.isFinishing());
		assertEquals(List.of("start DINGTALK", "result DINGTALK"), events);
	}
}
