/*
 * Shows the signed-in user's caught dolls and lets them claim one for delivery or post a doll show
 * with a photo. Background threads call NetUtil for the doll list (pages of 10) and for the
 * address, then post codes to the main-thread handler, which is where the list, the page counter
 * and the views change. The list adapter gets the same handler and posts USERGETDOLL or SHAREWW
 * with a "creat_time" string. A claim checks the address that getAddr loaded, confirms it in a
 * popup and, on success, reloads the first page and the total.
 */
package com.rennoren.activity.pomelo_game;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.rennoren.activity.pomelo_game.adapter.UserDollListAdapter;
import com.rennoren.activity.pomelo_game.bean.UserAddrBean;
import com.rennoren.activity.pomelo_game.bean.UserDollBean;
import com.rennoren.activity.pomelo_game.util.Bimp;
import com.rennoren.activity.pomelo_game.util.ImageHelper;
import com.rennoren.activity.pomelo_game.util.NetUtil;
import com.rennoren.activity.pomelo_game.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * My dolls: own name and id, the doll total, the own doll list fetched 10 per page with claim
 * (what 3) and doll-show (what 6) buttons, the address and the catch history.
 */
public class WWJMyInfoAct extends Activity implements OnClickListener, OnScrollListener {
	/**
	 * Message codes for the handler; USERGETDOLL and SHAREWW are public codes that the list rows
	 * post, and SHAREWW is also the request code for the album screen.
	 */
	private final static int LISTGETMORE = 1;
	private static final int ADDRLOADOK = 2;
	public static final int USERGETDOLL = 3;
	private static final int GETDOLLOK = 4;
	private static final int GETDOLLERRO = 5;
	public static final int SHAREWW = 6;
	private UserDollListAdapter adapter;
	private List<UserDollBean> list = new ArrayList<UserDollBean>();
	/**
	 * Next page number to request, starting at 1; it grows only in the LISTGETMORE branch when a
	 * page comes back non-empty, so after the first page of 10 it is 2.
	 */
	private int page = 1;
	/**
	 * Set by onScrollStateChanged before a scroll fetch and cleared in every LISTGETMORE outcome,
	 * so only one bottom-of-list fetch is started at a time.
	 */
	private boolean isLoading = false;
	/**
	 * last_index is the last visible position plus one and total_index is the item count, both as
	 * onScroll last reported; equal values mean the last row is on screen.
	 */
	private int last_index;
	private int total_index;
	private String user_id;
	/**
	 * Creation time of the doll picked for a show, kept across the album round trip so
	 * onActivityResult can pass it to WWShowAct.
	 */
	private String wwCreateTime;
	/**
	 * Written by the getAddr worker thread and read by the ADDRLOADOK, USERGETDOLL and
	 * claim-dialog code; it is null until the first address load returns.
	 */
	private UserAddrBean userAddrBean;
	private TextView tv_doll_tot;
	private TextView tv_nohs;
	private ListView lv_userdolllist;
	private View parentView;

	/**
	 * Worker threads only post codes here. LISTGETMORE carries the fetched page in obj, in arg1 1
	 * when it replaces the list, and in arg2 the page asked for.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LISTGETMORE:
				List<UserDollBean> glist = (List<UserDollBean>) msg.obj;
				// Example: page is 3 and a scroll fetch for page 3 is out when onResume reloads;
				// the refresh reply (arg1 1) resets page to 1 and adds a page, making it 2, so the
				// later scroll reply with arg2 3 no longer matches and is dropped.
				if (msg.arg1 == 0 && msg.arg2 != page) {
					// a scroll page asked for before a reload reset page
					isLoading = false;
					break;
				}
				// The refresh empties the list and restarts paging only when its reply arrives, on
				// the main thread, so the old rows stay visible until the new page is in.
				if (msg.arg1 == 1) {
					list.clear();
					page = 1;
				}
				// An empty page leaves page unchanged, so the next scroll to the bottom asks for
				// the same page again.
				if (glist.size() != 0) {
					list.addAll(glist);
					page++;
				}
				// The "no dolls" text depends on the whole merged list, not on the page just
				// received.
				tv_nohs.setVisibility(list.size() == 0 ? View.VISIBLE : View.GONE);
				adapter.notifyDataSetChanged();
				isLoading = false;
				break;
			case ADDRLOADOK:
				// An empty or missing total is shown as 0 caught.
				if (StringUtil.isEmpty(userAddrBean.getDoll_tot())) {
					tv_doll_tot.setText("共抓到0个娃娃");
				} else {
					tv_doll_tot.setText("共抓到 " + userAddrBean.getDoll_tot() + "个娃娃");
				}
				break;
			case USERGETDOLL:
				// Without a complete address the popup offers the address screen instead of the
				// claim confirmation, and this message's creat_time is not used.
				if (!checkAddr()) {
					setPayDialog("收货信息不完整", "前往“快递地址管理”处填写", "去填写");
				} else {
					setGetDollDialog(msg.getData().getString("creat_time"));
				}
				break;
			case GETDOLLOK:
				// After a successful claim the first page and the total are reloaded so the
				// claimed doll and the count update.
				getDollList(true);
				getAddr();
				Toast.makeText(WWJMyInfoAct.this, "领取礼物成功", Toast.LENGTH_SHORT).show();
				break;
			case GETDOLLERRO:
				Toast.makeText(WWJMyInfoAct.this, "领取礼物失败", Toast.LENGTH_SHORT).show();
				break;
			case SHAREWW:
				// The picture is picked in the album; onActivityResult then opens the doll show.
				wwCreateTime = msg.getData().getString("creat_time");
				Intent intent = new Intent(WWJMyInfoAct.this, AlbumActivity.class);
				intent.putExtra("type", 4);
				startActivityForResult(intent, SHAREWW);
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		parentView = getLayoutInflater().inflate(R.layout.activity_wwjmyinfoact, null);
		setContentView(parentView);
		// BaiYueApp.userInfo must already be set when this screen opens; its user id keys every
		// request made here.
		user_id = BaiYueApp.userInfo.getUser_id();
		ImageHelper helper = new ImageHelper(this, 50f, 0, false);
		helper.display((ImageView) findViewById(R.id.iv_userimg),
				ImageHelper.getUserHeadImageUrlByUserId(user_id));
		((TextView) findViewById(R.id.tv_useridandname)).setText(
				BaiYueApp.userInfo.getUser_name() + "(" + user_id + ")");
		tv_doll_tot = (TextView) findViewById(R.id.tv_doll_tot);
		tv_nohs = (TextView) findViewById(R.id.tv_nohs);
		lv_userdolllist = (ListView) findViewById(R.id.lv_userdolllist);
		// The adapter shares this list instance, so changes made in handleMessage show after
		// notifyDataSetChanged, and it gets the handler so its rows can post USERGETDOLL and
		// SHAREWW.
		adapter = new UserDollListAdapter(this, list, handler);
		lv_userdolllist.setAdapter(adapter);
		lv_userdolllist.setOnScrollListener(this);
		((Button) findViewById(R.id.bt_back)).setOnClickListener(this);
		findViewById(R.id.rl_addrlayout).setOnClickListener(this);
		findViewById(R.id.rl_dollhslayout).setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		// Each resume reloads the first page, the total and the address, so a claim, a new
		// address or a posted show is seen on return.
		getDollList(true);
		getAddr();
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_back:
			finish();
			break;
		case R.id.rl_addrlayout:
			toSetAddr();
			break;
		case R.id.rl_dollhslayout:
			Intent intent = new Intent(this, WWJOtherHSAct.class);
			intent.putExtra("user_id", user_id);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The album screen reports its pick through the static Bimp.tempSelectBitmap list rather
		// than the result Intent; only the first selected image's path is passed on, together with
		// the saved wwCreateTime.
		if (requestCode == SHAREWW && resultCode == RESULT_OK && Bimp.tempSelectBitmap.size() > 0) {
			Intent intent = new Intent(this, WWShowAct.class);
			Bundle bundle = new Bundle();
			bundle.putString("picpath", Bimp.tempSelectBitmap.get(0).imagePath);
			bundle.putString("wwCreateTime", wwCreateTime);
			intent.putExtras(bundle);
			startActivity(intent);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void toSetAddr() {
		startActivity(new Intent(this, SetUserAddrAct.class));
	}

	/**
	 * Two-button popup whose OK button opens the address screen; only the title, text and button
	 * label vary.
	 */
	private void setPayDialog(String title, String content, String ok) {
		final PopupWindow pop = newPop(R.layout.dialog_togopay);
		View view = pop.getContentView();
		((TextView) view.findViewById(R.id.tv_dialogtitle)).setText(title);
		((TextView) view.findViewById(R.id.tv_dialogcontent)).setText(content);
		Button bt_ok = (Button) view.findViewById(R.id.bt_ok);
		bt_ok.setText(ok);
		view.findViewById(R.id.bt_cancel).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				pop.dismiss();
			}
		});
		bt_ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				toSetAddr();
				pop.dismiss();
			}
		});
		pop.showAtLocation(parentView, Gravity.CENTER, 0, 0);
	}

	/**
	 * Confirms a claim by showing the loaded real name, phone and address; OK sends the claim for
	 * this creat_time and closes the popup, and cancel only closes it.
	 */
	private void setGetDollDialog(final String creat_time) {
		final PopupWindow pop = newPop(R.layout.dialog_forgetdoll);
		View view = pop.getContentView();
		((TextView) view.findViewById(R.id.tv_user_name)).setText(userAddrBean.getReal_name());
		((TextView) view.findViewById(R.id.tv_user_phonenumber)).setText(userAddrBean.getPhone_no());
		((TextView) view.findViewById(R.id.tv_user_add)).setText(userAddrBean.getAddr());
		Button bt_ok = (Button) view.findViewById(R.id.bt_ok);
		bt_ok.setText("确定");
		view.findViewById(R.id.bt_cancel).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				pop.dismiss();
			}
		});
		bt_ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				userGetDoll(creat_time);
				pop.dismiss();
			}
		});
		pop.showAtLocation(parentView, Gravity.CENTER, 0, 0);
	}

	/**
	 * The popup is full-screen, focusable and outside-touchable, with a background drawable set,
	 * so a tap outside or the back key closes it.
	 */
	private PopupWindow newPop(int layout) {
		PopupWindow pop = new PopupWindow(this);
		pop.setWidth(LayoutParams.MATCH_PARENT);
		pop.setHeight(LayoutParams.MATCH_PARENT);
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.setFocusable(true);
		pop.setOutsideTouchable(true);
		pop.setContentView(getLayoutInflater().inflate(layout, null));
		return pop;
	}

	/**
	 * Runs the claim request off the main thread and reports only success or failure, as GETDOLLOK
	 * or GETDOLLERRO; no failure detail reaches the screen.
	 */
	private void userGetDoll(final String creat_time) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (NetUtil.updateUserDollInfo(user_id, creat_time)) {
					handler.sendEmptyMessage(GETDOLLOK);
				} else {
					handler.sendEmptyMessage(GETDOLLERRO);
				}
			}
		}).start();
	}

	/**
	 * Address, phone and real name must all be non-empty before a claim is offered.
	 */
	private boolean checkAddr() {
		return userAddrBean != null && !StringUtil.isEmpty(userAddrBean.getAddr())
				&& !StringUtil.isEmpty(userAddrBean.getPhone_no())
				&& !StringUtil.isEmpty(userAddrBean.getReal_name());
	}

	/**
	 * Fetches the address and the doll total in the background; ADDRLOADOK then shows the total,
	 * and the stored result is what checkAddr and the claim dialog read.
	 */
	private void getAddr() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				userAddrBean = NetUtil.getUserAddr(user_id);
				handler.sendEmptyMessage(ADDRLOADOK);
			}
		}).start();
	}

	/**
	 * With ref true it always asks for page 1 and marks the reply as a replacement; otherwise it
	 * asks for the current page. p is fixed before the thread starts, and the flag and p travel in
	 * the message so the handler can spot a stale reply.
	 */
	private void getDollList(final boolean ref) {
		final int p = ref ? 1 : page;
		new Thread(new Runnable() {
			@Override
			public void run() {
				List<UserDollBean> glist = NetUtil.getUserDollList(user_id, String.valueOf(p), "10");
				handler.sendMessage(handler.obtainMessage(LISTGETMORE, ref ? 1 : 0, p, glist));
			}
		}).start();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Loads the next page when scrolling stops with the last row visible and no fetch running;
		// e.g. 10 items with rows 4 to 9 shown give last_index 4+6=10, equal to total_index 10. An
		// empty list also matches, at 0 and 0.
		if (last_index == total_index && scrollState == SCROLL_STATE_IDLE && !isLoading) {
			isLoading = true;
			getDollList(false);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
		last_index = firstVisibleItem + visibleItemCount;
		total_index = totalItemCount;
	}

	@Override
	protected void onDestroy() {
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
}
