/*
 * Lists the current user's clan members of type "1" in a vertical RecyclerView with dividers, and
 * reloads them every time the screen resumes. onResume fetches the list through NetUtil on a
 * worker thread, stores it in the list field and posts SHOWFAMILYMEM, so the adapter is built on
 * the main thread. The adapter is given the same handler, which lets it post FINISH to close the
 * screen. A broadcast receiver, registered in onCreate and unregistered in onDestroy, shows a
 * toast when the set-administrator error action arrives.
 */
package com.rennoren.activity.pomelo_game;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.rennoren.activity.pomelo_game.adapter.FamilyMenAdapter;
import com.rennoren.activity.pomelo_game.bean.UserInfo;
import com.rennoren.activity.pomelo_game.util.NetUtil;
import com.rennoren.activity.pomelo_game.view.DividerItemDecoration;

import java.util.List;

public class AddFamilyMemActivity extends Activity implements View.OnClickListener{

    private Button bt_back;
    private RecyclerView contact_list;
    private LinearLayoutManager layoutManager;
    private FamilyMenAdapter adapter;
    /**
     * Message codes for handler. FINISH is public so that code holding the handler, such as
     * FamilyMenAdapter, can post it.
     */
    private static final int SHOWFAMILYMEM = 0x01;
    public static final int FINISH = 0x02;
    /**
     * Written by the worker thread in onResume and read on the main thread only after that worker
     * posts SHOWFAMILYMEM.
     */
    private List<UserInfo> list;

    private SetMemErroReceiver setMemErroReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_addfamilymen);

        bt_back = (Button) findViewById(R.id.bt_back);
        contact_list = (RecyclerView) findViewById(R.id.contact_list);
        contact_list.addItemDecoration(new DividerItemDecoration(AddFamilyMemActivity.this, LinearLayoutManager.VERTICAL));

        bt_back.setOnClickListener(this);

        layoutManager = new LinearLayoutManager(this);

        setMemErroReceiver = new SetMemErroReceiver();
        IntentFilter intentFilterstop = new IntentFilter();
        intentFilterstop.addAction("com.rennoren.activity.pomelo_socketdemo.SETMEMERRO");
        registerReceiver(setMemErroReceiver, intentFilterstop);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.bt_back:
                this.finish();
                break;
        }
    }

    @Override
    protected void onResume() {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                // The network call runs off the main thread. BaiYueApp.userInfo must already be
                // set, since its clan id is read here.
                list = NetUtil.getClanMemListByType(BaiYueApp.userInfo.getClan_id(), "1");
                handler.sendEmptyMessage(SHOWFAMILYMEM);
            }
        });
        t.start();
        super.onResume();

    }

    @Override
    protected void onDestroy() {
        // Pairs with registerReceiver in onCreate. Without it the receiver would stay registered
        // after the activity is destroyed.
        unregisterReceiver(setMemErroReceiver);
        super.onDestroy();
    }

    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case SHOWFAMILYMEM:
                    // A new adapter is built on each resume, replacing the old one with the
                    // freshly loaded list. The handler is passed in so the adapter can post
                    // FINISH.
                    adapter = new FamilyMenAdapter(AddFamilyMemActivity.this, list, handler);
                    contact_list.setLayoutManager(layoutManager);
                    contact_list.setAdapter(adapter);
                    break;
                case FINISH:
                    AddFamilyMemActivity.this.finish();
                    break;
            }
        }
    };

    public class SetMemErroReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            Toast.makeText(AddFamilyMemActivity.this,"设置管理员失败",Toast.LENGTH_SHORT).show();
        }
    }
}
