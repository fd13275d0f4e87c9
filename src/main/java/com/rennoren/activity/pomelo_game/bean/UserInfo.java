/*
 * Holds one user's profile as seven String fields plus a long, with plain accessors and no checks.
 * The String fields are null until set, and lastLoginTime starts at 0.
 */
package com.rennoren.activity.pomelo_game.bean;

public class UserInfo {
    private String user_id;
    private String head_img;
    /**
     * Spelled familyname here, so its accessors are getFamilyname and setFamilyname, not the
     * camel-case familyName form used in TalkInfoBean.
     */
    private String familyname;
    private String clan_id;
    /**
     * clan_type and clan_id are independent, and nothing checks that a type is set only when an id
     * is.
     */
    private String clan_type;
    private String title;
    private String user_name;
    /**
     * A long, unlike the text time fields in the other classes here. This class fixes no unit, so
     * all callers must agree on one.
     */
    private long lastLoginTime;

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

    public String getFamilyname() {
        return familyname;
    }

    public void setFamilyname(String familyname) {
        this.familyname = familyname;
    }

    public void setClan_id(String clan_id) {
        this.clan_id = clan_id;
    }

    public String getClan_id() {
        return clan_id;
    }

    public void setHead_img(String head_img) {
        this.head_img = head_img;
    }

    public String getHead_img() {
        return head_img;
    }

    public void setClan_type(String clan_type) {
        this.clan_type = clan_type;
    }

    public String getClan_type() {
        return clan_type;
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
