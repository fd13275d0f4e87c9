/*
 * Shows a list of games with an icon, name and description, each row with an enter button. Rows
 * are recycled through convertView, with a ViewHolder kept in the view tag. Pressing the enter
 * button sends a message with what code 3, carrying the game id and name, to the handler passed in
 * by the caller.
 */
package com.rennoren.activity.pomelo_game.adapter;

import android.annotation.SuppressLint;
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
import com.rennoren.activity.pomelo_game.bean.GameItemBean;
import com.rennoren.activity.pomelo_game.util.ImageHelper;

import java.util.List;

/**
 * 更多游戏列表
 */
public class MoreGameListAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<GameItemBean> gameList;
	private Context context;
	private Handler handler;
	public MoreGameListAdapter(List<GameItemBean> gameList, Context context,
			Handler handler) {// 构造方法中导入数据依赖

		this.context = context;
		this.gameList = gameList;
		this.handler = handler;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return gameList.size();
	}

	@Override
	public Object getItem(int position) {
		return gameList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("ParserError")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View item_layout = null;
		// 持有布局的每个组件
		ViewHolder holder = null;

		if (convertView == null) {
			holder = new ViewHolder();
			item_layout = inflater.inflate(R.layout.item_gamelist, null);

			holder.iv_gameicon = (ImageView) item_layout
					.findViewById(R.id.iv_gameicon);
			holder.bt_entergame = (Button) item_layout
					.findViewById(R.id.bt_entergame);
			holder.tv_gamecontent = (TextView) item_layout
					.findViewById(R.id.tv_gamecontent);
			holder.tv_gamename = (TextView) item_layout
					.findViewById(R.id.tv_gamename);

			item_layout.setTag(holder);
		} else {
			item_layout = convertView;
			holder = (ViewHolder) item_layout.getTag();
		}

		// The record is looked up again on each bind, since a recycled row may have shown a
		// different game before.
		final GameItemBean gameItemBean = gameList.get(position);
		holder.tv_gamename.setText(gameItemBean.getGamename());
		ImageHelper imageHelper = new ImageHelper(context, 15, 1);
		// ImageHelper.getGameIconUrl derives the icon URL from the game id alone, not from a
		// separate field on the record.
		String gameicon = ImageHelper.getGameIconUrl(gameItemBean.getGameid());
		imageHelper.display(holder.iv_gameicon, gameicon);

		holder.tv_gamecontent.setText(gameItemBean.getGameInfo());

		// A new listener is set on every bind, replacing the one left on a recycled button, so a
		// click always reports the game currently shown in the row.
		holder.bt_entergame.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Message msg = new Message();
				msg.what = 3;
				Bundle bundle = new Bundle();
				bundle.putString("game_id", gameItemBean.getGameid());
				bundle.putString("game_name", gameItemBean.getGamename());
				msg.setData(bundle);
				handler.sendMessage(msg);
			}
		});

		return item_layout;
	}

	/**
	 * Holds the row's views so recycled rows skip the lookups.
	 */
	static class ViewHolder {// 持有布局的各组件

		ImageView iv_gameicon;
		Button bt_entergame;
		TextView tv_gamecontent;
		TextView tv_gamename;

	}
}
