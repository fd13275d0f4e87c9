/*
 * Mutable record of one gift entry. It holds who sent it (user_id, user_name), which gift
 * (gift_id, gift_name), the game_id, a coin amount, and create_time. Every field is a String read
 * and written through plain accessors with no validation, so numbers and times reach callers
 * unparsed, and each field is null until its setter runs.
 */
package com.rennoren.activity.pomelo_game.bean;

public class CoinGiftBean {
	private String coin;
	private String create_time;
	private String game_id;
	private String gift_id;
	private String gift_name;
	private String user_id;
	private String user_name;

	public void setCoin(String coin) {
		this.coin = coin;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}

	public void setGame_id(String game_id) {
		this.game_id = game_id;
	}

	public void setGift_id(String gift_id) {
		this.gift_id = gift_id;
	}

	public void setGift_name(String gift_name) {
		this.gift_name = gift_name;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}

	public String getCoin() {
		return coin;
	}

	public String getCreate_time() {
		return create_time;
	}

	public String getGame_id() {
		return game_id;
	}

	public String getGift_id() {
		return gift_id;
	}

	public String getGift_name() {
		return gift_name;
	}

	public String getUser_id() {
		return user_id;
	}

	public String getUser_name() {
		return user_name;
	}
}
