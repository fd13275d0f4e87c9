/*
 * Shows another user's profile: name and id, avatar, total dolls caught, an add-friend icon and a
 * paged list of that user's dolls. onResume starts three background fetches, for a list page, the
 * address record and the profile; each stores its result in a field and posts a code to handler,
 * which updates the views on the main thread. Scrolling to the bottom loads further pages the same
 * way. Adding a friend and claiming a doll also run on worker threads and report back through
 * handler. The claim and missing-address popups are built in code and anchored to parentView.
 */
package com.rennoren.activity.pomelo_game;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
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

import com.rennoren.activity.pomelo_game.adapter.OtherDollListAdapter;
import com.rennoren.activity.pomelo_game.bean.UserAddrBean;
import com.rennoren.activity.pomelo_game.bean.UserAllInfo;
import com.rennoren.activity.pomelo_game.bean.UserDollBean;
import com.rennoren.activity.pomelo_game.bean.UserInfo;
import com.rennoren.activity.pomelo_game.db.DBTools;
import com.rennoren.activity.pomelo_game.service.TalkService;
import com.rennoren.activity.pomelo_game.util.ImageHelper;
import com.rennoren.activity.pomelo_game.util.NetUtil;
import com.rennoren.activity.pomelo_game.util.StringUtil;
import com.rennoren.activity.pomelo_game.view.LoadDialog;

import java.net.URLDecoder;
import java.util.List;

public class WWJOtherInfoAct extends Activity implements OnClickListener,
		OnScrollListener {
	private final static int LISTGETMORE = 1;
	private LayoutInflater inflater;
	private View loadmoreView;
	private boolean isLoading = false;
	private OtherDollListAdapter adapter;
	private List<UserDollBean> list;
	private List<UserDollBean> glist;
	private int page = 1;
	private Button bt_back;
	private String user_id;
	/**
	 * These codes share handler's single switch, so each must stay distinct; USERGETDOLL is public
	 * and carries the doll's creat_time in the message's data bundle.
	 */
	private static final int ADDRLOADOK = 2;
	public static final int USERGETDOLL = 3;
	private static final int GETDOLLOK = 4;
	private static final int GETDOLLERRO = 5;
	private static final int USERNAMEOK = 6;
	private UserAddrBean userAddrBean;
	private TextView tv_useridandname;
	private TextView tv_doll_tot;
	private UserAllInfo userAllInfo;
	private ImageView iv_addfriend;
	private static final int REFRECH = 7;
	private static final int LOADINGSTART = 8;
	private static final int LOADINGOVER = 9;
	private LoadDialog dialog;
	private ImageView iv_userimg;
	/**
	 * Inflated from a separate layout in onCreate and passed as the anchor to showAtLocation by
	 * both popups.
	 */
	private View parentView;
	private TextView tv_nohs;

	/**
	 * Created while the activity is built on the main thread, so every case runs there; worker
	 * threads only fill fields and send a code.
	 */
	Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LISTGETMORE:
				// A page from getCoinGiftList becomes list, or is appended to it, in the same turn
				// as the adapter is told.
				if (msg.obj != null) {
					if (list == null) {
						list = (List<UserDollBean>) msg.obj;
					} else {
						list.addAll((List<UserDollBean>) msg.obj);
					}
				}
				// tv_nohs shows the empty-list notice while no row has been loaded.
				if (list.size() == 0) {
					tv_nohs.setVisibility(View.VISIBLE);
				} else {
					tv_nohs.setVisibility(View.GONE);
				}
				if (adapter == null) {
					adapter = new OtherDollListAdapter(WWJOtherInfoAct.this,
							list);
					lv_userdolllist.setAdapter(adapter);
				} else {
					adapter.updateView(list);
				}
				loadComplete();
				break;

			case ADDRLOADOK:
				// Fills the total from the record getAddr fetched; an empty value shows a total of
				// 0.
				if (StringUtil.isEmpty(userAddrBean.getDoll_tot())) {
					tv_doll_tot.setText("共抓到0个娃娃");
				} else {
					tv_doll_tot.setText("共抓到 " + userAddrBean.getDoll_tot()
							+ "个娃娃");
				}
				break;
			case USERGETDOLL:
				// A claim needs address, phone and real name. If any is empty, the user is offered
				// the address editor; otherwise the confirm popup shows them along with the doll's
				// creat_time.
				boolean b = checkAddr();
				if (!b) {
					setPayDialog("收货信息不完整", "前往“快递地址管理”处填写", "去填写");
				} else {
					Bundle data = msg.getData();
					setGetDollDialog(userAddrBean, data.getString("creat_time"));
				}
				break;
			case GETDOLLOK:
				// ref rebuilds the list from the first page after a successful claim.
				ref();
				Toast.makeText(WWJOtherInfoAct.this, "领取礼物成功", Toast.LENGTH_SHORT)
						.show();
				break;
			case GETDOLLERRO:
				Toast.makeText(WWJOtherInfoAct.this, "领取礼物失败", Toast.LENGTH_SHORT)
						.show();
				break;
			case USERNAMEOK:
				// The add-friend icon shows only when getFri_st equals "0"; any other value hides
				// it.
				tv_useridandname.setText(userAllInfo.getUser_name() + "("
						+ user_id + ")");
				if (StringUtil.equalStr(userAllInfo.getFri_st(), "0")) {
					iv_addfriend.setVisibility(View.VISIBLE);
				} else {
					iv_addfriend.setVisibility(View.GONE);
				}
				break;
			case REFRECH:
				// Sent 500 ms after addFriend returns 1. It sends a chat message to the new friend
				// by decoded name and id, then refetches the profile so USERNAMEOK sets the icon
				// for the new state.
				if (userAllInfo != null) {
					String name = URLDecoder
							.decode(userAllInfo.getUser_name());
					TalkService.sendMsg("我已经加你为好友了", name, user_id);
					Thread t = new Thread(new Runnable() {
						@Override
						public void run() {
							userAllInfo = NetUtil.getUserInfo(
									BaiYueApp.userInfo.getUser_id(), user_id);
							handler.sendEmptyMessage(USERNAMEOK);
						}
					});
					t.start();
					Toast.makeText(WWJOtherInfoAct.this, "添加好友成功",
							Toast.LENGTH_SHORT).show();
				}
				break;
			case LOADINGSTART:
				// Each start builds a new dialog and keeps it in dialog, which LOADINGOVER
				// dismisses only if it is still showing.
				LoadDialog.Builder builder = new LoadDialog.Builder(
						WWJOtherInfoAct.this);
				dialog = builder.create();
				dialog.show();
				break;
			case LOADINGOVER:
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wwjotherinfo);
		parentView = getLayoutInflater().inflate(R.layout.activity_wwjmyinfo,
				null);
		inflater = LayoutInflater.from(this);
		lv_userdolllist = (ListView) findViewById(R.id.lv_userdolllist);
		lv_userdolllist.setOnScrollListener(this);
		loadmoreView = inflater.inflate(R.layout.load_more, null);
		loadmoreView.setVisibility(View.VISIBLE);
		iv_userimg = (ImageView) findViewById(R.id.iv_userimg);
		iv_addfriend = (ImageView) findViewById(R.id.iv_addfriend);
		tv_nohs = (TextView) findViewById(R.id.tv_nohs);
		user_id = getIntent().getStringExtra("user_id");
		// The add-friend icon is hidden when the viewed id is the signed-in user's own.
		if (StringUtil.equalStr(user_id, BaiYueApp.userInfo.getUser_id())) {
			iv_addfriend.setVisibility(View.GONE);
		}
		ImageHelper helper = new ImageHelper(this, 50f, 0, false);
		String url = ImageHelper.getUserHeadImageUrlByUserId(user_id);
		helper.display(iv_userimg, url);
		tv_useridandname = (TextView) findViewById(R.id.tv_useridandname);
		tv_doll_tot = (TextView) findViewById(R.id.tv_doll_tot);
		bt_back = (Button) findViewById(R.id.bt_back);
		bt_back.setOnClickListener(this);
		iv_addfriend.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_back:
			WWJOtherInfoAct.this.finish();
			break;
		case R.id.rl_addrlayout:
			toSetAddr();
			break;
		case R.id.iv_addfriend:
			// Runs on a worker thread, so the loading dialog is shown and hidden through messages;
			// LOADINGOVER is sent whether or not addFriend returned 1. On 1, it writes the
			// friend's id and decoded name into the local friend table row matching this user and
			// the signed-in owner, then schedules REFRECH. The name comes from userAllInfo, which
			// getUserInfo loads on resume.
			Thread t1 = new Thread(new Runnable() {
				@Override
				public void run() {
					handler.sendEmptyMessage(LOADINGSTART);
					int rst = NetUtil.addFriend(
							BaiYueApp.userInfo.getUser_id(), user_id);
					if (rst == 1) {
						String name = URLDecoder.decode(userAllInfo
								.getUser_name());
						UserInfo ui = new UserInfo();
						ui.setUser_id(user_id);
						ui.setUser_name(name);
						DBTools db = new DBTools(BaiYueApp.getContext());
						db.updateFriendDB("user_id=? AND owner_id=?", user_id,
								BaiYueApp.userInfo.getUser_id(), ui);
						handler.sendEmptyMessageDelayed(REFRECH, 500);
					}
					handler.sendEmptyMessage(LOADINGOVER);
				}
			});
			t1.start();
			break;
		default:
			break;
		}
	}

	private void toSetAddr() {
		Intent intent = new Intent(this, SetUserAddrAct.class);
		startActivity(intent);
	}

	private void toDollHs() {
		// Opens the record screen with the signed-in user's id as the user_id extra.
		Intent intent = new Intent(this, WWJOtherHSAct.class).putExtra("user_id", BaiYueApp.userInfo.getUser_id());
		startActivity(intent);
	}

	/**
	 * Full-screen focusable popup with the given title, text and OK label; OK opens the address
	 * editor, and both buttons dismiss it.
	 */
	private void setPayDialog(String title, String content, String ok) {
		final PopupWindow pop = new PopupWindow(this);
		View view = this.getLayoutInflater().inflate(R.layout.dialog_togopay,
				null);
		pop.setWidth(LayoutParams.MATCH_PARENT);
		pop.setHeight(LayoutParams.MATCH_PARENT);
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.setFocusable(true);
		pop.setOutsideTouchable(true);
		pop.setContentView(view);
		TextView tv_dialogtitle = (TextView) view
				.findViewById(R.id.tv_dialogtitle);
		TextView tv_dialogcontent = (TextView) view
				.findViewById(R.id.tv_dialogcontent);
		Button bt_cancel = (Button) view.findViewById(R.id.bt_cancel);
		Button bt_ok = (Button) view.findViewById(R.id.bt_ok);
		tv_dialogtitle.setText(title);
		tv_dialogcontent.setText(content);
		bt_ok.setText(ok);
		bt_cancel.setOnClickListener(new OnClickListener() {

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
	 * Confirm popup listing the recipient's real name, phone and address; confirm calls
	 * userGetDoll with the creat_time captured by the listener, then dismisses.
	 */
	private void setGetDollDialog(UserAddrBean userAddrBean,
			final String creat_time) {
		final PopupWindow pop = new PopupWindow(this);
		View view = this.getLayoutInflater().inflate(R.layout.dialog_forgetdoll,
				null);
		pop.setWidth(LayoutParams.MATCH_PARENT);
		pop.setHeight(LayoutParams.MATCH_PARENT);
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.setFocusable(true);
		pop.setOutsideTouchable(true);
		pop.setContentView(view);
		TextView tv_user_name = (TextView) view.findViewById(R.id.tv_user_name);
		TextView tv_user_phonenumber = (TextView) view
				.findViewById(R.id.tv_user_phonenumber);
		TextView tv_user_add = (TextView) view.findViewById(R.id.tv_user_add);
		tv_user_name.setText(userAddrBean.getReal_name());
		tv_user_phonenumber.setText(userAddrBean.getPhone_no());
		tv_user_add.setText(userAddrBean.getAddr());
		Button bt_cancel = (Button) view.findViewById(R.id.bt_cancel);
		Button bt_ok = (Button) view.findViewById(R.id.bt_ok);
		bt_ok.setText("确定");
		bt_cancel.setOnClickListener(new OnClickListener() {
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

	private void userGetDoll(final String creat_time) {
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				// Claims the doll for the signed-in user by its creat_time; the boolean result
				// picks GETDOLLOK or GETDOLLERRO.
				boolean b = NetUtil.updateUserDollInfo(
						BaiYueApp.userInfo.getUser_id(), creat_time);
				if (b) {
					handler.sendEmptyMessage(GETDOLLOK);
				} else {
					handler.sendEmptyMessage(GETDOLLERRO);
				}
			}
		});
		t.start();
	}

	private boolean checkAddr() {
		// True only when all three fields are non-empty; it reads userAddrBean, which getAddr
		// fills on resume.
		return !StringUtil.isEmpty(userAddrBean.getAddr())
				&& !StringUtil.isEmpty(userAddrBean.getPhone_no())
				&& !StringUtil.isEmpty(userAddrBean.getReal_name());
	}

	@Override
	protected void onResume() {
		// The three fetches run on separate threads and their messages can arrive in any order;
		// each case updates only its own views.
		getCoinGiftList();
		getAddr();
		getUserInfo();
		super.onResume();
	}

	private void getAddr() {
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				userAddrBean = NetUtil.getUserAddr(user_id);
				handler.sendEmptyMessage(ADDRLOADOK);
			}
		});
		t.start();
	}

	private void getUserInfo() {
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				userAllInfo = NetUtil.getUserInfo(
						BaiYueApp.userInfo.getUser_id(), user_id);
				handler.sendEmptyMessage(USERNAMEOK);
			}
		});
		t.start();
	}

	private ListView lv_userdolllist;

	@Override
	protected void onDestroy() {
		// Drops pending messages, including a delayed REFRECH, so none is handled after the
		// activity is destroyed.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// A load starts only when scrolling stops with the last row on screen and none is running;
		// for example first row 3, 7 visible rows and 10 items give 10 == 10.
		if (last_index == total_index && scrollState == SCROLL_STATE_IDLE
				&& !isLoading) {
			isLoading = true;
			loadmoreView.setVisibility(View.VISIBLE);
			lv_userdolllist.addFooterView(loadmoreView);
			onLoad();
		}
	}

	private int last_index;
	private int total_index;

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Keeps the index just past the last visible row for onScrollStateChanged to compare with
		// the item count.
		last_index = firstVisibleItem + visibleItemCount;
		total_index = totalItemCount;
	}

	public void onLoad() {
		getCoinGiftList();
	}

	public void loadComplete() {
		// Clears what onScrollStateChanged set up; after a resume fetch or ref the footer is not
		// in the list, and removeFooterView has nothing to remove.
		loadmoreView.setVisibility(View.GONE);
		isLoading = false;
		invalidateOptionsMenu();
		lv_userdolllist.removeFooterView(loadmoreView);
	}

	/**
	 * 刷新列表
	 */
	private void ref() {
		// Replaces list with the first page again; scroll loading goes on from the second.
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				// Unlike getCoinGiftList, this does not take the activity's lock. It sends
				// LISTGETMORE without an object, so handler skips the append and shows the list
				// assigned here.
				page = 1;
				list = NetUtil.getUserDollList(user_id,
						String.valueOf(page), "10");
				page++;
				handler.sendEmptyMessage(LISTGETMORE);
			}
		});
		t.start();
	}

	private void getCoinGiftList() {
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				// One fetch at a time, so a resume during a scroll load asks for the next page, not
				// the same one. page advances after the first fetch and after a page with rows, so
				// an empty page only ends the load and the same page is requested again.
				synchronized (WWJOtherInfoAct.this) {
					glist = NetUtil.getUserDollList(user_id,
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
