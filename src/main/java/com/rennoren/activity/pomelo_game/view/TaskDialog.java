/*
 * Builds a themed two-button dialog with a title and a message, whose window and buttons are sized
 * from the screen width. The Builder takes the texts, a colour for the first button's text and two
 * listeners. create() inflates the layout, sizes the window and both buttons, fills the texts and
 * routes each button to its listener. Neither button dismisses the dialog; the listener receives
 * the dialog and must do so.
 */
package com.rennoren.activity.pomelo_game.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.rennoren.activity.pomelo_game.R;

public class TaskDialog extends Dialog {

	public TaskDialog(Context context) {
		super(context);
	}

	public TaskDialog(Context context, int theme) {
		super(context, theme);
	}

	public static class Builder {
		private Context context;
		private String dialogContext;
		private String titleContext;
		private String onebtContext;
		private String twobtContext;
		/**
		 * Passed straight to setTextColor on the first button, so it is a colour int, not a
		 * resource id.
		 */
		private int onebtc;
		private OnClickListener positiveButtonClickListener;
		private OnClickListener negativeButtonClickListener;

		public Builder(Context context, OnClickListener positiveButtonClickListener,
				OnClickListener negativeButtonClickListener, String dialogContext, String onebtContext, String twobtContext,String titleContext,int onebtc) {
			this.context = context;
			this.positiveButtonClickListener = positiveButtonClickListener;
			this.negativeButtonClickListener = negativeButtonClickListener;
			this.twobtContext=twobtContext;
			this.onebtContext=onebtContext;
			this.dialogContext = dialogContext;
			this.titleContext = titleContext;
			this.onebtc=onebtc;
		}
		
		/**
		 * Replaces the context and both listeners, not just the negative one, and returns the same
		 * builder.
		 */
		public Builder setNegativeButton(Context context, OnClickListener positiveButtonClickListener,
				OnClickListener negativeButtonClickListener)
		{
			this.context = context;
			this.positiveButtonClickListener = positiveButtonClickListener;
			this.negativeButtonClickListener = negativeButtonClickListener;
			return this;
		}

		public TaskDialog create() {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			// 获取屏幕宽度
			DisplayMetrics dm = context.getResources().getDisplayMetrics();
			int screenWidth = dm.widthPixels;
			final TaskDialog dialog = new TaskDialog(context, R.style.Dialog);
			View layout = inflater.inflate(R.layout.dialog_task, null);
			dialog.addContentView(layout, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			// 获取当前Dialog所在的窗体
			Window dialogWindow = dialog.getWindow();
			// Both sides come from the screen width: on a 1080 px screen the window is 1080*4/5 =
			// 864 px wide and 1080*2/3 = 720 px tall, whatever the screen height.
			WindowManager.LayoutParams lp = dialogWindow.getAttributes();
			// 窗体宽高
			lp.width = screenWidth * 4 / 5;
			lp.height=screenWidth * 2 / 3;
			dialogWindow.setAttributes(lp);
			

			Button bt_ok=(Button)layout.findViewById(R.id.bt_familycodeok);
			TextView tv_dialogtitle=(TextView)layout.findViewById(R.id.tv_dialogtitle);
			tv_dialogtitle.setText(titleContext);
			ViewGroup.LayoutParams params = bt_ok.getLayoutParams();
			// Each button takes a third of the screen width, 360 px on a 1080 px screen, so the
			// pair uses 720 of the window's 864 px.
			params.width = screenWidth * 1 / 3;
			bt_ok.setLayoutParams(params);
			bt_ok.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The positive listener is called without a null check, as is the negative one
					// below, so both must be set before the buttons are tapped.
					positiveButtonClickListener.onClick(dialog,
							DialogInterface.BUTTON_POSITIVE);
				}
			});
			bt_ok.setText(onebtContext);
			bt_ok.setTextColor(onebtc);
			
			Button bt_cancel=(Button)layout.findViewById(R.id.bt_familycodeback);
			bt_cancel.setText(twobtContext);
			ViewGroup.LayoutParams param = bt_cancel.getLayoutParams();
			param.width = screenWidth * 1/ 3;
			bt_cancel.setLayoutParams(param);
			bt_cancel.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					negativeButtonClickListener.onClick(dialog,
							DialogInterface.BUTTON_POSITIVE);
				}
			});
			TextView tv_dialogContent=(TextView)layout.findViewById(R.id.tv_dialogContent);
			tv_dialogContent.setText(dialogContext);

			dialog.setContentView(layout);
			return dialog;
		}
	}

}
