/*
 * Shows one clan's details and lets the current user join or leave it, and lets the clan owner
 * open management screens. onCreate takes the clan id from the intent extras or from the global
 * BaiYueApp.userInfo. Each onResume starts two worker threads: one fills jsonStr with the member
 * list and one fills familyInfo with the clan details. Each thread then posts a message code to
 * handler, which updates the views on the main thread. Joining and leaving also run on worker
 * threads, rewrite the "userinfo" SharedPreferences, reload BaiYueApp.userInfo from DBTools and
 * report back through the same handler.
 */
package com.rennoren.activity.pomelo_game;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rennoren.activity.pomelo_game.Interface.ScrollViewListener;
import com.rennoren.activity.pomelo_game.bean.FamilyInfo;
import com.rennoren.activity.pomelo_game.db.DBTools;
import com.rennoren.activity.pomelo_game.service.FamilyTalkService;
import com.rennoren.activity.pomelo_game.util.ImageHelper;
import com.rennoren.activity.pomelo_game.util.NetUtil;
import com.rennoren.activity.pomelo_game.util.StringUtil;
import com.rennoren.activity.pomelo_game.view.ObservableScrollView;
import com.rennoren.activity.pomelo_game.view.OneButtonDialog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/***
 * 此类为家族信息 加入和退出家族
 * */
public class FamilyActivity extends Activity implements View.OnClickListener,
		ScrollViewListener {
	private Button bt_familyback, bt_delfamily, bt_join_family;
	private TextView tv_familyid, tv_familyname, tv_qungonggao;
	private ImageView iv_topline, iv_userimg1, iv_userimg2, iv_userimg3,
			iv_userimg4, iv_userimg5, iv_userimg6;
	private LinearLayout rl_familyusers;
	private TextView tv_clannumber, tv_clannum;
	private ImageView iv_familypic;
	private RelativeLayout rl_settitlelayout, rl_setmemerlayout,
			rl_setfamilyinfolayout, rl_tofamilytalk;
	/**
	 * Id and name of the clan being shown. These come from intent extras when another screen opens
	 * a specific clan, and otherwise from the user's own clan.
	 */
	private String clan_id, clan_name;
	/**
	 * Message codes posted to handler from worker threads; each one picks a branch in
	 * handleMessage.
	 */
	private static final int DELFAMILY = 1;
	private static final int CHANGEFAMILYINFO = 2;
	private static final int JOINFAMILYOK = 3;
	private static final int GETFAMILYLIST = 4;
	private static final int JOINFAMILYERRO = 5;
	private static final int GETCLANINFOOK = 6;
	private static final int JOINFAMILYERROTWO = 7;
	private static final int JOINFAMILYERROTHREE = 8;
	/**
	 * Raw member-list JSON array written by the getClanMemList thread and parsed in the
	 * GETFAMILYLIST branch.
	 */
	private String jsonStr;
	/**
	 * Clan details written by the getClanInfo thread. This stays null until the first fetch
	 * completes, so the leave button does nothing before then.
	 */
	private FamilyInfo familyInfo;
	private ObservableScrollView sv_scrollview;
	private String backtoF;// 不为空时 返回键回到队友页面
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_family);
		 // A non-empty "back" extra makes the back button return to FriendListActivity instead of
		 // just finishing.
		 if(getIntent().hasExtra("back")){
			 backtoF=getIntent().getStringExtra("back");
		 }
		bt_familyback = (Button) findViewById(R.id.bt_familyback);
		bt_delfamily = (Button) findViewById(R.id.bt_delfamily);
		bt_join_family = (Button) findViewById(R.id.bt_join_family);
		tv_familyid = (TextView) findViewById(R.id.tv_familyid);
		tv_familyname = (TextView) findViewById(R.id.tv_familyname);
		tv_qungonggao = (TextView) findViewById(R.id.tv_qungonggao);
		iv_topline = (ImageView) findViewById(R.id.iv_topline);
		iv_userimg1 = (ImageView) findViewById(R.id.iv_userimg1);
		iv_userimg2 = (ImageView) findViewById(R.id.iv_userimg2);
		iv_userimg3 = (ImageView) findViewById(R.id.iv_userimg3);
		iv_userimg4 = (ImageView) findViewById(R.id.iv_userimg4);
		iv_userimg5 = (ImageView) findViewById(R.id.iv_userimg5);
		iv_userimg6 = (ImageView) findViewById(R.id.iv_userimg6);
		rl_familyusers = (LinearLayout) findViewById(R.id.rl_familyusers);
		tv_clannumber = (TextView) findViewById(R.id.tv_clannumber);
		tv_clannum = (TextView) findViewById(R.id.tv_clannum);
		iv_familypic = (ImageView) findViewById(R.id.iv_familypic);
		rl_settitlelayout = (RelativeLayout) findViewById(R.id.rl_settitlelayout);
		rl_setmemerlayout = (RelativeLayout) findViewById(R.id.rl_setmemerlayout);
		rl_setfamilyinfolayout = (RelativeLayout) findViewById(R.id.rl_setfamilyinfolayout);
		rl_tofamilytalk = (RelativeLayout) findViewById(R.id.rl_tofamilytalk);
		sv_scrollview = (ObservableScrollView) findViewById(R.id.sv_scrollview);
		sv_scrollview.setScrollViewListener(this);
		bt_familyback.setOnClickListener(this);
		bt_delfamily.setOnClickListener(this);
		rl_settitlelayout.setOnClickListener(this);
		bt_join_family.setOnClickListener(this);
		rl_familyusers.setOnClickListener(this);
		rl_setfamilyinfolayout.setOnClickListener(this);
		rl_tofamilytalk.setOnClickListener(this);
		rl_setmemerlayout.setOnClickListener(this);
		// The user's own clan is used only when the intent has no extras at all. For example, an
		// intent carrying only "back" has extras but no "clan_id", so clan_id and clan_name stay
		// null.
		if (getIntent().getExtras() != null) {
			if (getIntent().hasExtra("clan_id")) {
				clan_id = getIntent().getExtras().getString("clan_id");
				clan_name = getIntent().getStringExtra("clan_name");
			}
		} else {
			clan_id = BaiYueApp.userInfo.getClan_id();
			clan_name = BaiYueApp.userInfo.getFamilyname();
		}
		tv_familyid.setText("家族ID：" + clan_id);
		tv_familyname.setText(clan_name);
	}
	/**
	 * 返回到队友页面
	 */
	private void toFriendList(){
		Intent intent=new Intent(this,FriendListActivity.class);
		// CLEAR_TOP reuses an existing FriendListActivity and removes the screens above it,
		// including this one.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);	
		startActivity(intent);
		this.finish();
	}
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.bt_familyback:
			// StringUtil.isEmpty decides the target, so both a null and an empty "back" value
			// count as the plain back case.
			if(StringUtil.isEmpty(backtoF)){
				finish();
			}else{
				toFriendList();
			}
			break;
		case R.id.bt_delfamily:
			// An owner only gets a dialog and cannot leave. Any other member leaves through a
			// network call made off the main thread.
			if (familyInfo != null) {
				if (StringUtil.equalStr(familyInfo.getOwner_id(),
						BaiYueApp.userInfo.getUser_id())) {
					setOwnerDialog();
				} else {
					Thread t = new Thread(new Runnable() {
						@Override
						public void run() {
							// The user's own id is passed both as the operator and as the member
							// removed. Only a result of 1 counts as success; any other result is
							// silently ignored.
							int st = NetUtil.delClanMem(
									BaiYueApp.userInfo.getUser_id(),
									BaiYueApp.userInfo.getUser_id(),
									BaiYueApp.userInfo.getClan_id());
							if (st == 1) {
								DBTools dbTools = new DBTools(
										FamilyActivity.this);
								// Local clan chat records are cleared, along with this user's
								// talk-info rows for the old clan, so no history survives the
								// leave.
								dbTools.delectAllFamilyTalk();
								dbTools.delectTalkInfo("clan_id=? AND user_id=?",
										BaiYueApp.userInfo.getClan_id(),
										BaiYueApp.userInfo.getUser_id());
								// Clan name and clan id are blanked in the "userinfo" preferences
								// and committed before BaiYueApp.userInfo is reloaded from
								// DBTools.
								SharedPreferences mySharedPreferences = getSharedPreferences(
										"userinfo", MODE_PRIVATE);
								SharedPreferences.Editor editor = mySharedPreferences
										.edit();
								editor.putString("family_name", "");
								editor.putString("clan_id", "");
								editor.commit();
								BaiYueApp.userInfo = dbTools.getUserInfo();
								// The UI message is queued first. The broadcast then asks
								// whichever receiver listens for this action to stop the family
								// chat service.
								handler.sendEmptyMessage(DELFAMILY);
								
								 Intent intent = new Intent("com.rennoren.activity.pomelo_socketdemo.STOPFAMILYSERVICE");
								 BaiYueApp.getContext().sendBroadcast(intent);
							}
						}
					});
					t.start();
				}
			}
			break;
		case R.id.bt_join_family:
			joinFamily();
			break;
		case R.id.rl_setfamilyinfolayout:
			toSetFamilyInfo();
			break;
		case R.id.rl_settitlelayout:
			// The title-setting screen gets the shown clan's id. The member-setting screen below
			// gets no extras.
			Intent intent = new Intent(this, FamilyUserListSetTitleActivity.class);
			intent.putExtra("clan_id", clan_id);
			startActivity(intent);
			break;
		case R.id.rl_setmemerlayout:
			Intent intent2 = new Intent(this, SetFamilyMemActivity.class);
			startActivity(intent2);
			break;
		case R.id.rl_familyusers:
			Intent intent3 = new Intent(this, FamilyUserListActivity.class);
			intent3.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent3.putExtra("clan_id", clan_id);
			startActivity(intent3);
			break;
		case R.id.rl_tofamilytalk:
			toClanTalk();
			break;
		default:
			break;
		}
	}
	/**
	 * 进入聊天界面
	 */
	private void toClanTalk(){
		// The chat screen is opened with the user's own clan id and name from BaiYueApp.userInfo,
		// not the clan_id field, plus talktype "1".
		Intent intent=new Intent(this,FamilyTalkActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("clan_id", BaiYueApp.userInfo.getClan_id());
		bundle.putString("talktype", "1");
		bundle.putString("clan_name", BaiYueApp.userInfo.getFamilyname());
		intent.putExtras(bundle);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}
	/**
	 * 设置家族信息 只有家族长可操作
	 */
	private void toSetFamilyInfo() {
		Intent intent=new Intent(this,SetFamilyInfoAct.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}
	/**
	 * 加入家族时 提示
	 */
	private void setDialog() {
		// The dialog cannot be cancelled with back or an outside tap; only its single button
		// dismisses it. The two dialogs below follow the same pattern with different messages.
		OneButtonDialog.Builder builder = new OneButtonDialog.Builder(this,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}, "知道了", "退出原家族才能加入新家族", "提示");
		Dialog dialog = builder.create();
		dialog.setCancelable(false);
		dialog.show();
	}
	/**
	 * 若用户为族长 要有提示 
	 */
	private void setOwnerDialog() {
		OneButtonDialog.Builder builder = new OneButtonDialog.Builder(this,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}, "知道了", "您是家族族长不能退出家族", "提示");
		Dialog dialog = builder.create();
		dialog.setCancelable(false);
		dialog.show();
	}
	/**
	 * 刚离开前一家族时 提示次日才能加入
	 */
	private void setTimesDialog() {
		OneButtonDialog.Builder builder = new OneButtonDialog.Builder(this,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}, "知道了", "您刚离开前一家族，需次日才可以加入新的家族", "提示");
		Dialog dialog = builder.create();
		dialog.setCancelable(false);
		dialog.show();
	}
	/**
	 * 加入家族
	 */
	private void joinFamily() {
		// A user who already has a clan sees the "quit your old clan first" dialog and no request
		// is sent.
		if (!StringUtil.isEmpty(BaiYueApp.userInfo.getClan_id())) {
			setDialog();
		} else {
			Thread t3 = new Thread(new Runnable() {
				@Override
				public void run() {
					// Server results map to messages: 1 success, 2 the already-in-a-clan dialog,
					// -12 the must-wait-until-tomorrow dialog, and anything else the "clan is
					// full" toast.
					int st = NetUtil.joinClan(BaiYueApp.userInfo.getUser_id(),
							clan_id);
					if (st == 1) {
						// selfClan is queried after joining so the clan's name can be saved
						// together with the id in the preferences.
						FamilyInfo familyInfo = NetUtil.selfClan(BaiYueApp.userInfo.getUser_id());
						SharedPreferences mySharedPreferences = getSharedPreferences(
								"userinfo", MODE_PRIVATE);
						SharedPreferences.Editor editor = mySharedPreferences
								.edit();
						editor.putString("clan_id", clan_id);
						editor.putString("family_name", familyInfo.getClan_name());
						editor.commit();
						DBTools dbtool = new DBTools(FamilyActivity.this);
						BaiYueApp.userInfo = dbtool.getUserInfo();
						// The family chat service is started only after the preferences and
						// userInfo already hold the new clan.
						Intent intent =new Intent(BaiYueApp.getContext(), FamilyTalkService.class);
						startService(intent);
						handler.sendEmptyMessage(JOINFAMILYOK);
					} else if(st==2) {
						handler.sendEmptyMessage(JOINFAMILYERRO);
					}else if(st==-12){
						handler.sendEmptyMessage(JOINFAMILYERROTHREE);
					}else{
						handler.sendEmptyMessage(JOINFAMILYERROTWO);
					}
				}
			});
			t3.start();
		}
	}
	/**
	 * Created on the main thread with the no-argument constructor, so handleMessage runs on the
	 * main looper. This lets worker threads change views safely by posting codes.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DELFAMILY:
				Toast.makeText(FamilyActivity.this, "成功退出家族", Toast.LENGTH_SHORT)
						.show();
				// After leaving, the app returns to UuAct with CLEAR_TOP. This activity is not
				// finished here directly.
				Intent intent=new Intent(FamilyActivity.this, UuAct.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);	
				startActivity(intent);
				break;
			case CHANGEFAMILYINFO:
				Toast.makeText(FamilyActivity.this, "修改家族信息成功",
						Toast.LENGTH_SHORT).show();
				break;
			case JOINFAMILYOK:
				Toast.makeText(FamilyActivity.this, "加入家族成功", Toast.LENGTH_SHORT)
						.show();
				// The static flag tells FamilyTalkService that a clan was joined before this
				// screen closes.
				FamilyTalkService.isJoinClan=true;
				finish();
				break;
			case GETFAMILYLIST:
				// All six avatar slots are hidden first, so avatars from an earlier onResume do
				// not stay visible when the list shrinks.
				iv_userimg1.setVisibility(View.INVISIBLE);
				iv_userimg2.setVisibility(View.INVISIBLE);
				iv_userimg3.setVisibility(View.INVISIBLE);
				iv_userimg4.setVisibility(View.INVISIBLE);
				iv_userimg5.setVisibility(View.INVISIBLE);
				iv_userimg6.setVisibility(View.INVISIBLE);
				if (!StringUtil.isEmpty(jsonStr)) {
					try {
						JSONArray info = new JSONArray(jsonStr);
						int size = info.length();
						// At most six avatars are shown. A list of six or more fills all slots
						// from its first six entries. Fewer entries fill slots 1 to size; for
						// example, size 3 shows slots 1–3 and leaves 4–6 hidden. A size of 0
						// leaves everything hidden.
						if(size>=6) {
							JSONObject user = info.getJSONObject(0);
							setFamilyUserImg(iv_userimg1,
									user.getString("user_id"));
							JSONObject user2 = info.getJSONObject(1);
							setFamilyUserImg(iv_userimg2,
									user2.getString("user_id"));
							JSONObject user3 = info.getJSONObject(2);
							setFamilyUserImg(iv_userimg3,
									user3.getString("user_id"));
							JSONObject user4 = info.getJSONObject(3);
							setFamilyUserImg(iv_userimg4,
									user4.getString("user_id"));
							JSONObject user5 = info.getJSONObject(4);
							setFamilyUserImg(iv_userimg5,
									user5.getString("user_id"));
							JSONObject user6 = info.getJSONObject(5);
							setFamilyUserImg(iv_userimg6,
									user6.getString("user_id"));
						}else{
							switch (size) {
							case 1:
								JSONObject user = info.getJSONObject(0);
								setFamilyUserImg(iv_userimg1,
										user.getString("user_id"));
								break;
							case 2:
								JSONObject user1 = info.getJSONObject(0);
								setFamilyUserImg(iv_userimg1,
										user1.getString("user_id"));
								JSONObject user2 = info.getJSONObject(1);
								setFamilyUserImg(iv_userimg2,
										user2.getString("user_id"));
								break;
							case 3:
								JSONObject user3 = info.getJSONObject(0);
								setFamilyUserImg(iv_userimg1,
										user3.getString("user_id"));
								JSONObject user4 = info.getJSONObject(1);
								setFamilyUserImg(iv_userimg2,
										user4.getString("user_id"));
								JSONObject user5 = info.getJSONObject(2);
								setFamilyUserImg(iv_userimg3,
										user5.getString("user_id"));
								break;
							case 4:
								JSONObject user6 = info.getJSONObject(0);
								setFamilyUserImg(iv_userimg1,
										user6.getString("user_id"));
								JSONObject user7 = info.getJSONObject(1);
								setFamilyUserImg(iv_userimg2,
										user7.getString("user_id"));
								JSONObject user8 = info.getJSONObject(2);
								setFamilyUserImg(iv_userimg3,
										user8.getString("user_id"));
								JSONObject user9 = info.getJSONObject(3);
								setFamilyUserImg(iv_userimg4,
										user9.getString("user_id"));
								break;
							case 5:
								JSONObject user10 = info.getJSONObject(0);
								setFamilyUserImg(iv_userimg1,
										user10.getString("user_id"));
								JSONObject user11 = info.getJSONObject(1);
								setFamilyUserImg(iv_userimg2,
										user11.getString("user_id"));
								JSONObject user12 = info.getJSONObject(2);
								setFamilyUserImg(iv_userimg3,
										user12.getString("user_id"));
								JSONObject user13 = info.getJSONObject(3);
								setFamilyUserImg(iv_userimg4,
										user13.getString("user_id"));
								JSONObject user14 = info.getJSONObject(4);
								setFamilyUserImg(iv_userimg5,
										user14.getString("user_id"));
								break;
							default:
								break;
							}
						}
					} catch (JSONException e) {
						// A parse error is only logged. Slots filled before the error stay visible
						// and the rest stay hidden.
						e.printStackTrace();
					}
				}
				break;
			case JOINFAMILYERRO:
				setDialog();
				break;
			case GETCLANINFOOK:
				// The member count appears in two views. "0 人" is shown when the count is null or
				// empty.
				tv_familyname.setText(familyInfo.getClan_name());
				if (StringUtil.isEmpty(familyInfo.getCurr_member())) {
					tv_clannumber.setText("0 人");
					tv_clannum.setText("0 人");
				} else {
					tv_clannumber.setText(familyInfo.getCurr_member() + " 人");
					tv_clannum.setText(familyInfo.getCurr_member() + " 人");
				}
				// The notice is replaced only when the server sends one; otherwise the layout's
				// own text stays.
				if (!StringUtil.isEmpty(familyInfo.getClan_notice())) {
					tv_qungonggao.setText(familyInfo.getClan_notice());
				}
				// Leave and chat are shown only when the user's clan matches the shown clan.
				// Otherwise chat is hidden and join is shown.
				if (!StringUtil.isEmpty(BaiYueApp.userInfo.getClan_id())
						&& StringUtil.equalStr(clan_id,
								BaiYueApp.userInfo.getClan_id())) {
					bt_delfamily.setVisibility(View.VISIBLE);
					rl_tofamilytalk.setVisibility(View.VISIBLE);
				}else{
					rl_tofamilytalk.setVisibility(View.GONE);
					bt_join_family.setVisibility(View.VISIBLE);
				}
				// Title, member and clan-info management rows appear only for the clan owner.
				if (StringUtil.equalStr(familyInfo.getOwner_id(),
						BaiYueApp.userInfo.getUser_id())) {
					rl_settitlelayout.setVisibility(View.VISIBLE);
					rl_setmemerlayout.setVisibility(View.VISIBLE);
					rl_setfamilyinfolayout.setVisibility(View.VISIBLE);
				} else {
					rl_settitlelayout.setVisibility(View.GONE);
					rl_setmemerlayout.setVisibility(View.GONE);
					rl_setfamilyinfolayout.setVisibility(View.GONE);
				}
				break;
			case JOINFAMILYERROTWO:
				Toast.makeText(FamilyActivity.this, "家族成员已满", Toast.LENGTH_SHORT)
				.show();
				break;
			case JOINFAMILYERROTHREE:
				setTimesDialog();
				break;
			}
		}
	};

	/**
	 * Makes the slot visible and loads that user's head image, found by user id, through
	 * ImageHelper.
	 */
	private void setFamilyUserImg(ImageView iv_userimg, String user_id) {
		iv_userimg.setVisibility(View.VISIBLE);
		ImageHelper helper = new ImageHelper(this, 50, 0);
		String imgPath = ImageHelper.getUserHeadImageUrlByUserId(user_id);
		helper.display(iv_userimg, imgPath);
	}
	@Override
	protected void onDestroy() {
		// Drops messages still queued for handler, so results posted before destruction are not
		// applied to a dead activity.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
	/**
	 * Both fetches run on every resume, so changes made in the management or member screens show
	 * up on return.
	 */
	@Override
	protected void onResume() {
		//根据Clan_id 查看家族成员列表
		getClanMemList();
	 	 //根据Clan_id从服务器取当前家族的信息
		getClanInfo();
		ImageHelper helper = new ImageHelper(this, 20f, true);
		// The clan picture is looked up by clan_id, so a null clan_id goes straight into the URL
		// helper.
		helper.display(iv_familypic, ImageHelper.getClanImageUrlByUserId(clan_id));
		super.onResume();
	}
	/**
	 * 根据clan_id从服务器取当前家族的信息
	 */
	private void getClanInfo() {
		Thread t=new Thread(new Runnable() {
			@Override
			public void run() {
				// The field is assigned on the worker thread and read by the handler after the
				// message arrives. The message is posted whatever the result.
				familyInfo=NetUtil.getClanInfo(BaiYueApp.userInfo.getUser_id(),clan_id);
				handler.sendEmptyMessage(GETCLANINFOOK);
			}
		});
		t.start();
	}
	/**
	 * 根据Clan_id 获取家族成员列表
	 */
	private void getClanMemList() {
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				// The member list is fetched for the shown clan_id, and the result is read only
				// after GETFAMILYLIST is handled.
				jsonStr = NetUtil.getFamilyMemListStr(clan_id, "1");
				handler.sendEmptyMessage(GETFAMILYLIST);
			}
		});
		t.start();
	}
	@Override
	public void onScrollChanged(ObservableScrollView scrollView, int l, int t,
			int oldl, int oldt) {
		// The top divider line appears once the vertical scroll offset t passes 60 and hides again
		// at 60 or below.
		if (t > 60) {
			iv_topline.setVisibility(View.VISIBLE);
		} else {
			iv_topline.setVisibility(View.GONE);
			
		}
	}
}
