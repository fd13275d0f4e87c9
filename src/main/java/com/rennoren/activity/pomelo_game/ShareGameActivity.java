/*
 * Screen for sending a game invite to one friend or to the user's family, using share details
 * passed in the Intent extras. onResume reloads friends from the local database and posts
 * SHOW_LIST, and a worker thread either fetches the family info and posts SHOW_FAMILYINFO or posts
 * HASNOFAMILY to hide the family row. The handler is handed to ShareAdapter, and a SHOWDIALOG
 * message carrying user_id and user_name opens the friend confirm dialog. Confirming sends the
 * invite through TalkService or FamilyTalkService and closes the screen. All view changes go
 * through the handler on the main thread.
 */
package com.rennoren.activity.pomelo_game;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rennoren.activity.pomelo_game.adapter.ShareAdapter;
import com.rennoren.activity.pomelo_game.bean.FamilyInfo;
import com.rennoren.activity.pomelo_game.bean.UserInfo;
import com.rennoren.activity.pomelo_game.db.DBTools;
import com.rennoren.activity.pomelo_game.service.FamilyTalkService;
import com.rennoren.activity.pomelo_game.service.TalkService;
import com.rennoren.activity.pomelo_game.util.ImageHelper;
import com.rennoren.activity.pomelo_game.util.NetUtil;
import com.rennoren.activity.pomelo_game.util.StringUtil;
import com.rennoren.activity.pomelo_game.utils.StringUtils;
import com.rennoren.activity.pomelo_game.view.DividerItemDecoration;
import com.rennoren.activity.pomelo_game.view.LetterView;
import com.rennoren.activity.pomelo_game.view.NeedUpdateDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 显示家族或者好友列表
 * 
 */
public class ShareGameActivity extends Activity implements
		android.view.View.OnClickListener {
	/**
	 * Message codes for handler; SHOWDIALOG is public so code outside this class can post it.
	 */
	private static final int SHOW_LIST = 1;
	private static final int SHOW_NEWIMG = 2;
	private static final int SHOW_FAMILYINFO = 3;
	// 提示没有家族
	private static final int HASNOFAMILY = 4;
	// 显示分享Dialog
	public static final int SHOWDIALOG = 5;

	private RecyclerView contactList;
	private LetterView letterView;
	/**
	 * ll_addfamily_item is always hidden in onCreate; tapping ll_friend_item opens the family
	 * invite, and HASNOFAMILY hides it.
	 */
	private RelativeLayout ll_addfamily_item, rl_titletop, ll_friend_item;
	private LinearLayoutManager layoutManager;

	private Button bt_friendlist_back;
	private List<UserInfo> list;
	private ShareAdapter adapter;

	// 家族UI
	private TextView family_name;
	private ImageView iv_familyimg;

	// 分享信息
	private String content;
	private String share_url;
	private String game_id;
	private String img_url;
	private String game_name;

	// 点击分享
	private String user_id;
	private String user_name;

	/**
	 * Set by the worker thread in onResume; it stays null when the user has no clan or before the
	 * fetch returns, and shareTofamily handles the null case.
	 */
	private FamilyInfo familyInfo;

	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case SHOW_LIST:
				if (list == null) {
					list = new ArrayList<UserInfo>();
				}
				// SHOW_LIST is posted on every onResume, but the divider is added only while
				// adapter is still null, so dividers do not pile up on the RecyclerView.
				if (adapter == null) {
					contactList.addItemDecoration(new DividerItemDecoration(
							ShareGameActivity.this, LinearLayoutManager.VERTICAL));
				}
				// A new adapter is built each time over the freshly loaded list, and receives the
				// handler so it can post messages back here.
				adapter = new ShareAdapter(ShareGameActivity.this, list,handler);
				contactList.setLayoutManager(layoutManager);
				contactList.setAdapter(adapter);
				break;
			case SHOW_NEWIMG:
				try {
					adapter.notifyDataSetChanged();
				} catch (Exception e) {
				}
				break;
			case SHOW_FAMILYINFO:
				ImageHelper helper = new ImageHelper(
						ShareGameActivity.this, 0, 0);
				// The family image URL is derived from the clan id alone.
				String img = ImageHelper.getClanImageUrlByUserId(familyInfo
						.getClan_id());
				helper.display(iv_familyimg, img);
				family_name.setText(familyInfo.getClan_name());
				break;
			case HASNOFAMILY:
				ll_friend_item.setVisibility(View.GONE);
				break;
			case SHOWDIALOG:

				// Both values come from the message's Bundle; shareToFriend reads these fields
				// when its confirm button is pressed.
				user_id = msg.getData().getString("user_id");
				user_name = msg.getData().getString("user_name");

				shareToFriend();
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_friendlist);
		contactList = (RecyclerView) findViewById(R.id.contact_list);
		letterView = (LetterView) findViewById(R.id.letter_view);
		ll_addfamily_item = (RelativeLayout) findViewById(R.id.ll_addfamily_item);
		layoutManager = new LinearLayoutManager(this);
		rl_titletop = (RelativeLayout) findViewById(R.id.rl_titletop);
		iv_familyimg = (ImageView) findViewById(R.id.iv_familyimg);
		family_name = (TextView) findViewById(R.id.family_name);
		ll_friend_item = (RelativeLayout) findViewById(R.id.ll_friend_item);
		bt_friendlist_back = (Button) findViewById(R.id.bt_friendlist_back);

		ll_addfamily_item.setVisibility(View.GONE);

		bt_friendlist_back.setOnClickListener(this);
		ll_friend_item.setOnClickListener(this);

		// 获取分享内容
		content = getIntent().getStringExtra("shareContent");
		share_url = getIntent().getStringExtra("shareUrl");
		game_id = getIntent().getStringExtra("game_id");
		img_url = getIntent().getStringExtra("game_icon");
		game_name = getIntent().getStringExtra("game_name");
		// 字母索引跳转
		letterView.setCharacterListener(new LetterView.CharacterClickListener() {
			@Override
			public void clickCharacter(String character) {
				// Jumps to the first row for the tapped letter; adapter exists only after the
				// first SHOW_LIST is handled.
				layoutManager.scrollToPositionWithOffset(
						adapter.getScrollPosition(character), 0);
			}

			@Override
			public void clickArrow() {
				layoutManager.scrollToPositionWithOffset(0, 0);
			}
		});
	}

	/**
	 * 显示分享好友dialog
	 */
	private void shareToFriend() {
		NeedUpdateDialog.Builder builder = new NeedUpdateDialog.Builder(this,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// 分享好友
						if (!StringUtil.isEmpty(user_id)) {
							TalkService.sendUrlMsg(content, user_name, user_id,
									game_id, share_url, img_url, game_name);
							dialog.dismiss();
							finish();
						}

					}
				}, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// 取消
						dialog.dismiss();
					}
				}, "向好友发出组队邀请", "邀请组队", "组队邀请");
		Dialog shareDialog = builder.create();
		shareDialog.setCancelable(false);
		shareDialog.show();
	}

	@Override
	protected void onResume() {

		// 获取好友
		DBTools tool = new DBTools(this);
		// Reloaded on every resume so friends changed elsewhere appear; the list is replaced, not
		// merged.
		list = tool.getFriendListByOther();
		// Posted instead of handled directly, so the adapter is rebuilt on a later turn of the
		// main thread after onResume finishes.
		handler.sendEmptyMessage(SHOW_LIST);

		// 展示家族信息
		Thread t = new Thread(new Runnable() {

			@Override
			public void run() {
				// Reads the signed-in user held statically in BaiYueApp; an empty clan id means no
				// family.
				if (!StringUtils.isEmpty(BaiYueApp.userInfo.getClan_id())) {
					familyInfo = NetUtil.getClanInfo(
							BaiYueApp.userInfo.getUser_id(),
							BaiYueApp.userInfo.getClan_id());
					handler.sendEmptyMessage(SHOW_FAMILYINFO);
				} else {
					handler.sendEmptyMessage(HASNOFAMILY);
				}
			}
		});
		t.start();
		super.onResume();
	}

	/**
	 * 显示分享家族Dialog
	 * 
	 */
	private void shareTofamily() {
		NeedUpdateDialog.Builder builder = new NeedUpdateDialog.Builder(this,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// 分享家族
						if (familyInfo != null) {
							// With family info present, the user's title and member type go with
							// the invite; otherwise both are sent as empty strings.
							FamilyTalkService.sendUrlMsg(content, game_id,
									share_url, img_url,
									familyInfo.getMyTitle(), game_name,
									familyInfo.getMem_type());
						} else
							FamilyTalkService.sendUrlMsg(content, game_id,
									share_url, img_url, "", game_name, "");

						// Unlike the friend dialog, confirming always sends, dismisses and closes
						// the screen.
						dialog.dismiss();
						finish();
					}
				}, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// 取消
						dialog.dismiss();
					}
				}, "向好友发出组队邀请", "邀请组队", "组队邀请");
		Dialog shareDialog = builder.create();
		shareDialog.setCancelable(false);
		shareDialog.show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_friendlist_back:
			finish();
			break;
		// 分享家族
		case R.id.ll_friend_item:
			shareTofamily();
			break;
		}
	}

	@Override
	protected void onDestroy() {
		// Drops queued messages so the handler does not touch views after destroy.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
}
