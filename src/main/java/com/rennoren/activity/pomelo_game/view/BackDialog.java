/*
 * Builds a confirmation dialog with a title, a message, a close button and two action buttons, all
 * set up through the nested Builder. The caller gives the Builder constructor the texts, a color
 * for the main button and two click listeners. It can swap the context and listeners with
 * setNegativeButton, then calls create to get a dialog ready to show. create sizes the window to
 * three quarters of the screen width and each action button to three eighths, so the two buttons
 * together span the dialog. Only the close button dismisses the dialog itself; the action buttons
 * hand control to the listeners.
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

public class BackDialog extends Dialog {
	public BackDialog(Context context) {
		super(context);
	}

	public BackDialog(Context context, int theme) {
		super(context, theme);
	}

	public static class Builder {
		private Context context;
		private String dialogContext;
		private String twobtContext;
		private String titleContext;
		private String onebtContext;
		private DialogInterface.OnClickListener positiveButtonClickListener;
		private DialogInterface.OnClickListener negativeButtonClickListener;
		/**
		 * A packed ARGB color passed straight to setTextColor, not a color resource ID.
		 */
		private int onebtc;

		public Builder(Context context,
				DialogInterface.OnClickListener positiveButtonClickListener,
				DialogInterface.OnClickListener negativeButtonClickListener,
				String dialogContext, String onebtContext, String twobtContext,
				String titleContext, int onebtc) {
			this.context = context;
			this.positiveButtonClickListener = positiveButtonClickListener;
			this.negativeButtonClickListener = negativeButtonClickListener;
			this.twobtContext = twobtContext;
			this.onebtContext = onebtContext;
			this.dialogContext = dialogContext;
			this.titleContext = titleContext;
			this.onebtc = onebtc;
		}

		/**
		 * Despite its name, this replaces the context and both listeners, and returns this for
		 * chaining. The click handlers built by create read the listener fields at click time, so
		 * calling this after create still changes what existing buttons do. The new context only
		 * affects later create calls.
		 */
		public Builder setNegativeButton(Context context,
				DialogInterface.OnClickListener positiveButtonClickListener,
				DialogInterface.OnClickListener negativeButtonClickListener) {
			this.context = context;
			this.positiveButtonClickListener = positiveButtonClickListener;
			this.negativeButtonClickListener = negativeButtonClickListener;
			return this;
		}

		public BackDialog create() {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			DisplayMetrics dm = context.getResources().getDisplayMetrics();
			int width = dm.widthPixels;
			final BackDialog dialog = new BackDialog(context, R.style.Dialog);
			View layout = inflater.inflate(R.layout.dialog_back, null);
			dialog.addContentView(layout, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			Window dialogWindow = dialog.getWindow();
			WindowManager.LayoutParams lp = dialogWindow.getAttributes();
			lp.width = width * 3 / 4; // 宽度
			dialogWindow.setAttributes(lp);

			// set the close button
			Button bt_close = ((Button) layout
					.findViewById(R.id.bt_familycodeclose));
			bt_close.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			// 主button
			final Button bt_ok = ((Button) layout
					.findViewById(R.id.bt_familycodeok));
			TextView tv_dialogtitle = ((TextView) layout
					.findViewById(R.id.tv_dialogtitle));
			tv_dialogtitle.setText(titleContext);
			// 设置宽度
			ViewGroup.LayoutParams params = bt_ok.getLayoutParams();
			// On a 1080-pixel-wide screen the window is 810 pixels and each action button 405, so
			// the pair fills the window width.
			params.width = width * 3 / 8;
			bt_ok.setLayoutParams(params);
			bt_ok.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Both action buttons pass -1 as the which value, so a listener cannot tell
					// them apart by that argument. Neither button dismisses the dialog, which
					// leaves that to the listener, and a null listener throws NullPointerException
					// on click.
					positiveButtonClickListener.onClick(dialog, -1);
				}
			});
			bt_ok.setText(onebtContext);
			// 主色调
			bt_ok.setTextColor(onebtc);
			// 副button
			final Button bt_cancel = ((Button) layout
					.findViewById(R.id.bt_familycodeback));
			bt_cancel.setText(twobtContext);
			// 设置宽度
			ViewGroup.LayoutParams param = bt_cancel.getLayoutParams();
			param.width = width * 3 / 8;
			bt_cancel.setLayoutParams(param);
			bt_cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					negativeButtonClickListener.onClick(dialog, -1);
				}
			});
			TextView tv_dialogContent = ((TextView) layout
					.findViewById(R.id.tv_dialogContent));
			tv_dialogContent.setText(dialogContext);
			dialog.setContentView(layout);
			return dialog;
		}
	}
}
