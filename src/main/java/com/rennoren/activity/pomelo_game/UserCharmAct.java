/*
 * Shows two ranking lists of user charm, today's and yesterday's, behind a pair of tabs. Each
 * onResume starts two worker threads that fetch the rankings over the network and post the results
 * back to the main thread. There the results are copied into long-lived list fields. An adapter is
 * created only once a fetch returns rows, through the handler's SHOW codes, and later fetches just
 * refresh it. The tab buttons only swap which list is visible and restyle the tab labels.
 */
package com.rennoren.activity.pomelo_game;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.rennoren.activity.pomelo_game.adapter.TodayCharmListAdapter;
import com.rennoren.activity.pomelo_game.adapter.YesListViewAdapter;
import com.rennoren.activity.pomelo_game.bean.UserCharmBean;
import com.rennoren.activity.pomelo_game.util.NetUtil;

import java.util.ArrayList;
import java.util.List;

public class UserCharmAct extends Activity implements View.OnClickListener {
    private Button bt_back;

    private TextView tv_todaycharm, tv_yescharm;
    private LinearLayout ll_layouttoday, ll_layoutyes;
    private ImageView iv_todayline, iv_yesline;
    private ListView todayList;
    private YesListViewAdapter yesAdapter;
    private ListView yesdayList;
    private List<UserCharmBean> yesCharmlist;
    /**
     * Handler codes that build a list's adapter on first use.
     */
    private static final int SHOW_TODAYCHARM = 1;
    private static final int SHOW_YESDAYCHARM = 2;
    private List<UserCharmBean> todayCharmlist;
    private TodayCharmListAdapter todayAdapter;

    /**
     * Built on the main thread, so adapters are created and attached there. The else branches only
     * redraw, because the fetch code refills the same list objects the adapters were given.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SHOW_TODAYCHARM:
                    if (todayAdapter == null) {
                        todayAdapter = new TodayCharmListAdapter(todayCharmlist,
                                UserCharmAct.this);
                        todayList.setAdapter(todayAdapter);
                    } else {
                        todayAdapter.notifyDataSetChanged();
                    }
                    break;
                case SHOW_YESDAYCHARM:
                    if (yesAdapter == null) {
                        yesAdapter = new YesListViewAdapter(UserCharmAct.this, yesCharmlist);
                        yesdayList.setAdapter(yesAdapter);
                    } else {
                        yesAdapter.notifyDataSetChanged();
                    }
                    break;
            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_usercharm);
        todayList = findViewById(R.id.todayList);
        yesdayList = findViewById(R.id.yesdayList);
        ll_layouttoday = findViewById(R.id.ll_layouttoday);
        ll_layoutyes = findViewById(R.id.ll_layoutyes);
        tv_todaycharm = findViewById(R.id.tv_todaycharm);
        tv_yescharm = findViewById(R.id.tv_yescharm);
        iv_todayline = findViewById(R.id.iv_todayline);
        iv_yesline = findViewById(R.id.iv_yesline);
        // Created once and never reassigned; the fetches clear and refill them so that adapters
        // built over them stay current.
        yesCharmlist=new ArrayList<>();
        todayCharmlist=new ArrayList<>();
        bt_back = findViewById(R.id.bt_back);
        bt_back.setOnClickListener(this);
        ll_layouttoday.setOnClickListener(this);
        ll_layoutyes.setOnClickListener(this);
        // Starts with the yesterday tab label highlighted.
        setFriendB();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Both fetches rerun on every resume; the two threads run independently and may finish in
        // either order.
        getYesCharm();
        getTodayCharm();
    }

    private void getYesCharm() {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                // Network call made off the main thread with the user id and the fixed arguments
                // "1" and "30".
                final List<UserCharmBean> result = NetUtil.yestCharmRank(BaiYueApp.userInfo.getUser_id(),
                        "1", "30");
                // The result is applied on the main thread through the handler, so the list and
                // adapter are changed from the main thread.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        yesCharmlist.clear();
                        yesCharmlist.addAll(result);
                        // With an existing adapter, this only redraws. With no adapter and an
                        // empty result, nothing is created, so the list view stays without an
                        // adapter until a later resume returns rows.
                        if (yesAdapter != null) {
                            yesAdapter.notifyDataSetChanged();
                        } else if (yesCharmlist.size() != 0) {
                            handler.sendEmptyMessage(SHOW_YESDAYCHARM);
                        }
                    }
                });
            }
        });
        t.start();
    }

    private void getTodayCharm() {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                // Same flow as getYesCharm, for today's ranking.
                final List<UserCharmBean> result = NetUtil.todayCharmRank(BaiYueApp.userInfo.getUser_id(),
                        "1", "30");
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        todayCharmlist.clear();
                        todayCharmlist.addAll(result);
                        if (todayAdapter != null) {
                            todayAdapter.notifyDataSetChanged();
                        } else if (todayCharmlist.size() != 0) {
                            handler.sendEmptyMessage(SHOW_TODAYCHARM);
                        }
                    }
                });
            }
        });
        t.start();
    }

    /**
     * Highlights the today tab: black label and visible underline, with the yesterday label gray
     * and its underline hidden.
     */
    private void setMsgB() {
        tv_todaycharm.setTextColor(getResources().getColor(R.color.colorBlack));
        iv_todayline.setVisibility(View.VISIBLE);
        tv_yescharm.setTextColor(getResources().getColor(R.color.newTextGray));
        iv_yesline.setVisibility(View.GONE);
    }

    /**
     * Mirror of setMsgB, highlighting the yesterday tab.
     */
    private void setFriendB() {
        tv_todaycharm.setTextColor(getResources().getColor(R.color.newTextGray));
        iv_todayline.setVisibility(View.GONE);
        tv_yescharm.setTextColor(getResources().getColor(R.color.colorBlack));
        iv_yesline.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_back:
                finish();
                break;
            case R.id.ll_layoutyes:
                setFriendB();
                todayList.setVisibility(View.GONE);
                yesdayList.setVisibility(View.VISIBLE);
                break;
            case R.id.ll_layouttoday:
                setMsgB();
                yesdayList.setVisibility(View.GONE);
                todayList.setVisibility(View.VISIBLE);
                break;
        }
    }
}
