/*
 * Builds a dialog themed with R.style.Dialog whose content is the dialog_tishineedbutton_style
 * layout. Callers configure a Builder, call create(), and show the returned dialog themselves. The
 * builder records button texts and listeners, but create() itself reads only the context.
 */
package com.rennoren.activity.pomelo_game.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.rennoren.activity.pomelo_game.R;

public class TiShiTwoButtonDialog extends Dialog {
	public TiShiTwoButtonDialog(Context context) {
		super(context);
	}

	public TiShiTwoButtonDialog(Context context, int theme) {
		super(context, theme);
	}

	public static class Builder {
		private Context context;
		private String datePickerTime;
		private DialogInterface.OnClickListener positiveButtonClickListener;
		private DialogInterface.OnClickListener negativeButtonClickListener;
		private String date;
		private String positiveButtonText;

		private String negativeButtonText;

		public Builder(Context context) {
			this.context = context;
		}

		/**
		 * Stores the text and listener together and returns the same builder so calls can be
		 * chained, e.g. new Builder(ctx).setPositiveButton(...).setNegativeButton(...).create().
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

		public TiShiTwoButtonDialog create() {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final TiShiTwoButtonDialog dialog = new TiShiTwoButtonDialog(context,R.style.Dialog);
			// The layout is inflated with a null parent, so explicit fill-parent width and
			// wrap-content height params are supplied when it is attached.
			View layout = inflater.inflate(R.layout.dialog_tishineedbutton_style, null);
			dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			
			dialog.setContentView(layout);
			return dialog;
		}
	}
}
