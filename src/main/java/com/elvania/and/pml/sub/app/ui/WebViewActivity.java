package com.elvania.and.pml.sub.app.ui;

import android.os.Bundle;
import android.view.Menu;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.elvania.pml.user.ui.R;

/**
 * Shows the page of the "url" extra in a WebView under the "header" extra as title. Links stay in
 * the WebView, and back steps through the page history before closing the screen.
 */
public class WebViewActivity extends PMLCommonActivity {

	protected WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web_view_activity);
		setToolbar(true, getIntent().getStringExtra("header"));

		webView = (WebView) findViewById(R.id.webView);
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		// The pages keep their login in a session cookie after the _auth=Y request.
		CookieManager.getInstance().setAcceptCookie(true);
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(getIntent().getStringExtra("url"));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return false;
	}

	@Override
	public void onBackPressed() {
		if (webView != null && webView.canGoBack()) {
			webView.goBack();
		} else {
			super.onBackPressed();
		}
	}
}
