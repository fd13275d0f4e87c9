/*
 * Holds a creation time, coin, gold and currency. Only currency is a double, and it defaults to
 * 0.0; the other three are Strings that default to null.
 */
package com.rennoren.activity.pomelo_game.bean;

public class HbBean {

	private String create_time;
	private String coin;
	private double currency;
	private String gold;

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}

	public void setCoin(String coin) {
		this.coin = coin;
	}

	public void setCurrency(double currency) {
		this.currency = currency;
	}

	public void setGold(String gold) {
		this.gold = gold;
	}

	public String getCreate_time() {
		return create_time;
	}

	public String getCoin() {
		return coin;
	}

	public double getCurrency() {
		return currency;
	}

	public String getGold() {
		return gold;
	}
}
