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

	/** Compares dotted versions part by part, so "1.10" is newer than "1.9": below 0 when a is older than b. */
	public static int compareVer(String a, String b) {
		String[] x = a.trim().split("\\.");
		String[] y = b.trim().split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int p = i < x.length ? Integer.parseInt(x[i].trim()) : 0;
			int q = i < y.length ? Integer.parseInt(y[i].trim()) : 0;
			if (p != q) return p < q ? -1 : 1;
		}
		return 0;
	}
}
