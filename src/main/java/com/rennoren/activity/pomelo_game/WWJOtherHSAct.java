/*
 * Shows a user's doll records in a list that fills page by page, ten rows per request. Each resume
 * and each scroll to the bottom runs getCoinGiftList on a new thread, which fetches the current
 * page under the activity's lock and posts it to handler. handler appends the page on the main
 * thread, builds or refreshes the adapter, and calls loadComplete. isLoading and the footer view
 * bracket a scroll-triggered load from onScrollStateChanged until loadComplete clears them.
 */
package com.rennoren.activity.pomelo_game;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.Button;
import android.widget.ListView;

import com.rennoren.activity.pomelo_game.adapter.DollRecordListAdapter;
import com.rennoren.activity.pomelo_game.bean.DollRecordBean;
import com.rennoren.activity.pomelo_game.util.NetUtil;

import java.util.List;

public class WWJOtherHSAct extends Activity implements OnClickListener,
		OnScrollListener{
	private final static int LISTGETMORE = 1;
	private LayoutInflater inflater;
	private View loadmoreView;
	private boolean isLoading = false;
	private DollRecordListAdapter adapter;
	private List<DollRecordBean> list;
	private List<DollRecordBean> glist;
	private Button bt_back;
	private int page = 1;
	private String user_id;
	/**
	 * Created while the activity is built on the main thread, so handleMessage runs there and is
	 * the only place list and adapter change.
	 */
	Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LISTGETMORE:
				// The first page becomes list and later pages are appended, in the same turn as
				// the adapter is told.
				if (list == null) {
					list = (List<DollRecordBean>) msg.obj;
				} else {
					list.addAll((List<DollRecordBean>) msg.obj);
				}
				if (adapter == null) {
					adapter = new DollRecordListAdapter(WWJOtherHSAct.this,
							list);
					lv_userdolllist.setAdapter(adapter);
				} else {
					adapter.updateView(list);
				}
				loadComplete();
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Written by onScroll and read by onScrollStateChanged to tell whether the last row is on
	 * screen.
	 */
	private int last_index;
	private int total_index;
	private ListView lv_userdolllist;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wwjhs);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		inflater = LayoutInflater.from(this);
		loadmoreView = inflater.inflate(R.layout.load_more, null);
		loadmoreView.setVisibility(View.VISIBLE);
		user_id = getIntent().getStringExtra("user_id");
		lv_userdolllist = (ListView) findViewById(R.id.lv_userdolllist);
		lv_userdolllist.setOnScrollListener(this);
		bt_back = (Button) findViewById(R.id.bt_back);
		bt_back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		finish();
	}

	@Override
	protected void onResume() {
		// Each resume fetches the page that page currently holds and appends it to list.
		getCoinGiftList();
		super.onResume();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// A load starts only when scrolling stops with the last row visible and no load running;
		// for example first row 5, 5 visible rows and 10 items give 10 == 10. isLoading stays true
		// until handler calls loadComplete, so later idle events start nothing.
		if (last_index == total_index && scrollState == SCROLL_STATE_IDLE
				&& !isLoading) {
			isLoading = true;
			loadmoreView.setVisibility(View.VISIBLE);
			lv_userdolllist.addFooterView(loadmoreView);
			onLoad();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		last_index = firstVisibleItem + visibleItemCount;
		total_index = totalItemCount;
	}

	public void onLoad() {
		getCoinGiftList();
	}

	public void loadComplete() {
		// Undoes what onScrollStateChanged set up; after a resume fetch the footer is not in the
		// list, and removeFooterView has nothing to remove.
		loadmoreView.setVisibility(View.GONE);
		isLoading = false;
		invalidateOptionsMenu();
		lv_userdolllist.removeFooterView(loadmoreView);
	}

	private void getCoinGiftList() {
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				// One fetch at a time, so a resume during a scroll load asks for the next page, not
				// the same one. page advances after the first fetch and after a page with rows, so
				// an empty page only ends the load and the same page is requested next time.
				synchronized (WWJOtherHSAct.this) {
					glist = NetUtil.getUserDollRecord(user_id,
							String.valueOf(page), "10");
					if (page == 1 || glist.size() != 0) {
						page++;
					}
					// glist goes out as the message object, so handler gets this page's rows
					// rather than reading the shared field later.
					handler.obtainMessage(LISTGETMORE, glist).sendToTarget();
				}
			}
		});
		t.start();
	}
}
