package com.rennoren.activity.pomelo_game;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

/**
 * In a full-screen window adjustResize does not shrink the content when the soft keyboard opens;
 * this resizes the content view to the visible area itself.
 */
public class AndroidBug5497Workaround {
	private final View mChild;
	private final ViewGroup.LayoutParams mParams;
	private int mLastHeight;

	public static void assistActivity(Activity activity) {
		new AndroidBug5497Workaround(activity);
	}

	private AndroidBug5497Workaround(Activity activity) {
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		mChild = content.getChildAt(0);
		mParams = mChild.getLayoutParams();
		mChild.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				resize();
			}
		});
	}

	private void resize() {
		Rect r = new Rect();
		mChild.getWindowVisibleDisplayFrame(r);
		int visible = r.bottom - r.top;
		if (visible != mLastHeight) {
			int full = mChild.getRootView().getHeight();
			// more than a quarter hidden: the keyboard is up
			mParams.height = full - visible > full / 4 ? visible : ViewGroup.LayoutParams.MATCH_PARENT;
			mChild.requestLayout();
			mLastHeight = visible;
		}
	}
}
