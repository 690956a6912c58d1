/*
 * Exercises the voice bridge calls. startRecord first shows an explanation dialog and the runtime
 * permission request when access is missing, then answers. stopRecord answers a local-file key for
 * the recording, and playVoice plays such a file. The end of playback, and of a timed recording,
 * is reported through named page events rather than through the call's own callback. Answers and
 * events are both observed as javascript: URLs loaded into the WebView.
 */
package com.daldalio.cloudschool.teacher.javascript;

import static com.daldalio.cloudschool.teacher.AppTestSupport.answers;
import static com.daldalio.cloudschool.teacher.AppTestSupport.loadedUrls;
import static com.daldalio.cloudschool.teacher.AppTestSupport.page;
import static com.daldalio.cloudschool.teacher.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.os.Looper;
import android.webkit.WebView;

import com.daldalio.cloudschool.teacher.AppTestSupport;
import com.daldalio.cloudschool.teacher.ui.main.MainActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;

/** Job 6: recording and playing voice through the bridge. */
@RunWith(RobolectricTestRunner.class)
public class VoiceBridgeTest {

    /**
     * Prefix of the URLs the bridge loads to call the page's callback object; a call of a named
     * event continues with that name and ")(".
     */
    private static final String CALLBACKS = "javascript:(window.__xgj__H5ToNative__callback__.";

    /**
     * With no permissions granted, startRecord shows a dialog whose positive button leads to a
     * request that includes RECORD_AUDIO. The test grants it and reports all-zero results, which
     * equal PERMISSION_GRANTED, then expects code 0. An immediate stop shows the too-short toast
     * but still answers a localId whose file exists. Playing that id ends through voicePlayEnd.
     */
    @Test
    public void askThenRecordStopAndPlayOnXgjapp() throws Exception {
        MainActivity activity = AppTestSupport.launchAgreed().get();
        WebView web = activity.getWebView();
        CsJavaScriptInterface xgjapp = (CsJavaScriptInterface) AppTestSupport.bridge(activity, "xgjapp");
        page(() -> xgjapp.startRecord("{\"result\":\"start\"}"));
        AppTestSupport.idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppTestSupport.idle();
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertTrue(Arrays.asList(asked.requestedPermissions).contains(Manifest.permission.RECORD_AUDIO));
        shadowOf(activity.getApplication()).grantPermissions(asked.requestedPermissions);
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[3]);
        waitFor(() -> !answers(web, "start").isEmpty(), 5000);
        assertEquals(0, answers(web, "start").get(0).get("code").getAsInt());

        page(() -> xgjapp.stopRecord("{\"result\":\"stop\"}"));
        waitFor(() -> !answers(web, "stop").isEmpty(), 5000);
        assertEquals("说话时间太短", ShadowToast.getTextOfLatestToast());
        String id = answers(web, "stop").get(0).getAsJsonObject("data").get("localId").getAsString();
        File audio = xgjapp.getLocalFileMap().get(id);
        assertTrue(audio.exists());

        // ShadowMediaPlayer only plays sources registered with it: 1500 ms long with no
        // preparation delay, so playback can be finished by advancing the looper clock.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(audio.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(1500, 0));
        page(() -> xgjapp.playVoice("{\"result\":\"play\",\"url\":\"" + id + "\"}"));
        AppTestSupport.idle();
        // Right after playVoice returns, the end event has not been sent yet.
        assertFalse(ended(web, "voicePlayEnd"));
        waitFor(() -> {
            // Advances the paused main looper 100 ms per poll so the simulated 1.5 s playback
            // reaches its end.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return ended(web, "voicePlayEnd");
        }, 5000);
    }

    /**
     * Permissions are granted up front, so no dialog appears. On the "xgj" bridge, stopRecord
     * answers the key as a bare string in data. With maxTime 2 the recording stops by itself and
     * reports through voiceRecordEnd, with data starting "xiaogj:", and the earlier "t" callback
     * gets no second answer. An https URL passed to playVoice is refused with a parameter-error
     * toast.
     */
    @Test
    public void xgjAnswersIdsAndMaxTimeEndsThroughVoiceRecordEnd() throws Exception {
        MainActivity activity = AppTestSupport.launchAgreed().get();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        WebView web = activity.getWebView();
        CsXgjJavaScriptInterface xgj = (CsXgjJavaScriptInterface) AppTestSupport.bridge(activity, "xgj");
        page(() -> xgj.startRecord("{\"result\":\"s\"}"));
        waitFor(() -> !answers(web, "s").isEmpty(), 5000);
        page(() -> xgj.stopRecord("{\"result\":\"t\"}"));
        waitFor(() -> !answers(web, "t").isEmpty(), 5000);
        assertTrue(xgj.getLocalFileMap().get(answers(web, "t").get(0).get("data").getAsString()).exists());

        page(() -> xgj.startRecord("{\"result\":\"s\",\"maxTime\":2}"));
        waitFor(() -> ended(web, "voiceRecordEnd"), 5000);
        String end = loadedUrls(web).stream().filter(u -> u.startsWith(CALLBACKS + "voiceRecordEnd")).findFirst().get();
        assertTrue(end.contains("\"data\":\"xiaogj:"));
        assertEquals(1, answers(web, "t").size());

        page(() -> xgj.playVoice("{\"result\":\"p\",\"url\":\"https://school.example/a.aac\"}"));
        AppTestSupport.idle();
        assertEquals("播放音频参数错误", ShadowToast.getTextOfLatestToast());
    }

    /**
     * True once any loaded URL calls the named page event.
     */
    private static boolean ended(WebView web, String name) {
        return loadedUrls(web).stream().anyMatch(u -> u.startsWith(CALLBACKS + name + ")("));
    }
}
