/*
 * Lets a worker thread drive a progress dialog. It posts each setMax and setProgress call to the
 * main looper, and the only way out the user has is the cancel button.
 */
package com.rennoren.activity.pomelo_game.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

/**
 * Download progress with a cancel button. setMax/setProgress come from the download thread and
 * are posted to the main thread; the first setMax makes the bar determinate.
 */
public class CommonProgressDialog extends ProgressDialog {
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private OnOkAndCancelListener mListener;

	public interface OnOkAndCancelListener {
		void onCancel(View v);
	}

	public CommonProgressDialog(Context context) {
		super(context);
		setTitle("正在下载");
		// With cancelable off, back and outside touches do not close the dialog.
		setCancelable(false);
		setButton(DialogInterface.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (mListener != null) {
					// getButton(which) hands the listener the cancel Button view itself.
					mListener.onCancel(getButton(which));
				}
			}
		});
	}

	public void setOnOkAndCancelListener(OnOkAndCancelListener listener) {
		mListener = listener;
	}

	@Override
	public void setMax(final int max) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				// Calling through CommonProgressDialog.super reaches ProgressDialog's methods
				// directly. Calling setMax here would hit this override and post again without
				// end.
				CommonProgressDialog.super.setIndeterminate(false);
				CommonProgressDialog.super.setMax(max);
			}
		});
	}

	@Override
	public void setProgress(final int value) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				CommonProgressDialog.super.setProgress(value);
			}
		});
	}
}
