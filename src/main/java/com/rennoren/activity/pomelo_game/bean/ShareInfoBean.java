/*
 * Holds three int counters behind plain getters and setters. No setter checks its value. Each
 * field starts at 0, so a caller cannot tell an unset counter from a real zero.
 */
package com.rennoren.activity.pomelo_game.bean;

public class ShareInfoBean {
    private int invite_code;
    private int invite_me;
    private int use_num;

    public void setInvite_code(int invite_code) {
        this.invite_code = invite_code;
    }

    public void setInvite_me(int invite_me) {
        this.invite_me = invite_me;
    }

    public void setUse_num(int use_num) {
        this.use_num = use_num;
    }

    public int getInvite_code() {
        return invite_code;
    }

    public int getInvite_me() {
        return invite_me;
    }

    public int getUse_num() {
        return use_num;
    }
}
