package com.rennoren.activity.pomelo_game.view;

import android.content.Context;

/**
 * List divider for the RecyclerView screens; orientation 1 is vertical. The support library's
 * decoration draws the theme's listDivider.
 */
public class DividerItemDecoration extends android.support.v7.widget.DividerItemDecoration {

    public DividerItemDecoration(Context context, int orientation) {
        super(context, orientation);
    }
}
