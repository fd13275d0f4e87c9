package com.rennoren.activity.pomelo_game.util;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.util.Timer;
import java.util.TimerTask;

public class MyTimerTask extends TimerTask {

	private Timer timer;
	private long time;
	private long times;
	private Handler handler; 
    
    public MyTimerTask(Handler handler, long time) {
		this.time = time;
		this.times = 0;
		this.handler = handler;
	}


	public void run() {
      //发送消息
        long t = time -times*1000;
        if (t<0) {
        	t=0;
		}
        Message mes = new Message();
        mes.what = 3;
        Bundle bundle = new Bundle();
        bundle.putLong("time", t);
        mes.setData(bundle);
        // Sent from the timer thread. The handler delivers it on its own looper.
        handler.sendMessage(mes);
        times++;
        // The countdown is over once it has sent 0, so the task ends and lets the handler go.
        if (t == 0) {
            cancel();
        }
    }
}
