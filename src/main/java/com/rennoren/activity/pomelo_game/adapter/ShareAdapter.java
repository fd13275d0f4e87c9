package com.rennoren.activity.pomelo_game.adapter;

import android.content.Context;
import android.os.Handler;

import com.rennoren.activity.pomelo_game.ShareGameActivity;
import com.rennoren.activity.pomelo_game.bean.UserInfo;

import java.util.List;

/**
 * The friend list of the share screen: tapping a friend posts SHOWDIALOG with
 * {user_id, user_name}, and the screen asks whether to send the invitation.
 */
public class ShareAdapter extends ContactAdapter {

    public ShareAdapter(Context context, List<UserInfo> list, Handler handler) {
        super(context, list, handler);
    }

    @Override
    void onContactClick(String user_id, String user_name) {
        sendUser(ShareGameActivity.SHOWDIALOG, user_id, user_name);
    }
}
