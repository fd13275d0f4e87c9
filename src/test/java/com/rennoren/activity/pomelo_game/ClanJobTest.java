package com.rennoren.activity.pomelo_game;

import static com.rennoren.activity.pomelo_game.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.rennoren.activity.pomelo_game.adapter.FamilyMenAdapter;
import com.rennoren.activity.pomelo_game.bean.FamilyInfo;
import com.rennoren.activity.pomelo_game.bean.TalkBean;
import com.rennoren.activity.pomelo_game.bean.UserInfo;
import com.rennoren.activity.pomelo_game.db.DBTools;
import com.rennoren.activity.pomelo_game.service.FamilyTalkService;
import com.rennoren.activity.pomelo_game.util.NetUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** The clan job: joining a clan from the list, its member view, a message in the clan chat, a refused admin change. */
@RunWith(RobolectricTestRunner.class)
public class ClanJobTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void servers() {
        stubserver.StubServers.start();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void joinAClanFromTheListSeeItsMembersAndTalkInIt() {
        UserInfo me = SignedIn.newUser("阿族");
        FamilyListActivity list = Robolectric.buildActivity(FamilyListActivity.class).setup().get();
        ListView clans = list.findViewById(R.id.lv_familylist);
        waitUntil("the clans", () -> clans.getAdapter().getCount() >= 2);
        int row = 0;
        while (!"王者联盟".equals(((FamilyInfo) clans.getAdapter().getItem(row)).getClan_name())) row++;
        clans.getAdapter().getView(row, null, clans).findViewById(R.id.rl_click_layout).performClick();
        FamilyActivity other = Robolectric.buildActivity(FamilyActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        waitUntil("join offered", () -> other.findViewById(R.id.bt_join_family).getVisibility() == View.VISIBLE);
        int members = Integer.parseInt(text(other, R.id.tv_clannumber).replace(" 人", ""));
        other.findViewById(R.id.bt_join_family).performClick();
        waitUntil("joined", other::isFinishing);
        assertEquals("202", BaiYueApp.userInfo.getClan_id());
        assertEquals(FamilyTalkService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        FamilyActivity mine = Robolectric.buildActivity(FamilyActivity.class).setup().get();
        waitUntil("my clan with me among its members", () -> mine.findViewById(R.id.bt_delfamily).getVisibility() == View.VISIBLE
                && ((members + 1) + " 人").equals(text(mine, R.id.tv_clannumber)));
        assertEquals(View.VISIBLE, mine.findViewById(new int[]{R.id.iv_userimg1, R.id.iv_userimg2, R.id.iv_userimg3,
                R.id.iv_userimg4, R.id.iv_userimg5, R.id.iv_userimg6}[members]).getVisibility());

        // the clan chat service, started on joining, connects once the device is online
        BaiYueApp.familyScoketState = 0; // as in a new process: an earlier test's connection is not this user's
        Robolectric.buildService(FamilyTalkService.class).create().startCommand(0, 1);
        app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitUntil("in the clan channel", () -> BaiYueApp.familyScoketState > 0);
        mine.findViewById(R.id.rl_tofamilytalk).performClick();
        FamilyTalkActivity talk = Robolectric.buildActivity(FamilyTalkActivity.class, shadowOf(mine).getNextStartedActivity()).setup().get();
        ((EditText) talk.findViewById(R.id.et_talk)).setText("大家好");
        talk.findViewById(R.id.bt_sendmsg).performClick();
        DBTools db = new DBTools(app);
        waitUntil("the message in the clan history", () -> !db.getFTalkByOther(me.getUser_id(), "10").isEmpty());
        List<TalkBean> history = db.getFTalkByOther(me.getUser_id(), "10");
        assertEquals("大家好", history.get(0).getContext());
        assertEquals(me.getUser_id(), history.get(0).getTalkUserId());

        // a member may make no one admin: the clan chat server refuses and the screen says so
        AddFamilyMemActivity admins = Robolectric.buildActivity(AddFamilyMemActivity.class).setup().get();
        RecyclerView contacts = admins.findViewById(R.id.contact_list);
        waitUntil("the clan's members", () -> contacts.getAdapter() != null);
        FamilyMenAdapter rows = (FamilyMenAdapter) contacts.getAdapter();
        RecyclerView.ViewHolder first = rows.createViewHolder(contacts, rows.getItemViewType(1)); // 0 is a letter header
        rows.bindViewHolder(first, 1);
        first.itemView.findViewById(R.id.ll_friend_item).performClick();
        waitUntil("the refusal reported", () -> "设置管理员失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("1", NetUtil.selfClan(me.getUser_id()).getMem_type());
    }
}
