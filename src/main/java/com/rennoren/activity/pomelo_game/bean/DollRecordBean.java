/*
 * Holds one doll record's image, name, creation time and count, all as Strings with plain
 * accessors.
 */
package com.rennoren.activity.pomelo_game.bean;

public class DollRecordBean {
	private String create_time;

	private String doll_img;
	private String doll_name;
	/**
	 * Here num is a String, while DollBean keeps its num as an int, so moving values between the
	 * two needs a conversion.
	 */
	private String num;

	public void setDoll_img(String doll_img) {
		this.doll_img = doll_img;
	}

	public void setDoll_name(String doll_name) {
		this.doll_name = doll_name;
	}

	public String getDoll_img() {
		return doll_img;
	}

	public String getDoll_name() {
		return doll_name;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}

	public void setNum(String num) {
		this.num = num;
	}

	public String getCreate_time() {
		return create_time;
	}

	public String getNum() {
		return num;
	}
}
