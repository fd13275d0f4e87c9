/*
 * Shows the current user's withdrawal records from NetUtil.selectUserWithdrawList in a ListView
 * that is extended page by page. getCoinGiftList runs on every onResume and whenever scrolling
 * settles on the last row. Its worker thread fetches the current page and posts it to handler,
 * which runs on the main thread. handler appends the rows to list, switches between the list and
 * tv_nogetinfo, updates or creates the adapter, and ends the load through loadComplete. isLoading
 * is raised before a scroll fetch and cleared in loadComplete, so only one scroll-triggered fetch
 * waits at a time.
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

import com.rennoren.activity.pomelo_game.adapter.GetInfoAdapter;
import com.rennoren.activity.pomelo_game.bean.WithdrawBean;
import com.rennoren.activity.pomelo_game.util.NetUtil;

import java.util.List;

public class GetInfoListAct extends Activity implements View.OnClickListener,
		AbsListView.OnScrollListener {

	private ListView lv_coingiftlist;
	private TextView tv_nogetinfo;

	private Button bt_back;

	/**
	 * list is the growing list the adapter shows; glist is the single page most recently returned
	 * by the worker thread.
	 */
	private List<WithdrawBean> list, glist;
	private GetInfoAdapter adapter;
	private View loadmoreView;
	private boolean isLoading = false;
	private int page = 1;

	private LayoutInflater inflater;

	private int last_index, total_index;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_getinfolist);

		inflater = LayoutInflater.from(this);
		// The footer has no parent, so it can be attached for each scroll load and detached by
		// loadComplete.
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
		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		// Each resume fetches again, so coming back from another screen appends the next page to
		// what is already shown.
		getCoinGiftList();
		super.onResume();
	}

	private void getCoinGiftList() {
		Thread t = new Thread(new Runnable() {

			@Override
			public void run() {
				// One fetch at a time, so a resume during a scroll load asks for the next page, not
				// the same one. The first fetch always advances page; later ones only when rows came
				// back. The rows reach list only in handler, on the main thread.
				synchronized (GetInfoListAct.this) {
					glist = NetUtil.selectUserWithdrawList(
							BaiYueApp.userInfo.getUser_id(), page + "", "10");
					if (page == 1 || glist.size() != 0) {
						page++;
					}
					handler.obtainMessage(0, glist).sendToTarget();
				}
			}
		});
		t.start();
	}

	Handler handler = new Handler() {

		@Override
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			// The first page becomes list and later pages are appended, in the same turn as the
			// adapter is told.
			if (list == null) {
				list = (List<WithdrawBean>) msg.obj;
			} else {
				list.addAll((List<WithdrawBean>) msg.obj);
			}
			// While nothing has arrived yet, loadComplete is skipped, so a footer attached by a
			// scroll remains and isLoading stays true.
			if (list.size() == 0) {
				tv_nogetinfo.setVisibility(View.VISIBLE);
				lv_coingiftlist.setVisibility(View.GONE);
			} else {
				tv_nogetinfo.setVisibility(View.GONE);
				lv_coingiftlist.setVisibility(View.VISIBLE);
				if (adapter == null) {
					adapter = new GetInfoAdapter(GetInfoListAct.this, list);
					lv_coingiftlist.setAdapter(adapter);
				} else {
					adapter.updateView(list);
				}

				loadComplete();
			}
		};
	};

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Index just past the last visible row; for instance first 8 plus 4 visible gives 12, and
		// 12 equals a total of 12 only at the bottom.
		last_index = firstVisibleItem + visibleItemCount;
		total_index = totalItemCount;

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Needs the list resting at its end and no fetch in flight before it adds the footer and
		// requests another page.
		if (last_index == total_index && scrollState == SCROLL_STATE_IDLE
				&& !isLoading) {
			isLoading = true;
			loadmoreView.setVisibility(View.VISIBLE);
			lv_coingiftlist.addFooterView(loadmoreView);
			onLoad();
		}
	}

	public void onLoad() {
		getCoinGiftList();
	}

	public void loadComplete() {
		loadmoreView.setVisibility(View.GONE);
		isLoading = false;
		invalidateOptionsMenu();
		lv_coingiftlist.removeFooterView(loadmoreView);
	}
}
