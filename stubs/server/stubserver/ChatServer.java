// Stand-in for the game's pomelo chat servers: the gate (port 6015) and one connector (connector.example:3014), in memory.
package stubserver;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Speaks the pomelo binary protocol (no route dictionary, heartbeat every 30 s). A connection is bound by
 * connector.entryHandler.enter to its user and its channel: "c:clan" (clan_id), "g:game" (game_id) or "u:"
 * (one-to-one). Pushes for a one-to-one or clan user who is not connected wait for the next enter.
 */
public class ChatServer {
    public static final String CONNECTOR_HOST = "connector.example";
    public static final int GATE_PORT = 6015, CONNECTOR_PORT = 3014;
    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static boolean started;
    private static final Map<WebSocket, JSONObject> sessions = new HashMap<WebSocket, JSONObject>();
    private static final Map<String, List<JSONObject>> offline = new HashMap<String, List<JSONObject>>();
    private static final Map<String, Set<String>> clans = new HashMap<String, Set<String>>();
    private static final List<Object[]> out = new ArrayList<Object[]>();
    private static long lastTime;

    public static synchronized void start() {
        if (started) return;
        final CountDownLatch up = new CountDownLatch(2);
        for (int port : new int[]{GATE_PORT, CONNECTOR_PORT}) {
            WebSocketServer server = new WebSocketServer(new InetSocketAddress("127.0.0.1", port)) {
                public void onOpen(WebSocket conn, ClientHandshake handshake) {
                }

                public void onClose(WebSocket conn, int code, String reason, boolean remote) {
                    synchronized (ChatServer.class) {
                        sessions.remove(conn);
                    }
                }

                public void onMessage(WebSocket conn, String message) {
                }

                public void onMessage(WebSocket conn, ByteBuffer bytes) {
                    receive(conn, bytes);
                }

                public void onError(WebSocket conn, Exception ex) {
                    ex.printStackTrace();
                }

                public void onStart() {
                    up.countDown();
                }
            };
            server.setReuseAddr(true);
            server.start();
        }
        try {
            if (!up.await(10, TimeUnit.SECONDS)) throw new IllegalStateException("chat server did not start");
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        started = true;
    }

    private static void send(WebSocket conn, int type, byte[] body) {
        byte[] p = new byte[4 + body.length];
        p[0] = (byte) type;
        p[1] = (byte) (body.length >> 16);
        p[2] = (byte) (body.length >> 8);
        p[3] = (byte) body.length;
        System.arraycopy(body, 0, p, 4, body.length);
        if (conn.isOpen()) conn.send(p);
    }

    /** Data message: flag (type << 1), id varint for a response, route for a push, JSON body. */
    private static void sendData(WebSocket conn, int msgType, int id, String route, JSONObject body) {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        b.write(msgType << 1);
        if (route == null) {
            do {
                b.write(id > 127 ? (id & 127) | 128 : id);
                id >>>= 7;
            } while (id > 0);
        } else {
            byte[] r = route.getBytes(UTF8);
            b.write(r.length);
            b.write(r, 0, r.length);
        }
        byte[] json = body.toString().getBytes(UTF8);
        b.write(json, 0, json.length);
        send(conn, 4, b.toByteArray());
    }

    private static synchronized void receive(WebSocket conn, ByteBuffer bytes) {
        int type = bytes.get();
        byte[] body = new byte[(bytes.get() & 255) << 16 | (bytes.get() & 255) << 8 | bytes.get() & 255];
        bytes.get(body);
        if (type == 1) {
            send(conn, 1, "{\"code\":200,\"sys\":{\"heartbeat\":30}}".getBytes(UTF8));
        } else if (type == 2 || type == 3) {
            send(conn, 3, new byte[0]);
        } else if (type == 4) {
            int i = 1, id = 0, kind = body[0] >> 1 & 7;
            if (kind == 0) {
                for (int shift = 0; ; shift += 7) {
                    int x = body[i++];
                    id |= (x & 127) << shift;
                    if ((x & 128) == 0) break;
                }
            }
            int n = body[i++] & 255;
            String route = new String(body, i, n, UTF8);
            JSONObject reply;
            try {
                reply = handle(conn, route, new JSONObject(new String(body, i + n, body.length - i - n, UTF8)));
            } catch (JSONException e) {
                reply = new JSONObject(Collections.singletonMap("code", 500));
            }
            if (kind == 0) sendData(conn, 2, id, null, reply);
            for (Object[] p : out) sendData((WebSocket) p[0], 3, 0, "onChat", (JSONObject) p[1]);
            out.clear();
        }
    }

    private static JSONObject handle(WebSocket conn, String route, JSONObject req) throws JSONException {
        JSONObject reply = new JSONObject().put("code", 200);
        if (route.equals("gate.gateHandler.queryEntry")) {
            return reply.put("host", CONNECTOR_HOST).put("port", CONNECTOR_PORT);
        }
        if (route.equals("connector.entryHandler.enter")) {
            sessions.put(conn, req);
            if (!req.optString("clan_id").isEmpty()) members(req.getString("clan_id")).add(req.optString("user_id"));
            List<JSONObject> msgs = offline.remove(channel(req) + "|" + req.optString("user_id"));
            return reply.put("users", new JSONObject().put("msg", new JSONArray(msgs == null ? new ArrayList<JSONObject>() : msgs)));
        }
        JSONObject me = sessions.get(conn);
        if (me == null) return reply.put("code", 610);
        // gifts and clan management change the game server's data; a refused gift is answered 500, a refused management 629
        try {
            if (route.equals("ochat.ochatHandler.buyGift") && !Store.giftSent(me.optString("user_id"), req.optString("target_user"), req.optString("gift_id"))
                    || route.equals("cchat.cchatHandler.manage") && !Store.clanManage(me.optString("user_id"), req)) {
                return reply.put("code", route.endsWith("manage") ? 629 : 500);
            }
        } catch (Exception e) {
            return reply.put("code", 500);
        }
        long time = Math.max(System.currentTimeMillis(), lastTime + 1);
        lastTime = time;
        reply.put("time", time);
        JSONObject push = new JSONObject(req.toString()).put("user_id", me.optString("user_id"))
                .put("user_name", req.optString("user_name", me.optString("user_name")));
        if (!"6".equals(req.optString("type"))) push.put("create_time", String.valueOf(time));
        for (String key : new String[]{"duration", "game_id", "game_name", "share_url", "img_url", "title", "mem_type"}) {
            if (!push.has(key)) push.put(key, key.equals("duration") ? "0" : "");
        }
        if (route.equals("ochat.ochatHandler.send") || route.equals("ochat.ochatHandler.buyGift")) {
            if (route.endsWith("buyGift")) push.put("type", "12").put("share_url", req.optString("gift_id"));
            deliver("u:|" + req.optString("target_user"), push, true);
        } else if (route.equals("cchat.cchatHandler.send") || route.equals("cchat.cchatHandler.manage")) {
            String clan = req.optString("clan_id", me.optString("clan_id"));
            if (route.endsWith("manage") && "2".equals(req.optString("type"))) {
                push.put("duration", String.valueOf(time + req.optLong("ban_time") * 60000));
            }
            for (String user : new ArrayList<String>(members(clan))) deliver("c:" + clan + "|" + user, push, true);
            if (route.endsWith("manage") && "5".equals(req.optString("type"))) members(clan).remove(req.optString("target_user"));
        } else if (route.equals("pchat.pchatHandler.send")) {
            String room = "g:" + req.optString("game_id", me.optString("game_id"));
            Set<String> users = new HashSet<String>();
            for (JSONObject s : sessions.values()) {
                if (channel(s).equals(room)) users.add(s.optString("user_id"));
            }
            for (String user : users) deliver(room + "|" + user, push, false);
        } else {
            return new JSONObject().put("code", 500);
        }
        return reply;
    }

    private static Set<String> members(String clan) {
        Set<String> m = clans.get(clan);
        if (m == null) clans.put(clan, m = new HashSet<String>());
        return m;
    }

    private static String channel(JSONObject enter) {
        if (!enter.optString("clan_id").isEmpty()) return "c:" + enter.optString("clan_id");
        if (!enter.optString("game_id").isEmpty()) return "g:" + enter.optString("game_id");
        return "u:";
    }

    /** Queues the push for every connection bound to key (channel|user), or keeps it for the next enter. */
    private static void deliver(String key, JSONObject push, boolean keep) {
        boolean sent = false;
        for (Map.Entry<WebSocket, JSONObject> s : sessions.entrySet()) {
            if ((channel(s.getValue()) + "|" + s.getValue().optString("user_id")).equals(key)) {
                out.add(new Object[]{s.getKey(), push});
                sent = true;
            }
        }
        if (!sent && keep) {
            if (!offline.containsKey(key)) offline.put(key, new ArrayList<JSONObject>());
            offline.get(key).add(push);
        }
    }
}
