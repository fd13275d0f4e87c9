/*
 * Plain holder filled through its setters; any field not set stays null, so readers of
 * getUser_name or getContent should expect null.
 */
package com.rennoren.activity.pomelo_game.bean;

/**
 * 娃娃机滚动消息
 */
public class WWJTalkBean {
    private String user_id;
    private String user_name;
    private String content;

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getUser_id() {
        return user_id;
    }

    public String getUser_name() {
        return user_name;
    }

    public String getContent() {
        return content;
    }
}
