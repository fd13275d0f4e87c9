/*
 * Turns a list of TalkBean chat messages into ListView rows, choosing a layout from the message
 * type and from whether the sender id matches the current user's id. getView inflates a fresh row
 * on every call and fills in the avatar, name and a time header. It then adds content for the
 * type: a picture read from disk, an audio bar sized by its duration, a shared-game card, or plain
 * text. Decoded pictures are cached by position in picMap and imageViewMap, and recycleMemory
 * frees them once a row is far enough above the visible range. animingView and animingStill track
 * the one audio row whose animation is playing, so starting another row first resets the last.
 * Playing someone else's audio posts message 8 to the handler, and a tapped game card posts
 * message 22 from a background thread.
 */
package com.rennoren.activity.pomelo_game.adapter;

import android.annotation.SuppressLint;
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
import android.view.Gravity;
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
import com.rennoren.activity.pomelo_game.bean.TalkBean;
import com.rennoren.activity.pomelo_game.manger.MediaManager;
import com.rennoren.activity.pomelo_game.util.DateUtil;
import com.rennoren.activity.pomelo_game.util.FileUtils;
import com.rennoren.activity.pomelo_game.util.ImageHelper;
import com.rennoren.activity.pomelo_game.util.NetUtil;
import com.rennoren.activity.pomelo_game.util.StringUtil;
import com.rennoren.activity.pomelo_game.util.TextViewSetUtil;

import java.io.File;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class GameTalkListAdapter extends BaseAdapter {
    /**
     * Held by reference to the caller's list, so rows reflect its contents as of the last
     * notifyDataSetChanged; getView also reads the neighbouring element to decide on time headers.
     */
    private List<TalkBean> list;
    private Context context;
    private View animingView; // 记录一下正在播放动画的view
    private int animingStill; // the still frame to put back on animingView
    private int mMaxItemWidth;// 最大长度
    private int mMinItemWidth;// 最小长度
    /**
     * Receives message 8 (arg1 = position) when another user's audio is first played, message 22
     * with the game bundle from toGame, and is handed to TextViewSetUtil.SysTextSet for text rows.
     */
    private Handler handler;
    /**
     * Keys are adapter positions written as decimal strings, so recycleMemory can parse them back
     * with Integer.valueOf to compare against a position.
     */
    private Map<String, Bitmap> picMap = new HashMap<String, Bitmap>();// 图片缓存
    /**
     * Uses the same keys as picMap and is written in the same place. recycleMemory depends on
     * this, since it calls get(key) here for every key it frees from picMap.
     */
    private Map<String, ImageView> imageViewMap = new HashMap<String, ImageView>();;

    /**
     * 所有的构造方法需要在使用的时候进行传递
     *
     * @param list
     * @param context
     * @param handler
     */
    public GameTalkListAdapter(List<TalkBean> list, Context context, Handler handler) {
        this.context = context;
        this.list = list;
        this.handler = handler;
        // Screen width is read once here, so the bar widths below stay fixed for the adapter's
        // life even if the display later changes.
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        // Half the screen width is the widest an audio bar can be, reached at 60 seconds or more.
        mMaxItemWidth = (int) (outMetrics.widthPixels * 0.5f);
        // 15% of the screen width is the bar width for a zero-length clip.
        mMinItemWidth = (int) (outMetrics.widthPixels * 0.15f);
    }

    @Override
    public int getCount() {
        // Count comes straight from the backing list, so list changes need notifyDataSetChanged
        // before the ListView sees them.
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public void notifyDataSetChanged() {
        // Only delegates to BaseAdapter and adds no behaviour of its own.
        super.notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they are not stable when items are inserted or removed.
        return position;
    }


    /**
     * Shows the row's time header for the first row (talk2 null), or when talk1 is more than 5
     * minutes (300000 ms) after the previous message. For example, 10:06:00 after 10:00:00 is a
     * 360000 ms gap, so the header shows. Otherwise the header keeps the layout's own visibility,
     * and a negative gap from out-of-order times never shows it. Both times are millisecond
     * strings, and a non-numeric one throws NumberFormatException.
     */
    private void setTimeView(View view, TalkBean talk1, TalkBean talk2) {
        if (talk2 == null) {
            TextView tv_talktime = (TextView) view.findViewById(R.id.tv_talktime);
            tv_talktime.setVisibility(View.VISIBLE);
            tv_talktime.setText(setTime(talk1.getTime()));
        } else {
            long time1 = Long.valueOf(talk1.getTime());
            long time2 = Long.valueOf(talk2.getTime());
            if (time1 - time2 > 5 * 60 * 1000) {
                TextView tv_talktime = (TextView) view.findViewById(R.id.tv_talktime);
                tv_talktime.setVisibility(View.VISIBLE);
                tv_talktime.setText(setTime(talk1.getTime()));
            }
        }
    }

    private long getTodayZero() {
        Date date = new Date();
        // Returns the most recent midnight at UTC+8, a fixed offset; the device time
        // zone is not read. For example, at 02:00 UTC the result is 16:00 UTC of the previous day.
        long local = date.getTime() + (8 * 60 * 60 * 1000);
        return local - local % (24 * 60 * 60 * 1000) - (8 * 60 * 60 * 1000);
    }

    /**
     * Picks a format from how far back the time is. Anything more than 2 s in the future gets the
     * full DateUtil.getYMDHM form. Anything after today's midnight gets DateUtil.getHM. Anything
     * after yesterday's midnight gets "昨天" plus getHM, and anything older gets the full form. For
     * example, at 15:00 a message from 23:30 the night before is earlier than midnight, but adding
     * one day puts it past midnight, so it shows as "昨天" with its time.
     */
    private String setTime(String time) {
        long lotime = Long.valueOf(time);
        long day = 24 * 60 * 60 * 1000;
        long nowtime = System.currentTimeMillis();
        // The 2000 ms slack keeps messages stamped slightly ahead of the local clock in the short
        // form.
        if (lotime > (nowtime + 2000)) {
            return DateUtil.getYMDHM(lotime);
        } else if (lotime > getTodayZero()) {
            return DateUtil.getHM(lotime);
        } else if ((lotime + day) > getTodayZero()) {
            return "昨天" + DateUtil.getHM(lotime);
        } else {
            return DateUtil.getYMDHM(lotime);
        }
    }

    @Override
    @SuppressLint("ParserError")
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Final because the click listeners below capture it and read its content, game fields and
        // loadok when tapped.
        final TalkBean talk = list.get(position);
        // Runs before the new row is built, so bitmaps cached for rows far above this position and
        // the first one on screen are recycled first. convertView is never reused: every call
        // inflates a fresh layout.
        recycleMemory(Math.min(position, ((AdapterView<?>) parent).getFirstVisiblePosition()));
        // Types "10", "2" and "5" all use the talklist_return layout with only the message text,
        // with no avatar, name or time header.
        if (StringUtil.equalStr(talk.getType(), "10")) {
            view = inflater.inflate(R.layout.talklist_return, parent, false);
            TextView tv_return = (TextView) view.findViewById(R.id.tv_returntext);
            tv_return.setText(talk.getContext());
        } else if (StringUtil.equalStr(talk.getType(), "2") || StringUtil.equalStr(talk.getType(), "5")) {
            view = inflater.inflate(R.layout.talklist_return, parent, false);
            TextView tv_return = (TextView) view.findViewById(R.id.tv_returntext);
            tv_return.setText(talk.getContext());
        } else {
            // Type "7" rows show a picture; the content is either a short file name or a full
            // path.
            if (StringUtil.equalStr(talk.getType(), "7")) { //图片
                // BaiYueApp.userInfo must already be set; the sender id decides between the "me"
                // and "others" layouts.
                if (StringUtil.equalStr(talk.getTalkUserId(), BaiYueApp.userInfo.getUser_id())) {
                    view = inflater.inflate(R.layout.talklistpic_me, parent, false);
                    if (position == 0) { //时间设置
                        setTimeView(view, talk, null);
                    } else {
                        setTimeView(view, talk, list.get(position - 1));
                    }
                    TextView tv_username = (TextView) view.findViewById(R.id.tv_myname);
                    ImageView iv_myimg = (ImageView) view.findViewById(R.id.iv_myimg);
                    ImageView id_recoder_lenght = (ImageView) view.findViewById(R.id.id_recoder_lenght);
                    ImageHelper helper = new ImageHelper(context, 50, 0);
                    String url = ImageHelper.getUserHeadImageUrlByUserId(BaiYueApp.userInfo.getUser_id());
                    helper.display(iv_myimg, url);
                    tv_username.setText(BaiYueApp.userInfo.getUser_name());
                    String picUrl = talk.getContext();
                    // Content of 30 characters or fewer is taken as a file name inside
                    // FileUtils.getCacheDir(), and longer content as a full path. For example,
                    // "a.jpg" becomes getCacheDir() + "/a.jpg".
                    if (picUrl.length() <= 30) {
                        picUrl = FileUtils.getCacheDir() + "/" + talk.getContext();
                    }
                    File file = new File(picUrl);
                    // When the file is absent, the image view keeps its layout default and nothing
                    // is cached, so recycleMemory never touches this position.
                    if (file.exists()) {
                        try {
                            Bitmap bitmap = FileUtils.getBitmap(picUrl);
                            id_recoder_lenght.setImageBitmap(bitmap);
                            // Both maps get an entry under the same position key, which lets
                            // recycleMemory reset this view before recycling the bitmap.
                            picMap.put(String.valueOf(position), bitmap);
                            imageViewMap.put(String.valueOf(position), id_recoder_lenght);
                        } catch (OutOfMemoryError e) {

                        }
                    }
                    // The gallery receives the raw content string under "img", not the resolved
                    // cache path built above.
                    id_recoder_lenght.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(context, ImgGalleryActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("img", talk.getContext());
                            intent.putExtras(bundle);
                            context.startActivity(intent);
                        }
                    });

                } else {
                    // Mirrors the sender branch, except that it uses the other user's avatar and
                    // name and the talklistpic_others layout.
                    view = inflater.inflate(R.layout.talklistpic_others, parent, false);
                    if (position == 0) { //时间设置
                        setTimeView(view, talk, null);
                    } else {
                        setTimeView(view, talk, list.get(position - 1));
                    }
                    TextView tv_username = (TextView) view.findViewById(R.id.tv_username);
                    ImageView iv_userimg = (ImageView) view.findViewById(R.id.iv_userimg);
                    ImageView id_recoder_lenght = (ImageView) view.findViewById(R.id.id_recoder_lenght);
                    ImageHelper helper = new ImageHelper(context, 50, 0);
                    String url = ImageHelper.getUserHeadImageUrlByUserId(talk.getTalkUserId());
                    helper.display(iv_userimg, url);
                    tv_username.setText(talk.getName());
                    id_recoder_lenght.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(context, ImgGalleryActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("img", talk.getContext());
                            intent.putExtras(bundle);
                            context.startActivity(intent);
                        }
                    });
                    tv_username.setText(talk.getName());
                    String picUrl = talk.getContext();
                    if (picUrl.length() <= 30) {
                        picUrl = FileUtils.getCacheDir() + "/" + talk.getContext();
                    }
                    File file = new File(picUrl);
                    if (file.exists()) {
                        try {
                            Bitmap bitmap = FileUtils.getBitmap(picUrl);
                            id_recoder_lenght.setImageBitmap(bitmap);
                            picMap.put(String.valueOf(position), bitmap);
                            imageViewMap.put(String.valueOf(position), id_recoder_lenght);
                        } catch (OutOfMemoryError e) {

                        }
                    }
                }
            } else if (StringUtil.equalStr(talk.getType(), "8")) { // 音频
                if (StringUtil.equalStr(talk.getTalkUserId(), BaiYueApp.userInfo.getUser_id())) {
                    view = inflater.inflate(R.layout.talklistaudio_me, parent, false);
                    if (position == 0) { //时间设置
                        setTimeView(view, talk, null);
                    } else {
                        setTimeView(view, talk, list.get(position - 1));
                    }
                    TextView tv_username = (TextView) view.findViewById(R.id.tv_myname);
                    TextView id_recoder_time = (TextView) view.findViewById(R.id.id_recoder_time);
                    ImageView iv_myimg = (ImageView) view.findViewById(R.id.iv_myimg);
                    final FrameLayout id_recoder_lenght = (FrameLayout) view.findViewById(R.id.id_recoder_lenght);
                    ImageHelper helper = new ImageHelper(context, 50, 0);
                    android.view.ViewGroup.LayoutParams lp = id_recoder_lenght.getLayoutParams();
                    // Duration is parsed as a float, so a non-numeric value throws here; anything
                    // longer than 60 seconds is drawn as 60.
                    float duf = Float.valueOf(talk.getDuration());
                    if (duf > 60) duf = 60;
                    // The width grows linearly with the duration, capped at 60 seconds. On a 1080
                    // px screen (min 162, max 540), 30 s gives 162 + 6.3 × 30 = 351 px, and 60 s
                    // gives 540 px.
                    lp.width = (int) (mMinItemWidth + ((mMaxItemWidth - mMinItemWidth) / 60f * duf));
                    // The avatar URL is built from the current user's id, not from the message's
                    // talk user id.
                    String url = ImageHelper.getUserHeadImageUrlByUserId(BaiYueApp.userInfo.getUser_id());
                    helper.display(iv_myimg, url);
                    tv_username.setText(BaiYueApp.userInfo.getUser_name());
                    // The duration string is shown as stored, followed by two apostrophes.
                    id_recoder_time.setText(talk.getDuration() + "''");
                    id_recoder_lenght.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Passes the row position so setAudioView can look up the file name in
                            // the list when tapped.
                            setAudioView(position, id_recoder_lenght);
                        }
                    });
                } else {
                    view = inflater.inflate(R.layout.talklistaudio_others, parent, false);
                    final TextView tv_nolisen = (TextView) view.findViewById(R.id.tv_nolisen);
                    // Any loadok value other than "2" shows the not-yet-heard marker;
                    // setAudioViewOther sets it to "2" on the first play.
                    if (!StringUtil.equalStr("2", talk.getLoadok())) {
                        tv_nolisen.setVisibility(View.VISIBLE);
                    }
                    if (position == 0) { //时间设置
                        setTimeView(view, talk, null);
                    } else {
                        setTimeView(view, talk, list.get(position - 1));
                    }
                    TextView tv_username = (TextView) view.findViewById(R.id.tv_username);
                    ImageView iv_userimg = (ImageView) view.findViewById(R.id.iv_userimg);
                    TextView id_recoder_time = (TextView) view.findViewById(R.id.id_recoder_time);
                    final FrameLayout id_recoder_lenght = (FrameLayout) view.findViewById(R.id.id_recoder_lenght);
                    ImageHelper helper = new ImageHelper(context, 50, 0);
                    android.view.ViewGroup.LayoutParams lp = id_recoder_lenght.getLayoutParams();
                    float duf = Float.valueOf(talk.getDuration());
                    if (duf > 60) duf = 60;
                    // Same width formula as the sender's bar, with the same 60-second cap.
                    lp.width = (int) (mMinItemWidth + ((mMaxItemWidth - mMinItemWidth) / 60f * duf));
                    String url = ImageHelper.getUserHeadImageUrlByUserId(talk.getTalkUserId());
                    helper.display(iv_userimg, url);
                    tv_username.setText(talk.getName());
                    id_recoder_time.setText(talk.getDuration() + "''");
                    id_recoder_lenght.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // The marker view is passed in so that it can be hidden immediately on
                            // tap.
                            setAudioViewOther(position, id_recoder_lenght, talk, tv_nolisen);
                        }
                    });
                    tv_username.setText(talk.getName());
                    id_recoder_lenght.setOnLongClickListener(new View.OnLongClickListener() {

                        @Override
                        public boolean onLongClick(View v) {
                            // Returning false leaves the long press unconsumed.
                            return false;
                        }
                    });
                }

            } else if (StringUtil.equalStr(talk.getType(), "11")) {
                if (StringUtil.equalStr(talk.getTalkUserId(), BaiYueApp.userInfo.getUser_id())) {
                    view = inflater.inflate(R.layout.talklistshare_me, parent, false);
                    if (position == 0) { //时间设置
                        setTimeView(view, talk, null);
                    } else {
                        setTimeView(view, talk, list.get(position - 1));
                    }
                    TextView tv_username = (TextView) view.findViewById(R.id.tv_myname);
                    tv_username.setText(BaiYueApp.userInfo.getUser_name());
                    ImageView iv_myimg = (ImageView) view.findViewById(R.id.iv_myimg);
                    RelativeLayout id_recoder_lenght = (RelativeLayout) view.findViewById(R.id.id_recoder_lenght);
                    ImageView iv_gameimg = (ImageView) view.findViewById(R.id.iv_gameimg);
                    TextView tv_content = (TextView) view.findViewById(R.id.tv_sharecontent);
                    TextView tv_gamename = (TextView) view.findViewById(R.id.tv_gamename);
                    tv_content.setText(talk.getContext());
                    tv_gamename.setText(talk.getGame_name());
                    ImageHelper helper = new ImageHelper(context, 50, 0);
                    String url = ImageHelper.getUserHeadImageUrlByUserId(BaiYueApp.userInfo.getUser_id());
                    helper.display(iv_myimg, url);
                    ImageHelper helpers = new ImageHelper(context, 50, 0);
                    // A second ImageHelper loads the game image from talk.getImg_url().
                    helpers.display(iv_gameimg, talk.getImg_url());
                    id_recoder_lenght.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // The game id, share URL and name are captured from this row's bean at
                            // tap time.
                            toGame(talk.getGame_id(), talk.getShare_url(), talk.getGame_name());
                        }
                    });
                } else {
                    // Same card for another user; it differs only in layout, in the LinearLayout
                    // container type, and in using the sender's avatar and name.
                    view = inflater.inflate(R.layout.talklistshare_others, parent, false);
                    if (position == 0) { //时间设置
                        setTimeView(view, talk, null);
                    } else {
                        setTimeView(view, talk, list.get(position - 1));
                    }
                    TextView tv_username = (TextView) view.findViewById(R.id.tv_username);
                    tv_username.setText(talk.getName());
                    ImageView iv_userimg = (ImageView) view.findViewById(R.id.iv_userimg);
                    LinearLayout id_recoder_lenght = (LinearLayout) view.findViewById(R.id.id_recoder_lenght);
                    ImageView iv_gameimg = (ImageView) view.findViewById(R.id.iv_gameimg);
                    TextView tv_content = (TextView) view.findViewById(R.id.tv_sharecontent);
                    TextView tv_gamename = (TextView) view.findViewById(R.id.tv_gamename);
                    tv_content.setText(talk.getContext());
                    tv_gamename.setText(talk.getGame_name());
                    ImageHelper helper = new ImageHelper(context, 50, 0);
                    String url = ImageHelper.getUserHeadImageUrlByUserId(talk.getTalkUserId());
                    helper.display(iv_userimg, url);
                    ImageHelper helpers = new ImageHelper(context, 50, 0);
                    helpers.display(iv_gameimg, talk.getImg_url());
                    id_recoder_lenght.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            toGame(talk.getGame_id(), talk.getShare_url(), talk.getGame_name());
                        }
                    });
                }
            } else {
                if (StringUtil.equalStr(talk.getTalkUserId(), BaiYueApp.userInfo.getUser_id())) {
                    view = inflater.inflate(R.layout.talklist_me, parent, false);
                    if (position == 0) { //时间设置
                        setTimeView(view, talk, null);
                    } else {
                        setTimeView(view, talk, list.get(position - 1));
                    }
                    TextView tv_talkinfo = (TextView) view.findViewById(R.id.tv_mytalkinfo);
                    TextView tv_username = (TextView) view.findViewById(R.id.tv_myname);
                    ImageView iv_myimg = (ImageView) view.findViewById(R.id.iv_myimg);
                    ImageHelper helper = new ImageHelper(context, 50, 0);
                    String url = ImageHelper.getUserHeadImageUrlByUserId(BaiYueApp.userInfo.getUser_id());
                    helper.display(iv_myimg, url);
                    tv_username.setText(BaiYueApp.userInfo.getUser_name());
                    // State "0" shows the iv_talk_state icon on the user's own text message.
                    if (StringUtil.equalStr(talk.getState(), "0")) {
                        ImageView iv_talkstatic = (ImageView) view.findViewById(R.id.iv_talk_state);
                        iv_talkstatic.setVisibility(View.VISIBLE);
                    }
                    // Own text is left-aligned inside its bubble and other users' text
                    // right-aligned; SysTextSet then receives the bean, the text view, the whole
                    // row and the handler.
                    tv_talkinfo.setGravity(Gravity.LEFT);
                    TextViewSetUtil.SysTextSet(talk, tv_talkinfo, view, handler);
                    if (StringUtil.equalStr(talk.getState(), "0")) {
                        ImageView iv_talkstatic = (ImageView) view.findViewById(R.id.iv_talk_state);
                        iv_talkstatic.setVisibility(View.VISIBLE);
                    }
                } else {
                    view = inflater.inflate(R.layout.talklist_others, parent, false);
                    if (position == 0) { //时间设置
                        setTimeView(view, talk, null);
                    } else {
                        setTimeView(view, talk, list.get(position - 1));
                    }
                    TextView tv_talkinfo = (TextView) view.findViewById(R.id.tv_talkinfo);
                    TextView tv_username = (TextView) view.findViewById(R.id.tv_username);
                    ImageView iv_userimg = (ImageView) view.findViewById(R.id.iv_userimg);
                    ImageHelper helper = new ImageHelper(context, 50, 0);
                    // The avatar URL comes from the sender's id, while the displayed name comes
                    // from talk.getName().
                    String url = ImageHelper.getUserHeadImageUrlByUserId(talk.getTalkUserId());
                    helper.display(iv_userimg, url);
                    // Only others' text messages URL-decode the sender name. A "%" not followed by
                    // two hex digits makes decode throw, and the name is then shown as received.
                    String name = talk.getName();
                    try {
                        name = URLDecoder.decode(talk.getName());
                    } catch (IllegalArgumentException e) {
                    }
                    tv_username.setText(name);
                    tv_talkinfo.setGravity(Gravity.RIGHT);
                    TextViewSetUtil.SysTextSet(talk, tv_talkinfo, view, handler);
                }
            }

        }
        return view;
    }

    /**
     * Starts the voice animation on this row and plays the file. The previous row's animation is
     * first reset to the still frame stored in animingStill, which differs between the own
     * (v_anim3) and others (z_anim3) layouts.
     */
    private void setAudioView(int position, View id_recoder_lenght) {
        if (animingView != null) {
            animingView.setBackgroundResource(animingStill);
            animingView = null;
        }
        final View animView = id_recoder_lenght.findViewById(R.id.id_recoder_anim);
        animingView = animView;
        animingStill = R.drawable.v_anim3;
        // play_anim must be an animation-list drawable, or the cast to AnimationDrawable below
        // throws ClassCastException.
        animView.setBackgroundResource(R.drawable.play_anim);
        AnimationDrawable animation = (AnimationDrawable) animView
                .getBackground();
        animation.start();
        // Audio files are looked up by the message content under the app's folder on external
        // storage: <external storage>/Android/data/<package>/audio/<content>.
        String audio_path = Environment.getExternalStorageDirectory()
                + "/Android/data/"
                + BaiYueApp.getContext().getPackageName() + "/audio/"
                + list.get(position).getContext();
        MediaManager.playSound(audio_path, new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Only the captured view is reset when playback ends; animingView still points at
                // it, so the next tap just sets the same still frame again.
                animView.setBackgroundResource(R.drawable.v_anim3);
            }
        });
    }

    /**
     * Marks another user's clip as heard before playing it. The marker is hidden and loadok is set
     * to "2" on the bean in the shared list, so a rebuilt row stays unmarked. The handler then
     * gets message 8 with the position, and the same reset, animate and play steps as setAudioView
     * follow.
     */
    private void setAudioViewOther(int position, View id_recoder_lenght, TalkBean talk, TextView tv_nolisen) {
        tv_nolisen.setVisibility(View.GONE);
        talk.setLoadok("2");
        Message msg = new Message();
        msg.what = 8;
        msg.arg1 = position;
        // Sent before playback starts, so the handler learns of the change even if playback fails.
        handler.sendMessage(msg);
        if (animingView != null) {
            animingView.setBackgroundResource(animingStill);
            animingView = null;
        }
        final View animView = id_recoder_lenght.findViewById(R.id.id_recoder_anim);
        animingView = animView;
        animingStill = R.drawable.z_anim3;
        // Uses the others' animation and still frames, unlike setAudioView, which uses play_anim
        // and v_anim3.
        animView.setBackgroundResource(R.drawable.play_animother);
        AnimationDrawable animation = (AnimationDrawable) animView
                .getBackground();
        animation.start();
        animView.setRotation(0);
        String audio_path = Environment.getExternalStorageDirectory()
                + "/Android/data/"
                + BaiYueApp.getContext().getPackageName() + "/audio/"
                + list.get(position).getContext();
        MediaManager.playSound(audio_path, new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                animView.setBackgroundResource(R.drawable.z_anim3);
            }
        });
    }

    /**
     * Frees cached bitmaps for positions more than showCount (5) above the given position.
     * Matching keys are collected into listStr first, because removing from picMap while walking
     * its keySet would throw ConcurrentModificationException.
     */
    private void recycleMemory(int position) {
        int showCount = 5;
        Set<String> set = picMap.keySet();
        Iterator<String> it = set.iterator();
        List<String> listStr = new ArrayList<String>();
        while (it.hasNext()) {
            String key = it.next();
            // Keys are parsed back into ints, which relies on getView writing only position
            // strings into picMap.
            int showPostion = Integer.valueOf(key);
            // Releases only positions more than five above the one given. For example, position
            // 12 frees keys 0 to 6. Positions below the given one are never released.
            if ((showPostion + showCount) < position) {
                listStr.add(key);
            }
        }
        for (int i = 0; i < listStr.size(); i++) {
            String key = listStr.get(i);
            // The view is pointed at the icon before its bitmap is recycled, so it does not try to
            // draw a recycled bitmap, which Canvas refuses with an exception.
            imageViewMap.get(key).setImageResource(R.drawable.icon);
            imageViewMap.remove(key);
            Bitmap bitmap = picMap.get(key);
            // Skips bitmaps that are already recycled; the entries are removed from both maps
            // either way.
            if (!bitmap.isRecycled()) {
                bitmap.recycle();
                System.gc();
            }
            picMap.remove(key);
        }
    }

    /**
     * Runs NetUtil.joinGame on a new thread, keeping the call off the UI thread. It reports back
     * to the handler only when the result is non-empty.
     */
    private void toGame(final String game_id, final String share_url, final String game_name) {
        Thread t = new Thread(new Runnable() {

            @Override
            public void run() {
                String game_enter = NetUtil.joinGame(BaiYueApp.userInfo.getUser_id(), game_id, BaiYueApp.userInfo.getUser_name());
                // An empty or null result sends nothing, so a failed join gives no feedback from
                // here.
                if (!StringUtil.isEmpty(game_enter)) {
                    Message msg = new Message();
                    msg.what = 22;
                    Bundle bundle = new Bundle();
                    bundle.putString("game_id", game_id);
                    // The join result and the share URL are simply concatenated; for example, "X"
                    // and "Y" give "XY".
                    bundle.putString("game_enter", game_enter + share_url);
                    bundle.putString("game_name", game_name);
                    msg.setData(bundle);
                    // Handler.sendMessage queues the message on the handler's own looper, so
                    // message 22 is handled there and not on this worker thread.
                    handler.sendMessage(msg);
                }
            }
        });
        t.start();
    }
}
