/*
 * Shows a game list three to a row through a BaseAdapter: getCount and getItem map each row
 * position to a block of three consecutive games, and getView fills up to three name slots from
 * that same block. Each getView call inflates a fresh gamelistt view, so nothing carries over
 * between rows.
 */
package com.rennoren.activity.pomelo_game.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rennoren.activity.pomelo_game.R;
import com.rennoren.activity.pomelo_game.bean.GameItemBean;

import java.util.List;

public class GameListTAdapter extends BaseAdapter{
	Context context;
    private List<GameItemBean> gameList ;   // 游戏列表

	
	/** 
	 * 构造函数 
	 * @param context 
	 * @param gameList 
	 */  
    public GameListTAdapter(Context context, List<GameItemBean> gameList) {  
        this.context = context;  
        this.gameList = gameList;
    } 
    
    @Override
	public int getCount() {
		// 每行显示三个游戏
		return (int)Math.ceil(gameList.size() *1.0/3);
	}

	@Override
	public Object getItem(int position) {
		// The end index is clamped to the list size; row 2 of 7 games is subList(6, min(9, 7)),
		// which holds only the seventh game.
		return gameList.subList(position * 3, Math.min(position * 3 + 3, gameList.size()));
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		// 1 得到LayoutInflater
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// 2 将xml转换为View
		view = inflater.inflate(R.layout.gamelistt, parent, false);
		
		
		// Index of the row's first game; the middle and right slots are filled only when games
		// exist at pos+1 and pos+2, otherwise they keep whatever visibility the inflated layout
		// gives them.
		int pos = position * 3;
		//左边一个
		RelativeLayout rl_gameone = (RelativeLayout) view.findViewById(R.id.rl_gameone);
		rl_gameone.setVisibility(View.VISIBLE);
		TextView tv_onegamename = (TextView) view.findViewById(R.id.tv_onegamename);
		tv_onegamename.setText(gameList.get(pos).getGamename());
		if(gameList.size() > pos+1){
			//中间一个
			RelativeLayout rl_gametwo = (RelativeLayout) view.findViewById(R.id.rl_gametwo);
			rl_gametwo.setVisibility(View.VISIBLE);
			TextView tv_twogamename = (TextView) view.findViewById(R.id.tv_twogamename);
			tv_twogamename.setText(gameList.get(pos+1).getGamename());
			if(gameList.size() > pos+2){
				//右边一个
				RelativeLayout rl_gamethree = (RelativeLayout) view.findViewById(R.id.rl_gamethree);
				rl_gamethree.setVisibility(View.VISIBLE);
				TextView tv_threegamename = (TextView) view.findViewById(R.id.tv_threegamename);
				tv_threegamename.setText(gameList.get(pos+2).getGamename());
			}
		}
		return view;
	}
	
}
