/*
 * Receives WebView events forwarded by BaseWebFragment from its WebViewClient, WebChromeClient and
 * download listener; the fragment skips each call when no listener is set, and interception may
 * supply a response.
 */
package com.daldalio.cloudschool.teacher.ui.web.support;

import android.webkit.WebResourceResponse;
import android.webkit.WebView;

/**
 * BaseWebFragment 中 WebView 的事件
 */
public interface OnWebViewEventListener {

    void onWebPageFinished(WebView view, String url);

    void onWebProgressChanged(WebView view, int newProgress);

    void onWebReceivedError(WebView view, int errorCode, String description, String failingUrl);

    void onWebDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength);

    /**
     * 返回 null 时由 WebView 自己加载
     */
    WebResourceResponse shouldWebInterceptRequest(WebView view, String url);
}
