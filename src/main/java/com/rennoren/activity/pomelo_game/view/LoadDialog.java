/*
 * Builds a non-cancelable loading dialog whose image plays a frame animation. create starts the
 * animation and blocks the back key, so only a dismiss call from the code that showed the dialog
 * can close it.
 */
package com.rennoren.activity.pomelo_game.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.rennoren.activity.pomelo_game.R;

public class LoadDialog extends Dialog {
	public LoadDialog(Context context) {
		super(context);
	}

	public LoadDialog(Context context, int theme) {
		super(context, theme);
	}

	public static class Builder {
		private Context context;

		public Builder(Context context) {
			this.context = context;
		}

		public LoadDialog create() {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final LoadDialog dialog = new LoadDialog(context, R.style.Dialog);
			View layout = inflater.inflate(R.layout.loading_layout, null);
			dialog.addContentView(layout, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			ImageView imageView = (ImageView) layout
					.findViewById(R.id.iv_loading);
			// The image's background must be an AnimationDrawable from the layout; anything else
			// makes this cast throw ClassCastException.
			AnimationDrawable mAni = (AnimationDrawable) imageView
					.getBackground();
			mAni.start();
			dialog.setContentView(layout);
			// swallow the back key so the loading dialog cannot be closed
			DialogInterface.OnKeyListener keylistener = new DialogInterface.OnKeyListener() {

				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_BACK
							&& event.getRepeatCount() == 0) {

						// Returning true consumes the first back press. Repeats fall through, but
						// setCancelable(false) below also stops back from canceling the dialog.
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
