/*
 * Runs a one-to-one chat screen for the user id passed in the intent. The conversation is loaded
 * from the local database into talkList and shown through TalkListAdapter. Text, recorded audio,
 * camera or album pictures and gifts go out through TalkService. Audio and picture uploads run on
 * worker threads: each writes a pending row, posts the file, writes a finished row on success and
 * then reloads the list on the main thread. Background threads come back to the UI through the
 * Handler, which is also given to TalkListAdapter and handles the long-touch codes. Two broadcast
 * receivers, registered in onCreate and unregistered in onDestroy, refresh the list and the gift
 * balance.
 */
package com.rennoren.activity.pomelo_game;

import android.Manifest;
import android.annotation.TargetApi;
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
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.rennoren.activity.pomelo_game.adapter.EmotionGridViewAdapter;
import com.rennoren.activity.pomelo_game.adapter.EmotionPagerAdapter;
import com.rennoren.activity.pomelo_game.adapter.TalkListAdapter;
import com.rennoren.activity.pomelo_game.bean.GiftBean;
import com.rennoren.activity.pomelo_game.bean.TalkBean;
import com.rennoren.activity.pomelo_game.bean.UserAllInfo;
import com.rennoren.activity.pomelo_game.bean.UserInfo;
import com.rennoren.activity.pomelo_game.db.DBTools;
import com.rennoren.activity.pomelo_game.service.TalkService;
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
import com.rennoren.activity.pomelo_game.view.TalkThreeItemDialog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 聊天室
 */
public class TalkActivity extends FragmentActivity implements View.OnClickListener, View.OnLayoutChangeListener, SwipeRefreshLayout.OnRefreshListener {
	/**
	 * Pull-to-refresh container; each pull runs onRefresh, which loads ten more older rows.
	 */
	private SwipeRefreshLayout swipeRefreshLayout;
	/**
	 * Values of Message.what handled by the Handler below; each value has to stay distinct within
	 * its switch, or a message would run the wrong case.
	 */
	private final static int SHOW_LIST = 1;
	private final static int SHOW_NEWIMG = 2;
	private final static int STARTANIMATION = 3;
	private final static int FIRSTANIMATION = 4;
	private final static int BGGONE = 5;
	private final static int BGV = 6;
	private final static int STOPREFRESH = 7;
	private final static int AGREEDFRIND = 8;
	private final static int DELFRIEND = 9;
	/**
	 * Declared public, unlike most codes here, and handled by the Handler that is passed to
	 * TalkListAdapter.
	 */
	public final static int LONGTOUCHTALKTEXTAGAIN = 10;
	public final static int LONGTOUCHTALKTEXTRETURN = 11;
	public final static int JOINFAMILYOK = 12;
	public final static int USERINFODIALOG = 13;
	private final static int ADDBLACKOK = 14;
	private final static int CHANGENAME = 15;
	public final static int TOGAME = 16;
	public final static int LONGTOUCHTALKTEXTDELECT = 17;
	public final static int LONGTOUCHTALKTEXTDELECTANDCOPY = 18;
	public final static int LONGTOUCHTALKTEXTDELECTANDAGAIN = 19;
	public final static int LONGTOUCHTALKTEXTDELECTANDRETURN = 20;
	public final static int LONGTOUCHTALKTEXTDELECTANDRETURNANDAGAIN = 21;
	private final static int POSTAUDIOFAIL = 22;
	private final static int UPDATENULL = 24;
	/**
	 * 30 to 33 are requestPermissions codes matched in onRequestPermissionsResult, not Handler
	 * messages, so they do not clash with the Handler codes.
	 */
	private final static int SDKARDP = 31;
	private final static int CAMERAP = 30;
	private final static int CAMERAPG = 32;
	private final static int AUDIOPG = 34;
	private final static int AUDIOP = 33;
	private final static int SETGIFTLAYOUT = 35;
	private final static int SETNEWGIFT = 36;
	/**
	 * Static lifecycle marker set in onCreate, onStart, onResume, onPause and onStop and read from
	 * other code through getFamilyTalkState.
	 */
	private static String actState = "";
	/**
	 * True from the end of onCreate until onDestroy; read through getFamilyTalkIsAlive.
	 */
	private static boolean isAlive = false;
	private View parentView;
	private ViewPager vp_complate_emotion_layout;
	private EmotionPagerAdapter emotionPagerGvAdapter;
	private EmojiIndicatorView ll_point_group;
	/**
	 * Selects the emoji map: initView sets it to 1, and it is passed to EmotionUtils,
	 * EmotionGridViewAdapter and the shared item-click listener.
	 */
	private int emotion_map_type;
	private List<ImageView> viewList;
	private Button bt_back, bt_sendgift, bt_sendmsg, bt_userinfo;
	private ImageView iv_talkbq, iv_talkad, iv_talklw, iv_gotopay, iv_giftone, iv_gifttwo, iv_giftthree, iv_giftfour, iv_talkphoto, iv_talkca;
	private ImageView iv_checkboxone, iv_checkboxtwo, iv_checkboxthree, iv_checkboxfour, iv_giftpone, iv_giftptwo, iv_giftpthree, iv_giftpfour;
	private TextView tv_titletext, tv_giftnameone, tv_giftnametwo, tv_giftnamethree, tv_giftnamefour;
	private TextView tv_giftpaynoone, tv_giftpaynotwo, tv_giftpaynothree, tv_giftpaynofour, tv_mygamedou, tv_mygamegold;
	private EditText et_talk;
	private LinearLayout ll_expression, ll_popup, ll_giftbg, rl_expression, ll_giftbgone, ll_giftbgtwo, ll_giftbgthree, ll_giftbgfour;
	private ScrollView rl_mainlayout;
	private RelativeLayout ll_moreaction, rl_adlayout, ll_titlebottom, rl_giftbgl, rl_sendgift;
	private ListView lv_talklist;
	/**
	 * The signed-in user's own profile, fetched off the main thread by sendGiftC and GiftReceiver;
	 * the gift slot checks read its gold and coin balances.
	 */
	private UserAllInfo selfUserInfo;
	/**
	 * Keeps the TOGAME message so toGameAct can still read its data after a permission request has
	 * round-tripped through onRequestPermissionsResult.
	 */
	private Message meg;
	/**
	 * Gifts shown in the four slots: slot n shows entry n-1, and giftCheckNo picks the entry that
	 * bt_sendgift sends.
	 */
	private List<GiftBean> giftList;
	/**
	 * onTextChanged and beforeText hold the field text after and before each edit;
	 * afterTextChanged compares them to spot a typed '@'.
	 */
	private String user_id, userName, onTextChanged, beforeText;
	private PopupWindow pop = null;
	/**
	 * keyHeight is a third of the screen height; onLayoutChange counts a layout that shrinks by
	 * more than this as the soft keyboard opening.
	 */
	private int screenHeight = 0;
	private int keyHeight = 0;
	private AudioRecorderButton bt_recorder_button;
	/**
	 * Request code for the camera intent. It shares the value 1 with SHOW_LIST, which is harmless
	 * because activity results and Handler messages are dispatched separately.
	 */
	private static final int TAKE_PICTURE = 1;
	/**
	 * Path that photo() hands to the camera as output; onActivityResult reads the captured image
	 * back from it.
	 */
	private String picpath;
	/**
	 * Message that the long-touch dialogs act on. Their click listeners read this static field,
	 * not the Message, so it has to refer to the chosen message when those codes are handled.
	 */
	public static TalkBean talkBean;
	public static UserAllInfo nowUserAllInfo;
	public static Context TalkC;
	private MsgReceiver msgReceiver;
	private GiftReceiver giftReceiver;
	private TalkListAdapter adapter;
	private List<TalkBean> talkList;
	/**
	 * When true at onResume, every picture in Bimp.tempSelectBitmap is uploaded; it is reset to
	 * false in onCreate and at the end of onResume.
	 */
	public static Boolean isNeedUpLoadPic;
	/**
	 * Count of extra ten-row pages pulled in. Every reload asks for (talkItemSize + 1) * 10 rows,
	 * so after two refreshes the list holds up to 30 rows.
	 */
	private int talkItemSize;
	/**
	 * Selected gift slot, 1 to 4, or 0 when nothing is chosen. sendGiftC resets it to 0 each time
	 * the panel is opened.
	 */
	private int giftCheckNo;

	@TargetApi(23)
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Res.init(this);
		// Adds this activity to the shared PublicWay.activityList; onDestroy removes it again.
		PublicWay.activityList.add(this);
		TalkC = this;
		BaiYueApp.FORT = 1;
		parentView = getLayoutInflater().inflate(R.layout.activity_talk, null);
		isNeedUpLoadPic = false;
		setContentView(parentView);
		talkItemSize = 0;
		// Both receivers registered here are unregistered in onDestroy; adding one without the
		// other would leak it or make unregisterReceiver throw.
		msgReceiver = new MsgReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.rennoren.activity.pomelo_socketdemo.RECEIVER");
		registerReceiver(msgReceiver, intentFilter);
		giftReceiver = new GiftReceiver();
		IntentFilter intentFilters = new IntentFilter();
		intentFilters.addAction("com.rennoren.activity.pomelo_socketdemo.GIFTRECEIVER");
		registerReceiver(giftReceiver, intentFilters);
		// Without a user_id extra the screen closes. finish() only schedules the close, so the
		// setup below still runs.
		if (getIntent().hasExtra("user_id")) {
			this.user_id = getIntent().getExtras().getString("user_id");
			this.userName = getIntent().getExtras().getString("username");
			// The notification id is the numeric user id, so user_id has to parse as an int here
			// or Integer.valueOf throws.
			BaiYueApp.notificationManager.cancel(Integer.valueOf(user_id));
			// First load: talkItemSize is 0, so (0 + 1) * 10 asks for the latest 10 rows.
			int talksize = talkItemSize + 1;
			talkList = new ArrayList<TalkBean>();
			setTalkList(talksize * 10);
		} else {
			finish();
		}

		swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeLayout);
		swipeRefreshLayout.setOnRefreshListener(this);
		// keyHeight example: on a 1920-pixel-high display it comes to 640.
		screenHeight = this.getWindowManager().getDefaultDisplay().getHeight();
		keyHeight = screenHeight / 3;
		this.viewList = new ArrayList<ImageView>();
		this.ll_moreaction = (RelativeLayout) findViewById(R.id.ll_moreaction);
		this.ll_expression = (LinearLayout) findViewById(R.id.ll_expression);
		this.ll_expression.setVisibility(View.GONE);
		this.ll_moreaction.setVisibility(View.GONE);
		this.rl_mainlayout = (ScrollView) this.findViewById(R.id.rl_mainlayout);
		this.rl_expression = (LinearLayout) this.findViewById(R.id.rl_expression);
		this.lv_talklist = (ListView) findViewById(R.id.lv_talklist);
		this.iv_talkbq = (ImageView) findViewById(R.id.iv_talkbq);
		this.iv_talkad = (ImageView) findViewById(R.id.iv_talkad);
		this.et_talk = (EditText) findViewById(R.id.et_talk);
		this.ll_titlebottom = (RelativeLayout) findViewById(R.id.ll_titlebottom);

		bt_recorder_button = (AudioRecorderButton) findViewById(R.id.bt_recorder_button);
		this.bt_back = (Button) findViewById(R.id.bt_back);
		this.bt_userinfo = (Button) findViewById(R.id.bt_userinfo);
		this.tv_titletext = (TextView) findViewById(R.id.tv_titletext);

		// 礼物栏
		rl_giftbgl = (RelativeLayout) findViewById(R.id.rl_giftbg);
		iv_talklw = (ImageView) findViewById(R.id.iv_talklw);
		bt_sendgift = (Button) findViewById(R.id.bt_sendgift);
		bt_sendmsg = (Button) findViewById(R.id.bt_sendmsg);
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
		iv_gotopay = (ImageView) findViewById(R.id.iv_gotopay);

		iv_talkphoto = (ImageView) findViewById(R.id.iv_talkphoto);
		iv_talkca = (ImageView) findViewById(R.id.iv_talkca);

		rl_adlayout = (RelativeLayout) findViewById(R.id.rl_adlayout);
		// Touching down on this area hides it and returns false, so the touch still reaches the
		// views below. It is shown again when a recording finishes or is cancelled.
		rl_adlayout.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					rl_adlayout.setVisibility(View.GONE);
					break;
				default:
					break;
				}
				return false;
			}
		});
		bt_back.setOnClickListener(this);
		bt_userinfo.setOnClickListener(this);
		iv_talkad.setOnClickListener(this);
		et_talk.setOnClickListener(this);
		iv_talkbq.setOnClickListener(this);
		bt_sendmsg.setOnClickListener(this);
		iv_talklw.setOnClickListener(this);

		ll_giftbgone.setOnClickListener(this);
		ll_giftbgtwo.setOnClickListener(this);
		ll_giftbgthree.setOnClickListener(this);
		ll_giftbgfour.setOnClickListener(this);
		iv_gotopay.setOnClickListener(this);
		bt_sendgift.setOnClickListener(this);
		iv_talkphoto.setOnClickListener(this);
		iv_talkca.setOnClickListener(this);

		// Any touch on the gift overlay outside the panel clears all four highlights and hides it,
		// and consumes the touch. giftCheckNo is left as it is until sendGiftC resets it.
		rl_sendgift.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				iv_checkboxthree.setVisibility(View.INVISIBLE);
				iv_checkboxone.setVisibility(View.INVISIBLE);
				iv_checkboxtwo.setVisibility(View.INVISIBLE);
				iv_checkboxfour.setVisibility(View.INVISIBLE);
				ll_giftbgone.setBackgroundColor(getResources().getColor(R.color.white));
				ll_giftbgtwo.setBackgroundColor(getResources().getColor(R.color.white));
				ll_giftbgthree.setBackgroundColor(getResources().getColor(R.color.white));
				ll_giftbgfour.setBackgroundColor(getResources().getColor(R.color.white));
				rl_sendgift.setVisibility(View.GONE);
				return true;
			}
		});
		// Swallows every touch on the gift panel, so a touch there never passes on to views behind
		// it.
		ll_giftbg.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		// A conversation whose user id is "0" gets no bottom input bar.
		if (StringUtil.equalStr(this.user_id, "0")) {
			this.ll_titlebottom.setVisibility(View.GONE);
		}
		// Touching the message list hides the keyboard and the emoji/more panel. It returns false
		// so that scrolling and item clicks still work.
		lv_talklist.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				setKeyboardDown();
				rl_expression.setVisibility(View.GONE);
				return false;
			}
		});

		// Popup offering camera, album and cancel. It is focusable and touchable outside so that a
		// tap outside dismisses it; the empty BitmapDrawable background is set as part of that
		// setup.
		pop = new PopupWindow(TalkActivity.this);
		View view = getLayoutInflater().inflate(R.layout.item_popupwindows, null);
		ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);

		pop.setWidth(android.view.ViewGroup.LayoutParams.MATCH_PARENT);
		pop.setHeight(android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.setFocusable(true);
		pop.setOutsideTouchable(true);
		pop.setContentView(view);
		// Asks for the microphone permission as soon as the screen opens, under request code
		// AUDIOP; a denial is answered in AudioPR.
		if (android.os.Build.VERSION.SDK_INT >= 23) {
			try {
				int hasWriteContactsPermission = checkSelfPermission(Manifest.permission.RECORD_AUDIO);
				if (hasWriteContactsPermission != PackageManager.PERMISSION_GRANTED) {
					requestPermissions(new String[] { Manifest.permission.RECORD_AUDIO }, AUDIOP);
				}
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(BaiYueApp.getContext(), "授予权限失败", Toast.LENGTH_SHORT).show();
			}

		}

		RelativeLayout parent = (RelativeLayout) view.findViewById(R.id.parent);
		Button bt1 = (Button) view.findViewById(R.id.item_popupwindows_camera);
		Button bt2 = (Button) view.findViewById(R.id.item_popupwindows_Photo);
		Button bt3 = (Button) view.findViewById(R.id.item_popupwindows_cancel);

		parent.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				pop.dismiss();
				ll_popup.clearAnimation();
			}
		});
		// Camera choice: on API 23 and later the camera permission is checked first. If it is
		// missing, the capture goes ahead in CameraPR once the permission is granted.
		bt1.setOnClickListener(new View.OnClickListener() {
			@TargetApi(23)
			@Override
			public void onClick(View v) {
				if (android.os.Build.VERSION.SDK_INT >= 23) {
					try {
						int hasWriteContactsPermission = checkSelfPermission(Manifest.permission.CAMERA);
						if (hasWriteContactsPermission != PackageManager.PERMISSION_GRANTED) {
							requestPermissions(new String[] { Manifest.permission.CAMERA }, CAMERAP);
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
		// Album choice: needs write-storage permission on API 23 and later. It opens AlbumActivity
		// with type 0, and when granted later SdkardPR does the same.
		bt2.setOnClickListener(new View.OnClickListener() {
			@TargetApi(23)
			@Override
			public void onClick(View v) {
				if (android.os.Build.VERSION.SDK_INT >= 23) {
					try {
						int hasWriteContactsPermission = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
						if (hasWriteContactsPermission != PackageManager.PERMISSION_GRANTED) {
							requestPermissions(new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, SDKARDP);
						} else {
							Intent intent = new Intent(TalkActivity.this, AlbumActivity.class);
							Bundle bundle = new Bundle();
							bundle.putInt("type", 0);
							intent.putExtras(bundle);
							startActivity(intent);
							overridePendingTransition(R.anim.activity_translate_in, R.anim.activity_translate_out);
							pop.dismiss();
							ll_popup.clearAnimation();
						}
					} catch (Exception e) {
						e.printStackTrace();
						Toast.makeText(BaiYueApp.getContext(), "操作失败", Toast.LENGTH_SHORT).show();
					}
				} else {
					Intent intent = new Intent(TalkActivity.this, AlbumActivity.class);
					Bundle bundle = new Bundle();
					bundle.putInt("type", 0);
					intent.putExtras(bundle);
					startActivity(intent);
					overridePendingTransition(R.anim.activity_translate_in, R.anim.activity_translate_out);
					pop.dismiss();
					ll_popup.clearAnimation();
				}

			}
		});
		bt3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pop.dismiss();
				ll_popup.clearAnimation();
			}
		});
		// Toasts when the user types '@'. beforeTextChanged keeps the old text and onTextChanged
		// the new text, and afterTextChanged compares the two.
		et_talk.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				onTextChanged = s.toString();
				if (StringUtil.isEmpty(onTextChanged)) {
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				beforeText = s.toString();
			}

			@Override
			public void afterTextChanged(Editable s) {
				// When the field was empty, the toast shows only if the whole new text is exactly
				// "@".
				if (StringUtil.isEmpty(beforeText)) {
					if (StringUtil.equalStr("@", onTextChanged)) {
						Toast.makeText(TalkActivity.this, "你在@人", Toast.LENGTH_SHORT).show();
					}
				} else {
					// For an append, removing the old text from the new one leaves the typed part;
					// for example "hi " becomes "hi @" and leaves "@".
					if (onTextChanged.length() > beforeText.length()) {
						String afterTextChanged = onTextChanged.replace(beforeText, "");
						if (StringUtil.equalStr("@", afterTextChanged)) {
							// The '@' counts only if the character before it is neither a digit
							// nor a Latin letter. "hi @" toasts, while "ab1@" does not, because
							// '1' matches [0-9]*.
							char[] befortextchar = beforeText.toCharArray();
							String beforeTextlastcode = String.valueOf(befortextchar[beforeText.length() - 1]);
							Pattern p = Pattern.compile("[0-9]*");
							Matcher m = p.matcher(beforeTextlastcode);
							Pattern p2 = Pattern.compile("[a-zA-Z]");
							Matcher m2 = p2.matcher(beforeTextlastcode);
							if (!m.matches() && !m2.matches()) {
								Toast.makeText(TalkActivity.this, "你在@人", Toast.LENGTH_SHORT).show();
							}
						}
					}
				}
			}
		});
		// A finished recording re-shows rl_adlayout and uploads the file with its length; a
		// cancelled one only re-shows the layout.
		bt_recorder_button.setAudioFinishRecorderListener(new AudioRecorderButton.AudioFinishRecorderListener() {

			@Override
			public void onFinish(float seconds, String filePath) {
				rl_adlayout.setVisibility(View.VISIBLE);
				uploadAudio(seconds, filePath);
			}

			@Override
			public void onCancel() {
				rl_adlayout.setVisibility(View.VISIBLE);
			}
		});
		isAlive = true;
		actState = "onCreate";
		// SHOW_LIST is only queued here, so it runs after onCreate returns, once talkList has been
		// loaded and the list view is set up.
		handler.sendEmptyMessageDelayed(FIRSTANIMATION, 100);
		// Updates this conversation's info row and broadcasts the change before the list is first
		// drawn.
		setNoLookTalk();
		handler.sendEmptyMessage(SHOW_LIST);
		initView();
		initListener();
	}

	private void toPay() {
		Intent intent = new Intent(TalkActivity.this, PayGameDouActivity.class);
		startActivity(intent);
	}

	/**
	 * Selects slot one: it highlights that slot alone and enables send only if the balance covers
	 * the cost. Slot one is checked against the gold balance, while slots two to four use coin.
	 * Example: gold "50" and cost "30" enable sending; a non-numeric gold such as "abc" disables
	 * it. It relies on selfUserInfo and giftList from sendGiftC.
	 */
	private void setGiftCheckOne() {
		giftCheckNo = 1;
		// The highlight is redrawn only when this slot is not already checked; the balance check
		// below runs every time.
		if (iv_checkboxone.getVisibility() == View.INVISIBLE) {
			iv_checkboxone.setVisibility(View.VISIBLE);
			iv_checkboxtwo.setVisibility(View.INVISIBLE);
			iv_checkboxthree.setVisibility(View.INVISIBLE);
			iv_checkboxfour.setVisibility(View.INVISIBLE);
			ll_giftbgone.setBackgroundColor(getResources().getColor(R.color.colorPinkGift));
			ll_giftbgtwo.setBackgroundColor(getResources().getColor(R.color.white));
			ll_giftbgthree.setBackgroundColor(getResources().getColor(R.color.white));
			ll_giftbgfour.setBackgroundColor(getResources().getColor(R.color.white));
		}
		String gold = selfUserInfo.getGold();
		if (!StringUtil.isEmpty(gold)) {
			if (StringUtil.isNumeric(gold)) {
				int mgold = Integer.valueOf(gold);
				int ngold = 0;
				if (giftList.size() > 1) {
					ngold = Integer.valueOf(giftList.get(0).getCost());
				} else {
					// When this branch skips an empty cost, ngold stays 0 and any numeric balance
					// passes.
					if (!StringUtil.isEmpty(giftList.get(0).getCost())) {
						ngold = Integer.valueOf(giftList.get(0).getCost());
					}
				}
				if (mgold >= ngold) {
					bt_sendgift.setBackgroundResource(R.drawable.sendpbt);
					bt_sendgift.setClickable(true);
					return;
				}
			}
		}

		// Falling through to here, when the balance is empty, non-numeric or too small, shows the
		// grey button and blocks clicks, so onClick never sees bt_sendgift.
		bt_sendgift.setBackgroundResource(R.drawable.sendpbtg);
		bt_sendgift.setClickable(false);
	}

	/**
	 * Focus has to be granted and requested before showSoftInput, or the input method has no
	 * target to attach to.
	 */
	public void openKeyboard(EditText editText) {
		editText.setFocusable(true);
		editText.setFocusableInTouchMode(true);
		editText.requestFocus();
		// 打开软键盘
		InputMethodManager inputManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
		inputManager.showSoftInput(editText, 0);
	};

	/**
	 * Same as setGiftCheckOne for slot two (list index 1), but checked against the coin balance.
	 */
	private void setGiftCheckTwo() {
		giftCheckNo = 2;
		if (iv_checkboxtwo.getVisibility() == View.INVISIBLE) {
			iv_checkboxone.setVisibility(View.INVISIBLE);
			iv_checkboxtwo.setVisibility(View.VISIBLE);
			iv_checkboxthree.setVisibility(View.INVISIBLE);
			iv_checkboxfour.setVisibility(View.INVISIBLE);
			ll_giftbgone.setBackgroundColor(getResources().getColor(R.color.white));
			ll_giftbgtwo.setBackgroundColor(getResources().getColor(R.color.colorPinkGift));
			ll_giftbgthree.setBackgroundColor(getResources().getColor(R.color.white));
			ll_giftbgfour.setBackgroundColor(getResources().getColor(R.color.white));
		}
		String coin = selfUserInfo.getCoin();
		if (!StringUtil.isEmpty(coin)) {
			if (StringUtil.isNumeric(coin)) {
				int mcoin = Integer.valueOf(coin);
				int ncoin = 0;
				if (giftList.size() > 2) {
					ncoin = Integer.valueOf(giftList.get(1).getCost());
				} else {
					if (!StringUtil.isEmpty(giftList.get(1).getCost())) {
						ncoin = Integer.valueOf(giftList.get(1).getCost());
					}
				}
				if (mcoin >= ncoin) {
					bt_sendgift.setBackgroundResource(R.drawable.sendpbt);
					bt_sendgift.setClickable(true);
					return;
				}
			}
		}

		bt_sendgift.setBackgroundResource(R.drawable.sendpbtg);
		bt_sendgift.setClickable(false);
	}

	/**
	 * Same pattern for slot three (list index 2), checked against coin.
	 */
	private void setGiftCheckThree() {
		giftCheckNo = 3;
		if (iv_checkboxthree.getVisibility() == View.INVISIBLE) {
			iv_checkboxone.setVisibility(View.INVISIBLE);
			iv_checkboxtwo.setVisibility(View.INVISIBLE);
			iv_checkboxthree.setVisibility(View.VISIBLE);
			iv_checkboxfour.setVisibility(View.INVISIBLE);
			ll_giftbgone.setBackgroundColor(getResources().getColor(R.color.white));
			ll_giftbgtwo.setBackgroundColor(getResources().getColor(R.color.white));
			ll_giftbgthree.setBackgroundColor(getResources().getColor(R.color.colorPinkGift));
			ll_giftbgfour.setBackgroundColor(getResources().getColor(R.color.white));
		}
		String coin = selfUserInfo.getCoin();
		if (!StringUtil.isEmpty(coin)) {
			if (StringUtil.isNumeric(coin)) {
				int mcoin = Integer.valueOf(coin);
				int ncoin = 0;
				if (giftList.size() > 3) {
					ncoin = Integer.valueOf(giftList.get(2).getCost());
				} else {
					if (!StringUtil.isEmpty(giftList.get(2).getCost())) {
						ncoin = Integer.valueOf(giftList.get(2).getCost());
					}
				}
				if (mcoin >= ncoin) {
					bt_sendgift.setBackgroundResource(R.drawable.sendpbt);
					bt_sendgift.setClickable(true);
					return;
				}
			}
		}

		bt_sendgift.setBackgroundResource(R.drawable.sendpbtg);
		bt_sendgift.setClickable(false);
	}

	/**
	 * Same pattern for slot four (list index 3), checked against coin.
	 */
	private void setGiftCheckFour() {
		giftCheckNo = 4;
		if (iv_checkboxfour.getVisibility() == View.INVISIBLE) {
			iv_checkboxone.setVisibility(View.INVISIBLE);
			iv_checkboxtwo.setVisibility(View.INVISIBLE);
			iv_checkboxthree.setVisibility(View.INVISIBLE);
			iv_checkboxfour.setVisibility(View.VISIBLE);
			ll_giftbgone.setBackgroundColor(getResources().getColor(R.color.white));
			ll_giftbgtwo.setBackgroundColor(getResources().getColor(R.color.white));
			ll_giftbgthree.setBackgroundColor(getResources().getColor(R.color.white));
			ll_giftbgfour.setBackgroundColor(getResources().getColor(R.color.colorPinkGift));
		}
		String coin = selfUserInfo.getCoin();
		if (!StringUtil.isEmpty(coin)) {
			if (StringUtil.isNumeric(coin)) {
				int mcoin = Integer.valueOf(coin);
				int ncoin = 0;
				if (giftList.size() > 4) {
					ncoin = Integer.valueOf(giftList.get(3).getCost());
				} else {
					if (!StringUtil.isEmpty(giftList.get(3).getCost())) {
						ncoin = Integer.valueOf(giftList.get(3).getCost());
					}
				}
				if (mcoin >= ncoin) {
					bt_sendgift.setBackgroundResource(R.drawable.sendpbt);
					bt_sendgift.setClickable(true);
					return;
				}
			}
		}

		bt_sendgift.setBackgroundResource(R.drawable.sendpbtg);
		bt_sendgift.setClickable(false);
	}

	/**
	 * Opens the gift panel. Both fetches run off the main thread, then SETGIFTLAYOUT fills the
	 * slots on it. giftList and selfUserInfo are replaced here, so slot clicks made before the
	 * message arrives see the previous values.
	 */
	private void sendGiftC() {
		giftCheckNo = 0;
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				giftList = NetUtil.getGiftListByType(BaiYueApp.userInfo.getUser_id(), "2");
				selfUserInfo = NetUtil.getUserInfo(BaiYueApp.userInfo.getUser_id(), BaiYueApp.userInfo.getUser_id());
				handler.sendEmptyMessage(SETGIFTLAYOUT);
			}
		});
		t.start();
	}

	/**
	 * Fills slot one: cost_type "2" picks one currency icon and any other value the other. It then
	 * sets the name, the cost text and the image loaded by gift id.
	 */
	private void setGiftOne(GiftBean gift) {
		if (StringUtil.equalStr(gift.getCost_type(), "2")) {
			iv_giftpone.setImageResource(R.drawable.iv_gamedoublue);
		} else {
			iv_giftpone.setImageResource(R.drawable.iv_gamegold);
		}
		tv_giftnameone.setText(gift.getGift_name());
		tv_giftpaynoone.setText(gift.getCost());
		ImageHelper helper = new ImageHelper(this, 0, 0);
		String url = ImageHelper.getGiftImageUrlByUserId(gift.getGift_id());
		helper.display(iv_giftone, url);

	}

	/**
	 * Fills slot two the same way as setGiftOne.
	 */
	private void setGiftTwo(GiftBean gift) {
		if (StringUtil.equalStr(gift.getCost_type(), "2")) {
			iv_giftptwo.setImageResource(R.drawable.iv_gamedoublue);
		} else {
			iv_giftptwo.setImageResource(R.drawable.iv_gamegold);
		}
		tv_giftnametwo.setText(gift.getGift_name());
		tv_giftpaynotwo.setText(gift.getCost());
		ImageHelper helper = new ImageHelper(this, 0, 0);
		String url = ImageHelper.getGiftImageUrlByUserId(gift.getGift_id());
		helper.display(iv_gifttwo, url);

	}

	/**
	 * Fills slot three the same way as setGiftOne.
	 */
	private void setGiftThree(GiftBean gift) {
		if (StringUtil.equalStr(gift.getCost_type(), "2")) {
			iv_giftpthree.setImageResource(R.drawable.iv_gamedoublue);
		} else {
			iv_giftpthree.setImageResource(R.drawable.iv_gamegold);
		}
		tv_giftnamethree.setText(gift.getGift_name());
		tv_giftpaynothree.setText(gift.getCost());
		ImageHelper helper = new ImageHelper(this, 0, 0);
		String url = ImageHelper.getGiftImageUrlByUserId(gift.getGift_id());
		helper.display(iv_giftthree, url);

	}

	/**
	 * Fills slot four the same way as setGiftOne.
	 */
	private void setGiftFour(GiftBean gift) {
		if (StringUtil.equalStr(gift.getCost_type(), "2")) {
			iv_giftpfour.setImageResource(R.drawable.iv_gamedoublue);
		} else {
			iv_giftpfour.setImageResource(R.drawable.iv_gamegold);
		}
		tv_giftnamefour.setText(gift.getGift_name());
		tv_giftpaynofour.setText(gift.getCost());
		ImageHelper helper = new ImageHelper(this, 0, 0);
		String url = ImageHelper.getGiftImageUrlByUserId(gift.getGift_id());
		helper.display(iv_giftfour, url);

	}

	/**
	 * 表情工具相关代码
	 */

	protected void initView() {
		this.vp_complate_emotion_layout = (ViewPager) findViewById(R.id.vp_complate_emotion_layout);
		this.ll_point_group = (EmojiIndicatorView) findViewById(R.id.ll_point_group);
		this.emotion_map_type = 1;
		initEmotion();
	}

	protected void initListener() {
		// oldPagerPos remembers the last page, so the indicator can animate from the previous dot
		// to the new one.
		this.vp_complate_emotion_layout.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			int oldPagerPos = 0;

			@Override
			public void onPageSelected(int position) {
				TalkActivity.this.ll_point_group.playByStartPointToNext(oldPagerPos, position);
				oldPagerPos = position;
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
	}

	private void initEmotion() {
		// 计算gridview的宽度
		int screenWidth = DisplayUtils.getScreenWidthPixels(this);
		int spacing = DisplayUtils.dp2px(this, 12);
		int itemWidth = (screenWidth - spacing * 8) / 7;
		int gvHeight = itemWidth * 3 + spacing * 6;
		List<GridView> emotionViews = new ArrayList<GridView>();
		List<String> emotionNames = new ArrayList<String>();
		// Pages follow the map's key order, 20 emoji per page; 45 emoji would make pages of 20, 20
		// and 5.
		for (String emojiName : EmotionUtils.getEmojiMap(emotion_map_type).keySet()) {
			emotionNames.add(emojiName);
			// 每20个表情作为一组,同时添加到ViewPager对应的view集合中
			if (emotionNames.size() == 20) {
				GridView gv = createEmotionGridView(emotionNames, screenWidth, spacing, itemWidth, gvHeight);
				emotionViews.add(gv);
				// 添加完一组表情,重新创建一个表情名字集合
				emotionNames = new ArrayList<String>();
			}
		}

		// 检查最后是是否有剩余的表情集合,
		if (emotionNames.size() > 0) {
			GridView gv = createEmotionGridView(emotionNames, screenWidth, spacing, itemWidth, gvHeight);
			emotionViews.add(gv);
		}

		// 将多个GridView添加显示到ViewPager中
		ll_point_group.initIndicator(emotionViews.size());
		emotionPagerGvAdapter = new EmotionPagerAdapter(emotionViews);
		vp_complate_emotion_layout.setAdapter(emotionPagerGvAdapter);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(screenWidth, gvHeight);
		vp_complate_emotion_layout.setLayoutParams(params);
	}

	/**
	 * Builds one page: a 7-column grid with the given padding, horizontal spacing equal to it and
	 * vertical spacing twice it.
	 */
	private GridView createEmotionGridView(List<String> emotionNames, int gvWidth, int padding, int itemWidth, int gvHeight) {
		// 给GridView设置表情图片
		GridView gv = new GridView(this);
		gv.setSelector(android.R.color.transparent);
		gv.setNumColumns(7);
		gv.setPadding(padding, padding, padding, padding);
		gv.setHorizontalSpacing(padding);
		gv.setVerticalSpacing(padding * 2);

		AbsListView.LayoutParams params = new AbsListView.LayoutParams(gvWidth, gvHeight);
		gv.setLayoutParams(params);
		// 给GridView设置表情名称
		EmotionGridViewAdapter adapter = new EmotionGridViewAdapter(this, emotionNames, itemWidth, emotion_map_type);
		gv.setAdapter(adapter);
		// 设置全局点击事件
		GlobalOnItemClickManagerUtils globalOnItemClickListener = GlobalOnItemClickManagerUtils.getInstance(this);
		globalOnItemClickListener.attachToEditText(et_talk);
		gv.setOnItemClickListener(globalOnItemClickListener.getOnItemClickListener(emotion_map_type));
		return gv;
	}

	/**
	 * Uploads a recorded clip on a worker thread and then sends it. A row with loadok "0" is
	 * written first under the local path, so the clip shows before the upload finishes. A null
	 * response toasts through UPDATENULL and returns without reloading the list.
	 */
	private void uploadAudio(final float seconds, final String filePath) {
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				// 取得信息
				String time = BaiYueApp.getUnixTime();
				String userId = BaiYueApp.userInfo.getUser_id();
				// The signature is the app's md5 of "time=<time>&user_id=<id>&", sent together
				// with the time.
				String s = "time=" + time + "&user_id=" + userId + "&";
				String sign = BaiYueApp.md5(s);
				// 填充信息
				Map<String, String> params = new HashMap<String, String>();
				params.put("user_id", userId);
				params.put("img_ext", ".amr");
				// photo_type "3" marks audio here, while sendPic uses "2" for images.
				params.put("photo_type", "3");
				params.put("time", time);
				params.put("sign", sign);
				// 上传文件
				Map<String, File> file = new HashMap<String, File>();
				// Math.rint rounds half to even: 2.6 s gives "3", 2.5 s gives "2" and 3.5 s gives
				// "4".
				String duration = String.valueOf((int) Math.rint(seconds));
				File f = new File(filePath);
				file.put("fileInput", f);

				String result = "";
				// One timestamp is shared by every row this upload writes, and
				// TalkService.sendAudio is passed the same value.
				String times = String.valueOf(System.currentTimeMillis());
				addAudioTalkToDb(filePath, times, "0", duration);
				try {
					result = HttpFileUpTool.post("http://upload.example:8099/uploadFile", params, file,true);
					if (result == null) {
						handler.sendEmptyMessage(UPDATENULL);
						return;
					}

				} catch (IOException e1) {
					addAudioTalkToDb(filePath, times, "0", duration);
					e1.printStackTrace();
				}
				try {
					JSONObject json = new JSONObject(result);
					int st = json.getInt("st");
					// Only status 1 counts as success. The file is then moved into the app's audio
					// folder under the server's photo_name, a row with loadok "1" and the new path
					// is written, and the message is sent.
					if (st == 1) {
						JSONObject info = json.getJSONObject("info");
						String photo_name = info.getString("photo_name");
						AudioHelper helper = new AudioHelper();
						String audio_path = Environment.getExternalStorageDirectory() + "/Android/data/" + BaiYueApp.getContext().getPackageName() + "/audio/"
								+ photo_name;
						helper.renameToNewFile(filePath, audio_path);
						addAudioTalkToDb(audio_path, times, "1", duration);
						if (StringUtil.isEmpty(userName)) {
							userName = "";
						}
						TalkService.sendAudio(photo_name, userName, user_id, duration, times);
					}
				} catch (JSONException e) {
					addAudioTalkToDb(filePath, times, "0", duration);
					e.printStackTrace();
				}
				// The list is reloaded from the database on the main thread. SHOW_NEWIMG then
				// redraws it there.
				handler.post(new Runnable() {
					@Override
					public void run() {
						int talksize = talkItemSize + 1;
						setTalkList(talksize * 10);
						handler.sendEmptyMessage(SHOW_NEWIMG);
					}
				});
			}
		});
		t.start();
	}

	/**
	 * 调用图片系统
	 */
	private void photo() {
		// Captures into a fixed file name, so each capture overwrites the last one. Any exception,
		// such as no camera app being available, ends in a toast.
		try {
			Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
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
					Toast.makeText(this, "上传图片失败", Toast.LENGTH_SHORT).show();
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Compresses the picture, uploads it and sends it, all on one worker thread. It writes a
	 * loadok "0" row first and a loadok "1" row on success, then reloads the list on the main
	 * thread. Unlike audio, the success row stores only photo_name, not the full path.
	 */
	private void sendPic(final String filePath, final String outpath) throws Exception {
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// If compression throws, a toast is shown and nothing is uploaded.
					FileUtils.compressAndGenImage(filePath, outpath);
				} catch (IOException e) {
					e.printStackTrace();
					handler.post(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(TalkActivity.this, "上传图片失败", Toast.LENGTH_SHORT).show();
						}
					});
					return;
				}
				// 取得信息
				String time = BaiYueApp.getUnixTime();
				String userId = BaiYueApp.userInfo.getUser_id();
				String s = "time=" + time + "&user_id=" + userId + "&";
				String sign = BaiYueApp.md5(s);
				// 填充信息
				Map<String, String> params = new HashMap<String, String>();
				params.put("user_id", userId);
				// 图片格式的扩展名
				params.put("img_ext", ".jpg");
				params.put("photo_type", "2");
				params.put("time", time);
				params.put("sign", sign);
				// 上传文件
				Map<String, File> file = new HashMap<String, File>();
				File f = new File(outpath);
				file.put("fileInput", f);
				
				String result = "";
				String times = String.valueOf(System.currentTimeMillis());
				// The pending row uses the compressed outpath, so a later resend from the
				// long-touch dialog re-uploads that file.
				addPicTalkToDb(outpath, times, "0");
				try {
					result = HttpFileUpTool.post("http://upload.example:8099/uploadFile", params, file,true);
					if (result == null) {
						handler.sendEmptyMessage(UPDATENULL);
						return;
					}
				} catch (IOException e1) {
					addPicTalkToDb(outpath, times, "0");
					e1.printStackTrace();
				}
				try {
					JSONObject json = new JSONObject(result);
					int st = json.getInt("st");
					if (st == 1) {
						JSONObject info = json.getJSONObject("info");
						String photo_name = info.getString("photo_name");
						AudioHelper helper = new AudioHelper();
						String audio_path = Environment.getExternalStorageDirectory() + "/Android/data/" + BaiYueApp.getContext().getPackageName() + "/pic/"
								+ photo_name;
						helper.renameToNewFile(outpath, audio_path);
						addPicTalkToDb(photo_name, times, "1");
						if (StringUtil.isEmpty(userName)) {
							userName = "";
						}
						TalkService.sendPic(photo_name, userName, user_id, times);
					} else {
						addPicTalkToDb(outpath, times, "0");
					}
				} catch (JSONException e) {
					addPicTalkToDb(outpath, times, "0");
					e.printStackTrace();
				}
				handler.post(new Runnable() {
					@Override
					public void run() {
						int talksize = talkItemSize + 1;
						setTalkList(talksize * 10);
						handler.sendEmptyMessage(SHOW_NEWIMG);
					}
				});
			}
		});
		t.start();
	}

	/**
	 * Inserts an audio row: type "9", state "0", with the given path, upload flag and duration.
	 * Each call adds a new row through a fresh DBTools.
	 */
	private void addAudioTalkToDb(String picpath, String times, String loadok, String duration) {
		TalkBean talk = new TalkBean();
		talk.setContext(picpath);
		talk.setLoadok(loadok);
		talk.setState("0");
		talk.setName(userName);
		talk.setTime(times);
		talk.setDuration(duration);
		talk.setTalkUserId(user_id);
		talk.setUserId(BaiYueApp.userInfo.getUser_id());
		talk.setType("9");
		DBTools tool = new DBTools(this);
		tool.addTalkToDB(talk);
	}

	/**
	 * Inserts a picture row of type "8" with no duration; userName is turned into an empty string
	 * first when it is empty.
	 */
	private void addPicTalkToDb(String picpath, String times, String State) {
		if (StringUtil.isEmpty(userName)) {
			userName = "";
		}
		TalkBean talk = new TalkBean();
		talk.setContext(picpath);
		talk.setLoadok(State);
		talk.setState("0");
		talk.setName(userName);
		talk.setTime(times);
		talk.setTalkUserId(user_id);
		talk.setUserId(BaiYueApp.userInfo.getUser_id());
		talk.setType("8");
		DBTools tool = new DBTools(this);
		tool.addTalkToDB(talk);
	}

	/**
	 * Starts the game screen with the extras carried by the TOGAME message kept in meg; meg has to
	 * be set before this is called.
	 */
	private void toGameAct() {
		Intent intent = new Intent(TalkActivity.this, OnevsOneGameActivity.class);
		intent.putExtras(meg.getData());
		startActivity(intent);
	}

	/**
	 * Result of the camera permission: a denial shows PDialogutil's dialog, while a grant goes on
	 * with the capture the user asked for.
	 */
	private void CameraPR(int grantResult) {
		if (grantResult == PackageManager.PERMISSION_DENIED) {
			PDialogutil pDialogutil = new PDialogutil(TalkActivity.this);
			pDialogutil.setNeedUpdateDialog();
		} else {
			photo();
			pop.dismiss();
			ll_popup.clearAnimation();
		}
	}

	/**
	 * Result of the storage permission: a grant opens the album just as the direct path does.
	 */
	private void SdkardPR(int grantResult) {
		if (grantResult == PackageManager.PERMISSION_DENIED) {
			PDialogutil pDialogutil = new PDialogutil(TalkActivity.this);
			pDialogutil.setNeedUpdateDialog();
		} else {
			Intent intent = new Intent(TalkActivity.this, AlbumActivity.class);
			Bundle bundle = new Bundle();
			bundle.putInt("type", 0);
			intent.putExtras(bundle);
			startActivity(intent);
			overridePendingTransition(R.anim.activity_translate_in, R.anim.activity_translate_out);
			pop.dismiss();
			ll_popup.clearAnimation();
		}
	}

	/**
	 * Only a denial of the microphone permission needs an answer; a grant leaves recording to the
	 * button.
	 */
	private void AudioPR(int grantResult) {
		if (grantResult == PackageManager.PERMISSION_DENIED) {
			PDialogutil pDialogutil = new PDialogutil(TalkActivity.this);
			pDialogutil.setNeedUpdateDialog();
		}
	}

	/**
	 * The game needs every permission asked for (camera and microphone), so a single denial shows
	 * the dialog instead of starting it.
	 */
	private void CameraGPR(String permissions[], int[] grantResults) {
		boolean hasP = true;
		for (int i = 0; i < permissions.length; i++) {
			if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
				hasP = false;
			}
		}
		if (hasP) {
			toGameAct();
		} else {
			PDialogutil pDialogutil = new PDialogutil(TalkActivity.this);
			pDialogutil.setNeedUpdateDialog();
		}
	}

	// 申请权限回调函数
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// An empty grantResults means the request was interrupted, so no handler runs and nothing
		// at grantResults[0] is read.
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
		default:
			break;
		}
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	/**
	 * Deletes every row of this conversation whose createtime equals the message time.
	 */
	private void delectTalk(TalkBean talkBean) {
		DBTools tools = new DBTools(this);
		tools.delectTalk("talkuserid=? AND createtime=?", talkBean.getTalkUserId(), talkBean.getTime());
	}

	/**
	 * 关闭键盘事
	 */
	private void setKeyboardDown() {
		// The decor view's window token works whichever view has focus, so this hides the keyboard
		// from anywhere on screen.
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.hideSoftInputFromWindow(this.getWindow().getDecorView().getWindowToken(), 0);
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.bt_back:
			finish();

			break;
		case R.id.et_talk:

			rl_expression.setVisibility(View.GONE);
			ll_expression.setVisibility(View.GONE);
			ll_moreaction.setVisibility(View.GONE);
			openKeyboard(et_talk);
			break;
		case R.id.bt_sendmsg:// 发送信息
			// Nothing is added to talkList here; the list changes only on a reload such as
			// MsgChange, which MsgReceiver runs.
			String content = et_talk.getText().toString();
			if (StringUtils.isEmpty(content)) {
				Toast.makeText(TalkActivity.this, "聊天内容不能为空", Toast.LENGTH_SHORT).show();
			} else {
				if (StringUtil.isEmpty(userName)) {
					userName = "";
				}
				TalkService.sendMsg(et_talk.getText().toString(), userName, user_id);
				et_talk.setText("");
				lv_talklist.setSelection(talkList.size() - 1);
			}
			break;
		// More-actions toggle: with the panel open it switches to the more-actions page; with only
		// more-actions visible it closes the panel; otherwise it hides the keyboard and opens the
		// panel on more-actions.
		case R.id.iv_talkad:
			this.iv_talkbq.setBackgroundResource(R.drawable.iv_talkbqoff);
			this.iv_talkad.setBackgroundResource(R.drawable.iv_talkadon);
			if (this.rl_expression.isShown() && this.rl_expression.isShown()) {
				this.ll_expression.setVisibility(View.GONE);
				this.ll_moreaction.setVisibility(View.VISIBLE);
			} else {
				if (this.ll_moreaction.isShown()) {
					this.rl_expression.setVisibility(View.GONE);
				} else {
					setKeyboardDown();
					this.rl_expression.setVisibility(View.VISIBLE);
					this.ll_moreaction.setVisibility(View.VISIBLE);
					this.ll_expression.setVisibility(View.GONE);
				}
			}
			lv_talklist.setSelection(talkList.size() - 1);
			break;// 更多
		// Opens the album directly, asking for storage permission first on API 23 and later;
		// SdkardPR continues the same way after a grant.
		case R.id.iv_talkphoto:
			this.iv_talkbq.setBackgroundResource(R.drawable.iv_talkbqoff);
			this.iv_talkad.setBackgroundResource(R.drawable.iv_talkadoff);
			if (android.os.Build.VERSION.SDK_INT >= 23) {
				try {
					int hasWriteContactsPermission = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
					if (hasWriteContactsPermission != PackageManager.PERMISSION_GRANTED) {
						requestPermissions(new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, SDKARDP);
					} else {
						Intent intent = new Intent(TalkActivity.this, AlbumActivity.class);
						Bundle bundle = new Bundle();
						bundle.putInt("type", 0);
						intent.putExtras(bundle);
						startActivity(intent);
						overridePendingTransition(R.anim.activity_translate_in, R.anim.activity_translate_out);
						pop.dismiss();
						ll_popup.clearAnimation();
					}
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(BaiYueApp.getContext(), "操作失败", Toast.LENGTH_SHORT).show();
				}
			} else {
				Intent intent = new Intent(TalkActivity.this, AlbumActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt("type", 0);
				intent.putExtras(bundle);
				startActivity(intent);
				overridePendingTransition(R.anim.activity_translate_in, R.anim.activity_translate_out);
				pop.dismiss();
				ll_popup.clearAnimation();
			}
			break;
		// Takes a photo directly, asking for camera permission first on API 23 and later; CameraPR
		// continues after a grant.
		case R.id.iv_talkca:
			this.iv_talkbq.setBackgroundResource(R.drawable.iv_talkbqoff);
			this.iv_talkad.setBackgroundResource(R.drawable.iv_talkadoff);
			if (android.os.Build.VERSION.SDK_INT >= 23) {
				try {
					int hasWriteContactsPermission = checkSelfPermission(Manifest.permission.CAMERA);
					if (hasWriteContactsPermission != PackageManager.PERMISSION_GRANTED) {
						requestPermissions(new String[] { Manifest.permission.CAMERA }, CAMERAP);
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
		// Emoji toggle with three cases: panel open on more-actions switches to emoji; panel open
		// on emoji closes it; panel closed hides the keyboard and opens it on emoji.
		case R.id.iv_talkbq:
			this.iv_talkbq.setBackgroundResource(R.drawable.iv_talkbqon);
			this.iv_talkad.setBackgroundResource(R.drawable.iv_talkadoff);
			if (this.rl_expression.isShown() && this.ll_moreaction.isShown()) {
				this.ll_moreaction.setVisibility(View.GONE);
				this.ll_expression.setVisibility(View.VISIBLE);
			} else {
				if (this.rl_expression.isShown()) {
					this.rl_expression.setVisibility(View.GONE);
				} else {
					setKeyboardDown();
					this.rl_expression.setVisibility(View.VISIBLE);
					this.ll_moreaction.setVisibility(View.GONE);
					this.ll_expression.setVisibility(View.VISIBLE);
				}
			}
			lv_talklist.setSelection(talkList.size() - 1);
			break;// 表情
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
		case R.id.iv_gotopay:
			toPay();
			break;
		// Slot 1 to 4 maps to giftList index 0 to 3. The current time in milliseconds goes with
		// the gift as its identifier. The button cannot be clicked while the balance is too low.
		case R.id.bt_sendgift:
			if (giftCheckNo != 0) {
				GiftBean gift = giftList.get(giftCheckNo - 1);
				TalkService.sendGift(gift.getGift_id(), userName, user_id, System.currentTimeMillis() + "", gift.getGift_name(), gift.getCharm_value());
			} else {
				Toast.makeText(TalkActivity.this, "请选择要送出的礼物 ", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.bt_userinfo:
			handler.sendEmptyMessage(USERINFODIALOG);
			break;
		case R.id.iv_talklw:
			this.iv_talkbq.setBackgroundResource(R.drawable.iv_talkbqoff);
			this.iv_talkad.setBackgroundResource(R.drawable.iv_talkadoff);
			sendGiftC();
			break;
		default:
			break;
		}
	}

	/**
	 * Clears nowTalk_id, which onResume sets to this user_id, so it names this conversation only
	 * while the screen is in the foreground.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		setKeyboardDown();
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
	 * Fetches the other user's profile off the main thread. Only a changed name posts CHANGENAME,
	 * which updates the title and the stored friend name.
	 */
	private void getUserInfo() {
		Thread t = new Thread(new Runnable() {

			@Override
			public void run() {
				UserAllInfo userInfo = NetUtil.getUserInfo(BaiYueApp.userInfo.getUser_id(), user_id);
				if (!StringUtil.equalStr(userName, userInfo.getUser_name())) {
					userName = userInfo.getUser_name();
					handler.sendEmptyMessage(CHANGENAME);
				}
			}
		});
		t.start();

	}

	/**
	 * Resuming reloads the current page count, uploads any pictures chosen in the album, clears
	 * that selection and redraws the list. The selection is cleared whether or not it was
	 * uploaded, so it is never sent twice.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (StringUtil.isEmpty(userName)) {
			userName = "";
		}
		this.tv_titletext.setText(userName);
		actState = "onResume";
		rl_mainlayout.addOnLayoutChangeListener(this);
		getUserInfo();
		BaiYueApp.nowTalk_id = user_id;
		int talksize = talkItemSize + 1;
		setTalkList(talksize * 10);
		// When isNeedUpLoadPic is set, every picture in Bimp.tempSelectBitmap is sent, each on its
		// own thread with a timestamped output name; the index keeps the names apart.
		if (isNeedUpLoadPic) {
			int size = Bimp.tempSelectBitmap.size();
			for (int i = 0; i < size; i++) {
				String filepath = Bimp.tempSelectBitmap.get(i).imagePath;
				String outpath = Environment.getExternalStorageDirectory() + "/Android/data/" + BaiYueApp.getContext().getPackageName() + "/pic/"
						+ String.valueOf(System.currentTimeMillis()) + "_" + i + ".jpg";
				try {
					sendPic(filepath, outpath);
				} catch (Exception e) {
					Toast.makeText(this, "上传图片失败", Toast.LENGTH_SHORT).show();
				}
			}

		}
		if (Bimp.tempSelectBitmap != null) {
			Bimp.tempSelectBitmap.clear();
		}

		isNeedUpLoadPic = false;
		handler.sendEmptyMessage(SHOW_NEWIMG);
	}

	/**
	 * Static accessor for actState.
	 */
	public static String getFamilyTalkState() {
		return actState;
	}

	/**
	 * Static accessor for isAlive.
	 */
	public static boolean getFamilyTalkIsAlive() {
		return isAlive;
	}

	/**
	 * Scrolls to the newest message when the keyboard opens. Example: with keyHeight 640, a bottom
	 * going from 1800 to 1000 shrinks by 800 and scrolls down. Zero bottoms from the first layout
	 * pass are ignored.
	 */
	@Override
	public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
		if (oldBottom != 0 && bottom != 0 && (oldBottom - bottom > keyHeight)) {
			lv_talklist.setSelection(talkList.size() - 1);
		} else if (oldBottom != 0 && bottom != 0 && (bottom - oldBottom > keyHeight)) {
		}
	}

	@Override
	protected void onDestroy() {
		// Pending messages are dropped first, so nothing queued runs against views of a destroyed
		// activity.
		handler.removeCallbacksAndMessages(null);
		isAlive = false;
		setNoLookTalk();
		unregisterReceiver(msgReceiver);
		unregisterReceiver(giftReceiver);
		PublicWay.activityList.remove(this);
		super.onDestroy();
	}

	/**
	 * Calls updateTalkInfoNoLook0 for the row of this conversation owned by the signed-in user,
	 * passing the current name, and then announces the change through callTalkInfoAct.
	 */
	private void setNoLookTalk() {
		DBTools tools = new DBTools(this);
		if (StringUtil.isEmpty(userName)) {
			userName = "";
		}
		tools.updateTalkInfoNoLook0("talkuserid=? AND owner_id=?", user_id, BaiYueApp.userInfo.getUser_id(), userName);
		callTalkInfoAct();
	}

	/**
	 * Sends the app-wide TALKINFORECEIVER broadcast, so any receiver of that action can refresh.
	 */
	private void callTalkInfoAct() {
		Intent intent = new Intent("com.rennoren.activity.pomelo_socketdemo.TALKINFORECEIVER");
		BaiYueApp.getContext().sendBroadcast(intent);
	}

	/**
	 * Each pull loads ten more older rows: talkItemSize goes from 0 to 1 and 20 rows are
	 * requested. The spinner is stopped at once because the database load is synchronous.
	 */
	@Override
	public void onRefresh() {

		swipeRefreshLayout.setRefreshing(false);
		talkItemSize += 1;
		int talksize = talkItemSize + 1;
		setTalkList(talksize * 10);
		handler.sendEmptyMessage(STOPREFRESH);
	}

	/**
	 * Asks the database for up to size rows of this conversation and reverses them before display.
	 * The same list object is cleared and refilled because the adapter holds this reference;
	 * replacing the list would leave the adapter showing stale data.
	 */
	private void setTalkList(int size) {
		DBTools dbTools = new DBTools(this);
		List<TalkBean> list = dbTools.getTalkByOther(user_id, String.valueOf(size));
		Collections.reverse(list);
		this.talkList.clear();
		this.talkList.addAll(list);

	}

	/**
	 * Runs on the main thread. Worker threads, receivers and TalkListAdapter use it to reach the
	 * views.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SHOW_LIST:
				// The adapter is built once, around the talkList object that later reloads refill
				// in place.
				adapter = new TalkListAdapter(talkList, TalkActivity.this, handler);
				lv_talklist.setAdapter(adapter);
				lv_talklist.setSelection(talkList.size() - 1);
				break;
			case SHOW_NEWIMG:
				if (adapter != null) {
					try {
						adapter.notifyDataSetChanged();
					} catch (Exception e) {
					}
					// Keeps the view near the block the user was reading. With 10 rows and no
					// refresh it selects 10 - 0 - 1 = 9, the newest row; with 20 rows after one
					// refresh it selects 20 - 10 - 1 = 9, the last of the older rows.
					lv_talklist.setSelection(talkList.size() - talkItemSize * 10 - 1);
				}
				break;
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
				Toast.makeText(TalkActivity.this, "你们已经成为好友了", Toast.LENGTH_SHORT).show();
				break;
			case DELFRIEND:
				Toast.makeText(TalkActivity.this, "你已经拒绝了对方的好友申请", Toast.LENGTH_SHORT).show();
				break;
			// Copy / resend / delete dialog for the message in talkBean.
			case LONGTOUCHTALKTEXTAGAIN:
				TalkThreeItemDialog.Builder builder1 = new TalkThreeItemDialog.Builder(TalkActivity.this, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
						ClipData clip = ClipData.newPlainText("TAG", talkBean.getContext());
						cmb.setPrimaryClip(clip);
						dialog.dismiss();
					}
				}, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Resend: the old row is deleted first. Audio (type "9") or pictures (type
						// "8") still marked loadok "0" are uploaded again, which writes fresh
						// rows; items already uploaded are resent by name through TalkService;
						// anything else goes through sendMsgAgain.
						if (StringUtil.equalStr(talkBean.getType(), "9")) {
							delectTalk(talkBean);
							if (StringUtil.equalStr(talkBean.getLoadok(), "0")) {
								uploadAudio(Integer.valueOf(talkBean.getDuration()), talkBean.getContext());
							} else {
								TalkService.sendAudio(new File(talkBean.getContext()).getName(), talkBean.getName(), talkBean.getTalkUserId(), talkBean.getDuration(),
										talkBean.getTime());
							}
						} else if (StringUtil.equalStr(talkBean.getType(), "8")) {
							delectTalk(talkBean);
							if (StringUtil.equalStr(talkBean.getLoadok(), "0")) {
								String fileName = String.valueOf(System.currentTimeMillis()) + ".jpg";
								String outpath = FileUtils.SDPATH + fileName;
								try {
									sendPic(talkBean.getContext(), outpath);
								} catch (Exception e) {
									Toast.makeText(TalkActivity.this, "上传图片失败", Toast.LENGTH_SHORT).show();
								}
							} else {
								TalkService.sendPic(talkBean.getContext(), talkBean.getName(), talkBean.getTalkUserId(), talkBean.getTime());
							}
						} else {
							TalkService.sendMsgAgain(talkBean.getContext(), talkBean.getName(), talkBean.getTalkUserId(), talkBean);
						}
						dialog.dismiss();
					}
				}, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						delectTalk(talkBean);
						MsgChange();
						dialog.dismiss();
					}
				}, true);
				builder1.create().show();
				break;
			// Copy / return / delete dialog; the return action hands the text and time to
			// TalkService.returnMsg.
			case LONGTOUCHTALKTEXTRETURN:
				TalkThreeItemDialog.Builder builder = new TalkThreeItemDialog.Builder(TalkActivity.this, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
						ClipData clip = ClipData.newPlainText("TAG", talkBean.getContext());
						cmb.setPrimaryClip(clip);
						dialog.dismiss();
					}
				}, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						TalkService.returnMsg(talkBean.getContext(), talkBean.getName(), talkBean.getTalkUserId(), talkBean.getTime());
						dialog.dismiss();
					}
				}, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						delectTalk(talkBean);
						MsgChange();
						dialog.dismiss();
					}
				});
				builder.create().show();
				break;
			// Delete-only dialog: deletes the row and reloads the list.
			case LONGTOUCHTALKTEXTDELECT:
				TalkThreeItemDialog.Builder builder3 = new TalkThreeItemDialog.Builder(TalkActivity.this, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						delectTalk(talkBean);
						MsgChange();
						dialog.dismiss();
					}
				});

				builder3.create().show();
				break;
			// Copy and delete dialog.
			case LONGTOUCHTALKTEXTDELECTANDCOPY:
				TalkThreeItemDialog.Builder builder2 = new TalkThreeItemDialog.Builder(TalkActivity.this, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
						ClipData clip = ClipData.newPlainText("TAG", talkBean.getContext());
						cmb.setPrimaryClip(clip);
						dialog.dismiss();
					}
				}, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						delectTalk(talkBean);
						MsgChange();
						dialog.dismiss();
					}
				});
				builder2.create().show();
				break;
			// Resend and delete dialog, with the same resend rules as LONGTOUCHTALKTEXTAGAIN.
			case LONGTOUCHTALKTEXTDELECTANDAGAIN:
				TalkThreeItemDialog.Builder builder4 = new TalkThreeItemDialog.Builder(TalkActivity.this, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (StringUtil.equalStr(talkBean.getType(), "9")) {
							delectTalk(talkBean);
							if (StringUtil.equalStr(talkBean.getLoadok(), "0")) {
								uploadAudio(Integer.valueOf(talkBean.getDuration()), talkBean.getContext());
							} else {
								TalkService.sendAudio(new File(talkBean.getContext()).getName(), talkBean.getName(), talkBean.getTalkUserId(), talkBean.getDuration(),
										talkBean.getTime());
							}
						} else if (StringUtil.equalStr(talkBean.getType(), "8")) {
							delectTalk(talkBean);
							if (StringUtil.equalStr(talkBean.getLoadok(), "0")) {
								String fileName = String.valueOf(System.currentTimeMillis()) + ".jpg";
								String outpath = FileUtils.SDPATH + fileName;
								try {
									sendPic(talkBean.getContext(), outpath);
								} catch (Exception e) {
									Toast.makeText(TalkActivity.this, "上传图片失败", Toast.LENGTH_SHORT).show();
								}
							} else {
								TalkService.sendPic(talkBean.getContext(), talkBean.getName(), talkBean.getTalkUserId(), talkBean.getTime());
							}
						} else {
							TalkService.sendMsgAgain(talkBean.getContext(), talkBean.getName(), talkBean.getTalkUserId(), talkBean);
						}
						dialog.dismiss();
					}
				}, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						delectTalk(talkBean);
						MsgChange();
						dialog.dismiss();
					}
				}, true);
				builder4.create().show();
				break;
			// Return and delete dialog.
			case LONGTOUCHTALKTEXTDELECTANDRETURN:
				TalkThreeItemDialog.Builder builder5 = new TalkThreeItemDialog.Builder(TalkActivity.this, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						TalkService.returnMsg(talkBean.getContext(), talkBean.getName(), talkBean.getTalkUserId(), talkBean.getTime());
						dialog.dismiss();
					}
				}, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						delectTalk(talkBean);
						MsgChange();
						dialog.dismiss();
					}
				}, false);
				builder5.create().show();
				break;
			// Resend, return and delete dialog, with the same resend rules as above.
			case LONGTOUCHTALKTEXTDELECTANDRETURNANDAGAIN:
				TalkThreeItemDialog.Builder builder6 = new TalkThreeItemDialog.Builder(TalkActivity.this, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (StringUtil.equalStr(talkBean.getType(), "9")) {
							delectTalk(talkBean);
							if (StringUtil.equalStr(talkBean.getLoadok(), "0")) {
								uploadAudio(Integer.valueOf(talkBean.getDuration()), talkBean.getContext());
							} else {
								TalkService.sendAudio(new File(talkBean.getContext()).getName(), talkBean.getName(), talkBean.getTalkUserId(), talkBean.getDuration(),
										talkBean.getTime());
							}
						} else if (StringUtil.equalStr(talkBean.getType(), "8")) {
							delectTalk(talkBean);
							if (StringUtil.equalStr(talkBean.getLoadok(), "0")) {
								String fileName = String.valueOf(System.currentTimeMillis()) + ".jpg";
								String outpath = FileUtils.SDPATH + fileName;
								try {
									sendPic(talkBean.getContext(), outpath);
								} catch (Exception e) {
									Toast.makeText(TalkActivity.this, "上传图片失败", Toast.LENGTH_SHORT).show();
								}
							} else {
								TalkService.sendPic(talkBean.getContext(), talkBean.getName(), talkBean.getTalkUserId(), talkBean.getTime());
							}
						} else {
							TalkService.sendMsgAgain(talkBean.getContext(), talkBean.getName(), talkBean.getTalkUserId(), talkBean);

						}
						dialog.dismiss();
					}
				}, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						TalkService.returnMsg(talkBean.getContext(), talkBean.getName(), talkBean.getTalkUserId(), talkBean.getTime());
						dialog.dismiss();
					}
				}, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						delectTalk(talkBean);
						MsgChange();
						dialog.dismiss();
					}
				}, 1);
				builder6.create().show();
				break;
			case JOINFAMILYOK:
				Intent intent = new Intent(TalkActivity.this, FamilyActivity.class);
				Bundle bundle = new Bundle();
				// The clan id travels in arg1 and is turned into a string extra for
				// FamilyActivity.
				bundle.putString("clan_id", String.valueOf(msg.arg1));
				intent.putExtras(bundle);
				startActivity(intent);
				break;
			case USERINFODIALOG://
				Intent intent1 = new Intent(TalkActivity.this, OtherUserInfoActivity.class);// 创建Intent对象
				Bundle bundle1 = new Bundle(); // 新建包裹存放玩家ID
				bundle1.putString("talkUserId", user_id); // 放入玩家ID
				intent1.putExtras(bundle1); // intent传递包裹
				startActivity(intent1);
				break;
			// Applied on the main thread after getUserInfo finds a new name: it sets the title and
			// writes the name into this user's friend row.
			case CHANGENAME:
				if (StringUtil.isEmpty(userName)) {
					userName = "";
				}
				tv_titletext.setText(userName);
				DBTools tools = new DBTools(TalkActivity.this);
				UserInfo userInfo = new UserInfo();
				userInfo.setUser_id(user_id);
				userInfo.setUser_name(userName);
				tools.updateFriendDBChangeName("user_id=? AND owner_id=?", user_id, BaiYueApp.userInfo.getUser_id(), userInfo);
				break;
			case TOGAME:
				// Keeps the message for toGameAct. Only the camera grant is checked, but both
				// camera and microphone are requested, and CameraGPR starts the game only if every
				// one is granted.
				meg = msg;
				if (android.os.Build.VERSION.SDK_INT >= 23) {
					try {
						if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
							requestPermissions(new String[] { Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO }, CAMERAPG);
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
			case UPDATENULL:
				Toast.makeText(TalkActivity.this, "网络问题上传失败", Toast.LENGTH_SHORT).show();
				break;
			case POSTAUDIOFAIL:
				Toast.makeText(TalkActivity.this, "网络问题", Toast.LENGTH_SHORT).show();
				break;
			// Shows both balances, and if the list is not empty fills the four slots from entries
			// 0 to 3 before showing the panel.
			case SETGIFTLAYOUT:
				tv_mygamedou.setText(selfUserInfo.getCoin());
				tv_mygamegold.setText(selfUserInfo.getGold());
				if (giftList.size() != 0) {
					setGiftOne(giftList.get(0));
					setGiftTwo(giftList.get(1));
					setGiftThree(giftList.get(2));
					setGiftFour(giftList.get(3));
					rl_sendgift.setVisibility(View.VISIBLE);
				}
				break;
			// After a gift event only the balances are refreshed; the slots stay as they are.
			case SETNEWGIFT:
				tv_mygamedou.setText(selfUserInfo.getCoin());
				tv_mygamegold.setText(selfUserInfo.getGold());
				break;
			default:
				break;
			}
		}

	};

	/**
	 * Reloads the current number of pages from the database and redraws on the main thread through
	 * SHOW_NEWIMG.
	 */
	private void MsgChange() {
		int talksize = talkItemSize + 1;
		setTalkList(talksize * 10);
		handler.sendEmptyMessage(SHOW_NEWIMG);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the emoji/more panel if it is open and otherwise closes the screen. The
		// method returns false either way.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (rl_expression.getVisibility() == View.VISIBLE) {
				rl_expression.setVisibility(View.GONE);
			} else {
				finish();
			}
		}
		return false;
	}

	/**
	 * Runs on the main thread, so it can reload talkList directly. An intent with a type extra is
	 * answered only when the type is "5". Without a type it updates the conversation row and
	 * reloads the list.
	 */
	public class MsgReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {

			if (intent.hasExtra("type")) {
				if (StringUtil.equalStr(intent.getExtras().getString("type"), "5")) {
					handler.sendEmptyMessage(ADDBLACKOK);
				}
			} else {
				setNoLookTalk();
				MsgChange();
			}

		}
	}

	/**
	 * Gift events: type "5" fetches the user's own profile off the main thread and then refreshes
	 * the balances, while types "3" and "4" show a failure toast.
	 */
	public class GiftReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (StringUtil.equalStr(intent.getStringExtra("type"), "5")) {
				Thread t = new Thread(new Runnable() {
					@Override
					public void run() {
						selfUserInfo = NetUtil.getUserInfo(BaiYueApp.userInfo.getUser_id(), BaiYueApp.userInfo.getUser_id());
						handler.sendEmptyMessage(SETNEWGIFT);
					}
				});
				t.start();
			} else if (StringUtil.equalStr(intent.getStringExtra("type"), "3") || StringUtil.equalStr(intent.getStringExtra("type"), "4")) {
				Toast.makeText(TalkActivity.this, "送礼失败请重试", Toast.LENGTH_SHORT).show();
			}
		}
	}
}
