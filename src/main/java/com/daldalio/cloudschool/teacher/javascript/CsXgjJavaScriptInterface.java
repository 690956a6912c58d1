/*
 * JavaScript bridge for a WebView page, built on CsJavaScriptInterface. Its exposed methods log
 * the page's JSON and forward it to the parent's upload handlers. It also overrides parent hooks.
 * These hooks upload a registered local file to OSS and post progress, success or failure back to
 * the requesting script. They turn picked images, picked videos and recorded audio into local ids,
 * and they return video results with or without compression. Local ids come from putLocalFile and
 * are resolved again by getLocalFile. Most replies go through sendJsResponse, keyed to the
 * originating request.
 */
package com.daldalio.cloudschool.teacher.javascript;

import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.alibaba.sdk.oss.callback.OssUploadResponseCallback;
import com.daldalio.cloudschool.teacher.javascript.entity.StsInfo;
import com.daldalio.cloudschool.teacher.javascript.request.CompressVideoRequest;
import com.daldalio.cloudschool.teacher.javascript.request.UploadFileJsRequest;
import com.daldalio.cloudschool.teacher.javascript.response.BaseJsResponse;
import com.daldalio.cloudschool.teacher.javascript.response.FileInfo;
import com.daldalio.cloudschool.teacher.support.oss.FileUploadHelper;
import com.daldalio.common.mvvm.base.BaseActivity;
import com.daldalio.common.util.file.FileUtil;
import com.daldalio.common.util.gson.JsonParser;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 供H5调用的Js接口
 */

public class CsXgjJavaScriptInterface extends CsJavaScriptInterface {

    protected static final String TAG = "XgjJavaScriptInterface";

    /**
     * The parent keeps the activity as activityWeak, so every hook first checks isActivityOk
     * before using it.
     */
    public CsXgjJavaScriptInterface(BaseActivity baseActivity, WebView webView) {
        super(baseActivity, webView);
    }

    /**
     * @param json
     */
    @JavascriptInterface
    public void uploadVoiceForYX(final String json){
        // Only logs here; parsing the JSON and the upload itself happen in the parent's
        // uploadVoice.
        Log.d(TAG,"uploadVoiceForYX = " + json);
        super.uploadVoice(json);
    }

    /**
     * Exposed to page scripts; like the voice and video variants, it just delegates to the parent
     * handler.
     */
    @JavascriptInterface
    public void uploadImageForYX(final String json){
        Log.d("zhou","uploadImageForYX:" + json);
        super.uploadImage(json);
    }

    /**
     * @param json
     */
    @JavascriptInterface
    public void uploadVideoForYX(final String json){
        // Delegates to the parent's uploadVideo after logging.
        Log.d("zhou","uploadVideoForYX:" + json);
        super.uploadVideo(json);
    }


    /**
     * Any missing piece (activity, request, local id, file on disk, STS info) ends the call
     * silently, and no JS response is sent in those cases.
     */
    @Override
    protected void uploadFile(UploadFileJsRequest uploadFileJsRequest) {
        if(!isActivityOk() || uploadFileJsRequest == null){
            return;
        }

        if(TextUtils.isEmpty(uploadFileJsRequest.getLocalId())){
            return;
        }

        // The local id is the one handed out earlier by putLocalFile, mapped back to the file
        // here.
        File uploadFile = getLocalFile(uploadFileJsRequest.getLocalId());
        if(uploadFile == null || !uploadFile.exists()){
            return;
        }

        StsInfo stsInfo = uploadFileJsRequest.getStsInfo();
        if(stsInfo == null){
            return;
        }

        // Translates OSS upload events into JS responses addressed to the same request.
        final OssUploadResponseCallback ossUploadResponseCallback = new OssUploadResponseCallback() {
            @Override
            public void onResponse(PutObjectRequest putObjectRequest, PutObjectResult putObjectResult) {
                Log.d(TAG,"request = " + JsonParser.toJson(putObjectRequest));
                Log.d(TAG,"result = " +JsonParser.toJson(putObjectResult));
            }
            @Override
            public void onProgress(PutObjectRequest putObjectRequest, long currentSize, long totalSize) {
                // Progress is throttled: only multiples of 3 and 100 are posted; e.g. 450 of 1000
                // bytes gives 45, which is sent, while 46 is dropped.
                int progress = (int) (currentSize * 100 / totalSize);
                if(progress % 3 != 0 && progress != 100){
                    return;
                }
                BaseJsResponse<Integer> response = new BaseJsResponse<>();
                // Code 3 marks a progress message; the data field is the percentage.
                response.setCode(3);
                response.setData(progress);
                sendJsResponse(uploadFileJsRequest,response);
            }
            @Override
            public void onSuccess(PutObjectRequest putObjectRequest, PutObjectResult putObjectResult, String url) {
                Log.d(TAG,"file upload success:  " + url);
                // The parent's onUploadFileSuccess builds the success reply from the file and the
                // returned URL.
                onUploadFileSuccess(uploadFileJsRequest,uploadFile,url);
            }
            @Override
            public void onFailure(PutObjectRequest putObjectRequest, Throwable e) {
                BaseJsResponse<FileInfo> response = new BaseJsResponse<>();
                // Failure replies use code 1 with an empty FileInfo.
                response.setCode(1);
                response.setData(new FileInfo());
                sendJsResponse(uploadFileJsRequest,response);
            }
        };

        // Stays empty when the STS info carries no key, and the helper then receives an empty key.
        String fileKey = "";

        if (!TextUtils.isEmpty(stsInfo.getFileKey())){
            String originFileKey = stsInfo.getFileKey();
            // The leading slash is dropped and the file's extension appended; e.g. key /a/b with
            // extension mp4 becomes a/b.mp4.
            if (originFileKey.startsWith("/")){
                originFileKey = originFileKey.substring(1);
            }
            String extensionName = FileUtil.getExtensionName(uploadFile.getAbsolutePath());
            fileKey = originFileKey + "." + extensionName;
        }

        FileUploadHelper.uploadFile2Oss(activityWeak.get(),uploadFileJsRequest.getStsInfo(),uploadFile,uploadFileJsRequest.getFileTypeEnum(),fileKey,ossUploadResponseCallback);
    }

    @Override
    protected void sendImagePickSuccessResponse(List<File> files) {
        // A failure reply is sent, rather than nothing, because a pick request is pending.
        if(!isActivityOk() || mediaPickOption == null || files == null){
            sendMediaPickFailResponse();
            return;
        }
        BaseJsResponse<List<Map<String, Object>>> response = new BaseJsResponse<>();
        List<Map<String, Object>> data = new ArrayList<>();
        // Each file gets a map {localId: id}; if one registration fails, the whole pick fails and
        // no partial list is sent.
        for(File file : files){
            String localId = putLocalFile(file);
            if (TextUtils.isEmpty(localId)) {
                sendMediaPickFailResponse();
                return;
            }
            Map<String, Object> map = new HashMap<>();
            map.put("localId", localId);
            data.add(map);
        }
        response.setData(data);
        sendJsResponse(mediaPickOption.getRequest(),response);
    }

    @Override
    protected void dealVideos(List<Uri> videos) {
        // Only the first video is checked; an empty or null list fails the pick.
        if(videos == null || videos.isEmpty()){
            sendMediaPickFailResponse();
            return;
        }
        //取第一个视频即可
        checkVideoStatus(videos.get(0));
    }

    @Override
    protected void onAudioRecordSuccess(int time, final File audioFile, int maxTime) {
        final BaseJsResponse<String> response = new BaseJsResponse<>();
        // If registration fails, the user sees a toast and the script gets no reply.
        String localId = putLocalFile(audioFile);
        if(TextUtils.isEmpty(localId)){
            toast("录音失败，找不到文件，请重试");
            return;
        }
        response.setData(localId);

        // A short recording is still returned; the toast is only a warning.
        if (time < MIN_AUDIO_LENGTH_SECONDS){
            toast("说话时间太短");
        }

        // Reaching the limit, e.g. maxTime 60 and time 59, counts as an automatic stop, so the
        // result goes to the page's global voiceRecordEnd callback instead of the stop request.
        if (maxTime >= 0 && time >= maxTime - 1){
            sendJsResponse("javascript:(window.__xgj__H5ToNative__callback__.voiceRecordEnd)(" + response.toJson() + ")");
            return;
        }

        //正常情况
        if (stopRecordJsRequest != null) {
            sendJsResponse(stopRecordJsRequest,response);
        }
    }


    @Override
    protected void compressVideoAndResponse(final CompressVideoRequest request, File file) {

        if(request == null || !isActivityOk()){
            return;
        }

        // The toast shows here, so the failure reply is the no-toast variant to avoid a second
        // message.
        if(file == null || !file.exists()){
            toast("找不到待压缩的视频文件");
            sendJsResponse(request, BaseJsResponse.getFailResponseNoToast());
            return;
        }

        // Compression runs only when both the per-file check and the needVideoCompress flag allow
        // it; otherwise the original file is returned.
        if(needVideoCompress(file) && needVideoCompress){
            rxCompressVideo(request,file);
        }else{
            // path holds the registered local id, not a filesystem path; the same map shape is
            // used after compression.
            String path = putLocalFile(file);
            Map<String, Object> map = new HashMap<>();
            map.put("size",file.length());
            map.put("path", path);
            map.put("suffix", FileUtil.getExtensionName(file.getName()));
            BaseJsResponse<Map<String, Object>> response = new BaseJsResponse<>();
            response.setData(map);
            sendJsResponse(request,response);
        }

    }

    @Override
    protected void sendCompressedVideoResponse(final CompressVideoRequest request, final String outputFilePath, MediaMetadataRetriever retriever) {
        // Returns silently on missing input; no reply is sent.
        if(request == null || retriever == null || TextUtils.isEmpty(outputFilePath)){
            return;
        }
        File file = new File(outputFilePath);
        Log.d("zhou","success = " +  file.length());
        // The retriever is pointed at the output only so the log can show the resulting width and
        // height.
        retriever.setDataSource(outputFilePath);
        Log.d("zhou","w = " +  retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)+ "， h = " + retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
        // Same size/path/suffix map as the uncompressed branch, so the page handles both alike.
        String path = putLocalFile(file);
        Map<String, Object> map = new HashMap<>();
        map.put("size",file.length());
        map.put("path", path);
        map.put("suffix", FileUtil.getExtensionName(file.getName()));
        BaseJsResponse<Map<String, Object>> response = new BaseJsResponse<>();
        response.setData(map);
        sendJsResponse(request,response);
    }
}
