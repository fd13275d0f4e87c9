// Stands in for the Netease NIM SDK's multi-person voice rooms (AVChatManager): an in-process audio room that records
// who is in which room and whose microphone is on, for the account logged in to NimServer; no sound is captured or
// played. Only the calls the app makes, without their result callbacks.
package com.netease.nimlib.sdk.avchat;

import com.netease.nimlib.sdk.NimServer;
import com.netease.nimlib.sdk.avchat.constant.AVChatType;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class AVChatManager {
    private static final AVChatManager I = new AVChatManager();
    private final Map<String, Set<String>> rooms = new HashMap<>();
    private final Set<String> micOn = new HashSet<>();
    private boolean muted; // this device's microphone

    public static AVChatManager getInstance() {
        return I;
    }

    public void joinRoom2(String roomName, AVChatType callType) {
        if (NimServer.account() == null) return;
        if (!rooms.containsKey(roomName)) rooms.put(roomName, new LinkedHashSet<String>());
        rooms.get(roomName).add(NimServer.account());
        muteLocalAudio(muted);
    }

    public void leaveRoom2(String roomName) {
        if (rooms.containsKey(roomName)) rooms.get(roomName).remove(NimServer.account());
        muteLocalAudio(muted);
    }

    /** the account's microphone is on while it is in a room and not muted */
    public void muteLocalAudio(boolean mute) {
        muted = mute;
        String me = NimServer.account();
        micOn.remove(me);
        for (Set<String> members : rooms.values()) {
            if (!mute && members.contains(me)) micOn.add(me);
        }
    }

    /** who is in the room now */
    public static Set<String> members(String roomName) {
        return I.rooms.containsKey(roomName) ? new HashSet<>(I.rooms.get(roomName)) : new HashSet<String>();
    }

    public static boolean micOn(String account) {
        return I.micOn.contains(account);
    }
}
