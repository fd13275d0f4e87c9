// Stand-in for the QQ app on the device: its signed-in account agrees to every request; tokens kept in memory; answers come back as activity results.
package com.tencent.connect.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

public final class QQApp {
    public static final int REQUEST_LOGIN = 11101;
    public static final int REQUEST_SHARE = 10103;
    public static final String KEY_RESPONSE = "qq_response";
    private static final String ACCOUNT = String.valueOf(100000000 + new Random().nextInt(900000000));
    /**
     * Kept in memory only, so after the process restarts, profile rejects any token issued
     * earlier.
     */
    private static final Map<String, String> tokens = new HashMap<String, String>();

    private QQApp() {
    }

    /** The account grants appId access: {openid, access_token, expires_in}. */
    public static synchronized JSONObject authorize(String appId) {
        String openId = md5(appId + "/" + ACCOUNT);
        String accessToken = md5(UUID.randomUUID().toString());
        tokens.put(accessToken, openId);
        return json("openid", openId, "access_token", accessToken, "expires_in", "7776000", "ret", 0);
    }

    public static synchronized JSONObject profile(String openId, String accessToken) {
        if (openId == null || !openId.equals(tokens.get(accessToken))) {
            return json("ret", 100030, "msg", "invalid access_token or openid");
        }
        return json("ret", 0, "msg", "", "nickname", "QQ用户" + ACCOUNT.substring(ACCOUNT.length() - 4),
                "gender", "男", "province", "广东", "city", "深圳",
                "figureurl_qq_2", "http://img.example:8099/image/qqhead.png");
    }

    /** Hands the answer back on the main thread as the activity's onActivityResult(requestCode, RESULT_OK, data). */
    public static void returnResult(final Activity activity, final int requestCode, JSONObject response) {
        // Calls onActivityResult directly through reflection, at whatever lifecycle point the post
        // runs, whereas Android delivers it just before onResume. The resultCode is always
        // RESULT_OK, never a cancel.
        final Intent data = new Intent().putExtra(KEY_RESPONSE, response.toString());
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (activity.isFinishing()) {
                    return;
                }
                try {
                    Method m = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
                    m.setAccessible(true);
                    m.invoke(activity, requestCode, Activity.RESULT_OK, data);
                } catch (InvocationTargetException e) {
                    throw e.getCause() instanceof RuntimeException ? (RuntimeException) e.getCause() : new RuntimeException(e.getCause());
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            }
        });
    }

    public static JSONObject response(Intent data) {
        try {
            return new JSONObject(data.getStringExtra(KEY_RESPONSE));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static JSONObject json(Object... kv) {
        JSONObject o = new JSONObject();
        try {
            for (int i = 0; i < kv.length; i += 2) {
                o.put((String) kv[i], kv[i + 1]);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return o;
    }

    private static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"))) {
                sb.append(String.format("%02X", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
