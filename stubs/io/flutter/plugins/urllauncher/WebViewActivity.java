// Stand-in for url_launcher's WebViewActivity: shows the given URL in a WebView with the given settings and headers.
package io.flutter.plugins.urllauncher;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import java.util.HashMap;

public final class WebViewActivity extends Activity {
    public WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(getIntent().getBooleanExtra("enableJavaScript", false));
        webView.getSettings().setDomStorageEnabled(getIntent().getBooleanExtra("enableDomStorage", false));
        HashMap<String, String> headers = new HashMap<>();
        Bundle bundle = getIntent().getBundleExtra("com.android.browser.headers");
        if (bundle != null) {
            for (String key : bundle.keySet()) {
                headers.put(key, bundle.getString(key));
            }
        }
        // No WebViewClient, close receiver or back-key history handling is set up here, unlike
        // url_launcher's WebViewActivity.
        webView.loadUrl(getIntent().getStringExtra("url"), headers);
        setContentView(webView);
    }
}
