/*
 * Shows the about screen, which closes when its back button is tapped.
 */
package com.rennoren.activity.pomelo_game;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

public class AboutUsActivity extends Activity implements View.OnClickListener{

    private Button bt_aboutusback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aboutus);
        bt_aboutusback = (Button) findViewById(R.id.bt_aboutusback);

        bt_aboutusback.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The back button is the only view given this listener, so any click closes the screen and
        // returns to the activity that started it.
        this.finish();
    }
}
