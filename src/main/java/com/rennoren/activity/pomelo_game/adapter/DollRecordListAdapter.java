/*
 * Lists claw-machine attempts from DollRecordBean items: the doll's name, a time, the doll's
 * image, and a caught or missed label, with a footer view shown only under the last row. Rows are
 * recycled through a ViewHolder tag, and updateView replaces the list and triggers a redraw.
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
import com.rennoren.activity.pomelo_game.bean.DollRecordBean;
import com.rennoren.activity.pomelo_game.util.DateUtil;
import com.rennoren.activity.pomelo_game.util.ImageHelper;
import com.rennoren.activity.pomelo_game.util.StringUtil;

import java.util.List;

/**
 * Desc： 抓娃娃记录的adapter
 */

public class DollRecordListAdapter extends BaseAdapter {

    private List<DollRecordBean> list;
    private LayoutInflater inflater;

    private Context context;

    public DollRecordListAdapter(Context context,List<DollRecordBean> list){
        this.list = list;
        this.inflater = LayoutInflater.from(context);

        this.context = context;

    }

    public int getCount() {
        return list.size();
    }

    @Override
    public DollRecordBean getItem(int position) {
        return list.get(position);
    }

    public long getItemId(int position) {
        return 0;
    }

    public void updateView(List<DollRecordBean> nowList){
        list = nowList;
        notifyDataSetChanged();
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A row is inflated and its views looked up only the first time. Recycled rows reuse the
        // tagged holder, so every field below is reset on each call.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.dollrecordlistitem,null);
            holder = new ViewHolder();
            holder.tv_dollname = (TextView) convertView.findViewById(R.id.tv_dollname);
            holder.tv_timedate = (TextView) convertView.findViewById(R.id.tv_timedate);
            holder.tv_bottom = (TextView) convertView.findViewById(R.id.tv_bottom);
            holder.iv_dollimg = (ImageView)convertView.findViewById(R.id.iv_dollimg);
            holder.bt_forget = (Button)convertView.findViewById(R.id.bt_forget);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        DollRecordBean userDollBean = list.get(position);
        holder.tv_dollname.setText(userDollBean.getDoll_name());
        // create_time is multiplied by 1000 before formatting, so 1500000000 is passed as
        // 1500000000000. A null or non-numeric value throws from Long.valueOf.
        holder.tv_timedate.setText(DateUtil.getYMDHM(Long.valueOf(userDollBean.getCreate_time())*1000));
        holder.tv_timedate.setTextColor(context.getResources().getColor(R.color.colorcancelgray));

        ImageHelper helpers = new ImageHelper(context,0,1,true);
        String urls = ImageHelper.getDollImg(userDollBean.getDoll_img());
        helpers.display(holder.iv_dollimg,urls);

        // The background is cleared on every bind, so only the text and its color mark the result.
        holder.bt_forget.setBackgroundResource(0);
        // Only a num equal to "0" shows as missed, in gray. Any other value shows as caught, in
        // orange.
        if (StringUtil.equalStr(userDollBean.getNum(),"0")){
            holder.bt_forget.setText("未抓中");
            holder.bt_forget.setTextColor(context.getResources().getColor(R.color.colorcancelgray));
        }else {
            holder.bt_forget.setText("抓到了");
            holder.bt_forget.setTextColor(context.getResources().getColor(R.color.colornewOrange));
        }

        // The footer appears only at the final position: with 5 records, position 4 gives 4+1 ==
        // 5. Both branches set visibility because a recycled row may still carry the state from an
        // earlier position.
        if (position+1 == list.size()){
            holder.tv_bottom.setVisibility(View.VISIBLE);
        } else {
            holder.tv_bottom.setVisibility(View.GONE);
        }

        return convertView;
    }

    static class ViewHolder {
        TextView tv_dollname;
        TextView tv_timedate;
        TextView tv_bottom;
        ImageView iv_dollimg; //娃娃机图片
        Button bt_forget; //抓中情况
    }
}
