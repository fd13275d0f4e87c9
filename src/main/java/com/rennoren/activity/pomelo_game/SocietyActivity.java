package com.rennoren.activity.pomelo_game;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.webkit.WebView;

import com.rennoren.activity.pomelo_game.JSTools.AndroidToolForJsToDinting;
import com.rennoren.activity.pomelo_game.service.TalkService;

/**
 * Host of the social games (game_type "3"): OnevsOneGameActivity with the AndroidToolForJsToDinting
 * bridge as "gameApp". The codes both bridges post go to OnevsOne's handler; this one adds CP
 * gifts (35) and the profile (34). Team voice (21/22), speaking (30/31, loading in OnevsOne) and
 * the user query (32) have nothing to drive here.
 */
public class SocietyActivity extends OnevsOneGameActivity {

	private static final int GETUSERINFO = 32;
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
			case LEAVETEAM:
			case LOADINGSTART:
			case LOADINGOVER:
			case GETUSERINFO:
				break;
			default:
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
		societyHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
}
