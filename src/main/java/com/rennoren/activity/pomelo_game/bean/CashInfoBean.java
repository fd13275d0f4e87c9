/*
 * Carries coin_gift_num, gold_gift_num and left_cash through plain setters and getters. All three
 * are Strings and stay null until set, so callers must parse any numbers themselves.
 */
package com.rennoren.activity.pomelo_game.bean;

public class CashInfoBean {
	private String coin_gift_num;
	private String gold_gift_num;
	private String left_cash;

	public void setCoin_gift_num(String coin_gift_num) {
		this.coin_gift_num = coin_gift_num;
	}

	public void setGold_gift_num(String gold_gift_num) {
		this.gold_gift_num = gold_gift_num;
	}

	public void setLeft_cash(String left_cash) {
		this.left_cash = left_cash;
	}

	public String getCoin_gift_num() {
		return coin_gift_num;
	}

	public String getGold_gift_num() {
		return gold_gift_num;
	}

	public String getLeft_cash() {
		return left_cash;
	}
}
