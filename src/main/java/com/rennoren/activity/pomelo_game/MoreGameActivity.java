/*
 * Shows a game list in a ListView: the user's recent games when started with a "mygame" extra,
 * otherwise the general list. Each onResume fetches on a worker thread. The first load assigns
 * list and posts GETLISTOK without an object, which creates the adapter over that list; later
 * loads post the fresh list as msg.obj, and handler copies it into the same list before notifying.
 * handler is passed to the adapter, and a TOGAME message with a Bundle opens OnevsOneGameActivity.
 * The back button finishes the screen.
 */
package com.rennoren.activity.pomelo_game;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.rennoren.activity.pomelo_game.adapter.MoreGameListAdapter;
import com.rennoren.activity.pomelo_game.bean.GameItemBean;
import com.rennoren.activity.pomelo_game.util.NetUtil;
import com.rennoren.activity.pomelo_game.util.StringUtil;

import java.util.List;

public class MoreGameActivity extends Activity implements View.OnClickListener {
    private Button bt_aboutusback;
    private ListView lv_gamelist;
    private List<GameItemBean> list;
    private MoreGameListAdapter adapter;
    private static final int GETLISTOK = 1;
    private static final int RELISTOK = 2;
    public static final int TOGAME = 3;
    private boolean isMyGame=false;
    private TextView tv_acttitle;
    private String user_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_moregame);
        bt_aboutusback = (Button) findViewById(R.id.bt_aboutusback);
        lv_gamelist = (ListView) findViewById(R.id.lv_gamelist);
        tv_acttitle = (TextView) findViewById(R.id.tv_acttitle);
        bt_aboutusback.setOnClickListener(this);

        // user_id may be absent or empty here; the worker then falls back to the logged-in user's
        // id from BaiYueApp.
        if(getIntent().hasExtra("mygame")) {
            user_id=getIntent().getStringExtra("user_id");
            tv_acttitle.setText("最近玩的游戏");
            isMyGame=true;
        }


    }

    @Override
    public void onClick(View v) {
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();

        Thread t=new Thread(new Runnable() {
            @Override
            public void run() {
                // On the first load list is assigned on the worker, and it is posted only after
                // that assignment, so handler sees the filled list.
                if (list == null) {
                    if (isMyGame) {
                        if (StringUtil.isEmpty(user_id)) {
                            user_id=BaiYueApp.userInfo.getUser_id();
                        }
                        list = NetUtil.getUserGameList(user_id);
                    } else {
                        list = NetUtil.getMoreGameList();
                    }

                    handler.sendEmptyMessage(GETLISTOK);
                } else {
                    // A reload keeps its result apart so the list the adapter holds is changed
                    // only on the main thread.
                    final List<GameItemBean> fresh;
                    if (isMyGame) {
                        if (StringUtil.isEmpty(user_id)) {
                            user_id=BaiYueApp.userInfo.getUser_id();
                        }
                        fresh = NetUtil.getUserGameList(user_id);
                    } else {
                        fresh = NetUtil.getMoreGameList();
                    }

                    handler.obtainMessage(GETLISTOK, fresh).sendToTarget();
                }
            }
        });
        t.start();
    }

    Handler handler = new Handler() {
        @Override
        @SuppressWarnings("unchecked")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case GETLISTOK:
                    // A reload carries its list, which refills the adapter's list here, in the
                    // same turn as the adapter is told.
                    if (msg.obj != null) {
                        // E.g. the adapter shows 5 games and a reload returns 7: the list is
                        // cleared, refilled to 7, and notifyDataSetChanged redraws all 7.
                        list.clear();
                        list.addAll((List<GameItemBean>) msg.obj);
                    }
                    if (adapter == null) {
                        adapter = new MoreGameListAdapter(list, MoreGameActivity.this, handler);
                        lv_gamelist.setAdapter(adapter);
                    } else {
                        adapter.notifyDataSetChanged();
                    }
                    break;
                case RELISTOK:
                    // Only redraws; the adapter must already exist, as no first load is done here.
                    adapter.notifyDataSetChanged();
                    break;
                case TOGAME:
                    // The whole Bundle from the message goes on as the game screen's extras.
                    Bundle bundle = msg.getData();
                    toGameAct(bundle);
                    break;
            }

        }
    };

    private void toGameAct(Bundle bundle){
        Intent intent=new Intent(this,OnevsOneGameActivity.class);
        intent.putExtras(bundle);
        // If OnevsOneGameActivity is already in the task, the activities above it are cleared and
        // it is brought forward instead of another copy being stacked.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        // Drops pending messages so a fetch that finishes late does not touch the destroyed views.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

}
