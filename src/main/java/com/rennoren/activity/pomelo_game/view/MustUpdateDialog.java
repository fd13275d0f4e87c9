/*
 * Builds a dialog the user cannot cancel or close with the back key, offering a title and a single
 * clickable row with two labels. The Builder constructor sets the texts and the positive listener,
 * and setPositiveButton and setNegativeButton can overwrite them. create inflates the layout,
 * sizes the window to three quarters of the screen and wires up the row. Only the positive
 * listener is ever invoked, and the dialog never dismisses itself, so that listener controls what
 * happens next.
 */
package com.rennoren.activity.pomelo_game.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rennoren.activity.pomelo_game.R;

public class MustUpdateDialog extends Dialog {
	public MustUpdateDialog(Context context) {
		super(context);
	}

	public MustUpdateDialog(Context context, int theme) {
		super(context, theme);
	}

	public static class Builder {
		private Context context;
		private String positiveButtonText;
		private String negativeButtonText;
		private String datePickerTime;
		private String titleContext;
		private String date;
		private DialogInterface.OnClickListener positiveButtonClickListener;
		private DialogInterface.OnClickListener negativeButtonClickListener;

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

		/**
		 * Overwrites the text and listener given to the constructor. The row's click handler reads
		 * the listener field when tapped, so a call after create still takes effect.
		 */
		public Builder setPositiveButton(String positiveButtonText,
				DialogInterface.OnClickListener listener) {
			this.positiveButtonText = positiveButtonText;
			this.positiveButtonClickListener = listener;
			return this;
		}

		public Builder setNegativeButton(String negativeButtonText,
				DialogInterface.OnClickListener listener) {
			this.negativeButtonText = negativeButtonText;
			this.negativeButtonClickListener = listener;
			return this;
		}

		public MustUpdateDialog create() {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final MustUpdateDialog dialog = new MustUpdateDialog(context,
					R.style.Dialog);
			DisplayMetrics dm = context.getResources().getDisplayMetrics();
			int width = dm.widthPixels;
			View layout = inflater.inflate(R.layout.dialog_cannotback, null);
			dialog.addContentView(layout, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			Window dialogWindow = dialog.getWindow();
			WindowManager.LayoutParams lp = dialogWindow.getAttributes();
			// A 1080-pixel-wide screen gives an 810-pixel window.
			lp.width = width * 3 / 4; // 宽度
			dialogWindow.setAttributes(lp);
			// set the title
			TextView tv_dialogtitle = ((TextView) layout
					.findViewById(R.id.tv_dialogtitle));
			tv_dialogtitle.setText(titleContext);
			LinearLayout ll_buttonlayout = ((LinearLayout) layout
					.findViewById(R.id.ll_buttonlayout));
			ll_buttonlayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A tap anywhere on the row calls the positive listener with which = -1; a
					// null listener throws.
					positiveButtonClickListener.onClick(dialog, -1);
				}
			});
			TextView tv_title = ((TextView) layout
					.findViewById(R.id.tv_title));
			// The positive text goes into tv_title and the negative text into tv_ok, the opposite
			// placement from HbOneBtDialog.
			tv_title.setText(positiveButtonText);
			TextView tv_ok = ((TextView) layout.findViewById(R.id.tv_ok));
			tv_ok.setText(negativeButtonText);
			// 设置内容区否自定义view
			dialog.setContentView(layout);
			DialogInterface.OnKeyListener keylistener = new DialogInterface.OnKeyListener() {

				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_BACK
							&& event.getRepeatCount() == 0) {

						// Consumes the first back press. Together with setCancelable(false), this
						// keeps the dialog open until the listener's code dismisses it.
						return true;
					}
					return false;
				}
			};
			dialog.setOnKeyListener(keylistener);
			dialog.setCancelable(false);
			return dialog;
		}

	}
}
