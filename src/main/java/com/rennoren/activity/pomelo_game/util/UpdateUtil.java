package com.rennoren.activity.pomelo_game.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class UpdateUtil {

	/** versionName of the installed app, "" if it cannot be read. */
	public static String getVerName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return "";
		}
	}
}
