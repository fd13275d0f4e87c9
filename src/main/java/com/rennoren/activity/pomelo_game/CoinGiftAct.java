/*
 * Lists the user's coin gift records in pages of ten, loading the next page when the list is
 * scrolled to its end and comes to rest. Worker threads fetch a page while holding a lock on the
 * activity and pass the rows to the handler. The handler appends them to list, creates or updates
 * CoinGiftListAdapter and ends the loading state. The shared page counter moves forward only
 * inside that lock, and list and the adapter change only on the main thread. An empty list shows
 * tv_nogetinfo in place of the ListView.
 */
package com.rennoren.activity.pomelo_game;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.rennoren.activity.pomelo_game.adapter.CoinGiftListAdapter;
import com.rennoren.activity.pomelo_game.bean.CoinGiftBean;
import com.rennoren.activity.pomelo_game.util.NetUtil;

import java.util.List;

public class CoinGiftAct extends Activity implements View.OnClickListener, AbsListView.OnScrollListener {

    private Button bt_back;
    private TextView tv_nogetinfo;
    /**
     * All rows shown so far; the first reply becomes this list and later replies are appended to
     * it.
     */
    private List<CoinGiftBean> list;
    private CoinGiftListAdapter adapter;
    /**
     * Rows of the latest fetch, written by worker threads under the activity lock.
     */
    private List<CoinGiftBean> glist;
    private ListView lv_coingiftlist;
    private LayoutInflater inflater;
    private View loadmoreView;
    /**
     * True from the start of a scroll load until loadComplete, so a second scroll load can't start
     * meanwhile.
     */
    private boolean isLoading = false;
    /**
     * Next page to fetch, starting at 1; a resume does not reset it, so each resume asks for the
     * page after the last one.
     */
    private int page = 1;
    private int last_index;
    private int total_index;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coingift);

        inflater = LayoutInflater.from(this);
        loadmoreView = inflater.inflate(R.layout.load_more, null);
        loadmoreView.setVisibility(View.VISIBLE);

        lv_coingiftlist = (ListView) findViewById(R.id.lv_coingiftlist);
        tv_nogetinfo = (TextView) findViewById(R.id.tv_nogetinfo);
        bt_back = (Button) findViewById(R.id.bt_back);
        bt_back.setOnClickListener(this);

        lv_coingiftlist.setOnScrollListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_back:
                finish();
                break;
        }
    }
    @Override
    protected void onResume() {
        getCoinGiftList();
        super.onResume();
    }

    private void getCoinGiftList() {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                // One fetch at a time, so a resume during a scroll load asks for the next page, not
                // the same one. The rows reach list only in handler, on the main thread.
                synchronized (CoinGiftAct.this) {
                    glist = NetUtil.userCoinGiftList(BaiYueApp.userInfo.getUser_id(), String.valueOf(page), "10");
                    // Page 1 always advances; later pages advance only when they returned rows, so
                    // an empty page 3 is asked for again on the next load.
                    if (page == 1 || glist.size() != 0) {
                        page++;
                    }
                    handler.obtainMessage(0, glist).sendToTarget();
                }
            }
        });
        t.start();
    }

    Handler handler = new Handler(){
        @Override
        @SuppressWarnings("unchecked")
        public void handleMessage(Message msg) {
            // The first page becomes list and later pages are appended, in the same turn as the
            // adapter is told.
            if (list == null) {
                list = (List<CoinGiftBean>) msg.obj;
            } else {
                list.addAll((List<CoinGiftBean>) msg.obj);
            }
            // Checks the whole list, not the latest reply, so an empty later page keeps the rows
            // already shown.
            if (list.size() == 0) {
                tv_nogetinfo.setVisibility(View.VISIBLE);
                lv_coingiftlist.setVisibility(View.GONE);
            } else {
                tv_nogetinfo.setVisibility(View.GONE);
                lv_coingiftlist.setVisibility(View.VISIBLE);
                if (adapter == null) {
                    adapter = new CoinGiftListAdapter(CoinGiftAct.this, list);
                    lv_coingiftlist.setAdapter(adapter);
                } else {
                    adapter.updateView(list);
                }
                loadComplete();
            }
        }
    };

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        // One past the last visible position: positions 5 to 9 visible gives 5 + 5 = 10, equal to
        // a totalItemCount of 10 at the bottom.
        last_index = firstVisibleItem + visibleItemCount;
        total_index = totalItemCount;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

        // Loads only when the last item is visible, scrolling has stopped and no load is running.
        if (last_index == total_index && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && !isLoading) {
            isLoading = true;
            // The footer shows progress at the end of the list until loadComplete removes it.
            lv_coingiftlist.addFooterView(loadmoreView);
            loadmoreView.setVisibility(View.VISIBLE);
            onLoad();
        }
    }

    public void onLoad() {
        getCoinGiftList();
    }

    /**
     * Clears the loading state so the next scroll to the end can load again.
     */
    public void loadComplete() {
        loadmoreView.setVisibility(View.GONE);
        isLoading = false;
        invalidateOptionsMenu();
        lv_coingiftlist.removeFooterView(loadmoreView);
    }
}
