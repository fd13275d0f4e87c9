/*
 * Adapter that lays out a ranked list of UserCharmBean users as ListView rows. Row 0 shows the
 * first user alone, as a square image the full screen width. Every later row shows up to three
 * users, each at a third of that width. getCount turns the list size into a row count. getView
 * turns a row number back into the list index of that row's first user, inflates a new layout,
 * sizes the images from the display width, loads avatars through ImageHelper, and calls
 * toGoUserInfo so that tapping an avatar opens OtherUserInfoActivity for that user.
 */
package com.rennoren.activity.pomelo_game.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rennoren.activity.pomelo_game.OtherUserInfoActivity;
import com.rennoren.activity.pomelo_game.R;
import com.rennoren.activity.pomelo_game.bean.UserCharmBean;
import com.rennoren.activity.pomelo_game.util.ImageHelper;

import java.util.List;

public class YesListViewAdapter extends BaseAdapter {

	/**
	 * Used to inflate layouts, read display metrics, build ImageHelper, and start the activity
	 * from click listeners.
	 */
	Context context;
	/**
	 * The constructor stores the caller's list itself, not a copy, so later changes to it show up
	 * on the next getCount or getView. Index 0 always fills the top row by itself.
	 */
	private List<UserCharmBean> gameList;

	public YesListViewAdapter(Context context, List<UserCharmBean> gameList) {
		this.context = context;
		this.gameList = gameList;
	}

	@Override
	public int getCount() {
		// first row shows one user, every further row shows up to three
		if (gameList.isEmpty()) {
			return 0;
		}
		int count = 1;
		if (gameList.size() != 1) {
			// Rows after the first are ceil((size - 1) / 3); the * 1 leaves the value unchanged.
			// Size 2 gives ceil(1/3) = 1, plus 1 makes 2 rows. Size 4 gives ceil(3/3) = 1, so 2
			// rows. Size 5 gives ceil(4/3) = 2, so 3 rows.
			count = (int) Math.ceil(((double) (gameList.size() - 1)) * 1 / 3) ;
			count =count+1; 
		}
		return count;
	}

	@Override
	public Object getItem(int arg0) {
		return gameList.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View itemView;
		// A new layout is inflated on every call and convertView is not used, so each returned row
		// starts from its layout's initial state.
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// All image sizes below derive from the screen width in pixels.
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		int width = dm.widthPixels;
		if (position == 0) {
			itemView = inflater.inflate(R.layout.charmlistone, parent, false);
			ImageView iv_gameone = (ImageView) itemView
					.findViewById(R.id.iv_gameone);
		
			TextView tv_onegamename = (TextView) itemView
					.findViewById(R.id.tv_onegamename);
			// Rank labels are the list index plus one, so the top user shows as "1 " followed by
			// the name.
			tv_onegamename.setText("1 "+gameList.get(position)
					.getUser_name());

			// Makes the top image a square as wide as the screen, for example 1080 by 1080 pixels.
			ViewGroup.LayoutParams param = iv_gameone.getLayoutParams();
			param.width = width;
			param.height = width;
			iv_gameone.setLayoutParams(param);
			ImageHelper image = new ImageHelper(context, 0.0f, 0, false);
			// The top user gets the big head image URL, drawn with bgdisplay. The other slots use
			// getUserHeadImageUrlByUserId with display.
			String url1 = ImageHelper.getUserBigHeadImageUrlByUserId(gameList
					.get(position).getUser_id());
			image.bgdisplay(iv_gameone, url1);
			toGoUserInfo(iv_gameone, gameList
					.get(position).getUser_id());
		} else {
			// Turns the row number into the list index of its first user: row 1 gives index 1, row
			// 2 gives 4, row 3 gives 7. Reassigning position means every later index and rank
			// label in this branch is relative to that first user.
			position = (position - 1) * 3 + 1;
			itemView = inflater.inflate(R.layout.charmlistt, parent, false);
			RelativeLayout rl_gameone = (RelativeLayout) itemView
					.findViewById(R.id.rl_gameone);
			// Given getCount, any row past 0 has at least one user at this index, so the first
			// slot is always shown.
			rl_gameone.setVisibility(View.VISIBLE);
			ImageView iv_gameone = (ImageView) itemView
					.findViewById(R.id.iv_gameone);
			iv_gameone.setBackgroundResource(R.drawable.touxiangbg);
			ViewGroup.LayoutParams param = iv_gameone.getLayoutParams();
			// Each small slot is width / 3.2 truncated to an int; a 1080-pixel screen gives 337.5,
			// cast down to 337.
			param.width = (int) (width / 3.2);
			param.height = (int) (width / 3.2);
			iv_gameone.setLayoutParams(param);
			// The background image is given the same square size as the avatar.
			ImageView iv_gameonebg = (ImageView) itemView
					.findViewById(R.id.iv_gameonebg);
			ViewGroup.LayoutParams param5 = iv_gameonebg.getLayoutParams();
			param5.width = (int) (width / 3.2);
			param5.height = (int) (width / 3.2);
			iv_gameonebg.setLayoutParams(param5);
			ImageHelper image = new ImageHelper(context, 0.0f, 0, false);
			String url1 = ImageHelper.getUserHeadImageUrlByUserId(gameList
					.get(position).getUser_id());
			image.display(iv_gameone, url1);
			toGoUserInfo(iv_gameone, gameList
					.get(position).getUser_id());
			TextView tv_onegamename = (TextView) itemView
					.findViewById(R.id.tv_onegamename);
			// Row 1 labels its users 2, 3 and 4, because the label is position+1 through
			// position+3.
			tv_onegamename.setText((position+1) + " "+gameList.get(position)
					.getUser_name());
			// The second slot is made visible only if the list has an element at position + 1;
			// otherwise it keeps whatever visibility the layout gave it.
			if (gameList.size() > position + 1) {
				RelativeLayout rl_gametwo = (RelativeLayout) itemView
						.findViewById(R.id.rl_gametwo);
				rl_gametwo.setVisibility(View.VISIBLE);
				TextView tv_twogamename = (TextView) itemView
						.findViewById(R.id.tv_twogamename);
				tv_twogamename.setText((position+2) + " "+gameList.get(position + 1)
						.getUser_name());
				ImageView iv_gametwo = (ImageView) itemView
						.findViewById(R.id.iv_gametwo);
				iv_gametwo.setBackgroundResource(R.drawable.touxiangbg);
				ViewGroup.LayoutParams param2 = iv_gametwo.getLayoutParams();
				param2.width = (int) (width / 3.2);
				param2.height = (int) (width / 3.2);
				iv_gametwo.setLayoutParams(param2);
				ImageView iv_gametwobg = (ImageView) itemView
						.findViewById(R.id.iv_gametwobg);
				ViewGroup.LayoutParams param6 = iv_gametwobg.getLayoutParams();
				param6.width = (int) (width / 3.2);
				param6.height = (int) (width / 3.2);
				iv_gametwobg.setLayoutParams(param6);
				String url2 = ImageHelper
						.getUserHeadImageUrlByUserId(gameList
								.get(position + 1).getUser_id());
				image.display(iv_gametwo, url2);
				toGoUserInfo(iv_gametwo, gameList
						.get(position+1).getUser_id());

				// This check is nested inside the second-slot check, so a third slot is filled
				// only when the second one was. With size 6, row 2 starts at index 4 and shows
				// indexes 4 and 5 only.
				if (gameList.size() > position + 2) {
					RelativeLayout rl_gamethree = (RelativeLayout) itemView
							.findViewById(R.id.rl_gamethree);
					rl_gamethree.setVisibility(View.VISIBLE);
					TextView tv_threegamename = (TextView) itemView
							.findViewById(R.id.tv_threegamename);
					tv_threegamename.setText((position+3) + " "+gameList.get(position + 2)
							.getUser_name());
					ImageView iv_gamethree = (ImageView) itemView
							.findViewById(R.id.iv_gamethree);
					iv_gamethree.setBackgroundResource(R.drawable.touxiangbg);
					ViewGroup.LayoutParams param3 = iv_gamethree
							.getLayoutParams();
					param3.width = (int) (width / 3.2);
					param3.height = (int) (width / 3.2);
					iv_gamethree.setLayoutParams(param3);
					ImageView iv_gamethreebg = (ImageView) itemView
							.findViewById(R.id.iv_gamethreebg);
					// The param variable is reused here, so from this point it refers to
					// iv_gamethreebg's layout params.
					param = iv_gamethreebg.getLayoutParams();
					param.width = (int) (width / 3.2);
					param.height = (int) (width / 3.2);
					iv_gamethreebg.setLayoutParams(param);
					String url3 = ImageHelper
							.getUserHeadImageUrlByUserId(gameList.get(
									position + 2).getUser_id());
					image.display(iv_gamethree, url3);
					toGoUserInfo(iv_gamethree, gameList
							.get(position+2).getUser_id());
				}
			}
		}
		return itemView;
	}

	/**
	 * Sets a new click listener on the view, replacing any listener it already had. user_id is
	 * final so the anonymous listener can capture it.
	 */
	private void toGoUserInfo(ImageView view, final String user_id) {
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,
						OtherUserInfoActivity.class);
				// 说话的对方userId
				intent.putExtra("talkUserId", user_id);
				// CLEAR_TOP makes Android clear any activities stacked above an existing
				// OtherUserInfoActivity in the task and bring that instance to the front, instead
				// of stacking another one.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				context.startActivity(intent);
			}
		});
	}
}
