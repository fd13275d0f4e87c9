/*
 * A screen for looking up another user by a typed id. Pressing Enter in the id field hides the
 * keyboard and both result panels, then starts a worker thread that fetches the user through
 * NetUtil. The result is posted to a main-thread handler tagged with a sequence number; only the
 * reply to the newest search fills the profile panel or shows the "no one" panel. Tapping a shown
 * profile opens OtherUserInfoActivity, unless it is the signed-in user's own id.
 */
package com.rennoren.activity.pomelo_game;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rennoren.activity.pomelo_game.bean.UserAllInfo;
import com.rennoren.activity.pomelo_game.util.DateUtil;
import com.rennoren.activity.pomelo_game.util.ImageHelper;
import com.rennoren.activity.pomelo_game.util.NetUtil;
import com.rennoren.activity.pomelo_game.util.StringUtil;

public class SearchFriendActivity extends Activity implements OnClickListener{
	private RelativeLayout rl_talktitletop;
	private EditText et_user_id;
	private LinearLayout ll_userlayout;
	private ImageView iv_userimg,iv_usersex;
	private TextView tv_username,tv_user_id,tv_userage,tv_useradd;
	private Button bt_delect,bt_back;
	private LinearLayout ll_noone;
	private UserAllInfo userInfo;
	private static final int HASUSER=0;
	private static final int NOUSER=1;
	/**
	 * Incremented once per search; each reply carries the value current when its search began, so
	 * a slow earlier reply is dropped. Example: searches 1 and 2 are both in flight and reply 1
	 * arrives last; 1 != 2, so it is ignored.
	 */
	private int searchSeq;
    /**
     * Built on the main thread while the activity is constructed, so handleMessage runs there and
     * may touch views.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
        	// Only the reply to the latest search is shown.
        	if (msg.arg1 != searchSeq) {
        		return;
        	}
        	// Stored for both outcomes, so after a miss userInfo holds the empty result rather
        	// than the previous hit.
        	userInfo = (UserAllInfo) msg.obj;
        	switch (msg.what) {
			case HASUSER:
				setUserInfo();
				break;
			case NOUSER:
				ll_noone.setVisibility(View.VISIBLE);
				break;

			default:
				break;
			}
        }
    };


	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_searchfriend);
		et_user_id=(EditText) findViewById(R.id.et_user_id);
		bt_delect=(Button) findViewById(R.id.bt_delect);
		bt_back=(Button) findViewById(R.id.bt_back);
		ll_userlayout=(LinearLayout) findViewById(R.id.ll_userlayout);
		ll_noone=(LinearLayout) findViewById(R.id.ll_noone);
		
		iv_userimg=(ImageView) findViewById(R.id.iv_userimg);
		tv_username=(TextView) findViewById(R.id.tv_username);
		tv_user_id=(TextView) findViewById(R.id.tv_user_id);
		iv_usersex=(ImageView) findViewById(R.id.iv_usersex);
		tv_userage=(TextView) findViewById(R.id.tv_userage);
		tv_useradd=(TextView) findViewById(R.id.tv_user_add);
		rl_talktitletop=(RelativeLayout) findViewById(R.id.rl_talktitletop);
		
	
		et_user_id.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Requiring ACTION_DOWN starts one search per Enter press instead of two (down and
				// up).
				if (keyCode == KeyEvent.KEYCODE_ENTER
						&& event.getAction() == KeyEvent.ACTION_DOWN) {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE); /* 得到InputMethodManager的实例 */
					imm.hideSoftInputFromWindow(getCurrentFocus()
							.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);


					// Both panels are hidden before the request, so an old result never stays on
					// screen while the new one loads.
					ll_userlayout.setVisibility(View.GONE);
					ll_noone.setVisibility(View.GONE);
					getUserInfo(et_user_id.getText().toString());
				}
				// Returning false leaves the key event unconsumed, so other handling of the key
				// still runs.
				return false;
			}
		});
		bt_delect.setOnClickListener(this);
		bt_back.setOnClickListener(this);
		ll_userlayout.setOnClickListener(this);
	}

	private void getUserInfo(final String user_id){
		// The pre-increment gives each search a number one higher than the last, captured before
		// the thread starts.
		final int seq = ++searchSeq;
		Thread t = new Thread(new Runnable() {
			
			@Override
			public void run() {

				// Network call runs on the worker thread; the result is handed to the handler,
				// which stores it in userInfo on the main thread.
				UserAllInfo info = NetUtil.getUserInfo(BaiYueApp.userInfo.getUser_id(), user_id);
				
				// A non-empty user id in the reply is treated as "found"; anything else goes to
				// the "no one" panel.
				if(!StringUtil.isEmpty(info.getUser_id())){
					handler.obtainMessage(HASUSER, seq, 0, info).sendToTarget();
				}else{
					handler.obtainMessage(NOUSER, seq, 0, info).sendToTarget();
				}
				
			}
		});
		t.start();
	}
	/**
	 * 键盘隐藏
	 */
	private void setKeyboardDown() {
		// Uses the decor view's token, so it works even when no view currently has focus.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		if (imm != null) {
			imm.hideSoftInputFromWindow(getWindow().getDecorView()
					.getWindowToken(), 0);
		}
	}
	/** 
	 * 显示用户信息
	 */
	private void setUserInfo(){
		final ImageHelper imagehelper = new ImageHelper(SearchFriendActivity.this,50,0);
		
		String url = ImageHelper.getUserHeadImageUrlByUserId(userInfo.getUser_id());
		
		
		imagehelper.display(iv_userimg, url);
		
		if (!StringUtil.isEmpty(userInfo.getUser_name()))
			tv_username.setText(userInfo.getUser_name());
		if (!StringUtil.isEmpty(userInfo.getUser_id()))
			tv_user_id.setText("(" + userInfo.getUser_id() + ")");
		// An empty city is shown as the fixed "unknown" text rather than left blank.
		if (StringUtil.isEmpty(userInfo.getCity())) {
			tv_useradd.setText("未知");
		} else {
			tv_useradd.setText(userInfo.getCity());
		}
		
		// Only the exact value "1" selects the nan drawable; any other value, including empty,
		// selects nv.
		if (StringUtil.equalStr(userInfo.getSex(), "1")) {
			iv_usersex.setBackgroundResource(R.drawable.nan);
		} else {
			iv_usersex.setBackgroundResource(R.drawable.nv);
		}
		
		// Age is hidden when the birthday is empty or "0".
		if (StringUtil.isEmpty(userInfo.getBirthday()) || StringUtil.equalStr(userInfo.getBirthday(), "0")) {
			tv_userage.setVisibility(View.GONE);
		} else {
			tv_userage.setVisibility(View.VISIBLE);
			// Appending "000" multiplies the stored value by 1000, putting it in the same unit as
			// the millisecond string used for the current year below.
			String birthYear = DateUtil.getY(userInfo.getBirthday()+"000");
			String currentYear = DateUtil.getY(String.valueOf(System.currentTimeMillis()));
			// Only the years are subtracted, so month and day are ignored: someone whose birthday
			// has not yet come this year is shown one year older.
			int birth = Integer.valueOf(currentYear)-Integer.valueOf(birthYear);
			tv_userage.setText(birth+"岁");
		}
		
		ll_userlayout.setVisibility(View.VISIBLE);
	}
	
	@Override
	protected void onPause() {
		// The keyboard is hidden before the screen loses focus, so it does not remain over the
		// next screen.
		setKeyboardDown();
		super.onPause();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_back:
			finish();
			break;
		case R.id.bt_delect:
			et_user_id.setText("");
			break;
		case R.id.ll_userlayout:
			// ll_userlayout is only made visible by setUserInfo, so userInfo holds a found user
			// when this branch runs.
			if(!StringUtil.equalStr(BaiYueApp.userInfo.getUser_id(), userInfo.getUser_id())){
				toOtherUserInfo(userInfo.getUser_id());
			}
			break;
		default:
			break;
		}
	}
	
	private void toOtherUserInfo(String user_id){
		if(!StringUtil.equalStr(BaiYueApp.userInfo.getUser_id(), user_id)){
			Intent intent = new Intent(this, OtherUserInfoActivity.class);
			// The target screen reads the id from the "talkUserId" extra.
			intent.putExtra("talkUserId", user_id);
			startActivity(intent);
		}
		
	}
	
	@SuppressLint("NewApi")
	public void setWindowStatusBarColor(Activity activity, int colorResId) {
		try {
			// On API 21 and later the status bar is tinted and the in-layout title bar is hidden.
			// Earlier versions instead get a translucent status bar, and the soft keyboard starts
			// hidden.
			if (Build.VERSION.SDK_INT >= 21) {
				Window window = activity.getWindow();
				window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
				window.setStatusBarColor(activity.getResources().getColor(
						colorResId));

				rl_talktitletop.setVisibility(View.GONE);

			} else {
				getWindow().addFlags(
						WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
				getWindow()
						.setSoftInputMode(
								WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
}
