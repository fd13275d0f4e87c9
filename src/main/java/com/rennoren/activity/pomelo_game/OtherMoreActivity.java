/*
 * Shows extra actions for another user's profile, and onCreate decides which are visible from the
 * intent extras and the logged-in user in BaiYueApp.userInfo. The family owner sees the kick and
 * ban actions. So does a member of the same clan with myMem "8" and memType "1". The field type
 * records which of these two roles applies, for the ban screen and the kick message. Deleting a
 * friend runs on a worker thread and reports back through handler messages, each of which shows a
 * toast and closes the screen.
 */
package com.rennoren.activity.pomelo_game;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.rennoren.activity.pomelo_game.db.DBTools;
import com.rennoren.activity.pomelo_game.service.FamilyTalkService;
import com.rennoren.activity.pomelo_game.util.NetUtil;
import com.rennoren.activity.pomelo_game.util.StringUtil;

public class OtherMoreActivity extends Activity implements OnClickListener{
	private LinearLayout ll_userinfo_jiubao;
	private LinearLayout ll_userinfo_cannottalk;
	private Button bt_delectfriend;
	private String owner_id;
	private String myMem;
	private String memType;
	private String clan_id;
	private String fri_st;
	private Button bt_moveoutfamily;
	private String type;
	private Button bt_moreback;
	/**
	 * Codes posted to handler; every case shows a toast and then calls finish.
	 */
	private static final int DELECTFRIEND=1;
	private static final int MOVEOUTFAMILY=2;
	private static final int DELECTFRIENDERRO=3;
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case DELECTFRIEND:
					Toast.makeText(OtherMoreActivity.this, "删除好友成功", Toast.LENGTH_SHORT).show();
					finish();
					break;
				case MOVEOUTFAMILY:
					Toast.makeText(OtherMoreActivity.this, "已将该用户踢出家族", Toast.LENGTH_SHORT).show();
					finish();
					break;
				case DELECTFRIENDERRO:
					Toast.makeText(OtherMoreActivity.this, "删除好友失败", Toast.LENGTH_SHORT).show();
					finish();
					break;
			}
		}};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_othermore);
		fri_st=getIntent().getStringExtra("fri_st");
		owner_id=getIntent().getStringExtra("owner_id");
		myMem=getIntent().getStringExtra("myMem");
		memType=getIntent().getStringExtra("memType");
		clan_id=getIntent().getStringExtra("clan_id");
		ll_userinfo_jiubao=(LinearLayout)findViewById(R.id.ll_userinfo_jiubao);
		ll_userinfo_cannottalk=(LinearLayout)findViewById(R.id.ll_userinfo_cannottalk);
		bt_delectfriend=(Button) findViewById(R.id.bt_delectfriend);
		bt_moveoutfamily=(Button) findViewById(R.id.bt_moveoutfamily);
		bt_moreback=(Button) findViewById(R.id.bt_moreback);
		ll_userinfo_jiubao.setOnClickListener(this);
		ll_userinfo_cannottalk.setOnClickListener(this);
		bt_delectfriend.setOnClickListener(this);
		bt_moveoutfamily.setOnClickListener(this);
		bt_moreback.setOnClickListener(this);
		// The owner check comes first, so an owner gets type "0" whatever myMem, memType or fri_st
		// hold.
		if(StringUtil.equalStr(owner_id, BaiYueApp.userInfo.getUser_id())){//我是族长
			bt_moveoutfamily.setVisibility(View.VISIBLE);
			ll_userinfo_cannottalk.setVisibility(View.VISIBLE);
			type="0";
		}else{//我不是族长
			// The delete-friend button can be shown only when myMem is not "8". A non-owner with
			// myMem "8" who is not a memType "1" member of the same clan gets no visibility change
			// here, and type stays null.
			if(StringUtil.equalStr(myMem, "8")){
				if(StringUtil.equalStr(BaiYueApp.userInfo.getClan_id(), clan_id)){//家族相同
					if(StringUtil.equalStr(memType, "1")){//管理员
						bt_moveoutfamily.setVisibility(View.VISIBLE);
						ll_userinfo_cannottalk.setVisibility(View.VISIBLE);
						type="1";
					}
				}
			}else{
				if(StringUtil.equalStr(fri_st, "1")){//删除好友按钮
					bt_delectfriend.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	/**
	 * 跳转到举报页面
	 */
	private void toJuBao(){
		Intent intent=new Intent(OtherMoreActivity.this,ReportActivity.class);
		intent.putExtra("talkuser_id", OtherUserInfoActivity.userAllInfo.getUser_id());
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		String content="";
		switch (v.getId()) {
			case R.id.ll_userinfo_jiubao:
				toJuBao();
				break;
			case R.id.bt_moreback:
				finish();
				break;
			case R.id.ll_userinfo_cannottalk:
				// Passes type on so NotTalkManActivity picks the owner or the manager text; the
				// target's id and name come from the static profile.
				Intent intent =new Intent(OtherMoreActivity.this,NotTalkManActivity.class);
				intent.putExtra("talkuser_id", OtherUserInfoActivity.userAllInfo.getUser_id());
				intent.putExtra("talkuser_name", OtherUserInfoActivity.userAllInfo.getUser_name());
				intent.putExtra("type", type);
				startActivity(intent);
				break;
			case R.id.bt_delectfriend:
				delFriend();
				break;
			case R.id.bt_moveoutfamily:
				if(StringUtil.equalStr(type, "0")){//族长操作
					content="族长将 "+OtherUserInfoActivity.userAllInfo.getUser_name()+" 移出家族";
				}else{//管理员操作
					content="管理员将 "+OtherUserInfoActivity.userAllInfo.getUser_name()+" 移出家族";
				}
				// Nothing here checks the outcome of this call. The toast below shows at once, and
				// the MOVEOUTFAMILY message then shows a second toast and finishes.
				FamilyTalkService.ManageFamilyUser(content, OtherUserInfoActivity.userAllInfo.getUser_id(), "5","0");

				Toast.makeText(this, "成功踢出家族成员", Toast.LENGTH_SHORT).show();
				handler.sendEmptyMessage(MOVEOUTFAMILY);
				break;
			default:
				break;
		}

	}

	private void delFriend(){
		Thread t=new Thread(new Runnable() {
			public void run() {
				// Network call kept off the main thread; only a return of 1 counts as success, and
				// any other value posts DELECTFRIENDERRO.
				int st=NetUtil.delFriend(BaiYueApp.userInfo.getUser_id(),OtherUserInfoActivity.userAllInfo.getUser_id());
				if(st==1){
					// On success the friend row and the chat rows for the pair (target, current
					// user) are deleted locally before DELECTFRIEND is posted, so the screen
					// closes only after that cleanup.
					DBTools tool=new DBTools(OtherMoreActivity.this);
					tool.delectFriend("user_id=? AND owner_id=?", OtherUserInfoActivity.userAllInfo.getUser_id(), BaiYueApp.userInfo.getUser_id());
					tool.delectTalkInfo("talkuserid=? AND user_id=?", OtherUserInfoActivity.userAllInfo.getUser_id(), BaiYueApp.userInfo.getUser_id());
					handler.sendEmptyMessage(DELECTFRIEND);
				}else{
					handler.sendEmptyMessage(DELECTFRIENDERRO);
				}
			}
			//调接口,删除好友.并删除与该人的聊天记录就是删除talkinfo表数据,删除数据库中好友数据 friends
		});
		t.start();

	}

	@Override
	protected void onDestroy() {
		// Clears result messages queued at this moment, so a queued toast or finish does not run
		// after destroy.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
}
