/*
 * Shows a title bar and an embedded WebView that loads the page named in the launching Intent's
 * extras, with JavaScript and DOM storage turned on. The back button is the only view that gets
 * this click handler, and it finishes the screen.
 */
package com.rennoren.activity.pomelo_game;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

/**
 * Shows the page of the "notice_url" extra under the "title" extra.
 */
public class WebViewAct extends Activity implements View.OnClickListener {

	private WebView wv_notice;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webviewact);
		// The extras bundle must be present, since both "title" and "notice_url" are read from it.
		Bundle bundle = getIntent().getExtras();
		((TextView) findViewById(R.id.tv_title)).setText(bundle.getString("title"));
		Button bt_back = (Button) findViewById(R.id.bt_back);
		bt_back.setOnClickListener(this);
		wv_notice = (WebView) findViewById(R.id.wv_notice);
		wv_notice.getSettings().setJavaScriptEnabled(true);
		wv_notice.getSettings().setDomStorageEnabled(true);
		// A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
		// a browser.
		wv_notice.setWebViewClient(new WebViewClient());
		wv_notice.loadUrl(bundle.getString("notice_url"));
	}

	@Override
	public void onClick(View v) {
		finish();
	}

	@Override
	protected void onDestroy() {
		// The WebView is destroyed with the screen to release its page and resources.
		wv_notice.destroy();
		super.onDestroy();
	}
}
