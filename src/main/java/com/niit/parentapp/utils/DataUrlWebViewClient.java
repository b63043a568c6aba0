/*
 * WebView client that stops data: URLs from loading and passes every other URL to the default
 * WebViewClient handling.
 */
package com.niit.parentapp.utils;

import android.net.Uri;
import android.util.Log;
import android.webkit.URLUtil;
import android.webkit.WebViewClient;

public class DataUrlWebViewClient extends WebViewClient {
    public DataUrlWebViewClient() {
        super();
    }

    @Override
    public boolean shouldOverrideUrlLoading(android.webkit.WebView view, String url) {
        Log.i("URL", "" + url);
        if (URLUtil.isDataUrl(url)) {
            // Swaps ":,?" for ":/?" so that Uri.parse sees a hierarchical URI and
            // getQueryParameter can read the query part.
            String finalUrl = url.replace(":,?", ":/?");
            Uri uri = Uri.parse(finalUrl);
            String firstName = uri.getQueryParameter("firstname");
            return true;
        } else {
            return super.shouldOverrideUrlLoading(view, url);
        }
    }

    @Override
    public void onPageFinished(android.webkit.WebView view, String url) {
        super.onPageFinished(view, url);

    }
}
