/*
 * Starts the servers and registers a fresh user before each test, storing it locally, then drives
 * logout from the settings screen and the main screen's daily share. Logout is checked end to end:
 * the app's user, stored preferences, the running TalkService and the login screen started. The
 * share test follows the offer popup to the share sheet and to the WeChat answer screen, then
 * reads the free play count from the server.
 */
package com.rennoren.activity.pomelo_game;

import static com.rennoren.activity.pomelo_game.AppStart.open;
import static com.rennoren.activity.pomelo_game.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.PopupWindow;

import com.rennoren.activity.pomelo_game.bean.UserInfo;
import com.rennoren.activity.pomelo_game.db.DBTools;
import com.rennoren.activity.pomelo_game.service.TalkService;
import com.rennoren.activity.pomelo_game.util.NetUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Settings and logout, and the main screen's daily share, for a signed-in user. */
@RunWith(RobolectricTestRunner.class)
public class SettingShareTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set anew by signIn before each test.
     */
    private UserInfo user;

    @Before
    public void signIn() {
        stubserver.StubServers.start();
        user = NetUtil.registUserNat(AppStart.phone(), "robo123", "", "robo", "electric");
        new DBTools(app).saveUserInfo(user); // as the login screens do before opening UuAct
    }

    /**
     * True when the preferences file with this name has no entries; mode 0 is MODE_PRIVATE.
     */
    private boolean prefsEmpty(String file) {
        return app.getSharedPreferences(file, 0).getAll().isEmpty();
    }

    @Test
    public void logoutClearsTheAccountStopsChatAndOpensLoginChoice() throws Exception {
        // The service is created and given one start command so that isStoppedBySelf can be
        // checked after logout.
        ServiceController<TalkService> talk = Robolectric.buildService(TalkService.class).create().startCommand(0, 1);
        UuAct main = (UuAct) open(new Intent(app, UuAct.class));
        // Logout must empty these two files, so the test first waits until both have been filled.
        waitUntil("NIM account stored", () -> !prefsEmpty("account") && !prefsEmpty("token"));
        main.findViewById(R.id.radio_button3).performClick();
        // The ME tab's content is an intent held by the tab host; it is opened as its own
        // activity.
        Activity me = open(shadowOf(shadowOf(main.getTabHost()).getCurrentTabSpec()).getContentAsIntent());
        me.findViewById(R.id.ll_userinfo_man).performClick();
        Activity settings = open(shadowOf(me).getNextStartedActivity());
        assertEquals(SettingActivity.class, settings.getClass());
        settings.findViewById(R.id.bt_outlogin).performClick();
        // The logout confirmation's OK button; idling then runs what it posted.
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_familycodeok).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // After logout the app user's id is empty rather than the user's.
        assertEquals("", BaiYueApp.userInfo.getUser_id());
        assertTrue(prefsEmpty("userinfo") && prefsEmpty("account") && prefsEmpty("token"));
        assertTrue(main.isFinishing() && settings.isFinishing());
        assertTrue(shadowOf(talk.get()).isStoppedBySelf());
        Intent login = shadowOf(settings).getNextStartedActivity();
        assertEquals(LoginsActivity.class.getName(), login.getComponent().getClassName());
        // The login choice is started with FLAG_ACTIVITY_CLEAR_TOP.
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void dailyShareToWeChatAddsAFreePlay() throws Exception {
        BaiYueApp.SHAREURL = ""; // a fresh start: no screen has fetched the link yet
        ActivityController<UuAct> main = Robolectric.buildActivity(UuAct.class, new Intent(app, UuAct.class)).setup();
        // Half a second of idling lets the main screen show its share offer popup.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        PopupWindow offer = shadowOf(app).getLatestPopupWindow();
        offer.getContentView().findViewById(R.id.rl_share).performClick();
        // The sheet is a new popup window; the wait ends once the latest popup is no longer the
        // offer.
        waitUntil("the share sheet", () -> shadowOf(app).getLatestPopupWindow() != offer);
        PopupWindow sheet = shadowOf(app).getLatestPopupWindow();
        assertTrue(sheet != offer && sheet.isShowing() && !offer.isShowing());
        // Tapping share fetched the link into BaiYueApp.SHAREURL, equal to what NetUtil reads from
        // the server.
        assertEquals(NetUtil.getShareUrl(), BaiYueApp.SHAREURL);
        sheet.getContentView().findViewById(R.id.ll_wxhy).performClick();
        // Main is paused while the WeChat answer screen runs and resumed after it, as when the
        // user returns from WeChat.
        main.pause();
        Activity wx = open(AppStart.next("WeChat answers"));
        // The answer screen has finished and set BaiYueApp.isUUShareOk before main resumes.
        assertTrue(wx.isFinishing() && BaiYueApp.isUUShareOk);
        main.resume();
        waitUntil("free play added", () -> "免费次数添加成功".equals(ShadowToast.getTextOfLatestToast()));
        // The server now counts two free plays for the user.
        assertEquals(2, NetUtil.getUserShareInfo(user.getUser_id()).getUse_num());
    }
}
