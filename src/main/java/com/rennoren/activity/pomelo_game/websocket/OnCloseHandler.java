/*
 * Callback taking a close code, a reason string and a remote flag.
 */
package com.rennoren.activity.pomelo_game.websocket;

public interface OnCloseHandler {
     void onClose(int code, String reason, boolean remote);
}
