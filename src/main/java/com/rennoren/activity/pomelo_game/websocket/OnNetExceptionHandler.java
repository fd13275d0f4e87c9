/*
 * Callback that receives a network exception description as a String.
 */
package com.rennoren.activity.pomelo_game.websocket;

public interface OnNetExceptionHandler {
	 void onNetException(String msg);
}
