/*
 * Application class holding process-wide static state that other screens read and write directly.
 * onCreate stores the application context, registers the WeChat API and loads the saved user from
 * DBTools. When that user has an id, it also starts the chat services. The class also offers hex
 * digests and the current Unix time.
 */
package com.rennoren.activity.pomelo_game;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.rennoren.activity.pomelo_game.bean.FamilyInfo;
import com.rennoren.activity.pomelo_game.bean.UserInfo;
import com.rennoren.activity.pomelo_game.db.DBTools;
import com.rennoren.activity.pomelo_game.service.FamilyTalkService;
import com.rennoren.activity.pomelo_game.service.TalkService;
import com.rennoren.activity.pomelo_game.util.StringUtil;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.security.MessageDigest;

/**
 * 应用入口：保存全局状态，启动时读出已登录的用户并连上聊天服务
 */
public class BaiYueApp extends Application {

    /**
     * Set at the top of onCreate, so getContext returns null only before the application has been
     * created.
     */
    private static Context context;
    public static UserInfo userInfo;
    public static FamilyInfo familyInfo;
    public static IWXAPI api;
    public static NotificationManager notificationManager;
    public static String mAppid = "YOUR_QQ_APP_ID";
    public static int WXTYPE = 0;
    public static boolean isShareOk = false;
    public static boolean isUUShareOk = false;
    public static String SHAREURL = "";
    public static String sharetitle, sharecontent;
    public static int shareimg;
    public static String nowTalk_id = "";
    public static int talkScoketState = 0;
    public static int familyScoketState = 0;
    public static String game_id, game_cost;
    public static Activity mainAct;
    public static boolean NETELOGINST = false;
    public static int FORT = 0;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", true);
        api.registerApp("YOUR_WX_APP_ID");
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // This object becomes userInfo for the whole process; other screens read
        // BaiYueApp.userInfo for the user id.
        userInfo = new DBTools(this).getUserInfo();
        // 已登录的用户：同登录时一样连上单聊，有家族时（同 DBTools.saveUserInfo）也连上家族聊天
        if (!StringUtil.isEmpty(userInfo.getUser_id())) {
            startService(new Intent(this, TalkService.class));
            if (!StringUtil.isEmpty(userInfo.getClan_id()) && !StringUtil.isEmpty(userInfo.getFamilyname())) {
                startService(new Intent(this, FamilyTalkService.class));
            }
        }
    }

    public static Context getContext() {
        return context;
    }

    public static String md5(String text) {
        return digest("MD5", text);
    }

    public static String md512(String text) {
        return digest("SHA-512", text);
    }

    /**
     * Hashes the UTF-8 bytes and writes each byte as two lowercase hex digits, so MD5 gives 32
     * characters and SHA-512 gives 128. Checked exceptions are rethrown unchecked.
     */
    private static String digest(String algorithm, String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance(algorithm).digest(text.getBytes("UTF-8"))) {
                // The mask turns the signed byte into 0 to 255, so -1 prints as "ff" and 10 as
                // "0a".
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static String getUnixTime() {
        // Whole seconds, rounded down: 1,234,567 ms gives "1234".
        return String.valueOf(System.currentTimeMillis() / 1000);
    }
}
