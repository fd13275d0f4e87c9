package com.rennoren.activity.pomelo_game;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.rennoren.activity.pomelo_game.websocket.PomeloClient;

import org.json.JSONObject;

import java.net.URI;
import java.util.concurrent.Callable;

/** Shared by the job tests: waits for the app's worker threads while the main looper runs, and talks to the chat servers. */
final class AppTestSupport {

    private AppTestSupport() {
    }

    /** Runs the main looper until the condition holds, failing after 20 s. */
    static void waitUntil(String what, Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 20000;
        try {
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                if (Boolean.TRUE.equals(condition.call())) {
                    return;
                }
                Thread.sleep(30);
            }
        } catch (Exception e) {
            throw new AssertionError(what, e);
        }
        fail("timed out waiting for: " + what);
    }

    /** A pomelo client, as the chat services make one, once its handshake is done. */
    static PomeloClient connect(String uri) throws Exception {
        PomeloClient client = new PomeloClient(new URI(uri));
        boolean[] up = {false};
        client.setOnHandshakeSuccessHandler((c, json) -> up[0] = true);
        client.connect();
        waitUntil("handshake with " + uri, () -> up[0]);
        return client;
    }

    /** A request on the client's route and its answer. */
    static JSONObject request(PomeloClient client, String route, JSONObject body) throws Exception {
        JSONObject[] reply = {null};
        client.request(route, body.toString(), m -> reply[0] = m.getBodyJson());
        waitUntil(route, () -> reply[0] != null);
        return reply[0];
    }
}
