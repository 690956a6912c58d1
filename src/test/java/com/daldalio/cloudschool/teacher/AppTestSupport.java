package com.daldalio.cloudschool.teacher;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.webkit.WebView;

import com.daldalio.cloudschool.teacher.constant.ACacheKey;
import com.daldalio.cloudschool.teacher.ui.main.MainActivity;
import com.daldalio.common.util.cache.ACache;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Starts the app as Android does and reads what the bridge answered the page.
 */
public final class AppTestSupport {

    private AppTestSupport() {
    }

    /**
     * A later launch: the agreement is stored, so App.onCreate's initTools path has run, then
     * MainActivity goes through its lifecycle.
     */
    public static ActivityController<MainActivity> launchAgreed() {
        App app = (App) RuntimeEnvironment.getApplication();
        ACache.get(new File(app.getFilesDir(), "ACache")).put(ACacheKey.CACHE_KEY_PROTOCOL_AGREEMENT, true);
        app.onCreate();
        return launch();
    }

    /**
     * Builds MainActivity through its lifecycle. Unless the test set its own computation scheduler,
     * the 6 s launch timer gets one that never runs: left running, it would fire in a later test.
     */
    public static ActivityController<MainActivity> launch() {
        boolean holdTimer = RxJavaPlugins.getComputationSchedulerHandler() == null;
        if (holdTimer) {
            RxJavaPlugins.setComputationSchedulerHandler(scheduler -> new TestScheduler());
        }
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        if (holdTimer) {
            RxJavaPlugins.setComputationSchedulerHandler(null);
        }
        idle();
        return controller;
    }

    /**
     * launchAgreed with the camera and storage permissions the media pickers check already granted.
     */
    public static MainActivity launchGranted() {
        MainActivity activity = launchAgreed().get();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return activity;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Idles the main looper until the condition holds (work on io threads posts back to it).
     */
    public static void waitFor(BooleanSupplier condition, long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met within " + timeoutMillis + " ms");
            }
            Thread.sleep(20);
        }
    }

    /**
     * Calls the page's JS object as the page does: xgjapp or xgj.
     */
    public static Object bridge(MainActivity activity, String name) {
        return shadowOf(activity.getWebView()).getJavascriptInterface(name);
    }

    /**
     * Makes a bridge call as the page does: on the WebView's own "JavaBridge" thread, rethrowing what it threw.
     */
    public static void page(Runnable call) throws InterruptedException {
        Throwable[] thrown = new Throwable[1];
        Thread thread = new Thread(call, "JavaBridge");
        thread.setUncaughtExceptionHandler((t, e) -> thrown[0] = e);
        thread.start();
        thread.join();
        if (thrown[0] != null) {
            throw new AssertionError("bridge call failed", thrown[0]);
        }
    }

    public static List<String> loadedUrls(WebView webView) {
        return ((RecordingWebViewShadow) Shadow.extract(webView)).getLoadedUrls();
    }

    /**
     * The answers to the JS function {@code callback}: each `javascript:(callback)(json)` parsed.
     */
    public static List<JsonObject> answers(WebView webView, String callback) {
        String prefix = "javascript:(" + callback + ")(";
        List<JsonObject> answers = new ArrayList<>();
        for (String url : loadedUrls(webView)) {
            if (url.startsWith(prefix)) {
                answers.add(JsonParser.parseString(url.substring(prefix.length(), url.length() - 1)).getAsJsonObject());
            }
        }
        return answers;
    }
}
