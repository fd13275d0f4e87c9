// Stand-in for the WeChat app on the device: its signed-in account agrees to every request and answers by starting the app's .wxapi.WXEntryActivity.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.Random;
import java.util.UUID;

class WXApp implements IWXAPI {
    /** The WeChat account signed in on this device; the OAuth code names it (stubserver.WeixinServer reads "<account>.<nonce>"). */
    private static final String ACCOUNT = Integer.toHexString(0x10000000 + new Random().nextInt(0x6fffffff));
    private final Context context;

    WXApp(Context context) {
        this.context = context;
    }

    @Override
    public boolean registerApp(String appId) {
        return appId != null;
    }

    /**
     * Always true here, even with no WeChat installed, unlike the SDK, which checks the device.
     */
    @Override
    public boolean isWXAppInstalled() {
        return true;
    }

    @Override
    public boolean isWXAppSupportAPI() {
        return true;
    }

    /**
     * No WeChat screen opens. Every auth request, and every share with a message, succeeds with
     * errCode 0 and goes straight to the app's .wxapi.WXEntryActivity.
     */
    @Override
    public boolean sendReq(BaseReq req) {
        BaseResp resp;
        if (req instanceof SendAuth.Req) {
            SendAuth.Resp auth = new SendAuth.Resp();
            auth.token = ACCOUNT + "." + UUID.randomUUID().toString().replace("-", "");
            auth.state = ((SendAuth.Req) req).state;
            resp = auth;
        } else if (req instanceof SendMessageToWX.Req && ((SendMessageToWX.Req) req).message != null) {
            resp = new SendMessageToWX.Resp();
        } else {
            return false;
        }
        resp.errCode = 0;
        resp.transaction = req.transaction;
        Bundle extras = new Bundle();
        resp.toBundle(extras);
        final Intent intent = new Intent().setClassName(context.getPackageName(), context.getPackageName() + ".wxapi.WXEntryActivity")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtras(extras);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                context.startActivity(intent);
            }
        });
        return true;
    }

    @Override
    public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
        int type = intent.getIntExtra(BaseResp.KEY_TYPE, 0);
        if (type == SendAuth.Resp.TYPE) {
            handler.onResp(new SendAuth.Resp(intent.getExtras()));
        } else if (type == SendMessageToWX.Resp.TYPE) {
            handler.onResp(new SendMessageToWX.Resp(intent.getExtras()));
        } else {
            return false;
        }
        return true;
    }
}
