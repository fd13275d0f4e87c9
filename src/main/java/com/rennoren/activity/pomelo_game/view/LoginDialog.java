/*
 * Builds a loading dialog in code. A vertical layout holds the inflated animated spinner with the
 * message text below it, and that layout becomes the content of a dialog using the Dialog style.
 */
package com.rennoren.activity.pomelo_game.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rennoren.activity.pomelo_game.R;

/**
 * LoadDialog with a message under the animation. Back closes it: it is dismissed only when the
 * WeChat/QQ login answers, which may never happen.
 */
public class LoginDialog extends Dialog {

	public LoginDialog(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * Keeps the context and message until create, which makes a new dialog on every call.
	 */
	public static class Builder {
		private Context context;
		private String message;

		public Builder(Context context, String message) {
			this.context = context;
			this.message = message;
		}

		public LoginDialog create() {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			LoginDialog dialog = new LoginDialog(context, R.style.Dialog);
			LinearLayout layout = new LinearLayout(context);
			layout.setOrientation(LinearLayout.VERTICAL);
			layout.setGravity(Gravity.CENTER_HORIZONTAL);
			// Inflated with the layout as parent but not attached, so its XML layout params apply;
			// it is added by hand on the next line.
			View loading = inflater.inflate(R.layout.loading_layout, layout, false);
			layout.addView(loading);
			ImageView imageView = (ImageView) loading.findViewById(R.id.iv_loading);
			((AnimationDrawable) imageView.getBackground()).start();
			TextView tv = new TextView(context);
			tv.setText(message);
			tv.setTextColor(Color.WHITE);
			tv.setGravity(Gravity.CENTER);
			layout.addView(tv, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			dialog.setContentView(layout);
			dialog.setCancelable(true);
			// Touches outside the dialog do not cancel it; the back key still does, because of
			// setCancelable(true) above.
			dialog.setCanceledOnTouchOutside(false);
			return dialog;
		}
	}
}
