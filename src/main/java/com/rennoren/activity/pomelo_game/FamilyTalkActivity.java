/*
 * Runs a family group chat screen. It loads recent messages for the signed-in user from the local
 * database through DBTools and shows them in a list. Text, voice and pictures go out through
 * FamilyTalkService static calls; voice and pictures are first uploaded over HTTP on worker
 * threads and renamed to the server's file name. MsgReceiver listens for socket-side broadcasts
 * and either reloads the list or posts codes to the main-thread handler, which makes every UI
 * change, including the long-press dialogs that act on the static talkBean. Shared state includes
 * talkItemSize, the page depth at ten rows per page, and bantime, a mute countdown ticked once a
 * second by a Timer.
 */
package com.rennoren.activity.pomelo_game;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rennoren.activity.pomelo_game.adapter.EmotionGridViewAdapter;
import com.rennoren.activity.pomelo_game.adapter.EmotionPagerAdapter;
import com.rennoren.activity.pomelo_game.adapter.FamilyMenListAdapter;
import com.rennoren.activity.pomelo_game.adapter.FamilyTalkListAdapter;
import com.rennoren.activity.pomelo_game.bean.A2Bean;
import com.rennoren.activity.pomelo_game.bean.TalkBean;
import com.rennoren.activity.pomelo_game.bean.UserInfo;
import com.rennoren.activity.pomelo_game.db.DBTools;
import com.rennoren.activity.pomelo_game.service.FamilyTalkService;
import com.rennoren.activity.pomelo_game.util.AudioHelper;
import com.rennoren.activity.pomelo_game.util.Bimp;
import com.rennoren.activity.pomelo_game.util.DisplayUtils;
import com.rennoren.activity.pomelo_game.util.EmotionUtils;
import com.rennoren.activity.pomelo_game.util.FileUtils;
import com.rennoren.activity.pomelo_game.util.GlobalOnItemClickManagerUtils;
import com.rennoren.activity.pomelo_game.util.HttpFileUpTool;
import com.rennoren.activity.pomelo_game.util.ImageHelper;
import com.rennoren.activity.pomelo_game.util.NetUtil;
import com.rennoren.activity.pomelo_game.util.PDialogutil;
import com.rennoren.activity.pomelo_game.util.PublicWay;
import com.rennoren.activity.pomelo_game.util.Res;
import com.rennoren.activity.pomelo_game.util.StringUtil;
import com.rennoren.activity.pomelo_game.utils.StringUtils;
import com.rennoren.activity.pomelo_game.view.AudioRecorderButton;
import com.rennoren.activity.pomelo_game.view.EmojiIndicatorView;
import com.rennoren.activity.pomelo_game.view.MustUpdateDialog;
import com.rennoren.activity.pomelo_game.view.TalkThreeItemDialog;

import java.io.File;
import java.io.IOException;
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
 * The activity is its own listener for four things: clicks on most controls, layout changes of
 * rl_mainlayout (registered in onResume), touches on the hs_abg overlay, and pull-to-refresh on
 * swipeRefreshLayout. Most state lives in instance fields that the worker threads, the Timer
 * thread and the main-thread handler all touch.
 */
public class FamilyTalkActivity extends Activity implements View.OnClickListener, View.OnLayoutChangeListener, View.OnTouchListener, SwipeRefreshLayout.OnRefreshListener {
    /**
     * Handler message codes, read in handler.handleMessage through msg.what. The public codes are
     * visible to other classes; the list adapter is given this handler in SHOW_LIST, so it can
     * post them, for example to open a long-press dialog for the message held in talkBean.
     */
    private static final int SHOW_LIST = 1;
    private static final int SHOW_NEWIMG = 2;
    private static final int STARTANIMATION = 3;
    private static final int FIRSTANIMATION = 4;
    private static final int BGGONE = 5;
    private static final int BGV = 6;
    private static final int STOPREFRESH = 7;
    private static final int AGREEDFRIND = 8;
    private static final int DELFRIEND = 9;
    public static final int LONGTOUCHTALKTEXTAGAIN = 10;
    public static final int LONGTOUCHTALKTEXTRETURN = 11;
    public static final int USERINFODIALOG = 12;
    private static final int DELECTFROMFAMILY = 13;
    private static final int TOBESETNOTALK = 14;
    private static final int ONLINEMENLISTCHANGE = 15;
    private static final int GETONLINEMENLIST = 16;
    public static final int LONGTOUCHTALKTEXTDELECT = 17;
    public static final int LONGTOUCHTALKTEXTDELECTANDCOPY = 18;
    public static final int LONGTOUCHTALKTEXTDELECTANDAGAIN = 19;
    public static final int LONGTOUCHTALKTEXTDELECTANDRETURN = 20;
    public static final int TOGAME = 22;
    public static final int SENDMSGAGINE = 35;
    /**
     * Permission request codes, matched in onRequestPermissionsResult. CAMERAP and SDKARDP resume
     * the camera and album actions, CAMERAPG resumes the game launch, and AUDIOP only reports a
     * denial.
     */
    private static final int CAMERAP = 30;
    private static final int SDKARDP = 31;
    private static final int CAMERAPG = 32;
    private static final int AUDIOP = 33;
    private static final int AUDIOPG = 34;
    /**
     * UPDATENULL and POSTAUDIOFAIL are handler codes posted by the upload threads. TYPEONE and
     * TYPETWO are startActivityForResult request codes for CallUserActivity. POSTAUDIOFAIL and
     * TYPEONE share the value 21, and TYPETWO shares 22 with TOGAME, but each pair is read on a
     * separate channel (handler versus activity result), so the values never meet.
     */
    private static final int UPDATENULL = 25;
    private static final int POSTAUDIOFAIL = 21;
    private static final int TYPEONE = 21;
    private static final int TYPETWO = 22;
    /**
     * Request code for the system camera intent. It shares the value 1 with SHOW_LIST, which only
     * matters to the handler.
     */
    private static final int TAKE_PICTURE = 1;
    public static Context FTalkC;
    /**
     * onResume uploads the pictures in Bimp.tempSelectBitmap only while this is true, then resets
     * it. onCreate sets it to false first, so the unboxing in onResume never meets null on the
     * first resume.
     */
    public static Boolean isNeedUpLoadPic;

    /**
     * The message that the long-press dialog cases in the handler act on. Each dialog button reads
     * it at the moment it is pressed, not when the dialog was built.
     */
    public static TalkBean talkBean;
    /**
     * User id opened by the USERINFODIALOG handler case.
     */
    public static String userid;
    /**
     * Set from BaiYueApp.userInfo, not from the intent extra, even though it is only filled when
     * the intent carries a "clan_id" extra. onResume stores it in BaiYueApp.nowTalk_id while the
     * screen is in front.
     */
    private String clan_id;
    private RelativeLayout rl_mainlayout;
    private Button bt_back;
    private Message meg;
    private HorizontalScrollView hs_abg;
    private LinearLayout rl_mebg;
    private RelativeLayout rl_removefromfamily_bg;
    private View parentView;
    private ImageView iv_talkbq;
    private RelativeLayout ll_moreaction;
    private LinearLayout ll_popup;
    /**
     * Threshold for recognising the soft keyboard: a third of the screen height, compared with how
     * far rl_mainlayout's bottom moves in onLayoutChange.
     */
    private int keyHeight = 0;
    private int screenHeight = 0;
    private LinearLayout rl_expression;
    private Button bt_sendmsg;
    private Button bt_qunxinxi;
    private LinearLayout ll_expression;
    /**
     * Positions in the input text, shifted by setTalkEnds when several characters are inserted at
     * once.
     */
    private List<Integer> talkend;
    /**
     * Number of extra pages pulled in by refresh. Each load reads (talkItemSize + 1) * 10 rows, so
     * 0 gives 10 rows and 2 gives 30.
     */
    private int talkItemSize;
    private FamilyMenListAdapter menListAdapter;
    private ListView lv_familyMenList;
    private ImageView iv_talkad;
    private ImageView iv_talkphoto;
    private ImageView iv_talkca;
    private TextView tv_addblackinfo;
    private TextView tv_titletext;
    /**
     * The mute countdown task and its Timer. Both are replaced on every TOBESETNOTALK and
     * cancelled together by setTimerNull.
     */
    private MyTimerTask mTimerTask;
    private Timer timer;
    private EditText et_talk;
    private Button bt_removefromfamilyok;
    private PopupWindow pop = null;
    private String picpath;
    /**
     * Avatar image views for online members. ONLINEMENLISTCHANGE uses them by index, up to five.
     */
    private List<ImageView> onLineUserImgViewList;
    private TextView tv_familylisttitle;

    private ListView lv_talklist;
    private List<TalkBean> talkList;
    private FamilyTalkListAdapter adapter;

    /**
     * Static lifecycle markers read through getFamilyTalkIsAlive and getFamilyTalkState. isAlive
     * is true from the end of onCreate until onDestroy; actState is set to the name of the last
     * lifecycle callback.
     */
    private static boolean isAlive = false;
    private static String actState = "";
    /**
     * Remaining mute time in timer ticks (one per second). It is written by getSelfClan's thread,
     * by MsgReceiver and by the Timer thread; the handler only starts a countdown when it is
     * non-zero.
     */
    private long bantime;
    private MsgReceiver msgReceiver;

    /**
     * Order inside onCreate matters. talkList and the first ten rows are loaded only when the
     * intent has a "clan_id" extra. The views are looked up before getSelfClan starts its thread,
     * because that thread later posts SHOW_LIST, which uses lv_talklist and tv_titletext.
     */
    @Override
    @TargetApi(23)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Res.init(this);
        // Registers the screen in the app-wide activity list; onDestroy removes it again.
        PublicWay.activityList.add(this);
        parentView = getLayoutInflater().inflate(R.layout.activity_familytalk, null);
        FTalkC = FamilyTalkActivity.this;
        BaiYueApp.FORT = 2;
        FamilyTalkActivity.isNeedUpLoadPic = false;
        setContentView(parentView);
        talkItemSize = 0;
        // Every broadcast with this action reaches MsgReceiver until onDestroy unregisters it.
        // Each one marks the chat as read and then reloads or updates the screen.
        msgReceiver = new MsgReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.rennoren.activity.pomelo_socketdemo.RECEIVER");
        registerReceiver(msgReceiver, intentFilter);
        onLineUserImgViewList = new ArrayList<>();
        tv_titletext = (TextView) findViewById(R.id.tv_titletext);
        if (getIntent() != null && getIntent().getExtras() != null && getIntent().hasExtra("clan_id")) {
            clan_id = BaiYueApp.userInfo.getClan_id();
            // The notification id is the clan id parsed as an int, so this clears the clan's chat
            // notification. A non-numeric clan id would make Integer.valueOf throw.
            BaiYueApp.notificationManager.cancel(Integer.valueOf(clan_id));
            // First load: talkItemSize is 0, so (0 + 1) * 10 = 10 rows are read from the database.
            int talksize = talkItemSize + 1;
            talkList = new ArrayList<>();
            setFamilyList(talksize * 10);
        }
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeLayout);
        swipeRefreshLayout.setOnRefreshListener(this);
        // For example, a 1920-pixel-high screen gives keyHeight 640, so the bottom must move by
        // more than 640 pixels to count as the keyboard.
        screenHeight = this.getWindowManager().getDefaultDisplay().getHeight();
        keyHeight = screenHeight / 3;
        rl_removefromfamily_bg = (RelativeLayout) findViewById(R.id.rl_removefromfamily_bg);
        bt_removefromfamilyok = (Button) findViewById(R.id.bt_removefromfamilyok);
        rl_mainlayout = (RelativeLayout) findViewById(R.id.rl_mainlayout);
        iv_talkca = (ImageView) findViewById(R.id.iv_talkca);
        iv_talkphoto = (ImageView) findViewById(R.id.iv_talkphoto);
        lv_talklist = (ListView) findViewById(R.id.lv_talklist);
        rl_expression = (LinearLayout) findViewById(R.id.rl_expression);
        et_talk = (EditText) findViewById(R.id.et_talk);
        lv_familyMenList = (ListView) findViewById(R.id.lv_familymenlist);
        tv_familylisttitle = (TextView) findViewById(R.id.tv_familylisttitle);
        iv_talkbq = (ImageView) findViewById(R.id.iv_talkbq);
        iv_talkad = (ImageView) findViewById(R.id.iv_talkad);
        bt_sendmsg = (Button) findViewById(R.id.bt_sendmsg);
        tv_titletext.setText(BaiYueApp.userInfo.getFamilyname());
        bt_recorder_button = (AudioRecorderButton) findViewById(R.id.bt_recorder_button);
        // Popup offering camera, album and cancel. The non-null background drawable together with
        // focusable and outside-touchable lets a tap outside the popup dismiss it.
        pop = new PopupWindow(this);
        View view = getLayoutInflater().inflate(R.layout.item_popupwindows, null);
        ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);
        pop.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        pop.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        ll_moreaction = (RelativeLayout) findViewById(R.id.ll_moreaction);
        ll_expression = (LinearLayout) findViewById(R.id.ll_expression);
        ll_expression.setVisibility(View.GONE);
        ll_moreaction.setVisibility(View.GONE);
        pop.setBackgroundDrawable(new BitmapDrawable());
        pop.setFocusable(true);
        pop.setOutsideTouchable(true);
        // On API 23 and later, microphone permission is requested up front for the record button.
        // The answer arrives as AUDIOP, and AudioPR only shows a dialog when it was denied.
        if (Build.VERSION.SDK_INT >= 23) {
            try {
                int hasWriteContactsPermission = FamilyTalkActivity.this.checkSelfPermission(Manifest.permission.RECORD_AUDIO);
                if (hasWriteContactsPermission != PackageManager.PERMISSION_GRANTED) {
                    FamilyTalkActivity.this.requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, AUDIOP);
                }
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(BaiYueApp.getContext(), "授予权限失败", Toast.LENGTH_SHORT).show();
            }
        }

        pop.setContentView(view);
        talkend = new ArrayList<Integer>();
        RelativeLayout parent = (RelativeLayout) view.findViewById(R.id.parent);
        Button bt1 = (Button) view
                .findViewById(R.id.item_popupwindows_camera);
        Button bt2 = (Button) view
                .findViewById(R.id.item_popupwindows_Photo);
        Button bt3 = (Button) view
                .findViewById(R.id.item_popupwindows_cancel);
        // Tapping the popup's backdrop dismisses it and clears the animation on its panel.
        parent.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                pop.dismiss();
                ll_popup.clearAnimation();
            }
        });
        // Camera button: if CAMERA is not yet granted, the request goes out with CAMERAP and
        // CameraPR takes the same photo and dismiss steps once the user grants it. Before API 23
        // it opens the camera directly.
        bt1.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                if (Build.VERSION.SDK_INT >= 23) {
                    try {
                        int hasWriteContactsPermission = FamilyTalkActivity.this.checkSelfPermission(Manifest.permission.CAMERA);
                        if (hasWriteContactsPermission != PackageManager.PERMISSION_GRANTED) {
                            FamilyTalkActivity.this.requestPermissions(new String[]{Manifest.permission.CAMERA}, CAMERAP);
                        } else {
                            photo();
                            pop.dismiss();
                            ll_popup.clearAnimation();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(BaiYueApp.getContext(), "操作失败", Toast.LENGTH_SHORT).show();
                    }

                } else {
                    photo();
                    pop.dismiss();
                    ll_popup.clearAnimation();
                }

            }
        });
        // Album button: opens AlbumActivity with "type" 1 once WRITE_EXTERNAL_STORAGE is granted.
        // Otherwise the request goes out with SDKARDP and SdkardPR continues the same way. Picked
        // images come back through Bimp.tempSelectBitmap and isNeedUpLoadPic in onResume.
        bt2.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                if (Build.VERSION.SDK_INT >= 23) {
                    try {
                        int hasWriteContactsPermission = FamilyTalkActivity.this.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                        if (hasWriteContactsPermission != PackageManager.PERMISSION_GRANTED) {
                            FamilyTalkActivity.this.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, SDKARDP);
                        } else {
                            Intent intent = new Intent(FamilyTalkActivity.this,
                                    AlbumActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putInt("type", 1);
                            intent.putExtras(bundle);
                            startActivity(intent);
                            overridePendingTransition(
                                    R.anim.activity_translate_in,
                                    R.anim.activity_translate_out);
                            pop.dismiss();
                            ll_popup.clearAnimation();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(BaiYueApp.getContext(), "操作失败", Toast.LENGTH_SHORT).show();
                    }

                } else {
                    Intent intent = new Intent(FamilyTalkActivity.this,
                            AlbumActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("type", 1);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    overridePendingTransition(
                            R.anim.activity_translate_in,
                            R.anim.activity_translate_out);
                    pop.dismiss();
                    ll_popup.clearAnimation();
                }
            }
        });
        bt3.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                pop.dismiss();
                ll_popup.clearAnimation();
            }
        });
        // Watches the input for a newly typed "@" and opens the member picker. beforeText and
        // onTextChanged hold the text before and after each edit for afterTextChanged to compare.
        et_talk.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                beforeText = s.toString();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                onTextChanged = s.toString();
                if (StringUtil.isEmpty(onTextChanged)) {

                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (StringUtil.isEmpty(onTextChanged)) {

                }
                // When the field was empty and now holds exactly "@", TYPEONE opens the picker;
                // its result later replaces the whole text with "@name".
                if (StringUtil.isEmpty(beforeText)) {
                    if (StringUtil.equalStr("@", onTextChanged)) {
                        toCallUser(TYPEONE);
                    }
                } else {
                    // When exactly one character was added, the character just before the cursor
                    // is checked for "@". For example, with old text "hi " and new text "hi @",
                    // the cursor is 4, so substring(3, 4) is "@".
                    if (onTextChanged.length() > beforeText.length()) {
                        if (onTextChanged.length() - beforeText.length() == 1) {
                            int end = et_talk.getSelectionEnd();
                            String afterTextChanged = onTextChanged.substring(end - 1, end);
                            if (StringUtil.equalStr("@", afterTextChanged)) {
                                // The guard checks the last character of the whole old text, not
                                // the character before the cursor. "[0-9]*" matches one digit and
                                // "[a-zA-Z]" one letter, so "hi@" (last char 'i') does not open
                                // the picker, while "hi @" (last char space) opens it with
                                // TYPETWO.
                                char[] befortextchar = beforeText.toCharArray();
                                String beforeTextlastcode = String.valueOf(befortextchar[beforeText.length() - 1]);
                                Pattern p = Pattern
                                        .compile("[0-9]*");
                                Matcher m = p.matcher(beforeTextlastcode);
                                if (!m.matches()) {
                                    Pattern p2 = Pattern.compile("[a-zA-Z]");
                                    Matcher m2 = p2.matcher(beforeTextlastcode);
                                    if (!m2.matches()) {
                                        toCallUser(TYPETWO);
                                    }
                                }
                            }
                        } else if (onTextChanged.length() - beforeText.length() > 1) {
                            int end = et_talk.getSelectionEnd();
                            if (end != 0) {
                                int size = onTextChanged.length() - beforeText.length();
                                setTalkEnds(end, size, true);
                            }
                        }
                    }
                }
            }
        });
        bt_back = (Button) findViewById(R.id.bt_back);
        bt_qunxinxi = (Button) findViewById(R.id.bt_qunxinxi);
        rl_mebg = (LinearLayout) findViewById(R.id.rl_mebg);
        // A finished recording goes straight to uploadAudio with its length and file path; a
        // cancelled one does nothing.
        bt_recorder_button.setAudioFinishRecorderListener(new AudioRecorderButton.AudioFinishRecorderListener() {


            @Override
            public void onFinish(float seconds, String filePath) {
                uploadAudio(seconds, filePath);
            }

            @Override
            public void onCancel() {
            }
        });
        hs_abg = (HorizontalScrollView) findViewById(R.id.hs_abg);
        // Touching the hs_abg overlay runs onTouch, which fades and hides it.
        hs_abg.setOnTouchListener(this);
        bt_back.setOnClickListener(this);
        bt_qunxinxi.setOnClickListener(this);
        bt_removefromfamilyok.setOnClickListener(this);
        rl_removefromfamily_bg.setOnClickListener(this);
        bt_sendmsg.setOnClickListener(this);
        rl_mebg.setOnClickListener(this);
        iv_talkad.setOnClickListener(this);
        iv_talkphoto.setOnClickListener(this);
        iv_talkca.setOnClickListener(this);
        et_talk.setOnClickListener(this);
        iv_talkbq.setOnClickListener(this);
        // Any touch on the message list hides the keyboard and the emoji/more-actions panel.
        // Returning false lets the list still scroll and handle clicks.
        lv_talklist.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                setKeyboardDown();
                rl_expression.setVisibility(View.GONE);
                return false;
            }
        });
        // getSelfClan runs on its own thread and later posts TOBESETNOTALK and SHOW_LIST.
        // FIRSTANIMATION is delayed by 100 ms because it scrolls by rl_mebg.getWidth(), which
        // stays 0 until the first layout pass.
        getSelfClan();
        isAlive = true;
        actState = "onCreate";
        handler.sendEmptyMessageDelayed(FIRSTANIMATION, 100);
        // Marks this clan's chat as read and tells any TALKINFORECEIVER listener to refresh.
        setNoLookTalk();
        initView();
        initListener();
    }

    private String beforeText;
    private String onTextChanged;
    private EmojiIndicatorView ll_point_group;
    private EmotionPagerAdapter emotionPagerGvAdapter;
    private ViewPager vp_complate_emotion_layout;
    private int emotion_map_type;

    /**
     * emotion_map_type must be set before initEmotion, because each grid's adapter and click
     * listener are built for that map type.
     */
    protected void initView() {
        vp_complate_emotion_layout = (ViewPager) findViewById(R.id.vp_complate_emotion_layout);
        ll_point_group = (EmojiIndicatorView) findViewById(R.id.ll_point_group);
        emotion_map_type = 1;
        initEmotion();
    }

    /**
     * Keeps the dot indicator in step with the emoji pager by animating from the last selected
     * page to the new one. oldPagerPos lives in the anonymous listener, so it starts at 0.
     */
    protected void initListener() {
        vp_complate_emotion_layout.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            int oldPagerPos = 0;

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                ll_point_group.playByStartPointToNext(oldPagerPos, position);
                oldPagerPos = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    // 初始化显示表情的GridView
    private void initEmotion() {
        // Grid sizing for 7 columns with 8 gaps of 12 dp. On a 1080-pixel-wide screen at density
        // 3, spacing is 36, itemWidth is (1080 - 288) / 7 = 113 with integer division, and
        // gvHeight is 113 * 3 + 216 = 555.
        int screenWidth = DisplayUtils.getScreenWidthPixels(this);
        int spacing = DisplayUtils.dp2px(this, 12);
        int itemWidth = (screenWidth - spacing * 8) / 7;
        int gvHeight = itemWidth * 3 + (spacing * 6);

        List<GridView> emotionViews = new ArrayList<>();
        List<String> emotionNames = new ArrayList<>();
        // Emoji names are cut into pages of 20 in the map's key iteration order. For example, 45
        // names give pages of 20, 20 and 5, so the indicator gets 3 dots.
        for (String emojiName : EmotionUtils.getEmojiMap(emotion_map_type).keySet()) {
            emotionNames.add(emojiName);

            if (emotionNames.size() == 20) {
                GridView gv = createEmotionGridView(emotionNames, screenWidth, spacing, itemWidth, gvHeight);
                emotionViews.add(gv);

                // 新建一个空List
                emotionNames = new ArrayList<>();
            }
        }

        // 最后不足20的自己作为一组
        if (emotionNames.size() > 0) {
            GridView gv = createEmotionGridView(emotionNames, screenWidth, spacing, itemWidth, gvHeight);
            emotionViews.add(gv);
        }

        // 设置指示器跟随表情变化
        ll_point_group.initIndicator(emotionViews.size());

        // 显示表情
        emotionPagerGvAdapter = new EmotionPagerAdapter(emotionViews);
        vp_complate_emotion_layout.setAdapter(emotionPagerGvAdapter);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(screenWidth, gvHeight);
        vp_complate_emotion_layout.setLayoutParams(params);
    }

    // 创建显示表情的GridView
    private GridView createEmotionGridView(List<String> emotionNames, int gvWidth, int padding, int itemWidth, int gvHeight) {
        GridView gv = new GridView(this);
        gv.setSelector(android.R.color.transparent);
        gv.setNumColumns(7);
        gv.setPadding(padding, padding, padding, padding);
        gv.setHorizontalSpacing(padding);
        gv.setVerticalSpacing(padding * 2);
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(gvWidth, gvHeight);
        gv.setLayoutParams(params);
        EmotionGridViewAdapter adapter = new EmotionGridViewAdapter(this, emotionNames, itemWidth, emotion_map_type);
        gv.setAdapter(adapter);
        GlobalOnItemClickManagerUtils utils = GlobalOnItemClickManagerUtils.getInstance(this);
        utils.attachToEditText(et_talk);
        gv.setOnItemClickListener(utils.getOnItemClickListener(emotion_map_type));
        return gv;
    }

    /**
     * The type doubles as the request code, so onActivityResult knows whether to replace the text
     * (TYPEONE) or insert at the cursor (TYPETWO).
     */
    private void toCallUser(int type) {
        Intent intent = new Intent(this, CallUserActivity.class);
        startActivityForResult(intent, type);
    }

    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Returns true as soon as any bean in listOne matches any bean in listTwo by a2BeanEqual. An
     * empty listTwo gives false at once; otherwise it compares every pair, listOne.size() *
     * listTwo.size() checks at most.
     */
    private boolean thisListHasListValue(List<A2Bean> listOne, List<A2Bean> listTwo) {
        boolean hasValue = false;
        if (listTwo.size() != 0) {
            for (int i = 0; i < listOne.size(); i++) {
                A2Bean a2BeanOne = listOne.get(i);
                for (int s = 0; s < listTwo.size(); s++) {
                    A2Bean a2BeanTwo = listTwo.get(s);
                    if (a2BeanEqual(a2BeanOne, a2BeanTwo)) {
                        return true;
                    }
                }
            }
        }
        return hasValue;
    }

    /**
     * Two beans count as equal only when both name and user id match under StringUtil.equalStr.
     */
    private boolean a2BeanEqual(A2Bean a2BeanOne, A2Bean a2BeanTwo) {
        if (StringUtil.equalStr(a2BeanOne.getName(), a2BeanTwo.getName()) &&
                StringUtil.equalStr(a2BeanOne.getUserId(), a2BeanTwo.getUserId())) {
            return true;
        }
        return false;
    }


    /**
     * Returns the index of the last "@" whose index is below size, stopping at the first "@" at or
     * beyond it. For "a@b@c" with size 3, the "@" at 1 is kept and the one at 3 ends the scan,
     * giving 1. With no qualifying "@" the result is 0, the same as an "@" at index 0.
     */
    private int delectA2UserName(String beforeText, int size) {
        char[] chars = beforeText.toCharArray();
        int ss = 0;
        for (int i = 0; i < chars.length; i++) {
            if (chars[i] == '@') {
                if (i + 1 > size) {
                    return ss;
                } else {
                    ss = i;
                }
            }
        }
        return ss;
    }

    /**
     * Shifts every position strictly after index by size, up when isAdd is true and down
     * otherwise, and leaves the others alone. For example, [5, 12] with index 8, size 3 and isAdd
     * true becomes [5, 15]. The shifted copy replaces talkend.
     */
    private void setTalkEnds(int index, int size, boolean isAdd) {
        List<Integer> newList = new ArrayList<>();
        for (int i = 0; i < talkend.size(); i++) {
            int ii = talkend.get(i);
            if (ii > index) {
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
     * Lets other classes read the name of the last lifecycle callback this screen ran.
     */
    public static String getFamilyTalkState() {
        return actState;
    }

    /**
     * True between onCreate and onDestroy.
     */
    public static boolean getFamilyTalkIsAlive() {
        return isAlive;
    }


    /**
     * Uploads a recording on a worker thread, then announces it. The request is signed with md5
     * over "time=<unix time>&user_id=<id>&", sent as multipart field "fileInput" with photo_type
     * "3" and extension ".amr". On st == 1 the local file is renamed to the server's photo_name
     * under the app's audio directory, and FamilyTalkService.sendAudio sends that name with the
     * duration. The clan title and member type are blank when familyInfo is null.
     */
    private void uploadAudio(final float seconds, final String filePath) {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                String time = BaiYueApp.getUnixTime();
                String user_id = BaiYueApp.userInfo.getUser_id();
                String s = "time=" + time + "&user_id=" + user_id + "&";
                String sign = BaiYueApp.md5(s);
                /*创建请求map*/
                Map<String, String> params = new HashMap<String, String>();
                params.put("user_id", user_id);
                params.put("img_ext", ".amr");
                params.put("photo_type", "3");
                params.put("time", time);
                params.put("sign", sign);
                /*创建文件*/
                Map<String, File> file = new HashMap<String, File>();
                File f = new File(filePath);
                file.put("fileInput", f);
                String result = "";
                try {
                    result = HttpFileUpTool.post("http://upload.example:8099/uploadFile", params, file, true);
                    // A null reply stops the upload with the UPDATENULL toast. After an
                    // IOException the thread carries on with an empty result, which JSONObject
                    // rejects with a JSONException, so nothing is sent.
                    if (result == null) {
                        handler.sendEmptyMessage(UPDATENULL);
                        return;
                    }
                } catch (IOException e) {
                    handler.sendEmptyMessage(POSTAUDIOFAIL);
                    e.printStackTrace();
                }
                JSONObject json;
                try {
                    json = new JSONObject(result);
                    int st = json.getInt("st");
                    if (st == 1) {
                        JSONObject info = json.getJSONObject("info");
                        String photo_name = info.getString("photo_name");
                        AudioHelper ah = new AudioHelper();
                        String audio_dir = Environment.getExternalStorageDirectory() + "/Android/data/" + BaiYueApp.getContext().getPackageName() + "/audio/";
                        String audio_path = audio_dir + photo_name;
                        // photo_name comes from the server. The canonical-path check makes sure it
                        // resolves inside the audio directory before the file is moved there; a
                        // name such as "../x" is refused with POSTAUDIOFAIL.
                        if (!isInDir(audio_dir, audio_path)) {
                            handler.sendEmptyMessage(POSTAUDIOFAIL);
                            return;
                        }
                        ah.renameToNewFile(filePath, audio_path);
                        // Math.rint rounds to the nearest whole second, with halves going to the
                        // even number: 3.6 becomes "4" and 2.5 becomes "2".
                        String duration = String.valueOf((int) Math.rint(seconds));
                        if (BaiYueApp.familyInfo == null) {
                            FamilyTalkService.sendAudio(photo_name, duration, "", "");
                        } else {
                            FamilyTalkService.sendAudio(photo_name, duration, BaiYueApp.familyInfo.getMyTitle(), BaiYueApp.familyInfo.getMem_type());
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
     * Compares canonical paths, with a separator added to the directory, so "/data/audio2/x" does
     * not count as inside "/data/audio". Any IOException while resolving either path counts as
     * outside.
     */
    private static boolean isInDir(String dir, String path) {
        try {
            String base = new File(dir).getCanonicalPath() + File.separator;
            return new File(path).getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * 调用系统相机拍照
     */
    private void photo() {
        try {
            Intent openCameraIntent = new Intent(
                    MediaStore.ACTION_IMAGE_CAPTURE);
            String fileName = "baiyuepic" + ".jpg";
            picpath = FileUtils.SDPATH + fileName;

            FileUtils.getCacheDir();
            Uri uri = Uri.fromFile(new File(picpath));
            // 指定存储路径，这样就可以保存原图了
            openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            startActivityForResult(openCameraIntent, TAKE_PICTURE);
        } catch (Exception e) {
            Toast.makeText(FamilyTalkActivity.this, "请去授权应用访问摄像头", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Removes the row by user id plus time, then reloads the current number of pages and refreshes
     * the list.
     */
    private void delectTalk(TalkBean talkBean) {
        DBTools tools = new DBTools(FamilyTalkActivity.this);
        tools.delectFamilyTalk(talkBean.getUserId(), talkBean.getTime());
        MsgChange();
    }

    /**
     * Writes one picture row of type "7" for the current user. The callers use state "0" with a
     * local path while a picture is pending or failed, and "2" with the server name after upload.
     * It runs on the upload thread, but the list reload and refresh are posted to the main thread.
     * Whether a repeat call with the same times replaces or adds a row is up to
     * DBTools.addFamilyTalkToDB.
     */
    private void addPicTalkToDb(String picpath, String times, String State) {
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
        final DBTools tool = new DBTools(FamilyTalkActivity.this);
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

    /**
     * Compresses the picture into outpath on a worker thread, then uploads it. A state "0" row is
     * written before the upload so the picture shows at once. On st == 1 the file is renamed into
     * the app's pic directory under the server's photo_name, a state "2" row is written, and
     * FamilyTalkService.sendPic sends the name and the same times value. Every failure path writes
     * state "0" with the local path, which the resend dialogs use to upload again.
     */
    private void sendPic(final String filePath, final String outpath) throws Exception {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    FileUtils.compressAndGenImage(filePath, outpath);
                } catch (IOException e) {
                    e.printStackTrace();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(FamilyTalkActivity.this, "上传图片失败", Toast.LENGTH_SHORT).show();
                        }
                    });
                    return;
                }
                String time = BaiYueApp.getUnixTime();
                String user_id = BaiYueApp.userInfo.getUser_id();
                String s = "time=" + time + "&user_id=" + user_id + "&";
                String sign = BaiYueApp.md5(s);
                /*创建请求map*/
                Map<String, String> params = new HashMap<String, String>();
                params.put("user_id", user_id);
                params.put("img_ext", ".jpg");
                params.put("photo_type", "2");
                params.put("time", time);
                params.put("sign", sign);
                /*创建文件*/
                Map<String, File> file = new HashMap<String, File>();
                File f = new File(outpath);
                file.put("fileInput", f);
                String result = "";
                // Milliseconds at the start of the upload, used as the row's time and passed on to
                // sendPic, so the pending row and the sent message share one key.
                String times = String.valueOf(System.currentTimeMillis());
                addPicTalkToDb(outpath, times, "0");
                try {
                    result = HttpFileUpTool.post("http://upload.example:8099/uploadFile", params, file, true);
                    if (result == null) {
                        handler.sendEmptyMessage(UPDATENULL);
                        return;
                    }
                } catch (IOException e) {
                    addPicTalkToDb(outpath, times, "0");
                    e.printStackTrace();
                }
                JSONObject json;
                try {
                    json = new JSONObject(result);
                    int st = json.getInt("st");
                    if (st == 1) {
                        JSONObject info = json.getJSONObject("info");
                        String photo_name = info.getString("photo_name");
                        AudioHelper ah = new AudioHelper();
                        String pic_dir = Environment.getExternalStorageDirectory() + "/Android/data/" + BaiYueApp.getContext().getPackageName() + "/pic/";
                        String audio_path = pic_dir + photo_name;
                        if (!isInDir(pic_dir, audio_path)) {
                            addPicTalkToDb(outpath, times, "0");
                            return;
                        }
                        ah.renameToNewFile(outpath, audio_path);
                        addPicTalkToDb(photo_name, times, "2");
                        if (BaiYueApp.familyInfo == null) {
                            FamilyTalkService.sendPic(photo_name, times, "", "");
                        } else {
                            FamilyTalkService.sendPic(photo_name, times, BaiYueApp.familyInfo.getMyTitle(), BaiYueApp.familyInfo.getMem_type());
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case TAKE_PICTURE:
                if (resultCode == RESULT_OK) {
                    String fileName = String.valueOf(System.currentTimeMillis()) + ".jpg";
                    String outpath = FileUtils.SDPATH + fileName;
                    try {
                        sendPic(picpath, outpath);
                    } catch (Exception e) {
                        Toast.makeText(FamilyTalkActivity.this, "上传图片失败", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case TYPEONE:
                if (resultCode == RESULT_OK) {
                    String user_name = "@" + data.getStringExtra("user_name");
                    et_talk.setText(user_name);
                    String text = et_talk.getText().toString();
                    int size = text.length();
                    et_talk.setSelection(size);
                }
                break;
            case TYPETWO:
                if (resultCode == RESULT_OK) {
                    String user_name = data.getStringExtra("user_name");
                    String nowText = et_talk.getText().toString();
                    int selection = et_talk.getSelectionStart();
                    StringBuffer str = new StringBuffer(nowText);
                    str.insert(selection, user_name);
                    et_talk.setText(str.toString());
                    int size = selection + user_name.length();
                    et_talk.setSelection(size);
                }
                break;
        }
    }

    /**
     * Opens the one-versus-one game with the extras of the message saved in meg by the TOGAME
     * case, so meg must be set before this runs.
     */
    private void toGameAct() {
        Intent intent = new Intent(
                FamilyTalkActivity.this,
                OnevsOneGameActivity.class);
        intent.putExtras(meg.getData());
        startActivity(intent);
    }

    /**
     * -1 is PackageManager.PERMISSION_DENIED: a denial shows the PDialogutil dialog, and a grant
     * takes the photo and closes the popup.
     */
    private void CameraPR(int iGranted) {
        if (iGranted == -1) {
            PDialogutil pDialogutil = new PDialogutil(this);
            pDialogutil.setNeedUpdateDialog();
        } else {
            photo();
            pop.dismiss();
            ll_popup.clearAnimation();
        }
    }

    /**
     * Same as CameraPR, but a grant opens the album picker with "type" 1.
     */
    private void SdkardPR(int iGranted) {
        if (iGranted == -1) {
            PDialogutil pDialogutil = new PDialogutil(this);
            pDialogutil.setNeedUpdateDialog();
        } else {
            Intent intent;
            intent = new Intent(FamilyTalkActivity.this,
                    AlbumActivity.class);
            Bundle bundle = new Bundle();
            bundle.putInt("type", 1);
            intent.putExtras(bundle);
            startActivity(intent);
            overridePendingTransition(
                    R.anim.activity_translate_in,
                    R.anim.activity_translate_out);
            pop.dismiss();
            ll_popup.clearAnimation();

        }
    }

    /**
     * Only a denial is acted on; a granted microphone needs no follow-up here.
     */
    private void AudioPR(int iGranted) {
        if (iGranted == -1) {
            PDialogutil pDialogutil = new PDialogutil(this);
            pDialogutil.setNeedUpdateDialog();
        }
    }

    /**
     * Needs every requested permission, camera and microphone, to be granted; a single -1 shows
     * the dialog instead of opening the game.
     */
    private void CameraGPR(String[] permissions, int[] grantResults) {
        boolean hasP = true;
        for (int i = 0; i < permissions.length; i++) {
            int iGranted = grantResults[i];
            if (iGranted == -1) {
                hasP = false;
            }
        }
        if (hasP) {
            toGameAct();
        } else {
            PDialogutil pDialogutil = new PDialogutil(this);
            pDialogutil.setNeedUpdateDialog();
        }
    }

    /**
     * An empty result array, as when the request is interrupted, skips the branches, which all
     * read grantResults[0] or the arrays by index. AUDIOPG has no action.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (grantResults.length == 0) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }
        switch (requestCode) {
            case CAMERAP:
                CameraPR(grantResults[0]);
                break;
            case SDKARDP:
                SdkardPR(grantResults[0]);
                break;
            case CAMERAPG:
                CameraGPR(permissions, grantResults);
                break;
            case AUDIOP:
                AudioPR(grantResults[0]);
                break;
            case AUDIOPG:
                break;
        }

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private void copyTalkText(TalkBean talkBean) {
        if (StringUtil.equalStr(talkBean.getType(), "9")) {
            String context = talkBean.getContext();
            int size = StringUtil.getStringHasStrSize(context, "(");
            for (int i = 0; i < size; i++) {
                int start = context.indexOf("(") + 1;
                int end = context.indexOf(")");
                if (start >= 1 && end >= start) {
                    String userId = context.substring(context.indexOf("(") + 1, context.indexOf(")"));
                    String s = "(" + userId + ")";
                    context = context.replace(s, "");
                } else {
                    copyText(context);
                    return;
                }
            }
            copyText(context);
        } else {
            copyText(talkBean.getContext());
        }
    }

    /**
     * Puts the text on the system clipboard as plain text labelled "TAG".
     */
    private void copyText(String context) {
        ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("TAG", context);
        cmb.setPrimaryClip(clip);
    }

    /**
     * Clicks from the buttons, icons and input field registered in onCreate.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bt_back:
                finish();
                break;
            case R.id.bt_qunxinxi:
                Intent intent = new Intent(this, FamilyActivity.class);
                startActivity(intent);
                break;
            case R.id.et_talk:
                rl_expression.setVisibility(View.GONE);
                ll_expression.setVisibility(View.GONE);
                ll_moreaction.setVisibility(View.GONE);
                openKeyboard(et_talk);
                break;
            // Sending is refused while isNoTalkState is set and when the text is empty. Otherwise
            // the text goes to FamilyTalkService with the clan title and member type when
            // familyInfo is known, the field is cleared, and the list jumps to its last row.
            case R.id.bt_sendmsg:
                if (isNoTalkState) {
                    Toast.makeText(this, "您现在是禁言状态", Toast.LENGTH_SHORT).show();
                } else {
                    String content = et_talk.getText().toString();
                    if (StringUtils.isEmpty(content)) {
                        Toast.makeText(FamilyTalkActivity.this, "聊天内容不能为空", Toast.LENGTH_SHORT).show();
                    } else {
                        if (BaiYueApp.familyInfo == null) {
                            FamilyTalkService.sendMsg(et_talk.getText().toString(), "", "");
                        } else {
                            FamilyTalkService.sendMsg(et_talk.getText().toString(), BaiYueApp.familyInfo.getMyTitle(), BaiYueApp.familyInfo.getMem_type());
                        }
                        et_talk.setText("");
                        lv_talklist.setSelection(talkList.size() - 1);
                    }
                }
                break;
            // The more-actions icon cycles the bottom panel. If the panel is showing emojis it
            // switches to more-actions; if it is showing more-actions it hides; if it is hidden it
            // hides the keyboard and opens with more-actions. isShown also checks the parents, so
            // a child counts as hidden while rl_expression is gone.
            case R.id.iv_talkad:
                iv_talkbq.setBackgroundResource(R.drawable.iv_talkbqoff);
                iv_talkad.setBackgroundResource(R.drawable.iv_talkadon);
                if (rl_expression.isShown() && ll_expression.isShown()) {
                    ll_expression.setVisibility(View.GONE);
                    ll_moreaction.setVisibility(View.VISIBLE);
                } else {
                    if (ll_moreaction.isShown()) {
                        rl_expression.setVisibility(View.GONE);
                    } else {
                        setKeyboardDown();
                        rl_expression.setVisibility(View.VISIBLE);
                        ll_moreaction.setVisibility(View.VISIBLE);
                        ll_expression.setVisibility(View.GONE);
                    }
                }
                lv_talklist.setSelection(talkList.size() - 1);
                break;
            // Same path as the popup's album button, including the SDKARDP request; the dismiss
            // calls do nothing when the popup is not showing.
            case R.id.iv_talkphoto:
                iv_talkbq.setBackgroundResource(R.drawable.iv_talkbqoff);
                iv_talkad.setBackgroundResource(R.drawable.iv_talkadoff);
                if (Build.VERSION.SDK_INT >= 23) {
                    try {
                        int hasWriteContactsPermission = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                        if (hasWriteContactsPermission != PackageManager.PERMISSION_GRANTED) {
                            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, SDKARDP);
                        } else {
                            Intent i;
                            i = new Intent(FamilyTalkActivity.this,
                                    AlbumActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putInt("type", 1);
                            i.putExtras(bundle);
                            startActivity(i);
                            overridePendingTransition(
                                    R.anim.activity_translate_in,
                                    R.anim.activity_translate_out);
                            pop.dismiss();
                            ll_popup.clearAnimation();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(BaiYueApp.getContext(), "操作失败", Toast.LENGTH_SHORT).show();
                    }

                } else {
                    Intent i;
                    i = new Intent(FamilyTalkActivity.this,
                            AlbumActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("type", 1);
                    i.putExtras(bundle);
                    startActivity(i);
                    overridePendingTransition(
                            R.anim.activity_translate_in,
                            R.anim.activity_translate_out);
                    pop.dismiss();
                    ll_popup.clearAnimation();
                }
                break;
            // Same path as the popup's camera button, including the CAMERAP request.
            case R.id.iv_talkca:
                iv_talkbq.setBackgroundResource(R.drawable.iv_talkbqoff);
                iv_talkad.setBackgroundResource(R.drawable.iv_talkadoff);
                if (Build.VERSION.SDK_INT >= 23) {
                    try {
                        int hasWriteContactsPermission = checkSelfPermission(Manifest.permission.CAMERA);
                        if (hasWriteContactsPermission != PackageManager.PERMISSION_GRANTED) {
                            requestPermissions(new String[]{Manifest.permission.CAMERA}, CAMERAP);
                        } else {
                            photo();
                            pop.dismiss();
                            ll_popup.clearAnimation();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(BaiYueApp.getContext(), "操作失败", Toast.LENGTH_SHORT).show();
                    }

                } else {
                    photo();
                    pop.dismiss();
                    ll_popup.clearAnimation();
                }
                break;
            // Emoji icon cycle: from more-actions it switches to emojis; if the panel is showing
            // in any other state it hides it; from hidden it hides the keyboard and opens the
            // emoji page.
            case R.id.iv_talkbq:
                iv_talkbq.setBackgroundResource(R.drawable.iv_talkbqon);
                iv_talkad.setBackgroundResource(R.drawable.iv_talkadoff);
                if (rl_expression.isShown() && ll_moreaction.isShown()) {
                    ll_moreaction.setVisibility(View.GONE);
                    ll_expression.setVisibility(View.VISIBLE);
                } else {
                    if (rl_expression.isShown()) {
                        rl_expression.setVisibility(View.GONE);
                    } else {
                        setKeyboardDown();
                        rl_expression.setVisibility(View.VISIBLE);
                        ll_moreaction.setVisibility(View.GONE);
                        ll_expression.setVisibility(View.VISIBLE);
                    }
                }
                lv_talklist.setSelection(talkList.size() - 1);
                break;
            case R.id.bt_removefromfamilyok:
                finish();
                break;
        }
    }

    /**
     * Makes the field focusable in touch mode and focuses it before asking for the keyboard, since
     * showSoftInput has no effect on a view without focus.
     */
    public void openKeyboard(EditText editText) {
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, 0);
    }

    /**
     * Uses the decor view's window token, so the keyboard closes whichever view holds focus.
     */
    private void setKeyboardDown() {
        final InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
        }
    }

    /**
     * Clears BaiYueApp.nowTalk_id while the screen is not in front; onResume sets it back to
     * clan_id.
     */
    @Override
    protected void onPause() {
        setKeyboardDown();
        super.onPause();
        BaiYueApp.nowTalk_id = "";
        actState = "onPause";
    }

    @Override
    protected void onStop() {
        super.onStop();
        actState = "onStop";
    }

    @Override
    protected void onStart() {
        super.onStart();
        actState = "onStart";
    }

    /**
     * Member list shown by the GETONLINEMENLIST case.
     */
    List<UserInfo> familyMenList;
    /**
     * Set by TOBESETNOTALK on the main thread and cleared by MyTimerTask on the Timer thread when
     * bantime reaches 0. The send button checks it.
     */
    private boolean isNoTalkState = false;
    /**
     * Created when the activity is constructed on the main thread, so worker threads, the Timer
     * and MsgReceiver all reach the UI through it. onDestroy removes anything still queued.
     */
    private Handler handler = new Handler() {
        // 该方法是主线程处理方法
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Keeps the message so toGameAct can read its data after an asynchronous
                // permission answer. Only CAMERA is checked, but both camera and microphone are
                // requested with CAMERAPG, and CameraGPR needs both granted.
                case TOGAME:
                    meg = msg;
                    if (Build.VERSION.SDK_INT >= 23) {
                        try {
                            int hasWriteContactsPermission = FamilyTalkActivity.this.checkSelfPermission(Manifest.permission.CAMERA);
                            if (hasWriteContactsPermission != PackageManager.PERMISSION_GRANTED) {
                                FamilyTalkActivity.this.requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO}, CAMERAPG);
                            } else {
                                toGameAct();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(BaiYueApp.getContext(), "操作失败", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        toGameAct();
                    }
                    break;
                // Starts or restarts the mute countdown only when bantime is non-zero. The task
                // first runs after one second and then every second, so bantime 60 clears the mute
                // after about 60 ticks.
                case TOBESETNOTALK:
                    if (bantime != 0) {
                        isNoTalkState = true;
                        Toast.makeText(FamilyTalkActivity.this, "您当前在禁言状态", Toast.LENGTH_SHORT).show();
                        setTimerNull();
                        mTimerTask = new MyTimerTask();
                        timer = new Timer();
                        timer.schedule(mTimerTask, 1000, 1000);
                    }
                    break;
                case UPDATENULL:
                    Toast.makeText(FamilyTalkActivity.this, "网络问题上传失败", Toast.LENGTH_SHORT).show();
                    break;
                case POSTAUDIOFAIL:
                    Toast.makeText(FamilyTalkActivity.this, "网络问题", Toast.LENGTH_SHORT).show();
                    break;
                // Hides every avatar, then shows up to five online members in the map's iteration
                // order (i runs 0 to 4). Any exception, such as a missing view at an index, is
                // swallowed and leaves the rest hidden.
                case ONLINEMENLISTCHANGE:
                    ImageHelper imageHelper = new ImageHelper(FamilyTalkActivity.this, 50f, 0);
                    setAllImageViewGone();
                    try {
                        int i = 0;
                        for (Map.Entry<String, UserInfo> entry : FamilyTalkService.onLineMenList.entrySet()) {
                            if (i != 5) {
                                String url = ImageHelper.getUserHeadImageUrlByUserId(entry.getValue().getUser_id());
                                ImageView iv_userImg = onLineUserImgViewList.get(i);
                                iv_userImg.setVisibility(View.VISIBLE);
                                imageHelper.display(iv_userImg, url);
                                i++;
                            } else {
                                break;
                            }
                        }
                    } catch (Exception e) {

                    }
                    break;
                // The title switches to the clan name from familyInfo when one is known; otherwise
                // it keeps the family name set in onCreate. A new adapter over the shared talkList
                // is built each time, and the list jumps to the last row.
                case SHOW_LIST:
                    if (BaiYueApp.familyInfo != null) {
                        if (!StringUtil.isEmpty(BaiYueApp.familyInfo.getClan_name())) {
                            tv_titletext.setText(BaiYueApp.familyInfo.getClan_name());
                        }
                    }
                    adapter = new FamilyTalkListAdapter(talkList, FamilyTalkActivity.this, handler);
                    lv_talklist.setAdapter(adapter);
                    lv_talklist.setSelection(talkList.size() - 1);
                    break;
                // Refreshes the existing adapter after talkList was refilled in place and scrolls
                // to the last row; before SHOW_LIST has run there is no adapter and nothing
                // happens.
                case SHOW_NEWIMG:
                    if (adapter != null) {
                        try {
                            adapter.notifyDataSetChanged();
                        } catch (Exception e) {
                        }
                        lv_talklist.setSelection(talkList.size() - 1);
                    }
                    break;
                // STARTANIMATION and FIRSTANIMATION scroll the overlay to its start or past
                // rl_mebg; BGGONE and BGV hide and show it.
                case STARTANIMATION:
                    hs_abg.scrollTo(0, 0);
                    break;
                case FIRSTANIMATION:
                    hs_abg.scrollTo(rl_mebg.getWidth(), 0);
                    break;
                case BGGONE:
                    hs_abg.setVisibility(View.GONE);
                    break;
                case BGV:
                    hs_abg.setVisibility(View.VISIBLE);
                    break;
                // Keeps the reader's place after a refresh adds older rows on top. Going from 10
                // to 20 rows with talkItemSize 1 selects 20 - 10 - 1 = 9, the last of the new
                // rows, so the row that was on top before sits just below it.
                case STOPREFRESH:
                    if (adapter != null) {
                        try {
                            adapter.notifyDataSetChanged();
                        } catch (Exception e) {
                        }
                        lv_talklist.setSelection(talkList.size() - talkItemSize * 10 - 1);
                    }
                    break;
                case AGREEDFRIND:
                    Toast.makeText(FamilyTalkActivity.this, "你们已经成为好友了", Toast.LENGTH_SHORT).show();
                    break;
                case DELFRIEND:
                    Toast.makeText(FamilyTalkActivity.this, "你已经拒绝了对方的好友申请", Toast.LENGTH_SHORT).show();
                    break;
                // Three-button dialog for the message in talkBean: copy, resend and delete. Resend
                // first deletes the row. Audio (type "8") in state "0" or "2" is sent again by
                // name and duration. A picture (type "7") in state "0" whose local file still
                // exists is uploaded again through sendPic, which writes fresh rows; otherwise, in
                // state "0" or "2", it is sent by name. Any other type goes through sendMsgAgain.
                case LONGTOUCHTALKTEXTAGAIN:
                    final TalkThreeItemDialog.Builder mustUpdateDialog = new TalkThreeItemDialog.Builder(FamilyTalkActivity.this,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    copyTalkText(talkBean);
                                    dialog.dismiss();
                                }
                            }, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            if (StringUtil.equalStr(talkBean.getType(), "8")) {
                                delectTalk(talkBean);
                                if (StringUtil.equalStr(talkBean.getState(), "0") || StringUtil.equalStr(talkBean.getState(), "2")) {
                                    if (BaiYueApp.familyInfo == null) {
                                        FamilyTalkService.sendAudio(talkBean.getContext(), talkBean.getDuration(), "", "");
                                    } else {
                                        FamilyTalkService.sendAudio(talkBean.getContext(), talkBean.getDuration(), BaiYueApp.familyInfo.getMyTitle(), BaiYueApp.familyInfo.getMem_type());
                                    }
                                }
                            } else if (StringUtil.equalStr(talkBean.getType(), "7")) {
                                delectTalk(talkBean);
                                if (StringUtil.equalStr(talkBean.getState(), "0") && new java.io.File(talkBean.getContext()).exists()) {
                                    String fileName = String.valueOf(System.currentTimeMillis()) + ".jpg";
                                    String outpath = FileUtils.SDPATH + fileName;
                                    try {
                                        sendPic(talkBean.getContext(), outpath);
                                    } catch (Exception e) {
                                        Toast.makeText(FamilyTalkActivity.this, "上传图片失败", Toast.LENGTH_SHORT).show();
                                    }
                                } else if (StringUtil.equalStr(talkBean.getState(), "0") || StringUtil.equalStr(talkBean.getState(), "2")) {
                                    if (BaiYueApp.familyInfo == null) {
                                        FamilyTalkService.sendPic(talkBean.getContext(), talkBean.getTime(), "", "");
                                    } else {
                                        FamilyTalkService.sendPic(talkBean.getContext(), talkBean.getTime(), BaiYueApp.familyInfo.getMyTitle(), BaiYueApp.familyInfo.getMem_type());
                                    }
                                }
                            } else {
                                if (BaiYueApp.familyInfo == null) {
                                    FamilyTalkService.sendMsgAgain(talkBean.getContext(), talkBean, "", "");
                                } else {
                                    FamilyTalkService.sendMsgAgain(talkBean.getContext(), talkBean, BaiYueApp.familyInfo.getMyTitle(), BaiYueApp.familyInfo.getMem_type());
                                }
                            }
                            dialog.dismiss();
                        }
                    }, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            delectTalk(talkBean);
                            dialog.dismiss();
                        }
                    }, true);
                    mustUpdateDialog.create().show();
                    break;
                // Two-button dialog, resend and delete, with the same resend rules by type and
                // state as LONGTOUCHTALKTEXTAGAIN.
                case SENDMSGAGINE:
                case LONGTOUCHTALKTEXTDELECTANDAGAIN:
                    final TalkThreeItemDialog.Builder builder = new TalkThreeItemDialog.Builder(FamilyTalkActivity.this,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    if (StringUtil.equalStr(talkBean.getType(), "8")) {
                                        delectTalk(talkBean);
                                        if (StringUtil.equalStr(talkBean.getState(), "0") || StringUtil.equalStr(talkBean.getState(), "2")) {
                                            if (BaiYueApp.familyInfo == null) {
                                                FamilyTalkService.sendAudio(talkBean.getContext(), talkBean.getDuration(), "", "");
                                            } else {
                                                FamilyTalkService.sendAudio(talkBean.getContext(), talkBean.getDuration(), BaiYueApp.familyInfo.getMyTitle(), BaiYueApp.familyInfo.getMem_type());
                                            }
                                        }
                                    } else if (StringUtil.equalStr(talkBean.getType(), "7")) {
                                        delectTalk(talkBean);
                                        if (StringUtil.equalStr(talkBean.getState(), "0") && new java.io.File(talkBean.getContext()).exists()) {
                                            String fileName = String.valueOf(System.currentTimeMillis()) + ".jpg";
                                            String outpath = FileUtils.SDPATH + fileName;
                                            try {
                                                sendPic(talkBean.getContext(), outpath);
                                            } catch (Exception e) {
                                                Toast.makeText(FamilyTalkActivity.this, "上传图片失败", Toast.LENGTH_SHORT).show();
                                            }
                                        } else if (StringUtil.equalStr(talkBean.getState(), "0") || StringUtil.equalStr(talkBean.getState(), "2")) {
                                            if (BaiYueApp.familyInfo == null) {
                                                FamilyTalkService.sendPic(talkBean.getContext(), talkBean.getTime(), "", "");
                                            } else {
                                                FamilyTalkService.sendPic(talkBean.getContext(), talkBean.getTime(), BaiYueApp.familyInfo.getMyTitle(), BaiYueApp.familyInfo.getMem_type());
                                            }
                                        }
                                    } else {
                                        if (BaiYueApp.familyInfo == null) {
                                            FamilyTalkService.sendMsgAgain(talkBean.getContext(), talkBean, "", "");
                                        } else {
                                            FamilyTalkService.sendMsgAgain(talkBean.getContext(), talkBean, BaiYueApp.familyInfo.getMyTitle(), BaiYueApp.familyInfo.getMem_type());
                                        }
                                    }
                                    dialog.dismiss();
                                }
                            }, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            delectTalk(talkBean);
                            dialog.dismiss();
                        }
                    }, true);
                    builder.create().show();
                    break;
                // Copy, return and delete. Return calls FamilyTalkService.returnMsg with the
                // message text and its time, plus the clan title and member type when familyInfo
                // is known.
                case LONGTOUCHTALKTEXTRETURN:
                    final TalkThreeItemDialog.Builder talkThreeItemDialog = new TalkThreeItemDialog.Builder(FamilyTalkActivity.this,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    copyTalkText(talkBean);
                                    dialog.dismiss();
                                }
                            }, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            if (BaiYueApp.familyInfo == null) {
                                FamilyTalkService.returnMsg(talkBean.getContext(), talkBean.getTime(), "", "");
                            } else {
                                FamilyTalkService.returnMsg(talkBean.getContext(), talkBean.getTime(), BaiYueApp.familyInfo.getMyTitle(), BaiYueApp.familyInfo.getMem_type());
                            }
                            dialog.dismiss();
                        }
                    }, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            delectTalk(talkBean);
                            dialog.dismiss();
                        }
                    });
                    talkThreeItemDialog.create().show();
                    break;
                // Single-button dialog that only deletes the message.
                case LONGTOUCHTALKTEXTDELECT:
                    final TalkThreeItemDialog.Builder talkThreeItemDialog2 = new TalkThreeItemDialog.Builder(FamilyTalkActivity.this,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    delectTalk(talkBean);
                                    dialog.dismiss();
                                }
                            });
                    talkThreeItemDialog2.create().show();
                    break;
                // Two-button dialog: copy, with "(...)" parts stripped for type "9", and delete.
                case LONGTOUCHTALKTEXTDELECTANDCOPY:
                    final TalkThreeItemDialog.Builder threeItem1 = new TalkThreeItemDialog.Builder(FamilyTalkActivity.this,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    copyTalkText(talkBean);
                                    dialog.dismiss();
                                }
                            }, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            delectTalk(talkBean);
                            dialog.dismiss();
                        }
                    });
                    threeItem1.create().show();
                    break;
                // Two-button dialog: return through FamilyTalkService.returnMsg and delete.
                case LONGTOUCHTALKTEXTDELECTANDRETURN:
                    final TalkThreeItemDialog.Builder threeItem2 = new TalkThreeItemDialog.Builder(FamilyTalkActivity.this,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    if (BaiYueApp.familyInfo == null) {
                                        FamilyTalkService.returnMsg(talkBean.getContext(), talkBean.getTime(), "", "");
                                    } else {
                                        FamilyTalkService.returnMsg(talkBean.getContext(), talkBean.getTime(), BaiYueApp.familyInfo.getMyTitle(), BaiYueApp.familyInfo.getMem_type());
                                    }
                                    dialog.dismiss();
                                }
                            }, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            delectTalk(talkBean);
                            dialog.dismiss();
                        }
                    }, false);
                    threeItem2.create().show();
                    break;
                // Opens the profile screen for the static userid.
                case USERINFODIALOG:
                    Intent intent = new Intent(FamilyTalkActivity.this, OtherUserInfoActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("talkUserId", userid);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    break;
                // Shows the removed-from-family dialog; its confirm button closes the chat.
                case DELECTFROMFAMILY:
                    new MustUpdateDialog.Builder(FamilyTalkActivity.this,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    finish();
                                }
                            }, "您已经被族长移出家族", "确定", "移除家族").create().show();
                    break;
                // Shows the members and a title with their count, for example "家族成员（12）" for 12
                // members.
                case GETONLINEMENLIST:
                    menListAdapter = new FamilyMenListAdapter(familyMenList, FamilyTalkActivity.this);
                    lv_familyMenList.setAdapter(menListAdapter);
                    String title = "家族成员（" + familyMenList.size() + "）";
                    tv_familylisttitle.setText(title);
                    break;
            }
        }
    };

    /**
     * Fetches the user's clan on a worker thread and stores it in the shared BaiYueApp.familyInfo,
     * which the send calls read for title and member type. Clan id "0" calls finish(). The ban
     * time string must be empty or a whole number for Long.valueOf. TOBESETNOTALK is posted before
     * SHOW_LIST, so the mute check runs first on the main thread.
     */
    private void getSelfClan() {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                BaiYueApp.familyInfo = NetUtil.selfClan(BaiYueApp.userInfo.getUser_id());
                if (StringUtil.equalStr(BaiYueApp.familyInfo.getClan_id(), "0")) {
                    finish();
                }
                if (StringUtil.isEmpty(BaiYueApp.familyInfo.getBantime())) {
                    bantime = 0;
                } else {
                    bantime = Long.valueOf(BaiYueApp.familyInfo.getBantime());
                }
                handler.sendEmptyMessage(TOBESETNOTALK);
                handler.sendEmptyMessage(SHOW_LIST);
            }
        });
        t.start();
    }

    private AudioRecorderButton bt_recorder_button;

    /**
     * Used before ONLINEMENLISTCHANGE redraws, so members who went offline disappear.
     */
    private void setAllImageViewGone() {
        for (int i = 0; i < onLineUserImgViewList.size(); i++) {
            onLineUserImgViewList.get(i).setVisibility(View.GONE);
        }
    }

    /**
     * Reloads the current number of pages on every return, for example from the album. Pictures
     * picked there are uploaded one by one; the "_i" suffix keeps output names apart when several
     * are named in the same millisecond. The selection is cleared and isNeedUpLoadPic reset so a
     * later resume does not upload them again.
     */
    @Override
    protected void onResume() {
        super.onResume();
        actState = "onResume";
        rl_mainlayout.addOnLayoutChangeListener(this);
        BaiYueApp.nowTalk_id = clan_id;
        int talksize = talkItemSize + 1;
        setFamilyList(talksize * 10);
        if (isNeedUpLoadPic) {
            for (int i = 0; i < Bimp.tempSelectBitmap.size(); i++) {
                String filepath = Bimp.tempSelectBitmap.get(i).imagePath;
                String outpath = Environment.getExternalStorageDirectory() + "/Android/data/" + BaiYueApp.getContext().getPackageName() + "/pic/" + String.valueOf(System.currentTimeMillis()) + "_" + i + ".jpg";
                try {
                    sendPic(filepath, outpath);
                } catch (Exception e) {
                    Toast.makeText(FamilyTalkActivity.this, "上传图片失败", Toast.LENGTH_SHORT).show();
                }
            }
            handler.sendEmptyMessage(SHOW_NEWIMG);
        }
        if (Bimp.tempSelectBitmap != null) {
            Bimp.tempSelectBitmap.clear();
        }
        isNeedUpLoadPic = false;
    }

    /**
     * Both bottoms must be non-zero, so the first layout (old bottom 0) is ignored. With keyHeight
     * 640, a bottom going from 1920 to 1000 shrinks by 920 and counts as the keyboard opening.
     */
    @Override
    public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Keyboard opened: keep the latest message in view
        if ((oldBottom != 0 && bottom != 0) && (oldBottom - bottom) > keyHeight) {
            lv_talklist.setSelection(talkList.size() - 1);
        } else if ((oldBottom != 0 && bottom != 0) && (bottom - oldBottom) > keyHeight) {
        }
    }

    /**
     * Any touch on the overlay fades it over 200 ms; BGGONE hides it 150 ms after the fade starts,
     * and it scrolls back past rl_mebg. Returning true consumes the touch, so the scroll view does
     * not also scroll.
     */
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        AlphaAnimation aa = new AlphaAnimation(1.0f, 0.1f);
        aa.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
                handler.sendEmptyMessageDelayed(BGGONE, 150);
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {
            }
        });
        aa.setDuration(200);
        hs_abg.setAnimation(aa);
        aa.startNow();
        hs_abg.scrollTo(rl_mebg.getWidth(), 0);
        return true;
    }

    /**
     * Runs DBTools.updateTalkInfoNoLook0 on the rows for this clan and this user, then broadcasts
     * so a talk-info screen can refresh. It runs in onCreate, on every broadcast and in onDestroy.
     */
    private void setNoLookTalk() {
        DBTools tools = new DBTools(this);
        tools.updateTalkInfoNoLook0("clan_id=? AND owner_id=?", BaiYueApp.userInfo.getClan_id(), BaiYueApp.userInfo.getUser_id());
        callTalkInfoAct();
    }

    /**
     * The order matters. The timer stops and queued handler messages are dropped before teardown,
     * so no callback touches a destroyed screen. The receiver is unregistered, and the shared
     * familyInfo is cleared so other screens do not read this clan's data.
     */
    @Override
    protected void onDestroy() {
        setTimerNull();
        handler.removeCallbacksAndMessages(null);
        isAlive = false;
        setNoLookTalk();
        unregisterReceiver(msgReceiver);
        BaiYueApp.familyInfo = null;
        PublicWay.activityList.remove(this);
        super.onDestroy();
    }

    /**
     * Sent through the application context to the TALKINFORECEIVER action, so it does not depend
     * on this activity's lifetime.
     */
    private void callTalkInfoAct() {
        Intent intent = new Intent(
                "com.rennoren.activity.pomelo_socketdemo.TALKINFORECEIVER");
        BaiYueApp.getContext().sendBroadcast(intent);
    }

    /**
     * The spinner stops at once because the database read that follows runs right away on the main
     * thread. Each pull adds a page: the second pull makes talkItemSize 2 and loads 30 rows, and
     * STOPREFRESH keeps the reader's place.
     */
    @Override
    public void onRefresh() {
        swipeRefreshLayout.setRefreshing(false);
        talkItemSize++;
        int talksize = talkItemSize + 1;
        setFamilyList(talksize * 10);
        handler.sendEmptyMessage(STOPREFRESH);
    }

    /**
     * Reads the newest size rows for the current user and reverses them, so the newest ends up
     * last, where the code scrolls after sending. talkList is cleared and refilled in place
     * because SHOW_LIST handed this same list object to the adapter.
     */
    private void setFamilyList(int size) {
        DBTools dbTools = new DBTools(this);
        List<TalkBean> list = dbTools.getFTalkByOther(BaiYueApp.userInfo.getUser_id(), String.valueOf(size));
        Collections.reverse(list);
        talkList.clear();
        talkList.addAll(list);
    }

    /**
     * Reloads at the current page depth and refreshes through SHOW_NEWIMG. It runs after deletions
     * and after MsgReceiver's broadcasts.
     */
    private void MsgChange() {
        int talksize = talkItemSize + 1;
        setFamilyList(talksize * 10);
        handler.sendEmptyMessage(SHOW_NEWIMG);
    }

    /**
     * Handles the chat broadcasts on the main thread. By "type": "5" removed from family, "2" new
     * ban time, "1" online list change, "9" new title, "13" and "12" set the member type to "8" or
     * "1". Each title or type change reloads the list; a broadcast without a type just reloads.
     */
    public class MsgReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            setNoLookTalk();
            if (intent.hasExtra("type")) {
                String type = intent.getExtras().getString("type");
                if (StringUtil.equalStr(type, "5")) {
                    handler.sendEmptyMessage(DELECTFROMFAMILY);
                } else if (StringUtil.equalStr(type, "2")) {
                    bantime = intent.getExtras().getLong("bantime");
                    handler.sendEmptyMessage(TOBESETNOTALK);
                } else if (StringUtil.equalStr(type, "1")) {
                    handler.sendEmptyMessage(ONLINEMENLISTCHANGE);
                } else if (StringUtil.equalStr(type, "9")) {
                    if (BaiYueApp.familyInfo != null) {
                        BaiYueApp.familyInfo.setMyTitle(intent.getExtras().getString("title"));
                    }
                    MsgChange();
                } else if (StringUtil.equalStr(type, "13")) {
                    if (BaiYueApp.familyInfo != null) {
                        BaiYueApp.familyInfo.setMem_type("8");
                    }
                    MsgChange();
                } else if (StringUtil.equalStr(type, "12")) {
                    if (BaiYueApp.familyInfo != null) {
                        BaiYueApp.familyInfo.setMem_type("1");
                    }
                    MsgChange();
                }
            } else {
                MsgChange();
            }
        }
    }

    /**
     * Runs on the Timer thread once a second. When bantime reaches exactly 0 it cancels itself and
     * the Timer and lifts the mute.
     */
    class MyTimerTask extends TimerTask {
        @Override
        public void run() {
            bantime--;
            if (bantime == 0) {
                setTimerNull();
                isNoTalkState = false;
            }
        }
    }

    /**
     * Cancels the task and the Timer and drops both references. Calling it when nothing is
     * scheduled does nothing, so onDestroy and TOBESETNOTALK can call it freely.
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
     * Back is handled in layers: a visible overlay fades out the same way as in onTouch, an open
     * emoji/more-actions panel is hidden, and only otherwise the screen finishes. Other keys are
     * ignored here.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (hs_abg.getVisibility() == View.VISIBLE) {
                AlphaAnimation aa = new AlphaAnimation(1.0f, 0.1f);
                aa.setAnimationListener(new Animation.AnimationListener() {
                    public void onAnimationStart(Animation animation) {
                        handler.sendEmptyMessageDelayed(BGGONE, 150);
                    }

                    public void onAnimationRepeat(Animation animation) {
                    }

                    public void onAnimationEnd(Animation animation) {
                    }
                });
                aa.setDuration(200);
                hs_abg.setAnimation(aa);
                aa.startNow();
                hs_abg.scrollTo(rl_mebg.getWidth(), 0);
            } else if (rl_expression.getVisibility() == View.VISIBLE) {
                rl_expression.setVisibility(View.GONE);
            } else {
                finish();
            }
        }
        return false;
    }
}
