/*
 * Drives the video bridge calls under Robolectric. Each test launches the main activity and calls
 * chooseVideo or compressorVideo on the "xgj" or "xgjapp" bridge from the page side. It then feeds
 * the menu taps and the picker or camera results through the activity shadow, and reads the
 * answers the bridge loaded into the WebView by callback name. The clips are real files rendered
 * by the ffmpeg command-line tool, so ffmpeg and ffprobe must be on the path. Each clip's
 * duration, size and first frame are also registered with Robolectric's MediaMetadataRetriever
 * shadow, because that shadow only reports what is registered. Codes seen here are 0 for a result,
 * 1 for the camera over-size rejection, 2 for rejections and cancels, and 3 for compression
 * progress.
 */
package com.daldalio.cloudschool.teacher.javascript;

import static android.media.MediaMetadataRetriever.METADATA_KEY_DURATION;
import static android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT;
import static android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH;
import static com.daldalio.cloudschool.teacher.AppTestSupport.answers;
import static com.daldalio.cloudschool.teacher.AppTestSupport.idle;
import static com.daldalio.cloudschool.teacher.AppTestSupport.page;
import static com.daldalio.cloudschool.teacher.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.daldalio.cloudschool.teacher.AppTestSupport;
import com.daldalio.cloudschool.teacher.R;
import com.daldalio.cloudschool.teacher.ui.main.MainActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.List;

/** Jobs 8 and 9: choosing a video, then compressing it with ffmpeg. */
@RunWith(RobolectricTestRunner.class)
public class VideoBridgeTest {

    /**
     * With only a callback name, chooseVideo opens a two-row menu whose first row is the shooting
     * entry; the pick then goes through row 1. The answer's path and facePath are keys into the
     * bridge's local file map: path leads back to the picked File itself, and facePath leads to a
     * cover file that exists. The file name holds a space and non-ASCII characters, so these keys
     * must survive such names.
     */
    @Test
    public void chosenVideoAnswersPathFaceSizeDurationSuffixOnXgj() throws Exception {
        MainActivity activity = AppTestSupport.launchGranted();
        CsXgjJavaScriptInterface xgj = (CsXgjJavaScriptInterface) AppTestSupport.bridge(activity, "xgj");
        File video = video(activity, "班会 录像.mp4");
        page(() -> xgj.chooseVideo("{\"result\":\"v\"}"));
        idle();
        ViewGroup menu = activity.findViewById(R.id.recyclerView);
        // Two rows: row 0 shoots a video and row 1 chooses one, which is the index pick taps.
        assertEquals(2, menu.getChildCount());
        assertEquals("拍摄视频", ((TextView) menu.getChildAt(0).findViewById(R.id.tv_text)).getText().toString());
        // Null json keeps pick from calling chooseVideo again, since the menu opened above is
        // still showing.
        pick(activity, xgj, null, video);
        // The answer is produced off the main thread, so this polls for up to 5 s instead of
        // relying on one idle.
        waitFor(() -> !answers(activity.getWebView(), "v").isEmpty(), 5000);
        JsonObject item = first(answers(activity.getWebView(), "v").get(0));
        assertEquals(video, xgj.getLocalFileMap().get(item.get("path").getAsString()));
        assertTrue(xgj.getLocalFileMap().get(item.get("facePath").getAsString()).exists());
        assertEquals(video.length(), item.get("size").getAsLong());
        assertEquals(2001, item.get("duration").getAsLong());
        assertEquals("mp4", item.get("suffix").getAsString());
    }

    /**
     * Three rejections each show a toast and answer code 2: a text file, a 2 s clip against
     * maxDuration 1, and a clip registered as 301000 ms (5 min 1 s) against the 5-minute cap the
     * toast names when no maxDuration is given. A large clip then waits for confirmation, and its
     * path is compressed to a smaller new file.
     */
    @Test
    public void notVideoTooLongAndOverSizeTipThenCompressOnXgj() throws Exception {
        MainActivity activity = AppTestSupport.launchGranted();
        WebView web = activity.getWebView();
        CsXgjJavaScriptInterface xgj = (CsXgjJavaScriptInterface) AppTestSupport.bridge(activity, "xgj");
        File text = new File(activity.getFilesDir(), "note.txt");
        // A one-byte file named .txt has no registered metadata and is rejected as a non-video.
        Files.write(text.toPath(), new byte[1]);
        pick(activity, xgj, "{\"result\":\"n\"}", text);
        assertFailed(web, "n", "非视频文件");
        File video = video(activity, "v.mp4");
        // maxDuration counts seconds: the 2000 ms registered for this clip exceeds 1 s.
        pick(activity, xgj, "{\"result\":\"d\",\"maxDuration\":1}", video);
        assertFailed(web, "d", "视频时长不能超过1秒");
        // Metadata is keyed by path alone, so it can be registered before the copy creates the
        // file; the copy supplies real video bytes.
        File five = described(new File(activity.getFilesDir(), "five.mp4"), "301000");
        Files.copy(video.toPath(), five.toPath());
        pick(activity, xgj, "{\"result\":\"f\"}", five);
        assertFailed(web, "f", "视频时长不能超过5分钟");

        // Padded to 21,000,000 bytes, the pick produces no answer until the tv_confirm view is
        // clicked; only then is the path answered.
        File big = sparse(video, "big.mp4", 21_000_000);
        pick(activity, xgj, "{\"result\":\"b\"}", big);
        idle();
        assertTrue(answers(web, "b").isEmpty());
        activity.findViewById(R.id.tv_confirm).performClick();
        waitFor(() -> !answers(web, "b").isEmpty(), 5000);
        String path = first(answers(web, "b").get(0)).get("path").getAsString();
        // The compressed result must come back under a different path and be smaller than the
        // padded input.
        page(() -> xgj.compressorVideo("{\"result\":\"c\",\"path\":\"" + path + "\"}"));
        List<JsonObject> done = finished(web, "c");
        // finished returns the answers in order, so the last one is the final result and the ones
        // before it are progress.
        JsonObject result = done.get(done.size() - 1).getAsJsonObject("data");
        assertNotEquals(path, result.get("path").getAsString());
        assertTrue(result.get("size").getAsLong() < big.length());
    }

    /**
     * After one ordinary pick, a request with maxDuration 30 and maxSize 1 makes row 0 start a
     * capture intent whose EXTRA_DURATION_LIMIT is 30. A 1,000,001-byte shot, one byte over
     * 1,000,000, is then rejected with the 1M toast and code 1. Cancelling either the camera or
     * the picker answers code 2.
     */
    @Test
    public void shootingTakesThisRequestsLimitsAndCancelAnswersCode2() throws Exception {
        MainActivity activity = AppTestSupport.launchGranted();
        CsXgjJavaScriptInterface xgj = (CsXgjJavaScriptInterface) AppTestSupport.bridge(activity, "xgj");
        File video = video(activity, "v.mp4");
        pick(activity, xgj, "{\"result\":\"v\"}", video);
        page(() -> xgj.chooseVideo("{\"result\":\"k\",\"maxDuration\":30,\"maxSize\":1}"));
        idle();
        ((ViewGroup) activity.findViewById(R.id.recyclerView)).getChildAt(0).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, camera.intent.getAction());
        assertEquals(30, ((Number) camera.intent.getExtras().get(MediaStore.EXTRA_DURATION_LIMIT)).intValue());
        // The camera result only hands back a file URI; the clip's size comes from padding the
        // real clip.
        Intent shot = new Intent().setData(Uri.fromFile(sparse(video, "shot.mp4", 1_000_001)));
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, shot);
        idle();
        assertEquals("单个视频不能大于1M", ShadowToast.getTextOfLatestToast());
        // The over-size shot answers code 1, unlike the code 2 answered by the picking rejections.
        assertEquals(1, answers(activity.getWebView(), "k").get(0).get("code").getAsInt());

        // item 0 cancels the camera and item 1 cancels the picker; each pass uses its own callback
        // name so the answers stay apart.
        for (int item = 0; item < 2; item++) {
            String callback = "q" + item;
            page(() -> xgj.chooseVideo("{\"result\":\"" + callback + "\"}"));
            idle();
            ((ViewGroup) activity.findViewById(R.id.recyclerView)).getChildAt(item).performClick();
            // RESULT_CANCELED with no data stands for the user backing out of the started
            // activity.
            shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
            idle();
            assertEquals(2, answers(activity.getWebView(), callback).get(0).get("code").getAsInt());
        }
    }

    /**
     * On the "xgjapp" bridge a picked item is identified by localId, and compressorVideo takes
     * that id as path. Every answer but the last is progress (code 3) with an integer percentage,
     * the one before the last is 100, and the last is code 0. Its localId maps to an output whose
     * width ffprobe reads as 720, down from the 1280-pixel source.
     */
    @Test
    public void compressorVideoReportsProgressThenLocalIdOfScaledVideo() throws Exception {
        MainActivity activity = AppTestSupport.launchGranted();
        WebView web = activity.getWebView();
        CsJavaScriptInterface xgjapp = (CsJavaScriptInterface) AppTestSupport.bridge(activity, "xgjapp");
        String id = pickedId(activity, xgjapp, video(activity, "v.mp4"));
        page(() -> xgjapp.compressorVideo("{\"result\":\"c\",\"path\":\"" + id + "\"}"));
        List<JsonObject> done = finished(web, "c");
        for (JsonObject progress : done.subList(0, done.size() - 1)) {
            assertEquals(3, progress.get("code").getAsInt());
        }
        assertEquals(100, done.get(done.size() - 2).get("data").getAsInt());
        JsonObject result = done.get(done.size() - 1);
        assertEquals(0, result.get("code").getAsInt());
        File out = xgjapp.getLocalFileMap().get(result.getAsJsonObject("data").get("localId").getAsString());
        // ffprobe prints just the width of the first video stream in headerless CSV, such as "720"
        // plus a newline, hence the trim.
        assertEquals("720", run("ffprobe", "-v", "error", "-select_streams", "v:0", "-show_entries", "stream=width",
                "-of", "csv=p=0", out.getPath()).trim());
    }

    /**
     * cancelCompress is addressed by the file's absolute path, not by the localId given to
     * compressorVideo. After the bridge's compressCancelRecordList empties, every "c" answer is
     * progress below 100, so no final result was sent. An unknown key fails with a toast. On the
     * "xgj" bridge, a 2 s clip gets exactly one answer that points at the original file.
     */
    @Test
    public void cancelDropsAnswerMissingFileFailsAndXgjKeepsSmallVideo() throws Exception {
        MainActivity activity = AppTestSupport.launchGranted();
        WebView web = activity.getWebView();
        CsJavaScriptInterface xgjapp = (CsJavaScriptInterface) AppTestSupport.bridge(activity, "xgjapp");
        File video = video(activity, "v.mp4");
        String id = pickedId(activity, xgjapp, video);
        page(() -> xgjapp.compressorVideo("{\"result\":\"c\",\"path\":\"" + id + "\"}"));
        page(() -> xgjapp.cancelCompress("{\"result\":\"x\",\"path\":\"" + video.getAbsolutePath() + "\"}"));
        // Compression keeps running on another thread until it sees the cancel record, so this
        // polls up to 20 s for that record to be consumed.
        waitFor(() -> xgjapp.compressCancelRecordList.isEmpty(), 20000);
        assertTrue(answers(web, "c").stream().allMatch(a -> a.get("code").getAsInt() == 3 && a.get("data").getAsInt() < 100));

        // A key absent from the local file map, so there is no file to compress.
        page(() -> xgjapp.compressorVideo("{\"result\":\"m\",\"path\":\"xiaogj:gone\"}"));
        assertFailed(web, "m", "找不到待压缩的视频文件");

        CsXgjJavaScriptInterface xgj = (CsXgjJavaScriptInterface) AppTestSupport.bridge(activity, "xgj");
        pick(activity, xgj, "{\"result\":\"w\"}", video);
        waitFor(() -> !answers(web, "w").isEmpty(), 5000);
        page(() -> xgj.compressorVideo("{\"result\":\"s\",\"path\":\"" + first(answers(web, "w").get(0)).get("path").getAsString() + "\"}"));
        idle();
        List<JsonObject> kept = answers(web, "s");
        // One answer and no progress answers: this small clip is handed back uncompressed.
        assertEquals(1, kept.size());
        assertEquals(video, xgj.getLocalFileMap().get(kept.get(0).getAsJsonObject("data").get("path").getAsString()));
    }

    /** Calls chooseVideo (unless json is null: the menu shows already), taps "choose" and picks file. */
    private static void pick(MainActivity activity, CsJavaScriptInterface bridge, String json, File file) throws Exception {
        if (json != null) {
            page(() -> bridge.chooseVideo(json));
            idle();
        }
        ((ViewGroup) activity.findViewById(R.id.recyclerView)).getChildAt(1).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("video/*", picker.intent.getType());
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    /**
     * Picks through the given bridge and returns the first item's localId, the form of key the
     * "xgjapp" bridge's compressorVideo accepts as path.
     */
    private static String pickedId(MainActivity activity, CsJavaScriptInterface xgjapp, File video) throws Exception {
        pick(activity, xgjapp, "{\"result\":\"v\"}", video);
        idle();
        return first(answers(activity.getWebView(), "v").get(0)).get("localId").getAsString();
    }

    /**
     * Idles first so the toast and the answer posted to the main looper are in place, then checks
     * the latest toast text and that the first answer for the callback has code 2.
     */
    private static void assertFailed(WebView web, String callback, String toast) {
        idle();
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
        assertEquals(2, answers(web, callback).get(0).get("code").getAsInt());
    }

    /**
     * Waits up to 20 s until any answer for the callback has a code other than 3, meaning
     * compression ended or failed, and then returns every answer for it in order.
     */
    private static List<JsonObject> finished(WebView web, String callback) throws InterruptedException {
        waitFor(() -> answers(web, callback).stream().anyMatch(a -> a.get("code").getAsInt() != 3), 20000);
        return answers(web, callback);
    }

    /**
     * Answers from chooseVideo carry their items as a JSON array under data; this returns the
     * first item.
     */
    private static JsonObject first(JsonObject answer) {
        return answer.getAsJsonArray("data").get(0).getAsJsonObject();
    }

    /** A real 2 s 1280x720 video made by ffmpeg, described to Robolectric's MediaMetadataRetriever. */
    private static File video(MainActivity activity, String name) throws Exception {
        File file = new File(activity.getFilesDir(), name);
        // Renders 2 s of ffmpeg's lavfi test pattern at 1280x720 and 10 fps in yuv420p; -y
        // overwrites an earlier file and -nostdin stops ffmpeg from reading the test's stdin.
        run("ffmpeg", "-nostdin", "-v", "error", "-y", "-f", "lavfi", "-i", "testsrc=size=1280x720:rate=10", "-t", "2",
                "-pix_fmt", "yuv420p", file.getPath());
        return described(file, "2000");
    }

    /**
     * Registers a duration string, a fixed 1280x720 size and a 128x72 frame at time 0 for the
     * file's path. The frame is what a cover image can be made from. Only the path is used, so the
     * file may not exist yet.
     */
    private static File described(File file, String durationMs) {
        DataSource source = DataSource.toDataSource(file.getAbsolutePath());
        ShadowMediaMetadataRetriever.addMetadata(source, METADATA_KEY_DURATION, durationMs);
        ShadowMediaMetadataRetriever.addMetadata(source, METADATA_KEY_VIDEO_WIDTH, "1280");
        ShadowMediaMetadataRetriever.addMetadata(source, METADATA_KEY_VIDEO_HEIGHT, "720");
        ShadowMediaMetadataRetriever.addFrame(source, 0, Bitmap.createBitmap(128, 72, Bitmap.Config.ARGB_8888));
        return file;
    }

    /**
     * Copies the clip under a new name in the same folder and extends it to the given byte count.
     * The registered metadata still describes a 2 s 1280x720 clip, so only the size differs from
     * the original clip.
     */
    private static File sparse(File video, String name, long length) throws Exception {
        File file = described(new File(video.getParentFile(), name), "2000");
        Files.copy(video.toPath(), file.toPath());
        try (RandomAccessFile raf = new RandomAccessFile(file, "rw")) {
            raf.setLength(length);
        }
        return file;
    }

    /**
     * Runs an external tool with its stderr passed through to the test's stderr. All of stdout is
     * read before waitFor so the process cannot stall on a full pipe, and the test fails unless
     * the exit code is 0.
     */
    private static String run(String... command) throws Exception {
        Process process = new ProcessBuilder(command).redirectError(ProcessBuilder.Redirect.INHERIT).start();
        String out = new String(process.getInputStream().readAllBytes());
        assertEquals(0, process.waitFor());
        return out;
    }
}
