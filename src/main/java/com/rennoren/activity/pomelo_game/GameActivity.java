/*
 * Runs an HTML5 game in a WebView next to two chat panels: a game room fed by a Pomelo websocket
 * connection, and a family chat read from a local database and sent through FamilyTalkService. A
 * connectivity broadcast starts a login thread. That thread asks a gate server for a connector
 * host and port, then joins the game room, and each pushed message goes through getOnTalk into the
 * in-memory list. The JavaScript bridge, the list adapters and the worker threads report back
 * through one main-thread Handler, which updates views, calls JavaScript callbacks and drives the
 * gift, payment and mute flows. Text, voice and pictures go to whichever panel TalkType selects.
 */
package com.rennoren.activity.pomelo_game;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rennoren.activity.pomelo_game.Exception.PomeloException;
import com.rennoren.activity.pomelo_game.JSTools.AndroidToolForJs;
import com.rennoren.activity.pomelo_game.adapter.FamilyTalkListAdapter;
import com.rennoren.activity.pomelo_game.adapter.GameTalkListAdapter;
import com.rennoren.activity.pomelo_game.bean.A2Bean;
import com.rennoren.activity.pomelo_game.bean.FamilyInfo;
import com.rennoren.activity.pomelo_game.bean.GiftBean;
import com.rennoren.activity.pomelo_game.bean.TalkBean;
import com.rennoren.activity.pomelo_game.bean.UserAllInfo;
import com.rennoren.activity.pomelo_game.db.DBTools;
import com.rennoren.activity.pomelo_game.protocol.PomeloMessage;
import com.rennoren.activity.pomelo_game.service.FamilyTalkService;
import com.rennoren.activity.pomelo_game.service.TalkService;
import com.rennoren.activity.pomelo_game.util.AudioHelper;
import com.rennoren.activity.pomelo_game.util.Bimp;
import com.rennoren.activity.pomelo_game.util.FileUtils;
import com.rennoren.activity.pomelo_game.util.HttpFileUpTool;
import com.rennoren.activity.pomelo_game.util.ImageHelper;
import com.rennoren.activity.pomelo_game.util.NetUtil;
import com.rennoren.activity.pomelo_game.util.PicHelper;
import com.rennoren.activity.pomelo_game.util.PublicWay;
import com.rennoren.activity.pomelo_game.util.Res;
import com.rennoren.activity.pomelo_game.util.StringUtil;
import com.rennoren.activity.pomelo_game.utils.NetTypeUtil;
import com.rennoren.activity.pomelo_game.utils.StringUtils;
import com.rennoren.activity.pomelo_game.view.AudioRecorderButton;
import com.rennoren.activity.pomelo_game.view.BackDialog;
import com.rennoren.activity.pomelo_game.view.OneButtonDialog;
import com.rennoren.activity.pomelo_game.websocket.OnCloseHandler;
import com.rennoren.activity.pomelo_game.websocket.OnDataHandler;
import com.rennoren.activity.pomelo_game.websocket.OnErrorHandler;
import com.rennoren.activity.pomelo_game.websocket.OnHandshakeSuccessHandler;
import com.rennoren.activity.pomelo_game.websocket.OnNetExceptionHandler;
import com.rennoren.activity.pomelo_game.websocket.OnTalkHandler;
import com.rennoren.activity.pomelo_game.websocket.PomeloClient;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements Runnable so that a Thread built on this activity runs the gate login. The same
 * instance is the click listener for most buttons and the touch listener for the WebView. Worker
 * threads for uploads, clan, gift and profile lookups post their results back to handler for view
 * updates.
 */
public class GameActivity extends Activity implements View.OnClickListener,
        View.OnTouchListener, Runnable {

    /**
     * Codes for handler messages. Some share numbers with the request codes below: TAKE_PICTURE
     * and SHOW_LIST are both 1, and TYPEONE and POSTAUDIOFAIL are both 21. This works because
     * message codes and activity request codes arrive through different callbacks.
     */
    private static final int SHOW_LIST = 1;
    private static final int SHOW_NEWIMG = 2;
    private static final int TALKREAD = 3;
    private static final int FAMILYTALKCHANGE = 4;
    private static final int FAMILYREF = 5;
    /**
     * Public codes can be referenced from outside this activity. handler itself is given to both
     * chat adapters and to the JavaScript bridge registered as gameApp.
     */
    public static final int GAMESHARE = 6;
    public static final int GAMESEND = 20;
    private static final int TOBESETNOTALK = 7;
    public static final int CHANGEAUDIOSTATIC = 8;
    public static final int BUYGAMETICKETBACK = 15;
    public static final int GAMEENDAWARDBACK = 16;
    public static final int GETPAYRETURN = 13;
    public static final int TOBUYGAMEDOU = 14;
    public static final int BUYPORPUSEGAMEDOU = 11;
    /**
     * Request code for the camera intent started by photo(), answered in onActivityResult.
     */
    private static final int TAKE_PICTURE = 1;
    private static final int UPDATENULL = 10;
    /**
     * Upper bound used by getOnTalk. When it finds exactly 50 game room entries, it drops index 0
     * before appending, so its own adds never take the list past 50.
     */
    private static final int LISTMAXSIZE = 50;
    /**
     * Request codes for CallUserActivity. TYPEONE is used when the whole text is just '@', TYPETWO
     * when '@' is typed after other text; onActivityResult handles them as cases 21 and 22.
     */
    private static final int TYPEONE = 21;
    private static final int TYPETWO = 22;
    private static final int SETGIFTLAYOUT = 17;
    private static final int SENDGIFTOVER = 18;
    private static final int SETNEWGIFT = 19;
    private final static int POSTAUDIOFAIL = 21;
    /**
     * Connector address returned by the gate server in onGateHandshakeSuccessHandler and used to
     * build the ws URI for connector.
     */
    private String host = null;
    private String port = null;
    /**
     * Static clan record loaded by getSelfClan. While it is null, family sends pass an empty title
     * and member type.
     */
    public static FamilyInfo family;
    /**
     * Static flag read in onResume. While true, each image in Bimp.tempSelectBitmap is uploaded on
     * resume, after which the flag is set back to false.
     */
    public static Boolean isNeedUpLoadPic;
    /**
     * list holds game room entries and talkList holds family rows from the database. Each is
     * passed to one adapter in SHOW_LIST, and setFamilyList refills talkList in place with clear
     * and addAll.
     */
    private List<TalkBean> list;
    private List<TalkBean> talkList;
    private String LOG_TAG = getClass().getSimpleName();
    private Button bt_back;
    private PopupWindow pop = null;
    private LinearLayout ll_popup;
    private View parentView;
    private GameTalkListAdapter adapter;
    private FamilyTalkListAdapter familyTalkAdapter;
    private String game_id;
    private String game_name;
    private String game_enter;
    private WebView wv_gamewebview;
    private String picpath;
    private List<Integer> talkend;
    /**
     * Checked by run(): login starts only while this is false.
     */
    private boolean gameScoketState = false;
    private EditText et_gameetalk;
    private Button bt_sendmsg;
    private Button bt_more;
    /**
     * Websocket client for the connector server. It is null until the gate reply arrives, and each
     * send method here skips sending when it is null or not connected.
     */
    private PomeloClient connector;
    private RelativeLayout rl_gametitlebottom;
    private LinearLayout ll_buttonLayout;
    private LinearLayout ll_bottomlayout;
    private SwipeRefreshLayout swipeRefreshLayoutGame;
    private SwipeRefreshLayout swipeRefreshLayoutFamily;
    /**
     * Number of pull-to-refresh pages in the family list. The list loads (talkItemSize + 1) * 10
     * rows, so 0 gives 10 rows and 2 gives 30.
     */
    private int talkItemSize;
    /**
     * The input text before and after each edit, captured by the TextWatcher and compared in
     * afterTextChanged to detect a typed '@' or a paste.
     */
    private String beforeText;
    private String onTextChanged;
    private AudioRecorderButton bt_recorder_button;
    private Button bt_yuyin;
    private Button bt_jianpan;
    private LinearLayout ll_onetextlayout;
    private ImageView iv_talk_type;
    private TextView tv_talkOneText;
    private TextView tv_talkOneTextname;
    private ListView lv_gametalklist;
    private ListView lv_familytalklist;
    private Button bt_gameback, bt_gameTalk, bt_familyTalk;
    private Button bt_more2;
    private ImageView iv_gameTalkLine;
    private ImageView iv_familyTalkLine;
    private GiftReceiver giftReceiver;
    private NetReceiver netReceiver;
    private MsgReceiver msgReceiver;
    /**
     * Remaining mute time, counted down once per second by MyTimerTask. While isNoTalkState is
     * true, family sends are refused with a toast.
     */
    private long bantime;
    private boolean isNoTalkState = false;
    /**
     * Which panel input goes to: 0 when the chat panel is collapsed, 1 for the game room, 2 for
     * the family chat. Voice and picture uploads send to family for any value other than 1, while
     * text send does nothing for 0.
     */
    private int TalkType = 0;
    private MyTimerTask mTimerTask;
    private Timer timer;
    private String user_id;
    private String user_name;
    /**
     * Selected gift slot, 1 to 4, used as giftList index giftCheckNo - 1 when sending. 0 means
     * none; sendGiftC sets it back to 0.
     */
    private int giftCheckNo;
    /**
     * Filled on worker threads (giftList by sendGiftC, selfUserInfo by sendGiftC and GiftReceiver)
     * and read on the main thread once SETGIFTLAYOUT or SETNEWGIFT arrives.
     */
    private List<GiftBean> giftList;
    private UserAllInfo selfUserInfo;
    private Button bt_sendgift;
    private RelativeLayout rl_sendgift;
    private LinearLayout ll_giftbg;
    private LinearLayout ll_sendgiftbg;
    private LinearLayout ll_giftbgone;
    private LinearLayout ll_giftbgtwo;
    private LinearLayout ll_giftbgthree;
    private LinearLayout ll_giftbgfour;
    private ImageView iv_checkboxone;
    private ImageView iv_checkboxtwo;
    private ImageView iv_checkboxthree;
    private ImageView iv_checkboxfour;
    private ImageView iv_giftone;
    private ImageView iv_gifttwo;
    private ImageView iv_giftthree;
    private ImageView iv_giftfour;
    private ImageView iv_giftpone;
    private ImageView iv_giftptwo;
    private ImageView iv_giftpthree;
    private ImageView iv_giftpfour;
    private ImageView iv_sendedgift;
    private TextView tv_giftnameone;
    private TextView tv_giftnametwo;
    private TextView tv_giftnamethree;
    private TextView tv_giftnamefour;
    private TextView tv_giftpaynoone;
    private TextView tv_giftpaynotwo;
    private TextView tv_giftpaynothree;
    private TextView tv_giftpaynofour;
    private TextView tv_mygamedou;
    private TextView tv_mygamegold;
    private TextView tv_sendedgiftname;
    /**
     * True until one reconnect has been started after connectivity returns. It is reset to true
     * when the network is lost, so each return of the network starts one login thread.
     */
    boolean isNeedC = true;

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Sets up, in order, the layout, the receivers, the input listeners, the photo popup, the
        // WebView and the starting game entry. rl_gametitlebottom is looked up only after the
        // ll_onetextlayout listener is attached; that listener reads it only when touched, by
        // which time it is set.
        super.onCreate(savedInstanceState);
        Res.init(this);
        PublicWay.activityList.add(this);
        // parentView is the anchor later passed to pop.showAtLocation. The findViewById calls
        // below search the layout set by the second setContentView call.
        parentView = getLayoutInflater().inflate(R.layout.activity_game, null);
        isNeedUpLoadPic = false;
        setContentView(parentView);
        setContentView(R.layout.activity_game);
        // The game_id, game_enter and game_name extras are required, since getExtras() is
        // dereferenced directly. game_enter is the page loaded into the WebView, and game_id goes
        // into each game room request.
        game_id = getIntent().getExtras().getString("game_id");
        game_enter = getIntent().getExtras().getString("game_enter");
        game_name = getIntent().getExtras().getString("game_name");
        talkItemSize = 0;
        // Each receiver registered here is unregistered in onDestroy. NetReceiver reacts to
        // connectivity changes by starting the login thread.
        netReceiver = new NetReceiver();
        IntentFilter intentFilters = new IntentFilter();
        intentFilters.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        registerReceiver(netReceiver, intentFilters);
        // GiftReceiver gets the outcome of gift sends as a type extra, plus the gift id in gifts.
        giftReceiver = new GiftReceiver();
        IntentFilter intentF = new IntentFilter();
        intentF.addAction("com.rennoren.activity.pomelo_socketdemo.GIFTRECEIVER");
        registerReceiver(giftReceiver, intentF);
        // 先得初始化一个list来存有几个@人名的下标，方便判断删除
        talkend = new ArrayList<Integer>();
        lv_gametalklist = (ListView) findViewById(R.id.lv_gametalklist);

        lv_familytalklist = (ListView) findViewById(R.id.lv_familytalklist);

        iv_familyTalkLine = (ImageView) findViewById(R.id.iv_familyTalkLine);

        iv_gameTalkLine = (ImageView) findViewById(R.id.iv_gameTalkLine);

        ll_buttonLayout = (LinearLayout) findViewById(R.id.ll_buttonLayout);

        bt_gameback = (Button) findViewById(R.id.bt_gameback);

        bt_back = (Button) findViewById(R.id.bt_gameback);

        bt_yuyin = (Button) findViewById(R.id.bt_yuyin);

        rl_sendgift = (RelativeLayout) findViewById(R.id.rl_sendgift);

        ll_giftbgone = (LinearLayout) findViewById(R.id.ll_giftbgone);

        iv_checkboxone = (ImageView) findViewById(R.id.iv_checkboxone);

        tv_mygamedou = (TextView) findViewById(R.id.tv_mygamedou);

        tv_mygamegold = (TextView) findViewById(R.id.tv_mygamegold);

        tv_giftnameone = (TextView) findViewById(R.id.tv_giftnameone);

        iv_giftone = (ImageView) findViewById(R.id.iv_giftone);

        iv_giftpone = (ImageView) findViewById(R.id.iv_giftpone);

        tv_giftpaynoone = (TextView) findViewById(R.id.tv_giftpaynoone);

        ll_giftbgtwo = (LinearLayout) findViewById(R.id.ll_giftbgtwo);

        iv_checkboxtwo = (ImageView) findViewById(R.id.iv_checkboxtwo);

        tv_giftnametwo = (TextView) findViewById(R.id.tv_giftnametwo);

        iv_gifttwo = (ImageView) findViewById(R.id.iv_gifttwo);

        iv_giftptwo = (ImageView) findViewById(R.id.iv_giftptwo);

        ll_giftbg = (LinearLayout) findViewById(R.id.ll_giftbg);

        tv_giftpaynotwo = (TextView) findViewById(R.id.tv_giftpaynotwo);

        ll_giftbgthree = (LinearLayout) findViewById(R.id.ll_giftbgthree);

        iv_checkboxthree = (ImageView) findViewById(R.id.iv_checkboxthree);

        tv_giftnamethree = (TextView) findViewById(R.id.tv_giftnamethree);

        iv_giftthree = (ImageView) findViewById(R.id.iv_giftthree);

        iv_giftpthree = (ImageView) findViewById(R.id.iv_giftpthree);

        tv_giftpaynothree = (TextView) findViewById(R.id.tv_giftpaynothree);

        ll_giftbgfour = (LinearLayout) findViewById(R.id.ll_giftbgfour);

        iv_checkboxfour = (ImageView) findViewById(R.id.iv_checkboxfour);

        tv_giftnamefour = (TextView) findViewById(R.id.tv_giftnamefour);

        iv_giftfour = (ImageView) findViewById(R.id.iv_giftfour);

        iv_giftpfour = (ImageView) findViewById(R.id.iv_giftpfour);

        tv_giftpaynofour = (TextView) findViewById(R.id.tv_giftpaynofour);

        tv_sendedgiftname = (TextView) findViewById(R.id.tv_sendedgiftname);

        iv_sendedgift = (ImageView) findViewById(R.id.iv_sendedgift);

        ll_sendgiftbg = (LinearLayout) findViewById(R.id.ll_sendgiftbg);

        bt_sendgift = (Button) findViewById(R.id.bt_sendgift);

        bt_more = (Button) findViewById(R.id.bt_more);

        bt_sendmsg = (Button) findViewById(R.id.bt_sendmsg);

        bt_jianpan = (Button) findViewById(R.id.bt_jianpan);

        bt_more2 = (Button) findViewById(R.id.bt_more2);

        tv_talkOneText = (TextView) findViewById(R.id.tv_talkOneText);

        wv_gamewebview = (WebView) findViewById(R.id.wv_gamewebview);

        et_gameetalk = (EditText) findViewById(R.id.et_talk);

        ll_bottomlayout = (LinearLayout) findViewById(R.id.ll_bottomlayout);

        swipeRefreshLayoutGame = (SwipeRefreshLayout) findViewById(R.id.swipeLayoutGame);

        swipeRefreshLayoutFamily = (SwipeRefreshLayout) findViewById(R.id.swipeLayoutFamily);

        bt_recorder_button = (AudioRecorderButton) findViewById(R.id.bt_recorder_button);

        ll_onetextlayout = (LinearLayout) findViewById(R.id.ll_onetextlayout);

        iv_talk_type = (ImageView) findViewById(R.id.iv_talk_type);

        tv_talkOneTextname = (TextView) findViewById(R.id.tv_talkOneTextname);

        bt_gameTalk = (Button) findViewById(R.id.bt_gameTalk);

        bt_familyTalk = (Button) findViewById(R.id.bt_familyTalk);

        // Pulling the family list loads ten more rows and keeps the view near the old top; pulling
        // the game list only stops the spinner.
        swipeRefreshLayoutGame.setOnRefreshListener(gameRefreshListener);
        swipeRefreshLayoutFamily.setOnRefreshListener(familyRefreshListener);

        bt_sendmsg.setOnClickListener(this);

        // Asks for RECORD_AUDIO up front for the recorder button. onRequestPermissionsResult is
        // not overridden, so the answer is not observed here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                // Marshmallow+ 权限申请方式
                int hasWriteContactsPermission = checkSelfPermission(Manifest.permission.RECORD_AUDIO);
                if (hasWriteContactsPermission != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, 0);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                Toast.makeText(BaiYueApp.getContext(), "授予权限失败", Toast.LENGTH_SHORT).show();
            }
        }
        // A finished recording goes to uploadAudio with its length in seconds and its file path;
        // cancel does nothing.
        bt_recorder_button.setAudioFinishRecorderListener(new AudioRecorderButton.AudioFinishRecorderListener() {

            @Override
            public void onFinish(float seconds, String FilePath) {
                uploadAudio(seconds, FilePath);

            }

            @Override
            public void onCancel() {

            }
        });
        talkList = new ArrayList<TalkBean>();

        // MsgReceiver handles the RECEIVER broadcast by refreshing the preview line and, when the
        // family panel is open, the family list.
        msgReceiver = new MsgReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.rennoren.activity.pomelo_socketdemo.RECEIVER");
        registerReceiver(msgReceiver, intentFilter);

        // Shows the newest family row in the one-line preview. setOnetext, called later in
        // onCreate, overwrites it with the game room welcome line.
        setOneFamilyTalk();

        // Shows the send button only while the field has text, and opens CallUserActivity when '@'
        // starts a new mention.
        et_gameetalk.addTextChangedListener(new TextWatcher() {

            @Override
            // 首先，得到没换之前的内容
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
                beforeText = s.toString();
            }

            @Override
            // 最后，得到改变后的字符串
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                onTextChanged = s.toString();

                // Empty text swaps the send button for the more button; any text swaps them back.
                if (StringUtil.isEmpty(onTextChanged)) {
                    bt_sendmsg.setVisibility(View.GONE);
                    bt_more.setVisibility(View.VISIBLE);
                } else {
                    bt_sendmsg.setVisibility(View.VISIBLE);
                    bt_more.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (StringUtil.isEmpty(onTextChanged)) {

                }

                // If the field was empty before the edit, only a text equal to '@' opens the
                // picker, with TYPEONE, and the chosen name then replaces the whole text.
                if (StringUtil.isEmpty(beforeText)) {

                    if (StringUtil.equalStr("@", onTextChanged)) {

                        toCallUser(TYPEONE);
                    }

                } else {

                    // Only growth is examined. Deletions neither call the picker nor shift
                    // talkend.
                    if (onTextChanged.length() > beforeText.length()) {

                        if (onTextChanged.length() - beforeText.length() == 1) {
                            // 说明增加了一个字符
                            int end = et_gameetalk.getSelectionEnd();
                            // The range end - 1 to end is the character just typed, because the
                            // cursor sits after it. For example, 'hi ' becoming 'hi @' gives end 4
                            // and the substring '@'.
                            String afterTextChanged = onTextChanged.substring(
                                    end - 1, end);
                            if (StringUtil.equalStr("@", afterTextChanged)) {
                                // The character tested is the last one of the whole previous text,
                                // which is not necessarily the one before the cursor. A digit or
                                // an ASCII letter there means the '@' is treated as part of a word
                                // and no picker opens. For example, 'hi ' ends in a space, so
                                // TYPETWO opens the picker, while 'hi' does not.
                                char[] befortextchar = beforeText.toCharArray();
                                String beforeTextlastcode = String
                                        .valueOf(befortextchar[beforeText
                                                .length() - 1]);
                                // 先看看是不是数字
                                Pattern p = Pattern.compile("[0-9]*");
                                Matcher m = p.matcher(beforeTextlastcode);
                                if (!m.matches()) {
                                    Pattern ppp = Pattern.compile("[a-zA-Z]");
                                    Matcher mmm = ppp
                                            .matcher(beforeTextlastcode);
                                    if (!mmm.matches()) {
                                        // 只是一个@字符
                                        toCallUser(TYPETWO);
                                    }
                                }
                            }
                        } else {
                            // 当onTextChanged.length() - beforeText.length()
                            // > 1时,说明复制了一个词，，，证明在他n个字符的范围内的所有点都要变化
                            if (onTextChanged.length() - beforeText.length() > 1) {
                                int end = et_gameetalk.getSelectionEnd();
                                if (end != 0) {
                                    int size = onTextChanged.length()
                                            - beforeText.length();
                                    setTalkEnds(end, size, true);
                                }
                            }
                        }

                    }
                }

            }
        });

        // Bottom popup with camera, album and cancel, shown by bt_more and bt_more2 with a
        // slide-in animation on ll_popup.
        pop = new PopupWindow(this);
        View view = getLayoutInflater().inflate(R.layout.item_popupwindows,
                null);
        ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);
        pop.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        pop.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // The background drawable, focusable and outside-touchable settings together let a tap
        // outside the content close the popup.
        pop.setBackgroundDrawable(new BitmapDrawable());
        pop.setFocusable(true);
        pop.setOutsideTouchable(true);
        pop.setContentView(view);

        RelativeLayout parent = (RelativeLayout) view.findViewById(R.id.parent);
        Button bt1 = (Button) view
                .findViewById(R.id.item_popupwindows_camera);
        Button bt2 = (Button) view
                .findViewById(R.id.item_popupwindows_Photo);
        Button bt3 = (Button) view
                .findViewById(R.id.item_popupwindows_cancel);
        // Tapping the popup's own backdrop closes it like cancel and stops the slide animation.
        parent.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                pop.dismiss();
                ll_popup.clearAnimation();
            }
        });
        bt1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Without CAMERA, the permission is requested and the click ends. The user has to
                // tap again after granting, because no result callback resumes the action.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    try {
                        // Marshmallow+ 权限申请方式
                        int hasWriteContactsPermission = checkSelfPermission(Manifest.permission.CAMERA);
                        if (hasWriteContactsPermission != PackageManager.PERMISSION_GRANTED) {
                            requestPermissions(new String[]{Manifest.permission.CAMERA}, 0);
                            return;
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        Toast.makeText(BaiYueApp.getContext(), "操作失败", Toast.LENGTH_SHORT).show();
                    }
                }

                photo();
                pop.dismiss();
                ll_popup.clearAnimation();
            }
        });
        bt2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    try {
                        // Marshmallow+ 权限申请方式
                        int hasWriteContactsPermission = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                        if (hasWriteContactsPermission != PackageManager.PERMISSION_GRANTED) {
                            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
                            return;
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        Toast.makeText(BaiYueApp.getContext(), "操作失败", Toast.LENGTH_SHORT).show();
                    }
                }
                // Opens AlbumActivity with type 2. On return, onResume uploads whatever
                // Bimp.tempSelectBitmap holds if isNeedUpLoadPic is true.
                Intent intent = new Intent(GameActivity.this,
                        AlbumActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("type", 2);
                intent.putExtras(bundle);
                startActivity(intent);
                overridePendingTransition(R.anim.activity_translate_in,
                        R.anim.activity_translate_out);
                pop.dismiss();
                ll_popup.clearAnimation();
            }
        });
        bt3.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                pop.dismiss();
                ll_popup.clearAnimation();
            }
        });

        bt_back.setOnClickListener(this);

        wv_gamewebview.setOnTouchListener(this);

        bt_yuyin.setOnClickListener(this);

        bt_more.setOnClickListener(this);

        bt_gameback.setOnClickListener(this);

        bt_gameTalk.setOnClickListener(this);
        bt_jianpan.setOnClickListener(this);

        bt_more2.setOnClickListener(this);

        ll_giftbgone.setOnClickListener(this);

        ll_giftbgtwo.setOnClickListener(this);

        ll_giftbgthree.setOnClickListener(this);

        ll_giftbgfour.setOnClickListener(this);

        bt_sendgift.setOnClickListener(this);

        bt_familyTalk.setOnClickListener(this);

        // Tapping the preview line toggles the chat panel. Collapsing hides the keyboard and sets
        // TalkType 0. Expanding picks TalkType 1 or 2 from whichever list is visible, reloads the
        // family list if that is the visible one, and scrolls to the last row.
        ll_onetextlayout.setOnTouchListener(new OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:

                        if (rl_gametitlebottom.getVisibility() == View.VISIBLE) {
                            InputMethodManager imm = (InputMethodManager) getSystemService(Service.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(v.getWindowToken(), 0); // 强制隐藏键盘
                            rl_gametitlebottom.setVisibility(View.GONE);
                            ll_bottomlayout.setVisibility(View.VISIBLE);
                            TalkType = 0;
                        } else {

                            if (View.GONE == rl_gametitlebottom.getVisibility()) {
                                rl_gametitlebottom.setVisibility(View.VISIBLE);
                                ll_bottomlayout.setVisibility(View.GONE);
                                if (swipeRefreshLayoutGame.getVisibility() == View.VISIBLE) {
                                    TalkType = 1;
                                    if (list.size() != 0) {
                                        // 再把它设为在最低端
                                        lv_gametalklist.setSelection(list
                                                .size() - 1);
                                    }
                                } else {
                                    MsgChange();
                                    TalkType = 2;
                                    if (talkList.size() != 0) {
                                        // 再把它设为在最低端
                                        lv_familytalklist
                                                .setSelection(talkList.size() - 1);
                                    }
                                }

                            }

                        }
                        break;
                }

                // Returning true for ACTION_DOWN as well keeps the following ACTION_UP coming to
                // this listener, so no click listener is needed.
                return true;
            }
        });

        rl_gametitlebottom = (RelativeLayout) findViewById(R.id.rl_gametitlebottom);

        // Touching either chat list hides the keyboard. Returning false leaves scrolling and item
        // taps to the list.
        lv_gametalklist.setOnTouchListener(new OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        InputMethodManager imm = (InputMethodManager) getSystemService(Service.INPUT_METHOD_SERVICE);
                        if (imm.hideSoftInputFromWindow(
                                et_gameetalk.getWindowToken(), 0)) {
                        }
                        break;
                }

                return false;
            }
        });

        lv_familytalklist.setOnTouchListener(new OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:

                        InputMethodManager imm = (InputMethodManager) getSystemService(Service.INPUT_METHOD_SERVICE);
                        if (imm.hideSoftInputFromWindow(
                                et_gameetalk.getWindowToken(), 0)) {
                        }
                        break;
                }

                return false;
            }
        });

        // The game page needs JavaScript and DOM storage. LOAD_CACHE_ELSE_NETWORK serves cached
        // resources even when they are stale and uses the network only for missing ones.
        wv_gamewebview.getSettings().setSupportZoom(true);
        wv_gamewebview.getSettings().setDefaultZoom(
                WebSettings.ZoomDensity.FAR);
        wv_gamewebview.getSettings().setBuiltInZoomControls(true);
        wv_gamewebview.getSettings().setJavaScriptEnabled(true);
        wv_gamewebview.getSettings().setDomStorageEnabled(true);// 这句话必须加上,不然html中无法使用localStorage

        wv_gamewebview.getSettings().setCacheMode(
                WebSettings.LOAD_CACHE_ELSE_NETWORK);

        wv_gamewebview.setVerticalScrollBarEnabled(false); // 垂直不显示

        wv_gamewebview.requestFocusFromTouch();

        // These clients only call their super methods. Setting a WebViewClient at all keeps
        // navigation inside this WebView instead of handing links to a browser.
        wv_gamewebview.setWebViewClient(new WebViewClient() {
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

        });

        wv_gamewebview.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
            }

        });

        // Do this before loading the page. (mWebView must be the reference to
        // your WebView object)
        WebSettings setting = wv_gamewebview.getSettings();
        // Pages without a declared charset are decoded as GBK. A wide viewport with overview mode
        // fits the page width to the screen.
        setting.setDefaultTextEncodingName("GBK");
        setting.setUseWideViewPort(true); // 将图片调整到适合webview的大小
        setting.setLoadWithOverviewMode(true); // 缩放至屏幕的大小

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        wv_gamewebview.setScrollBarStyle(
                View.SCROLLBARS_INSIDE_OVERLAY); // 滚动条风格，为0指滚动条不占用空间，直接覆盖在网页上
        // Exposes AndroidToolForJs to page script under the name gameApp and hands it handler.
        // Handler cases such as BUYPORPUSEGAMEDOU, TOBUYGAMEDOU, BUYGAMETICKETBACK and
        // GAMEENDAWARDBACK then drive payments and call back into the page.
        wv_gamewebview.addJavascriptInterface(new AndroidToolForJs(handler),
                "gameApp");

        // Loads the game entry page passed in by the starting intent.
        wv_gamewebview.loadUrl(game_enter);

        // 先默认设为欢迎进入游戏
        list = new ArrayList<TalkBean>();
        // The game room list starts with one system welcome entry (userId and talkUserId '0', type
        // '1') carrying the game name, so SHOW_LIST and setOnetext have a row to show.
        TalkBean talkBean = new TalkBean();
        talkBean.setUserId("0");
        talkBean.setTalkUserId("0");
        talkBean.setType("1");
        talkBean.setTime(String.valueOf(System.currentTimeMillis()));
        talkBean.setName("系统");
        talkBean.setContext("欢迎进入《" + game_name + "》");
        list.add(talkBean);

        // getSelfClan loads the clan and mute state in the background. SHOW_LIST is posted rather
        // than run inline, so the adapters attach after onCreate returns.
        getSelfClan();
        setOnetext();
        handler.sendEmptyMessage(SHOW_LIST);

        // Only created here, not started; NetReceiver interrupts it, replaces it with a new thread
        // and starts that one.
        t = new Thread(this);

        // Consumes touches on the gift panel so they do not reach rl_sendgift behind it, whose
        // listener closes the picker.
        ll_giftbg.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                return true;
            }
        });

        // Any touch that reaches the overlay outside the panel clears all four slot highlights and
        // hides the gift picker.
        rl_sendgift.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                iv_checkboxthree.setVisibility(View.INVISIBLE);

                iv_checkboxone.setVisibility(View.INVISIBLE);

                iv_checkboxtwo.setVisibility(View.INVISIBLE);

                iv_checkboxfour.setVisibility(View.INVISIBLE);

                ll_giftbgone.setBackgroundColor(getResources().getColor(
                        R.color.white));
                ll_giftbgtwo.setBackgroundColor(getResources().getColor(
                        R.color.white));
                ll_giftbgthree.setBackgroundColor(getResources().getColor(
                        R.color.white));
                ll_giftbgfour.setBackgroundColor(getResources().getColor(
                        R.color.white));
                rl_sendgift.setVisibility(View.GONE);
                return true;
            }
        });
    }

    /**
     * Starts CallUserActivity with TYPEONE or TYPETWO as the request code; onActivityResult
     * inserts the chosen user_name according to that code.
     */
    private void toCallUser(int type) {
        Intent intent = new Intent(this, CallUserActivity.class);
        startActivityForResult(intent, type);
    }

    /**
     * Reloads (talkItemSize + 1) * 10 family rows from the database and posts FAMILYTALKCHANGE to
     * redraw and scroll to the bottom. With talkItemSize 1 that is 20 rows.
     */
    private void MsgChange() {
        int talksize = talkItemSize + 1;
        setFamilyList(talksize * 10);
        handler.sendEmptyMessage(FAMILYTALKCHANGE);
    }

    /**
     * The camera writes to the fixed path in picpath, which each new shot overwrites, and
     * onActivityResult compresses that file before uploading. Any exception, such as no camera app
     * to handle the intent, shows a toast.
     */
    private void photo() {
        try {
            Intent openCameraIntent = new Intent(
                    MediaStore.ACTION_IMAGE_CAPTURE);
            String fileName = "baiyuepic.jpg";
            picpath = FileUtils.SDPATH + fileName;
            FileUtils.getCacheDir();
            Uri uri = Uri.fromFile(new File(picpath));
            openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            startActivityForResult(openCameraIntent, TAKE_PICTURE);
        } catch (Exception e) {
            Toast.makeText(this, "请去授权应用访问摄像头", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Uploads a recorded file on a new thread, then announces it under the server's file name. The
     * sign parameter is the md5 of 'time=<t>&user_id=<id>&', the same scheme sendPic uses.
     */
    private void uploadAudio(final float seconds, final String FilePath) {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                String time = BaiYueApp.getUnixTime();
                String userId = BaiYueApp.userInfo.getUser_id();
                String s = "time=" + time + "&" + "user_id=" + userId + "&";
                String sign = BaiYueApp.md5(s);
                Map<String, String> params = new HashMap<String, String>();
                params.put("user_id", userId);
                params.put("img_ext", ".amr");
                params.put("photo_type", "3");
                params.put("time", time);
                params.put("sign", sign);

                Map<String, File> file = new HashMap<String, File>();
                File f = new File(FilePath);
                file.put("fileInput", f);
                String result = "";
                try {
                    result = HttpFileUpTool
                            .post("http://uploads.example:8099/uploadFile", params, file, true);
                    // A null response posts UPDATENULL and stops. An IOException posts
                    // POSTAUDIOFAIL and leaves result empty, so the JSON parse below throws and
                    // its catch only logs.
                    if (result == null) {
                        handler.sendEmptyMessage(UPDATENULL);
                        return;
                    }
                } catch (IOException e) {
                    handler.sendEmptyMessage(POSTAUDIOFAIL);
                    e.printStackTrace();
                }
                try {
                    JSONObject json = new JSONObject(result);
                    int st = json.getInt("st");
                    // st 1 means the upload was accepted; info.photo_name is the name carried in
                    // the chat message.
                    if (st == 1) {
                        JSONObject info = json.getJSONObject("info");

                        // 把文件改名为服务器生成的文件名
                        String photo_name = info.getString("photo_name");

                        // Renames the local file into the app's audio folder under the server
                        // name, so the sender's own copy matches the name in the message.
                        AudioHelper helper = new AudioHelper();
                        helper.renameToNewFile(
                                FilePath,
                                Environment.getExternalStorageDirectory()
                                        + "/Android/data/"
                                        + BaiYueApp.getContext()
                                        .getPackageName()
                                        + "/audio/" + photo_name);

                        // Math.rint rounds to the nearest whole second, with ties going to even:
                        // 2.6 gives '3' and 2.5 gives '2'.
                        String duration = String.valueOf((int) Math
                                .rint(seconds));
                        // TalkType is read when the upload finishes, not when recording started,
                        // so switching panels in between changes where the clip goes.
                        if (TalkType == 1) {
                            sendAudio(photo_name, duration);
                        } else {
                            if (family == null) {
                                FamilyTalkService.sendAudio(photo_name,
                                        duration, "", "");
                            } else {
                                FamilyTalkService.sendAudio(photo_name,
                                        duration, family.getMyTitle(),
                                        family.getMem_type());
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
        t.start();
    }

    /**
     * Returns true as soon as any entry of listOne matches any entry of listTwo by name or userId,
     * checked pair by pair. An empty listTwo gives false without looping.
     */
    private boolean thisListHasListValue(List<A2Bean> listOne,
                                         List<A2Bean> listTwo) {
        boolean z = false;
        if (listTwo.size() != 0) {
            for (int i = 0; i < listOne.size(); i++) {
                A2Bean a2BeanOne = listOne.get(i);
                for (int s = 0; s < listTwo.size(); s++) {
                    A2Bean a2BeanTwo = listTwo.get(s);
                    boolean iszFalg = a2BeanEqual(a2BeanOne, a2BeanTwo);
                    if (iszFalg) {
                        z = true;
                        return z;
                    }
                }
            }
        }
        return z;
    }

    /**
     * Hides the keyboard and pauses the WebView's page before the activity itself pauses.
     */
    @Override
    protected void onPause() {
        setKeyboardDown();
        wv_gamewebview.onPause();

        super.onPause();

    }


    /**
     * Two mentions match when either their names or their user ids are equal according to
     * StringUtil.equalStr.
     */
    private boolean a2BeanEqual(A2Bean a2BeanOne, A2Bean a2BeanTwo) {
        return StringUtil.equalStr(a2BeanOne.getName(), a2BeanTwo.getName())
                || StringUtil.equalStr(a2BeanOne.getUserId(),
                a2BeanTwo.getUserId());
    }

    /**
     * Returns the index of the last '@' whose position plus one does not exceed size, or 0 if
     * there is none. For example, 'a@b@c' with size 3 returns 1, because the '@' at index 3 would
     * need a size of 4.
     */
    private int delectA2UserName(String beforeText, int size) {
        // 先找到最后得一个@字符,看是否有这个范围
        int ss = 0;
        char[] chars = beforeText.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            if (chars[i] == '@') {
                if (i + 1 > size) {
                    return ss;
                }
                ss = i;
            }
        }

        return ss;
    }

    /**
     * Two-button prompt shown for TOBUYGAMEDOU: cancel just closes it, confirm opens
     * PayGameDouActivity.
     */
    private void setToBuyGameDou() {
        BackDialog.Builder builder = new BackDialog.Builder(this,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                toBuyGameDou();
                dialog.dismiss();
            }
        }, "嘎么豆不足，请去充值", "取消", "确认", "提示", getResources()
                .getColor(R.color.colorGray));
        builder.create().show();
    }

    /**
     * Confirmation showing the price and the item name. Its single button closes the dialog and
     * starts payTheGamePorp, which reports back to the page through GETPAYRETURN.
     */
    private void buyGamePorp(final int gameDouNumer, final String propName,
                             final String orderNo) {
        OneButtonDialog.Builder builder = new OneButtonDialog.Builder(this,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        payTheGamePorp(gameDouNumer, propName, orderNo);
                    }
                }, "确认支付", "您将使用" + gameDouNumer + "嘎么豆来购买" + propName,
                "提示");
        builder.create().setCancelable(false);
        builder.create().show();
    }

    /**
     * Calls NetUtil.buyGameProp off the main thread and posts its boolean result under the key st
     * with GETPAYRETURN.
     */
    private void payTheGamePorp(final int gameDouNumber,
                                final String gamePorp, final String orderNo) {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                boolean st = NetUtil.buyGameProp(
                        BaiYueApp.userInfo.getUser_id(), game_id, orderNo,
                        String.valueOf(gameDouNumber), gamePorp);
                Message msg = new Message();
                Bundle bundle = new Bundle();
                bundle.putBoolean("st", st);
                msg.setData(bundle);
                msg.what = GETPAYRETURN;
                handler.sendMessage(msg);
            }
        });
        t.start();
    }

    private void toBuyGameDou() {
        Intent intent = new Intent(this, PayGameDouActivity.class);
        startActivity(intent);
    }

    /**
     * Dialog for back and the back button: exit finishes the activity, refresh reloads the game
     * page and closes the dialog.
     */
    private void setBackDialog() {
        BackDialog.Builder builder = new BackDialog.Builder(this,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                }, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                wv_gamewebview.reload();
                dialog.dismiss();
            }
        }, "请选择您要进行的操作", "退出游戏", "刷新", "选择操作", getResources()
                .getColor(R.color.colorBlue));
        builder.create().show();
    }

    // 最后一个判断是判断是加长带短
    private void setTalkEnds(int index, int size, boolean isAdd) {
        List<Integer> newList = new ArrayList<Integer>();
        for (int i = 0; i < talkend.size(); i++) {
            int ii = talkend.get(i);
            if (ii > index) {
                // 这个index之后的都添加size长度到ii里
                if (isAdd) {
                    newList.add(ii + size);
                } else {
                    newList.add(ii - size);
                }
            } else {
                newList.add(ii);
            }
        }
        talkend.removeAll(talkend);
        talkend = newList;
    }

    /**
     * Dispatches clicks for the send, input-mode, more, tab, back and gift views wired in
     * onCreate.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bt_sendmsg:
                // Text goes to the game room when TalkType is 1 and to family chat when it is 2.
                // With the panel collapsed (0), nothing is sent and the text stays.
                switch (TalkType) {

                    case 1:
                        String gameContent = et_gameetalk.getText().toString();
                        if (StringUtils.isEmpty(gameContent)) {
                            Toast.makeText(this, "聊天内容不能为空",
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            sendMsg(et_gameetalk.getText().toString());
                            et_gameetalk.setText("");
                            lv_gametalklist.setSelection(talkList.size() - 1);
                        }
                        break;
                    case 2:
                        // Muted users cannot send family text; getSelfClan, TOBESETNOTALK and
                        // MyTimerTask set and clear isNoTalkState. The game room case has no such
                        // check.
                        if (isNoTalkState) {
                            Toast.makeText(this, "您现在是禁言状态",
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            String content = et_gameetalk.getText().toString();
                            if (StringUtils.isEmpty(content)) {
                                Toast.makeText(this, "聊天内容不能为空",
                                        Toast.LENGTH_SHORT).show();
                            } else {
                                if (isNoTalkState) {
                                    Toast.makeText(this, "您现在是禁言状态",
                                            Toast.LENGTH_SHORT).show();
                                } else {
                                    // Family sends carry the user's clan title and member type, or
                                    // empty strings while getSelfClan has not yet filled family.
                                    if (family == null) {
                                        FamilyTalkService.sendMsg(
                                                et_gameetalk.getText()
                                                        .toString(), "", "");
                                    } else {
                                        FamilyTalkService.sendMsg(
                                                et_gameetalk.getText()
                                                        .toString(),
                                                family.getMyTitle(),
                                                family.getMem_type());
                                    }
                                    et_gameetalk.setText("");
                                    lv_familytalklist
                                            .setSelection(talkList.size() - 1);
                                }

                            }
                        }
                        break;
                }

                break;
            // Switches to voice input: hides the keyboard, the text field and the text-side
            // buttons, and shows the recorder plus the buttons for returning to the keyboard and
            // opening the popup.
            case R.id.bt_yuyin:
                setKeyboardDown();
                bt_recorder_button.setVisibility(View.VISIBLE);
                et_gameetalk.setVisibility(View.GONE);
                bt_sendmsg.setVisibility(View.GONE);
                bt_yuyin.setVisibility(View.GONE);
                bt_more.setVisibility(View.GONE);
                bt_more2.setVisibility(View.VISIBLE);
                bt_jianpan.setVisibility(View.VISIBLE);
                break;

            // Back to text input. The send or more button is chosen from the current text, where
            // the hint text '请输入…' counts as empty.
            case R.id.bt_jianpan:
                bt_recorder_button.setVisibility(View.GONE);
                et_gameetalk.setVisibility(View.VISIBLE);
                bt_yuyin.setVisibility(View.VISIBLE);
                bt_more2.setVisibility(View.GONE);
                bt_jianpan.setVisibility(View.GONE);
                if (StringUtil.isEmpty(et_gameetalk.getText().toString())
                        || StringUtil.equalStr("请输入…", et_gameetalk.getText()
                        .toString())) {
                    bt_sendmsg.setVisibility(View.GONE);
                    bt_more.setVisibility(View.VISIBLE);
                } else {
                    bt_sendmsg.setVisibility(View.VISIBLE);
                    bt_more.setVisibility(View.GONE);
                }

                break;
            // Both more buttons open the same camera/album popup, hiding the keyboard first and
            // sliding the popup up from the bottom of parentView.
            case R.id.bt_more:
                setKeyboardDown();
                ll_popup.startAnimation(AnimationUtils.loadAnimation(this,
                        R.anim.activity_translate_in));
                pop.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
                break;

            case R.id.bt_more2:
                setKeyboardDown();
                ll_popup.startAnimation(AnimationUtils.loadAnimation(this,
                        R.anim.activity_translate_in));
                pop.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
                break;

            // Switches to the game tab only if family was showing; TalkType becomes 1 even when
            // the game tab was already showing.
            case R.id.bt_gameTalk:

                if (swipeRefreshLayoutFamily.getVisibility() == View.VISIBLE) {
                    swipeRefreshLayoutGame.setVisibility(View.VISIBLE);
                    swipeRefreshLayoutFamily.setVisibility(View.GONE);
                    iv_gameTalkLine.setVisibility(View.VISIBLE);
                    bt_gameTalk.setTextColor(getResources().getColor(
                            R.color.colorBlue));
                    iv_familyTalkLine.setVisibility(View.GONE);
                    bt_familyTalk.setTextColor(getResources().getColor(
                            R.color.colorGray));
                    if (list.size() != 0) {
                        lv_gametalklist.setSelection(list.size() - 1);
                    }
                }

                TalkType = 1;
                break;

            // The family tab opens only for users with a clan id. Without one, the click changes
            // nothing, including TalkType.
            case R.id.bt_familyTalk:
                if (!StringUtil.isEmpty(BaiYueApp.userInfo.getClan_id())) {
                    if (swipeRefreshLayoutGame.getVisibility() == View.VISIBLE) {
                        swipeRefreshLayoutGame.setVisibility(View.GONE);
                        swipeRefreshLayoutFamily.setVisibility(View.VISIBLE);
                        MsgChange();
                        iv_familyTalkLine.setVisibility(View.VISIBLE);
                        bt_familyTalk.setTextColor(getResources().getColor(
                                R.color.colorBlue));
                        iv_gameTalkLine.setVisibility(View.GONE);
                        bt_gameTalk.setTextColor(getResources().getColor(
                                R.color.colorGray));

                        if (talkList.size() != 0) {
                            // 再把它设为在最低端
                            lv_familytalklist.setSelection(talkList.size() - 1);
                        }
                    }

                    TalkType = 2;
                }
                break;

            // The top back button shows the same exit/refresh dialog as the hardware back key.
            case R.id.bt_gameback:
                setBackDialog();
                break;

            // The same expand/collapse toggle as the touch listener attached to this layout in
            // onCreate.
            case R.id.ll_onetextlayout:
                if (rl_gametitlebottom.getVisibility() == View.VISIBLE) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Service.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0); // 强制隐藏键盘
                    rl_gametitlebottom.setVisibility(View.GONE);
                    ll_bottomlayout.setVisibility(View.VISIBLE);
                    TalkType = 0;
                } else {

                    if (View.GONE == rl_gametitlebottom.getVisibility()) {
                        rl_gametitlebottom.setVisibility(View.VISIBLE);
                        ll_bottomlayout.setVisibility(View.GONE);

                        if (swipeRefreshLayoutGame.getVisibility() == View.VISIBLE) {
                            TalkType = 1;
                            if (list.size() != 0) {
                                // 再把它设为在最低端
                                lv_gametalklist.setSelection(list.size() - 1);
                            }
                        } else {
                            MsgChange();
                            TalkType = 2;
                            if (talkList.size() != 0) {
                                // 再把它设为在最低端
                                lv_familytalklist.setSelection(talkList.size() - 1);
                            }

                        }

                    }

                }

                break;

            // Each slot click selects that gift and re-checks whether the balance covers its cost.
            case R.id.ll_giftbgone:
                setGiftCheckOne();
                break;

            case R.id.ll_giftbgtwo:
                setGiftCheckTwo();
                break;

            case R.id.ll_giftbgthree:
                setGiftCheckThree();
                break;

            case R.id.ll_giftbgfour:
                setGiftCheckFour();
                break;

            // Sends the selected gift to the user named by the last GAMESEND, using the current
            // millisecond time. The result arrives later as a GiftReceiver broadcast.
            case R.id.bt_sendgift:
                if (giftCheckNo != 0) {
                    GiftBean gift = giftList.get(giftCheckNo - 1);
                    TalkService.sendGift(gift.getGift_id(), user_name, user_id,
                            System.currentTimeMillis() + "",
                            gift.getGift_name(), gift.getCharm_value());

                } else {
                    Toast.makeText(this, "请选择要送出的礼物 ", Toast.LENGTH_SHORT).show();
                }
                break;

        }

    }

    /**
     * Hides the soft keyboard using the decor view's window token, so it works whichever view has
     * focus.
     */
    private void setKeyboardDown() {
        InputMethodManager imm = (InputMethodManager) GameActivity.this
                .getSystemService(INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(getWindow().getDecorView()
                    .getWindowToken(), 0);
        }
    }

    /**
     * Shows the newest game room entry in the one-line preview: type '8' shows a voice label, '7'
     * a picture label, and anything else the text itself. An empty list leaves the preview
     * unchanged.
     */
    private void setOnetext() {

        if (list.size() != 0) {
            TalkBean talkBean = list.get(list.size() - 1);
            iv_talk_type.setBackgroundResource(R.drawable.iv_gametalktype);
            if (StringUtil.equalStr(talkBean.getType(), "8")) {
                tv_talkOneTextname.setText(talkBean.getName() + ":");
                tv_talkOneText.setText(" [语音]");
            } else {
                if (StringUtil.equalStr(talkBean.getType(), "7")) {
                    tv_talkOneTextname.setText(talkBean.getName() + ":");
                    tv_talkOneText.setText("[图片]");
                } else {
                    tv_talkOneTextname.setText(talkBean.getName() + ":");
                    tv_talkOneText.setText(talkBean.getContext());
                }

            }
        }
    }

    /**
     * Selects slot 1 and enables sending only if the user's gold covers the cost of gift 0; the
     * highlights change only when the slot was not already checked. For example, gold '50' against
     * cost '80' greys the button out, and an empty or non-numeric gold also disables it.
     */
    private void setGiftCheckOne() {
        giftCheckNo = 1;
        if (iv_checkboxone.getVisibility() == View.INVISIBLE) {
            iv_checkboxone.setVisibility(View.VISIBLE);

            iv_checkboxtwo.setVisibility(View.INVISIBLE);

            iv_checkboxthree.setVisibility(View.INVISIBLE);

            iv_checkboxfour.setVisibility(View.INVISIBLE);

            ll_giftbgone.setBackgroundColor(getResources().getColor(
                    R.color.colorPinkGift));
            ll_giftbgtwo.setBackgroundColor(getResources().getColor(
                    R.color.white));
            ll_giftbgthree.setBackgroundColor(getResources().getColor(
                    R.color.white));
            ll_giftbgfour.setBackgroundColor(getResources().getColor(
                    R.color.white));
        }

        String gold = selfUserInfo.getGold();

        if (!StringUtil.isEmpty(gold) && StringUtil.isNumeric(gold)) {
            int mgold = Integer.valueOf(gold);
            int ngold = 0;
            // A missing gift or an empty cost counts as cost 0, so any numeric balance enables
            // sending.
            if (giftList.size() > 0 && !StringUtil.isEmpty(giftList.get(0).getCost())) {
                ngold = Integer.valueOf(giftList.get(0).getCost());
            }

            if (mgold >= ngold) {
                bt_sendgift.setBackgroundResource(R.drawable.sendpbt);
                bt_sendgift.setClickable(true);
            } else {
                bt_sendgift.setBackgroundResource(R.drawable.sendpbtg);
                bt_sendgift.setClickable(false);
            }
        } else {
            bt_sendgift.setBackgroundResource(R.drawable.sendpbtg);
            bt_sendgift.setClickable(false);
        }
    }

    /**
     * Slot 2 follows the slot 1 pattern but compares the coin balance, not gold, against giftList
     * entry 1.
     */
    private void setGiftCheckTwo() {
        giftCheckNo = 2;
        if (iv_checkboxtwo.getVisibility() == View.INVISIBLE) {
            iv_checkboxone.setVisibility(View.INVISIBLE);

            iv_checkboxtwo.setVisibility(View.VISIBLE);

            iv_checkboxthree.setVisibility(View.INVISIBLE);

            iv_checkboxfour.setVisibility(View.INVISIBLE);

            ll_giftbgone.setBackgroundColor(getResources().getColor(
                    R.color.white));
            ll_giftbgtwo.setBackgroundColor(getResources().getColor(
                    R.color.colorPinkGift));
            ll_giftbgthree.setBackgroundColor(getResources().getColor(
                    R.color.white));
            ll_giftbgfour.setBackgroundColor(getResources().getColor(
                    R.color.white));
        }

        // Example: coin '120' and gift cost '100' give 120 >= 100, so the send button is enabled
        // and clickable.
        String coin = selfUserInfo.getCoin();
        if (!StringUtil.isEmpty(coin) && StringUtil.isNumeric(coin)) {
            int mcoin = Integer.valueOf(coin);
            int ncoin = 0;
            if (giftList.size() > 1 && !StringUtil.isEmpty(giftList.get(1).getCost())) {
                ncoin = Integer.valueOf(giftList.get(1).getCost());
            }

            if (mcoin >= ncoin) {
                bt_sendgift.setBackgroundResource(R.drawable.sendpbt);
                bt_sendgift.setClickable(true);
            } else {
                bt_sendgift.setBackgroundResource(R.drawable.sendpbtg);
                bt_sendgift.setClickable(false);
            }
        } else {
            bt_sendgift.setBackgroundResource(R.drawable.sendpbtg);
            bt_sendgift.setClickable(false);
        }
    }

    /**
     * Slot 3 compares the coin balance against giftList entry 2, with the same highlight and
     * enable rules.
     */
    private void setGiftCheckThree() {
        giftCheckNo = 3;
        if (iv_checkboxthree.getVisibility() == View.INVISIBLE) {
            iv_checkboxone.setVisibility(View.INVISIBLE);

            iv_checkboxtwo.setVisibility(View.INVISIBLE);

            iv_checkboxthree.setVisibility(View.VISIBLE);

            iv_checkboxfour.setVisibility(View.INVISIBLE);

            ll_giftbgone.setBackgroundColor(getResources().getColor(
                    R.color.white));
            ll_giftbgtwo.setBackgroundColor(getResources().getColor(
                    R.color.white));
            ll_giftbgthree.setBackgroundColor(getResources().getColor(
                    R.color.colorPinkGift));
            ll_giftbgfour.setBackgroundColor(getResources().getColor(
                    R.color.white));
        }
        String coin = selfUserInfo.getCoin();
        if (!StringUtil.isEmpty(coin) && StringUtil.isNumeric(coin)) {
            int mcoin = Integer.valueOf(coin);
            int ncoin = 0;
            if (giftList.size() > 2 && !StringUtil.isEmpty(giftList.get(2).getCost())) {
                ncoin = Integer.valueOf(giftList.get(2).getCost());
            }

            if (mcoin >= ncoin) {
                bt_sendgift.setBackgroundResource(R.drawable.sendpbt);
                bt_sendgift.setClickable(true);
            } else {
                bt_sendgift.setBackgroundResource(R.drawable.sendpbtg);
                bt_sendgift.setClickable(false);
            }
        } else {
            bt_sendgift.setBackgroundResource(R.drawable.sendpbtg);
            bt_sendgift.setClickable(false);
        }
    }

    /**
     * Slot 4 compares the coin balance against giftList entry 3, with the same highlight and
     * enable rules.
     */
    private void setGiftCheckFour() {
        giftCheckNo = 4;

        if (iv_checkboxfour.getVisibility() == View.INVISIBLE) {
            iv_checkboxone.setVisibility(View.INVISIBLE);

            iv_checkboxtwo.setVisibility(View.INVISIBLE);

            iv_checkboxthree.setVisibility(View.INVISIBLE);

            iv_checkboxfour.setVisibility(View.VISIBLE);

            ll_giftbgone.setBackgroundColor(getResources().getColor(
                    R.color.white));
            ll_giftbgtwo.setBackgroundColor(getResources().getColor(
                    R.color.white));
            ll_giftbgthree.setBackgroundColor(getResources().getColor(
                    R.color.white));
            ll_giftbgfour.setBackgroundColor(getResources().getColor(
                    R.color.colorPinkGift));
        }

        String coin = selfUserInfo.getCoin();

        if (!StringUtil.isEmpty(coin) && StringUtil.isNumeric(coin)) {
            int mcoin = Integer.valueOf(coin);
            int ncoin = 0;
            if (giftList.size() > 3 && !StringUtil.isEmpty(giftList.get(3).getCost())) {
                ncoin = Integer.valueOf(giftList.get(3).getCost());
            }

            if (mcoin >= ncoin) {
                bt_sendgift.setBackgroundResource(R.drawable.sendpbt);
                bt_sendgift.setClickable(true);
            } else {
                bt_sendgift.setBackgroundResource(R.drawable.sendpbtg);
                bt_sendgift.setClickable(false);
            }
        } else {
            bt_sendgift.setBackgroundResource(R.drawable.sendpbtg);
            bt_sendgift.setClickable(false);
        }
    }

    /**
     * Fills slot 1 from a gift. cost_type '2' picks the iv_gamedoublue icon and any other value
     * iv_gamegold; the image is loaded from the URL built from gift_id.
     */
    private void setGiftOne(GiftBean gift) {
        if (StringUtil.equalStr(gift.getCost_type(), "2")) {
            iv_giftpone.setImageResource(R.drawable.iv_gamedoublue);
        } else {
            iv_giftpone.setImageResource(R.drawable.iv_gamegold);
        }

        tv_giftnameone.setText(gift.getGift_name());
        tv_giftpaynoone.setText(gift.getCost());

        ImageHelper helper = new ImageHelper(this, 0.0f, 0);
        String url = ImageHelper.getGiftImageUrlByUserId(
                gift.getGift_id());
        helper.display(iv_giftone, url);
    }

    /**
     * The same as setGiftOne for slot 2's views.
     */
    private void setGiftTwo(GiftBean gift) {
        if (StringUtil.equalStr(gift.getCost_type(), "2")) {
            iv_giftptwo.setImageResource(R.drawable.iv_gamedoublue);
        } else {
            iv_giftptwo.setImageResource(R.drawable.iv_gamegold);
        }

        tv_giftnametwo.setText(gift.getGift_name());
        tv_giftpaynotwo.setText(gift.getCost());
        ImageHelper helper = new ImageHelper(this, 0.0f, 0);
        String url = ImageHelper.getGiftImageUrlByUserId(
                gift.getGift_id());
        helper.display(iv_gifttwo, url);
    }

    /**
     * The same as setGiftOne for slot 3's views.
     */
    private void setGiftThree(GiftBean gift) {
        if (StringUtil.equalStr(gift.getCost_type(), "2")) {
            iv_giftpthree.setImageResource(R.drawable.iv_gamedoublue);
        } else {
            iv_giftpthree.setImageResource(R.drawable.iv_gamegold);
        }

        tv_giftnamethree.setText(gift.getGift_name());
        tv_giftpaynothree.setText(gift.getCost());

        ImageHelper helper = new ImageHelper(this, 0.0f, 0);
        String url = ImageHelper.getGiftImageUrlByUserId(
                gift.getGift_id());
        helper.display(iv_giftthree, url);
    }

    /**
     * The same as setGiftOne for slot 4's views.
     */
    private void setGiftFour(GiftBean gift) {
        if (StringUtil.equalStr(gift.getCost_type(), "2")) {
            iv_giftpfour.setImageResource(R.drawable.iv_gamedoublue);
        } else {
            iv_giftpfour.setImageResource(R.drawable.iv_gamegold);
        }

        tv_giftnamefour.setText(gift.getGift_name());
        tv_giftpaynofour.setText(gift.getCost());

        ImageHelper helper = new ImageHelper(this, 0.0f, 0);
        String url = ImageHelper.getGiftImageUrlByUserId(
                gift.getGift_id());
        helper.display(iv_giftfour, url);
    }

    /**
     * Clears the selection, then loads the type '1' gift list and the user's own profile off the
     * main thread. SETGIFTLAYOUT shows the picker once both have been fetched.
     */
    private void sendGiftC() {
        giftCheckNo = 0;
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                giftList = NetUtil.getGiftListByType(
                        BaiYueApp.userInfo.getUser_id(), "1");
                selfUserInfo = NetUtil.getUserInfo(
                        BaiYueApp.userInfo.getUser_id(),
                        BaiYueApp.userInfo.getUser_id());

                handler.sendEmptyMessage(SETGIFTLAYOUT);
            }
        });
        t.start();
    }

    /**
     * Runs on the Timer's thread once per second and counts bantime down; at 0 it cancels the
     * timer and lifts the mute. With bantime 3, the ticks at 1 s, 2 s and 3 s leave 2, 1 and 0, so
     * the mute ends about 3 s after scheduling.
     */
    class MyTimerTask extends TimerTask {
        @Override
        public void run() {
            bantime = bantime - 1;
            if (bantime == 0) {
                setTimerNull();
                isNoTalkState = false;
            }
        }
    }

    /**
     * Cancels and forgets both the task and the timer. TOBESETNOTALK calls this before scheduling,
     * so only one countdown runs at a time.
     */
    private void setTimerNull() {
        if (mTimerTask != null) {
            mTimerTask.cancel();
            mTimerTask = null;
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }

    }

    /**
     * Loads up to size family rows for this user through DBTools, reverses their order, and
     * refills talkList in place. Each caller passes a multiple of ten.
     */
    private void setFamilyList(int size) {
        DBTools dbTools = new DBTools(this);
        List<TalkBean> list = dbTools.getFTalkByOther(
                BaiYueApp.userInfo.getUser_id(), String.valueOf(size));
        // 要把这些倒序一下
        Collections.reverse(list);
        talkList.clear(); // 清空
        talkList.addAll(list);
    }

    /**
     * Fetches the user's clan in the background into the static family. A non-empty clan_id also
     * parses bantime with Long.valueOf and posts TOBESETNOTALK to start the mute countdown.
     */
    private void getSelfClan() {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                family = NetUtil.selfClan(BaiYueApp.userInfo.getUser_id());
                if (!StringUtil.isEmpty(family.getClan_id())) {
                    bantime = Long.valueOf(family.getBantime());
                    handler.sendEmptyMessage(TOBESETNOTALK);
                }

            }
        });
        t.start();
    }

    /**
     * Connectivity receiver that drives reconnection. When connected, it interrupts the old login
     * thread and starts a new one on this activity's run(); isNeedC limits this to once per return
     * of the network.
     */
    public class NetReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            NetTypeUtil nettype = new NetTypeUtil();

            boolean netState = nettype.isNetworkConnected(context);

            // A lost connection only re-arms isNeedC; the existing connector is left as it is.
            if (netState) {
                // 这么写确保有网络时候，只能走一次网络重连接程序

                if (isNeedC) {
                    stopRequest();
                    t = new Thread(GameActivity.this);
                    t.start();
                    isNeedC = false;
                }

            } else {
                isNeedC = true;
            }

        }

    }

    /**
     * Uploads the images picked in AlbumActivity when isNeedUpLoadPic is set, clears the
     * selection, and redraws the game list before resuming the WebView.
     */
    @Override
    protected void onResume() {
        if (isNeedUpLoadPic) {
            int size = Bimp.tempSelectBitmap.size();
            for (int i = 0; i < size; i++) {
                String filepath = Bimp.tempSelectBitmap.get(i).imagePath;
                // 然后要把这张图片压缩并命名另存在新文件夹下，
                String outpath = Environment.getExternalStorageDirectory()
                        + "/Android/data/"
                        + BaiYueApp.getContext().getPackageName() + "/pic/"
                        + String.valueOf(System.currentTimeMillis()) + "_" + i + ".jpg";

                // The _i suffix keeps names distinct when several images share the same
                // millisecond, for example <millis>_0.jpg and <millis>_1.jpg.
                try {
                    sendPic(filepath, outpath);
                } catch (Exception e) {
                    Toast.makeText(this, "上传图片失败", Toast.LENGTH_SHORT).show();
                }
            }
        }

        // 发送完图片 ，，就要把list清空
        if (Bimp.tempSelectBitmap != null) {
            Bimp.tempSelectBitmap.clear();
        }

        isNeedUpLoadPic = false;
        // SHOW_NEWIMG redraws the game list and preview, which may have changed while the activity
        // was paused.
        handler.sendEmptyMessage(SHOW_NEWIMG);

        ll_buttonLayout.setVisibility(View.VISIBLE);

        wv_gamewebview.onResume();
        super.onResume();
    }

    /**
     * Handles the RECEIVER broadcast by refreshing the family preview line and, when the family
     * panel is open, reloading its list.
     */
    public class MsgReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            setOneFamilyTalk();
            // 如果是家族聊天室消息，，就会刷新
            if (TalkType == 2) {
                MsgChange();
            }

        }

    }

    public class GiftReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            // 获取一下自己的gmea_gold goma_coin
            if (StringUtil.equalStr(intent.getStringExtra("type"), "2") || StringUtil.equalStr(intent.getStringExtra("type"), "5")) {
                Thread t = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        selfUserInfo = NetUtil.getUserInfo(
                                BaiYueApp.userInfo.getUser_id(),
                                BaiYueApp.userInfo.getUser_id());
                        handler.sendEmptyMessage(SETNEWGIFT);
                    }
                });
                t.start();
                // 显示送出的礼物
                String gifts = intent.getStringExtra("gifts");
                // giftList stays null until sendGiftC has run, so the loop guards it. A matching
                // id shows that slot through setSendGift(i + 1).
                for (int i = 0; giftList != null && i < giftList.size(); i++) {
                    if (StringUtil.equalStr(giftList.get(i).getGift_id(), gifts)) {
                        setSendGift(i + 1);
                    }
                }
            } else if (StringUtil.equalStr(intent.getStringExtra("type"), "3") || StringUtil.equalStr(intent.getStringExtra("type"), "4")) {
                Toast.makeText(GameActivity.this, "送礼失败请重试",
                        Toast.LENGTH_SHORT).show();
            }

        }

    }

    /**
     * Acts only outside the game room (TalkType not 1). It stores a type '7' picture row in the
     * family database on the caller's thread, then posts a reload of (talkItemSize + 1) * 10 rows
     * and a redraw to handler.
     */
    private void addPicTalkToDb(String picpath, String times, String State) {
        if (TalkType != 1) {
            // 先写进数据库
            TalkBean talk = new TalkBean();
            talk.setClan_id(BaiYueApp.userInfo.getClan_id());
            talk.setContext(picpath);
            talk.setLoadok("0");
            talk.setState(State);
            talk.setName(BaiYueApp.userInfo.getUser_name());
            talk.setTime(times);
            talk.setTalkUserId(BaiYueApp.userInfo.getUser_id());
            talk.setUserId(BaiYueApp.userInfo.getUser_id());
            talk.setType("7");
            DBTools tool = new DBTools(this);
            tool.addFamilyTalkToDB(talk);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    int talksize = talkItemSize + 1;
                    setFamilyList(talksize * 10);
                    handler.sendEmptyMessage(SHOW_NEWIMG);
                }
            });
        }
    }

    /**
     * Compresses filePath into outpath, uploads the result, then announces the server file name on
     * the panel chosen by TalkType. All work runs on a new thread, so the callers' catch blocks
     * see only failures raised before that thread starts.
     */
    private void sendPic(final String filePath, final String outpath)
            throws Exception {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    FileUtils.compressAndGenImage(filePath, outpath);
                } catch (IOException e1) {
                    e1.printStackTrace();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(GameActivity.this, "上传图片失败", Toast.LENGTH_SHORT).show();
                        }
                    });
                    return;
                }

                // The signature uses the same md5 of 'time=<t>&user_id=<id>&' as uploadAudio, with
                // photo_type '2' and a .jpg extension.
                String time = BaiYueApp.getUnixTime();
                String userId = BaiYueApp.userInfo.getUser_id();
                String s = "time=" + time + "&" + "user_id=" + userId + "&";
                String sign = BaiYueApp.md5(s);

                Map<String, String> params = new HashMap<String, String>();
                params.put("user_id", userId);
                params.put("img_ext", ".jpg");
                params.put("photo_type", "2");
                params.put("time", time);
                params.put("sign", sign);

                Map<String, File> file = new HashMap<String, File>();
                File f = new File(outpath);
                file.put("fileInput", f);
                String result = "";

                String times = String.valueOf(System.currentTimeMillis());
                // A row with state '0' and the local path is written before uploading. On success,
                // another row with state '2' and the server name is added; each failure branch
                // below adds a further state '0' row.
                addPicTalkToDb(outpath, times, "0");
                try {
                    result = HttpFileUpTool
                            .post("http://uploads.example:8099/uploadFile", params, file, true);
                    if (result == null) {
                        handler.sendEmptyMessage(UPDATENULL);
                        return;
                    }
                } catch (IOException e) {
                    addPicTalkToDb(outpath, times, "0");
                    e.printStackTrace();
                }
                try {
                    JSONObject json = new JSONObject(result);
                    int st = json.getInt("st");
                    if (st == 1) {
                        // 上传图片成功
                        JSONObject info = json.getJSONObject("info");

                        // 把文件改名为服务器生成的文件名
                        String photo_name = info.getString("photo_name");

                        AudioHelper helper = new AudioHelper();
                        helper.renameToNewFile(
                                outpath,
                                Environment.getExternalStorageDirectory()
                                        + "/Android/data/"
                                        + BaiYueApp.getContext()
                                        .getPackageName()
                                        + "/pic/" + photo_name);

                        addPicTalkToDb(photo_name, times, "2");
                        // As in uploadAudio, TalkType is read after the upload, not when the
                        // picture was chosen.
                        if (TalkType == 1) {
                            sendToUserPic(photo_name, times);
                        } else {
                            if (family == null) {
                                FamilyTalkService.sendPic(photo_name, times,
                                        "", "");
                            } else {
                                FamilyTalkService.sendPic(photo_name, times,
                                        family.getMyTitle(),
                                        family.getMem_type());
                            }
                        }

                    } else {
                        addPicTalkToDb(outpath, times, "0");
                    }
                } catch (JSONException e) {
                    addPicTalkToDb(outpath, times, "0");
                    e.printStackTrace();
                }

            }

        });
        t.start();
    }

    /**
     * Handles the camera result and the two user-picker request codes; other codes are ignored.
     */
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        switch (requestCode) {// 这里判断是与哪个activity交互，也很重要
            // 当从拍照页面发回时候
            case TAKE_PICTURE:
                // The camera wrote to picpath; that file is compressed into a fresh <millis>.jpg
                // under FileUtils.SDPATH and uploaded.
                if (resultCode == Activity.RESULT_OK) {
                    String fileName = String.valueOf(System.currentTimeMillis())
                            + ".jpg";
                    String outpath = FileUtils.SDPATH + fileName;
                    try {
                        sendPic(picpath, outpath);
                    } catch (Exception e) {
                        Toast.makeText(this, "上传图片失败", Toast.LENGTH_SHORT).show();
                    }
                }
                break;

            case UPDATENULL:
                Toast.makeText(this, "网络问题上传失败", Toast.LENGTH_SHORT).show();
                break;

            // TYPEONE: the field held only '@', so the text becomes '@' plus the chosen name and
            // the cursor moves to the end.
            case 21:
                if (resultCode == RESULT_OK) {
                    String user_name = "@" + (data.getStringExtra("user_name"));
                    et_gameetalk.setText(user_name);
                    String text = et_gameetalk.getText().toString();
                    int size = text.length();
                    et_gameetalk.setSelection(size);
                }

                break;

            // TYPETWO: the '@' is already in place, so the name is inserted at the cursor. For
            // example, 'hi @' with the cursor at 4 and the name 'Tom' becomes 'hi @Tom' with the
            // cursor at 7.
            case 22:

                if (resultCode == RESULT_OK) {
                    String user_name = data.getStringExtra("user_name");
                    String nowText = et_gameetalk.getText().toString();
                    int selection = et_gameetalk.getSelectionStart();

                    StringBuffer str = new StringBuffer(nowText);
                    str.insert(selection, user_name);
                    et_gameetalk.setText(str.toString());

                    int size = selection + user_name.length();
                    et_gameetalk.setSelection(size);

                }
                break;
        }
    }

    /**
     * Main-thread dispatcher for worker threads, socket callbacks, the adapters and the JavaScript
     * bridge. Each case updates views, starts a flow, or runs a callback in the game page.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Creates both adapters once, over list and talkList, and scrolls each to its last
                // row; later changes only call notifyDataSetChanged.
                case SHOW_LIST: {
                    adapter = new GameTalkListAdapter(list, GameActivity.this,
                            handler);
                    lv_gametalklist.setAdapter(adapter);
                    lv_gametalklist.setSelection(list.size() - 1);

                    familyTalkAdapter = new FamilyTalkListAdapter(talkList,
                            GameActivity.this, handler);
                    lv_familytalklist.setAdapter(familyTalkAdapter);
                    lv_familytalklist.setSelection(talkList.size() - 1);

                }
                break;

                // Redraws the game list, mirrors its newest entry into the preview using the same
                // rules as setOnetext, and scrolls to the bottom.
                case SHOW_NEWIMG:
                    if (adapter != null) {
                        try {
                            adapter.notifyDataSetChanged();
                        } catch (Exception e) {

                        }

                    }

                    if (list.size() != 0) {

                        TalkBean talkBean = list.get(list.size() - 1);

                        iv_talk_type
                                .setBackgroundResource(R.drawable.iv_gametalktype);

                        if (StringUtil.equalStr(talkBean.getType(), "8")) {
                            tv_talkOneTextname.setText(talkBean.getName() + ":");
                            tv_talkOneText.setText(" [语音]");
                        } else {
                            if (StringUtil.equalStr(talkBean.getType(), "7")) {
                                tv_talkOneTextname.setText(talkBean.getName()
                                        + ":");
                                tv_talkOneText.setText("[图片]");
                            } else {
                                tv_talkOneTextname.setText(talkBean.getName()
                                        + ":");
                                tv_talkOneText.setText(talkBean.getContext());
                            }

                        }

                        // 再把它设为在最低端
                        lv_gametalklist.setSelection(list.size() - 1);
                    }
                    break;

                case TALKREAD:
                    Toast.makeText(GameActivity.this, "游戏聊天室连接成功",
                            Toast.LENGTH_SHORT).show();
                    break;

                // After MsgChange has refilled talkList, redraws the family list and scrolls to
                // its last row.
                case FAMILYTALKCHANGE:
                    if (familyTalkAdapter != null) {
                        try {
                            familyTalkAdapter.notifyDataSetChanged();
                        } catch (Exception e) {

                        }
                        // 再把它设为在最低端
                        lv_familytalklist.setSelection(talkList.size() - 1);
                    }
                    break;

                // After a pull adds ten rows, scrolls to just above the previous first row. With
                // 20 rows and talkItemSize 1, the selection is 20 - 10 - 1 = 9.
                case FAMILYREF:
                    if (familyTalkAdapter != null) {
                        try {
                            familyTalkAdapter.notifyDataSetChanged();
                        } catch (Exception e) {

                        }

                        lv_familytalklist
                                .setSelection(talkList.size() - talkItemSize
                                        * 10 - 1);
                    }
                    break;

                // Adds game_name to the bundle carried by the message and opens ShareGameActivity
                // with it.
                case GAMESHARE:
                    Bundle bundle = msg.getData();
                    bundle.putString("game_name", game_name);
                    Intent intent = new Intent(GameActivity.this,
                            ShareGameActivity.class);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    break;

                // A nonzero bantime means muted: sets the flag, shows a toast, and restarts the
                // countdown with a first tick after one second and one tick per second after that.
                case TOBESETNOTALK:
                    if (bantime != 0) {
                        isNoTalkState = true;
                        Toast.makeText(GameActivity.this, "您当前在禁言状态",
                                Toast.LENGTH_SHORT).show();
                        setTimerNull();
                        mTimerTask = new MyTimerTask();
                        timer = new Timer();
                        timer.schedule(mTimerTask, 1000, 1000);
                    }

                    break;

                // arg1 is a list index. The entry gets loadok '2' and is removed and re-inserted
                // at the same index, so the order is unchanged; no redraw is posted here.
                case CHANGEAUDIOSTATIC:
                    TalkBean talk = list.get(msg.arg1);
                    talk.setLoadok("2");
                    list.remove(msg.arg1);
                    list.add(msg.arg1, talk);
                    break;

                // Shows the payment confirmation using the amount, item name and order number
                // carried in the message data.
                case BUYPORPUSEGAMEDOU:
                    buyGamePorp(
                            msg.getData().getInt("useUpGameDouNumer", 0),
                            msg.getData().getString("propName"),
                            msg.getData().getString("orderNo"));
                    break;

                // Tells the page the outcome by running __paySuccess(true) or __paySuccess(false)
                // in it.
                case GETPAYRETURN:
                    if (msg.getData().getBoolean("st")) {
                        wv_gamewebview.loadUrl("javascript: __paySuccess(true)");
                    } else {
                        wv_gamewebview.loadUrl("javascript: __paySuccess(false)");
                    }
                    break;

                case TOBUYGAMEDOU:
                    setToBuyGameDou();
                    break;

                // gold is pasted into the JavaScript source unquoted, so it must already be a
                // JavaScript literal: '120' runs buyGameTicket_back(120).
                case BUYGAMETICKETBACK:
                    String gold = msg.getData().getString("gold");

                    wv_gamewebview.loadUrl("javascript: buyGameTicket_back("
                            + gold + ")");

                    break;

                // Same pattern as BUYGAMETICKETBACK: '80' runs gameEndAward_back(80) in the page.
                case GAMEENDAWARDBACK:
                    String gold1 = msg.getData().getString("gold");

                    wv_gamewebview.loadUrl("javascript: gameEndAward_back("
                            + gold1 + ")");

                    break;

                // Needs a giftList with at least four entries and a loaded selfUserInfo. Fills
                // both balances and the four slots, then shows the picker.
                case SETGIFTLAYOUT:
                    tv_mygamedou.setText(selfUserInfo.getCoin());
                    tv_mygamegold.setText(selfUserInfo.getGold());

                    setGiftOne(giftList.get(0));
                    setGiftTwo(giftList.get(1));
                    setGiftThree(giftList.get(2));
                    setGiftFour(giftList.get(3));

                    rl_sendgift.setVisibility(View.VISIBLE);

                    break;

                // Posted one second after setGiftA to hide the sent-gift banner.
                case SENDGIFTOVER:
                    ll_sendgiftbg.setVisibility(View.GONE);
                    break;

                case SETNEWGIFT:
                    tv_mygamedou.setText(selfUserInfo.getCoin());
                    tv_mygamegold.setText(selfUserInfo.getGold());
                    break;

                // The message data names the gift recipient, which bt_sendgift uses later; the
                // gift list and balances are then loaded.
                case GAMESEND:
                    user_id = msg.getData().getString("user_id");
                    user_name = msg.getData().getString("user_name");
                    sendGiftC();
                    break;

                case POSTAUDIOFAIL:
                    Toast.makeText(GameActivity.this, "网络问题", Toast.LENGTH_SHORT)
                            .show();
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * service connection listener callback
     */
    OnHandshakeSuccessHandler onConnectorHandshakeSuccessHandler = new OnHandshakeSuccessHandler() {

        @Override
        public void onSuccess(PomeloClient client, JSONObject jsonObject) {

            // Connector handshake done. Installs openTalkHandler for pushed chat, then enters the
            // game room with the user id, name and game_id; the reply only triggers the TALKREAD
            // toast.
            try {
                JSONObject connectorJson = new JSONObject();
                connectorJson.put("user_id", BaiYueApp.userInfo.getUser_id());
                connectorJson.put("user_name",
                        BaiYueApp.userInfo.getUser_name());
                connectorJson.put("game_id", game_id);
                client.setOnTalk(openTalkHandler);
                client.request("connector.entryHandler.enter",
                        connectorJson.toString(), new OnDataHandler() {
                            @Override
                            public void onData(PomeloMessage.Message message) {
                                handler.sendEmptyMessage(TALKREAD);
                            }
                        });
            } catch (JSONException e) {
                Log.e(LOG_TAG, e.toString());
            } catch (PomeloException e) {
                Log.e(LOG_TAG, e.toString());
            }

        }
    };

    /**
     * Each pushed message body goes through getOnTalk; a JSONException there is printed and the
     * message dropped.
     */
    OnTalkHandler openTalkHandler = new OnTalkHandler() {
        @Override
        public void onTalk(PomeloMessage.Message message) {
            JSONObject json = message.getBodyJson();
            try {
                getOnTalk(json);
            } catch (JSONException e) {

                e.printStackTrace();
            }

        }
    };

    /**
     * gate handshake data listener callback
     */
    OnHandshakeSuccessHandler onGateHandshakeSuccessHandler = new OnHandshakeSuccessHandler() {

        @Override
        public void onSuccess(final PomeloClient client, JSONObject jsonObject) {
            // Gate handshake done: asks queryEntry for this user's connector and closes the gate
            // client when the reply arrives. On code 200, any previous connector is closed, and a
            // new one is built from host and port, given its handlers and connected; the flow
            // continues in onConnectorHandshakeSuccessHandler.
            try {
                JSONObject gateJson = new JSONObject();
                gateJson.put("user_id", BaiYueApp.userInfo.getUser_id());
                client.request("gate.gateHandler.queryEntry",
                        gateJson.toString(), new OnDataHandler() {
                            @Override
                            public void onData(PomeloMessage.Message message) {
                                JSONObject bodyJson = message.getBodyJson();
                                try {
                                    client.close();
                                    if (bodyJson.getInt("code") == 200) {
                                        host = bodyJson.getString("host");
                                        port = bodyJson.getString("port");
                                        if (connector != null) {
                                            connector.close();
                                        }
                                        connector = new PomeloClient(new URI(
                                                "ws://" + host + ":" + port));
                                        connector
                                                .setOnHandshakeSuccessHandler(onConnectorHandshakeSuccessHandler);
                                        connector
                                                .setOnErrorHandler(onErrorHandler);
                                        connector
                                                .setOnCloseHandler(onCloseHandler);
                                        connector.connect();
                                    }
                                } catch (JSONException e) {
                                    Log.e(LOG_TAG, e.getMessage(), e);
                                } catch (URISyntaxException e) {
                                    Log.e(LOG_TAG, e.getMessage(), e);
                                }
                            }
                        });
            } catch (JSONException e) {
                Log.e(LOG_TAG, e.getMessage(), e);
            } catch (PomeloException e) {
                Log.e(LOG_TAG, e.getMessage(), e);
            }
        }
    };

    /**
     * Errors and closes are not handled here; reconnection happens only through NetReceiver.
     */
    OnErrorHandler onErrorHandler = new OnErrorHandler() {

        @Override
        public void onError(Exception erro) {

        }
    };

    OnCloseHandler onCloseHandler = new OnCloseHandler() {

        @Override
        public void onClose(int code, String reason, boolean remote) {
        }
    };

    /**
     * Each pull adds a page: talkItemSize rises by one and (talkItemSize + 1) * 10 rows are
     * loaded, for example going from 10 to 20 rows. FAMILYREF then keeps the view near the old
     * top.
     */
    SwipeRefreshLayout.OnRefreshListener familyRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        public void onRefresh() {
            swipeRefreshLayoutFamily.setRefreshing(false);
            talkItemSize = talkItemSize + 1;
            int talksize = talkItemSize + 1;
            setFamilyList(10 * talksize);
            handler.sendEmptyMessage(FAMILYREF);

        }
    };

    /**
     * No history is fetched for the game room; the pull only ends the spinner.
     */
    SwipeRefreshLayout.OnRefreshListener gameRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        public void onRefresh() {
            swipeRefreshLayoutGame.setRefreshing(false);
        }
    };

    /**
     * Failure handler installed by returnMsg; it only shows a toast.
     */
    private OnNetExceptionHandler onNetExceptionHandlerReturn = new OnNetExceptionHandler() {

        @Override
        public void onNetException(String msg) {
            Toast.makeText(BaiYueApp.getContext(), "网络连接错误消息撤回失败",
                    Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * 发送语音失败回调的处理
     */
    private OnNetExceptionHandler onAudioNetExceptionHandler = new OnNetExceptionHandler() {

        @Override
        public void onNetException(String msg) {
            JSONObject talkJson;
            try {
                // msg must parse as JSON holding msg, create_time and duration, like the body
                // sendAudio builds. Those values re-add the clip locally with state '0'.
                talkJson = new JSONObject(msg);
                sendAudioBack(talkJson.getString("msg"),
                        talkJson.getString("create_time"), "0",
                        talkJson.getString("duration"));
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    };

    /**
     * 发送图片失败回调的处理
     */
    private OnNetExceptionHandler onPicNetExceptionHandler = new OnNetExceptionHandler() {

        @Override
        public void onNetException(String msg) {
            JSONObject talkJson;
            try {
                // msg must parse as JSON holding msg and create_time, like the body sendToUserPic
                // builds. Those values re-add the picture locally with state '0'.
                talkJson = new JSONObject(msg);
                sendPicBack(talkJson.getString("msg"),
                        talkJson.getString("create_time"), "0");
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    };

    /**
     * 发送文字失败回调的处理
     */
    private OnNetExceptionHandler onNetExceptionHandler = new OnNetExceptionHandler() {

        @Override
        public void onNetException(String msg) {
            JSONObject talkJson;
            try {
                // msg must parse as JSON holding msg, create_time and type. The text is re-added
                // locally with state '0' and duration '0'.
                talkJson = new JSONObject(msg);
                sendMsgBack(talkJson.getString("msg"),
                        talkJson.getString("create_time"), "0", "0",
                        talkJson.getString("type"));
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    };

    /**
     * Starts the two-step login by connecting to the fixed gate address; everything after that
     * happens in the handshake callbacks.
     */
    public void doLogin() {
        try {
            PomeloClient gateConnector = new PomeloClient(new URI(
                    "ws://gate.example:6015"));
            gateConnector
                    .setOnHandshakeSuccessHandler(onGateHandshakeSuccessHandler);
            gateConnector.setOnErrorHandler(onErrorHandler);
            gateConnector.connect();
        } catch (URISyntaxException e) {
            Log.e(LOG_TAG, e.getMessage(), e);
        }
    }

    @Override
    protected void onDestroy() {
        // Drops pending messages first, including a delayed SENDGIFTOVER, so none reach views
        // after teardown. The three receivers registered in onCreate must each be unregistered
        // exactly once.
        handler.removeCallbacksAndMessages(null);
        if (connector != null) {
            connector.close();
        }
        unregisterReceiver(msgReceiver);
        unregisterReceiver(netReceiver);
        unregisterReceiver(giftReceiver);
        wv_gamewebview.clearCache(true);
        wv_gamewebview.destroy();
        super.onDestroy();
    }

    /**
     * Sends a type '9' message to the game room, putting the id under the key 'game' where the
     * other sends use 'game_id'. A reply code other than 200 adds it locally through sendMsgA2Back
     * with state '0'.
     */
    public void sendMsgA2(final String content) {
        JSONObject talkJson = new JSONObject();
        final String time = String.valueOf(System.currentTimeMillis());
        try {
            talkJson.put("msg", content);
            talkJson.put("game", game_id);
            talkJson.put("user_name", BaiYueApp.userInfo.getUser_name());
            talkJson.put("create_time", time);
            talkJson.put("type", "9");
            talkJson.put("duration", "0");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            if (connector != null) {
                if (connector.isConnected()) {
                    connector.setOnNetExceptionHandler(onNetExceptionHandler);
                    connector.request("pchat.pchatHandler.send",
                            talkJson.toString(), new OnDataHandler() {
                                @Override
                                public void onData(PomeloMessage.Message message) {
                                    try {
                                        JSONObject bodyJson = message
                                                .getBodyJson();
                                        if (bodyJson.getInt("code") == 200) {
                                            // 等待 服务器返回这条消息,,渲染到页面

                                        } else {
                                            sendMsgA2Back(content, time, "0", "0");
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                }
            }
        } catch (PomeloException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the local copy of a failed type '9' send and appends it to list; no redraw is posted.
     */
    private void sendMsgA2Back(String content, String time, String state,
                               String duration) {
        TalkBean talk = new TalkBean();
        talk.setTime(time);
        talk.setType("9");
        talk.setUserId(BaiYueApp.userInfo.getUser_id());
        talk.setContext(content);
        talk.setClan_id(BaiYueApp.userInfo.getClan_id());
        talk.setDuration(duration);
        talk.setName(BaiYueApp.userInfo.getUser_name());
        talk.setState(state);
        talk.setUserId(BaiYueApp.userInfo.getUser_id());
        list.add(talk);
    }

    /**
     * Builds a type '10' recall notice. The user's own recall reads without a name prefix, while
     * anyone else's is prefixed with their name.
     */
    private void returnMsgData(String target_name, String target_user,
                               String time, String state) {
        TalkBean talk = new TalkBean();
        talk.setTime(time);
        talk.setTalkUserId(target_user);
        talk.setType("10");
        if (StringUtil.equalStr(BaiYueApp.userInfo.getUser_name(), target_name)) {
            talk.setContext(" 撤回了一条消息");
        } else {
            talk.setContext(target_name + " 撤回了一条消息");
        }
        talk.setName(target_name);
        talk.setClan_id(BaiYueApp.userInfo.getClan_id());
        talk.setState(state);
        talk.setUserId(BaiYueApp.userInfo.getUser_id());
        list.add(talk);
    }

    /**
     * Turns one pushed body into a game room entry. Bodies without msg are ignored, and type '6'
     * becomes a recall notice. Other types are appended, capped at LISTMAXSIZE, and the list is
     * redrawn; voice ('8') and picture ('7') entries from other users also start a download keyed
     * by sender and file name.
     */
    private void getOnTalk(JSONObject json) throws JSONException {
        TalkBean talk = new TalkBean();
        if (json.has("msg")) {
            if (StringUtil.equalStr(String.valueOf(json.get("type")), "6")) {
                returnMsgData(String.valueOf(json.get("user_name")),
                        String.valueOf(json.get("user_id")),
                        String.valueOf(json.get("create_time")), "1");
            } else {
                talk.setContext(String.valueOf(json.get("msg")));
                talk.setTalkUserId(String.valueOf(json.get("user_id")));
                talk.setName(String.valueOf(json.get("user_name")));
                talk.setUserId(BaiYueApp.userInfo.getUser_id());
                talk.setDuration(String.valueOf(json.get("duration")));
                talk.setLoadok("0");
                talk.setState("1");
                talk.setType(String.valueOf(json.get("type")));
                talk.setTime(String.valueOf(json.get("create_time")));
                // At exactly 50 entries the oldest is removed first, so the size stays at 50;
                // below that the list just grows.
                if (list.size() == LISTMAXSIZE) {
                    list.remove(0);
                    list.add(talk);
                } else {
                    list.add(talk);
                }
                handler.sendEmptyMessage(SHOW_NEWIMG);
                // 判断是不是语音消息
                if (StringUtil.equalStr(String.valueOf(json.get("type")), "8")) {
                    // 自己渲染的就不用，，只处理不是自己的
                    if (!StringUtil.equalStr(
                            String.valueOf(json.get("user_id")),
                            BaiYueApp.userInfo.getUser_id())) {
                        AudioHelper helper = new AudioHelper();
                        String key = helper.getAudioUrlByUserId(
                                talk.getTalkUserId(), talk.getContext());
                        helper.loadBitmapFromNet(talk, key);
                    }
                } else {
                    if (StringUtil.equalStr(String.valueOf(json.get("type")),
                            "7")) {
                        // 自己渲染的就不用，，只处理不是自己的
                        if (!StringUtil.equalStr(
                                String.valueOf(json.get("user_id")),
                                BaiYueApp.userInfo.getUser_id())) {
                            PicHelper helper = new PicHelper();
                            String key = helper.getPicUrlByUserId(
                                    talk.getTalkUserId(), talk.getContext());
                            helper.loadBitmapFromNet(talk, key);
                        }
                    }
                }
            }
        }
    }

    /**
     * Asks the server to recall a message by sending a type '6' body with the original content and
     * time; a 200 reply is not acted on.
     */
    public void returnMsg(final String content, final String time) {
        JSONObject talkJson = new JSONObject();
        try {
            talkJson.put("msg", content);
            talkJson.put("game_id", game_id);// 这个代表游戏大厅
            talkJson.put("user_name", BaiYueApp.userInfo.getUser_name());
            talkJson.put("create_time", time);
            talkJson.put("type", "6");
            talkJson.put("img_url", "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            if (connector != null) {
                if (connector.isConnected()) {
                    connector.setOnNetExceptionHandler(onNetExceptionHandlerReturn);
                    connector.request("pchat.pchatHandler.send",
                            talkJson.toString(), new OnDataHandler() {
                                @Override
                                public void onData(PomeloMessage.Message message) {
                                    try {
                                        JSONObject bodyJson = message
                                                .getBodyJson();

                                        String code = String.valueOf(bodyJson
                                                .getInt("code"));
                                        if (StringUtil.equalStr("200", code)) {
                                            // 要更新这条消息的状态
                                        }

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                }
            }
        } catch (PomeloException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    // 这是发送图片
    public void sendToUserPic(final String content, final String times) {
        // Announces an uploaded picture to the game room as type '7'. A non-200 reply re-adds it
        // locally as unsent through sendPicBack.
        JSONObject talkJson = new JSONObject();
        try {
            talkJson.put("msg", content);
            talkJson.put("game_id", game_id);// 这个代表游戏大厅
            talkJson.put("user_name", BaiYueApp.userInfo.getUser_name());
            talkJson.put("create_time", times);
            talkJson.put("type", "7");
            talkJson.put("duration", "0");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            if (connector != null) {
                if (connector.isConnected()) {

                    connector.setOnNetExceptionHandler(onPicNetExceptionHandler);
                    connector.request("pchat.pchatHandler.send",
                            talkJson.toString(), new OnDataHandler() {
                                @Override
                                public void onData(PomeloMessage.Message message) {
                                    try {
                                        JSONObject bodyJson = message
                                                .getBodyJson();
                                        if (bodyJson.getInt("code") == 200) {

                                        } else {
                                            sendPicBack(content, times, "0");
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                }
            }
        } catch (PomeloException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // 这是发送语音消息
    public void sendAudio(final String content, final String duration) {
        // Announces an uploaded voice clip as type '8' with its rounded duration in seconds. A
        // non-200 reply re-adds it through sendAudioBack.
        JSONObject talkJson = new JSONObject();
        final String time = String.valueOf(System.currentTimeMillis());
        try {
            talkJson.put("msg", content);
            talkJson.put("game_id", game_id);
            talkJson.put("user_name", BaiYueApp.userInfo.getUser_name());
            talkJson.put("create_time", time);
            talkJson.put("type", "8");
            talkJson.put("duration", duration);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            if (connector != null) {
                if (connector.isConnected()) {

                    connector.setOnNetExceptionHandler(onAudioNetExceptionHandler);
                    connector.request("pchat.pchatHandler.send",
                            talkJson.toString(), new OnDataHandler() {
                                @Override
                                public void onData(PomeloMessage.Message message) {
                                    try {
                                        JSONObject bodyJson = message
                                                .getBodyJson();
                                        if (bodyJson.getInt("code") == 200) {

                                        } else {
                                            sendAudioBack(content, time, "0",
                                                    duration);
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                }
            }
        } catch (PomeloException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Local picture entry from the user's own details, appended to list without a redraw.
     */
    private void sendPicBack(String content, String time, String state) {
        TalkBean talk = new TalkBean();
        talk.setTime(time);
        talk.setTalkUserId(BaiYueApp.userInfo.getUser_id());
        talk.setType("7");
        talk.setContext(content);
        talk.setName(BaiYueApp.userInfo.getUser_name());
        talk.setClan_id(BaiYueApp.userInfo.getClan_id());
        talk.setState(state);
        talk.setUserId(BaiYueApp.userInfo.getUser_id());
        list.add(talk);
    }

    /**
     * Local voice entry from the user's own details with the given duration, appended to list
     * without a redraw.
     */
    private void sendAudioBack(String content, String time, String state,
                               String duration) {
        TalkBean talk = new TalkBean();
        talk.setTime(time);
        talk.setTalkUserId(BaiYueApp.userInfo.getUser_id());
        talk.setType("8");
        talk.setContext(content);
        talk.setName(BaiYueApp.userInfo.getUser_name());
        talk.setDuration(duration);
        talk.setClan_id(BaiYueApp.userInfo.getClan_id());
        talk.setState(state);
        talk.setUserId(BaiYueApp.userInfo.getUser_id());
        list.add(talk);
    }

    // 单击重发或重新要链接发送
    public void sendMsgAgain(final String content, final TalkBean talkBean) {
        // Resends an existing entry, keeping its original time and type, through the route
        // cchat.cchatHandler.send rather than pchat. Duration is sent as '0' whatever the type.
        JSONObject talkJson = new JSONObject();
        final String time = talkBean.getTime();
        try {
            talkJson.put("msg", content);
            talkJson.put("game_id", game_id);
            talkJson.put("create_time", time);
            talkJson.put("user_name", BaiYueApp.userInfo.getUser_name());
            talkJson.put("type", talkBean.getType());
            talkJson.put("duration", "0");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            if (connector != null) {
                if (connector.isConnected()) {
                    connector.setOnNetExceptionHandler(onNetExceptionHandler);
                    connector.request("cchat.cchatHandler.send",
                            talkJson.toString(), new OnDataHandler() {
                                @Override
                                public void onData(PomeloMessage.Message message) {
                                    try {
                                        JSONObject bodyJson = message
                                                .getBodyJson();
                                        if (bodyJson.getInt("code") == 200) {
                                            // 等待 服务器返回这条消息,,渲染到页面

                                        } else {
                                            sendMsgBack(content, time, "0", "0",
                                                    talkBean.getType());
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                }
            }
        } catch (PomeloException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Plain text to the game room as type '0'. A 200 reply leaves list untouched, while any other
     * code adds a local copy through sendMsgBack with state '0'.
     */
    public void sendMsg(final String content) {
        JSONObject talkJson = new JSONObject();
        final String time = String.valueOf(System.currentTimeMillis());
        try {
            talkJson.put("msg", content);
            talkJson.put("game_id", game_id);// 这个代表游戏大厅
            talkJson.put("user_name", BaiYueApp.userInfo.getUser_name());
            talkJson.put("create_time", time);
            talkJson.put("type", "0");
            talkJson.put("duration", "0");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            if (connector != null) {
                if (connector.isConnected()) {
                    connector.setOnNetExceptionHandler(onNetExceptionHandler);
                    connector.request("pchat.pchatHandler.send",
                            talkJson.toString(), new OnDataHandler() {
                                @Override
                                public void onData(PomeloMessage.Message message) {
                                    try {
                                        JSONObject bodyJson = message
                                                .getBodyJson();
                                        if (bodyJson.getInt("code") == 200) {
                                            // 等待 服务器返回这条消息,,渲染到页面

                                        } else {
                                            sendMsgBack(content, time, "0", "0",
                                                    "0");
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                }
            }
        } catch (PomeloException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Local copy of a failed text send with the given type, appended to list without a redraw.
     */
    private void sendMsgBack(String content, String time, String state,
                             String duration, String type) {
        TalkBean talk = new TalkBean();
        talk.setTime(time);
        talk.setType(type);
        talk.setUserId(BaiYueApp.userInfo.getUser_id());
        talk.setContext(content);
        talk.setClan_id(BaiYueApp.userInfo.getClan_id());
        talk.setDuration(duration);
        talk.setName(BaiYueApp.userInfo.getUser_name());
        talk.setState(state);
        talk.setTalkUserId(BaiYueApp.userInfo.getUser_id());
        list.add(talk);
    }

    /**
     * no back quit
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back opens the exit/refresh dialog. false is returned for every key, and super is not
        // called.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setBackDialog();
        }
        return false;
    }

    /**
     * WebView touch: ACTION_UP hides the keyboard. If the keyboard was not showing, the tap on the
     * game collapses an open chat panel and sets TalkType 0. Returns false so the page still
     * receives the touch.
     */
    public boolean onTouch(View arg0, MotionEvent arg1) {
        switch (arg1.getAction()) {
            case MotionEvent.ACTION_UP:
                InputMethodManager imm = (InputMethodManager) getSystemService(Service.INPUT_METHOD_SERVICE);
                if (imm.hideSoftInputFromWindow(et_gameetalk.getWindowToken(),
                        0)) {

                } else {
                    // 键盘没隐藏 按取消按钮或点击键盘之外隐藏键盘，，隐藏掉一下特殊符号栏
                    if (rl_gametitlebottom.getVisibility() == View.VISIBLE) {
                        rl_gametitlebottom.setVisibility(View.GONE);
                        ll_bottomlayout.setVisibility(View.VISIBLE);
                        TalkType = 0;
                    }

                }
                break;
        }
        return false;
    }

    /**
     * Body of the login thread. doLogin only starts the gate connection; the rest is driven by
     * callbacks.
     */
    public void run() {
        if (!gameScoketState) {
            doLogin();
        }
    }

    /**
     * Preview line for the newest family row from DBTools, with the same type rules as setOnetext
     * but the family icon.
     */
    private void setOneFamilyTalk() {

        DBTools dbTools = new DBTools(this);
        TalkBean talkBean = dbTools.getFTalkOne(BaiYueApp.userInfo.getUser_id());
        iv_talk_type.setBackgroundResource(R.drawable.iv_familytalktype);
        if (StringUtil.equalStr(talkBean.getType(), "8")) {
            tv_talkOneTextname.setText(talkBean.getName() + ":");
            tv_talkOneText.setText(" [语音]");
        } else {
            if (StringUtil.equalStr(talkBean.getType(), "7")) {
                tv_talkOneTextname.setText(talkBean.getName() + ":");
                tv_talkOneText.setText("[图片]");
            } else {
                tv_talkOneTextname.setText(talkBean.getName() + ":");
                tv_talkOneText.setText(talkBean.getContext());
            }

        }
    }

    /**
     * Login thread, replaced by NetReceiver on each reconnect.
     */
    private Thread t;

    /**
     * Interrupts the previous login thread if one exists, before NetReceiver starts a new one.
     */
    public void stopRequest() {
        if (t != null) {
            t.interrupt();
        }
    }

    /**
     * Maps slot 1 to 4 onto giftList index 0 to 3; other values do nothing.
     */
    private void setSendGift(int gifts) {
        switch (gifts) {
            case 1:
                setGiftA(0);
                break;
            case 2:
                setGiftA(1);
                break;
            case 3:
                setGiftA(2);
                break;
            case 4:
                setGiftA(3);
                break;
        }
    }

    /**
     * Shows the sent gift's image and name in a banner, then posts SENDGIFTOVER to hide it one
     * second later.
     */
    private void setGiftA(int s) {
        ImageHelper helper = new ImageHelper(this, 0.0f, 0);
        String url = ImageHelper.getGiftImageUrlByUserId(
                giftList.get(s).getGift_id());
        helper.display(iv_sendedgift, url);
        tv_sendedgiftname.setText(giftList.get(s).getGift_name());
        ll_sendgiftbg.setVisibility(View.VISIBLE);
        handler.sendEmptyMessageDelayed(SENDGIFTOVER, 1000);
    }
}
