/*
 * Shows recharge options as rows with a coin amount and a price button. Tapping a price posts code
 * 3 to the Handler given at construction, carrying that row's currency and cvid strings.
 */
package com.rennoren.activity.pomelo_game.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.rennoren.activity.pomelo_game.R;
import com.rennoren.activity.pomelo_game.bean.CoinValueBean;
import com.rennoren.activity.pomelo_game.util.StringUtil;

import java.util.List;

public class CoinListAdapter extends BaseAdapter{
	private List<CoinValueBean> coinList;
	private Context context;
	private Handler handler;
	
	public CoinListAdapter(List<CoinValueBean> coinList,Context context,Handler handler){
		this.context = context;
		this.coinList = coinList;
		this.handler = handler;
	}

	@Override
	public int getCount() {
		return coinList.size();
	}

	@Override
	public Object getItem(int position) {
		return coinList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("ParserError")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call and convertView is never reused, so each row gets
		// its own click listener holding its own currency and cvid.
		LayoutInflater factory = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = factory.inflate(R.layout.item_coinlist, parent, false);
		
		TextView tv_gamedou = (TextView)view.findViewById(R.id.tv_gamedou);
		Button iv_rmbnumber = (Button)view.findViewById(R.id.iv_rmbnumber);
		
		final String currency = coinList.get(position).getCurrency();
		final String cvid = coinList.get(position).getCvid();
		
		// currency is parsed as an integer and divided by 100 with integer division, so "650"
		// shows "¥6". An empty value leaves the button's layout text in place.
		if(!StringUtil.isEmpty(currency)){
			int c = Integer.valueOf(currency) / 100;
			iv_rmbnumber.setText("¥" + c);
		}
		
		String coin = coinList.get(position).getCoin();
		// The coin count is shown raw after an "x", e.g. "x120".
		if(!StringUtil.isEmpty(coin)){
			tv_gamedou.setText("x" + coin);
		}
		
		iv_rmbnumber.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Message msg = new Message();
	    		msg.what = 3;
	    		Bundle bundle = new Bundle();
	    		Log.e("cvid",cvid+"cvid");
	    		// The undivided currency string is sent, not the yuan value shown on the button.
	    		bundle.putString("currency", currency);
	    		bundle.putString("cvid", cvid);
	    		msg.setData(bundle);
	    		handler.sendMessage(msg);
			}
		});
		return view;
	}

}
