/*
 * Runs the family chat connection as a background Android service, stores incoming and outgoing
 * family messages through DBTools, and tells the UI about changes by broadcasts. A
 * NEEDCLECKRECEIVER broadcast or a network-up event starts run() on a new thread, which reloads
 * the user's clan and calls doLogin. doLogin contacts a gate server; its queryEntry reply gives
 * the host and port of the connector, which enters the clan and then hands the backlog and every
 * live push to getOnTalk. Connection health is kept in the shared counter
 * BaiYueApp.familyScoketState: a successful enter raises it, a connector close lowers it, and
 * reClient resets it to zero and sends the start broadcast again. The static send methods use the
 * static connector; when it is missing or a send is refused they usually save the message with
 * state "0" and refresh the conversation summary, while reConnect retries through a Timer.
 */
package com.rennoren.activity.pomelo_game.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.IBinder;
import android.widget.Toast;

import com.rennoren.activity.pomelo_game.BaiYueApp;
import com.rennoren.activity.pomelo_game.Exception.PomeloException;
import com.rennoren.activity.pomelo_game.bean.FamilyInfo;
import com.rennoren.activity.pomelo_game.bean.TalkBean;
import com.rennoren.activity.pomelo_game.bean.TalkInfoBean;
import com.rennoren.activity.pomelo_game.bean.UserInfo;
import com.rennoren.activity.pomelo_game.db.DBTools;
import com.rennoren.activity.pomelo_game.protocol.PomeloMessage;
import com.rennoren.activity.pomelo_game.util.AudioHelper;
import com.rennoren.activity.pomelo_game.util.NetUtil;
import com.rennoren.activity.pomelo_game.util.PicHelper;
import com.rennoren.activity.pomelo_game.util.MessageTextHanlder;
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
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements Runnable so that the receivers can start run() on a fresh Thread each time a
 * (re)login is needed, keeping the clan lookup and connection setup off the thread that delivers
 * broadcasts.
 */
public class FamilyTalkService extends Service implements Runnable {

	private MsgReceiver msgReceiver;
	private NetReceiver netReceiver;
	private StopServiceReceiver stopReceiver;
	/**
	 * Set to true by every onStartCommand and to false first thing in onDestroy; reConnect
	 * schedules nothing while it is false, so retries end once the service is being destroyed.
	 */
	public static boolean FamilyTalkServiceIsRun = false;
	/**
	 * Holds only the most recently started worker thread; stopRequest interrupts it before a
	 * receiver replaces it, and again once an enter succeeds.
	 */
	private Thread t;
	public static final String ONADD = "onAdd";
	public static final String ONLEAVE = "onLeave";
	/**
	 * The retry schedule owned by reConnect; it is cancelled on a successful enter, by MyTimerTask
	 * itself after its sixth run, and in onDestroy.
	 */
	private MyTimerTask mTimerTask;
	private Timer timer;
	/**
	 * Reply code that the send and manage callbacks treat as a broken client: on it they call
	 * reClient, while other non-200 codes only mark the message as failed.
	 */
	private static final int CLIENTERRO=610;
	/**
	 * Filled from the gate's queryEntry reply just before the connector is built from them; they
	 * are only kept, not read again elsewhere here.
	 */
	private String host = null;
	private String port = null;
	/**
	 * Static so that the static send methods can reach the live connection without a service
	 * instance; each gate reply closes the previous one and puts a new client here.
	 */
	public static PomeloClient connector;
	public static Map<String, UserInfo> onLineMenList;
	/**
	 * When true at the moment an enter succeeds, imJoinClan sends one type 14 message and the flag
	 * is cleared, so the notice goes out once per join.
	 */
	public static boolean isJoinClan=false;//判断是否加入后的第一次连接
	/**
	 * Counts MyTimerTask runs since the current schedule started; reConnect only schedules while
	 * it is 0, and it is reset to 0 whenever the timer is cancelled on success or after the sixth
	 * run.
	 */
	private int times=0;

	/**
	 * Each send method installs one of these handlers on the shared connector before its request,
	 * so the handler matching the last send is the one in place. This one parses its argument as
	 * JSON with the same keys sendPic writes and saves a failed copy with state "0" before calling
	 * reClient; a missing key raises JSONException, which is printed, and reClient is then
	 * skipped.
	 */
	private static OnNetExceptionHandler onPicNetExceptionHandler = new OnNetExceptionHandler() {
		@Override
		public void onNetException(String msg) {
			try {
				JSONObject talkJson = new JSONObject(msg);
				sendPicBack(talkJson.getString("msg"), talkJson.getString("create_time"), "0", talkJson.getString("title"), talkJson.getString("mem_type"));
				reClient();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Installed by imJoinClan, sendUrlMsg and ManageFamilyUser: nothing is saved locally, the
	 * handler only resets the connection state and asks for a new login.
	 */
	private static OnNetExceptionHandler onNoMsgNetExceptionHandler = new OnNetExceptionHandler() {
		@Override
		public void onNetException(String msg) {
			reClient();
		}
	};

	/**
	 * Same as the picture handler but also reads "duration", which sendAudio always puts, so the
	 * failed voice row keeps its length.
	 */
	private static OnNetExceptionHandler onAudioNetExceptionHandler = new OnNetExceptionHandler() {
		@Override
		public void onNetException(String msg) {
			try {
				JSONObject talkJson = new JSONObject(msg);
				sendAudioBack(talkJson.getString("msg"), talkJson.getString("create_time"), "0",talkJson.getString("duration"), talkJson.getString("title"), talkJson.getString("mem_type"));
				reClient();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Installed by sendMsg, sendMsgAgain and sendMsgA2; it stores the failed copy through
	 * sendMsgBack with duration "0" and the message's own "type", so even a resent picture or
	 * voice message is saved with its original type.
	 */
	private static OnNetExceptionHandler onNetExceptionHandler = new OnNetExceptionHandler() {
		@Override
		public void onNetException(String msg) {
			try {
				JSONObject talkJson = new JSONObject(msg);
				sendMsgBack(talkJson.getString("msg"), talkJson.getString("create_time"), "0", "0", talkJson.getString("type"),talkJson.getString("title"), talkJson.getString("mem_type"));
				reClient();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};
	
	/**
	 * Used for recalls, which have no local copy to mark as failed, so the user is only told by a
	 * short toast on the application context before the reconnect.
	 */
	private static OnNetExceptionHandler onNetExceptionHandlerReturn = new OnNetExceptionHandler() {
		@Override
		public void onNetException(String msg) {
			Toast.makeText(BaiYueApp.getContext(), "网络连接错误消息撤回失败", Toast.LENGTH_SHORT).show();
			reClient();
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// 每个服务实例只注册一次，否则每次 startService 都会多连一次
		if (msgReceiver == null) {
		msgReceiver = new MsgReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter
				.addAction("com.rennoren.activity.pomelo_socketdemo.NEEDCLECKRECEIVER");

		netReceiver = new NetReceiver();
		IntentFilter intentFilters = new IntentFilter();
		intentFilters.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(netReceiver, intentFilters);
		registerReceiver(msgReceiver, intentFilter);

		// The stop receiver lets other components end the service by broadcast, since onBind
		// returns null and there is no bound interface.
		stopReceiver = new StopServiceReceiver();
		IntentFilter intentFilterstop = new IntentFilter();
		intentFilterstop.addAction("com.rennoren.activity.pomelo_socketdemo.STOPFAMILYSERVICE");
		registerReceiver(stopReceiver, intentFilterstop);
		}
		// Set on every start, including repeated starts that skip the registration block above.
		FamilyTalkServiceIsRun = true;

		// This method opens no connection itself; the connection starts only when NetReceiver or
		// MsgReceiver fires.
		return super.onStartCommand(intent, flags, startId);
	}

	public class StopServiceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Closes the connection, unregisters all three receivers and stops the service;
			// onDestroy runs the same unregistering again, which is why the "not registered"
			// failure is tolerated in both places.
			if (null != connector) {
				connector.close();
			}

			try {
				unregisterReceiver(msgReceiver);
				unregisterReceiver(netReceiver);
				unregisterReceiver(stopReceiver);
			} catch (IllegalArgumentException e) {
				// Only an IllegalArgumentException whose message contains "Receiver not
				// registered" is ignored; any other IllegalArgumentException is thrown again.
				if (e.getMessage().contains("Receiver not registered")) {
				} else {
					throw e;
				}
			}

			stopSelf();
		}
	}

	public class NetReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Only a connected state triggers a login; losing the network does nothing here, since
			// the close and error handlers already call reConnect.
			NetTypeUtil nettype = new NetTypeUtil();
			boolean netState = nettype.isNetworkConnected(context);
			if (netState) {
				// The old thread is interrupted before t is reassigned, because after the
				// assignment stopRequest can no longer reach it.
				stopRequest();
				t = new Thread(FamilyTalkService.this);
				t.start();
			}

		}
	}

	public class MsgReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Reached through the NEEDCLECKRECEIVER broadcast that reClient sends, so every
			// reClient ends in a new worker thread running run().
			stopRequest();
			t = new Thread(FamilyTalkService.this);
			t.start();
		}
	}

	@Override
	public IBinder onBind(Intent intent) {

		// No binding is offered; other components reach the service through its static methods and
		// broadcasts.
		return null;
	}

	@Override
	public void run() {
		// A value of 0 means no connector has entered yet; for example after reClient sets it to
		// 0, this branch fetches the clan again and logs in, while 1 or more skips straight to
		// interrupting the worker.
		if (BaiYueApp.familyScoketState < 1) {// 如果服务链接状态小于1
			// NetUtil.selfClan is called on this worker thread, so its lookup does not block the
			// broadcast thread.
			FamilyInfo familyInfo = NetUtil.selfClan(BaiYueApp.userInfo
					.getUser_id());
			if (familyInfo != null) {// 能返回家族数据
				DBTools dbTools = new DBTools(BaiYueApp.getContext());
				UserInfo userInfo = BaiYueApp.userInfo;
				// The shared BaiYueApp.userInfo object is updated in place before being saved, so
				// the handshake and the send methods read the fresh clan id from it; with no
				// family data the service stops instead.
				userInfo.setClan_id(familyInfo.getClan_id());
				userInfo.setClan_type(familyInfo.getMem_type());
				userInfo.setFamilyname(familyInfo.getClan_name());
				dbTools.saveUserInfo(userInfo);
				doLogin();
			} else {
				this.stopSelf();
			}
		} else {
			// Already connected: only interrupts t, which is normally this very thread.
			stopRequest();
		}
	}

	/**
	 * 加入家族通知
	 * 
	 * @param target_name
	 *            加入者
	 * @param target_user
	 *            加入者id
	 * @param time
	 *            加入时间戳
	 * @param context
	 *            加入内容
	 */
	private void joinClanData(String target_name, String target_user, String time, String context) {
		// Builds a type 14 row with state "1" for another member's join, writes it and the
		// conversation summary, and refreshes the open chat only when nowTalk_id equals the clan
		// id.
		TalkBean talk = new TalkBean();
		talk.setTime(time);
		talk.setTalkUserId(target_user);
		talk.setType("14");
		talk.setContext(context);
		talk.setName(target_name);
		talk.setClan_id(BaiYueApp.userInfo.getClan_id());
		talk.setState("1");

		talk.setUserId(BaiYueApp.userInfo.getUser_id());
		DBTools tools = new DBTools(BaiYueApp.getContext());
		// The selection picks rows by sender id, create time and owner id, so the write targets
		// the entry with that sender and timestamp for the current user.
		tools.updateFTalkDB("talkuserid=? AND createtime=? AND owner_id=?", talk.getTalkUserId(),
				talk.getTime(), BaiYueApp.userInfo.getUser_id(), talk);
		TalkInfoBean talkInfoBean = setTalkInfo(talk, time, talk.getContext());
		updateTalkInfo(tools, talkInfoBean);
		if (StringUtil.equalStr(BaiYueApp.nowTalk_id, talk.getClan_id())) {
			Intent intent = new Intent("com.rennoren.activity.pomelo_socketdemo.RECEIVER");
			BaiYueApp.getContext().sendBroadcast(intent);
		}
	}

	/**
	 * 撤回消息通知
	 * 
	 * @param target_name
	 *            撤回者
	 * @param target_user
	 *            被撤回者id
	 * @param time
	 *            撤回时间戳
	 * @param state
	 *            撤回状态值为1
	 */
	private void returnMsgData(String target_name, String target_user, String time, String state) {
		// For a recall the stored text depends on the name: if target_name is "A" and the own user
		// name is "B", the content becomes "A 撤回了一条消息"; when both are equal the name is left out.
		TalkBean talk = new TalkBean();
		talk.setTime(time);
		talk.setTalkUserId(target_user);
		// The recall row is stored as type "10", not as the incoming type "6", with the state
		// passed in, which getOnTalk always gives as "1".
		talk.setType("10");
		if (StringUtil.equalStr(BaiYueApp.userInfo.getUser_name(), target_name)) {
			talk.setContext( " 撤回了一条消息");
		} else {
			talk.setContext(target_name + " 撤回了一条消息");
		}
		
		talk.setName(target_name);
		talk.setClan_id(BaiYueApp.userInfo.getClan_id());
		talk.setState(state);
		talk.setUserId(BaiYueApp.userInfo.getUser_id());
		DBTools tools = new DBTools(BaiYueApp.getContext());
		tools.updateFTalkDB("talkuserid=? AND createtime=? AND owner_id=?", talk.getTalkUserId(),
				talk.getTime(), BaiYueApp.userInfo.getUser_id(), talk);
		TalkInfoBean talkInfoBean = setTalkInfo(talk, time, talk.getContext());
		updateTalkInfo(tools, talkInfoBean);
		if (StringUtil.equalStr(BaiYueApp.nowTalk_id, talk.getClan_id())) {
			Intent intent = new Intent("com.rennoren.activity.pomelo_socketdemo.RECEIVER");
			BaiYueApp.getContext().sendBroadcast(intent);
		}
	}

	/**
	 * 处理返回消息的方法
	 * 
	 * @param json
	 */
	private void getOnTalk(JSONObject json) throws JSONException {

		// Dispatches on the "type" field, compared as text through String.valueOf so a number or a
		// string both match. Types 6, 14, 9, 5 and 2 are handled first; every other type falls
		// into the stored-message branch. Each key read with get must be present, or org.json
		// throws JSONException and handling of this message stops.
		TalkBean talk = new TalkBean();
		// A message without "msg" is ignored completely, whatever its type.
		if (json.has("msg")) {
			if (StringUtil.equalStr(String.valueOf(json.get("type")), "6")) {// 消息撤销
				this.returnMsgData(String.valueOf(json.get("user_name")), String.valueOf(json.get("user_id")), String.valueOf(json.get("create_time")), "1");
			} else if (StringUtil.equalStr(String.valueOf(json.get("type")), "14")) {// 加入家族
				if (!StringUtil.equalStr(BaiYueApp.userInfo.getUser_id(),String.valueOf(json.get("user_id")))) {// 自己加自己就不提示了
					this.joinClanData(String.valueOf(json.get("user_name")),String.valueOf(json.get("user_id")), String.valueOf(json.get("create_time")), String.valueOf(json.get("msg")));
				}
			} else if (StringUtil.equalStr(String.valueOf(json.get("type")), "9")) {// @某人通知
				String msg = String.valueOf(json.get("msg"));
				String talkuser_id = String.valueOf(json.get("target_user"));
				if (StringUtil.equalStr(BaiYueApp.userInfo.getUser_id(),
						talkuser_id)) {// 接收者是自己才发送通知
					Intent intent = new Intent("com.rennoren.activity.pomelo_socketdemo.RECEIVER");
					Bundle bundle = new Bundle();
					bundle.putString("type", "9");
					bundle.putString("title", msg);
					intent.putExtras(bundle);
					BaiYueApp.getContext().sendBroadcast(intent);
				}
			} else if (StringUtil.equalStr(String.valueOf(json.get("type")),"5")) { // 踢人
				String msg = String.valueOf(json.get("msg"));
				String talkuser_id = String.valueOf(json.get("target_user"));
				if (StringUtil.equalStr(BaiYueApp.userInfo.getUser_id(),talkuser_id)) {// 接收者是自己才清除数据和发送通知
					DBTools dbtool = new DBTools(BaiYueApp.getContext());
					// The clan id is read here before userInfo is reloaded below, so the summary
					// row is deleted for the clan being left. Then the whole family talk table is
					// cleared, the UI gets a type 5 broadcast, the saved family name and clan id
					// are blanked, and the connection and service are ended.
					dbtool.delectTalkInfo("clan_id=? AND user_id=?",BaiYueApp.userInfo.getClan_id(),BaiYueApp.userInfo.getUser_id());
					dbtool.delectAllFamilyTalk();
					Intent intent = new Intent("com.rennoren.activity.pomelo_socketdemo.RECEIVER");
					Bundle bundle = new Bundle();
					bundle.putString("type", "5");
					intent.putExtras(bundle);
					BaiYueApp.getContext().sendBroadcast(intent);
					SharedPreferences mySharedPreferences = BaiYueApp.getContext().getSharedPreferences("userinfo", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = mySharedPreferences.edit();
					editor.putString("family_name", "");
					editor.putString("clan_id", "");
					editor.commit();
					BaiYueApp.userInfo=dbtool.getUserInfo();
					connector.close();
					stopSelf();
				}
			} else if (StringUtil.equalStr(String.valueOf(json.get("type")),"2")) { // 禁言
				String msg = String.valueOf(json.get("msg"));
				String talkuser_id = String.valueOf(json.get("target_user"));
				String duration = "";
				if (json.has("duration")) {
					duration = String.valueOf(json.get("duration"));
				}
				// A missing or empty duration defaults to create_time plus 3,600,000 ms, one hour
				// after the ban notice.
				if (StringUtil.isEmpty(duration)) {
					duration = String.valueOf(Long.valueOf(String.valueOf(json.get("create_time"))) + 3600000);
				}
				// Keeps 10 only if the duration text cannot be parsed as a long.
				long ban_time = 10;
				try {
					ban_time = Long.valueOf(duration);
				} catch (Exception e) {
				}

				long nowtime = Long
						.valueOf(String.valueOf(json.get("create_time")));
				// Whole minutes left, by integer division: with create_time 1,000,000 and duration
				// 1,150,000 the difference is 150,000 ms, so t is 2 (2.5 truncated).
				long t = (ban_time - nowtime) / 60000;
				if (StringUtil.equalStr(BaiYueApp.userInfo.getUser_id(),
						talkuser_id)) {// 接收者是自己才提示禁言
					Intent intent = new Intent("com.rennoren.activity.pomelo_socketdemo.RECEIVER");
					Bundle bundle = new Bundle();
					bundle.putString("type", "2");// 会话类型
					// Converted back to seconds for the UI: the example above gives 60 × 2 = 120,
					// so any partial minute is dropped.
					bundle.putLong("bantime", 60 * t);
					intent.putExtras(bundle);
					BaiYueApp.getContext().sendBroadcast(intent);

				}
				// The ban notice is stored and summarised for every member, not only for the
				// target, and refreshes the UI without a notification.
				talk.setContext(msg);
				talk.setTalkUserId(String.valueOf(json.get("user_id")));
				talk.setName(String.valueOf(json.get("user_name")));
				talk.setUserId(BaiYueApp.userInfo.getUser_id());
				talk.setClan_id(BaiYueApp.userInfo.getClan_id());
				talk.setType("2");
				talk.setTime(String.valueOf(json.get("create_time")));
				DBTools dbtool = new DBTools(BaiYueApp.getContext());
				dbtool.addFamilyTalkToDB(talk);
				String time = talk.getTime();
				TalkInfoBean talkInfoBean = setTalkInfo(talk, time, talk.getContext());
				updateTalkInfo(dbtool, talkInfoBean);
				sendBC();
			} else {
				// Every remaining type is stored first with loadok "0" and state "1"; the
				// type-specific code below only chooses the summary text and starts downloads.
				talk.setContext(String.valueOf(json.get("msg")));
				talk.setTalkUserId(String.valueOf(json.get("user_id")));
				talk.setName(String.valueOf(json.get("user_name")));
				talk.setUserId(BaiYueApp.userInfo.getUser_id());
				talk.setClan_id(BaiYueApp.userInfo.getClan_id());
				if (json.has("duration")) {
					talk.setDuration(String.valueOf(json.get("duration")));
				}
				talk.setFamilyTitle(String.valueOf(json.get("title")));
				talk.setGame_id(String.valueOf(json.get("game_id")));
				talk.setGame_name(String.valueOf(json.get("game_name")));
				talk.setShare_url(String.valueOf(json.get("share_url")));
				talk.setImg_url(String.valueOf(json.get("img_url")));
				talk.setMen_type(String.valueOf(json.get("mem_type")));

				talk.setLoadok("0");
				talk.setState("1");// 0是发送消息失败的状态，1是发送消息成功的状态

				talk.setType(String.valueOf(json.get("type")));
				talk.setTime(String.valueOf(json.get("create_time")));
				DBTools dbtool = new DBTools(BaiYueApp.getContext());
				dbtool.addFamilyTalkToDB(talk);

				// Only a voice message from another user starts a download through AudioHelper;
				// the own user's voice messages skip it. The summary shows "[语音]" instead of the
				// content.
				if (StringUtil.equalStr(String.valueOf(json.get("type")), "8")) {// 语音
					if (!StringUtil.equalStr(String.valueOf(json.get("user_id")),
							BaiYueApp.userInfo.getUser_id())) {
						AudioHelper helper = new AudioHelper();
						helper.loadBitmapFromNet(talk, helper.getAudioUrlByUserId(talk.getTalkUserId(),talk.getContext()));
					}
					String time = talk.getTime();
					TalkInfoBean talkInfoBean = setTalkInfo(talk, time, "[语音]");
					updateTalkInfo(dbtool, talkInfoBean);
					sendBC(talk, talkInfoBean);

				} else if (StringUtil.equalStr(String.valueOf(json.get("type")),"12")) {// 取消管理员
					String talkuser_id = String.valueOf(json.get("target_user"));
					if (StringUtil.equalStr(BaiYueApp.userInfo.getUser_id(),
							talkuser_id)) {// 接收者是自己才发送通知
						Intent intent = new Intent("com.rennoren.activity.pomelo_socketdemo.RECEIVER");
						Bundle bundle = new Bundle();
						bundle.putString("type", "12");// 会话类型
						intent.putExtras(bundle);
						BaiYueApp.getContext().sendBroadcast(intent);
					}
					String time = talk.getTime();
					TalkInfoBean talkInfoBean = setTalkInfo(talk, time, "[取消管理员]");
					updateTalkInfo(dbtool, talkInfoBean);
					sendBC(talk, talkInfoBean);

				} else if (StringUtil.equalStr(String.valueOf(json.get("type")),"13")) {// 设置管理员
					String talkuser_id = String.valueOf(json.get("target_user"));
					if (StringUtil.equalStr(BaiYueApp.userInfo.getUser_id(),
							talkuser_id)) {// 接收者是自己才发送通知
						Intent intent = new Intent(
								"com.rennoren.activity.pomelo_socketdemo.RECEIVER");
						Bundle bundle = new Bundle();
						bundle.putString("type", "13");// 会话类型
						intent.putExtras(bundle);
						BaiYueApp.getContext().sendBroadcast(intent);
					}
					String time = talk.getTime();
					TalkInfoBean talkInfoBean = setTalkInfo(talk, time, "[设置管理员]");
					updateTalkInfo(dbtool, talkInfoBean);
					sendBC(talk, talkInfoBean);

				} else if (StringUtil.equalStr(String.valueOf(json.get("type")),"7")) {// 图片
					if (!StringUtil.equalStr(String.valueOf(json.get("user_id")),
							BaiYueApp.userInfo.getUser_id())) {
						PicHelper helper = new PicHelper();
						helper.loadBitmapFromNet(talk, helper.getPicUrlByUserId(talk.getTalkUserId(),talk.getContext()));
					}
					String time = talk.getTime();
					TalkInfoBean talkInfoBean = setTalkInfo(talk, time, "[图片]");
					updateTalkInfo(dbtool, talkInfoBean);
					sendBC(talk, talkInfoBean);

				} else if (StringUtil.equalStr(String.valueOf(json.get("type")),"9")) { // @某人
					if (getA2UserId(talk.getContext())) {
						String time = talk.getTime();
						TalkInfoBean talkInfoBean = setTalkInfo(talk, time,"有人@你");
						updateTalkInfo(dbtool, talkInfoBean);
						sendBC(talk, talkInfoBean);
					} else {
						String time = talk.getTime();
						TalkInfoBean talkInfoBean = setTalkInfo(talk, time,talk.getContext());
						updateTalkInfo(dbtool, talkInfoBean);
						sendBC(talk, talkInfoBean);
					}

				} else if (StringUtil.equalStr(String.valueOf(json.get("type")), "11")) {// 游戏链接分享
					if (!StringUtil.equalStr(String.valueOf(json.get("user_id")),BaiYueApp.userInfo.getUser_id())) {
						PicHelper helper = new PicHelper();
						helper.loadBitmapFromNet(talk, talk.getImg_url());
					}
					String time = talk.getTime();
					TalkInfoBean talkInfoBean = setTalkInfo(talk, time, "["
							+ talk.getGame_name() + "]" + talk.getContext());
					updateTalkInfo(dbtool, talkInfoBean);
					sendBC(talk, talkInfoBean);
				} else {// 普通文本
					String time = talk.getTime();
					TalkInfoBean talkInfoBean = setTalkInfo(talk, time, talk.getContext());
					updateTalkInfo(dbtool, talkInfoBean);
					sendBC(talk, talkInfoBean);
				}
			}
		}
	}

	/**
	 * Every write of the conversation summary goes through here, selected by the current user's
	 * clan_id and user_id, so the summary always follows the clan held in BaiYueApp.userInfo.
	 */
	private static void updateTalkInfo(DBTools tool, TalkInfoBean talkInfoBean) {
		tool.updateTalkInfoDB("clan_id=? AND user_id=?",
				BaiYueApp.userInfo.getClan_id(),
				BaiYueApp.userInfo.getUser_id(), talkInfoBean);
	}

	/**
	 * 别人的家族消息：家族聊天没打开时发通知（同单聊 TalkService）
	 */
	private static void sendBC(TalkBean talk, TalkInfoBean talkInfoBean) {
		// Always refreshes the chat; a system notification is added only when the sender is
		// another user and the open conversation (nowTalk_id) is not this clan.
		sendBC();
		if (!StringUtil.equalStr(talk.getTalkUserId(), BaiYueApp.userInfo.getUser_id())
				&& !StringUtil.equalStr(BaiYueApp.nowTalk_id, BaiYueApp.userInfo.getClan_id())) {
			MessageTextHanlder.familyTalkNotify(talkInfoBean, BaiYueApp.getContext());
		}
	}

	/**
	 * Carries no extras; receivers of this action only reload what is already in the database.
	 */
	private static void sendBC() {
		Intent intent = new Intent("com.rennoren.activity.pomelo_socketdemo.RECEIVER");
		BaiYueApp.getContext().sendBroadcast(intent);
	}

	private boolean getA2UserId(String context) {
		boolean hasMyId = false;
		int size = StringUtil.getStringHasStrSize(context, "(");
		String str = context;
		for (int i = 0; i < size; i++) {
			String userId = str.substring(
					str.indexOf("(") + 1, str.indexOf(")"));
			if (StringUtil.equalStr(BaiYueApp.userInfo.getUser_id(),
					userId)) {
				hasMyId = true;
				break;
			} else {
				String ss = str.substring(0, str.indexOf(")")+1);
				str = str.substring(ss.length());
			}
		}
		return hasMyId;
	}

	/**
	 * Builds the summary row for the current clan and user; type is fixed at "0" and relationship
	 * at "1", and lastcontent is the text the caller chose, such as "[图片]", not necessarily the
	 * message body.
	 */
	private static TalkInfoBean setTalkInfo(TalkBean talk, String time,
			String context) {
		TalkInfoBean talkInfoBean = new TalkInfoBean();
		talkInfoBean.setClan_id(BaiYueApp.userInfo.getClan_id());
		talkInfoBean.setLastcontent(context);
		talkInfoBean.setType(String.valueOf(0));
		talkInfoBean.setTalkuserid(talk.getTalkUserId());
		talkInfoBean.setName(talk.getName());
		talkInfoBean.setRelationship("1");
		talkInfoBean.setUser_id(BaiYueApp.userInfo.getUser_id());
		talkInfoBean.setFamilyName(BaiYueApp.userInfo.getFamilyname());
		talkInfoBean.setCreatetime(time);
		return talkInfoBean;
	}

	/**
	 * 登陆后返回的聊天数据处理
	 * 
	 * @param message
	 */
	private void setOnDateMes(PomeloMessage.Message message) throws JSONException {
		// Handles the enter reply: each object in users.msg goes through getOnTalk in array order,
		// then one TALKINFORECEIVER refresh follows; a JSONException in any element stops the rest
		// of the batch and skips that refresh.
		if (message.getBodyJson().has("users")) {
			JSONObject json = message.getBodyJson().getJSONObject("users");
			if (json.has("msg")) {
				JSONArray jsonArray = json.getJSONArray("msg");
				int size = jsonArray.length();
				for (int i = 0; i < size; ++i) {
					JSONObject msgs = jsonArray.getJSONObject(i);
					this.getOnTalk(msgs);
				}
				callTalkInfoAct();
			}
		}
	}

	/**
	 * Receives each live push from the connector; with an empty clan id the service stops without
	 * reading the message. JSON errors are printed, but the list refresh is still broadcast.
	 */
	OnTalkHandler onTalkHandler = new OnTalkHandler() {
		@Override
		public void onTalk(PomeloMessage.Message message) {
			if (StringUtil.isEmpty(BaiYueApp.userInfo.getClan_id())) {// 没有家族id直接结束服务
				FamilyTalkService.this.stopSelf();
			} else {

				try {
					JSONObject json = message.getBodyJson();
					FamilyTalkService.this.getOnTalk(json);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				callTalkInfoAct();// 发广播通知会话列表刷新
			}
		}
	};

	/**
	 * 通知家族会话列表界面
	 */
	private static void callTalkInfoAct() {
		// A separate action from RECEIVER, so the conversation list reloads independently of the
		// open chat.
		Intent intent = new Intent("com.rennoren.activity.pomelo_socketdemo.TALKINFORECEIVER");
		BaiYueApp.getContext().sendBroadcast(intent);
	}

	/**
	 * Runs on the Timer's own thread, first after 1 s and then every 5 s. Runs happen at 1, 6, 11,
	 * 16, 21 and 26 s; the sixth run makes times 6, so the timer is cancelled and times reset to
	 * 0, unless a successful enter cancelled it earlier.
	 */
	class MyTimerTask extends java.util.TimerTask {
		public void run() {

			times++;
			stopRequest();
			if (BaiYueApp.familyScoketState < 1) {
				// Each run starts a complete new gate login while no connector has entered, so
				// several logins can be in progress at once if earlier ones are slow.
				doLogin();
			}
			if(times>5){//循环多次以后关闭定时重启连接
				if(timer!=null){
					timer.cancel();
					times=0;
				}
			}

		}
	}

	/**
	 * Runs after the connector handshake and only with a clan id: it registers the talk and close
	 * handlers, then sends the enter request with user id, user name and clan id.
	 */
	OnHandshakeSuccessHandler onConnectorHandshakeSuccessHandler = new OnHandshakeSuccessHandler() {

		@Override
		public void onSuccess(PomeloClient client, JSONObject jsonObject) {
			try {
				if (!StringUtil.isEmpty(BaiYueApp.userInfo.getClan_id())) {
					JSONObject connectorJson = new JSONObject();
					connectorJson.put("user_id", BaiYueApp.userInfo.getUser_id());
					connectorJson.put("user_name", BaiYueApp.userInfo.getUser_name());
					connectorJson.put("clan_id", BaiYueApp.userInfo.getClan_id());
					connector.setOnTalk(onTalkHandler);
					connector.setOnCloseHandler(new OnCloseHandler() {
						@Override
						public void onClose(int code, String reason, boolean remote) {
							// The counter never goes below 0: from 2 a close leaves 1, and
							// reConnect then does nothing because it only retries below 1; from 1
							// or 0 it ends at 0 and retries start.
							if (BaiYueApp.familyScoketState < 1) {
								BaiYueApp.familyScoketState = 0;
							} else {
								BaiYueApp.familyScoketState = BaiYueApp.familyScoketState - 1;
							}
							reConnect();
						}
					});
					connector.request("connector.entryHandler.enter", connectorJson.toString(), new OnDataHandler() {

						@Override
						public void onData(PomeloMessage.Message message) {
							// 连接成功以后更新连接状态
							if (BaiYueApp.familyScoketState < 1) {
								// Each successful enter adds one, so the first one moves the state
								// from 0 to 1, which run() and reConnect read as connected.
								BaiYueApp.familyScoketState = 1;
							} else {
								BaiYueApp.familyScoketState = BaiYueApp.familyScoketState + 1;
							}
							// A successful enter stops the retry schedule and resets times to 0,
							// so a later reConnect is allowed to schedule again.
							if (timer != null) {
								timer.cancel();
								times = 0;
							}
							stopRequest();

							// Sent only after the enter succeeds, since imJoinClan needs a
							// connected connector and otherwise only calls reClient.
							if(isJoinClan){
								imJoinClan("加入家族");
								isJoinClan=false;
							}

							try {
								FamilyTalkService.this.setOnDateMes(message);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
				}

			} catch (JSONException e) {

			} catch (PomeloException e) {

			}
		}
	};

	/**
	 * Runs after the gate handshake and only when a user id is set; queryEntry asks the gate which
	 * connector this user should join.
	 */
	OnHandshakeSuccessHandler onGateHandshakeSuccessHandler = new OnHandshakeSuccessHandler() {

		@Override
		public void onSuccess(final PomeloClient client, JSONObject jsonObject) {
			try {
				JSONObject gateJson = new JSONObject();
				if (!StringUtil.isEmpty(BaiYueApp.userInfo.getUser_id())) {
					gateJson.put("user_id", BaiYueApp.userInfo.getUser_id());
					client.request("gate.gateHandler.queryEntry", gateJson.toString(), new OnDataHandler() {
						@Override
						public void onData(PomeloMessage.Message message) {
							JSONObject bodyJson = message.getBodyJson();
							try {

								// Code 200 gives host and port: the gate client is closed, any old
								// connector closed, and a new one is built with the connector
								// handshake, error and close handlers and then connected. Any
								// other code, or a missing key, closes the gate and calls
								// reConnect; a malformed URI does nothing further.
								if (bodyJson.getInt("code") == 200) {
									host = bodyJson.getString("host");
									port = bodyJson.getString("port");
									client.close();
									if (connector != null) {
										connector.close();
									}
									connector = new PomeloClient(new URI("ws://" + host + ":" + port));
									connector.setOnHandshakeSuccessHandler(onConnectorHandshakeSuccessHandler);
									connector.setOnErrorHandler(onErrorHandler);
									connector.setOnCloseHandler(onCloseHandler);
									connector.connect();
								} else {
									client.close();
									reConnect();
								}
							} catch (JSONException e) {
								client.close();
								reConnect();
							} catch (URISyntaxException e) {

							}
						}
					});
				}
			} catch (JSONException e) {
			} catch (PomeloException e) {
			}
		}
	};

	/**
	 * Installed on both the gate client and the connector, so any socket error asks for a retry;
	 * reConnect itself decides whether one starts.
	 */
	OnErrorHandler onErrorHandler = new OnErrorHandler() {
		@Override
		public void onError(Exception erro) {
			reConnect();
		}
	};

	/**
	 * Installed on the connector when it is built; the gate client has no close handler, so
	 * closing the gate after its reply does not cause a retry.
	 */
	OnCloseHandler onCloseHandler = new OnCloseHandler() {
		@Override
		public void onClose(int code, String reason, boolean remote) {
			reConnect();
		}
	};

	/**
	 * Retries only when the network is up, the service is running, no connector has entered and
	 * the timer has not yet run. Any earlier task and timer are cancelled first, so two calls
	 * before the first run leave one schedule; once MyTimerTask has run, times is above 0 and
	 * further calls do nothing until it is reset.
	 */
	private void reConnect() {
		NetTypeUtil nettype = new NetTypeUtil();
		boolean netState = nettype.isNetworkConnected(this);
		if (netState && FamilyTalkServiceIsRun && BaiYueApp.familyScoketState < 1 && times==0) {
			if (mTimerTask != null)
				mTimerTask.cancel();// 将原任务从队列中移除
			if (timer != null)
				timer.cancel();
			try {
				mTimerTask = new MyTimerTask();
				timer = new Timer();
				// First attempt after 1000 ms, then one every 5000 ms.
				timer.schedule(mTimerTask, 1000, 5000);
			} catch (Exception e) {

			}
		}
	}

	/**
	 * Opens a new gate client to a fixed address on each call; errors go to onErrorHandler and so
	 * to reConnect.
	 */
	public void doLogin() {
		try {
			PomeloClient gateConnector = new PomeloClient(new URI("ws://gate.example:6015"));
			gateConnector.setOnHandshakeSuccessHandler(onGateHandshakeSuccessHandler);
			gateConnector.setOnErrorHandler(onErrorHandler);
			gateConnector.connect();
		} catch (URISyntaxException e) {

		}
	}

	/**
	 * Thread.interrupt only sets the thread's interrupt flag or wakes a blocking call; it does not
	 * end the thread by itself.
	 */
	public void stopRequest() {
		if (t != null) {
			t.interrupt();
		}
	}

	@Override
	public void onDestroy() {
		// Cleared first, so any reConnect set off by closing the connector below, or afterwards,
		// finds the service not running and schedules nothing.
		FamilyTalkServiceIsRun = false;
		if (connector != null) {
			connector.close();
		}
		if (mTimerTask != null) {
			mTimerTask.cancel();
			mTimerTask = null;
		}
		if (timer != null) {
			timer.cancel();
			timer = null;
		}

		// The receivers may already have been unregistered by StopServiceReceiver; that case is
		// tolerated as described there.
		try {
			unregisterReceiver(msgReceiver);
			unregisterReceiver(netReceiver);
			unregisterReceiver(stopReceiver);
		} catch (IllegalArgumentException e) {
			if (e.getMessage().contains("Receiver not registered")) {
			} else {
				throw e;
			}
		}

		super.onDestroy();
	}

	/**
	 * 发送图片消息
	 * 
	 * @param content
	 *            图片路径
	 * @param times
	 *            发送时间戳就是截图名
	 * @param myTitle
	 *            自定义称号
	 * @param memType
	 *            发表人猫类型
	 */
	public static void sendPic(final String content, final String times, final String myTitle, final String memType) {
		// Uses the caller's timestamp as create_time, so it matches the pending local row. A 200
		// reply deletes that row by user id and timestamp and refreshes the chat; any other code
		// stores a failed copy, and code 610 also reconnects.
		JSONObject talkJson = new JSONObject();
		try {
			talkJson.put("msg", content);
			talkJson.put("clan_id", BaiYueApp.userInfo.getClan_id());
			talkJson.put("user_name", BaiYueApp.userInfo.getUser_name());
			talkJson.put("mem_type", memType);
			talkJson.put("create_time", times);
			talkJson.put("type", "7");
			talkJson.put("title", myTitle);
			talkJson.put("game_id", "");
			talkJson.put("game_name", "");
			talkJson.put("share_url", "");
			talkJson.put("img_url", "");
			talkJson.put("duration", "0");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			if (connector != null && connector.isConnected()) {
				// The picture handler is installed on the shared connector just before the
				// request, so a network failure during it saves a failed picture row.
				connector.setOnNetExceptionHandler(onPicNetExceptionHandler);
				connector.request("cchat.cchatHandler.send",
						talkJson.toString(), new OnDataHandler() {
							@Override
							public void onData(PomeloMessage.Message message) {
								try {
									int code = message.getBodyJson()
											.getInt("code");
									if (code != 200) {
										sendPicBack(content, times, "0", myTitle,memType);
										if (code == CLIENTERRO) {
											reClient();
										}
									} else {
										DBTools tool = new DBTools(BaiYueApp.getContext());
										tool.delectFamilyTalk(BaiYueApp.userInfo.getUser_id(), times);
										Intent intent = new Intent("com.rennoren.activity.pomelo_socketdemo.RECEIVER");
										BaiYueApp.getContext().sendBroadcast(intent);
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						});
			} else {
				// With no connected connector the failed copy is saved at once and a new login is
				// requested.
				FamilyTalkService.sendPicBack(content, times, "0", myTitle,memType);
				reClient();
			}
		} catch (PomeloException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 发送语音消息
	 * 
	 * @param content
	 * @param duration
	 * @param myTitle
	 * @param memType
	 */
	public static void sendAudio(final String content, final String duration,
			final String myTitle, final String memType) {
		JSONObject talkJson = new JSONObject();
		// The create time is made here and reused for the failed copy, so the stored row and the
		// sent message carry the same timestamp.
		final String time = String.valueOf(System.currentTimeMillis());
		try {
			talkJson.put("msg", content);
			talkJson.put("clan_id", BaiYueApp.userInfo.getClan_id());
			talkJson.put("user_name", BaiYueApp.userInfo.getUser_name());
			talkJson.put("create_time", time);
			talkJson.put("type", "8");
			talkJson.put("game_id", "");
			talkJson.put("game_name", "");
			talkJson.put("title", myTitle);
			talkJson.put("mem_type", memType);
			talkJson.put("share_url", "");
			talkJson.put("img_url", "");
			talkJson.put("duration", duration);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			if (connector != null && connector.isConnected()) {
				connector.setOnNetExceptionHandler(onAudioNetExceptionHandler);
				connector.request("cchat.cchatHandler.send",
						talkJson.toString(), new OnDataHandler() {
							@Override
							public void onData(PomeloMessage.Message message) {
								try {
									int code = message.getBodyJson()
											.getInt("code");
									// A 200 reply changes nothing locally for voice; only a
									// refused send writes a failed copy.
									if (code != 200) {
										sendAudioBack(content, time, "0",
												duration, myTitle, memType);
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
				sendAudioBack(content, time, "0", duration, myTitle, memType);
				reClient();
			}
		} catch (PomeloException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 发送图片失败后保存数据和返回广播
	 * @param content 图片路径
	 * @param time 截图名发送时间戳
	 * @param state 0等待发送 1发送成功
	 * @param title 称号
	 * @param memType 发送人类型
	 */
	private static void sendPicBack(String content, String time, String state, String title, String memType) {

		// Writes the own failed picture with talk user id set to the own id and the summary
		// "[图片]"; the row is added without deleting an earlier one first.
		TalkBean talk = new TalkBean();
		talk.setTime(time);
		talk.setTalkUserId(BaiYueApp.userInfo.getUser_id());
		talk.setType("7");
		talk.setContext(content);
		talk.setName(BaiYueApp.userInfo.getUser_name());
		talk.setClan_id(BaiYueApp.userInfo.getClan_id());
		talk.setFamilyTitle(title);
		talk.setMen_type(memType);
		talk.setState(state);

		talk.setUserId(BaiYueApp.userInfo.getUser_id());
		DBTools tools = new DBTools(BaiYueApp.getContext());
		tools.addFamilyTalkToDB(talk);
		TalkInfoBean talkInfoBean = setTalkInfo(talk, time, "[图片]");
		updateTalkInfo(tools, talkInfoBean);
		sendBC();
	}

	private static void sendAudioBack(String content, final String time,
			String state, final String duration, final String title,
			final String memType) {

		// Same as the picture version, for voice: it also stores the duration and uses "[语音]" as
		// the summary.
		TalkBean talk = new TalkBean();
		talk.setTime(time);
		talk.setTalkUserId(BaiYueApp.userInfo.getUser_id());
		talk.setType("8");
		talk.setContext(content);
		talk.setName(BaiYueApp.userInfo.getUser_name());
		talk.setDuration(duration);
		talk.setClan_id(BaiYueApp.userInfo.getClan_id());
		talk.setState(state);
		talk.setMen_type(memType);
		talk.setFamilyTitle(title);

		talk.setUserId(BaiYueApp.userInfo.getUser_id());
		DBTools tools = new DBTools(BaiYueApp.getContext());
		tools.addFamilyTalkToDB(talk);
		TalkInfoBean talkInfoBean = setTalkInfo(talk, time, "[语音]");
		updateTalkInfo(tools, talkInfoBean);
		sendBC();
	}

	/**
	 * 再次发送消息
	 * 文本类型：
	 * 0： 普通文本消息 2 ：禁言 3：取消禁言 4：摔了 5：踢人 6: 消息撤销 7：图片 8 ：语音 9 : @某人 10：为公告栏
	 * 通知（客户端自定义字段） 11：游戏分享
	 * 12：取消管理员 13：设置管理员 14：管理加入家族
	 *
	 * @param content
	 * @param talkBean
	 * @param myTitle
	 * @param memType
	 */
	public static void sendMsgAgain(final String content,
			final TalkBean talkBean, final String myTitle,
			final String memType) {
		// A resend keeps the original row's time and type, so success deletes exactly that pending
		// row, and a new failure goes through sendMsgBack, which deletes it before writing it
		// again, leaving one row.
		JSONObject talkJson = new JSONObject();
		final String time = talkBean.getTime();
		try {
			talkJson.put("msg", content);
			talkJson.put("clan_id", BaiYueApp.userInfo.getClan_id());
			talkJson.put("user_name", BaiYueApp.userInfo.getUser_name());
			talkJson.put("create_time", time);
			talkJson.put("type", talkBean.getType());
			talkJson.put("game_id", talkBean.getGame_id());
			talkJson.put("game_name", talkBean.getGame_name());
			talkJson.put("title", myTitle);
			talkJson.put("mem_type", memType);
			talkJson.put("share_url", talkBean.getShare_url());
			talkJson.put("img_url", talkBean.getImg_url());
			talkJson.put("duration", talkBean.getDuration());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			if (connector != null && connector.isConnected()) {
				connector.setOnNetExceptionHandler(onNetExceptionHandler);
				connector.request("cchat.cchatHandler.send",
						talkJson.toString(), new OnDataHandler() {
							@Override
							public void onData(PomeloMessage.Message message) {
								try {
									int code = message.getBodyJson()
											.getInt("code");
									if (code != 200) {
										sendMsgBack(content, time, "0", "0",talkBean.getType(), myTitle, memType);
										if (code == CLIENTERRO) {
											reClient();
										}
									} else {
										DBTools tool = new DBTools(BaiYueApp.getContext());
										tool.delectFamilyTalk(BaiYueApp.userInfo.getUser_id(), talkBean.getTime());
										Intent intent = new Intent("com.rennoren.activity.pomelo_socketdemo.RECEIVER");
										BaiYueApp.getContext().sendBroadcast(intent);
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						});
			} else {
				FamilyTalkService.sendMsgBack(content, time, "0", "0",talkBean.getType(), myTitle, memType);
				reClient();
			}
		} catch (PomeloException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Setting the state to 0 before the broadcast matters: MsgReceiver starts run(), which does a
	 * full clan lookup and login only while the state is below 1.
	 */
	private static void reClient() {
		BaiYueApp.familyScoketState = 0;
		Intent intent = new Intent("com.rennoren.activity.pomelo_socketdemo.NEEDCLECKRECEIVER");
		BaiYueApp.getContext().sendBroadcast(intent);
	}
	/**
	 * Sent only when ManageFamilyUser gets reply code 629.
	 */
	private static void setMemErro() {
		Intent intent = new Intent("com.rennoren.activity.pomelo_socketdemo.SETMEMERRO");
		BaiYueApp.getContext().sendBroadcast(intent);
	}

	/**
	 * 发送消息
	 * 
	 * @param content
	 * @param myTitle
	 *            自定义称号
	 * @param memType
	 *            发表人猫type
	 */
	public static void sendMsg(final String content, final String myTitle,
			final String memType) {
		// Plain text (type "0") stamped with the current time; a 200 reply changes nothing
		// locally, a refused one stores a failed copy through sendMsgBack.
		JSONObject talkJson = new JSONObject();
		final String time = String.valueOf(System.currentTimeMillis());
		try {
			talkJson.put("msg", content);
			talkJson.put("clan_id", BaiYueApp.userInfo.getClan_id());
			talkJson.put("user_name", BaiYueApp.userInfo.getUser_name());
			talkJson.put("create_time", time);
			talkJson.put("type", "0");
			talkJson.put("title", myTitle);
			talkJson.put("game_name", "");
			talkJson.put("game_id", "");
			talkJson.put("share_url", "");
			talkJson.put("mem_type", memType);
			talkJson.put("img_url", "");
			talkJson.put("duration", "0");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			if (connector != null && connector.isConnected()) {
				connector.setOnNetExceptionHandler(onNetExceptionHandler);
				connector.request("cchat.cchatHandler.send",
						talkJson.toString(), new OnDataHandler() {
							@Override
							public void onData(PomeloMessage.Message message) {
								try {
									int code = message.getBodyJson()
											.getInt("code");
									if (code != 200) {
										sendMsgBack(content, time, "0", "0",
												"0", myTitle, memType);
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
				sendMsgBack(content, time, "0", "0", "0", myTitle, memType);
				reClient();
			}
		} catch (PomeloException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 加入家族后发送消息
	 * @param content
	 */
	public static void imJoinClan(final String content) {
		// The join notice has no title or member type and no local copy; a failure only reconnects
		// on code 610 or when no connector is connected.
		JSONObject talkJson = new JSONObject();
		final String time = String.valueOf(System.currentTimeMillis());
		try {
			talkJson.put("msg", content);
			talkJson.put("clan_id", BaiYueApp.userInfo.getClan_id());
			talkJson.put("user_name", BaiYueApp.userInfo.getUser_name());
			talkJson.put("create_time", time);
			talkJson.put("type", "14");
			// 加入家族
			talkJson.put("title", "");
			// 加入家族不携带称号
			talkJson.put("game_name", "");
			talkJson.put("game_id", "");
			talkJson.put("share_url", "");
			talkJson.put("mem_type", "");
			// 加入家族不携带成员类型
			talkJson.put("img_url", "");
			talkJson.put("duration", "0");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			if (connector != null && connector.isConnected()) {
				connector.setOnNetExceptionHandler(onNoMsgNetExceptionHandler);
				connector.request("cchat.cchatHandler.send",
						talkJson.toString(), new OnDataHandler() {
							@Override
							public void onData(PomeloMessage.Message message) {
								try {
									int code = message.getBodyJson()
											.getInt("code");
									if (code != 200) {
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
				reClient();
			}
		} catch (PomeloException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 发送游戏分享的游戏数据
	 * 
	 * @param content
	 *            消息内容
	 * @param game_id
	 *            游戏id
	 * @param share_url
	 *            分享链接
	 * @param img_url
	 *            图片路径
	 * @param myTitle
	 *            自定义称号
	 * @param game_name
	 *            游戏名称
	 * @param memType
	 *            发表人type
	 */
	public static void sendUrlMsg(final String content, final String game_id,
			final String share_url, final String img_url,
			final String myTitle, final String game_name, final String memType) {
		// A game share stamped with the current time; a refused send is saved by sendUrlMsgBack,
		// while a network failure during the request, handled by the no-message handler, only
		// reconnects.
		JSONObject talkJson = new JSONObject();
		final String time = String.valueOf(System.currentTimeMillis());
		try {
			talkJson.put("msg", content);
			talkJson.put("clan_id", BaiYueApp.userInfo.getClan_id());
			talkJson.put("user_name", BaiYueApp.userInfo.getUser_name());
			talkJson.put("create_time", time);
			talkJson.put("type", "11");
			// org.json's put removes a key when given null, so writing "" here keeps "title" in
			// the payload whenever StringUtil.isEmpty reports myTitle empty; the same holds for
			// mem_type below.
			if (StringUtil.isEmpty(myTitle)) {
				talkJson.put("title", "");
			} else {
				talkJson.put("title", myTitle);
			}

			talkJson.put("game_id", game_id);
			talkJson.put("game_name", game_name);
			talkJson.put("share_url", share_url);
			if (StringUtil.isEmpty(memType)) {
				talkJson.put("mem_type", "");
			} else {
				talkJson.put("mem_type", memType);
			}

			talkJson.put("img_url", img_url);
			talkJson.put("duration", "0");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			if (connector != null && connector.isConnected()) {
				connector.setOnNetExceptionHandler(onNoMsgNetExceptionHandler);
				connector.request("cchat.cchatHandler.send",
						talkJson.toString(), new OnDataHandler() {
							@Override
							public void onData(PomeloMessage.Message message) {
								try {
									int code = message.getBodyJson()
											.getInt("code");
									if (code != 200) {
										sendUrlMsgBack(content, time, "0",
												game_id, share_url, img_url,
												myTitle, game_name, memType);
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
				sendUrlMsgBack(content, time, "0", game_id, share_url, img_url,
						myTitle, game_name, memType);
				reClient();
			}
		} catch (PomeloException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * 发送游戏分享失败后保存数据和返回广播
	 * @param content 消息内容
	 * @param time 时间戳
	 * @param state 发送状态 0等待发送 1发送成功
	 * @param game_id 游戏id
	 * @param share_url 分享链接
	 * @param img_url 图片路径
	 * @param title 称号
	 * @param game_name 游戏名
	 * @param memType 发送人类型
	 */
	private static void sendUrlMsgBack(String content, String time,
			String state, String game_id, String share_url, String img_url,
			final String title, final String game_name, final String memType) {

		// Deletes any row with the same user id and time before adding this one, so a repeated
		// failure leaves one row; the summary is the plain content, without the game name.
		TalkBean talk = new TalkBean();
		talk.setTime(time);
		talk.setType("11");
		talk.setUserId(BaiYueApp.userInfo.getUser_id());
		talk.setContext(content);
		talk.setClan_id(BaiYueApp.userInfo.getClan_id());
		talk.setDuration("0");
		talk.setName(BaiYueApp.userInfo.getUser_name());
		talk.setState(state);
		talk.setFamilyTitle(title);
		talk.setGame_name(game_name);
		talk.setGame_id(game_id);
		talk.setShare_url(share_url);
		talk.setMen_type(memType);
		talk.setImg_url(img_url);

		talk.setTalkUserId(BaiYueApp.userInfo.getUser_id());
		DBTools tools = new DBTools(BaiYueApp.getContext());
		tools.delectFamilyTalk(BaiYueApp.userInfo.getUser_id(), time);
		tools.addFamilyTalkToDB(talk);
		TalkInfoBean talkInfoBean = setTalkInfo(talk, time, talk.getContext());
		updateTalkInfo(tools, talkInfoBean);
		sendBC();
	}

	/**
	 * 发送@消息
	 * 
	 * @param myTitle
	 */
	public static void sendMsgA2(final String content, final String myTitle) {
		// Sends type 9 with no mem_type key; a refused or unsent message is saved by sendMsgA2Back
		// with duration "0".
		JSONObject talkJson = new JSONObject();
		final String time = String.valueOf(System.currentTimeMillis());
		try {
			talkJson.put("msg", content);
			talkJson.put("clan_id", BaiYueApp.userInfo.getClan_id());
			talkJson.put("user_name", BaiYueApp.userInfo.getUser_name());
			talkJson.put("create_time", time);
			talkJson.put("type", "9");
			talkJson.put("title", myTitle);
			talkJson.put("game_id", "");
			talkJson.put("game_name", "");
			talkJson.put("share_url", "");
			talkJson.put("img_url", "");
			talkJson.put("duration", "0");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			if (connector != null && connector.isConnected()) {
				connector.setOnNetExceptionHandler(onNetExceptionHandler);
				connector.request("cchat.cchatHandler.send",
						talkJson.toString(), new OnDataHandler() {
							@Override
							public void onData(PomeloMessage.Message message) {
								try {
									int code = message.getBodyJson()
											.getInt("code");
									if (code != 200) {
										FamilyTalkService.sendMsgA2Back(
												content, time, "0", "0",
												myTitle);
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
				FamilyTalkService.sendMsgA2Back(content, time, "0", "0", myTitle);
				reClient();
			}
		} catch (PomeloException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Writes a failed type 9 row after deleting any earlier row with the same user id and time; no
	 * talk user id is set on this row.
	 */
	private static void sendMsgA2Back(String content, String time, String state, String duration, String title) {
		TalkBean talk = new TalkBean();
		talk.setTime(time);
		talk.setType("9");
		talk.setUserId(BaiYueApp.userInfo.getUser_id());
		talk.setContext(content);
		talk.setClan_id(BaiYueApp.userInfo.getClan_id());
		talk.setDuration(duration);
		talk.setName(BaiYueApp.userInfo.getUser_name());
		talk.setState(state);
		talk.setFamilyTitle(title);

		talk.setUserId(BaiYueApp.userInfo.getUser_id());
		DBTools tools = new DBTools(BaiYueApp.getContext());
		tools.delectFamilyTalk(BaiYueApp.userInfo.getUser_id(), time);
		tools.addFamilyTalkToDB(talk);
		TalkInfoBean talkInfoBean = setTalkInfo(talk, time, talk.getContext());
		updateTalkInfo(tools, talkInfoBean);
		sendBC();
	}

	/**
	 * Generic failed-message writer: the caller gives the type, so a resend keeps its original
	 * type, and the delete before the insert keeps one row per user id and time.
	 */
	private static void sendMsgBack(String content, String time, String state,
			String duration, String type, String title, String memType) {
		TalkBean talk = new TalkBean();
		talk.setTime(time);
		talk.setType(type);
		talk.setUserId(BaiYueApp.userInfo.getUser_id());
		talk.setContext(content);
		talk.setClan_id(BaiYueApp.userInfo.getClan_id());
		talk.setDuration(duration);
		talk.setName(BaiYueApp.userInfo.getUser_name());
		talk.setState(state);
		talk.setFamilyTitle(title);
		talk.setMen_type(memType);

		talk.setTalkUserId(BaiYueApp.userInfo.getUser_id());
		DBTools tools = new DBTools(BaiYueApp.getContext());
		tools.delectFamilyTalk(BaiYueApp.userInfo.getUser_id(), time);
		tools.addFamilyTalkToDB(talk);
		TalkInfoBean talkInfoBean = setTalkInfo(talk, time, talk.getContext());
		updateTalkInfo(tools, talkInfoBean);
		sendBC();
	}

	/**
	 * 管理家族成员(取消管理员(type:12))(设置管理员(type:13))(踢人(type:5))(禁言(type:2))(取消禁言(type:3))
	 * 
	 * @param content
	 *            消息内容
	 * @param target_user
	 *            对方id
	 * @param type
	 *            管理类型
	 * @param ban_time
	 *            禁言才有该设置
	 */
	public static void ManageFamilyUser(String content, String target_user,
			String type, String ban_time) {
		// Uses the manage route and sends target_user and ban_time instead of the chat fields.
		// Nothing is stored locally; code 610 reconnects, 629 sends SETMEMERRO, and any other code
		// is ignored.
		JSONObject talkJson = new JSONObject();
		final String time = String.valueOf(System.currentTimeMillis());
		try {
			talkJson.put("msg", content);
			talkJson.put("target_user", target_user);
			talkJson.put("clan_id", BaiYueApp.userInfo.getClan_id());
			talkJson.put("user_name", BaiYueApp.userInfo.getUser_name());
			talkJson.put("create_time", time);
			talkJson.put("type", type);
			talkJson.put("ban_time", ban_time);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			if (connector != null && connector.isConnected()) {
				connector.setOnNetExceptionHandler(onNoMsgNetExceptionHandler);
				connector.request("cchat.cchatHandler.manage",
						talkJson.toString(), new OnDataHandler() {
							@Override
							public void onData(PomeloMessage.Message message) {
								try {
									int code = message.getBodyJson()
											.getInt("code");
									if (code == CLIENTERRO) {
										reClient();
									}else if (code == 629){
										setMemErro();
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
	 * 撤回发送成功的消息
	 * 
	 * @param content
	 * @param time
	 * @param myTitle
	 *            自定义称号
	 * @param memType
	 *            类型
	 */
	public static void returnMsg(final String content, final String time,
			final String myTitle, final String memType) {
		// The recall carries the original message's time as create_time, the value that
		// returnMsgData on receiving clients uses, with the sender id, to select the row; nothing
		// is changed locally here.
		JSONObject talkJson = new JSONObject();
		try {
			talkJson.put("msg", content);
			talkJson.put("clan_id", BaiYueApp.userInfo.getClan_id());
			talkJson.put("user_name", BaiYueApp.userInfo.getUser_name());
			talkJson.put("create_time", time);
			talkJson.put("type", "6");
			talkJson.put("duration", "0");
			talkJson.put("title", myTitle);
			talkJson.put("game_name", "");
			talkJson.put("game_id", "");
			talkJson.put("mem_type", memType);
			talkJson.put("share_url", "");
			talkJson.put("img_url", "");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			if (connector != null && connector.isConnected()) {
				connector.setOnNetExceptionHandler(onNetExceptionHandlerReturn);
				connector.request("cchat.cchatHandler.send",
						talkJson.toString(), new OnDataHandler() {
							@Override
							public void onData(PomeloMessage.Message message) {
								try {
									int code = message.getBodyJson()
											.getInt("code");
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
}
