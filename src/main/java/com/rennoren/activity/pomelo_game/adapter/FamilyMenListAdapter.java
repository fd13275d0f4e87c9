/*
 * Shows a flat list of family members, one row per UserInfo in the order given, each with a name
 * and a head image. Rows are inflated anew on each getView call. Tapping a row opens
 * OtherUserInfoActivity for that user, passing the user id as the string extra "talkUserId".
 */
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

import com.rennoren.activity.pomelo_game.OtherUserInfoActivity;
import com.rennoren.activity.pomelo_game.R;
import com.rennoren.activity.pomelo_game.bean.UserInfo;
import com.rennoren.activity.pomelo_game.util.ImageHelper;

import java.util.List;

public class FamilyMenListAdapter extends BaseAdapter {
	private List<UserInfo> list;
	private Context context;
	public FamilyMenListAdapter(List<UserInfo> list, Context context) {
		super();
		this.context = context;
		this.list = list;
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

	@SuppressLint("ParserError")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
		View view = null;
		view = inflater.inflate(R.layout.item_familymen, parent,
				false);
		LinearLayout ll_friend_item=(LinearLayout) view.findViewById(R.id.ll_friend_item);
		ImageView iv_headimg=(ImageView) view.findViewById(R.id.iv_headimg);
		TextView contact_name=(TextView) view.findViewById(R.id.contact_name);
		contact_name.setText(list.get(position).getUser_name());
		ImageHelper imageHelper=new ImageHelper(context, 50, 0);
		String url=ImageHelper.getUserHeadImageUrlByUserId(list.get(position).getUser_id());
		imageHelper.display(iv_headimg, url);
		ll_friend_item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,
						OtherUserInfoActivity.class);
				Bundle bundle = new Bundle();
				// String.valueOf makes the extra a string whatever type getUser_id returns, which
				// is the form the receiving screen reads under "talkUserId".
				bundle.putString("talkUserId", String.valueOf(list.get(position).getUser_id()));
				intent.putExtras(bundle);
				context.startActivity(intent); 
			}
		});
		return view;
	}

}
