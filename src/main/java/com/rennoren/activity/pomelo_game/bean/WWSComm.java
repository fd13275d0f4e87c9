/*
 * Holds five String fields with an empty constructor and plain accessors. All fields are null
 * until set.
 */
package com.rennoren.activity.pomelo_game.bean;

public class WWSComm {
    /**
     * Fields are split across this declaration and a later one after the setters. Java allows
     * members in any order, so both sets behave the same.
     */
    private String create_time,user_id,show_id;

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public void setShow_id(String show_id) {
        this.show_id = show_id;
    }

    /**
     * Spelled show_conm, unlike show_con in WWSBean, so use this exact name when mapping between
     * the two.
     */
    public void setShow_conm(String show_conm) {
        this.show_conm = show_conm;
    }

    private String user_name,show_conm;

    public WWSComm(){

    }

    public String getUser_name() {
        return user_name;
    }

    public String getUser_id() {
        return user_id;
    }

    public String getShow_id() {
        return show_id;
    }

    public String getCreate_time() {
        return create_time;
    }

    public String getShow_conm() {
        return show_conm;
    }
}
