// Stand-in for the Tencent QQ SDK's Tencent (com.tencent.tauth): login through the QQ app stand-in, results by onActivityResult.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.tencent.connect.auth.QQToken;
import com.tencent.connect.common.QQApp;

public class Tencent {
    private final String appId;
    private final QQToken token;

    private Tencent(String appId) {
        this.appId = appId;
        token = new QQToken(appId);
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    /** The user agrees in the QQ app; the answer comes back as activity result 11101 for handleResultData. */
    public int login(Activity activity, String scope, IUiListener listener) {
        // The scope and listener are unused here; only the listener given to handleResultData or
        // onActivityResultData hears back.
        QQApp.returnResult(activity, QQApp.REQUEST_LOGIN, QQApp.authorize(appId));
        return 0;
    }

    public static void handleResultData(Intent data, IUiListener listener) {
        listener.onComplete(QQApp.response(data));
    }

    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if ((requestCode != QQApp.REQUEST_LOGIN && requestCode != QQApp.REQUEST_SHARE) || data == null
                || !data.hasExtra(QQApp.KEY_RESPONSE)) {
            return false;
        }
        if (resultCode == Activity.RESULT_OK) {
            listener.onComplete(QQApp.response(data));
        } else {
            listener.onCancel();
        }
        return true;
    }

    public void setOpenId(String openId) {
        token.setOpenId(openId);
    }

    public void setAccessToken(String accessToken, String expiresIn) {
        token.setAccessToken(accessToken, expiresIn);
    }

    public QQToken getQQToken() {
        return token;
    }
}
