/*
 * Serves as the WeChat share entry: started by the app with share extras, it sends a webpage
 * message and finishes at once, and when WeChat calls back with the result, handleIntent routes it
 * to onResp, which shows a toast and finishes. The flag extra selects an invite message carrying
 * the caller's content, always sent to a chat; otherwise isFriend equal to "true" sends to the
 * timeline. The thumbnail comes only from the image loader's disk cache, so an uncached picUrl
 * sends no thumbnail.
 */
package com.telberex.ishare.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.telberex.ishare.util.BitmapUtil;
import com.telberex.ishare.util.SNSConstants;
import com.telberex.ishare.util.ShowUtil;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.File;

/**
 * 微信分享：把网页链接(shareUrl)分享到微信会话或朋友圈，缩略图取已缓存的 picUrl 图片；
 * 微信的分享结果也回到这里，提示后关闭。
 * 邀请(WeixinInviteActivity)：content、flag=true，发到会话；
 * 详情(SingleGoodsVideoActivity)：isFriend="true" 发到朋友圈，"false" 发到会话。
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

	private static final int THUMB_SIZE = 100;	// 缩略图边长(像素)
	private IWXAPI mApi;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mApi = WXAPIFactory.createWXAPI(this, SNSConstants.WeixinConstants.APP_ID, false);
		mApi.registerApp(SNSConstants.WeixinConstants.APP_ID);
		// An intent that handleIntent does not take is treated as the app's own share request.
		if (!mApi.handleIntent(getIntent(), this)) {
			share();
			finish();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		// The same API object handles a callback reaching a running instance, so it still ends in
		// onResp.
		mApi.handleIntent(intent, this);
	}

	private void share() {
		Intent intent = getIntent();
		boolean invite = intent.getBooleanExtra("flag", false);
		String picUrl = intent.getStringExtra("picUrl");
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = intent.getStringExtra("shareUrl");
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = invite ? "享买邀请" : "来自享买";
		msg.description = invite ? intent.getStringExtra("content") : "享买推荐";
		File cached = picUrl == null ? null : DiskCacheUtils.findInCache(picUrl, ImageLoader.getInstance().getDiskCache());
		// The bitmap is then scaled to exactly 100×100 for a fixed thumbnail size, so non-square
		// pictures are stretched.
		Bitmap bitmap = cached == null ? null : BitmapUtil.revitionImageSize(cached.getPath(), THUMB_SIZE, THUMB_SIZE);
		if (bitmap != null) {
			msg.setThumbImage(Bitmap.createScaledBitmap(bitmap, THUMB_SIZE, THUMB_SIZE, true));
		}
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The time suffix gives each send its own transaction string.
		req.transaction = "webpage" + System.currentTimeMillis();
		req.message = msg;
		// Invites ignore isFriend; only the exact string "true" selects the timeline.
		req.scene = !invite && "true".equals(intent.getStringExtra("isFriend"))
				? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
		// When sendReq reports false the failure toast is shown here, since no result will reach
		// onResp.
		if (!mApi.sendReq(req)) {
			ShowUtil.shortShow("分享失败");
		}
	}

	@Override
	public void onReq(BaseReq req) {
		finish();
	}

	@Override
	public void onResp(BaseResp resp) {
		// errCode 0 is success and -2 is the user cancelling; every other code counts as failure.
		if (resp.errCode == 0) {
			ShowUtil.shortShow("分享成功");
		} else if (resp.errCode == -2) {
			ShowUtil.shortShow("取消分享");
		} else {
			ShowUtil.shortShow("分享失败");
		}
		finish();
	}
}
