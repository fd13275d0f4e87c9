/*
 * Lets the user pick one of four ban durations and then sends a ban for talkuser_id through
 * FamilyTalkService.ManageFamilyUser. Each row click shows only that row's check image and stores
 * that row's minute count in ban_time. The first row is preselected in onCreate, so pressing OK
 * without a choice sends the ten-minute value. The type extra decides which of two message texts
 * goes with the ban.
 */
package com.rennoren.activity.pomelo_game;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.rennoren.activity.pomelo_game.service.FamilyTalkService;
import com.rennoren.activity.pomelo_game.util.StringUtil;

@SuppressWarnings("deprecation")
public class NotTalkManActivity extends Activity implements OnClickListener{
	private String talkuser_id;
	private String talkuser_name;
	private Button bt_nottalkok;
	private Button bt_nottalkback;
	private LinearLayout ll_nottalkone;
	private LinearLayout ll_nottalktwo;
	private LinearLayout ll_nottalkthree;
	private LinearLayout ll_nottalkfour;
	private ImageView iv_nottalkone;
	private ImageView iv_nottalktwo;
	private ImageView iv_nottalkthree;
	private ImageView iv_nottalkfour;
	private String ban_time;//禁言时间（分钟）
	/**
	 * Minute counts by row: TENM "10" for row one, ONEO "60" for row two, T0 "720" for row three,
	 * and ONED "1440" (24 × 60) for row four.
	 */
	private final static String ONED="1440";
	private final static String T0 ="720";
	private final static String ONEO="60";
	private final static String TENM="10";
	private String type;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_nottalkman);
		talkuser_id=getIntent().getStringExtra("talkuser_id");
		talkuser_name=getIntent().getStringExtra("talkuser_name");
		type=getIntent().getStringExtra("type");
		bt_nottalkok=(Button) findViewById(R.id.bt_nottalkok);
		bt_nottalkback=(Button) findViewById(R.id.bt_nottalkback);
		ll_nottalkone=(LinearLayout) findViewById(R.id.ll_nottalkone);
		ll_nottalktwo=(LinearLayout) findViewById(R.id.ll_nottalktwo);
		ll_nottalkthree=(LinearLayout) findViewById(R.id.ll_nottalkthree);
		ll_nottalkfour=(LinearLayout) findViewById(R.id.ll_nottalkfour);
		iv_nottalkone=(ImageView) findViewById(R.id.iv_nottalkone);
		iv_nottalktwo=(ImageView) findViewById(R.id.iv_nottalktwo);
		iv_nottalkthree=(ImageView) findViewById(R.id.iv_nottalkthree);
		iv_nottalkfour=(ImageView) findViewById(R.id.iv_nottalkfour);
		// Together with ban_time=TENM below, this gives the same starting state that a click on
		// the first row would set.
		iv_nottalkone.setVisibility(View.VISIBLE);
		ban_time=TENM;
		bt_nottalkok.setOnClickListener((OnClickListener) this);
		bt_nottalkback.setOnClickListener(this);
		ll_nottalkone.setOnClickListener(this);
		ll_nottalktwo.setOnClickListener(this);
		ll_nottalkthree.setOnClickListener(this);
		ll_nottalkfour.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		String content="";
		switch (v.getId()) {
			case R.id.bt_nottalkback:
				finish();
				break;
			// Each row case sets all four images, so exactly one check mark is visible after any
			// row click.
			case R.id.ll_nottalkone:
				iv_nottalkone.setVisibility(View.VISIBLE);
				iv_nottalktwo.setVisibility(View.INVISIBLE);
				iv_nottalkthree.setVisibility(View.INVISIBLE);
				iv_nottalkfour.setVisibility(View.INVISIBLE);
				ban_time=TENM;
				break;
			case R.id.ll_nottalktwo:
				iv_nottalkone.setVisibility(View.INVISIBLE);
				iv_nottalktwo.setVisibility(View.VISIBLE);
				iv_nottalkthree.setVisibility(View.INVISIBLE);
				iv_nottalkfour.setVisibility(View.INVISIBLE);
				ban_time=ONEO;
				break;
			case R.id.ll_nottalkthree:
				iv_nottalkone.setVisibility(View.INVISIBLE);
				iv_nottalktwo.setVisibility(View.INVISIBLE);
				iv_nottalkthree.setVisibility(View.VISIBLE);
				iv_nottalkfour.setVisibility(View.INVISIBLE);
				ban_time=T0;
				break;
			case R.id.ll_nottalkfour:
				iv_nottalkone.setVisibility(View.INVISIBLE);
				iv_nottalktwo.setVisibility(View.INVISIBLE);
				iv_nottalkthree.setVisibility(View.INVISIBLE);
				iv_nottalkfour.setVisibility(View.VISIBLE);
				ban_time=ONED;
				break;
			case R.id.bt_nottalkok:

				// type "0" is sent by OtherMoreActivity when the current user owns the family, and
				// any other value takes the second text. The name in the message comes from
				// OtherUserInfoActivity.userAllInfo, not from the talkuser_name extra.
				if(StringUtil.equalStr(type, "0")){//族长操作
					content="族长将 "+OtherUserInfoActivity.userAllInfo.getUser_name()+" 禁言";
				}else{//管理员操作
					content="管理员将 "+OtherUserInfoActivity.userAllInfo.getUser_name()+" 禁言";
				}
				// Nothing here reads a result from the call; the success toast and finish follow
				// at once.
				FamilyTalkService.ManageFamilyUser(content, talkuser_id, "2", ban_time);

				Toast.makeText(this, "设置禁言成功", Toast.LENGTH_SHORT).show();
				finish();
				break;
			default:
				break;
		}

	}

}
