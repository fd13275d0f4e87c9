/*
 * Starts a new Timer that runs a MyTimerTask countdown immediately and then once every second.
 */
package com.rennoren.activity.pomelo_game.util;

import android.os.Handler;

import java.util.Timer;

public class MyTimer {	
	public void setMyTimer(Handler handler ,long time){
		Timer timer = new Timer();    
		MyTimerTask myTimerTask = new MyTimerTask(handler, time);
       
        timer.schedule(myTimerTask, 0, 1000);
	}
}
