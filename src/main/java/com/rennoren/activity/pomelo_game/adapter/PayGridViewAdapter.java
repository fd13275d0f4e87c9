/*
 * Builds a grid of coin purchase options, each showing the bonus coins, the price and the coin
 * amount. Each getView inflates a new tile, sizes it to a third of the screen width and attaches a
 * click listener. A click passes the raw currency string and the option id to setClick, which
 * sends them to the caller's handler under what code 4.
 */
package com.rennoren.activity.pomelo_game.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rennoren.activity.pomelo_game.R;
import com.rennoren.activity.pomelo_game.bean.CoinValueBean;
import com.rennoren.activity.pomelo_game.util.DisplayUtils;
import com.rennoren.activity.pomelo_game.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class PayGridViewAdapter extends BaseAdapter {

	private Context mContext;

	private List<CoinValueBean> mList = new ArrayList<CoinValueBean>();
	private Handler handler;
	/**
	 * Used only to read the screen width for tile sizing.
	 */
	private Activity act;

	public PayGridViewAdapter(Context mContext, List<CoinValueBean> mList,
			Handler handler, Activity act) {
		this.mContext = mContext;
		this.mList = mList;
		this.handler = handler;
		this.act = act;
	}

	public List<CoinValueBean> getmList() {
		return mList;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public CoinValueBean getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CoinValueBean coin = mList.get(position);

		final String currency = coin.getCurrency();
		final String cvid = coin.getCvid();
		ViewHolder viewHolder = new ViewHolder();
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.pay_item, parent, false);
		viewHolder.bt_paygold = (TextView) view.findViewById(R.id.bt_paygold);

		viewHolder.bt_paygoldyuan = (TextView) view
				.findViewById(R.id.bt_paygoldyuan);
		viewHolder.tv_gamedouno = (TextView) view
				.findViewById(R.id.tv_gamedouno);
		viewHolder.rl_paygrid = (RelativeLayout) view
				.findViewById(R.id.rl_paygrid);

		// 每项宽度为屏幕宽度的三分之一
		ViewGroup.LayoutParams layoutParams = viewHolder.rl_paygrid.getLayoutParams();
		
		// Width is a third of the screen width in pixels minus 20, with integer division; a 1080
		// pixel screen gives 360 - 20 = 340.
		layoutParams.width = (DisplayUtils.getScreenWidthPixels(act) / 3) - 20;
		viewHolder.rl_paygrid.setLayoutParams(layoutParams);

		// currency is divided by 100 with integer division, so "1999" displays as 19 and the
		// remainder is dropped; an empty value shows 0, and a non-numeric one throws
		// NumberFormatException.
		long ycurr = 0;
		if (!StringUtil.isEmpty(currency)) {
			ycurr = Long.valueOf(currency) / 100;
		}

		viewHolder.bt_paygold.setText("送" + coin.getHandsel() + "金币");
		viewHolder.bt_paygoldyuan.setText("￥" + ycurr + "购买");
		viewHolder.tv_gamedouno.setText(coin.getCoin());
		
		
		viewHolder.rl_paygrid.setOnClickListener(new View.OnClickListener() {  
			  
            @Override  
            public void onClick(View v) {  
                setClick(currency,cvid); 
            }  
        });  
		return view;
	}
	
	
	
	/**
	 * Receives the undivided currency string, so the handler gets the stored amount rather than
	 * the displayed one.
	 */
	private void setClick(String currency, String cvid) {
		Message msg = new Message();
		msg.what = 4;
		Bundle bundle = new Bundle();
		bundle.putString("currency", currency);
		bundle.putString("cvid", cvid);
		msg.setData(bundle);
		handler.sendMessage(msg);

	}

	private class ViewHolder {
		
		public TextView bt_paygold;
		public TextView bt_paygoldyuan;
		public TextView tv_gamedouno;
        public RelativeLayout rl_paygrid;
		
	}
}
