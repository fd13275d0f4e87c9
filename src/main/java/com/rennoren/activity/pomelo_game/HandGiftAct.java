/*
 * Hub screen that shows the user's gift and cash totals and opens the related screens. Each
 * onResume starts two independent worker threads. One stores NetUtil.getCashInfo in cashInfoBean
 * and the other stores NetUtil.getCurrRewardTot in hbNumber; each then sends its own what code to
 * handler. handler was created on the main thread, reads the matching field and writes the text
 * views, so the two labels can update in either order. Clicks on the back button and on the rows
 * go through one switch, which either calls finish or starts the target screen.
 */
package com.rennoren.activity.pomelo_game;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rennoren.activity.pomelo_game.bean.CashInfoBean;
import com.rennoren.activity.pomelo_game.util.NetUtil;

public class HandGiftAct extends Activity implements View.OnClickListener {

	private RelativeLayout rl_getminfo, rl_help, rl_handicongift, rl_handiconhb;

	private TextView tv_handgoldgiftnumber, tv_handicongiftnumber,
			tv_handiconhbnumber, tv_mysavem;
	private Button bt_getmym;

	/**
	 * These what codes tell handler which of the two fetched fields is ready to be read.
	 */
	private static final int GETHANDGIFTINFO = 1;
	private static final int GETHANDHBINFO = 2;
	/**
	 * Written by the worker threads and read in handler only after the matching message arrives.
	 */
	private CashInfoBean cashInfoBean;
	private int hbNumber;

	private Button bt_back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_handgift);

		bt_back = (Button) findViewById(R.id.bt_back);
		tv_handgoldgiftnumber = (TextView) findViewById(R.id.tv_handgoldgiftnumber);
		tv_handicongiftnumber = (TextView) findViewById(R.id.tv_handicongiftnumber);
		tv_handiconhbnumber = (TextView) findViewById(R.id.tv_handiconhbnumber);
		tv_mysavem = (TextView) findViewById(R.id.tv_mysavem);
		bt_getmym = (Button) findViewById(R.id.bt_getmym);

		rl_getminfo = (RelativeLayout) findViewById(R.id.rl_getminfo);
		rl_help = (RelativeLayout) findViewById(R.id.rl_help);
		rl_handicongift = (RelativeLayout) findViewById(R.id.rl_handicongift);
		rl_handiconhb = (RelativeLayout) findViewById(R.id.rl_handiconhb);

		bt_back.setOnClickListener(this);
		bt_getmym.setOnClickListener(this);
		rl_getminfo.setOnClickListener(this);
		rl_help.setOnClickListener(this);
		rl_handicongift.setOnClickListener(this);
		rl_handiconhb.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_back:
			finish();
			break;
		case R.id.bt_getmym:
			toBeGet();
			break;
		case R.id.rl_handicongift:
			toCoinGiftAct();
			break;
		case R.id.rl_handiconhb:
			toCoinHbAct();
			break;
		case R.id.rl_getminfo:
			toGetList();
			break;
		case R.id.rl_help:
			toGetHelp();
			break;
		default:
			break;
		}
	}

	private void toGetList() {
		Intent intent = new Intent(this, GetInfoListAct.class);
		startActivity(intent);
	}

	private void toGetHelp() {
		Intent intent = new Intent(this, GetHelpAct.class);
		startActivity(intent);
	}

	private void toCoinGiftAct() {
		Intent intent = new Intent(this, CoinGiftAct.class);
		startActivity(intent);
	}

	private void toCoinHbAct() {
		Intent intent = new Intent(this, GetInfoHbListAct.class);
		startActivity(intent);
	}

	private void toBeGet() {
		Intent intent = new Intent(this, BeGetAct.class);
		startActivity(intent);
	}

	@Override
	protected void onResume() {
		// Runs on every resume, so the counts refresh after the user returns from any screen
		// opened here.
		setHandGift();
		setHbNumber();
		super.onResume();
	}

	private void setHandGift() {
		Thread t = new Thread(new Runnable() {

			@Override
			public void run() {
				cashInfoBean = NetUtil
						.getCashInfo(BaiYueApp.userInfo.getUser_id());
				// Sent only after the field has been assigned, so handler reads the new
				// cashInfoBean when it handles GETHANDGIFTINFO.
				handler.sendEmptyMessage(GETHANDGIFTINFO);
			}
		});
		t.start();
	}

	private void setHbNumber() {
		Thread t = new Thread(new Runnable() {

			@Override
			public void run() {
				hbNumber = NetUtil.getCurrRewardTot();
				handler.sendEmptyMessage(GETHANDHBINFO);
			}
		});
		t.start();
	}

	Handler handler = new Handler() {
		
		
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GETHANDGIFTINFO:
				// Each count is placed between a fixed label and a unit suffix; a gold gift count
				// of 3 gives the label, then 3, then the suffix.
				tv_handgoldgiftnumber.setText("收到金币礼物"
						+ cashInfoBean.getGold_gift_num() + "个");
				tv_handicongiftnumber.setText("收到嘎么豆礼物"
						+ cashInfoBean.getCoin_gift_num() + "个");
				tv_mysavem.setText(cashInfoBean.getLeft_cash());
				break;
			case GETHANDHBINFO:
				tv_handiconhbnumber.setText("已领取的红包" + hbNumber + "个");
				break;
			default:
				break;

			}
		};
	};

}
