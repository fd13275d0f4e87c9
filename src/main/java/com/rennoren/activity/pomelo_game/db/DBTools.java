/*
 * Stores chat history, friend lists and conversation-list rows in SQLite tables, and keeps the
 * signed-in user's profile in the "userinfo" shared preferences. Each database method gets
 * DBOpenHelper.getInstance(context), opens a database, runs one query, replace, insert or delete,
 * and closes the helper in finally, so no handle outlives a call. Most rows and filters are scoped
 * by owner_id read from BaiYueApp.userInfo, so that static field must be loaded (saveUserInfo
 * refreshes it) before these methods run. Updates are delete-then-insert pairs, and many deletes
 * and lookups take the WHERE clause as a key string whose ? placeholders are bound in order to the
 * arguments that follow.
 */
package com.rennoren.activity.pomelo_game.db;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import com.rennoren.activity.pomelo_game.BaiYueApp;
import com.rennoren.activity.pomelo_game.bean.TalkBean;
import com.rennoren.activity.pomelo_game.bean.TalkInfoBean;
import com.rennoren.activity.pomelo_game.bean.UserInfo;
import com.rennoren.activity.pomelo_game.service.FamilyTalkService;
import com.rennoren.activity.pomelo_game.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 
 * 数据库操作类
 * 
 * 
 */
@SuppressLint("ParserError")
public class DBTools {

	

	/**
	 * Used to reach DBOpenHelper, the "userinfo" preferences and, in saveUserInfo, to start
	 * FamilyTalkService; it is fixed by the constructor.
	 */
	private Context context = null;

	public DBTools(Context context) {
		this.context = context;
	}


	/**
	 * Static helper that builds its own DBTools on the application context, loads every FRIENDLIST
	 * row of the current owner and scans them one by one, so its cost grows with the friend count.
	 */
	public static boolean isMyFriend(String user_id) {
		DBTools tool = new DBTools(BaiYueApp.getContext());
		List<UserInfo> list = tool.getFriendListByOther();
		// getFriendListByOther returns null rather than an empty list when the owner has no
		// friends, so this null check is the no-friends case and yields false.
		if (list == null) {
			return false;
		} else if (list.size() != 0) {
			for (int i = 0; i < list.size(); i++) {
				// Matching uses StringUtil.equalStr on user_id only; user_name plays no part in
				// the result.
				if (StringUtil.equalStr(user_id, list.get(i).getUser_id())) {
					return true;
				}
			}
		}
		return false;
	}








	/**
	 * 
	 * 增加聊天记录
	 * 
	 * @param talk
	 * @return
	 */
	public boolean addTalkToDB(TalkBean talk) {
		// 获得以个数据库对象的
		DBOpenHelper mDBOpenHelper = DBOpenHelper.getInstance(context);
		// Stays -1 when the replace fails or an exception is thrown before it, and -1 is what
		// makes the method return false.
		long state = -1;
		try {
			ContentValues values = new ContentValues();

			values.put("content", talk.getContext());
			values.put("type", talk.getType());
			values.put("name", talk.getName());
			values.put("talkuserid", talk.getTalkUserId());
			values.put("state", talk.getState());
			values.put("contenttype", talk.getContenttype());
			values.put("user_id", talk.getUserId());
			values.put("path", talk.getPath());
			values.put("duration", talk.getDuration());
			// owner_id comes from BaiYueApp.userInfo, not from the talk, so the row belongs to
			// whoever is signed in when this runs; if userInfo is null the exception is absorbed
			// by the catch below and false is returned.
			values.put("owner_id", BaiYueApp.userInfo.getUser_id());
			values.put("loadok", talk.getLoadok());
			values.put("game_id", talk.getGame_id());
			values.put("game_name", talk.getGame_name());
			values.put("share_url", talk.getShare_url());
			values.put("img_url", talk.getImg_url());
			values.put("spare", "");
			values.put("createtime", talk.getTime());

			SQLiteDatabase db = mDBOpenHelper.getWritableDatabase();

			// SQLiteDatabase.replace returns the new row id, or -1 on error; it inserts, or swaps
			// out an existing row when a uniqueness constraint of the table is hit.
			state = db.replace("TALKHISTORY", null, values);

			// The gift broadcast is sent only for messages whose user_id differs from the
			// signed-in user, so the user's own outgoing messages never trigger it.
			if (!StringUtil.equalStr(talk.getUserId(), BaiYueApp.userInfo.getUser_id())) {
				if (StringUtil.equalStr(talk.getType(), "12")) {
					String gift_id = String.valueOf(talk.getShare_url());
					// share_url is parsed as an integer here; a non-numeric value throws
					// NumberFormatException, but state was already set by the replace, so the
					// method still returns true and only the broadcast is skipped.
					if (Integer.valueOf(gift_id) < 1201) {
						// The broadcast carries type "1", the parsed gift id and the chat partner
						// from talkuserid in its extras bundle.
						Intent intent = new Intent("com.rennoren.activity.pomelo_socketdemo.GIFTRECEIVER");
						Bundle bundle = new Bundle();
						bundle.putString("type", "1");
						bundle.putString("gifts", gift_id);
						bundle.putString("target_user", talk.getTalkUserId());
						intent.putExtras(bundle);
						BaiYueApp.getContext().sendBroadcast(intent);
					}
				}
			}

		} catch (Exception e) {

		} finally {
			mDBOpenHelper.close();
		}
		if (state == -1) {
			return false;
		} else {
			return true;
		}
	}



	/**
	 * 增加好友
	 * 
	 * @param userInfo
	 * @return
	 */
	public boolean addFriend(UserInfo userInfo) {
		// 获得以个数据库对象的
		DBOpenHelper mDBOpenHelper = DBOpenHelper.getInstance(context);
		// Unlike addTalkToDB there is no catch block here, so an exception still closes the helper
		// in finally but then reaches the caller instead of returning false.
		long state = -1;
		try {
			ContentValues values = new ContentValues();

			values.put("user_name", userInfo.getUser_name());
			values.put("user_id", userInfo.getUser_id());
			values.put("owner_id", BaiYueApp.userInfo.getUser_id());
			// createtime is the insert moment in milliseconds, which orders getFriendListByOther
			// with the most recently added friend first.
			values.put("createtime", System.currentTimeMillis());

			SQLiteDatabase db = mDBOpenHelper.getWritableDatabase();

			state = db.replace("FRIENDLIST", null, values);

		} finally {
			mDBOpenHelper.close();
		}
		if (state == -1) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Saves one family chat message into FAMILYTALKHISTORY with replace; the columns written here
	 * are the ones getFTalkBeanByCur reads back, so a new field must be added in both places.
	 * Exceptions propagate to the caller after the helper is closed.
	 */
	public boolean addFamilyTalkToDB(TalkBean talk) {
		// 获得以个数据库对象的
		DBOpenHelper mDBOpenHelper = DBOpenHelper.getInstance(context);
		long state = -1;
		try {
			ContentValues values = new ContentValues();

			values.put("content", talk.getContext());
			values.put("type", talk.getType());
			values.put("name", talk.getName());
			values.put("user_id", talk.getUserId());

			values.put("talkuserid", talk.getTalkUserId());

			values.put("state", talk.getState());
			values.put("path", talk.getPath());
			values.put("duration", talk.getDuration());
			values.put("game_id", talk.getGame_id());
			values.put("owner_id", BaiYueApp.userInfo.getUser_id());
			values.put("game_name", talk.getGame_name());
			values.put("share_url", talk.getShare_url());
			values.put("img_url", talk.getImg_url());
			// The column is mem_type while the bean accessor is getMen_type; both spellings must
			// stay as they are to match the table and the bean.
			values.put("mem_type", talk.getMen_type());
			values.put("loadok", talk.getLoadok());
			values.put("familytitle", talk.getFamilyTitle());
			values.put("spare", "");
			values.put("createtime", talk.getTime());

			SQLiteDatabase db = mDBOpenHelper.getWritableDatabase();

			state = db.replace("FAMILYTALKHISTORY", null, values);

		} finally {
			mDBOpenHelper.close();
		}
		if (state == -1) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Saves a reduced message into FTALKHISTORY: only content, type, name, talkuserid, owner_id,
	 * game_id, path, spare and createtime, which are the fields getFtTalkBeanByCur reads.
	 * Exceptions propagate after the helper is closed.
	 */
	public boolean addFtalkTalkToDB(TalkBean talk) {
		// 获得以个数据库对象的
		DBOpenHelper mDBOpenHelper = DBOpenHelper.getInstance(context);
		long state = -1;
		try {
			ContentValues values = new ContentValues();
			values.put("content", talk.getContext());
			values.put("type", talk.getType());
			values.put("name", talk.getName());
			values.put("talkuserid", talk.getTalkUserId());
			values.put("owner_id", BaiYueApp.userInfo.getUser_id());
			values.put("game_id", talk.getGame_id());
			values.put("path", talk.getPath());
			values.put("spare", "");
			values.put("createtime", talk.getTime());

			SQLiteDatabase db = mDBOpenHelper.getWritableDatabase();

			state = db.replace("FTALKHISTORY", null, values);

		} finally {
			mDBOpenHelper.close();
		}
		if (state == -1) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * 根据Cursor返回家族聊天信息
	 * 
	 * @param cur
	 * @return
	 */
	private TalkBean getFTalkBeanByCur(Cursor cur) {
		// Maps the current row of a FAMILYTALKHISTORY cursor to a TalkBean; the cursor comes from
		// a query with a null column list, so every column named here must exist in that table.
		TalkBean talk = new TalkBean();
		talk.setTalkUserId(cur.getString(cur.getColumnIndex("talkuserid")));
		talk.setName(cur.getString(cur.getColumnIndex("name")));
		talk.setContext(cur.getString(cur.getColumnIndex("content")));
		talk.setUserId(cur.getString(cur.getColumnIndex("user_id")));
		talk.setType(cur.getString(cur.getColumnIndex("type")));
		talk.setFamilyTitle(cur.getString(cur.getColumnIndex("familytitle")));
		talk.setPath(cur.getString(cur.getColumnIndex("path")));
		talk.setState(cur.getString(cur.getColumnIndex("state")));
		talk.setDuration(cur.getString(cur.getColumnIndex("duration")));
		talk.setGame_id(cur.getString(cur.getColumnIndex("game_id")));
		talk.setGame_name(cur.getString(cur.getColumnIndex("game_name")));
		talk.setShare_url(cur.getString(cur.getColumnIndex("share_url")));
		talk.setImg_url(cur.getString(cur.getColumnIndex("img_url")));
		talk.setMen_type(cur.getString(cur.getColumnIndex("mem_type")));
		talk.setLoadok(cur.getString(cur.getColumnIndex("loadok")));
		talk.setTime(cur.getString(cur.getColumnIndex("createtime")));
		return talk;
	}

	/**
	 * 根据Cursor返回好有信息
	 * 
	 * @param cur
	 * @return
	 */
	private UserInfo getFriendByCur(Cursor cur) {
		// Reads only user_name and user_id from a FRIENDLIST row; owner_id and createtime are not
		// carried into the UserInfo.
		UserInfo userInfo = new UserInfo();
		userInfo.setUser_name(cur.getString(cur.getColumnIndex("user_name")));
		userInfo.setUser_id(cur.getString(cur.getColumnIndex("user_id")));
		return userInfo;
	}

	/**
	 * 根据Cursor返回聊天信息
	 * 
	 * @param cur
	 * @return
	 */
	private TalkBean getFtTalkBeanByCur(Cursor cur) {
		// Maps an FTALKHISTORY row, reading the same seven columns addFtalkTalkToDB writes, minus
		// owner_id.
		TalkBean talk = new TalkBean();
		talk.setTalkUserId(cur.getString(cur.getColumnIndex("talkuserid")));
		talk.setName(cur.getString(cur.getColumnIndex("name")));
		talk.setContext(cur.getString(cur.getColumnIndex("content")));
		talk.setType(cur.getString(cur.getColumnIndex("type")));
		talk.setPath(cur.getString(cur.getColumnIndex("path")));
		talk.setGame_id(cur.getString(cur.getColumnIndex("game_id")));
		talk.setTime(cur.getString(cur.getColumnIndex("createtime")));
		return talk;
	}

	/**
	 * 根据Cursor返回聊天信息
	 * 
	 * @param cur
	 * @return
	 */
	private TalkBean getTalkBeanByCur(Cursor cur) {
		// Maps a TALKHISTORY row to a TalkBean; callers must position the cursor on a row first,
		// as the moveToNext loops do.
		TalkBean talk = new TalkBean();
		talk.setTalkUserId(cur.getString(cur.getColumnIndex("talkuserid")));
		talk.setName(cur.getString(cur.getColumnIndex("name")));
		talk.setContext(cur.getString(cur.getColumnIndex("content")));
		talk.setType(cur.getString(cur.getColumnIndex("type")));
		talk.setPath(cur.getString(cur.getColumnIndex("path")));
		talk.setState(cur.getString(cur.getColumnIndex("state")));
		talk.setDuration(cur.getString(cur.getColumnIndex("duration")));
		talk.setLoadok(cur.getString(cur.getColumnIndex("loadok")));
		talk.setGame_id(cur.getString(cur.getColumnIndex("game_id")));
		talk.setGame_name(cur.getString(cur.getColumnIndex("game_name")));
		talk.setShare_url(cur.getString(cur.getColumnIndex("share_url")));
		talk.setImg_url(cur.getString(cur.getColumnIndex("img_url")));
		talk.setUserId(cur.getString(cur.getColumnIndex("user_id")));
		talk.setContenttype(cur.getString(cur.getColumnIndex("contenttype")));
		talk.setTime(cur.getString(cur.getColumnIndex("createtime")));
		return talk;
	}

	/**
	 * 根据Cursor返回聊天信息
	 * 
	 * @param cur
	 * @return
	 */
	private TalkInfoBean getTalkInfoBeanByCur(Cursor cur) {
		// Maps a TALKINFOSTORY row (one conversation-list entry) to a TalkInfoBean, including
		// nolookcontent, the unread-count string used by the update methods below.
		TalkInfoBean talkInfo = new TalkInfoBean();
		talkInfo.setTalkuserid(cur.getString(cur.getColumnIndex("talkuserid")));
		talkInfo.setClan_id(cur.getString(cur.getColumnIndex("clan_id")));
		talkInfo.setFamilyName(cur.getString(cur.getColumnIndex("familyname")));
		talkInfo.setUser_id(cur.getString(cur.getColumnIndex("user_id")));
		talkInfo.setName(cur.getString(cur.getColumnIndex("name")));
		talkInfo.setLastcontent(cur.getString(cur.getColumnIndex("lastcontent")));
		talkInfo.setRelationship(cur.getString(cur.getColumnIndex("relationship")));
		talkInfo.setType(cur.getString(cur.getColumnIndex("type")));
		talkInfo.setNolookcontent(cur.getString(cur.getColumnIndex("nolookcontent")));
		talkInfo.setSpare(cur.getString(cur.getColumnIndex("spare")));
		talkInfo.setCreatetime(cur.getString(cur.getColumnIndex("createtime")));
		return talkInfo;
	}

	/**
	 * 获得第一条语音记录
	 * 
	 * @return
	 */
	public TalkBean getFTalkOne(String user_id) {
		// 获得以个数据库对象的
		DBOpenHelper mDBOpenHelper = DBOpenHelper.getInstance(context);
		Cursor cur = null;
		// Starts as a bean from the no-argument constructor, so the caller never gets null; with
		// no matching row that fresh bean is returned.
		TalkBean listm = new TalkBean();
		try {
			// 获得可读SQLite数据库对象
			SQLiteDatabase db = mDBOpenHelper.getReadableDatabase();
			// 查询该表中的所有数据
			cur = db.query("FAMILYTALKHISTORY", null, "user_id=? AND owner_id=?", new String[] { user_id, BaiYueApp.userInfo.getUser_id() }, null, null, "createtime desc", "1");
			// 迭代整个数据表
			while (cur.moveToNext()) {
				// The query has limit "1" and order createtime desc, so at most one row is read
				// and it is the newest family message from this user_id for the current owner.
				listm = getFTalkBeanByCur(cur);
			}
		} finally {
			if (cur != null)// 关闭游标对象
				cur.close();
			// 关闭数据库
			mDBOpenHelper.close();

		}
		return listm;
	}

	/**
	 * 获得最近一条加好友请求
	 * 
	 * @return
	 */
	public TalkInfoBean getNewFriendTalkInfoOne() {
		// 获得以个数据库对象的
		DBOpenHelper mDBOpenHelper = DBOpenHelper.getInstance(context);
		Cursor cur = null;
		// Returned as-is when no TALKINFOSTORY row has relationship "0", so callers must test its
		// fields instead of checking for null.
		TalkInfoBean talkInfoBean = new TalkInfoBean();
		try {
			// 获得可读SQLite数据库对象
			SQLiteDatabase db = mDBOpenHelper.getReadableDatabase();
			// 查询该表中的所有数据
			cur = db.query("TALKINFOSTORY", null, "owner_id=? AND relationship=?", new String[] { BaiYueApp.userInfo.getUser_id(), "0" }, null, null, "createtime desc", "1");
			// 迭代整个数据表
			while (cur.moveToNext()) {
				// With limit "1" and createtime desc this is the newest relationship "0" entry for
				// the current owner.
				talkInfoBean = getTalkInfoBeanByCur(cur);
			}
		} finally {
			if (cur != null)// 关闭游标对象
				cur.close();
			// 关闭数据库
			mDBOpenHelper.close();

		}
		return talkInfoBean;
	}

	/**
	 * 获得所有的好友
	 * 
	 * @return
	 */
	public List<UserInfo> getFriendListByOther() {
		// 获得以个数据库对象的
		DBOpenHelper mDBOpenHelper = DBOpenHelper.getInstance(context);
		Cursor cur = null;
		// Left null until the first row arrives, so an owner with no friends yields null, not an
		// empty list.
		List<UserInfo> listm = null;
		try {
			// 获得可读SQLite数据库对象
			SQLiteDatabase db = mDBOpenHelper.getReadableDatabase();
			// 查询该表中的所有数据
			cur = db.query("FRIENDLIST", null, "owner_id=?", new String[] { BaiYueApp.userInfo.getUser_id() }, null, null, "createtime desc");
			// 迭代整个数据表
			while (cur.moveToNext()) {
				if (listm == null) {
					listm = new ArrayList<UserInfo>();
				}
				listm.add(getFriendByCur(cur));
			}
		} finally {
			if (cur != null)// 关闭游标对象
				cur.close();
			// 关闭数据库
			mDBOpenHelper.close();

		}
		return listm;
	}

	/**
	 * 获得指定数量的家族语音聊天记录
	 * 
	 * @return
	 */
	public List<TalkBean> getFTalkByOther(String user_id, String limit) {
		// 获得以个数据库对象的
		DBOpenHelper mDBOpenHelper = DBOpenHelper.getInstance(context);
		Cursor cur = null;
		// Unlike the friend list, this list is created up front, so no rows gives an empty list.
		List<TalkBean> listm = new ArrayList<TalkBean>();
		try {
			// 获得可读SQLite数据库对象
			SQLiteDatabase db = mDBOpenHelper.getReadableDatabase();
			// 查询该表中的所有数据
			cur = db.query("FAMILYTALKHISTORY", null, "user_id=? AND owner_id=?", new String[] { user_id, BaiYueApp.userInfo.getUser_id() }, null, null, "createtime desc", limit);
			// 迭代整个数据表
			while (cur.moveToNext()) {
				// Rows are added newest first; limit is handed to SQLite as the LIMIT clause, so a
				// value like "20" returns at most twenty messages and null returns all.
				listm.add(getFTalkBeanByCur(cur));
			}
		} finally {
			if (cur != null)// 关闭游标对象
				cur.close();
			// 关闭数据库
			mDBOpenHelper.close();

		}
		return listm;
	}

	/**
	 * 获得指定数量的聊天记录
	 * 
	 * @return
	 */
	public List<TalkBean> getTalkByOther(String user_id, String limit) {
		// 获得以个数据库对象的
		DBOpenHelper mDBOpenHelper = DBOpenHelper.getInstance(context);
		Cursor cur = null;
		// Filters on talkuserid (the chat partner) plus the current owner, returning newest first
		// up to limit.
		List<TalkBean> listm = new ArrayList<TalkBean>();
		try {
			// 获得可读SQLite数据库对象
			SQLiteDatabase db = mDBOpenHelper.getReadableDatabase();
			// 查询该表中的所有数据
			cur = db.query("TALKHISTORY", null, "talkuserid=? AND owner_id=?", new String[] { user_id, BaiYueApp.userInfo.getUser_id() }, null, null, "createtime desc", limit);
			// 迭代整个数据表
			while (cur.moveToNext()) {
				listm.add(getTalkBeanByCur(cur));
			}

		} finally {
			if (cur != null)// 关闭游标对象
				cur.close();
			// 关闭数据库
			mDBOpenHelper.close();

		}
		return listm;
	}

	/**
	 * 获得指定数量的语音聊天记录
	 * 
	 * @return
	 */
	public List<TalkBean> getFtTalkByOther(String limit, String game_id) {
		// 获得以个数据库对象的
		DBOpenHelper mDBOpenHelper = DBOpenHelper.getInstance(context);
		Cursor cur = null;
		// This query filters on game_id alone, with no owner_id condition, so it returns rows of
		// any owner stored on the device for that game.
		List<TalkBean> listm = new ArrayList<TalkBean>();
		try {
			// 获得可读SQLite数据库对象
			SQLiteDatabase db = mDBOpenHelper.getReadableDatabase();
			// 查询该表中的所有数据
			cur = db.query("FTALKHISTORY", null, "game_id=?", new String[] { game_id }, null, null, "createtime desc", limit);
			// 迭代整个数据表
			while (cur.moveToNext()) {
				listm.add(getFtTalkBeanByCur(cur));
			}
		} finally {
			if (cur != null)// 关闭游标对象
				cur.close();
			// 关闭数据库
			mDBOpenHelper.close();

		}
		return listm;
	}

	/**
	 * 删除三日前的语音数据
	 */
	public void delectFtTalkThreeDays() {
		// 获得以个数据库对象的
		DBOpenHelper mDBOpenHelper = DBOpenHelper.getInstance(context);
		// 1000 * 60 * 60 * 24 * 3 is 259,200,000 ms, three days, which fits in an int; the cutoff
		// is the current time minus that, and rows with an older createtime are deleted from
		// FTALKHISTORY for every owner.
		long oldDay = System.currentTimeMillis() - 1000 * 60 * 60 * 24 * 3;
		try {
			SQLiteDatabase db = mDBOpenHelper.getWritableDatabase();
			db.delete("FTALKHISTORY", "createtime<?", new String[] { String.valueOf(oldDay) });
		} finally {
			mDBOpenHelper.close();
		}
	}

	/**
	 * 根据好友id删除聊天记录
	 * 
	 * @param user_id
	 * @param createtime
	 * @return
	 */
	public void delectFamilyTalk(String user_id, String createtime) {
		// 获得以个数据库对象的
		DBOpenHelper mDBOpenHelper = DBOpenHelper.getInstance(context);
		try {
			SQLiteDatabase db = mDBOpenHelper.getWritableDatabase();
			// Deletes a single family message identified by sender, exact createtime string and
			// current owner.
			db.delete("FAMILYTALKHISTORY", "user_id=? AND createtime=? AND owner_id=?", new String[] { user_id, createtime, BaiYueApp.userInfo.getUser_id() });
		} finally {
			mDBOpenHelper.close();
		}
	}

	/**
	 * 删除家族语音聊天记录全部
	 */
	public void delectAllFamilyTalk() {
		// 获得以个数据库对象的
		DBOpenHelper mDBOpenHelper = DBOpenHelper.getInstance(context);
		try {
			SQLiteDatabase db = mDBOpenHelper.getWritableDatabase();
			// createtime>"0" matches every row that has a createtime, so this clears the current
			// owner's whole family chat history while leaving other owners' rows.
			db.delete("FAMILYTALKHISTORY", "createtime>? AND owner_id=?", new String[] { "0", BaiYueApp.userInfo.getUser_id() });
		} finally {
			mDBOpenHelper.close();
		}
	}

	/**
	 * 根据字段删除聊天记录
	 * 
	 * @param key
	 * @param value
	 */
	public void delectFtTalk(String key, String value) {
		// 获得以个数据库对象的
		DBOpenHelper mDBOpenHelper = DBOpenHelper.getInstance(context);
		try {
			SQLiteDatabase db = mDBOpenHelper.getWritableDatabase();
			// key must be a WHERE clause with exactly one ? placeholder, bound to value.
			db.delete("FTALKHISTORY", key, new String[] { value });
		} finally {
			mDBOpenHelper.close();
		}
	}

	/**
	 * 根据相应字段删除家族语音数据
	 * 
	 * @param key
	 * @param user_id
	 * @param owner_id
	 * @param createtime
	 */
	public void delectFTalk(String key, String user_id, String owner_id, String createtime) {
		// 获得以个数据库对象的
		DBOpenHelper mDBOpenHelper = DBOpenHelper.getInstance(context);

		try {
			SQLiteDatabase db = mDBOpenHelper.getWritableDatabase();
			// key must hold three placeholders, bound in the order user_id, owner_id, createtime.
			db.delete("FAMILYTALKHISTORY", key, new String[] { user_id, owner_id, createtime });
		} finally {
			mDBOpenHelper.close();
		}
	}

	/**
	 * 根据相应字段删除语音数据
	 * 
	 * @param key
	 * @param user_id
	 * @param owner_id
	 */
	public void delectTalk(String key, String user_id, String owner_id) {
		// 获得以个数据库对象的
		DBOpenHelper mDBOpenHelper = DBOpenHelper.getInstance(context);

		try {
			SQLiteDatabase db = mDBOpenHelper.getWritableDatabase();
			// key must hold two placeholders, bound to user_id then owner_id; any exception, such
			// as a mismatched placeholder count, is caught and ignored.
			db.delete("TALKHISTORY", key, new String[] { user_id, owner_id });
		} catch (Exception e) {

		} finally {
			mDBOpenHelper.close();
		}
	}

	/**
	 * 根据相应字段删除语音数据
	 * 
	 * @param key
	 * @param user_id
	 * @param time
	 * @param type
	 */
	public void delectTalk(String key, String user_id, String time, String type) {
		// 获得以个数据库对象的
		DBOpenHelper mDBOpenHelper = DBOpenHelper.getInstance(context);
		try {
			SQLiteDatabase db = mDBOpenHelper.getWritableDatabase();
			// key must hold three placeholders, bound positionally; updateTalkDB passes user_id,
			// owner_id and createtime in these slots, so its key must name columns in that order.
			db.delete("TALKHISTORY", key, new String[] { user_id, time, type });
		} catch (Exception e) {

		} finally {
			mDBOpenHelper.close();
		}
	}

	/**
	 * 根据相应字段删除好有信息
	 * 
	 * @param key
	 * @param user_id
	 * @param owner_id
	 */
	public int delectFriend(String key, String user_id, String owner_id) {
		// 获得以个数据库对象的
		DBOpenHelper mDBOpenHelper = DBOpenHelper.getInstance(context);
		// Returns the number of deleted rows; it stays 0 on an exception, which
		// updateFriendDBChangeName reads as nothing deleted.
		int st = 0;
		try {
			SQLiteDatabase db = mDBOpenHelper.getWritableDatabase();
			st = db.delete("FRIENDLIST", key, new String[] { user_id, owner_id });
		} catch (Exception e) {
	
		} finally {
			mDBOpenHelper.close();
		}
		return st;
	}

	/**
	 * 根据相应字段删除聊天列表信息
	 * 
	 * @param key
	 * @param user_id
	 * @param owner_id
	 */
	public void delectTalkInfo(String key, String user_id, String owner_id) {
		// 获得以个数据库对象的
		DBOpenHelper mDBOpenHelper = DBOpenHelper.getInstance(context);
		try {
			SQLiteDatabase db = mDBOpenHelper.getWritableDatabase();
			// Two placeholders in key, bound to user_id then owner_id; exceptions are caught and
			// ignored.
			db.delete("TALKINFOSTORY", key, new String[] { user_id, owner_id });
		} catch (Exception e) {

		} finally {
			mDBOpenHelper.close();
		}
	}

	/**
	 * 添加聊天记录
	 * 
	 * @param talk
	 */
	private void addTalkForUpdate(TalkBean talk) {
		// 获得以个数据库对象的
		DBOpenHelper mDBOpenHelper = DBOpenHelper.getInstance(context);
		try {
			ContentValues values = new ContentValues();

			values.put("content", talk.getContext());
			values.put("type", talk.getType());
			values.put("name", talk.getName());
			values.put("talkuserid", talk.getTalkUserId());
			values.put("state", talk.getState());
			values.put("contenttype", talk.getContenttype());
			values.put("user_id", talk.getUserId());
			values.put("path", talk.getPath());
			values.put("owner_id", BaiYueApp.userInfo.getUser_id());
			values.put("game_id", talk.getGame_id());
			values.put("share_url", talk.getShare_url());
			values.put("game_name", talk.getGame_name());
			values.put("img_url", talk.getImg_url());
			values.put("spare", "");
			values.put("duration", talk.getDuration());
			values.put("loadok", talk.getLoadok());
			values.put("createtime", talk.getTime());

			SQLiteDatabase db = mDBOpenHelper.getWritableDatabase();
			// A plain insert rather than replace, used after the matching delete in updateTalkDB;
			// it shares addTalkToDB's columns but sends no gift broadcast and has no catch.
			db.insert("TALKHISTORY", null, values);

		} finally {
			mDBOpenHelper.close();
		}
	}

	/**
	 * 添加聊天记录
	 * 
	 * @param talk
	 */
	private void addFTalkForUpdate(TalkBean talk) {
		// 获得以个数据库对象的
		DBOpenHelper mDBOpenHelper = DBOpenHelper.getInstance(context);
		try {
			ContentValues values = new ContentValues();

			values.put("content", talk.getContext());
			values.put("type", talk.getType());
			values.put("name", talk.getName());
			values.put("talkuserid", talk.getTalkUserId());
			values.put("user_id", talk.getUserId());
			values.put("state", talk.getState());
			values.put("path", talk.getPath());
			values.put("duration", talk.getDuration());
			values.put("owner_id", BaiYueApp.userInfo.getUser_id());
			values.put("game_name", talk.getGame_name());
			values.put("loadok", talk.getLoadok());
			values.put("game_id", talk.getGame_id());
			values.put("familytitle", talk.getFamilyTitle());
			values.put("share_url", talk.getShare_url());
			values.put("img_url", talk.getImg_url());
			values.put("mem_type", talk.getMen_type());
			values.put("spare", "");
			values.put("createtime", talk.getTime());

			SQLiteDatabase db = mDBOpenHelper.getWritableDatabase();
			// Writes the same FAMILYTALKHISTORY columns as addFamilyTalkToDB, by insert, as the
			// second half of updateFTalkDB.
			db.insert("FAMILYTALKHISTORY", null, values);

		} finally {
			mDBOpenHelper.close();
		}
	}

	/**
	 * 添加聊天记录
	 * 
	 * @param talk
	 */
	private void addFtTalkForUpdate(TalkBean talk) {
		// 获得以个数据库对象的
		DBOpenHelper mDBOpenHelper = DBOpenHelper.getInstance(context);
		try {
			ContentValues values = new ContentValues();

			values.put("content", talk.getContext());
			values.put("type", talk.getType());
			values.put("name", talk.getName());
			values.put("talkuserid", talk.getTalkUserId());
			values.put("path", talk.getPath());
			values.put("owner_id", BaiYueApp.userInfo.getUser_id());
			values.put("spare", "");
			values.put("game_id", talk.getGame_id());
			values.put("createtime", talk.getTime());

			SQLiteDatabase db = mDBOpenHelper.getWritableDatabase();
			// Second half of updateFtTalkDB; stores the same reduced column set as
			// addFtalkTalkToDB.
			db.insert("FTALKHISTORY", null, values);

		} finally {
			mDBOpenHelper.close();
		}
	}

	/**
	 * 添加聊天列表信息
	 * 
	 * @param talk
	 */
	private void addTalkInfoForUpdate(TalkInfoBean talk) {
		// 获得以个数据库对象的
		DBOpenHelper mDBOpenHelper = DBOpenHelper.getInstance(context);
		try {
			ContentValues values = new ContentValues();

			values.put("lastcontent", talk.getLastcontent());
			values.put("type", talk.getType());
			values.put("name", talk.getName());
			values.put("clan_id", talk.getClan_id());
			values.put("user_id", talk.getUser_id());
			values.put("owner_id", BaiYueApp.userInfo.getUser_id());
			values.put("familyname", talk.getFamilyName());
			values.put("talkuserid", talk.getTalkuserid());
			values.put("nolookcontent", talk.getNolookcontent());
			// relationship is normalised to exactly "1" or "0", so anything other than "1",
			// including null, is stored as "0", the value the unread-count queries filter on.
			if (StringUtil.equalStr("1", talk.getRelationship())) {
				values.put("relationship", "1");
			} else {
				values.put("relationship", "0");
			}
			values.put("spare", "");
			// An empty createtime is replaced with the current time in milliseconds, so a
			// re-inserted entry without one sorts as the newest in the conversation list.
			if (StringUtil.isEmpty(talk.getCreatetime())) {
				values.put("createtime", System.currentTimeMillis());
			} else {
				values.put("createtime", talk.getCreatetime());
			}

			SQLiteDatabase db = mDBOpenHelper.getWritableDatabase();
			db.insert("TALKINFOSTORY", null, values);

		} catch (Exception e) {

		} finally {
			mDBOpenHelper.close();
		}
	}

	/**
	 * 添加交友信息
	 * 
	 * @param userInfo
	 * @param owner_id
	 */
	private void addFriendForUpdate(UserInfo userInfo, String owner_id) {
		// 获得以个数据库对象的
		DBOpenHelper mDBOpenHelper = DBOpenHelper.getInstance(context);
		try {
			ContentValues values = new ContentValues();

			values.put("user_name", userInfo.getUser_name());
			values.put("user_id", userInfo.getUser_id());
			// owner_id is taken from the argument here, not from BaiYueApp.userInfo as addFriend
			// does.
			values.put("owner_id", owner_id);
			values.put("createtime", System.currentTimeMillis());

			SQLiteDatabase db = mDBOpenHelper.getWritableDatabase();
			db.insert("FRIENDLIST", null, values);

		} catch (Exception e) {

		} finally {
			mDBOpenHelper.close();
		}
	}

	/**
	 * 修改好友昵称
	 * 
	 * @param key
	 * @param user_id
	 * @param owner_id
	 * @param userInfo
	 */
	public void updateFriendDBChangeName(String key, String user_id, String owner_id, UserInfo userInfo) {
		// The friend row is re-added only if the delete removed at least one row, so renaming
		// someone who is not in the list adds nothing.
		int st = delectFriend(key, user_id, owner_id);
		if (st != 0) {
			addFriendForUpdate(userInfo, owner_id);
		}
	}

	/**
	 * 修改好友信息
	 * 
	 * @param key
	 * @param user_id
	 * @param owner_id
	 * @param userInfo
	 */
	public void updateFriendDB(String key, String user_id, String owner_id, UserInfo userInfo) {
		// Unlike updateFriendDBChangeName, the re-add runs even when nothing was deleted, so this
		// also works as an add.
		delectFriend(key, user_id, owner_id);
		addFriendForUpdate(userInfo, owner_id);
	}

	/**
	 * 修改聊天记录
	 * 
	 * @param key
	 * @param user_id
	 * @param owner_id
	 * @param createtime
	 * @param talk
	 */
	public void updateTalkDB(String key, String user_id, String owner_id, String createtime, TalkBean talk) {
		// Delete then insert: the old row is matched by key with user_id, owner_id and createtime,
		// and the new row comes wholly from talk, so talk must carry every field to keep.
		delectTalk(key, user_id, owner_id, createtime);
		addTalkForUpdate(talk);
	}

	/**
	 * 修改家族语音聊天记录
	 * 
	 * @param key
	 * @param user_id
	 * @param owner_id
	 * @param createtime
	 * @param talk
	 */
	public void updateFTalkDB(String key, String user_id, String owner_id, String createtime, TalkBean talk) {
		// Same delete-then-insert pattern for FAMILYTALKHISTORY; the key's three placeholders take
		// user_id, owner_id, createtime in that order.
		delectFTalk(key, user_id, owner_id, createtime);
		addFTalkForUpdate(talk);
	}

	/**
	 * 修改语音聊天记录
	 * 
	 * @param key
	 * @param user_id
	 * @param talk
	 */
	public void updateFtTalkDB(String key, String user_id, TalkBean talk) {
		// The key has one placeholder bound to user_id, and the replacement row is inserted from
		// talk.
		delectFtTalk(key, user_id);
		addFtTalkForUpdate(talk);
	}

	/**
	 * 修改聊天列表
	 * 
	 * @param key
	 * @param user_id
	 * @param owner_id
	 * @param talk
	 */
	public void updateTalkInfoDB(String key, String user_id, String owner_id, TalkInfoBean talk) {
		// 群聊
		if (!StringUtil.isEmpty(talk.getClan_id())) {
			// For a group entry (non-empty clan_id) the unread count rises only when talkuserid is
			// not the signed-in user; for the user's own messages the count already on talk is
			// kept.
			if (!StringUtil.equalStr(talk.getTalkuserid(), BaiYueApp.userInfo.getUser_id())) {
				if (StringUtil.isEmpty(getTalkInfoByOther(key, user_id, owner_id))) {
					talk.setNolookcontent("1");
				} else {
					// The stored count is read again and incremented, e.g. "7" becomes 8; a
					// non-numeric stored value makes Integer.valueOf throw, and this method has no
					// catch.
					int notlook = Integer.valueOf(getTalkInfoByOther(key, user_id, owner_id)) + 1;
					// The count is capped: a stored "99" gives 100, and a stored "150" gives 151,
					// which is also saved as "100".
					if (notlook >= 100) {
						talk.setNolookcontent(String.valueOf("100"));
					} else {
						talk.setNolookcontent(String.valueOf(notlook));
					}
				}
			}
		} else {
			// For a one-to-one entry the sender test uses user_id instead of talkuserid; an empty
			// stored count starts the counter at "1".
			if (!StringUtil.equalStr(talk.getUser_id(), BaiYueApp.userInfo.getUser_id())) {
				if (StringUtil.isEmpty(getTalkInfoByOther(key, user_id, owner_id))) {
					talk.setNolookcontent("1");
				} else {
					int notlook = Integer.valueOf(getTalkInfoByOther(key, user_id, owner_id)) + 1;
					if (notlook >= 100) {
						talk.setNolookcontent(String.valueOf("100"));
					} else {
						talk.setNolookcontent(String.valueOf(notlook));
					}
				}
			}
		}
		// The existing entry is deleted and the updated talk inserted, so it moves to the top of
		// createtime-desc listings when its createtime is newer.
		delectTalkInfo(key, user_id, owner_id);
		addTalkInfoForUpdate(talk);

	}

	/**
	 * 修改聊天列表未读数
	 * 
	 * @param key
	 * @param user_id
	 * @param owner_id
	 */
	public void updateTalkInfoNoLook0(String key, String user_id, String owner_id) {

		// Loaded before the delete, because the entry is rebuilt from this copy; afterwards the
		// row no longer exists.
		TalkInfoBean talk = getTalkInfoByOtherOne(key, user_id, owner_id);

		delectTalkInfo(key, user_id, owner_id);
		// An empty user_id means no row was found, so the entry stays deleted and nothing is
		// re-inserted.
		if (!StringUtil.isEmpty(talk.getUser_id())) {
			talk.setNolookcontent("");
			addTalkInfoForUpdate(talk);
		}

	}

	/**
	 * 在修改聊天列表未读数时修改名字
	 * 
	 * @param key
	 * @param user_id
	 * @param owner_id
	 * @param name
	 */
	public void updateTalkInfoNoLook0(String key, String user_id, String owner_id, String name) {

		TalkInfoBean talk = getTalkInfoByOtherOne(key, user_id, owner_id);

		delectTalkInfo(key, user_id, owner_id);
		if (!StringUtil.isEmpty(talk.getUser_id())) {
			talk.setNolookcontent("");
			// Same reset of the unread count to "", but the display name is also replaced before
			// the entry is re-inserted.
			talk.setName(name);
			addTalkInfoForUpdate(talk);
		}

	}

	/**
	 * 跟据字段查看语音记录表（信息只有一条信息）
	 * 
	 * @param key
	 * @param user_id
	 * @param owner_id
	 * @return
	 */
	public TalkInfoBean getTalkInfoByOtherOne(String key, String user_id, String owner_id) {
		// 获得以个数据库对象的
		DBOpenHelper mDBOpenHelper = DBOpenHelper.getInstance(context);
		Cursor cur = null;
		// Returned unchanged when key, user_id and owner_id match no row.
		TalkInfoBean listm = new TalkInfoBean();
		try {
			// 获得可读SQLite数据库对象
			SQLiteDatabase db = mDBOpenHelper.getReadableDatabase();
			// 查询该表中的所有数据
			cur = db.query("TALKINFOSTORY", null, key, new String[] { user_id, owner_id }, null, null, "createtime desc", null);
			// 迭代整个数据表
			while (cur.moveToNext()) {
				// Each row overwrites the previous one and the order is createtime desc, so with
				// several matches the oldest matching row is returned.
				listm = getTalkInfoBeanByCur(cur);
			}

		} finally {
			if (cur != null)// 关闭游标对象
				cur.close();
			// 关闭数据库
			mDBOpenHelper.close();

		}
		return listm;
	}

	/**
	 * 判断未关注的聊天中是否有未读消息
	 * 
	 * @return
	 */
	public boolean getTalkInfoByOther() {
		// 获得以个数据库对象的
		DBOpenHelper mDBOpenHelper = DBOpenHelper.getInstance(context);
		Cursor cur = null;
		boolean istrue = false;
		try {
			// 获得可读SQLite数据库对象
			SQLiteDatabase db = mDBOpenHelper.getReadableDatabase();
			// 查询该表中的所有数据
			cur = db.query("TALKINFOSTORY", null, "owner_id=? AND relationship=?", new String[] { BaiYueApp.userInfo.getUser_id(), "0" }, null, null, "createtime desc", null);
			// 迭代整个数据表
			while (cur.moveToNext()) {
				// Stops at the first relationship "0" entry whose unread count is non-empty; the
				// value itself is not parsed, so any non-empty string counts.
				if (!StringUtil.isEmpty(cur.getString(cur.getColumnIndex("nolookcontent")))) {
					istrue = true;
					break;
				}
			}

		} finally {
			if (cur != null)// 关闭游标对象
				cur.close();
			// 关闭数据库
			mDBOpenHelper.close();

		}
		return istrue;
	}

	/**
	 * 跟据字段查看语音记录表中的未读数
	 * 
	 * @param key
	 * @param user_id
	 * @param owner_id
	 * @return
	 */
	public String getTalkInfoByOther(String key, String user_id, String owner_id) {
		// 获得以个数据库对象的
		DBOpenHelper mDBOpenHelper = DBOpenHelper.getInstance(context);
		Cursor cur = null;
		// If no row matches, getNolookcontent is read from a bean built by the no-argument
		// constructor.
		TalkInfoBean listm = new TalkInfoBean();
		try {
			// 获得可读SQLite数据库对象
			SQLiteDatabase db = mDBOpenHelper.getReadableDatabase();
			// 查询该表中的所有数据
			cur = db.query("TALKINFOSTORY", null, key, new String[] { user_id, owner_id }, null, null, "createtime desc", null);
			// 迭代整个数据表
			while (cur.moveToNext()) {
				// As in getTalkInfoByOtherOne, the last row read, the oldest match under
				// createtime desc, supplies the unread count.
				listm = getTalkInfoBeanByCur(cur);
			}

		} finally {
			if (cur != null)// 关闭游标对象
				cur.close();
			// 关闭数据库
			mDBOpenHelper.close();

		}
		// updateTalkInfoDB treats an empty result as no unread messages and anything else as a
		// number to parse.
		return listm.getNolookcontent();
	}

	/**
	 * 跟据owner_id查看语音记录表中的未读数(未关注和曾经关注)
	 * 
	 * @param relationship
	 * @return
	 */
	public int getTalkInfoByOtherAndNoLook(String relationship) {
		// 获得以个数据库对象的
		DBOpenHelper mDBOpenHelper = DBOpenHelper.getInstance(context);
		Cursor cur = null;
		int number = 0;
		try {
			// 获得可读SQLite数据库对象
			SQLiteDatabase db = mDBOpenHelper.getReadableDatabase();
			// 查询该表中的所有数据
			cur = db.query("TALKINFOSTORY", null, "owner_id=? AND relationship=?", new String[] { BaiYueApp.userInfo.getUser_id(), relationship }, null, null, "createtime desc", null);
			// 迭代整个数据表
			while (cur.moveToNext()) {
				TalkInfoBean listm = new TalkInfoBean();
				listm = getTalkInfoBeanByCur(cur);
				int no_look = 0;
				if (!StringUtil.isEmpty(listm.getNolookcontent())) {
					// Empty counts add 0; a non-numeric count makes Integer.valueOf throw out of
					// this method after the cursor and helper are closed.
					no_look = Integer.valueOf(listm.getNolookcontent());
				}

				number += no_look;
				// The total is capped at 100 and the scan stops early: counts 40, 50, 30 give 40,
				// 90, then 120, which becomes 100.
				if (number >= 100) {
					number = 100;
					break;
				}
			}

		} finally {
			if (cur != null)// 关闭游标对象
				cur.close();
			// 关闭数据库
			mDBOpenHelper.close();

		}
		return number;
	}

	/**
	 * 跟据关系查看语音记录表
	 * 
	 * @param relationship
	 * @return
	 */
	public List<TalkInfoBean> getTalkInfoByOther(String relationship) {
		// 获得以个数据库对象的
		DBOpenHelper mDBOpenHelper = DBOpenHelper.getInstance(context);
		Cursor cur = null;
		List<TalkInfoBean> listm = new ArrayList<TalkInfoBean>();
		try {
			// 获得可读SQLite数据库对象
			SQLiteDatabase db = mDBOpenHelper.getReadableDatabase();
			// 查询该表中的所有数据
			cur = db.query("TALKINFOSTORY", null, "owner_id=? AND relationship=?", new String[] { BaiYueApp.userInfo.getUser_id(), relationship }, null, null, "createtime desc", null);
			// 迭代整个数据表
			while (cur.moveToNext()) {
				// Rows come newest first, so the list is in conversation-list order for the given
				// relationship value.
				listm.add(getTalkInfoBeanByCur(cur));
			}
		} finally {
			if (cur != null)// 关闭游标对象
				cur.close();
			// 关闭数据库
			mDBOpenHelper.close();

		}
		return listm;
	}

	/**
	 * 保存用户信息
	 * 
	 * @param userinfo
	 */
	public void saveUserInfo(UserInfo userinfo) {
		// Profile data lives in private shared preferences under "userinfo", separate from the
		// SQLite tables.
		SharedPreferences mySharedPreferences = context.getSharedPreferences("userinfo", Activity.MODE_PRIVATE);
		// 实例化SharedPreferences.Editor对象
		SharedPreferences.Editor editor = mySharedPreferences.edit();
		// 用putString的方法保存数据
		editor.putString("user_id", userinfo.getUser_id());
		editor.putString("user_name", userinfo.getUser_name());
		// Optional fields are written only when non-empty, and the editor does not remove keys it
		// does not set, so a previously saved family_name, clan_id or clan_type survives a save
		// that leaves them empty.
		if (!StringUtil.isEmpty(userinfo.getFamilyname())) {
			editor.putString("family_name", userinfo.getFamilyname());
		}
		// A clan_id of "0" is never stored, so getUserInfo reports it as "" just like a missing
		// clan.
		if (!StringUtil.isEmpty(userinfo.getClan_id()) && !StringUtil.equalStr("0", userinfo.getClan_id())) {
			editor.putString("clan_id", userinfo.getClan_id());
		}
		if (!StringUtil.isEmpty(userinfo.getClan_type())) {
			editor.putString("clan_type", userinfo.getClan_type());
		}
		// 提交当前数据
		editor.commit();

		// commit() writes synchronously, so the re-read here already sees the new values;
		// BaiYueApp.userInfo is then the owner_id source for all the database methods above.
		BaiYueApp.userInfo = getUserInfo();
		if (!StringUtil.isEmpty(BaiYueApp.userInfo.getClan_id()) && !StringUtil.isEmpty(BaiYueApp.userInfo.getFamilyname())) {
			// FamilyTalkService is started only when both clan_id and family name are set and its
			// static FamilyTalkServiceIsRun flag is false, which avoids a second startService
			// call.
			if (!FamilyTalkService.FamilyTalkServiceIsRun) {
				Intent intent = new Intent(context, FamilyTalkService.class);
				context.startService(intent);
			}
		}

	}

	/**
	 * 删除用户信息
	 */
	public void delectUserInfo() {
		SharedPreferences mySharedPreferences = context.getSharedPreferences("userinfo", Activity.MODE_PRIVATE);
		// 实例化SharedPreferences.Editor对象
		SharedPreferences.Editor editor = mySharedPreferences.edit();
		// clear() drops every key in "userinfo", and commit() applies it before the read below.
		editor.clear();
		// 提交当前数据
		editor.commit();

		// After the clear every field reads back as "", so later queries filter on owner_id ""
		// until saveUserInfo runs again.
		BaiYueApp.userInfo = getUserInfo();
	}

	/**
	 * 获取用户信息
	 * 
	 * @return
	 */
	public UserInfo getUserInfo() {
		UserInfo userInfo = new UserInfo();
		// 同样，在读取SharedPreferences数据前要实例化出一个SharedPreferences对象
		SharedPreferences mySharedPreferences = context.getSharedPreferences("userinfo", Activity.MODE_PRIVATE);

		// 使用getString方法获得value，注意第2个参数是value的默认值

		userInfo.setUser_name(mySharedPreferences.getString("user_name", ""));
		// Each missing key defaults to "", so this never returns null fields from preferences and
		// an unsaved profile has an empty user_id.
		userInfo.setUser_id(mySharedPreferences.getString("user_id", ""));
		userInfo.setFamilyname(mySharedPreferences.getString("family_name", ""));
		userInfo.setClan_id(mySharedPreferences.getString("clan_id", ""));
		userInfo.setClan_type(mySharedPreferences.getString("clan_type", ""));

		return userInfo;
	}
}
