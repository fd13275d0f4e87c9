/*
 * Builds a Weibo share from the app-wide share fields and hands it to the Weibo app, then waits
 * for its answer. On a fresh start it sends the request. The answer comes back through
 * onNewIntent, or through onCreate when the activity is recreated with saved state, and onResponse
 * records a success in the BaiYueApp flag chosen by WXTYPE before finishing. If the Weibo app
 * lacks share support, a hint is shown and the screen finishes; if the request is not sent, the
 * screen just finishes.
 */
package com.rennoren.activity.pomelo_game;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.Toast;

import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMessage;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.constant.WBConstants;
import com.sina.weibo.sdk.utils.Utility;

/**
 * Shares BaiYueApp.sharetitle/sharecontent/shareimg and SHAREURL to Weibo. A successful share
 * sets the flag that the caller of BaiYueApp.WXTYPE polls in onResume; every answer finishes.
 */
public class WeiBoShareAct extends Activity implements IWeiboHandler.Response {

	private IWeiboShareAPI mWeiboShareAPI;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// registerApp is called before any request is sent or any response is handled.
		mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(this, "YOUR_WEIBO_APP_KEY");
		mWeiboShareAPI.registerApp();
		// Saved state means the activity was recreated while the share was out, so the current
		// Intent is handled as the Weibo answer instead of sending again.
		if (savedInstanceState != null) {
			mWeiboShareAPI.handleWeiboResponse(getIntent(), this);
		} else if (mWeiboShareAPI.isWeiboAppSupportAPI()) {
			if (!sendMessage()) {
				finish();
			}
		} else {
			Toast.makeText(this, R.string.weibosdk_demo_not_support_api_hint, Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		mWeiboShareAPI.handleWeiboResponse(intent, this);
	}

	/**
	 * Returns whether the SDK accepted the request; false makes onCreate finish at once. The one
	 * decoded bitmap serves as the page thumbnail and, on the multi-message path, as the attached
	 * image.
	 */
	private boolean sendMessage() {
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(), BaiYueApp.shareimg);
		WebpageObject webpage = new WebpageObject();
		webpage.identify = Utility.generateGUID();
		webpage.title = BaiYueApp.sharetitle;
		webpage.description = BaiYueApp.sharecontent;
		webpage.setThumbImage(bitmap);
		webpage.actionUrl = BaiYueApp.SHAREURL;
		// When the Weibo app reports a supported API of at least 10351, it gets a multi-message
		// with text, image and web page; otherwise it gets only the web page.
		if (mWeiboShareAPI.getWeiboAppSupportAPI() >= 10351) {
			WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
			TextObject textObject = new TextObject();
			textObject.text = BaiYueApp.sharetitle;
			ImageObject imageObject = new ImageObject();
			imageObject.setImageObject(bitmap);
			weiboMessage.textObject = textObject;
			weiboMessage.imageObject = imageObject;
			weiboMessage.mediaObject = webpage;
			SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
			// The current time in milliseconds serves as the transaction id of the request.
			request.transaction = String.valueOf(System.currentTimeMillis());
			request.multiMessage = weiboMessage;
			return mWeiboShareAPI.sendRequest(this, request);
		} else {
			WeiboMessage weiboMessage = new WeiboMessage();
			weiboMessage.mediaObject = webpage;
			SendMessageToWeiboRequest request = new SendMessageToWeiboRequest();
			request.transaction = String.valueOf(System.currentTimeMillis());
			request.message = weiboMessage;
			return mWeiboShareAPI.sendRequest(this, request);
		}
	}

	@Override
	public void onResponse(BaseResponse baseResponse) {
		// A null response or any error code other than ERR_OK leaves both flags unchanged. Only
		// WXTYPE 4 and 6 set a flag, and the screen finishes in every case.
		if (baseResponse != null && baseResponse.errCode == WBConstants.ErrorCode.ERR_OK) {
			if (BaiYueApp.WXTYPE == 4) {
				BaiYueApp.isShareOk = true;
			} else if (BaiYueApp.WXTYPE == 6) {
				BaiYueApp.isUUShareOk = true;
			}
		}
		finish();
	}
}
