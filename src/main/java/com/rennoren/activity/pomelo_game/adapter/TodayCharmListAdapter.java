/*
 * Binds a list of UserCharmBean rows to a ranked daily charm list, where each row shows the user's
 * big head image, name, charm value and a rank badge numbered from position plus one. getView
 * reuses inflated rows through the ViewHolder kept in the view tag and rebinds every field on each
 * call, so values left by a previously shown row are overwritten. Tapping a row's info layout goes
 * through toGoUserInfo to OtherUserInfoActivity for that row's user id. The adapter keeps the list
 * it is given rather than a copy.
 */
package com.rennoren.activity.pomelo_game.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rennoren.activity.pomelo_game.OtherUserInfoActivity;
import com.rennoren.activity.pomelo_game.R;
import com.rennoren.activity.pomelo_game.bean.UserCharmBean;
import com.rennoren.activity.pomelo_game.util.ImageHelper;

import java.util.List;

/**
 * 每日魅力榜
 *
 */
public class TodayCharmListAdapter extends BaseAdapter{
	/**
	 * Used for resources, for image loading and to start the profile activity, so it must be able
	 * to start activities.
	 */
	private Context context;
	private List<UserCharmBean> list;
	private LayoutInflater inflater;
	public TodayCharmListAdapter(List<UserCharmBean> list,Context context) {
		this.context = context;
		inflater = LayoutInflater.from(context); 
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
		// The row id is simply the position.
		return position;
	}

	@SuppressLint("ParserError") 
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		ViewHolder viewHolder=null;
		View view=convertView;
		// Only a freshly inflated row looks up its child views; recycled rows get them back from
		// the tag set here.
		if (view == null) {
			view = inflater.inflate(R.layout.todaycharmlist, parent,false); 
			viewHolder=new ViewHolder();
			viewHolder.textView1=(TextView)view.findViewById(R.id.tv_username);
			viewHolder.textView=(TextView) view.findViewById(R.id.tv_usercharm);
			viewHolder.textView2=(TextView) view.findViewById(R.id.tv_usercharmother);
			viewHolder.imageView=(ImageView)view.findViewById(R.id.iv_charmuserimg);
			viewHolder.layout=(LinearLayout) view.findViewById(R.id.ll_talkinfolayout);
			view.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) view.getTag();
		}
		ImageHelper imageHelper = new ImageHelper(context
				, 320f, 0,false);
		String usericonurl = ImageHelper.getUserBigHeadImageUrlByUserId(list.get(position).getUser_id());
		imageHelper.display(viewHolder.imageView, usericonurl);
		// The click listener is replaced on every bind, so a recycled row opens the profile of the
		// user it now shows.
		toGoUserInfo(viewHolder.layout, list.get(position).getUser_id());
		viewHolder.textView1.setText(list.get(position).getUser_name());
		viewHolder.textView.setText(list.get(position).getCharm_value());
		viewHolder.textView1.setTextColor(context.getResources().getColor(R.color.colorBlack));
		// The rank is one-based: position 0 shows 1 and position 9 shows 10.
		viewHolder.textView2.setText(""+(position+1));
		// The default badge is set before the top-three overrides below, so a recycled row that
		// held rank 1 to 3 gets the plain badge back.
		viewHolder.textView2.setBackgroundResource(R.drawable.charmother);
		// The width is reset to the height on every bind, which makes the badge square again even
		// if this recycled view was widened for rank 10 or more.
		ViewGroup.LayoutParams paramsviewHolder = viewHolder.textView2.getLayoutParams();
		paramsviewHolder.width=paramsviewHolder.height;
		viewHolder.textView2.setLayoutParams(paramsviewHolder);
				
		// Positions 0, 1 and 2 (ranks 1 to 3) get their own badge drawables in place of the
		// default.
		if(position==0)
		{
			viewHolder.textView2.setBackgroundResource(R.drawable.charmotherone);
		}
		else if(position==1)
		{
			viewHolder.textView2.setBackgroundResource(R.drawable.charmothertwo);
		}
		else if(position==2)
		{
			viewHolder.textView2.setBackgroundResource(R.drawable.charmotherthree);
		}
		else if(position>8)
		{
			// From position 9 (rank 10) on, the badge width is fixed at 68 pixels instead of
			// matching the height.
			ViewGroup.LayoutParams params = viewHolder.textView2.getLayoutParams();
			params.width=68;
			viewHolder.textView2.setLayoutParams(params);
		}
		
		
		
		return view;
	}
	/**
	 * textView1 holds the name, textView the charm value, textView2 the rank badge, and layout the
	 * clickable info area.
	 */
	static class ViewHolder{  
		  TextView textView1,textView,textView2;  
		  ImageView imageView;
		  LinearLayout layout;
		}  
	private void toGoUserInfo(LinearLayout view, final String user_id)
	{
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent=new Intent(context,OtherUserInfoActivity.class);
				// The profile screen gets the user id under the extra key talkUserId.
				intent.putExtra("talkUserId", user_id);
				// If an OtherUserInfoActivity is already in the task, FLAG_ACTIVITY_CLEAR_TOP
				// removes the activities above it instead of stacking another copy on top.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				context.startActivity(intent);
			}
		});
	}

}
