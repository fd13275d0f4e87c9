// Stand-in for the old WeChat SDK's BaseResp (com.tencent.mm.sdk.openapi): read from and written to the extras WeChat returns.
package com.tencent.mm.sdk.openapi;

import android.os.Bundle;

/**
 * Unlike the SDK class, this stub lacks the ErrCode constants and checkArgs.
 */
public abstract class BaseResp {
    static final String KEY_TYPE = "_wx_type";
    private static final String KEY_ERR_CODE = "_wx_errcode";
    private static final String KEY_ERR_STR = "_wx_errstr";
    private static final String KEY_TRANSACTION = "_wx_transaction";

    public int errCode;
    public String errStr;
    public String transaction;

    abstract int getType();

    public void fromBundle(Bundle b) {
        errCode = b.getInt(KEY_ERR_CODE);
        errStr = b.getString(KEY_ERR_STR);
        transaction = b.getString(KEY_TRANSACTION);
    }

    public void toBundle(Bundle b) {
        b.putInt(KEY_TYPE, getType());
        b.putInt(KEY_ERR_CODE, errCode);
        b.putString(KEY_ERR_STR, errStr);
        b.putString(KEY_TRANSACTION, transaction);
    }
}
