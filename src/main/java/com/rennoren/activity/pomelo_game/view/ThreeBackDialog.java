/*
 * Builds a themed dialog with a title, a message, a close button and three action buttons, in a
 * square window three quarters of the screen width on each side. create() inflates the layout and
 * sizes the window. It wires the close and third buttons to dismiss the dialog directly, while the
 * first two buttons forward to the two listeners without dismissing. The isshare flag only swaps
 * the second button's label.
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

public class ThreeBackDialog extends Dialog{

	public ThreeBackDialog(Context context) {
		super(context);
	}

	public ThreeBackDialog(Context context, int theme) {
		super(context, theme);
	}

	public static class Builder {
		private Context context;
		private String dialogContext;
		private String titleContext;
		/**
		 * When true, create replaces the second button's label with a fixed text; when false the
		 * layout's label stays.
		 */
		private boolean isshare;
		private OnClickListener oneClickListener;
		private OnClickListener twoClickListener;

		public Builder(Context context, OnClickListener oneClickListener,
				OnClickListener twoClickListener, String dialogContext, String titleContext, boolean isshare) {
			this.context = context;
			this.oneClickListener = oneClickListener;
			this.twoClickListener = twoClickListener;
			this.dialogContext = dialogContext;
			this.titleContext=titleContext;
			this.isshare=isshare;
		}

		public ThreeBackDialog create() {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				// 获取屏幕宽度
			DisplayMetrics dm = context.getResources().getDisplayMetrics();
			int screenWidth = dm.widthPixels;
			final ThreeBackDialog dialog = new ThreeBackDialog(context, R.style.Dialog);
			View layout = inflater.inflate(R.layout.dialog_threeback, null);
			dialog.addContentView(layout, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));		
			// 获取当前Dialog所在的窗体
			Window dialogWindow = dialog.getWindow();

			// Width and height both use the screen width, so a 1080 px screen gives an 810 by 810
			// px window.
			WindowManager.LayoutParams lp = dialogWindow.getAttributes();
			// 窗体宽度
			lp.width = screenWidth * 3 / 4;
			// 窗体高度
			lp.height = screenWidth * 3 / 4;
			// 将属性设置给窗体
			dialogWindow.setAttributes(lp);
			
			Button bt_close=(Button)layout.findViewById(R.id.bt_familycodeclose);
			bt_close.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Closing needs no listener; the dialog dismisses itself.
					dialog.dismiss();
				}
			});
			
			Button bt_ok=(Button)layout.findViewById(R.id.bt_bt1);
			TextView tv_dialogtitle=(TextView)layout.findViewById(R.id.tv_dialogtitle);
			tv_dialogtitle.setText(titleContext);
			bt_ok.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Only the listener runs, so the dialog stays open unless oneClickListener
					// dismisses it; this listener and twoClickListener must be non-null.
					oneClickListener.onClick(dialog,
							DialogInterface.BUTTON_POSITIVE);
				}
			});
			
			Button bt_cancel=(Button)layout.findViewById(R.id.bt_bt2);
			if(isshare)
			{
				bt_cancel.setText("分享（+100金币）");
			}
			bt_cancel.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					twoClickListener.onClick(dialog,
							DialogInterface.BUTTON_POSITIVE);
				}
			});
			
			// The third button only dismisses, like the close button, and its label comes from the
			// layout.
			Button bt_three=(Button)layout.findViewById(R.id.bt_bt3);
			bt_three.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			TextView tv_dialogContent=(TextView)layout.findViewById(R.id.tv_dialogContent);
			tv_dialogContent.setText(dialogContext);
			
			
			dialog.setContentView(layout);
			return dialog;
		}
	}

}
