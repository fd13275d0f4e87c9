/*
 * Second step of phone login: the phone number arrives as an intent extra, and the text typed into
 * et_phonenumber is sent as the password. loginByPhone checks both on a worker thread, saves the
 * user and posts one of three messages to handler. The handler shows an error, opens profile
 * setup, or starts TalkService and moves to UuAct while finishing the earlier login screens. A
 * link to SetNewPWAct carries the same phone number.
 */
package com.rennoren.activity.pomelo_game;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.rennoren.activity.pomelo_game.bean.FamilyInfo;
import com.rennoren.activity.pomelo_game.bean.UserInfo;
import com.rennoren.activity.pomelo_game.db.DBTools;
import com.rennoren.activity.pomelo_game.service.TalkService;
import com.rennoren.activity.pomelo_game.util.NetUtil;
import com.rennoren.activity.pomelo_game.util.StringUtil;

public class PhoneNLoginAct extends Activity implements OnClickListener {

	private TextView tv_phonenumber,tv_getpwback;
	private ImageView iv_renext;
	private EditText et_phonenumber;

	private Button bt_back;

	/**
	 * Null when the launching intent has no phoneNumber extra; it is then passed as null both to
	 * login and to SetNewPWAct.
	 */
	private String phoneNumber;

	private final static int GETINFOFROMQQ = 1;
	private final static int USERREGISTER = 2;
	private final static int USERUPDATEINFO = 3;
	/**
	 * Static handle so other screens can finish this one. It is set in onCreate and cleared in
	 * onDestroy.
	 */
	public static Activity PhoneNLoginAct_2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_phonenlogin);

		PhoneNLoginAct_2 = this;
		et_phonenumber = (EditText) findViewById(R.id.et_phonenumber);
		tv_phonenumber = (TextView) findViewById(R.id.tv_phonenumber);
		tv_getpwback = (TextView) findViewById(R.id.tv_getpwback);
		iv_renext = (ImageView) findViewById(R.id.iv_renext);
		bt_back = (Button) findViewById(R.id.bt_back);

		iv_renext.setOnClickListener(this);
		tv_getpwback.setOnClickListener(this);
		bt_back.setOnClickListener(this);

		if (getIntent().hasExtra("phoneNumber")){
			phoneNumber = getIntent().getStringExtra("phoneNumber");
			tv_phonenumber.setText(phoneNumber);
		}

		et_phonenumber.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The next arrow is enabled from six characters up; five characters leave it
				// dimmed at 0.3 alpha and unclickable. Until the first edit it keeps whatever
				// state the layout gives it.
				if (s.length() > 5){
					iv_renext.setAlpha(1.0f);
					iv_renext.setClickable(true);
				}else {
					iv_renext.setAlpha(0.3f);
					iv_renext.setClickable(false);
				}
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.bt_back:
				finish();
				break;
			case R.id.tv_getpwback:
				toSetNewPW();
				break;
			case R.id.iv_renext:
				loginByPhone();
				break;
		}
	}

	private void toSetNewPW() {
		Intent intent = new Intent(this,SetNewPWAct.class);
		intent.putExtra("phoneNumber",phoneNumber);
		startActivity(intent);
	}

	Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what){
				// Sent when login returns no user; shows a wrong-password toast.
				case GETINFOFROMQQ:
					Toast.makeText(PhoneNLoginAct.this,"用户密码错误",Toast.LENGTH_SHORT).show();
					break;
				case USERREGISTER:
					startService(new Intent(PhoneNLoginAct.this,TalkService.class));
					Intent intent = new Intent(PhoneNLoginAct.this,UuAct.class);
					startActivity(intent);
					finish();
					// Finishes the earlier login screens through their static handles; any
					// exception there is ignored.
					try{
						if (LoginAct.LogAct != null){
							LoginAct.LogAct.finish();
						}
						if (LoginsActivity.LoginsActivity_2 != null){
							LoginsActivity.LoginsActivity_2.finish();
						}
					}catch (Exception e){

					}
					break;
				// Users whose name still equals their id go to profile setup, and this screen is
				// not finished.
				case USERUPDATEINFO:
					startService(new Intent(PhoneNLoginAct.this,TalkService.class));
					Intent intent1 = new Intent(PhoneNLoginAct.this, SetUserInfoAct.class);
					startActivity(intent1);
					break;
			}
		}
	};

	@Override
	protected void onDestroy() {
		handler.removeCallbacksAndMessages(null);
		// Cleared only if it still points here, so a newer instance that replaced the handle keeps
		// it.
		if (PhoneNLoginAct_2 == this) {
			PhoneNLoginAct_2 = null;
		}
		super.onDestroy();
	}

	private void loginByPhone() {
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				// Runs off the main thread, and the EditText text is read here rather than on the
				// UI thread.
				UserInfo userInfo = NetUtil.loginUserNat(phoneNumber, et_phonenumber.getText().toString());
				if (userInfo == null) {
					handler.sendEmptyMessage(GETINFOFROMQQ);
				} else {
					// Clan fields are copied onto userInfo before saving so the stored row
					// includes them; a null clan leaves them as login returned them.
					NetUtil.getFriendList(userInfo.getUser_id(), "1");
					FamilyInfo familyInfo = NetUtil.selfClan(userInfo.getUser_id());
					if (familyInfo != null) {
						userInfo.setClan_id(familyInfo.getClan_id());
						userInfo.setFamilyname(familyInfo.getClan_name());
						userInfo.setClan_type(familyInfo.getMem_type());
					}

					DBTools tool = new DBTools(PhoneNLoginAct.this);//保存用户数据
					tool.saveUserInfo(userInfo);
					// A user_name equal to user_id is treated as no nickname having been set.
					if (StringUtil.equalStr(userInfo.getUser_id(), userInfo.getUser_name())) {
						// 用户未设置用户昵称，跳转到设置用户名页
						handler.sendEmptyMessage(USERUPDATEINFO);

					} else {
						handler.sendEmptyMessage(USERREGISTER);
					}

				}
			}
		});
		t.start();
	}
}
