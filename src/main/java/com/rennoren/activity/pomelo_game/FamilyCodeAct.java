/*
 * Lets a user type an invitation code twice and, once both entries pass the checks, sends it to
 * the server as the code for the user's current clan. onClick runs the checks on the UI thread.
 * The network call then runs on a new worker thread, and success comes back through the handler as
 * SETCODEOK, so the toast is shown on the main thread.
 */
package com.rennoren.activity.pomelo_game;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.rennoren.activity.pomelo_game.util.NetUtil;
import com.rennoren.activity.pomelo_game.util.StringUtil;

public class FamilyCodeAct extends Activity implements OnClickListener {

	private static final int SETCODEOK = 1;
	private EditText et_familycodeone, et_familycodetwo;
	private Button bt_familycodeback, bt_familycodeok;

	/**
	 * Created on the UI thread, so it runs on the main looper; it acts only on SETCODEOK and
	 * ignores other codes.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case SETCODEOK:
				Toast.makeText(FamilyCodeAct.this, "设置邀请码成功",
						Toast.LENGTH_SHORT).show();
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_family_code);
		bt_familycodeback = (Button) findViewById(R.id.bt_familycodeback);
		bt_familycodeok = (Button) findViewById(R.id.bt_familycodeok);
		et_familycodeone = (EditText) findViewById(R.id.et_familycodeone);
		et_familycodetwo = (EditText) findViewById(R.id.et_familycodetwo);

		bt_familycodeback.setOnClickListener(this);
		bt_familycodeok.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_familycodeback:
			finish();
			break;
		case R.id.bt_familycodeok:
			String codeone = et_familycodeone.getText().toString();
			String codetwo = et_familycodetwo.getText().toString();
			// The checks run in order and stop at the first failure: first entry empty, first
			// entry not exactly 4 characters, second entry empty, second entry longer than 4,
			// entries differ. For example "1234" and "123" pass every length check and fail only
			// on the equality test.
			if (StringUtil.isEmpty(codeone)) {
				Toast.makeText(this, "请输入邀请码", Toast.LENGTH_SHORT).show();
			} else if (codeone.length() != 4) {
				Toast.makeText(this, "邀请码长度为4位", Toast.LENGTH_SHORT).show();
			} else if (StringUtil.isEmpty(codetwo)) {
				Toast.makeText(this, "请再次邀请码", Toast.LENGTH_SHORT).show();
			} else if (codetwo.length() > 4) {
				Toast.makeText(this, "两次邀请码不同", Toast.LENGTH_SHORT).show();
			} else if (!StringUtil.equalStr(codeone, codetwo)) {
				Toast.makeText(this, "两次邀请码不同", Toast.LENGTH_SHORT).show();
			} else {
				new Thread(new Runnable() {
					@Override
					public void run() {
						// Only a return value of 1 posts SETCODEOK; any other value leaves the
						// screen unchanged.
						if (NetUtil.setClanCode(BaiYueApp.userInfo.getUser_id(), BaiYueApp.userInfo.getClan_id(), codeone) == 1) {
							handler.sendEmptyMessage(SETCODEOK);
						}
					}
				}).start();
			}
			break;
		}
	}
	@Override
	protected void onDestroy() {
		// Drops queued messages so a SETCODEOK already posted is not handled after the activity is
		// destroyed.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
}
