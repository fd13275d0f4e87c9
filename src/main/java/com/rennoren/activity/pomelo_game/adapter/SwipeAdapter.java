/*
 * Builds each admin row in code as a horizontal LinearLayout holding the inflated item_familymen
 * view and a red delete TextView. Because the left part is as wide as the row, the delete cell
 * lies outside the visible area until the row's content is scrolled left. A tap on the delete cell
 * goes to the listener set by setOnRightItemClickListener, together with the row position. The
 * adapter never removes the item itself.
 */
package com.rennoren.activity.pomelo_game.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rennoren.activity.pomelo_game.R;
import com.rennoren.activity.pomelo_game.bean.UserInfo;
import com.rennoren.activity.pomelo_game.util.ImageHelper;

import java.util.List;

/**
 * 管理员列表 for SwipeListView: each row is the admin's avatar and name, followed past the
 * row's right edge by a "删除" button rightWidth wide that the list slides into view.
 */
public class SwipeAdapter extends BaseAdapter {

    /**
     * Receives the tapped delete view and the list position that row was bound to.
     */
    public interface onRightItemClickListener {
        void onRightItemClick(View v, int position);
    }

    private Context mContext;
    private List<UserInfo> list;
    /**
     * Delete cell width in pixels; a row has to be scrolled left by this many pixels to show the
     * whole cell.
     */
    private int mRightWidth;
    private onRightItemClickListener mListener;

    public SwipeAdapter(Context context, List<UserInfo> list, int rightWidth) {
        mContext = context;
        this.list = list;
        mRightWidth = rightWidth;
    }

    public void setOnRightItemClickListener(onRightItemClickListener listener) {
        mListener = listener;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public UserInfo getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            LinearLayout row = new LinearLayout(mContext);
            // AbsListView params are used because the row is handed straight to the list as its
            // child.
            row.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                    AbsListView.LayoutParams.WRAP_CONTENT));
            View left = LayoutInflater.from(mContext).inflate(R.layout.item_familymen, row, false);
            row.addView(left, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
            TextView right = new TextView(mContext);
            right.setText("删除");
            right.setTextColor(Color.WHITE);
            right.setBackgroundColor(Color.RED);
            right.setGravity(Gravity.CENTER);
            // The delete cell is exactly mRightWidth wide and as tall as the row.
            row.addView(right, new LinearLayout.LayoutParams(mRightWidth, LinearLayout.LayoutParams.MATCH_PARENT));
            holder = new ViewHolder();
            holder.iv_headimg = (ImageView) left.findViewById(R.id.iv_headimg);
            holder.contact_name = (TextView) left.findViewById(R.id.contact_name);
            holder.right = right;
            // Keeping the holder on the tag avoids a findViewById on every bind.
            row.setTag(holder);
            convertView = row;
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // a recycled row starts closed
        convertView.scrollTo(0, 0);
        UserInfo user = list.get(position);
        holder.contact_name.setText(user.getUser_name());
        // The default avatar is set first, so a reused row does not show the previous user's
        // picture while the new one loads.
        holder.iv_headimg.setImageResource(R.drawable.touxiangbg);
        new ImageHelper(mContext, 0, 0).display(holder.iv_headimg,
                ImageHelper.getUserHeadImageUrlByUserId(user.getUser_id()));
        // Set again on every bind, so the captured position always matches the data now shown in
        // the row.
        holder.right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, the tap is ignored.
                if (mListener != null) {
                    mListener.onRightItemClick(v, position);
                }
            }
        });
        return convertView;
    }

    static class ViewHolder {
        ImageView iv_headimg;
        TextView contact_name;
        TextView right;
    }
}
