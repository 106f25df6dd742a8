package com.elvania.and.pml.sub.app.ui;

import android.os.Bundle;
import android.view.Menu;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.elvania.pml.user.ui.R;

/**
 * Shows the page of the "url" extra in a WebView under the "header" extra as title. A "postData"
 * extra (form fields such as the password, kept out of the URL) is posted to the page. Links stay in
 * the WebView.
 */
public class WebViewActivity extends PMLCommonActivity {

	protected WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web_view_activity);
		setToolbar(true, getIntent().getStringExtra("header"));

		webView = (WebView) findViewById(R.id.webView);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient());
		byte[] postData = getIntent().getByteArrayExtra("postData");
		if (postData != null) {
			webView.postUrl(getIntent().getStringExtra("url"), postData);
		} else {
			webView.loadUrl(getIntent().getStringExtra("url"));
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return false;
	}
}
