package com.tortavo.classcommonlib.web;

import android.webkit.WebSettings;
import android.webkit.WebView;

public class WebViewSettingUtils {

    /** Scripts, DOM storage, pages fitted to the view, zoom without the on-screen buttons. */
    public static void initWebSettings(WebView webView) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
    }
}
