/*
 * Shows a non-cancelable one-button dialog telling the user to enable the app's permissions in
 * system settings; the button only dismisses it.
 */
package com.rennoren.activity.pomelo_game.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import com.rennoren.activity.pomelo_game.view.OneButtonDialog;

public class PDialogutil {
	private Context context;

	public PDialogutil(Context context) {
		this.context = context;
	}

	public void setNeedUpdateDialog() {
		OneButtonDialog.Builder builder = new OneButtonDialog.Builder(context,
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}, "确定", "请进入手机的“设置”->“应用程序”->“嘎么”->“权限设置”里面开启", "权限限制");
		Dialog dialog = builder.create();
		// The back key and outside touches cannot close it, so the button is the only way out.
		dialog.setCancelable(false);
		dialog.show();
	}
}
