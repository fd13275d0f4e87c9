/*
 * Builds a two-button dialog with a close button, sized to three quarters of the screen width with
 * each action button at three eighths. The Builder constructor takes the listeners and texts,
 * setNegativeButton can replace the context and listeners, and create wires up the buttons. The
 * close and secondary buttons both call the negative listener, and the main button calls the
 * positive one. None of them dismisses the dialog, so the listeners decide when it closes.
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

public class HbTwoBtDialog extends Dialog {
	public HbTwoBtDialog(Context context) {
		super(context);
	}

	public HbTwoBtDialog(Context context, int theme) {
		super(context, theme);
	}

	public static class Builder {
		private Context context;
		private String coinText;
		private String currencyText;
		private String goldText;
		private DialogInterface.OnClickListener positiveButtonClickListener;
		private DialogInterface.OnClickListener negativeButtonClickListener;
		private String leftBtText;
		private String rightBtText;
		private int type;

		public Builder(Context context,
				DialogInterface.OnClickListener positiveButtonClickListener,
				DialogInterface.OnClickListener negativeButtonClickListener, String leftBtText,
				String rightBtText, String currencyText, String goldText,
				String coinText, int type) {
			this.context = context;
			this.positiveButtonClickListener = positiveButtonClickListener;
			this.negativeButtonClickListener = negativeButtonClickListener;
			this.leftBtText = leftBtText;
			this.rightBtText = rightBtText;
			this.currencyText = currencyText;
			this.goldText = goldText;
			this.coinText = coinText;
			this.type = type;
		}

		/**
		 * Replaces the context and both listeners and returns this. Call it before create for the
		 * new context to take effect; the button handlers read the listener fields at click time,
		 * so they pick up later changes too.
		 */
		public Builder setNegativeButton(Context context,
				DialogInterface.OnClickListener positiveButtonClickListener,
				DialogInterface.OnClickListener negativeButtonClickListener) {
			this.context = context;
			this.positiveButtonClickListener = positiveButtonClickListener;
			this.negativeButtonClickListener = negativeButtonClickListener;
			return this;
		}

		public HbTwoBtDialog create() {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final HbTwoBtDialog dialog = new HbTwoBtDialog(context,
					R.style.Dialog);
			View layout = inflater.inflate(R.layout.dialog_hbtwobt, null);
			DisplayMetrics dm = context.getResources().getDisplayMetrics();
			int width = dm.widthPixels;
			// The layout is added with WRAP_CONTENT on both axes, then the window width is forced
			// to 3/4 of the screen, so 1080 pixels gives 810.
			dialog.addContentView(layout, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			Window dialogWindow = dialog.getWindow();
			WindowManager.LayoutParams lp = dialogWindow.getAttributes();
			lp.width = width * 3 / 4; // 宽度
			dialogWindow.setAttributes(lp);
			TextView tv_dialogtitle = ((TextView) layout
					.findViewById(R.id.tv_dialogtitle));
			TextView tv_dialogContent = ((TextView) layout
					.findViewById(R.id.tv_dialogContent));
			Button bt_close = ((Button) layout
					.findViewById(R.id.bt_familycodeclose));
			bt_close.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Unlike BackDialog, the close button does not dismiss the dialog itself; it
					// calls the negative listener, the same as the secondary button.
					negativeButtonClickListener.onClick(dialog, -1);
				}
			});
			// 主button
			final Button bt_ok = ((Button) layout
					.findViewById(R.id.bt_familycodeok));
			// 设置宽度
			ViewGroup.LayoutParams params = bt_ok.getLayoutParams();
			// Each action button is 3/8 of the screen, half the window: 405 pixels on a 1080-pixel
			// screen.
			params.width = width * 3 / 8;
			bt_ok.setLayoutParams(params);
			bt_ok.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// All three buttons pass -1 as which, so a listener can only tell the buttons
					// apart by which listener was called. A null listener throws on tap.
					positiveButtonClickListener.onClick(dialog, -1);
				}
			});

			// 副button
			final Button bt_cancel = ((Button) layout
					.findViewById(R.id.bt_familycodeback));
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
			dialog.setContentView(layout);
			return dialog;
		}
	}
}
