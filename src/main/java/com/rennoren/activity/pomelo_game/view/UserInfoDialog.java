/*
 * Builds a themed profile dialog from the dialog_userinfo layout. A Builder collects display
 * strings and two click listeners. create() inflates the layout, binds the avatar, name, sex icon
 * and family name, and wires clicks to the listeners. Every setter must run before create(), which
 * reads each field once, so later changes do not reach a dialog that already exists. The profile
 * setters return void, so unlike the button setters they cannot be chained.
 */
package com.rennoren.activity.pomelo_game.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.rennoren.activity.pomelo_game.R;
import com.rennoren.activity.pomelo_game.util.ImageHelper;
import com.rennoren.activity.pomelo_game.util.StringUtil;

public class UserInfoDialog extends Dialog
{
    public UserInfoDialog(Context context) {
	super(context);
    }

    public UserInfoDialog(Context context, int theme) {
	super(context, theme);
    }

    public static class Builder {
	private Context context;
	private DialogInterface.OnClickListener closeButtonClickListener;
	private DialogInterface.OnClickListener userInfoButtonClickListener;
	private String userName;
	private String sex;
	private String city;
	private String familyName;
	private String userId;

	public Builder(Context context) {
	    this.context = context;
	}

	/**
	 * The listener set here is attached to the close button, whatever the method name says.
	 */
	public Builder setPositiveButton(DialogInterface.OnClickListener listener)
	{
		this.closeButtonClickListener = listener;
	    return this;
	}

	public Builder setNegativeButton(DialogInterface.OnClickListener listener)
	{
		this.userInfoButtonClickListener=listener;
	    return this;
	}

	
	public void setUserName(String userName)
	{
	     this.userName=userName;
	}
	
	public void setSex(String sex)
	{
	     this.sex=sex;
	}
	
	public void setCity(String city)
	{
	
	     this.city=city;
	}
	
	public void setFamilyName(String familyName)
	{
	
	     this.familyName=familyName;
	}
	
	public void setUserId(String userId)
	{
	
	     this.userId=userId;
	}
	
	public UserInfoDialog create() {
	
		LayoutInflater inflater = (LayoutInflater) context
			.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
	    final UserInfoDialog dialog = new UserInfoDialog(context,R.style.Dialog);
	    View layout = inflater.inflate(R.layout.dialog_userinfo, null);
		dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		// Clicks are wired only when a listener was set. The listener receives the dialog and -1
		// here or -2 below, matching DialogInterface.BUTTON_POSITIVE and BUTTON_NEGATIVE.
		if(closeButtonClickListener!=null)
		{
			layout.findViewById(R.id.bt_userinfo_dialog_close).setOnClickListener(new View.OnClickListener()
			{
			    public void onClick(View v)
			    {
					closeButtonClickListener.onClick(dialog,-1 );
			    }
			});
		}
		if(userInfoButtonClickListener!=null)
		{
			layout.findViewById(R.id.ll_userinfo_dialog_moreinfo).setOnClickListener(new View.OnClickListener() 
			{
			    public void onClick(View v)
			    {
				userInfoButtonClickListener.onClick(dialog, -2);
			    }
			});
		}
		ImageView iv_dialoguserpic=((ImageView)layout.findViewById(R.id.iv_dialoguserpic));
		ImageHelper imageHelper = new ImageHelper(context,50, 0);
		// The avatar URL is derived from userId alone, so setUserId must be called before create()
		// for the right picture to load.
		String url= ImageHelper.getUserHeadImageUrlByUserId(userId);
		imageHelper.display(iv_dialoguserpic, url);
		TextView tv_dialog_username=(TextView)layout.findViewById(R.id.tv_dialog_username);
		tv_dialog_username.setText(userName);
		ImageView iv_dialog_sex=(ImageView)layout.findViewById(R.id.iv_dialog_sex);
		// Only a sex value equal to "1" replaces the icon background; any other value, including
		// an unset one, keeps the layout's default.
		if(StringUtil.equalStr("1", sex))
		{
			iv_dialog_sex.setBackgroundResource(R.drawable.nan);
		}
		TextView tv_dialog_familyname=(TextView)layout.findViewById(R.id.tv_dialog_familyname);
		tv_dialog_familyname.setText(familyName);
	    	
	    	dialog.setContentView(layout);
	    return dialog;
	}
    }
}
