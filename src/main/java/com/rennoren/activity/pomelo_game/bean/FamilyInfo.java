/*
 * Mutable clan record with eleven String fields: ids and name, member limit and count, creation
 * and ban times, status, notice, and two fields about the current user's own role. Every value,
 * including the counts and times, stays text, so callers parse it before comparing or doing math.
 * Each setter stores its argument unchanged, and each field is null until set.
 */
package com.rennoren.activity.pomelo_game.bean;

/**
 * 家族信息实体类
 * 
 */
public class FamilyInfo {

	/**
	 * 家族id
	 */
	private String clan_id;
	/**
	 * 家族名称
	 */
	private String clan_name;
	/**
	 * 家族创建者id
	 */
	private String owner_id;
	/**
	 * 家族成员上限
	 */
	private String max_member;
	/**
	 * 家族成员数量
	 */
	private String curr_member;
	/**
	 * 创建时间
	 */
	private String createtime;
	/**
	 * 家族状态
	 */
	private String clan_st;
	/**
	 * 自己位于家族的职位
	 */
	private String mem_type;

	/**
	 * 自己在家族中的职位
	 */
	private String myTitle;

	/**
	 * 解散时间
	 */
	private String bantime;

	/**
	 * 家族公告
	 * 
	 */
	private String clan_notice;

	/**
	 * myTitle and mem_type are set independently, and nothing here keeps the two in step.
	 */
	public void setMyTitle(String myTitle) {
		this.myTitle = myTitle;
	}

	public String getMyTitle() {
		return myTitle;
	}

	public void setBantime(String bantime) {
		this.bantime = bantime;
	}

	public String getBantime() {
		return bantime;
	}

	public void setClan_id(String clan_id) {
		this.clan_id = clan_id;
	}

	public String getClan_id() {
		return clan_id;
	}

	public void setClan_name(String clan_name) {
		this.clan_name = clan_name;
	}

	public String getClan_name() {
		return clan_name;
	}

	public void setOwner_id(String owner_id) {
		this.owner_id = owner_id;
	}

	public String getOwner_id() {
		return owner_id;
	}

	public void setMax_member(String max_member) {
		this.max_member = max_member;
	}

	public String getMax_member() {
		return max_member;
	}

	/**
	 * curr_member is not checked against max_member here; both are compared only after the caller
	 * parses them.
	 */
	public void setCurr_member(String curr_member) {
		this.curr_member = curr_member;
	}

	public String getCurr_member() {
		return curr_member;
	}

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}

	public String getCreatetime() {
		return createtime;
	}

	public String getClan_st() {
		return clan_st;
	}

	public void setClan_st(String clan_st) {
		this.clan_st = clan_st;
	}

	public void setMem_type(String mem_type) {
		this.mem_type = mem_type;
	}

	public String getMem_type() {
		return mem_type;
	}

	public void setClan_notice(String clan_notice) {
		this.clan_notice = clan_notice;
	}

	public String getClan_notice() {
		return clan_notice;
	}
}
