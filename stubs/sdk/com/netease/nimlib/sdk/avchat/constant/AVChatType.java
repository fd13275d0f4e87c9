// Stands in for the Netease NIM SDK (the kind of a call or room; AVChatManager).
package com.netease.nimlib.sdk.avchat.constant;

public enum AVChatType {
    AUDIO
}
