package com.rennoren.activity.pomelo_game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.rennoren.activity.pomelo_game.bean.UserInfo;
import com.rennoren.activity.pomelo_game.db.DBTools;
import com.rennoren.activity.pomelo_game.service.TalkService;
import com.rennoren.activity.pomelo_game.util.HttpFileUpTool;
import com.rennoren.activity.pomelo_game.util.NetUtil;
import com.rennoren.activity.pomelo_game.view.MustUpdateDialog;
import com.rennoren.activity.pomelo_game.view.NeedUpdateDialog;

import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

/** The start (README): stand-in servers up, SplashActivity launched, the app followed to the screen it lands on. */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class AppStart {

    @Before
    public void servers() {
        stubserver.StubServers.start();
    }

    /** Launches SplashActivity, lets its 2 s pass and opens the screen it starts. */
    static Activity launch(String situation) throws Exception {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(splash.isFinishing());
        Activity landed = open(shadowOf(splash).getNextStartedActivity());
        System.out.println("Start (" + situation + ") landed on: " + landed.getClass().getSimpleName());
        return landed;
    }

    /** Creates and resumes the activity an intent names. */
    static Activity open(Intent intent) throws Exception {
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Waits for the next activity the app starts. */
    static Intent next(String what) {
        Intent[] started = new Intent[1];
        AppTestSupport.waitUntil(what, () -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return started[0];
    }

    /** A phone number no test has used. */
    static String phone() {
        return "13" + String.format("%09d", System.nanoTime() / 1000 % 1000000000L);
    }

    /** The SMS the stand-in server sent to a phone: the code the user types back. */
    @SuppressWarnings("unchecked")
    static String sms(String phone) throws Exception {
        return ((Map<String, String>) ReflectionHelpers.getStaticField(Class.forName("stubserver.Store"), "sms")).get(phone);
    }

    /** Publishes an app version on the stand-in server (its admin call, README) with the lowest version it supports. */
    static void publish(String newVer, String suppVer) throws Exception {
        Map<String, String> versions = new HashMap<>();
        versions.put("new_ver", newVer);
        versions.put("supp_ver", suppVer);
        assertTrue(HttpFileUpTool.post("http://update.example:8099/api/publishAppVer", versions, null, false).contains("\"st\":1"));
    }

    /** Taps the main screen's three tab buttons; each selects its tab, whose screen is then opened (Robolectric's TabHost only records it). */
    static void openTabs(UuAct main) throws Exception {
        int[] buttons = {R.id.radio_button1, R.id.radio_button2, R.id.radio_button3};
        Class<?>[] screens = {GameListActivity.class, TalkInfoActivity.class, UserInfoActivity.class};
        for (int i = 2; i >= 0; i--) {
            main.findViewById(buttons[i]).performClick();
            Activity tab = open(shadowOf(shadowOf(main.getTabHost()).getCurrentTabSpec()).getContentAsIntent());
            System.out.println("Tab " + (i + 1) + ": " + tab.getClass().getSimpleName());
            assertEquals(screens[i], tab.getClass());
        }
    }

    @Test
    public void landsOnLoginChoiceWithoutStoredUser() throws Exception {
        assertEquals(LoginsActivity.class, launch("no stored user").getClass());
    }

    @Test
    public void landsOnMainTabsWithStoredUserAndStartsChat() throws Exception {
        UserInfo user = NetUtil.registUserNat(phone(), "start123", "", "robo", "electric");
        Application app = RuntimeEnvironment.getApplication();
        new DBTools(app).saveUserInfo(user);
        // a relaunch: a new process finds the stored user through the Application
        BaiYueApp.userInfo = null;
        app.onCreate();
        assertEquals(TalkService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        publish("1.1", "1.0");
        try {
            Activity landed = launch("stored user " + user.getUser_id());
            assertEquals(UuAct.class, landed.getClass());
            openTabs((UuAct) landed);
            // the app is 1.0: a newer version is offered and downloaded (the stand-in's package is not one the app installs)
            AppTestSupport.waitUntil("the update offered", () -> ShadowDialog.getLatestDialog() instanceof NeedUpdateDialog);
            ShadowDialog.getLatestDialog().findViewById(R.id.bt_familycodeok).performClick();
            AppTestSupport.waitUntil("1.1 downloaded and checked", () -> "更新包无效".equals(ShadowToast.getTextOfLatestToast()));
            publish("1.1", "1.1");
            launch("stored user, 1.0 no longer supported");
            AppTestSupport.waitUntil("the update required", () -> ShadowDialog.getLatestDialog() instanceof MustUpdateDialog);
        } finally {
            publish("1.0", "1.0");
        }
    }
}
