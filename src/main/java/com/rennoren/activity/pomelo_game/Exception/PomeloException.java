package com.rennoren.activity.pomelo_game.Exception;

/** A pomelo message that cannot be encoded or a failed handshake. */
public class PomeloException extends Exception {

    public PomeloException(String message) {
        super(message);
    }
}
