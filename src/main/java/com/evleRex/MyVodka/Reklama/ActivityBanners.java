/*
 * Shows a banner page in a WebView, with a close button that finishes the activity. The first page
 * is loaded by the WebView itself. Every later link the page tries to follow is logged to
 * analytics and handed to an outside app through ACTION_VIEW. A wait overlay is shown from the
 * start of each page load until it finishes.
 */
package com.evleRex.MyVodka.Reklama;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.evleRex.MyVodka.R;
import com.evleRex.MyVodka.TrackedAnalytics.GoogleAnalytics;

public class ActivityBanners	extends				Activity{
	Browser browser;
	WebView webView;
	RelativeLayout parent;
	View wait;
	final String URL	= "http://ads.example/1NODEL/banner/banner.html?utm_source=appAlko";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_banner);
		browser = new Browser();
		webView = (WebView) this.findViewById(R.id.webView);
		parent = (RelativeLayout) webView.getParent();
		// Inflated without a parent, then added to the WebView's RelativeLayout parent so it sits
		// on top of the page; it stays GONE until the first page starts loading.
		wait = getLayoutInflater().inflate(R.layout.view_wait, null, false);
		parent.addView(wait);
		wait.setVisibility(View.GONE);
		webView.setWebViewClient(browser);
		webView.loadUrl(URL);
		findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	class Browser extends WebViewClient {
		@SuppressWarnings("deprecation")
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Logs the link URL under fixed category and action labels before leaving the app.
			new GoogleAnalytics().TrackerData(ActivityBanners.this, "Реклама приложений", "Загрузка приложения", url);
			Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			startActivity(browserIntent);
			// Returning true keeps the WebView from loading the link itself.
			return true;
		}
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			wait.setVisibility(View.VISIBLE);
			super.onPageStarted(view, url, favicon);
		}
		@Override
		public void onPageFinished(WebView view, String url) {
			wait.setVisibility(View.GONE);
			super.onPageFinished(view, url);
		}
	}
	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
	}
}
