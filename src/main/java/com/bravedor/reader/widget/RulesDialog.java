package com.bravedor.reader.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.bravedor.reader.R;

/**
 * Shows rules: the sign-in rules text by default, or a web page given to loadUrl under a heading
 * given to setHeading. Closed by its close button or back.
 */
public class RulesDialog extends Dialog {
    private TextView headingView;
    private View rulesView;
    private WebView webView;

    public RulesDialog(Context context) {
        super(context, R.style.DialogNoTitle_NullBackground);
        setContentView(R.layout.dialog_rules);
        headingView = findViewById(R.id.tvheading);
        rulesView = findViewById(R.id.vrules);
        webView = findViewById(R.id.webview);
        webView.setWebViewClient(new WebViewClient());
        findViewById(R.id.vclose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        Window window = getWindow();
        if (window != null) {
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    public void setHeading(String heading) {
        headingView.setText(heading);
    }

    /**
     * Shows the page at url in place of the rules text.
     */
    public void loadUrl(String url) {
        rulesView.setVisibility(View.GONE);
        webView.setVisibility(View.VISIBLE);
        webView.loadUrl(url);
    }
}
