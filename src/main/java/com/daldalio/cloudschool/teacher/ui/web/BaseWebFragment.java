/*
 * Shows a web page under a toolbar with back, title and menu icons. newInstance packs the URL,
 * optional POST body, back-icon default, loading flag, user-agent suffix and cache mode into the
 * arguments. onViewCreated reads them, binds the views, applies the toolbar state and back
 * default, configures the WebView, injects the JavaScript interfaces registered so far, then loads
 * the page. The WebView's page, progress, error, interception and download callbacks are passed on
 * to an optional OnWebViewEventListener, while page titles go to the toolbar. Setters called
 * before the view exists either store their value or do nothing, as each one notes.
 */
package com.daldalio.cloudschool.teacher.ui.web;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.daldalio.cloudschool.teacher.R;
import com.daldalio.cloudschool.teacher.ui.web.support.JavaScriptInterfaceItem;
import com.daldalio.cloudschool.teacher.ui.web.support.OnWebViewEventListener;
import com.daldalio.common.mvvm.widget.ToolbarState;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * 标题栏（返回、标题、菜单）加 WebView 的网页页面
 */
public class BaseWebFragment extends Fragment {

    /**
     * Argument keys: newInstance writes each one and onViewCreated reads it back, so the two must
     * use the same constants.
     */
    private static final String ARG_URL = "ARG_URL";
    private static final String ARG_POST_DATA = "ARG_POST_DATA";
    private static final String ARG_SHOW_BACK_DEFAULT = "ARG_SHOW_BACK_DEFAULT";
    private static final String ARG_SHOW_LOADING = "ARG_SHOW_LOADING";
    private static final String ARG_USER_AGENT = "ARG_USER_AGENT";
    private static final String ARG_CACHE_MODE = "ARG_CACHE_MODE";

    private WebView webView;
    private TextView tvTitle;
    private ImageView ivBack;
    private ImageView ivMenu;
    private ProgressBar progressBar;

    /**
     * Copied from the arguments in onViewCreated. It only gates showing the progress bar when a
     * page starts; hiding it on finish happens either way.
     */
    private boolean showLoading;
    /**
     * Starts as an empty state so updateToolbarState always has something to apply in
     * onViewCreated, even if no caller ever set one.
     */
    private ToolbarState toolbarState = new ToolbarState();
    private OnWebViewEventListener onWebViewEventListener;
    /**
     * Kept for the fragment's lifetime, so interfaces added before the view exists are injected in
     * onViewCreated, and all of them are injected again into a new WebView if the view is
     * recreated.
     */
    private final List<JavaScriptInterfaceItem> javaScriptInterfaceItems = new ArrayList<>();

    public static BaseWebFragment newInstance(String url, String postData, boolean showBackDefault,
                                              boolean showLoading, String userAgent, int cacheMode) {
        Bundle args = new Bundle();
        args.putString(ARG_URL, url);
        args.putString(ARG_POST_DATA, postData);
        args.putBoolean(ARG_SHOW_BACK_DEFAULT, showBackDefault);
        args.putBoolean(ARG_SHOW_LOADING, showLoading);
        args.putString(ARG_USER_AGENT, userAgent);
        args.putInt(ARG_CACHE_MODE, cacheMode);
        BaseWebFragment fragment = new BaseWebFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_base_web, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Throws IllegalStateException when no arguments were set, so the fragment has to be
        // created through newInstance or given an equivalent Bundle.
        Bundle args = requireArguments();
        showLoading = args.getBoolean(ARG_SHOW_LOADING);
        webView = view.findViewById(R.id.web_view);
        tvTitle = view.findViewById(R.id.tv_title);
        ivBack = view.findViewById(R.id.iv_back);
        ivMenu = view.findViewById(R.id.iv_menu);
        progressBar = view.findViewById(R.id.progress_bar);

        ivBack.setOnClickListener(v -> goBack());
        // ivBack is bound by now, so the default takes effect here; a setShowBack call made before
        // the view existed was ignored and is overridden by this value.
        setShowBack(args.getBoolean(ARG_SHOW_BACK_DEFAULT));
        // Reapplies the state that may have been stored while ivMenu was still null.
        updateToolbarState(toolbarState);

        initWebView(args.getString(ARG_USER_AGENT), args.getInt(ARG_CACHE_MODE));
        // Runs after initWebView, so JavaScript is already enabled when the interfaces are added,
        // and before loading so the first page sees them.
        for (JavaScriptInterfaceItem item : javaScriptInterfaceItems) {
            webView.addJavascriptInterface(item.getObject(), item.getName());
        }

        String url = args.getString(ARG_URL);
        String postData = args.getString(ARG_POST_DATA);
        // A null or empty body loads with GET; otherwise the body is POSTed as UTF-8, so "a=1&b=2"
        // goes out as 7 bytes.
        if (TextUtils.isEmpty(postData)) {
            webView.loadUrl(url);
        } else {
            webView.postUrl(url, postData.getBytes(StandardCharsets.UTF_8));
        }
    }

    private void initWebView(String userAgent, int cacheMode) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        if (!TextUtils.isEmpty(userAgent)) {
            // The suffix is appended to the WebView's own user agent after a space rather than
            // replacing it, so pages still see the default string.
            settings.setUserAgentString(settings.getUserAgentString() + " " + userAgent);
        }
        // The int from the arguments is passed through unchanged, so callers must give one of the
        // WebSettings LOAD_ constants.
        settings.setCacheMode(cacheMode);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                if (showLoading) {
                    progressBar.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Hidden on every finish, whatever showLoading is, so the bar never stays up after
                // a page ends.
                progressBar.setVisibility(View.GONE);
                if (onWebViewEventListener != null) {
                    onWebViewEventListener.onWebPageFinished(view, url);
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                if (onWebViewEventListener != null) {
                    onWebViewEventListener.onWebReceivedError(view, errorCode, description, failingUrl);
                }
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                if (onWebViewEventListener != null) {
                    WebResourceResponse response = onWebViewEventListener.shouldWebInterceptRequest(view, url);
                    if (response != null) {
                        return response;
                    }
                }
                return super.shouldInterceptRequest(view, url);
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // newProgress runs from 0 to 100 and is applied even when showLoading is false,
                // while the bar is hidden.
                progressBar.setProgress(newProgress);
                if (onWebViewEventListener != null) {
                    onWebViewEventListener.onWebProgressChanged(view, newProgress);
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // Page titles go through setTitle, which ignores empty ones, so the toolbar keeps
                // its previous text.
                setTitle(title);
            }
        });
        // Downloads are only reported; with no listener set, a download link does nothing.
        webView.setDownloadListener((url, userAgentString, contentDisposition, mimetype, contentLength) -> {
            if (onWebViewEventListener != null) {
                onWebViewEventListener.onWebDownloadStart(url, userAgentString, contentDisposition, mimetype, contentLength);
            }
        });
    }

    /**
     * 有上一页时返回上一页，否则关闭页面
     */
    private void goBack() {
        // Before the view exists webView is null, so back then finishes the activity rather than
        // navigating.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else if (getActivity() != null) {
            getActivity().finish();
        }
    }

    public WebView getWebView() {
        return webView;
    }

    public void setTitle(String title) {
        // A title set before the view exists is dropped rather than stored; the page title
        // received later fills it in.
        if (tvTitle != null && !TextUtils.isEmpty(title)) {
            tvTitle.setText(title);
        }
    }

    public void setShowBack(boolean showBack) {
        // Ignored before the view exists; onViewCreated then applies the back default from the
        // arguments.
        if (ivBack != null) {
            ivBack.setVisibility(showBack ? View.VISIBLE : View.GONE);
        }
    }

    public ToolbarState getToolbarState() {
        return toolbarState;
    }

    /**
     * 按状态显示右上角菜单图标及其点击
     */
    public void updateToolbarState(ToolbarState toolbarState) {
        // Stored even when the view is absent, so onViewCreated can apply it later.
        this.toolbarState = toolbarState;
        if (ivMenu == null) {
            return;
        }
        ivMenu.setVisibility(toolbarState.isShowMenu() ? View.VISIBLE : View.GONE);
        // A menu image of 0 keeps whatever drawable the layout gives the icon.
        if (toolbarState.getMenuImg() != 0) {
            ivMenu.setImageResource(toolbarState.getMenuImg());
        }
        // The click reads this.toolbarState when it happens, so a listener put on the current
        // state after this call is still used.
        ivMenu.setOnClickListener(v -> {
            if (this.toolbarState.getOnIconMenuClickListener() != null) {
                this.toolbarState.getOnIconMenuClickListener().onIconMenuClick();
            }
        });
    }

    /**
     * May be set or replaced at any time; every forwarding callback checks for null when its event
     * arrives.
     */
    public void setOnWebViewEventListener(OnWebViewEventListener onWebViewEventListener) {
        this.onWebViewEventListener = onWebViewEventListener;
    }

    /**
     * 页面已创建时立即注入，否则在创建 WebView 后注入
     */
    public void setJavaScriptInterfaceItem(JavaScriptInterfaceItem javaScriptInterfaceItem) {
        // Before the view exists the item is only queued for onViewCreated. Afterwards it is also
        // injected at once, and objects added this way show up in JavaScript only from the next
        // page load.
        javaScriptInterfaceItems.add(javaScriptInterfaceItem);
        if (webView != null) {
            webView.addJavascriptInterface(javaScriptInterfaceItem.getObject(), javaScriptInterfaceItem.getName());
        }
    }
}
