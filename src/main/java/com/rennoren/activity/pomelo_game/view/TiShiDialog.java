/*
 * Builds a themed dialog that shows a fixed layout laid out to the parent's width. create() uses
 * only the context from the Builder: it inflates the layout and sets it as the dialog's content,
 * applying no texts, listeners or window size.
 */
package com.rennoren.activity.pomelo_game.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.rennoren.activity.pomelo_game.R;

public class TiShiDialog extends Dialog {

	public TiShiDialog(Context context) {
		super(context);
	}

	public TiShiDialog(Context context, int theme) {
		super(context, theme);
	}

	public static class Builder {
		private Context context;
		private String positiveButtonText;
		private String negativeButtonText;
		private OnClickListener positiveButtonClickListener;
		private OnClickListener negativeButtonClickListener;
		private String date;
		private String datePickerTime;

		/**
		 * The context must be non-null, since create asks it for the layout inflater.
		 */
		public Builder(Context context) {
			this.context = context;
		}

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

		public TiShiDialog create() {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Every call builds a new dialog and inflates a fresh layout, so each returned dialog
			// is independent of earlier ones.
			final TiShiDialog dialog = new TiShiDialog(context, R.style.Dialog);
			View layout = inflater.inflate(R.layout.dialog_tishi_style, null);
			dialog.addContentView(layout, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

			dialog.setContentView(layout);
			return dialog;
		}
	}
}
