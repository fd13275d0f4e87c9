/*
 * Runs a background Android service that keeps one chat connection open, stores incoming and
 * outgoing chat messages in the local database, and announces changes to the rest of the app
 * through broadcasts. Login takes two hops. doLogin connects to a gate server, whose queryEntry
 * reply gives the host and port of a connector, and BaiYueApp.talkScoketState rises above zero
 * only after the connector answers the enter request. Broadcast receivers, a connectivity listener
 * and a retry timer all lead back to doLogin through run or reConnect. reClient forces a fresh
 * login by zeroing that state and broadcasting to the service. The static send methods share the
 * single static connector, store each message with state "1" on a code 200 reply or "0" otherwise,
 * and refresh the conversation summary row.
 */
package com.rennoren.activity.pomelo_game.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.IBinder;
import android.widget.Toast;

import com.rennoren.activity.pomelo_game.BaiYueApp;
import com.rennoren.activity.pomelo_game.Exception.PomeloException;
import com.rennoren.activity.pomelo_game.bean.TalkBean;
import com.rennoren.activity.pomelo_game.bean.TalkInfoBean;
import com.rennoren.activity.pomelo_game.db.DBTools;
import com.rennoren.activity.pomelo_game.protocol.PomeloMessage;
import com.rennoren.activity.pomelo_game.util.AudioHelper;
import com.rennoren.activity.pomelo_game.util.MessageTextHanlder;
import com.rennoren.activity.pomelo_game.util.PicHelper;
import com.rennoren.activity.pomelo_game.util.StringUtil;
import com.rennoren.activity.pomelo_game.utils.NetTypeUtil;
import com.rennoren.activity.pomelo_game.websocket.OnCloseHandler;
import com.rennoren.activity.pomelo_game.websocket.OnDataHandler;
import com.rennoren.activity.pomelo_game.websocket.OnErrorHandler;
import com.rennoren.activity.pomelo_game.websocket.OnHandshakeSuccessHandler;
import com.rennoren.activity.pomelo_game.websocket.OnNetExceptionHandler;
import com.rennoren.activity.pomelo_game.websocket.OnTalkHandler;
import com.rennoren.activity.pomelo_game.websocket.PomeloClient;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements Runnable so a fresh Thread can run the login check; each MsgReceiver or NetReceiver
 * event interrupts the previous thread and starts a new one on this same instance.
 */
public class TalkService extends Service implements Runnable {

	/**
	 * Set true by onStartCommand and false by onDestroy; reConnect refuses to schedule retries
	 * while it is false, so a stopped service does not start reconnecting by itself.
	 */
	public static boolean TalkServiceIsRun = false;
	private static String LOG_TAG = "TalkService";

	/**
	 * Static so the static send methods can reach the live connection; replaced on each code 200
	 * gate reply, with the previous one closed first, and nulled in onDestroy.
	 */
	private static PomeloClient connector;
	/**
	 * Connector address taken from the gate's queryEntry reply; both stay null until the first
	 * code 200 reply.
	 */
	private String host = null;
	private String port = null;
	/**
	 * Worker thread running run(); stopRequest interrupts it before a replacement is started.
	 */
	private Thread t;
	private MsgReceiver msgReceiver;
	private NetReceiver netReceiver;
	private StopServiceReceiver stopReceiver;
	/**
	 * Reply code that, on top of the normal failure handling, makes the send methods call reClient
	 * to force a new login.
	 */
	private static final int CLIENTERRO = 610;
	/**
	 * Retry schedule built by reConnect; cancelled when the enter request is answered, after six
	 * attempts, or in onDestroy.
	 */
	private Timer timer;
	private MyTimerTask mTimerTask;

	/**
	 * Counts attempts of the current retry schedule; reConnect only starts a new schedule while it
	 * is 0, so an active schedule is not doubled.
	 */
	private int times = 0;

	@Override
	public void onCreate() {
		super.onCreate();

	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		// Set on every start, including repeated startService calls, so reConnect may schedule
		// retries from now on.
		TalkServiceIsRun = true;
		// 每个服务实例只注册一次，否则每次 startService 都会多连一次
		if (msgReceiver == null) {
		// MsgReceiver listens on the service.RECEIVER action, which reClient broadcasts; this
		// differs from the plain RECEIVER action that sendBC uses to refresh chat screens.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter
				.addAction("com.rennoren.activity.pomelo_socketdemo.service.RECEIVER");
		msgReceiver = new MsgReceiver();
		registerReceiver(msgReceiver, intentFilter);

		IntentFilter intentFilters = new IntentFilter();
		// A connectivity change starts a login check through NetReceiver whenever the device
		// reports a connected network.
		intentFilters.addAction("android.net.conn.CONNECTIVITY_CHANGE");
		netReceiver = new NetReceiver();
		registerReceiver(netReceiver, intentFilters);

		IntentFilter intentFilterss = new IntentFilter();
		// STOPTALKSERVICE lets other components close the connection and stop the service without
		// holding a reference to it.
		intentFilterss
				.addAction("com.rennoren.activity.pomelo_socketdemo.STOPTALKSERVICE");
		stopReceiver = new StopServiceReceiver();
		registerReceiver(stopReceiver, intentFilterss);
		}

		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Returns null, so the service can only be started, not bound.
		return null;
	}

	@Override
	public void run() {
		// Logs in only while talkScoketState is below 1; when a connection already counts as
		// entered, it just interrupts the current worker thread, so a repeated trigger does not
		// open a second connector.
		if (BaiYueApp.talkScoketState < 1) {
			doLogin();
		} else {
			stopRequest();
		}
	}

	/**
	 * Writes the conversation summary row, matching on the other party's id and on owner_id equal
	 * to the signed-in user's id.
	 */
	public static void updateTalkInfo(DBTools tool, TalkInfoBean talkInfoBean) {
		tool.updateTalkInfoDB("talkuserid=? AND owner_id=?", talkInfoBean
				.getTalkuserid(), BaiYueApp.userInfo.getUser_id(), talkInfoBean);
	}

	/**
	 * Removes the summary row for one conversation of the signed-in user; called together with
	 * delectTalk when a type 7 body arrives.
	 */
	private static void delectTalkInfo(DBTools tool, String talkuserid) {
		tool.delectTalkInfo("talkuserid=? AND owner_id=?", talkuserid,
				BaiYueApp.userInfo.getUser_id());
	}

	private static void delectTalk(DBTools tool, String talkuserid) {
		tool.delectTalk("talkuserid=? AND owner_id=?", talkuserid,
				BaiYueApp.userInfo.getUser_id());
	}

	/**
	 * Broadcasts the plain RECEIVER action with no extras so open chat screens reload; unlike
	 * reClient's action it does not touch the connection.
	 */
	private static void sendBC() {
		Intent intent = new Intent(
				"com.rennoren.activity.pomelo_socketdemo.RECEIVER");
		BaiYueApp.getContext().sendBroadcast(intent);
	}

	/**
	 * Installed on the connector after its handshake; every pushed chat body is passed to OnTalk.
	 */
	OnTalkHandler onTalkHandler = new OnTalkHandler() {

		@Override
		public void onTalk(PomeloMessage.Message message) throws JSONException {
			JSONObject json = message.getBodyJson();
			OnTalk(json);
		}
	};

	/**
	 * Dispatches one message body by its type string, but only when the body has a msg key; a body
	 * without msg still ends in callTalkInfoAct. JSONObject.get throws JSONException on a missing
	 * key, so an ordinary message must carry msg, user_id, user_name, type, create_time, duration,
	 * game_id, game_name, share_url and img_url, or nothing is stored and the exception goes to
	 * the caller. A JSON null value is stored as the string "null".
	 */
	private void OnTalk(JSONObject json) throws JSONException {
		TalkBean talk = new TalkBean();
		if (json.has("msg")) {
			// 组队邀请
			if (StringUtil.equalStr(String.valueOf(json.get("type")), "13")) {
				Intent intent = new Intent(
						"com.rennoren.activity.pomelo_socketdemo.LINKRECEIVER");
				Bundle bundle = new Bundle();
				bundle.putString("type", "13");
				bundle.putString("name", json.getString("user_name"));
				bundle.putString("user_id", json.getString("user_id"));
				intent.putExtras(bundle);
				BaiYueApp.getContext().sendBroadcast(intent);
			}
			// 组队退出
			else if (StringUtil.equalStr(String.valueOf(json.get("type")), "14")) {
				Intent intent = new Intent(
						"com.rennoren.activity.pomelo_socketdemo.LINKRECEIVER");
				Bundle bundle = new Bundle();
				bundle.putString("type", "14");
				bundle.putString("user_id", json.getString("user_id"));
				intent.putExtras(bundle);
				BaiYueApp.getContext().sendBroadcast(intent);
			}
			// 撤回
			else if (StringUtil.equalStr(String.valueOf(json.get("type")), "6")) {
				// The recalled row is rewritten in place and is found by the sender's id and the
				// create_time in the recall body, so that time must equal the one stored for the
				// original message.
				returnMsgData(String.valueOf(json.get("user_name")), String
						.valueOf(json.get("user_id")), String.valueOf(json
						.get("create_time")), "1");
			}
			// delete chat
			else if (StringUtil.equalStr(String.valueOf(json.get("type")), "7")) {
				// Drops both the summary row and the message rows of that sender for the current
				// user; the open chat screen gets a type 7 broadcast only when it shows that
				// sender.
				DBTools dbtool = new DBTools(BaiYueApp.getContext());
				delectTalkInfo(dbtool, String.valueOf(json.get("user_id")));
				delectTalk(dbtool, String.valueOf(json.get("user_id")));
				if (StringUtil.equalStr(BaiYueApp.nowTalk_id, String
						.valueOf(json.get("user_id")))) {
					Intent intent = new Intent(
							"com.rennoren.activity.pomelo_socketdemo.RECEIVER");
					Bundle bundle = new Bundle();
					bundle.putString("type", "7");
					intent.putExtras(bundle);
					BaiYueApp.getContext().sendBroadcast(intent);
				}
			}
			// 正常消息
			else {
				// The sender's id fills both talkUserId and userId, so the row is filed under the
				// conversation with the sender.
				talk.setContext(String.valueOf(json.get("msg")));
				talk.setTalkUserId(String.valueOf(json.get("user_id")));
				talk.setUserId(String.valueOf(json.get("user_id")));
				talk.setName(String.valueOf(json.get("user_name")));
				talk.setType(String.valueOf(json.get("type")));
				talk.setTime(String.valueOf(json.get("create_time")));
				talk.setDuration(String.valueOf(json.get("duration")));
				talk.setGame_id(String.valueOf(json.get("game_id")));
				talk.setGame_name(String.valueOf(json.get("game_name")));
				talk.setShare_url(String.valueOf(json.get("share_url")));
				talk.setImg_url(String.valueOf(json.get("img_url")));
				String type = talk.getType();

				DBTools dbtool = new DBTools(BaiYueApp.getContext());
				// Stored first, for every subtype below, before any media helper is called or any
				// screen is told.
				dbtool.addTalkToDB(talk);
				// 语音
				if (StringUtil.equalStr(type, "9")) {
					// Bodies whose user_id equals the signed-in user skip the download; for others
					// the helper builds the audio URL from the sender id and the msg field.
					if (!StringUtil.equalStr(String.valueOf(json
							.get("user_id")), BaiYueApp.userInfo.getUser_id())) {
						AudioHelper helper = new AudioHelper();
						helper
								.loadBitmapFromNet(talk, helper
										.getAudioUrlByUserId(talk
												.getTalkUserId(), talk
												.getContext()));
					}
					String time = talk.getTime();
					// The summary row shows a fixed voice label instead of the raw msg; pictures
					// follow the same pattern below.
					TalkInfoBean talkInfoBean = setTalkInfo(talk, time, "[语音]");
					updateTalkInfo(dbtool, talkInfoBean);
					// If that chat is open, a plain refresh broadcast is sent; otherwise a
					// notification is raised through MessageTextHanlder.talkNotify.
					if (StringUtil.equalStr(BaiYueApp.nowTalk_id, talk
							.getTalkUserId())) {
						Intent intent = new Intent(
								"com.rennoren.activity.pomelo_socketdemo.RECEIVER");
						BaiYueApp.getContext().sendBroadcast(intent);
					} else {
						MessageTextHanlder.talkNotify(talkInfoBean, BaiYueApp
								.getContext());
					}
				}
				// 图片
				else if (StringUtil.equalStr(type, "8")) {
					if (!StringUtil.equalStr(String.valueOf(json
							.get("user_id")), BaiYueApp.userInfo.getUser_id())) {
						PicHelper helper = new PicHelper();
						helper
								.loadBitmapFromNet(talk, helper
										.getPicUrlByUserId(talk
												.getTalkUserId(), talk
												.getContext()));
					}
					String time = talk.getTime();
					TalkInfoBean talkInfoBean = setTalkInfo(talk, time, "[图片]");
					updateTalkInfo(dbtool, talkInfoBean);
					if (StringUtil.equalStr(BaiYueApp.nowTalk_id, talk
							.getTalkUserId())) {
						Intent intent = new Intent(
								"com.rennoren.activity.pomelo_socketdemo.RECEIVER");
						BaiYueApp.getContext().sendBroadcast(intent);
					} else {
						MessageTextHanlder.talkNotify(talkInfoBean, BaiYueApp
								.getContext());
					}
				}
				// 分享图片
				else if (StringUtil.equalStr(type, "11")) {
					if (!StringUtil.equalStr(String.valueOf(json
							.get("user_id")), BaiYueApp.userInfo.getUser_id())) {
						PicHelper helper = new PicHelper();
						// Shared images load straight from img_url, not from a URL built from the
						// sender id.
						helper.loadBitmapFromNet(talk, talk.getImg_url());
					}
					String time = talk.getTime();
					// Summary text is the game name in brackets followed by msg; for example,
					// game_name "Go" and msg "hi" give "[Go]hi".
					TalkInfoBean talkInfoBean = setTalkInfo(talk, time, "["
							+ talk.getGame_name() + "]" + talk.getContext());
					updateTalkInfo(dbtool, talkInfoBean);
					if (StringUtil.equalStr(BaiYueApp.nowTalk_id, talk
							.getTalkUserId())) {
						Intent intent = new Intent(
								"com.rennoren.activity.pomelo_socketdemo.RECEIVER");
						BaiYueApp.getContext().sendBroadcast(intent);
					} else {
						MessageTextHanlder.talkNotify(talkInfoBean, BaiYueApp
								.getContext());
					}
				} else {
					// Any other type, including plain text, uses msg itself as the summary text.
					String time = talk.getTime();
					TalkInfoBean talkInfoBean = setTalkInfo(talk, time, talk
							.getContext());
					updateTalkInfo(dbtool, talkInfoBean);
					if (StringUtil.equalStr(BaiYueApp.nowTalk_id, talk
							.getTalkUserId())) {
						Intent intent = new Intent(
								"com.rennoren.activity.pomelo_socketdemo.RECEIVER");
						BaiYueApp.getContext().sendBroadcast(intent);
					} else {
						MessageTextHanlder.talkNotify(talkInfoBean, BaiYueApp
								.getContext());
					}
				}
			}
		}
		// Runs for every body, so the conversation list also refreshes for invites, leaves,
		// deletions and bodies without msg.
		callTalkInfoAct();
	}

	/**
	 * Broadcasts TALKINFORECEIVER so the conversation list reloads.
	 */
	private static void callTalkInfoAct() {
		Intent intent = new Intent(
				"com.rennoren.activity.pomelo_socketdemo.TALKINFORECEIVER");
		BaiYueApp.getContext().sendBroadcast(intent);
	}

	/**
	 * Starts a retry schedule only when the network is up, the service is running, no entered
	 * connection exists and no schedule is active (times == 0). The first attempt runs after 1000
	 * ms and later ones every 5000 ms; MyTimerTask stops the schedule after its sixth run.
	 */
	private void reConnect() {
		NetTypeUtil nettype = new NetTypeUtil();
		boolean netState = nettype.isNetworkConnected(this);
		if (netState && TalkServiceIsRun) {
			if (BaiYueApp.talkScoketState < 1 && times == 0) {
				// The old task and timer are cancelled before new ones replace them, so the
				// replaced schedule stops firing.
				if (mTimerTask != null) {
					mTimerTask.cancel();
				}
				if (timer != null) {
					timer.cancel();
				}
				try {
					mTimerTask = new MyTimerTask();
					timer = new Timer();
					timer.schedule(mTimerTask, 1000, 1000 * 5);
				} catch (Exception e) {
				}

			}
		}
	}

	/**
	 * Each run counts an attempt and logs in only while talkScoketState is still below 1. For
	 * example, runs at 1 s, 6 s, 11 s, 16 s, 21 s and 26 s move times from 1 to 6. At 6 the test
	 * times > 5 holds, so the timer is cancelled and times returns to 0, which lets a later
	 * reConnect start a new schedule.
	 */
	class MyTimerTask extends TimerTask {

		@Override
		public void run() {
			times++;
			if (BaiYueApp.talkScoketState < 1) {
				doLogin();
			}
			if (times > 5) {
				if (timer != null) {
					timer.cancel();
					times = 0;
				}
			}
		}

	}

	// asks the gate server for the connector address, then connects to it
	OnHandshakeSuccessHandler onGateHandshakeSuccessHandler = new OnHandshakeSuccessHandler() {

		@Override
		public void onSuccess(PomeloClient client, JSONObject paramsJson) {
			// The gate reply is used only for the connector address. On code 200 the gate client
			// is closed, any previous connector is closed, and a new connector is built from host
			// and port and connected. Any other code or a JSON or request failure closes the gate
			// client and falls back to reConnect.
			try {
				JSONObject json = new JSONObject();
				json.put("user_id", BaiYueApp.userInfo.getUser_id());
				client.request("gate.gateHandler.queryEntry", json
						.toString(), new OnDataHandler() {

					@Override
					public void onData(PomeloMessage.Message message) {
						JSONObject json = message.getBodyJson();
						try {
							if (json.getInt("code") == 200) {
								host = json.getString("host");
								port = json.getString("port");
								client.close();
								if (connector != null) {
									connector.close();
								}
								connector = new PomeloClient(new URI("ws://"
										+ host + ":" + port));
								connector
										.setOnHandshakeSuccessHandler(onConnectorHandshakeSuccessHandler);
								connector.setOnErrorHandler(onErrorHandler);
								connector.setOnCloseHandler(onCloseHandler);
								connector.connect();
							} else {
								client.close();
								reConnect();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							client.close();
							reConnect();
						} catch (URISyntaxException e) {
							e.printStackTrace();
							reConnect();
						}
					}
				});

			} catch (JSONException e) {
				e.printStackTrace();
				client.close();
				reConnect();
			} catch (PomeloException e) {
				e.printStackTrace();
				client.close();
				reConnect();
			}
		}
	};

	OnHandshakeSuccessHandler onConnectorHandshakeSuccessHandler = new OnHandshakeSuccessHandler() {

		@Override
		public void onSuccess(PomeloClient client, JSONObject paramsJson) {
			// Sends the enter request with user_id, user_name and ctype "1". The push handler and
			// the state-adjusting close handler are installed on the connector before enter is
			// requested.
			try {
				JSONObject json = new JSONObject();
				json.put("user_id", BaiYueApp.userInfo.getUser_id());
				json.put("user_name", BaiYueApp.userInfo.getUser_name());
				json.put("ctype", "1");
				connector.setOnTalk(onTalkHandler);
				String.valueOf(paramsJson.get("code"));
				connector.setOnCloseHandler(new OnCloseHandler() {

					@Override
					public void onClose(int code, String reason, boolean wasClean) {
						// A close lowers talkScoketState by one but not below 0; for example, 1
						// becomes 0 and 0 stays 0. reConnect may then schedule retries, because
						// the value is below 1.
						if (BaiYueApp.talkScoketState < 1) {
							BaiYueApp.talkScoketState = 0;
						} else {
							BaiYueApp.talkScoketState = BaiYueApp.talkScoketState - 1;
						}
						reConnect();
					}
				});
				connector.request("connector.entryHandler.enter", json
						.toString(), new OnDataHandler() {

					@Override
					public void onData(PomeloMessage.Message message) {

						// Any reply to enter counts as a login, whatever its code: 0 becomes 1 and
						// 1 becomes 2. Then the retry schedule is cancelled and its count reset,
						// the worker thread is interrupted, and the reply body goes to
						// setOnDateMes.
						if (BaiYueApp.talkScoketState < 1) {
							BaiYueApp.talkScoketState = 1;
						} else {
							BaiYueApp.talkScoketState = BaiYueApp.talkScoketState + 1;
						}
						if (timer != null) {
							timer.cancel();
							times = 0;
						}
						stopRequest();
						try {
							setOnDateMes(message);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
			} catch (JSONException e) {
			} catch (PomeloException e) {
			}
		}
	};

	/**
	 * Shared by the gate and connector clients; a socket error leads to reConnect, which checks
	 * network, service and state itself.
	 */
	OnErrorHandler onErrorHandler = new OnErrorHandler() {

		@Override
		public void onError(Exception error) {
			reConnect();
		}
	};

	/**
	 * Close handler of the connector only until its handshake succeeds; the gate client gets none.
	 */
	OnCloseHandler onCloseHandler = new OnCloseHandler() {

		@Override
		public void onClose(int code, String reason, boolean wasClean) {
			reConnect();
		}
	};

	/**
	 * Opens a new gate client on each call; the gate handshake handler carries the login on. A
	 * malformed URI is caught and nothing else happens.
	 */
	public void doLogin() {
		try {
			PomeloClient gateConnector = new PomeloClient(new URI(
					"ws://chat-gate.example:6015"));
			gateConnector
					.setOnHandshakeSuccessHandler(onGateHandshakeSuccessHandler);
			gateConnector.setOnErrorHandler(onErrorHandler);
			gateConnector.connect();
		} catch (URISyntaxException e) {
		}
	}

	/**
	 * Replays messages carried in the enter reply. For a body {"users":{"msg":[a,b]}}, OnTalk runs
	 * on a and then on b, and the conversation list is refreshed once more. A body without users
	 * or without users.msg is ignored.
	 */
	private void setOnDateMes(PomeloMessage.Message message) throws JSONException {
		if (message.getBodyJson().has("users")) {
			JSONObject json = message.getBodyJson().getJSONObject("users");
			if (json.has("msg")) {
				JSONArray jsonArray = json.getJSONArray("msg");
				int size = jsonArray.length();
				for (int i = 0; i < size; i++) {
					OnTalk(jsonArray.getJSONObject(i));
				}
				callTalkInfoAct();
			}
		}
	}

	/**
	 * Interrupts the worker thread if one exists. t is not cleared, so later calls may interrupt a
	 * thread that has already ended, which has no effect.
	 */
	public void stopRequest() {
		if (t != null) {
			t.interrupt();
		}
	}

	/**
	 * On a connectivity change with a connected network, replaces the worker thread so that run()
	 * decides whether to log in.
	 */
	public class NetReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			NetTypeUtil nettype = new NetTypeUtil();
			boolean netState = nettype.isNetworkConnected(context);
			if (netState) {
				stopRequest();
				t = new Thread(TalkService.this);
				t.start();
			}
		}

	}

	/**
	 * Closes the connector, unregisters all three receivers and stops the service. onDestroy then
	 * tries to unregister them again, and the resulting "Receiver not registered" exception is
	 * swallowed there.
	 */
	public class StopServiceReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (connector != null) {
				connector.close();
			}
			try {
				unregisterReceiver(msgReceiver);
				unregisterReceiver(netReceiver);
				unregisterReceiver(stopReceiver);
			} catch (IllegalArgumentException e) {
				if (e.getMessage().contains("Receiver not registered")) {
					// Ignore this exception. This is exactly what is desired
				} else {
					// unexpected, re-throw
					throw e;
				}
			}
			stopSelf();
		}

	}

	/**
	 * Triggered by reClient's broadcast; starts a new worker thread so the login check in run()
	 * happens off the main thread that receivers run on.
	 */
	public class MsgReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			stopRequest();
			t = new Thread(TalkService.this);
			t.start();
		}

	}

	@Override
	public void onDestroy() {
		// Cleared first, so that any reConnect call after this point, including one from a close
		// handler, schedules nothing.
		TalkServiceIsRun = false;
		if (connector != null) {
			connector.close();
			connector = null;
		}
		if (mTimerTask != null) {
			mTimerTask.cancel();
			mTimerTask = null;
		}
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		try {
			unregisterReceiver(msgReceiver);
			unregisterReceiver(netReceiver);
			unregisterReceiver(stopReceiver);
		} catch (IllegalArgumentException e) {
			if (e.getMessage().contains("Receiver not registered")) {
				// Ignore this exception. This is exactly what is desired
			} else {
				// unexpected, re-throw
				throw e;
			}
		}
		super.onDestroy();
	}

	/**
	 * Runs when a text send fails at the network level. The msg argument is parsed as JSON with
	 * the same keys the request carried, the message is stored with state "0", and reClient forces
	 * a new login. A msg that is not such JSON is only logged.
	 */
	private static OnNetExceptionHandler onNetExceptionHandler = new OnNetExceptionHandler() {

		@Override
		public void onNetException(String msg) {
			try {
				JSONObject json = new JSONObject(msg);
				sendMsgBack(json.getString("msg"), json
						.getString("target_name"), json
						.getString("target_user"),
						json.getString("create_time"), "0");
				reClient();

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Stores a resent message under the server time with state "1". It changes the caller's
	 * TalkBean, so after a successful resend that object holds the new time and state.
	 */
	private static void sendAMsgBack(TalkBean talkBean, String time) {
		DBTools tools = new DBTools(BaiYueApp.getContext());
		talkBean.setTime(time);
		talkBean.setState("1");
		tools.addTalkToDB(talkBean);
		TalkInfoBean talkInfoBean = setTalkSendInfo(talkBean, time, talkBean
				.getContext());
		updateTalkInfo(tools, talkInfoBean);
		sendBC();
	}

	/**
	 * Records an outgoing text message (type "0") as written by the signed-in user, with state "1"
	 * for delivered or "0" for failed, then updates the summary row and refreshes open chat
	 * screens.
	 */
	private static void sendMsgBack(String content, String target_name,
			String target_user, String time, String state) {
		final TalkBean talk = new TalkBean();
		talk.setTime(time);
		talk.setTalkUserId(target_user);
		talk.setType("0");
		talk.setContext(content);
		talk.setName(target_name);
		talk.setState(state);
		talk.setUserId(BaiYueApp.userInfo.getUser_id());
		DBTools tools = new DBTools(BaiYueApp.getContext());
		tools.addTalkToDB(talk);
		TalkInfoBean talkInfoBean = setTalkSendInfo(talk, time, talk
				.getContext());
		updateTalkInfo(tools, talkInfoBean);
		sendBC();
	}

	/**
	 * Same as sendMsgBack for voice (type "9"), also storing duration and loadok "1"; the summary
	 * shows a fixed voice label.
	 */
	private static void sendAudioBack(final String content,
			final String target_name, final String target_user,
			final String time, final String state, final String duration) {
		final TalkBean talk = new TalkBean();
		talk.setTime(time);
		talk.setTalkUserId(target_user);
		talk.setType("9");
		talk.setContext(content);
		talk.setName(target_name);
		talk.setDuration(duration);
		talk.setState(state);
		talk.setLoadok("1");
		talk.setUserId(BaiYueApp.userInfo.getUser_id());
		DBTools tools = new DBTools(BaiYueApp.getContext());
		tools.addTalkToDB(talk);
		TalkInfoBean talkInfoBean = setTalkSendInfo(talk, time, "[语音]");
		updateTalkInfo(tools, talkInfoBean);
		sendBC();
	}

	private static OnNetExceptionHandler onAudioNetExceptionHandler = new OnNetExceptionHandler() {

		@Override
		public void onNetException(String msg) {
			try {
				JSONObject json = new JSONObject(msg);
				sendAudioBack(json.getString("msg"), json
						.getString("target_name"), json
						.getString("target_user"),
						json.getString("create_time"), "0", json
								.getString("duration"));
				reClient();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Sends a voice message whose create_time is the caller's times value. On code 200 the message
	 * is stored under the server time, and then any row for this target at the original times is
	 * deleted. Any other code stores it with state "0". With no connected connector it is stored
	 * as failed and reClient runs.
	 */
	public static void sendAudio(final String content, final String target_name,
			final String target_user, final String duration, final String times) {

		JSONObject json = new JSONObject();
		try {
			json.put("msg", content);
			json.put("target_name", target_name);
			json.put("target_user", target_user);
			json.put("user_name", BaiYueApp.userInfo.getUser_name());
			json.put("create_time", times);
			json.put("type", "9");
			json.put("duration", duration);
			json.put("game_name", "");
			json.put("game_id", "");
			json.put("share_url", "");
			json.put("img_url", "");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			if (connector != null && connector.isConnected()){
			// The handler is set on the shared connector before each request, so a network failure
			// of this request reaches the voice-specific fallback.
			connector.setOnNetExceptionHandler(onAudioNetExceptionHandler);
			connector.request("ochat.ochatHandler.send", json.toString(),
					new OnDataHandler() {

						@Override
						public void onData(PomeloMessage.Message message) {
							try {
								// getInt throws JSONException when the reply has no code; that is
								// only logged and nothing is stored.
								int code = message.getBodyJson().getInt("code");
								if (code != 200) {
									sendAudioBack(content, target_name,
											target_user, times, "0", duration);
									if(code == CLIENTERRO){
										reClient();
									}
								} else {
									String newtime = String.valueOf(message
											.getBodyJson().getLong("time"));
									sendAudioBack(content, target_name,
											target_user, newtime, "1", duration);
									DBTools tool = new DBTools(BaiYueApp
											.getContext());
									tool
											.delectTalk(
													"talkuserid=? AND createtime=? AND owner_id=?",
													target_user, times, BaiYueApp.userInfo
															.getUser_id());
									sendBC();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
		} else {
			sendAudioBack(content, target_name,
					target_user, times, "0", duration);
			reClient();
		}
		} catch (PomeloException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * Forces a new login: talkScoketState drops to 0 so run() will not skip, and the
	 * service.RECEIVER broadcast reaches MsgReceiver, which starts the worker thread. The current
	 * connector itself is left as it is.
	 */
	private static void reClient() {
		BaiYueApp.talkScoketState = 0;
		Intent intent = new Intent(
				"com.rennoren.activity.pomelo_socketdemo.service.RECEIVER");
		BaiYueApp.getContext().sendBroadcast(intent);
	}

	/**
	 * Picture counterpart of onNetExceptionHandler: stores the failed picture with state "0" and
	 * forces a new login.
	 */
	private static OnNetExceptionHandler onPicNetExceptionHandler = new OnNetExceptionHandler() {

		@Override
		public void onNetException(String msg) {
			try {
				JSONObject json = new JSONObject(msg);
				sendPicBack(json.getString("msg"), json
						.getString("target_name"), json
						.getString("target_user"),
						json.getString("create_time"), "0");
				reClient();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Records an outgoing picture (type "8") with an empty duration and loadok "1"; the summary
	 * shows a fixed picture label.
	 */
	private static void sendPicBack(String content, String target_name,
			String target_user, String time, String state) {
		final TalkBean talk = new TalkBean();
		talk.setTime(time);
		talk.setTalkUserId(target_user);
		talk.setType("8");
		talk.setContext(content);
		talk.setName(target_name);
		talk.setDuration("");
		talk.setLoadok("1");
		talk.setState(state);
		talk.setUserId(BaiYueApp.userInfo.getUser_id());
		DBTools tools = new DBTools(BaiYueApp.getContext());
		tools.addTalkToDB(talk);
		TalkInfoBean talkInfoBean = setTalkSendInfo(talk, time, "[图片]");
		updateTalkInfo(tools, talkInfoBean);
		sendBC();
	}

	/**
	 * Follows the same flow as sendAudio for a picture, including storing the row under the server
	 * time and deleting the one at the caller's times on success.
	 */
	public static void sendPic(String content, String target_name,
			String target_user, String times) {

		JSONObject json = new JSONObject();
		try {
			json.put("msg", content);
			json.put("target_name", target_name);
			json.put("target_user", target_user);
			json.put("create_time", times);
			json.put("user_name", BaiYueApp.userInfo.getUser_name());
			json.put("type", "8");
			json.put("duration", "");
			json.put("game_name", "");
			json.put("game_id", "");
			json.put("share_url", "");
			json.put("img_url", "");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			if (connector != null && connector.isConnected()){
			connector.setOnNetExceptionHandler(onPicNetExceptionHandler);
			connector.request("ochat.ochatHandler.send", json.toString(),
					new OnDataHandler() {

						@Override
						public void onData(PomeloMessage.Message message) {
							try {
								int code = message.getBodyJson().getInt("code");
								if (code != 200) {
									sendPicBack(content, target_name,
											target_user, times, "0");
									if(code == CLIENTERRO){
										reClient();
									}
								} else {
									String newtime = String.valueOf(message
											.getBodyJson().getLong("time"));
									sendPicBack(content, target_name,
											target_user, newtime, "1");
									DBTools tool = new DBTools(BaiYueApp
											.getContext());
									tool.delectTalk("talkuserid=? AND createtime=? AND owner_id=?", target_user, times, BaiYueApp.userInfo.getUser_id());
									sendBC();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
		} else {
			sendPicBack(content, target_name, target_user, times, "0");
			reClient();
		}
		} catch (PomeloException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * A gift that fails at the network level stores nothing; it only broadcasts GIFTRECEIVER with
	 * type "3" and forces a new login.
	 */
	private static OnNetExceptionHandler onGiftHandler = new OnNetExceptionHandler() {

		@Override
		public void onNetException(String msg) {
			Intent intent = new Intent(
					"com.rennoren.activity.pomelo_socketdemo.GIFTRECEIVER");
			Bundle bundle = new Bundle();
			bundle.putString("type", "3");
			intent.putExtras(bundle);
			BaiYueApp.getContext().sendBroadcast(intent);
			reClient();
		}
	};

	/**
	 * Stores a delivered gift as type "12", keeping gift_id in the share_url column and the
	 * generated text as content.
	 */
	private static void sendGiftBack(String gift_id, String target_name,
			String target_user, String time, String state, String msg) {
		final TalkBean talk = new TalkBean();
		talk.setTime(time);
		talk.setTalkUserId(target_user);
		talk.setType("12");
		talk.setContext(msg);
		talk.setShare_url(gift_id);
		talk.setName(target_name);
		talk.setDuration("");
		talk.setLoadok("1");
		talk.setState(state);
		talk.setUserId(BaiYueApp.userInfo.getUser_id());
		DBTools tools = new DBTools(BaiYueApp.getContext());
		tools.addTalkToDB(talk);
		TalkInfoBean talkInfoBean = setTalkSendInfo(talk, time, msg);
		updateTalkInfo(tools, talkInfoBean);
		sendBC();
	}

	/**
	 * Builds the gift text from giftname and charm_value; for example, "A" and "10" give
	 * "送你一个A魅力+10". The text goes with a buyGift request. Only a code 200 reply stores a row.
	 * Every reply with a code is reported on GIFTRECEIVER, with the broadcast type chosen by the
	 * outcome and by whether gift_id is below 1201.
	 */
	public static void sendGift(final String gift_id,
			final String target_name, final String target_user,
			final String times, final String giftname, final String charm_value) {

		JSONObject json = new JSONObject();
		final String content = "送你一个" + giftname + "魅力+" + charm_value;
		try {
			json.put("msg", content);
			json.put("game_id", BaiYueApp.game_id);
			json.put("gift_id", gift_id);
			json.put("target_name", target_name);
			json.put("target_user", target_user);
			json.put("create_time", times);
			json.put("user_name", BaiYueApp.userInfo.getUser_name());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			if (connector != null && connector.isConnected()){
			connector.setOnNetExceptionHandler(onGiftHandler);
			connector.request("ochat.ochatHandler.buyGift", json.toString(),
					new OnDataHandler() {

						@Override
						public void onData(PomeloMessage.Message message) {
							try {
								int code = message.getBodyJson().getInt("code");
								if (code != 200) {
									// Failure broadcast type is "3" for gift ids below 1201 and
									// "4" otherwise; for example, "1200" gives "3" and "1201"
									// gives "4". Integer.valueOf parses the id here, so it must be
									// numeric.
									if (Integer.valueOf(gift_id) < 1201) {
										Intent intent = new Intent(
												"com.rennoren.activity.pomelo_socketdemo.GIFTRECEIVER");
										Bundle bundle = new Bundle();
										bundle.putString("type", "3");
										intent.putExtras(bundle);
										BaiYueApp.getContext().sendBroadcast(
												intent);
									} else {
										Intent intent = new Intent(
												"com.rennoren.activity.pomelo_socketdemo.GIFTRECEIVER");
										Bundle bundle = new Bundle();
										bundle.putString("type", "4");
										intent.putExtras(bundle);
										BaiYueApp.getContext().sendBroadcast(
												intent);
									}
									if(code == CLIENTERRO){
										reClient();
									}
								} else {
									String newtime = String.valueOf(message
											.getBodyJson().getLong("time"));
									sendGiftBack(gift_id, target_name,
											target_user, newtime, "1", content);
									// The success broadcast carries gifts and target_user, with
									// type "2" below 1201 and "5" from 1201 up.
									if (Integer.valueOf(gift_id) < 1201) {
										Intent intent = new Intent(
												"com.rennoren.activity.pomelo_socketdemo.GIFTRECEIVER");
										Bundle bundle = new Bundle();
										bundle.putString("type", "2");
										bundle.putString("gifts", gift_id);
										bundle.putString("target_user",
												target_user);
										intent.putExtras(bundle);
										BaiYueApp.getContext().sendBroadcast(
												intent);
									} else {
										Intent intent = new Intent(
												"com.rennoren.activity.pomelo_socketdemo.GIFTRECEIVER");
										Bundle bundle = new Bundle();
										bundle.putString("gifts", gift_id);
										bundle
												.putString("target_user",
														target_user);
										bundle.putString("type", "5");
										intent.putExtras(bundle);
										BaiYueApp.getContext().sendBroadcast(
												intent);
									}
								}
							} catch (JSONException e) {

								e.printStackTrace();
							}
						}
					});
		} else {
			// Without a connected connector, the UI gets the type "3" failure broadcast whatever
			// the gift id.
			Intent intent = new Intent(
					"com.rennoren.activity.pomelo_socketdemo.GIFTRECEIVER");
			Bundle bundle = new Bundle();
			bundle.putString("type", "3");
			intent.putExtras(bundle);
			BaiYueApp.getContext().sendBroadcast(intent);
			reClient();
		}
		} catch (PomeloException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Network-failure handler for invites, leaves and shares: nothing is stored and a new login is
	 * forced.
	 */
	private static OnNetExceptionHandler onNoMsgNetExceptionHandler = new OnNetExceptionHandler() {

		@Override
		public void onNetException(String msg) {
			reClient();
		}
	};

	/**
	 * Sends a type "13" message with empty text and a local timestamp. Nothing is stored locally,
	 * and only CLIENTERRO or a missing connection forces reClient.
	 */
	public static void linkJoinMsg(final String target_user) {

		JSONObject json = new JSONObject();
		final String time = String.valueOf(System.currentTimeMillis());
		try {
			json.put("msg", "");
			json.put("target_name", "");
			json.put("target_user", target_user);
			json.put("create_time", time);
			json.put("user_name", BaiYueApp.userInfo.getUser_name());
			json.put("type", "13");
			json.put("game_name", "");
			json.put("duration", "0");
			json.put("game_id", "");
			json.put("share_url", "");
			json.put("img_url", "");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			if (connector != null && connector.isConnected()){
			connector.setOnNetExceptionHandler(onNoMsgNetExceptionHandler);
			connector.request("ochat.ochatHandler.send", json.toString(),
					new OnDataHandler() {

						@Override
						public void onData(PomeloMessage.Message message) {
							try {
								int code = message.getBodyJson().getInt("code");
								if (code == CLIENTERRO) {
									reClient();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
		} else {
			reClient();
		}
		} catch (PomeloException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Same as linkJoinMsg, but with type "14".
	 */
	public static void linkOutMsg(final String target_user) {

		JSONObject json = new JSONObject();
		final String time = String.valueOf(System.currentTimeMillis());
		try {
			json.put("msg", "");
			json.put("target_name", "");
			json.put("target_user", target_user);
			json.put("create_time", time);
			json.put("user_name", BaiYueApp.userInfo.getUser_name());
			json.put("type", "14");
			json.put("game_name", "");
			json.put("duration", "0");
			json.put("game_id", "");
			json.put("share_url", "");
			json.put("img_url", "");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			if (connector != null && connector.isConnected()){
			connector.setOnNetExceptionHandler(onNoMsgNetExceptionHandler);
			connector.request("ochat.ochatHandler.send", json.toString(),
					new OnDataHandler() {

						@Override
						public void onData(PomeloMessage.Message message) {
							try {
								int code = message.getBodyJson().getInt("code");
								if (code == CLIENTERRO) {
									reClient();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
		} else {
			reClient();
		}
		} catch (PomeloException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends a type "11" share stamped with the current time. A code 200 stores it under the server
	 * time with state "1"; any other code, or no connection, stores it under the local time with
	 * state "0". A network-level failure goes to onNoMsgNetExceptionHandler, so no local row is
	 * written in that case.
	 */
	public static void sendUrlMsg(final String content,
			final String target_name, final String target_user,
			final String game_id, final String share_url,
			final String img_url, final String game_name) {

		JSONObject json = new JSONObject();
		final String time = String.valueOf(System.currentTimeMillis());
		try {
			json.put("msg", content);
			json.put("target_name", target_name);
			json.put("target_user", target_user);
			json.put("create_time", time);
			json.put("user_name", BaiYueApp.userInfo.getUser_name());
			json.put("type", "11");
			json.put("game_name", game_name);
			json.put("duration", "0");
			json.put("game_id", game_id);
			json.put("share_url", share_url);
			json.put("img_url", img_url);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			if (connector != null && connector.isConnected()){
			connector.setOnNetExceptionHandler(onNoMsgNetExceptionHandler);
			connector.request("ochat.ochatHandler.send", json.toString(),
					new OnDataHandler() {

						@Override
						public void onData(PomeloMessage.Message message) {
							try {
								int code = message.getBodyJson().getInt("code");
								if (code == 200) {
									String newtime = String.valueOf(message
											.getBodyJson().getLong("time"));
									sendUrlMsgBack(content, target_name,
											target_user, newtime, "1", game_id,
											share_url, img_url, game_name);
								} else {
									sendUrlMsgBack(content, target_name,
											target_user, time, "0", game_id,
											share_url, img_url, game_name);
									if (code == CLIENTERRO) {
										reClient();
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
		} else {
			sendUrlMsgBack(content, target_name, target_user, time, "0",
					game_id, share_url, img_url, game_name);
			reClient();
		}
		} catch (PomeloException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Stores an outgoing share with its game and URL fields; the summary text is the game name in
	 * brackets followed by the content.
	 */
	private static void sendUrlMsgBack(String content, String target_name,
			String target_user, String time, String state, String game_id,
			String share_url, String img_url, String game_name) {
		TalkBean talk = new TalkBean();
		talk.setTime(time);
		talk.setTalkUserId(target_user);
		talk.setType("11");
		talk.setContext(content);
		talk.setName(target_name);
		talk.setState(state);
		talk.setGame_id(game_id);
		talk.setGame_name(game_name);
		talk.setShare_url(share_url);
		talk.setImg_url(img_url);
		talk.setUserId(BaiYueApp.userInfo.getUser_id());
		DBTools tools = new DBTools(BaiYueApp.getContext());
		tools.addTalkToDB(talk);
		TalkInfoBean talkInfoBean = setTalkSendInfo(talk, time, "["
				+ talk.getGame_name() + "]" + talk.getContext());
		updateTalkInfo(tools, talkInfoBean);
		sendBC();
	}

	/**
	 * Sends plain text (type "0") stamped with the current time. The reply writes one row: on code
	 * 200 under the server's time with state "1", otherwise under the local time with state "0". A
	 * network failure is stored by onNetExceptionHandler instead.
	 */
	public static void sendMsg(final String content, final String target_name,
			final String target_user) {

		JSONObject json = new JSONObject();
		final String time = String.valueOf(System.currentTimeMillis());
		try {
			json.put("msg", content);
			json.put("target_name", target_name);
			json.put("target_user", target_user);
			json.put("create_time", time);
			json.put("user_name", BaiYueApp.userInfo.getUser_name());
			json.put("type", "0");
			json.put("duration", "0");
			json.put("game_name", "");
			json.put("game_id", "");
			json.put("share_url", "");
			json.put("img_url", "");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			if (connector != null && connector.isConnected()){
			connector.setOnNetExceptionHandler(onNetExceptionHandler);
			connector.request("ochat.ochatHandler.send", json.toString(),
					new OnDataHandler() {

						@Override
						public void onData(PomeloMessage.Message message) {
							try {
								int code = message.getBodyJson().getInt("code");
								if (code == 200) {
									String newtime = String.valueOf(message
											.getBodyJson().getLong("time"));
									sendMsgBack(content, target_name,
											target_user, newtime, "1");
								} else {
									sendMsgBack(content, target_name,
											target_user, time, "0");
									if(code == CLIENTERRO){
										reClient();
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
		} else {
			sendMsgBack(content, target_name, target_user, time, "0");
			reClient();
		}
		} catch (PomeloException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Resends a stored message with its own type and fields, reusing its original time as
	 * create_time. On code 200 it is stored again under the server time, and the row at the
	 * original time is deleted. Any other reply code leaves the existing row untouched and writes
	 * nothing.
	 */
	public static void sendMsgAgain(final String content, final String target_name,
			final String target_user, final TalkBean talkBean) {

		JSONObject json = new JSONObject();
		final String time = talkBean.getTime();
		try {
			json.put("msg", content);
			json.put("target_name", target_name);
			json.put("target_user", target_user);
			json.put("create_time", time);
			json.put("user_name", BaiYueApp.userInfo.getUser_name());
			json.put("type", talkBean.getType());
			json.put("duration", talkBean.getDuration());
			json.put("game_name", talkBean.getGame_name());
			json.put("game_id", talkBean.getGame_id());
			json.put("share_url", talkBean.getShare_url());
			json.put("img_url", talkBean.getImg_url());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			if (connector != null && connector.isConnected()){
			connector.setOnNetExceptionHandler(onNetExceptionHandler);
			connector.request("ochat.ochatHandler.send", json.toString(),
					new OnDataHandler() {

						@Override
						public void onData(PomeloMessage.Message message) {
							try {
								int code = message.getBodyJson().getInt("code");
								if (code == 200) {
									String newtime = String.valueOf(message
											.getBodyJson().getLong("time"));
									sendAMsgBack(talkBean, newtime);
									DBTools tool = new DBTools(BaiYueApp
											.getContext());
									tool
											.delectTalk(
													"talkuserid=? AND createtime=? AND owner_id=?",
													target_user, time, BaiYueApp.userInfo
															.getUser_id());
									sendBC();
								} else {
									if(code == CLIENTERRO){
										reClient();
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
		} else {
			reClient();
		}
		} catch (PomeloException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Recall failures at the network level only show a toast; unlike the send handlers, this one
	 * does not call reClient.
	 */
	private static OnNetExceptionHandler onNetExceptionHandlerReturn = new OnNetExceptionHandler() {

		@Override
		public void onNetException(String msg) {
			Toast.makeText(BaiYueApp.getContext(), "网络连接错误消息撤回失败",
					Toast.LENGTH_SHORT).show();
		}
	};

	/**
	 * Handles a recall from the other side. The matching message row becomes type "10" with
	 * content "<name> 撤回了一条消息" and state "1", the summary is updated, and the chat screen
	 * refreshes only when that conversation is open.
	 */
	private void returnMsgData(String target_name, String target_user,
			String time, String state) {
		TalkBean talk = new TalkBean();
		talk.setTime(time);
		talk.setTalkUserId(target_user);
		talk.setType("10");
		talk.setContext(target_name + " 撤回了一条消息");
		talk.setName(target_name);
		talk.setState(state);
		talk.setUserId(BaiYueApp.userInfo.getUser_id());
		DBTools tools = new DBTools(BaiYueApp.getContext());
		tools.updateTalkDB("talkuserid=? AND createtime=? AND owner_id=?", talk
				.getTalkUserId(), talk.getTime(), BaiYueApp.userInfo
				.getUser_id(), talk);
		TalkInfoBean talkInfoBean = setTalkSendInfo(talk, time, talk
				.getContext());
		updateTalkInfo(tools, talkInfoBean);
		if (StringUtil.equalStr(BaiYueApp.nowTalk_id, talk.getTalkUserId())) {
			sendBC();
		}

	}

	/**
	 * Handles the local user's own successful recall: the same rewrite, but the content carries no
	 * name, and the refresh broadcast is always sent.
	 */
	private static void returnMsgBack(String target_name, String target_user,
			String time, String state) {
		TalkBean talk = new TalkBean();
		talk.setTime(time);
		talk.setTalkUserId(target_user);
		talk.setType("10");
		talk.setContext("撤回了一条消息");
		talk.setName(target_name);
		talk.setState(state);
		talk.setUserId(BaiYueApp.userInfo.getUser_id());
		DBTools tools = new DBTools(BaiYueApp.getContext());
		tools.updateTalkDB("talkuserid=? AND createtime=? AND owner_id=?", talk
				.getTalkUserId(), talk.getTime(), BaiYueApp.userInfo
				.getUser_id(), talk);
		TalkInfoBean talkInfoBean = setTalkSendInfo(talk, time, talk
				.getContext());
		updateTalkInfo(tools, talkInfoBean);
		sendBC();
	}

	/**
	 * Asks the server to recall the message identified by target_user and time. Only a code 200
	 * reply rewrites the local row. A failure reply or a missing connection shows a toast, and
	 * CLIENTERRO or no connection also forces reClient.
	 */
	public static void returnMsg(final String content,
			final String target_name, final String target_user,
			final String time) {

		JSONObject json = new JSONObject();
		try {
			json.put("msg", content);
			json.put("target_name", target_name);
			json.put("target_user", target_user);
			json.put("create_time", time);
			json.put("user_name", BaiYueApp.userInfo.getUser_name());
			json.put("type", "6");
			json.put("duration", "0");
			json.put("game_name", "");
			json.put("game_id", "");
			json.put("share_url", "");
			json.put("img_url", "");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			if (connector != null && connector.isConnected()){
			connector.setOnNetExceptionHandler(onNetExceptionHandlerReturn);
			connector.request("ochat.ochatHandler.send", json.toString(),
					new OnDataHandler() {

						@Override
						public void onData(PomeloMessage.Message message) {
							try {
								int code = message.getBodyJson().getInt("code");
								if (code == 200) {
									returnMsgBack(target_name, target_user,
											time, "1");
								} else {
									Toast.makeText(BaiYueApp.getContext(),
											"网络连接错误消息撤回失败", Toast.LENGTH_SHORT)
											.show();
									if(code == CLIENTERRO){
										reClient();
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
		} else {
			Toast.makeText(BaiYueApp.getContext(),
					"网络连接错误消息撤回失败", Toast.LENGTH_SHORT)
					.show();
			reClient();
		}
		} catch (PomeloException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Builds a summary row for an incoming message. user_id is the sender's id from the TalkBean,
	 * relationship is "1" when DBTools.isMyFriend returns true and "0" otherwise, and type is
	 * always "1".
	 */
	public static TalkInfoBean setTalkInfo(TalkBean talk, String time,
			String context) {
		TalkInfoBean talkInfoBean = new TalkInfoBean();
		talkInfoBean.setLastcontent(context);
		talkInfoBean.setType(String.valueOf(1));
		talkInfoBean.setTalkuserid(talk.getTalkUserId());
		if (DBTools.isMyFriend(talk.getTalkUserId())) {
			talkInfoBean.setRelationship("1");
		} else {
			talkInfoBean.setRelationship("0");
		}
		talkInfoBean.setUser_id(talk.getUserId());
		talkInfoBean.setName(talk.getName());
		talkInfoBean.setCreatetime(time);

		return talkInfoBean;
	}

	/**
	 * Same as setTalkInfo, except user_id is always the signed-in user; used for outgoing messages
	 * and for both kinds of recall.
	 */
	public static TalkInfoBean setTalkSendInfo(TalkBean talk, String time,
			String context) {
		TalkInfoBean talkInfoBean = new TalkInfoBean();
		talkInfoBean.setLastcontent(context);
		talkInfoBean.setType(String.valueOf(1));
		talkInfoBean.setTalkuserid(talk.getTalkUserId());
		if (DBTools.isMyFriend(talk.getTalkUserId())) {
			talkInfoBean.setRelationship("1");
		} else {
			talkInfoBean.setRelationship("0");
		}
		talkInfoBean.setUser_id(BaiYueApp.userInfo.getUser_id());
		talkInfoBean.setName(talk.getName());
		talkInfoBean.setCreatetime(time);

		return talkInfoBean;
	}
}
