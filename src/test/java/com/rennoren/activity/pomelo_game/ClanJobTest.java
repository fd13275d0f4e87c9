/*
 * Exercises the clan screens with a freshly signed-in user per test. The first test covers several
 * things in order. The new-clan form refuses to save without an icon. The user joins a listed
 * clan, and its member count and avatars are checked, along with the pinyin-sectioned member list.
 * The clan chat is driven through FamilyTalkService: the user's own text, another member's message
 * sent over a PomeloClient, and a picture followed by seven lines. Last comes a refused admin
 * change. The second test creates a clan over HTTP, sets an invite code on FamilyCodeAct, and
 * checks that joining accepts only that code. Steps wait with waitUntil wherever services or
 * network calls answer asynchronously.
 */
package com.rennoren.activity.pomelo_game;

import static com.rennoren.activity.pomelo_game.AppTestSupport.connect;
import static com.rennoren.activity.pomelo_game.AppTestSupport.request;
import static com.rennoren.activity.pomelo_game.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.rennoren.activity.pomelo_game.adapter.FamilyMenAdapter;
import com.rennoren.activity.pomelo_game.bean.FamilyInfo;
import com.rennoren.activity.pomelo_game.bean.TalkBean;
import com.rennoren.activity.pomelo_game.bean.UserInfo;
import com.rennoren.activity.pomelo_game.db.DBTools;
import com.rennoren.activity.pomelo_game.service.FamilyTalkService;
import com.rennoren.activity.pomelo_game.util.HttpFileUpTool;
import com.rennoren.activity.pomelo_game.util.NetUtil;
import com.rennoren.activity.pomelo_game.websocket.PomeloClient;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The clan job: joining a clan from the list, its member view, a message in the clan chat, a refused admin change. */
@RunWith(RobolectricTestRunner.class)
public class ClanJobTest {
    /**
     * Shared by every test here for shadows, broadcasts and DBTools.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void servers() {
        stubserver.StubServers.start();
    }

    /**
     * Reads the current text of the TextView with this id; a view of another type fails the cast.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** the letter header above the member's row */
    private static String sectionOf(RecyclerView rows, String name) {
        // Binds each position in turn into a fresh holder and remembers the last letter header
        // seen (a row with R.id.character). The first member row whose contact_name equals name
        // returns that header. It returns null when the name is absent or comes before any header;
        // e.g. rows [A, 阿族, B, ...] give "A" for 阿族.
        RecyclerView.Adapter a = rows.getAdapter();
        String section = null;
        for (int i = 0; i < a.getItemCount(); i++) {
            // Each holder is created for its position's view type, so headers and member rows
            // inflate their own layouts.
            RecyclerView.ViewHolder h = a.createViewHolder(rows, a.getItemViewType(i));
            a.bindViewHolder(h, i);
            TextView t = h.itemView.findViewById(R.id.character);
            if (t != null) section = t.getText().toString();
            else if (name.equals(((TextView) h.itemView.findViewById(R.id.contact_name)).getText().toString())) return section;
        }
        return null;
    }

    /**
     * The tall qualifier lets the clan chat lay out nine rows at once, which the visible-position
     * checks after the seven lines rely on.
     */
    @Test
    @Config(qualifiers = "h1200dp") // a tall phone: the clan chat shows nine rows
    public void joinAClanFromTheListSeeItsMembersAndTalkInIt() throws Exception {
        // This user's id keys the clan chat history read below.
        UserInfo me = SignedIn.newUser("阿族");
        // the new-clan form: backing out of the icon's crop leaves no icon, so saving asks for one
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The icon flow runs in three steps: the icon layout opens a popup, its Photo item starts
        // the album, and the album's result starts the next activity, which is then cancelled.
        SetFamilyInfoAct form = Robolectric.buildActivity(SetFamilyInfoAct.class).setup().get();
        form.findViewById(R.id.rl_familyiconlayout).performClick();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.item_popupwindows_Photo).performClick();
        Intent album = shadowOf(form).getNextStartedActivity();
        // The static fileName is set before the album result arrives because that result carries
        // no intent data.
        SetFamilyInfoAct.fileName = "/sdcard/DCIM/Camera/clan.jpg"; // picked in the album
        shadowOf(form).receiveResult(album, Activity.RESULT_OK, null);
        // The next started activity after the album is cancelled, which leaves the form with no
        // icon.
        shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        ((EditText) form.findViewById(R.id.et_clan_name)).setText("阿族之家");
        form.findViewById(R.id.bt_saveclaninfo).performClick();
        // With a name but no icon, saving is refused with this toast.
        assertEquals("家族头像不能为空", ShadowToast.getTextOfLatestToast());

        FamilyListActivity list = Robolectric.buildActivity(FamilyListActivity.class).setup().get();
        ListView clans = list.findViewById(R.id.lv_familylist);
        // The loop below stops at the first row named 王者联盟, which must be in the list.
        waitUntil("the clans", () -> clans.getAdapter().getCount() >= 2);
        int row = 0;
        while (!"王者联盟".equals(((FamilyInfo) clans.getAdapter().getItem(row)).getClan_name())) row++;
        clans.getAdapter().getView(row, null, clans).findViewById(R.id.rl_click_layout).performClick();
        // The clan page is built from the intent the row click started.
        FamilyActivity other = Robolectric.buildActivity(FamilyActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        waitUntil("join offered", () -> other.findViewById(R.id.bt_join_family).getVisibility() == View.VISIBLE);
        // tv_clannumber reads like "5 人"; stripping " 人" gives 5, the count before joining.
        int members = Integer.parseInt(text(other, R.id.tv_clannumber).replace(" 人", ""));
        other.findViewById(R.id.bt_join_family).performClick();
        // Joining finishes the page, sets the user's clan id to 202 and starts FamilyTalkService.
        waitUntil("joined", other::isFinishing);
        assertEquals("202", BaiYueApp.userInfo.getClan_id());
        assertEquals(FamilyTalkService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        FamilyActivity mine = Robolectric.buildActivity(FamilyActivity.class).setup().get();
        // The own-clan page must show the delete button and one member more: with 5 before, "6 人".
        waitUntil("my clan with me among its members", () -> mine.findViewById(R.id.bt_delfamily).getVisibility() == View.VISIBLE
                && ((members + 1) + " 人").equals(text(mine, R.id.tv_clannumber)));
        // The count before joining indexes the six avatar slots, so the new member fills the next
        // one; e.g. 2 members before gives iv_userimg3. This holds only while that count is below
        // 6.
        assertEquals(View.VISIBLE, mine.findViewById(new int[]{R.id.iv_userimg1, R.id.iv_userimg2, R.id.iv_userimg3,
                R.id.iv_userimg4, R.id.iv_userimg5, R.id.iv_userimg6}[members]).getVisibility());

        mine.findViewById(R.id.rl_familyusers).performClick();
        // The controller is kept so that the list can be paused and resumed below.
        ActivityController<FamilyUserListActivity> users = Robolectric.buildActivity(FamilyUserListActivity.class,
                shadowOf(mine).getNextStartedActivity()).setup();
        RecyclerView rows = users.get().findViewById(R.id.contact_list);
        waitUntil("the member list", () -> rows.getAdapter() != null);
        // 阿族 must be filed under A, its pinyin initial.
        assertEquals("a Chinese name under its pinyin letter", "A", sectionOf(rows, "阿族"));
        RecyclerView.Adapter loaded = rows.getAdapter();
        // A reload installs a new adapter, which is how the wait below detects it.
        users.pause().resume(); // back from a member's page: the list loads again
        waitUntil("the member list again", () -> rows.getAdapter() != loaded);
        // The decoration count must still be one after a reload, so each load must not add another
        // divider.
        assertEquals("one divider between rows, however often the list is shown", 1, rows.getItemDecorationCount());

        // the clan chat service, started on joining, connects once the device is online
        BaiYueApp.familyScoketState = 0; // as in a new process: an earlier test's connection is not this user's
        // A new instance is started here; the start the join caused is only recorded by the shadow
        // and never runs the service.
        Robolectric.buildService(FamilyTalkService.class).create().startCommand(0, 1);
        app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // familyScoketState above 0 marks the service as in the clan channel.
        waitUntil("in the clan channel", () -> BaiYueApp.familyScoketState > 0);
        mine.findViewById(R.id.rl_tofamilytalk).performClick();
        // The controller is kept so that the chat can be paused and resumed after the album.
        ActivityController<FamilyTalkActivity> talking = Robolectric.buildActivity(FamilyTalkActivity.class, shadowOf(mine).getNextStartedActivity()).setup();
        FamilyTalkActivity talk = talking.get();
        ((EditText) talk.findViewById(R.id.et_talk)).setText("大家好");
        talk.findViewById(R.id.bt_sendmsg).performClick();
        DBTools db = new DBTools(app);
        // The clan history is read with the user's own id; index 0 is the newest row.
        waitUntil("the message in the clan history", () -> !db.getFTalkByOther(me.getUser_id(), "10").isEmpty());
        List<TalkBean> history = db.getFTalkByOther(me.getUser_id(), "10");
        assertEquals("大家好", history.get(0).getContext());
        // talkUserId on the row is the sender, this user.
        assertEquals(me.getUser_id(), history.get(0).getTalkUserId());
        // a member whose name has a bare "%" writes too: the chat shows his row, the name as it is
        ListView chat = talk.findViewById(R.id.lv_talklist);
        // The row count before the other member writes; his message must become row shown.
        int shown = chat.getAdapter().getCount();
        // A second registered user, entered over the socket with clan 202, writes as the other
        // member.
        String memberId = NetUtil.registUserNat(SignedIn.newPhone(), SignedIn.PASSWORD, "", "robo", "electric").getUser_id();
        PomeloClient gate = connect("ws://chat-gate.example:6015");
        JSONObject entry = request(gate, "gate.gateHandler.queryEntry", new JSONObject().put("user_id", memberId));
        gate.close();
        PomeloClient member = connect("ws://" + entry.getString("host") + ":" + entry.getString("port"));
        // A bare % would be taken as a conversion by a Java format string; the row must show the
        // name unchanged.
        request(member, "connector.entryHandler.enter", new JSONObject().put("user_id", memberId).put("user_name", "满分100%").put("clan_id", "202"));
        request(member, "cchat.cchatHandler.send", new JSONObject().put("msg", "嗨").put("clan_id", "202").put("user_name", "满分100%")
                .put("create_time", String.valueOf(System.currentTimeMillis())).put("type", "0"));
        member.close();
        waitUntil("the member's message in the clan chat", () -> chat.getAdapter().getCount() == shown + 1);
        // Row shown is inflated on its own and must carry the name exactly as sent.
        assertEquals("满分100%", ((TextView) chat.getAdapter().getView(shown, null, chat).findViewById(R.id.tv_username)).getText().toString());
        // a picture from the album, seven lines below it, and the user scrolls up: the picture stays while it shows
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // an SD card, where the chat keeps its pictures
        // clan.jpg is prepared through AppTestSupport, then the album intent started by the photo
        // button is answered with pickInAlbum(…, 1).
        AppTestSupport.cameraTakes("clan.jpg");
        talk.findViewById(R.id.iv_talkphoto).performClick();
        AppTestSupport.pickInAlbum(shadowOf(talk).getNextStartedActivity(), 1);
        // Pausing and resuming brings the chat back to the front, as after returning from the
        // album.
        talking.pause().resume();
        // The picture counts as sent when the newest clan row has type 7 and state 1.
        waitUntil("the picture sent", () -> {
            TalkBean last = db.getFTalkByOther(me.getUser_id(), "10").get(0);
            return "7".equals(last.getType()) && "1".equals(last.getState());
        });
        // After the member's row at shown and the picture at shown + 1, the seven lines take shown
        // + 2 to shown + 8, so the list holds shown + 9 rows.
        for (int k = 1; k <= 7; k++) {
            ((EditText) talk.findViewById(R.id.et_talk)).setText("第" + k + "句");
            talk.findViewById(R.id.bt_sendmsg).performClick();
        }
        // A last visible position of shown + 8 means the list sits at its newest line.
        waitUntil("the lines under the picture", () -> chat.getAdapter().getCount() == shown + 9 && chat.getLastVisiblePosition() == shown + 8);
        chat.scrollListBy(-1000); // up to the first rows: the lines below the picture are drawn again
        // getChildAt counts only visible children, so the picture's position shown + 1 is offset
        // by the first visible position; e.g. shown 3 and first visible 2 give child 2.
        ImageView picture = chat.getChildAt(shown + 1 - chat.getFirstVisiblePosition()).findViewById(R.id.id_recoder_lenght);
        // getCreatedFromResId equals R.drawable.icon only when the row shows that resource instead
        // of the picture.
        assertNotEquals("the picture, not its placeholder", R.drawable.icon, shadowOf(picture.getDrawable()).getCreatedFromResId());

        // a member may make no one admin: the clan chat server refuses and the screen says so
        AddFamilyMemActivity admins = Robolectric.buildActivity(AddFamilyMemActivity.class).setup().get();
        RecyclerView contacts = admins.findViewById(R.id.contact_list);
        waitUntil("the clan's members", () -> contacts.getAdapter() != null);
        FamilyMenAdapter picker = (FamilyMenAdapter) contacts.getAdapter();
        RecyclerView.ViewHolder first = picker.createViewHolder(contacts, picker.getItemViewType(1)); // 0 is a letter header
        picker.bindViewHolder(first, 1);
        // Clicking the member asks the server to make him admin, which the server refuses for this
        // user.
        first.itemView.findViewById(R.id.ll_friend_item).performClick();
        waitUntil("the refusal reported", () -> "设置管理员失败".equals(ShadowToast.getTextOfLatestToast()));
        // mem_type stays "1", so the refusal left the user's role unchanged.
        assertEquals("1", NetUtil.selfClan(me.getUser_id()).getMem_type());
    }

    @Test
    public void aCodeSetOnTheCodeScreenIsTheOneJoiningChecks() throws Exception {
        UserInfo owner = SignedIn.newUser("阿码");
        // The clan is created straight over HTTP; sign is md5 of "time=<t>&user_id=<id>&", e.g.
        // "time=100&user_id=42&".
        String time = BaiYueApp.getUnixTime();
        Map<String, String> form = new HashMap<>();
        form.put("user_id", owner.getUser_id());
        form.put("clan_name", "码族" + owner.getUser_id());
        form.put("time", time);
        form.put("sign", BaiYueApp.md5("time=" + time + "&user_id=" + owner.getUser_id() + "&"));
        String created = HttpFileUpTool.post("http://clan-server.example:8099/createClan", form, new HashMap<>(), true);
        // The clan id from the reply's info object is stored on the owner so that the joins below
        // can target it.
        owner.setClan_id(new JSONObject(created).getJSONObject("info").getString("clan_id"));
        FamilyCodeAct codes = Robolectric.buildActivity(FamilyCodeAct.class).setup().get();
        ((EditText) codes.findViewById(R.id.et_familycodeone)).setText("2468");
        ((EditText) codes.findViewById(R.id.et_familycodetwo)).setText("2468");
        // The same code is typed into both fields; the latest toast confirms that it was set.
        codes.findViewById(R.id.bt_familycodeok).performClick();
        waitUntil("code set", () -> "设置邀请码成功".equals(ShadowToast.getTextOfLatestToast()));
        String joiner = SignedIn.newUser("阿加").getUser_id();
        // A second user joins: joinClanCode returns 3 for a wrong code and 1 for the code set
        // above.
        assertEquals("wrong code", 3, NetUtil.joinClanCode(joiner, owner.getClan_id(), "1357"));
        assertEquals(1, NetUtil.joinClanCode(joiner, owner.getClan_id(), "2468"));
    }
}
