/*
 * Lets the user edit the family title of the member whose id arrives as "talkUserId", with the
 * field prefilled from the "title" extra. OK sends the text through FamilyTalkService with code
 * "9", shows success and finishes at once. Empty input or the placeholder text is sent as an empty
 * title.
 */
package com.rennoren.activity.pomelo_game;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.rennoren.activity.pomelo_game.service.FamilyTalkService;
import com.rennoren.activity.pomelo_game.util.StringUtil;

public class SetFamilyTitleActivity extends Activity implements View.OnClickListener {
	private Button bt_back;
	private EditText et_familytitle;

	private static final int OK = 1;
	private static final int ERRO = 2;
	private Button bt_ok;
	private String talkUserId;
	private String title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setfamilytitle);
		bt_back = (Button) findViewById(R.id.bt_back);
		talkUserId = getIntent().getStringExtra("talkUserId");
		title = getIntent().getStringExtra("title");
		bt_ok = (Button) findViewById(R.id.bt_ok);
		et_familytitle = (EditText) findViewById(R.id.et_familytitle);
		bt_back.setOnClickListener(this);
		bt_ok.setOnClickListener(this);
	}

	/**
	 * The boolean from hideSoftInputFromWindow is ignored. This runs from onPause so the keyboard
	 * closes when the screen is left.
	 */
	private void setKeyboardDown() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm.hideSoftInputFromWindow(et_familytitle.getWindowToken(), 0)) {
		}
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ERRO:
				Toast.makeText(SetFamilyTitleActivity.this, "修改头衔失败", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_back:
			finish();
			break;
		case R.id.bt_ok:
			String edContent = et_familytitle.getText().toString();
			// An empty field and the literal placeholder "请输入…" are both treated as blank, and an
			// empty string is sent.
			if (StringUtil.isEmpty(edContent) || StringUtil.equalStr("请输入…", edContent)) {
				setTitle("");
			} else {
				String title = et_familytitle.getText().toString();
				setTitle(title);
			}
			break;

		default:
			break;
		}
	}

	@Override
	protected void onPause() {
		setKeyboardDown();
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so coming back from the background puts the original title back
		// over any edits. setSelection puts the cursor at the end; for a 3-character title it goes
		// to index 3.
		if (!StringUtil.isEmpty(title)) {
			et_familytitle.setText(title);
			et_familytitle.setSelection(title.length());
		}
	}

	@Override
	protected void onDestroy() {
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	/**
	 * This overloads Activity.setTitle(CharSequence); a String argument resolves to this method,
	 * so it sends the title instead of setting the window title. Success is shown and the screen
	 * closes without waiting for any result.
	 */
	private void setTitle(String title) {
		FamilyTalkService.ManageFamilyUser(title, talkUserId, "9", "");
		Toast.makeText(SetFamilyTitleActivity.this, "修改头衔成功", Toast.LENGTH_SHORT).show();
		finish();
	}
}
