// Stand-in for the Sina Weibo SDK's WBConstants (com.sina.weibo.sdk.constant): response codes as compile-time ints.
package com.sina.weibo.sdk.constant;

public interface WBConstants {
    interface ErrorCode {
        int ERR_OK = 0;
        int ERR_CANCEL = 1;
        int ERR_FAIL = 2;
    }
}
