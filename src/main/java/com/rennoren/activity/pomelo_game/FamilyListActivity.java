package com.rennoren.activity.pomelo_game;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.rennoren.activity.pomelo_game.adapter.FamilyAdapter;
import com.rennoren.activity.pomelo_game.bean.FamilyInfo;
import com.rennoren.activity.pomelo_game.bean.UserAllInfo;
import com.rennoren.activity.pomelo_game.util.NetUtil;
import com.rennoren.activity.pomelo_game.util.StringUtil;
import com.rennoren.activity.pomelo_game.view.FamilyCodeDialog;

import java.util.ArrayList;
import java.util.List;

public class FamilyListActivity extends Activity implements OnClickListener {
	ListView lv_familylist;
	FamilyAdapter adapter;
	List<FamilyInfo> familyList;
	private Button bt_back;
	private RelativeLayout rl_createfamily;
	public static String clan_id;
	public static String clan_name;
	private final static int SHOW_LIST = 1;
	private final static int SHOW_NEWIMG = 2;
	private static final int JOIN_FAMILY_OK = 3;
	private static final int FAMILY_CLOSE = 4;
	private static final int JOIN_FAMILY_CODE = 5;
	private static final int TOCREATECLAN = 6;
	private static final int GAMEDOUERRO = 7;
	/**
	 * Each message code maps to one UI action on the main thread; SHOW_LIST also passes this same
	 * handler into FamilyAdapter, so the adapter holds a way to post codes here.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case SHOW_LIST:
				// Builds a new adapter over whatever familyList points to at that moment. The
				// second SHOW_LIST, sent after the fetch, therefore swaps in the fetched list
				// instead of updating the first adapter.
				adapter = new FamilyAdapter(familyList, FamilyListActivity.this,
						handler);
				lv_familylist.setAdapter(adapter);
				break;
			case SHOW_NEWIMG:
				// Needs an adapter already set by an earlier SHOW_LIST.
				adapter.notifyDataSetChanged();
				break;
			case JOIN_FAMILY_OK:
				Toast.makeText(FamilyListActivity.this, "加入家族成功",
						Toast.LENGTH_SHORT).show();
				break;
			case FAMILY_CLOSE:
				Toast.makeText(FamilyListActivity.this, "该家族已经关闭申请",
						Toast.LENGTH_SHORT).show();
				break;
			case JOIN_FAMILY_CODE:
				FamilyCodeDialog.Builder builder = new FamilyCodeDialog.Builder(
						FamilyListActivity.this);
				builder.create().show();
				break;
			case TOCREATECLAN:
				toSetFamilyInfo();
				break;
			case GAMEDOUERRO:
				Toast.makeText(FamilyListActivity.this, "嘎么豆不足无法创建家族",
						Toast.LENGTH_SHORT).show();
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_familylist);
		lv_familylist = (ListView) findViewById(R.id.lv_familylist);
		rl_createfamily = (RelativeLayout) findViewById(R.id.rl_createfamily);
		bt_back = (Button) findViewById(R.id.bt_back);
		familyList = new ArrayList<FamilyInfo>();
		rl_createfamily.setOnClickListener(this);
		bt_back.setOnClickListener(this);
		// Posting before the fetch gives the ListView an adapter over the empty list straight
		// away.
		handler.sendEmptyMessage(SHOW_LIST);
		new Thread(new Runnable() {

			@Override
			public void run() {
				// The field is reassigned on the worker thread; the handler reads it only when
				// handling the SHOW_LIST posted next.
				familyList = NetUtil
						.getFamilyList(BaiYueApp.userInfo.getUser_id());
				handler.sendEmptyMessage(SHOW_LIST);
			}
		}).start();
	}

	@Override
	protected void onDestroy() {
		// Clears pending messages so nothing already queued runs against the destroyed activity.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	private void toSetFamilyInfo() {
		Intent intent = new Intent(FamilyListActivity.this,
				SetFamilyInfoAct.class);
		// With CLEAR_TOP, if SetFamilyInfoAct is already in the task, the activities above it are
		// closed and it comes to the front instead of a new copy being stacked.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_back:
			finish();
			break;
		case R.id.rl_createfamily:
			// A user who already has a clan id gets a toast and no request is made.
			if (StringUtil.isEmpty(BaiYueApp.userInfo.getClan_id())) {
				new Thread(new Runnable() {

					@Override
					public void run() {
						UserAllInfo userAllInfo = NetUtil.getUserInfo(
								BaiYueApp.userInfo.getUser_id(),
								BaiYueApp.userInfo.getUser_id());
						// creating a clan needs at least 100 coins
						if (StringUtil.isEmpty(userAllInfo.getCoin())
								|| Integer.valueOf(userAllInfo.getCoin()) < 100) {
							// For example, a coin value of "99" posts GAMEDOUERRO, "100" posts
							// TOCREATECLAN, and an empty value posts GAMEDOUERRO without being
							// parsed.
							handler.sendEmptyMessage(GAMEDOUERRO);
						} else {
							handler.sendEmptyMessage(TOCREATECLAN);
						}

					}
				}).start();
			} else {
				Toast.makeText(FamilyListActivity.this, "已经有家族后不能创建家族",
						Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}

}
