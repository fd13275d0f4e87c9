/*
 * Reads the display size in pixels from the system resources once, when the class loads, so later
 * rotations leave both fields unchanged.
 */
package com.rennoren.activity.pomelo_game.util;

import android.content.res.Resources;
import android.util.DisplayMetrics;

public class ScreenUtil {
	public static int screenWidth;
	public static int screenHeight;

	static {
		DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
	}
}
