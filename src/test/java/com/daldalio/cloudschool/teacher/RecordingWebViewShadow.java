package com.daldalio.cloudschool.teacher;

import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps every URL a WebView was asked to load: the bridge answers the page through loadUrl, often
 * several times per request (progress, then the result). Registered in robolectric.properties.
 */
@Implements(WebView.class)
public class RecordingWebViewShadow extends ShadowWebView {

    private final List<String> loadedUrls = new ArrayList<>();

    @Implementation
    @Override
    protected void loadUrl(String url) {
        super.loadUrl(url);
        loadedUrls.add(url);
    }

    public List<String> getLoadedUrls() {
        return loadedUrls;
    }
}
