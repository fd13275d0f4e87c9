/*
 * Feeds a list view of WWJTalkBean rows, each drawn as an avatar plus the user's name and the text
 * joined by a space. The caller's list is used directly, so its changes show once the caller
 * notifies. Rows whose bean has no user id are kept but made invisible, so they still take up
 * space.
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
import com.rennoren.activity.pomelo_game.bean.WWJTalkBean;
import com.rennoren.activity.pomelo_game.util.ImageHelper;

import java.util.List;

/**
 * "某某 抓到了娃娃" ticker: the list holds three rows, the middle one with the user's avatar, name
 * and text; rows without a user (the spacers above and below) are left blank.
 */
public class CatchWWAdapter extends BaseAdapter {

    private Context context;
    /**
     * This is the caller's list itself, not a copy.
     */
    private List<WWJTalkBean> list;

    public CatchWWAdapter(Context context, List<WWJTalkBean> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public WWJTalkBean getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_danmutalk, parent, false);
        }
        ImageView iv_headimg = (ImageView) convertView.findViewById(R.id.iv_headimg);
        TextView contact_name = (TextView) convertView.findViewById(R.id.contact_name);
        WWJTalkBean bean = list.get(position);
        // INVISIBLE rather than GONE keeps the blank row's height; because rows are reused, the
        // VISIBLE branch below has to undo it for user rows.
        if (bean.getUser_id() == null) {
            convertView.setVisibility(View.INVISIBLE);
            return convertView;
        }
        convertView.setVisibility(View.VISIBLE);
        contact_name.setText(bean.getUser_name() + " " + bean.getContent());
        // The placeholder is set first so a reused row shows the default avatar, not the previous
        // user's, while the new one loads.
        iv_headimg.setImageResource(R.drawable.touxiangbg);
        new ImageHelper(context, 90, 0).display(iv_headimg,
                ImageHelper.getUserHeadImageUrlByUserId(bean.getUser_id()));
        return convertView;
    }
}
