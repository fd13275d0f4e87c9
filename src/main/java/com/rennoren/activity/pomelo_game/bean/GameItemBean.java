/*
 * Mutable description of one game entry. It holds type, id, name, image, info text, the entry
 * price, a ticket cost and a creation time. All fields are Strings with plain accessors, so prices
 * arrive as unparsed text and are null until set.
 */
package com.rennoren.activity.pomelo_game.bean;

public class GameItemBean {

	private String gameType;
	private String gameid;
	private String gamename;
	private String gameimg;
	private String gameInfo;

	/** 报名价格 */
	private String game_enter;

	/** 棋牌门票费用 */
	private String ticket_cost;

	public String getTicket_cost() {
		return ticket_cost;
	}

	public void setTicket_cost(String ticket_cost) {
		this.ticket_cost = ticket_cost;
	}

	/**
	 * This field is declared after some methods, but it is an ordinary instance field like the
	 * others.
	 */
	private String createtime;

	public void setGameType(String gameType) {
		this.gameType = gameType;
	}

	public String getGameType() {
		return gameType;
	}

	/**
	 * The parameter is named userImg, but its value is stored in gameid and returned by getGameid.
	 */
	public void setGameid(String userImg) {
		this.gameid = userImg;
	}

	public String getGameid() {
		return gameid;
	}

	public void setGamename(String gameName) {
		this.gamename = gameName;
	}

	public String getGamename() {
		return gamename;
	}

	/**
	 * The gameGradeImg argument is stored in gameimg.
	 */
	public void setGameimg(String gameGradeImg) {
		this.gameimg = gameGradeImg;
	}

	public String getGameimg() {
		return gameimg;
	}

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}

	public String getCreatetime() {
		return createtime;
	}

	public void setGame_enter(String game_enter) {
		this.game_enter = game_enter;
	}

	public String getGame_enter() {
		return game_enter;
	}

	public void setGameInfo(String gameInfo) {
		this.gameInfo = gameInfo;
	}

	public String getGameInfo() {
		return gameInfo;
	}
}
