/*
 * Speaks the pomelo protocol over a java_websocket client. When the socket opens it sends a
 * handshake, and the server's reply sets the heartbeat interval and marks the client usable.
 * Incoming binary frames are split into packages and routed by type: handshake, heartbeat, data
 * (responses and pushes) and kick. Requests wait in the requests map under an increasing id until
 * a response with that id removes them, and closing fails every request still waiting. Socket
 * threads and the timer post messages to a main-looper Handler, which calls the registered
 * handlers.
 */
package com.rennoren.activity.pomelo_game.websocket;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.rennoren.activity.pomelo_game.Exception.PomeloException;
import com.rennoren.activity.pomelo_game.protocol.PomeloMessage;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.exceptions.WebsocketNotConnectedException;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONException;
import org.json.JSONObject;

import java.net.URI;
import java.nio.ByteBuffer;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Pomelo client over a websocket: handshake, heartbeats, requests matched to their responses by id,
 * notifies and pushes. Every callback runs on the main thread.
 */
public class PomeloClient {
    private static final String HANDSHAKE = "{\"sys\":{\"type\":\"java-websocket\",\"version\":\"0.0.1\"},\"user\":{}}";
    /**
     * These are what codes for the main-thread Handler's messages, separate from the protocol's
     * package types.
     */
    private static final int SUCCESS = 1, DATA = 2, TALK = 3, NETEXCEPTION = 4, ERROR = 5, CLOSE = 6;
    /**
     * A daemon timer shared by every client, so pending heartbeats do not keep the process alive.
     */
    private static final Timer timer = new Timer(true);

    private final WebSocketClient socket;
    // request id -> {OnDataHandler, OnNetExceptionHandler, body}
    private final Map<Integer, Object[]> requests = new ConcurrentHashMap<Integer, Object[]>();
    private OnHandshakeSuccessHandler onHandshakeSuccessHandler;
    private OnErrorHandler onErrorHandler;
    private OnCloseHandler onCloseHandler;
    private OnTalkHandler onTalkHandler;
    private OnNetExceptionHandler onNetExceptionHandler;
    /**
     * Volatile because socket threads write it while callers of isConnected read it from other
     * threads.
     */
    private volatile boolean handshaken;
    private int heartbeat, reqId;
    private TimerTask beat;

    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // DATA and NETEXCEPTION messages carry an Object[] pair of handler and payload; the
            // other kinds carry a single object.
            Object[] o = msg.obj instanceof Object[] ? (Object[]) msg.obj : null;
            switch (msg.what) {
                case SUCCESS:
                    if (onHandshakeSuccessHandler != null)
                        onHandshakeSuccessHandler.onSuccess(PomeloClient.this, (JSONObject) msg.obj);
                    break;
                case DATA:
                    ((OnDataHandler) o[0]).onData((PomeloMessage.Message) o[1]);
                    break;
                case TALK:
                    if (onTalkHandler != null) {
                        try {
                            onTalkHandler.onTalk((PomeloMessage.Message) msg.obj);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case NETEXCEPTION:
                    // This is the net-exception handler that was set when the request was made,
                    // and it may be null.
                    if (o[0] != null) ((OnNetExceptionHandler) o[0]).onNetException((String) o[1]);
                    break;
                case ERROR:
                    if (onErrorHandler != null) onErrorHandler.onError((Exception) msg.obj);
                    break;
                case CLOSE:
                    // arg2 carries remote as 1 or 0, since Message has no boolean field.
                    if (onCloseHandler != null) onCloseHandler.onClose(msg.arg1, (String) msg.obj, msg.arg2 == 1);
                    break;
            }
        }
    };

    public PomeloClient(URI uri) {
        socket = new WebSocketClient(uri) {
            @Override
            public void onOpen(ServerHandshake handshake) {
                send(PomeloMessage.pack(PomeloMessage.HANDSHAKE, HANDSHAKE.getBytes(PomeloMessage.UTF8)));
            }

            @Override
            public void onMessage(String message) {
            }

            @Override
            public void onMessage(ByteBuffer bytes) {
                // Each package is a type byte and a 3-byte big-endian body length, followed by the
                // body. E.g. header bytes 02 00 01 02 give type 2 and a body of 258 bytes. One
                // frame may hold several packages.
                while (bytes.remaining() >= 4) {
                    int type = bytes.get();
                    byte[] body = new byte[(bytes.get() & 255) << 16 | (bytes.get() & 255) << 8 | bytes.get() & 255];
                    bytes.get(body);
                    receive(type, body);
                }
            }

            @Override
            public void onClose(int code, String reason, boolean remote) {
                // Cleared first so that request and notify stop sending. Then the heartbeat is
                // cancelled and each pending request is failed, so its net-exception handler hears
                // of it.
                handshaken = false;
                synchronized (PomeloClient.this) {
                    if (beat != null) beat.cancel();
                }
                for (Integer id : requests.keySet()) {
                    fail(id);
                }
                handler.obtainMessage(CLOSE, code, remote ? 1 : 0, reason).sendToTarget();
            }

            @Override
            public void onError(Exception ex) {
                handler.obtainMessage(ERROR, ex).sendToTarget();
            }
        };
    }

    private void receive(int type, byte[] body) {
        if (type == PomeloMessage.HANDSHAKE) {
            JSONObject json = PomeloMessage.json(new String(body, PomeloMessage.UTF8));
            // Any code other than 200 fails the handshake, including a missing code (optInt gives
            // 0). The failure is reported as an error and the socket is closed.
            if (json.optInt("code") != 200) {
                handler.obtainMessage(ERROR, new PomeloException("handshake failed: " + json)).sendToTarget();
                socket.close();
                return;
            }
            JSONObject sys = json.optJSONObject("sys");
            // Interval in seconds. It is 0 when absent, and heartbeat() then schedules nothing.
            heartbeat = sys == null ? 0 : sys.optInt("heartbeat");
            socket.send(PomeloMessage.pack(PomeloMessage.HANDSHAKE_ACK, new byte[0]));
            handshaken = true;
            handler.obtainMessage(SUCCESS, json).sendToTarget();
        } else if (type == PomeloMessage.HEARTBEAT) {
            heartbeat();
        } else if (type == PomeloMessage.DATA) {
            PomeloMessage.Message m = PomeloMessage.decode(body);
            if (m.getType() == PomeloMessage.PUSH) {
                handler.obtainMessage(TALK, m).sendToTarget();
            } else if (m.getType() == PomeloMessage.RESPONSE) {
                // Removed rather than read, so a second response with the same id finds nothing
                // and is ignored.
                Object[] r = requests.remove(m.getId());
                if (r != null && r[0] != null) handler.obtainMessage(DATA, new Object[]{r[0], m}).sendToTarget();
            }
        } else if (type == PomeloMessage.KICK) {
            // Closing leads to onClose, which fails the pending requests and reports CLOSE.
            socket.close();
        }
    }

    /** Answers the server's heartbeat after the interval it asked for. */
    private synchronized void heartbeat() {
        // Only one beat is pending at a time, and server heartbeats that arrive before it fires
        // are ignored. E.g. with heartbeat 3, a server heartbeat schedules one reply 3000 ms
        // later.
        if (heartbeat <= 0 || beat != null) return;
        beat = new TimerTask() {
            @Override
            public void run() {
                synchronized (PomeloClient.this) {
                    // Cleared before sending, so the next server heartbeat can schedule another
                    // beat.
                    beat = null;
                }
                send(PomeloMessage.pack(PomeloMessage.HEARTBEAT, new byte[0]));
            }
        };
        timer.schedule(beat, heartbeat * 1000L);
    }

    /**
     * Turns a not-connected socket into false instead of an exception.
     */
    private boolean send(byte[] data) {
        try {
            socket.send(data);
            return true;
        } catch (WebsocketNotConnectedException e) {
            return false;
        }
    }

    /**
     * Because the entry is removed first, a request gets either its failure or its response at
     * most once, whichever comes first.
     */
    private void fail(int id) {
        Object[] r = requests.remove(id);
        if (r != null) handler.obtainMessage(NETEXCEPTION, new Object[]{r[1], r[2]}).sendToTarget();
    }

    public void connect() {
        socket.connect();
    }

    public void close() {
        socket.close();
    }

    public boolean isConnected() {
        return handshaken && socket.isOpen();
    }

    public void request(String route, String jsonBody, OnDataHandler cb) throws PomeloException, JSONException {
        int id;
        synchronized (this) {
            // Ids start at 1 and are taken under the lock. Notify uses 0, so a notify never
            // matches a pending request.
            id = ++reqId;
        }
        byte[] msg = PomeloMessage.encode(id, route, jsonBody);
        // Stored before sending so that a fast response always finds its entry. If the client is
        // not connected or the send fails, the request fails at once and the body goes to the
        // net-exception handler.
        requests.put(id, new Object[]{cb, onNetExceptionHandler, jsonBody});
        if (!isConnected() || !send(PomeloMessage.pack(PomeloMessage.DATA, msg))) fail(id);
    }

    public void notify(String route, String jsonBody) throws PomeloException {
        // Sent with id 0 and nothing stored, so no response is awaited. While disconnected,
        // nothing is sent.
        if (isConnected()) send(PomeloMessage.pack(PomeloMessage.DATA, PomeloMessage.encode(0, route, jsonBody)));
    }

    public void setOnHandshakeSuccessHandler(OnHandshakeSuccessHandler handler) {
        onHandshakeSuccessHandler = handler;
    }

    public void setOnErrorHandler(OnErrorHandler handler) {
        onErrorHandler = handler;
    }

    public void setOnCloseHandler(OnCloseHandler handler) {
        onCloseHandler = handler;
    }

    public void setOnTalk(OnTalkHandler handler) {
        onTalkHandler = handler;
    }

    public void setOnNetExceptionHandler(OnNetExceptionHandler handler) {
        onNetExceptionHandler = handler;
    }
}
