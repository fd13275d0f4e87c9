/*
 * Lists clans with name, notice and icon, and opens a clan page on tap. The user's own clan opens
 * UuAct with CLEAR_TOP; any other clan opens FamilyActivity. Both screens receive clan_id and
 * clan_name as extras. Binding and clicks both read entries from the familyList field by position.
 */
package com.rennoren.activity.pomelo_game.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rennoren.activity.pomelo_game.BaiYueApp;
import com.rennoren.activity.pomelo_game.FamilyActivity;
import com.rennoren.activity.pomelo_game.R;
import com.rennoren.activity.pomelo_game.UuAct;
import com.rennoren.activity.pomelo_game.bean.FamilyInfo;
import com.rennoren.activity.pomelo_game.util.ImageHelper;
import com.rennoren.activity.pomelo_game.util.StringUtil;

import java.util.List;

public class FamilyAdapter extends BaseAdapter{
    private List<FamilyInfo> familyList;
    private Context context;
    private Handler handler;

    public FamilyAdapter(List<FamilyInfo> familyList,Context context,Handler handler){
        this.context = context;
        this.familyList = familyList;
        this.handler = handler;
    }

    @Override
    public int getCount() {
        return familyList.size();
    }

    @Override
    public Object getItem(int position) {
        return familyList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("ParserError")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LayoutInflater factory = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Each call inflates a fresh row, so the listener attached below is new for each row and
        // keeps that row's position.
        View view = factory.inflate(R.layout.item_familylist, parent, false);

        RelativeLayout rl_click_layout = (RelativeLayout)view.findViewById(R.id.rl_click_layout);
        TextView tv_familyname = (TextView)view.findViewById(R.id.tv_itemfamilyname);

        TextView tv_itemfamilynotice = (TextView)view.findViewById(R.id.tv_itemfamilynotice);

        ImageView iv_familyicon = (ImageView)view.findViewById(R.id.iv_familyicon);

        // The icon URL is built from the clan id, and the name and notice are shown as stored in
        // the FamilyInfo entry.
        tv_familyname.setText(familyList.get(position).getClan_name());
        ImageHelper helper = new ImageHelper(context,180,0);
        String url = ImageHelper.getClanImageUrlByUserId(familyList.get(position).getClan_id());
        helper.display(iv_familyicon,url);

        tv_itemfamilynotice.setText(familyList.get(position).getClan_notice());

        rl_click_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent;
                // The entry is read from familyList when the tap happens, not when the row is
                // bound.
                String clan_id = familyList.get(position).getClan_id();

                // Compares the tapped clan with the logged-in user's clan held in
                // BaiYueApp.userInfo. A match selects UuAct, anything else selects FamilyActivity.
                if(StringUtil.equalStr(clan_id,BaiYueApp.userInfo.getClan_id())){ //判断是不是自己的公会
                    intent = new Intent(context,UuAct.class);
                    // CLEAR_TOP removes the activities above an existing UuAct in the task instead
                    // of stacking another instance on top.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                }else {
                    intent = new Intent(context,FamilyActivity.class);
                }

                // Both target screens get the same two extras, so either one can identify the clan
                // by clan_id.
                Bundle bundle = new Bundle();
                bundle.putString("clan_id",familyList.get(position).getClan_id());
                bundle.putString("clan_name",familyList.get(position).getClan_name());
                intent.putExtras(bundle);

                context.startActivity(intent);

            }
        });

        return view;
    }

}
