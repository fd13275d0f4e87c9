// Stands in for the Netease NIM SDK: a message (P2P account or chat room id in sessionId).
package com.netease.nimlib.sdk.msg.model;

import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;

public class IMMessage {
    private final String sessionId, fromAccount, content;
    private final MsgTypeEnum msgType;

    public IMMessage(String sessionId, String fromAccount, MsgTypeEnum msgType, String content) {
        this.sessionId = sessionId;
        this.fromAccount = fromAccount;
        this.msgType = msgType;
        this.content = content;
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getFromAccount() {
        return fromAccount;
    }

    public MsgTypeEnum getMsgType() {
        return msgType;
    }

    public String getContent() {
        return content;
    }
}
