package com.rennoren.activity.pomelo_game.adapter;

import android.content.Context;
import android.os.Handler;

import com.rennoren.activity.pomelo_game.CallUserActivity;
import com.rennoren.activity.pomelo_game.bean.UserInfo;

import java.util.List;

/**
 * 邀请/@ 家族成员: the clan members with their titles under A–Z headers; tapping one posts
 * SHOWDIALOG with {user_id, user_name}, which the screen returns as its result.
 */
public class CallUserAdapter extends ContactAdapter {

    public CallUserAdapter(Context context, List<UserInfo> list, Handler handler) {
        super(context, list, handler);
        showTitle = true;
    }

    @Override
    void onContactClick(String user_id, String user_name) {
        sendUser(CallUserActivity.SHOWDIALOG, user_id, user_name);
    }
}
