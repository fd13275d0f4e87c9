/*
 * Shows the comments on one show, named by the show_id intent extra, in pages of ten, and lets the
 * user post a new comment. Each resume and each finished post resets page to 1 and refetches
 * through refComm, which replaces the shown rows. Scrolling to the end appends the next page
 * through getWWSCommList. Worker threads only fetch or submit, tagging each reply with the page
 * they asked for, and the handler on the main thread owns list, page and the adapter. Posting
 * shows a LoadDialog for the length of the request.
 */
package com.rennoren.activity.pomelo_game;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.rennoren.activity.pomelo_game.adapter.WWSCommListAdapter;
import com.rennoren.activity.pomelo_game.bean.WWSComm;
import com.rennoren.activity.pomelo_game.util.NetUtil;
import com.rennoren.activity.pomelo_game.util.StringUtil;
import com.rennoren.activity.pomelo_game.view.LoadDialog;

import java.util.List;

public class CommListAct extends Activity implements View.OnClickListener, AbsListView.OnScrollListener {

    private Button bt_back;
    private WWSCommListAdapter adapter;
    /**
     * Rows shown; a refresh after the first one clears this same object and refills it.
     */
    private List<WWSComm> list;
    private List<WWSComm> glist;
    private ListView lv_wwshowlist;
    private EditText et_edittext;
    private Button bt_sendet;
    private LayoutInflater inflater;
    private View loadmoreView;
    private boolean isLoading = false;
    private int last_index;
    private int total_index;
    /**
     * Read once from the intent extras, so getExtras must not be null when the activity starts.
     */
    private String show_id;
    /**
     * Next page to load, changed only on the main thread; each worker gets its own copy.
     */
    private int page = 1;
    private static final int LISTGETMORE = 1;
    private static final int COMMOK = 2;
    private static final int COMMERRO = 3;
    private static final int COMMREF = 4;
    private static final int LOADINGSTART = 5;
    private static final int LOADINGOVER = 6;
    /**
     * Latest LoadDialog opened by LOADINGSTART, closed by LOADINGOVER or onDestroy.
     */
    private LoadDialog dialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_commlist);

        inflater = LayoutInflater.from(this);
        show_id = getIntent().getExtras().getString("show_id");
        loadmoreView = inflater.inflate(R.layout.load_more, null);
        loadmoreView.setVisibility(View.VISIBLE);

        lv_wwshowlist = (ListView) findViewById(R.id.lv_wwshowlist);
        lv_wwshowlist.setOnScrollListener(this);

        bt_sendet = (Button) findViewById(R.id.bt_sendet);
        et_edittext = (EditText) findViewById(R.id.et_edittext);
        bt_back = (Button) findViewById(R.id.bt_back);
        bt_back.setOnClickListener(this);
        bt_sendet.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_back:
                finish();
                break;
            case R.id.bt_sendet:
                // The text is turned into a String before the check; an empty comment gets a toast
                // and sends no request.
                if (StringUtil.isEmpty(et_edittext.getText() + "")) {
                    Toast.makeText(this, "评论内容不能为空", Toast.LENGTH_SHORT).show();
                } else {
                    sendComm();
                }
                break;
        }
    }

    private void sendComm() {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                // Messages are queued in order, so the dialog opens before, and closes after, the
                // COMMOK or COMMERRO handling.
                handler.sendEmptyMessage(LOADINGSTART);
                // The comment text is read from et_edittext here, when the thread runs, not at the
                // moment of the tap.
                if (NetUtil.submitUserDollShowComm(BaiYueApp.userInfo.getUser_id(),
                        BaiYueApp.userInfo.getUser_name(), show_id,
                        et_edittext.getText().toString())) {
                    handler.sendEmptyMessage(COMMOK);
                } else {
                    handler.sendEmptyMessage(COMMERRO);
                }
                handler.sendEmptyMessage(LOADINGOVER);
            }
        });
        t.start();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resetting first makes refComm fetch page 1, so returning to the screen shows the first
        // page again instead of appending.
        page = 1;
        refComm();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Loads only when the last visible position equals the total count, scrolling has stopped
        // and no load is running.
        if (last_index == total_index && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && !isLoading) {
            isLoading = true;
            lv_wwshowlist.addFooterView(loadmoreView);
            loadmoreView.setVisibility(View.VISIBLE);
            onLoad();
        }
    }

    public void onLoad() {
        getWWSCommList();
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        last_index = firstVisibleItem + visibleItemCount;
        total_index = totalItemCount;
    }

    /**
     * Appends the next page of 10 comments. page advances only when that page has rows, and
     * LISTGETMORE is sent either way so that loading finishes.
     */
    private void getWWSCommList() {
        // Copies page now; the reply carries this copy in arg1 so the handler can tell whether
        // page moved meanwhile.
        final int p = page;
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                List<WWSComm> rows = NetUtil.getUserDollShowCommList(BaiYueApp.userInfo.getUser_id(), show_id, String.valueOf(p), "10");
                handler.obtainMessage(LISTGETMORE, p, 0, rows).sendToTarget();
            }
        });
        t.start();
    }

    private void refComm() {
        // Every caller shown sets page to 1 first (onResume, COMMOK and COMMERRO), so this fetches
        // the first page.
        final int p = page;
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                List<WWSComm> rows = NetUtil.getUserDollShowCommList(BaiYueApp.userInfo.getUser_id(), show_id, String.valueOf(p), "10");
                handler.obtainMessage(COMMREF, p, 0, rows).sendToTarget();
            }
        });
        t.start();
    }

    public void loadComplete() {
        loadmoreView.setVisibility(View.GONE);
        isLoading = false;
        invalidateOptionsMenu();
        lv_wwshowlist.removeFooterView(loadmoreView);
    }

    Handler handler = new Handler(){
        @Override
        @SuppressWarnings("unchecked")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case LISTGETMORE:
                    // arg1 is the page asked for. A page asked for before a refresh reset page is
                    // dropped. The rows are added here, in the same turn as the adapter is told.
                    if (msg.arg1 != page) {
                        loadComplete();
                        break;
                    }
                    glist = (List<WWSComm>) msg.obj;
                    // With no list yet, the reply becomes the list and page advances even when the
                    // reply is empty.
                    if (list == null) {
                        list = glist;
                        page++;
                    } else if (glist.size() != 0) {
                        page++;
                        list.addAll(glist);
                    }
                    if (adapter == null) {
                        adapter = new WWSCommListAdapter(CommListAct.this, list);
                        lv_wwshowlist.setAdapter(adapter);
                    } else {
                        adapter.updateView(list);
                    }
                    loadComplete();
                    break;
                // Success clears the input, then reloads from page 1 so the new comment can
                // appear.
                case COMMOK:
                    Toast.makeText(CommListAct.this, "发布评论成功", Toast.LENGTH_SHORT).show();
                    et_edittext.setText("");
                    page = 1;
                    refComm();
                    break;
                // Failure keeps the typed text but still reloads from page 1.
                case COMMERRO:
                    Toast.makeText(CommListAct.this, "发布评论失败", Toast.LENGTH_SHORT).show();
                    page = 1;
                    refComm();
                    break;
                case COMMREF:
                    glist = (List<WWSComm>) msg.obj;
                    // First reply: page becomes the one after it, so a reply for page 1 sets page
                    // to 2.
                    if (list == null) {
                        list = glist;
                        page = msg.arg1 + 1;
                    } else {
                        // Later refreshes empty the list in place and refill it; a reply for page
                        // 1 with rows sets page to 2, and one with no rows leaves the list empty
                        // and page at 1.
                        list.clear();
                        page = msg.arg1;
                        if (glist.size() != 0) {
                            page++;
                            list.addAll(glist);
                        }
                    }
                    if (adapter == null) {
                        adapter = new WWSCommListAdapter(CommListAct.this, list);
                        lv_wwshowlist.setAdapter(adapter);
                    } else {
                        adapter.notifyDataSetChanged();
                    }
                    break;
                case LOADINGSTART:
                    // Each start builds a new dialog, and only the latest one is kept for
                    // LOADINGOVER to close.
                    LoadDialog.Builder builder = new LoadDialog.Builder(CommListAct.this);
                    dialog = builder.create();
                    dialog.show();
                    break;
                case LOADINGOVER:
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        // Clears queued messages and closes an open dialog, so neither outlives the activity.
        handler.removeCallbacksAndMessages(null);
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        super.onDestroy();
    }
}
