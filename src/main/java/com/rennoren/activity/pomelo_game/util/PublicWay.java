/*
 * Holds process-wide static state: a shared list of activities and an integer num, initially 3.
 */
package com.rennoren.activity.pomelo_game.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class PublicWay {
	public static List<Activity> activityList = new ArrayList<Activity>();
	public static int num = 3;

	public PublicWay() {

	}
}
