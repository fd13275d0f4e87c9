/*
 * Starts both chat services, FamilyTalkService and then TalkService, whenever this receiver gets
 * any broadcast, with no check of network state or whether either service is already running.
 */
package com.rennoren.activity.pomelo_game.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.rennoren.activity.pomelo_game.service.FamilyTalkService;
import com.rennoren.activity.pomelo_game.service.TalkService;

public class PhoneStartReceiver extends BroadcastReceiver{
	@Override
	public void onReceive(Context context, Intent intent) {
		
		
	    Intent i = new Intent(context, FamilyTalkService.class);
	    context.startService(i);
	    Intent i2 = new Intent(context, TalkService.class);
	    context.startService(i2);	

	}



}
