/*
 * The activity hosts a BaseWebFragment that shows a web page, configured from the launching
 * Intent. The start helpers put the URL, POST data and display flags into extras. initView then
 * runs parseData, which reads the extras with defaults, and addWebFragment, which builds and
 * attaches the fragment. Most other methods forward to the fragment once it exists and do nothing
 * or return null before then. Back presses walk the page history before closing the activity.
 */
package com.daldalio.cloudschool.teacher.ui.web;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.daldalio.cloudschool.teacher.R;
import com.daldalio.cloudschool.teacher.ui.web.support.JavaScriptInterfaceItem;
import com.daldalio.cloudschool.teacher.ui.web.support.OnWebViewEventListener;
import com.daldalio.common.mvvm.base.BaseActivity;
import com.daldalio.common.mvvm.widget.ToolbarState;

public class BaseWebActivity extends BaseActivity {

    /**
     * These fields are filled by parseData. The fragment receives them once, in addWebFragment, so
     * changing them later does not reach it.
     */
    protected String webUrl;
    protected String postData;
    protected boolean showBackDefault;
    protected boolean showLoading;
    protected String userAgent;
    /**
     * LOAD_DEFAULT unless the extra gives a cache mode. No start overload sets this extra.
     */
    protected int cacheMode = WebSettings.LOAD_DEFAULT;

    protected BaseWebFragment webFragment;

    /**
     * This sets every option extra except POST data and cache mode.
     */
    public static void start(Context context, String url, boolean showBackDefault, boolean showLoading, String userAgent) {
        Intent intent = new Intent(context, BaseWebActivity.class);
        intent.putExtra("EXTRA_WEB_URL", url);
        intent.putExtra("EXTRA_WEB_SHOW_HOME_BACK_DEFAULT", showBackDefault);
        intent.putExtra("EXTRA_WEB_SHOW_LOADING", showLoading);
        intent.putExtra("EXTRA_WEB_USER_AGENT", userAgent);
        context.startActivity(intent);
    }

    /**
     * Unset options take parseData defaults: back button and loading shown, no user agent, cache
     * mode LOAD_DEFAULT.
     */
    public static void start(Context context, String url) {
        Intent intent = new Intent(context, BaseWebActivity.class);
        intent.putExtra("EXTRA_WEB_URL", url);
        context.startActivity(intent);
    }

    /**
     * Back button and loading keep their defaults of shown. postData goes to the fragment together
     * with the URL.
     */
    public static void start(Context context, String url, String postData) {
        Intent intent = new Intent(context, BaseWebActivity.class);
        intent.putExtra("EXTRA_WEB_URL", url);
        intent.putExtra("EXTRA_WEB_POST_DATA", postData);
        context.startActivity(intent);
    }

    @Override
    public void initView() {
        // parseData must run first, because addWebFragment builds the fragment from the fields it
        // sets.
        parseData();
        addWebFragment();
    }

    protected void parseData() {
        webUrl = getIntent().getStringExtra("EXTRA_WEB_URL");
        postData = getIntent().getStringExtra("EXTRA_WEB_POST_DATA");
        showBackDefault = getIntent().getBooleanExtra("EXTRA_WEB_SHOW_HOME_BACK_DEFAULT", true);
        showLoading = getIntent().getBooleanExtra("EXTRA_WEB_SHOW_LOADING", true);
        userAgent = getIntent().getStringExtra("EXTRA_WEB_USER_AGENT");
        cacheMode = getIntent().getIntExtra("EXTRA_WEB_CACHE_MODE", WebSettings.LOAD_DEFAULT);
    }

    protected void addWebFragment() {
        webFragment = BaseWebFragment.newInstance(webUrl,
                postData,
                showBackDefault,
                showLoading,
                userAgent,
                cacheMode);
        // Only a listener set before initView is passed on. setOnWebViewEventListener afterwards
        // only updates this field.
        if (onWebViewEventListener != null) {
            webFragment.setOnWebViewEventListener(onWebViewEventListener);
        }
        // Replacing by container with the class-name tag keeps one web fragment in webContainer.
        // commitAllowingStateLoss lets the commit happen even after state is saved.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.webContainer, webFragment, BaseWebFragment.class.getSimpleName())
                .commitAllowingStateLoss();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_web_custom;
    }

    /**
     * Together with enableToolbar returning false, this marks the fragment, not the activity, as
     * the owner of the toolbar.
     */
    public boolean enableFragmentToolbar() {
        return true;
    }

    @Override
    public boolean enableToolbar() {
        return false;
    }

    @Override
    public void onBackPressed() {
        // While the page has history, back goes to the previous page. If there is none, or no
        // WebView yet, the activity handles back normally.
        if (webFragment != null
                && webFragment.getWebView() != null
                && webFragment.getWebView().canGoBack()) {
            webFragment.getWebView().goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void initData() {
    }

    public WebView getWebView() {
        if (webFragment != null) {
            return webFragment.getWebView();
        }
        return null;
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        // An empty or null title changes only the activity title and leaves the fragment's title
        // unchanged.
        if (webFragment != null && !TextUtils.isEmpty(title)) {
            webFragment.setTitle(title.toString());
        }
    }

    private OnWebViewEventListener onWebViewEventListener;

    public OnWebViewEventListener getOnWebViewEventListener() {
        return onWebViewEventListener;
    }

    public void setOnWebViewEventListener(OnWebViewEventListener onWebViewEventListener) {
        this.onWebViewEventListener = onWebViewEventListener;
    }

    public void setJavaScriptInterfaceItem(JavaScriptInterfaceItem javaScriptInterfaceItem) {
        if (webFragment != null) {
            webFragment.setJavaScriptInterfaceItem(javaScriptInterfaceItem);
        }
    }

    public ToolbarState getToolbarState() {
        // This is null until addWebFragment has run.
        return webFragment != null ? webFragment.getToolbarState() : null;
    }

    public void updateToolbarState(ToolbarState toolbarState) {
        if (webFragment != null) {
            webFragment.updateToolbarState(toolbarState);
        } else {
            // Before the fragment exists, the state goes to the activity's own toolbar instead.
            setToolbarState(toolbarState);
        }
    }

}
