/*
 * Holds two version strings for the app, with plain getters and setters. Nothing here parses or
 * compares them, and both stay null until set.
 */
package com.rennoren.activity.pomelo_game.bean;

/**
 * APP版本信息
 *
 */
public class AppVerBean {

	/** 最新版本 */
	private String new_ver;
	/** 最低支持版本 */
	private String supp_ver;

	public String getNew_ver() {
		return new_ver;
	}

	public void setNew_ver(String new_ver) {
		this.new_ver = new_ver;
	}

	public String getSupp_ver() {
		return supp_ver;
	}

	public void setSupp_ver(String supp_ver) {
		this.supp_ver = supp_ver;
	}

}
