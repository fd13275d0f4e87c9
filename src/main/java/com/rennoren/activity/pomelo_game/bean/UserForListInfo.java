/*
 * Built with its setters rather than by NetUtil.fill, so unset String fields stay null and
 * lastLoginTime stays 0. pinyinname holds the text used to group members; title and lastLoginTime
 * are carried along unchanged.
 */
package com.rennoren.activity.pomelo_game.bean;

/**
 * 按拼音分组的成员
 */
public class UserForListInfo {
    private String pinyinname;
    private String user_id;
    private String user_name;
    private String title;
    private long lastLoginTime;

    public void setPinyinname(String pinyinname) {
        this.pinyinname = pinyinname;
    }

    public String getPinyinname() {
        return pinyinname;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public String getUser_name() {
        return user_name;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setLastLoginTime(long lastLoginTime) {
        this.lastLoginTime = lastLoginTime;
    }

    public long getLastLoginTime() {
        return lastLoginTime;
    }
}
