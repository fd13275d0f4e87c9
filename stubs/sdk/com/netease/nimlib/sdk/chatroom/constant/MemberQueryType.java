// Stands in for the Netease NIM SDK.
package com.netease.nimlib.sdk.chatroom.constant;

public enum MemberQueryType {
    GUEST
}
