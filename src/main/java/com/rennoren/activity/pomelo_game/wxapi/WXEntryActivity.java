/*
 * Receives WeChat SDK callbacks and, depending on the global BaiYueApp.WXTYPE mode, either records
 * a share result in BaiYueApp flags and closes, or completes a WeChat login. For login, onResp
 * hands the authorization code to a worker thread. That thread exchanges it for an access token,
 * fetches the WeChat profile, registers it with the app server, loads friend and clan data, and
 * stores the user through DBTools. The worker then posts to the main-thread handler, which starts
 * TalkService, opens UuAct and closes the login screens and this activity. Empty or unparsable
 * WeChat replies, and IOExceptions during registration, finish the activity without logging in.
 */
package com.rennoren.activity.pomelo_game.wxapi;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.SendAuth;
import com.rennoren.activity.pomelo_game.BaiYueApp;
import com.rennoren.activity.pomelo_game.LoginAct;
import com.rennoren.activity.pomelo_game.LoginsActivity;
import com.rennoren.activity.pomelo_game.UuAct;
import com.rennoren.activity.pomelo_game.bean.FamilyInfo;
import com.rennoren.activity.pomelo_game.bean.RegisterUserInfo;
import com.rennoren.activity.pomelo_game.bean.UserInfo;
import com.rennoren.activity.pomelo_game.db.DBTools;
import com.rennoren.activity.pomelo_game.service.TalkService;
import com.rennoren.activity.pomelo_game.util.HttpFileUpTool;
import com.rennoren.activity.pomelo_game.util.NetUtil;
import com.rennoren.activity.pomelo_game.util.StringUtil;
import com.rennoren.activity.pomelo_game.util.UserInfoUitl;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    private static final int GETINFOFROMWX = 1;
    private static final int USERREGISTER = 2;
    public JSONObject jsonObject;
    /**
     * The handler is created while the activity is constructed on the main thread, so its messages
     * run there, and the worker threads post to it for UI work. msg.what is never checked, so any
     * message triggers the post-login transition.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            startService(new Intent(WXEntryActivity.this, TalkService.class));
            Intent intent = new Intent(WXEntryActivity.this, UuAct.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            startActivity(intent);
            ///---------------关闭登录界面
            try {
                // Login screens held in static fields are finished if present. Any exception here
                // is swallowed so the finish below still runs.
                if (LoginAct.LogAct != null) {
                    LoginAct.LogAct.finish();
                }
                if (LoginsActivity.LoginsActivity_2 != null) {
                    LoginsActivity.LoginsActivity_2.finish();
                }
            } catch (Exception e) {

            }
            WXEntryActivity.this.finish();
        }
    };
    private Bundle bundle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The SDK parses the launching intent and calls back onReq or onResp on this activity.
        BaiYueApp.api.handleIntent(getIntent(), this);
    }


    @Override
    protected void onNewIntent(Intent intent) {
        // The new intent is neither stored with setIntent nor passed to the SDK, so getIntent() in
        // onResp still returns the launching intent.
        super.onNewIntent(intent);

    }

    @Override
    public void onReq(BaseReq req) {
        // Requests from WeChat get no handling beyond printing a blank line.
        System.out.println();
    }

    @Override
    public void onResp(BaseResp baseResp) {
        // The response is rebuilt from the launching intent's extras as a SendAuth.Resp, so
        // errCode and token are read from there rather than from baseResp.
        bundle = this.getIntent().getExtras();

        SendAuth.Resp resp = new SendAuth.Resp(bundle);

        String code;
        // WXTYPE selects the flow: 2 and 3 just close, 4 and 5 set isShareOk, 6 sets isUUShareOk,
        // and any other value is treated as login. In the share modes, errCode 0 stores true and
        // any other code, for example -2, stores false.
        if (BaiYueApp.WXTYPE == 2 || BaiYueApp.WXTYPE == 3) {
            finish();
        } else if (BaiYueApp.WXTYPE == 4) {
            if (resp.errCode == 0) {
                BaiYueApp.isShareOk = true;
                finish();
            } else {
                BaiYueApp.isShareOk = false;
                finish();
            }
        } else if (BaiYueApp.WXTYPE == 5) {
            if (resp.errCode == 0) {
                BaiYueApp.isShareOk = true;
                finish();
            } else {
                BaiYueApp.isShareOk = false;
                finish();
            }
        } else if (BaiYueApp.WXTYPE == 6) {
            if (resp.errCode == 0) {
                BaiYueApp.isUUShareOk = true;
                finish();
            } else {
                BaiYueApp.isUUShareOk = false;
                finish();
            }
        } else {
            if (resp.errCode == 0) {

                // resp.token carries the code to exchange. It is assigned only once here, so the
                // Runnable can capture it, and the HTTP calls run off the main thread.
                code = resp.token;
                //访问获取token接口，参数appid
                // /app密匙 code
                Thread t = new Thread(new Runnable() {
                    public void run() {

                        getToken(code);

                    }
                });
                t.start();
            } else {
                finish();
            }
        }

    }

    //获取token
    private void getToken(String code) {
        // Exchanges the authorization code for a token with a form POST, then calls getUserInfo
        // directly on the same worker thread. An IOException leaves result null and so also ends
        // in finish().
        String result = null;
        try {
            Map<String, String> map = new HashMap<String, String>();
            map.put("appid", "YOUR_WX_APP_ID");
            map.put("secret", "YOUR_WX_APP_SECRET");
            map.put("code", code);
            map.put("grant_type", "authorization_code");
            result = HttpFileUpTool.post("https://api.weixin.qq.com/sns/oauth2/access_token?", map, null, false);

        } catch (IOException e) {
            e.printStackTrace();
        }
        // post returns null when the request fails
        if (result == null) {
            finish();
            return;
        }
        try {

            JSONObject json = new JSONObject(result);
            // JSONObject.get throws JSONException when a key is absent, so an error reply without
            // access_token or openid lands in the catch and closes the activity.
            getUserInfo(String.valueOf(json.get("access_token")), String.valueOf(json.get("openid")));
        } catch (JSONException e) {
            e.printStackTrace();
            finish();
        }
    }

    //token通过后，走个人信息接口
    private void getUserInfo(String token, String OpenID) {
        // Fetches the WeChat profile with the token and openid, with the openid also appended to
        // the request URL. The reply is turned into a RegisterUserInfo for registration.
        String result = null;
        try {
            Map<String, String> map = new HashMap<String, String>();
            map.put("access_token", token);
            map.put("openid", OpenID);
            result = HttpFileUpTool.post("https://api.weixin.qq.com/sns/userinfo?" + OpenID, map, null, false);

        } catch (IOException e) {
            e.printStackTrace();
        }
        if (result == null) {
            finish();
            return;
        }
        try {
            JSONObject json = new JSONObject(result);
            UserInfoUitl userInfoUitl = new UserInfoUitl();
            RegisterUserInfo registerUserInfo = userInfoUitl.getUserInfoFromWX(json);
            //------------判断是否已经有权限
            if (Build.VERSION.SDK_INT >= 23) {
                try {
                    int hasWriteContactsPermission = checkSelfPermission(Manifest.permission.READ_PHONE_STATE);
                    if (hasWriteContactsPermission != PackageManager.PERMISSION_GRANTED) {
                        reAPPNoIemi(registerUserInfo);
                    } else {
                        reAPPWitchIemi(registerUserInfo);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(BaiYueApp.getContext(), "操作失败", Toast.LENGTH_SHORT).show();
                }

            } else {
                reAPPNoIemi(registerUserInfo);
            }

        } catch (JSONException e) {
            e.printStackTrace();
            finish();
        }
    }

    /**
     * 没有使用iemi注册
     *
     * @param userInfo
     */
    private void reAPPNoIemi(final RegisterUserInfo userInfo) {
        // Registration and the follow-up calls run on their own thread, and the result reaches the
        // UI only through the handler message sent at the end.
        Thread t = new Thread(new Runnable() {
            public void run() {
                try {
                    NetUtil net = new NetUtil();
                    // Model and manufacturer stay empty strings if reading Build throws, so
                    // Register still receives strings.
                    String model = "";
                    String manufacturer = "";
                    try {
                        //手机型号
                        model = Build.MODEL;
                        //厂商
                        manufacturer = Build.MANUFACTURER;
                    } catch (Exception e) {

                    }
                    UserInfo userinfo = net.Register(userInfo, manufacturer, model);

                    //获取好友列表
                    NetUtil.getFriendList(userinfo.getUser_id(), "1");
                    //获得个人家族信息
                    FamilyInfo familyInfo = NetUtil.selfClan(userinfo.getUser_id());
                    // Clan id, name and member type are copied only when selfClan returned a
                    // record; otherwise the user is saved without them.
                    if (null != familyInfo) {
                        userinfo.setClan_id(familyInfo.getClan_id());
                        userinfo.setFamilyname(familyInfo.getClan_name());
                        userinfo.setClan_type(familyInfo.getMem_type());

                    }
                    DBTools tool = new DBTools(WXEntryActivity.this);
                    // Saving happens before the handler message, so the record is already stored
                    // when the handler starts TalkService and UuAct.
                    tool.saveUserInfo(userinfo);
                    handler.sendEmptyMessage(USERREGISTER);
                } catch (IOException e) {
                    e.printStackTrace();
                    // An IOException from any network step here closes the activity without saving
                    // or signalling the handler.
                    finish();
                }
            }
        });
        t.start();
    }

    /*
    有权限用iemi注册
     */
    private void reAPPWitchIemi(final RegisterUserInfo userInfo) {
        // Follows the same flow as reAPPNoIemi, except that the device IMEI from TelephonyManager
        // is sent when available.
        Thread t = new Thread(new Runnable() {
            public void run() {
                try {
                    String model = "";
                    String manufacturer = "";
                    try {
                        //手机型号
                        model = Build.MODEL;
                        //厂商
                        manufacturer = Build.MANUFACTURER;
                    } catch (Exception e) {

                    }
                    NetUtil net = new NetUtil();
                    TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                    String imei = tm.getDeviceId(); //手机IMEI
                    UserInfo userinfo;

                    // When StringUtil.isEmpty reports the IMEI as empty, the overload without an
                    // IMEI is used, as in reAPPNoIemi.
                    if (StringUtil.isEmpty(imei)) {
                        userinfo = net.Register(userInfo, manufacturer, model);
                    } else {
                        userinfo = net.Register(userInfo, imei, manufacturer, model);
                    }

                    //获取好友列表
                    NetUtil.getFriendList(userinfo.getUser_id(), "1");
                    //获得个人家族信息
                    FamilyInfo familyInfo = NetUtil.selfClan(userinfo.getUser_id());
                    if (null != familyInfo) {
                        userinfo.setClan_id(familyInfo.getClan_id());
                        userinfo.setFamilyname(familyInfo.getClan_name());
                        userinfo.setClan_type(familyInfo.getMem_type());

                    }
                    DBTools tool = new DBTools(WXEntryActivity.this);
                    tool.saveUserInfo(userinfo);
                    handler.sendEmptyMessage(USERREGISTER);
                } catch (IOException e) {
                    e.printStackTrace();
                    finish();
                }
            }
        });
        t.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Pending handler messages are dropped so that a late registration result cannot start
        // UuAct after this activity is gone.
        handler.removeCallbacksAndMessages(null);

        // A broadcast with this fixed action is sent on every destruction, whichever path ended
        // the activity.
        Intent intent = new Intent("com.rennoren.activity.pomelo_socketdemo.dismissn");
        BaiYueApp.getContext().sendBroadcast(intent);

        super.onDestroy();
    }
}
