/*
 * Shows a static help page; onClick is registered only on the back button and finishes the
 * activity for any view it receives.
 */
package com.rennoren.activity.pomelo_game;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

public class GetHelpAct extends Activity implements View.OnClickListener {

	private Button bt_back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gethelp);
		bt_back = (Button) findViewById(R.id.bt_userdealback);
		bt_back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		finish();
	}
}
