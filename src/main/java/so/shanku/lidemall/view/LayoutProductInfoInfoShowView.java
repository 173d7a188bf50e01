package so.shanku.lidemall.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

/**
 * 商品详情页下半部分：用网页显示商品的图文详情（loadUrl）。网页控件在代码里建。
 */
public class LayoutProductInfoInfoShowView extends FrameLayout {

	private WebView webView;

	public LayoutProductInfoInfoShowView(Context context) {
		super(context);
		init(context);
	}

	public LayoutProductInfoInfoShowView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		webView = new WebView(context);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setLoadWithOverviewMode(true);
		// 详情页里的链接仍在这里打开
		webView.setWebViewClient(new WebViewClient());
		addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/**
	 * 打开详情网页
	 */
	public void loadUrl(String url) {
		webView.loadUrl(url);
	}
}
