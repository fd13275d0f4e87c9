package com.rennoren.activity.pomelo_game.util;

import android.content.Context;

/** Application context for the album screens' resource look-ups. */
public class Res {
	public static Context context;

	public static void init(Context c) {
		context = c.getApplicationContext();
	}
}
