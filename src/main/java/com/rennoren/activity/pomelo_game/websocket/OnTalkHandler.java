/*
 * Callback that receives a PomeloMessage.Message and may throw JSONException, which callers must
 * handle.
 */
package com.rennoren.activity.pomelo_game.websocket;

import com.rennoren.activity.pomelo_game.protocol.PomeloMessage;

import org.json.JSONException;

public abstract interface OnTalkHandler {
     void onTalk(PomeloMessage.Message msg) throws JSONException;
}
