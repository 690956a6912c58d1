/*
 * Exercises chooseImage on both the xgjapp and xgj objects. Each call is made on a "JavaBridge"
 * thread; picker() then idles the looper and takes the GET_CONTENT intent that was started for a
 * result. The test answers it through receiveResult, and for crops through a real UCropActivity.
 * Answers are read from the javascript: URLs sent to the callback, and each localId in them is
 * mapped back to a File with getLocalFileMap. Test images are 1600×800 PNGs filled with a color
 * derived from their name.
 */
package com.daldalio.cloudschool.teacher.javascript;

import static com.daldalio.cloudschool.teacher.AppTestSupport.answers;
import static com.daldalio.cloudschool.teacher.AppTestSupport.page;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.webkit.WebView;

import com.daldalio.cloudschool.teacher.AppTestSupport;
import com.daldalio.cloudschool.teacher.ui.main.MainActivity;
import com.google.gson.JsonObject;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;
import com.zhihu.matisse.Matisse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

/** Job 7: picking images, scaled or original, and cropping one. */
@RunWith(RobolectricTestRunner.class)
public class ImageBridgeTest {

    @Test
    public void twoPickedImagesNamedAlikeComeBackScaledApartAMissingOneFails() throws Exception {
        MainActivity activity = AppTestSupport.launchGranted();
        CsJavaScriptInterface xgjapp = (CsJavaScriptInterface) AppTestSupport.bridge(activity, "xgjapp");
        // With count 2 the picker intent must allow more than one item.
        page(() -> xgjapp.chooseImage("{\"result\":\"img\",\"count\":2}"));
        ShadowActivity.IntentForResult pick = picker(activity);
        assertTrue(pick.intent.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false));
        // Two content URIs in different folders both report the display name photo.jpg but hold
        // different images. The pixel check below shows that neither scaled copy overwrote the
        // other.
        ClipData clip = ClipData.newRawUri("", picked(activity, "content://gallery/dcim/1", "a.png"));
        clip.addItem(new ClipData.Item(picked(activity, "content://gallery/download/2", "b.png")));
        Intent data = new Intent();
        data.setClipData(clip);
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, data);
        AppTestSupport.idle();
        JsonObject answer = answers(activity.getWebView(), "img").get(0);
        assertEquals(2, answer.getAsJsonArray("data").size());
        Bitmap[] scaled = new Bitmap[2];
        for (int i = 0; i < 2; i++) {
            scaled[i] = BitmapFactory.decodeFile(localFile(xgjapp, answer, i).getPath());
            // Each 1600-pixel-wide source must come back 1080 pixels wide.
            assertEquals(1080, scaled[i].getWidth());
        }
        // a.png and b.png were filled with different colors, so equal corner pixels would mean
        // both entries point at the same file.
        assertNotEquals(scaled[0].getPixel(0, 0), scaled[1].getPixel(0, 0));
        // A picked file that does not exist is answered with code 1.
        assertEquals(1, pickMissing(activity, xgjapp).get("code").getAsInt());
    }

    @Test
    public void originalIsKeptMissingFailsCropGivesSquareAndCancelAnswersCode2() throws Exception {
        MainActivity activity = AppTestSupport.launchGranted();
        WebView web = activity.getWebView();
        CsXgjJavaScriptInterface xgj = (CsXgjJavaScriptInterface) AppTestSupport.bridge(activity, "xgj");
        File original = image(activity, "o.png");
        page(() -> xgj.chooseImage("{\"result\":\"o\",\"count\":1}"));
        // With the original option set, the bridge must hand back the picked file itself rather
        // than a scaled copy, as the equality below checks.
        Intent data = new Intent().setData(Uri.fromFile(original)).putExtra(Matisse.EXTRA_RESULT_ORIGINAL_ENABLE, true);
        shadowOf(activity).receiveResult(picker(activity).intent, Activity.RESULT_OK, data);
        AppTestSupport.idle();
        assertEquals(original, localFile(xgj, answers(web, "o").get(0), 0));
        assertEquals(1, pickMissing(activity, xgj).get("code").getAsInt());

        // needCrop wins over count 9: the picker intent carries no EXTRA_ALLOW_MULTIPLE extra.
        page(() -> xgj.chooseImage("{\"result\":\"c\",\"needCrop\":1,\"count\":9}"));
        ShadowActivity.IntentForResult pick = picker(activity);
        assertFalse(pick.intent.hasExtra(Intent.EXTRA_ALLOW_MULTIPLE));
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(original)));
        // After the pick, the bridge starts UCrop for result with UCrop.REQUEST_CROP.
        ShadowActivity.IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(UCrop.REQUEST_CROP, crop.requestCode);
        // A real UCropActivity is built from that intent, and its own result code and intent are
        // fed back, so the crop output is genuine.
        UCropActivity cropActivity = Robolectric.buildActivity(UCropActivity.class, crop.intent).setup().get();
        shadowOf(activity).receiveResult(crop.intent, shadowOf(cropActivity).getResultCode(), shadowOf(cropActivity).getResultIntent());
        AppTestSupport.idle();
        Bitmap square = BitmapFactory.decodeFile(localFile(xgj, answers(web, "c").get(0), 0).getPath());
        // The crop yields a 200×200 square from the 1600×800 source.
        assertEquals(200, square.getWidth());
        assertEquals(200, square.getHeight());

        page(() -> xgj.chooseImage("{\"result\":\"x\",\"count\":1}"));
        // A cancelled picker with no data is answered with code 2.
        shadowOf(activity).receiveResult(picker(activity).intent, Activity.RESULT_CANCELED, null);
        AppTestSupport.idle();
        assertEquals(2, answers(web, "x").get(0).get("code").getAsInt());
    }

    /** The page's answer to an original picked from a file: Uri whose file is gone. */
    private static JsonObject pickMissing(MainActivity activity, CsJavaScriptInterface bridge) throws Exception {
        page(() -> bridge.chooseImage("{\"result\":\"g\",\"count\":1}"));
        // gone.png is never written, so the file: Uri points at nothing.
        Intent gone = new Intent().setData(Uri.fromFile(new File(activity.getFilesDir(), "gone.png")));
        shadowOf(activity).receiveResult(picker(activity).intent, Activity.RESULT_OK, gone.putExtra(Matisse.EXTRA_RESULT_ORIGINAL_ENABLE, true));
        AppTestSupport.idle();
        return answers(activity.getWebView(), "g").get(0);
    }

    private static ShadowActivity.IntentForResult picker(MainActivity activity) {
        // The bridge call posts its work to the main looper, so the picker is started only after
        // idling.
        AppTestSupport.idle();
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        assertEquals("image/*", pick.intent.getType());
        return pick;
    }

    private static File localFile(CsJavaScriptInterface bridge, JsonObject answer, int i) {
        // localId is the key that putLocalFile and the bridge's own picks register in
        // getLocalFileMap.
        String id = answer.getAsJsonArray("data").get(i).getAsJsonObject().get("localId").getAsString();
        return bridge.getLocalFileMap().get(id);
    }

    /** A picked content: item named photo.jpg, as pictures from two folders may both be, holding that image. */
    private static Uri picked(MainActivity activity, String uri, String image) throws Exception {
        Uri content = Uri.parse(uri);
        shadowOf(activity.getContentResolver()).registerInputStream(content, new FileInputStream(image(activity, image)));
        // The cursor answers every column with photo.jpg and never reports null, so any name
        // lookup on the URI sees photo.jpg.
        shadowOf(activity.getContentResolver()).setCursor(content, new BaseCursor() {
            @Override
            public boolean moveToFirst() {
                return true;
            }

            @Override
            public boolean isNull(int column) {
                return false;
            }

            @Override
            public String getString(int column) {
                return "photo.jpg";
            }

            @Override
            public void close() {
            }
        });
        return content;
    }

    private static File image(MainActivity activity, String name) throws Exception {
        File file = new File(activity.getFilesDir(), name);
        Bitmap bitmap = Bitmap.createBitmap(1600, 800, Bitmap.Config.ARGB_8888);
        // The OR forces the alpha byte to 0xFF, so the fill is opaque whatever the hash is.
        bitmap.eraseColor(name.hashCode() | 0xFF000000);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
