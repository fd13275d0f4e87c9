// Stands in for the Netease NIM SDK (video chat options; built by the caller and never used).
package com.netease.nimlib.sdk.avchat.model;

public class AVChatOptionalConfig {
    public void enableAudienceRole(boolean enable) {
    }

    public void enableVideoRotate(boolean enable) {
    }
}
