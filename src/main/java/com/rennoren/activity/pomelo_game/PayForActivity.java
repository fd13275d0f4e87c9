/*
 * Starts a payment of the intent's currency amount through IpaynowPlugin and reports the result as
 * a toast. A click on a channel row runs payForGameDou, which checks connectivity, shows the
 * loading dialog, fills mPreSign with the order fields and hands the pre-sign string to
 * GetMessage. GetMessage signs that string on a background thread using the order_no, cvid and
 * currency fields. Back on the main thread it dismisses the dialog and calls pay, with this
 * activity as the receiver, so the outcome arrives in onIpaynowTransResult.
 */
package com.rennoren.activity.pomelo_game;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ipaynow.plugin.api.IpaynowPlugin;
import com.ipaynow.plugin.manager.route.dto.ResponseParams;
import com.ipaynow.plugin.manager.route.impl.ReceivePayResult;
import com.ipaynow.plugin.utils.PreSignMessageUtil;
import com.ipaynow.plugin.view.IpaynowLoading;
import com.rennoren.activity.pomelo_game.util.NetUtil;
import com.rennoren.activity.pomelo_game.util.StringUtil;
import com.rennoren.activity.pomelo_game.view.MyLoading;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class PayForActivity extends Activity implements OnClickListener,ReceivePayResult{
	private TextView tv_user_id;
	private TextView tv_user_name;
	private Button bt_back;
	private RelativeLayout ll_alpaylayout;
	private RelativeLayout ll_wxpaylayout;
	private TextView tv_currency;
	private IpaynowPlugin mIpaynowplugin;
	/**
	 * Filled by creatPayMessage and read again in onPostExecute for mhtReserved; each new order
	 * overwrites the fields creatPayMessage sets.
	 */
	private PreSignMessageUtil mPreSign = new PreSignMessageUtil();
	private IpaynowLoading mLoadingDialog;
	private String currency;
	private String cvid;
	private String order_no;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_payfor);
		mIpaynowplugin = IpaynowPlugin.getInstance().init(this);
		tv_user_id=(TextView)findViewById(R.id.tv_user_id);
		tv_user_name=(TextView)findViewById(R.id.tv_user_name);
		tv_currency=(TextView)findViewById(R.id.tv_currency);
		bt_back=(Button) findViewById(R.id.bt_back);
		ll_alpaylayout=(RelativeLayout) findViewById(R.id.ll_alpaylayout);
		ll_wxpaylayout=(RelativeLayout) findViewById(R.id.ll_wxpaylayout);
		ll_wxpaylayout.setOnClickListener(this);
		ll_alpaylayout.setOnClickListener(this);
		bt_back.setOnClickListener(this);
		currency=getIntent().getStringExtra("currency");
		cvid=getIntent().getStringExtra("cvid");
		tv_user_id.setText(BaiYueApp.userInfo.getUser_id());
		tv_user_name.setText(BaiYueApp.userInfo.getUser_name());
		if(!StringUtil.isEmpty(currency)){
			// The amount is shown divided by 100 with integer division, so "1000" shows ¥10元 and
			// "150" shows ¥1元; a non-numeric extra throws NumberFormatException here.
			int c=Integer.valueOf(currency)/100;
			tv_currency.setText("¥"+c+"元");
		}
		// This one loading object is shown by showProgressDialog, dismissed in onPostExecute and
		// passed to the plugin as its custom loading.
		mLoadingDialog = new MyLoading(mIpaynowplugin.getDefaultLoading());
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.bt_back:
				finish();
				break;
			case R.id.ll_alpaylayout:
				payForGameDou("12");
				break;
			case R.id.ll_wxpaylayout:
				payForGameDou("13");
				break;
			case R.id.ll_qqpaylayout:
				payForGameDou("25");
				break;
			default:
				break;
		}

	}

	@Override
	public void onIpaynowTransResult(ResponseParams result) {
		String respCode = result.respCode;
		String errorCode = result.errorCode;
		String errorMsg = result.respMsg;
		Log.e("errorCode", errorCode+errorMsg+"errorCode");
		// respCode "00" gets the success toast, "02" the cancel toast and any other code the
		// failure toast; errorCode and respMsg are only logged.
		if(respCode.equals("00")){
			Toast.makeText(this, "订单支付成功", Toast.LENGTH_LONG).show();
		}else if(respCode.equals("02")){
			Toast.makeText(this, "订单支付取消", Toast.LENGTH_LONG).show();
		}else{
			Toast.makeText(this, "订单支付失败", Toast.LENGTH_LONG).show();
		}
	}

	public class GetMessage extends AsyncTask<String, Integer,String>{

		@Override
		protected String doInBackground(String... params) {
			String msg = params[0];
			String md5String = null;
			try {
				// If signing throws, md5String stays null and the concatenation below writes
				// "null" as the signature.
				md5String=NetUtil.makeIpaySign(BaiYueApp.userInfo.getUser_id(), msg,order_no,cvid,"gamedou",currency);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			String needcheckmsg = "mhtSignature="+md5String+"&mhtSignType=MD5";
			// Example: pre-sign text "a=1" with signature "X" yields
			// "a=1&mhtSignature=X&mhtSignType=MD5".
			return msg+"&"+needcheckmsg;
		}
		@Override
		protected void onPostExecute(String requestMessage) {
			mLoadingDialog.dismiss();
			// mhtReserved is "dou" from creatPayMessage. Each occurrence of it in the request is
			// replaced by its URL-encoded form, which for "dou" is the same text.
			if(!TextUtils.isEmpty(mPreSign.mhtReserved)){
				if(requestMessage.contains(mPreSign.mhtReserved)){
					requestMessage = requestMessage.replace(mPreSign.mhtReserved, URLEncoder.encode(mPreSign.mhtReserved));
				}
			}
			mIpaynowplugin.setCustomLoading(mLoadingDialog)
					.setCallResultReceiver(PayForActivity.this).pay(requestMessage);
		}
	}

	private void payForGameDou(String payChannelType){
		if(checkNetInfo()){
			showProgressDialog();//显示 dialog。
			//商户订单时间记录
			String no = new SimpleDateFormat("yyyyMMddHHmmss",Locale.CHINA).format(new Date());
			// The order number is "1000", the user id, "1" and then the current epoch
			// milliseconds, so user "42" yields "1000421" followed by the milliseconds. It is kept
			// in a field because GetMessage reads it when signing.
			order_no="1000"+BaiYueApp.userInfo.getUser_id()+"1"+System.currentTimeMillis();
			//准备要签名的数据，并且给mpreSign对象属性赋值，该方法中的参数都是与支付相关的必要参数。
			creatPayMessage(order_no,no,payChannelType,currency);
			GetMessage gm = new GetMessage();
			// generatePreSignMessage runs after creatPayMessage so it sees this order's fields,
			// and its result becomes params[0] in doInBackground.
			gm.execute(mPreSign.generatePreSignMessage());  //调用签名核心方法 generatePreSignMessage
		}
	}

	/**
	 * 生成签名必要参数
	 */
	private void creatPayMessage(String mhtOrderNo,String mhtOrderStartTime,String payChannelType,String currency){
		mPreSign.appId = "YOUR_IPAYNOW_APP_ID";  //assign your APPID
		mPreSign.mhtOrderNo = mhtOrderNo;
		mPreSign.mhtOrderName = "嘎么豆";
		mPreSign.mhtOrderAmt = currency;
		mPreSign.mhtOrderDetail = "用于购买游戏道具";
		mPreSign.mhtOrderStartTime = mhtOrderStartTime;
		mPreSign.notifyUrl = "http://pay.example:7168/chgNotify";
		mPreSign.mhtOrderType = "01";
		mPreSign.mhtCurrencyType = "156";
		mPreSign.mhtOrderTimeOut = "3600";
		mPreSign.mhtCharset = "UTF-8";
		mPreSign.payChannelType = payChannelType;
		mPreSign.mhtReserved = "dou";//预留字段，

	}
	/**
	 * 检查网络情况
	 */
	private boolean checkNetInfo(){
		boolean netState = true;
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connectivityManager.getActiveNetworkInfo();
		// No active network, or one that is not connected, shows a toast and returns false, and
		// then payForGameDou does nothing more.
		if(info == null || !(info.isConnected())){
			Toast toast = Toast.makeText(this, "请检查网络连接状态", Toast.LENGTH_LONG);
			toast.show(); //提示用户
			netState = false;
		}
		return netState;
	}

	/**
	 * 显示加载框
	 */
	private void showProgressDialog(){
		mLoadingDialog.setLoadingMsg("正在生成订单");
		mLoadingDialog.show();
	}
}
