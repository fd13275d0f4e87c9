/*
 * Runs one remote doll-machine room. It enters a NIM chat room, shows the machine's stream in a
 * WebView, and sends small JSON command messages peer-to-peer to the machine account `createrId`.
 * Chat-room messages are parsed by their numeric `type` in `incomingChatRoomMsg` and posted to
 * `handler`, which switches the screen between the idle, another-player and my-turn layouts. Start
 * sends type 1. A type 101 message naming this user makes a worker thread spend a free turn or
 * coins; success sends type 2 and starts a 25-second countdown. A type 103 message for this user
 * ends the round with a result popup.
 */
package com.rennoren.activity.pomelo_game;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.avchat.model.AVChatOptionalConfig;
import com.netease.nimlib.sdk.chatroom.ChatRoomMessageBuilder;
import com.netease.nimlib.sdk.chatroom.ChatRoomService;
import com.netease.nimlib.sdk.chatroom.ChatRoomServiceObserver;
import com.netease.nimlib.sdk.chatroom.constant.MemberQueryType;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomInfo;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMember;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMessage;
import com.netease.nimlib.sdk.chatroom.model.EnterChatRoomData;
import com.netease.nimlib.sdk.chatroom.model.EnterChatRoomResultData;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.tencent.connect.share.QQShare;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.rennoren.activity.pomelo_game.adapter.CatchWWAdapter;
import com.rennoren.activity.pomelo_game.adapter.OnLineUserImgGridViewAdapter;
import com.rennoren.activity.pomelo_game.bean.ShareInfoBean;
import com.rennoren.activity.pomelo_game.bean.UserAllInfo;
import com.rennoren.activity.pomelo_game.bean.UserInfo;
import com.rennoren.activity.pomelo_game.bean.WWJTalkBean;
import com.rennoren.activity.pomelo_game.db.DBTools;
import com.rennoren.activity.pomelo_game.service.TalkService;
import com.rennoren.activity.pomelo_game.util.DateUtil;
import com.rennoren.activity.pomelo_game.util.ImageHelper;
import com.rennoren.activity.pomelo_game.util.InputConfig;
import com.rennoren.activity.pomelo_game.util.NetUtil;
import com.rennoren.activity.pomelo_game.util.ScreenUtil;
import com.rennoren.activity.pomelo_game.util.StringUtil;
import com.rennoren.activity.pomelo_game.util.WechatShareManager;
import com.rennoren.activity.pomelo_game.view.BackDialog;
import com.rennoren.activity.pomelo_game.view.LoadDialog;

import java.lang.ref.WeakReference;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements View.OnClickListener itself, so every view wired with setOnClickListener(this) in
 * onCreate is dispatched through the single onClick switch on the view id; the direction keys use
 * the separate ontouch listener instead.
 */
public class MuppetGameActivity extends TActivity implements View.OnClickListener {

    /**
     * Chat-room id from the "chat_room" intent extra; used to enter and exit the room, fetch its
     * info and members, and as the target of every chat-room text message sent by sendMsg.
     */
    private String chatroomId;

    private ImageView iv_actionleft;
    private ImageView iv_actionright;
    private ImageView iv_actionup;
    private ImageView iv_actiondown;
    /**
     * Avatar of whoever currently holds the machine; setPlayinguser clears it before loading the
     * new picture.
     */
    private ImageView iv_playinguserimg;
    /**
     * Coin icon next to the price label; GETFREETIMES hides it while free turns remain and shows
     * it when the count is zero.
     */
    private ImageView iv_littewhitecoin;

    private EditText et_talk;
    private Button bt_back;

    /**
     * The gift-list button; on click it opens the share dialog or the invite-code dialog, or first
     * fetches share info when none is loaded yet.
     */
    private Button bt_dolllw;
    /**
     * Points at the "play again" button of the most recent result popup so timeHandler can rewrite
     * its label each second; it stays null until a result popup is first built.
     */
    private Button bt_ok;

    //分享内容
    private static String shareTitle = "在线实景抓娃娃";//title
    /**
     * Summary text used for both the QQ and WeChat invite shares built in setShareDialog.
     */
    private static String shareContext = "帮忙填下邀请码，咱俩都能获得1次免费抓娃娃机会...抓到包邮";//内容
    /**
     * Static, so it survives across instances: filled from BaiYueApp.mAppid the first time it is
     * null and then used to create the Tencent instance; if it stays null, no QQ sharing objects
     * are built.
     */
    private static String appId;

    private Button bt_dollhelp;

    /**
     * True while the start button may send a start request; setPlayinguser clears it when someone
     * else is on the machine and setNooneplay sets it again.
     */
    private boolean playab = true;
    /**
     * True while this user holds the machine; set by PAYFOROK or by a PLAYINGUSER message with
     * wwjst "2", and while it is set NEAVLOADOK leaves the loading overlay alone.
     */
    private boolean imPlaying = false;

    /**
     * Machine number from the intent; it is also the P2P command target, the prefix of ticket
     * order numbers and part of the ticket description.
     */
    private String machine_no;
    /**
     * Price of one game in coins; getIntExtra returns -1 when the extra is absent. Compared with
     * mycoin before paying and shown as "cost/次" when no free turns remain.
     */
    private int doll_cost;
    /**
     * Taken from "rtmp_pull_url", falling back to "http_pull_url" when that is empty.
     */
    private String pull_url;
    /**
     * Host and port of the stream; both are spliced as query parameters into the page loaded by
     * the WebView at the end of onCreate.
     */
    private String client_host;
    private String stream_port;
    /**
     * Doll image key passed to ImageHelper.getDollImg for the picture in the win popup.
     */
    private String doll_img;

    /**
     * Sent as the "pay" field of the type 2 message: usedFreeTimes sets "0" and usedGameCoin sets
     * "1" just before posting PAYFOROK, so the value always matches the payment that just
     * succeeded.
     */
    private String pay = "1";

    /**
     * Background-music mute flag toggled by iv_mds; onResume reapplies it because the player is
     * recreated there with full volume.
     */
    private boolean ismpoff = false;

    /**
     * The result popup currently in use; each new round replaces it, and timeHandler checks
     * isShowing before updating or dismissing it.
     */
    private PopupWindow finalPop;

    /**
     * Used by onKeyDown to raise or lower STREAM_MUSIC when the volume keys are pressed.
     */
    private AudioManager audio;

    /**
     * 拉取实时音视频页面
     */
    private RelativeLayout rl_videolayout;
    /**
     * 聊天文字页面
     */
    private LinearLayout ll_talklayout;
    /**
     * Shows the online count; refChatRoomUser subtracts one whenever the count is above one.
     */
    private TextView tv_user_number;
    /**
     * Container into which setTextTion adds each floating chat line and from which it removes that
     * line when its animation ends.
     */
    private RelativeLayout rl_giftbgl;

    /**
     * Round countdown display, written and hidden only by gameTimeHandler.
     */
    private TextView tv_gametime;

    /**
     * Two mutually exclusive control panels: setNooneplay and setPlayinguser show the spectator
     * panel, imPlaying() shows the playing panel with the direction and pull controls.
     */
    private RelativeLayout rl_otherplaygame;
    private RelativeLayout rl_implaying;
    /**
     * Shows mycoin whenever a SETUSERCOIN message is handled.
     */
    private TextView tv_hascoins;
    /**
     * Quick-phrase buttons; each sends a fixed chat line through sendMsg and hides the soft
     * keyboard.
     */
    private TextView tv_miracle;
    private TextView tv_six;
    private TextView tv_little;
    private TextView tv_low;
    private TextView tv_strong;

    /**
     * Coin balance, written on the getCoinNumber worker thread and read on the main thread to
     * decide between paying and showing the recharge dialog.
     */
    private int mycoin;

    private ImageView iv_paygamecoin;//打开充值页面
    /**
     * Shows either "免费N次" while free turns remain or the coin price per game.
     */
    private TextView tv_gametimes;

    /**
     * Looping background music. Created in onResume and released in onStop, toPayGameCoin and
     * toGoHelp, so it is null between those points until the next onResume.
     */
    private MediaPlayer mediaPlayer;

    //聊天相关
    private ImageView iv_sendmsgv;
    /**
     * Sends the typed chat text to the room; the edit text is not cleared afterwards.
     */
    private Button bt_sendmsg;
    /**
     * Mute toggle for the background music; its background swaps between the on and off drawables.
     */
    private ImageView iv_mds;
    /**
     * Shows "name 正在抓娃娃中" for the current player.
     */
    private TextView tv_playingusername;

    /**
     * WeChat share helper obtained once in onCreate and used by the WeChat button in
     * setShareDialog.
     */
    private WechatShareManager mShareManager;
    /**
     * Profile of the last user tapped in the online list; written by worker threads in
     * getUserAllInfo and addf, read by USERNAMEOK, addFriend and addf.
     */
    private UserAllInfo userAllInfo;

    /**
     * Pull button; onClick sends type 7 only while sendActionAble is true.
     */
    private Button iv_btpull;

    /**
     * 分享相关
     */
    private Tencent mTencent;
    /**
     * Created only when appId is known; doShareToQQ skips sharing when it is null.
     */
    private QQShare qqShare;
    /**
     * Invite code, free-turn count (use_num) and invite_me flag of this user; null until
     * getFreeTimes or getShareInfo returns, and replaced on every refresh.
     */
    private ShareInfoBean shareInfoBean;

    /**
     * Codes for messages handled by MyHandler. Codes 101 to 105 equal the numeric "type" values of
     * incoming chat-room JSON, because the observer reuses the parsed type as msg.what.
     */
    private static final int ADDFREETIMESOK = 10;
    private static final int ADDFREETIMESERRO = 11;

    private static final int INVITEFINAL = 13;
    private static final int USERNAMEOK = 14;
    private static final int GETSHAREINFO = 15;
    private static final int REFRECH = 16;

    /**
     * Posted when the WebView reports 100 percent progress; handled by hiding the loading overlay.
     */
    private static final int AVCHATLOADOK = 20;
    /**
     * Set once the stream page finished loading; AVCHATLOADOK and NEAVLOADOK hide the loading
     * overlay only when it is true.
     */
    private boolean avLoadOk = false;

    /**
     * 状态码
     */
    private static final int SETGCM0 = 0;
    /**
     * Results of NetUtil.processShareInviteCode mapped to toasts in setCodeFinal; 1 means success
     * and closes the code popup, and any value not listed shows nothing.
     */
    private static final int SETGCM3 = -3;
    private static final int SETGCM5 = -5;
    private static final int SETGCM6 = -6;
    /**
     * handler
     */
    private static final int SETUSERCOIN = 1;
    private static final int TALKINFO = 2;
    private static final int GETFREETIMES = 3;
    private static final int PAYFOROK = 4;
    private static final int PAYFORERRO = 5;
    private static final int CHATROOMUSERCHANGE = 6;
    private static final int REFONLINEUSERLIST = 7;
    private static final int LOADINGSTART = 8;
    /**
     * STOPM carries a user_id in its data and opens that user's profile unless it is this user;
     * the handler is also handed to OnLineUserImgGridViewAdapter.
     */
    public static final int STOPM = 9;
    private static final int AOVER = 17;
    private static final int SOMEONECATCHWW = 105;
    private static final int LISTVIEWGONE = 18;
    private static final int NEAVLOADOK = 19;

    private static final int GETGAMEFINAL = 101;
    private static final int NOONEPLAY = 102 ;
    private static final int PLAYFINAL = 103 ;
    private static final int PLAYINGUSER = 104 ;

    /**
     * One scheduler per held direction key, created on press and shut down on release.
     */
    private ScheduledExecutorService scheduledExecutor;
    /**
     * View id of the direction key currently held, or 0 when none is held.
     */
    private int nowViewId;

    private GridView gv_onlineuserimglist;
    /**
     * Shared with the grid adapter: refChatRoomUser clears and refills this same list after the
     * first fetch so the adapter sees the new members.
     */
    private List<String> onLineUserList;
    private OnLineUserImgGridViewAdapter adapter;

    /**
     * Free turns from shareInfoBean.getUse_num, or 0 when the fetch returned null; any positive
     * value makes start and play-again use a free turn instead of coins.
     */
    private int freeTimes = 0;

    /**
     * Account that receives all P2P command messages; set from machine_no in onCreate.
     */
    private String createrId;

    /**
     * Round length in seconds, sent as "time" with the type 2 message and used as the start of the
     * countdown: 25 shows 25 down to 0, and the display hides after about 26 seconds.
     */
    private int time  = 25;

    /**
     * Passed to InputActivity when the full-screen chat input is opened.
     */
    private InputConfig inputConfig = new InputConfig(false,false,false);
    /**
     * Gates the direction ticks and the pull button; set on a successful payment or on PLAYINGUSER
     * with wwjst "2", and cleared when type 7 is sent.
     */
    private boolean sendActionAble = false;

    private CatchWWAdapter catchWWAdapter;
    /**
     * Slide-in banner announcing that someone caught a doll; driven by SOMEONECATCHWW, AOVER and
     * LISTVIEWGONE.
     */
    private ListView lv_catchww;

    /**
     * A separate inflation of the same layout that setContentView uses; every popup in this class
     * is shown with it as the anchor view.
     */
    private View parentView;
    /**
     * Loading dialog created by LOADINGSTART; checkInit dismisses it once the room join succeeded.
     */
    private LoadDialog dialog;
    /**
     * Overlay covering the stream area until the page has loaded.
     */
    private RelativeLayout ll_avloading;

    /**
     * Guards against paying twice when several type 101 messages for this user arrive; set before
     * paying and cleared by PAYFOROK or PAYFORERRO.
     */
    private boolean isPayLK = false;
    /**
     * Set in the join callback; checkInit dismisses the loading dialog only after it is true.
     */
    private boolean joinChatRoomOK = false;

    /**
     * The panel showing the current player and the panel showing the price; setPlayinguser shows
     * the first, setNooneplay shows the second.
     */
    private LinearLayout ll_playinguser;
    private LinearLayout ll_playtimes;

    /**
     * Backing list of the catch banner; built once and then cleared and refilled so the existing
     * adapter can be notified.
     */
    private List<WWJTalkBean> list;

    /**
     * Armed when a result popup opens, so the first of cancel click, dismiss or countdown expiry
     * sends type 0 once. checkGameCoin clears it, so the dismiss that follows "play again" does
     * not cancel.
     */
    private boolean iscancel = false;
    private AVChatOptionalConfig avChatOptionalParam;

    /**
     * 长按方向键时，每150毫秒收到一次消息并向娃娃机发送方向指令
     */
    Handler longTouchHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // The message's what value is the id of the held key, posted by updateAddOrSubtract
            // every 150 ms.
            int viewId = msg.what;
            // Ticks that arrive before payment or after the pull was sent are dropped, because
            // sendActionAble is false then. The left, right, up and down keys send types 5, 6, 3
            // and 4.
            if (sendActionAble) {
                switch (viewId) {
                    case R.id.iv_actionleft:
                        setMsg(createrId, SessionTypeEnum.P2P,"5");
                        break;

                    case R.id.iv_actionright:
                        setMsg(createrId, SessionTypeEnum.P2P,"6");
                        break;

                    case R.id.iv_actionup:
                        setMsg(createrId, SessionTypeEnum.P2P,"3");
                        break;

                    case R.id.iv_actiondown:
                        setMsg(createrId, SessionTypeEnum.P2P,"4");
                        break;

                }
            }
        }

    };


    /**
     * Callbacks for QQ sharing and for Tencent.onActivityResultData; all three are empty, so the
     * share result is not acted on.
     */
    private final IUiListener iUiListener = new IUiListener() {
        @Override
        public void onComplete(Object response) {

        }

        @Override
        public void onError(UiError e) {

        }

        @Override
        public void onCancel() {

        }
    };

    /**
     * Sends {"type": text, "name": user name} as a P2P text message to account. A JSONException is
     * only printed, and the message is still sent with whatever fields were put.
     */
    private void setMsg(String account,SessionTypeEnum sessionType, String text) {
        JSONObject json =new JSONObject();

        try {
            json.put("type", text);
            json.put("name", BaiYueApp.userInfo.getUser_name());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Sending type 7 clears sendActionAble before the message goes out, so direction ticks
        // already queued in longTouchHandler are dropped after the pull.
        if (StringUtil.equalStr("7",text)){
            sendActionAble = false;
        }

        // The second argument to sendMessage is false, marking a first send rather than a resend.
        IMMessage textMessage = MessageBuilder.createTextMessage(account,sessionType,json.toString());

        NIMClient.getService(MsgService.class).sendMessage(textMessage, false);
    }

    /**
     * Like the three-argument form, but it adds "pay" and "time" as strings; in this class it is
     * called only from PAYFOROK with type "2".
     */
    private void setMsg(String account,SessionTypeEnum sessionType, String text, String pay) {
        JSONObject json =new JSONObject();

        try {
            json.put("type", text);
            json.put("name", BaiYueApp.userInfo.getUser_name());
            json.put("pay",pay);
            json.put("time",String.valueOf(time));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        IMMessage textMessage = MessageBuilder.createTextMessage(account,sessionType,json.toString());
        NIMClient.getService(MsgService.class).sendMessage(textMessage, false);
    }

    /**
     * Sends {"text": text, "name": user name} to the chat room. Receivers find no "type" key and
     * handle it as chat (TALKINFO), showing it as a floating line.
     */
    private void sendMsg(String account,String text){
        JSONObject json =new JSONObject();

        try {
            json.put("text", text);
            json.put("name", BaiYueApp.userInfo.getUser_name());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ChatRoomMessage message = ChatRoomMessageBuilder.createChatRoomTextMessage(account, json.toString());
        NIMClient.getService(ChatRoomService.class).sendMessage(message, false);
    }

    /**
     * 监听房间内的消息
     */
    Observer<List<ChatRoomMessage>> incomingChatRoomMsg = new Observer<List<ChatRoomMessage>>() {
        // Called with a batch of chat-room messages; each is turned into a handler message, so all
        // UI work runs on the main thread.
        @Override
        public void onEvent(List<ChatRoomMessage> messages) {
            for (int i = 0; i < messages.size(); ++i) {
                ChatRoomMessage mes = messages.get(i);
                // Membership notifications, the message type whose string form is "notification",
                // only trigger a member refresh; every other message is read as text.
                if (StringUtil.equalStr(String.valueOf(mes.getMsgType()),"notification")){
                    handler.sendEmptyMessage(CHATROOMUSERCHANGE);
                }else {
                    String text = mes.getContent();

                    // Empty content is skipped. Non-JSON text throws JSONException inside the try
                    // and that message is dropped.
                    if (!StringUtil.isEmpty(text)){
                        try {
                            Message msg = new Message();
                            Bundle bundle =new Bundle();
                            String uid = "";
                            String name = "";
                            JSONObject json = new JSONObject(text);

                            // Messages with a "type" key are game events for the switch below;
                            // messages without one are chat lines.
                            if (json.has("type")){
                                int type = Integer.valueOf(json.getString("type"));
                                switch (type) {
                                    // checkInit runs first, so a PLAYINGUSER event can close the
                                    // loading dialog once the join has succeeded. Missing uid or
                                    // name become "", and a missing "wwjst" defaults to "0".
                                    case PLAYINGUSER:
                                        checkInit();
                                        if (json.has("uid")) {
                                            uid = json.getString("uid");
                                        }

                                        if (json.has("name")) {
                                            name = json.getString("name");
                                        }
                                        String wwjst = "0";
                                        if (json.has("wwjst")) {
                                            wwjst = json.getString("wwjst");
                                        }

                                        bundle.putString("user_id", uid);
                                        bundle.putString("name", name);
                                        bundle.putString("wwjst", wwjst);

                                        msg.what = PLAYINGUSER;
                                        msg.setData(bundle);
                                        handler.sendMessage(msg);
                                        break;

                                    // No data is attached; the handler returns the room to idle
                                    // and hides the countdown.
                                    case NOONEPLAY:
                                        msg.what = NOONEPLAY;

                                        handler.sendMessage(msg);
                                        break;

                                    // The uid tells the handler whose turn was granted: this user
                                    // pays, another id is shown as the player, and an empty id
                                    // returns to idle.
                                    case GETGAMEFINAL:
                                        if (json.has("uid")){
                                            uid = json.getString("uid");
                                        }

                                        if (json.has("name")){
                                            name = json.getString("name");
                                        }

                                        bundle.putString("user_id",uid);
                                        bundle.putString("name",name);

                                        msg.what = GETGAMEFINAL;
                                        msg.setData(bundle);
                                        handler.sendMessage(msg);
                                        break;

                                    // The bundle key here is "user_name", not "name", because
                                    // handSOMEONECATCHWW reads that key. While the banner is still
                                    // visible the event is delayed by 4000 ms, the length of one
                                    // banner cycle.
                                    case SOMEONECATCHWW:
                                        if (json.has("uid")){
                                            uid = json.getString("uid");
                                        }
                                        if (json.has("name")){
                                            name = json.getString("name");
                                        }
                                        bundle.putString("user_id",uid);
                                        bundle.putString("user_name",name);

                                        msg.setData(bundle);
                                        msg.what = SOMEONECATCHWW;
                                        if (!lv_catchww.isShown()){
                                            handler.sendMessage(msg);
                                        }else {
                                            handler.sendMessageDelayed(msg,4000);
                                        }

                                        break;

                                    // Only processed when uid is this user. A missing "uid" or
                                    // "num" makes getString throw and the event is dropped. name
                                    // stays "" because it is not read for this type.
                                    case PLAYFINAL:
                                        uid = json.getString("uid");
                                        if (StringUtil.equalStr(BaiYueApp.userInfo.getUser_id(),uid)) {
                                            // -100 makes gameTimeHandler drop its pending ticks
                                            // and hide the countdown before the result popup
                                            // appears.
                                            gameTimeHandler.sendEmptyMessage(-100);

                                            String num = json.getString("num");
                                            bundle.putString("user_id", uid);
                                            bundle.putString("num",num);
                                            bundle.putString("name",name);
                                            msg.what = PLAYFINAL;
                                            msg.setData(bundle);
                                            handler.sendMessage(msg);
                                        }
                                        break;
                                }
                            }else {
                                // The whole raw JSON text is forwarded; TALKINFO parses it again
                                // to read "name" and "text".
                                bundle.putString("text",text);
                                bundle.putString("user_id",mes.getFromAccount());

                                msg.what = TALKINFO;
                                msg.setData(bundle);
                                handler.sendMessage(msg);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    };

    /**
     * msg.what is the number of seconds left. Each tick shows it and schedules what-1 one second
     * later, and a negative value hides the display and clears pending ticks. Example: 3 shows 3,
     * 2, 1, 0, then -1 hides it after 4 seconds.
     */
    Handler gameTimeHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // -100 first clears pending ticks and then falls into the negative branch below, which
            // hides the display.
            if (msg.what == -100){
                try {
                    gameTimeHandler.removeCallbacksAndMessages(null);
                }catch (Exception e){
                }
            }

            // Zero is still displayed; only the following tick, -1, hides it.
            if (msg.what>=0){
                if (!tv_gametime.isShown()){
                    tv_gametime.setVisibility(View.VISIBLE);
                }
                tv_gametime.setText(""+msg.what);
                int t = msg.what -1;
                gameTimeHandler.sendEmptyMessageDelayed(t,1000);
            }else {
                tv_gametime.setVisibility(View.GONE);
                try {
                    gameTimeHandler.removeCallbacksAndMessages(null);
                }catch (Exception e){
                }
            }
        }
    };

    /**
     * Same one-second countdown as gameTimeHandler, but written on the result popup's button as
     * "再来一局（n）". Started at 10, it shows 10 down to 0 and acts at -1, eleven seconds after the
     * popup opened.
     */
    Handler timeHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if (msg.what>=0){
                // While bt_ok is null the chain stops, because the next tick is scheduled only
                // inside this check.
                if (bt_ok != null){
                    String text = "再来一局（"+msg.what+"）";
                    bt_ok.setText(text);

                    // update() makes the popup lay out again after the label changed.
                    if (finalPop != null&&finalPop.isShowing()){
                        finalPop.update();
                    }
                    // Ticks keep running after the popup was closed by hand, but the final step
                    // below acts only if a popup is still showing.
                    int t = msg.what -1;
                    timeHandler.sendEmptyMessageDelayed(t,1000);
                }
            }else {
                // On expiry, cancelGame sends type 0 if still armed before the popup is dismissed,
                // so the onDismiss call that follows finds iscancel cleared and sends nothing
                // more.
                if (finalPop != null&&finalPop.isShowing()){
                    cancelGame();
                    setNooneplay();
                    finalPop.dismiss();
                }
            }
        }
    };

    /**
     * Returns the screen to idle: clears the playing flags, shows the spectator panel and price,
     * re-enables the start button background, and after one second asks NEAVLOADOK to hide the
     * loading overlay if the page has loaded.
     */
    private void setNooneplay() {
        imPlaying = false;
        playab = true;
        handler.sendEmptyMessageDelayed(NEAVLOADOK,1000);

        rl_otherplaygame.setVisibility(View.VISIBLE);
        rl_implaying.setVisibility(View.GONE);
        rl_btbegengame.setBackgroundResource(R.drawable.ll_btbegengameon);

        ll_playinguser.setVisibility(View.INVISIBLE);
        ll_playtimes.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the full-screen "missed" popup; content is the current coin count as text. Cancel,
     * dismiss by outside touch or back, or countdown expiry all end in cancelGame, while "play
     * again" goes through checkGameCoin.
     */
    private void setGameFinalNoDialog(String title, String content) {
        iscancel = true;

        // A new PopupWindow is built for each result and replaces finalPop, so timeHandler always
        // refers to the latest one.
        finalPop = new PopupWindow(this);
        View view = getLayoutInflater()
                .inflate(R.layout.dialog_gamefinalno, null);
        int w = LinearLayout.LayoutParams.MATCH_PARENT;
        int h = LinearLayout.LayoutParams.MATCH_PARENT;
        finalPop.setWidth(w);
        finalPop.setHeight(h);

        // 设置弹出窗体的背景
        finalPop.setBackgroundDrawable(new BitmapDrawable());
        // 设置弹出窗体可点击
        finalPop.setFocusable(true);
        // Focusable and outside-touchable with a background set, so a touch outside or the back
        // key dismisses it and reaches onDismiss.
        finalPop.setOutsideTouchable(true);

        finalPop.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                cancelGame();
            }
        });

        // 设置弹出窗体的布局
        finalPop.setContentView(view);

        TextView tv_dialogtitle = (TextView) view
                .findViewById(R.id.tv_dialogtitle);
        TextView tv_dialogcontent = (TextView) view
                .findViewById(R.id.tv_dialogcontent);

        Button bt_cancel = (Button) view.findViewById(R.id.bt_cancel);
        // Stored in the field, not a local variable, so timeHandler writes the countdown onto this
        // popup's button.
        bt_ok = (Button) view.findViewById(R.id.bt_ok);

        tv_dialogtitle.setText(title);
        tv_dialogcontent.setText(content);

        bt_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                cancelGame();
                finalPop.dismiss();
            }
        });

        bt_ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // checkGameCoin clears iscancel before the dismiss below, so this dismiss does not
                // send a cancel.
                checkGameCoin();
                finalPop.dismiss();
            }
        });

        finalPop.showAtLocation(parentView, Gravity.CENTER, 0, 0);
        // Pending ticks from an earlier popup are removed before restarting at 10, so two
        // countdowns never run at once.
        timeHandler.removeCallbacksAndMessages(null);
        timeHandler.sendEmptyMessage(10);
    }

    /**
     * Same flow as setGameFinalNoDialog, but it uses the win layout and also loads the doll
     * picture from doll_img.
     */
    private void setGameFinalHasDialog(String title, String content) {
        iscancel = true;

        finalPop = new PopupWindow(this);
        View view = getLayoutInflater()
                .inflate(R.layout.dialog_gamefinalhas, null);
        int w = LinearLayout.LayoutParams.MATCH_PARENT;
        int h = LinearLayout.LayoutParams.MATCH_PARENT;
        finalPop.setWidth(w);
        finalPop.setHeight(h);

        // 设置弹出窗体的背景
        finalPop.setBackgroundDrawable(new BitmapDrawable());
        // 设置弹出窗体可点击
        finalPop.setFocusable(true);
        finalPop.setOutsideTouchable(true);
        finalPop.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                cancelGame();
            }
        });

        // 设置弹出窗体的布局
        finalPop.setContentView(view);

        TextView tv_dialogtitle = (TextView) view
                .findViewById(R.id.tv_dialogtitle);
        TextView tv_dialogcontent = (TextView) view
                .findViewById(R.id.tv_dialogcontent);

        ImageView iv_wwimg = (ImageView) view.findViewById(R.id.iv_wwimg);

        ImageHelper helper = new ImageHelper(this, 0, 1, true);
        String url = ImageHelper.getDollImg(doll_img);
        helper.display(iv_wwimg, url);
        Button bt_cancel = (Button) view.findViewById(R.id.bt_cancel);
        // As in the "missed" popup, the field is reassigned so the countdown labels this button.
        bt_ok = (Button) view.findViewById(R.id.bt_ok);

        tv_dialogtitle.setText(title);
        tv_dialogcontent.setText(content);

        bt_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                cancelGame();
                finalPop.dismiss();
            }
        });

        bt_ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                checkGameCoin();
                finalPop.dismiss();
            }
        });

        finalPop.showAtLocation(parentView, Gravity.CENTER, 0, 0);
        timeHandler.removeCallbacksAndMessages(null);
        timeHandler.sendEmptyMessage(10);
    }

    /**
     * Sends type 0 and returns to idle only when armed by a result popup or by checkGameCoin, and
     * disarms first, so repeated calls from click, dismiss and expiry send the message once.
     */
    private void cancelGame() {
        if (iscancel){
            iscancel = false;
            setNooneplay();
            setMsg(createrId,SessionTypeEnum.P2P,"0");
        }
    }

    /**
     * Play-again path. A free turn is preferred, then coins; otherwise the game is cancelled and
     * the recharge dialog opens. Unlike the start button, which sends type 1 and waits for type
     * 101, this pays at once. Example: freeTimes 0, mycoin 8, doll_cost 10 sends type 0 and shows
     * the recharge dialog.
     */
    private void checkGameCoin() {
        iscancel = false;

        if (freeTimes > 0) {
            usedFreeTimes();
        } else {
            if (mycoin >= doll_cost) {
                usedGameCoin();
            } else {
                // Re-armed only so that cancelGame, which checks the flag, will send type 0 and
                // reset the screen.
                iscancel = true;
                cancelGame();
                setPayDialog("嘎么豆不足", "是否充值，获取嘎么豆后再试？", "去充值");
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views are looked up from this content view; parentView below is a separate inflation
        // used only as the popup anchor.
        setContentView(R.layout.activity_vchatroom);

        parentView = getLayoutInflater().inflate(
                R.layout.activity_vchatroom, null);

        wv_gamewebview  = (WebView)findViewById(R.id.master_video_layout);
        iv_actionleft = (ImageView) findViewById(R.id.iv_actionleft);
        iv_actionright = (ImageView) findViewById(R.id.iv_actionright);
        iv_actionup = (ImageView) findViewById(R.id.iv_actionup);
        iv_actiondown = (ImageView) findViewById(R.id.iv_actiondown);

        iv_playinguserimg = (ImageView) findViewById(R.id.iv_playinguserimg);
        iv_littewhitecoin = (ImageView) findViewById(R.id.iv_littewhitecoin);

        rl_videolayout = (RelativeLayout) findViewById(R.id.rl_videolayout);

        lv_catchww = (ListView) findViewById(R.id.lv_catchww);
        iv_sendmsgv = (ImageView) findViewById(R.id.iv_sendmsgv);

        tv_gametime = (TextView) findViewById(R.id.tv_gametime);

        ll_avloading = (RelativeLayout) findViewById(R.id.ll_avloading);

        // All room parameters come from the launching intent; doll_cost defaults to -1 when
        // missing.
        chatroomId = getIntent().getStringExtra("chat_room");
        doll_cost = getIntent().getIntExtra("doll_cost",-1);
        machine_no = getIntent().getStringExtra("machine_no");
        pull_url = getIntent().getStringExtra("rtmp_pull_url");
        client_host = getIntent().getStringExtra("client_host");
        stream_port= getIntent().getStringExtra("stream_port");
        
        
        // The RTMP address is preferred; the HTTP address is used only when the RTMP extra is
        // empty or missing.
        if (StringUtil.isEmpty(pull_url)){
            pull_url = getIntent().getStringExtra("http_pull_url");
        }

        doll_img = getIntent().getStringExtra("doll_img");
        // Commands go to the account named by the machine number.
        createrId = machine_no;

        audio = (AudioManager)getSystemService(AUDIO_SERVICE);

        isPayLK = false;

        playab = true;
        imPlaying = false;

        joinChatRoomOK = false;

        // The observer is registered before entering the room, so events that follow the join
        // reach incomingChatRoomMsg.
        NIMClient.getService(ChatRoomServiceObserver.class)
                .observeReceiveMessage(incomingChatRoomMsg, true);

        joinChatRoom();

        bt_sendmsg = (Button) findViewById(R.id.bt_sendmsg);
        iv_btpull = (Button) findViewById(R.id.bt_pull);

        gv_onlineuserimglist = (GridView) findViewById(R.id.gv_onlineuserimglist);
        iv_mds = (ImageView) findViewById(R.id.iv_mds);

        tv_user_number = (TextView) findViewById(R.id.tv_user_number);

        iv_paygamecoin = (ImageView) findViewById(R.id.iv_paygamecoin);

        et_talk = (EditText) findViewById(R.id.et_talk);
        bt_back = (Button) findViewById(R.id.bt_back);
        bt_dolllw = (Button) findViewById(R.id.bt_dolllw);
        bt_dollhelp = (Button) findViewById(R.id.bt_dollhelp);

        ll_playtimes = (LinearLayout) findViewById(R.id.ll_playtimes);

        ll_talklayout = (LinearLayout) findViewById(R.id.ll_talklayout);
        rl_giftbgl = (RelativeLayout) findViewById(R.id.rl_giftbgl);

        ll_playinguser = (LinearLayout) findViewById(R.id.ll_playinguser);

        rl_implaying = (RelativeLayout) findViewById(R.id.rl_implaying);
        rl_otherplaygame = (RelativeLayout) findViewById(R.id.rl_otherplaygame);

        tv_hascoins = (TextView) findViewById(R.id.tv_hascoins);
        tv_miracle = (TextView) findViewById(R.id.tv_miracle);

        tv_playingusername = (TextView) findViewById(R.id.tv_playingusername);

        rl_btbegengame = (RelativeLayout) findViewById(R.id.rl_btbegengame);
        tv_six = (TextView) findViewById(R.id.tv_six);
        tv_little = (TextView) findViewById(R.id.tv_little);
        tv_low = (TextView) findViewById(R.id.tv_low);
        tv_strong = (TextView) findViewById(R.id.tv_strong);

        tv_gametimes = (TextView) findViewById(R.id.tv_gametimes);

        // Direction keys use a touch listener rather than a click listener so that holding a key
        // repeats the command until release.
        iv_actionleft.setOnTouchListener(ontouch);
        iv_actionright.setOnTouchListener(ontouch);
        iv_actionup.setOnTouchListener(ontouch);
        iv_actiondown.setOnTouchListener(ontouch);

        bt_sendmsg.setOnClickListener(this);
        iv_btpull.setOnClickListener(this);
        iv_sendmsgv.setOnClickListener(this);
        iv_paygamecoin.setOnClickListener(this);
        bt_back.setOnClickListener(this);
        bt_dolllw.setOnClickListener(this);
        bt_dollhelp.setOnClickListener(this);
        tv_miracle.setOnClickListener(this);
        tv_six.setOnClickListener(this);
        tv_little.setOnClickListener(this);
        tv_low.setOnClickListener(this);
        iv_mds.setOnClickListener(this);
        iv_mds.setBackgroundResource(R.drawable.iv_mediaplayeron);

        tv_strong.setOnClickListener(this);
        rl_btbegengame.setOnClickListener(this);

        // The screen starts in the spectator layout until a chat-room event says otherwise.
        rl_otherplaygame.setVisibility(View.VISIBLE);
        //nim
        avChatOptionalParam = new AVChatOptionalConfig();
        // The AV chat config is set to the audience role with video rotation off.
        avChatOptionalParam.enableAudienceRole(true);
        avChatOptionalParam.enableVideoRotate(false);

        mShareManager = WechatShareManager.getInstance(getApplicationContext());


        // appId is static, so after the first activity fills it, later instances reuse it even if
        // BaiYueApp.mAppid changes.
        if (appId == null){
            appId = BaiYueApp.mAppid;
        }

        // qqShare is null for a new instance, so the Tencent instance and QQShare are created once
        // per activity when appId is known.
        if (appId != null&&qqShare == null){
            mTencent = Tencent.createInstance(appId, getApplicationContext());
            qqShare = new QQShare(this, mTencent.getQQToken());
        }

        mShareType = getIntent().getIntExtra(KEY_SHARE_TYPE, SHARE_CLIENT);

        // Initial price label; GETFREETIMES later replaces it with the free-turn count when there
        // are free turns.
        tv_gametimes.setText(doll_cost+"/次");

        /**
         * web view 设置
         */
        wv_gamewebview.getSettings().setSupportZoom(true);
        wv_gamewebview.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
        wv_gamewebview.getSettings().setBuiltInZoomControls(true);
        wv_gamewebview.getSettings().setJavaScriptEnabled(true);
        wv_gamewebview.getSettings().setDomStorageEnabled(true);
        wv_gamewebview.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        // Mixed content is allowed only on Android M and later, where this call is made.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            wv_gamewebview.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        wv_gamewebview.setVerticalScrollBarEnabled(false);
        wv_gamewebview.requestFocusFromTouch();
        // Setting a WebViewClient keeps page navigation inside this WebView; the overrides only
        // call super.
        wv_gamewebview.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }
        });
        // The progress callback is the only signal that the stream page is ready; at 100 it sets
        // avLoadOk before posting AVCHATLOADOK, which checks that flag.
        wv_gamewebview.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {

                if (newProgress == 100){
                    avLoadOk= true;
                    handler.sendEmptyMessage(AVCHATLOADOK);
                }
                super.onProgressChanged(view, newProgress);
            }
        });

        // A second block of settings on the same WebSettings object, adding database and app
        // cache, file access, GBK default text encoding and a wide viewport.
        WebSettings setting = wv_gamewebview.getSettings();
        setting.setJavaScriptEnabled(true);
        setting.setDomStorageEnabled(true);
        setting.setDatabaseEnabled(true);
        setting.setAppCacheEnabled(true);
        setting.setAllowFileAccess(true);
        setting.setDefaultTextEncodingName("GBK");
        setting.setUseWideViewPort(true);
        setting.setLoadWithOverviewMode(true);
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        wv_gamewebview.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        // The stream page receives the machine's host and port as query parameters.
        wv_gamewebview.loadUrl("https://stream.example/gmPush.html?host="+client_host+"&port="+stream_port);

        // The loading dialog is shown through the handler; checkInit closes it once the room join
        // has succeeded.
        handler.sendEmptyMessage(LOADINGSTART);

        // Sizes the stream area after all views are found, because setLayout changes their layout
        // params.
        setLayout();
    }

    /**
     * Mutes by setting the player volume to zero rather than stopping, so unmuting resumes at
     * once; it needs mediaPlayer to be non-null.
     */
    public void CloseVolume() {
        mediaPlayer.setVolume(0f, 0f);
    }

    /**
     * Moves playback to the system stream and restores full volume.
     */
    public void OpenVolume() {
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_SYSTEM);
        mediaPlayer.setVolume(1f, 1f);
    }

    /**
     * Shows the stream page; found by the id master_video_layout in onCreate.
     */
    private WebView wv_gamewebview;
    /**
     * Start button; its background switches between the on and off drawables as the machine
     * becomes free or taken.
     */
    private RelativeLayout rl_btbegengame;

    /**
     * 按下方向键时开始连续发送指令，抬起或取消时停止
     */
    View.OnTouchListener ontouch = new View.OnTouchListener() {
        // Returning true consumes ACTION_DOWN, so this view keeps receiving the UP and CANCEL
        // events that stop the repeat.
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    updateAddOrSubtract(v.getId());
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    stopAddOrSubtract();
                    break;
            }
            return true;
        }
    };


    /**
     * 长按不放时，每150毫秒通知主线程发送一次方向指令
     *
     * @param viewId 被按下的方向键
     */
    private void updateAddOrSubtract(final int viewId) {

        // A press on a different key while one is held is ignored, because nowViewId still holds
        // the first key's id until release.
        if (nowViewId == 0 || nowViewId == viewId) {
            nowViewId = viewId;
            final int vid = viewId;
            // Each press gets its own single-thread scheduler. The first tick fires at once and
            // later ones 150 ms apart: holding for 500 ms posts four ticks, at 0, 150, 300 and 450
            // ms.
            scheduledExecutor = Executors.newSingleThreadScheduledExecutor();
            scheduledExecutor.scheduleWithFixedDelay(new Runnable() {
                @Override
                public void run() {
                    Message msg = new Message();
                    msg.what = vid;
                    // The scheduler thread only posts the view id, so the message is built and
                    // sent on the main thread by longTouchHandler.
                    longTouchHandler.sendMessage(msg);
                }
            }, 0,
                    150, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * 停止长按发送指令的线程
     */
    private void stopAddOrSubtract() {

        // Reset before shutting down so the next press on any key is accepted. shutdownNow stops
        // future ticks, but ticks already posted to longTouchHandler are still handled.
        nowViewId = 0;
        if (scheduledExecutor != null) {
            scheduledExecutor.shutdownNow();
            scheduledExecutor = null;
        }
    }

    /**
     * Gives the stream container, loading overlay and WebView the same height, 74 percent of the
     * screen height rounded up, so the overlay covers the stream exactly. Example: 1920 px gives
     * 1920 / 10 * 7.4 = 1420.8, so 1421.
     */
    private void setLayout(){
        DisplayMetrics dm = getResources().getDisplayMetrics();
        int height = dm.heightPixels;

        //播放控制layout
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rl_videolayout
                .getLayoutParams();

        params.height = (int) Math.ceil(height / 10.00 *7.4);//系数根据需求设置
        rl_videolayout.setLayoutParams(params);

        ViewGroup.LayoutParams param1 = ll_avloading.getLayoutParams();
        param1.height = (int) Math.ceil(height / 10.00 *7.4);
        ll_avloading.setLayoutParams(param1);

        ViewGroup.LayoutParams param = wv_gamewebview.getLayoutParams();
        param.height = (int) Math.ceil(height / 10.00 *7.4);
        wv_gamewebview.setLayoutParams(param);
    }

    /**
     * Intent key read in onCreate into mShareType; SHARE_CLIENT is the default.
     */
    public static final String KEY_SHARE_TYPE = "key_share_type";
    public static final int SHARE_CLIENT = 1;

    private int mShareType = SHARE_CLIENT;

    /**
     * Dismisses the loading dialog only after the join succeeded and only if it is showing. A
     * dialog that appears after the join stays until the next call from PLAYINGUSER, AVCHATLOADOK
     * or NEAVLOADOK.
     */
    private void checkInit(){
        if (joinChatRoomOK &&dialog != null&&dialog.isShowing()){
            dialog.dismiss();
            dialog = null;
        }
    }

    /**
     * Enters the chat room asynchronously. On success the machine account gets type 8 and the
     * member list is refreshed; on failure or exception the user sees a toast and the activity
     * finishes.
     */
    private void joinChatRoom() {
        EnterChatRoomData data = new EnterChatRoomData(chatroomId);

        NIMClient.getService(ChatRoomService.class)
                .enterChatRoomEx(data, 3)
                .setCallback(
                        new RequestCallback<EnterChatRoomResultData>() {
                            @Override
                            public void onSuccess(
                                    EnterChatRoomResultData result) {
                                // The machine account is told about the join before the flag is
                                // set and the loading dialog is checked.
                                setMsg(createrId,SessionTypeEnum.P2P,"8");

                                joinChatRoomOK = true;
                                checkInit();

                                handler.sendEmptyMessage(CHATROOMUSERCHANGE);
                            }

                            @Override
                            public void onFailed(int code) {

                                Toast.makeText(MuppetGameActivity.this,
                                        "加载娃娃机信息失败请重试" + code,
                                        Toast.LENGTH_SHORT).show();
                                finish();
                            }

                            @Override
                            public void onException(Throwable exception) {
                                Toast.makeText(MuppetGameActivity.this,
                                        "加载娃娃机信息失败请重试onException",
                                        Toast.LENGTH_SHORT).show();
                                finish();
                            }
                        });
    }

    /**
     * Builds three rows with the catcher in the middle and empty rows at each end. The banner
     * starts at row 2, scrolls to row 1 to show the catcher, and AOVER later scrolls to row 0, so
     * the text slides through and out.
     */
    private List<WWJTalkBean> initCatchWWList(String user_id,String user_name){
        List<WWJTalkBean> talkList = new ArrayList<>();
        for (int i =0;i<3;i++){
            WWJTalkBean wwjTalkBean = new WWJTalkBean();

            if (i==1){
                wwjTalkBean.setUser_id(user_id);
                wwjTalkBean.setUser_name(user_name);
                wwjTalkBean.setContent("抓到了娃娃");
            }
            talkList.add(wwjTalkBean);
        }

        return talkList;
    }

    /**
     * Fetches the balance on a worker thread, stores it in mycoin, then posts SETUSERCOIN. The
     * handler shows the field, not the "coin" value in the bundle.
     */
    private void getCoinNumber() {
        Thread t = new Thread(new Runnable() {

            @Override
            public void run() {
                String coin = NetUtil.getUserCoin(BaiYueApp.userInfo.getUser_id(),
                        BaiYueApp.userInfo.getUser_name());
                // mycoin is written before the message is posted, so the handler already sees the
                // new value.
                mycoin = Integer.valueOf(coin);

                Message msg = new Message();

                Bundle bundle = new Bundle();
                bundle.putString("coin", coin);
                msg.setData(bundle);
                msg.what = 1;

                handler.sendMessage(msg);
            }
        });

        t.start();
    }

    /**
     * When the banner is hidden it fills, shows and animates it. One cycle lasts 4000 ms: show and
     * scroll to the catcher, AOVER after 3000 ms, then LISTVIEWGONE 1000 ms later. While a banner
     * is showing, the event is retried 4000 ms later.
     */
    private void handSOMEONECATCHWW(Message msg, MuppetGameActivity activity) {
        if (!lv_catchww.isShown()){
            if (list == null){
                // The first event creates the list and adapter; later events refill the same list
                // and notify the adapter.
                list = initCatchWWList(msg.getData().getString("user_id"),msg.getData().getString("user_name"));
                catchWWAdapter = new CatchWWAdapter(activity,list);
                lv_catchww.setAdapter(catchWWAdapter);
            }else {
                list.clear();
                list.addAll(initCatchWWList(msg.getData().getString("user_id"),msg.getData().getString("user_name")));
                catchWWAdapter.notifyDataSetChanged();
            }
            lv_catchww.setSelection(2);

            lv_catchww.setVisibility(View.VISIBLE);

            // Posted so the smooth scroll runs after the list has laid out the new rows.
            lv_catchww.post(new Runnable() {
                @Override
                public void run() {
                    lv_catchww.smoothScrollToPosition(1);
                }
            });

            handler.sendEmptyMessageDelayed(AOVER,3000);
        }else {
            // A copy is sent because a Message that is being handled cannot be sent again.
            Message message = new Message();
            message.setData(msg.getData());
            message.what = msg.what;

            handler.sendMessageDelayed(message,4000);
        }
    }

    /**
     * Scrolls the banner to the empty first row and hides it one second later.
     */
    private void handAOVER() {
        lv_catchww.post(new Runnable() {
            @Override
            public void run() {
                lv_catchww.smoothScrollToPosition(0);
            }
        });

        handler.sendEmptyMessageDelayed(LISTVIEWGONE,1000);
    }

    /**
     * Runs after a successful friend add. It sends a "friend added" chat message to that user,
     * refreshes the stored profile on a worker thread and shows a toast. Nothing happens when no
     * profile is loaded.
     */
    private void addf() {
        if (userAllInfo != null) {
            // User names arrive URL-encoded and are decoded before display or sending.
            String name = URLDecoder.decode(userAllInfo.getUser_name());
            TalkService.sendMsg("我已经加你为好友了", name,
                    userAllInfo.getUser_id());
            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {
                    userAllInfo = NetUtil.getUserInfo(BaiYueApp.userInfo.getUser_id(), userAllInfo.getUser_id());
                }
            });

            t.start();

            Toast.makeText(this, "添加好友成功", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Loads the tapped user's profile on a worker thread into userAllInfo, then posts USERNAMEOK
     * to open the matching profile dialog.
     */
    private void getUserAllInfo(final String user_id){
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                userAllInfo = NetUtil.getUserInfo(BaiYueApp.userInfo.getUser_id(),user_id);
                handler.sendEmptyMessage(USERNAMEOK);
            }
        });
        t.start();
    }

    /**
     * Maps the invite-code result to a toast; only success, 1, closes the code popup. Both 0 and
     * -3 show the "code not found" text.
     */
    private void setCodeFinal(int st){
        switch (st){
            case SETGCM0:
                Toast.makeText(this,"邀请码不存在",Toast.LENGTH_SHORT).show();
                break;
            case SETGCM3:
                Toast.makeText(this,"邀请码不存在",Toast.LENGTH_SHORT).show();
                break;

            case SETGCM5:
                Toast.makeText(this,"不能填本人的邀请码",Toast.LENGTH_SHORT).show();
                break;

            case SETGCM6:
                Toast.makeText(this,"邀请人已填写过",Toast.LENGTH_SHORT).show();
                break;

            case 1:
                Toast.makeText(this,"恭喜您和您的好友都获得1次免费机会",Toast.LENGTH_SHORT).show();
                try {
                    if (popCode != null){
                        popCode.dismiss();
                    }
                }catch (Exception e){

                }

                break;
        }
    }

    /**
     * The current invite-code popup; closed by setCodeFinal on success and in onDestroy.
     */
    private PopupWindow popCode;

    /**
     * Runs two independent requests: room info for the watcher count and guest members for the
     * avatar grid. A failed request changes nothing on screen.
     */
    private void refChatRoomUser() {
        NIMClient.getService(ChatRoomService.class)
                .fetchRoomInfo(chatroomId).setCallback(new RequestCallback<ChatRoomInfo>() {
            @Override
            public void onSuccess(ChatRoomInfo param) {//这里用于处理获取到的房间信息
                // A count above one is reduced by one: 5 online shows "4人围观", while 1 online stays
                // "1人围观".
                int count = param.getOnlineUserCount();

                if (count > 1){
                    count = count - 1;
                }
                tv_user_number.setText(count+"人围观");
            }

            @Override
            public void onFailed(int code) {
            }

            @Override
            public void onException(Throwable exception) {

            }
        });


        NIMClient.getService(ChatRoomService.class).fetchRoomMembers(chatroomId, MemberQueryType.GUEST, 0, 11)
                .setCallback(new RequestCallback<List<ChatRoomMember>>() {
                    @Override
                    public void onSuccess(List<ChatRoomMember> param) {//这里用于处理拿到的房间成员信息
                       List<String> list = new ArrayList<>();
                       for (int i=0;i<param.size();i++){
                           list.add(param.get(i).getAccount());
                       }

                        // After the first fetch the same list object is refilled, because the grid
                        // adapter was built with this reference.
                        if (onLineUserList == null) {
                            onLineUserList = list;
                        } else {
                            onLineUserList.clear();
                            onLineUserList.addAll(list);
                        }

                        handler.sendEmptyMessage(REFONLINEUSERLIST); //这里给主线程，发一个消息，更新房间成员列表
                    }

                    @Override
                    public void onFailed(int code) {
                    }
                    @Override
                    public void onException(Throwable exception) {

                    }
                });
    }

    /**
     * Spends one free turn on a worker thread. Success sets pay to "0" before posting PAYFOROK,
     * failure posts PAYFORERRO, and in both cases the free-turn count is refreshed afterwards.
     */
    private void usedFreeTimes() {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                if (NetUtil.useShareNum(BaiYueApp.userInfo.getUser_id())){
                    pay = "0";
                    //成功
                    handler.sendEmptyMessage(PAYFOROK);
                }else {
                    //失败
                    handler.sendEmptyMessage(PAYFORERRO);
                }

                getFreeTimes();
            }
        });
        t.start();
    }

    private void usedGameCoin() {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                // The order number joins machine number, user id and time without separators:
                // machine "A1", user "7" and time "100" give "A17100".
                String order_no = machine_no+BaiYueApp.userInfo.getUser_id()+
                        BaiYueApp.getUnixTime();

                // The ticket price is sent as the doll_cost string, and pay is set to "1" before
                // PAYFOROK reads it.
                if (NetUtil.buyDollTicket(BaiYueApp.userInfo.getUser_id(),machine_no,
                            order_no,doll_cost+"",machine_no+"娃娃机门票")){
                    //成功
                    pay = "1";
                    handler.sendEmptyMessage(PAYFOROK);
                }else {
                    //失败
                    handler.sendEmptyMessage(PAYFORERRO);
                }

                getFreeTimes();
            }
        });
        t.start();
    }

    /**
     * Same fetch as getFreeTimes, but it posts GETSHAREINFO, which then opens the share or
     * invite-code dialog.
     */
    private void getShareInfo(){
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                shareInfoBean = NetUtil.getUserShareInfo(BaiYueApp.userInfo.getUser_id());

                if (shareInfoBean == null) {
                    freeTimes = 0;
                }else {
                    freeTimes = shareInfoBean.getUse_num();
                }
                handler.sendEmptyMessage(GETSHAREINFO);
            }
        });
        t.start();
    }

    /**
     * Refreshes shareInfoBean and freeTimes on a worker thread; a null result means zero free
     * turns. GETFREETIMES then updates the price label.
     */
    private void getFreeTimes() {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                shareInfoBean = NetUtil.getUserShareInfo(BaiYueApp.userInfo.getUser_id());

                if (shareInfoBean == null) {
                    freeTimes = 0;
                }else {
                    freeTimes = shareInfoBean.getUse_num();
                }
                handler.sendEmptyMessage(GETFREETIMES);
            }
        });
        t.start();
    }

    /**
     * Switches to the playing panel and hides the chat input; the flags are set by the callers.
     */
    private void imPlaying(){
        rl_otherplaygame.setVisibility(View.GONE);
        rl_implaying.setVisibility(View.VISIBLE);
        ll_talklayout.setVisibility(View.GONE);
    }

    /**
     * Shows another user on the machine: disables start, shows their avatar and name, and hides
     * the price panel.
     */
    private void setPlayinguser(String user_id, String name){
        imPlaying = false;
        handler.sendEmptyMessageDelayed(NEAVLOADOK,1000);

        rl_otherplaygame.setVisibility(View.VISIBLE);
        rl_implaying.setVisibility(View.GONE);

        playab = false;
        rl_btbegengame.setBackgroundResource(R.drawable.ll_btbegengameoff);
        ll_playinguser.setVisibility(View.VISIBLE);
        ll_playtimes.setVisibility(View.GONE);

        // The old avatar is cleared before the new one loads, so a previous player's face does not
        // stay visible.
        iv_playinguserimg.setImageResource(0);

        ImageHelper helper = new ImageHelper(this, 90, 0);
        String url = ImageHelper.getUserHeadImageUrlByUserId(user_id);
        helper.display(iv_playinguserimg, url);

        tv_playingusername.setText(name+" 正在抓娃娃中");
    }

    /**
     * Runs on every return to the screen, for example after the recharge page, so coins and free
     * turns are refreshed and the music restarts.
     */
    @Override
    protected void onResume() {
        getCoinNumber();

        getFreeTimes();
        setShareUrl(12);

        // The share-success flag is only reset here; nothing else is done with it.
        if (BaiYueApp.isShareOk) {
            BaiYueApp.isShareOk = false;
        }

        if (mediaPlayer != null) {
            if (!mediaPlayer.isPlaying()){
                // A player that exists but is not playing is reset and replaced by a new looping
                // one.
                mediaPlayer.reset();

                mediaPlayer = MediaPlayer.create(this, R.raw.game);
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mediaPlayer.setLooping(true);

                mediaPlayer.start();
            }
        } else {
            mediaPlayer = MediaPlayer.create(this, R.raw.game);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setLooping(true);

            mediaPlayer.start();
        }

        // The new player starts at full volume, so a saved mute is applied again.
        if (ismpoff) {
            CloseVolume();
        }

        super.onResume();
    }

    @Override
    protected void onStop() {

        // Any exception is swallowed, which covers the case where the player was already released
        // and set to null when the recharge or help page opened.
        try {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        } catch (Exception e) {

        }
        super.onStop();

    }

    @Override
    protected void onDestroy() {
        // Leaves the room and unregisters the observer before clearing the handlers, so no new
        // events are queued afterwards.
        NIMClient.getService(ChatRoomService.class).exitChatRoom(
                chatroomId);

        NIMClient.getService(ChatRoomServiceObserver.class)
                .observeReceiveMessage(incomingChatRoomMsg, false);

        // Pending delayed messages, such as the 4000 ms banner retries and the countdown ticks,
        // are removed so none run after destruction.
        handler.removeCallbacksAndMessages(null);
        timeHandler.removeCallbacksAndMessages(null);
        gameTimeHandler.removeCallbacksAndMessages(null);
        longTouchHandler.removeCallbacksAndMessages(null);

        try {
            gv_onlineuserimglist=null;
            if (dialog != null){
                dialog = null;
            }
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
            if (popCode != null){
                popCode.dismiss();
                popCode = null;
            }
        } catch (Exception e) {

        }

        super.onDestroy();
    }

    /**
     * Asks before leaving, because quitting ends a game in progress; confirm finishes the activity
     * and cancel only closes the dialog.
     */
    private void setBackDialog() {
        BackDialog.Builder builder = new BackDialog.Builder(
                this, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
            }
        }, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        },"退出之后正在进行的游戏将无法继续","确定","取消","提示",getResources().getColor(R.color.colorBlue));

        builder.create().show();
    }

    /**
     * Back opens the confirm dialog instead of finishing. The volume keys adjust the music stream
     * with the system UI and are consumed; any other key falls through to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean b = true;
        switch (keyCode) {

            case KeyEvent.KEYCODE_BACK:
                setBackDialog();
                break;
            case KeyEvent.KEYCODE_VOLUME_UP: //增大音量
                audio.adjustStreamVolume(
                        AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE,
                        AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
                break;

            case KeyEvent.KEYCODE_VOLUME_DOWN: //减小音量
                audio.adjustStreamVolume(
                        AudioManager.STREAM_MUSIC,
                        AudioManager.ADJUST_LOWER,
                        AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
                break;

            default:
                b = super.onKeyDown(keyCode, event);
                break;
        }
        return b;
    }

    /**
     * Fetches the share address once and keeps it in the static BaiYueApp.SHAREURL. Either way it
     * posts the sharetype argument as a handler message.
     */
    private void setShareUrl(final int sharetype){
        if (StringUtil.isEmpty(BaiYueApp.SHAREURL)){
            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {
                    BaiYueApp.SHAREURL = NetUtil.getShareUrl();

                    handler.sendEmptyMessage(sharetype);
                }
            });

            t.start();
        }else {
            handler.sendEmptyMessage(sharetype);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.bt_back:
                finish();
                break;

            case R.id.bt_sendmsg:
                // Empty text is ignored; the text stays in the field after sending.
                String text = et_talk.getText().toString();
                if (!StringUtil.isEmpty(text)){
                    sendMsg(chatroomId,text);
                }
                break;

            case R.id.tv_six:
                sendMsg(chatroomId,"666");
                setKeyboardDown();
                break;

            case R.id.tv_little:
                sendMsg(chatroomId,"差一点");
                setKeyboardDown();
                break;

            case R.id.tv_low:
                sendMsg(chatroomId,"弱");
                setKeyboardDown();
                break;

            case R.id.tv_strong:
                sendMsg(chatroomId,"厉害了");
                setKeyboardDown();
                break;

            case R.id.tv_miracle:
                sendMsg(chatroomId,"这都行！");
                setKeyboardDown();
                break;

            // Without share info it fetches it first, and GETSHAREINFO then opens the dialog. With
            // info, a non-zero invite_me opens the share dialog, and zero opens the dialog that
            // also offers entering a code.
            case R.id.bt_dolllw:
                if (shareInfoBean != null){
                    if (shareInfoBean.getInvite_me() != 0) {
                        setShareDialog();
                    } else {
                        setSeachShareDialog();
                    }
                }else {
                    getShareInfo();
                }
                break;

            case R.id.bt_dollhelp:
                toGoHelp();
                break;

            // Toggles the mute flag and icon; the player keeps running either way.
            case R.id.iv_mds:
                if(ismpoff){
                    OpenVolume();
                    iv_mds.setBackgroundResource(R.drawable.iv_mediaplayeron);
                    ismpoff = false;
                }else {
                    CloseVolume();
                    iv_mds.setBackgroundResource(R.drawable.iv_mediaplayeroff);
                    ismpoff = true;
                }
                break;

            // Toggles the inline chat bar and keyboard, then posts startInputActivity so the
            // full-screen input opens after this click returns.
            case R.id.iv_sendmsgv:
                if (ll_talklayout.isShown()){
                    ll_talklayout.setVisibility(View.GONE);
                    setKeyboardDown();
                }else {
                    ll_talklayout.setVisibility(View.VISIBLE);
                    openKeyboard(et_talk);
                }

                getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        startInputActivity();
                    }
                });

                break;

            // Start only requests a turn with type 1; nothing is paid here. Payment happens when a
            // type 101 message names this user. Without free turns or enough coins, the recharge
            // dialog opens instead.
            case R.id.rl_btbegengame:
                if (playab){
                    if (freeTimes > 0){
                        setMsg(createrId,SessionTypeEnum.P2P,"1");
                    }else {
                        if (mycoin >= doll_cost){
                            setMsg(createrId,SessionTypeEnum.P2P,"1");
                        }else {
                            setPayDialog("嘎么豆不足","是否充值，获取嘎么豆后再试？","去充值");
                        }
                    }
                }
                break;

            case R.id.iv_paygamecoin:
                toPayGameCoin();
                break;

            // The pull is sent only during an active turn, and sending it stops further direction
            // commands.
            case R.id.bt_pull:
                if (sendActionAble){
                    setMsg(createrId,SessionTypeEnum.P2P,"7");
                }
                break;

        }
    }

    /**
     * Makes the field focusable, focuses it and asks the input method to show the keyboard for it.
     */
    public void openKeyboard(EditText editText) {
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.showSoftInput(editText, 0);
    }

    /**
     * Hides the keyboard using the window's decor view token, so it works whichever view has
     * focus.
     */
    private void setKeyboardDown(){
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
        }
    }

    /**
     * Popup asking to recharge; the confirm button opens the recharge screen and leaves the popup
     * open, and cancel or an outside touch closes it.
     */
    private void setPayDialog(String title, String content, String ok){
        final PopupWindow pop;

        pop = new PopupWindow(this);
        View view = getLayoutInflater().inflate(R.layout.dialog_togopay, null);
        int w = LinearLayout.LayoutParams.MATCH_PARENT;
        int h = LinearLayout.LayoutParams.MATCH_PARENT;

        pop.setWidth(w);
        pop.setHeight(h);
        // 设置弹出窗体的背景
        pop.setBackgroundDrawable(new BitmapDrawable());
        // 设置弹出窗体可点击
        pop.setFocusable(true);
        pop.setOutsideTouchable(true);
        // 设置弹出窗体的布局
        pop.setContentView(view);

        TextView tv_dialogtitle = (TextView) view
                .findViewById(R.id.tv_dialogtitle);
        TextView tv_dialogcontent = (TextView) view
                .findViewById(R.id.tv_dialogcontent);
        Button bt_cancel = (Button) view
                .findViewById(R.id.bt_cancel);
        Button bt_ok = (Button) view
                .findViewById(R.id.bt_ok);

        tv_dialogtitle.setText(title);
        tv_dialogcontent.setText(content);
        bt_ok.setText(ok);

        bt_cancel.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                pop.dismiss();
            }});
        bt_ok.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                toPayGameCoin();
            }
        });

        pop.showAtLocation(parentView, Gravity.CENTER, 0, 0);
    }

    /**
     * Profile card without an add-friend button, used when fri_st is not "0". It shows avatar,
     * city or "未知", decoded name, sex icon and age.
     */
    private void setUserDialogOnebt(UserAllInfo userAllInfo) {
        final PopupWindow pop;

        pop = new PopupWindow(this);
        View view = getLayoutInflater().inflate(R.layout.dialog_wwjuseronebt, null);
        int w = LinearLayout.LayoutParams.MATCH_PARENT;
        int h = LinearLayout.LayoutParams.MATCH_PARENT;

        pop.setWidth(w);
        pop.setHeight(h);
        // 设置弹出窗体的背景
        pop.setBackgroundDrawable(new BitmapDrawable());
        // 设置弹出窗体可点击
        pop.setFocusable(true);
        pop.setOutsideTouchable(true);
        // 设置弹出窗体的布局
        pop.setContentView(view);

        TextView tv_username = (TextView) view.findViewById(R.id.tv_username);
        ImageView iv_usersex = (ImageView) view.findViewById(R.id.iv_seximg);
        ImageView iv_userimg = (ImageView) view.findViewById(R.id.iv_userimg);
        TextView tv_userage = (TextView) view.findViewById(R.id.tv_userage);
        TextView tv_useradd = (TextView) view.findViewById(R.id.tv_useradd);

        ImageHelper helper = new ImageHelper(this, 50f, 0,false);
        String url = ImageHelper.getUserHeadImageUrlByUserId(userAllInfo.getUser_id());
        helper.display(iv_userimg, url);

        Button bt_cancel = (Button) view
                .findViewById(R.id.bt_cancel);

        if (StringUtil.isEmpty(userAllInfo.getCity())){
            tv_useradd.setText("未知");
        }else {
            tv_useradd.setText(userAllInfo.getCity());
        }

        if (!StringUtil.isEmpty(userAllInfo.getUser_name())){
            String name = URLDecoder.decode(userAllInfo.getUser_name());
            tv_username.setText(name);
        }


        // Sex "1" picks the first icon; any other value, including empty, picks the second.
        if (StringUtil.equalStr(userAllInfo.getSex(),"1")){
            iv_usersex.setImageResource(R.drawable.iv_otheruserinfo_nan);
        }else {
            iv_usersex.setImageResource(R.drawable.iv_otheruserinfo_nv);
        }

        if (StringUtil.isEmpty(userAllInfo.getBirthday()) || StringUtil.equalStr(userAllInfo.getBirthday(),"0")) {
            tv_userage.setText("未知");
        } else {
            tv_userage.setVisibility(View.VISIBLE);
            // The birthday is stored in seconds, and appending "000" turns it into milliseconds
            // for DateUtil.getY. Age is the difference of calendar years only.
            String birth = DateUtil.getY(userAllInfo.getBirthday() + "000");
            String year = DateUtil.getY(String.valueOf(System.currentTimeMillis()));
            int age = Integer.valueOf(year) - Integer.valueOf(birth);

            tv_userage.setText(age + "岁");
        }

        bt_cancel.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                pop.dismiss();
            }});

        pop.showAtLocation(parentView, Gravity.CENTER, 0, 0);
    }

    /**
     * Profile card with an add-friend button, used when fri_st is "0". Confirm calls addFriend
     * with this profile's id and closes the card.
     */
    private void setUserDialog(final UserAllInfo userAllInfo){
        final PopupWindow pop = new PopupWindow(this);
        View view = getLayoutInflater().inflate(R.layout.dialog_wwjusertwobt, null);
        int w = LinearLayout.LayoutParams.MATCH_PARENT;
        int h = LinearLayout.LayoutParams.MATCH_PARENT;

        pop.setWidth(w);
        pop.setHeight(h);
        // 设置弹出窗体的背景
        pop.setBackgroundDrawable(new BitmapDrawable());
        // 设置弹出窗体可点击
        pop.setFocusable(true);
        pop.setOutsideTouchable(true);
        // 设置弹出窗体的布局
        pop.setContentView(view);

        TextView tv_username = (TextView) view.findViewById(R.id.tv_username);
        ImageView iv_usersex = (ImageView) view.findViewById(R.id.iv_seximg);
        ImageView iv_userimg = (ImageView) view.findViewById(R.id.iv_userimg);
        TextView tv_userage = (TextView) view.findViewById(R.id.tv_userage);
        TextView tv_useradd = (TextView) view.findViewById(R.id.tv_useradd);

        Button bt_cancel = (Button) view
                .findViewById(R.id.bt_cancel);

        Button bt_ok = (Button) view
                .findViewById(R.id.bt_ok);

        ImageHelper helper = new ImageHelper(this, 50f, 0,false);
        String url = ImageHelper.getUserHeadImageUrlByUserId(userAllInfo.getUser_id());
        helper.display(iv_userimg, url);

        if (StringUtil.isEmpty(userAllInfo.getCity())){
            tv_useradd.setText("未知");
        }else {
            tv_useradd.setText(userAllInfo.getCity());
        }

        if (!StringUtil.isEmpty(userAllInfo.getUser_name())){
            String name = URLDecoder.decode(userAllInfo.getUser_name());
            tv_username.setText(name);
        }


        if (StringUtil.equalStr(userAllInfo.getSex(),"1")){
            iv_usersex.setImageResource(R.drawable.iv_otheruserinfo_nan);
        }else {
            iv_usersex.setImageResource(R.drawable.iv_otheruserinfo_nv);
        }

        if (StringUtil.isEmpty(userAllInfo.getBirthday()) || StringUtil.equalStr(userAllInfo.getBirthday(),"0")) {
            tv_userage.setText("未知");
        } else {
            tv_userage.setVisibility(View.VISIBLE);
            String birth = DateUtil.getY(userAllInfo.getBirthday() + "000");
            String year = DateUtil.getY(String.valueOf(System.currentTimeMillis()));
            int age = Integer.valueOf(year) - Integer.valueOf(birth);

            tv_userage.setText(age + "岁");
        }

        bt_cancel.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                pop.dismiss();
            }});

        bt_ok.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                addFriend(userAllInfo.getUser_id());
                pop.dismiss();
            }});
        pop.showAtLocation(parentView, Gravity.CENTER, 0, 0);
    }

    /**
     * On a worker thread, a result of 1 from NetUtil.addFriend saves the friend in the local
     * database and, 500 ms later, posts REFRECH, which runs addf. Any other result does nothing.
     */
    private void addFriend(final String user_id){
        Thread t1 = new Thread(new Runnable() {
            @Override
            public void run() {
                if (NetUtil.addFriend(BaiYueApp.userInfo.getUser_id(),user_id) == 1) {

                    // The name comes from the userAllInfo field, not from the user_id argument, so
                    // it is the last fetched profile.
                    String name = URLDecoder.decode(userAllInfo.getUser_name());
                    UserInfo userInfo = new UserInfo();
                    userInfo.setUser_id(user_id);
                    userInfo.setUser_name(name);

                    DBTools tools = new DBTools(BaiYueApp.getContext());
                    tools.updateFriendDB("user_id=? AND owner_id=?", user_id, BaiYueApp.userInfo.getUser_id(), userInfo);

                    handler.sendEmptyMessageDelayed(REFRECH,500);
                }
            }
        });

        t1.start();
    }

    /**
     * Opens the recharge screen and releases the music; onResume builds a new player on return.
     */
    private void toPayGameCoin(){
    	Intent intent = new Intent(this, PayGameDouActivity.class);
        startActivity(intent);

        mediaPlayer.stop();
        mediaPlayer.release();
        mediaPlayer = null;
    }

    /**
     * Opens the help page in WebViewAct and releases the music in the same way as the recharge
     * path.
     */
    private void toGoHelp(){
        Intent intent = new Intent(this, WebViewAct.class);
        Bundle bundle = new Bundle();
        bundle.putString("title", "游戏帮助");
        bundle.putString("notice_url", "http://app.example:8099/notice1.html");
        intent.putExtras(bundle);
        startActivity(intent);

        mediaPlayer.stop();
        mediaPlayer.release();
        mediaPlayer = null;
    }

    /**
     * Offers sharing your own code or entering a friend's code; either choice opens the next popup
     * and closes this one.
     */
    private void setSeachShareDialog(){
        final PopupWindow pop = new PopupWindow(this);
        View view = getLayoutInflater().inflate(R.layout.dialog_forseachshare, null);
        int w = LinearLayout.LayoutParams.MATCH_PARENT;
        int h = LinearLayout.LayoutParams.MATCH_PARENT;

        pop.setWidth(w);
        pop.setHeight(h);

        pop.setBackgroundDrawable(new BitmapDrawable());
        pop.setFocusable(true);
        pop.setOutsideTouchable(true);
        pop.setContentView(view);

        Button bt_closedialog = (Button) view.findViewById(R.id.bt_closedialog);
        Button bt_sharetofriend= (Button) view.findViewById(R.id.bt_sharetofriend);
        Button bt_addcode = (Button) view.findViewById(R.id.bt_addcode);

        bt_closedialog.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                pop.dismiss();
            }
        });

        bt_sharetofriend.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                setShareDialog();
                pop.dismiss();
            }
        });

        bt_addcode.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                setShareCodeDialog();
                pop.dismiss();
            }
        });

        pop.showAtLocation(parentView, Gravity.CENTER, 0, 0);
    }

    /**
     * Popup for entering an invite code; it is kept in popCode so a successful result can close
     * it. Tapping the layout reopens the keyboard.
     */
    private void setShareCodeDialog() {
        popCode = new PopupWindow(this);
        View view = getLayoutInflater().inflate(R.layout.dialog_forsharecode, null);
        int w = LinearLayout.LayoutParams.MATCH_PARENT;
        int h = LinearLayout.LayoutParams.MATCH_PARENT;

        popCode.setWidth(w);
        popCode.setHeight(h);

        popCode.setBackgroundDrawable(new BitmapDrawable());
        popCode.setFocusable(true);
        popCode.setOutsideTouchable(true);
        popCode.setContentView(view);

        Button bt_closedialog = (Button) view.findViewById(R.id.bt_closedialog);
        Button bt_addcodeok = (Button) view.findViewById(R.id.bt_addcodeok);

        final EditText et_code = (EditText) view.findViewById(R.id.et_code);
        RelativeLayout ll_sharecodelayout= (RelativeLayout) view.findViewById(R.id.ll_sharecodelayout);

        bt_closedialog.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                popCode.dismiss();
            }
        });

        bt_addcodeok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String code = et_code.getText().toString();
                // Only exactly seven characters are sent: "123456" shows the hint toast instead.
                if (!StringUtil.isEmpty(code) && code.length() == 7) {
                    addShareCode(code);
                }else {
                    Toast.makeText(MuppetGameActivity.this,"请正确输入7位邀请码",Toast.LENGTH_SHORT).show();
                }
            }
        });

        ll_sharecodelayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                openKeyboard(et_code);
            }
        });

        popCode.showAtLocation(parentView, Gravity.CENTER, 0, 0);
    }

    /**
     * Submits the code on a worker thread, refreshes free turns, and posts the result code as arg1
     * of INVITEFINAL.
     */
    private void addShareCode(final String code) {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                int st = NetUtil.processShareInviteCode(BaiYueApp.userInfo.getUser_id(), code);
                getFreeTimes();
                Message msg = new Message();
                msg.what = INVITEFINAL;
                msg.arg1 = st;

                handler.sendMessage(msg);
            }
        });

         t.start();
    }

    /**
     * Shows this user's invite code with QQ and WeChat share buttons; it reads shareInfoBean and
     * is opened only after a non-null shareInfoBean was seen.
     */
    private void setShareDialog() {
        final PopupWindow pop = new PopupWindow(this);
        View view = getLayoutInflater().inflate(R.layout.dialog_forshare, null);
        int w = LinearLayout.LayoutParams.MATCH_PARENT;
        int h = LinearLayout.LayoutParams.MATCH_PARENT;

        pop.setWidth(w);
        pop.setHeight(h);

        pop.setBackgroundDrawable(new BitmapDrawable());
        pop.setFocusable(true);
        pop.setOutsideTouchable(true);
        pop.setContentView(view);

        Button bt_closedialog = (Button) view.findViewById(R.id.bt_closedialog);
        Button bt_sharetoqq = (Button) view.findViewById(R.id.bt_sharetoqq);
        Button bt_sharetowx = (Button) view.findViewById(R.id.bt_sharetowx);

        TextView tv_code = (TextView) view.findViewById(R.id.tv_code);
        final String nvite_code = String.valueOf(shareInfoBean.getInvite_code());

        tv_code.setText(nvite_code);

        bt_closedialog.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                pop.dismiss();
            }
        });

        bt_sharetoqq.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The QQ share uses the code in the title, shareContext as the summary and the
                // cached share address as the target.
                Bundle params = new Bundle();
                params.putString(QQShare.SHARE_TO_QQ_TITLE,
                        "邀请码：" + nvite_code);
                params.putString(QQShare.SHARE_TO_QQ_SUMMARY, shareContext);
                params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE,
                        QQShare.SHARE_TO_QQ_TYPE_DEFAULT);
                params.putString(QQShare.SHARE_TO_QQ_TARGET_URL,
                        BaiYueApp.SHAREURL);
                params.putString(QQShare.SHARE_TO_QQ_IMAGE_URL,
                        "http://app.example:8099/image/dollShare.jpg");

                doShareToQQ(MuppetGameActivity.this, params, iUiListener);
                pop.dismiss();
            }
        });

        bt_sharetowx.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                BaiYueApp.WXTYPE = 5;

                // The WeChat share uses the same title and summary, with a local drawable as the
                // thumbnail.
                WechatShareManager.ShareContentWebpage webpage = (WechatShareManager.ShareContentWebpage) mShareManager
                        .getShareContentWebpag("邀请码：" + nvite_code, shareContext,
                                BaiYueApp.SHAREURL, R.drawable.wwj);
                mShareManager.shareByWebchat(webpage, 0);

                pop.dismiss();
            }
        });

        pop.showAtLocation(parentView, Gravity.CENTER, 0, 0);
    }

    /**
     * Runs the QQ share call on a new thread and skips it when qqShare was never created.
     */
    private void doShareToQQ(final Activity activity, final Bundle params, final IUiListener iUiListener) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                if (qqShare != null) {
                    qqShare.shareToQQ(activity, params, iUiListener);
                }
            }
        }).start();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results for request code 10103 are passed to Tencent.onActivityResultData, and only when
        // a Tencent instance exists.
        if (requestCode == 10103) {
            if (mTencent != null) {
                Tencent.onActivityResultData(requestCode, resultCode, data, iUiListener);
            }
        }
    }

    /**
     * Opens the full-screen input with the current draft. Its callback sends non-empty text to the
     * room and shows the line locally as a floating message.
     */
    private void startInputActivity() {
        InputActivity.startActivityForResult(this,et_talk.getText().toString(), inputConfig,
                new InputActivity.InputActivityProxy() {
                    @Override
                    public void onSendMessage(String text){
                        if (!StringUtil.isEmpty(text)){
                            sendMsg(chatroomId,text);
                            setTextTion(BaiYueApp.userInfo.getUser_id(),
                                    BaiYueApp.userInfo.getUser_name()+"："+text);
                        }
                    }
                });
    }

    /**
     * Static handler holding the activity weakly, so queued messages do not keep a finished
     * activity in memory; if the activity is gone, messages are dropped.
     */
    private static class MyHandler extends Handler {

        private final WeakReference<MuppetGameActivity> mActivity;

        public MyHandler(MuppetGameActivity activity) {
            mActivity = new WeakReference<MuppetGameActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            MuppetGameActivity activity = mActivity.get();

            if (activity != null) {
                switch (msg.what) {
                    case SETUSERCOIN:
                        activity.tv_hascoins.setText(""+activity.mycoin);
                        break;

                    case TALKINFO:
                        try {
                            // The raw chat JSON is parsed again here; a line missing "name" or
                            // "text" is ignored.
                            JSONObject jsonObject = new JSONObject( msg.getData().getString("text"));
                            activity.setTextTion(msg.getData().getString("user_id"),
                                    jsonObject.getString("name")+"："+jsonObject.getString("text"));
                        } catch (Exception e) {

                        }
                        break;

                    case GETFREETIMES:
                        if (activity.freeTimes!= 0 ){
                            activity.iv_littewhitecoin.setVisibility(View.GONE);

                            String txte = "免费"+activity.freeTimes+"次";
                            activity.tv_gametimes.setText(txte);
                        }else {
                            activity.iv_littewhitecoin.setVisibility(View.VISIBLE);
                            String txte = activity.doll_cost+"/次";
                            activity.tv_gametimes.setText(txte);
                        }

                        break;

                    // Order matters: the flags are set before the panel switches, then type 2
                    // tells the machine account the turn is paid, the countdown starts from time,
                    // and the balance is refreshed.
                    case PAYFOROK:
                        activity.isPayLK = false;
                        activity.imPlaying = true;
                        activity.sendActionAble = true;
                        activity.imPlaying();
                        Toast toast = Toast.makeText(activity, "您已上机，请开始抓娃娃",
                                Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                        activity.setMsg(activity.createrId,SessionTypeEnum.P2P,"2",activity.pay);

                        activity.gameTimeHandler.sendEmptyMessage(activity.time);
                        activity.getCoinNumber();
                        break;

                    // The payment failed: the guard is released so a later type 101 can try again,
                    // and the balance is refreshed.
                    case PAYFORERRO:
                        activity.isPayLK = false;

                        Toast.makeText(activity, "发送请求失败",
                                Toast.LENGTH_SHORT).show();
                        activity.getCoinNumber();
                        break;

                    case CHATROOMUSERCHANGE:
                        activity.refChatRoomUser();
                        break;

                    case REFONLINEUSERLIST:
                        // Grid width is members × (30 + 6) dp and column width is 30 dp. Example:
                        // 4 members at density 2 give 288 px wide and 60 px columns.
                        int size = activity.onLineUserList.size();
                        int length = 30;
                        DisplayMetrics dm = new DisplayMetrics();
                        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
                        float density = dm.density;
                        int gridviewWidth = (int) (size * (length + 6 + 0) * density);

                        int itemWidth = (int) (length * density);
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                                gridviewWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
                        activity.gv_onlineuserimglist.setLayoutParams(params);
                        activity.gv_onlineuserimglist.setColumnWidth(itemWidth);
                        activity.gv_onlineuserimglist.setHorizontalSpacing(5);
                        activity.gv_onlineuserimglist.setStretchMode(GridView.NO_STRETCH);
                        activity.gv_onlineuserimglist.setNumColumns(size);

                        // The adapter is created once with the shared list; later refreshes only
                        // notify it.
                        if (activity.adapter == null) {
                            activity.adapter = new OnLineUserImgGridViewAdapter(activity,
                                    activity.onLineUserList, activity.handler);
                            activity.gv_onlineuserimglist.setAdapter(activity.adapter);
                        } else {
                            activity.adapter.notifyDataSetChanged();
                        }
                        break;

                    // Dialog creation failures are swallowed, leaving dialog null.
                    case LOADINGSTART:
                        try {
                            activity.dialog = new LoadDialog.Builder(activity).create();
                            activity.dialog.show();
                        } catch (Exception e) {

                        }
                        break;

                    // Tapping your own avatar does nothing; anyone else's id loads their profile.
                    case STOPM:
                        String uid = msg.getData().getString("user_id");
                        if (!StringUtil.isEmpty(uid)){
                            if (!StringUtil.equalStr(uid,BaiYueApp.userInfo.getUser_id())){
                                activity.getUserAllInfo(uid);
                            }
                        }

                        break;

                    case ADDFREETIMESOK:
                        Toast.makeText(activity, "添加免费次数成功", Toast.LENGTH_SHORT).show();
                        activity.getFreeTimes();
                        break;

                    case ADDFREETIMESERRO:
                        Toast.makeText(activity, "添加免费次数失败", Toast.LENGTH_SHORT).show();
                        activity.getFreeTimes();
                        break;

                    case INVITEFINAL:
                        activity.setCodeFinal(msg.arg1);
                        break;

                    // fri_st "0" selects the card with the add-friend button; any other value
                    // selects the card without it.
                    case USERNAMEOK:
                        if (StringUtil.equalStr(activity.userAllInfo.getFri_st(),"0")){
                            activity.setUserDialog(activity.userAllInfo);
                        }else {
                            activity.setUserDialogOnebt(activity.userAllInfo);
                        }
                        break;

                    case GETSHAREINFO:
                        if (activity.shareInfoBean != null) {
                            if (activity.shareInfoBean.getInvite_me() != 0) {
                                activity.setShareDialog();
                            } else {
                                activity.setSeachShareDialog();
                            }
                        }
                        break;

                    case REFRECH:
                        activity.addf();
                        break;

                    // Hides the overlay only when the page finished loading, then gives checkInit
                    // a chance to close the loading dialog.
                    case AVCHATLOADOK:
                        if (activity.avLoadOk) {
                            activity.ll_avloading.setVisibility(View.GONE);
                            activity.checkInit();
                        }

                        break;

                    case SOMEONECATCHWW:
                        activity.handSOMEONECATCHWW(msg,activity);
                        break;

                    case AOVER:
                        activity.handAOVER();
                        break;

                    case LISTVIEWGONE:
                        activity.lv_catchww.setVisibility(View.GONE);
                        break;

                    // Posted one second after returning to idle or showing another player; it
                    // leaves the overlay alone while this user is playing.
                    case NEAVLOADOK:
                        if (!activity.imPlaying) {
                            try {
                                if (activity.avLoadOk) {
                                    activity.checkInit();
                                    activity.ll_avloading.setVisibility(View.GONE);
                                }
                            } catch (Exception e) {

                            }
                        }

                        break;

                    // This user's id starts payment once, guarded by isPayLK: coins when there are
                    // no free turns, a free turn otherwise. Another id shows that player, and an
                    // empty id returns to idle.
                    case GETGAMEFINAL:
                        String userId = msg.getData().getString("user_id");
                        String userName = msg.getData().getString("name");

                        if (!StringUtil.isEmpty(userId)){
                            if (StringUtil.equalStr(userId, BaiYueApp.userInfo.getUser_id())) {
                                if (!activity.isPayLK) {
                                    activity.isPayLK = true;

                                    if (activity.freeTimes == 0) {
                                        activity.usedGameCoin();
                                    } else {
                                        activity.usedFreeTimes();
                                    }
                                }
                            }else {
                                activity.setPlayinguser(userId,userName);
                            }
                        }else {
                            activity.setNooneplay();
                        }
                        break;

                    // -1 makes gameTimeHandler hide the countdown and drop its pending ticks.
                    case NOONEPLAY:
                        activity.setNooneplay();
                        activity.gameTimeHandler.sendEmptyMessage(-1);
                        break;

                    // An empty or "0" num selects the "missed" popup, and any other value the win
                    // popup; both show the coin balance as content.
                    case PLAYFINAL:
                        String num = msg.getData().getString("num");
                        if (StringUtil.isEmpty(num)||StringUtil.equalStr("0",num)){
                            //没抓到
                            activity.setGameFinalNoDialog("没抓到TT",activity.mycoin+"");
                        }else {
                            //抓到了
                            activity.setGameFinalHasDialog("恭喜你，抓到了！",activity.mycoin+"");
                        }
                        break;

                    // For this user, wwjst "2" restores an active turn with controls enabled, and
                    // any other value disables them. Another id shows that player; an empty id
                    // returns to idle.
                    case PLAYINGUSER:
                        String user_id = msg.getData().getString("user_id");
                        String name = msg.getData().getString("name");
                        String wwjst = msg.getData().getString("wwjst");

                        if (!StringUtil.isEmpty(user_id)){
                            if (StringUtil.equalStr(user_id, BaiYueApp.userInfo.getUser_id())) {
                                if (StringUtil.equalStr(wwjst,"2")){
                                    activity.imPlaying = true;
                                    activity.sendActionAble = true;
                                }else {
                                    activity.imPlaying = false;
                                    activity.sendActionAble = false;
                                }

                                if (activity.imPlaying){
                                    activity.imPlaying();
                                }
                            }else {
                                activity.setPlayinguser(user_id,name);
                            }
                        }else {
                            activity.setNooneplay();
                        }
                        break;
                }
            }
        }
    }

    /**
     * Created with the activity on the main thread, so messages posted from worker threads and SDK
     * callbacks are handled on the main thread.
     */
    private final Handler handler = new MyHandler(this);

    /**
     * Shows one chat line as a floating row: avatar plus text, placed at a random height, moved
     * across the screen for 5 seconds, then removed from rl_giftbgl.
     */
    private void setTextTion(String sendgiftuserid,String text){
        RelativeLayout rl_danmutalk = (RelativeLayout) View.inflate(this,
                R.layout.item_danmutalk, null);

        ImageView iv_headimg = (ImageView) rl_danmutalk
                .findViewById(R.id.iv_headimg);
        TextView tv_danmu = (TextView) rl_danmutalk
                .findViewById(R.id.contact_name);

        rl_giftbgl.addView(rl_danmutalk);

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rl_danmutalk
                .getLayoutParams();

        int t = 0;
        // r is 0 to 11 and selects a top margin between one eighth and two fifths of the screen
        // height. Integer division runs first: a height of 1920 with r = 3 gives 1920 / 13 = 147,
        // times 2 = 294.
        int r = (int) (Math.random()*12);
        switch (r){
            case 0:t = ScreenUtil.screenHeight/8;
                break;
            case 1: t = ScreenUtil.screenHeight/15*2;
                break;

            case 2: t = ScreenUtil.screenHeight/7;
                break;
            case 3: t = ScreenUtil.screenHeight/13*2;
                break;

            case 4: t = ScreenUtil.screenHeight/6;
                break;
            case 5: t = ScreenUtil.screenHeight/11*2;
                break;

            case 6: t = ScreenUtil.screenHeight/5;
                break;
            case 7: t = ScreenUtil.screenHeight/9*2;

                break;
            case 8: t = ScreenUtil.screenHeight/4;
                break;
            case 9: t = ScreenUtil.screenHeight/7*2;

                break;
            case 10: t = ScreenUtil.screenHeight/3;
                break;
            case 11: t = ScreenUtil.screenHeight/5*2;
                break;

            case 12: t= ScreenUtil.screenHeight/2;
                break;
        }

        params.setMargins(0, t,0, 0);
        rl_danmutalk.setLayoutParams(params);

        ImageHelper helper = new ImageHelper(this, 90, 0);
        String sendUrl = ImageHelper.getUserHeadImageUrlByUserId(sendgiftuserid);
        helper.display(iv_headimg, sendUrl);

        tv_danmu.setText(text);
        // 弹幕在5秒内从屏幕右侧移到左侧，结束后移除
        TranslateAnimation moveTion = new TranslateAnimation(ScreenUtil.screenWidth,
                -ScreenUtil.screenWidth, 0f, 0f);
        // Only the end callback does work: it removes the row, so finished lines do not pile up in
        // the container.
        Animation.AnimationListener listener = new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

                rl_giftbgl.removeView(rl_danmutalk);
            }
        };

        moveTion.setAnimationListener(listener);
        // Over 5000 ms the row travels from one screen width right of its position to one screen
        // width left.
        moveTion.setDuration(5000);
        rl_danmutalk.setAnimation(moveTion);
        moveTion.startNow();
    }
}
