/*
 * Binds a list of WWSBean posts to ListView rows and reuses inflated rows through a ViewHolder
 * kept as the view tag. Each bind fills the poster's head image, text, name, comment count and a
 * relative timestamp built by setTime, and loads the post picture with Picasso. Taps on the head
 * image, the comment area and the picture start other activities, carrying the user id, show id or
 * image URL. updateView swaps in a new list and triggers a redraw.
 */
package com.rennoren.activity.pomelo_game.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.rennoren.activity.pomelo_game.CommListAct;
import com.rennoren.activity.pomelo_game.OtherUserInfoActivity;
import com.rennoren.activity.pomelo_game.R;
import com.rennoren.activity.pomelo_game.WWShowImgActivity;
import com.rennoren.activity.pomelo_game.bean.WWSBean;
import com.rennoren.activity.pomelo_game.util.DateUtil;
import com.rennoren.activity.pomelo_game.util.ImageHelper;

import java.util.Date;
import java.util.List;

public class WWShowListAdapter extends BaseAdapter {

	private List<WWSBean> list;
	private LayoutInflater inflater;// 动态布局映射
	private Context context;// 上下文
	private int screenHeight;
	private int screenWidth;

	public WWShowListAdapter(Context context, List<WWSBean> list,
			int screenWidth, int screenHeight) {
		this.list = list;
		this.inflater = LayoutInflater.from(context);
		this.context = context;
		this.screenHeight = screenHeight;
		this.screenWidth = screenWidth;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public WWSBean getItem(int arg0) {
		return list.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		// Every row reports id 0, so item ids cannot tell rows apart.
		return 0;
	}

	/**
	 * Only the reference is replaced, so later changes to nowList show on the next redraw;
	 * notifyDataSetChanged makes the ListView call getCount and getView again.
	 */
	public void updateView(List<WWSBean> nowList) {
		this.list = nowList;
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Final so the click listeners below capture this row's bean. Every bind installs new
		// listeners, so a recycled row never acts on the item it showed before.
		final WWSBean wwsBean = list.get(position);

		ViewHolder holder;
		// Inflation and the findViewById lookups happen only for a new row; a recycled row gets
		// its cached holder from the tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_wwshowlist, null);
			holder = new ViewHolder();
			holder.iv_showpic = (ImageView) convertView
					.findViewById(R.id.iv_showpic);

			holder.iv_userimg = (ImageView) convertView
					.findViewById(R.id.iv_userimg);
			holder.tv_showcon = (TextView) convertView
					.findViewById(R.id.tv_showcon);
			holder.tv_username = (TextView) convertView
					.findViewById(R.id.tv_username);
			holder.tv_showtime = (TextView) convertView
					.findViewById(R.id.tv_showtime);
			holder.tv_talktimes = (TextView) convertView
					.findViewById(R.id.tv_talktimes);
			holder.ll_toshowtalk = (LinearLayout) convertView
					.findViewById(R.id.ll_toshowtalk);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ImageHelper imageHelper = new ImageHelper(context, 50, 0);
		String userimgurl = ImageHelper
				.getUserHeadImageUrlByUserId(wwsBean.getUser_id());
		imageHelper.display(holder.iv_userimg, userimgurl);
		holder.iv_userimg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				toUserInfo(wwsBean.getUser_id());

			}
		});
		holder.tv_showcon.setText(wwsBean.getShow_con());
		holder.tv_username.setText(wwsBean.getUser_name());
		holder.tv_showtime.setText(setTime(wwsBean.getCreate_time()));
		holder.tv_talktimes.setText(wwsBean.getComm_tot());
		holder.ll_toshowtalk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				toComm(wwsBean.getShow_id());

			}
		});

		// Integer division runs first. Example: screenWidth 1080 gives 1080 / 10 = 108, times 9 =
		// 972, and centerInside fits the picture within 972 by screenHeight while keeping its
		// aspect ratio.
		Picasso.with(context)
				.load(ImageHelper.getImageUrl(wwsBean.getUser_id(),
						wwsBean.getImg_name()))
				.resize(screenWidth / 10 * 9, screenHeight).centerInside()
				.into(holder.iv_showpic);

		holder.iv_showpic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {

				toImgAct(ImageHelper.getImageUrl(wwsBean.getUser_id(),
						wwsBean.getImg_name()));

			}
		});
		return convertView;
	}

	// 获取今天零点
	private long getTodayZero() {
		Date date = new Date();
		long time = 0;
		time = date.getTime();
		// Steps 8 hours on before flooring to a day boundary, giving midnight at UTC+8 for the
		// current UTC+8 date. Example: now 61,200,000 ms (01:00 at UTC+8) plus 28,800,000 leaves
		// 3,600,000 past the boundary, so the result is 57,600,000.
		time = time - (time + 1000 * 60 * 60 * 8) % (1000 * 60 * 60 * 24);
		return time;
	}

	// set time view
	private String setTime(String create_time) {

		// create_time is taken as whole seconds and multiplied by 1000 to get epoch milliseconds;
		// Long.valueOf throws NumberFormatException on null or non-numeric text.
		long lostime = Long.valueOf(create_time) * 1000;
		long oneDay = 24 * 3600 * 1000;
		long todayZero = getTodayZero();
		long nowtime = System.currentTimeMillis();
		// A time up to 2000 ms ahead of the device clock still falls through to the today branch;
		// anything further ahead gets a full date.
		if (lostime > nowtime + 2000) {
			return DateUtil.getYMDHM(lostime);
		} else if (lostime > todayZero) {
			return DateUtil.getHM(lostime);
		} else if (lostime + oneDay > todayZero) {
			return "昨天" + DateUtil.getHM(lostime);
		} else {
			return DateUtil.getYMDHM(lostime);
		}

	}

	/**
	 * Holds a row's child views so getView skips findViewById on recycled rows.
	 */
	static class ViewHolder {
		ImageView iv_showpic;

		ImageView iv_userimg;
		TextView tv_showcon;
		TextView tv_username;
		TextView tv_showtime;
		TextView tv_talktimes;
		LinearLayout ll_toshowtalk;

	}

	/**
	 * The context must be able to start activities; no FLAG_ACTIVITY_NEW_TASK is added here or in
	 * the two methods below.
	 */
	private void toUserInfo(String user_id) {
		Intent intent = new Intent(context, OtherUserInfoActivity.class);
		intent.putExtra("talkUserId", user_id);

		context.startActivity(intent);

	}

	private void toImgAct(String img_url) {
		Intent intent = new Intent(context, WWShowImgActivity.class);

		Bundle bundle = new Bundle();
		bundle.putString("img_url", img_url);
		intent.putExtras(bundle);
		context.startActivity(intent);
	}

	private void toComm(String show_id) {
		Intent intent = new Intent(context, CommListAct.class);
		Bundle bundle = new Bundle();
		bundle.putString("show_id", show_id);
		intent.putExtras(bundle);
		context.startActivity(intent);

	}

}
