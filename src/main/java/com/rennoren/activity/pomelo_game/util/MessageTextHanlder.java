/*
 * Posts status-bar notifications for incoming chat messages, with one path for the family (clan)
 * chat and one for private chats. Each public method fills an Intent aimed at UuAct through its
 * private helper, wraps it in a PendingIntent, and builds a notification with sound, lights and
 * vibration. It then posts the notification through the NotificationManager shared on BaiYueApp.
 * The clan id or the talker's user id serves as both the PendingIntent request code and the
 * notification id, so a newer message from the same source replaces the older notification.
 */
package com.rennoren.activity.pomelo_game.util;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.rennoren.activity.pomelo_game.BaiYueApp;
import com.rennoren.activity.pomelo_game.R;
import com.rennoren.activity.pomelo_game.UuAct;
import com.rennoren.activity.pomelo_game.bean.TalkInfoBean;
import com.rennoren.activity.pomelo_game.db.DBTools;

public class MessageTextHanlder {
 @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public static void familyTalkNotify(TalkInfoBean talk, Context mContext) {
		SettingUtil set = new SettingUtil(mContext);
		// Family notifications are posted only when the saved setting returns true; otherwise the
		// message produces no notification.
		if(set.getHandMsgType()){
			NotificationManager nm = BaiYueApp.notificationManager;
			final Intent smsIntent = new Intent();
			setFamilyIntent(talk, smsIntent, mContext);
			smsIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// Integer.valueOf throws NumberFormatException if the clan id is not numeric;
			// FLAG_UPDATE_CURRENT makes an existing PendingIntent with the same request code take
			// the new extras.
			final PendingIntent contentIntent = PendingIntent.getActivity(
					mContext, Integer.valueOf(BaiYueApp.userInfo.getClan_id()),
					smsIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			Notification noti = new Notification.Builder(mContext)
					.setContentTitle("秋意浓家族：")
					.setContentText(talk.getLastcontent())
					.setSmallIcon(R.mipmap.ic_launcher).setDefaults(Notification.DEFAULT_SOUND)
					.setLights(0xff00ffff, 300, 0)
					.setContentIntent(contentIntent)
					.setVibrate(new long[] { 100, 250, 100, 500,250,1000})
					.build();
			nm.notify(Integer.valueOf(BaiYueApp.userInfo.getClan_id()), noti);
		}
	};
@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
 public static void talkNotify(TalkInfoBean talk, Context mContext) {
		NotificationManager nm = BaiYueApp.notificationManager;
		final Intent smsIntent = new Intent();
		setIntent(talk, smsIntent, mContext);
		smsIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		final PendingIntent contentIntent = PendingIntent.getActivity(
				mContext, Integer.valueOf(talk.getTalkuserid()),
				smsIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		Notification noti = new Notification.Builder(mContext)
				.setContentTitle(talk.getName() + "：")
				.setContentText(talk.getLastcontent())
				.setSmallIcon(R.mipmap.ic_launcher).setDefaults(Notification.DEFAULT_SOUND).setPriority(Notification.PRIORITY_HIGH)
				.setLights(0xff00ffff, 300, 0)
				.setContentIntent(contentIntent)
				.setVibrate(new long[] { 100, 250, 100, 500,250,1000})
				.build();
		// The notification is built for any sender but posted only if the sender is in the friends
		// table.
		if(DBTools.isMyFriend(talk.getTalkuserid())){
			nm.notify(Integer.valueOf(talk.getTalkuserid()), noti);
		}		
	}


	private static void setIntent(TalkInfoBean talk, Intent intent,
			Context mContext) {
		Bundle bundle = new Bundle();
		bundle.putString("user_id", talk.getTalkuserid());
		bundle.putString("username", talk.getName());

		intent.putExtras(bundle);
		intent.setClass(mContext, UuAct.class);
		
	}
	

	private static void setFamilyIntent(TalkInfoBean talk, Intent intent,
			Context mContext) {
		Bundle bundle = new Bundle();
		bundle.putString("clan_id", talk.getClan_id());
		bundle.putString("clan_name", talk.getFamilyName());

		intent.putExtras(bundle);
		intent.setClass(mContext, UuAct.class);
		
	}
	
}
