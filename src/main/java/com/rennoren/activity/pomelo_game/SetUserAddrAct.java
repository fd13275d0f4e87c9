/*
 * Edits the current user's shipping address. The first onResume fetches the saved address on a
 * worker thread and posts SETADDR so the main thread fills the name, phone and address fields.
 * Save checks that all three fields are non-empty, then uploads them through NetUtil on another
 * thread. It finishes on success and toasts on failure. userAddrBean is the state shared between
 * the fetch thread and the handler.
 */
package com.rennoren.activity.pomelo_game;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.rennoren.activity.pomelo_game.bean.UserAddrBean;
import com.rennoren.activity.pomelo_game.util.NetUtil;
import com.rennoren.activity.pomelo_game.util.StringUtil;

public class SetUserAddrAct extends Activity implements View.OnClickListener {
	private Button bt_back;
	private UserAddrBean userAddrBean;
	private Button bt_save;
	private EditText et_user_addr;
	private EditText et_user_phoneNumber;
	private EditText et_user_name;
	private static final int SETADDR = 1;
	private static final int SAVEADDROK = 2;
	private static final int SAVEADDRERRO = 3;
	/**
	 * The fetch runs once per instance; without this guard, returning from another screen would
	 * overwrite the user's edits with server data.
	 */
	private boolean addrLoaded = false;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setuseraddr);
		bt_back = (Button) findViewById(R.id.bt_back);
		bt_save = (Button) findViewById(R.id.bt_save);
		et_user_name = (EditText) findViewById(R.id.et_user_name);
		et_user_phoneNumber = (EditText) findViewById(R.id.et_user_phoneNumber);
		et_user_addr = (EditText) findViewById(R.id.et_user_addr);
		bt_back.setOnClickListener(this);
		bt_save.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_back:
			finish();
			break;
		case R.id.bt_save:
			saveUserAddr();
			break;
		default:
			break;
		}
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SETADDR:
				// userAddrBean is assigned by the fetch thread before it posts SETADDR, so it has
				// been set by the time this runs.
				et_user_name.setText(userAddrBean.getReal_name());
				et_user_phoneNumber.setText(userAddrBean.getPhone_no());
				et_user_addr.setText(userAddrBean.getAddr());

				break;
			case SAVEADDROK:// 保存成功
				Toast.makeText(SetUserAddrAct.this, "保存收货地址成功", Toast.LENGTH_SHORT).show();
				finish();
				break;
			case SAVEADDRERRO: // 保存失败
				Toast.makeText(SetUserAddrAct.this, "保存收货地址失败", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};

	private void saveUserAddr() {
		if (checkAddrInfo()) {
			Thread t = new Thread(new Runnable() {
				@Override
				public void run() {
					// The field text is read inside the worker thread when it runs, not when save
					// was tapped.
					if (NetUtil.updateUserAddr(BaiYueApp.userInfo.getUser_id(), et_user_name.getText().toString(),
							et_user_addr.getText().toString(), et_user_phoneNumber.getText().toString())) {
						handler.sendEmptyMessage(SAVEADDROK);
					} else {
						handler.sendEmptyMessage(SAVEADDRERRO);
					}
				}
			});
			t.start();
		}
	}

	private void getUserAddr() {
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				userAddrBean = NetUtil.getUserAddr(BaiYueApp.userInfo.getUser_id());
				handler.sendEmptyMessage(SETADDR);
			}
		});
		t.start();
	}

	@Override
	protected void onResume() {
		if (!addrLoaded) {
			addrLoaded = true;
			getUserAddr();
		}
		super.onResume();
	}

	private boolean checkAddrInfo() {
		boolean flag = false;
		// Checks run in order address, phone, name, and only the first blank one gets a toast:
		// with phone and name both empty, only the phone toast appears.
		if (StringUtil.isEmpty(et_user_addr.getText())) {
			Toast.makeText(this, "请填写您的详细地址", Toast.LENGTH_SHORT).show();
		}else if (StringUtil.isEmpty(et_user_phoneNumber.getText())) {
			Toast.makeText(this, "请填写规范的联系方式", Toast.LENGTH_SHORT).show();
		}else if (StringUtil.isEmpty(et_user_name.getText())) {
			Toast.makeText(this, "请填写您的收货姓名", Toast.LENGTH_SHORT).show();
		}else {
			flag=true;
		}
		return flag;
	}

	@Override
	protected void onDestroy() {
		// Drops a pending SETADDR or save result so it is not handled after destroy.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

}
