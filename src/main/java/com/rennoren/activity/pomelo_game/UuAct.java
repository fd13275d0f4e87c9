/*
 * Runs the app's main three-tab screen (game list, messages, user profile) and starts the app-wide
 * services when it opens. On creation it first routes any chat extras in the launch intent;
 * otherwise a background thread checks the server version and posts a message code to `handler`,
 * which shows update or channel dialogs on the main thread. It also logs into the NetEase IM
 * service, creating the user and logging in again if that fails. It builds a share popup for
 * WeChat, QQ and Weibo, and each successful share callback credits a free play through
 * `addUserShareNum`. Update APKs are downloaded with a progress dialog and installed only when
 * their signature matches this app's.
 */
package com.rennoren.activity.pomelo_game;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.nimlib.sdk.AbortableFuture;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMessage;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.constant.WBConstants;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.utils.Utility;
import com.tencent.connect.share.QQShare;
import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.rennoren.activity.pomelo_game.bean.AppVerBean;
import com.rennoren.activity.pomelo_game.db.DBTools;
import com.rennoren.activity.pomelo_game.sinawbutil.AccessTokenKeeper;
import com.rennoren.activity.pomelo_game.util.AuthPreferences;
import com.rennoren.activity.pomelo_game.util.DateUtil;
import com.rennoren.activity.pomelo_game.util.DemoCache;
import com.rennoren.activity.pomelo_game.util.FileUtils;
import com.rennoren.activity.pomelo_game.util.NetUtil;
import com.rennoren.activity.pomelo_game.util.PDialogutil;
import com.rennoren.activity.pomelo_game.util.StringUtil;
import com.rennoren.activity.pomelo_game.util.UpdateUtil;
import com.rennoren.activity.pomelo_game.util.UserPreferences;
import com.rennoren.activity.pomelo_game.util.WechatShareManager;
import com.rennoren.activity.pomelo_game.view.CommonProgressDialog;
import com.rennoren.activity.pomelo_game.view.MustUpdateDialog;
import com.rennoren.activity.pomelo_game.view.NeedUpdateDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

/**
 * Besides being the tab host, the activity is the cancel listener for the download dialog
 * (`onCancel`), the WeChat event handler passed in `onNewIntent`, and the Weibo response target in
 * `onResponse`.
 */
public class UuAct extends TabActivity implements View.OnClickListener, CommonProgressDialog.OnOkAndCancelListener, IWXAPIEventHandler, IWeiboHandler.Response, View.OnTouchListener {
    /**
     * Created anew by `showDialog` for each download; the download thread sets its max and
     * progress, and `down`, `downFailed` and `onCancel` close it.
     */
    private CommonProgressDialog mDialog;
    ProgressDialog m_progressDlg;
    Handler m_mainHandler;
    /**
     * Written by the download thread just before the file is opened, and read by `update` on the
     * main thread after `down` posts there.
     */
    java.lang.String appPath;//新下载的app路径
    /**
     * Filled by the version-check thread in `onCreate` before it sends NEEDUPDATE or MUSTUPDATE,
     * so `getAppUrl` only runs after it is set.
     */
    private AppVerBean appVerBean;//获取服务器版本信息
    /**
     * Message codes for `handler`: background threads send these codes so that dialogs, toasts and
     * login calls run on the main thread.
     */
    private static final int NEEDUPDATE = 1;//非强制更新
    private static final int MUSTUPDATE = 2;//强制更新
    private static final int MUSTUPDATES = 3;//重新登录
    private static final int RENETE = 4;//创建网易用户
    private static final int LOGINAG = 5;//重登录
    private static final int CHDIALOG = 6;//显示渠道对话框
    private static final int SHAREDIALOG = 7;//红包收益提示
    private static final int SHAREOK = 8;//免费次数添加成功
    private static final int SHAREERRO = 9;//免费次数添加失败
    private static final int FREE = 10;//免费资格

    private MsgReceiver msgReceiver;
    private Bundle bundle;
    private TextView tv_nolook;
    /**
     * Volatile because `onCancel` sets it on the main thread and the download thread reads it on
     * every pass of its read loop.
     */
    private volatile boolean isCancel;

    /**
     * Static, so once `onCreate` copies `BaiYueApp.mAppid` into it, later instances reuse that
     * value.
     */
    private static String appId;

    /**
     * Request code for the storage permission request in `onCreate`; `onRequestPermissionsResult`
     * matches results back to it.
     */
    private final int REQUEST_CODE_ASK_PERMISSIONS = 123;

    public static Activity uuact;
    private Button rb1;
    private Button rb2;
    private Button rb3;
    private WechatShareManager mShareManager;

    // qq分享相关常量定义
    public static final int QQ_SHARE_TYPE_TALK = 0x01;
    public static final int QQ_SHARE_TYPE_ZONE = 0x02;
    public static final int QQ_SHARE_WAY_WEBPAGE = 0x03;

    private Tencent mTencent;
    private QQShare qqShare;
    // 新浪分享相关常量定义
    public static final String KEY_SHARE_TYPE = "key_share_type";
    public static final int SHARE_CLIENT = 1;
    public static final int SHARE_ALL_IN_ONE = 2;

    public static final int CALLBACK_CODE_SUCCESS = 0;
    public static final int CALLBACK_CODE_CANCEL = 1;
    public static final int CALLBACK_CODE_DENY = 2;

    /**
     * Built once in `onCreate` with the four share targets; `setShareDialog` shows it after the
     * user taps the free-plays prompt.
     */
    private PopupWindow sharePop = null;

    private LinearLayout ll_popup;
    private View parentView;

    /**
     * The pending IM login, if any; `login` and `loginAg` abort it before starting a new one so
     * that only one callback set is live, and `onLoginDone` clears it.
     */
    private AbortableFuture<LoginInfo> loginRequest;

    /**
     * The order matters here: the content view must be set before any `findViewById` call. After
     * that, tabs are added, the button styles and click handlers are set, the intent is routed, IM
     * login starts, and the share SDKs and popup are prepared.
     */
    @Override
    @TargetApi(Build.VERSION_CODES.M)
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.maintabhost);
        // A second copy of the layout, inflated on its own; it serves only as the anchor view for
        // the `showAtLocation` calls in `setShareDialog`.
        parentView = getLayoutInflater().inflate(R.layout.maintabhost, null);
        uuact = this;
        // The receiver is registered here and unregistered in `onDestroy`; each broadcast with
        // this action refreshes the unread badge.
        msgReceiver = new MsgReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.rennoren.activity.pomelo_socketdemo.TALKINFORECEIVER");
        registerReceiver(msgReceiver, intentFilter);
        m_progressDlg = new ProgressDialog(this);
        m_progressDlg.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        m_progressDlg.setCanceledOnTouchOutside(false);
        m_mainHandler = new Handler();
        tv_nolook = (TextView) findViewById(R.id.tv_nolooknumber);
        // The tags "YOUXI", "XIAOXI" and "ME" must match the `setCurrentTabByTag` calls in the
        // button handlers and the intent routing below.
        TabHost th = getTabHost(); // The activity TabHost
        TabHost.TabSpec tabs = th.newTabSpec("YOUXI").setIndicator("YOUXI")
                .setContent(new Intent(this, GameListActivity.class));
        TabHost.TabSpec tabs2 = th.newTabSpec("XIAOXI").setIndicator("XIAOXI")
                .setContent(new Intent(this, TalkInfoActivity.class));
        TabHost.TabSpec tabs3 = th.newTabSpec("ME").setIndicator("ME")
                .setContent(new Intent(this, UserInfoActivity.class));


        th.addTab(tabs);
        th.addTab(tabs2);
        th.addTab(tabs3);

        /*==================检测存储卡==================*/
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                int hasWriteContactsPermission = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                if (hasWriteContactsPermission != PackageManager.PERMISSION_GRANTED) {
                    this.requestPermissions(
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            REQUEST_CODE_ASK_PERMISSIONS);
                }
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(BaiYueApp.getContext(), "操作失败", Toast.LENGTH_SHORT).show();
            }
        }
        /*==================检测存储卡==================*/

        BaiYueApp.mainAct = this;
        // The starting styles highlight the game button, which is the same state that `onRb2Click`
        // produces, matching the first tab being shown.
        rb1 = (Button) findViewById(R.id.radio_button1);
        rb1.setBackgroundDrawable(getResources().getDrawable(R.drawable.youxi_h));
        rb1.setTextColor(0xff272727);
        rb2 = (Button) findViewById(R.id.radio_button2);
        rb2.setBackgroundDrawable(getResources().getDrawable(R.drawable.xiaoxi));
        rb3 = (Button) findViewById(R.id.radio_button3);
        rb3.setBackgroundDrawable(getResources().getDrawable(R.drawable.me));
        // `onRb2Click` is the method that highlights rb1, and `onRb1Click` highlights rb2, so
        // these crossed calls still style the tab that is being selected.
        rb1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onRb2Click();
                th.setCurrentTabByTag("YOUXI");
            }
        });
        rb2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onRb1Click();
                th.setCurrentTabByTag("XIAOXI");
            }
        });
        rb3.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onRb3Click();
                th.setCurrentTabByTag("ME");
            }
        });

        // Extras are routed in priority order: user_id opens a private chat, clan_id opens a
        // family chat, and task only switches to the messages tab. The version check runs only
        // when extras exist and none of those three keys is present; with no extras at all,
        // neither path runs.
        if (getIntent() != null && getIntent().getExtras() != null) {


            // For example, an intent carrying user_id and username switches to the messages tab.
            // It then starts TalkActivity with both values copied into a fresh bundle, so the tab
            // host stays underneath the chat screen.
            if (getIntent().hasExtra("user_id")) {
                onRb1Click();
                th.setCurrentTabByTag("XIAOXI");
                String user_id = getIntent().getExtras().getString("user_id");
                String username = getIntent().getExtras().getString("username");
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putString("user_id", user_id);
                bundle.putString("username", username);
                intent.putExtras(bundle);
                intent.setClass(UuAct.this, TalkActivity.class);
                UuAct.this.startActivity(intent);
            } else if (getIntent().hasExtra("clan_id")) {
                onRb1Click();
                th.setCurrentTabByTag("XIAOXI");
                String clan_id = getIntent().getExtras().getString("clan_id");
                String clan_name = getIntent().getExtras().getString("clan_name");
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putString("clan_id", clan_id);
                bundle.putString("clan_name", clan_name);
                intent.putExtras(bundle);
                intent.setClass(UuAct.this, FamilyTalkActivity.class);
                UuAct.this.startActivity(intent);
            } else if (getIntent().hasExtra("task")) {
                onRb1Click();
                th.setCurrentTabByTag("XIAOXI");
            } else {

                // Runs off the main thread and reports back only through `handler`. An empty
                // new_ver sends CHDIALOG. Otherwise, a negative `compareVer` of the installed
                // version against new_ver and then against supp_ver sends MUSTUPDATE, and a
                // non-negative result on the second check sends NEEDUPDATE. If the first compare
                // is not negative, nothing is sent.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        appVerBean = NetUtil.AppVer();
                        if (StringUtil.isEmpty(appVerBean.getNew_ver())) {
                            handler.sendEmptyMessage(CHDIALOG);
                        } else {
                            String nowVer = UpdateUtil.getVerName(UuAct.this);
                            if (UpdateUtil.compareVer(nowVer, appVerBean.getNew_ver()) < 0) {
                                if (UpdateUtil.compareVer(nowVer, appVerBean.getSupp_ver()) < 0) {
                                    handler.sendEmptyMessage(MUSTUPDATE);
                                } else {
                                    handler.sendEmptyMessage(NEEDUPDATE);
                                }
                            }
                        }
                    }
                }).start();


            }


        }
        // The IM password is the `md512` value of the user id. `loginAg` uses the same pair after
        // the RENETE path creates the account.
        login(BaiYueApp.userInfo.getUser_id(), BaiYueApp.md512(BaiYueApp.userInfo.getUser_id()));
        setNoLookTalk();

        // `appId` is filled only if still null. The Tencent instance and QQShare are created only
        // when there is an app id and no QQShare yet, so `doShareToQQ` does nothing without them.
        mShareManager = WechatShareManager.getInstance(this);
        if (appId == null) {
            appId = BaiYueApp.mAppid;
        }
        if (appId != null && qqShare == null) {
            mTencent = Tencent.createInstance(appId, this);
            qqShare = new QQShare(this, mTencent.getQQToken());
        }
        // Defaults to SHARE_CLIENT when the extra is absent; `sendMessage` and `sendMultiMessage`
        // branch on this value.
        mShareType = getIntent().getIntExtra(KEY_SHARE_TYPE, SHARE_CLIENT);
        // 创建微博分享接口实例
        mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(this, "YOUR_WEIBO_APP_KEY");

        // 注册到新浪
        mWeiboShareAPI.registerApp();
        // When the activity is recreated, any Weibo response still in the intent is processed
        // again so its result is not lost.
        if (savedInstanceState != null) {
            mWeiboShareAPI.handleWeiboResponse(getIntent(), this);
        }
        // Making the popup focusable and outside-touchable, with a background drawable set, lets a
        // tap outside it or the back key dismiss it.
        sharePop = new PopupWindow(this);
        View view = this.getLayoutInflater().inflate(
                R.layout.item_popwindowweal, null);
        ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);
        sharePop.setWidth(LayoutParams.MATCH_PARENT);
        sharePop.setHeight(LayoutParams.WRAP_CONTENT);
        sharePop.setBackgroundDrawable(new BitmapDrawable());
        sharePop.setFocusable(true);
        sharePop.setOutsideTouchable(true);
        sharePop.setContentView(view);
        RelativeLayout parent = (RelativeLayout) view.findViewById(R.id.parent);
        LinearLayout ll_wxpyq = (LinearLayout) view.findViewById(R.id.ll_wxpyq);
        LinearLayout ll_wxhy = (LinearLayout) view.findViewById(R.id.ll_wxhy);
        LinearLayout ll_qq = (LinearLayout) view.findViewById(R.id.ll_qq);
        LinearLayout ll_xlwb = (LinearLayout) view.findViewById(R.id.ll_xlwb);
        Button bt4 = (Button) view
                .findViewById(R.id.item_popupwindows_cancel);

        // A tap on the layout's outer area closes the popup the same way the cancel button does.
        parent.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                sharePop.dismiss();
                ll_popup.clearAnimation();
            }
        });
        // Sets `BaiYueApp.WXTYPE` to 6 before sharing the webpage. This handler passes 1 to
        // `shareByWebchat`, while the ll_wxhy handler passes 0; otherwise the two handlers are the
        // same.
        ll_wxpyq.setOnClickListener(new OnClickListener() {
            @Override
            @TargetApi(Build.VERSION_CODES.M)
            public void onClick(View v) {
                    BaiYueApp.WXTYPE = 6;
                    WechatShareManager.ShareContentWebpage webpage = (WechatShareManager.ShareContentWebpage) mShareManager.getShareContentWebpag(
                            "我在嘎么抓娃娃",
                            "在线娃娃机，手机就能玩，抓到包邮，各种Q萌玩偶求带走",
                            BaiYueApp.SHAREURL, R.drawable.wwj);
                    mShareManager.shareByWebchat(webpage, 1);
                sharePop.dismiss();
                ll_popup.clearAnimation();

            }
        });
        ll_wxhy.setOnClickListener(new OnClickListener() {
            @Override
            @TargetApi(Build.VERSION_CODES.M)
            public void onClick(View v) {
                    BaiYueApp.WXTYPE = 6;
                    WechatShareManager.ShareContentWebpage webpage =
                            (WechatShareManager.ShareContentWebpage) mShareManager.getShareContentWebpag(
                                    "我在嘎么抓娃娃",
                                    "在线娃娃机，手机就能玩，抓到包邮，各种Q萌玩偶求带走",
                                    BaiYueApp.SHAREURL, R.drawable.wwj);
                    mShareManager.shareByWebchat(webpage, 0);
                sharePop.dismiss();
                ll_popup.clearAnimation();

            }
        });
        // Builds the QQ share bundle: title, summary, share type QQ_SHARE_TYPE_TALK, target URL
        // and image URL. `iUiListener` receives the result, and its onComplete credits the share.
        ll_qq.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle params = new Bundle();
                params.putString(QQShare.SHARE_TO_QQ_TITLE, "我在嘎么抓娃娃");
                params.putString(QQShare.SHARE_TO_QQ_SUMMARY, "在线娃娃机，手机就能玩，抓到包邮，各种Q萌玩偶求带走");
                params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQ_SHARE_TYPE_TALK);
                params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, BaiYueApp.SHAREURL);
                params.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, "http://img.example:8099/image/dollShare.jpg");
                doShareToQQ(UuAct.this, params, iUiListener);
                sharePop.dismiss();
                ll_popup.clearAnimation();

            }
        });
        // Weibo sharing runs in WeiBoShareAct. The title, text and image go through static
        // BaiYueApp fields rather than intent extras, so they must be set before the activity
        // starts.
        ll_xlwb.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                BaiYueApp.WXTYPE = 6;
                BaiYueApp.sharecontent = "在线娃娃机，手机就能玩，抓到包邮，各种Q萌玩偶求带走";
                BaiYueApp.sharetitle = "我在嘎么抓娃娃";
                BaiYueApp.shareimg = R.drawable.wwj;
                Intent intent = new Intent(UuAct.this, WeiBoShareAct.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                UuAct.this.startActivity(intent);
                sharePop.dismiss();
                ll_popup.clearAnimation();

            }
        });
        bt4.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // 关闭popu
                sharePop.dismiss();
                ll_popup.clearAnimation();
            }
        });


    }

    /**
     * Runs on the main thread and turns the message codes from background threads and SDK
     * callbacks into UI work.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case NEEDUPDATE:
                    setNeedUpdateDialog();
                    break;
                case MUSTUPDATE:
                    setMustUpdateDialog();
                    break;
                // This path logs in with the raw user id as both account and password, not the
                // `md512` value used in `onCreate` and LOGINAG.
                case MUSTUPDATES:
                    login(BaiYueApp.userInfo.getUser_id(), BaiYueApp.userInfo.getUser_id());
                    break;
                // Reached when the first IM login fails. The account is created on a background
                // thread, and only on success is LOGINAG sent. `loginAg` does not send RENETE
                // again, so this chain runs at most once per failed login.
                case RENETE:
                    Thread t = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            if (NetUtil.createNetEaseUser(BaiYueApp.userInfo.getUser_id(), BaiYueApp.userInfo.getUser_name())) {
                                handler.sendEmptyMessage(LOGINAG);
                            }
                        }
                    });
                    t.start();
                    break;
                case LOGINAG:
                    loginAg(BaiYueApp.userInfo.getUser_id(), BaiYueApp.md512(BaiYueApp.userInfo.getUser_id()));
                    break;
                case CHDIALOG:
                    setDialog();
                    break;
                case SHAREDIALOG:
                    // The button opens HandGiftAct and closes the dialog. This dialog is reached
                    // only after `setDialog` stores the channel id.
                    MustUpdateDialog.Builder builder = new MustUpdateDialog.Builder(UuAct.this,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent(UuAct.this, HandGiftAct.class);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    UuAct.this.startActivity(intent);
                                    dialog.dismiss();
                                }
                            }, "点击查看可提现红包收益", "立即查看", "提示");
                    builder.create().setCancelable(false);
                    builder.create().show();
                    break;
                case SHAREOK:
                    Toast.makeText(UuAct.this, "免费次数添加成功", Toast.LENGTH_SHORT).show();
                    break;
                case SHAREERRO:
                    Toast.makeText(UuAct.this, "免费次数添加失败", Toast.LENGTH_SHORT).show();
                    break;
                // Sent 500 ms after each `onResume`; `setFreeTimesDialog` decides whether anything
                // is shown.
                case FREE:
                    setFreeTimesDialog();
                    break;
            }
        }
    };

    /**
     * Shows the free-plays prompt at most once per day string from `DateUtil.get2YMD`. The current
     * day is stored right after the prompt is shown, so later resumes that day skip it.
     */
    private void setFreeTimesDialog() {
        if (getShareP()) {
            setShareDialog();
            setShareP();
        }
    }

    /**
     * Returns true when the stored "time" differs from today's string, which includes a first run
     * where the default "" is read. For example, a string saved yesterday gives true, and one
     * saved today gives false.
     */
    private boolean getShareP() {
        boolean TF = false;
        SharedPreferences mySharedPreferences = getSharedPreferences("freetimes", UuAct.this.MODE_PRIVATE);
        if (mySharedPreferences != null) {
            String time = DateUtil.get2YMD(System.currentTimeMillis());
            String ptime = mySharedPreferences.getString("time", "");
            if (!StringUtil.equalStr(time, ptime)) {
                TF = true;
            }
        } else {
            TF = true;
        }
        return TF;
    }

    /**
     * `commit` writes synchronously, so the next FREE check in this process already sees today's
     * date.
     */
    private void setShareP() {
        SharedPreferences mySharedPreferences = getSharedPreferences("freetimes", UuAct.this.MODE_PRIVATE);
        SharedPreferences.Editor editor = mySharedPreferences.edit();
        String time = DateUtil.get2YMD(System.currentTimeMillis());
        editor.putString("time", time);
        editor.commit();
    }

    public void showDialog() {
        // The activity registers itself as the OK/cancel listener, so the dialog's cancel action
        // reaches `onCancel` and stops the download loop.
        mDialog = new CommonProgressDialog(this);
        mDialog.setProgressStyle(CommonProgressDialog.STYLE_HORIZONTAL);
        mDialog.setIndeterminate(true);
        mDialog.setOnOkAndCancelListener(this);
        mDialog.show();
    }

    private void setDialog() {
        // Runs only while no "ch_id" is stored. After the server call succeeds, the fixed value is
        // saved and SHAREDIALOG is sent, so the red-packet dialog appears once per successful
        // check. A failed call stores nothing, and a later call tries again.
        final SharedPreferences mySharedPreferences = getSharedPreferences("ch_id", UuAct.this.MODE_PRIVATE);
        if (mySharedPreferences == null || StringUtil.isEmpty(mySharedPreferences.getString("ch_id", ""))) {
            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {
                    if (NetUtil.getUserInfoB(BaiYueApp.userInfo.getUser_id(), BaiYueApp.userInfo.getUser_id())) {
                        SharedPreferences.Editor editor = mySharedPreferences.edit();
                        editor.putString("ch_id", "10001");
                        editor.commit();
                        handler.sendEmptyMessage(SHAREDIALOG);
                    }
                }
            });
            t.start();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /*
     *从服务器下载文件
     */
    private void downFile(final java.lang.String url) {
        // Resets the flag before the thread starts, so a cancel from an earlier download does not
        // stop this one right away.
        isCancel = false;
        showDialog();
        new Thread() {
            public void run() {
                HttpURLConnection conn = null;
                InputStream is = null;
                OutputStream os = null;
                try {
                    URL myURL = new URL(url);
                    conn = (HttpURLConnection) myURL.openConnection();
                    // Connecting and each read time out after 30 seconds and end in the catch
                    // block, which reports the download as failed.
                    conn.setConnectTimeout(30000);
                    conn.setReadTimeout(30000);
                    conn.connect();
                    int code = conn.getResponseCode();
                    // Only HTTP 200 streams the body; any other status goes straight to
                    // `downFailed`.
                    if (200 == code) {
                        is = conn.getInputStream();
                        // `getContentLength` returns -1 when the length is unknown, and that value
                        // becomes the dialog maximum as it is.
                        int size = conn.getContentLength();
                        byte buf[] = new byte[1024];
                        int count = 0;
                        FileUtils.createAppDir();
                        // Uses a fixed file name under the app's external data directory, so each
                        // download replaces the previous APK.
                        appPath = Environment.getExternalStorageDirectory() + "/Android/data/" + BaiYueApp.getContext().getPackageName() + "/app/newapp.apk";

                        os = new FileOutputStream(appPath);
                        mDialog.setMax(size);
                        // Checks the cancel flag before each 1024-byte read and adds the bytes
                        // read to `count`. For example, a 3000-byte body reads 1024, 1024 and 952
                        // bytes, so progress goes 1024, 2048, 3000, and then -1 ends the loop.
                        while (true) {
                            if (isCancel)
                                break;
                            int len = is.read(buf);
                            if (len == -1)
                                break;
                            os.write(buf, 0, len);
                            count += len;
                            if (len > 0) {
                                mDialog.setProgress(count);
                            }
                        }
                        // The streams are closed here before installing; the second close in
                        // `finally` is wrapped so it cannot throw.
                        os.close();
                        is.close();
                        // A cancelled download ends silently: no install and no failure toast. The
                        // partial file stays at `appPath` until the next download overwrites it.
                        if (!isCancel) {
                            down();
                        }
                    } else {
                        downFailed();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    downFailed();
                } finally {
                    try {
                        if (os != null) os.close();
                    } catch (Exception ignored) {
                    }
                    try {
                        if (is != null) is.close();
                    } catch (Exception ignored) {
                    }
                    if (conn != null) conn.disconnect();
                }

            }
        }.start();
    }

    /*
     *得到服务器上最新的apk的路径
     */
    private java.lang.String getAppUrl() {
        // The APK address is built from the server's new_ver, so it is only valid after the
        // version check has filled `appVerBean`.
        return "http://update.example:8099/appVer/1/" + appVerBean.getNew_ver() + ".apk";
    }

    /**
     * The dialog cannot be cancelled. The update button starts the download. The other button
     * closes the dialog and continues to the channel check in `setDialog`, which is the same step
     * an empty version reply leads to.
     */
    private void setNeedUpdateDialog() {
        NeedUpdateDialog.Builder builder = new NeedUpdateDialog.Builder(UuAct.this,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        downFile(getAppUrl());
                    }
                }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                setDialog();
            }
        }, "发现新版本", "立即更新", "版本更新");
        NeedUpdateDialog updateDialog = builder.create();
        updateDialog.setCancelable(false);
        updateDialog.show();
    }

    private void setMustUpdateDialog() {
        // There is only one button, and it downloads the update; unlike the optional dialog, there
        // is no way to go on to the channel check.
        MustUpdateDialog.Builder builder = new MustUpdateDialog.Builder(this,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        downFile(getAppUrl());
                    }
                }, "发现新版本", "立即更新", "版本更新");
        builder.create().show();
    }

    private void downFailed() {
        // Called from the download thread, so closing the dialog and showing the toast are posted
        // to the main thread.
        m_mainHandler.post(new Runnable() {
            public void run() {
                mDialog.dismiss();
                Toast.makeText(UuAct.this, "下载失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    //安装
    private void down() {
        // Posted to the main thread because `update` starts an activity and shows toasts; the
        // dialog is closed first.
        m_mainHandler.post(new Runnable() {
            public void run() {
                mDialog.cancel();
                update();
            }
        });
    }

    void update() {
        // The downloaded file is installed only if it passes the signature check; otherwise it is
        // deleted and the user is told the package is invalid.
        if (!isSignedLikeThisApp(appPath)) {
            new File(appPath).delete();
            Toast.makeText(this, "更新包无效", Toast.LENGTH_SHORT).show();
            return;
        }
        // Opens the system installer on the file through ACTION_VIEW with the APK MIME type;
        // FLAG_ACTIVITY_NEW_TASK starts it in its own task.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(appPath)),
                "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    private boolean isSignedLikeThisApp(String path) {
        // Returns true only when the archive can be parsed, has at least one signature, has this
        // app's package name, and its signature array equals the installed app's element by
        // element. A null path or a failed lookup returns false.
        if (path == null) {
            return false;
        }
        PackageManager pm = getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(path, PackageManager.GET_SIGNATURES);
        if (archive == null || archive.signatures == null || archive.signatures.length == 0
                || !getPackageName().equals(archive.packageName)) {
            return false;
        }
        try {
            PackageInfo own = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            return own.signatures != null && Arrays.equals(own.signatures, archive.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Request code 0 goes to `CameraGPR`. The storage request shows a toast only when its
        // first result is denied; a grant is silent, and an empty result array shows nothing.
        switch (requestCode) {
            case 0:
                CameraGPR(permissions, grantResults);
                break;
            case REQUEST_CODE_ASK_PERMISSIONS:
                if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    // Permission Denied
                    Toast.makeText(this, "内存卡权限被拒绝", Toast.LENGTH_SHORT)
                            .show();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions,
                        grantResults);
        }
    }

    /**
     * Highlights rb2, the messages button, and dims rb1 and rb3. The selected button gets
     * 0xff272727 text and the others 0xff888888, and the three click methods follow this same
     * pattern.
     */
    public void onRb1Click() {
        rb2.setBackgroundResource(R.drawable.xiaoxi_h);
        rb1.setBackgroundResource(R.drawable.youxi);
        rb3.setBackgroundResource(R.drawable.me);
        rb2.setTextColor(0xff272727);
        rb1.setTextColor(0xff888888);
        rb3.setTextColor(0xff888888);
    }

    public void onRb2Click() {
        rb2.setBackgroundResource(R.drawable.xiaoxi);
        rb1.setBackgroundResource(R.drawable.youxi_h);
        rb3.setBackgroundResource(R.drawable.me);
        rb2.setTextColor(0xff888888);
        rb1.setTextColor(0xff272727);
        rb3.setTextColor(0xff888888);
    }

    public void onRb3Click() {
        rb2.setBackgroundResource(R.drawable.xiaoxi);
        rb1.setBackgroundResource(R.drawable.youxi);
        rb3.setBackgroundResource(R.drawable.me_h);
        rb2.setTextColor(0xff888888);
        rb1.setTextColor(0xff888888);
        rb3.setTextColor(0xff272727);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void onDestroy() {
        // Drops any pending messages, such as the delayed FREE, so no dialog is shown for a
        // destroyed activity; the receiver is also unregistered to match `onCreate`.
        handler.removeCallbacksAndMessages(null);
        unregisterReceiver(msgReceiver);
        super.onDestroy();
    }

    public void setNoLookTalk() {
        // Reads the unread count from the database. A count of 0 hides the badge, exactly 100
        // shows "99+", and any other value is shown as is; for example, 7 shows "7".
        int nolook = new DBTools(BaiYueApp.getContext()).getTalkInfoByOtherAndNoLook("1");
        if (nolook == 0) {
            tv_nolook.setVisibility(View.GONE);
        } else {
            tv_nolook.setVisibility(View.VISIBLE);
            if (nolook == 100) {
                tv_nolook.setText("99+");
            } else {
                tv_nolook.setText(String.valueOf(nolook));
            }

        }
    }

    /**
     * An inner class, so it can update this activity's badge. It receives only the action
     * registered in `onCreate`.
     */
    public class MsgReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            setNoLookTalk();

        }
    }

    @Override
    public void onCancel(View v) {
        // Closes the dialog and raises the flag; the download thread sees it before its next read
        // and stops without installing.
        mDialog.dismiss();
        isCancel = true;
    }

    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp baseResp) {

    }

    /**
     * descriptions:QQ分享相关代码
     */
    public interface QQShareResponse {
        void respCode(int code);
    }

    /**
     * Declared with OnevsOneGameActivity's callback type; `sendRespCode` forwards cancel or error
     * codes only when this is non-null.
     */
    private OnevsOneGameActivity.QQShareResponse qqShareResponse;

    /**
     * 分享微页面内容(图文)
     *
     * @param activity
     * @param params
     * @param iUiListener
     */
    private void doShareToQQ(final Activity activity, final Bundle params, IUiListener iUiListener) {
        // Calls `shareToQQ` on a new thread, and only if `onCreate` created `qqShare`, which needs
        // a non-null app id.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (qqShare != null) {
                    qqShare.shareToQQ(activity, params, iUiListener);
                }
            }
        }).start();
    }

    private void addUserShareNum() {
        // Calls the server off the main thread and reports the outcome through SHAREOK or
        // SHAREERRO, which show the matching toast.
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                if (NetUtil.addUserShareNum(BaiYueApp.userInfo.getUser_id())) {
                    handler.sendEmptyMessage(SHAREOK);
                } else {
                    handler.sendEmptyMessage(SHAREERRO);
                }
            }
        });
        t.start();
    }

    /**
     * A completed QQ share credits a free play. Cancel and error only forward CALLBACK_CODE_CANCEL
     * or CALLBACK_CODE_DENY to `qqShareResponse`, if one is set.
     */
    private final IUiListener iUiListener = new IUiListener() {
        @Override
        public void onComplete(Object response) {
            addUserShareNum();
        }

        @Override
        public void onCancel() {
            sendRespCode(CALLBACK_CODE_CANCEL);
        }

        @Override
        public void onError(UiError e) {
            sendRespCode(CALLBACK_CODE_DENY);
        }

        private void sendRespCode(int code) {
            if (qqShareResponse != null) {
                qqShareResponse.respCode(code);
            }
        }
    };


    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }

    /**
     * Time of the last back press that showed the exit toast; `onKeyDown` compares it with the
     * next press.
     */
    private long firstTime = 0;

    private IWeiboShareAPI mWeiboShareAPI = null;
    private int mShareType = SHARE_CLIENT;


    @Override
    protected void onNewIntent(Intent intent) {
        // `setIntent` is needed so later `getIntent` calls, including the Weibo handling in
        // `onActivityResult`, see the newest intent rather than the launch one.
        super.onNewIntent(intent);
        setIntent(intent);
        BaiYueApp.api.handleIntent(intent, this);
        mWeiboShareAPI.handleWeiboResponse(intent, this);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Weibo results are read from the activity's current intent. QQ results are passed to the
        // Tencent SDK only when an instance exists, and then reach `iUiListener`.
        if (requestCode == 765) {
            //处理新浪分享回调
            mWeiboShareAPI.handleWeiboResponse(this.getIntent(), this);
        } else if (requestCode == 10103 && mTencent != null) {
            // QQ分享回调
            Tencent.onActivityResultData(requestCode, resultCode, data, iUiListener);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * 第三方应用发送请求消息到微博，唤起微博分享界面。
     *
     * @see {@link #sendMultiMessage} 或者 {@link #sendSingleMessage}
     */
    private void sendMessage() {
        // In client mode, sharing needs an installed Weibo app that supports the API. Version
        // 10351 or above sends the multi-part message, lower versions send a single message, and a
        // missing or unsupported app shows a toast. All-in-one mode always sends the multi-part
        // message.
        if (mShareType == SHARE_CLIENT) {
            if (mWeiboShareAPI.isWeiboAppSupportAPI()) {
                int supportApi = mWeiboShareAPI.getWeiboAppSupportAPI();
                if (supportApi >= 10351) {
                    sendMultiMessage();
                } else {
                    sendSingleMessage();
                }
            } else {
                Toast.makeText(this, R.string.weibosdk_demo_not_support_api_hint, Toast.LENGTH_SHORT).show();
            }
        } else if (mShareType == SHARE_ALL_IN_ONE) {
            sendMultiMessage();
        }
    }

    /**
     * 第三方应用发送请求消息到微博，唤起微博分享界面。
     *
     * @see {@link #sendMessage}
     */
    private void sendMultiMessage() {
        // 1. 初始化微博的分享消息
        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
        // Text, image and webpage objects are all attached; the transaction id set just below
        // comes from the current time in milliseconds.
        weiboMessage.textObject = getTextObj();
        weiboMessage.imageObject = getImageObj();
        weiboMessage.mediaObject = getWebpageObj();
        // 用transaction唯一标识一个请求
        SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
        request.transaction = String.valueOf(System.currentTimeMillis());
        request.multiMessage = weiboMessage;

        // Client mode sends the request directly. All-in-one mode adds auth info and the stored
        // token, or "" if none is stored. A new token received in onComplete is saved, so the next
        // send reuses it.
        if (mShareType == SHARE_CLIENT) {
            mWeiboShareAPI.sendRequest(this, request);
        } else if (mShareType == SHARE_ALL_IN_ONE) {
            AuthInfo authInfo = new AuthInfo(this, "YOUR_WEIBO_APP_KEY",
                    "https://api.weibo.com/oauth2/default.html",
                    "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
            Oauth2AccessToken accessToken = AccessTokenKeeper.readAccessToken(getApplicationContext());
            String token = "";
            if (accessToken != null) {
                token = accessToken.getToken();
            }
            mWeiboShareAPI.sendRequest(this, request, authInfo, token, new WeiboAuthListener() {

                @Override
                public void onWeiboException(WeiboException arg0) {
                }

                @Override
                public void onComplete(Bundle bundle) {
                    Oauth2AccessToken newToken = Oauth2AccessToken.parseAccessToken(bundle);
                    AccessTokenKeeper.writeAccessToken(getApplicationContext(), newToken);
                    Toast.makeText(getApplicationContext(), "onAuthorizeComplete token = " + newToken.getToken(), Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onCancel() {
                }
            });
        }
    }

    /**
     * 第三方应用发送请求消息到微博，唤起微博分享界面。
     * 当{@link IWeiboShareAPI#getWeiboAppSupportAPI()}>= 10351 时，支持同时分享多条消息，
     * 同时可以分享文本、图片以及其它媒体资源（网页、音乐、视频、声音中的一种）。
     *
     * @see {@link #sendMultiMessage}
     */
    private void sendSingleMessage() {

        // 1. 初始化微博的分享消息
        // 用户可以分享文本、图片、网页、音乐、视频中的一种
        WeiboMessage weiboMessage = new WeiboMessage();
        // The request's transaction id is taken from the current time in milliseconds, as in
        // `sendMultiMessage`.
        weiboMessage.mediaObject = getTextObj();
        weiboMessage.mediaObject = getImageObj();
        weiboMessage.mediaObject = getWebpageObj();

        // 2. 初始化从第三方到微博的消息请求
        SendMessageToWeiboRequest request = new SendMessageToWeiboRequest();
        // 用transaction唯一标识一个请求
        request.transaction = String.valueOf(System.currentTimeMillis());
        request.message = weiboMessage;

        // 3. 发送请求消息到微博，唤起微博分享界面
        mWeiboShareAPI.sendRequest(this, request);
    }

    /**
     * 创建文本消息对象。
     *
     * @return 文本消息对象。
     */
    private TextObject getTextObj() {
        // Returns the fixed share title as the message text.
        TextObject textObject = new TextObject();
        textObject.text = "我在嘎么抓娃娃";
        return textObject;
    }

    /**
     * 创建图片消息对象。
     *
     * @return 图片消息对象。
     */
    private ImageObject getImageObj() {
        ImageObject imageObject = new ImageObject();
        // Decodes the drawable resource to a Bitmap on each call, so every share builds a new
        // image.
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.wwj);
        imageObject.setImageObject(bitmap);
        return imageObject;
    }

    /**
     * 创建多媒体（网页）消息对象。
     *
     * @return 多媒体（网页）消息对象。
     */
    private WebpageObject getWebpageObj() {
        WebpageObject mediaObject = new WebpageObject();
        // A new GUID is generated on each call, so every webpage object gets its own identify
        // value; actionUrl uses the share URL held in BaiYueApp.
        mediaObject.identify = Utility.generateGUID();
        mediaObject.title = "我在嘎么抓娃娃";
        mediaObject.description = "在线娃娃机，手机就能玩，抓到包邮，各种Q萌玩偶求带走";
        // 设置 Bitmap 类型的缩略图到网页对象里
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.wwj);
        mediaObject.setThumbImage(bitmap);
        mediaObject.actionUrl = BaiYueApp.SHAREURL;
        return mediaObject;
    }


    private void CameraGPR(String[] permissions, int[] grantResults) {
        // Treats any result equal to -1 (PERMISSION_DENIED) as a refusal. If nothing is refused,
        // it broadcasts the game-list action with the `bundle` field as extras; otherwise
        // PDialogutil shows its dialog.
        boolean hasP = true;
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] == -1) {
                hasP = false;
            }
        }
        if (hasP) {
            Intent intent = new Intent("com.rennoren.activity.pomelo_socketdemo.TOGAMELISTP");
            intent.putExtras(bundle);
            BaiYueApp.getContext().sendBroadcast(intent);
        } else {
            PDialogutil pDialogutil = new PDialogutil(this);
            pDialogutil.setNeedUpdateDialog();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean TF = true;
        // Two back presses within 2000 ms exit the app. For example, with a first press at t, a
        // second at t+1500 ms finishes and calls System.exit; a second at t+2500 ms shows the
        // toast again and resets `firstTime`. Other keys use the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            long secondTime = System.currentTimeMillis();
            if (secondTime - firstTime > 2000) {
                Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
                firstTime = System.currentTimeMillis();
            } else {
                finish();
                System.exit(0);
            }
        } else {
            TF = super.onKeyDown(keyCode, event);
        }
        return TF;
    }

    /**
     * 登录网易云信，失败时先创建用户再重登录
     */
    private void login(final String account, final String password) {
        // Any earlier request is aborted first. On success, the account and password are stored,
        // the user's notification settings are applied and NETELOGINST is set true. On failure,
        // NETELOGINST is set false and RENETE is sent to create the account. An exception only
        // sets false and does not retry.
        if (loginRequest != null) {
            loginRequest.abort();
            onLoginDone();
        }
        loginRequest = NIMClient.getService(AuthService.class).login(new LoginInfo(account, password));
        loginRequest.setCallback(new RequestCallback<LoginInfo>() {
            @Override
            public void onSuccess(LoginInfo param) {
                onLoginDone();
                DemoCache.setAccount(account);
                saveLoginInfo(account, password);
                NIMClient.toggleNotification(UserPreferences.getNotificationToggle());
                NIMClient.updateStatusBarNotificationConfig(UserPreferences.getStatusConfig());
                BaiYueApp.NETELOGINST = true;
            }

            @Override
            public void onFailed(int code) {
                onLoginDone();
                BaiYueApp.NETELOGINST = false;
                handler.sendEmptyMessage(RENETE);
            }

            @Override
            public void onException(Throwable exception) {
                onLoginDone();
                BaiYueApp.NETELOGINST = false;
            }
        });
    }

    /**
     * 重登录网易云信
     */
    private void loginAg(final String account, final String password) {
        // Same as `login`, except that a failure does not send RENETE, so a second failure ends
        // the create-and-retry chain.
        if (loginRequest != null) {
            loginRequest.abort();
            onLoginDone();
        }
        loginRequest = NIMClient.getService(AuthService.class).login(new LoginInfo(account, password));
        loginRequest.setCallback(new RequestCallback<LoginInfo>() {
            @Override
            public void onSuccess(LoginInfo param) {
                onLoginDone();
                DemoCache.setAccount(account);
                saveLoginInfo(account, password);
                NIMClient.toggleNotification(UserPreferences.getNotificationToggle());
                NIMClient.updateStatusBarNotificationConfig(UserPreferences.getStatusConfig());
                BaiYueApp.NETELOGINST = true;
            }

            @Override
            public void onFailed(int code) {
                onLoginDone();
                BaiYueApp.NETELOGINST = false;
            }

            @Override
            public void onException(Throwable exception) {
                onLoginDone();
                BaiYueApp.NETELOGINST = false;
            }
        });
    }

    private void onLoginDone() {
        // Clears the pending request so the next login call does not abort a request that has
        // already finished.
        loginRequest = null;
    }

    private void saveLoginInfo(final String account, final String token) {
        // Saves the account and the password used for login, under the name "token", in
        // AuthPreferences.
        AuthPreferences.saveUserAccount(account);
        AuthPreferences.saveUserToken(token);
    }

    /**
     * 每日免费次数分享提示
     */
    private void setShareDialog() {
        // Shows a full-screen prompt. Tapping the share area closes it, fetches the share URL on a
        // background thread if it is still empty, then opens the share popup at the bottom of the
        // screen. The close button only dismisses the prompt.
        final PopupWindow pop = new PopupWindow(this);
        View view = this.getLayoutInflater().inflate(R.layout.dialog_forfreetimes, null);
        pop.setWidth(LayoutParams.MATCH_PARENT);
        pop.setHeight(LayoutParams.MATCH_PARENT);
        pop.setBackgroundDrawable(new BitmapDrawable());
        pop.setFocusable(true);
        pop.setOutsideTouchable(true);
        pop.setContentView(view);
        RelativeLayout rl_share = (RelativeLayout) view.findViewById(R.id.rl_share);
        Button bt_close = (Button) view.findViewById(R.id.bt_close);
        rl_share.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                pop.dismiss();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        if (StringUtil.isEmpty(BaiYueApp.SHAREURL)) {
                            BaiYueApp.SHAREURL = NetUtil.getShareUrl();
                        }
                        // PopupWindow must be shown from the main thread, so the popup is posted
                        // back here after the network call.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                sharePop.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
                            }
                        });
                    }
                }).start();
            }
        });
        bt_close.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                pop.dismiss();
            }
        });
        pop.showAtLocation(parentView, Gravity.CENTER, 0, 0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is cleared before crediting, so a single completed share is counted once even
        // if the activity resumes again.
        if (BaiYueApp.isUUShareOk) {
            BaiYueApp.isUUShareOk = false;
            addUserShareNum();
        }
        // Delayed by 500 ms and handled through `handler`; `setFreeTimesDialog` then shows the
        // prompt only on the first resume of the day.
        handler.sendEmptyMessageDelayed(FREE, 500);
    }

    @Override
    public void onResponse(BaseResponse baseResponse) {
        // Only ERR_OK credits a free play; a null response and every other error code are ignored.
        if (baseResponse != null) {
            switch (baseResponse.errCode) {
                case WBConstants.ErrorCode.ERR_OK: {
                    addUserShareNum();
                    break;
                }
            }
        }

    }
}
