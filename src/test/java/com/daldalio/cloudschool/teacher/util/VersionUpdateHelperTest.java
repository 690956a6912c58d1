package com.daldalio.cloudschool.teacher.util;

import static com.daldalio.cloudschool.teacher.AppTestSupport.page;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.daldalio.cloudschool.teacher.AppTestSupport;
import com.daldalio.cloudschool.teacher.R;
import com.daldalio.cloudschool.teacher.constant.Err;
import com.daldalio.cloudschool.teacher.javascript.CsJavaScriptInterface;
import com.daldalio.cloudschool.teacher.ui.main.MainActivity;
import com.daldalio.common.network.NetworkKit;
import com.sun.net.httpserver.HttpServer;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.schedulers.TestScheduler;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

/** Job 11: the update check against a server on this machine, through NetworkKit's redirect. */
@RunWith(RobolectricTestRunner.class)
public class VersionUpdateHelperTest {

    /**
     * Every computation scheduler is replaced by this one. Work delayed on it runs only when
     * advanceTimeBy moves its clock.
     */
    private final TestScheduler launchTimer = new TestScheduler();
    private HttpServer server;
    /**
     * The test thread writes this field and the server thread reads it on each request, hence
     * volatile. It must be set before a check starts, or the handler fails on null.
     */
    private volatile String envelope;

    @Before
    public void serve() throws Exception {
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> launchTimer);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = envelope.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        System.setProperty(NetworkKit.REDIRECT_PROPERTY, "http://127.0.0.1:" + server.getAddress().getPort());
    }

    @After
    public void stop() {
        // Clears the redirect and the scheduler hooks so later tests get the normal network and
        // schedulers.
        System.clearProperty(NetworkKit.REDIRECT_PROPERTY);
        RxJavaPlugins.reset();
        server.stop(0);
    }

    @Test
    public void pageCheckShowsNewerVersionAndConfirmOpensBrowser() throws Exception {
        MainActivity activity = AppTestSupport.launchAgreed().get();
        CsJavaScriptInterface xgjapp = (CsJavaScriptInterface) AppTestSupport.bridge(activity, "xgjapp");
        envelope = envelope(200, 21, false);
        page(() -> xgjapp.checkVersionUpdate("{\"result\":\"v\"}"));
        // This test keeps the real io scheduler, so the answer arrives on another thread. The test
        // therefore polls for the popup's confirm view instead of idling once.
        AppTestSupport.waitFor(() -> activity.findViewById(R.id.tv_confirm) != null, 10000);
        assertTrue(((TextView) popup(activity).findViewById(R.id.tv_title)).getText().toString().contains("1.4.0"));
        assertEquals("fixes", ((TextView) popup(activity).findViewById(R.id.tv_content)).getText().toString());
        assertEquals(View.VISIBLE, popup(activity).findViewById(R.id.tv_cancel).getVisibility());
        activity.findViewById(R.id.tv_confirm).performClick();
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://files.example/app.apk", browser.getDataString());
        assertNull(activity.findViewById(R.id.tv_confirm));

        // With versionCode 20 in place of 21 there is no newer version. The check started from the
        // page then reports this in a toast.
        envelope = envelope(200, 20, false);
        page(() -> xgjapp.checkVersionUpdate("{\"result\":\"v\"}"));
        AppTestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null, 10000);
        assertEquals("当前已是最新版本", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void mandatoryAfterLaunchStaysSameVersionQuietTokenOrServerErrorFails() {
        // With io work on the trampoline, the request runs on the thread that starts it, so one
        // idle() after a check is enough.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        MainActivity activity = AppTestSupport.launchAgreed().get();
        envelope = envelope(200, 21, true);
        // Six seconds on the test clock fires the check scheduled at launch, which finds
        // versionCode 21 marked mandatory.
        launchTimer.advanceTimeBy(6, TimeUnit.SECONDS);
        AppTestSupport.idle();
        assertEquals(View.GONE, popup(activity).findViewById(R.id.tv_cancel).getVisibility());
        // The mandatory popup hides cancel and ignores back. It stays after the back key and after
        // each confirm, even though confirm still opens the browser.
        popup(activity).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertNotNull(activity.findViewById(R.id.tv_confirm));
        activity.findViewById(R.id.tv_confirm).performClick();
        assertEquals("https://files.example/app.apk", shadowOf(activity).getNextStartedActivity().getDataString());
        assertNotNull(activity.findViewById(R.id.tv_confirm));
        popup(activity).findViewById(R.id.tv_confirm).performClick();
        assertNotNull(shadowOf(activity).getNextStartedActivity());
        // From here Robolectric fails any start that no activity can take. Confirming must then
        // neither crash nor remove the popup.
        shadowOf(activity.getApplication()).checkActivities(true);
        popup(activity).findViewById(R.id.tv_confirm).performClick();
        assertNotNull(activity.findViewById(R.id.tv_confirm));
        ((ViewGroup) activity.findViewById(android.R.id.content)).removeView(popup(activity));

        envelope = envelope(200, 20, false);
        // With false, an up-to-date answer stays silent. With true, as below, the logout code and
        // 500 both end in the failure toast and no popup.
        VersionUpdateHelper.checkVersionUpdate(activity, false);
        AppTestSupport.idle();
        assertNull(ShadowToast.getTextOfLatestToast());

        for (int code : new int[]{Err.ERR_CODE_LOGOUT, 500}) {
            ShadowToast.reset();
            envelope = envelope(code, 21, false);
            VersionUpdateHelper.checkVersionUpdate(activity, true);
            AppTestSupport.idle();
            assertEquals("检查更新失败", ShadowToast.getTextOfLatestToast());
            assertNull(activity.findViewById(R.id.tv_confirm));
        }
    }

    /**
     * Only code, versionCode and the mandatory flag vary. For example, envelope(200, 21, true)
     * gives code 200, versionCode 21 and "isMandatoryUpdate":true, with version "1.4.0".
     */
    private static String envelope(int code, int versionCode, boolean mandatory) {
        return "{\"code\":" + code + ",\"message\":\"\",\"data\":{\"version\":\"1.4.0\",\"versionCode\":" + versionCode
                + ",\"downloadUrl\":\"https://files.example/app.apk\",\"describe\":\"fixes\",\"isMandatoryUpdate\":"
                + mandatory + "}}";
    }

    /**
     * Takes the popup to be the last child of the content view. With no children, getChildAt(-1)
     * gives null.
     */
    private static View popup(Activity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        return content.getChildAt(content.getChildCount() - 1);
    }
}
