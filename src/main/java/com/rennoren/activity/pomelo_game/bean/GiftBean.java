/*
 * Mutable entry for one gift in a list. It holds id, name, type, cost, cost type and charm value,
 * all as Strings with plain setters and getters. Nothing converts cost or charm_value to numbers
 * or limits cost_type or gift_type to a set of values, so callers parse and interpret them.
 */
package com.rennoren.activity.pomelo_game.bean;

/**
 * 礼物列表Bean
 *
 */
public class GiftBean {
    /**
     * Kept as text, like cost.
     */
    private String charm_value;
    private String cost;
    private String cost_type;
    private String gift_id;
    private String gift_name;
    private String gift_type;
    public void setCharm_value(String charm_value){
        this.charm_value = charm_value;
    }
    public void setCost(String cost){
        this.cost = cost;
    }
    public void setCost_type(String cost_type){
        this.cost_type = cost_type;
    }
    public void setGift_id(String gift_id){
        this.gift_id = gift_id;
    }
    public void setGift_name(String gift_name){
        this.gift_name = gift_name;
    }
    public void setGift_type(String gift_type){
        this.gift_type = gift_type;
    }
    public String getCharm_value(){
        return this.charm_value;
    }
    public String getCost(){
        return this.cost;
    }
    public String getCost_type(){
        return this.cost_type;
    }
    public String getGift_id(){
        return this.gift_id;
    }
    public String getGift_name(){
        return this.gift_name;
    }
    public String getGift_type(){
        return this.gift_type;
    }
}
