/*
 * Resets a password by phone. onCreate requests an SMS code for the "phoneNumber" extra; the value
 * NetUtil returns is kept in code and compared locally with what the user types. The handler also
 * runs a 60-second countdown: message codes below 70 are seconds left and re-post themselves one
 * second apart until -1 brings back the resend row, while codes 71 to 74 carry results. Two text
 * watchers dim the next arrow and restore it only when the code matches and the password has at
 * least 6 characters. onClick repeats those checks before NetUtil is called on a worker thread.
 */
package com.rennoren.activity.pomelo_game;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rennoren.activity.pomelo_game.util.NetUtil;
import com.rennoren.activity.pomelo_game.util.StringUtil;

public class SetNewPWAct extends Activity implements View.OnClickListener {
	private Button bt_back;
	private EditText et_phonenumber;
	private TextView tv_phonenumber;
	private EditText et_pw;
	private String phoneNumber;
	private String code;
	private LinearLayout ll_resend;
	private TextView tv_time;
	private ImageView iv_renext;

	/**
	 * Result codes start at 71 so they never clash with countdown values 60 down to -1, which
	 * handleMessage separates with msg.what < 70.
	 */
	private static final int SENDCODETOOF = 74;// 防止点击多次
	private static final int SENDCODEERRO = 73;
	private static final int SETNEWPWOK = 71;
	private static final int SETNEWPWERRO = 72;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setnewpw);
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
			public void onTextChanged(CharSequence s, int start, int before, int count) {

				// Dimmed on every change; full alpha comes back only when the code matches and the
				// password is longer than 5 characters.
				iv_renext.setAlpha(0.3f);
				if (!StringUtil.isEmpty(s)) {
					if (StringUtil.equalStr(s.toString(), code)) {
						if (!StringUtil.isEmpty(et_pw.getText().toString()) && et_pw.getText().toString().length() > 5) {
							iv_renext.setAlpha(1f);
						} else {
							// The code matches but the password is still too short, so focus moves
							// to the password field.
							et_pw.requestFocus();
						}
					} else if (s.length() == 4) {
						Toast.makeText(SetNewPWAct.this, "验证码错误", Toast.LENGTH_SHORT).show();
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		et_pw.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Mirrors the watcher above so the arrow state is right whichever field was edited
				// last.
				iv_renext.setAlpha(0.3f);
				if (!StringUtil.isEmpty(s) && s.length() > 5) {
					String c = et_phonenumber.getText().toString();
					if (!StringUtil.isEmpty(c) && StringUtil.equalStr(code, c)) {
						iv_renext.setAlpha(1f);
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		if (getIntent().hasExtra("phoneNumber")) {
			phoneNumber = getIntent().getStringExtra("phoneNumber");
			tv_phonenumber.setText(phoneNumber);
		}
		getCode();
	}

	@Override
	protected void onDestroy() {
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void getCode() {
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				String codes;
				codes = NetUtil.sendSmsPwd(phoneNumber);
		
				// A return of "0" means the send failed; any other value is taken as the code
				// itself and starts the countdown by posting 60.
				if (StringUtil.equalStr(codes, "0")) {
					handler.sendEmptyMessage(SENDCODEERRO);
				} else {
					code = codes;
					handler.sendEmptyMessage(60);
				}
			}
		});
		t.start();
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Trace: 60 hides the resend row and shows the timer. Each value shows "Ns" and posts
			// value-1 after 1000 ms, so 0 is shown at about 60 s and -1 swaps the resend row back
			// in at about 61 s.
			if (msg.what < 70) {
				if (msg.what == -1) {
					tv_time.setVisibility(View.GONE);
					ll_resend.setVisibility(View.VISIBLE);
				} else {
					if (msg.what == 60) { // 如果是60秒则说明是刚刚发出的验证码
						ll_resend.setVisibility(View.GONE);
						tv_time.setVisibility(View.VISIBLE);
					}
					tv_time.setText(msg.what + "s");// 剩余倒计时秒数
					// This chain schedules itself; the removeCallbacksAndMessages call in
					// onDestroy is what stops it.
					handler.sendEmptyMessageDelayed(msg.what - 1, 1000);// 继续制造倒计时
				}
			}
			if (msg.what == SETNEWPWERRO) {
				Toast.makeText(SetNewPWAct.this, "修改密码失败请重试", Toast.LENGTH_SHORT).show();
			} else if (msg.what == SETNEWPWOK) {
				Toast.makeText(SetNewPWAct.this, "修改密码成功", Toast.LENGTH_SHORT).show();
				finish();
			} else if (msg.what == SENDCODEERRO) {
				// Showing the resend row lets the user retry at once.
				ll_resend.setVisibility(View.VISIBLE);
				Toast.makeText(SetNewPWAct.this, "获取验证码失败,请重试", Toast.LENGTH_SHORT).show();
			} else if (msg.what == SENDCODETOOF) {
				Toast.makeText(SetNewPWAct.this, "一分钟之后才能再次发送验证码", Toast.LENGTH_SHORT).show();
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_back:
			finish();
			break;
		case R.id.iv_renext:
			if (!StringUtil.equalStr(code, et_phonenumber.getText().toString())) {
				Toast.makeText(SetNewPWAct.this, "验证码错误", Toast.LENGTH_SHORT).show();
			} else if (StringUtil.isEmpty(et_pw.getText().toString())) {
				Toast.makeText(SetNewPWAct.this, "请输入密码", Toast.LENGTH_SHORT).show();
			} else if (et_pw.getText().toString().length() < 6) {
				Toast.makeText(SetNewPWAct.this, "密码长度6-12", Toast.LENGTH_SHORT).show();
			} else {
				setNewPW(phoneNumber, et_pw.getText().toString());
			}
			break;
		case R.id.ll_resend:
			// While the countdown runs ll_resend is GONE, so a resend comes from here only after
			// -1 or a send error.
			getCode();
			break;
		default:
			break;
		}
	}

	/**
	 * Parameters are final so the Runnable can capture them; they shadow the fields of the same
	 * names.
	 */
	private void setNewPW(final String phoneNumber, final String pw) {
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				if (NetUtil.resetUserPwdNat(phoneNumber, pw)) {
					handler.sendEmptyMessage(SETNEWPWOK);
				} else {
					handler.sendEmptyMessage(SETNEWPWERRO);
				}
			}
		});
		t.start();
	}

}
