/*
 * Mutable description of one machine and its live session. It holds the doll and its cost, the
 * machine number and state, the current user and player count, a timeout, chat and video room ids,
 * two stream pull URLs, and a client host with a port. Three fields are ints that read 0 until
 * set; the rest are Strings that read null. No accessor validates or converts anything.
 */
package com.rennoren.activity.pomelo_game.bean;

public class MachineBean {
	/**
	 * An int cost, so unlike the String prices in other beans it needs no parsing.
	 */
	private int doll_cost;

	private String machine_no;

	/**
	 * An int state code with no meaning assigned to its values here.
	 */
	private int machine_st;

	private String chat_room;

	private String doll_img;

	private String doll_name;

	private String user_id;

	/**
	 * The timeout is a String, so any numeric use requires parsing.
	 */
	private String timeout;

	private String video_room;

	private int user_sum;

	/**
	 * rtmp_pull_url and http_pull_url are independent fields; nothing here requires either to be
	 * set.
	 */
	private String rtmp_pull_url;

	private String http_pull_url;

	private String client_host;

	/**
	 * The port is kept as a String, so it must be parsed before it is used as a number.
	 */
	private String ws_port;

	public void setDoll_cost(int doll_cost) {
		this.doll_cost = doll_cost;
	}

	public void setChat_room(String chat_room) {
		this.chat_room = chat_room;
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

	public void setMachine_st(int machine_st) {
		this.machine_st = machine_st;
	}

	public void setTimeout(String timeout) {
		this.timeout = timeout;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public void setUser_sum(int user_sum) {
		this.user_sum = user_sum;
	}

	public void setVideo_room(String video_room) {
		this.video_room = video_room;
	}

	public int getDoll_cost() {
		return doll_cost;
	}

	public String getChat_room() {
		return chat_room;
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

	public int getMachine_st() {
		return machine_st;
	}

	public String getTimeout() {
		return timeout;
	}

	public String getUser_id() {
		return user_id;
	}

	public int getUser_sum() {
		return user_sum;
	}

	public String getVideo_room() {
		return video_room;
	}

	public void setHttp_pull_url(String http_pull_url) {
		this.http_pull_url = http_pull_url;
	}

	public String getHttp_pull_url() {
		return http_pull_url;
	}

	public void setRtmp_pull_url(String rtmp_pull_url) {
		this.rtmp_pull_url = rtmp_pull_url;
	}

	public String getRtmp_pull_url() {
		return rtmp_pull_url;
	}

	public void setClient_host(String client_host) {
		this.client_host = client_host;
	}

	public void setWs_port(String ws_port) {
		this.ws_port = ws_port;
	}

	public String getClient_host() {
		return client_host;
	}

	public String getWs_port() {
		return ws_port;
	}
}
