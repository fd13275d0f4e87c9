/*
 * Registration payload of ten String fields, each with a plain setter and getter. Every field
 * starts as the empty string instead of null, so a field that was never set still reads as "" and
 * can be sent or concatenated without a null check.
 */
package com.rennoren.activity.pomelo_game.bean;

/**
 * RegisterUserInfo
 * 
 * 注册的时候接口对应级
 * 
 * 
 */
public class RegisterUserInfo {

	/** open_id */
	private String open_id = "";
	/** token */
	private String token = "";
	/** user_name */
	private String user_name = "";
	/** gender */
	private String gender = "";
	/** country */
	private String country = "";
	/** province */
	private String province = "";
	/** city */
	private String city = "";
	/** login_type */
	private String login_type = "";
	/** phone_type */
	private String phone_type = "";
	/** head_img */
	private String head_img = "";

	/**
	 * Each setter stores its argument as is, so passing null replaces the empty-string default and
	 * the getter then returns null.
	 */
	public void setOpen_id(String open_id) {
		this.open_id = open_id;
	}

	public String getOpen_id() {
		return open_id;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getToken() {
		return token;
	}

	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}

	public String getUser_name() {
		return user_name;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getGender() {
		return gender;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public String getCountry() {
		return country;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getProvince() {
		return province;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getCity() {
		return city;
	}

	public void setLogin_type(String login_type) {
		this.login_type = login_type;
	}

	public String getLogin_type() {
		return login_type;
	}

	public void setPhone_type(String phone_type) {
		this.phone_type = phone_type;
	}

	public String getPhone_type() {
		return phone_type;
	}

	/**
	 * @return the head_img
	 */
	public String getHead_img() {
		return head_img;
	}

	/**
	 * @param head_img
	 *            the head_img to set
	 */
	public void setHead_img(String head_img) {
		this.head_img = head_img;
	}

}
