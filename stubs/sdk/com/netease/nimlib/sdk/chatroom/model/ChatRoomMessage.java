// Stands in for the Netease NIM SDK: a chat room message (sessionId = room id).
package com.netease.nimlib.sdk.chatroom.model;

import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

public class ChatRoomMessage extends IMMessage {
    public ChatRoomMessage(String roomId, String fromAccount, MsgTypeEnum msgType, String content) {
        super(roomId, fromAccount, msgType, content);
    }
}
