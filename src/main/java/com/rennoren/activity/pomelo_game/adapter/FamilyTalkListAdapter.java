/*
 * Builds one list row per chat message held in a shared List of TalkBean, choosing a layout from
 * the message's type code and from whether its sender id equals the id in BaiYueApp.userInfo. Rows
 * are inflated anew on each getView call and carry their own listeners. A user action is passed
 * out by storing the message or the user id in a static field of FamilyTalkActivity and then
 * posting a what-code to the Handler given at construction, so that field must be written before
 * the message is sent. Voice bubbles are sized from the recorded duration and played through
 * MediaManager, and the adapter tracks the one bubble whose animation is running. Decoded picture
 * bitmaps are kept per row position in two parallel maps and released by recycleMemory as rows
 * scroll up out of view.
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
import com.rennoren.activity.pomelo_game.FamilyTalkActivity;
import com.rennoren.activity.pomelo_game.ImgGalleryActivity;
import com.rennoren.activity.pomelo_game.R;
import com.rennoren.activity.pomelo_game.bean.TalkBean;
import com.rennoren.activity.pomelo_game.db.DBTools;
import com.rennoren.activity.pomelo_game.manger.MediaManager;
import com.rennoren.activity.pomelo_game.util.DateUtil;
import com.rennoren.activity.pomelo_game.util.FileUtils;
import com.rennoren.activity.pomelo_game.util.ImageHelper;
import com.rennoren.activity.pomelo_game.util.SmileyParser;
import com.rennoren.activity.pomelo_game.util.StringUtil;

import java.io.File;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The adapter keeps the Activity, the list and the handler for as long as it lives. getView and
 * the listeners it installs are the only code that touches the fields below, and Android runs both
 * on the UI thread.
 */
public class FamilyTalkListAdapter extends BaseAdapter {
    /**
     * Passed together with context to SmileyParser.init on every getView call; it is the same
     * object as context.
     */
    private Activity act;
    /**
     * The Activity again, used to inflate rows, to start ImgGalleryActivity and to open DBTools.
     * Because it is an Activity context, startActivity needs no new-task flag.
     */
    private Context context;
    /**
     * Assigned from the caller without copying. getCount, getItem, getView and the audio path
     * lookups therefore all see the caller's later edits to this same list.
     */
    private List<TalkBean> list;
    /**
     * Receives every user action as a what-code. The code that handles it reads
     * FamilyTalkActivity.talkBean or FamilyTalkActivity.userid, which the listeners set just
     * before they send.
     */
    private Handler handler;
    /**
     * Voice bubble width bounds in pixels, fixed at construction. getView maps a duration from 0
     * to 60 seconds linearly between the minimum and the maximum.
     */
    private int mMinItemWidth;
    private int mMaxItemWidth;
    /**
     * The animation view of the voice bubble that setAudioView or setAudioViewOther started last,
     * or null. Each new playback first restores this view, so only one bubble shows the playing
     * animation.
     */
    private View animingView;
    /**
     * Drawable resource put back on animingView when another playback begins: v_anim3 for the
     * user's own messages and z_anim3 for other users' messages.
     */
    private int animingStill;
    /**
     * Keys are String.valueOf(position). getView adds to this map and to imageViewMap in the same
     * step, and recycleMemory removes from both. recycleMemory relies on this when it looks up the
     * view that belongs to each bitmap key.
     */
    private Map<String, Bitmap> picMap = new HashMap<String, Bitmap>();     //已加载的聊天图片，按位置保存
    private Map<String, ImageView> imageViewMap = new HashMap<String, ImageView>();     //显示聊天图片的控件，按位置保存

    /**
     * Voice bubble widths come from the screen width. On a 1080 px wide screen the minimum is 162
     * px and the maximum is 540 px.
     */
    @SuppressWarnings("deprecation")
    public FamilyTalkListAdapter(List<TalkBean> list, Activity act, Handler handler) {
        this.act = act;
        // context and act refer to one object. Both fields are kept because some calls below take
        // the Context and one takes the Activity.
        this.context = act;
        this.list = list;
        this.handler = handler;
        // The display width is read only here, so the bubble bounds do not follow a later rotation
        // or resize of the window.
        WindowManager wm = (WindowManager) act
                .getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        // Both results are truncated to int. On a 720 px wide screen the maximum is 360 px and the
        // minimum is 108 px.
        mMaxItemWidth = (int) (outMetrics.widthPixels * 0.5f);
        mMinItemWidth = (int) (outMetrics.widthPixels * 0.15f);
    }

    @Override
    public int getCount() {
        // Reads the shared list's size on every call, so it reflects the caller's edits the next
        // time the list view asks.
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the TalkBean at that index. An index outside the list makes List.get throw
        // IndexOutOfBoundsException.
        return list.get(position);
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so a row's id shifts when messages are inserted or
        // removed before it. hasStableIds keeps BaseAdapter's default of false.
        return position;
    }

    /**
     * Shows the tv_talktime header above a message when it is the first row, or when it is more
     * than five minutes later than the message before it. Otherwise the header keeps the
     * visibility set in the layout. Both times must be numeric millisecond strings, because
     * Long.valueOf throws NumberFormatException on anything else.
     */
    private void setTimeView(View view, TalkBean talk1, TalkBean talk2) {
        // getView passes null only for position 0, so the first row always shows its time.
        if (talk2 == null) {
            TextView tv_talktime = (TextView) view.findViewById(R.id.tv_talktime);
            tv_talktime.setVisibility(View.VISIBLE);
            tv_talktime.setText(setTime(talk1.getTime()));
        } else {
            long time1 = Long.valueOf(talk1.getTime());
            long time2 = Long.valueOf(talk2.getTime());
            //判断是否间隔5分钟
            if (time1 - time2 > 300000) {
                TextView tv_talktime = (TextView) view.findViewById(R.id.tv_talktime);
                tv_talktime.setVisibility(View.VISIBLE);
                tv_talktime.setText(setTime(talk1.getTime()));
            }
        }
    }

    /**
     * Moves the current time 8 hours (28800000 ms) later, rounds it down to the start of that day,
     * then moves 8 hours back. Example: at 03:00 UTC the result is 16:00 UTC of the day before,
     * which is 00:00 at UTC+8.
     */
    private long getTodayZero() {
        Date date = new Date();
        long local = date.getTime() + 28800000;
        return local - local % (86400000) - 28800000;
    }

    /**
     * Formats a millisecond string as a header label. The checks run from the newest case to the
     * oldest and the first match wins. More than 2 s in the future gives the full date and time.
     * From the start of today it gives hour and minute. From the start of yesterday it gives the
     * literal 昨天 (yesterday) followed by hour and minute. Anything older gives the full date and
     * time.
     */
    private String setTime(String time) {
        String retime = "";
        long lotime = Long.valueOf(time);
        long day = 86400000;
        long nowtime = System.currentTimeMillis();
        // The 2000 ms margin lets a time slightly ahead of the device clock still fall into the
        // today case rather than the full-date case.
        if (lotime > nowtime + 2000) {
            retime = DateUtil.getYMDHM(lotime);
        } else if (lotime > getTodayZero()) {
            retime = DateUtil.getHM(lotime);
        } else if (lotime + day > getTodayZero()) {
            retime = "昨天" + DateUtil.getHM(lotime);
        } else {
            retime = DateUtil.getYMDHM(lotime);
        }
        return retime;
    }

    @SuppressLint("ParserError")
    @Override
    public View getView(final int position, View old_view, ViewGroup parent) {
        // Every branch inflates a new row from its layout, so old_view is never read and each call
        // creates its listeners anew. The branches test type codes first and fall back to text
        // rows. Picture, voice, share and text rows are each split by whether getTalkUserId equals
        // the current user's id.
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final TalkBean talk;
        talk = list.get(position);
        View view = null;
        // The parser singleton is fetched after init on every call; only the two text branches use
        // it.
        SmileyParser.init(context, act);
        SmileyParser parser = SmileyParser.getInstance();
        // Runs before this row stores its own bitmap; only rows above the first one on screen are
        // released, never the current position.
        recycleMemory(Math.min(position, ((AdapterView<?>) parent).getFirstVisiblePosition()));
        // These five type codes share one notice layout. It shows only the message content and
        // sets no sender, time header or listeners.
        if (com.rennoren.activity.pomelo_game.util.StringUtil.equalStr(talk.getType(), "10")
                || com.rennoren.activity.pomelo_game.util.StringUtil.equalStr(talk.getType(), "2")
                || com.rennoren.activity.pomelo_game.util.StringUtil.equalStr(talk.getType(), "12")
                || com.rennoren.activity.pomelo_game.util.StringUtil.equalStr(talk.getType(), "13")
                || com.rennoren.activity.pomelo_game.util.StringUtil.equalStr(talk.getType(), "5")) {
            // attachToRoot is false because an AdapterView rejects addView. The list attaches the
            // returned view itself, and parent still supplies the layout params used during
            // inflation.
            view = inflater.inflate(R.layout.talklist_return, parent, false);
            TextView tv_return = (TextView) view.findViewById(R.id.tv_returntext);
            tv_return.setText(talk.getContext());
        } else if (com.rennoren.activity.pomelo_game.util.StringUtil.equalStr(talk.getType(), "14")) {
            // A type 14 row shows the joining user's name. Tapping the row opens that user's info
            // through the handler.
            view = inflater.inflate(R.layout.talklist_joinclan, parent, false);
            TextView tv_joinclanuser = (TextView) view.findViewById(R.id.tv_joinclanuser);
            LinearLayout ll_joinclanlayout = (LinearLayout) view.findViewById(R.id.ll_joinclanlayout);
            tv_joinclanuser.setText(talk.getName());
            ll_joinclanlayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The static userid must be set before the message is sent, because the
                    // handler side reads it when it handles USERINFODIALOG.
                    FamilyTalkActivity.userid = talk.getTalkUserId();
                    handler.sendEmptyMessage(FamilyTalkActivity.USERINFODIALOG);
                }
            });
        } else if (com.rennoren.activity.pomelo_game.util.StringUtil.equalStr(talk.getType(), "7")) {
            // Type 7 is a picture message. BaiYueApp.userInfo must be set before any row binds,
            // since its user id decides which layout is used.
            if (com.rennoren.activity.pomelo_game.util.StringUtil.equalStr(talk.getTalkUserId(), BaiYueApp.userInfo.getUser_id())) {
                view = inflater.inflate(R.layout.talklistpic_me, parent, false);
                TextView tv_myTitle = (TextView) view.findViewById(R.id.tv_mytitle);
                // For the user's own rows the title comes from BaiYueApp.familyInfo when that
                // object exists, and only if both its clan id and its title are non-empty. The
                // message's own family title is used only when familyInfo is null. Mem type 9
                // gives the orange badge, 8 gives the green one, and any other value keeps the
                // layout's background.
                if (BaiYueApp.familyInfo != null) {
                    if (!com.rennoren.activity.pomelo_game.util.StringUtil.isEmpty(BaiYueApp.familyInfo.getClan_id())) {
                        String myTitle = BaiYueApp.familyInfo.getMyTitle();
                        if (!com.rennoren.activity.pomelo_game.util.StringUtil.isEmpty(myTitle)) {
                            tv_myTitle.setVisibility(View.VISIBLE);
                            tv_myTitle.setText(myTitle);
                            if (com.rennoren.activity.pomelo_game.util.StringUtil.equalStr(BaiYueApp.familyInfo.getMem_type(), "9")) {
                                tv_myTitle.setBackgroundResource(R.drawable.orangetitle);
                            } else if (com.rennoren.activity.pomelo_game.util.StringUtil.equalStr(BaiYueApp.familyInfo.getMem_type(), "8")) {
                                tv_myTitle.setBackgroundResource(R.drawable.greentitle);
                            }
                        }
                    }
                } else {
                    String myTitle = talk.getFamilyTitle();
                    if (!com.rennoren.activity.pomelo_game.util.StringUtil.isEmpty(myTitle)) {
                        tv_myTitle.setVisibility(View.VISIBLE);
                        tv_myTitle.setText(myTitle);
                        if (com.rennoren.activity.pomelo_game.util.StringUtil.equalStr(talk.getMen_type(), "9")) {
                            tv_myTitle.setBackgroundResource(R.drawable.orangetitle);
                        } else if (com.rennoren.activity.pomelo_game.util.StringUtil.equalStr(talk.getMen_type(), "8")) {
                            tv_myTitle.setBackgroundResource(R.drawable.greentitle);
                        }
                    }
                }

                // Each row compares its time with the row just above it in the list, not with the
                // last row that showed a header.
                if (position == 0) {
                    setTimeView(view, talk, null);
                } else {
                    setTimeView(view, talk, list.get(position - 1));
                }
                TextView tv_username = (TextView) view.findViewById(R.id.tv_myname);
                ImageView iv_myimg = (ImageView) view.findViewById(R.id.iv_myimg);
                ImageView id_recoder_lenght = (ImageView) view.findViewById(R.id.id_recoder_lenght);
                ImageHelper helper = new ImageHelper(context, 50f, 0);
                // Own rows always show the current user's avatar and name, not values taken from
                // the message.
                String url = ImageHelper.getUserHeadImageUrlByUserId(BaiYueApp.userInfo.getUser_id());
                helper.display(iv_myimg, url);
                tv_username.setText(BaiYueApp.userInfo.getUser_name());
                // Content longer than 30 characters is used as a file path as it stands. Content
                // of 30 characters or fewer is treated as a file name inside
                // FileUtils.getCacheDir(). Example: a 12-character name becomes cacheDir + "/" +
                // name.
                String picUrl = talk.getContext();
                if (picUrl.length() > 30) {
                } else {
                    picUrl = FileUtils.getCacheDir() + "/" + talk.getContext();
                }
                File file = new File(picUrl);
                // If the file is missing, the ImageView keeps its layout image and nothing is
                // added to the maps, so recycleMemory never touches this row.
                if (file.exists()) {
                    // An OutOfMemoryError while decoding or rounding is swallowed and the row is
                    // shown without the picture. If the error happens before the puts, no map
                    // entry is made.
                    try {
                        Bitmap bitmap = FileUtils.getBitmap(picUrl);
                        ImageHelper helpers = new ImageHelper(context, 22f, true);
                        id_recoder_lenght.setImageBitmap(helpers.getRoundedCornerBitmap(bitmap));
                        // The source bitmap and its view are stored under the position key, and
                        // recycleMemory releases them once the row is far enough above the visible
                        // ones. recycleMemory parses the key back with Integer.valueOf.
                        picMap.put(String.valueOf(position), bitmap);
                        imageViewMap.put(String.valueOf(position), id_recoder_lenght);
                    } catch (OutOfMemoryError e) {
                    }
                }

                id_recoder_lenght.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The gallery receives the raw content string under the key img, not the
                        // cache path resolved above.
                        Intent intent = new Intent(context, ImgGalleryActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("img", talk.getContext());
                        intent.putExtras(bundle);
                        context.startActivity(intent);
                    }
                });

                // For an unsent picture (state 0), a long press offers delete and resend. For a
                // sent picture, the offered action depends on the message's age, checked at the
                // moment of the press.
                if (com.rennoren.activity.pomelo_game.util.StringUtil.equalStr(talk.getState(), "0")) { //说明文字未发送出去
                    id_recoder_lenght.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            FamilyTalkActivity.talkBean = talk;
                            handler.sendEmptyMessage(FamilyTalkActivity.LONGTOUCHTALKTEXTDELECTANDAGAIN);
                            return true;
                        }
                    });
                } else {
                    id_recoder_lenght.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            FamilyTalkActivity.talkBean = talk;
                            // Age is measured against the device clock when the press happens.
                            // Example: a press 45 s after the message time sends
                            // LONGTOUCHTALKTEXTDELECTANDRETURN, and a press at 90 s sends
                            // LONGTOUCHTALKTEXTDELECT.
                            if((System.currentTimeMillis() - Long.valueOf(talk.getTime()))<60000){
                                handler.sendEmptyMessage(FamilyTalkActivity.LONGTOUCHTALKTEXTDELECTANDRETURN);
                            }else {
                                handler.sendEmptyMessage(FamilyTalkActivity.LONGTOUCHTALKTEXTDELECT);
                            }

                            // Returning true consumes the long press, so the view's click
                            // listener does not also run when the finger lifts.
                            return true;
                        }
                    });
                }

            } else {
                // Other users' picture rows have no unsent state. Their long press always sends
                // LONGTOUCHTALKTEXTDELECT, and tapping the avatar opens the sender's info.
                view = inflater.inflate(R.layout.talklistpic_others, parent, false);
                TextView tv_userTitle = (TextView) view.findViewById(R.id.tv_usertitle);
                String myTitle = talk.getFamilyTitle();
                if (!com.rennoren.activity.pomelo_game.util.StringUtil.isEmpty(myTitle)) {
                    tv_userTitle.setVisibility(View.VISIBLE);
                    tv_userTitle.setText(myTitle);
                    if (com.rennoren.activity.pomelo_game.util.StringUtil.equalStr(talk.getMen_type(), "9")) {
                        tv_userTitle.setBackgroundResource(R.drawable.orangetitle);
                    } else if (com.rennoren.activity.pomelo_game.util.StringUtil.equalStr(talk.getMen_type(), "8")) {
                        tv_userTitle.setBackgroundResource(R.drawable.greentitle);
                    }
                }
                if (position == 0) {
                    setTimeView(view, talk, null);
                } else {
                    setTimeView(view, talk, list.get(position - 1));
                }
                TextView tv_username = (TextView) view.findViewById(R.id.tv_username);
                ImageView iv_userimg = (ImageView) view.findViewById(R.id.iv_userimg);
                ImageView id_recoder_lenght = (ImageView) view.findViewById(R.id.id_recoder_lenght);
                ImageHelper helper = new ImageHelper(context, 50f, 0);
                String url = ImageHelper.getUserHeadImageUrlByUserId(talk.getTalkUserId());
                helper.display(iv_userimg, url);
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
                iv_userimg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        FamilyTalkActivity.userid = talk.getTalkUserId();
                        handler.sendEmptyMessage(FamilyTalkActivity.USERINFODIALOG);
                    }
                });
                tv_username.setText(talk.getName());
                // Same path rule as for the user's own pictures: more than 30 characters is a full
                // path, and anything shorter is a name in the cache directory.
                String picUrl = talk.getContext();
                if (picUrl.length() > 30) {
                } else {
                    picUrl = FileUtils.getCacheDir() + "/" + talk.getContext();
                }
                File file = new File(picUrl);
                if (file.exists()) {
                    try {
                        Bitmap bitmap = FileUtils.getBitmap(picUrl);
                        ImageHelper helpers = new ImageHelper(context, 22f, true);
                        id_recoder_lenght.setImageBitmap(helpers.getRoundedCornerBitmap(bitmap));
                        picMap.put(String.valueOf(position), bitmap);
                        imageViewMap.put(String.valueOf(position), id_recoder_lenght);

                    } catch (OutOfMemoryError e) {
                    }
                }
                tv_username.setText(talk.getName());
                id_recoder_lenght.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        FamilyTalkActivity.talkBean = talk;
                        handler.sendEmptyMessage(FamilyTalkActivity.LONGTOUCHTALKTEXTDELECT);
                        return true;
                    }
                });
            }
        } else if (com.rennoren.activity.pomelo_game.util.StringUtil.equalStr(talk.getType(), "8")) {
            // Type 8 is a voice message. The bubble's width and its seconds label both come from
            // getDuration.
            if (com.rennoren.activity.pomelo_game.util.StringUtil.equalStr(talk.getTalkUserId(), BaiYueApp.userInfo.getUser_id())) {
                view = inflater.inflate(R.layout.talklistaudio_me, parent, false);
                TextView tv_myTitle = (TextView) view.findViewById(R.id.tv_mytitle);
                if (BaiYueApp.familyInfo != null) {
                    if (!com.rennoren.activity.pomelo_game.util.StringUtil.isEmpty(BaiYueApp.familyInfo.getClan_id())) {
                        String myTitle = BaiYueApp.familyInfo.getMyTitle();
                        if (!com.rennoren.activity.pomelo_game.util.StringUtil.isEmpty(myTitle)) {
                            tv_myTitle.setVisibility(View.VISIBLE);
                            tv_myTitle.setText(myTitle);
                            if (com.rennoren.activity.pomelo_game.util.StringUtil.equalStr(BaiYueApp.familyInfo.getMem_type(), "9")) {
                                tv_myTitle.setBackgroundResource(R.drawable.orangetitle);
                            } else if (com.rennoren.activity.pomelo_game.util.StringUtil.equalStr(BaiYueApp.familyInfo.getMem_type(), "8")) {
                                tv_myTitle.setBackgroundResource(R.drawable.greentitle);
                            }
                        }
                    }
                } else {
                    String myTitle = talk.getFamilyTitle();
                    if (!com.rennoren.activity.pomelo_game.util.StringUtil.isEmpty(myTitle)) {
                        tv_myTitle.setVisibility(View.VISIBLE);
                        tv_myTitle.setText(myTitle);
                        if (com.rennoren.activity.pomelo_game.util.StringUtil.equalStr(talk.getMen_type(), "9")) {
                            tv_myTitle.setBackgroundResource(R.drawable.orangetitle);
                        } else if (com.rennoren.activity.pomelo_game.util.StringUtil.equalStr(talk.getMen_type(), "8")) {
                            tv_myTitle.setBackgroundResource(R.drawable.greentitle);
                        }
                    }
                }

                if (position == 0) {
                    setTimeView(view, talk, null);
                } else {
                    setTimeView(view, talk, list.get(position - 1));
                }
                TextView tv_username = (TextView) view.findViewById(R.id.tv_myname);
                TextView id_recoder_time = (TextView) view.findViewById(R.id.id_recoder_time);
                ImageView iv_myimg = (ImageView) view.findViewById(R.id.iv_myimg);
                // The bubble is a FrameLayout. Its child id_recoder_anim carries the playing
                // animation that setAudioView starts.
                FrameLayout id_recoder_lenght = (FrameLayout) view.findViewById(R.id.id_recoder_lenght);
                ImageHelper helper = new ImageHelper(context, 50f, 0);
                ViewGroup.LayoutParams lp = id_recoder_lenght.getLayoutParams();
                // The duration must be a numeric string. It is capped at 60 s, so the bubble is
                // never wider than mMaxItemWidth. Example on a 1080 px screen: 30 s gives
                // 162 + 378 / 60 × 30 = 351 px, and 60 s or more gives 540 px. Negative values are
                // not clamped.
                float duf = Float.valueOf(talk.getDuration());
                if (duf > 60) {
                    duf = 60;
                }
                // The layout params object is changed in place. The row is new and not yet
                // measured, so the width takes effect at its first layout.
                lp.width = (int) (mMinItemWidth + ((mMaxItemWidth - mMinItemWidth) / 60f * duf));
                String url = ImageHelper.getUserHeadImageUrlByUserId(BaiYueApp.userInfo.getUser_id());
                helper.display(iv_myimg, url);
                tv_username.setText(BaiYueApp.userInfo.getUser_name());
                // The duration text is shown as received with two apostrophes appended, so 12
                // becomes 12''. The 60 s cap affects only the width.
                id_recoder_time.setText(talk.getDuration() + "''");
                // position is captured when the row is built. When the bubble is tapped,
                // setAudioView uses it to look up the audio file name in the list.
                id_recoder_lenght.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setAudioView(position, id_recoder_lenght);
                    }
                });

                // Unsent voice rows show the state icon. Tapping the icon stores the message and
                // sends SENDMSGAGINE, and a long press on the bubble offers delete and resend.
                if (com.rennoren.activity.pomelo_game.util.StringUtil.equalStr(talk.getState(), "0")) {
                    ImageView iv_talkstatic = (ImageView) view.findViewById(R.id.iv_talk_state);
                    iv_talkstatic.setVisibility(View.VISIBLE);
                    iv_talkstatic.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            FamilyTalkActivity.talkBean = talk;
                            handler.sendEmptyMessage(FamilyTalkActivity.SENDMSGAGINE);
                        }
                    });
                    id_recoder_lenght.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            FamilyTalkActivity.talkBean = talk;
                            handler.sendEmptyMessage(FamilyTalkActivity.LONGTOUCHTALKTEXTDELECTANDAGAIN);
                            return true;
                        }
                    });
                } else {
                    id_recoder_lenght.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            FamilyTalkActivity.talkBean = talk;
                            if((System.currentTimeMillis() - Long.valueOf(talk.getTime()))<60000){
                                handler.sendEmptyMessage(FamilyTalkActivity.LONGTOUCHTALKTEXTDELECTANDRETURN);
                            }else {
                                handler.sendEmptyMessage(FamilyTalkActivity.LONGTOUCHTALKTEXTDELECT);
                            }

                            return true;
                        }
                    });
                }

            } else {
                view = inflater.inflate(R.layout.talklistaudio_others, parent, false);
                // tv_nolisen marks a voice message that has not been played yet. It is shown
                // unless loadok is 2, and on the first play setAudioViewOther hides it and sets
                // loadok to 2.
                TextView tv_nolisen = (TextView) view.findViewById(R.id.tv_nolisen);
                TextView tv_userTitle = (TextView) view.findViewById(R.id.tv_usertitle);
                String myTitle = talk.getFamilyTitle();
                if (!com.rennoren.activity.pomelo_game.util.StringUtil.isEmpty(myTitle)) {
                    tv_userTitle.setVisibility(View.VISIBLE);
                    tv_userTitle.setText(myTitle);
                    if (com.rennoren.activity.pomelo_game.util.StringUtil.equalStr(talk.getMen_type(), "9")) {
                        tv_userTitle.setBackgroundResource(R.drawable.orangetitle);
                    } else if (com.rennoren.activity.pomelo_game.util.StringUtil.equalStr(talk.getMen_type(), "8")) {
                        tv_userTitle.setBackgroundResource(R.drawable.greentitle);
                    }
                }
                if (!com.rennoren.activity.pomelo_game.util.StringUtil.equalStr("2", talk.getLoadok())) {
                    tv_nolisen.setVisibility(View.VISIBLE);
                }
                if (position == 0) {
                    setTimeView(view, talk, null);
                } else {
                    setTimeView(view, talk, list.get(position - 1));
                }
                TextView tv_username = (TextView) view.findViewById(R.id.tv_username);
                ImageView iv_userimg = (ImageView) view.findViewById(R.id.iv_userimg);
                TextView id_recoder_time = (TextView) view.findViewById(R.id.id_recoder_time);
                FrameLayout id_recoder_lenght = (FrameLayout) view.findViewById(R.id.id_recoder_lenght);
                ImageHelper helper = new ImageHelper(context, 50f, 0);
                ViewGroup.LayoutParams lp = id_recoder_lenght.getLayoutParams();
                float duf = Float.valueOf(talk.getDuration());
                if (duf > 60) {
                    duf = 60;
                }
                // Example on a 720 px screen, where the bounds are 108 px and 360 px: a 10 s clip
                // gives 108 + 252 / 60 × 10 = 150 px.
                lp.width = (int) (mMinItemWidth + ((mMaxItemWidth - mMinItemWidth) / 60f * duf));
                String url = ImageHelper.getUserHeadImageUrlByUserId(talk.getTalkUserId());
                helper.display(iv_userimg, url);
                tv_username.setText(talk.getName());
                id_recoder_time.setText(talk.getDuration() + "''");
                id_recoder_lenght.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The bean and the label are passed in so that playback can mark this
                        // message as heard both on screen and in the database.
                        setAudioViewOther(position, id_recoder_lenght, talk, tv_nolisen);

                    }
                });

                iv_userimg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        FamilyTalkActivity.userid = talk.getTalkUserId();
                        handler.sendEmptyMessage(FamilyTalkActivity.USERINFODIALOG);
                    }
                });
                tv_username.setText(talk.getName());
                id_recoder_lenght.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        FamilyTalkActivity.talkBean = talk;
                        handler.sendEmptyMessage(FamilyTalkActivity.LONGTOUCHTALKTEXTDELECT);
                        return true;
                    }
                });
            }
        } else if (com.rennoren.activity.pomelo_game.util.StringUtil.equalStr(talk.getType(), "11")) {
            //转发游戏
            if (com.rennoren.activity.pomelo_game.util.StringUtil.equalStr(talk.getTalkUserId(), BaiYueApp.userInfo.getUser_id())) {
                view = inflater.inflate(R.layout.talklistshare_me, parent, false);
                TextView tv_myTitle = (TextView) view.findViewById(R.id.tv_mytitle);
                if (BaiYueApp.familyInfo != null) {
                    if (!com.rennoren.activity.pomelo_game.util.StringUtil.isEmpty(BaiYueApp.familyInfo.getClan_id())) {
                        String myTitle = BaiYueApp.familyInfo.getMyTitle();
                        if (!com.rennoren.activity.pomelo_game.util.StringUtil.isEmpty(myTitle)) {
                            tv_myTitle.setVisibility(View.VISIBLE);
                            tv_myTitle.setText(myTitle);
                            if (com.rennoren.activity.pomelo_game.util.StringUtil.equalStr(BaiYueApp.familyInfo.getMem_type(), "9")) {
                                tv_myTitle.setBackgroundResource(R.drawable.orangetitle);
                            } else if (com.rennoren.activity.pomelo_game.util.StringUtil.equalStr(BaiYueApp.familyInfo.getMem_type(), "8")) {
                                tv_myTitle.setBackgroundResource(R.drawable.greentitle);
                            }
                        }
                    }
                } else {
                    String myTitle = talk.getFamilyTitle();
                    if (!com.rennoren.activity.pomelo_game.util.StringUtil.isEmpty(myTitle)) {
                        tv_myTitle.setVisibility(View.VISIBLE);
                        tv_myTitle.setText(myTitle);
                        if (com.rennoren.activity.pomelo_game.util.StringUtil.equalStr(talk.getMen_type(), "9")) {
                            tv_myTitle.setBackgroundResource(R.drawable.orangetitle);
                        } else if (com.rennoren.activity.pomelo_game.util.StringUtil.equalStr(talk.getMen_type(), "8")) {
                            tv_myTitle.setBackgroundResource(R.drawable.greentitle);
                        }
                    }
                }

                if (position == 0) {
                    setTimeView(view, talk, null);
                } else {
                    setTimeView(view, talk, list.get(position - 1));
                }
                TextView tv_username = (TextView) view.findViewById(R.id.tv_myname);
                tv_username.setText(BaiYueApp.userInfo.getUser_name());
                ImageView iv_myimg = (ImageView) view.findViewById(R.id.iv_myimg);
                RelativeLayout id_recoder_lenght = (RelativeLayout) view.findViewById(R.id.id_recoder_lenght);
                id_recoder_lenght.setVisibility(View.VISIBLE);
                ImageView iv_gameimg = (ImageView) view.findViewById(R.id.iv_gameimg);
                TextView tv_content = (TextView) view.findViewById(R.id.tv_sharecontent);
                TextView tv_gamename = (TextView) view.findViewById(R.id.tv_gamename);
                tv_content.setText(talk.getContext());
                tv_gamename.setText(talk.getGame_name());
                ImageHelper helper = new ImageHelper(context, 50f, 0);
                String url = ImageHelper.getUserHeadImageUrlByUserId(BaiYueApp.userInfo.getUser_id());
                helper.display(iv_myimg, url);
                ImageHelper helpers = new ImageHelper(context, 50f, 0);
                // The game image URL comes from the message itself, unlike the avatar URL, which
                // is built from a user id.
                helpers.display(iv_gameimg, talk.getImg_url());
                id_recoder_lenght.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping a shared game passes its id, share URL and name to toGame, which
                        // posts them to the handler.
                        toGame(talk.getGame_id(), talk.getShare_url(), talk.getGame_name());

                    }
                });
                if (com.rennoren.activity.pomelo_game.util.StringUtil.equalStr(talk.getState(), "0")) { //说明文字未发送出去
                    id_recoder_lenght.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            FamilyTalkActivity.talkBean = talk;
                            handler.sendEmptyMessage(FamilyTalkActivity.LONGTOUCHTALKTEXTDELECTANDAGAIN);
                            return true;
                        }
                    });
                } else {
                    id_recoder_lenght.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            FamilyTalkActivity.talkBean = talk;
                            if((System.currentTimeMillis() - Long.valueOf(talk.getTime()))<60000){
                                handler.sendEmptyMessage(FamilyTalkActivity.LONGTOUCHTALKTEXTDELECTANDRETURN);
                            }else {
                                handler.sendEmptyMessage(FamilyTalkActivity.LONGTOUCHTALKTEXTDELECT);
                            }

                            return true;
                        }
                    });
                }

            } else {
                // Other users' share rows use a LinearLayout bubble and have no unsent state.
                // Their long press always sends LONGTOUCHTALKTEXTDELECT.
                view = inflater.inflate(R.layout.talklistshare_others, parent, false);
                TextView tv_userTitle = (TextView) view.findViewById(R.id.tv_usertitle);
                String myTitle = talk.getFamilyTitle();
                if (!com.rennoren.activity.pomelo_game.util.StringUtil.isEmpty(myTitle)) {
                    tv_userTitle.setVisibility(View.VISIBLE);
                    tv_userTitle.setText(myTitle);
                    if (com.rennoren.activity.pomelo_game.util.StringUtil.equalStr(talk.getMen_type(), "9")) {
                        tv_userTitle.setBackgroundResource(R.drawable.orangetitle);
                    } else if (com.rennoren.activity.pomelo_game.util.StringUtil.equalStr(talk.getMen_type(), "8")) {
                        tv_userTitle.setBackgroundResource(R.drawable.greentitle);
                    }
                }
                if (position == 0) {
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
                ImageHelper helper = new ImageHelper(context, 50f, 0);
                String url = ImageHelper.getUserHeadImageUrlByUserId(talk.getTalkUserId());
                helper.display(iv_userimg, url);

                ImageHelper helpers = new ImageHelper(context, 50f, 0);
                helpers.display(iv_gameimg, talk.getImg_url());
                id_recoder_lenght.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        toGame(talk.getGame_id(), talk.getShare_url(), talk.getGame_name());

                    }
                });

                iv_userimg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        FamilyTalkActivity.userid = talk.getTalkUserId();
                        handler.sendEmptyMessage(FamilyTalkActivity.USERINFODIALOG);
                    }
                });
                id_recoder_lenght.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        FamilyTalkActivity.talkBean = talk;
                        handler.sendEmptyMessage(FamilyTalkActivity.LONGTOUCHTALKTEXTDELECT);
                        return true;
                    }
                });
            }
        } else if (com.rennoren.activity.pomelo_game.util.StringUtil.equalStr(talk.getTalkUserId(), BaiYueApp.userInfo.getUser_id())) {
            view = inflater.inflate(R.layout.talklist_me, parent, false);
            TextView tv_myTitle = (TextView) view.findViewById(R.id.tv_mytitle);
            if (BaiYueApp.familyInfo != null) {
                if (!com.rennoren.activity.pomelo_game.util.StringUtil.isEmpty(BaiYueApp.familyInfo.getClan_id())) {
                    String myTitle = BaiYueApp.familyInfo.getMyTitle();
                    if (!com.rennoren.activity.pomelo_game.util.StringUtil.isEmpty(myTitle)) {
                        tv_myTitle.setVisibility(View.VISIBLE);
                        tv_myTitle.setText(myTitle);
                        if (com.rennoren.activity.pomelo_game.util.StringUtil.equalStr(BaiYueApp.familyInfo.getMem_type(), "9")) {
                            tv_myTitle.setBackgroundResource(R.drawable.orangetitle);
                        } else if (com.rennoren.activity.pomelo_game.util.StringUtil.equalStr(BaiYueApp.familyInfo.getMem_type(), "8")) {
                            tv_myTitle.setBackgroundResource(R.drawable.greentitle);
                        }
                    }
                }
            } else {
                String myTitle = talk.getFamilyTitle();
                if (!com.rennoren.activity.pomelo_game.util.StringUtil.isEmpty(myTitle)) {
                    tv_myTitle.setVisibility(View.VISIBLE);
                    tv_myTitle.setText(myTitle);
                    if (com.rennoren.activity.pomelo_game.util.StringUtil.equalStr(talk.getMen_type(), "9")) {
                        tv_myTitle.setBackgroundResource(R.drawable.orangetitle);
                    } else if (com.rennoren.activity.pomelo_game.util.StringUtil.equalStr(talk.getMen_type(), "8")) {
                        tv_myTitle.setBackgroundResource(R.drawable.greentitle);
                    }
                }
            }
            if (position == 0) {
                setTimeView(view, talk, null);
            } else {
                setTimeView(view, talk, list.get(position - 1));
            }
            TextView tv_talkinfo = (TextView) view.findViewById(R.id.tv_mytalkinfo);
            TextView tv_username = (TextView) view.findViewById(R.id.tv_myname);
            ImageView iv_myimg = (ImageView) view.findViewById(R.id.iv_myimg);
            ImageHelper helper = new ImageHelper(context, 50f, 0);
            String url = ImageHelper.getUserHeadImageUrlByUserId(BaiYueApp.userInfo.getUser_id());
            helper.display(iv_myimg, url);
            tv_username.setText(BaiYueApp.userInfo.getUser_name());
            // Text gravity is set in code: LEFT for the user's own text and RIGHT for other users'
            // text.
            tv_talkinfo.setGravity(Gravity.LEFT);

            // Smiley markup in the content is turned into image spans before display. Other users'
            // text rows make the same call.
            tv_talkinfo.setText(parser.addSmileySpans(talk.getContext()));
            if (com.rennoren.activity.pomelo_game.util.StringUtil.equalStr(talk.getState(), "0")) { //说明文字未发送出去
                ImageView iv_talkstatic = (ImageView) view.findViewById(R.id.iv_talk_state);
                iv_talkstatic.setVisibility(View.VISIBLE);
                iv_talkstatic.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        FamilyTalkActivity.talkBean = talk;
                        handler.sendEmptyMessage(FamilyTalkActivity.SENDMSGAGINE);
                    }
                });
                iv_talkstatic.setVisibility(View.VISIBLE);
                // Text long presses return false, unlike the bubble rows. The press is then not
                // reported as consumed, so the view's own long-press handling may still run after
                // the message is posted.
                tv_talkinfo.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        FamilyTalkActivity.talkBean = talk;
                        handler.sendEmptyMessage(FamilyTalkActivity.LONGTOUCHTALKTEXTAGAIN);
                        return false;
                    }
                });
            } else {
                tv_talkinfo.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        FamilyTalkActivity.talkBean = talk;
                        // Sent text of the user's own that is under 60 s old by the device clock
                        // offers LONGTOUCHTALKTEXTRETURN. Older text offers
                        // LONGTOUCHTALKTEXTDELECTANDCOPY.
                        if((System.currentTimeMillis() - Long.valueOf(talk.getTime()))<60000){
                            handler.sendEmptyMessage(FamilyTalkActivity.LONGTOUCHTALKTEXTRETURN);
                        }else {
                            handler.sendEmptyMessage(FamilyTalkActivity.LONGTOUCHTALKTEXTDELECTANDCOPY);
                        }

                        return false;
                    }
                });
            }
        } else {
            // In other users' text rows, an avatar tap opens the sender's info and a long press
            // always sends LONGTOUCHTALKTEXTDELECTANDCOPY.
            view = inflater.inflate(R.layout.talklist_others, parent, false);
            TextView tv_userTitle = (TextView) view.findViewById(R.id.tv_usertitle);
            String myTitle = talk.getFamilyTitle();
            if (!com.rennoren.activity.pomelo_game.util.StringUtil.isEmpty(myTitle)) {
                tv_userTitle.setVisibility(View.VISIBLE);
                tv_userTitle.setText(myTitle);
                if (com.rennoren.activity.pomelo_game.util.StringUtil.equalStr(talk.getMen_type(), "9")) {
                    tv_userTitle.setBackgroundResource(R.drawable.orangetitle);
                } else if (com.rennoren.activity.pomelo_game.util.StringUtil.equalStr(talk.getMen_type(), "8")) {
                    tv_userTitle.setBackgroundResource(R.drawable.greentitle);
                }
            }
            if (position == 0) {
                setTimeView(view, talk, null);
            } else {
                setTimeView(view, talk, list.get(position - 1));
            }
            TextView tv_talkinfo = (TextView) view.findViewById(R.id.tv_talkinfo);
            TextView tv_username = (TextView) view.findViewById(R.id.tv_username);
            ImageView iv_userimg = (ImageView) view.findViewById(R.id.iv_userimg);
            ImageHelper helper = new ImageHelper(context, 50f, 0);
            String url = ImageHelper.getUserHeadImageUrlByUserId(talk.getTalkUserId());
            helper.display(iv_userimg, url);

            iv_userimg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FamilyTalkActivity.userid = talk.getTalkUserId();
                    handler.sendEmptyMessage(FamilyTalkActivity.USERINFODIALOG);
                }
            });
            // Only names in other users' text rows are URL-decoded. The single-argument
            // URLDecoder.decode uses the platform default charset. If a "%" is not followed by two
            // hex digits it throws IllegalArgumentException, and the name is shown as received.
            String name = talk.getName();
            try {
                name = URLDecoder.decode(talk.getName());
            } catch (IllegalArgumentException e) {
            }
            tv_username.setText(name);
            tv_talkinfo.setGravity(Gravity.RIGHT);
            tv_talkinfo.setText(parser.addSmileySpans(talk.getContext()));
            tv_talkinfo.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    FamilyTalkActivity.talkBean = talk;
                    handler.sendEmptyMessage(FamilyTalkActivity.LONGTOUCHTALKTEXTDELECTANDCOPY);
                    return false;
                }
            });
        }
        // Every branch assigns view, so the method never returns null.
        return view;
    }

    /**
     * Plays one of the user's own voice messages. Any bubble still marked as playing is first
     * reset to its still drawable. Then this bubble's id_recoder_anim child gets the play_anim
     * frame animation and the file plays from the app's audio folder on external storage. The
     * still drawable v_anim3 is put back when playback completes.
     */
    private void setAudioView(int position, View id_recoder_lenght) {
        if (animingView != null) {
            // Replacing the background takes the running AnimationDrawable off the older bubble,
            // so only one bubble animates at a time.
            animingView.setBackgroundResource(animingStill);
            animingView = null;
        }
        final View animView = id_recoder_lenght.findViewById(R.id.id_recoder_anim);
        animingView = animView;
        animingStill = R.drawable.v_anim3;
        animView.setBackgroundResource(R.drawable.play_anim);
        // The cast holds only if play_anim is an animation-list drawable. start begins its frames
        // at once.
        AnimationDrawable animation = (AnimationDrawable) animView.getBackground();
        animation.start();
        // Example: content msg1 gives <external storage>/Android/data/<package name>/audio/msg1.
        String audio_path = Environment.getExternalStorageDirectory() + "/Android/data/"
                + BaiYueApp.getContext().getPackageName()
                + "/audio/" + list.get(position).getContext();
        // MediaManager.playSound receives the completion listener, which resets only this bubble's
        // background.
        MediaManager.playSound(audio_path, new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp) {
                animView.setBackgroundResource(R.drawable.v_anim3);
            }
        });
    }

    /**
     * Plays another user's voice message. It first marks the message as heard: it hides
     * tv_nolisen, sets loadok to 2 on the bean and writes the bean back through DBTools. It then
     * runs the same animation and playback steps as setAudioView, using the play_animother and
     * z_anim3 drawables.
     */
    private void setAudioViewOther(int position, View id_recoder_lenght, TalkBean talk, TextView tv_nolisen) {
        tv_nolisen.setVisibility(View.GONE);
        talk.setLoadok("2");
        DBTools tools = new DBTools(context);
        // The row to update is matched on sender id, creation time and owner id, and the owner id
        // is the current user's. A copy of the same message stored for another owner is left
        // alone.
        tools.updateFTalkDB("talkuserid=? AND createtime=? AND owner_id=?", talk.getTalkUserId(), talk.getTime(), BaiYueApp.userInfo.getUser_id(), talk);
        if (animingView != null) {
            animingView.setBackgroundResource(animingStill);
            animingView = null;
        }
        final View animView = id_recoder_lenght.findViewById(R.id.id_recoder_anim);
        animingView = animView;
        animingStill = R.drawable.z_anim3;
        animView.setBackgroundResource(R.drawable.play_animother);
        AnimationDrawable animation = (AnimationDrawable) animView.getBackground();
        animation.start();
        animView.setRotation(0);
        String audio_path = Environment.getExternalStorageDirectory() + "/Android/data/"
                + BaiYueApp.getContext().getPackageName()
                + "/audio/" + list.get(position).getContext();
        MediaManager.playSound(audio_path, new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp) {
                animView.setBackgroundResource(R.drawable.z_anim3);
            }
        });
    }

    // 回收距离当前位置较远的图片，释放内存
    private void recycleMemory(int position) {
        // Keeps decoded images only for rows at most 5 positions above the one given. Rows below
        // it are never released here. Example: position 12 frees positions 0 to 6, since
        // key + 5 < 12.
        int showCount = 5;
        // Keys to release are collected first and removed in a second loop. Removing from picMap
        // while iterating its keySet would throw ConcurrentModificationException.
        Set<String> set = picMap.keySet();
        Iterator it = set.iterator();
        List<String> listStr = new ArrayList<String>();
        while (it.hasNext()) {
            String key = (String) it.next();
            // Keys are the position strings written by getView, so Integer.valueOf parses them
            // back into ints.
            int srcalCount = Integer.valueOf(key);
            if (srcalCount + showCount < position) {
                listStr.add(key);
            }
        }
        for (int i = 0; i < listStr.size(); i++) {
            String key = listStr.get(i);
            ImageView iv = imageViewMap.get(key);
            // The view gets the placeholder before the bitmap is recycled, because drawing a
            // recycled bitmap throws.
            iv.setImageResource(R.drawable.icon);
            imageViewMap.remove(key);
            Bitmap bitmap = picMap.get(key);
            // A bitmap that is already recycled is skipped. System.gc only requests a collection.
            if (!bitmap.isRecycled()) {
                bitmap.recycle();
                System.gc();
            }
            // Both maps lose the key, so a row built again at this position later stores a fresh
            // entry.
            picMap.remove(key);
        }
    }
    
    /**
     * Sends message 22 with game_id, share_url and game_name in its bundle. Before sending, it
     * stores the id and a cost string in static fields of BaiYueApp, so both are set when the
     * handler runs. The cost is 0 for game id 1001 and 20 for any other id.
     */
    private void toGame(String game_id, String share_url, String game_name) {
        Message msg = new Message();
        msg.what = 22;
        BaiYueApp.game_id = game_id;
        if (com.rennoren.activity.pomelo_game.util.StringUtil.equalStr("1001", game_id)) {
            BaiYueApp.game_cost = "0";
        } else {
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
