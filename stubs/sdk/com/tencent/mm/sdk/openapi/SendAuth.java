// Stand-in for the old WeChat SDK's SendAuth (com.tencent.mm.sdk.openapi): OAuth request and its response carrying the code ("token").
package com.tencent.mm.sdk.openapi;

import android.os.Bundle;

public final class SendAuth {
    private SendAuth() {
    }

    public static class Req extends BaseReq {
        public String scope;
        public String state;
    }

    /**
     * Unlike the SDK Resp, this stub carries only token and state besides the base fields.
     */
    public static class Resp extends BaseResp {
        static final int TYPE = 1;
        private static final String KEY_TOKEN = "_wx_token";
        private static final String KEY_STATE = "_wx_state";

        public String token;
        public String state;

        public Resp() {
        }

        public Resp(Bundle b) {
            fromBundle(b);
        }

        @Override
        int getType() {
            return TYPE;
        }

        @Override
        public void fromBundle(Bundle b) {
            super.fromBundle(b);
            token = b.getString(KEY_TOKEN);
            state = b.getString(KEY_STATE);
        }

        @Override
        public void toBundle(Bundle b) {
            super.toBundle(b);
            b.putString(KEY_TOKEN, token);
            b.putString(KEY_STATE, state);
        }
    }
}
