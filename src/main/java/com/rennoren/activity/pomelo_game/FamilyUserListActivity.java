package com.rennoren.activity.pomelo_game;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

import com.rennoren.activity.pomelo_game.adapter.FamilyUserAdapter;
import com.rennoren.activity.pomelo_game.bean.UserInfo;
import com.rennoren.activity.pomelo_game.util.NetUtil;
import com.rennoren.activity.pomelo_game.util.StringUtil;
import com.rennoren.activity.pomelo_game.view.DividerItemDecoration;

import java.util.List;

public class FamilyUserListActivity extends Activity implements OnClickListener {
	private RecyclerView contactList;
	private LinearLayoutManager layoutManager;
	private Button bt_friendlist_back;
	private String clan_id;
	private List<UserInfo> list;
	private List<UserInfo> memList;
	private UserInfo userInfo = new UserInfo();
	private FamilyUserAdapter adapter;

	/**
	 * Any message rebuilds the adapter, because msg.what is never checked.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// isM is true only when the logged-in user's id matches the type "9" user's id, and it
			// is worked out again on each rebuild.
			boolean isM = false;
			if (StringUtil.equalStr(BaiYueApp.userInfo.getUser_id(),
					userInfo.getUser_id())) {
				isM = true;
			}
			adapter = new FamilyUserAdapter(FamilyUserListActivity.this, list,
					memList, userInfo, isM);
			contactList.setLayoutManager(layoutManager);

			contactList.setAdapter(adapter);
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_familyuserlist);
		// Null if the caller did not add the extra; it is passed unchanged to all three fetches.
		clan_id = getIntent().getStringExtra("clan_id");
		layoutManager = new LinearLayoutManager(this);
		contactList = (RecyclerView) findViewById(R.id.contact_list);
		contactList.addItemDecoration(new DividerItemDecoration(
				FamilyUserListActivity.this,
				LinearLayoutManager.VERTICAL));
		bt_friendlist_back = (Button) findViewById(R.id.bt_friendlist_back);
		bt_friendlist_back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_friendlist_back:
			finish();
			break;
		}
	}

	private void toOtherUserInfo(String user_id) {
		// Tapping one's own entry does nothing; only another user's id starts
		// OtherUserInfoActivity, with the id as "talkUserId".
		if (!StringUtil.equalStr(BaiYueApp.userInfo.getUser_id(), user_id)) {
			Intent intent = new Intent(FamilyUserListActivity.this,
					OtherUserInfoActivity.class);
			intent.putExtra("talkUserId", user_id);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}
	}

	@Override
	protected void onResume() {
		// Runs on each resume, so coming back to this screen refetches all three lists and
		// replaces the adapter.
		new Thread(new Runnable() {

			@Override
			public void run() {
				// The three calls run one after another on the same thread, and the handler is
				// posted only after all of them return.
				list = NetUtil.getClanMemListByType(clan_id, "1");
				memList = NetUtil.getClanMemListByType(clan_id, "8");
				List<UserInfo> userList = NetUtil.getClanMemListByType(clan_id,
						"9");
				// Only the first type "9" entry is used. On an empty result userInfo keeps its
				// earlier value, which on the first load is an empty UserInfo (no chief row).
				if (userList.size() > 0) {
					userInfo = userList.get(0);
				}
				handler.sendEmptyMessage(1);
			}
		}).start();
		super.onResume();
	}

}
