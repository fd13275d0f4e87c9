package com.rennoren.activity.pomelo_game;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;

import com.rennoren.activity.pomelo_game.adapter.FamilyUserTitleSettingAdapter;
import com.rennoren.activity.pomelo_game.bean.UserInfo;
import com.rennoren.activity.pomelo_game.util.NetUtil;
import com.rennoren.activity.pomelo_game.view.DividerItemDecoration;

import java.util.List;

/**
 * 文件描述：设置职位
 * 
 */
public class FamilyUserListSetTitleActivity extends Activity implements
		OnClickListener {
	private RecyclerView contactList;
	private LinearLayoutManager layoutManager;
	private Button bt_friendlist_back;
	private List<UserInfo> list;
	private List<UserInfo> memList;
	private UserInfo userInfo;
	private FamilyUserTitleSettingAdapter adapter;
	private LinearLayout ll_layout;

	/**
	 * Reacts the same way to any message, because msg.what is ignored.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			adapter = new FamilyUserTitleSettingAdapter(
					FamilyUserListSetTitleActivity.this, list, memList,
					userInfo);
			contactList.setLayoutManager(layoutManager);

			contactList.setAdapter(adapter);
			// Runs right after setAdapter; any exception it throws is swallowed.
			try {
				adapter.notifyDataSetChanged();
			} catch (Exception e) {
			}

		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_familyuserlistfortitle);
		layoutManager = new LinearLayoutManager(this);
		contactList = (RecyclerView) findViewById(R.id.contact_list);
		contactList.addItemDecoration(new DividerItemDecoration(
				FamilyUserListSetTitleActivity.this,
				LinearLayoutManager.VERTICAL));
		bt_friendlist_back = (Button) findViewById(R.id.bt_friendlist_back);
		ll_layout = (LinearLayout) findViewById(R.id.ll_layout);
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

	@Override
	protected void onResume() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				// The clan id comes from the logged-in user's cached info, not from an intent
				// extra.
				list = NetUtil
						.getClanMemListByType(BaiYueApp.userInfo.getClan_id(), "1");
				memList = NetUtil.getClanMemListByType(
						BaiYueApp.userInfo.getClan_id(), "8");
				List<UserInfo> titleList = NetUtil.getClanMemListByType(
						BaiYueApp.userInfo.getClan_id(), "9");
				// An empty type "9" result gives a fresh empty UserInfo, so the adapter never gets
				// null here; on a non-empty result only the first entry is kept.
				userInfo = titleList.isEmpty() ? new UserInfo() : titleList.get(0);
				handler.sendEmptyMessage(1);
			}
		}).start();
		// The worker thread starts before super.onResume, and every resume triggers a full reload.
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

}
