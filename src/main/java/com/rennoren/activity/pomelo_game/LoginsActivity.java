/*
 * Login chooser: three image buttons send a WeChat authorization request, open LoginAct, or start
 * QQ login through the Tencent SDK, each but LoginAct showing a LoginDialog. QQ results come back
 * through onActivityResult into BaseUiListener, which stores the openid and token, fetches the QQ
 * profile and posts GETINFOFROMQQ. handler turns the profile into a RegisterUserInfo and registers
 * it on a worker thread, sending the device IMEI only on API 23 or later with READ_PHONE_STATE
 * granted. Success saves the user, starts TalkService and opens UuAct; failure dismisses the
 * dialog with a toast. A broadcast receiver also dismisses the dialog, and onDestroy unregisters
 * it and blocks late messages.
 */
package com.rennoren.activity.pomelo_game;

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
import android.support.annotation.Nullable;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ImageView;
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

/**
 * 登陆选择界面
 */
public class LoginsActivity extends Activity implements View.OnClickListener {
    /**
     * True from onCreate until onDestroy; being static, it reflects only the most recent instance.
     */
    public static boolean isRun=false;
    /**
     * Static reference to the latest instance. It is set in onCreate and cleared in onDestroy.
     */
    public static Activity LoginsActivity_2;
    private ImageView iv_logins_wx;
    private ImageView iv_logins_sj;
    private ImageView iv_logins_qq;

    private LoginDialog dialog;

    /**
     * Static SDK handles, created again in every onCreate and used by the nested listeners.
     */
    public static Tencent mTencent;
    public static QQAuth mQQAuth;
    private StopServiceReceiver stopReceiver;
    /**
     * open_id and Token are set in doComplete and jsonObject once the profile call returns ret 0;
     * handler reads all three when GETINFOFROMQQ arrives, which is posted only after jsonObject is
     * set.
     */
    public String open_id;
    public String Token;
    public JSONObject jsonObject;

    /**
     * what codes for handler; the Tencent callbacks and worker threads post them, and handler acts
     * on them on the main thread.
     */
    private static final int USERREGISTER=2;
    private static final int GETINFOFROMQQ=1;
    private static final int REGISTERFAIL=3;
    /**
     * Set in onDestroy; handler ignores every message once it is true.
     */
    private boolean destroyed;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_logins);
        LoginsActivity_2=this;
        iv_logins_wx = (ImageView) findViewById(R.id.iv_logins_wx);
        iv_logins_sj = (ImageView) findViewById(R.id.iv_logins_sj);
        iv_logins_qq = (ImageView) findViewById(R.id.iv_logins_qq);
        iv_logins_wx.setOnClickListener(this);
        iv_logins_sj.setOnClickListener(this);
        iv_logins_qq.setOnClickListener(this);

        isRun=true;
        // Both SDK objects are keyed by the same app id from BaiYueApp.
        mQQAuth = QQAuth.createInstance(BaiYueApp.mAppid, getApplicationContext());
        mTencent = Tencent.createInstance(BaiYueApp.mAppid, this);
        stopReceiver = new StopServiceReceiver();
        IntentFilter intentFilterstop = new IntentFilter();
        // Broadcasts with this action reach StopServiceReceiver, which dismisses the current
        // dialog.
        intentFilterstop.addAction("com.rennoren.activity.pomelo_socketdemo.dismissn");
        registerReceiver(stopReceiver, intentFilterstop);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_logins_wx:
                BaiYueApp.WXTYPE=1;
                // These checks only show a toast; the dialog and the auth request below still go
                // ahead.
                if (!BaiYueApp.api.isWXAppInstalled()){
                    Toast.makeText(this,"请先安装微信应用",Toast.LENGTH_SHORT).show();
                }
                if (!BaiYueApp.api.isWXAppSupportAPI()){
                    Toast.makeText(this,"请先更新微信应用",Toast.LENGTH_SHORT).show();
                }
                LoginDialog.Builder builder = new LoginDialog.Builder(this,"正在启动微信...");
                dialog = builder.create();
                dialog.show();
                BaiYueApp.api.registerApp("YOUR_WX_APP_ID");
                SendAuth.Req req = new SendAuth.Req();
                // The scope asks for user profile access; the state string is sent back unchanged
                // with the authorization response.
                req.scope = "snsapi_userinfo";
                req.state = "wechat_sdk_demo";
                BaiYueApp.api.sendReq(req);

                break;
            case R.id.iv_logins_sj:
                Intent loginIntent = new Intent(this, LoginAct.class);
                startActivity(loginIntent);
                break;
            case R.id.iv_logins_qq:
                // Login starts only without a valid session, but the dialog is shown either way
                // and stays until a cancel result or the dismiss broadcast.
                if(!mQQAuth.isSessionValid()){
                    IUiListener listener = new BaseUiListener();
                    mTencent.login(this, "all", listener);
                }
                LoginDialog.Builder builders = new LoginDialog.Builder(this,"正在启动QQ...");
                dialog = builders.create();
                dialog.show();
                break;
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A canceled result from any request dismisses the dialog before the QQ check.
        if(resultCode==RESULT_CANCELED){
            if(dialog!=null){
                dialog.dismiss();
            }
        }
        // 11101: QQ login request code
        if(requestCode == 11101) {
            if(resultCode == RESULT_OK) {
                if(data==null){
                    Toast.makeText(getApplicationContext(),"返回数据为空",1).show();
                }else{
                    IUiListener listener = new BaseUiListener();
                    // The SDK parses the result and calls the new listener, which leads to
                    // doComplete.
                    Tencent.handleResultData(data, listener);
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }



    /**
     * Registers without a device id on a worker thread, then loads friends and clan data and saves
     * the user. USERREGISTER is posted only after the save. On IOException REGISTERFAIL is posted,
     * which dismisses the dialog and tells the user.
     */
    private void reAPPNoIemi(final RegisterUserInfo userInfo){
        Thread t=new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    NetUtil net = new NetUtil();
                    // Model and manufacturer stay empty if reading Build throws.
                    String model = "";
                    String carrier = "";
                    try {
                        model = android.os.Build.MODEL;
                        carrier = android.os.Build.MANUFACTURER;
                    } catch (Exception e) {
                    }
                    // The user_id in the returned UserInfo drives the friend-list and clan calls
                    // below.
                    UserInfo userinfo = net.Register(userInfo, carrier, model);
                    // The friend list returned here is not kept.
                    NetUtil.getFriendList(userinfo.getUser_id(), "1");
                    FamilyInfo familyInfo = NetUtil.selfClan(userinfo.getUser_id());
                    // Clan id, name and member type are copied only when selfClan returns a clan.
                    if(familyInfo!=null) {
                        userinfo.setClan_id(familyInfo.getClan_id());
                        userinfo.setFamilyname(familyInfo.getClan_name());
                        userinfo.setClan_type(familyInfo.getMem_type());
                    }

                    DBTools tool = new DBTools(LoginsActivity.this);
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
     * Same flow as reAPPNoIemi, but first reads the device IMEI through TelephonyManager; an empty
     * IMEI falls back to the Register overload without it. Only IOException posts REGISTERFAIL;
     * any other exception ends the thread with no message, so the dialog stays open.
     */
    private void reAPPWitchIemi(final RegisterUserInfo userInfo){
        Thread t=new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    NetUtil net = new NetUtil();
                    String model = "";
                    String carrier = "";
                    try {
                        model = android.os.Build.MODEL;
                        carrier = android.os.Build.MANUFACTURER;
                    } catch (Exception e) {
                    }
                    TelephonyManager phone = (TelephonyManager) LoginsActivity.this.getSystemService(Context.TELEPHONY_SERVICE);
                    String imei = phone.getDeviceId();
                    UserInfo userinfo;
                    if (StringUtil.isEmpty(imei)) {
                        userinfo = net.Register(userInfo, carrier, model);
                    } else {
                        userinfo = net.Register(userInfo, imei, carrier, model);
                    }
                    NetUtil.getFriendList(userinfo.getUser_id(), "1");
                    FamilyInfo familyInfo = NetUtil.selfClan(userinfo.getUser_id());
                    if(familyInfo!=null) {
                        userinfo.setClan_id(familyInfo.getClan_id());
                        userinfo.setFamilyname(familyInfo.getClan_name());
                        userinfo.setClan_type(familyInfo.getMem_type());
                    }

                    DBTools tool = new DBTools(LoginsActivity.this);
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
     * Receives the QQ login result; only success is handled, and onError and onCancel do nothing.
     */
    private class BaseUiListener implements IUiListener {

        @Override
        public void onComplete(Object response) {
            // The response is cast to JSONObject, so any other type throws here.
            doComplete((JSONObject)response);
        }

        @Override
        public void onError(UiError uiError) {
        }

        protected void doComplete(JSONObject values) {
            String openID = null;
            String accessToken = null;
            String expires = null;
            try {
                // If a key is missing, the JSONException is printed and the remaining values stay
                // null; open_id and Token are set only when all three keys are read, while the SDK
                // calls below still run.
                openID = values.getString("openid");
                accessToken = values.getString("access_token");
                expires = values.getString("expires_in");
                open_id=openID;
                Token=accessToken;
            } catch (JSONException e) {
                e.printStackTrace();
            }
            mTencent.setOpenId(openID);
            mTencent.setAccessToken(accessToken,expires);
            QQToken qqToken = mTencent.getQQToken();
            // Fetches the QQ profile with the token just installed on mTencent.
            com.tencent.connect.UserInfo info = new com.tencent.connect.UserInfo(getApplicationContext(), qqToken);
            info.getUserInfo(new IUiListener() {
                @Override
                public void onComplete(Object o) {
                    JSONObject json = null;
                    try {
                        // The profile is parsed from its string form; only ret 0 stores it and
                        // posts GETINFOFROMQQ, and any other ret or a parse error posts nothing.
                        json = new JSONObject(String.valueOf(o));
                        int ret = json.getInt("ret");
                        if(ret==0){
                            jsonObject=json;
                            handler.sendEmptyMessage(GETINFOFROMQQ);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void onError(UiError uiError) {

                }

                @Override
                public void onCancel() {

                }
            });


        }

        @Override
        public void onCancel() {

        }
    }

    /**
     * Runs on the main thread and drops every message once destroyed is set.
     */
    Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if(destroyed){
                return;
            }
            switch (msg.what){
                case REGISTERFAIL:
                    if(dialog!=null){
                        dialog.dismiss();
                    }
                    Toast.makeText(LoginsActivity.this,"操作失败",Toast.LENGTH_SHORT).show();
                    break;
                case USERREGISTER:
                    // TalkService is started before UuAct opens, and finish removes the chooser
                    // from the back stack.
                    startService(new Intent(LoginsActivity.this,TalkService.class));
                    Intent intent = new Intent(LoginsActivity.this, UuAct.class);
                    startActivity(intent);
                    finish();
                    break;
                case GETINFOFROMQQ:
                    UserInfoUitl userInfoUitl=new UserInfoUitl();
                    try {
                        final RegisterUserInfo userInfo=userInfoUitl.getUserInfoFromQQ(open_id,Token,jsonObject);
                        // From API 23 the runtime permission decides whether the IMEI is read;
                        // below 23 registration always goes without it.
                        if(Build.VERSION.SDK_INT >= 23){
                            try {
                                // Despite the variable name, this checks READ_PHONE_STATE, which
                                // reAPPWitchIemi needs for getDeviceId.
                                int hasWriteContactsPermission= checkSelfPermission("android.permission.READ_PHONE_STATE");
                                if(hasWriteContactsPermission!= PackageManager.PERMISSION_GRANTED)
                                {
                                    reAPPNoIemi(userInfo);
                                }else {
                                    reAPPWitchIemi(userInfo);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                Toast.makeText(BaiYueApp.getContext(),"操作失败",Toast.LENGTH_SHORT).show();
                            }
                        }else {
                            reAPPNoIemi(userInfo);
                        }
                    } catch (Exception e) {
                    }
                    break;
            }

        }
    };
    @Override
    protected void onDestroy() {
        // Pending messages are removed before unregistering and later ones are ignored, so no
        // registration result starts UuAct after destroy.
        destroyed=true;
        handler.removeCallbacksAndMessages(null);
        // Pairs with the registration in onCreate.
        unregisterReceiver(stopReceiver);
        isRun=false;
        // Cleared only if it still points at this instance, so a newer instance's reference
        // survives an older one's destroy.
        if(LoginsActivity_2==this){
            LoginsActivity_2=null;
        }
        super.onDestroy();
    }

    /**
     * Dismisses the current login dialog whenever the dismiss broadcast registered in onCreate
     * arrives.
     */
    public class StopServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(dialog!=null){
                dialog.dismiss();
            }
        }
    }


}
