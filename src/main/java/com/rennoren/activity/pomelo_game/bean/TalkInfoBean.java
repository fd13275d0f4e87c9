/*
 * Holds one row as eleven String fields with plain getters and setters. Unlike TalkBean, these
 * fields have no initializer, so every getter returns null until its setter runs. Callers must
 * check for null before comparing or displaying a value.
 */
package com.rennoren.activity.pomelo_game.bean;

public class TalkInfoBean {
    /**
     * user_id and talkuserid are separate fields that are set independently, and nothing here ties
     * one to the other.
     */
    private String user_id;
    /**
     * Kept as text with no date format enforced, so sorting rows by this value needs the caller to
     * parse it first.
     */
    private String createtime;
    private String name;
    private String relationship;
    private String talkuserid;
    private String lastcontent;
    private String type;
    private String clan_id;
    /**
     * Stored as a String while TalkInfoAndNoLook keeps its own counter as an int. Any conversion
     * between the two is left to callers.
     */
    private String nolookcontent;
    /**
     * Holds whatever a caller assigns; no code here reads or constrains it.
     */
    private String spare;
    /**
     * Spelled familyName here but familyname in UserInfo, so mapping between the two needs the
     * exact accessor names.
     */
    private String familyName;

    public void setClan_id(String clan_id) {
        this.clan_id = clan_id;
    }

    public String getClan_id() {
        return clan_id;
    }

    public void setTalkuserid(String talkuserid) {
        this.talkuserid = talkuserid;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getUser_id() {
        return user_id;
    }

    public String getTalkuserid() {
        return talkuserid;
    }

    public String getRelationship() {
        return relationship;
    }

    public void setRelationship(String relationship) {
        this.relationship = relationship;
    }

    public void setLastcontent(String lastcontent) {
        this.lastcontent = lastcontent;
    }

    public String getLastcontent() {
        return lastcontent;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setNolookcontent(String nolookcontent) {
        this.nolookcontent = nolookcontent;
    }

    public String getNolookcontent() {
        return nolookcontent;
    }

    public void setSpare(String spare) {
        this.spare = spare;
    }

    public String getSpare() {
        return spare;
    }

    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }

    public String getCreatetime() {
        return createtime;
    }

    public void setFamilyName(String familyName) {
        this.familyName = familyName;
    }

    public String getFamilyName() {
        return familyName;
    }
}
