package com.rennoren.activity.pomelo_game.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.rennoren.activity.pomelo_game.BaiYueApp;

/** NIM login; each value has its own preferences file, the names SettingActivity clears on logout. */
public class AuthPreferences {

	public static void saveUserAccount(String account) {
		save("account", account);
	}

	public static void saveUserToken(String token) {
		save("token", token);
	}

	private static void save(String file, String value) {
		SharedPreferences.Editor editor = BaiYueApp.getContext()
				.getSharedPreferences(file, Context.MODE_PRIVATE).edit();
		editor.putString(file, value);
		editor.commit();
	}
}
