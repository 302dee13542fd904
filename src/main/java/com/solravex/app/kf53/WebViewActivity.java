package com.solravex.app.kf53;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.DownloadListener;
import android.webkit.URLUtil;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.solravex.app.R;

/**
 * The customer-service page. JSAndroid is its JavaScript bridge under the name "android", and
 * each file the page offers for download opens in FileDownloadActivity.
 */
public class WebViewActivity extends Activity {

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new WebView(this);
        setContentView(webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(new JSAndroid(this), "android");
        // Links stay inside this page rather than opening a browser.
        webView.setWebViewClient(new WebViewClient());
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                Intent intent = new Intent(WebViewActivity.this, FileDownloadActivity.class);
                intent.putExtra("file_url", url);
                intent.putExtra("file_name", URLUtil.guessFileName(url, contentDisposition, mimetype));
                intent.putExtra("file_size", contentLength);
                startActivity(intent);
            }
        });
        webView.loadUrl(getString(R.string.custom_server_url));
    }
}
