/*
 * Parameterless callback; the caller passes no data to implementations.
 */
package com.rennoren.activity.pomelo_game.websocket;

public abstract interface OnKickHandler {
     void onKick();
}
