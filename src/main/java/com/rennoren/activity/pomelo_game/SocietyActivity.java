/*
 * Social-game screen built on OnevsOneGameActivity; onCreate registers a new
 * AndroidToolForJsToDinting bridge fed by societyHandler. societyHandler handles the codes this
 * screen adds: opening a profile, sending a CP gift through TalkService, joining or leaving the
 * voice room with the microphone muted by default, and answering user queries. Every other code
 * goes to the parent's handler. A user query runs on a worker thread and returns to this handler
 * as GETUSERINFOBACK before it touches the WebView.
 */
package com.rennoren.activity.pomelo_game;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.webkit.WebView;

import com.netease.nimlib.sdk.avchat.AVChatManager;
import com.netease.nimlib.sdk.avchat.constant.AVChatType;
import com.rennoren.activity.pomelo_game.JSTools.AndroidToolForJsToDinting;
import com.rennoren.activity.pomelo_game.bean.UserAllInfo;
import com.rennoren.activity.pomelo_game.service.TalkService;
import com.rennoren.activity.pomelo_game.util.NetUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Host of the social games (game_type "3"): OnevsOneGameActivity with the AndroidToolForJsToDinting
 * bridge as "gameApp". The codes both bridges post go to OnevsOne's handler; this one adds CP
 * gifts (35), the profile (34), the voice team (21/22: join/leave it, 30/31: the own microphone on
 * while speaking) and the user query (32, answered with getUserInfo_back).
 */
public class SocietyActivity extends OnevsOneGameActivity {

	private static final int GETUSERINFO = 32;
	private static final int GETUSERINFOBACK = 33;
	private static final int TOUSERINFO = 34;
	private static final int SENDGIFTFORCP = 35;

	Handler societyHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Bundle data = msg.getData();
			switch (msg.what) {
			case TOUSERINFO:
				Intent intent = new Intent(SocietyActivity.this, OtherUserInfoActivity.class);
				intent.putExtra("talkUserId", data.getString("user_id"));
				startActivity(intent);
				break;
			case SENDGIFTFORCP:
				TalkService.sendGift(data.getString("gift_id"), data.getString("user_name"),
						data.getString("user_id"), System.currentTimeMillis() + "",
						data.getString("gift_name"), data.getString("gift_Charm_value"));
				break;
			case JOINTEAM:
				// Muting before joining keeps the own microphone closed until a LOADINGSTART
				// message opens it.
				AVChatManager.getInstance().muteLocalAudio(true);
				AVChatManager.getInstance().joinRoom2(data.getString("teamid"), AVChatType.AUDIO);
				break;
			case LEAVETEAM:
				AVChatManager.getInstance().leaveRoom2(data.getString("teamid"));
				break;
			case LOADINGSTART:
				AVChatManager.getInstance().muteLocalAudio(false);
				break;
			case LOADINGOVER:
				AVChatManager.getInstance().muteLocalAudio(true);
				break;
			case GETUSERINFO:
				final String user_id = data.getString("user_id");
				// The network call runs off the main thread; the result is posted back because the
				// WebView is used only from the main thread.
				new Thread(new Runnable() {
					@Override
					public void run() {
						UserAllInfo u = NetUtil.getUserInfo(BaiYueApp.userInfo.getUser_id(), user_id);
						JSONObject json = new JSONObject();
						try {
							json.put("user_id", u.getUser_id()).put("user_name", u.getUser_name()).put("sex", u.getSex())
									.put("city", u.getCity()).put("birthday", u.getBirthday())
									.put("total_charm", u.getTotal_charm()).put("fri_st", u.getFri_st());
						} catch (JSONException e) {
							e.printStackTrace();
						}
						Message back = new Message();
						back.what = GETUSERINFOBACK;
						// If a put throws, the fields added before it are still sent, so the page
						// gets a reply.
						back.getData().putString("user", json.toString());
						societyHandler.sendMessage(back);
					}
				}).start();
				break;
			case GETUSERINFOBACK:
				((WebView) findViewById(R.id.wv_gamewebview)).loadUrl("javascript: getUserInfo_back(" + data.getString("user") + ")");
				break;
			default:
				// Any other code, including the parent's own ones, is handled as in
				// OnevsOneGameActivity.
				handler.handleMessage(msg);
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Same name as OnevsOne's bridge, so it replaces it before the game page loads.
		((WebView) findViewById(R.id.wv_gamewebview)).addJavascriptInterface(
				new AndroidToolForJsToDinting(societyHandler), "gameApp");
	}

	@Override
	protected void onDestroy() {
		// Drops pending user-info replies, so no WebView call runs after destruction.
		societyHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
}
