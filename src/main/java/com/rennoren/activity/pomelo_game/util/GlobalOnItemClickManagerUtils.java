/*
 * One shared instance turns taps in emotion grids into edits of whichever EditText was attached
 * last. getOnItemClickListener builds one listener per emotion type. On a tap, the grid item's
 * name is looked up with EmotionUtils and either inserted as an image span or turned into a
 * backspace. attachToEditText must run before the first tap.
 */
package com.rennoren.activity.pomelo_game.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.Spannable;
import android.text.style.ImageSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

/** Emotion grid taps: a name is inserted as "[名]" at the cursor, the delete cell deletes. */
public class GlobalOnItemClickManagerUtils {
	private static GlobalOnItemClickManagerUtils sInstance;
	private final Context mContext;
	private EditText mEditText;

	public static GlobalOnItemClickManagerUtils getInstance(Context context) {
		if (sInstance == null) {
			// Only the application context is kept, so the singleton holds no Activity.
			sInstance = new GlobalOnItemClickManagerUtils(context.getApplicationContext());
		}
		return sInstance;
	}

	private GlobalOnItemClickManagerUtils(Context context) {
		mContext = context;
	}

	public void attachToEditText(EditText editText) {
		mEditText = editText;
	}

	public AdapterView.OnItemClickListener getOnItemClickListener(final int emotionType) {
		return new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Object item = parent.getAdapter().getItem(position);
				// Items that are not Strings, or names with no image, are treated as the delete
				// cell.
				int res = item instanceof String ? EmotionUtils.getImgByName(emotionType, (String) item) : -1;
				if (res == -1) {
					mEditText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
					mEditText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
					return;
				}
				String name = (String) item;
				// getSelectionStart is -1 when there is no cursor, so it is clamped to 0.
				int start = Math.max(mEditText.getSelectionStart(), 0);
				Editable text = mEditText.getText();
				text.insert(start, name);
				int size = (int) mEditText.getTextSize();
				Drawable d = mContext.getResources().getDrawable(res);
				d.setBounds(0, 0, size, size);
				// The span covers exactly the inserted name, so the text keeps the name while the
				// picture is drawn over it.
				text.setSpan(new ImageSpan(d), start, start + name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				mEditText.setSelection(start + name.length());
			}
		};
	}
}
