/*
 * Shows a list of doll records with name, time and image, hiding each row's button and showing a
 * footer text only under the last row. Rows are recycled via convertView and a tagged ViewHolder,
 * and updateView swaps the list and triggers a redraw.
 */
package com.rennoren.activity.pomelo_game.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.rennoren.activity.pomelo_game.R;
import com.rennoren.activity.pomelo_game.bean.UserDollBean;
import com.rennoren.activity.pomelo_game.util.DateUtil;
import com.rennoren.activity.pomelo_game.util.ImageHelper;

import java.util.List;

/***
 * 娃娃记录列表
 */
public class OtherDollListAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<UserDollBean> list;
	private Context context;

	public OtherDollListAdapter(Context context, List<UserDollBean> list) {
		// 构造方法中导入数据依赖

		this.list = list;
		this.inflater = LayoutInflater.from(context);
		this.context = context;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public UserDollBean getItem(int position) {
		return list.get(position);
	}

	/**
	 * Every row reports id 0.
	 */
	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Replaces the list reference and notifies the view, which rebuilds its rows from the new
	 * list.
	 */
	public void updateView(List<UserDollBean> nowList) {
		list = nowList;
		notifyDataSetChanged();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View item_layout = null;
		// 持有布局的每个组件
		ViewHolder holder = null;
		if (convertView == null) {
			item_layout = inflater.inflate(R.layout.dollrecordlistitem, null);
			holder = new ViewHolder();

			holder.tv_dollname = (TextView) item_layout
					.findViewById(R.id.tv_dollname);
			holder.tv_timedate = (TextView) item_layout
					.findViewById(R.id.tv_timedate);
			holder.iv_dollimg = (ImageView) item_layout
					.findViewById(R.id.iv_dollimg);
			holder.bt_forget = (Button) item_layout.findViewById(R.id.bt_forget);
			holder.tv_bottom = (TextView) item_layout
					.findViewById(R.id.tv_bottom);

			item_layout.setTag(holder);
		} else {
			item_layout = convertView;
			holder = (ViewHolder) item_layout.getTag();
		}

		UserDollBean userDollBean = list.get(position);
		holder.tv_dollname.setText(userDollBean.getDoll_name());
		// create_time must be a numeric string; it is multiplied by 1000 before formatting, so a
		// stored 1600000000 is passed to DateUtil.getYMDHM as 1600000000000.
		holder.tv_timedate.setText(DateUtil.getYMDHM(Long.valueOf(userDollBean
				.getCreate_time()) * 1000L));
		holder.tv_timedate.setTextColor(context.getResources().getColor(
				R.color.colorcancelgray));
		ImageHelper imageHelper = new ImageHelper(context, 0, 1, true);
		String img = ImageHelper.getDollImg(userDollBean.getDoll_img());
		imageHelper.display(holder.iv_dollimg, img);
		// The button is hidden on every bind, so no row in this list shows it.
		holder.bt_forget.setVisibility(View.GONE);

		// Only the last row shows the footer; with 5 records, position 4 gives 4 + 1 == 5. Setting
		// GONE in the other branch stops a recycled former last row from keeping it.
		if (position + 1 == list.size()) {
			holder.tv_bottom.setVisibility(View.VISIBLE);
		} else {
			holder.tv_bottom.setVisibility(View.GONE);
		}

		return item_layout;
	}

	static class ViewHolder {// 持有布局的各组件

		TextView tv_timedate;
		TextView tv_dollname;
		ImageView iv_dollimg;
		Button bt_forget;
		TextView tv_bottom;

	}

}
