// Stands in for the Netease NIM SDK.
package com.netease.nimlib.sdk.chatroom.model;

public class ChatRoomMember {
    private final String account;

    public ChatRoomMember(String account) {
        this.account = account;
    }

    public String getAccount() {
        return account;
    }
}
