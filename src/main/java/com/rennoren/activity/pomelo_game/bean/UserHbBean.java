/*
 * Holds three numeric balances: coin and gold are ints, and currency is a double. All start at 0,
 * and the setters store any value, negatives included.
 */
package com.rennoren.activity.pomelo_game.bean;

public class UserHbBean {
    private int coin;
    private double currency;
    private int gold;

    public void setGold(int gold) {
        this.gold = gold;
    }

    /**
     * Being a double, currency can carry binary rounding error; for example, 0.1 + 0.2 gives
     * 0.30000000000000004.
     */
    public void setCurrency(double currency) {
        this.currency = currency;
    }

    public void setCoin(int coin) {
        this.coin = coin;
    }

    public int getCoin() {
        return coin;
    }

    public double getCurrency() {
        return currency;
    }

    public int getGold() {
        return gold;
    }
}
