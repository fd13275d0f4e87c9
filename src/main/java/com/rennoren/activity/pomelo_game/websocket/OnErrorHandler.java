/*
 * Callback that receives an Exception to report to the implementer.
 */
package com.rennoren.activity.pomelo_game.websocket;

public interface OnErrorHandler {
     void onError(Exception e);
}
