package com.rennoren.activity.pomelo_game.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.rennoren.activity.pomelo_game.BaiYueApp;
import com.rennoren.activity.pomelo_game.service.FamilyTalkService;
import com.rennoren.activity.pomelo_game.service.TalkService;
import com.rennoren.activity.pomelo_game.utils.NetTypeUtil;

/**
 * Restarts the chat services when the network comes back. TalkService is checked independently of
 * FamilyTalkService, so it is started here even while FamilyTalkService is already running.
 */
public class NetWorkStateReceiver extends BroadcastReceiver {
	
	
	@Override
	public void onReceive(Context context, Intent intent) {
		
		
        NetTypeUtil nettype = new NetTypeUtil();
        boolean netState = nettype.isNetworkConnected(context);
        
        if(netState && !FamilyTalkService.FamilyTalkServiceIsRun)
        {
            Intent i = new Intent(context, FamilyTalkService.class);
            context.startService(i);
        }
        // Start TalkService only when the socket state is below 1 and the service is not
        // already running.
        if(netState && BaiYueApp.talkScoketState<1&&!TalkService.TalkServiceIsRun)
        {
        	Intent i2 = new Intent(context, TalkService.class);
        	context.startService(i2);

        }
	}
	
}
