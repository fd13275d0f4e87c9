/*
 * Logs in through two Pomelo connections in sequence. A button tap starts a background thread that
 * connects to the gate server named by a string resource; on handshake it asks
 * gate.gateHandler.queryEntry for a host and port. The gate client is closed on any reply, and
 * only a reply with code 200 goes on: a second client, kept in connector, connects to that host
 * and port and, on its handshake, sends connector.entryHandler.enter. That reply posts message 1
 * to handler, which sends a chat message over connector, so connector must be set before the
 * message is handled. onDestroy drops queued messages and closes connector.
 */
package com.rennoren.activity.pomelo_game;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.rennoren.activity.pomelo_game.Exception.PomeloException;
import com.rennoren.activity.pomelo_game.protocol.PomeloMessage;
import com.rennoren.activity.pomelo_game.websocket.OnDataHandler;
import com.rennoren.activity.pomelo_game.websocket.OnErrorHandler;
import com.rennoren.activity.pomelo_game.websocket.OnHandshakeSuccessHandler;
import com.rennoren.activity.pomelo_game.websocket.PomeloClient;

import java.net.URI;
import java.net.URISyntaxException;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends Activity {
    /**
     * Tag for every log call here, taken from the runtime class's simple name.
     */
    String LOG_TAG = getClass().getSimpleName();

    Button bt_button;

    /**
     * Host and port last returned by the gate server, set only on a reply with code 200.
     */
    String host = null;
    String port = null;
    /**
     * Long-lived client to the connector server: replaced on each successful gate reply, used by
     * handler to send chat and closed in onDestroy.
     */
    PomeloClient connector;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);
        bt_button = (Button) findViewById(R.id.bt_button);
        bt_button.setVisibility(View.VISIBLE);

        bt_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // doLogin runs off the UI thread; each tap starts a new thread and so a new gate
                // connection.
                new Thread(){
                    @Override
                    public void run() {
                        doLogin();
                        super.run();
                    }
                }.start();
            }
        });
    }

    public void doLogin() {
        try {
            // A malformed gate URI is only logged, and nothing connects.
            PomeloClient gateConnector = new PomeloClient(new URI(getString(R.string.pomelo_gate)));
            gateConnector.setOnHandshakeSuccessHandler(onGateHandshakeSuccessHandler);
            gateConnector.setOnErrorHandler(onErrorHandler);
            gateConnector.connect();
        } catch (URISyntaxException e) {
            Log.e(LOG_TAG, e.getMessage(), e);
        }
    }

    OnHandshakeSuccessHandler onGateHandshakeSuccessHandler = new OnHandshakeSuccessHandler() {

        @Override
        public void onSuccess(final PomeloClient client, JSONObject handshakeData) {
            JSONObject user = null;
            try {
                user = new JSONObject();
                user.put("user_id", "aa");
                // The user JSON goes out as a string; the callback runs later with the gate's
                // reply.
                client.request("gate.gateHandler.queryEntry", user.toString(), new OnDataHandler(){
                    @Override
                    public void onData(PomeloMessage.Message message) {
                        JSONObject data = message.getBodyJson();
                        try {
                            // The gate client is closed before the code is checked, so a reply
                            // with any other code ends the login with no open connection.
                            client.close();
                            if(data.getInt("code")==200){
                                host = data.getString("host");
                                port = data.getString("port");
                                // An earlier connector is closed before it is replaced, so
                                // repeated taps leave only one connector open.
                                if (connector != null) {
                                    connector.close();
                                }
                                connector = new PomeloClient(new URI("ws://" + data.getString("host") + ":"+ data.getInt("port")));
                                connector.setOnHandshakeSuccessHandler(onConnectorHandshakeSuccessHandler);
                                connector.setOnErrorHandler(onErrorHandler);
                                connector.connect();
                            }
                        } catch (JSONException e) {
                            Log.e(LOG_TAG, e.getMessage(), e);
                        } catch (URISyntaxException e) {
                            Log.e(LOG_TAG, e.getMessage(), e);
                        }
                    }
                });
            } catch (JSONException e) {
                Log.e(LOG_TAG, e.getMessage(), e);
            } catch (PomeloException e) {
                Log.e(LOG_TAG, e.getMessage(), e);
            }
        }
    };

    OnHandshakeSuccessHandler onConnectorHandshakeSuccessHandler = new OnHandshakeSuccessHandler() {

        @Override
        public void onSuccess(final PomeloClient client, JSONObject handshakeData) {

            JSONObject user = null;
            try {
                user = new JSONObject();
                user.put("user_id", "aa");
                user.put("game_id", "1001");
                client.request("connector.entryHandler.enter", user.toString(), new OnDataHandler(){
                    @Override
                    public void onData(PomeloMessage.Message message) {
                        // Posting to handler moves the chat send onto the thread that created
                        // handler, the main thread, since it is built during field setup.
                        handler.sendEmptyMessage(1);

                    }
                });

            } catch (JSONException e) {
                Log.e(LOG_TAG, e.toString());
            } catch (PomeloException e) {
                Log.e(LOG_TAG, e.toString());
            }
        }
    };

    OnErrorHandler onErrorHandler = new OnErrorHandler() {

        @Override
        public void onError(Exception e) {
            Log.e(LOG_TAG, e.getMessage(), e);
        }
    };
    /**
     * Any message, whatever its what, builds a chat JSON stamped with the current time in
     * milliseconds as a string and sends it through connector, logging the reply body.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            JSONObject user = new JSONObject();
            try {
                user.put("msg", "xxxxxxxxxx");
                user.put("game_id", "1001");
                user.put("create_time", String.valueOf(System.currentTimeMillis()));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {

                connector.request("pchat.pchatHandler.send", user.toString(), new OnDataHandler(){
                    @Override
                    public void onData(PomeloMessage.Message message) {
                        Log.e(LOG_TAG,message.getBodyJson().toString()+"aaaaaaaaaaaaaa");
                    }
                });
            } catch (PomeloException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    protected void onDestroy() {
    // Removes queued messages so no chat send runs after the activity is gone.
    handler.removeCallbacksAndMessages(null);
    if (connector != null) {
        connector.close();
    }
    super.onDestroy();
  }

    public static int nub = 0;


}
