/*
 * Tests MainActivity's WebView shell: the teacher URL it loads, its user agent suffix and its two
 * bridges, "xgjapp" and "xgj". It also checks the back icon shown or hidden by page hash, and the
 * back key walking history and then, on the home page, needing a second press to go to the
 * launcher. The no-network layout follows connectivity. Page loads are simulated by calling the
 * WebView client's onPageFinished directly.
 */
package com.daldalio.cloudschool.teacher.ui.main;

import static com.daldalio.cloudschool.teacher.AppTestSupport.bridge;
import static com.daldalio.cloudschool.teacher.AppTestSupport.launchAgreed;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

import com.daldalio.cloudschool.teacher.R;
import com.daldalio.cloudschool.teacher.javascript.CsJavaScriptInterface;
import com.daldalio.cloudschool.teacher.javascript.CsXgjJavaScriptInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Base of every URL the tests load or expect.
     */
    private static final String PAGE = "https://school.example//app/teacher/";

    /**
     * Launching while offline shows the no-network layout. The back icon is hidden on the login
     * and home hashes and shown on a class page. With history available, back calls goBack once
     * and shows no toast. On home, the first press warns and the second starts the launcher home
     * intent.
     */
    @Test
    public void loadsTeacherPageBackWalksPagesThenGoesHome() {
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // Capabilities without NET_CAPABILITY_INTERNET make the active network count as offline at
        // launch.
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), ShadowNetworkCapabilities.newInstance());
        long before = System.currentTimeMillis();
        MainActivity activity = launchAgreed().get();
        WebView webView = activity.getWebView();
        String url = shadowOf(webView).getLastLoadedUrl();
        assertTrue(url.startsWith(PAGE + "?wechat_menu=1&channel=15&_t_="));
        // _t_ is the last query parameter and holds milliseconds no earlier than the moment before
        // launch.
        assertTrue(Long.parseLong(url.substring(url.indexOf("_t_=") + 4)) >= before);
        assertTrue(webView.getSettings().getUserAgentString().endsWith(" xgj/cs/1.3.10"));
        assertTrue(bridge(activity, "xgjapp") instanceof CsJavaScriptInterface);
        assertTrue(bridge(activity, "xgj") instanceof CsXgjJavaScriptInterface);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_no_network).getVisibility());

        View back = activity.findViewById(R.id.iv_back);
        finishPage(activity, PAGE + "#/login");
        assertEquals(View.GONE, back.getVisibility());
        finishPage(activity, PAGE + "#/class/");
        assertEquals(View.VISIBLE, back.getVisibility());
        // Back on a non-home page walks the WebView's history only when it reports that it can go
        // back.
        shadowOf(webView).setCanGoBack(true);
        pressBack(activity);
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        assertNull(ShadowToast.getTextOfLatestToast());

        finishPage(activity, PAGE + "#/home/");
        assertEquals(View.GONE, back.getVisibility());
        // On the home hash, back no longer navigates: the first press shows the exit warning and
        // the second leaves.
        pressBack(activity);
        assertEquals("再按一次退出应用", ShadowToast.getTextOfLatestToast());
        pressBack(activity);
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertTrue(home.getAction().equals(Intent.ACTION_MAIN) && home.hasCategory(Intent.CATEGORY_HOME));
    }

    /**
     * Starts online, so the layout is hidden. The activity's registered network callback is then
     * driven by hand: onLost shows the layout and onAvailable hides it again, each checked after
     * another page finishes.
     */
    @Test
    public void noNetworkLayoutFollowsConnectivity() {
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        NetworkCapabilities online = ShadowNetworkCapabilities.newInstance();
        shadowOf(online).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), online);
        MainActivity activity = launchAgreed().get();
        View layout = activity.findViewById(R.id.layout_no_network);
        finishPage(activity, PAGE + "#/home/");
        assertEquals(View.GONE, layout.getVisibility());
        // Uses the first network callback the activity registered with the connectivity manager.
        ConnectivityManager.NetworkCallback callback = shadowOf(cm).getNetworkCallbacks().iterator().next();
        callback.onLost(cm.getActiveNetwork());
        finishPage(activity, PAGE + "#/home/");
        assertEquals(View.VISIBLE, layout.getVisibility());
        callback.onAvailable(cm.getActiveNetwork());
        finishPage(activity, PAGE + "#/home/");
        assertEquals(View.GONE, layout.getVisibility());
    }

    private static void finishPage(MainActivity activity, String url) {
        WebView webView = activity.getWebView();
        shadowOf(webView).getWebViewClient().onPageFinished(webView, url);
    }

    private static void pressBack(MainActivity activity) {
        // A back press is dispatched as both a down and an up event.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }
}
