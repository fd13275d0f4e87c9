/*
 * Shows the clan's members of type "8" in a swipe list and reloads them on every resume, and again
 * half a second after a member is demoted with the right-side button. A worker thread fetches the
 * list through NetUtil and hands it to the main-thread handler as a SHOWLIST message. The handler
 * stores it in the shared list field and rebuilds the adapter in initView. A receiver registered
 * in onCreate and unregistered in onDestroy shows a failure toast for the SETMEMERRO action. The
 * destroyed flag, together with clearing the handler queue, stops late results from touching views
 * after destroy.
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
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.rennoren.activity.pomelo_game.adapter.SwipeAdapter;
import com.rennoren.activity.pomelo_game.bean.UserInfo;
import com.rennoren.activity.pomelo_game.service.FamilyTalkService;
import com.rennoren.activity.pomelo_game.util.NetUtil;
import com.rennoren.activity.pomelo_game.util.StringUtil;
import com.rennoren.activity.pomelo_game.view.SwipeListView;

import java.util.List;

public class SetFamilyMemActivity extends Activity implements View.OnClickListener {
	private Button bt_back;
	private static final int SHOWLIST = 1;
	private static final int DELECTMEMOK = 2;
	private LinearLayout rl_setmemerlayout;
	private List<UserInfo> list;
	private SwipeListView mListView;
	private SwipeAdapter mAdapter;
	// 创建BroadcastReceiver实例
	private SetMemErroReceiver setMemErroReceiver;
	/**
	 * Set in onDestroy; a fetch thread that is still running can post SHOWLIST after the queue is
	 * cleared, so handleMessage checks this flag first and drops the message.
	 */
	private boolean destroyed;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setfamilymem);

		rl_setmemerlayout = (LinearLayout) findViewById(R.id.rl_setmemerlayout);
		bt_back = (Button) findViewById(R.id.bt_back);
		rl_setmemerlayout.setOnClickListener(this);
		bt_back.setOnClickListener(this);
		// 新建并实例化广播接收器
		setMemErroReceiver = new SetMemErroReceiver();
		// 新建一个IntentFilter对象
		IntentFilter intentFilterstop = new IntentFilter();
		// 添加要接收的广播Action
		intentFilterstop.addAction("com.rennoren.activity.pomelo_socketdemo.SETMEMERRO");
		// 注册BroadcastReceiver
		registerReceiver(setMemErroReceiver, intentFilterstop);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_back:
			finish();
			break;
		case R.id.rl_setmemerlayout:
			Intent intent = new Intent(this, AddFamilyMemActivity.class);
			startActivity(intent);
			break;

		default:
			break;
		}
	}

	/**
	 * Created with the activity on the main thread, so it is bound to the main looper and every
	 * view update posted from a worker thread runs on the UI thread.
	 */
	Handler handler = new Handler() {
		@Override
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			if (destroyed) {
				return;
			}
			switch (msg.what) {
			case SHOWLIST:
				list = (List<UserInfo>) msg.obj;
				initView();// 刷新
				break;
			// Arrives 500 ms after a demotion and just fetches again, so the list shows the
			// change.
			case DELECTMEMOK:
				getMenList();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Each call starts its own thread, so overlapping loads (a resume plus a demotion) each post
	 * SHOWLIST, and the last one to arrive decides what is shown.
	 */
	private void getMenList() {
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				List<UserInfo> result = NetUtil.getClanMemListByType(BaiYueApp.userInfo.getClan_id(), "8");
				handler.obtainMessage(SHOWLIST, result).sendToTarget();
			}
		});
		t.start();
	}

	@Override
	protected void onDestroy() {
		destroyed = true;
		// Removes any pending SHOWLIST and a delayed DELECTMEMOK so neither runs after destroy.
		handler.removeCallbacksAndMessages(null);
		unregisterReceiver(setMemErroReceiver);
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		// Reloading on every resume picks up members added in AddFamilyMemActivity when the user
		// comes back.
		getMenList();
		super.onResume();
	}

	public class SetMemErroReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			Toast.makeText(SetFamilyMemActivity.this, "设置管理员失败", Toast.LENGTH_SHORT).show();
		}
	}

	private void initView() {
		// The add row is shown only while the list has fewer than 10 entries: 9 shows it, 10 hides
		// it.
		if (list.size() < 10) {
			rl_setmemerlayout.setVisibility(View.VISIBLE);
		} else {
			rl_setmemerlayout.setVisibility(View.GONE);
		}

		// This runs on every SHOWLIST, so a new adapter is built each time instead of updating the
		// old one.
		mListView = (SwipeListView) findViewById(R.id.listview);
		mAdapter = new SwipeAdapter(this, list, mListView.getRightViewWidth());
		mAdapter.setOnRightItemClickListener(new SwipeAdapter.onRightItemClickListener() {
			@Override
			public void onRightItemClick(View v, int position) {
				// Sends the demotion with code "12" and a message built from the user's name. The
				// success toast follows right away without checking a result; failure is reported
				// only through the SETMEMERRO broadcast handled above.
				FamilyTalkService.ManageFamilyUser("族长将 " + list.get(position).getUser_name() + " 解除管理员", list.get(position).getUser_id(),
						"12", "");
				Toast.makeText(SetFamilyMemActivity.this, "删除管理员成功", Toast.LENGTH_SHORT).show();
				handler.sendEmptyMessageDelayed(DELECTMEMOK, 500);
			}
		}); // 右侧按钮点击事件
		mListView.setAdapter(mAdapter);

		mListView.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Tapping your own row does nothing; any other row opens that user's profile,
				// passed as "talkUserId".
				if (!StringUtil.equalStr(BaiYueApp.userInfo.getUser_id(), list.get(position).getUser_id())) {
					Intent intent = new Intent(SetFamilyMemActivity.this, OtherUserInfoActivity.class);
					intent.putExtra("talkUserId", list.get(position).getUser_id());
					startActivity(intent);
				}
			}
		});
		
	}
}
