/*
 * Holds one recharge option as four Strings: cvid, coin, currency and handsel. Each has a paired
 * setter and getter, nothing is converted or checked, and every field starts null.
 */
package com.rennoren.activity.pomelo_game.bean;

/**
 * 金币充值的Bean
 */
public class CoinValueBean {
	private String cvid;
	private String coin;
	private String currency;
	private String handsel;

	public void setCvid(String cvid) {
		this.cvid = cvid;
	}

	public String getCvid() {
		return cvid;
	}

	public void setCoin(String coin) {
		this.coin = coin;
	}

	public String getCoin() {
		return coin;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}

	public String getCurrency() {
		return currency;
	}

	public void setHandsel(String handsel) {
		this.handsel = handsel;
	}

	public String getHandsel() {
		return handsel;
	}

}
