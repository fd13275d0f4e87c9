/*
 * Home screen of a game lobby: onCreate binds the views, sizes three ranking avatars to a third of
 * the screen width, wires the clicks and loops a bundled video. Each onResume reloads the user
 * avatar and starts a worker thread that fetches the top game list, the user's info and a charm
 * ranking into shared fields. It then posts SHOW_FAMILYLIST, so the main-thread handler fills the
 * coin labels, game rows and avatars from those fields. The same thread may post STARTANIM, which
 * starts a self-repeating animation on the welfare icon, and game picks reach the handler as
 * JOINGAME messages before a game screen opens.
 */
package com.rennoren.activity.pomelo_game;

import android.annotation.TargetApi;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.rennoren.activity.pomelo_game.bean.GameItemBean;
import com.rennoren.activity.pomelo_game.bean.UserAllInfo;
import com.rennoren.activity.pomelo_game.bean.UserCharmBean;
import com.rennoren.activity.pomelo_game.util.ImageHelper;
import com.rennoren.activity.pomelo_game.util.NetUtil;
import com.rennoren.activity.pomelo_game.util.StringUtil;

import java.util.List;

/**
 * 游戏列表
 */
public class GameListActivity extends AppCompatActivity implements
        View.OnClickListener, ActivityCompat.OnRequestPermissionsResultCallback {

	/**
	 * Handler message codes: JOINGAME opens a game from the message bundle, SHOW_FAMILYLIST
	 * renders the fetched data, and STARTANIM runs the icon animation once more.
	 */
	public static final int JOINGAME=1;
	private final static int SHOW_FAMILYLIST = 2;
	private final static int STARTANIM = 3;
	private TextView tv_gamedou;
	private TextView tv_gamegold;
	private TextView tv_username;

	private ImageView iv_userimg;
	private ImageView iv_dollbt;
	private ImageView iv_fuli;

	private ImageView iv_chamuserone, iv_chamusertwo, iv_chamuserthree;
	private LinearLayout ll_gamelayout;
	private RelativeLayout rl_moregame,rl_mlb;

	private ImageView iv_gamedouadd, iv_gameql, iv_gameshwd;

	/**
	 * Written by the worker thread started in onResume and read on the main thread after
	 * SHOW_FAMILYLIST arrives; list stays null until the first fetch returns, which setGameLayout
	 * and the iv_gameql click both check for.
	 */
	private List<GameItemBean> list;
	private List<UserCharmBean> charmlist;
	private UserAllInfo userInfo;

	/**
	 * One third of the screen width in pixels, used as both width and height of each ranking
	 * avatar; on a 1080-pixel-wide screen it is 360, so the three squares span the width.
	 */
	public int lwidth;
	private int width;
	private VideoView vv_avview;
	/**
	 * Checked first by the handler, so messages that arrive after onDestroy, including late posts
	 * from the worker thread, touch no views.
	 */
	private volatile boolean destroyed;

	@TargetApi(23)
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_t);

		ll_gamelayout = (LinearLayout) findViewById(R.id.ll_gamelayout);
		tv_gamedou = (TextView) findViewById(R.id.tv_gamedou);
		tv_gamegold = (TextView) findViewById(R.id.tv_gamegold);

		tv_username = (TextView) findViewById(R.id.tv_user_name);
		iv_userimg = (ImageView) findViewById(R.id.iv_userimg);
		iv_dollbt = (ImageView) findViewById(R.id.iv_dollbt);
		iv_fuli = (ImageView) findViewById(R.id.iv_fuli);
		iv_chamuserthree = (ImageView) findViewById(R.id.iv_chamuserthree);
		iv_chamuserone = (ImageView) findViewById(R.id.iv_chamuserone);
		iv_chamusertwo = (ImageView) findViewById(R.id.iv_chamusertwo);
		vv_avview=(VideoView)findViewById(R.id.vv_avview);
		
		rl_mlb=(RelativeLayout)findViewById(R.id.rl_mlb);
		iv_gamedouadd = (ImageView) findViewById(R.id.iv_gamedouadd);
		iv_gameql = (ImageView) findViewById(R.id.iv_gameql);
		iv_gameshwd = (ImageView) findViewById(R.id.iv_gameshwd);

		rl_moregame = (RelativeLayout) findViewById(R.id.rl_moregame);

		// Needs BaiYueApp.userInfo to be set before this screen opens; onResume and several click
		// targets read it too.
		tv_username.setText(BaiYueApp.userInfo.getUser_name());

		DisplayMetrics dm = getResources().getDisplayMetrics();
		width = dm.widthPixels;
		lwidth = width / 3;

		ViewGroup.LayoutParams params1 = iv_chamuserone.getLayoutParams();
		params1.width = lwidth;
		params1.height = lwidth;
		iv_chamuserone.setLayoutParams(params1);

		ViewGroup.LayoutParams params = iv_chamusertwo.getLayoutParams();
		params.width = lwidth;
		params.height = lwidth;
		iv_chamusertwo.setLayoutParams(params);

		ViewGroup.LayoutParams params2 = iv_chamuserthree.getLayoutParams();
		params2.width = lwidth;
		params2.height = lwidth;
		iv_chamuserthree.setLayoutParams(params2);

		rl_mlb.setOnClickListener(this);
		iv_fuli.setOnClickListener(this);
		iv_userimg.setOnClickListener(this);
		iv_gamedouadd.setOnClickListener(this);
		iv_gameql.setOnClickListener(this);
		iv_gameshwd.setOnClickListener(this);
		rl_moregame.setOnClickListener(this);
		iv_dollbt.setOnClickListener(this);
		
		
		// The completion listener restarts playback, so the clip loops while the view lives, and
		// onResume restarts it if it has stopped.
		vv_avview.setVideoURI(Uri.parse("android.resource://"+getPackageName() + "/2131165185"));
		vv_avview.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {		
			@Override
			public void onCompletion(MediaPlayer mp) {
				vv_avview.start();			
			}
		});
		vv_avview.start();

	}

	/**
	 * Loads the avatar for user_id into v and makes a tap open that user's profile; calling it
	 * again on the same view replaces the listener, so each refresh retargets the slot.
	 */
	private void setCharmUser(ImageHelper helper, ImageView v, final String user_id) {
		String url=ImageHelper.getUserHeadImageUrlByUserId(user_id);
		helper.display(v, url);
		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent(GameListActivity.this,
						OtherUserInfoActivity.class);
				it.putExtra("talkUserId", user_id);
				it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(it);
			}
		});
	}

	/**
	 * Plays protateanim, then protateanimtwo when the first ends, then posts STARTANIM after 1000
	 * ms, which calls this method again; the chain repeats until the handler's messages are
	 * removed in toWealAct or onDestroy.
	 */
	private void setHbAnim() {
		Animation rotate = AnimationUtils.loadAnimation(this,
				R.anim.protateanim);
		
		final Animation rotatetwo = AnimationUtils.loadAnimation(this,
				R.anim.protateanimtwo);
		
		rotate.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}
			@Override
			public void onAnimationRepeat(Animation animation) {

			}
			@Override
			public void onAnimationEnd(Animation animation) {
				iv_fuli.setAnimation(rotatetwo);
				iv_fuli.startAnimation(rotatetwo);
			}
		});
		
		rotatetwo.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}
			@Override
			public void onAnimationRepeat(Animation animation) {

			}
			@Override
			public void onAnimationEnd(Animation animation) {
				handler.sendEmptyMessageDelayed(STARTANIM, 1000);
			}
		});		
		iv_fuli.setAnimation(rotate);
		iv_fuli.startAnimation(rotate);
	}

	/**
	 * Created on the main thread, so it runs on the main looper; every view update requested by
	 * the worker thread in onResume passes through it.
	 */
	Handler handler = new Handler() {
		@Override
		@TargetApi(16)
		public void handleMessage(Message msg) {
			if (destroyed) {
				return;
			}
			switch (msg.what) {
			case JOINGAME:
				Bundle bd = msg.getData();
				toGameAct(bd);
				break;
			case SHOW_FAMILYLIST:
				tv_gamegold.setText(userInfo.getGold());
				tv_gamedou.setText(userInfo.getCoin());

				// Earlier rows are cleared because each resume posts this message again; rows
				// start at index 2 and 4, so list items 0 and 1 do not appear in them.
				ll_gamelayout.removeAllViews();
				setGameLayout(2);
				setGameLayout(4);
				
				ImageHelper helper = new ImageHelper(GameListActivity.this, 0f, 1, true);
				
				// Fills one slot per ranked user, at most three: four or more entries fill all
				// three, one to three entries fill that many from the left, and an empty list
				// leaves the slots as they were.
				int size = charmlist.size();
				if (size > 3) {
					setCharmUser(helper, iv_chamuserone, charmlist.get(0)
							.getUser_id());
					setCharmUser(helper, iv_chamusertwo, charmlist.get(1)
							.getUser_id());
					setCharmUser(helper, iv_chamuserthree, charmlist.get(2)
							.getUser_id());

				} else {
					switch (size) {
					case 1:
						setCharmUser(helper, iv_chamuserone, charmlist.get(0)
								.getUser_id());
						break;
					case 2:
						setCharmUser(helper, iv_chamuserone, charmlist.get(0)
								.getUser_id());
						setCharmUser(helper, iv_chamusertwo, charmlist.get(1)
								.getUser_id());
						break;
					case 3:
						setCharmUser(helper, iv_chamuserone, charmlist.get(0)
								.getUser_id());
						setCharmUser(helper, iv_chamusertwo, charmlist.get(1)
								.getUser_id());
						setCharmUser(helper, iv_chamuserthree, charmlist.get(2)
								.getUser_id());
						break;
					default:
						break;

					}
				}
				break;
			case STARTANIM:
				setHbAnim();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * The bundle comes from toGame; a game_type equal to "3" opens SocietyActivity and other
	 * values open OnevsOneGameActivity, both with the same extras.
	 */
	private void toGameAct(Bundle b) {
		if (StringUtil.equalStr(b.getString("game_type"), "3")) {
			Intent it = new Intent(this, SocietyActivity.class);
			it.putExtras(b);
			it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(it);
		} else {
			Intent it = new Intent(this, OnevsOneGameActivity.class);
			it.putExtras(b);
			it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(it);
		}
	}

	/**
	 * Stores the chosen game's id and ticket cost in BaiYueApp's static fields, then passes id,
	 * name and type to the handler as a JOINGAME message, so the game screen is started from the
	 * main looper.
	 */
	private void toGame(GameItemBean gameItemBean) {
		Message m = new Message();
		m.what = JOINGAME;
		Bundle b = new Bundle();
		BaiYueApp.game_id = gameItemBean.getGameid();
		BaiYueApp.game_cost = gameItemBean.getTicket_cost();
		b.putString("game_id", gameItemBean.getGameid());
		b.putString("game_name", gameItemBean.getGamename());
		b.putString("game_type", gameItemBean.getGameType());
		m.setData(b);
		handler.sendMessage(m);
	}

	/**
	 * Inflates one row for list entries position and position+1. With five games, position 2 fills
	 * both slots with items 2 and 3, while position 4 fills the first slot with item 4, adds the
	 * row and returns before the second slot. If the list has no entry at position, the row is
	 * discarded without being added. The secondary title tv_gametoptwo shows only for position 4.
	 */
	private void setGameLayout(int position) {
		LinearLayout ll = (LinearLayout) View.inflate(this,
				R.layout.gamelistt, null);
		TextView tv_gametoptwo = (TextView) ll.findViewById(R.id.tv_gametoptwo);
		if (position == 4) {
			tv_gametoptwo.setVisibility(View.VISIBLE);
		} else {
			tv_gametoptwo.setVisibility(View.GONE);
		}

		RelativeLayout rl_gameone = (RelativeLayout) ll
				.findViewById(R.id.rl_gameone);
		rl_gameone.setVisibility(View.VISIBLE);
		if (null == list || list.size() <= position) {
			return;
		}
		ImageView iv_gameone = (ImageView) ll.findViewById(R.id.iv_gameone);
		
		iv_gameone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toGame(list.get(position));
			}
		});
		
		ImageHelper helper = new ImageHelper(GameListActivity.this, 5f, 0);
		helper.display(iv_gameone, ImageHelper.getGameHIconUrl(list.get(position).getGameid()));
		
		TextView tv_onegamename = (TextView) ll
				.findViewById(R.id.tv_onegamename);
		TextView tv_gameinfoone = (TextView) ll
				.findViewById(R.id.tv_gameinfoone);
		tv_gameinfoone.setText(list.get(position).getGameInfo());
		tv_onegamename.setText(list.get(position).getGamename());

		if (list.size() <= position + 1) {
			ll_gamelayout.addView(ll);
			return;
		}

		RelativeLayout rl_gametwo = (RelativeLayout) ll
				.findViewById(R.id.rl_gametwo);
		rl_gametwo.setVisibility(View.VISIBLE);
		ImageView iv_gametwo = (ImageView) ll.findViewById(R.id.iv_gametwo);
		iv_gametwo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toGame(list.get(position + 1));
			}
		});
		
		helper.display(iv_gametwo, ImageHelper.getGameHIconUrl(list.get(position + 1).getGameid()));
		TextView tv_twogamename = (TextView) ll
				.findViewById(R.id.tv_twogamename);
		TextView tv_gameinfotwo = (TextView) ll
				.findViewById(R.id.tv_gameinfotwo);
		tv_gameinfotwo.setText(list.get(position + 1).getGameInfo());
		tv_twogamename.setText(list.get(position + 1).getGamename());
		ll_gamelayout.addView(ll);
	}

	@Override
	protected void onDestroy() {
		// The flag and the removal of queued messages together keep the handler away from the
		// views; posts the worker thread makes later become no-ops.
		destroyed = true;
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		ImageHelper helper = new ImageHelper(GameListActivity.this, 50f, 0, false);
		String url = ImageHelper.getUserHeadImageUrlByUserId(BaiYueApp.userInfo.getUser_id());
		helper.display(iv_userimg, url);
		// A new thread starts on every resume and runs blocking network calls in order. It posts
		// SHOW_FAMILYLIST once the three fetches are stored, then asks for reward info: a result
		// of 0 posts STARTANIM, and any other result posts it only when the user has tasks.
		Thread mThread = new Thread(new Runnable() {
			@Override
			public void run() {
				list = NetUtil.getTopGameList();
				userInfo = NetUtil.getUserInfo(BaiYueApp.userInfo.getUser_id(),
						BaiYueApp.userInfo.getUser_id());
				charmlist = NetUtil.yestCharmRank(BaiYueApp.userInfo
						.getUser_id(), "1", "3");
				handler.sendEmptyMessage(SHOW_FAMILYLIST);
				
				int result=NetUtil.getUserRewardInfo();
				if(result==0){
					handler.sendEmptyMessage(STARTANIM);
				}else{
					if(NetUtil.hasUserTasks(BaiYueApp.userInfo.getUser_id())){
						handler.sendEmptyMessage(STARTANIM);
					}
				}
			}
		});
		mThread.start();
		
		
		
		if(null!=vv_avview&&!vv_avview.isPlaying()){
			vv_avview.start();
		}
		super.onResume();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returns false without calling the superclass, so Activity's default key-down handling is
		// skipped for every key.
		return false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_userimg:
			toUserInfo();
			break;
		case R.id.iv_gamedouadd:
			// 购买游戏豆
			toPayGameDou();
			break;
		case R.id.iv_fuli:
			// 福利
			toWealAct();
			break;
		case R.id.iv_dollbt: {
			// 娃娃机
			toWWJ();
			break;
		}
		case R.id.iv_gameql:
			// Opens the first game in the list, but only when more than two games have loaded;
			// before the first fetch returns, the tap does nothing.
			if (list != null && list.size() > 2) {
				toGame(list.get(0));
			}
			break;
		case R.id.iv_gameshwd:
			toWWShow();
			break;
		case R.id.rl_moregame:
			toMoreGame();
			break;
		case R.id.rl_mlb:
			toUserCharm();
			break;
		default:
			break;

		}
	}

	private void toWWShow() {
		Intent mIntent=new Intent(this, ShowWWListAct.class);
		startActivity(mIntent);	
	}

	private void toMoreGame() {
		Intent it = new Intent(this, MoreGameActivity.class);
		startActivity(it);
	}

	private void toUserInfo() {
		Intent it = new Intent(this, OtherUserInfoActivity.class);
		it.putExtra("talkUserId", BaiYueApp.userInfo.getUser_id());
		it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(it);
	}

	private void toWealAct() {
		Intent it = new Intent(this, WealActivity.class);
		startActivity(it);
		// Drops every pending handler message, which stops the repeating icon animation and also
		// discards any queued JOINGAME or SHOW_FAMILYLIST; the next onResume may start the
		// animation again.
		handler.removeCallbacksAndMessages(null);
	}

	private void toPayGameDou() {
		Intent it = new Intent(this, PayGameDouActivity.class);
		startActivity(it);
	}

	private void toUserCharm() {
		Intent it = new Intent(this, UserCharmAct.class);
		startActivity(it);
	}

	private void toWWJ() {
		Intent it = new Intent(this, DollMachineActivity.class);
		startActivity(it);
	}
}
