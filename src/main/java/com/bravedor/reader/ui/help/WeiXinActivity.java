/*
 * Shows a web page named by the launching intent's "url", "title" and "isAd" extras in a WebView
 * with a progress bar. Links are intercepted: a payment-scheme URL goes to an external app through
 * ACTION_VIEW, and any other URL is loaded in place with a fixed Referer header. The back key
 * first walks the WebView history; when opened as an ad page, leaving goes to XiaoShuoActivity
 * instead of the previous screen.
 */
package com.bravedor.reader.ui.help;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.bravedor.reader.R;
import com.bravedor.reader.app.ui.base.BaseActivity;
import com.bravedor.reader.ui.XiaoShuoActivity;

import java.util.HashMap;
import java.util.Map;

public class WeiXinActivity extends BaseActivity{
	
	private WebView webView;
	private ProgressBar progressBar;
	
	/**
	 * Read from the "isAd" extra with false as default; it switches both back paths to open
	 * XiaoShuoActivity and finish.
	 */
	private boolean isAdPage;
	
	@Override
	protected boolean showBackButton() {
		return false;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_weixin;
	}

	@Override
	protected void initView() {
		webView = findViewById(R.id.wxwebView);
		progressBar = this.findViewById(R.id.progress);
	}

	@Override
	protected void initData() {
		initToolbar();
		setTitleText(getIntent().getStringExtra("title"));
		isAdPage = getIntent().getBooleanExtra("isAd", false);
		webView.loadUrl(getIntent().getStringExtra("url"));
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient(){
			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				// Any certificate error cancels the load instead of going on with it.
				handler.cancel();
			}
			
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Only this exact prefix goes to an external app; if no app can handle it a toast
				// is shown and the current page stays.
				if(url.startsWith("weixin://wap/pay?")){
					try {
						Intent intent = new Intent();
						intent.setAction(Intent.ACTION_VIEW);
						intent.setData(Uri.parse(url));
						startActivity(intent);
							} catch (ActivityNotFoundException e) {
								Toast.makeText(WeiXinActivity.this, "请安装微信", Toast.LENGTH_SHORT).show();
							}
						
				}else{
					Map<String, String> extraHeaders = new HashMap<String, String>();  
	            	extraHeaders.put("Referer", "http://m.books.example");  
	            	view.loadUrl(url, extraHeaders);
				}
				// Returning true in both branches means the WebView never loads the URL on its
				// own; the other branch reloads it with the extra header.
				return true;
			}
		});
		webView.setWebChromeClient(new WebChromeClient(){
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				progressBar.setProgress(newProgress);
				// The bar is hidden once progress reaches 100 and nothing in this activity shows
				// it again for later pages.
				if(newProgress == 100) progressBar.setVisibility(View.GONE);
				super.onProgressChanged(view, newProgress);
			}
		});

	}

	@Override
	public void onBack() {
		// The toolbar back action and the system back key share this same ad-page branch.
		if (isAdPage) {
			startActivity(new Intent(this, XiaoShuoActivity.class));
			finish();
		} else {
			super.onBack();
		}
	}

	@Override
	public void onBackPressed() {
		if (isAdPage) {
			startActivity(new Intent(this, XiaoShuoActivity.class));
			finish();
		} else {
			super.onBackPressed();
		}
	}

	@Override  
    protected void onPause() {  
        super.onPause();  
	}  
	
	@Override
	protected void onDestroy() {
		if (webView != null) {  
            webView.destroy();  
            webView.removeAllViews();  
            webView = null;  
        } 
		super.onDestroy();
	}
	
	@Override  
    public boolean onKeyDown(int keyCode, KeyEvent event) {  
        // Consumes the back key while history exists, so onBackPressed runs only once the first
        // page is reached.
        if (webView != null && keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {   
                webView.goBack();  
                return true;  
        }
        return super.onKeyDown(keyCode, event);  
	}
}
