/*
 * Holds one record as eleven String fields with plain getters and setters and no validation. Every
 * field is null until set. It repeats real_name, phone_no and addr from UserAddrBean, but the two
 * classes share no code, so values must be copied across field by field.
 */
package com.rennoren.activity.pomelo_game.bean;

public class UserDollBean {
    /**
     * create_time and create_date are independent fields. Setting one does not fill the other, and
     * no format is enforced on either.
     */
    private String create_time;
    private String real_name;
    private String phone_no;
    /**
     * get_time is free text like the other time fields, so compare it only after parsing.
     */
    private String get_time;
    private String addr;
    private String create_date;
    /**
     * deli_name and deli_no are set separately, so one can be present while the other is still
     * null.
     */
    private String deli_name;
    private String deli_no;
    private String doll_img;
    private String doll_name;
    /**
     * period is stored as a String, and no range or format is checked.
     */
    private String period;

    public void setDeli_name(String deli_name) {
        this.deli_name = deli_name;
    }

    public void setDeli_no(String deli_no) {
        this.deli_no = deli_no;
    }

    public String getDeli_name() {
        return deli_name;
    }

    public String getDeli_no() {
        return deli_no;
    }

    public void setGet_time(String get_time) {
        this.get_time = get_time;
    }

    public void setReal_name(String real_name) {
        this.real_name = real_name;
    }

    public void setPhone_no(String phone_no) {
        this.phone_no = phone_no;
    }

    public void setAddr(String addr) {
        this.addr = addr;
    }

    public void setCreate_date(String create_date) {
        this.create_date = create_date;
    }

    public void setDoll_img(String doll_img) {
        this.doll_img = doll_img;
    }

    public void setDoll_name(String doll_name) {
        this.doll_name = doll_name;
    }

    public void setPeriod(String period) {
        this.period = period;
    }

    public String getReal_name() {
        return real_name;
    }

    public String getPhone_no() {
        return phone_no;
    }

    public String getGet_time() {
        return get_time;
    }

    public String getAddr() {
        return addr;
    }

    public String getCreate_date() {
        return create_date;
    }

    public String getDoll_img() {
        return doll_img;
    }

    public String getDoll_name() {
        return doll_name;
    }

    public String getPeriod() {
        return period;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public String getCreate_time() {
        return create_time;
    }
}
