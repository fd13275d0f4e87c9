package com.rennoren.activity.pomelo_game.adapter;

import android.annotation.SuppressLint;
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

import com.rennoren.activity.pomelo_game.BaiYueApp;
import com.rennoren.activity.pomelo_game.FamilyTalkActivity;
import com.rennoren.activity.pomelo_game.NewFriendTalkInfoActivity;
import com.rennoren.activity.pomelo_game.R;
import com.rennoren.activity.pomelo_game.TalkActivity;
import com.rennoren.activity.pomelo_game.bean.TalkInfoBean;
import com.rennoren.activity.pomelo_game.util.DateUtil;
import com.rennoren.activity.pomelo_game.util.ImageHelper;
import com.rennoren.activity.pomelo_game.util.StringUtil;
import com.rennoren.activity.pomelo_game.util.TextViewSetUtil;

import java.util.Date;
import java.util.List;

/**
 * 聊天消息列表适配器
 */
public class TalkInfoListAdapter extends BaseAdapter {
	private List<TalkInfoBean> list;
	private Context context;
	public TalkInfoListAdapter(List<TalkInfoBean> list,Context context) {
		this.context = context;
		this.list=list;
	}
	
	
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Start of the current day at UTC+8, in ms. The epoch time is moved 28800000 ms (8 h) on and
	 * what lies past that day's midnight is taken off. So at 20:00 UTC (04:00 at UTC+8) the result
	 * is 16:00 UTC, which is 00:00 at UTC+8.
	 */
	private long getTodayZero() {
		Date date = new Date();
		long oneday = 1000 * 60 * 60 * 24;
		return date.getTime() - (date.getTime() + 28800000) % oneday;
	}

	/**
	 * time is a millisecond timestamp string. A null or non-numeric value throws
	 * NumberFormatException.
	 */
	private String setTime(String time) {
		long lotime = Long.valueOf(time);
		long oneday = 1000 * 60 * 60 * 24;
		long nowtime = System.currentTimeMillis();
		// Only times more than 2 s ahead of the device clock get a full date here. Anything closer
		// falls through and counts as today.
		if (lotime > nowtime + 2 * 1000) {
			return DateUtil.get2YMD(lotime);
		}
		if (lotime > getTodayZero()) {
			return DateUtil.getHM(lotime);
		}
		// Anything within one day before today's start shows "昨天" with no time. Older times get a
		// date.
		if (lotime + oneday > getTodayZero()) {
			return "昨天";
		}
		return DateUtil.get2YMD(lotime);

	}


	@SuppressLint("ParserError") 
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
		final TalkInfoBean talk=list.get(position);
		final String lastcontent=talk.getLastcontent();
		View view = inflater.inflate(R.layout.talkinfolist, parent,false);
		
		TextView tv_talkinfo=(TextView) view.findViewById(R.id.tv_lasttalkinfo);
		TextView tv_username=(TextView) view.findViewById(R.id.tv_talkinfousername);
		TextView tv_time=(TextView) view.findViewById(R.id.tv_talkinfotime);
		ImageView iv_myimg =(ImageView) view.findViewById(R.id.iv_talkinfouserimg);
		TextView tv_nolooknumber=(TextView) view.findViewById(R.id.tv_nolooknumber);
		LinearLayout ll_talkinfolayout=(LinearLayout) view.findViewById(R.id.ll_talkinfolayout);
		
		// Unread badge rules: an empty value hides the count, and "0" shows the tv_nolook marker
		// instead. Exactly "100" shows "99+", and any other value is shown as given.
		String nolooknumber=talk.getNolookcontent();
		
		if(StringUtil.isEmpty(nolooknumber))
		{
			tv_nolooknumber.setVisibility(View.GONE);
		}
		else
		{
			if(StringUtil.equalStr("0", nolooknumber))
			{
				TextView tv_nolook=(TextView) view.findViewById(R.id.tv_nolook);
				tv_nolooknumber.setVisibility(View.GONE);
				tv_nolook.setVisibility(View.VISIBLE);
			}
			else
			{
				tv_nolooknumber.setVisibility(View.VISIBLE);
				if(StringUtil.equalStr("100", nolooknumber))
				{
					tv_nolooknumber.setText("99+");
				}
				else
				{
					tv_nolooknumber.setText(talk.getNolookcontent());
				}
				
			}
			
		}
		// Relationship "2" rows become one new-friend entry with a fixed icon and title. Tapping
		// it opens the new-friend list with no extras.
		if(StringUtil.equalStr(talk.getRelationship(), "2"))
		{
			iv_myimg.setBackgroundResource(R.drawable.new_friend);
			
			ll_talkinfolayout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent=new Intent(context,NewFriendTalkInfoActivity.class);
					context.startActivity(intent);
				}
			});
			
			tv_username.setText("新朋友消息");
			tv_username.setTextColor(context.getResources().getColor(R.color.colorGreen));
			// The sender's name is put in front of the last message for rendering below only.
			talk.setLastcontent(talk.getName()+"："+lastcontent);
		}
		else
		{
			// An empty clan id means a one-to-one chat. Otherwise the row is a family chat keyed
			// by clan_id.
			if(StringUtil.isEmpty(talk.getClan_id()))
			{
				ImageHelper imageHelper = new ImageHelper(context
						, 50f, 0);
				String usericonurl = ImageHelper.getUserHeadImageUrlByUserId(talk.getTalkuserid());
				imageHelper.display(iv_myimg, usericonurl);
				
				ll_talkinfolayout.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent=new Intent(context,TalkActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("user_id", talk.getTalkuserid());
						bundle.putString("talktype", talk.getType());
						bundle.putString("username", talk.getName());
						intent.putExtras(bundle);
						context.startActivity(intent);
					}
				});
				tv_username.setText(talk.getName());
			}
			else
			{
				ImageHelper imageHelper = new ImageHelper(context
						, 180f, 0);
				String usericonurl = ImageHelper.getClanImageUrlByUserId(talk.getClan_id());
				imageHelper.display(iv_myimg, usericonurl);
				
				ll_talkinfolayout.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent=new Intent(context,FamilyTalkActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("clan_id", talk.getClan_id());
						bundle.putString("talktype", talk.getType());
						bundle.putString("clan_name", talk.getFamilyName());
						intent.putExtras(bundle);
						context.startActivity(intent);
					}
				});
				// The user's own family name, when set, takes priority over the name carried by
				// the row.
				if(StringUtil.isEmpty(BaiYueApp.userInfo.getFamilyname()))
				{
					tv_username.setText(talk.getFamilyName());
				}
				else
				{
					tv_username.setText(BaiYueApp.userInfo.getFamilyname());
				}
				
				tv_username.setTextColor(context.getResources().getColor(R.color.colorOrange));
				talk.setLastcontent(talk.getName()+"："+lastcontent);
			}
			
		}
		
		TextViewSetUtil.SysTextInfoSet(talk, tv_talkinfo);
		talk.setLastcontent(lastcontent);
		tv_time.setText(setTime(talk.getCreatetime()));
		
		return view;
	}

}
