/*
 * Carries one record as eighteen String fields, each with a plain getter and setter that store the
 * reference unchecked. Every field starts as the empty string, so a getter returns "" rather than
 * null for any field never set. A setter given null overrides that, and later reads of that field
 * return null. Values such as time and duration stay as text, so callers parse them on their own.
 */
package com.rennoren.activity.pomelo_game.bean;

public class TalkBean {
    /**
     * talkUserId and userId are separate fields that are set independently, and nothing here links
     * one to the other.
     */
    private String talkUserId="";
    private String context="";
    private String type="";
    private String time="";
    private String userId="";
    private String clan_id="";
    private String path="";
    private String name="";
    /**
     * state and loadok accept any string; no allowed set of values is enforced, so a caller's own
     * convention is the only rule.
     */
    private String state="";
    private String share_url="";
    private String familyTitle="";
    private String img_url="";
    private String game_id="";
    private String game_name="";
    /**
     * contenttype is separate from type; changing one leaves the other as it was.
     */
    private String contenttype="";
    /**
     * Stored as text with no unit or format checked, so arithmetic on it needs parsing first. Text
     * that is empty or not a number fails at that step, not here.
     */
    private String duration="";
    private String loadok="";
    /**
     * Like every field in this class it defaults to "", so an equals check against "" is true
     * until a value is set.
     */
    private String men_type="";

    public void setClan_id(String clan_id) {
        this.clan_id = clan_id;
    }

    public String getClan_id() {
        return clan_id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setTalkUserId(String talkUserId) {
        this.talkUserId = talkUserId;
    }

    public String getTalkUserId() {
        return talkUserId;
    }

    public void setContext(String context) {
        this.context = context;
    }

    public String getContext() {
        return context;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getTime() {
        return time;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getState() {
        return state;
    }

    public void setContenttype(String contenttype) {
        this.contenttype = contenttype;
    }

    public String getContenttype() {
        return contenttype;
    }

    public void setGame_id(String game_id) {
        this.game_id = game_id;
    }

    public String getGame_id() {
        return game_id;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getDuration() {
        return duration;
    }

    public void setLoadok(String loadok) {
        this.loadok = loadok;
    }

    public String getLoadok() {
        return loadok;
    }

    public void setShare_url(String share_url) {
        this.share_url = share_url;
    }

    public String getShare_url() {
        return share_url;
    }

    public void setImg_url(String img_url) {
        this.img_url = img_url;
    }

    public String getImg_url() {
        return img_url;
    }

    public void setFamilyTitle(String familyTitle) {
        this.familyTitle = familyTitle;
    }

    public String getFamilyTitle() {
        return familyTitle;
    }

    public void setGame_name(String game_name) {
        this.game_name = game_name;
    }

    public String getGame_name() {
        return game_name;
    }

    public String getMen_type() {
        return men_type;
    }

    public void setMen_type(String men_type) {
        this.men_type = men_type;
    }
}
