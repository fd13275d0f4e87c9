/*
 * Builds a WeChat web-page message from a title, a description, a URL and a picture resource, then
 * sends it through the app-wide API object. The caller first gets the content object from
 * getShareContentWebpag and then passes it with a scene number to shareByWebchat.
 */
package com.rennoren.activity.pomelo_game.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.rennoren.activity.pomelo_game.BaiYueApp;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

/** Shares a web page to a WeChat chat (scene 0) or to Moments (1); WXEntryActivity gets the answer. */
public class WechatShareManager {
	/**
	 * Lazily created and holds only the application context, so keeping it does not hold an
	 * activity.
	 */
	private static WechatShareManager sInstance;
	private final Context mContext;

	/**
	 * The fields are protected, so they can only be filled in through a subclass constructor such
	 * as ShareContentWebpage.
	 */
	public abstract static class ShareContent {
		protected String title, content, url;
		protected int pictureResource;
	}

	public static class ShareContentWebpage extends ShareContent {
		public ShareContentWebpage(String title, String content, String url, int pictureResource) {
			this.title = title;
			this.content = content;
			this.url = url;
			this.pictureResource = pictureResource;
		}
	}

	public static WechatShareManager getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new WechatShareManager(context.getApplicationContext());
		}
		return sInstance;
	}

	private WechatShareManager(Context context) {
		mContext = context;
	}

	public ShareContent getShareContentWebpag(String title, String content, String url, int pictureResource) {
		return new ShareContentWebpage(title, content, url, pictureResource);
	}

	public void shareByWebchat(ShareContent shareContent, int scene) {
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = shareContent.url;
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = shareContent.title;
		msg.description = shareContent.content;
		Bitmap thumb = BitmapFactory.decodeResource(mContext.getResources(), shareContent.pictureResource);
		// decodeResource returns null when the resource cannot be decoded as a bitmap. In that
		// case the message is sent without a thumbnail.
		if (thumb != null) {
			// The thumbnail is scaled to 150×150 whatever the source's aspect ratio.
			msg.setThumbImage(Bitmap.createScaledBitmap(thumb, 150, 150, true));
		}
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The timestamp makes each request's transaction string distinct, so the answer can be
		// matched to the share that caused it.
		req.transaction = "webpage" + System.currentTimeMillis();
		req.message = msg;
		// Only 1 selects Moments. Any other value, not just 0, sends to a chat.
		req.scene = scene == 1 ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
		BaiYueApp.api.sendReq(req);
	}
}
