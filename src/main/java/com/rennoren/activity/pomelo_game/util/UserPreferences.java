package com.rennoren.activity.pomelo_game.util;

import android.content.Context;

import com.netease.nimlib.sdk.StatusBarNotificationConfig;
import com.rennoren.activity.pomelo_game.BaiYueApp;

/** NIM notification settings, kept in the preferences file SettingActivity clears on logout. */
public class UserPreferences {
	private static final String KEY_STATUS_BAR_NOTIFICATION_CONFIG = "KEY_STATUS_BAR_NOTIFICATION_CONFIG";

	/** On unless turned off. */
	public static boolean getNotificationToggle() {
		return BaiYueApp.getContext().getSharedPreferences(KEY_STATUS_BAR_NOTIFICATION_CONFIG, Context.MODE_PRIVATE)
				.getBoolean("notification_toggle", true);
	}

	public static StatusBarNotificationConfig getStatusConfig() {
		return new StatusBarNotificationConfig();
	}
}
