/*
 * Runs a two-tab screen: a message list built from locally stored talk records, and a friend list
 * with a letter index and a clan row above it. onResume reloads both lists from the local database
 * and fetches clan details on a worker thread. Every view change from that thread goes through the
 * handler's message codes, so it happens on the main thread. A broadcast receiver refreshes the
 * message list in place when new talk info arrives, and a second receiver shows or hides an
 * offline banner when connectivity changes.
 */
package com.rennoren.activity.pomelo_game;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rennoren.activity.pomelo_game.adapter.ContactAdapter;
import com.rennoren.activity.pomelo_game.adapter.TalkInfoListAdapter;
import com.rennoren.activity.pomelo_game.bean.FamilyInfo;
import com.rennoren.activity.pomelo_game.bean.TalkInfoBean;
import com.rennoren.activity.pomelo_game.bean.UserInfo;
import com.rennoren.activity.pomelo_game.db.DBTools;
import com.rennoren.activity.pomelo_game.util.ImageHelper;
import com.rennoren.activity.pomelo_game.util.NetUtil;
import com.rennoren.activity.pomelo_game.util.StringUtil;
import com.rennoren.activity.pomelo_game.utils.NetTypeUtil;
import com.rennoren.activity.pomelo_game.utils.StringUtils;
import com.rennoren.activity.pomelo_game.view.DividerItemDecoration;
import com.rennoren.activity.pomelo_game.view.LetterView;

import java.util.ArrayList;
import java.util.List;

/**
 * 信息列表画面
 */
public class TalkInfoActivity extends Activity implements View.OnClickListener {
    private ListView lv_talklist;
    private TalkInfoListAdapter adapter;
    //新建一个广播接收器
    private MsgReceiver msgReceiver;
    //信息列表
    public List<TalkInfoBean> talkInfoBeanList;
    private Button bt_addfriend;
    private LinearLayout ll_layoutmsg, ll_layoutfriend;
    private TextView tv_textfriend, tv_textmsg;
    private ImageView iv_friendline, iv_msgline;
    private RelativeLayout rl_friendlist;

    /**
     * Handler message codes; each names one view update that must run on the main thread.
     */
    private static final int SHOW_LIST = 1;
    private static final int SHOW_NEWIMG = 2;
    //显示家族信息
    private static final int SHOW_FAMILYINFO = 3;
    //无家族
    private static final int HASNOFAMILY = 4;
    //好友列表
    private static final int SHOW_FRIENDLIST = 5;
    private static final int SHOW_FRIENDNEWIMG = 6;


    /**
     * Created on the main thread while the activity is constructed, so handleMessage runs there,
     * which lets the clan-info worker thread update views by sending codes.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SHOW_LIST:
                    // A fresh adapter is created on every onResume, replacing any earlier one.
                    adapter = new TalkInfoListAdapter(talkInfoBeanList, TalkInfoActivity.this);
                    lv_talklist.setAdapter(adapter);
                    break;
                case SHOW_NEWIMG:
                    try {
                        // Only a redraw, because MsgReceiver has already rewritten
                        // talkInfoBeanList in place. Any exception, such as the adapter still
                        // being null before the first SHOW_LIST is handled, is dropped.
                        adapter.notifyDataSetChanged();
                    } catch (Exception e) {

                    }
                    break;
                case SHOW_FAMILYINFO:
                    ImageHelper imageHelper = new ImageHelper(TalkInfoActivity.this, 90.0F, 0);
                    // familyInfo was set by the onResume worker thread just before it sent this
                    // code.
                    String url = ImageHelper.getClanImageUrlByUserId(familyInfo.getClan_id());
                    imageHelper.display(iv_familyimg, url);
                    ll_friend_item.setVisibility(View.VISIBLE);
                    ll_addfamily_item.setVisibility(View.GONE);
                    family_name.setText(familyInfo.getClan_name());
                    break;
                case HASNOFAMILY:
                    ll_friend_item.setVisibility(View.GONE);
                    ll_addfamily_item.setVisibility(View.VISIBLE);
                    ll_friend_item.setVisibility(View.GONE);
                    break;
                case SHOW_FRIENDLIST:
                    // If the database returned null, an empty list is substituted so the adapter
                    // always gets a list.
                    if (list == null) {
                        list = new ArrayList<>();
                    }
                    friendAdapter = new ContactAdapter(TalkInfoActivity.this, list);
                    // This is the same layout manager the letter index scrolls, so it must be
                    // attached here for those scroll calls to take effect.
                    contactList.setLayoutManager(layoutManager);
                    contactList.setAdapter(friendAdapter);
                    break;
                case SHOW_FRIENDNEWIMG:
                    try {
                        friendAdapter.notifyDataSetChanged();
                    } catch (Exception e) {

                    }
                    break;
            }

        }
    };
    private NetReceiver netReceiver;
    private LinearLayout ll_netstatelayout;
    private List<UserInfo> list;
    private ContactAdapter friendAdapter;
    private RecyclerView contactList;
    private LetterView letterView;
    private LinearLayoutManager layoutManager;
    private ImageView iv_familyimg;
    private TextView family_name;
    private FamilyInfo familyInfo;
    /**
     * ll_friend_item is the clan entry row and ll_addfamily_item the join-a-clan row; the code
     * shows exactly one of them at a time.
     */
    private RelativeLayout rl_titletop, ll_friend_item, ll_addfamily_item;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_talkinfo);

        // Registered here and unregistered in onDestroy, so the receiver stays active across pause
        // and resume and can refresh the list while another screen is on top.
        msgReceiver = new MsgReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.rennoren.activity.pomelo_socketdemo.TALKINFORECEIVER");
        registerReceiver(msgReceiver, intentFilter);

        lv_talklist = findViewById(R.id.lv_talklist);
        ll_netstatelayout = findViewById(R.id.ll_netstatelayout);
        bt_addfriend = findViewById(R.id.bt_addfriend);
        ll_layoutmsg = findViewById(R.id.ll_layoutmsg);
        ll_layoutfriend = findViewById(R.id.ll_layoutfriend);
        tv_textfriend = findViewById(R.id.tv_textfriend);
        tv_textmsg = findViewById(R.id.tv_textmsg);
        iv_friendline = findViewById(R.id.iv_friendline);
        iv_msgline = findViewById(R.id.iv_msgline);
        rl_friendlist = findViewById(R.id.rl_friendlist);
        setMsgB();
        bt_addfriend.setOnClickListener(this);
        ll_layoutmsg.setOnClickListener(this);
        ll_layoutfriend.setOnClickListener(this);
        IntentFilter intentFilters = new IntentFilter();
        intentFilters.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        netReceiver = new NetReceiver();
        registerReceiver(netReceiver, intentFilters);


        contactList = findViewById(R.id.contact_list);
        contactList.addItemDecoration(
                new DividerItemDecoration(TalkInfoActivity.this, LinearLayoutManager.VERTICAL));
        letterView = findViewById(R.id.letter_view);
        layoutManager = new LinearLayoutManager(this);
        rl_titletop = findViewById(R.id.rl_titletop);
        //家族信息
        iv_familyimg = findViewById(R.id.iv_familyimg);
        family_name = findViewById(R.id.family_name);
        ll_friend_item = findViewById(R.id.ll_friend_item);
        ll_addfamily_item = findViewById(R.id.ll_addfamily_item);
        // Initial row choice comes from the cached user info; onResume later confirms it through
        // SHOW_FAMILYINFO or HASNOFAMILY.
        if (StringUtil.isEmpty(BaiYueApp.userInfo.getClan_id())) {
            ll_friend_item.setVisibility(View.GONE);
            ll_addfamily_item.setVisibility(View.VISIBLE);
        } else {
            ll_friend_item.setVisibility(View.VISIBLE);
            ll_addfamily_item.setVisibility(View.GONE);
        }
        ll_friend_item.setOnClickListener(this);
        ll_addfamily_item.setOnClickListener(this);
        letterView.setCharacterListener(new LetterView.CharacterClickListener() {
            @Override
            public void clickCharacter(String word) {
                // getScrollPosition maps the tapped letter to an adapter position, and an offset
                // of 0 pins that row to the top. friendAdapter is only set once SHOW_FRIENDLIST
                // has been handled.
                layoutManager.scrollToPositionWithOffset(friendAdapter.getScrollPosition(word), 0);
            }

            @Override
            public void clickArrow() {
                layoutManager.scrollToPositionWithOffset(0, 0);
            }
        });

    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_friend_item:
                Intent smsIntent = new Intent();
                Bundle bundle = new Bundle();
                // Hands UuAct the clan id, the clan name and talktype "0" from the cached user
                // info.
                bundle.putString("clan_id", BaiYueApp.userInfo.getClan_id());
                bundle.putString("talktype", String.valueOf(0));
                bundle.putString("clan_name", BaiYueApp.userInfo.getFamilyname());
                smsIntent.putExtras(bundle);
                smsIntent.setClass(TalkInfoActivity.this, UuAct.class);
                // If UuAct already runs in this task, every activity above it is finished before
                // it is shown.
                smsIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(smsIntent);
                break;
            case R.id.ll_addfamily_item:
                Intent intent = new Intent();
                intent.setClass(TalkInfoActivity.this, FamilyListActivity.class);
                startActivity(intent);
                break;
            case R.id.ll_layoutmsg:
                setMsgB();
                rl_friendlist.setVisibility(View.GONE);
                lv_talklist.setVisibility(View.VISIBLE);

                break;
            case R.id.ll_layoutfriend:
                setFriendB();
                //显示朋友列表
                rl_friendlist.setVisibility(View.VISIBLE);
                lv_talklist.setVisibility(View.GONE);
                break;
            case R.id.bt_addfriend:
                Intent intent1 = new Intent(TalkInfoActivity.this, AddFriendActivity.class);
                startActivity(intent1);
                break;
        }
    }

    private void setMsgB() {
        tv_textmsg.setTextColor(getResources().getColor(R.color.colorBlack));
        iv_msgline.setVisibility(View.VISIBLE);
        tv_textfriend.setTextColor(getResources().getColor(R.color.newTextGray));
        iv_friendline.setVisibility(View.GONE);
    }

    private void setFriendB() {
        tv_textmsg.setTextColor(getResources().getColor(R.color.newTextGray));
        iv_msgline.setVisibility(View.GONE);
        tv_textfriend.setTextColor(getResources().getColor(R.color.colorBlack));
        iv_friendline.setVisibility(View.VISIBLE);
    }

    /**
     * Runs on every return to the screen. Both database reads run here on the main thread. The
     * clan lookup goes over the network, so it runs on a throwaway thread and reports back through
     * the handler.
     */
    @Override
    protected void onResume() {
        //初始化数据
        talkInfoBeanList = initTalkInfoList();
        handler.sendEmptyMessage(SHOW_LIST);
        DBTools tool = new DBTools(this);
        list = tool.getFriendListByOther();
        handler.sendEmptyMessage(SHOW_FRIENDLIST);
        //家族信息
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                // With no clan id the network call is skipped and the join row is shown.
                if (!StringUtils.isEmpty(BaiYueApp.userInfo.getClan_id())) {
                    familyInfo = NetUtil.getClanInfo(BaiYueApp.userInfo.getUser_id()
                            , BaiYueApp.userInfo.getClan_id());
                    handler.sendEmptyMessage(SHOW_FAMILYINFO);
                } else {
                    handler.sendEmptyMessage(HASNOFAMILY);
                }
            }
        });
        t.start();
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Drops codes already queued so they are not handled after destroy; both receivers
        // registered in onCreate must be removed here.
        handler.removeCallbacksAndMessages(null);
        unregisterReceiver(msgReceiver);
        unregisterReceiver(netReceiver);
        super.onDestroy();
    }

    /**
     * 初始化信息列表数据
     *
     * @return 返回list
     */
    private List<TalkInfoBean> initTalkInfoList() {
        // Merges the talk records queried with "1" with the first record queried with "0". That
        // one record becomes a single extra row, placed by createtime.
        List<TalkInfoBean> newTalkInfoBeanList = new ArrayList<>();
        DBTools dbTools = new DBTools(BaiYueApp.getContext());
        List<TalkInfoBean> friendTalkList = dbTools.getTalkInfoByOther("1");
        List<TalkInfoBean> newfriendTalkList = dbTools.getTalkInfoByOther("0");
        //如果新朋友列表为空，只显示所有好友
        if (newfriendTalkList.size() == 0) {
            newTalkInfoBeanList = friendTalkList;
        } else {
            // Only the first "0" record is used. It is marked relationship "2", and its
            // nolookcontent is "0" or empty depending on dbTools.getTalkInfoByOther().
            TalkInfoBean talkInfoBean = newfriendTalkList.get(0);
            talkInfoBean.setRelationship("2");
            if (dbTools.getTalkInfoByOther()) {
                talkInfoBean.setNolookcontent("0");
            } else {
                talkInfoBean.setNolookcontent("");
            }
            //新朋友列表不为空，按照时间排序
            int size = friendTalkList.size();
            if (size == 0) {
                newTalkInfoBeanList.add(talkInfoBean);
            } else {
                // createtime must parse as a long; Long.valueOf throws NumberFormatException
                // otherwise.
                long newFriendTime = Long.valueOf(talkInfoBean.getCreatetime());
                for (int i = 0; i < size; i++) {
                    TalkInfoBean talkInfo = friendTalkList.get(i);
                    long friendTalkTime = Long.valueOf(talkInfo.getCreatetime());

                    // Example: friend times 300, 200, 100 and the extra row at 250. At i=0, 300 is
                    // added. At i=1, 250 > 200, so the extra row is added, then 200. At i=2, 100
                    // is added, giving 300, 250, 200, 100. The extra row goes before the first
                    // friend row with a smaller time, and the contains check stops it from being
                    // added twice.
                    if (!newTalkInfoBeanList.contains(talkInfoBean) &&
                            newFriendTime > friendTalkTime) {
                        newTalkInfoBeanList.add(talkInfoBean);
                    }
                    newTalkInfoBeanList.add(talkInfo);
                    // If no friend row had a smaller time (for example, an extra row at 50), the
                    // last pass appends it at the end.
                    if (((i + 1) == size) && !newTalkInfoBeanList.contains(talkInfoBean)) {
                        newTalkInfoBeanList.add(talkInfoBean);
                    }
                }
            }
        }
        return newTalkInfoBeanList;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Every key press is reported as unhandled without calling super, so Activity's own
        // key-down handling, including its back-key tracking, is skipped.
        return false;
    }

    public class MsgReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Refilled in place rather than reassigned, because only a redraw code follows and no
            // new adapter is made.
            talkInfoBeanList.clear();
            talkInfoBeanList.addAll(initTalkInfoList());
            handler.sendEmptyMessage(SHOW_NEWIMG);
        }
    }


    public class NetReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            NetTypeUtil nettype = new NetTypeUtil();
            // Runs on the main thread, so the banner is toggled directly without the handler.
            boolean netState = nettype.isNetworkConnected(context);
            if (!netState) {
                ll_netstatelayout.setVisibility(View.VISIBLE);
            } else {
                ll_netstatelayout.setVisibility(View.GONE);
            }
        }
    }
}
