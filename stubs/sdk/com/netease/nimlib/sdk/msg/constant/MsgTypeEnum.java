// Stands in for the Netease NIM SDK (constants are lower case: callers compare String.valueOf with "text"/"notification").
package com.netease.nimlib.sdk.msg.constant;

public enum MsgTypeEnum {
    text, notification
}
