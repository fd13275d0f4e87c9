/*
 * Fills a grid of doll machine tiles from a list of machine records, showing each doll's name,
 * cost per play, image and a machine state icon over a background that cycles through six
 * drawables. Every getView call inflates a fresh tile and a fresh holder, so convertView is never
 * reused. Clicking a tile either shows a maintenance toast or packs the machine's room, stream and
 * connection fields into a Bundle and sends it to the handler supplied by the caller with what
 * code 2.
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
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rennoren.activity.pomelo_game.R;
import com.rennoren.activity.pomelo_game.bean.MachineBean;
import com.rennoren.activity.pomelo_game.util.ImageHelper;

import java.util.ArrayList;
import java.util.List;

public class MachineGridViewAdapter extends BaseAdapter {

	private Context mContext;

	private List<MachineBean> mList = new ArrayList<MachineBean>();
	private Handler handler;

	public MachineGridViewAdapter(Context mContext, List<MachineBean> mList,
			Handler handler) {
		this.mContext = mContext;
		this.mList = mList;
		this.handler = handler;
	}

	/**
	 * Returns the adapter's own list reference, not a copy.
	 */
	public List<MachineBean> getmList() {
		return mList;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public MachineBean getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is the position itself.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		final MachineBean machineBean = mList.get(position);
		ViewHolder viewHolder = new ViewHolder();
		View view = LayoutInflater.from(mContext).inflate(R.layout.dollmachine_item,
						parent, false);
		viewHolder.rl_dollgrid = (RelativeLayout) view
				.findViewById(R.id.rl_dollgrid);

		viewHolder.tv_dollname = (TextView) view.findViewById(R.id.tv_dollname);
		viewHolder.tv_dollcost = (TextView) view.findViewById(R.id.tv_dollcost);
		viewHolder.iv_dollimg = (ImageView) view.findViewById(R.id.iv_dollimg);
		viewHolder.iv_machinestate = (ImageView) view
				.findViewById(R.id.iv_machinestate);

		// The background is picked by position modulo 6, so position 7 gives 1 and uses the second
		// background, and the pattern repeats every six tiles.
		int itemViewType = position % 6;// 六种背景轮流使用
		switch (itemViewType) {
		case 0:
			viewHolder.rl_dollgrid.setBackgroundResource(R.drawable.iv_dollbgone);
			break;
		case 1:
			viewHolder.rl_dollgrid.setBackgroundResource(R.drawable.iv_dollbgtwo);
			break;
		case 2:
			viewHolder.rl_dollgrid.setBackgroundResource(R.drawable.iv_dollbgthree);
			break;
		case 3:
			viewHolder.rl_dollgrid
					.setBackgroundResource(R.drawable.iv_dollbgfour);
			break;
		case 4:
			viewHolder.rl_dollgrid.setBackgroundResource(R.drawable.iv_dollbgfive);
			break;
		case 5:
			viewHolder.rl_dollgrid.setBackgroundResource(R.drawable.iv_dollbgsix);
			break;

		default:
			break;
		}
		viewHolder.tv_dollname.setText(machineBean.getDoll_name());// 设置文本
		viewHolder.tv_dollcost.setText(machineBean.getDoll_cost() + " / 次");

		// State 0 shows the off icon, 1 the free icon and 2 the in-use icon; any other value
		// leaves the state image without a background set.
		switch (machineBean.getMachine_st()) {
		case 0:
			viewHolder.iv_machinestate
					.setBackgroundResource(R.drawable.iv_machineoff);
			break;
		case 1:
			viewHolder.iv_machinestate
					.setBackgroundResource(R.drawable.iv_machinefree);
			break;
		case 2:
			viewHolder.iv_machinestate
					.setBackgroundResource(R.drawable.iv_machineused);
			break;

		default:
			break;
		}

		// 设置图片url
		ImageHelper imageHelper = new ImageHelper(mContext, 0, 1, true);
		String img = ImageHelper.getDollImg(machineBean.getDoll_img());
		imageHelper.display(viewHolder.iv_dollimg, img);

		view.setTag(viewHolder);

		viewHolder.rl_dollgrid.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The state is read from the captured record at click time, and only state 0 is
				// blocked; free and in-use machines, and any other value, all reach the handler.
				int machstate = machineBean.getMachine_st();
				if (machstate == 0) {
					Toast.makeText(mContext, "娃娃机维护中请选择其他机器",
							Toast.LENGTH_SHORT).show();
				} else {
					// The stream_port key carries the record's ws_port value, so a receiver must
					// read the port under that name.
					Message msg = new Message();
					Bundle bdat = new Bundle();
					bdat.putString("chat_room", machineBean.getChat_room());
					bdat.putString("video_room", machineBean.getVideo_room());
					bdat.putInt("doll_cost", machineBean.getDoll_cost());
					bdat.putString("machine_no", machineBean.getMachine_no());
					bdat.putString("doll_img", machineBean.getDoll_img());
					bdat.putString("http_pull_url",
							machineBean.getHttp_pull_url());
					bdat.putString("rtmp_pull_url",
							machineBean.getRtmp_pull_url());
					bdat.putString("client_host", machineBean.getClient_host());
					bdat.putString("stream_port", machineBean.getWs_port());
					msg.setData(bdat);
					msg.what = 2;
					handler.sendMessage(msg);
				}

			}
		});


		return view;
	}

	/**
	 * Filled on each bind and stored as the tile's tag.
	 */
	private class ViewHolder {

		public RelativeLayout rl_dollgrid;
		public TextView tv_dollname;
		public TextView tv_dollcost;
		public ImageView iv_dollimg;
		public ImageView iv_machinestate;
	}
}
