/*
 * Callback for scroll position changes on an ObservableScrollView, with new and previous offsets.
 */
package com.rennoren.activity.pomelo_game.Interface;

import com.rennoren.activity.pomelo_game.view.ObservableScrollView;

public interface ScrollViewListener {
    void onScrollChanged(ObservableScrollView scrollView,
                         int x, int y, int oldx, int oldy);

}
