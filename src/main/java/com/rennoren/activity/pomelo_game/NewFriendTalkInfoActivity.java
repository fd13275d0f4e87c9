/*
 * Shows the talk-info rows that DBTools.getTalkInfoByOther("0") returns. It reloads them each time
 * the screen resumes and each time a broadcast with the TALKINFORECEIVER action arrives. Both
 * reload paths refill the static talkInfoBeanList and then post SHOW_LIST, so the adapter is
 * created or notified only on the handler's thread. The receiver is registered in onCreate and
 * unregistered in onDestroy.
 */
package com.rennoren.activity.pomelo_game;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.rennoren.activity.pomelo_game.adapter.TalkInfoListAdapter;
import com.rennoren.activity.pomelo_game.bean.TalkInfoBean;
import com.rennoren.activity.pomelo_game.db.DBTools;

import java.util.List;

public class NewFriendTalkInfoActivity extends Activity implements View.OnClickListener {
	private ListView lv_talklist;
	/**
	 * Static, so the adapter, the receiver and onResume all reach the same list object; it stays
	 * null until the first onResume assigns it.
	 */
	public static List<TalkInfoBean> talkInfoBeanList;
	private Button bt_newfriendback;
	private TalkInfoListAdapter adapter;
	private static final int SHOW_LIST=1;
	private MsgReceiver msgReceiver;
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case SHOW_LIST:
					// The first SHOW_LIST builds the adapter over the current list; later ones
					// only notify it, because the list was refilled in place.
					if(adapter==null){
						adapter=new TalkInfoListAdapter(talkInfoBeanList, NewFriendTalkInfoActivity.this);
						lv_talklist.setAdapter(adapter);
					}else{
						adapter.notifyDataSetChanged();
					}
					break;
			}
		}};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_newfriendtalkinfo);
		AndroidBug5497Workaround.assistActivity(this);
		msgReceiver = new MsgReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.rennoren.activity.pomelo_socketdemo.TALKINFORECEIVER");
		registerReceiver(msgReceiver, intentFilter);

		bt_newfriendback=(Button) findViewById(R.id.bt_newfriendback);
		lv_talklist=(ListView) findViewById(R.id.lv_talklist);
		bt_newfriendback.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.bt_newfriendback:
				finish();
				break;
			default:
				break;
		}
	}

	@Override
	protected void onResume() {
		// 适配器建好后只换列表内容，适配器一直持有同一个列表
		if (adapter == null) {
			talkInfoBeanList = initTalkInfoList();
		} else {
			talkInfoBeanList.clear();
			talkInfoBeanList.addAll(initTalkInfoList());
		}
		handler.sendEmptyMessage(SHOW_LIST);
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Drops any SHOW_LIST still queued, so no message reaches the list view after the activity
		// is gone.
		handler.removeCallbacksAndMessages(null);
		unregisterReceiver(msgReceiver);
		super.onDestroy();
	}
	private List<TalkInfoBean> initTalkInfoList(){
		DBTools dbTools = new DBTools(BaiYueApp.getContext());
		dbTools.getTalkInfoByOther("0");
		return dbTools.getTalkInfoByOther("0");

	};

	/**
	 * 广播接受类
	 */
	public class MsgReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Runs on the main thread, so this refill cannot run while the handler is redrawing;
			// it relies on the list already being set by onResume.
			talkInfoBeanList.clear();
			talkInfoBeanList.addAll(initTalkInfoList());
			handler.sendEmptyMessage(SHOW_LIST);
		}
	}
}
