/*
 * Callback that receives one PomeloMessage.Message per call.
 */
package com.rennoren.activity.pomelo_game.websocket;

import com.rennoren.activity.pomelo_game.protocol.PomeloMessage;

public abstract interface OnDataHandler {
     void onData(PomeloMessage.Message msg);
}
