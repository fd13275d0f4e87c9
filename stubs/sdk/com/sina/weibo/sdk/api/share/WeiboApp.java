// Stand-in for the Weibo app on the device: its signed-in account agrees to every share and answers through the sender's onNewIntent.
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.constant.WBConstants;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Random;
import java.util.UUID;

class WeiboApp implements IWeiboShareAPI {
    private static final String KEY_ERR_CODE = "_weibo_resp_errcode";
    private static final String KEY_ERR_MSG = "_weibo_resp_errstr";
    private static final String KEY_TRANSACTION = "_weibo_transaction";
    private static final String UID = String.valueOf(1000000000L + new Random().nextInt(999999999));
    private final Handler main = new Handler(Looper.getMainLooper());
    private final String appKey;
    private boolean registered;

    WeiboApp(String appKey) {
        this.appKey = appKey;
    }

    @Override
    public boolean registerApp() {
        registered = !TextUtils.isEmpty(appKey);
        return registered;
    }

    /**
     * Always true here, while the SDK asks the installed Weibo app.
     */
    @Override
    public boolean isWeiboAppSupportAPI() {
        return true;
    }

    /**
     * A fixed level here, while the SDK reads it from the installed Weibo app.
     */
    @Override
    public int getWeiboAppSupportAPI() {
        return 10772;
    }

    @Override
    public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler) {
        if (intent == null || !intent.hasExtra(KEY_ERR_CODE)) {
            return false;
        }
        BaseResponse resp = new BaseResponse();
        resp.errCode = intent.getIntExtra(KEY_ERR_CODE, WBConstants.ErrorCode.ERR_FAIL);
        resp.errMsg = intent.getStringExtra(KEY_ERR_MSG);
        resp.transaction = intent.getStringExtra(KEY_TRANSACTION);
        handler.onResponse(resp);
        return true;
    }

    /**
     * No Weibo screen opens here. A registered request with content always comes back as ERR_OK,
     * by calling onNewIntent directly through reflection instead of Android relaunching the
     * activity.
     */
    @Override
    public boolean sendRequest(Activity activity, BaseRequest request) {
        if (!registered || !hasContent(request)) {
            return false;
        }
        final Activity sender = activity;
        final Intent answer = new Intent().putExtra(KEY_ERR_CODE, WBConstants.ErrorCode.ERR_OK)
                .putExtra(KEY_ERR_MSG, "").putExtra(KEY_TRANSACTION, request.transaction);
        main.post(new Runnable() {
            @Override
            public void run() {
                if (sender.isFinishing()) {
                    return;
                }
                try {
                    Method m = Activity.class.getDeclaredMethod("onNewIntent", Intent.class);
                    m.setAccessible(true);
                    m.invoke(sender, answer);
                } catch (InvocationTargetException e) {
                    throw e.getCause() instanceof RuntimeException ? (RuntimeException) e.getCause() : new RuntimeException(e.getCause());
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            }
        });
        return true;
    }

    /** Without a token the user first signs in to Weibo for the app (listener.onComplete with the new token), then shares. */
    @Override
    public boolean sendRequest(Activity activity, BaseRequest request, AuthInfo authInfo, String token, final WeiboAuthListener listener) {
        // No sign-in screen is shown here. The uid and token are made up locally, and onComplete
        // is posted before the share answer, so it runs first.
        if (TextUtils.isEmpty(token)) {
            final Bundle values = new Bundle();
            values.putString("uid", UID);
            values.putString("access_token", "2.00" + UUID.nameUUIDFromBytes((authInfo.getAppKey() + UID).getBytes()).toString().replace("-", ""));
            values.putString("expires_in", "157679999");
            main.post(new Runnable() {
                @Override
                public void run() {
                    listener.onComplete(values);
                }
            });
        }
        return sendRequest(activity, request);
    }

    private static boolean hasContent(BaseRequest request) {
        if (request instanceof SendMultiMessageToWeiboRequest) {
            SendMultiMessageToWeiboRequest r = (SendMultiMessageToWeiboRequest) request;
            return r.multiMessage != null && (r.multiMessage.textObject != null || r.multiMessage.imageObject != null || r.multiMessage.mediaObject != null);
        }
        return request instanceof SendMessageToWeiboRequest && ((SendMessageToWeiboRequest) request).message != null
                && ((SendMessageToWeiboRequest) request).message.mediaObject != null;
    }
}
