/*
 * Shows the current user's reward records from NetUtil.getUserCurrencyRewardList in a ListView
 * that grows one page at a time. Every onResume, and every scroll that settles on the last row,
 * starts getCoinGiftList. Its worker thread fetches the page named by page and posts the rows to
 * handler. On the main thread, handler merges the rows into list, shows either the list with
 * tv_bottom or tv_nogetinfo, and calls loadComplete to drop the footer and clear isLoading.
 * isLoading is set in onScrollStateChanged and stops a second scroll fetch from starting while one
 * is pending.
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

import com.rennoren.activity.pomelo_game.adapter.GetInfoHbAdapter;
import com.rennoren.activity.pomelo_game.bean.HbBean;
import com.rennoren.activity.pomelo_game.util.NetUtil;

import java.util.List;

public class GetInfoHbListAct extends Activity implements View.OnClickListener,
		AbsListView.OnScrollListener {

	private TextView tv_bottom;
	private ListView lv_coingiftlist;
	private TextView tv_nogetinfo;

	private Button bt_back;

	/**
	 * list holds every row shown so far and is the list the adapter is built on; glist holds only
	 * the latest page and is written on the worker thread.
	 */
	private List<HbBean> list, glist;
	private GetInfoHbAdapter adapter;
	private View loadmoreView;
	private boolean isLoading = false;
	private int page = 1;

	private LayoutInflater inflater;

	private int last_index, total_index;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_getinfohblist);

		inflater = LayoutInflater.from(this);
		// Inflated with no parent so it can be added as a list footer on each scroll load and
		// removed again afterwards.
		loadmoreView = inflater.inflate(R.layout.load_more, null);
		loadmoreView.setVisibility(View.VISIBLE);

		lv_coingiftlist = (ListView) findViewById(R.id.lv_coingiftlist);
		tv_nogetinfo = (TextView) findViewById(R.id.tv_nogetinfo);
		tv_bottom = (TextView) findViewById(R.id.tv_bottom);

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
		// Runs on every resume, so returning to this screen fetches the next page and appends it
		// rather than reloading from page 1.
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
				synchronized (GetInfoHbListAct.this) {
					glist = NetUtil.getUserCurrencyRewardList(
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
				list = (List<HbBean>) msg.obj;
			} else {
				list.addAll((List<HbBean>) msg.obj);
			}
			// If even the merged list is empty, loadComplete is not reached, so a footer added by
			// a scroll stays and isLoading stays true.
			if (list.size() == 0) {
				tv_nogetinfo.setVisibility(View.VISIBLE);
				lv_coingiftlist.setVisibility(View.GONE);
				tv_bottom.setVisibility(View.GONE);
			} else {
				tv_nogetinfo.setVisibility(View.GONE);
				lv_coingiftlist.setVisibility(View.VISIBLE);
				tv_bottom.setVisibility(View.VISIBLE);
				if (adapter == null) {
					adapter = new GetInfoHbAdapter(GetInfoHbListAct.this, list);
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
		// One past the last visible position, so it equals totalItemCount when the last row,
		// footer included, is on screen; e.g. first 5 with 6 visible and 11 in total gives 11 ==
		// 11.
		last_index = firstVisibleItem + visibleItemCount;
		total_index = totalItemCount;

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Loads only when scrolling has stopped with the last row visible and no load pending; a
		// fling that ends mid-list leaves last_index below total_index and does nothing.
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
