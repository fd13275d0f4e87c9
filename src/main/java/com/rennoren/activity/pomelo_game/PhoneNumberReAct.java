/*
 * Second step of phone registration: the screen gets a phone number by intent, requests an SMS
 * verification code for it, and lets the user type that code and a password before registering. On
 * creation getCodeTime checks a request timestamp and the last phone stored in SharedPreferences.
 * From that it either calls getCode for a new code, or reuses the cached code and resumes the
 * countdown. Code fetching and registration run on background threads and report back through
 * handler, where message values below 70 are countdown seconds and values above 70 are error
 * codes. Registration only starts from onClick once the typed code equals the fetched one and the
 * password has at least six characters.
 */
package com.rennoren.activity.pomelo_game;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rennoren.activity.pomelo_game.bean.UserInfo;
import com.rennoren.activity.pomelo_game.db.DBTools;
import com.rennoren.activity.pomelo_game.service.TalkService;
import com.rennoren.activity.pomelo_game.util.NetUtil;
import com.rennoren.activity.pomelo_game.util.StringUtil;

/**
 * 手机号注册
 * 
 */
public class PhoneNumberReAct extends Activity implements View.OnClickListener {
	/**
	 * et_phonenumber is where the user types the verification code, which is compared against
	 * code; tv_phonenumber only shows the phone number passed in.
	 */
	private EditText et_phonenumber, et_pw;
	private TextView tv_phonenumber, tv_time;
	/**
	 * code is written by the getCode thread or restored from the "code" preferences, and is read
	 * by both text watchers and onClick; phoneNumber stays null when the intent lacks the extra.
	 */
	private String code, phoneNumber;
	private ImageView iv_renext;
	private Button bt_back;
	private LinearLayout ll_resend;
	/**
	 * Static reference to the live instance; onDestroy clears it only while it still points at
	 * this one, so tearing down an older instance does not clear a newer one.
	 */
	public static Activity  PhoneNumberAct;
	/**
	 * Error codes sit above 70 so handleMessage never mistakes them for countdown seconds, which
	 * run from 60 down to -1.
	 */
	private static final int SENDCODEERRO = 71;
	private static final int SENDCODETOOF = 72;
	private static final int REERRO = 73;	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_phonenre);
		PhoneNumberAct=this;
		tv_phonenumber = (TextView) findViewById(R.id.tv_phonenumber);
		et_phonenumber = (EditText) findViewById(R.id.et_phonenumber);
		et_pw = (EditText) findViewById(R.id.et_pw);
		tv_time = (TextView) findViewById(R.id.tv_time);
		iv_renext = (ImageView) findViewById(R.id.iv_renext);
		ll_resend = (LinearLayout) findViewById(R.id.ll_resend);
		bt_back = (Button) findViewById(R.id.bt_back);
		iv_renext.setOnClickListener(this);
		ll_resend.setOnClickListener(this);
		bt_back.setOnClickListener(this);
		et_phonenumber.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Dim the next button on every edit; it is lit again only when the typed code
				// matches and the password is longer than five characters.
				iv_renext.setAlpha(0.3f);
				if (!StringUtil.isEmpty(s)) {
					if (StringUtil.equalStr(s.toString(), code)) {
						if (!StringUtil.isEmpty(et_pw.getText().toString())&&et_pw.getText().toString().length()>5) {
							iv_renext.setAlpha(1f);
						} else {
							et_pw.requestFocus();
						}
					} else {
						// The wrong-code toast appears only at four characters, so shorter partial
						// input is not flagged on each keystroke.
						if (s.length() == 4) {
							Toast.makeText(PhoneNumberReAct.this, "验证码错误",
									Toast.LENGTH_SHORT).show();
						}
					}
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		et_pw.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Same rule as the code watcher, re-checked from the password side, so the button
				// state is right whichever field is edited last.
				iv_renext.setAlpha(0.3f);			
				if (!StringUtil.isEmpty(s)&&s.length()>5) {
					String c=et_phonenumber.getText().toString();
					if(!StringUtil.isEmpty(c)&&StringUtil.equalStr(code,c) ){
						iv_renext.setAlpha(1f);
					}
				} 
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		if (getIntent().hasExtra("phoneNumber")) {
			phoneNumber = getIntent().getStringExtra("phoneNumber");
			tv_phonenumber.setText(phoneNumber);
		}
		// A new code is requested only when getCodeTime found no recent request for this number;
		// otherwise the cached code and the remaining countdown are reused.
		if (getCodeTime()) {
			getCode();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * 本地获取时间判断上次申请是否超多60s
	 */
	private boolean getCodeTime() {
		// The timestamp is stored as a string under "codetime" and written as soon as a new
		// request is allowed, before getCode runs, so a failed request still starts the 60-second
		// window.
		boolean needGetCode = true;
		SharedPreferences mySharedPreferences = getSharedPreferences(
				"codetime", Activity.MODE_PRIVATE);
		if (mySharedPreferences != null
				&& !StringUtil.isEmpty(mySharedPreferences.getString(
						"codetime", ""))) {
			// A new request is allowed when the stored time is more than 60 s old or the number
			// differs from the phone saved with the last code.
			if (Long.valueOf(mySharedPreferences.getString("codetime", "")) < (System
					.currentTimeMillis() - (60 * 1000))
					|| !StringUtil.equalStr(phoneNumber, getSharedPreferences(
							"code", Activity.MODE_PRIVATE).getString("phone", ""))) {
				SharedPreferences.Editor editor = mySharedPreferences.edit();
				editor.putString("codetime",
						String.valueOf(System.currentTimeMillis()));
				editor.commit();
			} else {
				// Remaining seconds, with elapsed time rounded up: a request 25.3 s ago gives
				// ceil(25.3)=26 and s=34, so the handler counts down from "34s".
				int s = 60 - (int) Math
						.ceil((System.currentTimeMillis()
								- Long.valueOf(mySharedPreferences.getString(
										"codetime", ""))) / 1000d);
				SharedPreferences sharedPreferencesCode = getSharedPreferences(
						"code", Activity.MODE_PRIVATE);
				code = sharedPreferencesCode.getString("code", "");
				// A stored time in the future makes elapsed negative and s greater than 60, so it
				// is capped at 60.
				if (s > 60) {
					s = 60;
				}
				needGetCode = false;
				handler.sendEmptyMessage(s);
			}
		} else {
			SharedPreferences.Editor editor = mySharedPreferences.edit();
			editor.putString("codetime",
					String.valueOf(System.currentTimeMillis()));
			editor.commit();
		}
		return needGetCode;
	}

	/**
	 * 获取服务器验证码线程
	 */
	private void getCode() {
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				// A result of "0" means failure; any other value is taken as the code itself.
				String codes = NetUtil.sendSmsPwd(phoneNumber);
				if (StringUtil.equalStr(codes, "0")) {
					handler.sendEmptyMessage(SENDCODEERRO);
				} else {
					code = codes;
					// 本地保存
					SharedPreferences mySharedPreferences = getSharedPreferences(
							"code", Activity.MODE_PRIVATE);
					SharedPreferences.Editor editor = mySharedPreferences
							.edit();
					// The code is saved together with its phone number so getCodeTime restores it
					// only for the same number.
					editor.putString("code", code);
					editor.putString("phone", phoneNumber);
					editor.commit();
					// Posting 60 swaps the resend link for the timer and starts the countdown.
					handler.sendEmptyMessage(60);
				}
			}
		});
		thread.start();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 注册用户
		case R.id.iv_renext:
			if (!StringUtil.equalStr(code, et_phonenumber.getText().toString())) {
				Toast.makeText(PhoneNumberReAct.this, "验证码错误",
						Toast.LENGTH_SHORT).show();
			} else if (StringUtil.isEmpty(et_pw.getText().toString())) {
				Toast.makeText(PhoneNumberReAct.this, "请输入密码",
						Toast.LENGTH_SHORT).show();
			} else if (et_pw.getText().toString().length() < 6) {
				Toast.makeText(PhoneNumberReAct.this, "密码长度6-12",
						Toast.LENGTH_SHORT).show();
			} else {
				// 注册
				reUser(phoneNumber, et_pw.getText().toString());
			}
			break;
		case R.id.bt_back:
			PhoneNumberReAct.this.finish();
			break;
		case R.id.ll_resend:
			getCode();
			break;
		}
	}

	/**
	 * 注册
	 * 
	 */
	private void reUser(final String phoneNumber, final String pw) {
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				// From API 23 READ_PHONE_STATE is a runtime permission; without it the user is
				// still registered, with an empty device id.
				if (Build.VERSION.SDK_INT >= 23) {
					try {
						int hasWriteContactsPermission = checkSelfPermission(Manifest.permission.READ_PHONE_STATE);
						if (hasWriteContactsPermission != PackageManager.PERMISSION_GRANTED) {
							reUser(phoneNumber, pw, "");
						} else {
							TelephonyManager TelephonyMgr = (TelephonyManager) PhoneNumberReAct.this
									.getSystemService(Context.TELEPHONY_SERVICE);
							String imei = TelephonyMgr.getDeviceId();
							reUser(phoneNumber, pw, imei);
						}
					} catch (Exception e) {
						e.printStackTrace();
						// handler.post puts the failure toast on the main thread.
						handler.post(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(BaiYueApp.getContext(), "操作失败",
										Toast.LENGTH_SHORT).show();
							}
						});
					}
				} else {
					TelephonyManager TelephonyMgr = (TelephonyManager) PhoneNumberReAct.this
							.getSystemService(Context.TELEPHONY_SERVICE);
					String imei = TelephonyMgr.getDeviceId();
					reUser(phoneNumber, pw, imei);
				}
			}
		});
		thread.start();
	}

	private void reUser(String phoneNumber, String pw, String imei) {
		String model = "";
		String carrier = "";
		try {
			model = Build.MODEL;
			// The manufacturer is passed in the carrier position of registUserNat.
			carrier = Build.MANUFACTURER;
		} catch (Exception e) {
		}
		UserInfo userInfo = NetUtil.registUserNat(phoneNumber, pw, imei,
				carrier, model);
		// A null result means registration failed; on success the user is saved locally,
		// TalkService is started and SetUserInfoAct opens, all from this background thread.
		if (userInfo == null) {
			handler.sendEmptyMessage(REERRO);
		} else {
			DBTools tool = new DBTools(PhoneNumberReAct.this);
			tool.saveUserInfo(userInfo);	
			startService(new Intent(PhoneNumberReAct.this, TalkService.class));
		    Intent intent = new Intent(PhoneNumberReAct.this,
						SetUserInfoAct.class);
				startActivity(intent);
		}

	}

	/**
	 * 界面控制
	 * 
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// A value below 70 is a countdown second: each one updates the label and posts what-1
			// one second later, and -1 ends the count by replacing the timer with the resend link.
			if (msg.what < 70) {
				if (msg.what == -1) {
					tv_time.setVisibility(View.GONE);
					ll_resend.setVisibility(View.VISIBLE);
				} else {
					if (msg.what == 60) {
						ll_resend.setVisibility(View.GONE);
						tv_time.setVisibility(View.VISIBLE);
					}
					tv_time.setText(msg.what + "s");
					handler.sendEmptyMessageDelayed(msg.what - 1, 1000);
				}
			} else if (msg.what == SENDCODEERRO) {
				ll_resend.setVisibility(View.VISIBLE);
				Toast.makeText(PhoneNumberReAct.this, "获取验证码失败,请重试", Toast.LENGTH_SHORT)
						.show();
			} else if (msg.what == SENDCODETOOF) {
				Toast.makeText(PhoneNumberReAct.this, "一分钟之后才能再次发送验证码",
						Toast.LENGTH_SHORT).show();
			}else if(msg.what == REERRO){
				Toast.makeText(PhoneNumberReAct.this, "注册用户失败请退出重试",
						Toast.LENGTH_SHORT).show();
			}
		}
	};

	@Override
	protected void onDestroy() {
		// 避免handler泄露
		handler.removeCallbacksAndMessages(null);
		if (PhoneNumberAct == this) {
			PhoneNumberAct = null;
		}
		super.onDestroy();
	}
}
