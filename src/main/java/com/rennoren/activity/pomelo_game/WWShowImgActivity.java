/*
 * Shows a single image loaded by Picasso from the "img_url" string extra, and closes when the
 * full-screen background layout is tapped.
 */
package com.rennoren.activity.pomelo_game;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.squareup.picasso.Picasso;

public class WWShowImgActivity extends Activity {
    private ImageView iv_img;
    private RelativeLayout rl_mainlayout;//大背景
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_img);
        // The starting Intent must have extras; the URL string is passed to Picasso without any
        // check.
        String img_url = getIntent().getExtras().getString("img_url");

        iv_img = (ImageView) findViewById(R.id.iv_img);
        rl_mainlayout = (RelativeLayout) findViewById(R.id.rl_mainlayout);
        // Any tap on the background layout closes the screen.
        rl_mainlayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        Picasso.with(this).load(img_url).into(iv_img);

    }
}
