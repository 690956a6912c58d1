/*
 * Covers small page requests, downloads and local-file serving on a launched MainActivity. Bridge
 * calls run on a "JavaBridge" thread; answers are read back as javascript: URLs recorded by
 * RecordingWebViewShadow. One test checks that arguments which are not JSON, or lack a result,
 * load nothing. It also checks that an answer still pending when the activity is destroyed does
 * not throw. The other test drives the DownloadListener and shouldInterceptRequest of the WebView
 * directly.
 */
package com.daldalio.cloudschool.teacher.javascript;

import static com.daldalio.cloudschool.teacher.AppTestSupport.answers;
import static com.daldalio.cloudschool.teacher.AppTestSupport.bridge;
import static com.daldalio.cloudschool.teacher.AppTestSupport.idle;
import static com.daldalio.cloudschool.teacher.AppTestSupport.launchAgreed;
import static com.daldalio.cloudschool.teacher.AppTestSupport.loadedUrls;
import static com.daldalio.cloudschool.teacher.AppTestSupport.page;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.TextView;

import com.daldalio.cloudschool.teacher.R;
import com.daldalio.cloudschool.teacher.ui.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class PageBridgeTest {

    @Test
    public void answersVersionChannelAndTitleNotJsonGetsNothing() throws Exception {
        ActivityController<MainActivity> controller = launchAgreed();
        MainActivity activity = controller.get();
        CsJavaScriptInterface xgjapp = (CsJavaScriptInterface) bridge(activity, "xgjapp");
        WebView webView = activity.getWebView();
        page(() -> xgjapp.getAppVersion("{\"result\":\"cb\"}"));
        idle();
        // Compared as a whole string, so the field order and the empty message are part of the
        // expected answer.
        assertEquals("{\"code\":0,\"message\":\"\",\"data\":{\"versionName\":\"1.3.10\",\"versionCode\":20}}",
                answers(webView, "cb").get(0).toString());
        page(() -> xgjapp.getChannelString("{\"result\":\"ch\"}"));
        idle();
        assertEquals("official", answers(webView, "ch").get(0).get("data").getAsString());
        page(() -> xgjapp.setAppTitle("{\"title\":\"班级\"}"));
        idle();
        assertEquals("班级", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());

        // Counts the recorded URLs first, so the next two malformed calls can be shown to add
        // none.
        int loaded = loadedUrls(webView).size();
        page(() -> xgjapp.getAppVersion("cb"));
        page(() -> xgjapp.getChannelString("{result:"));
        idle();
        assertEquals(loaded, loadedUrls(webView).size());

        // The answer is requested and the activity destroyed before the looper runs, so the posted
        // answer arrives after destroy; the test passes only if nothing throws.
        page(() -> xgjapp.getAppVersion("{\"result\":\"late\"}"));
        controller.pause().stop().destroy();
        idle();
    }

    @Test
    public void downloadGoesToBrowserAndLocalIdsAreServed() throws Exception {
        MainActivity activity = launchAgreed().get();
        WebView webView = activity.getWebView();
        String apk = "https://files.example/a.apk";
        shadowOf(webView).getDownloadListener().onDownloadStart(apk, "ua", "", "", 9);
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse(apk), view.getData());
        // From here an intent that no activity can handle makes startActivity throw, so the magnet
        // download passes only if the listener copes with a failed start.
        shadowOf(activity.getApplication()).checkActivities(true);
        shadowOf(webView).getDownloadListener().onDownloadStart("magnet:?xt=urn:a", "ua", "", "", 9);

        byte[] png = {1, 2, 3};
        File file = Files.write(new File(activity.getCacheDir(), "a.png").toPath(), png).toFile();
        for (String name : new String[]{"xgjapp", "xgj"}) {
            // Both bridge objects must give ids that the WebView client can resolve through the
            // src query parameter.
            String id = ((CsJavaScriptInterface) bridge(activity, name)).putLocalFile(file);
            assertArrayEquals(png, shadowOf(webView).getWebViewClient()
                    .shouldInterceptRequest(webView, "https://school.example/i?src=" + id).getData().readAllBytes());
        }
        // A request without a local id gets null, so the WebView fetches it itself.
        assertNull(shadowOf(webView).getWebViewClient().shouldInterceptRequest(webView, "https://school.example/a.png"));
    }
}
