// Stand-in for the old WeChat SDK's SendMessageToWX (com.tencent.mm.sdk.openapi): share a message to a chat or to Moments.
package com.tencent.mm.sdk.openapi;

import android.os.Bundle;

public final class SendMessageToWX {
    private SendMessageToWX() {
    }

    public static class Req extends BaseReq {
        public static final int WXSceneSession = 0;
        public static final int WXSceneTimeline = 1;

        public WXMediaMessage message;
        public int scene;
    }

    public static class Resp extends BaseResp {
        static final int TYPE = 2;

        public Resp() {
        }

        public Resp(Bundle b) {
            fromBundle(b);
        }

        @Override
        int getType() {
            return TYPE;
        }
    }
}
