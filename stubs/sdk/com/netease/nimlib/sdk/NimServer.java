// Stands in for the Netease NIM SDK: the in-process NIM server and the services NIMClient hands out; all work and callbacks are posted to the main thread.
package com.netease.nimlib.sdk;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.chatroom.ChatRoomService;
import com.netease.nimlib.sdk.chatroom.ChatRoomServiceObserver;
import com.netease.nimlib.sdk.chatroom.constant.MemberQueryType;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomInfo;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMember;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMessage;
import com.netease.nimlib.sdk.chatroom.model.EnterChatRoomData;
import com.netease.nimlib.sdk.chatroom.model.EnterChatRoomResultData;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class NimServer implements AuthService, MsgService, ChatRoomService, ChatRoomServiceObserver {
    static final NimServer I = new NimServer();
    private static String account; // the one account logged in from this process
    private final Map<String, Set<String>> rooms = new HashMap<>();
    private final List<Observer<List<ChatRoomMessage>>> observers = new ArrayList<>();

    public static String account() {
        return account;
    }

    static void post(Runnable r, long delay) {
        new Handler(Looper.getMainLooper()).postDelayed(r, delay);
    }

    /** A request run later on the main thread; code() does the work and returns 200 or an error code. */
    abstract static class Call<T> implements AbortableFuture<T>, Runnable {
        T result;
        private RequestCallback<T> callback;
        private boolean aborted;

        Call() {
            post(this, 0);
        }

        abstract int code();

        public void run() {
            // code() runs even after abort(), so an aborted login or room entry still takes
            // effect; here abort only silences the callback, where the SDK's abort cancels the
            // request.
            int code = code();
            if (aborted || callback == null) return;
            // Errors arrive only through onFailed; onException, which the SDK calls when a request
            // throws, is never called here.
            if (code == 200) callback.onSuccess(result);
            else callback.onFailed(code);
        }

        public void setCallback(RequestCallback<T> callback) {
            this.callback = callback;
        }

        public boolean abort() {
            aborted = true;
            return true;
        }
    }

    public AbortableFuture<LoginInfo> login(final LoginInfo info) {
        return new Call<LoginInfo>() {
            int code() {
                if (TextUtils.isEmpty(info.getAccount())) return 302;
                if (account != null) { // a new login ends the old session and its room presence
                    for (String roomId : new ArrayList<>(rooms.keySet())) leave(roomId, account);
                }
                account = info.getAccount();
                result = info;
                return 200;
            }
        };
    }

    public InvocationFuture<Void> sendMessage(final IMMessage msg, boolean resend) {
        return new Call<Void>() {
            int code() {
                if (account == null) return 1000;
                ClawMachine machine = ClawMachine.get(msg.getSessionId());
                if (machine != null) machine.command(account, msg.getContent());
                return 200;
            }
        };
    }

    /**
     * retryCount is ignored: the SDK uses it to retry entering, but here entry is tried once.
     */
    public AbortableFuture<EnterChatRoomResultData> enterChatRoomEx(final EnterChatRoomData data, int retryCount) {
        return new Call<EnterChatRoomResultData>() {
            int code() {
                String roomId = data.getRoomId();
                if (account == null) return 1000;
                if (TextUtils.isEmpty(roomId)) return 404;
                Set<String> members = rooms.get(roomId);
                if (members == null) {
                    rooms.put(roomId, members = new LinkedHashSet<>());
                    String machine = ClawMachine.machineOf(roomId);
                    if (machine != null) members.add(ClawMachine.install(machine, roomId).account);
                }
                if (members.add(account)) {
                    deliver(new ChatRoomMessage(roomId, account, MsgTypeEnum.notification, null));
                }
                result = new EnterChatRoomResultData();
                return 200;
            }
        };
    }

    public void exitChatRoom(final String roomId) {
        post(new Runnable() {
            public void run() {
                if (account != null) leave(roomId, account);
            }
        }, 0);
    }

    private void leave(String roomId, String who) {
        Set<String> members = rooms.get(roomId);
        if (members == null || !members.remove(who)) return;
        ClawMachine machine = ClawMachine.get(ClawMachine.machineOf(roomId));
        if (machine != null) machine.left(who);
        deliver(new ChatRoomMessage(roomId, who, MsgTypeEnum.notification, null));
    }

    /**
     * resend is ignored here, as in the P2P sendMessage above.
     */
    public InvocationFuture<Void> sendMessage(final ChatRoomMessage msg, boolean resend) {
        return new Call<Void>() {
            int code() {
                Set<String> members = rooms.get(msg.getSessionId());
                if (account == null || members == null || !members.contains(account)) return 13002;
                deliver(msg);
                return 200;
            }
        };
    }

    public InvocationFuture<ChatRoomInfo> fetchRoomInfo(final String roomId) {
        return new Call<ChatRoomInfo>() {
            int code() {
                Set<String> members = rooms.get(roomId);
                if (members == null) return 404;
                result = new ChatRoomInfo(members.size());
                return 200;
            }
        };
    }

    public InvocationFuture<List<ChatRoomMember>> fetchRoomMembers(final String roomId, MemberQueryType type, long time, final int limit) {
        return new Call<List<ChatRoomMember>>() {
            int code() {
                Set<String> members = rooms.get(roomId);
                if (members == null) return 404;
                result = new ArrayList<>();
                for (String member : members) {
                    // Only limit is applied; type and time, which the SDK uses to choose and page
                    // members, are ignored, and the machine account is skipped although
                    // fetchRoomInfo counts it.
                    if (result.size() < limit && !member.equals(ClawMachine.machineOf(roomId))) {
                        result.add(new ChatRoomMember(member));
                    }
                }
                return 200;
            }
        };
    }

    public void observeReceiveMessage(Observer<List<ChatRoomMessage>> observer, boolean register) {
        observers.remove(observer);
        if (register) observers.add(observer);
    }

    /** Posts a room message to this process's observers if its account is in the room and did not send a text itself. */
    void deliver(final ChatRoomMessage msg) {
        post(new Runnable() {
            public void run() {
                Set<String> members = rooms.get(msg.getSessionId());
                if (account == null || members == null || !members.contains(account)) return;
                if (msg.getMsgType() == MsgTypeEnum.text && account.equals(msg.getFromAccount())) return;
                for (Observer<List<ChatRoomMessage>> o : new ArrayList<>(observers)) {
                    o.onEvent(Collections.singletonList(msg));
                }
            }
        }, 0);
    }
}
