/*
 * Callback given a PomeloClient together with a JSONObject payload.
 */
package com.rennoren.activity.pomelo_game.websocket;

import org.json.JSONObject;

public abstract interface OnHandshakeSuccessHandler {

    public abstract void onSuccess(PomeloClient client, JSONObject json);
}
