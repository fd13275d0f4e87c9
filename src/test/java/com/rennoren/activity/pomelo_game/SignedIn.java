package com.rennoren.activity.pomelo_game;

import com.rennoren.activity.pomelo_game.bean.UserInfo;
import com.rennoren.activity.pomelo_game.db.DBTools;
import com.rennoren.activity.pomelo_game.util.NetUtil;

import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicInteger;

/** Shared by the job tests: a new phone user, signed up and stored as the phone login screens do. */
final class SignedIn {
    static final String PASSWORD = "secret1";
    private static final AtomicInteger numbers = new AtomicInteger((int) (System.nanoTime() % 10000000));

    private SignedIn() {
    }

    static String newPhone() {
        return "139" + String.format("%08d", numbers.incrementAndGet());
    }

    /** registers a phone (registUserNat), names the user (updateUserInfo) and saves him (saveUserInfo) */
    static UserInfo newUser(String name) {
        UserInfo u = NetUtil.registUserNat(newPhone(), PASSWORD, "", "robolectric", "sdk");
        NetUtil.updateUserInfo(u.getUser_id(), name, "1", "0");
        u.setUser_name(name);
        new DBTools(RuntimeEnvironment.getApplication()).saveUserInfo(u);
        return BaiYueApp.userInfo;
    }
}
