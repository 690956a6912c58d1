/*
 * Drives the page's downloadVideo call against a JDK HttpServer on the loopback address.
 * download() makes the bridge call on a "JavaBridge" thread, then idles the main looper until any
 * toast appears, since both success and failure end in one. The success test then checks the
 * progress dialog, the copy in the temp directory and the MediaStore insert. The failure test
 * points the call at a port with nothing listening.
 */
package com.daldalio.cloudschool.teacher.javascript;

import static com.daldalio.cloudschool.teacher.AppTestSupport.page;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.TextView;

import com.daldalio.cloudschool.teacher.AppTestSupport;
import com.daldalio.cloudschool.teacher.ui.main.MainActivity;
import com.daldalio.common.util.storage.StorageType;
import com.daldalio.common.util.storage.StorageUtil;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Random;

/** Job 12: the page's video download from a server on this machine, then the media store. */
@RunWith(RobolectricTestRunner.class)
public class DownloadVideoTest {

    @Test
    public void downloadShowsProgressAndSavesToTempAndMediaStore() throws Exception {
        byte[] video = new byte[300_000];
        // Seed 7 makes the 300000 bytes the same on every run, so the saved copies can be compared
        // byte for byte.
        new Random(7).nextBytes(video);
        // Port 0 lets the system pick a free port; it is read back through getAddress when
        // building the URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/v.mp4", exchange -> {
            // Sending the exact length as the content length makes the body arrive in one piece.
            exchange.sendResponseHeaders(200, video.length);
            exchange.getResponseBody().write(video);
            exchange.close();
        });
        server.start();
        try {
            MainActivity activity = AppTestSupport.launchAgreed().get();
            ByteArrayOutputStream media = new ByteArrayOutputStream();
            // The shadow resolver writes an insert's output into the stream registered for the
            // returned row URI. "/1" is the URI expected for the first insert, so the video
            // written to the media store lands in this stream.
            shadowOf(activity.getContentResolver()).registerOutputStream(
                    Uri.parse(MediaStore.Video.Media.EXTERNAL_CONTENT_URI + "/1"), media);
            // The query string is part of the URL, so the test also shows where it ends up in the
            // file name.
            download(activity, "http://127.0.0.1:" + server.getAddress().getPort() + "/v.mp4?Expires=1700000000&Signature=abc");
            assertEquals("视频已保存至Movies/v.mp4", ShadowToast.getTextOfLatestToast());
            Dialog loading = ShadowDialog.getLatestDialog();
            assertFalse(loading.isShowing());
            ViewGroup layout = (ViewGroup) ((ViewGroup) loading.findViewById(android.R.id.content)).getChildAt(0);
            // The dialog's content view holds one layout whose second child is the progress text;
            // after the download it must read 100%.
            assertEquals("正在下载…100%", ((TextView) layout.getChildAt(1)).getText().toString());
            // The temp file is named after the whole last URL segment, query string included.
            File file = new File(StorageUtil.getDirectoryByDirType(StorageType.TYPE_TEMP), "v.mp4?Expires=1700000000&Signature=abc");
            assertArrayEquals(video, Files.readAllBytes(file.toPath()));
            ShadowContentResolver.InsertStatement insert = shadowOf(activity.getContentResolver()).getInsertStatements().get(0);
            assertEquals(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, insert.getUri());
            assertEquals("v.mp4", insert.getContentValues().getAsString(MediaStore.Video.Media.DISPLAY_NAME));
            assertEquals("video/mp4", insert.getContentValues().getAsString(MediaStore.Video.Media.MIME_TYPE));
            assertArrayEquals(video, media.toByteArray());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void unreachableUrlToastsFailure() throws Exception {
        int port;
        // Opening and at once closing a socket yields a port that was free a moment ago and now
        // has no listener, so the connection is refused.
        try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            port = closed.getLocalPort();
        }
        MainActivity activity = AppTestSupport.launchAgreed().get();
        download(activity, "http://127.0.0.1:" + port + "/v.mp4");
        assertEquals("下载失败", ShadowToast.getTextOfLatestToast());
        Dialog loading = ShadowDialog.getLatestDialog();
        // The dialog may never have been created on this path, so null passes as well as a hidden
        // dialog.
        assertFalse(loading != null && loading.isShowing());
    }

    private static void download(MainActivity activity, String url) throws InterruptedException {
        CsJavaScriptInterface xgjapp = (CsJavaScriptInterface) AppTestSupport.bridge(activity, "xgjapp");
        // The URL goes into the JSON unescaped, which works only because the test URLs hold no
        // quotes or backslashes.
        page(() -> xgjapp.downloadVideo("{\"result\":\"d\",\"data\":\"" + url + "\"}"));
        // Waits up to 10 s, idling the main looper, because the download runs on another thread
        // and posts its toast back.
        AppTestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null, 10000);
    }
}
