/*
 * Holds the custom permission name RECEIVE_MSG as a string constant.
 */
package com.rennoren.activity.pomelo_game;

public final class Manifest {
    public static final class permission {
        public static final String RECEIVE_MSG = "com.rennoren.yunxindemo.permission.RECEIVE_MSG";
    }
}
