/*
 * Opens a support page in an embedded WebView with JavaScript on, and keeps every link the page
 * follows inside that same view instead of passing it to another app.
 */
package com.bravedor.reader.ui.help;

import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bravedor.reader.R;
import com.bravedor.reader.app.ui.base.BaseActivity;

/**
 * 客服
 */
public class KeFuActivity extends BaseActivity{

	private WebView webView;
	@Override
	protected boolean showBackButton() {
		return true;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_kefu;
	}

	@Override
	protected void initView() {
		webView = findView(R.id.kefu_web);
	}

	@Override
	protected void initData() {
		initToolbar();
		setTitleText("客服");
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		webView.loadUrl("https://sdk.books.example/page/kefu.html");
		webView.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading the URL here and returning true stops the system from handing the link
				// to an outside browser.
				view.loadUrl(url);
				return true;
			}
		});
	}
	


}
