// Stand-in for the old WeChat SDK's WXAPIFactory (com.tencent.mm.sdk.openapi).
package com.tencent.mm.sdk.openapi;

import android.content.Context;

public class WXAPIFactory {
    /**
     * The appId and checkSignature are ignored here, whereas the SDK keeps them.
     */
    public static IWXAPI createWXAPI(Context context, String appId) {
        return new WXApp(context.getApplicationContext());
    }

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return createWXAPI(context, appId);
    }
}
