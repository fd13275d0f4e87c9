// Stand-in for the Tencent QQ SDK's QQShare (com.tencent.connect.share): the user shares in the QQ app, answer as activity result 10103.
package com.tencent.connect.share;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.tencent.connect.auth.QQToken;
import com.tencent.connect.common.QQApp;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

public class QQShare {
    public static final String SHARE_TO_QQ_TITLE = "title";
    public static final String SHARE_TO_QQ_SUMMARY = "summary";
    public static final String SHARE_TO_QQ_TARGET_URL = "targetUrl";
    public static final String SHARE_TO_QQ_IMAGE_URL = "imageUrl";
    public static final String SHARE_TO_QQ_KEY_TYPE = "req_type";
    public static final String SHARE_TO_QQ_REQ_TYPE = "req_type";
    public static final int SHARE_TO_QQ_TYPE_DEFAULT = 1;

    public QQShare(Context context, QQToken token) {
    }

    /** May be called from any thread; a default share needs a title and a target URL, as in the QQ app. */
    public void shareToQQ(Activity activity, Bundle params, final IUiListener listener) {
        if (TextUtils.isEmpty(params.getString(SHARE_TO_QQ_TITLE)) || TextUtils.isEmpty(params.getString(SHARE_TO_QQ_TARGET_URL))) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onError(new UiError(-6, "title and targetUrl are required", null));
                }
            });
            return;
        }
        JSONObject result = new JSONObject();
        try {
            result.put("ret", 0);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        QQApp.returnResult(activity, QQApp.REQUEST_SHARE, result);
    }
}
