/*
 * Generic web screen. onCreate sets up a JavaScript-enabled WebView and calls loadPage with extras
 * msg1 (title) and msg2 (URL). Subclasses override loadPage to build their own title and URL. The
 * back key steps back through the page history before leaving the screen.
 */
package so.shanku.lidemall.activity;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import so.shanku.lidemall.AymActivity;
import so.shanku.lidemall.R;

/**
 * 网页：msg1 标题，msg2 网址
 */
public class WebActivity extends AymActivity {

	protected WebView web_wv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web);
		web_wv = (WebView) findViewById(R.id.web_wv);
		web_wv.getSettings().setJavaScriptEnabled(true);
		// A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
		// another app.
		web_wv.setWebViewClient(new WebViewClient());
		// Must come after web_wv is assigned, because every loadPage override ends in this class's
		// version, which uses it.
		loadPage(getIntent().getStringExtra("msg1"), getIntent().getStringExtra("msg2"));
	}

	protected void loadPage(String title, String url) {
		initActivityTitle(title, true);
		web_wv.loadUrl(url);
	}

	@Override
	public void onBackPressed() {
		if (web_wv.canGoBack()) {
			web_wv.goBack();
		} else {
			super.onBackPressed();
		}
	}
}
