/*
 * Field names are the JSON keys that NetUtil.list fills from the charmRank reply; charm_value
 * stays a String.
 */
package com.rennoren.activity.pomelo_game.bean;

/**
 * 魅力榜用户
 */
public class UserCharmBean {
    private String user_id;
    private String user_name;
    private String charm_value;

    public String getUser_id() {
        return user_id;
    }

    public String getUser_name() {
        return user_name;
    }

    public String getCharm_value() {
        return charm_value;
    }
}
