/*
 * Paged list of the user's caught dolls, fetched 10 rows per page. onResume resets page and runs
 * refWWShowList for page 1. Reaching the bottom while idle runs getWWShowList for the current
 * page. Both worker threads post LISTGETMORE, and the handler uses arg1 and arg2 to tell a refresh
 * from an append, advances page and ends the load through loadComplete. isLoading blocks a second
 * scroll-triggered load until the first ends. The share button shows a full-screen popup with the
 * sharing rules.
 */
package com.rennoren.activity.pomelo_game;

import android.app.Activity;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.rennoren.activity.pomelo_game.adapter.WWShowListAdapter;
import com.rennoren.activity.pomelo_game.bean.WWSBean;
import com.rennoren.activity.pomelo_game.util.NetUtil;

import java.util.List;

/**
 * 已抓娃娃
 *
 */
public class ShowWWListAct extends Activity implements View.OnClickListener, AbsListView.OnScrollListener{
    private Button bt_back, bt_showww;
    private List<WWSBean> list;
    private List<WWSBean> glist;
    private ListView lv_wwshowlist;
    private WWShowListAdapter adapter;
    /**
     * A second inflation of the screen layout, separate from the one set as content; it is used
     * only as the parent passed to showAtLocation.
     */
    private View parentView;
    /**
     * Set to true when a scroll starts a load and back to false in loadComplete.
     */
    private boolean isLoading = false;
    //加载更多
    private View loadmoreView;
    private LayoutInflater inflater;
    /**
     * Next page to request, starting at 1; it advances only when a page is accepted.
     */
    private int page = 1;
    /**
     * Updated by onScroll and compared in onScrollStateChanged to detect that the last row is on
     * screen.
     */
    private int last_index, total_index;
    //列表数据已更新
    private static final int LISTGETMORE = 1;
    private int screenWidth;
    private int screenHeight;

    Handler handler = new Handler() {
        @SuppressWarnings("unchecked")
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                //获取列表
                case LISTGETMORE:
                    // arg1 is 1 for a refresh, whose first page replaces the rows. Otherwise arg2 is
                    // the page asked for, and a page asked for before a refresh reset page is
                    // dropped. The rows change here, in the same turn as the adapter is told.
                    glist = (List<WWSBean>) msg.obj;
                    if (msg.arg1 == 1) {
                        page = 1;
                        if (list != null) {
                            list.clear();
                        }
                    } else if (msg.arg2 != page) {
                        // Example: a load for page 3 is in flight, onResume sets page to 1, and
                        // the refresh reply moves page to 2; when the old page 3 reply arrives, 3
                        // does not equal 2, so it is dropped.
                        loadComplete();
                        break;
                    }
                    // On the first reply the received list object itself becomes list, and page
                    // advances even when that list is empty.
                    if (list == null) {
                        list = glist;
                        page++;
                    } else if (glist.size() != 0) {
                        page++;
                        list.addAll(glist);
                    }
                    // The adapter is created once; later replies only pass it the updated list.
                    if (adapter == null) {
                        adapter = new WWShowListAdapter(ShowWWListAct.this, list, screenWidth, screenHeight);
                        lv_wwshowlist.setAdapter(adapter);
                    } else {
                        adapter.updateView(list);
                    }
                    // Also runs after a refresh, when no footer was added; removing a footer that
                    // is not there has no effect.
                    loadComplete();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_showwwlist);
        // Not attached to the window that setContentView shows.
        parentView = getLayoutInflater().inflate(R.layout.activity_showwwlist, null);
        //屏幕分辩率
        DisplayMetrics dm = this.getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        //加载更多
        inflater = LayoutInflater.from(this);
        // One footer view is inflated once, added at the start of each load and removed in
        // loadComplete.
        loadmoreView = inflater.inflate(R.layout.load_more, null);
        loadmoreView.setVisibility(View.VISIBLE);

        lv_wwshowlist = (ListView) findViewById(R.id.lv_wwshowlist);
        //加载监听
        lv_wwshowlist.setOnScrollListener(this);

        bt_showww = (Button) findViewById(R.id.bt_showww);
        bt_back = (Button) findViewById(R.id.bt_back);
        bt_back.setOnClickListener(this);
        bt_showww.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_back:
                finish();
                break;
            case R.id.bt_showww:
                //显示去分享
                setShowWWDialog();
                break;
        }
    }

    /**
     * 展示分享提示Dialog
     */
    private void setShowWWDialog() {

        final PopupWindow pop = new PopupWindow(this);
        View view = getLayoutInflater().inflate(R.layout.dialog_forshowww, null);
        pop.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        pop.setHeight(WindowManager.LayoutParams.MATCH_PARENT);
        // A background drawable lets the focusable popup close on an outside touch or the back
        // key.
        pop.setBackgroundDrawable(new BitmapDrawable());
        pop.setFocusable(true);
        pop.setOutsideTouchable(true);
        pop.setContentView(view);
        SpannableString msp = new SpannableString("请查看您抓获的娃娃，当娃娃“已发货”后，即可分享。");
        // Bolds indices 14 through 16 (the end index 17 is exclusive), the three characters 已发货
        // inside the quotes.
        msp.setSpan(new StyleSpan(Typeface.BOLD), 14, 17, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        TextView tv_textone = (TextView) view.findViewById(R.id.tv_textone);
        TextView tv_texttwo = (TextView) view.findViewById(R.id.tv_texttwo);
        tv_textone.setText(msp);
        // The font tag colours the free-chance phrase inside the second line.
        tv_texttwo.setText(Html.fromHtml("成功发图到娃娃秀，还可获得“<font color='#FF5A00'>1次免费抓娃娃的机会</font>”！"));
        Button bt_ok = (Button) view.findViewById(R.id.bt_ok);
        bt_ok.setText("确定");
        bt_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pop.dismiss();
            }
        });
        pop.showAtLocation(parentView, Gravity.CENTER, 0, 0);
    }

    /**
     * 刷新数据
     */
    @Override
    protected void onResume() {
        super.onResume();
        //页码置1
        page = 1;
        refWWShowList();
    }

    /**
     * 列表加载更多
     *
     * @param view
     * @param scrollState
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Example: first visible row 5, 5 rows visible and 10 in total gives last_index 10, equal
        // to total_index, so a load starts once scrolling stops.
        if (last_index == total_index && scrollState == SCROLL_STATE_IDLE
                && !isLoading) {
            isLoading = true;
            //显示加载中
            lv_wwshowlist.addFooterView(loadmoreView);
            loadmoreView.setVisibility(View.VISIBLE);
            onLoad();
        }
    }

    public void onLoad() {
        getWWShowList();
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        //计算最后可见条目的索引
        last_index = firstVisibleItem + visibleItemCount;
        //计算总条目的索引
        total_index = totalItemCount;
    }

    /**
     * 获取加载更多数据
     */
    private void getWWShowList() {
        // The page is copied before the thread starts, so the reply carries the page actually
        // requested as arg2 even if page changes meanwhile.
        final int p = page;
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                // An empty page leaves page unchanged; the message is sent either way so that the
                // load ends.
                List<WWSBean> rows = NetUtil.getUserDollShowList(BaiYueApp.userInfo.getUser_id(), String.valueOf(p), "10");
                // arg1 0 marks an append, which the handler checks against page.
                handler.obtainMessage(LISTGETMORE, 0, p, rows).sendToTarget();
            }
        });
        t.start();
    }

    /**
     * 刷新列表
     */
    private void refWWShowList() {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                // Always requests page 1, whatever page holds. Existing rows are cleared in handler
                // before the fresh first page is added.
                List<WWSBean> rows = NetUtil.getUserDollShowList(BaiYueApp.userInfo.getUser_id(), "1", "10");
                // arg1 1 marks a refresh; arg2 is not read in that case.
                handler.obtainMessage(LISTGETMORE, 1, 0, rows).sendToTarget();
            }
        });
        t.start();
    }

    /**
     * 加载完成
     */
    public void loadComplete() {
        loadmoreView.setVisibility(View.GONE);
        isLoading = false;
        // Rebuilds the options menu after each load.
        this.invalidateOptionsMenu();
        this.lv_wwshowlist.removeFooterView(loadmoreView);
    }


    @Override
    protected void onDestroy() {
        // Drops queued list replies so they are not applied after destroy.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
