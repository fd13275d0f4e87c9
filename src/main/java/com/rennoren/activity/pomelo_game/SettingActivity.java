/*
 * Settings screen for the version check, the about page, the message-type toggle and logout. Each
 * onResume starts a worker thread that fetches the server version into appVerBean and, only when
 * it is newer than the installed one, posts HASNEWVERSION so the handler updates tv_versioninfo on
 * the main thread. onClick sends each tap to a helper. Logout runs only after the user confirms a
 * dialog; it clears local user data, stops both chat services by broadcast, returns to the login
 * screen and clears several preference files.
 */
package com.rennoren.activity.pomelo_game;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rennoren.activity.pomelo_game.bean.AppVerBean;
import com.rennoren.activity.pomelo_game.db.DBTools;
import com.rennoren.activity.pomelo_game.util.NetUtil;
import com.rennoren.activity.pomelo_game.util.SettingUtil;
import com.rennoren.activity.pomelo_game.util.StringUtil;
import com.rennoren.activity.pomelo_game.util.UpdateUtil;
import com.rennoren.activity.pomelo_game.view.NeedUpdateDialog;

/**
 * 设置界面
 *
 */
public class SettingActivity extends Activity implements
		android.view.View.OnClickListener {
	// 查询最新版本
	private static final int HASNEWVERSION = 1;
	private Button bt_settingback, bt_outlogin;
	private RelativeLayout ll_aboutus;
	private LinearLayout ll_versionupdate;
	private TextView tv_versioninfo;
	/**
	 * Written by the worker thread in getNewversionInfo and read on the main thread; it stays null
	 * until the first fetch returns.
	 */
	private AppVerBean appVerBean;
	private CheckBox cb_xiaoxizhiding;

	/**
	 * Built as a field while the activity is constructed on the main thread, so handleMessage runs
	 * there; the worker thread posts here instead of touching tv_versioninfo itself.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// 最新版本
			case HASNEWVERSION:
				// Sent only when the server version is newer than the installed one, compared part
				// by part, e.g. installed "1.9" and server "1.10".
				tv_versioninfo.setText("有最新版本：" + appVerBean.getNew_ver());
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		cb_xiaoxizhiding = (CheckBox) findViewById(R.id.cb_xiaoxizhiding);
		bt_settingback = (Button) findViewById(R.id.bt_settingback);
		bt_outlogin = (Button) findViewById(R.id.bt_outlogin);
		ll_versionupdate = (LinearLayout) findViewById(R.id.ll_versionupdate);
		ll_aboutus = (RelativeLayout) findViewById(R.id.ll_aboutus);
		tv_versioninfo = (TextView) findViewById(R.id.tv_versioninfo);

		bt_settingback.setOnClickListener(this);
		ll_versionupdate.setOnClickListener(this);
		ll_aboutus.setOnClickListener(this);
		bt_outlogin.setOnClickListener(this);
		cb_xiaoxizhiding.setOnClickListener(this);

		// 获取消息提醒类型
		SettingUtil set = new SettingUtil(this);
		// The stored value sets the first state; the click case below flips the stored value while
		// the CheckBox flips itself, so the two stay equal only because they start equal here.
		cb_xiaoxizhiding.setChecked(set.getHandMsgType());

	}

	@Override
	protected void onResume() {
		// 查询最新版本
		getNewversionInfo();
		super.onResume();
	}

	/**
	 * 查询最新版本
	 */
	private void getNewversionInfo() {
		Thread t = new Thread(new Runnable() {

			@Override
			public void run() {
				appVerBean = NetUtil.AppVer();
				// An empty version string from the server ends the check with no message, so the
				// text keeps its layout value.
				if (!StringUtil.isEmpty(appVerBean.getNew_ver())) {
					// 如果新版本新，显示
					if (UpdateUtil.compareVer(UpdateUtil.getVerName(SettingActivity.this),
							appVerBean.getNew_ver()) < 0) {
						handler.sendEmptyMessage(HASNEWVERSION);
					}
				}

			}
		});
		t.start();
	}

	/**
	 * 显示关于我们
	 */
	private void toAboutus() {
		Intent intent = new Intent(this, AboutUsActivity.class);
		intent.putExtra("version", UpdateUtil.getVerName(this));
		startActivity(intent);
	}

	/**
	 * 显示版本
	 */
	private void toVersion() {
		// A tap before the first fetch has returned does nothing.
		if (appVerBean != null) {
			Intent intent = new Intent(this, AppUpdateActivity.class);
			intent.putExtra("newversion", appVerBean.getNew_ver());
			intent.putExtra("nowversion", UpdateUtil.getVerName(this));
			startActivity(intent);
		}
	}

	/**
	 * 退出当前帐号
	 */
	private void outLoginUser() {
		
		DBTools tools = new DBTools(this);
		tools.delectUserInfo();

		// The main activity is held in a static field and may already be gone, hence the null
		// check.
		if (BaiYueApp.mainAct != null) {
			BaiYueApp.mainAct.finish();
		}
		// 家族聊天
		Intent intentfamily = new Intent(
				"com.rennoren.activity.pomelo_socketdemo.STOPFAMILYSERVICE");
		BaiYueApp.getContext().sendBroadcast(intentfamily);
		// 聊天
		Intent intent = new Intent(
				"com.rennoren.activity.pomelo_socketdemo.STOPTALKSERVICE");
		BaiYueApp.getContext().sendBroadcast(intent);
		// 关闭其他所有activity,进入新的activity
		Intent intentlogin = new Intent(this, LoginsActivity.class);
		// CLEAR_TOP removes any activities above an existing login screen in the task, so back
		// cannot return into the signed-out session.
		intentlogin.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intentlogin);

		// 清除SP数据
		// 帐号
		outPutSP("account");
		//token
		outPutSP("token");
		// 声音设置
		outPutSP("KEY_EARPHONE_MODE");
		outPutSP("KEY_PLAYER_STRATEGY");
		// 状态栏通知设置
		outPutSP("KEY_STATUS_BAR_NOTIFICATION_CONFIG");
		// 身份
		outPutSP("KEY_USER_IDENTIFY");
		// 分享次数
		outPutSP("sharetimes");

		finish();

	}

	/**
	 * 清空SP里面的数据
	 */
	private void outPutSP(String key) {
		// The key names a whole preference file, not an entry, and clear() empties every entry in
		// that file; commit() writes it before returning.
		SharedPreferences mySharedPreferences = getSharedPreferences(key,
				Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = mySharedPreferences.edit();
		editor.clear();
		editor.commit();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_versionupdate:
			toVersion();
			break;
		case R.id.ll_aboutus:
			toAboutus();
			break;
		case R.id.bt_settingback:
			finish();
			break;
		// 消息类型
		case R.id.cb_xiaoxizhiding:
			SettingUtil set = new SettingUtil(this);
			// Flips the stored value; the CheckBox has already toggled its own checked state by
			// the time onClick runs.
			if (set.getHandMsgType()) {
				set.setHandMsgType(false);
			} else {
				set.setHandMsgType(true);
			}
			break;
		case R.id.bt_outlogin:
			NeedUpdateDialog.Builder builder = new NeedUpdateDialog.Builder(this,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							outLoginUser();
							dialog.dismiss();
						}
					}, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// 取消
							dialog.dismiss();
						}
					}, "退出当前帐号", "确定", "系统");
			NeedUpdateDialog outDialog = builder.create();
			// Not cancelable, so only the confirm or cancel button closes it.
			outDialog.setCancelable(false);
			outDialog.show();
			break;
		}
	}

	@Override
	protected void onDestroy() {
		// Drops version messages already queued so they are not handled after destroy.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
}
