/*
 * Holds addr, doll_tot, phone_no and real_name as four Strings with plain accessors and no checks.
 * Each getter returns null until its setter runs.
 */
package com.rennoren.activity.pomelo_game.bean;

public class UserAddrBean {
    private String addr;
    /**
     * Kept as text, so any total must be parsed before arithmetic. A null value stays null when
     * read back.
     */
    private String doll_tot;
    private String phone_no;
    private String real_name;

    public String getDoll_tot() {
        return doll_tot;
    }

    public void setDoll_tot(String doll_tot) {
        this.doll_tot = doll_tot;
    }

    public void setAddr(String addr) {
        this.addr = addr;
    }

    public void setPhone_no(String phone_no) {
        this.phone_no = phone_no;
    }

    public void setReal_name(String real_name) {
        this.real_name = real_name;
    }

    public String getAddr() {
        return addr;
    }

    public String getPhone_no() {
        return phone_no;
    }

    public String getReal_name() {
        return real_name;
    }
}
