/*
 * Drives a one-to-one chat end to end. User B is saved as signed in, and its TalkService is
 * started and brought online. User A talks to the chat servers directly through a PomeloClient: it
 * asks the gate for a connector host and port, then enters that connector. The single test checks
 * B's stored history, accepts a pushed friend request and answers from TalkActivity, and sends a
 * gift through GameActivity's JavaScript bridge. It then signs B out and signs A in on the same
 * device to receive what B sent. Each step waits with waitUntil because delivery is asynchronous,
 * and later steps rely on the state earlier ones leave, so the order must hold.
 */
package com.rennoren.activity.pomelo_game;

import static com.rennoren.activity.pomelo_game.AppTestSupport.connect;
import static com.rennoren.activity.pomelo_game.AppTestSupport.request;
import static com.rennoren.activity.pomelo_game.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.rennoren.activity.pomelo_game.JSTools.AndroidToolForJs;
import com.rennoren.activity.pomelo_game.bean.TalkBean;
import com.rennoren.activity.pomelo_game.bean.UserInfo;
import com.rennoren.activity.pomelo_game.db.DBTools;
import com.rennoren.activity.pomelo_game.service.TalkService;
import com.rennoren.activity.pomelo_game.util.NetUtil;
import com.rennoren.activity.pomelo_game.websocket.PomeloClient;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** One-to-one chat: user A's message on TalkService's route reaches user B's TalkService and history. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    /**
     * Runs before every test so that registration, the gate and connector sockets and the HTTP
     * calls below have servers to reach.
     */
    @Before
    public void servers() {
        stubserver.StubServers.start();
    }

    @Test
    public void messageFromAReachesBsTalkServiceAndHistory() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Two separate registrations: A's id later keys B's history with A, and B's id keys A's
        // history with B.
        UserInfo a = NetUtil.registUserNat(AppStart.phone(), "chat123", "", "robo", "electric");
        UserInfo b = NetUtil.registUserNat(AppStart.phone(), "chat123", "", "robo", "electric");
        // B is signed in on this device: its login saved it and started TalkService, which connects once online
        new DBTools(app).saveUserInfo(b);
        BaiYueApp.talkScoketState = 0; // as in a new process: an earlier test's connection is not B's
        // The controller is kept so that the sign-out receiver further down can destroy this very
        // service instance.
        ServiceController<TalkService> service = Robolectric.buildService(TalkService.class).create().startCommand(0, 1);
        // A sticky broadcast is also delivered to receivers registered after it is sent, so the
        // service sees the device online whichever registers first.
        app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // The state was reset to 0 above, so only this service's own entry can end the wait.
        waitUntil("B's TalkService entered the connector", () -> BaiYueApp.talkScoketState > 0);

        // A, on another device, connects as TalkService does and sends what TalkService.sendMsg sends
        PomeloClient gate = connect("ws://chat-gate.example:6015");
        // The gate replies with the connector's host and port for A's id; its connection is closed
        // before connecting there.
        JSONObject entry = request(gate, "gate.gateHandler.queryEntry", new JSONObject().put("user_id", a.getUser_id()));
        gate.close();
        PomeloClient connector = connect("ws://" + entry.getString("host") + ":" + entry.getString("port"));
        // Entering with A's id and name comes before the send, so the message goes out as A.
        request(connector, "connector.entryHandler.enter", new JSONObject().put("user_id", a.getUser_id())
                .put("user_name", a.getUser_name()).put("ctype", "1"));
        // Type 0 with empty game, share and image fields is a plain text message; the reply's code
        // and time are read below.
        JSONObject sent = request(connector, "ochat.ochatHandler.send", new JSONObject().put("msg", "你好")
                .put("target_name", b.getUser_name()).put("target_user", b.getUser_id()).put("user_name", a.getUser_name())
                .put("create_time", String.valueOf(System.currentTimeMillis())).put("type", "0").put("duration", "0")
                .put("game_name", "").put("game_id", "").put("share_url", "").put("img_url", ""));
        connector.close();
        // 200 is the success code; the reply's time is compared with the stored message next.
        assertEquals(200, sent.getInt("code"));

        DBTools db = new DBTools(app);
        // getTalkByOther is keyed by the other party, here A; the wait ends on the first stored
        // row, and then exactly one row is required.
        waitUntil("the message in B's history", () -> !db.getTalkByOther(a.getUser_id(), "10").isEmpty());
        List<TalkBean> history = db.getTalkByOther(a.getUser_id(), "10");
        assertEquals(1, history.size());
        assertEquals("你好", history.get(0).getContext());
        assertEquals(a.getUser_id(), history.get(0).getUserId());
        // The stored time must equal the server's time from the send reply, not the create_time A
        // put in the request.
        assertEquals(String.valueOf(sent.getLong("time")), history.get(0).getTime());

        // B accepts A's friend request (as the server pushes it) in the chat with A, then answers A
        connector = connect("ws://" + entry.getString("host") + ":" + entry.getString("port"));
        // A enters again without a name and sends type 2 with msg built as "(" + id + "-" + name +
        // ")", e.g. "(7-robo)" for id 7 and name robo.
        request(connector, "connector.entryHandler.enter", new JSONObject().put("user_id", a.getUser_id()).put("ctype", "1"));
        request(connector, "ochat.ochatHandler.send", new JSONObject().put("msg", "(" + a.getUser_id() + "-" + a.getUser_name() + ")")
                .put("target_user", b.getUser_id()).put("type", "2"));
        connector.close();
        // The chat with A opens from the user_id and username extras.
        TalkActivity talk = Robolectric.buildActivity(TalkActivity.class, new Intent(app, TalkActivity.class)
                .putExtra("user_id", a.getUser_id()).putExtra("username", a.getUser_name())).setup().get();
        ListView rows = talk.findViewById(R.id.lv_talklist);
        // Two rows: the text from A and the friend request, which is row 1.
        waitUntil("the friend request", () -> rows.getAdapter().getCount() == 2);
        // getView with a null convertView inflates a fresh row bound to position 1, so this click
        // runs the adapter's handling for that request.
        rows.getAdapter().getView(1, null, rows).findViewById(R.id.bt_agreeFriend).performClick();
        // The friendship shows first in the latest toast, then as A at the head of the local
        // friend list.
        waitUntil("friends", () -> "你们已经成为好友了".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(a.getUser_id(), db.getFriendListByOther().get(0).getUser_id());
        ((EditText) talk.findViewById(R.id.et_talk)).setText("再见");
        talk.findViewById(R.id.bt_sendmsg).performClick();
        // Index 0 is the newest row of the history with A, so the answer counts as sent once it
        // sits there.
        waitUntil("the answer sent", () -> "再见".equals(db.getTalkByOther(a.getUser_id(), "10").get(0).getContext()));

        // B, in a game room, sends A a gift that the game page asked for: the room shows it sent
        GameActivity room = Robolectric.buildActivity(GameActivity.class, new Intent(app, GameActivity.class).putExtra("game_id", "101")
                .putExtra("game_name", "斗地主").putExtra("game_enter", "http://api.example:8099/play/101.html")).setup().get();
        ((AndroidToolForJs) shadowOf((WebView) room.findViewById(R.id.wv_gamewebview)).getJavascriptInterface("gameApp"))
                .sendGift(a.getUser_name(), a.getUser_id());
        // The JavaScript interface registered as gameApp is called directly, as the game page
        // would; the gift panel becoming visible shows the request arrived.
        waitUntil("the gift panel", () -> room.findViewById(R.id.rl_sendgift).getVisibility() == View.VISIBLE);
        // The toast count is read after this click, so that a toast raised here is not taken for a
        // send failure.
        room.findViewById(R.id.ll_giftbgone).performClick();
        int toasts = ShadowToast.shownToastCount();
        room.findViewById(R.id.bt_sendgift).performClick();
        // ll_sendgiftbg turning visible marks the gift as sent, and an unchanged toast count shows
        // that no failure toast appeared meanwhile.
        waitUntil("the sent gift shown", () -> room.findViewById(R.id.ll_sendgiftbg).getVisibility() == View.VISIBLE);
        assertEquals("鲜花", ((TextView) room.findViewById(R.id.tv_sendedgiftname)).getText().toString());
        assertEquals("no failure toast", toasts, ShadowToast.shownToastCount());

        // B signs out; as on a device, the stopped service is destroyed before its connection's close arrives
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Runs onDestroy on the same instance built above, synchronously, while the stop
                // broadcast is being delivered.
                service.destroy();
            }
        }, new IntentFilter("com.rennoren.activity.pomelo_socketdemo.STOPTALKSERVICE"));
        // bt_outlogin opens a confirm dialog; clicking its OK button completes the sign-out.
        Activity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.bt_outlogin).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_familycodeok).performClick();
        long quiet = System.currentTimeMillis() + 3000; // past the reconnect timer's first run
        waitUntil("3 s after signing out", () -> System.currentTimeMillis() > quiet);
        // After three quiet seconds the state must still be 0; a reconnect by the destroyed
        // service would raise it again.
        assertEquals(0, BaiYueApp.talkScoketState);

        // A signs in on this phone and gets B's answer and gift
        new DBTools(app).saveUserInfo(a);
        // A fresh service instance starts for A, now the saved user, and the sticky broadcast is
        // sent again so it sees the device online.
        Robolectric.buildService(TalkService.class).create().startCommand(0, 1);
        app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // A's history is keyed by B's id and must reach two rows; newest comes first, so the later
        // gift is index 0 and the answer index 1.
        waitUntil("B's answer and gift in A's history", () -> db.getTalkByOther(b.getUser_id(), "10").size() == 2);
        assertEquals("再见", db.getTalkByOther(b.getUser_id(), "10").get(1).getContext());
    }
}
