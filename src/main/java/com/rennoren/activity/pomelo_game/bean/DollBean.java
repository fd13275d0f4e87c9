/*
 * Mutable record of a doll entry with thirteen fields, covering the doll and machine, the user,
 * dates and times, and the address, phone number and real name. Two fields are ints and the rest
 * are Strings, all passed through plain accessors with no checks.
 */
package com.rennoren.activity.pomelo_game.bean;

public class DollBean {
	private String create_time;

	/**
	 * An int, so it reads 0 until set, unlike the String fields, which read null.
	 */
	private int num;

	private String create_date;

	/**
	 * Also an int that defaults to 0.
	 */
	private int period;

	/**
	 * addr, phone_no and real_name are stored exactly as given; nothing here formats or validates
	 * them.
	 */
	private String addr;

	private String get_time;

	private String phone_no;

	private String real_name;

	private String user_name;

	private String doll_name;

	private String doll_img;

	private String machine_no;

	private String user_id;

	public String getUser_id() {
		return user_id;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}

	public void setNum(int num) {
		this.num = num;
	}

	public void setCreate_date(String create_date) {
		this.create_date = create_date;
	}

	public void setPeriod(int period) {
		this.period = period;
	}

	public void setAddr(String addr) {
		this.addr = addr;
	}

	public void setGet_time(String get_time) {
		this.get_time = get_time;
	}

	public void setPhone_no(String phone_no) {
		this.phone_no = phone_no;
	}

	public void setReal_name(String real_name) {
		this.real_name = real_name;
	}

	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}

	public void setDoll_name(String doll_name) {
		this.doll_name = doll_name;
	}

	public void setDoll_img(String doll_img) {
		this.doll_img = doll_img;
	}

	public void setMachine_no(String machine_no) {
		this.machine_no = machine_no;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getDoll_img() {
		return doll_img;
	}

	public String getDoll_name() {
		return doll_name;
	}

	public String getMachine_no() {
		return machine_no;
	}

	public int getNum() {
		return num;
	}

	public int getPeriod() {
		return period;
	}

	public String getAddr() {
		return addr;
	}

	public String getCreate_date() {
		return create_date;
	}

	public String getCreate_time() {
		return create_time;
	}

	public String getGet_time() {
		return get_time;
	}

	public String getPhone_no() {
		return phone_no;
	}

	public String getReal_name() {
		return real_name;
	}

	public String getUser_name() {
		return user_name;
	}
}
