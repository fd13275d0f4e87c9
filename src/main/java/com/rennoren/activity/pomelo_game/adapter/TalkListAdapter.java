/*
 * Builds the rows of a chat list from a list of TalkBean messages. Each row's layout depends on
 * the message type string and on whether the sender is the signed-in user. getView inflates the
 * row, adds a time stamp through setTimeView and setTime when one is due, then fills in the avatar
 * and the text, voice, picture, game-share or gift content and sets up the listeners. Long
 * presses, avatar taps and game-share taps report to the activity: they set static fields such as
 * TalkActivity.talkBean and send message codes through the Handler given at construction. Picture
 * taps open ImgGalleryActivity, and voice taps play the clip in place, with animingView tracking
 * the one bubble that shows the playing animation. Decoded picture bitmaps are kept per row in
 * picMap and imageViewMap until recycleMemory releases them as the list scrolls.
 */
package com.rennoren.activity.pomelo_game.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rennoren.activity.pomelo_game.BaiYueApp;
import com.rennoren.activity.pomelo_game.ImgGalleryActivity;
import com.rennoren.activity.pomelo_game.R;
import com.rennoren.activity.pomelo_game.TalkActivity;
import com.rennoren.activity.pomelo_game.bean.TalkBean;
import com.rennoren.activity.pomelo_game.db.DBTools;
import com.rennoren.activity.pomelo_game.manger.MediaManager;
import com.rennoren.activity.pomelo_game.util.DateUtil;
import com.rennoren.activity.pomelo_game.util.FileUtils;
import com.rennoren.activity.pomelo_game.util.ImageHelper;
import com.rennoren.activity.pomelo_game.util.NetUtil;
import com.rennoren.activity.pomelo_game.util.SmileyParser;
import com.rennoren.activity.pomelo_game.util.StringUtil;
import com.rennoren.activity.pomelo_game.util.TextViewSetUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class TalkListAdapter extends BaseAdapter {
	private List<TalkBean> list;
	private Context context;
	private Handler handler;
	/**
	 * Original decoded picture bitmaps, keyed by row position as a decimal string. An entry is
	 * only added together with the matching ImageView in imageViewMap, and recycleMemory removes
	 * both together, so the two maps share the same keys.
	 */
	private Map<String, Bitmap> picMap = new HashMap<String, Bitmap>();
	private Map<String, ImageView> imageViewMap = new HashMap<String, ImageView>();
	/**
	 * Voice bubble width bounds in pixels, set once from the screen width in the constructor and
	 * used by every voice row.
	 */
	private int mMaxItemWidth;
	private int mMinItemWidth;
	private Activity act;
	/**
	 * The voice indicator view that is currently animating, or null. Playing another clip first
	 * resets it to animingStill, so only one bubble shows the playing animation at a time.
	 */
	private View animingView;
	/**
	 * Drawable resource id of the still frame to restore on animingView. Own bubbles and others'
	 * bubbles use different ids.
	 */
	private int animingStill;

	/**
	 * The same Activity fills both act and context. It supplies the window and inflater services
	 * and is passed to SmileyParser.init.
	 */
	public TalkListAdapter(List<TalkBean> list, Activity context, Handler handler) {
		this.act = context;
		this.context = context;
		// The list is stored by reference and not copied, so rows the caller adds to it appear
		// after notifyDataSetChanged.
		this.list = list;
		this.handler = handler;
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics outMetrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(outMetrics);
		// On a 720 px wide screen this gives a maximum of 360 px and a minimum of 108 px.
		mMaxItemWidth = (int) (outMetrics.widthPixels * 0.5f);
		mMinItemWidth = (int) (outMetrics.widthPixels * 0.15f);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	/**
	 * Only forwards to the base class, which makes the list view call getView again for the rows
	 * it shows.
	 */
	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as the id, so ids shift when rows are inserted or removed above
		// a given row.
		return position;
	}

	/**
	 * 显示时间
	 * 
	 * @param view 条目视图
	 * @param time1 本条消息时间
	 * @param time2 上一条消息时间，0 表示没有上一条
	 */
	private void setTimeView(View view, long time1, long time2) {
		// A zero previous time always shows the stamp. This covers the first row and a previous
		// row with no stored time.
		if (time2 == 0) {
			TextView tv_talktime = (TextView) view
					.findViewById(R.id.tv_talktime);
			tv_talktime.setVisibility(View.VISIBLE);
			tv_talktime.setText(setTime(String.valueOf(time1)));
		} else {
			// 300000 ms is five minutes. A message sent 6 minutes after the previous one shows its
			// time; one sent 4 minutes after does not, and its stamp visibility stays as the
			// layout defines it.
			if ((time1 - time2 > 300000)) {
				TextView tv_talktime = (TextView) view
						.findViewById(R.id.tv_talktime);
				tv_talktime.setVisibility(View.VISIBLE);
				tv_talktime.setText(setTime(String.valueOf(time1)));
			}
		}
	}

	/**
	 * 获取今天0点的毫秒数
	 */
	private long getTodayZero() {
		Date d = new Date();
		// Moves the current instant eight hours on, rounds that down to its midnight and so gets
		// the midnight at the start of today in UTC+8, whatever the device zone is. For example,
		// at 20:00 UTC this returns 16:00 UTC of the same day, which is 00:00 in UTC+8.
		return d.getTime() - (d.getTime() + 8 * 60 * 60 * 1000) % (24 * 60 * 60 * 1000); // 这里是北京时间，+8表示中国
	}

	/**
	 * Reads the time of the row before position, so position must be at least 1. A null or empty
	 * time gives 0; a non-numeric string makes Long.valueOf throw NumberFormatException.
	 */
	private long getPrevTime(int position) {
		String time = list.get(position - 1).getTime();
		return time == null || StringUtil.isEmpty(time) ? 0 : Long.valueOf(time);
	}

	/**
	 * 设置显示时间
	 * 
	 * @param time 毫秒时间字符串
	 */
	private String setTime(String time) {
		// Chooses among three formats. A time more than 2 s ahead of now, or older than the day
		// before today's UTC+8 midnight, gets DateUtil.getYMDHM. A time after that midnight gets
		// DateUtil.getHM. A time within the 24 hours before it gets 昨天 (yesterday) followed by
		// DateUtil.getHM. For example, 23:30 of the previous day is 30 minutes before midnight;
		// adding a day puts it past midnight, so it is shown as yesterday.
		long lotime = Long.valueOf(time);
		long day = 24 * 60 * 60 * 1000;
		long nowtime = System.currentTimeMillis();
		return lotime > nowtime + 2000 ? DateUtil.getYMDHM(lotime)
				: lotime > getTodayZero() ? DateUtil.getHM(lotime)
						: lotime + day > getTodayZero() ? "昨天"
								+ DateUtil.getHM(lotime) : DateUtil
								.getYMDHM(lotime);
	}

	@SuppressLint("ParserError")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// parent is cast to AdapterView just below, so this adapter must back an AdapterView such
		// as a ListView, or the cast throws ClassCastException.
		final TalkBean talk = list.get(position);
		
		// init runs on every call before getInstance, so the parser instance exists when the text
		// branches call addSmileySpans.
		SmileyParser.init(context, act);
		SmileyParser parser = SmileyParser.getInstance();
		// Old bitmaps of rows above the first one on screen are released before this row may add
		// a new one to picMap.
		recycleMemory(Math.min(position, ((AdapterView<?>) parent).getFirstVisiblePosition()));
		// lastView starts as convertView, but every branch below replaces it with a newly inflated
		// layout. Each call therefore builds a fresh row and never refills a recycled one.
		View lastView = convertView;
		// The type is compared as a string. Types 10, 9, 11, 8 and 12 have their own layouts;
		// every other value falls through to the plain text rows at the end.
		if (StringUtil.equalStr(talk.getType(), "10")) {
			lastView = inflater.inflate(R.layout.talklist_return, parent, false);
			final TextView tv_return = (TextView) lastView
					.findViewById(R.id.tv_returntext);
			tv_return.setText(talk.getContext());
		} else if (StringUtil.equalStr(talk.getType(), "9")) {
			// The sender id decides between the _me and _others layouts. BaiYueApp.userInfo must
			// already be set when the list draws, since it is read here for every row.
			if (StringUtil.equalStr(talk.getUserId(), BaiYueApp.userInfo
					.getUser_id())) {
				lastView = inflater.inflate(R.layout.talklistaudio_me, parent,
						false);
				// Rows without a stored time get no stamp at all, and the Long.valueOf calls below
				// are only reached with a non-empty time.
				if (!StringUtil.isEmpty(talk.getTime())) {
					if (position == 0) {
						if (!StringUtil.isEmpty(talk.getTime())) {
							setTimeView(lastView,
									Long.valueOf(talk.getTime()), 0);
						}
					} else {
						// Only the current row's time is checked for emptiness. A previous row
						// without a time counts as having no previous time.
						setTimeView(lastView, Long.valueOf(talk.getTime()),
								getPrevTime(position));
					}
				}
				final TextView tv_username = (TextView) lastView
						.findViewById(R.id.tv_myname);
				tv_username.setVisibility(View.GONE);
				ImageView iv_myimg = (ImageView) lastView.findViewById(R.id.iv_myimg);
				TextView id_recoder_time = (TextView) lastView.findViewById(R.id.id_recoder_time);
				final FrameLayout id_recoder_lenght = (FrameLayout) lastView.findViewById(R.id.id_recoder_lenght);
				ImageHelper helper = new ImageHelper(context, 50, 0);
				ViewGroup.LayoutParams lp=id_recoder_lenght.getLayoutParams();
				// The duration string must parse as a float. Values above 60 are clamped, so
				// longer clips keep the maximum bubble width.
				float duf=Float.valueOf(talk.getDuration());
				if(duf>60){
					duf=60;
				}
				// Bubble width grows linearly from 15% to 50% of screen width as the duration goes
				// from 0 to the 60 s cap. On a 1080 px screen, min = 162 and max = 540, so 10 s
				// gives 162 + 6.3 * 10 = 225 px and 60 s or more gives 540 px.
				lp.width = (int) (mMinItemWidth + (mMaxItemWidth - mMinItemWidth) / 60f * duf);
				String url = ImageHelper.getUserHeadImageUrlByUserId(BaiYueApp.userInfo.getUser_id());
				helper.display(iv_myimg,url);
				tv_username.setText("我");
				// Two apostrophes follow the duration; for example, 12 is shown as 12''.
				id_recoder_time.setText(talk.getDuration() + "''");
				id_recoder_lenght.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						setAudioView(position, id_recoder_lenght);
					}
				});
				// State 0 shows the iv_talk_state icon and makes a long press send
				// LONGTOUCHTALKTEXTDELECTANDAGAIN. Any other state picks the code by the message's
				// age instead.
				if (StringUtil.equalStr(talk.getState(), "0")) {
					ImageView iv_talkstatic = (ImageView) lastView
							.findViewById(R.id.iv_talk_state);
					iv_talkstatic.setVisibility(View.VISIBLE);			
					id_recoder_lenght.setOnLongClickListener(new View.OnLongClickListener() {
						@Override
						public boolean onLongClick(View v) {					
							// The pressed message is handed over through the static
							// TalkActivity.talkBean before the code is sent, so the handler code
							// reads this row.
							TalkActivity.talkBean = talk;
							handler.sendEmptyMessage(TalkActivity.LONGTOUCHTALKTEXTDELECTANDAGAIN);
							// Returning true consumes the long press, so the click listener on
							// the same view does not also run when the finger lifts.
							return true;
						}						
					});
				}else{
					id_recoder_lenght.setOnLongClickListener(new View.OnLongClickListener() {
						@Override
						public boolean onLongClick(View v) {
							TalkActivity.talkBean = talk;		
							// Messages younger than 60 s send LONGTOUCHTALKTEXTDELECTANDRETURN and
							// older ones send LONGTOUCHTALKTEXTDELECT; a message sent 45 s ago
							// gets the first code. The time must hold a number here, or
							// Long.valueOf throws.
							if(System.currentTimeMillis()-Long.valueOf(talk.getTime())<60*1000){
								
								handler.sendEmptyMessage(TalkActivity.LONGTOUCHTALKTEXTDELECTANDRETURN);
							}else{
								handler.sendEmptyMessage(TalkActivity.LONGTOUCHTALKTEXTDELECT);
								
							}

							return true;
						}						
					});
				}

			} else {
				lastView = inflater.inflate(R.layout.talklistaudio_others,
						parent, false);
				final TextView tv_nolisen=(TextView) lastView.findViewById(R.id.tv_nolisen);			
				// tv_nolisen shows until loadok is 2. setAudioViewOther sets that value the first
				// time the bubble is tapped.
				if(!StringUtil.equalStr("2", talk.getLoadok())){
					tv_nolisen.setVisibility(View.VISIBLE);
				}
				if (!StringUtil.isEmpty(talk.getTime())) {
					if (position == 0) {
						if (!StringUtil.isEmpty(talk.getTime())) {
							setTimeView(lastView,
									Long.valueOf(talk.getTime()), 0);
						}
					} else {
						setTimeView(lastView, Long.valueOf(talk.getTime()),
								getPrevTime(position));
					}
				}
				TextView tv_username = (TextView) lastView
						.findViewById(R.id.tv_username);
				tv_username.setVisibility(View.GONE);
				ImageView iv_userimg = (ImageView) lastView.findViewById(R.id.iv_userimg);
				final FrameLayout id_recoder_lenght = (FrameLayout) lastView
						.findViewById(R.id.id_recoder_lenght);
				TextView id_recoder_time = (TextView) lastView
						.findViewById(R.id.id_recoder_time);
				ImageHelper helper = new ImageHelper(context, 50, 0);		
				// Same clamping and width rule as the signed-in user's voice bubble.
				float duf=Float.valueOf(talk.getDuration());
				if(duf>60){
					duf=60;
				}
				ViewGroup.LayoutParams lp=id_recoder_lenght.getLayoutParams();
				lp.width = (int) (mMinItemWidth + (mMaxItemWidth - mMinItemWidth) / 60f * duf);
				String url = ImageHelper.getUserHeadImageUrlByUserId(talk
						.getTalkUserId());
				helper.display(iv_userimg,url);	
				tv_username.setText(talk.getName());
				id_recoder_time.setText(talk.getDuration() + "''");
				id_recoder_lenght.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {                        
                        setAudioViewOther(position, id_recoder_lenght,talk,tv_nolisen);
					}
				});	
				iv_userimg.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {	
						// The user lookup runs on a new thread, away from the UI thread. Its
						// result is stored in the static TalkActivity.nowUserAllInfo before
						// USERINFODIALOG is sent, so the code that handles that message finds the
						// result already in place.
						Thread t=new Thread(new Runnable(){
							public void run() {
								TalkActivity.nowUserAllInfo=NetUtil.getUserInfo(BaiYueApp.userInfo.getUser_id(), talk.getTalkUserId());
								handler.sendEmptyMessage(TalkActivity.USERINFODIALOG);
							}
						});
						t.start();	
					}
				});
				tv_username.setText(talk.getName());
				// Others' voice messages always send LONGTOUCHTALKTEXTDELECT on a long press, with
				// no state or age check.
				id_recoder_lenght.setOnLongClickListener(new View.OnLongClickListener() {

					@Override
					public boolean onLongClick(View v) {
							TalkActivity.talkBean = talk;		
							handler.sendEmptyMessage(TalkActivity.LONGTOUCHTALKTEXTDELECT);
							return true;
						}					
				});
				
			}
		} else if (StringUtil.equalStr(talk.getType(), "11")) {
			if (StringUtil.equalStr(talk.getUserId(), BaiYueApp.userInfo
					.getUser_id())) {
				lastView = inflater.inflate(R.layout.talklistshare_me, parent,
						false);
				if (!StringUtil.isEmpty(talk.getTime())) {
					if (position == 0) {
						if (!StringUtil.isEmpty(talk.getTime())) {
							setTimeView(lastView,
									Long.valueOf(talk.getTime()), 0);
						}
					} else {
						setTimeView(lastView, Long.valueOf(talk.getTime()),
								getPrevTime(position));
					}
				}
				ImageView iv_myimg = (ImageView) lastView.findViewById(R.id.iv_myimg);			
				final RelativeLayout id_recoder_lenght = (RelativeLayout) lastView.findViewById(R.id.id_recoder_lenght);
				ImageView iv_gameimg = (ImageView) lastView.findViewById(R.id.iv_gameimg);
				TextView tv_content = (TextView) lastView.findViewById(R.id.tv_sharecontent);
				TextView tv_gamename = (TextView) lastView.findViewById(R.id.tv_gamename);	
				tv_content.setText(talk.getContext());
				tv_gamename.setText(talk.getGame_name());
				
				ImageHelper helper = new ImageHelper(context, 50, 0);		
				String url = ImageHelper.getUserHeadImageUrlByUserId(BaiYueApp.userInfo.getUser_id());
				helper.display(iv_myimg,url);
				
				ImageHelper helpers = new ImageHelper(context, 50, 0);	
				helpers.display(iv_gameimg,talk.getImg_url());
				id_recoder_lenght.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						toGame(talk.getGame_id(),talk.getShare_url(),talk.getGame_name());
					}
				});
				if (StringUtil.equalStr(talk.getState(), "0")) {
					ImageView iv_talkstatic = (ImageView) lastView
							.findViewById(R.id.iv_talk_state);
					iv_talkstatic.setVisibility(View.VISIBLE);			
					id_recoder_lenght.setOnLongClickListener(new View.OnLongClickListener() {
						@Override
						public boolean onLongClick(View v) {					
							TalkActivity.talkBean = talk;
							handler.sendEmptyMessage(TalkActivity.LONGTOUCHTALKTEXTDELECTANDAGAIN);
							return true;
						}						
					});
				}else{
					// Same 60 s age rule as the voice rows, with the same two message codes.
					id_recoder_lenght.setOnLongClickListener(new View.OnLongClickListener() {
						@Override
						public boolean onLongClick(View v) {
							TalkActivity.talkBean = talk;		
							if(System.currentTimeMillis()-Long.valueOf(talk.getTime())<60*1000){
								
								handler.sendEmptyMessage(TalkActivity.LONGTOUCHTALKTEXTDELECTANDRETURN);
							}else{
								handler.sendEmptyMessage(TalkActivity.LONGTOUCHTALKTEXTDELECT);
								
							}

							return true;
						}						
					});
				}
			} else {
				lastView = inflater.inflate(R.layout.talklistshare_others,
						parent, false);
				if (!StringUtil.isEmpty(talk.getTime())) {
					if (position == 0) {
						if (!StringUtil.isEmpty(talk.getTime())) {
							setTimeView(lastView,
									Long.valueOf(talk.getTime()), 0);
						}
					} else {
						setTimeView(lastView, Long.valueOf(talk.getTime()),
								getPrevTime(position));
					}
				}
				ImageView iv_userimg = (ImageView) lastView.findViewById(R.id.iv_userimg);			
				final LinearLayout id_recoder_lenght = (LinearLayout) lastView
						.findViewById(R.id.id_recoder_lenght);
				ImageView iv_gameimg = (ImageView) lastView.findViewById(R.id.iv_gameimg);
				TextView tv_content = (TextView) lastView.findViewById(R.id.tv_sharecontent);
				TextView tv_gamename = (TextView) lastView.findViewById(R.id.tv_gamename);
				tv_content.setText(talk.getContext());
				tv_gamename.setText(talk.getGame_name());
				
				ImageHelper helper = new ImageHelper(context, 50, 0);
				
				String url = ImageHelper.getUserHeadImageUrlByUserId(talk
						.getTalkUserId());
				helper.display(iv_userimg,url);
				
				ImageHelper helpers = new ImageHelper(context, 50, 0);	
				helpers.display(iv_gameimg,talk.getImg_url());
				
				id_recoder_lenght.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						toGame(talk.getGame_id(),talk.getShare_url(),talk.getGame_name());
					}
				});
				iv_userimg.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {	
						Thread t=new Thread(new Runnable(){
							public void run() {
								TalkActivity.nowUserAllInfo=NetUtil.getUserInfo(BaiYueApp.userInfo.getUser_id(), talk.getTalkUserId());
								handler.sendEmptyMessage(TalkActivity.USERINFODIALOG);
							}
						});
						t.start();			
					}
				});
				id_recoder_lenght.setOnLongClickListener(new View.OnLongClickListener() {

					@Override
					public boolean onLongClick(View v) {
							TalkActivity.talkBean = talk;		
							handler.sendEmptyMessage(TalkActivity.LONGTOUCHTALKTEXTDELECT);
							return true;
						}					
				});
			}
		} else if (StringUtil.equalStr(talk.getType(), "8")) {
			if (StringUtil.equalStr(talk.getUserId(), BaiYueApp.userInfo
					.getUser_id())) {
				lastView = inflater.inflate(R.layout.talklistpic_me, parent,
						false);
				if (!StringUtil.isEmpty(talk.getTime())) {
					if (position == 0) {
						if (!StringUtil.isEmpty(talk.getTime())) {
							setTimeView(lastView,
									Long.valueOf(talk.getTime()), 0);
						}
					} else {
						setTimeView(lastView, Long.valueOf(talk.getTime()),
								getPrevTime(position));
					}
				}
				final TextView tv_username = (TextView) lastView
						.findViewById(R.id.tv_myname);
				tv_username.setVisibility(View.GONE);
				ImageView iv_myimg = (ImageView) lastView.findViewById(R.id.iv_myimg);
				final ImageView id_recoder_lenght = (ImageView) lastView.findViewById(R.id.id_recoder_lenght);
				ImageHelper helper = new ImageHelper(context, 50, 0);	
				String url = ImageHelper.getUserHeadImageUrlByUserId(BaiYueApp.userInfo.getUser_id());
				helper.display(iv_myimg,url);
				tv_username.setText("我");
				// The content holds the picture location. A value of at most 30 characters is
				// treated as a file name inside FileUtils.getCacheDir(); a longer value is used
				// unchanged as the path. For example, a 20-character name becomes cacheDir/name.
				String picUrl = talk.getContext();
				if (picUrl.length() <= 30) {
					picUrl = FileUtils.getCacheDir() + "/"
							+ talk.getContext();
				}
				File tempFile = new File(picUrl);
				// If the file is missing, the ImageView keeps its layout image; this code starts
				// no download.
				if (tempFile.exists()) {
					// Decoding or rounding can run out of memory. The catch below ignores that
					// error, so the row keeps its layout image.
					try {
						Bitmap bitmap = FileUtils.getBitmap(picUrl);
						ImageHelper helpers = new ImageHelper(context, 22f,
								true);
						id_recoder_lenght.setImageBitmap(helpers
								.getRoundedCornerBitmap(bitmap));
						// The original bitmap, not the rounded result, is stored with its view
						// under this row's position. recycleMemory later uses that pair to reset
						// the view and recycle the bitmap.
						picMap.put(String.valueOf(position), bitmap);
					
						imageViewMap.put(String.valueOf(position),
								id_recoder_lenght);
					} catch (OutOfMemoryError e) {
					}
				}
				
				id_recoder_lenght.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// ImgGalleryActivity receives the raw content string under the key img,
						// not the path resolved above.
						Intent intent = new Intent(context, ImgGalleryActivity.class);
						Bundle bundle=new Bundle();
						bundle.putString("img", talk.getContext());
						intent.putExtras(bundle);
						context.startActivity(intent);
					}
				});
				if (StringUtil.equalStr(talk.getState(), "0")) {
					ImageView iv_talkstatic = (ImageView) lastView
							.findViewById(R.id.iv_talk_state);
					iv_talkstatic.setVisibility(View.VISIBLE);			
					id_recoder_lenght.setOnLongClickListener(new View.OnLongClickListener() {
						@Override
						public boolean onLongClick(View v) {					
							TalkActivity.talkBean = talk;
							handler.sendEmptyMessage(TalkActivity.LONGTOUCHTALKTEXTDELECTANDAGAIN);
							return true;
						}						
					});
				}else{
					id_recoder_lenght.setOnLongClickListener(new View.OnLongClickListener() {
						@Override
						public boolean onLongClick(View v) {
							TalkActivity.talkBean = talk;		
							if(System.currentTimeMillis()-Long.valueOf(talk.getTime())<60*1000){
								
								handler.sendEmptyMessage(TalkActivity.LONGTOUCHTALKTEXTDELECTANDRETURN);
							}else{
								handler.sendEmptyMessage(TalkActivity.LONGTOUCHTALKTEXTDELECT);
								
							}

							return true;
						}						
					});
				}
			} else {
				lastView = inflater.inflate(R.layout.talklistpic_others,
						parent, false);
				if (!StringUtil.isEmpty(talk.getTime())) {
					if (position == 0) {
						if (!StringUtil.isEmpty(talk.getTime())) {
							setTimeView(lastView,
									Long.valueOf(talk.getTime()), 0);
						}
					} else {
						setTimeView(lastView, Long.valueOf(talk.getTime()),
								getPrevTime(position));
					}
				}
				TextView tv_username = (TextView) lastView
						.findViewById(R.id.tv_username);
				tv_username.setVisibility(View.GONE);
				ImageView iv_userimg = (ImageView) lastView
						.findViewById(R.id.iv_userimg);				
				final ImageView id_recoder_lenght = (ImageView) lastView
						.findViewById(R.id.id_recoder_lenght);
				ImageHelper helper = new ImageHelper(context, 50, 0);			
				String url = ImageHelper.getUserHeadImageUrlByUserId(talk
						.getTalkUserId());
				helper.display(iv_userimg,url);						
				tv_username.setText(talk.getName());
				
				id_recoder_lenght.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context, ImgGalleryActivity.class);
						Bundle bundle=new Bundle();
						bundle.putString("img", talk.getContext());
						intent.putExtras(bundle);
						context.startActivity(intent);
					}
				});
				iv_userimg.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {	
						Thread t=new Thread(new Runnable(){
							public void run() {
								TalkActivity.nowUserAllInfo=NetUtil.getUserInfo(BaiYueApp.userInfo.getUser_id(), talk.getTalkUserId());
								handler.sendEmptyMessage(TalkActivity.USERINFODIALOG);
							}
						});
						t.start();		
					}
				});
				tv_username.setText(talk.getName());
				// Others' pictures are always looked up by name in the cache directory, with no
				// length test.
				String picUrl = FileUtils.getCacheDir() + "/"
						+ talk.getContext();
				File tempFile = new File(picUrl);
				if (tempFile.exists()) {
					try {
						Bitmap bitmap = FileUtils.getBitmap(picUrl);
						ImageHelper helpers = new ImageHelper(context, 22f,
								true);
						id_recoder_lenght.setImageBitmap(helpers
								.getRoundedCornerBitmap(bitmap));
						picMap.put(String.valueOf(position), bitmap);
						imageViewMap.put(String.valueOf(position),
								id_recoder_lenght);
					} catch (OutOfMemoryError e) {
					}
				}
				
				id_recoder_lenght.setOnLongClickListener(new View.OnLongClickListener() {

					@Override
					public boolean onLongClick(View v) {
							TalkActivity.talkBean = talk;		
							handler.sendEmptyMessage(TalkActivity.LONGTOUCHTALKTEXTDELECT);
							return true;
						}					
				});
				
				
				
				
			}
		} else if (StringUtil.equalStr(talk.getType(), "12")) {
			// Type 12 rows show the content text with a line break added, plus a picture whose URL
			// is built from the row's share_url.
			if (StringUtil.equalStr(talk.getUserId(), BaiYueApp.userInfo
					.getUser_id())) {
				lastView = inflater.inflate(R.layout.talklistgift_me, parent,
						false);
				if (!StringUtil.isEmpty(talk.getTime())) {
					if (position == 0) {
						if (!StringUtil.isEmpty(talk.getTime())) {
							setTimeView(lastView,
									Long.valueOf(talk.getTime()), 0);
						}
					} else {
						setTimeView(lastView, Long.valueOf(talk.getTime()),
								getPrevTime(position));
					}
				}
				final TextView tv_talkinfo = (TextView) lastView
						.findViewById(R.id.tv_mytalkinfo);
				TextView tv_username = (TextView) lastView
						.findViewById(R.id.tv_myname);
				ImageView iv_giftpic = (ImageView) lastView
						.findViewById(R.id.iv_giftpic);
				ImageHelper helpers = new ImageHelper(context, 0,
						0);
				String urls = ImageHelper
						.getGiftImageUrlByUserId(list.get(position).getShare_url());
				helpers.display(iv_giftpic,urls);
				tv_username.setVisibility(View.GONE);
				ImageView iv_myimg = (ImageView) lastView.findViewById(R.id.iv_myimg);
				ImageHelper helper = new ImageHelper(context, 50, 0);

				String url = ImageHelper.getUserHeadImageUrlByUserId(BaiYueApp.userInfo.getUser_id());
				helper.display(iv_myimg,url);					
				tv_username.setText("我");
				if (StringUtil.equalStr(talk.getState(), "0")) {
					ImageView iv_talkstatic = (ImageView) lastView
							.findViewById(R.id.iv_talk_state);
					iv_talkstatic.setVisibility(View.VISIBLE);
				}
				// The content must contain 魅. The line break goes in before its first occurrence,
				// so A魅B is shown as A, a new line, then 魅B. Without that character indexOf
				// returns -1, and replace(-1, 0, ...) throws StringIndexOutOfBoundsException.
				String talkInfo = talk.getContext();
				int index = talkInfo.indexOf("魅");
				StringBuilder sb = new StringBuilder(talkInfo);
				talkInfo = sb.replace(index, index + 1, "\r\n魅").toString();
				tv_talkinfo.setText(talkInfo);
				if (StringUtil.equalStr(talk.getState(), "0")) {
					ImageView iv_talkstatic = (ImageView) lastView
							.findViewById(R.id.iv_talk_state);
					iv_talkstatic.setVisibility(View.VISIBLE);		
					tv_talkinfo.setOnLongClickListener(new View.OnLongClickListener() {

						@Override
						public boolean onLongClick(View v) {
							TalkActivity.talkBean = talk;
							handler.sendEmptyMessage(TalkActivity.LONGTOUCHTALKTEXTAGAIN);
							// Returning false leaves the long press unconsumed, so the text view's
							// own long-press handling can still run after the code is sent.
							return false;
						}
						
					});
				}else{
					tv_talkinfo.setOnLongClickListener(new View.OnLongClickListener() {

						@Override
						public boolean onLongClick(View v) {
							TalkActivity.talkBean = talk;		
							// Within 60 s of sending, LONGTOUCHTALKTEXTRETURN is sent; after that,
							// LONGTOUCHTALKTEXTDELECTANDCOPY. Text and gift rows use these codes
							// instead of the voice, share and picture ones.
							if(System.currentTimeMillis()-Long.valueOf(talk.getTime())<60*1000){
								
								handler.sendEmptyMessage(TalkActivity.LONGTOUCHTALKTEXTRETURN);
							}else{
								handler.sendEmptyMessage(TalkActivity.LONGTOUCHTALKTEXTDELECTANDCOPY);
								
							}

							return false;
						}					
					});
				}
			} else {
				lastView = inflater.inflate(R.layout.talklistgift_others,
						parent, false);
				if (!StringUtil.isEmpty(talk.getTime())) {
					if (position == 0) {
						if (!StringUtil.isEmpty(talk.getTime())) {
							setTimeView(lastView,
									Long.valueOf(talk.getTime()), 0);
						}
					} else {
						setTimeView(lastView, Long.valueOf(talk.getTime()),
								getPrevTime(position));
					}
				}
				TextView tv_talkinfo = (TextView) lastView
						.findViewById(R.id.tv_talkinfo);
				TextView tv_username = (TextView) lastView
						.findViewById(R.id.tv_username);
				ImageView iv_giftpic = (ImageView) lastView
						.findViewById(R.id.iv_giftpic);
				ImageHelper helpers = new ImageHelper(context, 0,
						0);
				String urls = ImageHelper
						.getGiftImageUrlByUserId(list.get(position).getShare_url());
				helpers.display(iv_giftpic,urls);
				tv_username.setVisibility(View.GONE);
				ImageView iv_userimg = (ImageView) lastView.findViewById(R.id.iv_userimg);
				ImageHelper helper = new ImageHelper(context, 50,
						0);			
				String url = ImageHelper.getUserHeadImageUrlByUserId(talk.getTalkUserId());
				iv_userimg.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {	
						Thread t=new Thread(new Runnable(){
							public void run() {
								TalkActivity.nowUserAllInfo=NetUtil.getUserInfo(BaiYueApp.userInfo.getUser_id(), talk.getTalkUserId());
								handler.sendEmptyMessage(TalkActivity.USERINFODIALOG);
							}
						});
						t.start();			
						
					}
				});
				helper.display(iv_userimg,url);	
				tv_username.setText(talk.getName());
				String talkInfo = talk.getContext();
				int index = talkInfo.indexOf("魅");
				StringBuilder sb = new StringBuilder(talkInfo);
				talkInfo = sb.replace(index, index + 1, "\r\n魅").toString();
				tv_talkinfo.setText(talkInfo);
				tv_talkinfo.setOnLongClickListener(new View.OnLongClickListener() {

					@Override
					public boolean onLongClick(View v) {
							TalkActivity.talkBean = talk;		
							handler.sendEmptyMessage(TalkActivity.LONGTOUCHTALKTEXTDELECTANDCOPY);
							return false;
						}					
				});

			}
		} else {
			// Any other type is shown as text with smiley spans added by SmileyParser. There are
			// three variants: the signed-in user's own message, sender id 0, and any other sender.
			if (StringUtil.equalStr(talk.getUserId(), BaiYueApp.userInfo
					.getUser_id())) {
				lastView = inflater.inflate(R.layout.talklist_me, parent, false);
				if (!StringUtil.isEmpty(talk.getTime())) {
					if (position == 0) {
						if (!StringUtil.isEmpty(talk.getTime())) {
							setTimeView(lastView,
									Long.valueOf(talk.getTime()), 0);
						}
					} else {
						setTimeView(lastView, Long.valueOf(talk.getTime()),
								getPrevTime(position));
					}
				}
				final TextView tv_talkinfo = (TextView) lastView
						.findViewById(R.id.tv_mytalkinfo);
				TextView tv_username = (TextView) lastView
						.findViewById(R.id.tv_myname);
				tv_username.setVisibility(View.GONE);					
				ImageView iv_myimg = (ImageView) lastView.findViewById(R.id.iv_myimg);
				ImageHelper helper = new ImageHelper(context, 50, 0);

				String url = ImageHelper.getUserHeadImageUrlByUserId(BaiYueApp.userInfo.getUser_id());
				helper.display(iv_myimg,url);					
				tv_username.setText("我");
				if (StringUtil.equalStr(talk.getState(), "0")) {
					ImageView iv_talkstatic = (ImageView) lastView
							.findViewById(R.id.iv_talk_state);
					iv_talkstatic.setVisibility(View.VISIBLE);
				}
				final CharSequence charSequence = parser.addSmileySpans(talk.getContext());
				tv_talkinfo.setText(charSequence);
				if (StringUtil.equalStr(talk.getState(), "0")) {
					ImageView iv_talkstatic = (ImageView) lastView
							.findViewById(R.id.iv_talk_state);
					iv_talkstatic.setVisibility(View.VISIBLE);		
					tv_talkinfo.setOnLongClickListener(new View.OnLongClickListener() {

						@Override
						public boolean onLongClick(View v) {
							
							TalkActivity.talkBean = talk;
							handler.sendEmptyMessage(TalkActivity.LONGTOUCHTALKTEXTAGAIN);
							return false;
						}
						
					});
				}else{
					tv_talkinfo.setOnLongClickListener(new View.OnLongClickListener() {

						@Override
						public boolean onLongClick(View v) {
							TalkActivity.talkBean = talk;		
							if(System.currentTimeMillis()-Long.valueOf(talk.getTime())<60*1000){
								
								handler.sendEmptyMessage(TalkActivity.LONGTOUCHTALKTEXTRETURN);
							}else{
								handler.sendEmptyMessage(TalkActivity.LONGTOUCHTALKTEXTDELECTANDCOPY);
								
							}

							return false;
						}					
					});
				}
			} else if (StringUtil.equalStr(talk.getUserId(), "0")) {
				lastView = inflater.inflate(R.layout.talklist_others, parent,
						false);
				if (!StringUtil.isEmpty(talk.getTime())) {
					if (position == 0) {
						if (!StringUtil.isEmpty(talk.getTime())) {
							setTimeView(lastView,
									Long.valueOf(talk.getTime()), 0);
						}
					} else {
						setTimeView(lastView, Long.valueOf(talk.getTime()),
								getPrevTime(position));
					}
				}
				final TextView tv_talkinfo = (TextView) lastView
						.findViewById(R.id.tv_talkinfo);			
				final TextView tv_username = (TextView) lastView
						.findViewById(R.id.tv_username);
				tv_username.setVisibility(View.GONE);
				ImageView iv_userimg = (ImageView) lastView.findViewById(R.id.iv_userimg);
				ImageHelper helper = new ImageHelper(context, 50, 0);			
				String url = ImageHelper.getUserHeadImageUrlByUserId(talk.getTalkUserId());
				helper.display(iv_userimg,url);		
				tv_username.setText(talk.getName());
				final CharSequence charSequence = parser.addSmileySpans(talk.getContext());
				tv_talkinfo.setText(charSequence);	
				tv_talkinfo.setOnLongClickListener(new View.OnLongClickListener() {
		
					@Override
					public boolean onLongClick(View v) {		
						TalkActivity.talkBean = talk;		
						handler.sendEmptyMessage(TalkActivity.LONGTOUCHTALKTEXTDELECT);
						return false;
					}					
				});
			} else {
				lastView = inflater.inflate(R.layout.talklist_others, parent,
						false);
				if (!StringUtil.isEmpty(talk.getTime())) {
					if (position == 0) {
						if (!StringUtil.isEmpty(talk.getTime())) {
							setTimeView(lastView,
									Long.valueOf(talk.getTime()), 0);
						}
					} else {
						setTimeView(lastView, Long.valueOf(talk.getTime()),
								getPrevTime(position));
					}
				}
				final TextView tv_talkinfo = (TextView) lastView
						.findViewById(R.id.tv_talkinfo);			
				final TextView tv_username = (TextView) lastView
						.findViewById(R.id.tv_username);
				tv_username.setVisibility(View.GONE);
				ImageView iv_userimg = (ImageView) lastView.findViewById(R.id.iv_userimg);
				ImageHelper helper = new ImageHelper(context, 50, 0);			
				String url = ImageHelper.getUserHeadImageUrlByUserId(talk.getTalkUserId());
				iv_userimg.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {	
						Thread t=new Thread(new Runnable(){
							public void run() {
								TalkActivity.nowUserAllInfo=NetUtil.getUserInfo(BaiYueApp.userInfo.getUser_id(), talk.getTalkUserId());
								handler.sendEmptyMessage(TalkActivity.USERINFODIALOG);
							}
						});
						t.start();			
						
					}
				});
				helper.display(iv_userimg,url);	
				tv_username.setText(talk.getName());
				final CharSequence charSequence = parser.addSmileySpans(talk.getContext());
				tv_talkinfo.setText(charSequence);
				// Friend requests and clan invites get their accept/decline buttons.
				if (java.util.Arrays.asList("2", "3", "4", "10001", "10002").contains(talk.getType())) {
					TextViewSetUtil.SysTextSet(talk, tv_talkinfo, lastView, handler);
				}
				tv_talkinfo.setOnLongClickListener(new View.OnLongClickListener() {

					@Override
					public boolean onLongClick(View v) {
							TalkActivity.talkBean = talk;		
							handler.sendEmptyMessage(TalkActivity.LONGTOUCHTALKTEXTDELECTANDCOPY);
							return false;
						}					
				});

			}
		}
		return lastView;
	}

	/**
	 * Plays the clip of one of the signed-in user's rows. Any bubble still animating is first
	 * reset to its still frame. This bubble's id_recoder_anim view then gets play_anim and becomes
	 * animingView, with v_anim3 as its still frame. On completion the listener restores v_anim3,
	 * but animingView keeps pointing at this view until the next tap.
	 */
	private void setAudioView(int position, View id_recoder_lenght) {
		if (animingView != null) {
			animingView.setBackgroundResource(animingStill);
			animingView = null;
		}
		final View animView = id_recoder_lenght.findViewById(R.id.id_recoder_anim);
		animingView = animView;
		animingStill = R.drawable.v_anim3;
		animView.setBackgroundResource(R.drawable.play_anim);
		// The background set from play_anim must be an AnimationDrawable, or this cast throws
		// ClassCastException.
		AnimationDrawable animation=(AnimationDrawable) animView.getBackground();
		animation.start();
		String audio_path;
		// The clip file sits in the audio folder under the app's external Android/data directory
		// and is named by the row content. For example, content a.amr resolves to
		// <external>/Android/data/<package>/audio/a.amr.
		audio_path=Environment.getExternalStorageDirectory()
				+ "/Android/data/" + BaiYueApp.getContext().getPackageName() + "/audio/" + list.get(position).getContext();

		MediaManager.playSound(audio_path,
				new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						animView.setBackgroundResource(R.drawable.v_anim3);					
					}
				});
	}

	/**
	 * Marks the clip as heard before playing it. The bean's loadok becomes 2, the tv_nolisen
	 * marker is hidden, and the bean is passed to DBTools.updateTalkDB with a where clause on talk
	 * user id, creation time and owner id. Playback then follows setAudioView, using
	 * play_animother and z_anim3.
	 */
	private void setAudioViewOther(int position, View id_recoder_lenght, TalkBean talk, TextView tv_nolisen) {
		tv_nolisen.setVisibility(View.GONE);	
		talk.setLoadok("2");
		DBTools tools=new DBTools(context);
		tools.updateTalkDB("talkuserid=? AND createtime=? AND owner_id=?", talk.getTalkUserId(), talk.getTime(), BaiYueApp.userInfo.getUser_id(), talk);
		if (animingView != null) {
			animingView.setBackgroundResource(animingStill);
			animingView = null;
		}
		final View animView = id_recoder_lenght.findViewById(R.id.id_recoder_anim);
		animingView = animView;
		animingStill = R.drawable.z_anim3;
		animView.setBackgroundResource(R.drawable.play_animother);
		AnimationDrawable animation=(AnimationDrawable) animView.getBackground();
		animation.start();
		animView.setRotation(0);	
		String audio_path;
		audio_path=Environment.getExternalStorageDirectory()
				+ "/Android/data/" + BaiYueApp.getContext().getPackageName() + "/audio/" + list.get(position).getContext();

		MediaManager.playSound(audio_path,
				new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						animView.setBackgroundResource(R.drawable.z_anim3);					
					}
				});
	}

	/**
	 * 释放内存
	 * 
	 * @param position 当前显示的位置
	 */
	private void recycleMemory(int position) {
		// showCount is how many rows above position keep their bitmaps.
		int showCount = 5;
		Set<String> set = picMap.keySet();
		Iterator<String> it = set.iterator();
		// Keys to free are collected first and removed after the loop. Removing map entries while
		// iterating the key set would throw ConcurrentModificationException.
		List<String> listStr = new ArrayList<String>();
		while (it.hasNext()) {
			String key = it.next();
			// A key is removed once key + 5 < position, so only rows more than five places above
			// the given position lose their bitmaps. For example, position 12 frees rows 0 to 6.
			// Rows below the given position are never freed here.
			if (Integer.valueOf(key) + showCount < position)
				listStr.add(key);
		}
		for (int i = 0; i < listStr.size(); i++) {
			String key = listStr.get(i);
			// The view is switched to R.drawable.icon before the bitmap is recycled, so it never
			// draws a recycled bitmap. The lookup relies on imageViewMap holding every key that
			// picMap holds.
			imageViewMap.get(key).setImageResource(R.drawable.icon);
			imageViewMap.remove(key);
			Bitmap bitmap = picMap.get(key);
			if (!bitmap.isRecycled()) {
				bitmap.recycle();
				// A garbage collection is requested after each bitmap is recycled.
				System.gc();
			}
			picMap.remove(key);

		}
	}
	
	/**
	 * Stores the game id and a cost in static BaiYueApp fields, then sends message code 16 through
	 * the handler with game_id, share_url and game_name in its Bundle. The cost is 0 for game id
	 * 1001 and 20 for any other id.
	 */
	private void toGame(String game_id,String share_url,String game_name){
		Message msg=new Message();
		msg.what=16;
		BaiYueApp.game_id = game_id;
		if(StringUtil.equalStr("1001",game_id)){
			BaiYueApp.game_cost = "0";
		}else{
			BaiYueApp.game_cost = "20";
		}
		Bundle bundle = new Bundle();
		bundle.putString("game_id", game_id);
		bundle.putString("share_url", share_url);
		bundle.putString("game_name", game_name);
		msg.setData(bundle);
		handler.sendMessage(msg);
	}
}
