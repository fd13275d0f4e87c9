/*
 * Runs a web game inside a WebView. A background thread asks the server for the game's entry URL,
 * and the page is then loaded with the "gameApp" JavaScript bridge attached. One main-thread
 * Handler receives the messages sent by worker threads, the bridge, the WebView clients and the
 * download listener, and turns them into UI work: hiding the loading screen, confirming prop
 * purchases, filling the four-slot gift panel and installing downloaded APKs. A broadcast receiver
 * animates gift banners. A share popup sends to WeChat, QQ or Weibo and claims a share award at
 * most three times a day, counted in SharedPreferences. A draggable floating button snaps to a
 * screen edge and toggles a side menu.
 */
package com.rennoren.activity.pomelo_game;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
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
import com.rennoren.activity.pomelo_game.JSTools.AndroidToolForJs;
import com.rennoren.activity.pomelo_game.bean.GiftBean;
import com.rennoren.activity.pomelo_game.bean.UserAllInfo;
import com.rennoren.activity.pomelo_game.service.TalkService;
import com.rennoren.activity.pomelo_game.sinawbutil.AccessTokenKeeper;
import com.rennoren.activity.pomelo_game.util.DateUtil;
import com.rennoren.activity.pomelo_game.util.FileUtils;
import com.rennoren.activity.pomelo_game.util.ImageHelper;
import com.rennoren.activity.pomelo_game.util.NetUtil;
import com.rennoren.activity.pomelo_game.util.StringUtil;
import com.rennoren.activity.pomelo_game.util.WechatShareManager;
import com.rennoren.activity.pomelo_game.util.WechatShareManager.ShareContentWebpage;
import com.rennoren.activity.pomelo_game.view.BackDialog;
import com.rennoren.activity.pomelo_game.view.LoadDialog;
import com.rennoren.activity.pomelo_game.view.OneButtonDialog;
import com.rennoren.activity.pomelo_game.view.ThreeBackDialog;
import com.zhy.m.permission.MPermissions;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

/**
 * The activity is its own click listener for the gift slots and control buttons, its own touch
 * listener for the floating button, and its own handler for WeChat events (both empty) and Weibo
 * share responses.
 */
public class OnevsOneGameActivity extends Activity implements OnClickListener,IWXAPIEventHandler, IWeiboHandler.Response, View.OnTouchListener

{
	private RelativeLayout rl_sendgift,ll_loadLayout;
	private LinearLayout ll_giftbgone,ll_giftbgtwo,ll_giftbgthree,ll_giftbgfour,ll_giftbg;
	private ImageView iv_checkboxone,iv_checkboxtwo,iv_checkboxthree,iv_checkboxfour;
	private ImageView iv_giftone,iv_giftpone;
	private TextView tv_giftpaynoone,tv_mygamedou,tv_giftnameone; 
	private ImageView iv_giftthree,iv_giftpthree;
	private TextView tv_giftpaynothree,tv_giftnamethree,tv_mygamegold; 
	private ImageView iv_gifttwo,iv_giftptwo;
	private TextView tv_giftpaynotwo,tv_giftnametwo;	
	private ImageView iv_giftfour,iv_giftpfour;
	private TextView tv_giftpaynofour,tv_giftnamefour;
	private ImageView iv_sendedgift;
	private TextView tv_sendedgiftname;
	private RelativeLayout ll_touch,rl_giftbgl;
	private RelativeLayout ll_left;
	private LinearLayout ll_popup;


	/**
	 * Written by worker threads in sendGiftC and GiftReceiver and read on the UI thread after
	 * SETGIFTLAYOUT or SETNEWGIFT arrives. The gift-check methods dereference it, so they work
	 * only once the panel has been filled.
	 */
	private UserAllInfo selfUserInfo;
	private WebView wv_gamewebview;
	private ImageView iv_gameloading;
	/**
	 * Frame animation taken from the loading ImageView's background. It starts in onCreate and
	 * stops when the PERMISSIONS message (27) reports the page reached 100% progress.
	 */
	private AnimationDrawable animations;
	private ImageView imageView;

	private LinearLayout ll_sendgiftbg;
	private Button bt_sendgift,bt_gshare,bt_f,bt_moveback;


	/**
	 * Sent only when joinGame returns a non-empty entry URL. Without it the WebView stays blank
	 * behind the loading layout.
	 */
	private static final int TOLOADGAME=29;
	/**
	 * Message codes read by handleMessage; the public ones can be referenced from outside this
	 * class.
	 */
	public static final int LOADINGSTART=30;
	public static final int LOADINGOVER=31;
	private GiftReceiver giftReceiver;

	/**
	 * Both come from the launching intent; game_name is also added to the bundle forwarded to
	 * ShareGameActivity.
	 */
	private String game_id,game_name;
	/**
	 * Entry URL returned by NetUtil.joinGame. It is written on a worker thread and read in the
	 * TOLOADGAME case, which is posted after the write.
	 */
	private String game_enter;
	/**
	 * Recipient of the next gift. GAMESEND sets it, and the send-gift button passes it to
	 * TalkService.sendGift.
	 */
	private String user_id;
	private String user_name;

	private static final int SETGIFTLAYOUT=17;
	public static final int GAMEENDAWARDBACK=16;
	public static final int BUYGAMETICKETBACK=15;
	public static final int GETPAYRETURN=13;
	public static final int TOBUYGAMEDOU=14;
	public static final int BUYPORPUSEGAMEDOU=11;

	public static final int GAMESHARE=6;
	/**
	 * Inflated without a parent and never added to the window; it serves only as the anchor passed
	 * to pop.showAtLocation.
	 */
	private View parentView;
	private PopupWindow pop=null;

	/**
	 * Raw screen coordinates of the last touch point. ACTION_DOWN sets them and each ACTION_MOVE
	 * updates them, so moveToEdge on ACTION_UP sees the final finger position.
	 */
	private int lastX = 0;
	private int lastY = 0;

	/**
	 * Screen size in pixels. The height has the status bar removed, and it is the bottom limit for
	 * dragging and snapping the floating button.
	 */
	private int screenHeight;
	private int screenWidth;

	/**
	 * True means the finger has not yet gone past the 3-pixel threshold in hasMoves; on ACTION_UP
	 * a true value is treated as a tap.
	 */
	private boolean hasMove = true;
	/**
	 * Tracks whether the side menu ll_left was last shown by a tap; each tap flips it.
	 */
	private boolean hasV=false;

	/**
	 * 获取状态栏高度
	 * @return
	 */

	private int getStatusBarHeight() {
		Class<?> c = null;
		Object obj = null;
		Field field = null;
		int x = 0, sbar = 0;
		try {
			c = Class.forName("com.android.internal.R$dimen");
			obj = c.newInstance();
			field = c.getField("status_bar_height");
			x = Integer.parseInt(field.get(obj).toString());
			sbar = getResources().getDimensionPixelSize(x);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		return sbar;
	}

	private static final int SENDGIFTOVER=18;
	private static final int SETNEWGIFT=19;
	public static final int GAMESEND=20;
	public static final int JOINTEAM=21;
	public static final int LEAVETEAM=22;

	/**
	 * Obtained at the end of onCreate. The WeChat share listeners that use it are installed
	 * earlier, but they can only run after onCreate returns.
	 */
	private WechatShareManager mShareManager;

	/**
	 * QQ分享，appid不能为空
	 */
	private static String appId;
	private Tencent mTencent;
	private QQShare qqShare;
	private QQShareResponse qqShareResponse;
	public static final String KEY_SHARE_TYPE = "key_share_type";
	/**
	 * 分享内容的类型
	 * QQ_SHARE_TYPE_TALK 转发给朋友
	 * QQ_SHARE_TYPE_ZONE 转发到qq空间
	 */
	public static final int QQ_SHARE_TYPE_TALK = 1;
	public static final int QQ_SHARE_TYPE_ZONE = 2;

	/**
	 * 分享内容的方式
	 * 网页形式、文字、纯图片等
	 */
	public static final int QQ_SHARE_WAY_WEBPAGE = 3;
	//===================================微博分享===============================================
	/** 微博分享接口实例 */
	private IWeiboShareAPI mWeiboShareAPI = null;

	/**
	 * Chooses the Weibo send path. It comes from the KEY_SHARE_TYPE extra and defaults to
	 * SHARE_CLIENT (1).
	 */
	private int mShareType = 1;
	/**
	 * 0 means no gift selected; 1 to 4 select giftList.get(giftCheckNo - 1). sendGiftC resets it
	 * to 0 before a new list is fetched.
	 */
	private int giftCheckNo;
	private List<GiftBean> giftList;

	/**
	 * Optional suffix from the intent, appended directly to game_enter when the game URL is
	 * loaded.
	 */
	private String share_url;

	/**
	 * Horizontal progress dialog for APK downloads. Its maximum and progress are set from the
	 * download thread.
	 */
	ProgressDialog m_progressDlg;
	/**
	 * Main-thread handler used by downFail and down to bring the download result back onto the UI
	 * thread.
	 */
	Handler m_mainHandler;
	/**
	 * Written by the download thread just before the file is created and read by update() when the
	 * installer is launched.
	 */
	String appPath;

	/**
	 * Loading dialog created for each LOADINGSTART. LOADINGOVER dismisses the most recent one if
	 * it is still showing.
	 */
	private LoadDialog dialog;


	@TargetApi(Build.VERSION_CODES.M)
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_onevsonegame);
		parentView = getLayoutInflater().inflate(R.layout.activity_talk, null);
		// The intent must carry extras with game_id, or getExtras() returns null here. The id is
		// also stored in the app-wide BaiYueApp.game_id.
		game_id=getIntent().getExtras().getString("game_id");
		BaiYueApp.game_id=game_id;
		game_name=getIntent().getExtras().getString("game_name");
		if(getIntent().hasExtra("share_url")){
			share_url=getIntent().getExtras().getString("share_url");
		}

		// The receiver registered here for the gift action is unregistered in onDestroy; the two
		// calls must stay paired.
		giftReceiver=new GiftReceiver();
		m_progressDlg = new ProgressDialog(this);
		m_progressDlg.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		m_progressDlg.setCanceledOnTouchOutside(false);
		m_mainHandler = new Handler();

		IntentFilter intentF = new IntentFilter();
		intentF.addAction("com.rennoren.activity.pomelo_socketdemo.GIFTRECEIVER");
		registerReceiver(giftReceiver, intentF);
		rl_sendgift=(RelativeLayout) findViewById(R.id.rl_sendgift);
		ll_giftbgone=(LinearLayout) findViewById(R.id.ll_giftbgone);
		iv_checkboxone=(ImageView) findViewById(R.id.iv_checkboxone);
		tv_mygamedou=(TextView) findViewById(R.id.tv_mygamedou);
		tv_mygamegold=(TextView) findViewById(R.id.tv_mygamegold);
		tv_giftnameone=(TextView) findViewById(R.id.tv_giftnameone);
		ll_loadLayout = (RelativeLayout) findViewById(R.id.ll_loadLayout);
		iv_gameloading=(ImageView) findViewById(R.id.iv_gameloading);
		// The ImageView's background must be an AnimationDrawable, or this cast throws.
		animations=(AnimationDrawable) iv_gameloading.getBackground();
		animations.start();
		iv_giftone=(ImageView) findViewById(R.id.iv_giftone);
		iv_giftpone=(ImageView) findViewById(R.id.iv_giftpone);
		tv_giftpaynoone=(TextView) findViewById(R.id.tv_giftpaynoone);
		ll_giftbgtwo=(LinearLayout) findViewById(R.id.ll_giftbgtwo);
		rl_giftbgl=(RelativeLayout)findViewById(R.id.rl_giftbg);
		iv_checkboxtwo=(ImageView) findViewById(R.id.iv_checkboxtwo);
		tv_giftnametwo=(TextView) findViewById(R.id.tv_giftnametwo);
		iv_gifttwo=(ImageView) findViewById(R.id.iv_gifttwo);
		iv_giftptwo=(ImageView) findViewById(R.id.iv_giftptwo);
		ll_giftbg=(LinearLayout)findViewById(R.id.ll_giftbg);
		tv_giftpaynotwo=(TextView) findViewById(R.id.tv_giftpaynotwo);
		ll_giftbgthree=(LinearLayout) findViewById(R.id.ll_giftbgthree);
		iv_checkboxthree=(ImageView) findViewById(R.id.iv_checkboxthree);
		tv_giftnamethree=(TextView) findViewById(R.id.tv_giftnamethree);
		iv_giftthree=(ImageView) findViewById(R.id.iv_giftthree);
		iv_giftpthree=(ImageView) findViewById(R.id.iv_giftpthree);
		tv_giftpaynothree=(TextView) findViewById(R.id.tv_giftpaynothree);
		ll_giftbgfour=(LinearLayout) findViewById(R.id.ll_giftbgfour);
		iv_checkboxfour=(ImageView) findViewById(R.id.iv_checkboxfour);
		tv_giftnamefour=(TextView) findViewById(R.id.tv_giftnamefour);
		iv_giftfour=(ImageView) findViewById(R.id.iv_giftfour);
		iv_giftpfour=(ImageView) findViewById(R.id.iv_giftpfour);
		tv_giftpaynofour=(TextView) findViewById(R.id.tv_giftpaynofour);
		tv_sendedgiftname=(TextView) findViewById(R.id.tv_sendedgiftname);
		iv_sendedgift=(ImageView) findViewById(R.id.iv_sendedgift);
		ll_sendgiftbg=(LinearLayout) findViewById(R.id.ll_sendgiftbg);
		bt_sendgift=(Button)findViewById(R.id.bt_sendgift);
		bt_gshare=(Button) findViewById(R.id.bt_gshare);
		bt_moveback=(Button) findViewById(R.id.bt_sendgift);
		bt_f=(Button)findViewById(R.id.bt_f);
		ll_giftbgone.setOnClickListener(this);
		ll_giftbgtwo.setOnClickListener(this);
		ll_giftbgthree.setOnClickListener(this);
		ll_giftbgfour.setOnClickListener(this);
		bt_sendgift.setOnClickListener(this);
		wv_gamewebview=(WebView) findViewById(R.id.wv_gamewebview);
		ll_touch=(RelativeLayout) findViewById(R.id.ll_touch);
		bt_moveback=(Button) findViewById(R.id.bt_moveback);
		imageView = (ImageView) findViewById(R.id.iv_button);
		ll_left=(RelativeLayout) findViewById(R.id.ll_left);
		ll_touch.setOnTouchListener(this);
		bt_moveback.setOnClickListener(this);
		bt_f.setOnClickListener(this);
		bt_gshare.setOnClickListener(this);


		// Example: a 1080x1920 display with a 63-pixel status bar gives screenWidth 1080 and
		// screenHeight 1857.
		DisplayMetrics dm = getResources().getDisplayMetrics();
		screenWidth = dm.widthPixels;
		screenHeight = (dm.heightPixels- getStatusBarHeight());

		//====================================基础设置===============================================
		wv_gamewebview.getSettings().setSupportZoom(true);
		wv_gamewebview.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
		wv_gamewebview.getSettings().setBuiltInZoomControls(true);
		wv_gamewebview.getSettings().setJavaScriptEnabled(true);
		wv_gamewebview.getSettings().setDomStorageEnabled(true);
		wv_gamewebview.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		// Allows http resources inside an https game page. The constant exists from Lollipop, and
		// this guard applies it from Marshmallow.
		if (Build.VERSION.SDK_INT>= Build.VERSION_CODES.M) {
			wv_gamewebview.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
		}
		wv_gamewebview.setVerticalScrollBarEnabled(false);
		wv_gamewebview.requestFocusFromTouch();
		wv_gamewebview.setDownloadListener(new MyWebViewDownLoadListener());
		// Installing a WebViewClient keeps link navigation inside this WebView instead of handing
		// URLs to a browser. The overrides only call super.
		wv_gamewebview.setWebViewClient(new WebViewClient(){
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
		wv_gamewebview.setWebChromeClient(new WebChromeClient(){
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// 27 is the PERMISSIONS code, whose case stops the loading animation and hides the
				// loading layout. Every load that reaches 100%, including reloads, sends it again;
				// that is harmless because the animation is checked with isRunning.
				if(newProgress==100){
					handler.sendEmptyMessage(27);
				}
				super.onProgressChanged(view, newProgress);
			}
		});

		WebSettings setting =wv_gamewebview.getSettings();
		// js交互
		setting.setJavaScriptEnabled(true);
		setting.setDomStorageEnabled(true);
		setting.setDatabaseEnabled(true);
		setting.setAppCacheEnabled(true);
		setting.setAllowFileAccess(true);

		// Pages that declare no charset are decoded as GBK.
		setting.setDefaultTextEncodingName("GBK");
		setting.setUseWideViewPort(true);
		//设置此属性，可任意比例缩放
		setting.setLoadWithOverviewMode(true);
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		wv_gamewebview.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		//==========================注册游戏JS接口=======================================
		wv_gamewebview.addJavascriptInterface(new AndroidToolForJs(handler), "gameApp");

		// Consumes every touch on the gift panel itself, so taps inside it are not passed on to
		// views beneath.
		ll_giftbg.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				return true;
			}
		});
		// A touch on the overlay clears all four selection marks, resets the slot backgrounds to
		// white and hides the panel. giftCheckNo is not cleared here; the next GAMESEND resets it
		// through sendGiftC.
		rl_sendgift.setOnTouchListener(new OnTouchListener() {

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



		//===================================分享PopupWindow===============================================
		pop = new PopupWindow(this);

		View view = getLayoutInflater().inflate(R.layout.item_popwindowweal, null);

		ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);


		pop.setWidth(LayoutParams.MATCH_PARENT);
		pop.setHeight(LayoutParams.WRAP_CONTENT);
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.setFocusable(true);
		pop.setOutsideTouchable(true);
		pop.setContentView(view);

		RelativeLayout parent = (RelativeLayout) view.findViewById(R.id.parent);
		LinearLayout ll_wxpyq=(LinearLayout) view.findViewById(R.id.ll_wxpyq);
		LinearLayout ll_wxhy=(LinearLayout) view.findViewById(R.id.ll_wxhy);
		LinearLayout ll_qq=(LinearLayout) view.findViewById(R.id.ll_qq);
		LinearLayout ll_xlwb=(LinearLayout) view.findViewById(R.id.ll_xlwb);
		Button bt4 = (Button) view.findViewById(R.id.item_popupwindows_cancel);

		parent.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				pop.dismiss();
				ll_popup.clearAnimation();
			}
		});

		// Shares a webpage card to WeChat with scene argument 1, while the friends option below
		// uses 0. The card's link is BaiYueApp.SHAREURL, which setShareUrl fills. The award
		// request runs as soon as the share is launched, not when it succeeds.
		ll_wxpyq.setOnClickListener(new OnClickListener() {
			@TargetApi(Build.VERSION_CODES.M)
			@Override
			public void onClick(View v) {
				// App-wide flag set before each WeChat or Weibo share.
				BaiYueApp.WXTYPE=3;
				ShareContentWebpage webpage = (ShareContentWebpage) mShareManager.getShareContentWebpag("【嘎么】这才是“撩”的正确姿势","这里真是一个——边玩游戏边发骚互撩的好地方，00后专属游戏社交APP",BaiYueApp.SHAREURL,R.drawable.icon);
				mShareManager.shareByWebchat(webpage, 1);

				getTaskAwardDouble();
				pop.dismiss();
				pop.dismiss();
				ll_popup.clearAnimation();
			}
		});

		ll_wxhy.setOnClickListener(new OnClickListener() {
			@TargetApi(Build.VERSION_CODES.M)
			@Override
			public void onClick(View v) {
				BaiYueApp.WXTYPE=3;
				ShareContentWebpage webpage = (ShareContentWebpage) mShareManager.getShareContentWebpag("【嘎么】这才是“撩”的正确姿势","这里真是一个——边玩游戏边发骚互撩的好地方，00后专属游戏社交APP",BaiYueApp.SHAREURL,R.drawable.icon);
				mShareManager.shareByWebchat(webpage, 0);

				getTaskAwardDouble();
				pop.dismiss();
				pop.dismiss();
				ll_popup.clearAnimation();
			}
		});


		// Builds the QQ share bundle: title, summary, default share type, target link and image
		// URL. doShareToQQ does nothing if the QQ SDK was never set up because appId was null.
		ll_qq.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle params = new Bundle();

				params.putString("title", "【嘎么】这才是“撩”的正确姿势");// 标题
				params.putString("summary", "这里真是一个——边玩游戏边发骚互撩的好地方，00后专属游戏社交APP");//摘要
				params.putInt("req_type", QQShare.SHARE_TO_QQ_TYPE_DEFAULT);//类型
				params.putString("targetUrl", BaiYueApp.SHAREURL);//网页链接
				params.putString("imageUrl", "http://share.example:8099/image/logo.png");

				doShareToQQ(OnevsOneGameActivity.this, params, iUiListener);
				getTaskAwardDouble();
				pop.dismiss();
				ll_popup.clearAnimation();

			}
		});


		ll_xlwb.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The Weibo share content goes to WeiBoShareAct through static BaiYueApp fields,
				// not intent extras, so these must be set before the activity starts.
				BaiYueApp.WXTYPE=3;
				BaiYueApp.sharecontent="这里真是一个——边玩游戏边发骚互撩的好地方，00后专属游戏社交APP";
				BaiYueApp.sharetitle="【嘎么】这才是“撩”的正确姿势";
				BaiYueApp.shareimg=R.drawable.icon;
				Intent intent=new Intent(OnevsOneGameActivity.this,WeiBoShareAct.class);
				// With CLEAR_TOP, an existing WeiBoShareAct above this activity in the task is
				// reused instead of stacking a second one.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				pop.dismiss();
				ll_popup.clearAnimation();
			}
		});

		bt4.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				pop.dismiss();
				ll_popup.clearAnimation();
			}
		});

		mShareManager = WechatShareManager.getInstance(this);
		//===================QQ分享===================================
		if (appId == null) {
			appId =BaiYueApp.mAppid;
		}

		// The QQ SDK instance and share helper are created once, and only when an app id is
		// available.
		if (appId != null && qqShare == null) {
			mTencent = Tencent.createInstance(appId, this);
			qqShare = new QQShare(this, mTencent.getQQToken());
		}

		mShareType = getIntent().getIntExtra(KEY_SHARE_TYPE, SHARE_CLIENT);


		// Registers the Weibo share API. When the activity is recreated from saved state, the
		// intent it was started with may carry a Weibo result, so it is passed to onResponse here.
		mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(OnevsOneGameActivity.this, "YOUR_WEIBO_APP_KEY");
		mWeiboShareAPI.registerApp();

		if (savedInstanceState != null) {
			mWeiboShareAPI.handleWeiboResponse(getIntent(), this);
		}

		// joinGame is a network call, so it runs off the main thread, and BaiYueApp.userInfo must
		// already be set. An empty result sends no message, which leaves the loading animation
		// running.
		Thread t=new Thread(new Runnable() {
			@Override
			public void run() {
				game_enter = NetUtil.joinGame(BaiYueApp.userInfo.getUser_id(), game_id, BaiYueApp.userInfo.getUser_name());
				if(!StringUtil.isEmpty(game_enter)){
					handler.sendEmptyMessage(TOLOADGAME);

				}
			}
		});
		t.start();

	}

	/**
	 * Fetches the share URL on a worker thread the first time and caches it in BaiYueApp.SHAREURL.
	 * Once cached, the message is sent at once. Either way the handler receives sharetype as
	 * msg.what; onResume passes 12.
	 */
	private void setShareUrl(final int sharetype){
		if(StringUtil.isEmpty(BaiYueApp.SHAREURL)){
			Thread t=new Thread(new Runnable() {
				@Override
				public void run() {
					BaiYueApp.SHAREURL= NetUtil.getShareUrl();
					handler.sendEmptyMessage(sharetype);
				}
			});
			t.start();
		}else{
			handler.sendEmptyMessage(sharetype);
		}

	}


	@Override
	protected void onPause() {
		setKeyboardDown();
		wv_gamewebview.onPause();
		super.onPause();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// The WeChat and Weibo SDKs return results by relaunching this activity. setIntent keeps
		// getIntent() current before the intent is routed to onReq/onResp (WeChat) and onResponse
		// (Weibo).
		setIntent(intent);
		BaiYueApp.api.handleIntent(intent, this);
		//加入微博分享
		mWeiboShareAPI.handleWeiboResponse(intent, this);


	}

	/**
	 * Asks the server for a share award only while today's counter allows it. The server returns
	 * the claim count, or -1, which leaves the stored counter unchanged. Counts above 3 are
	 * clamped. Example: a reply of 5 stores 3, so getShareP returns false for the rest of that
	 * day.
	 */
	private void getTaskAwardDouble() {
		boolean shared=getShareP();
		if (shared) {
			Thread t = new Thread(new Runnable() {
				@Override
				public void run() {
					int times = NetUtil.gameShareAward(BaiYueApp.userInfo.getUser_id(), game_id);
					if (times!=-1) {
						if(times>3){
							times=3;
						}
						setShareP(times);
					}
				}
			});
			t.start();
		}
	}

	//读取当天已领取的分享奖励次数，未满3次时返回true
	private boolean getShareP() {
		// Dates are compared as the strings DateUtil.get2YMD produces. A stored date that differs
		// from today, or an empty one, resets the allowance. Example: same day with 2 stored gives
		// true; 3 stored gives false.
		boolean z=false;
		SharedPreferences mySharedPreferences=getSharedPreferences("sharetimes",Activity.MODE_PRIVATE);
		if (mySharedPreferences!=null) {
			String time=DateUtil.get2YMD(System.currentTimeMillis());
			String savedtime=mySharedPreferences.getString("time", "");
			if(StringUtil.equalStr(time, savedtime)){
				int times=mySharedPreferences.getInt("times", 0);
				if(times!=3) {
					z=true;
				}
			}else{
				z=true;
			}
		}else{
			z=true;
		}
		return z;
	}

	/**
	 * Overwrites both the date and the count. commit() writes synchronously on the calling thread,
	 * which is the award worker thread.
	 */
	private void setShareP(int times){
		SharedPreferences mySharedPreferences= getSharedPreferences("sharetimes", Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = mySharedPreferences.edit();
		String time=DateUtil.get2YMD(System.currentTimeMillis());
		editor.putString("time", time);
		editor.putInt("times", times);
		editor.commit();
	}

	/**
	 * Created while the activity is constructed on the main thread, so every case below runs on
	 * the UI thread. This is the only route by which worker threads touch views here.
	 */
	Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
				case GAMESHARE:
					// Forwards the sender's bundle unchanged, plus game_name, to
					// ShareGameActivity.
					Bundle bundle=msg.getData();
					bundle.putString("game_name",game_name);
					Intent intent=new Intent(OnevsOneGameActivity.this,ShareGameActivity.class);
					intent.putExtras(bundle);
					startActivity(intent);
					break;
				case BUYPORPUSEGAMEDOU:
					// A non-empty "ext" selects the overload that sends it to the server. In both
					// calls orderNo fills the third parameter, named gameId.
					if(StringUtil.isEmpty(msg.getData().getString("ext",""))) {
						buyGamePorp(msg.getData().getInt("useUpGameDouNumer",0), msg.getData().getString("propName"),msg.getData().getString("orderNo"));
					}else{
						buyGamePorp(msg.getData().getInt("useUpGameDouNumer",0), msg.getData().getString("propName"),msg.getData().getString("orderNo"),msg.getData().getString("ext"));

					}
					break;
				case GETPAYRETURN:
					// Reports the purchase outcome to the page by calling its __paySuccess
					// function with true or false.
					if(msg.getData().getBoolean("st")){
						wv_gamewebview.loadUrl("javascript: __paySuccess(true)");
					}else{
						wv_gamewebview.loadUrl("javascript: __paySuccess(false)");
					}
					break;
				case TOBUYGAMEDOU:
					toBuyGameDou();
					break;
				case BUYGAMETICKETBACK:
					// The gold string is placed unquoted into the script, so it must be a valid
					// JavaScript expression. Example: "120" runs buyGameTicket_back(120).
					String gold=msg.getData().getString("gold");
					wv_gamewebview.loadUrl("javascript: buyGameTicket_back("+gold+")");
					break;
				case GAMEENDAWARDBACK:
					String gold2=msg.getData().getString("gold");
					wv_gamewebview.loadUrl("javascript: gameEndAward_back("+gold2+")");
					break;
				case GAMESEND:
					// Records the gift recipient, then refetches the gift list and balances; the
					// panel opens later through SETGIFTLAYOUT.
					user_id = msg.getData().getString("user_id");
					user_name=msg.getData().getString("user_name");
					sendGiftC();
					break;
				case SENDGIFTOVER:
					ll_sendgiftbg.setVisibility(View.GONE);
					break;
				case SETNEWGIFT:
					// Refreshes both balances after this user's gift was confirmed through
					// GiftReceiver.
					tv_mygamedou.setText(selfUserInfo.getCoin());
					tv_mygamegold.setText(selfUserInfo.getGold());
					break;

				case ADDFRIENDOK:
					Toast.makeText(BaiYueApp.getContext(), "添加好友成功",Toast.LENGTH_SHORT).show();
					break;
				case ADDFRIENDERRO:
					Toast.makeText(BaiYueApp.getContext(), "添加好友失败，该用户已经是你的好友", Toast.LENGTH_SHORT).show();
					break;
				case SETGIFTLAYOUT:
					// The panel opens only when both fetches succeeded and at least four gifts
					// came back. Otherwise it silently stays hidden. Only the first four gifts are
					// shown.
					if(selfUserInfo==null||giftList==null||giftList.size()<4){
						break;
					}
					tv_mygamedou.setText(selfUserInfo.getCoin());
					tv_mygamegold.setText(selfUserInfo.getGold());
					setGiftOne(giftList.get(0));
					setGiftTwo(giftList.get(1));
					setGiftThree(giftList.get(2));
					setGiftFour(giftList.get(3));
					rl_sendgift.setVisibility(View.VISIBLE);

					break;
				case PERMISSIONS:
					if(animations.isRunning()){
						animations.stop();
					}
					ll_loadLayout.setVisibility(View.GONE);
					break;
				case TOLOADGAME:
					// share_url is appended as-is. Example: an entry URL ending in "?uid=7" and a
					// share_url of "&from=share" give one combined query string.
					if(StringUtil.isEmpty(share_url)) {
						wv_gamewebview.loadUrl(game_enter);
					}else{
						wv_gamewebview.loadUrl(game_enter+share_url);
					}
					break;
				case LOADINGSTART:
					LoadDialog.Builder builder = new LoadDialog.Builder(OnevsOneGameActivity.this);
					dialog = builder.create();
					dialog.show();
					break;
				case LOADINGOVER:
					if(dialog!=null) {
						if (dialog.isShowing()) {

							dialog.dismiss();
						}
					}
					break;
				// 40 is the DOWNLOADAPP code, sent by MyWebViewDownLoadListener with the file URL
				// under "url".
				case 40:
					m_progressDlg.setTitle("正在下载");
					m_progressDlg.setMessage("请稍候...");
					downFile(msg.getData().getString("url"));
					break;
			}
		}
	};

	/**
	 * Asks for confirmation before spending; payTheGamePorp runs only from the confirm button. The
	 * prompt embeds the amount and prop name, for example 50 and a prop name.
	 */
	private void buyGamePorp(final int useUpGameDouNumer, final String propName, final String gameId) {
		OneButtonDialog.Builder builder = new OneButtonDialog.Builder(this, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				dialogInterface.dismiss();
				payTheGamePorp(useUpGameDouNumer,propName,gameId);
			}

		}, "确认支付", "您将使用"+useUpGameDouNumer+"嘎么豆来购买"+propName,"提示");
		builder.create().setCancelable(false);
		builder.create().show();

	}

	private void buyGamePorp(final int useUpGameDouNumer, final String propName, final String gameId,final String ext) {
		OneButtonDialog.Builder builder = new OneButtonDialog.Builder(this, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				dialogInterface.dismiss();
				payTheGamePorp(useUpGameDouNumer,propName,gameId,ext);
			}

		}, "确认支付", "您将使用"+useUpGameDouNumer+"嘎么豆来购买"+propName,"提示");
		builder.create().setCancelable(false);
		builder.create().show();
	}

	/**
	 * Runs the purchase on a worker thread and posts the boolean result as GETPAYRETURN.
	 * NetUtil.buyGameProp receives this activity's game_id and, in third place, the value passed
	 * as gameId.
	 */
	private void payTheGamePorp(final int useUpGameDouNumer, final String propName, final String gameId) {
		Thread t=new Thread(new Runnable() {
			@Override
			public void run() {
				boolean st= NetUtil.buyGameProp(BaiYueApp.userInfo.getUser_id(), game_id, gameId,String.valueOf(useUpGameDouNumer), propName);
				Message msg=new Message();
				Bundle bundle=new Bundle();
				bundle.putBoolean("st",st);
				msg.setData(bundle);
				msg.what=GETPAYRETURN;
				handler.sendMessage(msg);
			}
		});
		t.start();
	}

	/**
	 * Same as the overload above, but the extra ext string is also sent to NetUtil.buyGameProp.
	 */
	private void payTheGamePorp(final int useUpGameDouNumer, final String propName, final String gameId,final String ext) {
		Thread t=new Thread(new Runnable() {
			@Override
			public void run() {
				boolean st= NetUtil.buyGameProp(BaiYueApp.userInfo.getUser_id(), game_id, gameId,String.valueOf(useUpGameDouNumer), propName,ext);
				Message msg=new Message();
				Bundle bundle=new Bundle();
				bundle.putBoolean("st",st);
				msg.setData(bundle);
				msg.what=GETPAYRETURN;
				handler.sendMessage(msg);
			}
		});
		t.start();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// A grant counts only if at least one result came back and every result is
		// PERMISSION_GRANTED. The results are then forwarded to MPermissions so its annotated
		// callbacks run.
		boolean granted=grantResults.length>0;
		for(int result:grantResults){
			if(result!=PackageManager.PERMISSION_GRANTED){
				granted=false;
			}
		}
		if(granted){
			Toast.makeText(this, "权限授予成功", Toast.LENGTH_SHORT).show();
		}
		MPermissions.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	private void toBuyGameDou(){
		setGameCoinPayD();
	}

	/**
	 * Shown when the page reports too few coins. One button only dismisses; the other opens
	 * PayGameDouActivity and then dismisses.
	 */
	private void setGameCoinPayD(){
		BackDialog.Builder builder=new BackDialog.Builder(this, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent=new Intent(OnevsOneGameActivity.this,PayGameDouActivity.class);
				startActivity(intent);
				dialog.dismiss();
			}
		},"嘎么豆不足前去充值","取消","前去充值","提示",getResources().getColor(R.color.colorBlue));
		builder.create().show();
	}

	/**
	 * Back-key dialog: one choice finishes the activity, the other reloads the game page and keeps
	 * playing.
	 */
	private void setBackDialog(){
		BackDialog.Builder builder=new BackDialog.Builder(this, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				finish();
			}
		}, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				wv_gamewebview.reload();
				dialog.dismiss();
			}
		},"请选择您要进行的操作","退出游戏","刷新","选择操作",getResources().getColor(R.color.colorBlue));
		builder.create().show();
	}


	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.bt_gameback:
				setBackDialog();
				break;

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
			case R.id.bt_sendgift:
				if(giftCheckNo!=0) {
					// giftCheckNo is 1-based, so slot 2 sends giftList.get(1). The current time in
					// milliseconds, as a string, goes into the fourth argument of sendGift. The
					// result arrives later as a GiftReceiver broadcast.
					GiftBean gift=giftList.get(giftCheckNo-1);
					TalkService.sendGift(gift.getGift_id(), user_name, user_id, System.currentTimeMillis()+"", gift.getGift_name(), gift.getCharm_value());
				}else{
					Toast.makeText(this, "请选择要送出的礼物 ", Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.bt_gshare:
				// Slides the popup content in and then shows the popup at the bottom of the
				// window.
				ll_popup.startAnimation(AnimationUtils.loadAnimation(this,R.anim.activity_translate_in));
				pop.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
				break;

			case R.id.bt_f:
				wv_gamewebview.reload();
				break;
			case R.id.bt_moveback:
				finish();
				break;
		}
	}

	private void setCDialog(){
		ThreeBackDialog.Builder builder=new ThreeBackDialog.Builder(this, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				dialogInterface.dismiss();
				finish();
			}
		},new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				ll_popup.startAnimation(AnimationUtils.loadAnimation(OnevsOneGameActivity.this,R.anim.activity_translate_in));
				pop.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
				dialogInterface.dismiss();
			}
		},"正在游戏中，确定退出吗？" ,"提示",getShareP());
		builder.create().show();
	}

	/**
	 * Closes the soft keyboard using the decor view's window token.
	 */
	private void setKeyboardDown(){
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		if(imm!=null){
			imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
		}
	}

	/**
	 * Marks slot 1 and greys or enables the send button. This slot is checked against the gold
	 * balance, while slots 2 to 4 are checked against coins. An empty cost counts as 0; a
	 * non-empty cost must be numeric. Example: gold "80" with cost "100" greys the button, and a
	 * non-numeric balance greys it too. Re-tapping the selected slot keeps it selected.
	 */
	private void setGiftCheckOne(){
		giftCheckNo=1;
		if( iv_checkboxone.getVisibility()==View.INVISIBLE){
			iv_checkboxone.setVisibility(View.VISIBLE);
			iv_checkboxtwo.setVisibility(View.INVISIBLE);
			iv_checkboxthree.setVisibility(View.INVISIBLE);
			iv_checkboxfour.setVisibility(View.INVISIBLE);

			ll_giftbgone.setBackgroundColor(getResources().getColor(R.color.colorPinkGift));
			ll_giftbgtwo.setBackgroundColor(getResources().getColor(R.color.white));
			ll_giftbgthree.setBackgroundColor(getResources().getColor(R.color.white));
			ll_giftbgfour.setBackgroundColor(getResources().getColor(R.color.white));
		}
		String gold=selfUserInfo.getGold();
		if(!StringUtil.isEmpty(gold)&&StringUtil.isNumeric(gold)){
			int mgold=Integer.valueOf(gold);
			int ngold=0;
			if(StringUtil.isEmpty(giftList.get(0).getCost())){
				ngold=0;
			}else{
				ngold=Integer.valueOf(giftList.get(0).getCost());
			}
			if(mgold>=ngold){
				bt_sendgift.setBackgroundResource(R.drawable.sendpbt);
				bt_sendgift.setClickable(true);
			}else{
				bt_sendgift.setBackgroundResource(R.drawable.sendpbtg);
				bt_sendgift.setClickable(false);
			}
		}else{
			bt_sendgift.setBackgroundResource(R.drawable.sendpbtg);
			bt_sendgift.setClickable(false);
		}

	}
	/**
	 * Like setGiftCheckOne, but for giftList.get(1) against the coin balance.
	 */
	private void setGiftCheckTwo(){
		giftCheckNo=2;
		if( iv_checkboxtwo.getVisibility()==View.INVISIBLE){
			iv_checkboxone.setVisibility(View.INVISIBLE);
			iv_checkboxtwo.setVisibility(View.VISIBLE);
			iv_checkboxthree.setVisibility(View.INVISIBLE);
			iv_checkboxfour.setVisibility(View.INVISIBLE);

			ll_giftbgone.setBackgroundColor(getResources().getColor(R.color.white));
			ll_giftbgtwo.setBackgroundColor(getResources().getColor(R.color.colorPinkGift));
			ll_giftbgthree.setBackgroundColor(getResources().getColor(R.color.white));
			ll_giftbgfour.setBackgroundColor(getResources().getColor(R.color.white));
		}
		String coin=selfUserInfo.getCoin();
		if(!StringUtil.isEmpty(coin)&&StringUtil.isNumeric(coin)){
			int mcoin=Integer.valueOf(coin);
			int ncoin=0;
			if(StringUtil.isEmpty(giftList.get(1).getCost())){
				ncoin=0;
			}else{
				ncoin=Integer.valueOf(giftList.get(1).getCost());
			}
			if(mcoin>=ncoin){
				bt_sendgift.setBackgroundResource(R.drawable.sendpbt);
				bt_sendgift.setClickable(true);
			}else{
				bt_sendgift.setBackgroundResource(R.drawable.sendpbtg);
				bt_sendgift.setClickable(false);
			}
		}else{
			bt_sendgift.setBackgroundResource(R.drawable.sendpbtg);
			bt_sendgift.setClickable(false);
		}
	}
	/**
	 * Like setGiftCheckOne, but for giftList.get(2) against the coin balance.
	 */
	private void setGiftCheckThree(){
		giftCheckNo=3;
		if( iv_checkboxthree.getVisibility()==View.INVISIBLE){
			iv_checkboxone.setVisibility(View.INVISIBLE);
			iv_checkboxtwo.setVisibility(View.INVISIBLE);
			iv_checkboxthree.setVisibility(View.VISIBLE);
			iv_checkboxfour.setVisibility(View.INVISIBLE);

			ll_giftbgone.setBackgroundColor(getResources().getColor(R.color.white));
			ll_giftbgtwo.setBackgroundColor(getResources().getColor(R.color.white));
			ll_giftbgthree.setBackgroundColor(getResources().getColor(R.color.colorPinkGift));
			ll_giftbgfour.setBackgroundColor(getResources().getColor(R.color.white));
		}
		String coin=selfUserInfo.getCoin();
		if(!StringUtil.isEmpty(coin)&&StringUtil.isNumeric(coin)){
			int mcoin=Integer.valueOf(coin);
			int ncoin=0;
			if(StringUtil.isEmpty(giftList.get(2).getCost())){
				ncoin=0;
			}else{
				ncoin=Integer.valueOf(giftList.get(2).getCost());
			}
			if(mcoin>=ncoin){
				bt_sendgift.setBackgroundResource(R.drawable.sendpbt);
				bt_sendgift.setClickable(true);
			}else{
				bt_sendgift.setBackgroundResource(R.drawable.sendpbtg);
				bt_sendgift.setClickable(false);
			}
		}else{
			bt_sendgift.setBackgroundResource(R.drawable.sendpbtg);
			bt_sendgift.setClickable(false);
		}
	}
	/**
	 * Like setGiftCheckOne, but for giftList.get(3) against the coin balance.
	 */
	private void setGiftCheckFour(){
		giftCheckNo=4;
		if( iv_checkboxfour.getVisibility()==View.INVISIBLE){
			iv_checkboxone.setVisibility(View.INVISIBLE);
			iv_checkboxtwo.setVisibility(View.INVISIBLE);
			iv_checkboxthree.setVisibility(View.INVISIBLE);
			iv_checkboxfour.setVisibility(View.VISIBLE);

			ll_giftbgone.setBackgroundColor(getResources().getColor(R.color.white));
			ll_giftbgtwo.setBackgroundColor(getResources().getColor(R.color.white));
			ll_giftbgthree.setBackgroundColor(getResources().getColor(R.color.white));
			ll_giftbgfour.setBackgroundColor(getResources().getColor(R.color.colorPinkGift));
		}
		String coin=selfUserInfo.getCoin();
		if(!StringUtil.isEmpty(coin)&&StringUtil.isNumeric(coin)){
			int mcoin=Integer.valueOf(coin);
			int ncoin=0;
			if(StringUtil.isEmpty(giftList.get(3).getCost())){
				ncoin=0;
			}else{
				ncoin=Integer.valueOf(giftList.get(3).getCost());
			}
			if(mcoin>=ncoin){
				bt_sendgift.setBackgroundResource(R.drawable.sendpbt);
				bt_sendgift.setClickable(true);
			}else{
				bt_sendgift.setBackgroundResource(R.drawable.sendpbtg);
				bt_sendgift.setClickable(false);
			}
		}else{
			bt_sendgift.setBackgroundResource(R.drawable.sendpbtg);
			bt_sendgift.setClickable(false);
		}
	}


	/**
	 * A cost_type of "2" shows the coin icon; any other value, including null, shows the gold
	 * icon. The gift picture is loaded from a URL built from the gift id.
	 */
	private void setGiftOne(GiftBean gift){
		if(StringUtil.equalStr(gift.getCost_type(),"2")){
			iv_giftpone.setImageResource(R.drawable.iv_gamedoublue);
		}else{
			iv_giftpone.setImageResource(R.drawable.iv_gamegold);
		}
		tv_giftnameone.setText(gift.getGift_name());
		tv_giftpaynoone.setText(gift.getCost());
		ImageHelper helper = new ImageHelper(this,
				0f, 0);
		String url=ImageHelper.getGiftImageUrlByUserId(gift.getGift_id());
		helper.display(iv_giftone,
				url);
	}
	private void setGiftTwo(GiftBean gift){
		if(StringUtil.equalStr(gift.getCost_type(),"2")){
			iv_giftptwo.setImageResource(R.drawable.iv_gamedoublue);
		}else{
			iv_giftptwo.setImageResource(R.drawable.iv_gamegold);
		}
		tv_giftnametwo.setText(gift.getGift_name());
		tv_giftpaynotwo.setText(gift.getCost());
		ImageHelper helper = new ImageHelper(this,
				0f, 0);
		String url=ImageHelper.getGiftImageUrlByUserId(gift.getGift_id());
		helper.display(iv_gifttwo,
				url);
	}
	private void setGiftThree(GiftBean gift){
		if(StringUtil.equalStr(gift.getCost_type(),"2")){
			iv_giftpthree.setImageResource(R.drawable.iv_gamedoublue);
		}else{
			iv_giftpthree.setImageResource(R.drawable.iv_gamegold);
		}
		tv_giftnamethree.setText(gift.getGift_name());
		tv_giftpaynothree.setText(gift.getCost());
		ImageHelper helper = new ImageHelper(this,
				0f, 0);
		String url=ImageHelper.getGiftImageUrlByUserId(gift.getGift_id());
		helper.display(iv_giftthree,
				url);
	}
	private void setGiftFour(GiftBean gift){
		if(StringUtil.equalStr(gift.getCost_type(),"2")){
			iv_giftpfour.setImageResource(R.drawable.iv_gamedoublue);
		}else{
			iv_giftpfour.setImageResource(R.drawable.iv_gamegold);
		}
		tv_giftnamefour.setText(gift.getGift_name());
		tv_giftpaynofour.setText(gift.getCost());
		ImageHelper helper = new ImageHelper(this,
				0f, 0);
		String url=ImageHelper.getGiftImageUrlByUserId(gift.getGift_id());
		helper.display(iv_giftfour,
				url);
	}

	/**
	 * Clears the previous selection, then fetches type "1" gifts and the user's own info (the user
	 * id is passed for both arguments) on a worker thread. Both fields are written before
	 * SETGIFTLAYOUT is posted, so the handler reads them once they are complete.
	 */
	private void sendGiftC() {
		giftCheckNo=0;
		Thread t=new Thread(new Runnable() {
			@Override
			public void run() {
				giftList=NetUtil.getGiftListByType(BaiYueApp.userInfo.getUser_id(), "1");
				selfUserInfo=NetUtil.getUserInfo(BaiYueApp.userInfo.getUser_id(), BaiYueApp.userInfo.getUser_id());
				handler.sendEmptyMessage(SETGIFTLAYOUT);
			}
		});
		t.start();
	}



	@Override
	protected void onResume() {
		wv_gamewebview.onResume();
		setShareUrl(12);
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Drops messages still queued from worker threads before the WebView is destroyed. The
		// receiver is unregistered exactly once, matching the register call in onCreate.
		handler.removeCallbacksAndMessages(null);
		unregisterReceiver(giftReceiver);
		wv_gamewebview.destroy();
		super.onDestroy();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key opens the exit-or-refresh dialog. The method returns false for this and
		// every other key.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			setBackDialog();
		}
		return false;
	}
	/**
	 * Runs on the main thread. Type "2" means this user's gift went out: the balances are
	 * refetched, and a banner animates from this user to target_user. Type "1" animates from
	 * target_user to this user. Any other type shows a failure toast.
	 */
	public class GiftReceiver extends BroadcastReceiver {
		public void onReceive(Context context, Intent intent) {

			if(StringUtil.equalStr(intent
					.getStringExtra("type"), "2")){
				Thread t=new Thread(new Runnable() {
					@Override
					public void run() {
						selfUserInfo=NetUtil.getUserInfo(BaiYueApp.userInfo.getUser_id(), BaiYueApp.userInfo.getUser_id());
						handler.sendEmptyMessage(SETNEWGIFT);
					}
				});
				t.start();

				String gifts = intent.getStringExtra("gifts");
				String target_user = intent.getStringExtra("target_user");
				setTextTion(BaiYueApp.userInfo.getUser_id(),target_user,gifts);
			}else if(StringUtil.equalStr(intent
					.getStringExtra("type"), "1")){
				String gifts = intent.getStringExtra("gifts");
				String target_user = intent.getStringExtra("target_user");
				setTextTion(target_user,BaiYueApp.userInfo.getUser_id(),gifts);
			}else{
				Toast.makeText(OnevsOneGameActivity.this, "送礼失败请重试", Toast.LENGTH_SHORT).show();
			}
		};

	}

	private void setTextTion(String sendgiftuserid, String handgiftuserid, String giftid){
		// Each gift gets its own banner view, added to rl_giftbgl and removed when its animation
		// ends, so several banners can overlap.
		final RelativeLayout rl_gifta=(RelativeLayout) RelativeLayout.inflate(this, R.layout.giftlayout, null);
		ImageView sendgiftuserimg=(ImageView) rl_gifta.findViewById(R.id.sendgiftuserimg);
		ImageView handgiftuserimg=(ImageView) rl_gifta.findViewById(R.id.handgiftuserimg);
		ImageView iv_sendedgift=(ImageView) rl_gifta.findViewById(R.id.iv_sendedgift);
		rl_giftbgl.addView(rl_gifta);
		// Casting to RelativeLayout.LayoutParams works because rl_giftbgl is a RelativeLayout and
		// addView gave the banner its params.
		RelativeLayout.LayoutParams params=(RelativeLayout.LayoutParams)rl_gifta.getLayoutParams();
		int t = 0;
		// Math.random()*3 truncates to 0, 1 or 2, picking a row at 1/6, 1/3 or 1/2 of
		// screenHeight. Example: screenHeight 1857 gives top margins of 309, 619 or 928.
		int r=(int)(Math.random()*3);
		switch(r){
			case 0:
				t=screenHeight/6;
				break;
			case 1:
				t=screenHeight/3;
				break;
			case 2:
				t=screenHeight/2;
				break;
		}
		params.setMargins(0, t, 0, 0);
		rl_gifta.setLayoutParams(params);

		ImageHelper helper = new ImageHelper(this,
				50f, 0);
		String sendUrl=ImageHelper.getUserHeadImageUrlByUserId(sendgiftuserid);
		helper.display(sendgiftuserimg,
				sendUrl);
		String handUrl=ImageHelper.getUserHeadImageUrlByUserId(handgiftuserid);
		helper.display(handgiftuserimg,
				handUrl);
		ImageHelper helpers = new ImageHelper(this,
				0f, 0);
		String url=ImageHelper.getGiftImageUrlByUserId(giftid);
		helpers.display(iv_sendedgift, url);


		// Moves the banner from one screen width right of its position to one width left over 3000
		// ms; removing it in onAnimationEnd keeps rl_giftbgl from filling with finished banners.
		Animation moveTion=new TranslateAnimation(screenWidth, -screenWidth, 0, 0);
		moveTion.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation arg0) {

			}

			@Override
			public void onAnimationRepeat(Animation arg0) {

			}

			@Override
			public void onAnimationEnd(Animation arg0) {
				rl_giftbgl.removeView(rl_gifta);
			}
		});
		moveTion.setDuration(3000);
		rl_gifta.setAnimation(moveTion);
		moveTion.startNow();
	}

	@Override
	public void onReq(BaseReq baseReq) {

	}

	@Override
	public void onResp(BaseResp baseResp) {

	}

	//==========================QQ分享=================================

	public interface QQShareResponse {
		/**
		 * 分享回调
		 *
		 * @param code 0 成功, 1 取消, 2 失败
		 */
		void respCode(int code);
	}
	/**
	 * Maps the QQ SDK outcome to the codes 0, 1 and 2 defined below, and passes the code on only
	 * when a qqShareResponse listener is set.
	 */
	private final IUiListener iUiListener = new IUiListener() {
		/**
		 * 分享成功
		 */
		@Override
		public void onComplete(Object o) {
			sendRespCode(CALLBACK_CODE_SUCCESS);
		}

		/**
		 * 分享取消
		 */
		@Override
		public void onCancel() {
			sendRespCode(CALLBACK_CODE_CANCEL);
		}

		/**
		 * 分享失败
		 */
		@Override
		public void onError(UiError uiError) {
			sendRespCode(CALLBACK_CODE_DENY);
		}

		private void sendRespCode(int code) {
			if (qqShareResponse != null) {
				qqShareResponse.respCode(code);
			}
		}
	};
	/**
	 * SHARE_CLIENT and SHARE_ALL_IN_ONE are the values mShareType can take from KEY_SHARE_TYPE.
	 */
	public static final int SHARE_CLIENT = 1;
	public static final int SHARE_ALL_IN_ONE = 2;
	private static final int TEXTVIEWGONE=24;
	private static final int  OUJI = 23;
	/**
	 * Equals the literal 40 used in handleMessage and in the download listener.
	 */
	private static final int  DOWNLOADAPP = 40;
	private static final int REMOVELINKING=28;
	public static final int ADDFRIENDOK=25;

	public static final int ADDFRIENDERRO=26;
	/**
	 * Equals the literal 27 that onProgressChanged sends when the page finishes loading.
	 */
	public static final int PERMISSIONS=27;

	// QQ分享回调结果码
	public static final int CALLBACK_CODE_SUCCESS = 0;//转发qq成功
	public static final int CALLBACK_CODE_CANCEL = 1;//退出qq分享
	public static final int CALLBACK_CODE_DENY = 2;//qq分享失败
	public static final int CALLBACK_CODE_UNKNOWN = 3;// 未知分享结果


	/**
	 * Any download link followed inside the game page is passed, as its URL, through the handler
	 * to downFile; the WebView does not store the file itself.
	 */
	private class MyWebViewDownLoadListener implements DownloadListener {
		@Override
		public void onDownloadStart(String url, String userAgent,
									String contentDisposition, String mimetype, long contentLength) {
			Message msg = new Message();
			Bundle bundle=new Bundle();
			bundle.putString("url",url);
			msg.setData(bundle);
			msg.what=40;
			handler.sendMessage(msg);
		}
	}



	/**
	 * Calls shareToQQ on a new worker thread and skips it if the QQ helper was never created.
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

	public void onResponse(BaseResponse baseResp) {
		// Shows a toast for the Weibo success, cancel and failure codes; any other code is
		// ignored.
		if (baseResp!= null) {
			switch (baseResp.errCode) {
				case WBConstants.ErrorCode.ERR_OK:
					Toast.makeText(this, "ok", Toast.LENGTH_LONG).show();
					break;
				case WBConstants.ErrorCode.ERR_CANCEL:
					Toast.makeText(this, "cancel", Toast.LENGTH_LONG).show();
					break;
				case WBConstants.ErrorCode.ERR_FAIL:
					Toast.makeText(this,"Error Message: " + baseResp.errMsg, Toast.LENGTH_LONG).show();
					break;
			}
		}
	}



	@Override
	public boolean onTouch(View v, MotionEvent event) {
		int action = event.getAction();
		switch (action) {
			case MotionEvent.ACTION_DOWN:

				// 获取手指按下的位置
				lastX = (int) event.getRawX();
				lastY = (int) event.getRawY();
				hasMove = true;
				break;
			case MotionEvent.ACTION_UP:
				moves(moveToEdge(), v);
				// A tap flips the side menu between visible and invisible, and hasV records the
				// new state.
				if(hasMove){
					if(hasV) {
						ll_left.setVisibility(View.INVISIBLE);
					}else{
						ll_left.setVisibility(View.VISIBLE);
					}
					hasV=!hasV;
					hasMove=true;
				}
				break;

			case MotionEvent.ACTION_MOVE:
				hasMoves(event);
				setMove(v, event);
				break;

			default:
				break;
		}
		return false;
	}
	/**
	 * Compares the current point with lastX/lastY, which setMove updates on every move, so the
	 * 3-pixel threshold applies per move event rather than to the total distance. Example: last
	 * point (100, 200), new point (104, 200) gives x = -4, which marks a move.
	 */
	private void hasMoves(MotionEvent event) {
		int x=lastX- (int)event.getRawX();
		int y=lastY- (int)event.getRawY();
		if(3<x||x<-3||3<y||y<-3){
			hasMove=false;
		}
	}

	/**
	 * Pins the view by code: 1 to the bottom edge, 2 to the right edge, 3 to the top edge, 4 to
	 * the left edge. Codes 1 and 3 keep x unless the view was partly off the left side. Example
	 * for 2: screenWidth 1080 and icon width 120 put the left side at 960, leaving only the icon
	 * on screen.
	 */
	private void moves(int whereToMove, View v) {
		int left = v.getLeft();
		int top = v.getTop();
		int right = v.getRight();
		int bottom = v.getBottom();
		switch (whereToMove) {
			case 1:
				// 左下角
				if (left < 0) {
					v.layout(0, screenHeight- v.getHeight(), v.getWidth(), screenHeight);
				} else {
					v.layout(left, screenHeight- v.getHeight(), right, screenHeight);
				}
				break;
			case 2:
				// 右下角
				v.layout(screenWidth+v.getWidth()-imageView.getWidth() - v.getWidth(), top,  screenWidth+v.getWidth()-imageView.getWidth(),  bottom);
				break;
			case 3:
				// 左上角
				if (left < 0) {
					v.layout(0, 0, v.getWidth(), v.getHeight());
				} else {
					v.layout(left, 0, right, v.getHeight());
				}
				break;
			case 4:
				v.layout(0, top, v.getWidth(),bottom);
				break;
		}
	}

	/**
	 * Splits the width into hh = screenWidth/10 columns, about 10 pixels each, and takes the first
	 * column whose right edge lies past lastX. Example: width 1080 and height 1857 give hh 108.
	 * lastX 95 picks column 10 with h 171, so lastY 100 gives 3 and lastY 900 gives 4. lastX 1000
	 * picks column 101, where lastY 900 gives 2. A lastX of 1070 or more never matches and keeps
	 * the default 1.
	 */
	private int moveToEdge() {
		int whereToMove = 1;
		// 左右滑动的极限
		int hh = screenWidth / 10;
		// 竖上下滑动的极限也定为hh/2
		for (int i = 0; i < hh; i++) {
			int h = screenHeight * i / hh;
			// 横
			if (lastX < i * 10) {
				// Columns in the left half choose top, left or bottom. Those in the right half use
				// a top limit that shrinks toward the right edge and a bottom limit of h.
				if (i < hh / 2) {
					// 左边：左上、左下、左侧
					if (lastY < h) {
						// 靠上左
						whereToMove = 3;
					} else if (lastY < screenHeight- h) {
						// 靠中间左
						whereToMove = 4;
					} else {
						// 靠下左
						whereToMove = 1;
					}
				} else {
					// 右边：右上、右下、侧
					if (lastY < screenHeight* (hh - i) / hh) {
						// 靠上右
						whereToMove = 3;
					} else if (lastY > h) {
						// 靠下右
						whereToMove = 1;
					} else {
						// 靠中右
						whereToMove = 2;
					}
				}
				break;
			}
		}
		return whereToMove;

	}

	@SuppressLint("NewApi")
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void setMove(View v, MotionEvent event) {
		// The side menu is hidden as soon as a drag starts, but hasV is not changed.
		ll_left.setVisibility(View.INVISIBLE);
		// 计算手指移动了多少
		int dx = (int) event.getRawX() - lastX;
		int dy = (int) event.getRawY() - lastY;
		// 计算出控件的原左上右下左边再加上移动量，才是控件真正的位置！
		int left = v.getLeft() + dx;
		int top = v.getTop() + dy;
		int right = v.getRight() + dx;
		int bottom = v.getBottom() + dy;
		// The view may go off the left edge by the width of ll_touch that is not the icon; past
		// that it jumps back to 0. Example: ll_touch 400 wide and icon 120 allow left down to
		// -280. The right limit is screenWidth + 280.
		if (left < 0-(ll_touch.getWidth()-imageView.getWidth())) {
			left = 0;
			right = left + v.getWidth();
		}
		if (right > screenWidth+ll_touch.getWidth()-imageView.getWidth()) {
			right =screenWidth+ll_touch.getWidth()-imageView.getWidth();
			left = right - v.getWidth();
		}
		if (top < (0)) {
			top = 0;
			bottom = top + v.getHeight();
		}
		if (bottom >  screenHeight) {
			bottom = screenHeight;
			top = bottom - v.getHeight();
		}
		v.layout(left, top, right, bottom);

		// lastX here is still the previous point. On the right half of the screen the button row
		// is mirrored and shifted left by the non-icon width, so the icon stays on the outer side.
		if(lastX>screenWidth/2) {
			ll_touch.setScaleX(-1);
			imageView.setScaleX(-1);
			bt_gshare.setScaleX(-1);
			bt_f.setScaleX(-1);
			bt_moveback.setScaleX(-1);
			ll_touch.setTranslationX(-(ll_touch.getWidth()-imageView.getWidth()));
		}else{
			ll_touch.setScaleX(1);
			imageView.setScaleX(1);
			bt_gshare.setScaleX(1);
			bt_f.setScaleX(1);
			bt_moveback.setScaleX(1);
			ll_touch.setTranslationX(0);
		}
		// Stored after the layout so the next MOVE computes only its own step.
		lastX = (int) event.getRawX();
		lastY = (int) event.getRawY();
	}

	//===================================微博分享===============================================
	private void sendMessage() {
		if (mShareType == SHARE_CLIENT) {
			if (mWeiboShareAPI.isWeiboAppSupportAPI()) {
				// 客户端支持的API版本决定能否发送多条消息
				if (mWeiboShareAPI.getWeiboAppSupportAPI() >= 10351) {
					sendMultiMessage();
				} else {
					sendSingleMessage();
				}
				getTaskAwardDouble();
			} else {
				Toast.makeText(this, R.string.weibosdk_demo_not_support_api_hint, Toast.LENGTH_SHORT).show();
			}
		} else if (mShareType == SHARE_ALL_IN_ONE) {
			sendMultiMessage();
		}
	}

	private void sendMultiMessage() {
		WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
		weiboMessage.textObject = getTextObj();
		weiboMessage.imageObject = getImageObj();
		weiboMessage.mediaObject = getWebpageObj();
		SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
		request.transaction = String.valueOf(System.currentTimeMillis());
		request.multiMessage = weiboMessage;
		if (mShareType == SHARE_CLIENT) {
			mWeiboShareAPI.sendRequest(OnevsOneGameActivity.this, request);
		} else if (mShareType == SHARE_ALL_IN_ONE) {
			AuthInfo authInfo = new AuthInfo(this, "YOUR_WEIBO_APP_KEY", "https://api.weibo.com/oauth2/default.html",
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

	private void sendSingleMessage() {
		WeiboMessage weiboMessage = new WeiboMessage();
		weiboMessage.mediaObject = getTextObj();
		weiboMessage.mediaObject = getImageObj();
		weiboMessage.mediaObject = getWebpageObj();
		SendMessageToWeiboRequest request = new SendMessageToWeiboRequest();
		request.transaction = String.valueOf(System.currentTimeMillis());
		request.message = weiboMessage;
		mWeiboShareAPI.sendRequest(OnevsOneGameActivity.this, request);
	}

	private TextObject getTextObj() {
		TextObject textObject = new TextObject();
		textObject.text = "【嘎么】一个玩游戏，真能交到朋友的地方";
		return textObject;
	}

	private ImageObject getImageObj() {
		ImageObject imageObject = new ImageObject();
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon);
		imageObject.setImageObject(bitmap);
		return imageObject;
	}

	private WebpageObject getWebpageObj() {
		WebpageObject mediaObject = new WebpageObject();
		mediaObject.identify = Utility.generateGUID();
		mediaObject.title = "【嘎么】这才是“撩”的正确姿势";
		mediaObject.description = "这里真是一个——边玩游戏边发骚互撩的好地方，00后专属游戏社交APP";
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon);
		mediaObject.setThumbImage(bitmap);
		mediaObject.actionUrl = BaiYueApp.SHAREURL;
		return mediaObject;
	}

	/**
	 * Streams the file to newapp.apk in the app's external data directory, overwriting any earlier
	 * copy, with 30-second connect and read timeouts. The progress maximum is the reported content
	 * length. A non-200 response or any exception ends in downFail; the finally block closes
	 * whatever is still open.
	 */
	private void downFile(final String url) {

		m_progressDlg.show();
		new Thread() {
			public void run() {
				HttpURLConnection conn = null;
				InputStream is = null;
				OutputStream os = null;
				try {
					conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setConnectTimeout(30000);
					conn.setReadTimeout(30000);
					conn.connect();
					int code = conn.getResponseCode();
					if (HttpURLConnection.HTTP_OK == code) {

						is = conn.getInputStream();
						int size = conn.getContentLength();

						byte[] bs = new byte[1024];
						int len;
						int count = 0;

						FileUtils.createAppDir();
						appPath= Environment.getExternalStorageDirectory()+ "/Android/data/"+ BaiYueApp.getContext().getPackageName()+"/app/newapp.apk";
						os = new FileOutputStream(appPath);
						m_progressDlg.setMax(size);

						while ((len = is.read(bs)) != -1) {

							os.write(bs, 0, len);
							count += len;
							if (len > 0)
								m_progressDlg.setProgress(count);
						}

						os.close();
						is.close();
						// Called only after the whole body was written and both streams closed, so
						// the installer never sees a partial file from this run.
						down();
					} else {
						downFail();
					}

				} catch (Exception e) {
					e.printStackTrace();
					downFail();
				} finally {
					try {
						if (os != null) os.close();
					} catch (Exception e) {
					}
					try {
						if (is != null) is.close();
					} catch (Exception e) {
					}
					if (conn != null) conn.disconnect();
				}
			}
		}.start();
	}
	/**
	 * Posts to the main thread to close the progress dialog and show a failure toast, since the
	 * caller is the download thread.
	 */
	private void downFail(){
		m_mainHandler.post(new Runnable() {
			@Override
			public void run() {
				m_progressDlg.cancel();
				Toast.makeText(OnevsOneGameActivity.this, "下载失败", Toast.LENGTH_SHORT).show();
			}
		});
	}
	/**
	 * Posts to the main thread to close the progress dialog and then start the installer for the
	 * downloaded file.
	 */
	private void down(){
		m_mainHandler.post(new Runnable() {
			@Override
			public void run() {

				m_progressDlg.cancel();
				update();
			}
		});
	}
	/**
	 * Opens the downloaded APK with ACTION_VIEW and the package-archive MIME type. NEW_TASK starts
	 * the installer in a task of its own.
	 */
	void update() {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(appPath)), "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

}
