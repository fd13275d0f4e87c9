/*
 * Renders a task list in which position 0 is a header built from the first TasksBean and every
 * other position is a task row chosen by task_id "1" to "6". The header has two reward buttons.
 * One is enabled when curr_num equals finish_num, and otherwise a progress bar is drawn. The other
 * is enabled when award_num is 0 or equals WealActivity.time_Current, and otherwise shows a
 * countdown. Clicks, touches and reward claims reach the owning screen only as Handler messages
 * with numeric what codes. Claims run NetUtil.getTaskAward on a new thread. Every getView call
 * inflates a fresh row; convertView is never reused.
 */
package com.rennoren.activity.pomelo_game.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rennoren.activity.pomelo_game.BaiYueApp;
import com.rennoren.activity.pomelo_game.FamilyListActivity;
import com.rennoren.activity.pomelo_game.HandGiftAct;
import com.rennoren.activity.pomelo_game.PhotoListAct;
import com.rennoren.activity.pomelo_game.R;
import com.rennoren.activity.pomelo_game.UuAct;
import com.rennoren.activity.pomelo_game.WealActivity;
import com.rennoren.activity.pomelo_game.bean.TasksBean;
import com.rennoren.activity.pomelo_game.util.DateUtil;
import com.rennoren.activity.pomelo_game.util.DisplayUtils;
import com.rennoren.activity.pomelo_game.util.NetUtil;
import com.rennoren.activity.pomelo_game.util.StringUtil;

import java.util.List;
import java.util.TimeZone;

public class WealListAdapter extends BaseAdapter {
	private List<TasksBean> list;
	private Context context;
	/**
	 * Messages 2 to 6 and 15 to 17 go through this handler; it is the adapter's only way to report
	 * back.
	 */
	private Handler handler;

	public WealListAdapter(List<TasksBean> list, Context context,
			Handler handler) {
		super();
		this.context = context;
		this.list = list;
		this.handler = handler;

	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int index) {
		return list.get(index);
	}

	@Override
	public long getItemId(int index) {
		return index;
	}

	@SuppressLint("ParserError")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final TasksBean task = list.get(position);
		// Position 0 uses a different layout from the other rows, and each call builds its view
		// from scratch, which also means no earlier listeners carry over.
		if (position == 0) {
			view = inflater.inflate(R.layout.weallisttwo, parent, false);
			final ImageView iv_timehb = (ImageView) view
					.findViewById(R.id.iv_timehb);
			final ImageView iv_mlhb = (ImageView) view
					.findViewById(R.id.iv_mlhb);
			final ImageView iv_mlnow = (ImageView) view
					.findViewById(R.id.iv_mlnow);

			RelativeLayout rl_mlhblayout = (RelativeLayout) view
					.findViewById(R.id.rl_mlhblayout);
			// Sends 16 on down and move and 17 on up and cancel, so the handler gets repeated 16s
			// while a finger stays on the layout. Returning true consumes every event the layout
			// receives.
			rl_mlhblayout.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						handler.sendEmptyMessage(16);
						break;
					case MotionEvent.ACTION_UP:
						handler.sendEmptyMessage(17);
						break;
					case MotionEvent.ACTION_MOVE:
						handler.sendEmptyMessage(16);
						break;
					case MotionEvent.ACTION_CANCEL:
						handler.sendEmptyMessage(17);
						break;
					default:
						break;
					}
					return true;
				}
			});
			// Unparseable counts fall back to c = 0 and m = 1000, so bad data hides the progress
			// bar rather than throwing.
			int c;
			try {
				c = Integer.valueOf(task.getCurr_num());
			} catch (Exception e) {
				c = 0;
			}
			int m;
			try {
				m = Integer.valueOf(task.getFinish_num());
			} catch (Exception e) {
				m = 1000;
			}

			TextView tv_task = (TextView) view.findViewById(R.id.tv_task);

			TextView tv_mon = (TextView) view.findViewById(R.id.tv_mon);
			LinearLayout ll_tomon = (LinearLayout) view
					.findViewById(R.id.ll_tomon);
			tv_mon.setText(task.getTask_award_type());
			ll_tomon.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, HandGiftAct.class);
					context.startActivity(intent);
				}
			});
			// The raw strings are compared, not the parsed numbers; only a match enables the
			// button, which sends 15.
			if (StringUtil.equalStr(task.getCurr_num(), task.getFinish_num())) {
				iv_mlhb.setBackgroundResource(R.drawable.iv_mlhb_on);

				iv_mlhb.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						handler.sendEmptyMessage(15);

					}
				});

			} else {
				// The threshold checks the raw count c, not the ratio: below 100 the bar is hidden
				// whatever m is.
				if (c < 100) {
					iv_mlnow.setVisibility(View.GONE);
				} else {
					ViewGroup.LayoutParams lp = iv_mlnow.getLayoutParams();
					// The bucket is floor(c / m * 10). Example: c = 350, m = 1000 gives 3.5, so
					// bucket 3 and 28 dp. Bucket 0 or 10 and above matches no case, so the width
					// from the layout stays. When m is 0 the quotient is infinite and casts to
					// Integer.MAX_VALUE, which also matches no case.
					switch ((int) Math.floor(c / (double) m * 10)) {
					case 1:
						lp.width = DisplayUtils.dp2px(context,
								(int) Math.floor(9));
						break;
					case 2:
						lp.width = DisplayUtils.dp2px(context,
								(int) Math.floor(19));
						break;
					case 3:
						lp.width = DisplayUtils.dp2px(context,
								(int) Math.floor(28));
						break;
					case 4:
						lp.width = DisplayUtils.dp2px(context,
								(int) Math.floor(38));
						break;
					case 5:
						lp.width = DisplayUtils.dp2px(context,
								(int) Math.floor(48));
						break;
					case 6:
						lp.width = DisplayUtils.dp2px(context,
								(int) Math.floor(57));
						break;
					case 7:
						lp.width = DisplayUtils.dp2px(context,
								(int) Math.floor(67));
						break;
					case 8:
						lp.width = DisplayUtils.dp2px(context,
								(int) Math.floor(76));
						break;
					case 9:
						lp.width = DisplayUtils.dp2px(context,
								(int) Math.floor(86));
						break;
					}

					// The height is always set to 10 dp, whichever width case ran.
					lp.height = DisplayUtils.dp2px(context, 10);
					iv_mlnow.setLayoutParams(lp);
					iv_mlnow.setVisibility(View.VISIBLE);
				}

				iv_mlhb.setBackgroundResource(R.drawable.iv_mlhb_off);
				iv_mlhb.setClickable(false);

			}
			// award_num must parse as an integer; unlike the counts above, there is no fallback
			// here. Award 0 and a match with the shared WealActivity.time_Current both enable the
			// button, which sends 6.
			if (Integer.valueOf(task.getAward_num()).intValue() == 0) {
				iv_timehb.setBackgroundResource(R.drawable.iv_timehb_on);

				tv_task.setVisibility(View.GONE);

				iv_timehb.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						handler.sendEmptyMessage(6);

					}
				});

			} else if (Integer.valueOf(task.getAward_num()).intValue() == WealActivity.time_Current) {
				iv_timehb.setBackgroundResource(R.drawable.iv_timehb_on);

				tv_task.setVisibility(View.GONE);

				iv_timehb.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						handler.sendEmptyMessage(6);

					}
				});

			} else {
				// Otherwise a countdown is shown. Example: award 3700 with time_Current 100 leaves
				// 3600 s, which is 3,600,000 ms before the zone shift below.
				iv_timehb.setBackgroundResource(R.drawable.iv_timehb_off);
				iv_timehb.setClickable(false);// 禁用事件
				// 剩余秒数转毫秒，再减去本机时区偏移
				String time = DateUtil
						.getHMS((Integer.valueOf(task.getAward_num()).intValue() - WealActivity.time_Current) * 1000 - TimeZone.getDefault().getOffset(0));
				tv_task.setText(time);
				tv_task.setTextColor(context.getResources().getColor(
						R.color.colorGray));
			}
		} else {

			// Every non-header row uses the same layout, and task_id picks its icon, title format
			// and button action. An unknown task_id gets no listener, but its button is still
			// styled below.
			view = inflater.inflate(R.layout.weallist, parent, false);
			ImageView iv_taskimg = (ImageView) view
					.findViewById(R.id.iv_taskimg);
			TextView tv_tasktitle = (TextView) view
					.findViewById(R.id.tv_tasktitle);
			TextView tv_taskcon = (TextView) view.findViewById(R.id.tv_taskcon);
			Button bt_task = (Button) view.findViewById(R.id.bt_task);

			// In each branch, task_st is captured when the row is built, so a click acts on that
			// status until the list is rebuilt. Status "1" always claims through refTask, and "2"
			// does nothing. For task_id "1", status "0" also does nothing.
			if (StringUtil.equalStr("1", task.getTask_id())) {
				final String task_st = task.getTask_st();
				iv_taskimg.setBackgroundResource(R.drawable.iv_taskscheck);
				tv_tasktitle.setText(task.getTask_title());
				tv_taskcon.setText(task.getTask_con());

				bt_task.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						if (StringUtil.equalStr("1", task_st)) {
							// 领取
							refTask(task.getTask_id(), task.getTask_con());
						} else if (StringUtil.equalStr("2", task_st)) {
							// 已领取

						}
					}
				});

			} else if (StringUtil.equalStr("2", task.getTask_id())) {
				iv_taskimg.setBackgroundResource(R.drawable.iv_tasksgift);
				tv_tasktitle.setText(task.getTask_title() + "（"
						+ task.getCurr_num() + "/" + task.getFinish_num()
						+ "）");
				tv_taskcon.setText(task.getTask_con());

				final String task_st = task.getTask_st();

				bt_task.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// 赠礼按钮

						if (StringUtil.equalStr("0", task_st)) {
							// 去完成

							Intent intent = new Intent(context, UuAct.class);
							// With CLEAR_TOP, if UuAct is already in the task, the activities
							// above it are finished and it is brought to the front instead of a
							// new stack entry being added.
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							context.startActivity(intent);

						} else if (StringUtil.equalStr("1", task_st)) {
							// 领取
							refTask(task.getTask_id(), task.getTask_con());
						} else if (StringUtil.equalStr("2", task_st)) {
							// 已领取

						}
					}
				});

			} else if (StringUtil.equalStr("3", task.getTask_id())) {
				iv_taskimg.setBackgroundResource(R.drawable.iv_tasksfriend);
				tv_tasktitle.setText(task.getTask_title() + "（已邀请"
						+ task.getCurr_num() + "）");
				tv_taskcon.setText(task.getTask_con());
				tv_taskcon.setTextColor(context.getResources().getColor(
						R.color.colorLowBlue));

				final String task_st = task.getTask_st();

				bt_task.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// 邀友按钮 邀请好友

						if (StringUtil.equalStr("0", task_st)) {
							// 去完成
							WealActivity.shareTitle = "对战游戏，赢了我和你处友";
							WealActivity.shareContext = "来【嘎么】里连麦玩游戏，撩起来更开心。";
							handler.sendEmptyMessage(3);

						} else if (StringUtil.equalStr("1", task_st)) {
							// 领取
							refTask(task.getTask_id(), task.getTask_con());
						} else if (StringUtil.equalStr("2", task_st)) {
							// 已领取

						}
					}
				});
			}

			else if (StringUtil.equalStr("4", task.getTask_id())) {
				iv_taskimg.setBackgroundResource(R.drawable.iv_taskspic);
				tv_tasktitle.setText(task.getTask_title() + "（"
						+ task.getCurr_num() + "/" + task.getFinish_num()
						+ "）");
				tv_taskcon.setText(task.getTask_con());
				final String task_st = task.getTask_st();
				bt_task.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						// 相册传图
						if (StringUtil.equalStr("0", task_st)) {
							Intent intent = new Intent(context,
									PhotoListAct.class);
							// BaiYueApp.userInfo must be set before a click, or this call fails;
							// the same holds in refTask.
							intent.putExtra("user_id",
									BaiYueApp.userInfo.getUser_id());
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							context.startActivity(intent);
						} else if (StringUtil.equalStr("1", task_st)) {
							// 领取
							refTask(task.getTask_id(), task.getTask_con());
						} else if (StringUtil.equalStr("2", task_st)) {
							// 已领取

						}
					}
				});
			}

			else if (StringUtil.equalStr("5", task.getTask_id())) {
				iv_taskimg.setBackgroundResource(R.drawable.iv_tasksfamily);
				tv_tasktitle.setText(task.getTask_title() + "（"
						+ task.getCurr_num() + "/" + task.getFinish_num()
						+ "）");
				tv_taskcon.setText(task.getTask_con());

				final String task_st = task.getTask_st();

				bt_task.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						// 家族大厅
						if (StringUtil.equalStr("0", task_st)) {
							Intent intent = new Intent(context,
									FamilyListActivity.class);
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							context.startActivity(intent);
						} else if (StringUtil.equalStr("1", task_st)) {
							// 领取
							refTask(task.getTask_id(), task.getTask_con());
						} else if (StringUtil.equalStr("2", task_st)) {
							// 已领取

						}

					}
				});
			}

			else if (StringUtil.equalStr("6", task.getTask_id())) {
				iv_taskimg.setBackgroundResource(R.drawable.iv_tasksgame);
				tv_tasktitle.setText(task.getTask_title() + "（"
						+ task.getCurr_num() + "/" + task.getFinish_num()
						+ "）");
				tv_taskcon.setText(task.getTask_con());

				final String task_st = task.getTask_st();

				bt_task.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						if (StringUtil.equalStr("0", task_st)) {
							// 去完成
							Intent intent = new Intent(context, UuAct.class);

							// For task_id "6" the extra key is "task", and it carries the current
							// user's id.
							intent.putExtra("task", BaiYueApp.userInfo
									.getUser_id());
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							context.startActivity(intent);
						} else if (StringUtil.equalStr("1", task_st)) {
							// 领取
							refTask(task.getTask_id(), task.getTask_con());
						} else if (StringUtil.equalStr("2", task_st)) {
							// 已领取

						}
					}
				});
			}

			// Runs for every non-header row, including unknown task_ids. Status "2" changes only
			// text and color and keeps the layout's background.
			setListButton(bt_task, task.getTask_st());

		}
		return view;
	}

	/**
	 * Any status other than "0", "1" or "2" leaves the button as inflated.
	 */
	private void setListButton(Button bt_task, String status) {

		if (StringUtil.equalStr("0", status)) {

			bt_task.setBackgroundResource(R.drawable.taskgotodo);
			bt_task.setText("去完成");
			bt_task.setTextColor(context.getResources().getColor(
					R.color.colorBlack));
		} else if (StringUtil.equalStr("1", status)) {

			bt_task.setBackgroundResource(R.drawable.taskgotodoy);
			bt_task.setText("领取");

			bt_task.setTextColor(context.getResources().getColor(
					R.color.colorBlack));
		} else if (StringUtil.equalStr("2", status)) {

			bt_task.setText("已领取");

			bt_task.setTextColor(context.getResources().getColor(
					R.color.colorGray));

		}
	}

	/**
	 * Each call starts its own thread. Message 4 is sent first and message 5 always last, whatever
	 * the result. Message 2, carrying task_id and task_con, is sent between them only when
	 * getTaskAward returns true. The handler runs these on its own looper, so UI updates happen
	 * there rather than on this thread.
	 */
	private void refTask(final String task_id, final String task_con) {
		Thread t = new Thread(new Runnable() {

			@Override
			public void run() {
				handler.sendEmptyMessage(4);

				if (NetUtil.getTaskAward(BaiYueApp.userInfo.getUser_id(),
						task_id)) {
					Message msg = new Message();
					msg.what = 2;
					Bundle bundle = new Bundle();
					bundle.putString("task_id", task_id);
					bundle.putString("task_con", task_con);

					msg.setData(bundle);
					handler.sendMessage(msg);
				}
				handler.sendEmptyMessage(5);

			}
		});
		t.start();

	}

}
