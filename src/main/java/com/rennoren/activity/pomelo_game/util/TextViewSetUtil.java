/*
 * Shows system chat messages in a TextView, choosing the text by a type string. Message content
 * carries markers such as "(id-name)" or "(id)", which are parsed out and removed before display.
 * SysTextInfoSet handles summary entries. SysTextSet handles full messages and, for types "2" and
 * "3", reveals an accept/decline row in the given view and wires its buttons. Answering a friend
 * request runs a network call on a new thread, saves the message locally with type "10001" and
 * notifies the handler. Most parse failures fall back to fixed text.
 */
package com.rennoren.activity.pomelo_game.util;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rennoren.activity.pomelo_game.BaiYueApp;
import com.rennoren.activity.pomelo_game.R;
import com.rennoren.activity.pomelo_game.bean.TalkBean;
import com.rennoren.activity.pomelo_game.bean.TalkInfoBean;
import com.rennoren.activity.pomelo_game.bean.UserInfo;
import com.rennoren.activity.pomelo_game.db.DBTools;

import java.util.regex.Pattern;

public class TextViewSetUtil {
	public  static void SysTextInfoSet(TalkInfoBean talkInfoBean,TextView tview)
	{
		final String content=talkInfoBean.getLastcontent();
		final String type=talkInfoBean.getType();
		if(StringUtil.equalStr(type, "2"))
		{
			try {
				// Type "2" content holds "(userId-userName)". For "(15-Amy)" the name is "Amy",
				// the text between the first "-" and the first ")". If either mark is missing or
				// they are out of order, substring throws and the catch shows the generic line.
				final String username=content.substring(content.indexOf("-")+1, content.indexOf(")"));
				tview.setText(username+"申请成为你的好友");
			} catch (Exception e) {
				tview.setText("申请成为你的好友");
			}
		}else if(StringUtil.equalStr(type, "4")){
			try {
				// The clan id is the text between the first "(" and the first ")". Pattern.quote
				// makes the brackets literal for replaceFirst, so only the first "(id)" is
				// removed: "Welcome(7) home" becomes "Welcome home".
				final String clan_id=content.substring(content.indexOf("(")+1, content.indexOf(")"));

				tview.setText(content.replaceFirst(Pattern.quote("("+clan_id+")"), ""));
			} catch (Exception e) {
				tview.setText("恭喜你成功加入家族");
			}
		}else{
			tview.setText(content);
		}
	}
	
	public  static void SysTextSet(final TalkBean talk,TextView tview,View view,Handler handler)
	{
		String content=talk.getContext();
		final String type=talk.getType();
		if(StringUtil.equalStr(type, "2"))
		{
			try {
				final String username=content.substring(content.indexOf("-")+1, content.indexOf(")"));
				// The user id is the text between the first "(" and the first "-", so "(15-Amy)"
				// gives "15".
				final String user_id=content.substring(content.indexOf("(")+1, content.indexOf("-"));
				tview.setText(username+"申请成为你的好友");
				LinearLayout ll_addfriend=(LinearLayout) view.findViewById(R.id.ll_addfriend);
				ll_addfriend.setVisibility(View.VISIBLE);
				Button bt_agreeFriend=(Button) view.findViewById(R.id.bt_agreeFriend);
				Button bt_notagreeFriend=(Button) view.findViewById(R.id.bt_notagreeFriend);
				bt_agreeFriend.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
							// The network call runs on a new thread. The handler gets 8 only when
							// agreeFriend returns 1; any other result leaves the message
							// unchanged.
							Thread t=new Thread(new Runnable(){
							@Override
							public void run() {
								if(NetUtil.agreeFriend(BaiYueApp.userInfo.getUser_id(), user_id, username)==1)
								{
									DBTools dbtools=new DBTools(BaiYueApp.getContext());
									UserInfo userInfo=new UserInfo();
									userInfo.setUser_id(user_id);
									userInfo.setUser_name(username);
									dbtools.updateFriendDB("user_id=? AND owner_id=?", user_id, BaiYueApp.userInfo.getUser_id(), userInfo);
									// Type "10001" marks the request as answered. When SysTextSet
									// renders this message again, it takes the "10001" branch,
									// which sets only the text and shows no buttons.
									talk.setType("10001");
									dbtools.addTalkToDB(talk);
									handler.sendEmptyMessage(8);
								}
							}
							
							});
							t.start();
					
					}
				});
				bt_notagreeFriend.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Thread t=new Thread(new Runnable(){
							@Override
							public void run() {
								// On a delFriend result of 1, the talk is saved as answered and
								// the handler gets 9.
								if(NetUtil.delFriend(BaiYueApp.userInfo.getUser_id(), user_id)==1)
								{
									DBTools dbtools=new DBTools(BaiYueApp.getContext());
									talk.setType("10001");
									dbtools.addTalkToDB(talk);
									handler.sendEmptyMessage(9);
								}
							}
							
							});
							t.start();
					}
				});
			} catch (Exception e) {
				tview.setText("申请成为你的好友");
			}
		}else if(StringUtil.equalStr(type, "3")){
			try {
				final String clan_id=content.substring(content.indexOf("(")+1, content.indexOf(")"));
				// Type "3" uses plain replace, which removes every occurrence of "(id)", not just
				// the first.
				tview.setText(content.replace("("+clan_id+")", ""));
				LinearLayout ll_addfriend=(LinearLayout) view.findViewById(R.id.ll_addfriend);
				ll_addfriend.setVisibility(View.VISIBLE);
				Button bt_agreeFriend=(Button) view.findViewById(R.id.bt_agreeFriend);
				Button bt_notagreeFriend=(Button) view.findViewById(R.id.bt_notagreeFriend);
				bt_agreeFriend.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
							Message msg=new Message();
							msg.what=12;
							// Integer.valueOf runs only when the button is clicked, outside the
							// surrounding try. A non-numeric clan id throws NumberFormatException
							// there.
							msg.arg1=Integer.valueOf(clan_id);
							handler.sendMessage(msg);
					}
				});
				bt_notagreeFriend.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
					}
				});
			} catch (Exception e) {
				tview.setText("申请成为你的好友");
			}
		}else if(StringUtil.equalStr(type, "4")){
			try {
				final String clan_id=content.substring(content.indexOf("(")+1, content.indexOf(")"));
				tview.setText(content.replaceFirst(Pattern.quote("("+clan_id+")"), ""));
			} catch (Exception e) {
				tview.setText("恭喜你成功加入家族");
			}
		}
		else if(StringUtil.equalStr(type, "10001")){
			try {
				final String username=content.substring(content.indexOf("-")+1, content.indexOf(")"));
				tview.setText(username+"申请成为你的好友");
			} catch (Exception e) {
				tview.setText("申请成为你的好友");
			}
		}else if(StringUtil.equalStr(type, "10002")){
			// Unlike the other branches, this one has no try, so content without a valid "(" ")"
			// pair throws to the caller.
			final String clan_id=content.substring(content.indexOf("(")+1, content.indexOf(")"));
			tview.setText(content.replace("("+clan_id+")", ""));
		}else if(StringUtil.equalStr(type, "9")){
			// Each pass removes the first remaining "(...)" pair. "A(1) and B(2)" becomes "A and
			// B(2)", then "A and B".
			final int size=StringUtil.getStringHasStrSize(content,"(");
			// strip every "(id)" marker from the text
			for(int i=0;i<size;i++)
			{
				int userfirst=content.indexOf("(")+1;
				int userlast=content.indexOf(")");
				// A missing "(" makes userfirst 0. If that happens, or if ")" comes before "(",
				// the partly stripped text is shown and the method returns.
				if(userfirst<1||userlast<userfirst)
				{
					tview.setText(content);
					return;
				}
				final String username=content.substring(content.indexOf("(")+1, content.indexOf(")"));
				content=content.replace("("+username+")", "");
			}
			tview.setText(content);
		}else{
			tview.setText(content);
		}
	}
}
