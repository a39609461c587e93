/*
 * Robolectric tests that drive the app's outgoing-share screens against the test server. Each test
 * opens a screen from an Intent, presses its send button and checks the toast, the next started
 * Intent, a debug log line or the request the server recorded. The Weibo authorisation test plays
 * the user's part in the web page, then hands the auth screen's result back to the screen that
 * asked for it. ShareTestBase resets the static upload counters before every test.
 */
package com.telberex.ishare.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.telberex.ishare.Activity.AuthViewActivity;
import com.telberex.ishare.Activity.Share2WeiboActivity;
import com.telberex.ishare.Activity.SingleGoodsVideoActivity;
import com.telberex.ishare.Activity.WeixinInviteActivity;
import com.telberex.ishare.common.R;
import com.telberex.ishare.shopserver.ShopServer.Req;
import com.telberex.ishare.util.StringUtil;
import com.telberex.ishare.view.GoodsDetailBottomView;
import com.telberex.ishare.wxapi.WXEntryActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;

/**
 * Sharing out: to Sina Weibo (ShareSDK, or through the shop server after its authorisation page), to WeChat
 * friends or moments, and a WeChat invitation.
 */
public class ShareOutTest extends ShareTestBase {

	/**
	 * Opens the Weibo share screen as a product page would, with product 103's thumbnail, its id
	 * and a relative share path, then types the given text into the content box.
	 */
	private Share2WeiboActivity weibo(String text) throws Exception {
		Share2WeiboActivity w = open(new Intent(RuntimeEnvironment.getApplication(), Share2WeiboActivity.class)
				.putExtra("thumb", StringUtil.getPictureUrlPath("uploads/product/103_s.jpg")).putExtra("id", "103")
				.putExtra("shareUrl", "share/product").putExtra("jump_from", 1));
		((EditText) w.findViewById(R.id.share_weibo_content)).setText(text);
		return w;
	}

	@Test
	public void weiboThroughShareSdk() throws Exception {
		login(MEI);
		final Share2WeiboActivity w = weibo("");
		w.findViewById(R.id.top_bar_right_btn).performClick();
		// Empty content is refused with a toast before any request goes out, and the screen stays
		// open for the second attempt.
		assertEquals("请填写分享内容", toast());
		((EditText) w.findViewById(R.id.share_weibo_content)).setText("这条裙子很好看");
		w.findViewById(R.id.top_bar_right_btn).performClick();
		// The screen finishes before the success toast is checked, so waitToast may have to idle
		// until the share answer arrives.
		waitFor(() -> w.isFinishing());
		waitToast("分享成功");
	}

	@Test
	public void weiboThroughServerAfterAuthorisation() throws Exception {
		login(MEI);
		Share2WeiboActivity w = weibo("晒一下新裙子");
		// Delivering request code 101 with RESULT_OK makes the screen start AuthViewActivity for a
		// result, which the next line waits for.
		shadowOf(w).callOnActivityResult(101, Activity.RESULT_OK, null);	// retry after an authorisation
		waitFor(() -> shadowOf(w).peekNextStartedActivityForResult() != null);
		Intent authReq = started(w, AuthViewActivity.class);
		AuthViewActivity auth = open(authReq);
		// The WebView is the first child of the content frame, so the auth screen sets it directly
		// as its content view.
		WebView web = (WebView) ((ViewGroup) auth.findViewById(android.R.id.content)).getChildAt(0);
		String page = StringUtil.getUrlPath("json_api/sina_auth_url");
		assertEquals(page, shadowOf(web).getLastLoadedUrl());
		// With (?s) the dot also matches newlines, and the greedy leading .* makes the capture the
		// last href on the page. If nothing matches, replaceAll leaves the page unchanged and the
		// next assertion fails.
		String callback = fetch(page).replaceAll("(?s).*href=\"([^\"]*)\".*", "$1");	// the user allows
		assertTrue(fetch(callback).contains("授权成功"));
		// Reporting the callback page as finished is what tells the auth screen the user allowed;
		// it then sets its result and finishes, which answer requires.
		shadowOf(web).getWebViewClient().onPageFinished(web, callback);
		answer(w, authReq, auth);
		waitFor(() -> served("json_api/sina_statuses_upload").size() == 1);
		Req post = served("json_api/sina_statuses_upload").get(0);
		// The status is sent as exactly one value, the text typed in the helper.
		assertEquals(Arrays.asList("晒一下新裙子"), post.params("item[status]"));
		assertEquals(StringUtil.getPictureUrlPath("uploads/product/103_s.jpg"), post.param("item[pic]"));
	}

	@Test
	public void weixinInvite() throws Exception {
		WeixinInviteActivity invite = open(new Intent(RuntimeEnvironment.getApplication(), WeixinInviteActivity.class));
		TextView content = (TextView) invite.findViewById(R.id.weixin_send_content);
		assertEquals("我在用享买，晒搭配、买好货，快来一起玩吧！", content.getText().toString());
		content.setText("");
		invite.findViewById(R.id.top_bar_right_btn).performClick();
		assertEquals("内容不能为空", toast());
		content.setText("一起来享买吧");
		invite.findViewById(R.id.top_bar_right_btn).performClick();
		Intent send = started(invite, WXEntryActivity.class);
		assertEquals("一起来享买吧", send.getStringExtra("content"));
		assertTrue(send.getBooleanExtra("flag", false));
		assertTrue(invite.isFinishing());
		WXEntryActivity wx = open(send);
		Intent answer = started(wx, WXEntryActivity.class);	// WeChat answers through the app's entry
		assertTrue(wx.isFinishing());
		WXEntryActivity back = open(answer);
		assertEquals("分享成功", toast());
		assertTrue(back.isFinishing());
	}

	@Test
	public void weixinFromGoodsBottomBar() throws Exception {
		// A plain Activity only serves as the Context for the bottom bar view.
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		GoodsDetailBottomView bar = new GoodsDetailBottomView(host);
		bar.share2Weixin("103", "uploads/product/103_s.jpg", "share/product/103", "碎花连衣裙");
		assertEquals("未安装微信客户端", toast());
		PackageInfo weixin = new PackageInfo();
		weixin.packageName = "com.tencent.mm";
		// Registering a package under WeChat's package name makes the second call pass the
		// installed-client check and show the target dialog.
		shadowOf(host.getPackageManager()).installPackage(weixin);
		bar.share2Weixin("103", "uploads/product/103_s.jpg", "share/product/103", "碎花连衣裙");
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);	// moments
		waitToast("分享成功");
	}

	@Test
	public void aVideoPageSharesItsFullLink() throws Exception {
		login(JIE);
		SingleGoodsVideoActivity v = open(intent(SingleGoodsVideoActivity.class).putExtra("fragmentType", "video")
				.putExtra("id", "304"));
		// Sharing waits until the video's details have loaded and its title is shown.
		waitFor(() -> "我的晨跑装备".equals(text(v, R.id.tv_title)));
		String link = StringUtil.getUrlPath("share/msg/304");

		v.findViewById(R.id.iv_single_goods_video_weixin).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals(link, started(v, WXEntryActivity.class).getStringExtra("shareUrl"));

		v.findViewById(R.id.iv_single_goods_video_weibo).performClick();
		Share2WeiboActivity w = open(next(v));
		((EditText) w.findViewById(R.id.share_weibo_content)).setText("晨跑");
		// Clearing the log makes get(0) below the first debug line written by this share.
		ShadowLog.clear();
		w.findViewById(R.id.top_bar_right_btn).performClick();
		waitToast("分享成功");
		assertTrue(ShadowLog.getLogsForTag("debug").get(0).msg.contains("text=晨跑,<点击进行购买>" + link + "/304"));
	}
}
