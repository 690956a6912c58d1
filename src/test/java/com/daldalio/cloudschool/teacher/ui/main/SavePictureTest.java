/*
 * Tests saving a long-pressed page image. Each test sets the WebView's hit test to an image URL,
 * fires its long-click listener, taps the menu row and checks what lands in the public Pictures
 * folder. An http image is fetched from a local HttpServer and saved byte for byte as a .png. A
 * data: URL image is written as xgj_<digits>.jpg, but only after storage permission has been asked
 * for through a dialog and then the system request. Glide is torn down after each test.
 */
package com.daldalio.cloudschool.teacher.ui.main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.os.Environment;
import android.webkit.WebView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.daldalio.cloudschool.teacher.AppTestSupport;
import com.daldalio.cloudschool.teacher.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Base64;

/** Job 13: a long press on a page image offers to save it to Pictures. */
@RunWith(RobolectricTestRunner.class)
public class SavePictureTest {

    /**
     * Small PNG served by the first test and embedded as a data: URL by the second; the first
     * compares the saved bytes with it.
     */
    private static final String PNG_BASE64 =
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==";
    /**
     * Read and write storage, granted together in both tests.
     */
    private static final String[] STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * Roots the public directories at the emulated external storage so the Pictures folder
     * resolves under it as on a device.
     */
    @Before
    public void onePicturesFolderAsOnADevice() {
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
    }

    /**
     * Glide keeps process-wide state, so it is released after each test to keep the tests apart.
     */
    @After
    public void releaseGlide() {
        Glide.tearDown();
    }

    @Test
    public void httpImageIsSavedToPicturesThroughGlide() throws Exception {
        byte[] png = Base64.getDecoder().decode(PNG_BASE64);
        // Port 0 lets the system choose a free port, which is read back from getAddress for the
        // image URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/a.png", exchange -> {
            exchange.sendResponseHeaders(200, png.length);
            exchange.getResponseBody().write(png);
            exchange.close();
        });
        server.start();
        try {
            MainActivity activity = AppTestSupport.launchAgreed().get();
            // Granting before the long press means no explanation dialog or request appears.
            shadowOf(activity.getApplication()).grantPermissions(STORAGE);
            saveFromMenu(activity, "http://127.0.0.1:" + server.getAddress().getPort() + "/a.png");
            // The download and save run asynchronously; the toast marks that they are done.
            AppTestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null, 20000);
            assertEquals("已保存到相册", ShadowToast.getTextOfLatestToast());
            File[] saved = pictures().listFiles();
            assertEquals(1, saved.length);
            assertTrue(saved[0].getName().endsWith(".png"));
            assertArrayEquals(png, Files.readAllBytes(saved[0].toPath()));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void base64ImageAsksForStorageFirstThenIsWrittenAsJpg() throws Exception {
        MainActivity activity = AppTestSupport.launchAgreed().get();
        File pictures = pictures();
        saveFromMenu(activity, "data:image/png;base64," + PNG_BASE64);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppTestSupport.idle();
        assertEquals(0, pictures.list().length);
        shadowOf(activity.getApplication()).grantPermissions(STORAGE);
        activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode,
                STORAGE, new int[]{0, 0});
        AppTestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null, 10000);
        File[] saved = pictures.listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().matches("xgj_\\d+\\.jpg"));
        assertEquals("图片已保存至" + saved[0].getAbsolutePath(), ShadowToast.getTextOfLatestToast());
    }

    private static void saveFromMenu(MainActivity activity, String image) {
        WebView webView = activity.getWebView();
        // The long-press handler reads this hit test to learn that an image was pressed and which
        // URL it holds.
        shadowOf(webView).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, image));
        shadowOf(webView).getOnLongClickListener().onLongClick(webView);
        // The menu row is found by its tv_text view and must carry the save_pic label before it is
        // tapped.
        TextView item = activity.findViewById(R.id.tv_text);
        assertEquals(activity.getString(R.string.save_pic), item.getText().toString());
        item.performClick();
    }

    private static File pictures() {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
    }
}
