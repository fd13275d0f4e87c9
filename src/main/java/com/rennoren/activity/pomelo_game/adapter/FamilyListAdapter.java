/*
 * Backs one list view that shows game rows first, then a single header row, then family (clan)
 * rows, all in one index space. getCount, getItem and getView split positions the same way: p <
 * gameList.size() is a game, p == gameList.size() is the header, and larger positions map to
 * familyList index p - gameList.size() - 1. Tapping a game row starts a join request on a new
 * thread and, on a non-empty reply, sends the handler message 1. Tapping a family row opens the
 * user's own clan screen or a general clan screen.
 */
package com.rennoren.activity.pomelo_game.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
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

import com.rennoren.activity.pomelo_game.BaiYueApp;
import com.rennoren.activity.pomelo_game.FamilyActivity;
import com.rennoren.activity.pomelo_game.R;
import com.rennoren.activity.pomelo_game.UuAct;
import com.rennoren.activity.pomelo_game.bean.FamilyInfo;
import com.rennoren.activity.pomelo_game.bean.GameItemBean;
import com.rennoren.activity.pomelo_game.util.ImageHelper;
import com.rennoren.activity.pomelo_game.util.NetUtil;
import com.rennoren.activity.pomelo_game.util.StringUtil;

import java.util.List;

public class FamilyListAdapter extends BaseAdapter {
	private List<FamilyInfo> familyList;
	private List<GameItemBean> gameList;
	private Context context;
	private Handler handler;
	/**
	 * Width the game banners are scaled against; getView subtracts 32 from it before using it.
	 */
	private int width;
	
	public FamilyListAdapter(List<FamilyInfo> familyList,
			List<GameItemBean> gameList, Context context, Handler handler,
			int width) {
		super();
		this.context = context;
		this.familyList = familyList;
		this.gameList = gameList;
		this.handler=handler;
		this.width=width;
	}

	@Override
	public int getCount() {
		// 游戏项 + 一行标题 + 家族项
		return familyList.size() + gameList.size()+1;
	}

	@Override
	public Object getItem(int position) {
		if(position<gameList.size()){
			return gameList.get(position);
		}else if(position==gameList.size()){
			return "热门家族";
		}else{
			// With 3 games, the header sits at position 3 and position 4 maps to familyList index
			// 0.
			return familyList.get(position-gameList.size()-1);
		}
	}

	@Override
	public long getItemId(int position) {
		// The id is only the row position, so it does not follow an item when the lists change.
		return position;
	}

	@SuppressLint("ParserError")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
		// Each call inflates a new row view and ignores convertView, so every bind also creates a
		// new ImageHelper and click listener.
		View view = null;
		if(position<gameList.size()){
			view = inflater.inflate(R.layout.item_gamelist, parent,
					false);
			ImageView iv_gameicon=(ImageView) view.findViewById(R.id.iv_gameicon);
			
			RelativeLayout ll_gamelayout=(RelativeLayout) view.findViewById(R.id.ll_gamelayout);
			
			TextView tv_gamecontent=(TextView) view.findViewById(R.id.tv_gamecontent);
			TextView tv_gamename=(TextView) view.findViewById(R.id.tv_gamename);
			final GameItemBean gameItemBean=gameList.get(position);
			tv_gamename.setText(gameItemBean.getGamename());
			ImageHelper imageHelper=new ImageHelper(context, 0, 1);
			String gameicon=ImageHelper.getGameIconUrl(gameItemBean.getGameid());
			imageHelper.display(iv_gameicon, gameicon);
			// 游戏图按 359:100 的比例缩放
			ViewGroup.LayoutParams para; 
			para = iv_gameicon.getLayoutParams(); 
			para.width = width-32; 
			// Worked example: width 750 gives a banner width of 718, a rate of 718/359 = 2.0 and a
			// height of 200, which keeps the 359:100 ratio.
			float rate=((width-32)/359f);
			tv_gamecontent.setText(gameItemBean.getGameInfo());
			para.height = (int)(100*rate); 

			iv_gameicon.setLayoutParams(para);
			ll_gamelayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The join call runs on its own thread. The handler hears only about non-empty
					// replies, as what=1 carrying game_id, game_enter and game_name; an empty
					// reply sends nothing.
					Thread t =new Thread(new Runnable() {
						@Override
						public void run() {
							// BaiYueApp.userInfo is read when the row is clicked, so the current
							// user must already be set by then.
							final String game_enter=NetUtil.joinGame(BaiYueApp.userInfo.getUser_id(), gameItemBean.getGameid(), BaiYueApp.userInfo.getUser_name());
							if(!StringUtil.isEmpty(game_enter)){
								Message msg = new Message();
								msg.what = 1;
								Bundle bundle = new Bundle();
								bundle.putString("game_id", gameItemBean.getGameid());
								bundle.putString("game_enter", game_enter);
								bundle.putString("game_name", gameItemBean.getGamename());
								msg.setData(bundle);
								handler.sendMessage(msg);
							}
						}
					});
					t.start();
				}
			});
		}else if(position==gameList.size()){
			// The header row binds no data; what it shows comes only from the item_gamename
			// layout, not from the string getItem returns.
			view = inflater.inflate(R.layout.item_gamename, parent,
					false);
		}else{
			view = inflater.inflate(R.layout.item_familylist, parent,
					false);
			RelativeLayout rl_click_layout=(RelativeLayout) view.findViewById(R.id.rl_click_layout);
			TextView tv_familyname=(TextView) view.findViewById(R.id.tv_itemfamilyname);
			TextView tv_itemfamilynotice=(TextView) view.findViewById(R.id.tv_itemfamilynotice);
			ImageView iv_familyicon=(ImageView) view.findViewById(R.id.iv_familyicon);
			tv_familyname.setText(familyList.get(position-gameList.size()-1).getClan_name());
			ImageHelper imageHelper=new ImageHelper(context, 180.0f, 0);
			String url=ImageHelper.getClanImageUrlByUserId(familyList.get(position-gameList.size()-1).getClan_id());
			imageHelper.display(iv_familyicon, url);
			tv_itemfamilynotice.setText(familyList.get(position-gameList.size()-1).getClan_notice());
			rl_click_layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The family index is recomputed at click time from the captured position,
					// against the lists as they are at that moment.
					String clan_id = familyList.get(position
							- gameList.size() - 1).getClan_id();
					Intent intent;
					// The user's own clan opens UuAct with CLEAR_TOP, so an existing instance on
					// the back stack is reused and the activities above it are finished. Any other
					// clan opens FamilyActivity. Both receive clan_id and clan_name.
					if (StringUtil
							.equalStr(clan_id, BaiYueApp.userInfo.getClan_id())) {
						intent = new Intent(context, UuAct.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					} else {
						intent = new Intent(context, FamilyActivity.class);
					}
					Bundle bundle = new Bundle();
					bundle.putString("clan_id",
							familyList.get(position - gameList.size() - 1)
									.getClan_id());
					bundle.putString("clan_name",
							familyList.get(position - gameList.size() - 1)
									.getClan_name());
					intent.putExtras(bundle);

					context.startActivity(intent);
				}
			});
		}
		return view;
	}

}
