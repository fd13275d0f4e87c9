/*
 * Cash-out screen. Each onResume fetches the user's cash info on a worker thread, and handler
 * shows its left_cash on the main thread. The withdraw button parses the typed amount and opens
 * GetCashInfoAct only when the amount is positive and not above left_cash.
 */
package com.rennoren.activity.pomelo_game;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.rennoren.activity.pomelo_game.bean.CashInfoBean;
import com.rennoren.activity.pomelo_game.util.NetUtil;
import com.rennoren.activity.pomelo_game.util.StringUtil;

/**
 * Cash-out: shows the withdrawable cash and opens GetCashInfoAct with the whole yuan chosen
 * (int extra "cash").
 */
public class BeGetAct extends Activity implements View.OnClickListener {

	private static final int GETCASHINFO = 1;
	private CashInfoBean cashInfoBean;
	private TextView tv_leftcash;
	private EditText et_cash;

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GETCASHINFO:
				tv_leftcash.setText(cashInfoBean.getLeft_cash());
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_begetact);
		tv_leftcash = (TextView) findViewById(R.id.tv_leftcash);
		et_cash = (EditText) findViewById(R.id.et_cash);
		((Button) findViewById(R.id.bt_back)).setOnClickListener(this);
		((Button) findViewById(R.id.bt_getcash)).setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		// Runs on every resume, so the balance is fetched again when the user returns from
		// GetCashInfoAct.
		new Thread(new Runnable() {
			@Override
			public void run() {
				cashInfoBean = NetUtil.getCashInfo(BaiYueApp.userInfo.getUser_id());
				handler.sendEmptyMessage(GETCASHINFO);
			}
		}).start();
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_back:
			finish();
			break;
		case R.id.bt_getcash:
			String text = et_cash.getText().toString();
			// At most eight digits are accepted, so Integer.valueOf stays far below overflow.
			// "150" gives 150, while "123456789" or non-numeric text gives 0 and the empty-amount
			// toast.
			int cash = StringUtil.isNumeric(text) && text.length() < 9 ? Integer.valueOf(text) : 0;
			if (cash <= 0) {
				Toast.makeText(this, "请填写提现金额", Toast.LENGTH_SHORT).show();
			} else if (cashInfoBean == null || StringUtil.isEmpty(cashInfoBean.getLeft_cash())
					|| cash > Float.valueOf(cashInfoBean.getLeft_cash())) {
				Toast.makeText(this, "可提现金额不足", Toast.LENGTH_SHORT).show();
			} else {
				Intent intent = new Intent(this, GetCashInfoAct.class);
				intent.putExtra("cash", cash);
				startActivity(intent);
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
}
