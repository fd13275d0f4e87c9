// Stands in for the Netease NIM SDK (callers read nothing from it).
package com.netease.nimlib.sdk.chatroom.model;

public class EnterChatRoomResultData {
}
