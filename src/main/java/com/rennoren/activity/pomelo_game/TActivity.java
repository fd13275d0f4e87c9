package com.rennoren.activity.pomelo_game;

import android.app.Activity;
import android.os.Handler;

/**
 * Base activity of the live screens: a main-thread handler for posting work.
 */
public class TActivity extends Activity {

    private Handler handler;

    protected final Handler getHandler() {
        if (handler == null) {
            handler = new Handler(getMainLooper());
        }
        return handler;
    }

    @Override
    protected void onDestroy() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }
}
