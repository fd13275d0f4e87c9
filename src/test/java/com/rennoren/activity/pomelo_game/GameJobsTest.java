/*
 * Covers the games tab with a new signed-in user in each test. It checks that the game hall lists
 * its games, that tapping one opens the matching activity, and that the tap sets
 * BaiYueApp.game_id. It plays a claw machine round to a catch and checks that exactly one "102"
 * message reaches the machine's room. It lists a caught doll and claims it once an address is
 * saved, pages the comments of a show, and drives the voice party page's JavaScript bridge. The
 * small helpers read texts, the latest popup, and the next started activity after idling the main
 * looper; all tests share them.
 */
package com.rennoren.activity.pomelo_game;

import static com.rennoren.activity.pomelo_game.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.netease.nimlib.sdk.ClawMachine;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.avchat.AVChatManager;
import com.netease.nimlib.sdk.chatroom.ChatRoomServiceObserver;
import com.rennoren.activity.pomelo_game.JSTools.AndroidToolForJsToDinting;
import com.rennoren.activity.pomelo_game.bean.UserInfo;
import com.rennoren.activity.pomelo_game.bean.WWSBean;
import com.rennoren.activity.pomelo_game.bean.WWSComm;
import com.rennoren.activity.pomelo_game.util.HttpFileUpTool;
import com.rennoren.activity.pomelo_game.util.NetUtil;
import com.rennoren.activity.pomelo_game.view.LoadDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Jobs of the games tab: the game hall, the claw machine, my dolls. */
@RunWith(RobolectricTestRunner.class)
public class GameJobsTest {
    /**
     * Shared by every test here for shadows and intents.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void servers() {
        stubserver.StubServers.start();
    }

    /**
     * Reads the text of the TextView with this id inside any view, such as a list row or a popup.
     */
    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /**
     * The popup the application showed last; catch results and claim dialogs are read from it.
     */
    private PopupWindow popup() {
        return shadowOf(app).getLatestPopupWindow();
    }

    /**
     * Idles the main looper first so that a startActivity posted to it has run, then returns the
     * next started intent, or null if there is none.
     */
    private static Intent started(Activity from) {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(from).getNextStartedActivity();
    }

    @Test
    public void hallListsGamesAndOpensTheTappedOneWhoseIdTheAppFollows() {
        SignedIn.newUser("阿游");
        GameListActivity hall = Robolectric.buildActivity(GameListActivity.class).setup().get();
        LinearLayout rows = hall.findViewById(R.id.ll_gamelayout);
        // Each row holds two games: a left one (tv_onegamename, iv_gameone) and a right one
        // (tv_twogamename, iv_gametwo).
        waitUntil("two rows of games", () -> rows.getChildCount() == 2);
        assertEquals("斗地主", text(rows.getChildAt(0), R.id.tv_onegamename));
        assertEquals("飞行棋", text(rows.getChildAt(0), R.id.tv_twogamename));
        // The right game of row 0 opens OnevsOneGameActivity with id 104, which BaiYueApp.game_id
        // takes as well.
        rows.getChildAt(0).findViewById(R.id.iv_gametwo).performClick();
        Intent play = started(hall);
        assertEquals(OnevsOneGameActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("104", play.getStringExtra("game_id"));
        assertEquals("104", BaiYueApp.game_id);
        WebView page = Robolectric.buildActivity(OnevsOneGameActivity.class, play).setup().get().findViewById(R.id.wv_gamewebview);
        // String.valueOf turns a null URL into "null" before the page loads, so the wait keeps
        // polling instead of throwing.
        waitUntil("the game's page", () -> String.valueOf(shadowOf(page).getLastLoadedUrl()).contains("/play/104.html"));
        assertEquals("语音派对", text(rows.getChildAt(1), R.id.tv_onegamename));
        // The left game of row 1 is the party game, which opens in a different activity from the
        // others.
        rows.getChildAt(1).findViewById(R.id.iv_gameone).performClick();
        Intent party = started(hall);
        assertEquals("the party game opens in SocietyActivity", SocietyActivity.class.getName(), party.getComponent().getClassName());
        WebView partyPage = Robolectric.buildActivity(SocietyActivity.class, party).setup().get().findViewById(R.id.wv_gamewebview);
        waitUntil("the party game's page", () -> String.valueOf(shadowOf(partyPage).getLastLoadedUrl()).contains("/play/105.html"));
        hall.findViewById(R.id.rl_moregame).performClick();
        // rl_moregame opens the full list, which must hold six games.
        MoreGameActivity more = Robolectric.buildActivity(MoreGameActivity.class, started(hall)).setup().get();
        ListView all = more.findViewById(R.id.lv_gamelist);
        waitUntil("all games", () -> all.getAdapter() != null && all.getAdapter().getCount() == 6);
        // Entering row 0 must set game_id to 101 by the time its activity is set up, replacing the
        // 104 from earlier.
        all.getAdapter().getView(0, null, all).findViewById(R.id.bt_entergame).performClick();
        Robolectric.buildActivity(OnevsOneGameActivity.class, started(more)).setup();
        assertEquals("the ticket and awards go to the opened game", "101", BaiYueApp.game_id);
    }

    @Test
    public void lobbyListsMachinesAndARoundIsPlayedAndCaught() {
        UserInfo me = SignedIn.newUser("阿抓");
        // Logs into the chat SDK with the user id and md512 of it, so that the room messages
        // observed below are received.
        NIMClient.getService(AuthService.class).login(new LoginInfo(me.getUser_id(), BaiYueApp.md512(me.getUser_id())));
        // Set before the round; the catch awaited below depends on it.
        ClawMachine.catchChance = 1;
        ShadowMediaPlayer.setMediaInfoProvider(sound -> new ShadowMediaPlayer.MediaInfo(60000, 0)); // the device plays any sound
        DollMachineActivity lobby = Robolectric.buildActivity(DollMachineActivity.class).setup().get();
        GridView machines = lobby.findViewById(R.id.gv_dollmachinelist);
        // Four machines; row 0's room is room_m1001, which the final check expects.
        waitUntil("the machines", () -> machines.getAdapter() != null && machines.getAdapter().getCount() == 4);
        machines.getAdapter().getView(0, null, machines).findViewById(R.id.rl_dollgrid).performClick();
        Intent room = started(lobby);
        assertEquals("room_m1001", room.getStringExtra("chat_room"));
        MuppetGameActivity game = Robolectric.buildActivity(MuppetGameActivity.class, room).setup().get();
        // Searching the decor view finds the count text wherever it sits in the window.
        waitUntil("in the room with a free play", () -> "免费1次".equals(text(game.getWindow().getDecorView(), R.id.tv_gametimes)));
        game.findViewById(R.id.rl_btbegengame).performClick();
        waitUntil("on the machine", () -> game.findViewById(R.id.rl_implaying).getVisibility() == View.VISIBLE);
        List<String> freed = new ArrayList<>(); // the machine's "free" announcements in its room
        NIMClient.getService(ChatRoomServiceObserver.class).observeReceiveMessage(messages -> messages.stream()
                .filter(m -> m.getContent().contains("\"102\"")).forEach(m -> freed.add(m.getSessionId())), true);
        // The pull starts the round; the observer registered just above collects the room id of
        // every message whose content contains "102".
        game.findViewById(R.id.bt_pull).performClick();
        // the "caught" result (with the doll's picture) shows; its 10 s countdown may run out while the ticker scrolls
        waitUntil("the catch", () -> popup() != null && popup().getContentView().findViewById(R.id.iv_wwimg) != null
                && NetUtil.getUserDollList(me.getUser_id(), "1", "10").size() == 1);
        // use_num 0 shows that the free play was spent on this round.
        assertEquals("the free play was used", 0, NetUtil.getUserShareInfo(me.getUser_id()).getUse_num());
        // Cancel closes the result popup; the wait then needs at least one "102" message.
        popup().getContentView().findViewById(R.id.bt_cancel).performClick();
        waitUntil("the machine freed", () -> !freed.isEmpty());
        // One more second on the looper lets a duplicate arrive, so the exact list below proves
        // only one was sent.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("one cancel sent to the machine", Arrays.asList("room_m1001"), freed);
    }

    @Test
    public void myDollsListedAndOneClaimedToTheAddress() throws Exception {
        UserInfo me = SignedIn.newUser("阿娃");
        // The catch is recorded over HTTP before any screen opens, so the doll page starts with
        // one doll.
        machineReportsCatch(me.getUser_id());
        DollMachineActivity lobby = Robolectric.buildActivity(DollMachineActivity.class).setup().get();
        // iv_userimg opens the player's own doll page; its controller is kept for pause and
        // resume.
        lobby.findViewById(R.id.iv_userimg).performClick();
        ActivityController<WWJMyInfoAct> mine = Robolectric.buildActivity(WWJMyInfoAct.class, started(lobby)).setup();
        ListView dolls = mine.get().findViewById(R.id.lv_userdolllist);
        // Both the row count and the total line must show one doll.
        waitUntil("my doll", () -> dolls.getAdapter().getCount() == 1 && "共抓到 1个娃娃".equals(text(mine.get().getWindow().getDecorView(), R.id.tv_doll_tot)));
        // With no stored address, a claim shows the popup titled 收货信息不完整.
        dolls.getAdapter().getView(0, null, dolls).findViewById(R.id.bt_forget).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("收货信息不完整", text(popup().getContentView(), R.id.tv_dialogtitle));
        // OK on that popup opens the address form.
        popup().getContentView().findViewById(R.id.bt_ok).performClick();
        SetUserAddrAct form = Robolectric.buildActivity(SetUserAddrAct.class, started(mine.get())).setup().get();
        // The wait types and saves again on each poll until saving finishes the form, so text
        // wiped by the late-loaded stored address is typed once more.
        waitUntil("address saved", () -> {
            // the form first shows the stored (empty) address; type after it has
            ((EditText) form.findViewById(R.id.et_user_name)).setText("林娃娃");
            ((EditText) form.findViewById(R.id.et_user_phoneNumber)).setText("13900000000");
            ((EditText) form.findViewById(R.id.et_user_addr)).setText("上海市娃娃路1号");
            form.findViewById(R.id.bt_save).performClick();
            return form.isFinishing();
        });
        // Pause and resume let the doll page read the saved address, as on returning from the
        // form.
        mine.pause().resume();
        // Until the address is read, a claim click still shows the incomplete popup; the click
        // repeats until the popup holds tv_user_name.
        waitUntil("claim offered once the address is read", () -> {
            if (popup().getContentView().findViewById(R.id.tv_user_name) != null) return true;
            dolls.getAdapter().getView(0, null, dolls).findViewById(R.id.bt_forget).performClick();
            return false;
        });
        assertEquals("林娃娃", text(popup().getContentView(), R.id.tv_user_name));
        // Confirming moves the doll's period to "2" and stores the saved address on its record.
        popup().getContentView().findViewById(R.id.bt_ok).performClick();
        waitUntil("claimed", () -> "2".equals(NetUtil.getUserDollList(me.getUser_id(), "1", "10").get(0).getPeriod()));
        assertEquals("上海市娃娃路1号", NetUtil.getUserDollList(me.getUser_id(), "1", "10").get(0).getAddr());

        // another player's doll page: adding him as a friend closes its loading dialog
        UserInfo other = NetUtil.registUserNat(SignedIn.newPhone(), SignedIn.PASSWORD, "", "robo", "electric");
        // Opens another player's page by his user id.
        WWJOtherInfoAct page = Robolectric.buildActivity(WWJOtherInfoAct.class,
                new Intent(app, WWJOtherInfoAct.class).putExtra("user_id", other.getUser_id())).setup().get();
        waitUntil("add friend offered", () -> page.findViewById(R.id.iv_addfriend).getVisibility() == View.VISIBLE);
        page.findViewById(R.id.iv_addfriend).performClick();
        // getUserInfo(me, other) reports fri_st "1" once they are friends.
        waitUntil("friends", () -> "1".equals(NetUtil.getUserInfo(me.getUser_id(), other.getUser_id()).getFri_st()));
        // The wait needs a LoadDialog to have been shown and none still showing, so a page that
        // never opened one cannot pass.
        waitUntil("the loading dialog closed", () -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof LoadDialog)
                && ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof LoadDialog && d.isShowing()));
    }

    @Test
    public void showCommentsLoadPageByPageAndStayAfterAFailedComment() {
        UserInfo me = SignedIn.newUser("阿评");
        // Ten comments on show 2 fill exactly one page of ten.
        for (int k = 1; k <= 10; k++) assertTrue(NetUtil.submitUserDollShowComm(me.getUser_id(), "阿评", "2", "评论" + k));
        GameListActivity hall = Robolectric.buildActivity(GameListActivity.class).setup().get();
        hall.findViewById(R.id.iv_gameshwd).performClick();
        ShowWWListAct showList = Robolectric.buildActivity(ShowWWListAct.class, started(hall)).setup().get();
        ListView shows = showList.findViewById(R.id.lv_wwshowlist);
        waitUntil("the shows", () -> shows.getAdapter() != null && shows.getAdapter().getCount() == 2);
        // The two shows may come in either order; row picks the one with show_id 2.
        int row = "2".equals(((WWSBean) shows.getAdapter().getItem(0)).getShow_id()) ? 0 : 1;
        View show = shows.getAdapter().getView(row, null, shows);
        // ll_toshowtalk opens that show's comment page.
        show.findViewById(R.id.ll_toshowtalk).performClick();
        CommListAct page = Robolectric.buildActivity(CommListAct.class, started(showList)).setup().get();
        ListView comments = page.findViewById(R.id.lv_wwshowlist);
        waitUntil("the first ten comments", () -> comments.getAdapter() != null && comments.getAdapter().getCount() == 10);
        // The scroll asks for page two, which is empty at this point; the footer must then go
        // away.
        scrollToEnd(page, comments); // no second page yet
        waitUntil("loading done", () -> comments.getFooterViewsCount() == 0);
        // The eleventh comment is added only after that empty load, so the next scroll must still
        // fetch more.
        assertTrue(NetUtil.submitUserDollShowComm(me.getUser_id(), "阿评", "2", "评论11"));
        scrollToEnd(page, comments);
        waitUntil("the eleventh comment loaded on the next scroll", () -> comments.getFooterViewsCount() == 0 && comments.getCount() == 11);
        ((EditText) page.findViewById(R.id.et_edittext)).setText("  "); // the server takes no blank comment
        page.findViewById(R.id.bt_sendet).performClick();
        // A blank comment is refused with this toast.
        waitUntil("refused", () -> "发布评论失败".equals(ShadowToast.getTextOfLatestToast()));
        // After the refusal the list reloads its first page, ten rows with the newest first, which
        // puts 评论11 at position 0.
        waitUntil("the list shows the newest ten again", () -> comments.getCount() == 10);
        assertEquals("评论11", ((WWSComm) comments.getItemAtPosition(0)).getShow_conm());
    }

    /** the list scrolled to its last row and left there */
    private static void scrollToEnd(AbsListView.OnScrollListener screen, ListView list) {
        // Calls the screen's scroll callbacks directly, as ListView would: first visible 0, with
        // visible and total both equal to the row count, so the last row is on screen; e.g. 10
        // rows gives onScroll(list, 0, 10, 10).
        int rows = list.getCount();
        screen.onScroll(list, 0, rows, rows);
        // The idle state follows the scroll, as when the user lets go of the list at its end.
        screen.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    @Test
    public void socialGameJoinsTheVoiceTeamSpeaksAndAnswersAUserQuery() {
        UserInfo me = SignedIn.newUser("阿聊");
        // The chat SDK login with md512 of the id precedes the voice calls below.
        NIMClient.getService(AuthService.class).login(new LoginInfo(me.getUser_id(), BaiYueApp.md512(me.getUser_id())));
        // Game 105 with game_type 3 is the party game that the hall opens in SocietyActivity.
        Intent play = new Intent(app, SocietyActivity.class).putExtra("game_id", "105").putExtra("game_name", "语音派对").putExtra("game_type", "3");
        WebView page = Robolectric.buildActivity(SocietyActivity.class, play).setup().get().findViewById(R.id.wv_gamewebview);
        waitUntil("the game's page", () -> String.valueOf(shadowOf(page).getLastLoadedUrl()).contains("/play/105.html"));
        // The bridge registered as gameApp is called directly, as the page's script would.
        AndroidToolForJsToDinting js = (AndroidToolForJsToDinting) shadowOf(page).getJavascriptInterface("gameApp");
        js.joinTeam("team7", me.getUser_id());
        // The looper is idled after each call so that work posted to the main thread has run
        // before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(AVChatManager.members("team7").contains(me.getUser_id()));
        // Joining leaves the mic off until userSpeakBegin.
        assertFalse("silent until speaking", AVChatManager.micOn(me.getUser_id()));
        js.userSpeakBegin();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(AVChatManager.micOn(me.getUser_id()));
        js.userSpeakOver();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(AVChatManager.micOn(me.getUser_id()));
        js.quitTeam("team7", me.getUser_id());
        shadowOf(Looper.getMainLooper()).idle();
        // quitTeam removes the user from team7's members.
        assertFalse(AVChatManager.members("team7").contains(me.getUser_id()));
        js.getUserInfo("100001");
        // The answer reaches the page as a javascript: URL calling getUserInfo_back with a JSON
        // object, which must carry user 100001's name.
        waitUntil("the user handed to the page", () -> String.valueOf(shadowOf(page).getLastLoadedUrl()).startsWith("javascript: getUserInfo_back({"));
        assertTrue(shadowOf(page).getLastLoadedUrl().contains("\"user_name\":\"甜甜\""));
    }

    /** plays the claw machine: its round ended with a catch for this user */
    private static void machineReportsCatch(String userId) throws Exception {
        // Posts one catch on machine m1002 for the user to recordCatch; the reply text must
        // contain "st":1.
        Map<String, String> round = new HashMap<>();
        round.put("user_id", userId);
        round.put("machine_no", "m1002");
        round.put("num", "1");
        assertTrue(HttpFileUpTool.post("http://api.example:8099/api/recordCatch", round, null, false).contains("\"st\":1"));
    }
}
