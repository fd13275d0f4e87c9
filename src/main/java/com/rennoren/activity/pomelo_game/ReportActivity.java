/*
 * Lets the user send a text report about the user named by the "talkuser_id" extra. Submitting
 * runs NetUtil.reportUser on a background thread and posts REPORTOK or REPORTERRO to handler,
 * which shows a toast on the UI thread. The soft keyboard is hidden whenever the screen pauses.
 */
package com.rennoren.activity.pomelo_game;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.rennoren.activity.pomelo_game.util.NetUtil;

public class ReportActivity extends Activity implements OnClickListener{
	private EditText et_report;
	private Button bt_reportback;
	private Button bt_report;
	private String talkuser_id;
	private static final int REPORTOK = 1;
	private static final int REPORTERRO = 2;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report);
        // Target of the report. It is read once and sent with each submission.
        talkuser_id = getIntent().getStringExtra("talkuser_id");
        bt_reportback = (Button) findViewById(R.id.bt_reportback);
        et_report = (EditText) findViewById(R.id.et_report);
        bt_report = (Button) findViewById(R.id.bt_report);
        bt_reportback.setOnClickListener(this);
        bt_report.setOnClickListener(this);
    }
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_reportback:
			finish();
			break;
		case R.id.bt_report:
			reportUser();
			break;
		default:
			break;
		}
	}
	private void reportUser (){
		Thread t = new Thread(new Runnable() {
			
			@Override
			public void run() {
				// The text field is read on the worker thread. A result of 1 means success; any
				// other value is reported as failure.
				int result = NetUtil.reportUser(BaiYueApp.userInfo.getUser_id(), talkuser_id, et_report.getText().toString());
				if (result == 1) {
					handler.sendEmptyMessage(REPORTOK);
				}else {
					handler.sendEmptyMessage(REPORTERRO);
				}
			}
		});
		t.start();
	}
	/**
	 * Created on the UI thread, so the toasts and the text reset run there.
	 */
	Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case REPORTOK:
            	Toast.makeText(ReportActivity.this, "举报成功", Toast.LENGTH_SHORT).show();
            	// The input is cleared only on success, so text from a failed report stays for a
            	// retry.
            	et_report.setText("");
				break;
			case REPORTERRO:
				Toast.makeText(ReportActivity.this, "举报失败", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
        }
    };
    
    private void setKeyboardDown() {
 		
 		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

 		// Hides the keyboard using the report field's window token. The boolean result is ignored.
 		if (imm.hideSoftInputFromWindow(et_report.getWindowToken(),
 				0))
 			;
 	}

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    @Override
    protected void onPause() {
    	setKeyboardDown();
        super.onPause();
    }
}
