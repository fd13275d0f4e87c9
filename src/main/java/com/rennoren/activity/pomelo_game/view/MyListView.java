/*
 * ListView subclass that adds nothing and has only a Context constructor.
 */
package com.rennoren.activity.pomelo_game.view;

import android.content.Context;
import android.widget.ListView;

public class MyListView extends ListView {

	public MyListView(Context context) {
		super(context);
	}
}
