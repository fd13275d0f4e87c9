/*
 * Builds a themed dialog with a title, a message and three buttons from a fixed layout, sized
 * relative to the screen width. The Builder holds the texts and two click listeners. create()
 * inflates the layout, sizes the window and buttons, fills the texts and wires the clicks to the
 * listeners. The OK button reports to the positive listener, while the close and back buttons both
 * report to the negative listener. No button dismisses the dialog itself; each listener receives
 * the dialog instance and decides what to do with it.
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

public class NeedUpdateDialog extends Dialog{
	
	public NeedUpdateDialog(Context context) {
		super(context);
	}

	public NeedUpdateDialog(Context context, int theme) {
		super(context, theme);
	}

	public static class Builder {
		private Context context;
		private String dialogContent;
		private String positiveButtonText;
		private String titleContext;
		private OnClickListener positiveButtonClickListener;
		private OnClickListener negativeButtonClickListener;

		/**
		 * All values are fixed here, and create reads them only when it runs, so changes made
		 * through setNegativeButton before create still take effect. Both listeners are called
		 * without a null check, so each must be non-null before any button is clicked.
		 */
		public Builder(Context context, OnClickListener positiveButtonClickListener,
				OnClickListener negativeButtonClickListener, String dialogContent, String positiveButtonText, String titleContext) {
			this.context = context;
			this.positiveButtonClickListener = positiveButtonClickListener;
			this.negativeButtonClickListener = negativeButtonClickListener;
			this.dialogContent = dialogContent;
			this.positiveButtonText=positiveButtonText;
			this.titleContext=titleContext;
		}
		
		/**
		 * Despite its name this replaces the context and both listeners, not only the negative
		 * one, and returns the same builder for chaining.
		 */
		public Builder setNegativeButton(Context context, OnClickListener positiveButtonClickListener,
				OnClickListener negativeButtonClickListener)
		{
			this.context = context;
			this.positiveButtonClickListener = positiveButtonClickListener;
			this.negativeButtonClickListener = negativeButtonClickListener;
			return this;
		}

		public NeedUpdateDialog create() {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final NeedUpdateDialog dialog = new NeedUpdateDialog(context, R.style.Dialog);
			View layout = inflater.inflate(R.layout.dialog_back, null);
			// 获取屏幕宽度
			DisplayMetrics dm = context.getResources().getDisplayMetrics();
			int screenWidth = dm.widthPixels;
			dialog.addContentView(layout, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			// 获取当前Dialog所在的窗体
			Window dialogWindow = dialog.getWindow();
			// The window gets three quarters of the screen width; with integer math a 1080 px
			// screen gives 1080*3/4 = 810 px.
			WindowManager.LayoutParams lp = dialogWindow.getAttributes();
			// 窗体宽度
			lp.width = screenWidth * 3 / 4;
			// 将属性设置给窗体
			dialogWindow.setAttributes(lp);
			TextView tv_dialogtitle=(TextView)layout.findViewById(R.id.tv_dialogtitle);
			tv_dialogtitle.setText(titleContext);
			TextView tv_dialogContent=(TextView)layout.findViewById(R.id.tv_dialogContent);
			tv_dialogContent.setText(dialogContent);
			
			Button bt_close=(Button)layout.findViewById(R.id.bt_familycodeclose);
			bt_close.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					negativeButtonClickListener.onClick(dialog,
							DialogInterface.BUTTON_POSITIVE);
				}
			});
			
			Button bt_ok=(Button)layout.findViewById(R.id.bt_familycodeok);
			ViewGroup.LayoutParams params = bt_ok.getLayoutParams();
			// Each of the two lower buttons gets 3/8 of the screen width, 405 px on a 1080 px
			// screen, so together they match the 810 px window width.
			params.width = screenWidth * 3 / 8;
			bt_ok.setLayoutParams(params);
			bt_ok.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					positiveButtonClickListener.onClick(dialog,
							DialogInterface.BUTTON_POSITIVE);
				}
			});	
			// Only the OK button takes a caller text; the close and back buttons keep the labels
			// from the layout.
			bt_ok.setText(positiveButtonText);
			Button bt_cancel=(Button)layout.findViewById(R.id.bt_familycodeback);
			ViewGroup.LayoutParams param = bt_cancel.getLayoutParams();
			param.width = screenWidth * 3 / 8;
			bt_cancel.setLayoutParams(param);
			bt_cancel.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					negativeButtonClickListener.onClick(dialog,
							DialogInterface.BUTTON_POSITIVE);
				}
			});
			
			dialog.setContentView(layout);
			return dialog;
		}
	}

}
