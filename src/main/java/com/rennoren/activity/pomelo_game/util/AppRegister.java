/*
 * Registers the app with the IWXAPI that WXAPIFactory creates, each time this receiver gets a
 * broadcast.
 */
package com.rennoren.activity.pomelo_game.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class AppRegister extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) { // 向微信注册应用
        final IWXAPI api = WXAPIFactory.createWXAPI(context, null);
        // The API object is local, so nothing else keeps this registered instance.
        api.registerApp("YOUR_WECHAT_APP_ID");
    }
}
