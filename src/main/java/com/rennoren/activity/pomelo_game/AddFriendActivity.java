/*
 * Lets the user look up another user by the text typed into the search field and open that user's
 * profile, or share an invitation to WeChat friends, WeChat moments, QQ or Weibo. Searches run
 * NetUtil.getUserInfo on a worker thread and post HASUSER or NOUSER to handler, tagged with a
 * sequence number. Share clicks first make sure BaiYueApp.SHAREURL is loaded, fetching it on a
 * worker if it is empty. They then post the share code to the same handler, which builds the
 * WeChat, QQ or Weibo request on the main thread. Intents coming back from WeChat and Weibo arrive
 * in onNewIntent, and QQ outcomes arrive in iUiListener.
 */
package com.rennoren.activity.pomelo_game;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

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
import com.rennoren.activity.pomelo_game.bean.UserAllInfo;
import com.rennoren.activity.pomelo_game.sinawbutil.AccessTokenKeeper;
import com.rennoren.activity.pomelo_game.util.NetUtil;
import com.rennoren.activity.pomelo_game.util.StringUtil;
import com.rennoren.activity.pomelo_game.util.WechatShareManager;

/**
 * @Description 添加好友
 */
public class AddFriendActivity extends Activity implements View.OnClickListener, IWXAPIEventHandler, IWeiboHandler.Response{

    private Button bt_addfriendback,bt_ok;
    private RelativeLayout iv_sharetopyq,iv_sharetowx,iv_sharetoqq,iv_sharetowb;
    private EditText tv_findfriend;
    /**
     * Created and registered in onCreate. Used by onNewIntent and the Weibo send methods to send
     * requests and receive responses.
     */
    private IWeiboShareAPI mWeiboShareAPI = null;

    private WechatShareManager mShareManager;
    private QQShare qqShare;
    /**
     * Static, so once it is copied from BaiYueApp.mAppid it is kept for later instances of this
     * activity.
     */
    private static String appId;
    /**
     * When non-null, receives the QQ result code chosen by iUiListener.
     */
    private QQShareResponse qqShareResponse;
    private Tencent mTencent;

    private UserAllInfo userInfo;
    /**
     * Incremented by each search. Each reply carries, in arg1, the value that was current when its
     * search started, and the handler drops any reply that is not from the latest search. Example:
     * searches 1 and 2 are started; if reply 1 arrives after search 2 began, arg1 is 1 but
     * searchSeq is 2, so reply 1 is ignored.
     */
    private int searchSeq;

    // 分享内容变量
    String shareTitle = "【嘎么】这才是“撩”的正确姿势";
    String shareContext = "这里真是一个——边玩游戏边发骚互撩的好地方，00后专属游戏社交APP";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_addfriend);
        bt_addfriendback = (Button) findViewById(R.id.bt_addfriendback);
        iv_sharetopyq = (RelativeLayout) findViewById(R.id.iv_sharetopyq);
        iv_sharetowx = (RelativeLayout) findViewById(R.id.iv_sharetowx);
        iv_sharetoqq = (RelativeLayout) findViewById(R.id.iv_sharetoqq);
        iv_sharetowb = (RelativeLayout) findViewById(R.id.iv_sharetowb);
        tv_findfriend = (EditText) findViewById(R.id.tv_findfriend);
        bt_ok = (Button) findViewById(R.id.bt_ok);

        bt_addfriendback.setOnClickListener(this);
        iv_sharetopyq.setOnClickListener(this);
        iv_sharetowx.setOnClickListener(this);
        iv_sharetoqq.setOnClickListener(this);
        iv_sharetowb.setOnClickListener(this);
        bt_ok.setOnClickListener(this);

        // 获取管理者实例
        mShareManager = WechatShareManager.getInstance(AddFriendActivity.this);

        // QQShare 初始化
        if (null == appId){
            appId = BaiYueApp.mAppid;
        }
        // Without an app id, mTencent and qqShare stay null, and doShareToQQ then does nothing.
        if (appId != null && qqShare == null) {
            // Tencent 实例化
            mTencent = Tencent.createInstance(appId, this);
            // QQShare 实例化
            qqShare = new QQShare(this, mTencent.getQQToken());
        }

        // The caller may choose the type through KEY_SHARE_TYPE; otherwise the friend-list type is
        // used. In sendMultiMessage it decides between a direct Weibo request and one sent with
        // auth info.
        mShareType = getIntent().getIntExtra(KEY_SHARE_TYPE, QQ_SHARE_TYPE_TALK);

        mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(this, "YOUR_WEIBO_APP_KEY");
        mWeiboShareAPI.registerApp();

        // On recreation, the starting intent is handed to the Weibo SDK so a pending share
        // response can still reach onResponse.
        if (savedInstanceState != null) {
            mWeiboShareAPI.handleWeiboResponse(getIntent(), this);
        }
    }

    /**
     * Share codes posted to handler. They differ from HASUSER (0) and NOUSER (1), so searches and
     * shares can use one handler.
     */
    private static final int SHARETOWXHY = 11;// 好友
    private static final int SHARETOWXPYQ = 12;// 朋友圈
    private static final int SHARETOQQ = 13;// QQ
    private static final int SHARETOWB = 14;// 微博

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.bt_addfriendback:
                this.finish();

                break;
            case R.id.bt_ok:
                // The typed text is passed unchanged as the id to look up.
                getUserInfo(tv_findfriend.getText().toString());
                break;
            case R.id.iv_sharetopyq:
                setShareUrl(SHARETOWXPYQ);
                break;
            case R.id.iv_sharetowx:
                setShareUrl(SHARETOWXHY);
                break;
            case R.id.iv_sharetoqq:
                setShareUrl(SHARETOQQ);
                break;
            case R.id.iv_sharetowb:
                setShareUrl(SHARETOWB);

                break;
        }
    }

    private void setShareUrl(final int sharetype){
        // The share url is cached in BaiYueApp.SHAREURL, so only a share made while it is empty
        // fetches it, on a worker thread. The message is posted after the value is stored, so the
        // handler builds the share with the fetched url.
        if (StringUtil.isEmpty(BaiYueApp.SHAREURL)) {
            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {
                    BaiYueApp.SHAREURL = NetUtil.getShareUrl();
                    handler.sendEmptyMessage(sharetype);
                }
            });
            t.start();
        }else{
            handler.sendEmptyMessage(sharetype);
        }
    }

    /**
     * Search reply codes. arg1 carries the search sequence number and obj carries the returned
     * UserAllInfo.
     */
    private static final int NOUSER = 0x01;
    private static final int HASUSER = 0x00;
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HASUSER:
                    // userInfo comes with the message from the worker in getUserInfo; only the
                    // reply to the latest search is shown. The null check keeps a missing result
                    // from opening the profile screen.
                    userInfo = (UserAllInfo) msg.obj;
                    if (msg.arg1 == searchSeq && userInfo != null) {
                        toUserInfo(userInfo.getUser_id());
                    }
                    break;
                case NOUSER:
                    if (msg.arg1 != searchSeq) {
                        break;
                    }
                    Toast toast = Toast.makeText(AddFriendActivity.this, "查无此人", Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    break;
                // WXTYPE is set to 3 before WeChat is opened. The second argument to
                // shareByWebchat picks the target: 0 here for a friend chat and 1 below for
                // moments.
                case SHARETOWXHY:
                    // 分享到好友
                    BaiYueApp.WXTYPE = 3;

                    WechatShareManager.ShareContentWebpage webpage = (WechatShareManager.ShareContentWebpage) mShareManager.getShareContentWebpag(shareTitle, shareContext, BaiYueApp.SHAREURL, R.drawable.icon);
                    mShareManager.shareByWebchat(webpage, 0);

                    break;
                case SHARETOWXPYQ:
                    // 分享到朋友圈
                    BaiYueApp.WXTYPE = 3;
                    WechatShareManager.ShareContentWebpage webpages = (WechatShareManager.ShareContentWebpage) mShareManager.getShareContentWebpag(shareTitle, shareContext, BaiYueApp.SHAREURL, R.drawable.icon);
                    mShareManager.shareByWebchat(webpages, 1);

                    break;
                case SHARETOQQ:
                    // 默认分享
                    Bundle params = new Bundle();
                    params.putString(QQShare.SHARE_TO_QQ_TITLE, shareTitle);
                    params.putString(QQShare.SHARE_TO_QQ_SUMMARY, shareContext);
                    // 自选参数
                    params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, 1);
                    // 自选参数
                    params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, BaiYueApp.SHAREURL);
                    // 分享图
                    params.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, "http://img.site.example:8099/image/logo.png");

                    // QQShare receives the title, summary, target url and image url set above, and
                    // its outcome comes back through iUiListener.
                    doShareToQQ(AddFriendActivity.this, params, iUiListener);

                    break;
                case SHARETOWB:

                    // 分享到微博
                    BaiYueApp.WXTYPE = 3;
                    // The Weibo content reaches WeiBoShareAct through static BaiYueApp fields
                    // rather than intent extras, so these fields must be set before startActivity.
                    BaiYueApp.sharecontent = shareContext;
                    BaiYueApp.sharetitle = shareTitle;
                    BaiYueApp.shareimg = R.drawable.icon;

                    Intent intent = new Intent(AddFriendActivity.this, WeiBoShareAct.class);
                    // If WeiBoShareAct is already in the task, the activities above it are cleared
                    // and it is brought to the front instead of being stacked again.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);

                    break;
            }
        }

    };

    private void getUserInfo(final String user_id){
        // The final copy lets the worker tag its reply with this search's number even if more
        // searches start meanwhile.
        final int seq = ++searchSeq;
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                UserAllInfo info = NetUtil.getUserInfo(BaiYueApp.userInfo.getUser_id(), user_id);
                // A result counts as found only when its user id is non-empty. Either way, the
                // info object travels in obj and seq in arg1.
                if (!StringUtil.isEmpty(info.getUser_id())) {
                    handler.obtainMessage(HASUSER, seq, 0, info).sendToTarget();
                }else{
                    handler.obtainMessage(NOUSER, seq, 0, info).sendToTarget();
                }
            }
        });
        t.start();
    }

    private void toUserInfo(String userId) {
        Intent intent = new Intent(this, OtherUserInfoActivity.class);
        // The profile screen reads the id under the "talkUserId" extra.
        intent.putExtra("talkUserId", userId);
        startActivity(intent);
    }

    @Override
    protected void onPause() {
        // Hides the soft keyboard from the search field whenever the screen pauses, for example
        // when the profile or a share app is opened.
        setKeyboardDown();
        super.onPause();
    }

    private void setKeyboardDown() {
        InputMethodManager imm =  (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.hideSoftInputFromWindow(tv_findfriend.getWindowToken(), 0)) {
        }
    }

    /**
     * Required by IWXAPIEventHandler. handleIntent in onNewIntent dispatches WeChat requests and
     * responses here, and both methods leave them unhandled.
     */
    @Override
    public void onReq(BaseReq baseReq) {

    }
    @Override
    public void onResp(BaseResp baseResp) {

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Updating the stored intent makes later getIntent calls return this newest intent instead
        // of the one that first started the activity.
        setIntent(intent);
        // 从当前应用唤起微信时，该方法会被调用
        BaiYueApp.api.handleIntent(intent, this);

        // 从当前应用唤起微博分享时，该方法会被调用
        mWeiboShareAPI.handleWeiboResponse(intent, this);
    }

    private void doShareToQQ(final Activity activity, final Bundle params, final IUiListener iUiListener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Skips silently when qqShare was never created for lack of an app id.
                if (qqShare != null) {
                    qqShare.shareToQQ(activity, params, iUiListener);
                }

            }
        }).start();
    }

    /**
     * Turns each QQ outcome into one of the CALLBACK_CODE values: success for complete, deny for
     * error, cancel for cancel.
     */
    private final IUiListener iUiListener = new IUiListener() {
        @Override
        public void onComplete(Object response) {
            sendRespCode(CALLBACK_CODE_SUCCESS);
        }

        @Override
        public void onError(UiError uiError) {
            sendRespCode(CALLBACK_CODE_DENY);
        }

        @Override
        public void onCancel() {
            sendRespCode(CALLBACK_CODE_CANCEL);
        }

        // The code is passed on only when a QQShareResponse is set; otherwise the outcome is
        // dropped.
        private void sendRespCode(int code) {
            if (qqShareResponse != null) {
                qqShareResponse.respCode(code);
            }
        }
    };

    public interface QQShareResponse {
        void respCode(int code);
    }
    // 0: 成功, 1: 取消, 2: 拒绝, 3: 未知
    public static final int CALLBACK_CODE_SUCCESS = 0;
    public static final int CALLBACK_CODE_CANCEL = 1;
    public static final int CALLBACK_CODE_DENY = 2;
    public static final int CALLBACK_CODE_UNKNOWN = 3;

    // 写入信息的类型 默认分享
    private int mShareType = QQ_SHARE_TYPE_TALK;

    public static final String KEY_SHARE_TYPE = "key_share_type";
    // QQ 分享的类型 分享到好友列表
    public static final int QQ_SHARE_TYPE_TALK = 1;
    // QQ 分享的类型 分享到空间
    public static final int QQ_SHARE_TYPE_ZONE = 2;
    public static final int QQ_SHARE_WAY_WEBPAGE = 3;

    public static final int SHARE_CLIENT = 1;
    public static final int SHARE_ALL_IN_ONE = 2;

    /**
     * The Weibo SDK calls this from handleWeiboResponse. A null response, or an error code other
     * than the three below, shows nothing.
     */
    @Override
    public void onResponse(BaseResponse baseResponse) {
        if (baseResponse != null) {
            switch (baseResponse.errCode) {
                case WBConstants.ErrorCode.ERR_OK:
                    Toast.makeText(this, "ok", Toast.LENGTH_LONG).show();
                    break;
                case WBConstants.ErrorCode.ERR_CANCEL:
                    Toast.makeText(this, "cancel", Toast.LENGTH_LONG).show();
                    break;
                case WBConstants.ErrorCode.ERR_FAIL:
                    Toast.makeText(this, "Error Message: " + baseResponse.errMsg, Toast.LENGTH_LONG).show();
                    break;
            }
        }
    }

    /**
     * With the friend-list type, the Weibo app's supported API level decides the message form:
     * 10351 or above gets the multi-part message, and lower gets a single one, so level 10350 goes
     * to sendSingleMessage. If the app does not support the API at all, only a toast is shown. The
     * zone type always sends the multi-part message.
     */
    private void sendWBMessage() {
        if (mShareType == QQ_SHARE_TYPE_TALK) {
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
        } else if (mShareType == QQ_SHARE_TYPE_ZONE) {
            sendMultiMessage();
        }
    }

    private void sendMultiMessage() {
        // 1. 初始化微博的分享消息
        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();

        // A multi-part message carries the text, the image and the webpage together.
        weiboMessage.textObject = getTextObj();
        weiboMessage.imageObject = getImageObj();
        weiboMessage.mediaObject = getWebpageObj();

        // 2. 初始化从第三方到微博的消息请求
        SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
        // 用transaction唯一标识一个请求
        request.transaction = String.valueOf(System.currentTimeMillis());
        request.multiMessage = weiboMessage;

        // The friend-list type sends straight to the Weibo app. The zone type also passes auth
        // info and any stored token, so the SDK can authorise first; a new token it returns is
        // saved in onComplete.
        if (mShareType == QQ_SHARE_TYPE_TALK) {
            mWeiboShareAPI.sendRequest(this, request);
        } else if (mShareType == QQ_SHARE_TYPE_ZONE) {
            AuthInfo authInfo = new AuthInfo(this, "YOUR_WEIBO_APP_KEY", "https://api.weibo.com/oauth2/default.html",
                    "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
            Oauth2AccessToken accessToken = AccessTokenKeeper.readAccessToken(getApplicationContext());
            // Stays empty when no token has been stored yet.
            String token = "";
            if (accessToken != null) {
                token = accessToken.getToken();
            }
            mWeiboShareAPI.sendRequest(this, request, authInfo, token, new WeiboAuthListener() {
                @Override
                public void onWeiboException(WeiboException arg0) {}
                @Override
                public void onComplete(Bundle bundle) {
                    Oauth2AccessToken newToken = Oauth2AccessToken.parseAccessToken(bundle);
                    // Saves the token so that the next readAccessToken call returns it.
                    AccessTokenKeeper.writeAccessToken(getApplicationContext(), newToken);
                    Toast.makeText(getApplicationContext(), "onAuthorizeComplete token = " + newToken.getToken(), Toast.LENGTH_SHORT).show();
                }
                @Override
                public void onCancel() {}
            });
        }
    }

    private void sendSingleMessage() {
        // 1. 初始化微博的分享消息
        WeiboMessage weiboMessage = new WeiboMessage();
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
     * The text differs from shareContext and is used only for Weibo messages.
     */
    private TextObject getTextObj() {
        TextObject textObject = new TextObject();
        textObject.text = "【嘎么】一个玩游戏，真能交到朋友的地方";
        return textObject;
    }

    private ImageObject getImageObj() {
        ImageObject imageObject = new ImageObject();
        // The icon is decoded again on every call; each message gets its own Bitmap.
        Bitmap bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.icon);
        imageObject.setImageObject(bitmap);
        return imageObject;
    }

    private WebpageObject getWebpageObj() {
        WebpageObject mediaObject = new WebpageObject();
        // A fresh GUID per call, so each webpage object gets a distinct identifier.
        mediaObject.identify = Utility.generateGUID();
        mediaObject.title = shareTitle;
        mediaObject.description = shareContext;
        // 设置 Bitmap 类型的缩略图到网页对象里
        Bitmap bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.icon);
        mediaObject.setThumbImage(bitmap);
        mediaObject.actionUrl = "http://www.site.example";
        return mediaObject;
    }
}
