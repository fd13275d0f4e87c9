/*
 * Sells in-app game currency through the Ipaynow payment plugin. onResume fetches the user's
 * balances and the list of purchasable coin values on a worker thread and posts them to handler,
 * which fills two TextViews and builds the grid adapter. The adapter is handed the same handler
 * and sends SETPOPWINDOW with the chosen currency and cvid, which opens a bottom popup of payment
 * channels. Picking a channel runs payForGameDou, which fills mPreSign, signs the pre-sign string
 * in GetMessage, and passes the signed string to the plugin, whose outcome comes back through
 * onIpaynowTransResult.
 */
package com.rennoren.activity.pomelo_game;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ipaynow.plugin.api.IpaynowPlugin;
import com.ipaynow.plugin.manager.route.dto.ResponseParams;
import com.ipaynow.plugin.manager.route.impl.ReceivePayResult;
import com.ipaynow.plugin.utils.PreSignMessageUtil;
import com.ipaynow.plugin.view.IpaynowLoading;
import com.rennoren.activity.pomelo_game.adapter.PayGridViewAdapter;
import com.rennoren.activity.pomelo_game.bean.CoinValueBean;
import com.rennoren.activity.pomelo_game.bean.UserAllInfo;
import com.rennoren.activity.pomelo_game.util.NetUtil;
import com.rennoren.activity.pomelo_game.util.StringUtil;
import com.rennoren.activity.pomelo_game.view.MyLoading;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

//充值游戏豆界面
public class PayGameDouActivity extends Activity implements OnClickListener, ReceivePayResult {

	/**
	 * Inflated from a separate layout rather than being the content view; it only serves as the
	 * anchor view passed to showAtLocation.
	 */
	private View parentView;
	private PopupWindow pop = null;
	private LinearLayout ll_popup;

	private PayGridViewAdapter adapter;
	private GridView payGridView;

	/**
	 * Balance strings written by the onResume worker thread and read on the main thread when
	 * GETNEWGAMEDOU arrives.
	 */
	private String gamedou,gamegold;

	private Button bt_back;
	private TextView tv_gamedou,tv_gamegold;

	/**
	 * Set from a SETPOPWINDOW message and read later by GetMessage when signing, so it holds the
	 * value from the most recent popup request.
	 */
	private String cvid;

	private List<CoinValueBean> list;
	private final static int GETNEWGAMEDOU = 1;
	private final static int SETCOINLIST = 2;
	public final static int GOTOPAY = 3;
	public final static int SETPOPWINDOW = 4;
	private PreSignMessageUtil mPreSign = new PreSignMessageUtil();
	private IpaynowPlugin mIpaynowplugin;
	private IpaynowLoading mLoadingDialog;
	/**
	 * Amount of the selected grid item, taken from SETPOPWINDOW; used both as mhtOrderAmt and in
	 * the signature request.
	 */
	private String currency;
	/**
	 * Built in payForGameDou and read by GetMessage.doInBackground, which signs with whatever
	 * value it holds at that moment.
	 */
	private String order_no;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		parentView = getLayoutInflater().inflate(R.layout.activity_talk, null);
		setContentView(R.layout.activity_paygamedou);
		// The plugin instance must exist before mLoadingDialog is built from its default loading
		// view below.
		mIpaynowplugin = IpaynowPlugin.getInstance().init(this);

		bt_back = (Button) findViewById(R.id.bt_back);
		tv_gamedou = (TextView) findViewById(R.id.tv_gamedou);
		tv_gamegold = (TextView) findViewById(R.id.tv_gamegold);
		payGridView = (GridView) findViewById(R.id.myGrid);

		bt_back.setOnClickListener(this);

		pop = new PopupWindow(this);

		View view = getLayoutInflater().inflate(R.layout.item_popwindowpayfor, null);

		ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);

		pop.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		pop.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// A background drawable together with setOutsideTouchable lets touches outside the popup
		// dismiss it; focusable lets the popup take key events such as back.
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.setFocusable(true);
		pop.setOutsideTouchable(true);
		pop.setContentView(view);

		mLoadingDialog = new MyLoading(mIpaynowplugin.getDefaultLoading());
		RelativeLayout parent = (RelativeLayout) view.findViewById(R.id.parent);
		LinearLayout item_wxpay = (LinearLayout) view.findViewById(R.id.item_wxpay);
		LinearLayout item_zfbpay = (LinearLayout) view.findViewById(R.id.item_zfbpay);
		LinearLayout item_qqpay = (LinearLayout) view.findViewById(R.id.item_qqpay);
		// The QQ channel row is hidden, so its listener below only runs if this visibility is
		// changed.
		item_qqpay.setVisibility(View.GONE);
		Button bt_cancel = (Button) view.findViewById(R.id.item_popupwindows_cancel);

		parent.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				pop.dismiss();
				ll_popup.clearAnimation();
			}
		});
		item_wxpay.setOnClickListener(new OnClickListener() {
			// 微信支付
			@TargetApi(Build.VERSION_CODES.M)
			@Override
			public void onClick(View v) {
				// Each channel row starts the payment first and then closes the popup; the channel
				// code goes straight into mPreSign.payChannelType.
				payForGameDou("13");
				pop.dismiss();
				ll_popup.clearAnimation();
			}
		});
		item_zfbpay.setOnClickListener(new OnClickListener() {
			// 支付宝支付
			@TargetApi(Build.VERSION_CODES.M)
			@Override
			public void onClick(View v) {
				payForGameDou("12");
				pop.dismiss();
				ll_popup.clearAnimation();
			}
		});
		item_qqpay.setOnClickListener(new OnClickListener() {
			// QQ支付
			@Override
			public void onClick(View v) {
				payForGameDou("25");
				pop.dismiss();
				ll_popup.clearAnimation();
			}
		});
		bt_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				pop.dismiss();
				ll_popup.clearAnimation();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.bt_back:
				finish();
				break;
		}

	}

	/**
	 * Runs on the main thread and applies background results to the views. SETPOPWINDOW comes from
	 * PayGridViewAdapter, which receives this handler, and its Bundle must carry "currency" and
	 * "cvid" strings.
	 */
	Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what){
				case GETNEWGAMEDOU:
					tv_gamedou.setText(gamedou);
					tv_gamegold.setText(gamegold);
					break;
				case SETCOINLIST:
					// A new adapter is built on every SETCOINLIST, so each resume replaces the
					// grid contents.
					adapter = new PayGridViewAdapter(PayGameDouActivity.this,list,handler,PayGameDouActivity.this);
					payGridView.setAdapter(adapter);
					break;
				case SETPOPWINDOW:
					 currency = msg.getData().getString("currency");
					 cvid = msg.getData().getString("cvid");
					// The content row slides in while the popup is shown at the bottom of the
					// screen; each dismiss path clears this animation.
					ll_popup.startAnimation(AnimationUtils.loadAnimation(PayGameDouActivity.this, R.anim.activity_translate_in));
					pop.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
					break;

			}
		}
	};
	@Override
	protected void onResume() {
		// Refetches on every resume, so balances and prices are reloaded after returning to this
		// screen. Fields are assigned here and read by the handler only after the message is
		// posted.
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				UserAllInfo userAllInfo = NetUtil.getUserInfo(BaiYueApp.userInfo.getUser_id(), BaiYueApp.userInfo.getUser_id());
				gamedou = userAllInfo.getCoin();
				gamegold = userAllInfo.getGold();
				// An empty coin value skips the update, leaving the previous text on screen.
				if (!StringUtil.isEmpty(gamedou)){
					handler.sendEmptyMessage(GETNEWGAMEDOU);
				}
				list = NetUtil.getCoinValueList(BaiYueApp.userInfo.getUser_id());
				// An empty list sends nothing, so the grid keeps whatever adapter it already had.
				if (list.size() != 0){
					handler.sendEmptyMessage(SETCOINLIST);
				}
			}
		});
		t.start();
		super.onResume();
	}

	@Override
	public void onIpaynowTransResult(ResponseParams responseParams) {
		String respCode = responseParams.respCode;
		String errorCode = responseParams.errorCode;
		String respMsg = responseParams.respMsg;
		// Only the response code drives the message: "00" shows success, "02" shows cancelled, and
		// anything else shows failure.
		if(respCode.equals("00")){
			Toast.makeText(this, "订单支付成功", Toast.LENGTH_LONG).show();
		}else if(respCode.equals("02")){
			Toast.makeText(this, "订单支付取消", Toast.LENGTH_LONG).show();
		}else{
			Toast.makeText(this, "订单支付失败", Toast.LENGTH_LONG).show();
		}
	}

	@Override
	protected void onDestroy() {
		// Drops messages already queued so they are not applied to the views of a destroyed
		// activity.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
	/**
	 * 开始支付流程
	 */
	private void payForGameDou(String payChannelType) {
		// Without an active connection a toast is shown and no order is created.
		if (checkNetInfo()) {
			showProgressDialog();
			String time = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA)
					.format(new Date());
			// The order number is "1000", the user id, "1", then epoch milliseconds; user id 42 at
			// millisecond 1234 gives "10004211234".
			order_no = "1000"+BaiYueApp.userInfo.getUser_id() + "1" + System.currentTimeMillis();
			//参数：订单号，订单时间
			creatPayMessage(order_no, time, payChannelType,currency);//payChannelType，12支付宝支付，13微信支付
			//在这里发起串的拼接的请求
			GetMessage gm = new GetMessage();
			gm.execute(mPreSign.generatePreSignMessage());
		}
	}

	/**
	 * Signs the pre-sign string off the main thread, then starts the plugin payment on the main
	 * thread.
	 */
	public class GetMessage extends AsyncTask<String, Integer, String> {
		// 可变长的输入参数，与AsyncTask.exucute()对应
		@Override
		protected String doInBackground(String... params) {
			String msg = params[0];
			String md5String = null;
			try {
				// The signature comes from NetUtil.makeIpaySign using order_no, cvid and currency
				// as they stand when this runs; the result is appended as mhtSignature with sign
				// type MD5.
				md5String = NetUtil.makeIpaySign(BaiYueApp.userInfo.getUser_id(),msg,order_no,cvid,"gamedou",currency);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			//对MD5值进行拼接。
			String needcheckmsg = "mhtSignature=" + md5String
					+ "&mhtSignType=MD5";
			return msg + "&" + needcheckmsg;
		}

		// doInBackground的返回值(requestMessage)用来作为onPostExecute()的输入参数
		@Override
		protected void onPostExecute(String requestMessage) {
			// The dialog shown by showProgressDialog is closed before the same object is given to
			// the plugin as its custom loading view.
			mLoadingDialog.dismiss();
			String s = requestMessage;
			// The reserved value is replaced by its URL-encoded form inside the signed string; for
			// the value "dou" the encoded text is identical, so the string is unchanged.
			if(!TextUtils.isEmpty(mPreSign.mhtReserved) && s.contains(mPreSign.mhtReserved)){
				s = requestMessage.replace(mPreSign.mhtReserved,
						URLEncoder.encode(mPreSign.mhtReserved));
			}
			// Results return to onIpaynowTransResult because this activity is registered as the
			// receiver.
			mIpaynowplugin.setCustomLoading(mLoadingDialog)
					.setCallResultReceiver(PayGameDouActivity.this)
					.pay(s);
		}
	}

	/**
	 * Only writes mPreSign fields and sends nothing; mhtOrderAmt takes the currency string chosen
	 * in the grid.
	 */
	private void creatPayMessage(String mhtOrderNo, String mhtOrderStartTime,String payChannelType,String currency){
		mPreSign.appId = "YOUR_IPAYNOW_APP_ID";
		mPreSign.mhtOrderNo = mhtOrderNo;//订单号
		mPreSign.mhtOrderName = "嘎么豆";//订单名
		mPreSign.mhtOrderAmt = currency;//金额
		mPreSign.mhtOrderDetail = "用于购买游戏道具";//具体支付目的
		mPreSign.mhtOrderStartTime = mhtOrderStartTime;//订单开始时间
		mPreSign.notifyUrl = "http://pay.example:7168/chgNotify";//通知路径
		mPreSign.mhtOrderType = "01";//标识
		mPreSign.mhtCurrencyType = "156";
		mPreSign.mhtOrderTimeOut = "3600";
		mPreSign.mhtCharset = "UTF-8";
		mPreSign.payChannelType = payChannelType;//支付类型13是微信支付，12是支付宝支付
		//通过mhtReserved传递自定义的参数
		mPreSign.mhtReserved = "dou";
	}
	/**
	 * 检查网路连接状态
	 *
	 * @return boolean
	 */
	private boolean checkNetInfo() {
		// Returns true only when an active network is connected; otherwise it warns the user with
		// a toast.
		boolean netstate = false;
		ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		if (info != null && info.isConnected()) {
			netstate = true;
		}
		if (netstate == false) {
			Toast.makeText(this, "请检查网络连接状态", Toast.LENGTH_LONG).show();
		}
		return netstate;
	}
	private void showProgressDialog(){
		mLoadingDialog.setLoadingMsg("正在生成订单");
		mLoadingDialog.show();
	}

}
