/*
 * Stores and reads one boolean flag, "handmsgtype", in the private "appsetting" shared preferences
 * of the context passed to the constructor. The getter returns true when the key has never been
 * written.
 */
package com.rennoren.activity.pomelo_game.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SettingUtil {
	private Context context;
	  public SettingUtil(Context context)
	    {
	    	this.context=context;
	    }

	  public void setHandMsgType(boolean msgtype)
	  {
		  SharedPreferences mySharedPreferences= context.getSharedPreferences(
				  	"appsetting", 
					Context.MODE_PRIVATE);
		  SharedPreferences.Editor editor = mySharedPreferences.edit();
		  editor.putBoolean("handmsgtype", msgtype);
		  // commit() writes to storage before returning; its success result is not checked here.
		  editor.commit();
	  }
	  
	  public boolean getHandMsgType()
	  {
		  SharedPreferences mySharedPreferences= context.getSharedPreferences(
				  	"appsetting", 
					Context.MODE_PRIVATE);
		  if(mySharedPreferences!=null)
		  {
			  return mySharedPreferences.getBoolean("handmsgtype",true);
		  }
		  else
		  {
			  return true;
		  }
	  }
}
