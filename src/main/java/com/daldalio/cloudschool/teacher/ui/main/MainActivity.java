/*
 * Hosts the teacher web app in a WebView and handles what surrounds it: the splash screen, the
 * user agreement prompt, a no-network overlay, saving images and sharing pages to WeChat. The
 * splash is hidden only when protocolAgreed and pageLoaded are both true. pageLoaded is set by a
 * 6-second timer, by a home or login page finishing, or by a load error. The two JavaScript
 * bridges are created in onStart once the WebView exists; their local file maps serve intercepted
 * requests, and activity results, pause and destroy are passed on to them. A default-network
 * callback sets netAvailable and reloads the page, and onWebPageFinished turns that flag into the
 * overlay's visibility.
 */
package com.daldalio.cloudschool.teacher.ui.main;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.impl.ConfirmPopupView;
import com.lxj.xpopup.util.XPopupUtils;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.daldalio.cloudschool.teacher.App;
import com.daldalio.cloudschool.teacher.R;
import com.daldalio.cloudschool.teacher.constant.ACacheKey;
import com.daldalio.cloudschool.teacher.javascript.CsJavaScriptInterface;
import com.daldalio.cloudschool.teacher.javascript.CsXgjJavaScriptInterface;
import com.daldalio.cloudschool.teacher.javascript.request.AppShareRequest;
import com.daldalio.cloudschool.teacher.support.AndroidBug5497Workaround;
import com.daldalio.cloudschool.teacher.support.glide.CustomXPopupImageLoader;
import com.daldalio.cloudschool.teacher.ui.web.BaseWebActivity;
import com.daldalio.cloudschool.teacher.ui.web.support.JavaScriptInterfaceItem;
import com.daldalio.cloudschool.teacher.ui.web.support.OnWebViewEventListener;
import com.daldalio.cloudschool.teacher.util.AlterDialogUtil;
import com.daldalio.cloudschool.teacher.util.NetworkUtils;
import com.daldalio.cloudschool.teacher.util.SystemUtil;
import com.daldalio.cloudschool.teacher.util.VersionUpdateHelper;
import com.daldalio.cloudschool.teacher.wechat.WeChatShareSession;
import com.daldalio.cloudschool.teacher.widget.BottomListDialog;
import com.daldalio.cloudschool.teacher.widget.BottomShareDialog;
import com.daldalio.cloudschool.teacher.widget.ProtocolLinkDialog;
import com.daldalio.common.mvvm.widget.ToolbarState;
import com.daldalio.common.util.cache.ACache;
import com.daldalio.common.util.rx.RxUtil;
import com.daldalio.common.util.toast.ToastUtil;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Serves as its own WebView event listener and as the share dialog's listener, so page events and
 * share choices both come back into this class.
 */
public class MainActivity extends BaseWebActivity implements OnWebViewEventListener, BottomShareDialog.OnShareListener {

    /**
     * Starts the activity with a plain intent and no extras, so all of its setup comes from
     * parseData and the on-disk cache.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        context.startActivity(intent);
    }

    /**
     * Stays true until a finished page's URL proves otherwise. While true, the back key runs
     * exit() instead of the base handling.
     */
    private boolean homePage = true;
    /**
     * Time of the last back press that showed the exit toast. Starting at 0 means the first press
     * always shows the toast.
     */
    private long mExitTime = 0;
    /**
     * Read from the cache in initData and set to true by the agreement dialog's agree action. It
     * is one of the two conditions for hiding the splash.
     */
    private boolean protocolAgreed = false;
    /**
     * The other splash condition. Set by the timer, by a home or login page finishing, or by a
     * load error.
     */
    private boolean pageLoaded = false;
    /**
     * Keeps onStart from registering the bridges again on every return to the foreground. Stays
     * false while getWebView returns null, so a later onStart tries again.
     */
    private boolean webInitialized = false;
    // 云校服务appjs调用
    private CsJavaScriptInterface csJavaScriptInterface;
    // 云校服务xgjjs调用
    private CsXgjJavaScriptInterface xgjJavaScriptInterface;
    /**
     * Created in initData, before the agreement dialog can be shown, because the dialog's agree
     * action writes to it.
     */
    private ACache aCache;
    /**
     * Subscription to the 6-second timer. Disposed in onDestroy so onNext cannot touch views after
     * the activity is gone.
     */
    private Disposable disposable;
    private ConstraintLayout layoutNoNetwork;
    private View splashLayout;
    /**
     * Written only inside runOnUiThread blocks from the network callback and read in
     * onWebPageFinished, so both accesses happen on the main thread.
     */
    private boolean netAvailable = true;
    private ConnectivityManager networkService;

    /**
     * Built on first use and kept, because the popup is created with isDestroyOnDismiss(false) and
     * can be shown again.
     */
    private BottomShareDialog bottomShareDialog;
    /**
     * Set from outside through setShareRequest. While it is null, choosing a share target does
     * nothing.
     */
    private AppShareRequest shareRequest;
    /**
     * Permits one WeChat share at a time by handing out transaction ids.
     */
    private final WeChatShareSession shareSession = new WeChatShareSession();

    @Override
    protected void parseData() {
        // The current time is appended as _t_, so each launch requests a different URL.
        webUrl = "https://school.example//app/teacher/?wechat_menu=1&channel=15" + "&_t_=" + System.currentTimeMillis();
        showBackDefault = false;
        showLoading = false;
        // The value is "xgj/cs/" followed by the version name, for example xgj/cs/2.3.0 for
        // version 2.3.0.
        userAgent = "xgj/cs/" + SystemUtil.getVersionName(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AndroidBug5497Workaround.assistActivity(this);
        layoutNoNetwork = findViewById(R.id.layout_no_network);
        // When there is no network at startup, the overlay is shown and netAvailable is cleared.
        // onWebPageFinished then keeps the overlay visible until onAvailable sets the flag back.
        if (!NetworkUtils.isConnectedAvailableNetwork(this)) {
            layoutNoNetwork.setVisibility(View.VISIBLE);
            netAvailable = false;
        }
        Log.d(TAG, "当前是否有网络：" + NetworkUtils.isConnectedAvailableNetwork(this));

        // The callback is registered here and unregistered in onDestroy. If a default network
        // already exists, Android calls onAvailable soon after registration, which reloads the
        // page once.
        networkService = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (networkService != null) {
            networkService.registerDefaultNetworkCallback(networkCallBack);
        }
    }

    @Override
    public void initView() {
        // The base class hands the listener to the fragment it creates, so it is set first.
        setOnWebViewEventListener(this);
        super.initView();
        // Resizes the layout for the soft keyboard and keeps the keyboard hidden when the screen
        // opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        splashLayout = findViewById(R.id.splashLayout);
    }

    @Override
    public void initData() {
        super.initData();
        // The cache lives in a folder named ACache under the app's internal files directory.
        aCache = ACache.get(new File(getFilesDir(), "ACache"));
        protocolAgreed = aCache.getAsBoolean(ACacheKey.CACHE_KEY_PROTOCOL_AGREEMENT);
        // Without a stored agreement the dialog is shown. Otherwise the splash may hide right
        // away, if a page has already marked itself loaded.
        if (!protocolAgreed) {
            showAgreementDialog();
        } else {
            checkForShowPageContent();
        }
        // The timer starts whether or not the user has agreed, but it can hide the splash only
        // after agreement.
        timeDownForceEnter();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart runs on every return to the foreground, so the flag limits setup to the first
        // time a WebView is available.
        if (!webInitialized) {
            setWebView();
        }
    }

    /**
     * Creates both bridges around the same WebView and registers them under the names xgjapp and
     * xgj, which the page uses to call into the app.
     */
    private void setWebView() {
        WebView webView = getWebView();
        if (webView != null) {
            csJavaScriptInterface = new CsJavaScriptInterface(MainActivity.this, webView);
            xgjJavaScriptInterface = new CsXgjJavaScriptInterface(MainActivity.this, webView);
            setJavaScriptInterfaceItem(new JavaScriptInterfaceItem(csJavaScriptInterface, "xgjapp"));
            setJavaScriptInterfaceItem(new JavaScriptInterfaceItem(xgjJavaScriptInterface, "xgj"));
            // The listener returns false, so the WebView's own long-press handling still runs
            // after the save menu is offered.
            webView.setOnLongClickListener(v -> onWebViewLongClick(v, webView));
            webInitialized = true;
        }
    }

    private void timeDownForceEnter() {
        // Emits one value after 6 seconds. It moves the splash and the version check forward even
        // if the page is still loading.
        Observable.timer(6, TimeUnit.SECONDS)
                .compose(RxUtil.applySchedulers())
                .subscribe(new Observer<Long>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        disposable = d;
                    }

                    @Override
                    public void onNext(Long aLong) {
                        // Forcing pageLoaded to true means the splash never waits longer than 6
                        // seconds once the agreement exists.
                        pageLoaded = true;
                        // 6秒后隐藏闪屏页
                        checkForShowPageContent();
                        checkVersionUpdate();// 检查版本更新
                    }

                    // Timer errors are ignored. The splash then waits for a page finish or a load
                    // error instead.
                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    private void checkVersionUpdate() {
        VersionUpdateHelper.checkVersionUpdate(this, false);
    }

    /**
     * Reacts only to image hits, whose extra is a URL or a data URI. For example,
     * data:image/png;base64,iVBOR... contains "base64," and opens the menu, while
     * data:image/svg+xml,<svg...> does not and is ignored. The startsWith("http") test matches
     * both http and https.
     */
    private boolean onWebViewLongClick(View v, WebView webView) {
        if (webView == null) {
            return false;
        }
        WebView.HitTestResult hitTestResult = webView.getHitTestResult();
        if (hitTestResult == null) {
            return false;
        }
        if (hitTestResult.getType() == WebView.HitTestResult.IMAGE_TYPE
                || hitTestResult.getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
            String data = hitTestResult.getExtra();
            Log.d("dev", "data = " + data);
            if (!TextUtils.isEmpty(data)) {
                if (data.startsWith("http")) {
                    showPicSaveMenuDialog(data);
                } else if (data.startsWith("data:image")) {
                    if (data.contains("base64,")) {
                        showPicSaveMenuDialog(data);
                    }
                }
            }
        }
        return false;
    }

    /**
     * The menu has one item, so the selected position is not checked and any selection saves the
     * image.
     */
    private void showPicSaveMenuDialog(String data) {
        BottomListDialog popup = new BottomListDialog(MainActivity.this);
        popup.setStringData("", new String[]{getString(R.string.save_pic)}, null)
                .setCheckedPosition(-1)
                .setOnSelectListener((position, text) -> {
                    savePic(data);
                });
        new XPopup.Builder(this)
                .asCustom(popup)
                .show();
    }

    /**
     * Both read and write storage permissions must already be granted. Otherwise an explanation
     * dialog comes first, and confirming it asks for both permissions through rxPermissions. A
     * denial shows a tip that points the user to the system settings.
     */
    private void savePic(String data) {
        if (ContextCompat.checkSelfPermission(MainActivity.this,
                Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(MainActivity.this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            saveImage(data);
        } else {
            String msg = "【云校】将申请获取文件读写权限,用以保存图片到本地,是否允许【云校】申请获取文件读写权限?";
            AlterDialogUtil.showAlterDialog(MainActivity.this,
                    msg,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            rxPermissions.request(Manifest.permission.READ_EXTERNAL_STORAGE,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                    .subscribe(granted -> {
                                        if (granted) {
                                            saveImage(data);
                                        } else {
                                            showPermissionTip(getString(R.string.need_permission_for_storage_to_setting));
                                        }
                                    });


                        }
                    });
        }
    }

    /**
     * Base64 data is decoded and written on a new plain thread, which is why its results are
     * posted back with runOnUiThread. http URLs are passed to XPopupUtils, which loads the image
     * through CustomXPopupImageLoader.
     */
    private void saveImage(String data) {
        if (TextUtils.isEmpty(data)) {
            return;
        }
        if (data.startsWith("data:image")) {
            if (data.contains("base64,")) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        saveBase64(data);
                    }
                }).start();
            }
        } else if (data.startsWith("http")) {
            XPopupUtils.saveBmpToAlbum(this, new CustomXPopupImageLoader(), data);
        }
    }

    /**
     * Called from the agreement, the timer, page finish and load error, in any order. The splash
     * is hidden only on the call where both flags are true, and nothing here shows it again.
     */
    private void checkForShowPageContent() {
        if (protocolAgreed && pageLoaded) {
            splashLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The cancel text is empty and the final argument hides the cancel button, so the tip has a
     * single acknowledge button.
     */
    private void showPermissionTip(String tip) {
        if (TextUtils.isEmpty(tip)) {
            return;
        }
        new XPopup.Builder(MainActivity.this)
                .isDestroyOnDismiss(true)
                .asConfirm("提示", tip, "", "我知道了", null, null, true)
                .show();
    }

    /**
     * The dialog cannot be closed with back or by touching outside, so only agree or refuse can
     * end it. Agreeing stores the flag, runs the app's initTools, then checks whether the splash
     * can hide. Refusing finishes the activity without storing anything, so the next launch asks
     * again.
     */
    private void showAgreementDialog() {
        ConfirmPopupView confirmPopupView = new ProtocolLinkDialog(this);
        confirmPopupView.setTitleContent(getString(R.string.user_protocol_and_privacy_policy),
                getString(R.string.service_privacy_policy_txt), null);
        confirmPopupView.setCancelText(getString(R.string.refuse));
        confirmPopupView.setConfirmText(getString(R.string.agree));
        confirmPopupView.setListener(() -> {
            aCache.put(ACacheKey.CACHE_KEY_PROTOCOL_AGREEMENT, true);
            protocolAgreed = true;
            ((App) App.getInstance()).initTools();
            checkForShowPageContent();
        }, () -> {
            finish();
        });
        new XPopup.Builder(MainActivity.this)
                .isDestroyOnDismiss(true)
                .dismissOnBackPressed(false)
                .dismissOnTouchOutside(false)
                .asCustom(confirmPopupView)
                .show();
    }

    /**
     * Hands the URL to an external browser. If no app can handle it, the exception is logged and
     * the download is skipped.
     */
    private void downloadByBrowser(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        intent.setData(Uri.parse(url));
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onWebPageFinished(WebView view, String url) {
        // The overlay's visibility follows netAvailable each time a page finishes, including after
        // the reloads started by the network callback.
        if (netAvailable) {
            layoutNoNetwork.setVisibility(View.GONE);
        } else {
            layoutNoNetwork.setVisibility(View.VISIBLE);
        }
        if (TextUtils.isEmpty(url) || webFragment == null) {
            return;
        }
        Log.d("dev", "url=" + url);
        // Hash routes decide what counts as home. For example, .../#/home/index or .../#/login
        // hides the back button and marks the page loaded, while .../#/detail/5 shows the back
        // button and leaves pageLoaded unchanged.
        homePage = url.contains("#/home/") || url.contains("#/login");
        webFragment.setShowBack(!homePage);
        if (homePage) {
            pageLoaded = true;
            checkForShowPageContent();
        }
    }

    @Override
    public void onWebProgressChanged(WebView view, int newProgress) {
        if (newProgress == 100) {
            isFinishing();
        }
    }

    @Override
    public void onWebReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        Log.d("dev", "errorCode = " + errorCode);
        Log.d("dev", "description = " + description);
        Log.d("dev", "failingUrl = " + failingUrl);
        // A failed load also marks the page loaded, so the splash does not stay up for the rest of
        // the 6-second wait.
        pageLoaded = true;
        checkForShowPageContent();
    }

    @Override
    public void onWebDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        Log.d("dev", "onWebDownloadStart url = " + url);
        Log.d("dev", "onWebDownloadStart mimeType = " + mimetype);
        // Downloads are never handled inside the WebView. Any non-empty URL goes to the browser.
        if (!TextUtils.isEmpty(url)) {
            downloadByBrowser(url);
        }
    }

    /**
     * WebView calls this off the main thread. A URL that contains one of a bridge's map keys is
     * answered from the mapped local file as image/png. The xgjapp bridge is checked before xgj,
     * and within a map the first matching key in iteration order wins. A matching key with a null
     * file falls through to the next key. If opening the file fails, null is returned and the
     * WebView loads the URL normally.
     */
    @Override
    public WebResourceResponse shouldWebInterceptRequest(WebView view, String url) {
        if (csJavaScriptInterface != null && csJavaScriptInterface.getLocalFileMap() != null) {
            Map<String, File> map = csJavaScriptInterface.getLocalFileMap();
            for (String keyHead : map.keySet()) {
                if (url.contains(keyHead)) {
                    File file = map.get(keyHead);
                    if (file != null) {
                        try {
                            InputStream inputStream = getContentResolver().openInputStream(Uri.fromFile(file));
                            return new WebResourceResponse("image/png", "UTF-8", inputStream);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return null;
                    }
                }
            }
        }
        if (xgjJavaScriptInterface != null && xgjJavaScriptInterface.getLocalFileMap() != null) {
            Map<String, File> map = xgjJavaScriptInterface.getLocalFileMap();
            for (String keyHead : map.keySet()) {
                if (url.contains(keyHead)) {
                    File file = map.get(keyHead);
                    if (file != null) {
                        try {
                            InputStream inputStream = getContentResolver().openInputStream(Uri.fromFile(file));
                            return new WebResourceResponse("image/png", "UTF-8", inputStream);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return null;
                    }
                }
            }
        }
        return null;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Handled only on the home page and only for the first key-down event, so holding the key
        // does not count as a second press. Other pages fall back to the base handling.
        if (homePage && keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            exit();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both bridges receive every activity result, whichever one started the request.
        if (csJavaScriptInterface != null) {
            csJavaScriptInterface.onActivityResult(requestCode, resultCode, data);
        }
        if (xgjJavaScriptInterface != null) {
            xgjJavaScriptInterface.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (csJavaScriptInterface != null) {
            csJavaScriptInterface.pause();
        }
        if (xgjJavaScriptInterface != null) {
            xgjJavaScriptInterface.pause();
        }
    }

    @Override
    protected void onDestroy() {
        // Bridges, the timer and the network callback are released before super.onDestroy, so none
        // of their callbacks run against a destroyed activity.
        if (csJavaScriptInterface != null) {
            csJavaScriptInterface.destroy();
        }
        if (xgjJavaScriptInterface != null) {
            xgjJavaScriptInterface.destroy();
        }
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
        if (networkService != null && networkCallBack != null) {
            networkService.unregisterNetworkCallback(networkCallBack);
        }
        super.onDestroy();
    }

    private void exit() {
        // Two presses within 2000 ms leave the app. For example, a press at t=10000 shows the
        // toast and stores 10000. A press at 11500 (1500 apart) sends the home intent, but a press
        // at 12500 (2500 apart) shows the toast again. The home intent only moves the app to the
        // background; the activity is not finished.
        if ((System.currentTimeMillis() - mExitTime) > 2000) {
            ToastUtil.showToast(this, "再按一次退出应用");
            mExitTime = System.currentTimeMillis();
        } else {
            Intent home = new Intent();
            home.setAction(Intent.ACTION_MAIN);
            home.addCategory(Intent.CATEGORY_HOME);
            startActivity(home);
        }
    }

    /**
     * Runs on the worker thread started by saveImage. Every failure, a null bitmap or an exception
     * such as invalid Base64, ends in the same failure toast on the main thread.
     */
    private void saveBase64(String data) {
        try {
            Bitmap bitmap = webData2bitmap(data);
            if (bitmap != null) {
                // The timestamp gives each saved image its own name, for example
                // xgj_1700000000000.jpg.
                String fileName = "xgj_" + System.currentTimeMillis() + ".jpg";
                save2Album(bitmap, fileName);
            } else {
                runOnUiThread(() -> showToast("保存失败"));
            }
        } catch (Exception e) {
            runOnUiThread(() -> showToast("保存失败"));
            e.printStackTrace();
        }
    }

    private Bitmap webData2bitmap(String data) {
        if (TextUtils.isEmpty(data) || !data.contains(",")) {
            return null;
        }
        // Only the part after the first comma is decoded. For example, data:image/png;base64,AAAA
        // becomes AAAA. decodeByteArray returns null when the bytes are not an image.
        byte[] bytes = Base64.decode(data.split(",")[1], Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    private void save2Album(Bitmap bitmap, String filename) {
        // Saves into the public Pictures folder on external storage as a JPEG at quality 100. The
        // media scanner broadcast lets the gallery list the new file, and the toast shows the full
        // path.
        final String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + Environment.DIRECTORY_PICTURES;
        File file = new File(path, filename);
        try (FileOutputStream fos = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
            runOnUiThread(() -> {
                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file));
                sendBroadcast(intent);
                showToast("图片已保存至" + file.getAbsolutePath());
            });
        } catch (Exception e) {
            runOnUiThread(() -> showToast("保存失败"));
            e.printStackTrace();
        }
    }

    public void setShareRequest(AppShareRequest shareRequest) {
        this.shareRequest = shareRequest;
    }

    /**
     * Rebuilds the toolbar state so the menu icon opens the share dialog. If there is no toolbar
     * state yet, the call does nothing.
     */
    public void showOptionMenu(boolean show) {
        // 显示更多
        Log.d("dev", "showOptionMenu = " + show);
        ToolbarState toolbarState = getToolbarState();
        if (toolbarState != null) {
            updateToolbarState(
                    toolbarState
                            .getBuilder()
                            .setShowMenu(show)
                            .setMenuImg(R.drawable.ic_menu_menu)
                            .setOnIconMenuClickListener(() -> {
                                Log.d("dev", "点击更多按钮");
                                showShareDialog();
                            })
                            .build()
            );
        }
    }

    /**
     * Reuses the same popup each time because it is not destroyed on dismiss.
     */
    private void showShareDialog() {
        if (bottomShareDialog == null) {
            BottomShareDialog shareDialog = new BottomShareDialog(this)
                    .setOnShareListener(this);
            bottomShareDialog = (BottomShareDialog) new XPopup.Builder(MainActivity.this)
                    .isDestroyOnDismiss(false)
                    .asCustom(shareDialog);
        }
        bottomShareDialog.show();

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    public void onShared(boolean shareFriend) {
        if (shareRequest == null) {
            return;
        }
        shareUrlToWeChat(shareRequest, shareFriend);
    }


    /**
     * Stops with a toast when the WeChat API is missing or the app is not installed. Otherwise it
     * builds a webpage message from the request, then loads the thumbnail at 200x200 and
     * compresses it to JPEG at quality 80. Sending happens only in the Glide callback; if the
     * image fails to load, the message is sent without a thumbnail.
     */
    private void shareUrlToWeChat(AppShareRequest shareRequest, boolean shareFriend) {
        IWXAPI api = ((App) App.getInstance()).getIwxapi();
        if (api == null || !api.isWXAppInstalled()) {
            ToastUtil.showToast(this, getString(R.string.wechat_not_installed));
            return;
        }
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = shareRequest.getLink();
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = shareRequest.getTitle();
        msg.description = shareRequest.getDesc();
        Glide.with(this)
                .asBitmap()
                .load(shareRequest.getImgUrl())
                .into(new SimpleTarget<Bitmap>(200, 200) {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        resource.compress(Bitmap.CompressFormat.JPEG, 80, baos);
                        msg.thumbData = baos.toByteArray();
                        share(api, msg, shareFriend);
                    }

                    @Override
                    public void onLoadFailed(Drawable errorDrawable) {
                        super.onLoadFailed(errorDrawable);
                        share(api, msg, shareFriend);
                    }
                });

    }

    private void share(IWXAPI api, WXMediaMessage msg, boolean shareFriend) {
        // Only one share runs at a time; the session hands out the transaction id.
        String transaction = shareSession.tryBegin(System.currentTimeMillis());
        // A null transaction means another share is still in progress, so this request is dropped.
        if (transaction == null) {
            return;
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = transaction;
        req.message = msg;
        // 分享给朋友
        req.scene = shareFriend ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
        // When sendReq fails, the session is completed at once so the next share is not blocked.
        // When it succeeds, the transaction stays open.
        if (!api.sendReq(req)) {
            shareSession.complete(transaction);
        }
    }

    /**
     * Created as a field initializer, so it already exists when onCreate registers it. Its methods
     * run on a ConnectivityManager thread, which is why state changes go through runOnUiThread.
     */
    private final ConnectivityManager.NetworkCallback networkCallBack = new ConnectivityManager.NetworkCallback() {

        @Override
        public void onCapabilitiesChanged(Network network, NetworkCapabilities networkCapabilities) {
            super.onCapabilitiesChanged(network, networkCapabilities);
            if (NetworkUtils.isConnectedAvailableNetwork(getBaseContext())) {
                Log.d(TAG, "onCapabilitiesChanged ---> ====网络可正常上网===网络类型为： " + NetworkUtils.getConnectedNetworkType(MainActivity.this));
            } else {
                Log.d(TAG, "当前无网络");
            }
            if (networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)) {
                // 网络已通过验证
                if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                    Log.d(TAG, "===当前在使用Mobile流量上网===");
                } else if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                    Log.d(TAG, "====当前在使用WiFi上网===");
                } else if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH)) {
                    Log.d(TAG, "=====当前使用蓝牙上网=====");
                } else if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
                    Log.d(TAG, "=====当前使用以太网上网=====");
                } else if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN)) {
                    Log.d(TAG, "===当前使用VPN上网====");
                } else if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI_AWARE)) {
                    Log.d(TAG, "===表示此网络使用Wi-Fi感知传输====");
                } else if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_LOWPAN)) {
                    Log.d(TAG, "=====表示此网络使用LoWPAN传输=====");
                }
            }
        }

        @Override
        public void onAvailable(Network network) {
            super.onAvailable(network);
            Log.e(TAG, "==网络连接成功，通知可以使用的时候调用====onAvailable===");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    netAvailable = true;
                    getWebView().reload();
                }
            });
        }

        @Override
        public void onUnavailable() {
            Log.e(TAG, "==当网络连接超时或网络请求达不到可用要求时调用====onUnavailable===");
            super.onUnavailable();
        }

        @Override
        public void onBlockedStatusChanged(Network network, boolean blocked) {
            Log.e(TAG, "==当访问指定的网络被阻止或解除阻塞时调用===onBlockedStatusChanged==");
            super.onBlockedStatusChanged(network, blocked);
        }

        @Override
        public void onLosing(Network network, int maxMsToLive) {
            Log.e(TAG, "==当网络正在断开连接时调用===onLosing===");
            super.onLosing(network, maxMsToLive);
        }

        @Override
        public void onLost(Network network) {
            Log.e(TAG, "==当网络已断开连接时调用===onLost===");
            super.onLost(network);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    netAvailable = false;
                    getWebView().reload();
                }
            });
        }

        @Override
        public void onLinkPropertiesChanged(Network network, LinkProperties linkProperties) {
            Log.e(TAG, "==当网络连接的属性被修改时调用===onLinkPropertiesChanged===");
            super.onLinkPropertiesChanged(network, linkProperties);
        }
    };

}
