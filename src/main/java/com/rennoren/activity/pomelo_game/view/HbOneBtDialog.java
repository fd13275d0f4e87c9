/*
 * Builds a single-action dialog with a title, a label and a button row, sized to three quarters of
 * the screen width. The Builder constructor takes every setting. create inflates the layout, fills
 * in the texts and sends taps on the whole button row to the one listener. Nothing in the dialog
 * dismisses it, so the listener has to.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rennoren.activity.pomelo_game.R;

public class HbOneBtDialog extends Dialog {
	public HbOneBtDialog(Context context) {
		super(context);
	}

	public HbOneBtDialog(Context context, int theme) {
		super(context, theme);
	}

	public static class Builder {
		private Context context;
		private String positiveButtonText;
		/**
		 * Shown in the tv_title view rather than on a button; the dialog has no negative action.
		 */
		private String negativeButtonText;
		private String titleContext;
		private DialogInterface.OnClickListener positiveButtonClickListener;

		public Builder(Context context,
				DialogInterface.OnClickListener positiveButtonClickListener,
				String positiveButtonText, String negativeButtonText,
				String titleContext) {
			this.context = context;
			this.positiveButtonText = positiveButtonText;
			this.positiveButtonClickListener = positiveButtonClickListener;
			this.negativeButtonText = negativeButtonText;
			this.titleContext = titleContext;

		}

		public HbOneBtDialog create() {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final HbOneBtDialog dialog = new HbOneBtDialog(context,
					R.style.Dialog);
			DisplayMetrics dm = context.getResources().getDisplayMetrics();
			int width = dm.widthPixels;
			View layout = inflater.inflate(R.layout.dialog_hbonebt, null);
			dialog.addContentView(layout, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			Window dialogWindow = dialog.getWindow();
			WindowManager.LayoutParams lp = dialogWindow.getAttributes();
			// A 1080-pixel-wide screen gives an 810-pixel window.
			lp.width = width * 3 / 4; // 宽度
			dialogWindow.setAttributes(lp);

			TextView tv_dialogtitle = (TextView) layout
					.findViewById(R.id.tv_dialogtitle);
			tv_dialogtitle.setText(titleContext);
			LinearLayout ll_buttonlayout = ((LinearLayout) layout
					.findViewById(R.id.ll_buttonlayout));
			// The click is attached to the LinearLayout row rather than to a button, and passes -1
			// as the which value; a null listener throws on tap.
			ll_buttonlayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					positiveButtonClickListener.onClick(dialog, -1);
				}
			});
			TextView tv_title = ((TextView) layout
					.findViewById(R.id.tv_title));
			// The label text comes from negativeButtonText, while tv_ok shows positiveButtonText.
			tv_title.setText(negativeButtonText);
			TextView tv_ok = ((TextView) layout.findViewById(R.id.tv_ok));
			tv_ok.setText(positiveButtonText);
			dialog.setContentView(layout);
			return dialog;
		}

	}
}
