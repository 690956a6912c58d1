/*
 * Runs uploads from both bridge objects against an OssStandInServer on a local port. setUp clears
 * OssManager's static instance by reflection, so each test's client is built for that test's
 * server port, then launches MainActivity. request() builds the page's JSON, with stsInfo pointing
 * at the server and "cb" as callback. awaitEnd idles until an answer with a code other than 3
 * appears and returns every "cb" answer. The tests then compare the final answer and the stored
 * object.
 */
package com.daldalio.cloudschool.teacher.javascript;

import static com.daldalio.cloudschool.teacher.AppTestSupport.page;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.sdk.oss.OssManager;
import com.daldalio.cloudschool.teacher.AppTestSupport;
import com.daldalio.cloudschool.teacher.javascript.response.FileInfo;
import com.daldalio.cloudschool.teacher.ui.main.MainActivity;
import com.daldalio.common.util.gson.JsonParser;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.List;
import java.util.Random;

import standin.oss.OssStandInServer;

/**
 * Job 10: the bridge's uploads through the OSS SDK to the stand-in OSS server.
 */
@RunWith(RobolectricTestRunner.class)
public class UploadTest {

    private OssStandInServer server;
    private MainActivity activity;
    private CsXgjJavaScriptInterface xgj;
    private CsJavaScriptInterface xgjapp;

    @Before
    public void setUp() throws Exception {
        Field instance = OssManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // Without this reset the instance built in an earlier test would keep that test's endpoint
        // and credentials.
        instance.set(null, null);
        // Port 0 makes the server pick a free port; request() reads it with getPort.
        server = OssStandInServer.start(0);
        activity = AppTestSupport.launchAgreed().get();
        xgj = (CsXgjJavaScriptInterface) AppTestSupport.bridge(activity, "xgj");
        xgjapp = (CsJavaScriptInterface) AppTestSupport.bridge(activity, "xgjapp");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void uploadImageAnswersProgressThenFilledCallbackBody() throws Exception {
        File image = file("photo.jpg", 300_000);
        page(() -> xgjapp.uploadImage(request(xgjapp.putLocalFile(image), "key-id", "/teacher/img/")));
        List<JsonObject> answers = awaitEnd();

        // The last answer is the result; every earlier one must be a code 3 progress answer, and
        // at least one must exist.
        JsonObject last = answers.remove(answers.size() - 1);
        assertEquals(0, last.get("code").getAsInt());
        // The callback body's placeholders come back filled: ${object} as teacher/img/f1.jpg,
        // ${size} as 300000, and ${x:name} as n1 from customValue. The object key is fileKey
        // without its leading slash, plus fileId f1 and the file's extension.
        assertEquals(com.google.gson.JsonParser.parseString(
                "{\"key\":\"teacher/img/f1.jpg\",\"size\":\"300000\",\"name\":\"n1\"}"), last.get("data"));
        assertFalse(answers.isEmpty());
        assertTrue(answers.stream().allMatch(a -> a.get("code").getAsInt() == 3));
        assertArrayEquals(Files.readAllBytes(image.toPath()), server.getObject("test-bucket", "teacher/img/f1.jpg"));
    }

    @Test
    public void uploadVideoForYXAfterARefusedOneUsesFreshStsAndWithoutFileUrlAnswersWhereTheObjectWasPut() throws Exception {
        File video = file("lesson.mp4", 200_000);
        // An upload with accessKeyId bad:id is refused first; the second upload must still succeed
        // with the credentials in its own request.
        page(() -> xgj.uploadVideoForYX(request(xgj.putLocalFile(video), "bad:id", "/teacher/video/lesson")));
        awaitEnd();
        // Clears the recorded list itself, so awaitEnd sees only the second upload's answers.
        AppTestSupport.loadedUrls(activity.getWebView()).clear();
        JsonObject request = com.google.gson.JsonParser.parseString(
                request(xgj.putLocalFile(video), "key-id", "/teacher/video/lesson")).getAsJsonObject();
        // With no fileUrl, FilePath is built from the endpoint, bucket and object key, as the
        // assertion below shows.
        request.getAsJsonObject("stsInfo").remove("fileUrl");
        page(() -> xgj.uploadVideoForYX(request.toString()));
        List<JsonObject> answers = awaitEnd();

        JsonObject info = answers.get(answers.size() - 1).getAsJsonObject("data");
        assertEquals(0, answers.get(answers.size() - 1).get("code").getAsInt());
        // The object key is fileKey without its leading slash, plus the .mp4 extension of the
        // local file.
        assertEquals("http://127.0.0.1:" + server.getPort() + "/test-bucket/teacher/video/lesson.mp4", info.get("FilePath").getAsString());
        assertEquals("lesson.mp4", info.get("Name").getAsString());
        assertEquals("mp4", info.get("Suffix").getAsString());
        assertEquals(200_000, info.get("FileLength").getAsLong());
        assertArrayEquals(Files.readAllBytes(video.toPath()), server.getObject("test-bucket", "teacher/video/lesson.mp4"));
    }

    @Test
    public void refusedUploadAnswersEmptyFileInfo() throws Exception {
        String localId = xgjapp.putLocalFile(file("photo.jpg", 1000));
        page(() -> xgjapp.uploadImage(request(localId, "bad:id", "/teacher/img/")));
        List<JsonObject> answers = awaitEnd();

        JsonObject last = answers.get(answers.size() - 1);
        assertEquals(1, last.get("code").getAsInt());
        // A refused upload answers code 1 with a FileInfo whose fields are all at their defaults.
        assertEquals(com.google.gson.JsonParser.parseString(JsonParser.toJson(new FileInfo())), last.get("data"));
        assertNull(server.getObject("test-bucket", "teacher/img/f1.jpg"));
    }

    @Test
    public void cancelUploadStopsRunningUpload() throws Exception {
        // 30 MB keeps the upload running long enough for the cancel to reach it; the first "cb"
        // answer shows it has started.
        String localId = xgjapp.putLocalFile(file("big.jpg", 30_000_000));
        page(() -> xgjapp.uploadImage(request(localId, "key-id", "/teacher/img/")));
        AppTestSupport.waitFor(() -> !AppTestSupport.answers(activity.getWebView(), "cb").isEmpty(), 20_000);
        // cancelUpload names the upload by its localId, passed in the path field.
        page(() -> xgjapp.cancelUpload("{\"result\":\"c\",\"path\":\"" + localId + "\"}"));
        List<JsonObject> answers = awaitEnd();

        assertEquals(1, answers.get(answers.size() - 1).get("code").getAsInt());
        assertNull(server.getObject("test-bucket", "teacher/img/f1.jpg"));
    }

    @Test
    public void requestWithoutStsInfoOrKnownLocalIdGetsNoAnswer() throws Exception {
        String localId = xgj.putLocalFile(file("photo.jpg", 1000));
        JsonObject noSts = com.google.gson.JsonParser.parseString(request(localId, "key-id", "/a/")).getAsJsonObject();
        noSts.remove("stsInfo");
        // This localId was never registered with putLocalFile.
        String unknownId = request("xiaogj:unknown_1", "key-id", "/a/");
        page(() -> xgjapp.uploadImage(noSts.toString()));
        page(() -> xgjapp.uploadImage(unknownId));
        page(() -> xgj.uploadVideoForYX(noSts.toString()));
        page(() -> xgj.uploadVideoForYX(unknownId));
        AppTestSupport.idle();
        // None of the four malformed requests may answer the page, not even with an error code.
        assertTrue(AppTestSupport.answers(activity.getWebView(), "cb").isEmpty());
    }

    private List<JsonObject> awaitEnd() throws InterruptedException {
        AppTestSupport.waitFor(() -> AppTestSupport.answers(activity.getWebView(), "cb").stream()
                .anyMatch(a -> a.get("code").getAsInt() != 3), 20_000);
        return AppTestSupport.answers(activity.getWebView(), "cb");
    }

    private File file(String name, int size) throws Exception {
        byte[] bytes = new byte[size];
        // Seeding with the size gives fixed content for each file size across runs.
        new Random(size).nextBytes(bytes);
        File file = new File(activity.getCacheDir(), name);
        Files.write(file.toPath(), bytes);
        return file;
    }

    private String request(String localId, String accessKeyId, String fileKey) {
        JsonObject sts = new JsonObject();
        sts.addProperty("accessKeyId", accessKeyId);
        sts.addProperty("accessKeySecret", "secret");
        sts.addProperty("securityToken", "token");
        sts.addProperty("bucketName", "test-bucket");
        sts.addProperty("endpoint", "http://127.0.0.1:" + server.getPort());
        sts.addProperty("callbackUrl", "http://school.example/oss");
        // The ${...} placeholders are left for the upload to fill in.
        sts.addProperty("webCallbackBody", "{\"key\":\"${object}\",\"size\":\"${size}\",\"name\":\"${x:name}\"}");
        sts.addProperty("fileUrl", "https://files.example/");
        sts.addProperty("fileKey", fileKey);
        sts.addProperty("fileId", "f1");
        JsonObject request = new JsonObject();
        request.addProperty("result", "cb");
        request.addProperty("localId", localId);
        request.add("stsInfo", sts);
        JsonObject custom = new JsonObject();
        custom.addProperty("name", "n1");
        request.add("customValue", custom);
        return request.toString();
    }
}
