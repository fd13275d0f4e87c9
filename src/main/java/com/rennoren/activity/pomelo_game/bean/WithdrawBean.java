/*
 * Holds four String fields with plain accessors; each getter returns null until its setter runs.
 */
package com.rennoren.activity.pomelo_game.bean;

public class WithdrawBean {
    /**
     * cash is text, so an amount must be parsed before arithmetic, and any decimal rounding rule
     * is up to the caller.
     */
    private String cash;
    private String create_time;
    private String withdraw_time;
    /**
     * reject_reason is set independently of the other fields, and nothing here ties it to
     * withdraw_time or any other value.
     */
    private String reject_reason;

    public void setReject_reason(String reject_reason) {
        this.reject_reason = reject_reason;
    }

    public String getReject_reason() {
        return reject_reason;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public void setCash(String cash) {
        this.cash = cash;
    }

    public void setWithdraw_time(String withdraw_time) {
        this.withdraw_time = withdraw_time;
    }

    public String getCreate_time() {

        return create_time;
    }

    public String getCash() {
        return cash;
    }

    public String getWithdraw_time() {
        return withdraw_time;
    }
}
