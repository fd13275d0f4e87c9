// Stand-in for the Tencent QQ SDK's QQAuth (com.tencent.connect.auth): a session holder, valid once a token is set on it.
package com.tencent.connect.auth;

import android.content.Context;

public class QQAuth {
    private final QQToken token;

    private QQAuth(String appId) {
        token = new QQToken(appId);
    }

    public static QQAuth createInstance(String appId, Context context) {
        return new QQAuth(appId);
    }

    public boolean isSessionValid() {
        return token.isSessionValid();
    }
}
