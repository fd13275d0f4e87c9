/*
 * Name and user id pair with getters only; this class has no setters.
 */
package com.rennoren.activity.pomelo_game.bean;

/**
 * 被@的用户
 */
public class A2Bean {
    private String name;
    private String userId;

    public String getName() {
        return name;
    }

    public String getUserId() {
        return userId;
    }
}
