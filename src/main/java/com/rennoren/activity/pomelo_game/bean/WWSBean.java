/*
 * Holds one record as seven String fields declared on one line, with an empty no-arg constructor
 * and plain accessors. Every field is null until its setter runs.
 */
package com.rennoren.activity.pomelo_game.bean;

public class WWSBean {
    /**
     * comm_tot is a String, so a count must be parsed before arithmetic, and create_time has no
     * enforced format. show_id also appears in WWSComm, but nothing here enforces any link between
     * the two.
     */
    private String user_id,img_name,user_name,show_id,show_con,comm_tot,create_time;
    /**
     * Does no work, so every field keeps its null default until a setter runs.
     */
    public WWSBean(){

    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public void setComm_tot(String comm_tot) {
        this.comm_tot = comm_tot;
    }

    public void setImg_name(String img_name) {
        this.img_name = img_name;
    }

    public void setShow_con(String show_con) {
        this.show_con = show_con;
    }

    public void setShow_id(String show_id) {
        this.show_id = show_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public String getComm_tot() {
        return comm_tot;
    }

    public String getCreate_time() {
        return create_time;
    }

    public String getImg_name() {
        return img_name;
    }

    public String getShow_con() {
        return show_con;
    }

    public String getShow_id() {
        return show_id;
    }

    public String getUser_id() {
        return user_id;
    }

    public String getUser_name() {
        return user_name;
    }
}
