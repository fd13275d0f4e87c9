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
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rennoren.activity.pomelo_game.adapter.ContactAdapter;
import com.rennoren.activity.pomelo_game.bean.FamilyInfo;
import com.rennoren.activity.pomelo_game.bean.UserInfo;
import com.rennoren.activity.pomelo_game.db.DBTools;
import com.rennoren.activity.pomelo_game.util.ImageHelper;
import com.rennoren.activity.pomelo_game.util.NetUtil;
import com.rennoren.activity.pomelo_game.util.StringUtil;
import com.rennoren.activity.pomelo_game.utils.StringUtils;
import com.rennoren.activity.pomelo_game.view.DividerItemDecoration;
import com.rennoren.activity.pomelo_game.view.LetterView;

import java.util.ArrayList;
import java.util.List;

/**
 * 文件描述：好友列表页面
 * 
 */
public class FriendListActivity extends Activity implements OnClickListener {
	private RecyclerView contactList;
	private LetterView letterView;
	private LinearLayoutManager layoutManager;
	private ContactAdapter adapter;
	private Button bt_friendlist_back;
	private List<UserInfo> list;
	private RelativeLayout rl_titletop;
	private ImageView iv_familyimg;
	private TextView family_name;
	private RelativeLayout ll_friend_item;
	private FamilyInfo familyInfo;
	private RelativeLayout ll_addfamily_item;
	private final static int SHOW_LIST = 1;
	private final static int SHOW_NEWIMG = 2;
	private final static int SHOW_FAMILYINFO = 3;
	private final static int HASNOFAMILY = 4;

	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case SHOW_LIST:
				// A null result from the database becomes an empty list, so ContactAdapter always
				// receives a list.
				if (list == null) {
					list = new ArrayList<UserInfo>();
				}
				adapter = new ContactAdapter(FriendListActivity.this, list);
				contactList.setLayoutManager(layoutManager);
				contactList.setAdapter(adapter);
				break;
			case SHOW_NEWIMG:
				// Exceptions from the refresh, including one from a null adapter, are swallowed.
				try {
					adapter.notifyDataSetChanged();
				} catch (Exception e) {
				}

				break;
			case SHOW_FAMILYINFO:
				ImageHelper helper = new ImageHelper(FriendListActivity.this,
						90, 0);
				// The image URL is built from the clan id of the fetched familyInfo.
				String url = ImageHelper.getClanImageUrlByUserId(familyInfo
						.getClan_id());
				helper.display(iv_familyimg, url);
				// Shows the clan row and hides the join row, overriding the state set in onCreate.
				ll_friend_item.setVisibility(View.VISIBLE);
				ll_addfamily_item.setVisibility(View.GONE);
				family_name.setText(familyInfo.getClan_name());
				break;
			case HASNOFAMILY:
				// Hides the clan row and shows the join row.
				ll_friend_item.setVisibility(View.GONE);
				ll_addfamily_item.setVisibility(View.VISIBLE);
				ll_friend_item.setVisibility(View.GONE);
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_friendlist);
		contactList = (RecyclerView) findViewById(R.id.contact_list);
		contactList.addItemDecoration(new DividerItemDecoration(
				FriendListActivity.this,
				LinearLayoutManager.VERTICAL));
		letterView = (LetterView) findViewById(R.id.letter_view);
		layoutManager = new LinearLayoutManager(this);
		rl_titletop = (RelativeLayout) findViewById(R.id.rl_titletop);
		iv_familyimg = (ImageView) findViewById(R.id.iv_familyimg);
		family_name = (TextView) findViewById(R.id.family_name);
		ll_friend_item = (RelativeLayout) findViewById(R.id.ll_friend_item);
		ll_addfamily_item = (RelativeLayout) findViewById(R.id.ll_addfamily_item);
		bt_friendlist_back = (Button) findViewById(R.id.bt_friendlist_back);
		bt_friendlist_back.setOnClickListener(this);
		// Sets a first state from the cached clan id, so the matching row is visible before the
		// worker thread reports back.
		if (StringUtil.isEmpty(BaiYueApp.userInfo.getClan_id())) {
			ll_friend_item.setVisibility(View.GONE);
			ll_addfamily_item.setVisibility(View.VISIBLE);
		} else {
			ll_friend_item.setVisibility(View.VISIBLE);
			ll_addfamily_item.setVisibility(View.GONE);
		}
		ll_friend_item.setOnClickListener(this);
		ll_addfamily_item.setOnClickListener(this);
		letterView.setCharacterListener(new LetterView.CharacterClickListener() {
			@Override
			public void clickCharacter(String character) {
				// Scrolls so the adapter's position for the tapped letter sits at the very top, at
				// offset 0; it uses the adapter set by the latest SHOW_LIST.
				layoutManager.scrollToPositionWithOffset(
						adapter.getScrollPosition(character), 0);
			}

			@Override
			public void clickArrow() {
				// The arrow returns to the first item.
				layoutManager.scrollToPositionWithOffset(0, 0);
			}
		});
	}

	@Override
	protected void onResume() {
		// Runs on each resume, so friends are read again from the database and a new adapter is
		// built every time the screen comes back.
		DBTools tool = new DBTools(this);
		list = tool.getFriendListByOther();
		handler.sendEmptyMessage(SHOW_LIST);
		new Thread(new Runnable() {

			@Override
			public void run() {
				// The clan id is read again on every resume, so a change to it since the last
				// visit changes which row is shown.
				if (!StringUtils.isEmpty(BaiYueApp.userInfo.getClan_id())) {
					familyInfo = NetUtil.getClanInfo(
							BaiYueApp.userInfo.getUser_id(),
							BaiYueApp.userInfo.getClan_id());
					// Posted even when the fetch returns, and SHOW_FAMILYINFO then reads
					// familyInfo on the main thread.
					handler.sendEmptyMessage(SHOW_FAMILYINFO);
				} else {
					handler.sendEmptyMessage(HASNOFAMILY);
				}
			}
		}).start();
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_friendlist_back:
			finish();
			break;
		case R.id.ll_friend_item:
			Intent smsIntent = new Intent();
			Bundle bundle = new Bundle();
			// UuAct receives the clan id, talktype "0" as a string, and the clan name taken from
			// the cached user info rather than from familyInfo.
			bundle.putString("clan_id", BaiYueApp.userInfo.getClan_id());
			bundle.putString("talktype", String.valueOf(0));
			bundle.putString("clan_name", BaiYueApp.userInfo.getFamilyname());
			smsIntent.putExtras(bundle);
			smsIntent.setClass(FriendListActivity.this, UuAct.class);
			smsIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(smsIntent);
			break;
		case R.id.ll_addfamily_item:
			 Intent intent = new Intent();
			 // Opens the clan list without extra flags, so it stacks on top of this screen.
			 intent.setClass(FriendListActivity.this, FamilyListActivity.class);
			 startActivity(intent);
			break;
		}
	}

	@Override
	protected void onDestroy() {
		// Clears queued messages so a pending clan result does not touch views of the destroyed
		// activity.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

}
