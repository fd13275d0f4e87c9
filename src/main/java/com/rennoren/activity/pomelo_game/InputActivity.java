/*
 * Full-screen text editor started for a result by the static startActivityForResult. That method
 * stores the caller's InputActivityProxy in a static field and passes the starting text as an
 * extra. Pressing send hands the text to that proxy and sets RESULT_OK. Any button closes the
 * screen, and the proxy is dropped once the activity is really finishing.
 */
package com.rennoren.activity.pomelo_game;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.rennoren.activity.pomelo_game.util.InputConfig;

/**
 * Text input screen: the typed text goes back through the caller's proxy, kept in a static field
 * because it cannot travel in the Intent.
 */
public class InputActivity extends Activity implements View.OnClickListener {

    public interface InputActivityProxy {
        void onSendMessage(String text);
    }

    private static final int REQUEST_CODE = 20;
    /**
     * One proxy at a time: a second call to startActivityForResult replaces the first.
     */
    private static InputActivityProxy inputProxy;
    private EditText et_input;

    public static void startActivityForResult(Activity activity, String text, InputConfig config,
            InputActivityProxy proxy) {
        inputProxy = proxy;
        Intent intent = new Intent(activity, InputActivity.class);
        intent.putExtra("text", text);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inputactivity);
        // Opens the keyboard at once and shrinks the window to fit above it.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        et_input = (EditText) findViewById(R.id.et_input);
        et_input.setText(getIntent().getStringExtra("text"));
        // Puts the cursor after the preset text.
        et_input.setSelection(et_input.getText().length());
        ((Button) findViewById(R.id.bt_back)).setOnClickListener(this);
        ((Button) findViewById(R.id.bt_send)).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.bt_send && inputProxy != null) {
            inputProxy.onSendMessage(et_input.getText().toString());
            setResult(RESULT_OK);
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        // A destroy caused by a configuration change keeps the proxy for the recreated screen.
        if (isFinishing()) {
            inputProxy = null;
        }
        super.onDestroy();
    }
}
