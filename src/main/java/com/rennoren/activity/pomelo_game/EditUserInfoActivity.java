/*
 * Edits the current user's nickname, gender and birthday, prefilled from the Intent extras. Gender
 * is held as "1" or "2" and set through nanOnC and nvOnc, which also paint the two choices. The
 * birthday comes from a CustomDialog date picker, in milliseconds. saveUserInfo posts the values
 * on a worker thread and, on success, writes the new name into the local DBTools copy; it reports
 * back through handler, which closes the screen after a successful save.
 */
package com.rennoren.activity.pomelo_game;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rennoren.activity.pomelo_game.bean.UserInfo;
import com.rennoren.activity.pomelo_game.db.DBTools;
import com.rennoren.activity.pomelo_game.util.DateUtil;
import com.rennoren.activity.pomelo_game.util.NetUtil;
import com.rennoren.activity.pomelo_game.util.StringUtil;
import com.rennoren.activity.pomelo_game.view.CustomDialog;

/**
 * Edits the own name, gender and birthday given by the ME tab ("user_name", "gender",
 * "birthday" in ms, "city" shown only) and saves them with NetUtil.updateUserInfo.
 */
public class EditUserInfoActivity extends Activity implements View.OnClickListener {

	private static final int SAVEOK = 1;
	private static final int SAVEERRO = 2;
	private EditText et_username;
	private TextView tv_setbirthday;
	private LinearLayout ll_usernan, ll_usernv;
	private String gender;
	/**
	 * Milliseconds since the epoch; 0 means no birthday has been set and is also the default when
	 * the extra is absent.
	 */
	private long birthDay;

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SAVEOK:
				Toast.makeText(EditUserInfoActivity.this, "用户信息保存成功", Toast.LENGTH_SHORT).show();
				finish();
				break;
			case SAVEERRO:
				Toast.makeText(EditUserInfoActivity.this, "用户信息保存失败", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edituserinfoactivity);
		Bundle bundle = getIntent().getExtras();
		et_username = (EditText) findViewById(R.id.et_username);
		tv_setbirthday = (TextView) findViewById(R.id.tv_setbirthday);
		ll_usernan = (LinearLayout) findViewById(R.id.ll_usernan);
		ll_usernv = (LinearLayout) findViewById(R.id.ll_usernv);
		et_username.setText(bundle.getString("user_name"));
		((TextView) findViewById(R.id.tv_city)).setText(bundle.getString("city"));
		birthDay = bundle.getLong("birthday", 0);
		if (birthDay != 0) {
			tv_setbirthday.setText(DateUtil.getYMD(birthDay));
		}
		// Any gender other than "2", including a missing one, starts as "1", so gender is never
		// null when saving.
		if (StringUtil.equalStr(bundle.getString("gender"), "2")) {
			nvOnc();
		} else {
			nanOnC();
		}
		((Button) findViewById(R.id.bt_back)).setOnClickListener(this);
		((Button) findViewById(R.id.bt_save)).setOnClickListener(this);
		tv_setbirthday.setOnClickListener(this);
		ll_usernan.setOnClickListener(this);
		ll_usernv.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_back:
			finish();
			break;
		case R.id.ll_usernan:
			nanOnC();
			break;
		case R.id.ll_usernv:
			nvOnc();
			break;
		case R.id.tv_setbirthday:
			final CustomDialog.Builder builder = new CustomDialog.Builder(this);
			// Without a birthday the picker starts about 16 years back, as in SetUserInfoAct.
			builder.setDateTime(birthDay != 0 ? birthDay
					: System.currentTimeMillis() - 1000L * 60 * 60 * 24 * 5840);
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					// Only the positive button copies the picked date into birthDay and the label;
					// cancelling keeps the earlier value.
					birthDay = builder.getDate();
					tv_setbirthday.setText(builder.getDatePickerTime());
				}
			});
			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			builder.create().show();
			break;
		case R.id.bt_save:
			saveUserInfo();
			break;
		default:
			break;
		}
	}

	private void nanOnC() {
		ll_usernv.setBackgroundResource(R.drawable.bg_notcheck);
		ll_usernan.setBackgroundColor(getResources().getColor(R.color.sexcheck));
		gender = "1";
	}

	private void nvOnc() {
		ll_usernv.setBackgroundColor(getResources().getColor(R.color.sexcheck));
		ll_usernan.setBackgroundResource(R.drawable.bg_notcheck);
		gender = "2";
	}

	private void saveUserInfo() {
		final String user_name = et_username.getText().toString();
		// Only the nickname is required. Gender always has a value, and a missing birthday is sent
		// as 0.
		if (StringUtil.isEmpty(user_name)) {
			Toast.makeText(this, "请填写用户昵称", Toast.LENGTH_SHORT).show();
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (NetUtil.updateUserInfo(BaiYueApp.userInfo.getUser_id(), user_name, gender,
						String.valueOf(birthDay / 1000))) {
					DBTools tools = new DBTools(EditUserInfoActivity.this);
					// Reads the stored user, changes only the name and saves it back; gender and
					// birthday are not written to the local copy here.
					UserInfo userInfo = tools.getUserInfo();
					userInfo.setUser_name(user_name);
					tools.saveUserInfo(userInfo);
					handler.sendEmptyMessage(SAVEOK);
				} else {
					handler.sendEmptyMessage(SAVEERRO);
				}
			}
		}).start();
	}

	@Override
	protected void onDestroy() {
		// Removes pending save results, so the toast and finish do not run after the activity is
		// gone.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
}
