/*
 * Serializable contact whose fields are fixed by its constructors. It offers getters only, so a
 * Contact cannot be changed after it is built.
 */
package com.rennoren.activity.pomelo_game.bean;

import java.io.Serializable;

/**
 * 联系人体
 *
 */
public class Contact implements Serializable{
	private String mName;
	private int mType;
	private String user_id;
	private String head_img;
	private String title;
	private long   lastLoginTime;

	public Contact(String name, int type,String user_id,String head_img,String title,long lastLoginTime)
	{
		this.mName = name;
		this.mType = type;
		this.user_id = user_id;
		this.head_img  = head_img;
		this.title= title;
		this.lastLoginTime= lastLoginTime;
	}
	/**
	 * This shorter constructor leaves lastLoginTime at 0, so getLastLoginTime cannot tell "never
	 * set" apart from a real 0.
	 */
	public Contact(String name, int type,String user_id,String head_img,String title)
	{
		this.mName = name;
		this.mType = type;
		this.user_id = user_id;
		this.head_img  = head_img;
		this.title= title;
	}

	public String getmName()
	{
		return mName;
	}

	public int getmType()
	{
		return mType;
	}

	public String getUser_id() {
		return user_id;
	}

	public String getHead_img() {
		return head_img;
	}

	public String getTitle() {
		return title;
	}

	public long getLastLoginTime() {
		return lastLoginTime;
	}

}
