/*
 * Collects the name, phone number and payment account for withdrawing the amount passed in the
 * "cash" intent extra, which defaults to 0 and is shown on the submit button. A tap on submit
 * checks name, account and phone in that order, stops at the first failure with a toast, and
 * otherwise sends the request on a worker thread. A result of 1 posts a message whose handler
 * shows a success dialog, and stores "1" under the user id in the "userget" preferences. The
 * dialog's button opens the gift list and the withdrawal list, then closes this screen.
 */
package com.rennoren.activity.pomelo_game;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.rennoren.activity.pomelo_game.util.NetUtil;
import com.rennoren.activity.pomelo_game.util.StringUtil;
import com.rennoren.activity.pomelo_game.view.OneButtonDialog;

public class GetCashInfoAct extends Activity implements View.OnClickListener,
		View.OnFocusChangeListener {

	private Button bt_back;
	private Button bt_getcashbt;
	private EditText et_usertruename;
	private EditText et_userphonenumber;
	private EditText et_useralid;

	private int cash;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_getcashinfo);
		cash = getIntent().getIntExtra("cash", 0);
		bt_back = (Button) findViewById(R.id.bt_back);
		bt_getcashbt = (Button) findViewById(R.id.bt_getcashbt);

		et_usertruename = (EditText) findViewById(R.id.et_usertruename);
		et_userphonenumber = (EditText) findViewById(R.id.et_userphonenumber);
		et_useralid = (EditText) findViewById(R.id.et_useralid);

		bt_back.setOnClickListener(this);
		bt_getcashbt.setOnClickListener(this);

		et_usertruename.setOnFocusChangeListener(this);
		et_userphonenumber.setOnFocusChangeListener(this);
		et_useralid.setOnFocusChangeListener(this);
		
		bt_getcashbt.setText("申请提现"+cash+"元");

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_back:
			finish();
			break;
		case R.id.bt_getcashbt:
			if (!checkTrueName()) {
				Toast.makeText(this, "姓名不能为空", Toast.LENGTH_SHORT).show();
				break;
			}
			if (!checkAlId()) {
				Toast.makeText(this, "支付宝账号不能为空", Toast.LENGTH_SHORT).show();
				break;
			}
			// checkPhoneNumber shows its own toast on failure, so none is needed here.
			if (!checkPhoneNumber()) {
				break;
			}
			userWithdrawProcess();
			break;
		default:
			break;
		}
	}

	private void toGiftList() {
		Intent it = new Intent(this, HandGiftAct.class);
		it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(it);
	}

	private void toGetList() {
		Intent it = new Intent(this, GetInfoListAct.class);
		startActivity(it);
	}

	/**
	 * Any message shows the success dialog, unless the user has left the screen; it cannot be
	 * cancelled, so its button is the only way out.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (isFinishing()) {
				return;
			}
			OneButtonDialog.Builder customBuilder = new OneButtonDialog.Builder(
					GetCashInfoAct.this, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// With CLEAR_TOP, an existing HandGiftAct in the task has the
							// activities above it finished; GetInfoListAct then opens on top of it
							// before this screen finishes.
							toGiftList();
							toGetList();
							dialog.dismiss();
							finish();

						}
					}, "确定", "请等待审核通过", "申请成功");
			OneButtonDialog cashDialog = customBuilder.create();
			cashDialog.setCancelable(false);
			cashDialog.show();
		}
	};

	/**
	 * The worker thread reads the three fields and the cash amount; any result other than 1 leaves
	 * the screen unchanged with no message, and the preference flag is written only on success.
	 */
	private void userWithdrawProcess() {
		Thread mThread = new Thread(new Runnable() {
			@Override
			public void run() {
				int res = NetUtil.userWithdrawProcess(
						BaiYueApp.userInfo.getUser_id(), String.valueOf(cash),
						et_useralid.getText().toString(), et_usertruename
								.getText().toString(), et_userphonenumber
								.getText().toString());
				if (res == 1) {
					handler.sendEmptyMessage(0);
					SharedPreferences mySharedPreferences = getSharedPreferences(
							"userget", Activity.MODE_PRIVATE);
					SharedPreferences.Editor editor = mySharedPreferences.edit();
					editor.putString(BaiYueApp.userInfo.getUser_id(), "1");
					editor.commit();
				}
			}
		});
		mThread.start();
	}

	private boolean checkTrueName() {
		boolean flag = false;
		if (!StringUtil.isEmpty(et_usertruename.getText().toString())) {
			flag = true;
		}
		return flag;
	}

	/**
	 * Only the length is checked: any non-empty text longer than six characters passes, so
	 * "1234567" is accepted while "123456" gets the format toast.
	 */
	private boolean checkPhoneNumber() {
		boolean flag = false;
		String tel = et_userphonenumber.getText().toString();
		if (!StringUtil.isEmpty(tel)) {
			if (tel.length() > 6) {
				flag = true;
			} else {
				Toast.makeText(this, "请填写正确的联系电话", Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(this, "联系电话不能为空", Toast.LENGTH_SHORT).show();
		}
		return flag;
	}

	private boolean checkAlId() {
		boolean flag = false;
		if (!StringUtil.isEmpty(et_useralid.getText().toString())) {
			flag = true;
		}
		return flag;
	}

	/**
	 * Views in one window share its token, so the name field's token hides the keyboard whichever
	 * field has focus; the returned boolean is ignored.
	 */
	private void setKeyboardDown() {
		// 隐藏软键盘
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm.hideSoftInputFromWindow(et_usertruename.getWindowToken(), 0)) {
		}
	}

	/**
	 * Each field shows tengetbt while focused and othergetbt otherwise; other views are ignored.
	 */
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		switch (v.getId()) {
		case R.id.et_usertruename:
			if (hasFocus) {
				et_usertruename.setBackgroundResource(R.drawable.tengetbt);
			} else {
				et_usertruename.setBackgroundResource(R.drawable.othergetbt);
			}
			break;
		case R.id.et_userphonenumber:
			if (hasFocus) {
				et_userphonenumber.setBackgroundResource(R.drawable.tengetbt);
			} else {
				et_userphonenumber.setBackgroundResource(R.drawable.othergetbt);
			}
			break;
		case R.id.et_useralid:
			if (hasFocus) {
				et_useralid.setBackgroundResource(R.drawable.tengetbt);
			} else {
				et_useralid.setBackgroundResource(R.drawable.othergetbt);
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

	

}
