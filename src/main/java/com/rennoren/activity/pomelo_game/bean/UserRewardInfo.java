/*
 * Holds three int counters with plain accessors; each starts at 0 and is stored unchecked.
 */
package com.rennoren.activity.pomelo_game.bean;

public class UserRewardInfo {
    private int reward_left;
    /**
     * Nothing keeps charm_value at or below charm_max. A caller computing a ratio such as 30 of
     * 100 must also guard against a charm_max of 0, because int division by zero throws
     * ArithmeticException.
     */
    private int charm_value;
    private int charm_max;

    public void setCharm_max(int charm_max) {
        this.charm_max = charm_max;
    }

    public void setCharm_value(int charm_value) {
        this.charm_value = charm_value;
    }

    public void setReward_left(int reward_left) {
        this.reward_left = reward_left;
    }

    public int getCharm_max() {
        return charm_max;
    }

    public int getCharm_value() {
        return charm_value;
    }

    public int getReward_left() {
        return reward_left;
    }
}
