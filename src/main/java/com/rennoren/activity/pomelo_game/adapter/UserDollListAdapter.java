/*
 * Shows the user's dolls as list rows whose text, colours and buttons depend on each item's period
 * string. Period "1" offers a claim button, "2" shows a packing label with the claim time, "3"
 * shows the delivery name and number with a share button, and "4" shows the delivery details with
 * a shared label. Button taps are not acted on here: they post a Message to the Handler passed in,
 * with what set to 3 for a claim or 6 for a share and the item's create time under the bundle key
 * creat_time. updateView swaps in a new list and redraws the rows, which are recycled through a
 * ViewHolder kept in the view tag.
 */
package com.rennoren.activity.pomelo_game.adapter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.rennoren.activity.pomelo_game.R;
import com.rennoren.activity.pomelo_game.bean.UserDollBean;
import com.rennoren.activity.pomelo_game.util.DateUtil;
import com.rennoren.activity.pomelo_game.util.ImageHelper;
import com.rennoren.activity.pomelo_game.util.StringUtil;

import java.util.List;

/**
 * 我的娃娃（列表）适配器
 * 
 */
public class UserDollListAdapter extends BaseAdapter {
	private List<UserDollBean> list;
	private LayoutInflater inflater;
	private Context context;
	private Handler handler;

	public UserDollListAdapter(Context context, List<UserDollBean> list,
			Handler handler) {
		this.list = list;
		inflater = LayoutInflater.from(context);
		this.context = context;
		this.handler = handler;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public UserDollBean getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// All rows report id 0.
		return 0;
	}

	/**
	 * Keeps the given list rather than a copy, then notifyDataSetChanged makes the list view call
	 * getCount and getView again with it.
	 */
	public void updateView(List<UserDollBean> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		View view = convertView;
		// Child views are looked up only when a row is first inflated; recycled rows get them back
		// from the tag.
		if (view == null) {
			view = inflater.inflate(R.layout.userdolllistitem, null);
			viewHolder = new ViewHolder();
			viewHolder.tv_timest = (TextView) view.findViewById(R.id.tv_timest);
			viewHolder.tv_timedate = (TextView) view
					.findViewById(R.id.tv_timedate);
			viewHolder.iv_dollimg = (ImageView) view
					.findViewById(R.id.iv_dollimg);
			viewHolder.bt_forget = (Button) view.findViewById(R.id.bt_forget);
			viewHolder.tv_dollname = (TextView) view
					.findViewById(R.id.tv_dollname);
			viewHolder.bt_shareww = (Button) view.findViewById(R.id.bt_shareww);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}
		// The bean is final because the click listeners created below read it after getView
		// returns.
		final UserDollBean userDollBean = list.get(position);

		final String period = userDollBean.getPeriod();

		ImageHelper imageHelper = new ImageHelper(context, 0f, 1, true);

		String URL = ImageHelper.getDollImg(userDollBean.getDoll_img());
		imageHelper.display(viewHolder.iv_dollimg, URL);

		// Both buttons are hidden first because a recycled row may still show a button from
		// another period, and each branch below shows only the one it needs. Any period other than
		// "1" to "4" leaves both hidden and sets no text.
		viewHolder.bt_forget.setVisibility(View.GONE);
		viewHolder.bt_shareww.setVisibility(View.GONE);

		if (StringUtil.equalStr(period, "1")) {
			viewHolder.tv_dollname.setText(userDollBean.getDoll_name());
			viewHolder.tv_timest.setText("[ 抓获时间 ]");
			viewHolder.tv_timest.setTextColor(context.getResources().getColor(
					R.color.colorcancelgray));
			viewHolder.tv_timedate.setText("20" + userDollBean.getCreate_date());
			viewHolder.tv_timedate.setTextColor(context.getResources().getColor(
					R.color.colorcancelgray));

			viewHolder.bt_forget.setVisibility(View.VISIBLE);
			viewHolder.bt_forget
					.setBackgroundResource(R.drawable.bt_blueforwwj);

			// Clickability is switched back on here because periods 2 and 4 switch it off on the
			// same recycled button.
			viewHolder.bt_forget.setText("领取");
			viewHolder.bt_forget.setClickable(true);
			viewHolder.bt_forget.setTextColor(context.getResources().getColor(
					R.color.white));
			// The claim posts what 3 with the item's create time, so the handler knows which doll
			// the tap was for.
			viewHolder.bt_forget.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Message message = new Message();
					Bundle bundle = new Bundle();
					bundle.putString("creat_time", userDollBean.getCreate_time());
					message.setData(bundle);
					message.what = 3;
					handler.sendMessage(message);
				}
			});
		} else if (StringUtil.equalStr(period, "2")) {
			viewHolder.tv_dollname.setText(userDollBean.getDoll_name());
			viewHolder.tv_timest.setText("[ 已申请领取 ]");
			viewHolder.tv_timest.setTextColor(context.getResources().getColor(
					R.color.colorcancelgray));
			// The placeholder text stays when get_time is empty. Otherwise get_time is read as
			// seconds and multiplied by 1000 for DateUtil, so 1500000000 becomes 1500000000000 ms,
			// and a non-numeric value makes Long.valueOf throw NumberFormatException.
			viewHolder.tv_timedate.setText("正在获取时间");
			if (!StringUtil.isEmpty(userDollBean.getGet_time())) {
				viewHolder.tv_timedate.setText(DateUtil.getYMDHM(Long
						.valueOf(userDollBean.getGet_time()) * 1000));
			}
			viewHolder.tv_timedate.setTextColor(context.getResources().getColor(
					R.color.colorcancelgray));

			viewHolder.bt_forget.setVisibility(View.VISIBLE);

			// Passing 0 removes any background left from the claim state, so the button shows as a
			// plain text label.
			viewHolder.bt_forget.setBackgroundResource(0);
			viewHolder.bt_forget.setText("打包中");
			viewHolder.bt_forget.setTextColor(context.getResources().getColor(
					R.color.colorLowBlue));
			// Turning off clickability stops touches from firing a claim listener that a recycled
			// button may still carry from period 1.
			viewHolder.bt_forget.setClickable(false);
		} else if (StringUtil.equalStr(period, "3")) {
			viewHolder.tv_dollname.setText(userDollBean.getDoll_name());
			// Periods 3 and 4 reuse tv_timest and tv_timedate for the delivery name and delivery
			// number, shown in orange instead of gray.
			viewHolder.tv_timest.setText("[ " + userDollBean.getDeli_name()
					+ " ]");
			viewHolder.tv_timest.setTextColor(context.getResources().getColor(
					R.color.colornewOrange));
			viewHolder.tv_timedate.setText(userDollBean.getDeli_no());
			viewHolder.tv_timedate.setTextColor(context.getResources().getColor(
					R.color.colornewOrange));

			viewHolder.bt_shareww.setVisibility(View.VISIBLE);
			viewHolder.bt_shareww.setClickable(true);
			// The share posts what 6 with the create time, using the same bundle key as the claim
			// message.
			viewHolder.bt_shareww.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Message message = new Message();
					Bundle bundle = new Bundle();
					bundle.putString("creat_time", userDollBean.getCreate_time());
					message.setData(bundle);
					message.what = 6;
					handler.sendMessage(message);
				}
			});
		} else if (StringUtil.equalStr(period, "4")) {
			viewHolder.tv_dollname.setText(userDollBean.getDoll_name());
			viewHolder.tv_timest.setText("[ " + userDollBean.getDeli_name()
					+ " ]");
			viewHolder.tv_timest.setTextColor(context.getResources().getColor(
					R.color.colornewOrange));
			viewHolder.tv_timedate.setText(userDollBean.getDeli_no());
			viewHolder.tv_timedate.setTextColor(context.getResources().getColor(
					R.color.colornewOrange));

			// Here bt_forget becomes a non-clickable label with no background, while bt_shareww
			// stays hidden.
			viewHolder.bt_forget.setVisibility(View.VISIBLE);

			viewHolder.bt_forget.setBackgroundResource(0);
			viewHolder.bt_forget.setText("已晒图");

			viewHolder.bt_forget.setTextColor(context.getResources().getColor(
					R.color.colorTimeGray));
			viewHolder.bt_forget.setClickable(false);
		}

		return view;
	}

	static class ViewHolder {
		TextView tv_timest, tv_timedate, tv_dollname;
		ImageView iv_dollimg;
		Button bt_forget, bt_shareww;
	}
}
