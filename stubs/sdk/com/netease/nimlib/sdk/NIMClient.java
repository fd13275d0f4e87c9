// Stands in for the Netease NIM SDK: hands out the in-process services of NimServer.
package com.netease.nimlib.sdk;

public class NIMClient {
    public static <T> T getService(Class<T> clazz) {
        return clazz.cast(NimServer.I);
    }

    public static void toggleNotification(boolean on) {
    }

    public static void updateStatusBarNotificationConfig(StatusBarNotificationConfig config) {
    }
}
