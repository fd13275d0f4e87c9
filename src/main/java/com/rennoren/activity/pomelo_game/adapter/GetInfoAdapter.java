/*
 * Binds a list of withdrawal records to list rows, showing each record's cash amount, creation
 * time and a status derived from its withdraw time. getView reuses a recycled row when one is
 * passed in, reading its ViewHolder from the view tag, and otherwise inflates the row layout and
 * caches its text views and reason container in a new holder. updateView swaps in a new list and
 * asks the attached list to redraw, so the list must not be null by the time getCount runs.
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
import com.rennoren.activity.pomelo_game.bean.WithdrawBean;
import com.rennoren.activity.pomelo_game.util.DateUtil;
import com.rennoren.activity.pomelo_game.util.StringUtil;

import java.util.List;

/***
 * 提现记录列表
 */
public class GetInfoAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<WithdrawBean> list;
	private Context context;

	/**
	 * The context is kept both for inflating rows and for reading the status colors in getView.
	 */
	public GetInfoAdapter(Context context, List<WithdrawBean> list) {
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
	public WithdrawBean getItem(int position) {
		return list.get(position);
	}

	/**
	 * Every row reports id 0, so callers cannot tell rows apart by id.
	 */
	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Replaces the backing list reference rather than copying it, then notifyDataSetChanged makes
	 * the view call getCount and getView again.
	 */
	public void updateView(List<WithdrawBean> nowList) {
		list = nowList;
		notifyDataSetChanged();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View item_layout = null;
		// 持有布局的每个组件
		ViewHolder holder = null;
		if (convertView == null) {
			item_layout = inflater.inflate(R.layout.getinfolist, null);
			holder = new ViewHolder();

			holder.textView1 = (TextView) item_layout
					.findViewById(R.id.tv_lasttalkinfo);
			holder.textView = (TextView) item_layout
					.findViewById(R.id.tv_talkinfousername);
			holder.textView2 = (TextView) item_layout
					.findViewById(R.id.tv_erroinfo);
			holder.textView3 = (TextView) item_layout
					.findViewById(R.id.tv_getinfotype);
			holder.layout = (RelativeLayout) item_layout
					.findViewById(R.id.rl_threelayout);

			item_layout.setTag(holder);
		} else {
			item_layout = convertView;
			holder = (ViewHolder) item_layout.getTag();
		}

		holder.textView.setText("¥" + list.get(position).getCash());
		String time = list.get(position).getCreate_time();
		String withdraw_time = list.get(position).getWithdraw_time();
		String reject_reason = list.get(position).getReject_reason();
		// The creation time is passed to DateUtil.getYMDHM as is, without scaling, and a non-empty
		// value must parse as a long or Long.valueOf throws NumberFormatException. An empty value
		// blanks the field so a recycled row does not keep an older time.
		if (!StringUtil.isEmpty(time)) {
			holder.textView1.setText(DateUtil.getYMDHM(Long.valueOf(time)));
		} else {
			holder.textView1.setText("");
		}
		// The sign of withdraw_time encodes the status: 0 is under review, above 0 is withdrawn,
		// and below 0 is rejected, which also shows the reason row. An empty value clears the status.
		holder.layout.setVisibility(View.GONE);
		// Because the reason row is hidden on every bind just above, a recycled row that was
		// rejected before shows it again only if this record is also rejected.
		if (StringUtil.isEmpty(withdraw_time)) {
			holder.textView3.setText("");
		} else {
			// A non-empty value that is not numeric throws NumberFormatException here.
			long lwithdraw_time = Long.valueOf(withdraw_time);
			if (lwithdraw_time == 0){
				holder.textView3.setText("审核中");
				holder.textView3.setTextColor(context.getResources().getColor(
						R.color.colorLowBlue));
			}
			else if (lwithdraw_time >0 ){
				holder.textView3.setText("已提现");
				holder.textView3.setTextColor(context.getResources().getColor(
						R.color.colorLowBlue));
			}
			else if (lwithdraw_time < 0){
				holder.textView3.setText("未通过");
				holder.textView3.setTextColor(context.getResources().getColor(
						R.color.colorRed));
				holder.textView2.setText(reject_reason);
				holder.layout.setVisibility(View.VISIBLE);
			}
		}

		return item_layout;
	}

	/**
	 * Caches the row's views so a recycled row skips the findViewById lookups.
	 */
	static class ViewHolder {// 持有布局的各组件
		TextView textView;
		TextView textView1;
		TextView textView2;
		TextView textView3;
		RelativeLayout layout;
	}

}
