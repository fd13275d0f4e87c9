/*
 * Builder collects the start day and the two button texts and listeners. create() then builds the
 * DatePicker inside an AlertDialog. The listeners read the chosen day back through getDate or
 * getDatePickerTime on the same Builder.
 */
package com.rennoren.activity.pomelo_game.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.DatePicker;

import com.rennoren.activity.pomelo_game.util.DateUtil;

import java.util.Calendar;

/** Birthday picker: a DatePicker with OK and cancel buttons; the picked day is read from the Builder. */
public class CustomDialog {

	public static class Builder {
		private Context context;
		/**
		 * Defaults to now, so without setDateTime the picker opens on today.
		 */
		private long dateTime = System.currentTimeMillis();
		private DatePicker datePicker;
		private String positiveText, negativeText;
		private DialogInterface.OnClickListener positiveListener, negativeListener;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setDateTime(long ms) {
			dateTime = ms;
			return this;
		}

		public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
			positiveText = text;
			positiveListener = listener;
			return this;
		}

		public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
			negativeText = text;
			negativeListener = listener;
			return this;
		}

		/** The picked day (local midnight) in ms. */
		public long getDate() {
			// Valid only after create(), because datePicker is null before that. After several
			// create calls it reads the most recent picker.
			Calendar cal = Calendar.getInstance();
			cal.clear();
			// DatePicker and Calendar both count months from 0, so the month passes straight
			// through. clear() has already zeroed the time of day.
			cal.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
			return cal.getTimeInMillis();
		}

		public String getDatePickerTime() {
			return DateUtil.getYMD(getDate());
		}

		public Dialog create() {
			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(dateTime);
			datePicker = new DatePicker(context);
			// No change listener is set; the chosen date is read only when getDate is called.
			datePicker.init(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH), null);
			// Days after today cannot be picked.
			datePicker.setMaxDate(System.currentTimeMillis());
			return new AlertDialog.Builder(context)
					.setView(datePicker)
					.setPositiveButton(positiveText, positiveListener)
					.setNegativeButton(negativeText, negativeListener)
					.create();
		}
	}
}
