// Stands in for the Netease NIM SDK: the claw machines on its far side; machine account X lives in room "room_X" and answers P2P commands 0-8 with room messages 101-105.
package com.netease.nimlib.sdk;

import com.netease.nimlib.sdk.chatroom.model.ChatRoomMessage;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class ClawMachine {
    public static final String GLOBAL_ROOM = "room_global";
    public static double catchChance = 0.3;
    private static final Map<String, ClawMachine> machines = new HashMap<>();

    final String account;
    private final String room;
    private String uid, name; // the player holding the machine, or null when it is free
    private boolean playing;
    private int timer; // only the latest scheduled timeout fires

    private ClawMachine(String account, String room) {
        this.account = account;
        this.room = room;
    }

    static String machineOf(String roomId) {
        return roomId != null && roomId.startsWith("room_") && !GLOBAL_ROOM.equals(roomId) ? roomId.substring(5) : null;
    }

    static ClawMachine install(String account, String room) {
        ClawMachine m = new ClawMachine(account, room);
        machines.put(account, m);
        return m;
    }

    static ClawMachine get(String account) {
        return machines.get(account);
    }

    void command(String from, String content) {
        JSONObject json;
        try {
            json = new JSONObject(content);
        } catch (JSONException e) {
            return;
        }
        boolean mine = from.equals(uid);
        switch (json.optString("type")) {
            case "8": // somebody joined the room: tell who plays
                if (uid == null) say(room, "type", "102");
                else say(room, "type", "104", "uid", uid, "name", name, "wwjst", playing ? "2" : "1");
                break;
            case "1": // request to play: grant if free, else name the holder
                if (uid == null || mine) {
                    uid = from;
                    name = json.optString("name");
                    playing = false;
                    later(15000, false);
                }
                say(room, "type", "101", "uid", uid, "name", name);
                break;
            case "2": // paid: a round of "time" seconds, then the claw drops by itself
                if (uid == null || mine) {
                    uid = from;
                    name = json.optString("name");
                    playing = true;
                    later(1000L * json.optInt("time", 25), true);
                }
                break;
            case "7":
                if (mine && playing) grab();
                break;
            case "0":
                if (uid == null || mine) release();
                break;
            default: // "3"-"6" move the claw
        }
    }

    private void grab() {
        playing = false;
        boolean caught = Math.random() < catchChance;
        say(room, "type", "103", "uid", uid, "num", caught ? "1" : "0");
        report(uid, caught ? "1" : "0");
        if (caught) {
            say(room, "type", "105", "uid", uid, "name", name);
            say(GLOBAL_ROOM, "type", "105", "uid", uid, "name", name);
        }
        later(15000, false); // the player keeps the machine for "再来一局"
    }

    /** the machine tells the game server how the round ended, so the catch lands in the player's dolls */
    private void report(final String player, final String num) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL("http://api.example:8099/api/recordCatch").openConnection();
                    c.setDoOutput(true);
                    c.getOutputStream().write(("user_id=" + player + "&machine_no=" + account + "&num=" + num).getBytes("UTF-8"));
                    c.getInputStream().close();
                } catch (java.io.IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    private void release() {
        uid = null;
        name = null;
        playing = false;
        timer++;
        say(room, "type", "102");
    }

    void left(String who) {
        if (who.equals(uid)) release();
    }

    private void later(long delay, final boolean grab) {
        final int t = ++timer;
        NimServer.post(new Runnable() {
            public void run() {
                if (t != timer) return;
                if (grab) grab();
                else release();
            }
        }, delay);
    }

    private void say(String roomId, String... keyValues) {
        JSONObject json = new JSONObject();
        try {
            for (int i = 0; i < keyValues.length; i += 2) json.put(keyValues[i], keyValues[i + 1]);
        } catch (JSONException e) {
            return;
        }
        NimServer.I.deliver(new ChatRoomMessage(roomId, account, MsgTypeEnum.text, json.toString()));
    }
}
