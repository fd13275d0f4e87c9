/*
 * Login screen offering three ways in: a phone number, WeChat authorization and QQ login. A phone
 * number is checked against the server on a worker thread, which opens either a login screen or a
 * registration screen. A QQ login result arrives through onActivityResult and BaseUiListener,
 * which stores the openid and token, fetches the QQ profile and posts GETINFOFROMQQ to the
 * main-thread handler. The handler builds a RegisterUserInfo and starts one of two registration
 * threads, chosen by the READ_PHONE_STATE grant. Those threads post USERREGISTER, which starts
 * TalkService, opens UuAct and finishes this activity, or REGISTERFAIL; a broadcast dismisses the
 * progress dialog.
 */
package com.rennoren.activity.pomelo_game;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.connect.auth.QQAuth;
import com.tencent.connect.auth.QQToken;
import com.tencent.mm.sdk.openapi.SendAuth;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.rennoren.activity.pomelo_game.bean.FamilyInfo;
import com.rennoren.activity.pomelo_game.bean.RegisterUserInfo;
import com.rennoren.activity.pomelo_game.bean.UserInfo;
import com.rennoren.activity.pomelo_game.db.DBTools;
import com.rennoren.activity.pomelo_game.service.TalkService;
import com.rennoren.activity.pomelo_game.util.NetUtil;
import com.rennoren.activity.pomelo_game.util.StringUtil;
import com.rennoren.activity.pomelo_game.util.UserInfoUitl;
import com.rennoren.activity.pomelo_game.view.LoginDialog;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginAct extends Activity {

	/**
	 * Public static and replaced on each onCreate, so other classes see the QQ objects of the most
	 * recently created instance.
	 */
	public static QQAuth mQQAuth;
	public static Tencent mTencent;
	LinearLayout ll_wxlogin;
	LinearLayout ll_qqlogin;
	/**
	 * QQ profile JSON, written by the getUserInfo callback just before GETINFOFROMQQ is posted;
	 * the handler reads it back, so that write must come first.
	 */
	public JSONObject jsonObject;
	/**
	 * Filled in doComplete and handed to getUserInfoFromQQ; they stay null if the QQ response
	 * lacks a key.
	 */
	public String open_id, Token;
	/**
	 * Set in onCreate and cleared in onDestroy only while it still points at the instance being
	 * destroyed.
	 */
	public static Activity LogAct;
	private StopServiceReceiver stopReceiver;
	private LoginDialog dialog;
	/**
	 * The three codes below are the only message kinds the handler acts on.
	 */
	private static final int GETINFOFROMQQ = 1;
	private static final int USERREGISTER = 2;
	private static final int REGISTERFAIL = 3;
	/**
	 * Set in onDestroy; the handler drops any message that arrives after it.
	 */
	private boolean destroyed;
	private LinearLayout ll_qqwxlogin;
	private EditText et_phonenumber;
	private ImageView iv_renext;
	private TextView tv_userdeal;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		LogAct = this;
		mQQAuth = QQAuth.createInstance(BaiYueApp.mAppid, getApplicationContext());
		mTencent = Tencent.createInstance(BaiYueApp.mAppid, this);
		ll_qqlogin = (LinearLayout) findViewById(R.id.ll_qqlogin);
		tv_userdeal = (TextView) findViewById(R.id.tv_userdeal);
		tv_userdeal.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				readUserDeal();
			}
		});
		et_phonenumber = (EditText) findViewById(R.id.et_phonenumber);
		iv_renext = (ImageView) findViewById(R.id.iv_renext);
		iv_renext.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				String phoneNumber = et_phonenumber.getText().toString();
				if (!StringUtil.isEmpty(phoneNumber)) {
					// For example, an 11-character number starting with 1 passes, while a 10-digit
					// number or one starting with 2 only gets a toast.
					if (phoneNumber.length() == 11 && phoneNumber.startsWith("1")) {
						getCheckCode(phoneNumber);
					} else {
						Toast.makeText(LoginAct.this, "请填写正确的手机号码", Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
		// Any text hides the social login row and shows the next button; full opacity comes only
		// at exactly 11 characters, though a tap at other lengths still runs the check and toast.
		et_phonenumber.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (s.length() > 0) {
					iv_renext.setVisibility(View.VISIBLE);
					// ll_qqwxlogin is assigned further down in onCreate, so this callback needs
					// that field set by the time the user types.
					ll_qqwxlogin.setVisibility(View.GONE);
					if (s.length() == 11) {
						iv_renext.setAlpha(1f);
					} else {
						iv_renext.setAlpha((float) 0.3);
					}
				} else {
					iv_renext.setVisibility(View.GONE);
					ll_qqwxlogin.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		ll_qqwxlogin = (LinearLayout) findViewById(R.id.ll_qqandwxlogin);
		stopReceiver = new StopServiceReceiver();
		IntentFilter intentFilterstop = new IntentFilter();
		intentFilterstop.addAction("com.rennoren.activity.pomelo_socketdemo.dismissn");
		// Registered for the whole activity lifetime and unregistered in onDestroy; the broadcast
		// only dismisses the progress dialog.
		this.registerReceiver(stopReceiver, intentFilterstop);
		ll_qqlogin.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				BaiYueApp.WXTYPE = 1;
				if (!BaiYueApp.api.isWXAppInstalled()) {
					Toast.makeText(LoginAct.this, "请先安装微信应用", Toast.LENGTH_SHORT).show();
				}
				// Both checks only show a toast; the dialog and the auth request below run either
				// way.
				if (!BaiYueApp.api.isWXAppSupportAPI()) {
					Toast.makeText(LoginAct.this, "请先更新微信应用", Toast.LENGTH_SHORT).show();
				}
				// The dialog is dismissed by a RESULT_CANCELED in onActivityResult, the dismiss
				// broadcast or a REGISTERFAIL message.
				LoginDialog.Builder builder = new LoginDialog.Builder(LoginAct.this, "正在启动微信...");
				dialog = builder.create();
				dialog.show();
				BaiYueApp.api.registerApp("YOUR_WECHAT_APP_ID");
				final SendAuth.Req req = new SendAuth.Req();
				req.scope = "snsapi_userinfo";
				req.state = "wechat_sdk_demo";
				BaiYueApp.api.sendReq(req);
			}
		});
		ll_wxlogin = (LinearLayout) findViewById(R.id.ll_wxlogin);
		ll_wxlogin.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// QQ login starts only without a valid session, yet the dialog is shown in both
				// cases.
				if (!mQQAuth.isSessionValid()) {
					IUiListener listener = new BaseUiListener();
					mTencent.login(LoginAct.this, "all", listener);
				}

				LoginDialog.Builder builder = new LoginDialog.Builder(LoginAct.this, "正在启动QQ...");
				dialog = builder.create();
				dialog.show();
			}
		});

		// Refreshes an already stored user from the network off the main thread; the same user id
		// is passed as both arguments.
		Thread t = new Thread(new Runnable() {

			@Override
			public void run() {
				if (!StringUtil.isEmpty(BaiYueApp.userInfo.getUser_id())) {
					NetUtil.getUserInfo(BaiYueApp.userInfo.getUser_id(), BaiYueApp.userInfo.getUser_id());
				}
			}
		});
		t.start();
	}

	/**
	 * The server lookup runs on a worker thread, and the next screen is started from that thread.
	 */
	private void getCheckCode(final String phoneNumber) {
		// 手机号已注册则进入登录页，否则进入注册页
		Thread t = new Thread(new Runnable() {

			@Override
			public void run() {
				if (NetUtil.checkOpenId(phoneNumber)) {
					Intent intent = new Intent(LoginAct.this, PhoneNLoginAct.class);
					intent.putExtra("phoneNumber", phoneNumber);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				} else {
					toPhoneNumberRe(phoneNumber);
				}
			}
		});
		t.start();
	}

	private void toPhoneNumberRe(String phoneNumber) {
		Intent intent = new Intent(this, PhoneNumberReAct.class);
		intent.putExtra("phoneNumber", phoneNumber);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	private void readUserDeal() {
		Intent intent = new Intent(this, UserDealAct.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	/**
	 * RESULT_CANCELED dismisses the dialog for any request code, before the QQ code is checked.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_CANCELED) {
			if (dialog != null) {
				dialog.dismiss();
			}
		}
		// QQ 登录请求码
		if (requestCode == 11101) {
			if (resultCode == RESULT_OK) {
				if (data == null) {
					Toast.makeText(getApplicationContext(), "返回数据为空", Toast.LENGTH_LONG).show();
				} else {
					IUiListener listener = new BaseUiListener();
					// Tencent parses the result and calls back into BaseUiListener.onComplete,
					// which continues the QQ flow.
					Tencent.handleResultData(data, listener);
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Only onComplete does work; an error or cancel leaves the dialog showing.
	 */
	private class BaseUiListener implements IUiListener {

		@Override
		public void onComplete(Object response) {
			doComplete((JSONObject) response);

		}

		@Override
		public void onError(UiError arg1) {

		}

		@Override
		public void onCancel() {

		}

		/**
		 * If a key is missing, the exception is logged, that value and any after it stay null, and
		 * whatever was read is still set on mTencent.
		 */
		protected void doComplete(JSONObject values) {
			String openID = null;
			String accessToken = null;
			String expires = null;
			try {
				openID = values.getString("openid");
				accessToken = values.getString("access_token");
				expires = values.getString("expires_in");
				open_id = openID;
				Token = accessToken;
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			mTencent.setOpenId(openID);
			mTencent.setAccessToken(accessToken, expires);
			QQToken qqToken = mTencent.getQQToken();
			com.tencent.connect.UserInfo info = new com.tencent.connect.UserInfo(getApplicationContext(), qqToken);
			info.getUserInfo(new IUiListener() {

				@Override
				public void onError(UiError arg0) {

				}

				@Override
				public void onComplete(Object arg0) {
					try {
						// The profile is parsed from its string form; only ret 0 stores it and
						// posts GETINFOFROMQQ, while any other ret or a parse error posts nothing.
						JSONObject json = new JSONObject(String.valueOf(arg0));
						int ret = json.getInt("ret");
						if (ret == 0) {
							jsonObject = json;
							handler.sendEmptyMessage(GETINFOFROMQQ);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onCancel() {

				}
			});
		}

	}

	/**
	 * Created by a field initializer on the main thread, so messages posted by worker threads are
	 * handled on the UI thread.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (destroyed) {
				return;
			}
			switch (msg.what) {
			case REGISTERFAIL:
				if (dialog != null) {
					dialog.dismiss();
				}
				Toast.makeText(LoginAct.this, "操作失败", Toast.LENGTH_SHORT).show();
				break;
			case GETINFOFROMQQ:
				UserInfoUitl userInfoUitl = new UserInfoUitl();
				try {
					RegisterUserInfo userInfo = userInfoUitl.getUserInfoFromQQ(open_id, Token, jsonObject);
					// On API 23 and up the READ_PHONE_STATE grant picks the registration path;
					// below 23 the path without a device id is always taken.
					if (Build.VERSION.SDK_INT >= 23) {
						try {
							int hasWriteContactsPermission = checkSelfPermission(Manifest.permission.READ_PHONE_STATE);
							if (hasWriteContactsPermission != PackageManager.PERMISSION_GRANTED) {
								reAPPNoIemi(userInfo);
							} else {
								reAPPWitchIemi(userInfo);
							}
						} catch (Exception e) {
							e.printStackTrace();
							Toast.makeText(BaiYueApp.getContext(), "操作失败", Toast.LENGTH_SHORT).show();
						}
					} else {
						reAPPNoIemi(userInfo);
					}
				} catch (Exception e) {
				}
				break;
			case USERREGISTER:
				// The chat service starts before UuAct opens, and finish removes this screen.
				startService(new Intent(LoginAct.this, TalkService.class));
				Intent intent = new Intent(LoginAct.this, UuAct.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
				break;
			}
		}

	};

	/**
	 * Order: register, load friends, merge clan fields if present, save locally, then signal
	 * USERREGISTER. An IOException at any step skips the save and the navigation and posts
	 * REGISTERFAIL, which dismisses the dialog and tells the user.
	 */
	private void reAPPNoIemi(final RegisterUserInfo userInfo) {
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					NetUtil net = new NetUtil();
					String phone = "";
					String vendor = "";
					try {
						// The device fields stay empty strings if reading them throws.
						phone = Build.MODEL;
						vendor = Build.MANUFACTURER;
					} catch (Exception e) {
					}
					UserInfo userinfo = net.Register(userInfo, vendor, phone);
					NetUtil.getFriendList(userinfo.getUser_id(), "1");
					FamilyInfo familyInfo = NetUtil.selfClan(userinfo.getUser_id());
					if (familyInfo != null) {
						userinfo.setClan_id(familyInfo.getClan_id());
						userinfo.setFamilyname(familyInfo.getClan_name());
						userinfo.setClan_type(familyInfo.getMem_type());
					}
					DBTools tool = new DBTools(LoginAct.this);
					tool.saveUserInfo(userinfo);
					handler.sendEmptyMessage(USERREGISTER);
				} catch (IOException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(REGISTERFAIL);
				}
			}
		});
		t.start();
	}

	/**
	 * Follows the same order as reAPPNoIemi, but first reads the device id; the handler calls it
	 * only once READ_PHONE_STATE is granted.
	 */
	private void reAPPWitchIemi(final RegisterUserInfo userInfo) {

		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					NetUtil net = new NetUtil();
					String phone = "";
					String vendor = "";
					try {
						phone = Build.MODEL;
						vendor = Build.MANUFACTURER;
					} catch (Exception e) {
					}
					TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
					String imei = tm.getDeviceId();
					UserInfo userinfo;
					// An empty device id falls back to the same three-argument Register call the
					// other path uses.
					if (StringUtil.isEmpty(imei)) {
						userinfo = net.Register(userInfo, vendor, phone);
					} else {
						userinfo = net.Register(userInfo, imei, vendor, phone);
					}
					NetUtil.getFriendList(userinfo.getUser_id(), "1");
					FamilyInfo familyInfo = NetUtil.selfClan(userinfo.getUser_id());
					if (familyInfo != null) {
						userinfo.setClan_id(familyInfo.getClan_id());
						userinfo.setFamilyname(familyInfo.getClan_name());
						userinfo.setClan_type(familyInfo.getMem_type());
					}
					DBTools tool = new DBTools(LoginAct.this);
					tool.saveUserInfo(userinfo);
					handler.sendEmptyMessage(USERREGISTER);
				} catch (IOException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(REGISTERFAIL);
				}
			}
		});
		t.start();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Receives the action registered in onCreate and only closes the progress dialog, if one was
	 * created.
	 */
	public class StopServiceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (dialog != null) {
				dialog.dismiss();
			}
		}
	}

	@Override
	protected void onDestroy() {
		// This drops messages already queued, and destroyed makes the handler ignore any a
		// registration thread posts later.
		destroyed = true;
		handler.removeCallbacksAndMessages(null);
		if (LogAct == this) {
			LogAct = null;
		}
		// Pairs with the registerReceiver call in onCreate.
		this.unregisterReceiver(stopReceiver);
		super.onDestroy();
	}
}
