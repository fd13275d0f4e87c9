/*
 * Binds WWSComm comments to list rows that show the commenter's head image, name, comment text and
 * a relative time. getView recycles rows through a ViewHolder kept in the view tag and formats
 * create_time with setTime, which compares it with the start of today from getTodayZero. Tapping
 * the head image goes through toUserInfo to OtherUserInfoActivity for the commenter. updateView
 * replaces the list and redraws the rows.
 */
package com.rennoren.activity.pomelo_game.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.rennoren.activity.pomelo_game.OtherUserInfoActivity;
import com.rennoren.activity.pomelo_game.R;
import com.rennoren.activity.pomelo_game.bean.WWSComm;
import com.rennoren.activity.pomelo_game.util.DateUtil;
import com.rennoren.activity.pomelo_game.util.ImageHelper;

import java.util.Date;
import java.util.List;

/**
 * 娃娃社评论列表
 *
 */
public class WWSCommListAdapter extends BaseAdapter{
	private Context context;
	private List<WWSComm> list;
	private LayoutInflater inflater;
	public WWSCommListAdapter(Context context, List<WWSComm> list) {
		this.list=list;
		inflater = LayoutInflater.from(context); 
		this.context = context;
	}
	
	
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public WWSComm getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// All rows report id 0.
		return 0;
	}

	public void updateView(List<WWSComm> list) {
		this.list=list;
	    notifyDataSetChanged();
	  }
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder=null;
		View view=convertView;
		if(view==null)
		{
			// Child views are looked up only when a row is first inflated; recycled rows get them
			// back from the tag.
			view = inflater.inflate(R.layout.item_wwscommlist, null);
			viewHolder=new ViewHolder();
			viewHolder.iv_userimg=(ImageView) view.findViewById(R.id.iv_userimg);
			viewHolder.tv_showcomm=(TextView) view.findViewById(R.id.tv_showcomm);
			viewHolder.tv_username=(TextView) view.findViewById(R.id.tv_username);
			viewHolder.tv_showtime=(TextView) view.findViewById(R.id.tv_showtime);
			view.setTag(viewHolder);
		}
		else
		{
			viewHolder=(ViewHolder) view.getTag();
		}
		// The bean is final so the head image listener can read it, and that listener is set again
		// on every bind so a recycled row opens the current commenter.
		final WWSComm wwsBean=list.get(position);
		
		ImageHelper imageHelper = new ImageHelper(context
				, 50f, 0);
		String usericonurl = ImageHelper.getUserHeadImageUrlByUserId(wwsBean.getUser_id());
		imageHelper.display(viewHolder.iv_userimg, usericonurl);
		viewHolder.iv_userimg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				toUserInfo(wwsBean.getUser_id());
			}
		});
		viewHolder.tv_showcomm.setText(wwsBean.getShow_conm());
		viewHolder.tv_username.setText(wwsBean.getUser_name());
		viewHolder.tv_showtime.setText(setTime(wwsBean.getCreate_time()));
		
		return view;
	}
	static class ViewHolder{  
		   ImageView iv_userimg;  
		   TextView tv_showcomm,tv_username,tv_showtime;  
		} 
	/**
	 * Same UTC+8 day start as the chat list: local midnight at an offset of 1000*60*60*8 = 28800000 ms.
	 */
	private long getTodayZero() {   
	    Date date = new Date();   
	    long oneday = 1000 * 60 * 60 * 24;   
	    // Adding 8 hours before taking the remainder gives the milliseconds elapsed since midnight
	    // at UTC+8, and subtracting that leaves that midnight. For example, at 10:00 UTC+8 the
	    // remainder is 36000000 ms, so the result is exactly 10 hours earlier.
	    return  date.getTime() - (date.getTime() + 1000*60*60*8) % oneday;  
	}  
	/**
	 * 今天显示时分，昨天显示昨天+时分，更早或未来的时间显示年月日+时分
	 * @param time 秒级时间戳
	 * @return
	 */
	private String setTime(String time) {
		// time is a seconds string, and a null or non-numeric value makes Long.valueOf throw
		// NumberFormatException.
		long lotime = Long.valueOf(time)*1000;
		long oneday = 1000 * 60 * 60 * 24;
		long nowtime = System.currentTimeMillis();
		// Times up to 2000 ms ahead of the device clock still take the today path; anything
		// further ahead gets the full date.
		if (lotime > (nowtime + 2 * 1000)) {
			return DateUtil.getYMDHM(lotime);
		}
		if (lotime > getTodayZero()) {
			return DateUtil.getHM(lotime);
		}
		// This is reached only for times at or before today's midnight, and adding one day tests
		// whether the time falls in the 24 hours before it. For example, 23:30 yesterday plus 24
		// hours lands at 23:30 today, which is after midnight, so it shows 昨天23:30.
		if (lotime + oneday > getTodayZero()) {
			return "昨天" + DateUtil.getHM(lotime);
		}
		return DateUtil.getYMDHM(lotime);
	}
	private void toUserInfo(String user_id)
	{
		// No intent flags are added here, unlike the charm list's profile launch, and the user id
		// goes under the extra key talkUserId.
		Intent intent=new Intent(context,OtherUserInfoActivity.class);
		intent.putExtra("talkUserId", user_id);
		context.startActivity(intent);
	}

}
