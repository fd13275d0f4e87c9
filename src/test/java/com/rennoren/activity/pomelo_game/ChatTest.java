package com.rennoren.activity.pomelo_game;

import static com.rennoren.activity.pomelo_game.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;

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

import java.net.URI;
import java.util.List;

/** One-to-one chat (issue 5): user A's message on TalkService's route reaches user B's TalkService and history. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    @Before
    public void servers() {
        stubserver.StubServers.start();
    }

    private static PomeloClient connect(String uri) throws Exception {
        PomeloClient client = new PomeloClient(new URI(uri));
        boolean[] up = {false};
        client.setOnHandshakeSuccessHandler((c, json) -> up[0] = true);
        client.connect();
        waitUntil("handshake with " + uri, () -> up[0]);
        return client;
    }

    private static JSONObject request(PomeloClient client, String route, JSONObject body) throws Exception {
        JSONObject[] reply = {null};
        client.request(route, body.toString(), m -> reply[0] = m.getBodyJson());
        waitUntil(route, () -> reply[0] != null);
        return reply[0];
    }

    @Test
    public void messageFromAReachesBsTalkServiceAndHistory() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        UserInfo a = NetUtil.registUserNat(AppStart.phone(), "chat123", "", "robo", "electric");
        UserInfo b = NetUtil.registUserNat(AppStart.phone(), "chat123", "", "robo", "electric");
        // B is signed in on this device: its login saved it and started TalkService, which connects once online
        new DBTools(app).saveUserInfo(b);
        BaiYueApp.talkScoketState = 0; // as in a new process: an earlier test's connection is not B's
        Robolectric.buildService(TalkService.class).create().startCommand(0, 1);
        app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitUntil("B's TalkService entered the connector", () -> BaiYueApp.talkScoketState > 0);

        // A, on another device, connects as TalkService does and sends what TalkService.sendMsg sends
        PomeloClient gate = connect("ws://chat-gate.example:6015");
        JSONObject entry = request(gate, "gate.gateHandler.queryEntry", new JSONObject().put("user_id", a.getUser_id()));
        gate.close();
        PomeloClient connector = connect("ws://" + entry.getString("host") + ":" + entry.getString("port"));
        request(connector, "connector.entryHandler.enter", new JSONObject().put("user_id", a.getUser_id())
                .put("user_name", a.getUser_name()).put("ctype", "1"));
        JSONObject sent = request(connector, "ochat.ochatHandler.send", new JSONObject().put("msg", "你好")
                .put("target_name", b.getUser_name()).put("target_user", b.getUser_id()).put("user_name", a.getUser_name())
                .put("create_time", String.valueOf(System.currentTimeMillis())).put("type", "0").put("duration", "0")
                .put("game_name", "").put("game_id", "").put("share_url", "").put("img_url", ""));
        connector.close();
        assertEquals(200, sent.getInt("code"));

        DBTools db = new DBTools(app);
        waitUntil("the message in B's history", () -> !db.getTalkByOther(a.getUser_id(), "10").isEmpty());
        List<TalkBean> history = db.getTalkByOther(a.getUser_id(), "10");
        assertEquals(1, history.size());
        assertEquals("你好", history.get(0).getContext());
        assertEquals(a.getUser_id(), history.get(0).getUserId());
        assertEquals(String.valueOf(sent.getLong("time")), history.get(0).getTime());
    }
}
