/*
 * Lists red-packet records (HbBean) in a ListView using a view holder; each row shows the time,
 * the cash amount and the coin and gold awards. updateView swaps in a new list and refreshes, so
 * the data can be replaced without building a new adapter.
 */
package com.rennoren.activity.pomelo_game.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rennoren.activity.pomelo_game.R;
import com.rennoren.activity.pomelo_game.bean.HbBean;
import com.rennoren.activity.pomelo_game.util.DateUtil;
import com.rennoren.activity.pomelo_game.util.StringUtil;

import java.util.List;

/***
 * 红包记录列表: each red packet's time, cash (¥currency) and the 游戏豆/金币 it gave, shaped like
 * GetInfoAdapter.
 */
public class GetInfoHbAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<HbBean> list;

	public GetInfoHbAdapter(Context context, List<HbBean> list) {
		this.list = list;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public HbBean getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so item ids do not tell rows apart.
		return 0;
	}

	public void updateView(List<HbBean> nowList) {
		list = nowList;
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.getinfolist, null);
			holder = new ViewHolder();
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_lasttalkinfo);
			// The holder reuses this layout's name and last-message ids for the cash and time
			// fields.
			holder.tv_cash = (TextView) convertView.findViewById(R.id.tv_talkinfousername);
			holder.tv_award = (TextView) convertView.findViewById(R.id.tv_getinfotype);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		HbBean hb = list.get(position);
		// e.g. currency "5" shows as "¥5".
		holder.tv_cash.setText("¥" + hb.getCurrency());
		// create_time is in ms, as in GetInfoAdapter
		String time = hb.getCreate_time();
		// An empty time gives empty text; otherwise the millisecond value is formatted by
		// DateUtil.getYMDHM, and non-numeric text makes Long.valueOf throw NumberFormatException.
		holder.tv_time.setText(StringUtil.isEmpty(time) ? "" : DateUtil.getYMDHM(Long.valueOf(time)));
		// A null coin or gold shows 0; e.g. coin "100" and gold null give "游戏豆+100 金币+0".
		holder.tv_award.setText("游戏豆+" + (hb.getCoin() == null ? "0" : hb.getCoin())
				+ " 金币+" + (hb.getGold() == null ? "0" : hb.getGold()));
		return convertView;
	}

	static class ViewHolder {
		TextView tv_time;
		TextView tv_cash;
		TextView tv_award;
	}

}
