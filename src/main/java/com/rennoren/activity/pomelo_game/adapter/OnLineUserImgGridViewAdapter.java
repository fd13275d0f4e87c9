/*
 * Shows one avatar per user id in a grid, each a center-cropped ImageView 30 dp high filling its
 * column, loaded from that id's head-image URL. The list and the handler come from the room
 * screen. Tapping an avatar posts MuppetGameActivity.STOPM with the id in a Bundle under
 * "user_id", and that handler acts on it.
 */
package com.rennoren.activity.pomelo_game.adapter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.rennoren.activity.pomelo_game.MuppetGameActivity;
import com.rennoren.activity.pomelo_game.R;
import com.rennoren.activity.pomelo_game.util.ImageHelper;

import java.util.List;

/**
 * 围观用户头像: round avatars of the chat-room accounts (user ids) in the claw-machine room.
 * Tapping one posts STOPM with {user_id} to the room's handler, which shows that user's card.
 */
public class OnLineUserImgGridViewAdapter extends BaseAdapter {

    private Context context;
    private List<String> list;
    private Handler handler;

    public OnLineUserImgGridViewAdapter(Context context, List<String> list, Handler handler) {
        this.context = context;
        this.list = list;
        this.handler = handler;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public String getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ImageView iv_userimg = (ImageView) convertView;
        if (iv_userimg == null) {
            iv_userimg = new ImageView(context);
            iv_userimg.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // The height is 30 dp converted to pixels; e.g. density 2.0 gives 60 px. The width
            // follows the grid column.
            iv_userimg.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                    (int) (30 * context.getResources().getDisplayMetrics().density)));
        }
        // The default avatar is set first so a reused cell does not show the previous user while
        // the new image loads.
        iv_userimg.setImageResource(R.drawable.touxiangbg);
        new ImageHelper(context, 90, 0).display(iv_userimg, ImageHelper.getUserHeadImageUrlByUserId(list.get(position)));
        // The listener is set on every call because it captures position; the list is read at
        // click time, so if the list changed since binding, the id then at that position is sent.
        iv_userimg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap gets a fresh message and Bundle bound to the room's handler.
                Message msg = handler.obtainMessage(MuppetGameActivity.STOPM);
                Bundle bundle = new Bundle();
                bundle.putString("user_id", list.get(position));
                msg.setData(bundle);
                handler.sendMessage(msg);
            }
        });
        return iv_userimg;
    }
}
