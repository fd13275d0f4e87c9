/*
 * Every field is a String, so NetUtil.fill sets each with optString and a key missing from the
 * reply leaves "". Field names must equal the server's JSON keys exactly; renaming a field makes
 * it stay empty. A failed getUserInfo call gives an object in which every field is "".
 */
package com.rennoren.activity.pomelo_game.bean;

/**
 * 用户完整信息（NetUtil 按字段名填充）
 */
public class UserAllInfo {
    private String user_id;
    private String user_name;
    private String coin;
    private String gold;
    private String sex;
    private String city;
    private String birthday;
    private String fri_st;
    private String total_charm;

    public String getUser_id() {
        return user_id;
    }

    public String getUser_name() {
        return user_name;
    }

    public String getCoin() {
        return coin;
    }

    public String getGold() {
        return gold;
    }

    public String getSex() {
        return sex;
    }

    public String getCity() {
        return city;
    }

    public String getBirthday() {
        return birthday;
    }

    public String getFri_st() {
        return fri_st;
    }

    public String getTotal_charm() {
        return total_charm;
    }
}
