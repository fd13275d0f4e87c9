/*
 * Backs a list of gift records: each row shows the sender's avatar, the gift image, the sender's
 * name and a formatted date, all taken from a CoinGiftBean. Rows are recycled through a ViewHolder
 * stored as the view's tag. updateView swaps in a new list and asks the list view to redraw.
 */
package com.rennoren.activity.pomelo_game.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.rennoren.activity.pomelo_game.R;
import com.rennoren.activity.pomelo_game.bean.CoinGiftBean;
import com.rennoren.activity.pomelo_game.util.DateUtil;
import com.rennoren.activity.pomelo_game.util.ImageHelper;
import com.rennoren.activity.pomelo_game.util.StringUtil;

import java.util.List;

public class CoinGiftListAdapter extends BaseAdapter {

    private List<CoinGiftBean> list;
    private LayoutInflater inflater;

    private Context context;

    /**
     * The list is kept as passed in. A caller that changes it must trigger a redraw, which
     * updateView does when it replaces the list.
     */
    public CoinGiftListAdapter(Context context, List<CoinGiftBean> list) {
        this.list = list;
        this.inflater = LayoutInflater.from(context);
        this.context = context;
    }

    public int getCount() {
        return list.size();
    }

    @Override
    public CoinGiftBean getItem(int position) {
        return list.get(position);
    }

    public long getItemId(int position) {
        return 0;
    }

    public void updateView(List<CoinGiftBean> nowList) {
        list = nowList;
        notifyDataSetChanged();
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A row is inflated and its four child views are looked up only once. Later calls reuse
        // the holder from the tag, so every field below must be set again, or a recycled row would
        // keep the previous row's data.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.coingiftlist, null);
            holder = new ViewHolder();
            holder.imageView = (ImageView) convertView.findViewById(R.id.iv_talkinfouserimg);
            holder.textView = (TextView) convertView.findViewById(R.id.tv_talkinfousername);
            holder.gimageView = (ImageView) convertView.findViewById(R.id.iv_giftimg);
            holder.ttextView = (TextView) convertView.findViewById(R.id.tv_lasttalkinfo);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        ImageHelper helper = new ImageHelper(context,50,0);
        // Both image URLs are built from ids in the bean: the user id for the avatar and the gift
        // id for the gift picture.
        String url = ImageHelper.getUserHeadImageUrlByUserId(list.get(position).getUser_id());
        helper.display(holder.imageView,url);

        ImageHelper helpers = new ImageHelper(context,0,0);
        String urls = ImageHelper.getGiftImageUrlByUserId(list.get(position).getGift_id());
        helpers.display(holder.gimageView,urls);
        helper.display(holder.imageView,url);
        holder.textView.setText(list.get(position).getUser_name());

        String time = list.get(position).getCreate_time();
        // create_time goes to getYMD unscaled. An empty value clears the text so a recycled row
        // drops its old date, and a non-numeric value throws NumberFormatException from
        // Long.valueOf.
        if(!StringUtil.isEmpty(time)) {
            holder.ttextView.setText(DateUtil.getYMD(Long.valueOf(time)));
        } else {
            holder.ttextView.setText("");
        }

        return convertView;
    }

    static class ViewHolder {
        ImageView imageView;
        TextView textView;
        ImageView gimageView;
        TextView ttextView;
    }
}
