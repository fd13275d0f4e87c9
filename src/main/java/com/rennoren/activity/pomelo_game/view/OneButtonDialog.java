/*
 * Builds a themed dialog showing a title, a second text line and one tappable button area, with
 * the window set to three quarters of the screen width. The Builder collects the texts and a
 * listener. create() inflates the layout, sizes the window, fills the text views and routes taps
 * on the button row to the positive listener. That listener receives the dialog and must dismiss
 * it if needed.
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

public class OneButtonDialog extends Dialog {

	public OneButtonDialog(Context context) {
		super(context);
	}

	public OneButtonDialog(Context context, int theme) {
		super(context, theme);
	}

	public static class Builder {
		private Context context;
		private String titleContext;
		private String positiveButtonText;
		private String negativeButtonText;
		private OnClickListener positiveButtonClickListener;
		private OnClickListener negativeButtonClickListener;
		private String date;
		private String datePickerTime;

		/**
		 * The titleText argument is stored in negativeButtonText, which create shows in tv_title,
		 * while titleContext goes to tv_dialogtitle.
		 */
		public Builder(Context context, OnClickListener positiveButtonClickListener,
				String positiveButtonText,String titleText,String titleContext) {
			this.context = context;
			this.positiveButtonText=positiveButtonText;
			this.positiveButtonClickListener = positiveButtonClickListener;
			this.negativeButtonText=titleText;
			this.titleContext=titleContext;
		}

		/**
		 * Overwrites the text and listener from the constructor; create reads them only when
		 * called, so the last value set before create wins.
		 */
		public Builder setPositiveButton(String positiveButtonText,
				OnClickListener listener) {
			this.positiveButtonText = positiveButtonText;
			positiveButtonClickListener = listener;
			return this;
		}

		public Builder setNegativeButton(String negativeButtonText,
				OnClickListener listener) {
			this.negativeButtonText = negativeButtonText;
			negativeButtonClickListener = listener;
			return this;
		}


		public OneButtonDialog create() {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final OneButtonDialog dialog = new OneButtonDialog(context, R.style.Dialog);
			// 获取屏幕宽度
			DisplayMetrics dm = context.getResources().getDisplayMetrics();
			int screenWidth = dm.widthPixels;
			View layout = inflater.inflate(R.layout.dialog_cannotback, null);
			dialog.addContentView(layout, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));			
			
			// 获取当前Dialog所在的窗体
			Window dialogWindow = dialog.getWindow();

			// For a 720 px wide screen the window becomes 720*3/4 = 540 px.
			WindowManager.LayoutParams lp = dialogWindow.getAttributes();
			// 窗体宽度
			lp.width = screenWidth * 3 / 4;
			dialogWindow.setAttributes(lp);
			
			TextView tv_dialogtitle=(TextView)layout.findViewById(R.id.tv_dialogtitle);
			tv_dialogtitle.setText(titleContext);
			
			LinearLayout ll_buttonlayout=(LinearLayout)layout.findViewById(R.id.ll_buttonlayout);
			// The click is taken on the whole ll_buttonlayout row rather than on tv_ok, so a tap
			// anywhere in that row calls the positive listener, which must be non-null.
			ll_buttonlayout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					positiveButtonClickListener.onClick(dialog,
							DialogInterface.BUTTON_POSITIVE);
				}
			});
			
			TextView tv_title=(TextView)layout.findViewById(R.id.tv_title);
			tv_title.setText(negativeButtonText);
			
			TextView tv_ok=(TextView)layout.findViewById(R.id.tv_ok);
			tv_ok.setText(positiveButtonText);

			dialog.setContentView(layout);
			return dialog;
		}
	}

}
