/*
 * Builds a dialog where the user types a family invitation code to join the clan currently
 * selected in FamilyListActivity. The close and back buttons only dismiss it. The OK button checks
 * the code's length; for a four-character code it calls NetUtil.joinClanCode on a background
 * thread and, on success, records the new clan in the shared user info and the local database. The
 * dialog closes right after the click, before any result arrives, and the outcome is not reported
 * to the user.
 */
package com.rennoren.activity.pomelo_game.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.rennoren.activity.pomelo_game.BaiYueApp;
import com.rennoren.activity.pomelo_game.FamilyListActivity;
import com.rennoren.activity.pomelo_game.R;
import com.rennoren.activity.pomelo_game.bean.UserInfo;
import com.rennoren.activity.pomelo_game.db.DBTools;
import com.rennoren.activity.pomelo_game.util.NetUtil;

public class FamilyCodeDialog extends Dialog {
	public FamilyCodeDialog(Context context) {
		super(context);
	}

	public FamilyCodeDialog(Context context, int theme) {
		super(context, theme);
	}

	public static class Builder {
		private Context context;

		public Builder(Context context) {
			this.context = context;
		}

		public FamilyCodeDialog create() {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final FamilyCodeDialog dialog = new FamilyCodeDialog(context,
					R.style.Dialog);
			View layout = inflater.inflate(R.layout.dialog_familycode_style, null);
			dialog.addContentView(layout, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			Button bt_familycodeclose = ((Button) layout.findViewById(R.id.bt_familycodeclose));
			Button bt_familycodeok = ((Button) layout.findViewById(R.id.bt_familycodeok));
			Button bt_familycodeback = ((Button) layout.findViewById(R.id.bt_familycodeback));
			final EditText et_familycode = ((EditText) layout.findViewById(R.id.et_familycode));
			bt_familycodeclose.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			bt_familycodeback.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			bt_familycodeok.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					final String code = et_familycode.getText().toString();
					// Only the length is checked, so any four characters, digits or not, are sent;
					// shorter or longer input shows the toast instead.
					if(code.length() == 4){
						// The join request runs off the UI thread, and FamilyListActivity.clan_id
						// and clan_name are read when the thread runs, not when OK is tapped.
						Thread t = new Thread(new Runnable() {
							@Override
							public void run() {
								int result = NetUtil.joinClanCode(BaiYueApp.userInfo.getUser_id(), FamilyListActivity.clan_id, code);
								// Only a result of 1 counts as success; any other value leaves the
								// user info and the database unchanged.
								if (result == 1) {
									DBTools dbTools = new DBTools(BaiYueApp.getContext());
									UserInfo userInfo = BaiYueApp.userInfo;
									userInfo.setClan_id(FamilyListActivity.clan_id);
									userInfo.setClan_type("1");
									userInfo.setFamilyname(FamilyListActivity.clan_name);
									dbTools.saveUserInfo(userInfo);
								}
							}
						});
						t.start();
					}else{
						Toast.makeText(BaiYueApp.getContext(), "家族邀请码为4位数字", Toast.LENGTH_SHORT).show();
					}
					// Runs whether or not the code was accepted, so a wrong-length entry closes
					// the dialog after the toast.
					dialog.dismiss();
				}
			});
			dialog.setContentView(layout);
			return dialog;
		}

	}
}
