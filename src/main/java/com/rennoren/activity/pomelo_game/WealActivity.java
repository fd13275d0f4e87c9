/*
 * Drives a rewards screen. A background thread in refWealInfo fetches the red-packet summary, cash
 * balance and task list through NetUtil, then posts TASKSINFOOK to the main-thread handler, which
 * rebuilds the list adapter and starts a one-second counter. Network calls run on short-lived
 * threads, and every UI change goes back through handler; that handler is also passed to
 * WealListAdapter, and it serves public codes such as REFWEAL and MAKEHBONE that this class never
 * sends itself. Claiming a packet fetches amounts into coin, currency and gold, then shows a popup
 * that claims gold only, claims everything, or opens a share sheet for WeChat, QQ or Weibo. A
 * reported share success claims everything when isShareHb is set, otherwise it requests the
 * doubled task award for task_id.
 */
package com.rennoren.activity.pomelo_game;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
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
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.utils.Utility;
import com.tencent.connect.share.QQShare;
import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.SendAuth;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.rennoren.activity.pomelo_game.adapter.WealListAdapter;
import com.rennoren.activity.pomelo_game.bean.TasksBean;
import com.rennoren.activity.pomelo_game.bean.UserHbBean;
import com.rennoren.activity.pomelo_game.bean.UserRewardInfo;
import com.rennoren.activity.pomelo_game.sinawbutil.AccessTokenKeeper;
import com.rennoren.activity.pomelo_game.util.NetUtil;
import com.rennoren.activity.pomelo_game.util.StringUtil;
import com.rennoren.activity.pomelo_game.util.WechatShareManager;
import com.rennoren.activity.pomelo_game.view.LoadDialog;
import com.rennoren.activity.pomelo_game.view.TaskDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 福利页：显示任务列表和红包，处理红包领取与分享翻倍
 * 
 */
public class WealActivity extends Activity implements OnClickListener,
		IWXAPIEventHandler,IWeiboHandler.Response {
	/**
	 * Used only as the anchor view passed to showAtLocation by every popup in this class.
	 */
	private View parentView;
	private ListView lv_weallist;
	/**
	 * Replaced by a new list on each refWealInfo run; element 0 is the red-packet summary row
	 * built there, and the server's tasks follow it.
	 */
	private List<TasksBean> list;
	/**
	 * Private codes are posted only from inside this class; the public ones can also come from
	 * holders of the handler.
	 */
	private static final int TASKSINFOOK = 1;
	private WealListAdapter adapter;
	public static final int REFWEAL = 2;
	public static final int SETPOPWINDOW = 3;
	public static final int LOADINGSTART = 4;
	public static final int LOADINGOVER = 5;
	private Button bt_back;
	/**
	 * Static seconds counter that climbs toward reward_left; zero means no count is in progress,
	 * and refWealInfo then reloads reward_left from the server.
	 */
	public static int time_Current;
	/**
	 * Target for the counter, written only when refWealInfo runs while time_Current is 0.
	 */
	private int reward_left;
	public static final int MAKEHBONE = 6;
	private static final int GETHBOK = 9;
	private static final int SETONEBTD = 7;
	private static final int SETTWOBTD = 8;
	private LinearLayout ll_mlhbtoast;
	/**
	 * Holds only the most recent LoadDialog, so LOADINGOVER can dismiss only that one.
	 */
	private LoadDialog dialog;
	// ** 微信分享 相关参数和判断 //
	private LinearLayout ll_popups; // / popupwindow 的布局对象
	private static final int SHAREDOUBLEOK = 10;
	private static final int SHARETOWXHY = 11;
	private static final int SHARETOWXPYQ = 12;
	private static final int SHARETOQQ = 13;
	private static final int SHARETOWB = 14;
	public static final int MAKEHBTWO = 15;
	public static final int SETTOASTV = 16;
	public static final int SETTOASTG = 17;
	/**
	 * Static, so it is read from BaiYueApp.mAppid once and kept for later instances in the same
	 * process.
	 */
	private static String appId; // // qq appid
	private Tencent mTencent; // / qq apier
	private WechatShareManager mShareManager; // / weixin apier管理类
	private QQShare qqShare = null; // / qqapier 参数
	/**
	 * Optional receiver for QQ result codes; sendRespCode does nothing while it is null.
	 */
	private QQShareResponse qqShareResponse;

	/**
	 * Result codes passed to QQShareResponse.respCode, matching the meanings listed on that
	 * interface.
	 */
	public final static int CALLBACK_CODE_SUCCESS = 0;
	public final static int CALLBACK_CODE_CANCEL = 1;
	public final static int CALLBACK_CODE_DENY = 2;
	public final static int CALLBACK_CODE_UNKNOWN = 3;

	public final static int QQ_SHARE_TYPE_TALK = 1;
	public final static int QQ_SHARE_TYPE_ZONE = 2;
	public final static int QQ_SHARE_WAY_WEBPAGE = 3;

	/**
	 * Static share texts, set by whichever dialog opened the share sheet and read later by the
	 * SHARETO cases and getWebpageObj.
	 */
	public static String shareTitle, shareContext;
	/**
	 * Set before the adapter is built in TASKSINFOOK and cleared again before that case ends.
	 */
	private boolean isre = false;
	// ** 新浪分享参数 和判断 //
	private IWeiboShareAPI mWeiboShareAPI = null;
	/**
	 * Intent extra that selects the Weibo send mode; it defaults to SHARE_CLIENT when absent.
	 */
	public static final String KEY_SHARE_TYPE = "key_share_type";
	public static final int SHARE_CLIENT = 1;
	public static final int SHARE_ALL_IN_ONE = 2;
	private int mShareType = SHARE_CLIENT;
	private PopupWindow pops = null; // // 选择分享方式的popupwindow
	/**
	 * Static id of the task whose award can be doubled; set from the REFWEAL bundle and cleared to
	 * "" by the dialog's first button, which makes getTaskAwardDouble skip.
	 */
	public static String task_id;
	/**
	 * Packet amounts written by makeHb's worker thread before it posts SETONEBTD or SETTWOBTD, so
	 * the popups always read the values of the latest packet.
	 */
	private int coin;
	private double currency;
	private int gold;
	/**
	 * 1 or 2, set by MAKEHBONE or MAKEHBTWO and passed to both makeUserReward and getUserReward,
	 * so the claim uses the same packet type that was created.
	 */
	private int hbtype = 1;
	/**
	 * Chooses what a successful share earns: true, set by the packet popups' share buttons, calls
	 * getAllHb; false, set by the task dialog, calls getTaskAwardDouble.
	 */
	private boolean isShareHb = false;

	/**
	 * Ticker that reschedules itself every second until time_Current reaches reward_left. Example
	 * with reward_left 3 and a start at 0: three ticks take it to 1, 2 and 3, each redrawing the
	 * list; the fourth call sees the values equal and resets the counter to 0. With reward_left 0
	 * the first call resets at once.
	 */
	private Handler handler_timeCurrent = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (reward_left != time_Current) {
				time_Current++;
				adapter.notifyDataSetChanged();
				handler_timeCurrent.sendEmptyMessageDelayed(0, 1000);
			} else {
				handler_timeCurrent.removeCallbacksAndMessages(null);
				time_Current = 0;
			}
		}
	};
	/**
	 * Runs all UI work on the main thread, for messages from worker threads, dialogs and the
	 * adapter.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Messages that arrive after finish() are dropped, because worker threads can still
			// post once the screen is closing.
			if (isFinishing()) {
				return;
			}
			switch (msg.what) {
			case TASKSINFOOK:
				if (!isre) {
					isre = true;
					// A new adapter is built on every load because refWealInfo replaces list with
					// a new ArrayList each time.
					adapter = new WealListAdapter(list, WealActivity.this,
							handler);
					lv_weallist.setAdapter(adapter);
					// A nonzero counter means a tick chain is already pending, so a second chain
					// is not started.
					if (time_Current == 0) {
						handler_timeCurrent.sendEmptyMessage(0);
					}
					isre = false;
				}
				break;
			// Reloads the list, stores the task id from the bundle, then opens the claim dialog
			// with the bundle's "task_con" text.
			case REFWEAL:
				refWealInfo();
				task_id = msg.getData().getString("task_id");
				setDialog(msg.getData().getString("task_con"));
				break;
			// Slides the share sheet in from the bottom; it uses whatever shareTitle and
			// shareContext are set at that moment.
			case SETPOPWINDOW:
				ll_popups.startAnimation(AnimationUtils.loadAnimation(
						WealActivity.this, R.anim.activity_translate_in));
				pops.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
				break;
			// Creates and shows a new loading dialog each time, replacing the reference to any
			// earlier one.
			case LOADINGSTART:
				LoadDialog.Builder builder = new LoadDialog.Builder(
						WealActivity.this);
				dialog = builder.create();
				dialog.show();
				break;
			case LOADINGOVER:
				if (dialog != null) {
					if (dialog.isShowing()) {
						dialog.dismiss();
					}
				}
				break;
			// Type-1 packet: record the type first, because makeHb's thread reads hbtype.
			case MAKEHBONE:
				hbtype = 1;
				makeHb();
				break;
			case SETONEBTD:
				setOnebtD();
				break;
			case SETTWOBTD:
				setTwobtD();
				break;
			// Shows the amounts cached from makeHb, then reloads the list so the claimed packet is
			// reflected.
			case GETHBOK:
				setGetHBOk();
				refWealInfo();
				break;
			case SHAREDOUBLEOK:
				Toast.makeText(WealActivity.this, "分享成功", Toast.LENGTH_SHORT).show();
				break;
			// BaiYueApp.WXTYPE is set to 4 before the WeChat and Weibo shares; the QQ case does
			// not set it.
			case SHARETOWXHY:
				BaiYueApp.WXTYPE = 4;

				WechatShareManager.ShareContentWebpage weixinContent = (WechatShareManager.ShareContentWebpage) mShareManager
						.getShareContentWebpag(shareTitle, shareContext,
								BaiYueApp.SHAREURL, R.drawable.icon);
				// 0：微信好友会话
				mShareManager.shareByWebchat(weixinContent, 0);
				// Each share case closes the sheet and clears its slide-in animation after
				// launching, as the cancel paths do.
				pops.dismiss();
				ll_popups.clearAnimation();
				break;
			case SHARETOWXPYQ:
				BaiYueApp.WXTYPE = 4;

				WechatShareManager.ShareContentWebpage weixinCon = (WechatShareManager.ShareContentWebpage) mShareManager
						.getShareContentWebpag(shareTitle, shareContext,
								BaiYueApp.SHAREURL, R.drawable.icon);
				// 1：微信朋友圈
				mShareManager.shareByWebchat(weixinCon, 1);
				pops.dismiss();
				ll_popups.clearAnimation();
				break;
			// Default QQ share of title, summary and link to SHAREURL, with a fixed remote image;
			// the result arrives at iUiListener.
			case SHARETOQQ:
				Bundle params = new Bundle();
				params.putString(QQShare.SHARE_TO_QQ_TITLE, shareTitle);
				params.putString(QQShare.SHARE_TO_QQ_SUMMARY, shareContext);
				params.putInt(QQShare.SHARE_TO_QQ_REQ_TYPE, QQShare.SHARE_TO_QQ_TYPE_DEFAULT);
				params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, BaiYueApp.SHAREURL);
				params.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, "http://ga.share.example:8099/image/logo.png");
				doShareToQQ(WealActivity.this, params, iUiListener);
				pops.dismiss();
				ll_popups.clearAnimation();
				break;
			// Weibo sharing is handed to WeiBoShareAct through static fields on BaiYueApp;
			// CLEAR_TOP closes any activities stacked above an existing instance of it.
			case SHARETOWB:
				BaiYueApp.WXTYPE = 4;
				Intent intent = new Intent(WealActivity.this, WeiBoShareAct.class);
				BaiYueApp.sharecontent = shareContext;
				BaiYueApp.sharetitle = shareTitle;
				BaiYueApp.shareimg = R.drawable.icon;
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				pops.dismiss();
				ll_popups.clearAnimation();
				break;
			// Type-2 packet; same flow as MAKEHBONE with hbtype 2.
			case MAKEHBTWO:
				hbtype = 2;
				makeHb();
				break;
			// SETTOASTV and SETTOASTG show and hide the inline notice; onResume also hides it.
			case SETTOASTV:
				ll_mlhbtoast.setVisibility(View.VISIBLE);
				break;
			case SETTOASTG:
				ll_mlhbtoast.setVisibility(View.GONE);
				break;
			}
		}
	};

	/**
	 * QQ share callbacks. Only onComplete grants a reward, choosing between the full packet claim
	 * and the doubled task award by isShareHb, and then reports success.
	 */
	private final IUiListener iUiListener = new IUiListener() {

		@Override
		public void onCancel() {
			sendRespCode(CALLBACK_CODE_CANCEL);
		}

		@Override
		public void onComplete(Object response) {
			if (isShareHb) {
				getAllHb();
			}else {
				getTaskAwardDouble();
			}
			sendRespCode(CALLBACK_CODE_SUCCESS);
		}

		@Override
		public void onError(UiError e) {
			sendRespCode(CALLBACK_CODE_DENY);
		}

		// Forwards the result code to qqShareResponse when one is set.
		private void sendRespCode(int code) {
			if (qqShareResponse != null) {
				qqShareResponse.respCode(code);
			}
		}
	};

	/**
	 * Builds the list screen and the reusable share sheet, wires the share options, then sets up
	 * the WeChat, QQ and Weibo share clients.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_weal);
		// Inflated but not set as content; it serves only as the popup anchor.
		parentView = getLayoutInflater().inflate(R.layout.maintabhost, null);
		lv_weallist = (ListView) findViewById(R.id.lv_weallist);
		bt_back = (Button) findViewById(R.id.bt_back);

		// Resets the static counter so the new screen reloads reward_left and starts its own tick
		// chain.
		time_Current = 0;
		reward_left = 0;
		// One share sheet is created here and reused by every dialog that offers sharing.
		pops = new PopupWindow(this);
		View view = getLayoutInflater().inflate(R.layout.item_popwindowweal,
				null);
		ll_popups = (LinearLayout) view.findViewById(R.id.ll_popup);

		pops.setWidth(LayoutParams.MATCH_PARENT);
		pops.setHeight(LayoutParams.WRAP_CONTENT);

		// A background drawable lets the popup react to outside touches and dismiss itself.
		pops.setBackgroundDrawable(new BitmapDrawable());
		pops.setFocusable(true);
		pops.setOutsideTouchable(true);
		pops.setContentView(view);
		bt_back.setOnClickListener(this);
		ll_mlhbtoast = (LinearLayout) findViewById(R.id.ll_mlhbtoast);

		RelativeLayout parent = (RelativeLayout) view.findViewById(R.id.parent);
		LinearLayout ll_wxpyq = (LinearLayout) view.findViewById(R.id.ll_wxpyq);
		LinearLayout ll_wxhy = (LinearLayout) view.findViewById(R.id.ll_wxhy);
		LinearLayout ll_qq = (LinearLayout) view.findViewById(R.id.ll_qq);
		LinearLayout ll_xlwb = (LinearLayout) view.findViewById(R.id.ll_xlwb);
		Button bt4 = (Button) view.findViewById(R.id.item_popupwindows_cancel);
		// Tapping the dimmed area around the panel closes the sheet.
		parent.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				pops.dismiss();
				ll_popups.clearAnimation();
			}
		});
		// Each share option goes through setShareUrl, which makes sure SHAREURL is loaded before
		// it posts the matching share code.
		ll_wxpyq.setOnClickListener(new OnClickListener() {
			@TargetApi(Build.VERSION_CODES.M)
			@Override
			public void onClick(View v) {
				setShareUrl(SHARETOWXPYQ);
			}
		});
		ll_wxhy.setOnClickListener(new OnClickListener() {
			@TargetApi(Build.VERSION_CODES.M)
			@Override
			public void onClick(View v) {
				setShareUrl(SHARETOWXHY);

			}
		});
		ll_qq.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				setShareUrl(SHARETOQQ);

			}
		});
		ll_xlwb.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setShareUrl(SHARETOWB);

			}
		});
		bt4.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				pops.dismiss();
				ll_popups.clearAnimation();
			}
		});

		mShareManager = WechatShareManager.getInstance(this); // //// 微信分享管理类
		// The static appId is read from BaiYueApp only while it is still null.
		if (appId == null) {
			appId = BaiYueApp.mAppid;
		}
		// Without an appId, qqShare stays null and doShareToQQ then does nothing.
		if (appId != null && qqShare == null) {
			mTencent = Tencent.createInstance(appId, this);
			qqShare = new QQShare(this, mTencent.getQQToken());
		}
		// ** 新浪分享 **//
		mShareType = getIntent().getIntExtra(KEY_SHARE_TYPE, SHARE_CLIENT);
		// 创建微博分享接口实例
		mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(this,
				"YOUR_WEIBO_APP_KEY");
		// 注册第三方应用到微博客户端中
		mWeiboShareAPI.registerApp();
		// 当 Activity 被重新初始化时（该 Activity 处于后台时，可能会由于内存不足被杀掉了），
		// 需要调用 {@link IWeiboShareAPI#handleWeiboResponse} 来接收微博客户端返回的数据。
		if (savedInstanceState != null) {
			mWeiboShareAPI.handleWeiboResponse(getIntent(), this);
		}
	}

	/**
	 * Lazily loads BaiYueApp.SHAREURL on a worker thread and then posts the given share code to
	 * handler; if the URL is already loaded, it posts at once. The code is posted even if the
	 * fetch returns an empty value.
	 */
	private void setShareUrl(final int sharetype) { // //设置分享链接
		if (StringUtil.isEmpty(BaiYueApp.SHAREURL)) {
			Thread t = new Thread(new Runnable() {
				@Override
				public void run() {
					BaiYueApp.SHAREURL = NetUtil.getShareUrl();
					handler.sendEmptyMessage(sharetype);
				}
			});
			t.start();
		} else {
			handler.sendEmptyMessage(sharetype);
		}
	}

	// 在这里来亲自处理Response
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 765 hands the current intent to the Weibo SDK; 10103, with a Tencent
		// instance present, goes to Tencent.onActivityResultData so iUiListener receives the QQ
		// result. super runs in every case.
		if (requestCode == 765) {
			// 微博回调
			mWeiboShareAPI.handleWeiboResponse(getIntent(), this);
		} else if (requestCode == 10103
				&& mTencent != null) {
			// qq回调
			Tencent.onActivityResultData(requestCode, resultCode, data,
					iUiListener);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Result popup after a claim, shown only when at least one amount is nonzero, with each row
	 * hidden when its amount is zero. Example: coin 0, currency 0.5, gold 10 hides the
	 * ll_layoutgamedou row and shows "+0.5" and "+10". After getHbNoM, coin and currency are zero,
	 * so only gold shows.
	 */
	private void setGetHBOk() { // //// 领取红包成功弹窗
		final PopupWindow pop = new PopupWindow(this);
		View view = getLayoutInflater().inflate(R.layout.dialog_gethbok, null);
		pop.setWidth(LayoutParams.MATCH_PARENT);
		pop.setHeight(LayoutParams.MATCH_PARENT);
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.setFocusable(true);
		pop.setOutsideTouchable(true);
		pop.setContentView(view);
		RelativeLayout parent = (RelativeLayout) view.findViewById(R.id.parent);
		parent.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {

				pop.dismiss();
			}
		});
		// With all three amounts zero the popup is built but never shown.
		if (coin != 0 || currency != 0 || gold != 0) {
			LinearLayout ll_layoutmen = (LinearLayout) view
					.findViewById(R.id.ll_layoutmen);
			LinearLayout ll_layoutgamedou = (LinearLayout) view
					.findViewById(R.id.ll_layoutgamedou);
			LinearLayout ll_layoutgold = (LinearLayout) view
					.findViewById(R.id.ll_layoutgold);

			TextView tv_mennumber = (TextView) view
					.findViewById(R.id.tv_mennumber);
			TextView tv_gamedounumber = (TextView) view
					.findViewById(R.id.tv_gamedounumber);
			TextView tv_goldnumber = (TextView) view
					.findViewById(R.id.tv_goldnumber);
			if (coin == 0) {
				ll_layoutgamedou.setVisibility(View.GONE);
			} else {
				tv_gamedounumber.setText("+" + coin);
			}
			if (currency == 0) {
				ll_layoutmen.setVisibility(View.GONE);
			} else {
				// currency is a double, so whole values print with a decimal, for example "+1.0".
				tv_mennumber.setText("+" + currency);
			}
			if (gold == 0) {
				ll_layoutgold.setVisibility(View.GONE);
			} else {
				tv_goldnumber.setText("+" + gold);
			}
			LinearLayout ll_buttonlayout = (LinearLayout) view
					.findViewById(R.id.ll_buttonlayout);
			ll_buttonlayout.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					pop.dismiss();
				}
			});

			pop.showAtLocation(parentView, Gravity.CENTER, 0, 0);
		}
	}

	/**
	 * Popup for a packet with only gold: the claim area calls getAllHb and closes, while the close
	 * button and the backdrop close it without claiming.
	 */
	private void setOnebtD() { // 设置 只有一个选项的红包弹窗
		final PopupWindow pop = new PopupWindow(this);
		View view = getLayoutInflater().inflate(R.layout.dialog_hbonebt, null);
		pop.setWidth(LayoutParams.MATCH_PARENT);
		pop.setHeight(LayoutParams.MATCH_PARENT);
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.setFocusable(true);
		pop.setOutsideTouchable(true);
		pop.setContentView(view);
		RelativeLayout parent = (RelativeLayout) view.findViewById(R.id.parent);
		parent.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {

				pop.dismiss();
			}
		});
		LinearLayout ll_buttonlayout = (LinearLayout) view
				.findViewById(R.id.ll_buttonlayout);
		Button bt_close = (Button) view.findViewById(R.id.bt_close);
		TextView tv_goldnumber = (TextView) view
				.findViewById(R.id.tv_goldnumber);
		tv_goldnumber.setText("金币+" + gold);
		ll_buttonlayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				getAllHb();
				pop.dismiss();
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

	/**
	 * Three variants of dialog_hbtwobt. Both currency and coin nonzero hides ll_layoutnocu;
	 * currency zero hides ll_layouthascu; otherwise (currency nonzero, coin zero) hides
	 * ll_layouthascoin and ll_layoutnocu. makeHb routes here only when coin or currency is
	 * nonzero.
	 */
	private void setTwobtD() { // // 设置两个选项的弹窗
		// 如果有蛋 有金币；
		// 没有蛋 有金币；
		// 有 蛋 没有 金币
		if (currency != 0 && coin != 0) {
			final PopupWindow pop = new PopupWindow(this);
			View view = getLayoutInflater().inflate(R.layout.dialog_hbtwobt,
					null);
			pop.setWidth(LayoutParams.MATCH_PARENT);
			pop.setHeight(LayoutParams.MATCH_PARENT);
			pop.setBackgroundDrawable(new BitmapDrawable());
			pop.setFocusable(true);
			pop.setOutsideTouchable(true);
			pop.setContentView(view);
			RelativeLayout parent = (RelativeLayout) view
					.findViewById(R.id.parent);
			parent.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					pop.dismiss();
				}
			});
			LinearLayout ll_layoutnocu = (LinearLayout) view
					.findViewById(R.id.ll_layoutnocu);
			ll_layoutnocu.setVisibility(View.GONE);
			TextView tv_goldnumber = (TextView) view
					.findViewById(R.id.tv_goldnumber);
			TextView tv_cunumber = (TextView) view
					.findViewById(R.id.tv_cunumber);
			TextView tv_coinnumber = (TextView) view
					.findViewById(R.id.tv_coinnumber);
			Button bt_close = (Button) view.findViewById(R.id.bt_close);
			// String concatenation of the double, for example 0.3 gives "0.3".
			tv_cunumber.setText(currency + "");
			tv_coinnumber.setText("嘎么豆 +" + coin);
			tv_goldnumber.setText("金币 +" + gold);
			bt_close.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					pop.dismiss();
				}
			});
            Button bt_back = (Button) view.findViewById(R.id.bt_back);
            Button bt_toshare = (Button) view.findViewById(R.id.bt_toshare);
			// The back button claims gold only through getHbNoM, which skips the other rewards.
			bt_back.setText("只要金币");
            bt_back.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    pop.dismiss();
                    getHbNoM();

                }
            });
            // Sets the packet share texts, swaps this popup for the share sheet and marks
            // isShareHb, so a reported share success claims everything through getAllHb.
            bt_toshare.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
					shareTitle = "【嘎么】这才是“撩”的正确姿势";
					shareContext = "00后最爱的游戏社交方式，男女随机配对，游戏引导互撩，处CP请到这里。";
					pop.dismiss();
					ll_popups.startAnimation(AnimationUtils.loadAnimation(
							WealActivity.this, R.anim.activity_translate_in));
					pops.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
                    isShareHb = true;

                }
            });
			pop.showAtLocation(parentView, Gravity.CENTER, 0, 0);
		} else if (currency == 0) { // 没有蛋
			final PopupWindow pop = new PopupWindow(this);
			View view = getLayoutInflater().inflate(R.layout.dialog_hbtwobt,
					null);
			pop.setWidth(LayoutParams.MATCH_PARENT);
			pop.setHeight(LayoutParams.MATCH_PARENT);
			pop.setBackgroundDrawable(new BitmapDrawable());
			pop.setFocusable(true);
			pop.setOutsideTouchable(true);
			pop.setContentView(view);
			RelativeLayout parent = (RelativeLayout) view
					.findViewById(R.id.parent);
			parent.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					pop.dismiss();
				}
			});

			LinearLayout ll_layouthascu = (LinearLayout) view
					.findViewById(R.id.ll_layouthascu);
			ll_layouthascu.setVisibility(View.GONE);
			LinearLayout ll_shareinfo = (LinearLayout) view
					.findViewById(R.id.ll_shareinfo);
			TextView tv_goldnumber = (TextView) view
					.findViewById(R.id.tv_goldnumber);
			TextView tv_cunumber = (TextView) view
					.findViewById(R.id.tv_cunumber);
			TextView tv_coinnumber = (TextView) view
					.findViewById(R.id.tv_coinnumber);
			Button bt_close = (Button) view.findViewById(R.id.bt_close);
			tv_cunumber.setText(currency + "");
			tv_coinnumber.setText("嘎么豆" + "+" + coin);
			tv_goldnumber.setText("金币" + "+" + gold);
			bt_close.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					pop.dismiss();
				}
			});
			Button bt_back = (Button) view.findViewById(R.id.bt_back);
			Button bt_toshare = (Button) view.findViewById(R.id.bt_toshare);
			// The "gold only" choice is offered only when coin is at least 2. Example: coin 1
			// hides ll_shareinfo and makes bt_back call getAllHb, keeping the layout's own label.
			if (coin >= 2) {
				bt_back.setText("只要金币");
				bt_back.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						pop.dismiss();
						getHbNoM();

					}
				});
			} else {
                ll_shareinfo.setVisibility(View.GONE);
				bt_back.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						pop.dismiss();
						getAllHb();

					}
				});
			}

			// Same share path as in the first branch: packet texts, share sheet, isShareHb set to
			// true.
			bt_toshare.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					pop.dismiss();
					shareTitle = "【嘎么】这才是“撩”的正确姿势";
					shareContext = "00后最爱的游戏社交方式，男女随机配对，游戏引导互撩，处CP请到这里。";
					ll_popups.startAnimation(AnimationUtils.loadAnimation(
							WealActivity.this, R.anim.activity_translate_in));
					pops.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
                    isShareHb = true;

                }
			});
			pop.showAtLocation(parentView, Gravity.CENTER, 0, 0);
		} else {
			final PopupWindow pop = new PopupWindow(this);
			View view = getLayoutInflater().inflate(R.layout.dialog_hbtwobt,
					null);
			pop.setWidth(LayoutParams.MATCH_PARENT);
			pop.setHeight(LayoutParams.MATCH_PARENT);
			pop.setBackgroundDrawable(new BitmapDrawable());
			pop.setFocusable(true);
			pop.setOutsideTouchable(true);
			pop.setContentView(view);

			RelativeLayout parent = (RelativeLayout) view
					.findViewById(R.id.parent);
			parent.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					pop.dismiss();
				}
			});
			LinearLayout ll_layouthascoin = (LinearLayout) view
					.findViewById(R.id.ll_layouthascoin);
			ll_layouthascoin.setVisibility(View.GONE);

			LinearLayout ll_layoutnocu = (LinearLayout) view
					.findViewById(R.id.ll_layoutnocu);
			ll_layoutnocu.setVisibility(View.GONE);
			LinearLayout ll_shareinfo = (LinearLayout) view
					.findViewById(R.id.ll_shareinfo);
			TextView tv_goldnumber = (TextView) view
					.findViewById(R.id.tv_goldnumber);
			TextView tv_cunumber = (TextView) view
					.findViewById(R.id.tv_cunumber);
			TextView tv_coinnumber = (TextView) view
					.findViewById(R.id.tv_coinnumber);
			Button bt_close = (Button) view.findViewById(R.id.bt_close);
			tv_cunumber.setText(currency + "");
			tv_coinnumber.setText("嘎么豆" + "+" + coin);
			tv_goldnumber.setText("金币" + "+" + gold);
			bt_close.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					pop.dismiss();
				}
			});
			Button bt_back = (Button) view.findViewById(R.id.bt_back);
			Button bt_toshare = (Button) view.findViewById(R.id.bt_toshare);
			// Same rule as the coin branch, with 0.1 as the limit. Example: currency 0.05 hides
			// ll_shareinfo and bt_back claims everything.
			if (currency >= 0.1) {
				bt_back.setText("只要金币");
				bt_back.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						pop.dismiss();
						getHbNoM();
					}
				});
			} else {
                ll_shareinfo.setVisibility(View.GONE);
				bt_back.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						pop.dismiss();
						getAllHb();

					}
				});
			}

			bt_toshare.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					pop.dismiss();
					shareTitle = "【嘎么】这才是“撩”的正确姿势";
					shareContext = "00后最爱的游戏社交方式，男女随机配对，游戏引导互撩，处CP请到这里。";
					ll_popups.startAnimation(AnimationUtils.loadAnimation(
							WealActivity.this, R.anim.activity_translate_in));
					pops.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
                    isShareHb = true;

                }
			});
			pop.showAtLocation(parentView, Gravity.CENTER, 0, 0);
		}

	}

	/**
	 * Creates a packet of type hbtype on a worker thread and caches its amounts. A null response
	 * posts nothing, so no popup appears. Example: coin 0, currency 0, gold 20 posts SETONEBTD;
	 * any nonzero coin or currency posts SETTWOBTD.
	 */
	private void makeHb() {
		// Thread 制造红包
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				UserHbBean userHbBean = NetUtil.makeUserReward(hbtype);
				if (userHbBean != null) {
					coin = userHbBean.getCoin();
					currency = userHbBean.getCurrency();
					gold = userHbBean.getGold();
					if (coin == 0 && currency == 0) {
						handler.sendEmptyMessage(SETONEBTD);
					} else {
						handler.sendEmptyMessage(SETTWOBTD);
					}

				}
			}
		});
		t.start();
	}

	/**
	 * Claims every part of the current packet by passing "1","1" with hbtype. The call's result is
	 * not checked: GETHBOK is always posted, and the popup shows the amounts cached by makeHb.
	 */
	private void getAllHb() { // // 获取所有的蛋和金币
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				NetUtil.getUserReward("1", "1",hbtype);
				handler.sendEmptyMessage(GETHBOK);
			}
		});
		t.start();
	}

	/**
	 * Claims with "0","0", then zeroes coin and currency before GETHBOK so the result popup lists
	 * only gold.
	 */
	private void getHbNoM() { // //// 0 0 不获取蛋；
		Thread t = new Thread(new Runnable() {

			@Override
			public void run() {
				NetUtil.getUserReward("0", "0",hbtype);
				coin = 0;
				currency = 0;
				handler.sendEmptyMessage(GETHBOK);
			}
		});
		t.start();
	}

	/**
	 * Removes queued messages and pending ticks so none run after destruction; worker threads that
	 * post later are stopped by the isFinishing check in handler.
	 */
	@Override
	protected void onDestroy() {
		handler.removeCallbacksAndMessages(null);
		handler_timeCurrent.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	/**
	 * Does nothing when task_id is empty, for example after the dialog's first button cleared it.
	 * The toast appears only when the server call returns true.
	 */
	private void getTaskAwardDouble() { // ///获取 双倍红包
		if (!StringUtil.isEmpty(task_id)) {
			Thread t = new Thread(new Runnable() {
				@Override
				public void run() {
					if (NetUtil.getTaskAwardDouble(BaiYueApp.userInfo
							.getUser_id(), task_id)) {
						handler.sendEmptyMessage(SHAREDOUBLEOK);
					}
				}
			});
			t.start();
		}
	}

	/**
	 * Claim dialog for a finished task. The first listener clears task_id, so a later share
	 * success cannot request the doubled award. The second clears isShareHb, sets the task share
	 * texts and opens the share sheet, so a reported success calls getTaskAwardDouble.
	 */
	private void setDialog(String task_con) { // // 设置 领取双倍红包的弹窗
		TaskDialog.Builder builder = new TaskDialog.Builder(this,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						task_id = "";
						dialog.dismiss();
					}
				}, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						isShareHb = false;
						shareTitle = "【嘎么】00后专属游戏社交APP";
						shareContext = "男女配对，游戏引导式互撩，认识更多朋友。妈妈再也不用担心我处CP了。";
						ll_popups.startAnimation(AnimationUtils.loadAnimation(
								WealActivity.this, R.anim.activity_translate_in));
						pops.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);

						dialog.dismiss();
					}
				}, "分享可以得到双倍奖励哦！", "直接领取", "分享翻倍", "成功领取" + task_con,
				getResources().getColor(R.color.white));
		builder.create().show();
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_back:
			finish();
			break;
		}
	}

	/**
	 * Rebuilds list on a worker thread. Row 0 is made from the reward summary: status "3", the
	 * award count, charm value and maximum, and the remaining cash stored through
	 * setTask_award_type. The server's tasks are appended after it. A null summary returns without
	 * posting, leaving the list unchanged.
	 */
	private void refWealInfo() { // //// 请求福利数据
		Thread t = new Thread(new Runnable() {
			public void run() {
				TasksBean tasksBean = new TasksBean();
				// When no count is running, reward_left is reloaded from the server; otherwise the
				// cached target is reused so the running count is not restarted. Example:
				// time_Current 5 with reward_left 30 shows "30" without changing the target.
				if (time_Current == 0) {
					UserRewardInfo userRewardInfo = NetUtil
							.getUserRewardHongBaoInfo();
					if (userRewardInfo == null) {
						return;
					}
					reward_left = userRewardInfo.getReward_left();
					tasksBean.setTask_award_type(NetUtil.getCashInfo(
							BaiYueApp.userInfo.getUser_id()).getLeft_cash()// ////
																			// 余额剩余
					);
					tasksBean.setTask_st("3");
					tasksBean.setAward_num(""
							+ userRewardInfo.getReward_left());
					tasksBean.setCurr_num(userRewardInfo.getCharm_value() + "");
					tasksBean.setFinish_num(userRewardInfo.getCharm_max() + "");
				} else {
					UserRewardInfo userRewardInfo = NetUtil
							.getUserRewardHongBaoInfo();
					if (userRewardInfo == null) {
						return;
					}
					tasksBean.setTask_award_type(NetUtil.getCashInfo(
							BaiYueApp.userInfo.getUser_id()).getLeft_cash());
					tasksBean.setTask_st("3");
					tasksBean.setAward_num("" + reward_left);
					tasksBean.setCurr_num(userRewardInfo.getCharm_value() + "");
					tasksBean.setFinish_num(userRewardInfo.getCharm_max() + "");
				}
				list = new ArrayList<TasksBean>();
				list.add(tasksBean);
				list.addAll(NetUtil.getUserTasks(BaiYueApp.userInfo.getUser_id()));
				handler.sendEmptyMessage(TASKSINFOOK);
			}
		});
		t.start();

	}

	/**
	 * Runs whenever the screen returns, including after leaving for a share app.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// Consumes the global isShareOk flag, clearing it before acting so each time it is set
		// leads to at most one reward request.
		if (BaiYueApp.isShareOk) {
			BaiYueApp.isShareOk = false;
			if (isShareHb) {
				getAllHb();
			}else {
				getTaskAwardDouble();
			}
		}
		if (ll_mlhbtoast.isShown()) {
			ll_mlhbtoast.setVisibility(View.GONE);
		}
		// Reloads the list each time the screen comes back to the foreground.
		refWealInfo();
	}

	/**
	 * Receiver for QQ share results, with codes from the CALLBACK_CODE constants.
	 */
	public interface QQShareResponse {
		/**
		 * int code 0==successful,1==cancel,2==error,3==unknown
		 * 
		 */
		public void respCode(int code);
	}

	/**
	 * Stores the new intent so later getIntent calls see it, then passes it to BaiYueApp.api with
	 * this as the WeChat handler, and to the Weibo SDK.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		BaiYueApp.api.handleIntent(intent, this);
		// 从当前应用唤起微博并进行分享后，返回到当前应用时，需要在此处调用该函数
		// 来接收微博客户端返回的数据；执行成功，返回 true，并调用
		// {@link IWeiboHandler.Response#onResponse}；失败返回 false，不调用上述回调
		mWeiboShareAPI.handleWeiboResponse(intent, this);
	}

	/**
	 * WeChat requests are ignored.
	 */
	@Override
	public void onReq(BaseReq baseReq) {

	}

	/**
	 * Builds a SendAuth.Resp from the current intent's extras; no reward logic runs on this path.
	 */
	@Override
	public void onResp(BaseResp baseResp) {
		Bundle bundle = getIntent().getExtras();
		new SendAuth.Resp(bundle);
	}

	/**
	 * Starts the QQ share from a new thread, and only when qqShare was created in onCreate.
	 */
	private void doShareToQQ(final Activity activity, final Bundle params,
			final IUiListener iUiListener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (qqShare != null) {
					qqShare.shareToQQ(activity, params, iUiListener);
				}
			}
		}).start();
	}

	/**
	 * Weibo share result: only errCode 0 grants a reward, chosen by isShareHb; all other codes are
	 * ignored.
	 */
	@Override
	public void onResponse(BaseResponse baseResp) {
		if(baseResp!=null){
			switch (baseResp.errCode) {
			case 0:
				// //// 分享成功
				if (isShareHb) {
					getAllHb();
				}else {
					getTaskAwardDouble();
				}
				break;
			}
		}
	}
	// ///** 新浪分享 **/////////
	private void sendWBMessage() {
		// In client mode, the multi-part message is sent when the installed Weibo app reports API
		// level 10351 or higher, a single message when it is lower, and a toast appears when the
		// app has no share API. All-in-one mode always sends the multi-part message.
		if (mShareType == SHARE_CLIENT) {
			if (mWeiboShareAPI.isWeiboAppSupportAPI()) {
				int supportApi = mWeiboShareAPI.getWeiboAppSupportAPI();
				if (supportApi >= 10351 /* ApiUtils.BUILD_INT_VER_2_2 */) {
					sendMultiMessage();
				} else {
					sendSingleMessage();
				}
			} else {
				Toast.makeText(this, R.string.weibosdk_demo_not_support_api_hint,
						Toast.LENGTH_SHORT).show();
			}
		} else if (mShareType == SHARE_ALL_IN_ONE) {
			sendMultiMessage();
		}
	}
	/**
	 * 第三方应用发送请求消息到微博，唤起微博分享界面。
	 * 
	 * @see {@link #sendMultiMessage} 或者 {@link #sendSingleMessage}
	 */
	private void sendMultiMessage() {
		// 1. 组装文本、图片和网页消息
		WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
		// Combines the fixed text, the app icon and a webpage card built from shareTitle and
		// shareContext.
		weiboMessage.textObject = getTextObj();
		weiboMessage.imageObject = getImageObj();
		weiboMessage.mediaObject = getWebpageObj();
		// 2. 初始化从第三方到微博的消息请求
		SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
		// 用transaction唯一标示一个请求
		request.transaction = String.valueOf(System.currentTimeMillis());
		request.multiMessage = weiboMessage;
		if (mShareType == SHARE_CLIENT) {
			// 3. 发送请求消息到微博，唤起微博分享界面
			mWeiboShareAPI.sendRequest(this, request);
		} else if (mShareType == SHARE_ALL_IN_ONE) {
			// All-in-one mode sends the request with an auth config and any stored access token,
			// using "" when none is stored.
			AuthInfo authInfo = new AuthInfo(this, "YOUR_WEIBO_APP_KEY",
					"https://api.weibo.com/oauth2/default.html",
					"email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
			Oauth2AccessToken accessToken = AccessTokenKeeper
					.readAccessToken(getApplicationContext());
			String token = "";
			if (accessToken != null) {
				token = accessToken.getToken();
			}
			mWeiboShareAPI.sendRequest(this, request, authInfo, token,
					new WeiboAuthListener() {
						@Override
						public void onWeiboException(WeiboException exception) {
						}
						@Override
						public void onComplete(Bundle bundle) {
							// A fresh token from authorization is saved through AccessTokenKeeper,
							// so the next all-in-one share can reuse it.
							Oauth2AccessToken newToken = Oauth2AccessToken
									.parseAccessToken(bundle);
							AccessTokenKeeper.writeAccessToken(
									getApplicationContext(), newToken);
							Toast.makeText(
									getApplicationContext(),
									"onAuthorizeComplete token = "
											+ newToken.getToken(), Toast.LENGTH_SHORT)
									.show();
						    Log.e("onAuthorizeComplete","onAuthorizeComplete");
						}
						@Override
						public void onCancel() {
						}
					});
		}
	}
	/**
	 * 第三方应用发送单条消息到微博，唤起微博分享界面。
	 * 
	 * @see {@link #sendMultiMessage} 或者 {@link #sendSingleMessage}
	 */
	private void sendSingleMessage() {
		// 1. 初始化微博的分享消息
		WeiboMessage weiboMessage = new WeiboMessage();
		weiboMessage.mediaObject = getTextObj();
		weiboMessage.mediaObject = getImageObj();
		weiboMessage.mediaObject = getWebpageObj();
		// 2. 初始化从第三方到微博的消息请求
		SendMessageToWeiboRequest request = new SendMessageToWeiboRequest();
		// 用transaction唯一标示一个请求
		request.transaction = String.valueOf(System.currentTimeMillis());
		// The single-message request carries only this one WeiboMessage.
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
		// The text is fixed and does not follow shareTitle or shareContext.
		TextObject textObject = new TextObject();
		textObject.text = "【嘎么】一个玩游戏，真能交到朋友的地方";
		return textObject;
	}
	/**
	 * 创建图片消息对象。
	 * 
	 * @return 图片消息对象。
	 */
	private ImageObject getImageObj() {
		ImageObject imageObject = new ImageObject();
		// The icon is decoded again on every call; no bitmap is cached.
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.icon);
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
		// Each webpage object gets a new GUID.
		mediaObject.identify = Utility.generateGUID();
		// Title and description come from the static share texts, which are set when a dialog
		// opens the share sheet.
		mediaObject.title = shareTitle;
		mediaObject.description = shareContext;
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.icon);
		// 设置缩略图
		mediaObject.setThumbImage(bitmap);
		mediaObject.actionUrl = "http://share.example";
		return mediaObject;
	}
}
