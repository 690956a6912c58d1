/*
 * Bridges a WebView page to native features. Page scripts call the @JavascriptInterface methods
 * with a JSON string, and each one parses it into a request whose result expression is later
 * invoked by sendJsResponse. Calls that touch views or start activities are posted to the UI
 * thread, while recording, FFmpeg compression, OSS upload and downloads run asynchronously and
 * answer through the same callback, some of them several times with progress. Media that is
 * picked, recorded or compressed is registered in localFileMap under a generated localId, and
 * later calls name files only by that id or by a path already in the map. mediaPickOption links a
 * pick request to the result the host forwards to onActivityResult, so a newer pick replaces the
 * target of an older one.
 */
package com.daldalio.cloudschool.teacher.javascript;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaRecorder;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.alibaba.sdk.oss.FileTypeEnum;
import com.alibaba.sdk.oss.OssManager;
import com.alibaba.sdk.oss.callback.OssUploadResponseCallback;
import com.github.piasy.rxandroidaudio.AudioRecorder;
import com.github.piasy.rxandroidaudio.PlayConfig;
import com.github.piasy.rxandroidaudio.RxAmplitude;
import com.github.piasy.rxandroidaudio.RxAudioPlayer;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.core.BasePopupView;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.daldalio.cloudschool.teacher.R;
import com.daldalio.cloudschool.teacher.constant.Constants;
import com.daldalio.cloudschool.teacher.constant.WebConst;
import com.daldalio.cloudschool.teacher.javascript.entity.MediaFile;
import com.daldalio.cloudschool.teacher.javascript.entity.MediaPickOption;
import com.daldalio.cloudschool.teacher.javascript.entity.RequestCode;
import com.daldalio.cloudschool.teacher.javascript.entity.StsInfo;
import com.daldalio.cloudschool.teacher.javascript.request.AppShareRequest;
import com.daldalio.cloudschool.teacher.javascript.request.BaseJsRequest;
import com.daldalio.cloudschool.teacher.javascript.request.CancelCompressRequest;
import com.daldalio.cloudschool.teacher.javascript.request.CancelUploadRequest;
import com.daldalio.cloudschool.teacher.javascript.request.ChooseImageRequest;
import com.daldalio.cloudschool.teacher.javascript.request.ChooseVideoRequest;
import com.daldalio.cloudschool.teacher.javascript.request.CompressVideoRequest;
import com.daldalio.cloudschool.teacher.javascript.request.LaunchMiniProgramRequest;
import com.daldalio.cloudschool.teacher.javascript.request.OptionMenuRequest;
import com.daldalio.cloudschool.teacher.javascript.request.PlayAudioJsRequest;
import com.daldalio.cloudschool.teacher.javascript.request.SetTitleJsRequest;
import com.daldalio.cloudschool.teacher.javascript.request.StartRecordJsRequest;
import com.daldalio.cloudschool.teacher.javascript.request.StopRecordJsRequest;
import com.daldalio.cloudschool.teacher.javascript.request.UploadFileJsRequest;
import com.daldalio.cloudschool.teacher.javascript.response.BaseJsResponse;
import com.daldalio.cloudschool.teacher.javascript.response.FileInfo;
import com.daldalio.cloudschool.teacher.javascript.response.OssCallbackReturnBody;
import com.daldalio.cloudschool.teacher.javascript.response.VersionInfo;
import com.daldalio.cloudschool.teacher.support.glide.GlideMatisseEngine;
import com.daldalio.cloudschool.teacher.support.oss.FileUploadHelper;
import com.daldalio.cloudschool.teacher.ui.main.MainActivity;
import com.daldalio.cloudschool.teacher.util.AlterDialogUtil;
import com.daldalio.cloudschool.teacher.util.FileCacheUtil;
import com.daldalio.cloudschool.teacher.util.MediaUtils;
import com.daldalio.cloudschool.teacher.util.SystemUtil;
import com.daldalio.cloudschool.teacher.util.VersionUpdateHelper;
import com.daldalio.cloudschool.teacher.widget.BottomListDialog;
import com.daldalio.common.mvvm.base.BaseActivity;
import com.daldalio.common.network.download.DownloadHelper;
import com.daldalio.common.network.download.DownloadListener;
import com.daldalio.common.util.StringUtils;
import com.daldalio.common.util.file.AttachmentStore;
import com.daldalio.common.util.file.FileUtil;
import com.daldalio.common.util.gson.JsonParser;
import com.daldalio.common.util.media.ImageUtil;
import com.daldalio.common.util.storage.StorageType;
import com.daldalio.common.util.storage.StorageUtil;
import com.daldalio.common.util.toast.ToastUtil;
import com.yalantis.ucrop.UCrop;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.internal.entity.CaptureStrategy;

import io.microshow.rxffmpeg.RxFFmpegCommandList;
import io.microshow.rxffmpeg.RxFFmpegInvoke;
import io.microshow.rxffmpeg.RxFFmpegSubscriber;
import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.internal.functions.Functions;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * js交互协议
 */
public class CsJavaScriptInterface implements DownloadListener {
    protected static final String TAG = "CsJavaScriptInterface";
    /**
     * Recordings shorter than this many seconds still get a normal response; onAudioRecordSuccess
     * only adds a warning toast when recordTime is below it.
     */
    public static final int MIN_AUDIO_LENGTH_SECONDS = 2;

    /**
     * Holds the permission-request, recording, stop and playback subscriptions so that destroy()
     * can clear them together.
     */
    protected CompositeDisposable mCompositeDisposable;
    /**
     * Held weakly so this object does not keep the activity alive. Every use goes through get(),
     * which returns null once the activity is collected, and isActivityOk() guards most paths
     * against that.
     */
    protected WeakReference<BaseActivity> activityWeak;
    /**
     * Read by sendJsResponse and destroy(). destroy() clears and nulls it, and after that no
     * script is sent to the page.
     */
    protected WeakReference<WebView> webViewWeak;
    /**
     * Recorder and player come from the library's getInstance() factories.
     * recordAfterPermissionGranted, stopAudioRecord and startAudioPlay drive them, and progress()
     * is polled on each amplitude tick.
     */
    protected AudioRecorder mAudioRecorder;
    protected RxAudioPlayer mRxAudioPlayer;
    /**
     * Created with this object as its DownloadListener, so onStartDownload, onProgress,
     * onFinishDownload and onFail at the end of the class receive downloadVideoFile's events. It
     * is disposed in destroy().
     */
    protected DownloadHelper downloadHelper;

    /**
     * The amplitude-polling subscription of the current recording. stopAudioRecord disposes it
     * before stopping the recorder.
     */
    protected Disposable mRecordDisposable;
    /**
     * Output file of the recording in progress, named with System.nanoTime() under the cache dir.
     * stopAudioRecord hands it to onAudioRecordSuccess and then sets it to null.
     */
    protected File mAudioFile;

    /**
     * Last pick request from chooseImage or chooseVideo. onActivityResult, the crop step and the
     * video menu all read this field, so a newer pick becomes the target of the answer for an
     * older one still open.
     */
    protected MediaPickOption mediaPickOption = null;

    /**
     * Registry from localId keys to files this bridge produced or received. putLocalFile creates
     * it lazily, so it is null until the first file is registered, and no entry is removed in this
     * class.
     */
    protected Map<String, File> localFileMap;

    /**
     * Request from the last stopRecord call. onAudioRecordSuccess answers it when the recording
     * was stopped by the page or ended before the limit.
     */
    protected StopRecordJsRequest stopRecordJsRequest;

    /**
     * Built on the first video pick and reshown afterwards. Its listener reads the mediaPickOption
     * field, not the option it was first built with.
     */
    protected BasePopupView videoChooseMenuDialog;

    /**
     * Size limit in MB, copied from the option in startActivityForVideoRecord and checked by
     * checkVideoSize when the camera result returns. Zero or less means no limit.
     */
    protected int maxVideoSize;

    /**
     * checkVideoStatus resets this flag before the size test, and the compress dialog's two
     * buttons set it to the user's choice.
     */
    protected boolean needVideoCompress = false;

    /**
     * Absolute paths of source videos whose compression the page cancelled. When rxCompressVideo's
     * onFinish finds a path in this set, it drops the result and removes the entry.
     */
    protected Set<String> compressCancelRecordList = new HashSet<>();

    public CsJavaScriptInterface(BaseActivity activity, WebView webView) {
        mCompositeDisposable = new CompositeDisposable();

        this.activityWeak = new WeakReference<>(activity);
        this.webViewWeak = new WeakReference<>(webView);

        mAudioRecorder = AudioRecorder.getInstance();
        mRxAudioPlayer = RxAudioPlayer.getInstance();
        downloadHelper = new DownloadHelper("https://download-base.example/", this);
    }

    /**
     * 设置activity的标题
     */
    @JavascriptInterface
    public void setAppTitle(String json) {
        Log.d(TAG, "setAppTitle = " + json);
        if (!isActivityOk()) {
            return;
        }
        SetTitleJsRequest setTitleJsRequest = JsonParser.fromJson(json, SetTitleJsRequest.class);
        if (setTitleJsRequest != null && setTitleJsRequest.getTitle() != null) {
            // @JavascriptInterface methods run on a WebView background thread, so the title change
            // is posted to the UI thread.
            activityWeak.get().runOnUiThread(() -> activityWeak.get().setTitle(setTitleJsRequest.getTitle()));
        }
    }

    /**
     * 显示/隐藏右上角菜单
     */
    @JavascriptInterface
    public void showOptionMenu(String json) {
        Log.d(TAG, "showOptionMenu = " + json);
        if (!isActivityOk()) {
            return;
        }
        OptionMenuRequest optionMenuRequest = JsonParser.fromJson(json, OptionMenuRequest.class);
        // Only a MainActivity host has this option menu. Any other host ignores the request, and
        // no reply is sent.
        if (optionMenuRequest != null && activityWeak.get() instanceof MainActivity) {
            activityWeak.get().runOnUiThread(() -> ((MainActivity) activityWeak.get()).showOptionMenu(optionMenuRequest.isShow()));
        }
    }

    /**
     * 分享到微信好友或朋友圈
     */
    @JavascriptInterface
    public void updateAppMessageShareData(String json) {
        Log.d(TAG, "updateAppMessageShareData = " + json);
        if (!isActivityOk()) {
            return;
        }

        AppShareRequest appShareRequest = JsonParser.fromJson(json, AppShareRequest.class);
        // Stores the share data on a MainActivity host. It does not post to the UI thread and
        // sends no reply to the page.
        if (appShareRequest != null && activityWeak.get() instanceof MainActivity) {
            ((MainActivity) activityWeak.get()).setShareRequest(appShareRequest);
        }
    }

    /**
     * 开始录音
     */
    @JavascriptInterface
    public void startRecord(String json) {
        Log.d(TAG, "startRecord = " + json);
        if (!isActivityOk()) {
            return;
        }

        StartRecordJsRequest startRecordJsRequest = JsonParser.fromJson(json, StartRecordJsRequest.class);
        if (startRecordJsRequest == null) {
            return;
        }

        // The permission check may show a dialog, so the rest of the recording start runs on the
        // UI thread through checkPermissionForAudioRecord.
        activityWeak.get().runOnUiThread(() -> checkPermissionForAudioRecord(startRecordJsRequest));
    }

    /**
     * 结束录音
     */
    @JavascriptInterface
    public void stopRecord(String json) {
        Log.d(TAG, "stopRecord = " + json);
        if (!isActivityOk()) {
            return;
        }

        // Saved in a field because the reply is sent later, from onAudioRecordSuccess, after the
        // recorder has stopped on an IO thread.
        stopRecordJsRequest = JsonParser.fromJson(json, StopRecordJsRequest.class);
        if (stopRecordJsRequest == null) {
            return;
        }

        // -1 marks a stop asked for by the page. onAudioRecordSuccess then answers this stopRecord
        // request rather than firing voiceRecordEnd.
        stopAudioRecord(-1);
    }

    /**
     * 播放语音
     */
    @JavascriptInterface
    public void playVoice(String json) {
        Log.d(TAG, "playVoice = " + json);
        if (!isActivityOk()) {
            return;
        }

        PlayAudioJsRequest playAudioJsRequest = JsonParser.fromJson(json, PlayAudioJsRequest.class);
        // Only localIds made by putLocalFile can be played. A remote URL or a plain path fails
        // with a toast and no callback reply.
        if (playAudioJsRequest == null || TextUtils.isEmpty(playAudioJsRequest.getUrl()) || !playAudioJsRequest.getUrl().startsWith(WebConst.LOCAL_FILE_ID_PREFIX)) {
            toast("播放音频参数错误");
            return;
        }

        // getLocalFile returns null for an unknown id, and the file may have been deleted since it
        // was registered, so both cases are checked.
        File audioFile = getLocalFile(playAudioJsRequest.getUrl());
        if (audioFile == null || !audioFile.exists()) {
            toast("音频文件不存在");
            return;
        }

        Log.d(TAG, audioFile.getAbsolutePath());

        // Playback reports its end through the global voicePlayEnd callback, not through this
        // request's result expression.
        startAudioPlay(playAudioJsRequest, audioFile);
    }

    /**
     * 停止播放语音
     */
    @JavascriptInterface
    public void stopVoice(String json) {
        Log.d(TAG, "stopVoice = " + json);
        if (!isActivityOk()) {
            return;
        }

        BaseJsRequest baseJsRequest = JsonParser.fromJson(json, BaseJsRequest.class);
        if (baseJsRequest == null) {
            return;
        }
        // The parsed request only has to be non-null. stopPlay() is called whatever is playing,
        // and no reply is sent.
        mRxAudioPlayer.stopPlay();
    }

    /**
     * 上传录音文件
     */
    @JavascriptInterface
    public void uploadVoice(String json) {
        Log.d(TAG, "uploadVoice = " + json);

        if (!isActivityOk()) {
            return;
        }

        UploadFileJsRequest uploadFileJsRequest = JsonParser.fromJson(json, UploadFileJsRequest.class);
        if (uploadFileJsRequest == null) {
            return;
        }

        // The three upload entry points differ only in the FileTypeEnum they set before the shared
        // uploadFile path. uploadImage and uploadVideo below do the same with IMAGE and VIDEO.
        uploadFileJsRequest.setFileTypeEnum(FileTypeEnum.AUDIO);
        uploadFile(uploadFileJsRequest);
    }

    /**
     * 从相册获取图片或拍照接口【限单张】【带裁剪】
     */
    @JavascriptInterface
    public void getPhotoByRadio(boolean needCrop, String parameters, String r) {
        Log.d("dev", "H5调用选图裁剪接口:" + needCrop);
    }

    /**
     * 从相册获取图片或拍照接口【限单张】【不带裁剪】
     */
    @JavascriptInterface
    public void getImageByRadio() {
        Log.d("dev", "H5调用图片单选接口");
    }

    /**
     * 拍照接口【单张】【不带裁剪】
     */
    @JavascriptInterface
    public void takePhoto(String json) {
        Log.d("dev", "H5调用拍照接口:" + json);
    }

    /**
     * 从相册选择图片或拍照接口【可多选】========================================================
     */
    @JavascriptInterface
    public void chooseImage(String json) {
        Log.d("dev", "H5调用图片选择接口:" + json);
        if (!isActivityOk()) {
            return;
        }

        ChooseImageRequest chooseImageRequest = JsonParser.fromJson(json, ChooseImageRequest.class);
        if (chooseImageRequest == null) {
            return;
        }

        // needCrop must be exactly 1 to crop; any other value means no crop.
        boolean needCrop = (chooseImageRequest.getNeedCrop() == 1);

        mediaPickOption = new MediaPickOption();
        mediaPickOption.setRequestCode(needCrop ? RequestCode.REQUEST_CODE_CHOOSE_IMAGE_WITH_CROP : RequestCode.REQUEST_CODE_CHOOSE_IMAGE);
        // Cropping handles one image, so the selectable count is forced to 1. Without crop, the
        // page's count is passed unchanged, e.g. count 9 allows nine images.
        mediaPickOption.setMaxSelectable(needCrop ? 1 : chooseImageRequest.getCount());
        mediaPickOption.setCropEnable(needCrop);
        mediaPickOption.setOriginEnable(true);
        mediaPickOption.setRequest(chooseImageRequest);

        // The option is stored in the field first because the pick result arrives later in
        // onActivityResult, which reads it to find the request to answer.
        activityWeak.get().runOnUiThread(() -> checkPermissionForMedia(mediaPickOption));
    }

    /**
     * 图片浏览接口
     */
    @JavascriptInterface
    public void previewImages(String json) {
        Log.d("dev", "H5调用图片预览接口:" + json);
    }

    /**
     * 选择视频接口【可多选】======================================================
     */
    @JavascriptInterface
    public void chooseVideo(String json) {
        Log.d("dev", "H5调用选择视频接口:" + json);
        if (!isActivityOk()) {
            return;
        }

        ChooseVideoRequest chooseVideoRequest = JsonParser.fromJson(json, ChooseVideoRequest.class);
        if (chooseVideoRequest == null) {
            return;
        }

        mediaPickOption = new MediaPickOption();

        mediaPickOption.setRequestCode(RequestCode.REQUEST_CODE_CHOOSE_VIDEO);
        mediaPickOption.setVideoEnable(true);
        // maxDuration later feeds the camera's EXTRA_DURATION_LIMIT and the duration check.
        // maxSize feeds the Matisse size limit and checkVideoSize.
        mediaPickOption.setVideoTime(chooseVideoRequest.getMaxDuration());
        mediaPickOption.setMaxVideoSize(chooseVideoRequest.getMaxSize());
        // A non-positive count falls back to 1, e.g. count 0 becomes a single-video pick.
        mediaPickOption.setMaxSelectable(chooseVideoRequest.getCount() > 0 ? chooseVideoRequest.getCount() : 1);
        mediaPickOption.setRequest(chooseVideoRequest);

        // setVideoEnable(true) makes chooseMedia show the shoot-or-pick menu instead of going
        // straight to Matisse.
        activityWeak.get().runOnUiThread(() -> checkPermissionForMedia(mediaPickOption));
    }

    /**
     * 播放视频接口
     */
    @JavascriptInterface
    public void playVideo(String json) {
        Log.d("dev", "H5请求播放视频地址:" + json);
    }

    /**
     * 上传图片接口=============================================================
     */
    @JavascriptInterface
    public void uploadImage(String json) {
        Log.d("dev", "H5调用上传图片接口:" + json);
        if (!isActivityOk()) {
            return;
        }

        UploadFileJsRequest uploadFileJsRequest = JsonParser.fromJson(json, UploadFileJsRequest.class);
        if (uploadFileJsRequest == null) {
            return;
        }

        uploadFileJsRequest.setFileTypeEnum(FileTypeEnum.IMAGE);
        uploadFile(uploadFileJsRequest);
    }

    /**
     * 上传视频接口
     */
    @JavascriptInterface
    public void uploadVideo(String json) {
        Log.d("dev", "H5调用上传视频接口:" + json);
        if (!isActivityOk()) {
            return;
        }

        UploadFileJsRequest uploadFileJsRequest = JsonParser.fromJson(json, UploadFileJsRequest.class);
        if (uploadFileJsRequest == null) {
            return;
        }

        uploadFileJsRequest.setFileTypeEnum(FileTypeEnum.VIDEO);
        uploadFile(uploadFileJsRequest);
    }

    /**
     * 压缩视频接口=============================================================
     */
    @JavascriptInterface
    public void compressorVideo(String json) {
        Log.d("dev", "H5调用压缩视频接口:" + json);
        if (!isActivityOk()) {
            return;
        }

        CompressVideoRequest compressVideoRequest = JsonParser.fromJson(json, CompressVideoRequest.class);
        if (compressVideoRequest == null) {
            return;
        }

        // The path may be a localId or a path already registered in localFileMap. Anything else
        // resolves to null, and compressVideoAndResponse then answers with a failure.
        File sourceVideoFile = resolveRequestFile(compressVideoRequest.getPath());

        compressVideoAndResponse(compressVideoRequest, sourceVideoFile);
    }

    /**
     * 取消上传接口
     */
    @JavascriptInterface
    public void cancelUpload(String json) {
        Log.d("dev", "H5调用取消上传接口:" + json);
        if (!isActivityOk()) {
            return;
        }

        CancelUploadRequest cancelUploadRequest = JsonParser.fromJson(json, CancelUploadRequest.class);
        if (cancelUploadRequest == null) {
            return;
        }

        File uploadFile = resolveRequestFile(cancelUploadRequest.getPath());

        if (uploadFile != null && uploadFile.exists()) {
            // The upload is cancelled by absolute path, so the page must name a registered file
            // that still exists. Otherwise nothing happens and no reply is sent.
            OssManager.getInstance().cancelUpload(uploadFile.getAbsolutePath());
        }
    }

    /**
     * 取消视频压缩接口
     */
    @JavascriptInterface
    public void cancelCompress(String json) {
        Log.d("dev", "H5调用取消压缩接口:" + json);
        if (!isActivityOk()) {
            return;
        }

        CancelCompressRequest cancelCompressRequest = JsonParser.fromJson(json, CancelCompressRequest.class);
        if (cancelCompressRequest == null) {
            return;
        }

        File cancelFile = resolveRequestFile(cancelCompressRequest.getPath());

        if (cancelFile != null && cancelFile.exists()) {
            // Only marks the source path; the running FFmpeg command is not stopped. Its onFinish
            // skips the replies when it finds the path in this set.
            compressCancelRecordList.add(cancelFile.getAbsolutePath());
        }
    }


    /**
     * 版本信息获取接口等其他接口
     */
    @JavascriptInterface
    public void getAppVersion(String json) {
        Log.d("dev", "H5调用获取版本接口:" + json);
        if (!isActivityOk()) {
            return;
        }

        BaseJsRequest baseJsRequest = JsonParser.fromJson(json, BaseJsRequest.class);
        if (baseJsRequest == null) {
            return;
        }

        BaseJsResponse baseJsResponse = new BaseJsResponse();
        VersionInfo versionInfo = new VersionInfo();
        // Version name and code are read through SystemUtil and returned as the data of a default
        // response.
        versionInfo.setVersionName(SystemUtil.getVersionName(activityWeak.get()));
        versionInfo.setVersionCode(SystemUtil.getVersionCode(activityWeak.get()));
        baseJsResponse.setData(versionInfo);

        sendJsResponse(baseJsRequest, baseJsResponse);
    }

    @JavascriptInterface
    public void getChannelString(String json) {
        Log.d("dev", "H5调用获取渠道号接口:" + json);
        if (!isActivityOk()) {
            return;
        }

        BaseJsRequest baseJsRequest = JsonParser.fromJson(json, BaseJsRequest.class);
        if (baseJsRequest == null) {
            return;
        }

        BaseJsResponse baseJsResponse = new BaseJsResponse();
        // The value of the manifest meta-data key named by Constants.CHANNEL_KEY_NAME is returned
        // as the data.
        baseJsResponse.setData(SystemUtil.getAppMetaData(activityWeak.get(), Constants.CHANNEL_KEY_NAME));
        sendJsResponse(baseJsRequest, baseJsResponse);
    }

    @JavascriptInterface
    public void checkVersionUpdate(String json) {
        Log.d("dev", "H5调用版本更新接口:" + json);
        if (!isActivityOk()) {
            return;
        }

        // Called directly from the JavaScript bridge thread, and the page gets no reply from this
        // call.
        VersionUpdateHelper.checkVersionUpdate(activityWeak.get(), true);
    }

    /**
     * 下载视频接口
     */
    @JavascriptInterface
    public void downloadVideo(String json) {
        Log.d("dev", "H5调用下载视频接口:" + json);
        if (!isActivityOk()) {
            return;
        }

        BaseJsRequest videoDownloadJsRequest = JsonParser.fromJson(json, BaseJsRequest.class);
        if (videoDownloadJsRequest == null) {
            return;
        }

        // The request's data field carries the video URL. An empty value is ignored without a
        // reply.
        String videoUrl = videoDownloadJsRequest.getData();
        if (!TextUtils.isEmpty(videoUrl)) {
            downloadVideoFile(videoUrl);
        }
    }

    /**
     * 打开小程序
     */
    @JavascriptInterface
    public void openMiniProgram(String json) {
        Log.d(TAG, "openMiniProgram_v1:" + json);
        if (!isActivityOk()) {
            return;
        }

        LaunchMiniProgramRequest jsRequest = JsonParser.fromJson(json, LaunchMiniProgramRequest.class);
        if (jsRequest == null) {
            return;
        }
        IWXAPI iwxapi = WXAPIFactory.createWXAPI(activityWeak.get(), Constants.WECHAT_APP_ID);
        BaseJsResponse baseJsResponse = new BaseJsResponse();
        // When WeChat is installed, the reply has code 0 and the boolean returned by sendReq.
        // Otherwise it has code 1 and false.
        if (iwxapi != null && iwxapi.isWXAppInstalled()) {
            WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
            req.userName = StringUtils.isEmpty(jsRequest.getUserName()) ? "YOUR_MINI_PROGRAM_ID" : jsRequest.getUserName(); // 填小程序原始id
            req.path = jsRequest.getPath();                  //拉起小程序页面的可带参路径，不填默认拉起小程序首页
            req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;// 可选打开 开发版，体验版 和 正式版
            baseJsResponse.setCode(0);
            baseJsResponse.setData(iwxapi.sendReq(req));
        } else {
            baseJsResponse.setCode(1);
            baseJsResponse.setData(false);
        }

        sendJsResponse(jsRequest, baseJsResponse);
    }


    /**
     * 查看权限情况并进行权限申请
     */
    protected void checkPermissionForMedia(MediaPickOption mediaPickOption) {
        // Storage write and camera must both already be granted to skip the dialog.
        // READ_EXTERNAL_STORAGE is requested in the dialog path but is not checked here.
        boolean hasMediaPermission = activityWeak.get().rxPermissions.isGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE) &&
                activityWeak.get().rxPermissions.isGranted(Manifest.permission.CAMERA);
        if (hasMediaPermission) {
            chooseMedia(mediaPickOption);
        } else {
            // The system permission request starts only from the dialog's click listener, after
            // the explanation has been shown.
            AlterDialogUtil.showAlterDialog(activityWeak.get(), "【云校】将申请获取相机使用权限和相册访问权限,用以选择和拍摄图片与视频,是否允许【云校】申请获取相机使用权限和相册访问权限?",
                    (dialog, which) ->
                            mCompositeDisposable.add(activityWeak.get().rxPermissions.request(Manifest.permission.CAMERA,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
                                    .subscribe(granted -> {
                                        // granted is the single boolean that the request emits for
                                        // the three permissions together.
                                        if (granted) {
                                            chooseMedia(mediaPickOption);
                                            return;
                                        }
                                        String permissionTip = activityWeak.get().getString(R.string.need_permission_for_camera_to_setting);
                                        showPermissionTip(permissionTip);
                                        // On refusal the page still gets a failure reply, carrying
                                        // the tip text and raising no extra toast, so its pick
                                        // call is answered.
                                        sendJsResponse(mediaPickOption.getRequest(), BaseJsResponse.getFailResponseNoToast(permissionTip));
                                    }, Throwable::printStackTrace)));
        }
    }

    /**
     * 选择媒体文件
     */
    protected void chooseMedia(MediaPickOption mediaPickOption) {
        if (mediaPickOption == null) {
            return;
        }
        // Video requests go through the shoot-or-pick menu; image requests open Matisse directly.
        if (mediaPickOption.isVideoEnable()) {
            showVideoChooseMenu(mediaPickOption);
        } else {
            matisseChoose(mediaPickOption);
        }
    }

    /**
     * 利用开源项目选择图片或视频
     */
    protected void matisseChoose(MediaPickOption mediaPickOption) {
        if (mediaPickOption == null) {
            return;
        }
        Log.d("dev", "mediaPickOption getMaxSelectable = " + mediaPickOption.getMaxSelectable());
        // Capture is enabled only for images, so videos come from the gallery here. captureOnly
        // applies to images whose option asks for a photo only. The result returns to
        // onActivityResult under the option's request code.
        Matisse.from(activityWeak.get())
                .choose(mediaPickOption.isVideoEnable() ? MimeType.ofVideo() : MimeType.ofImage())
                .capture(!mediaPickOption.isVideoEnable())
                .captureOnly(!mediaPickOption.isVideoEnable() && mediaPickOption.isOnlyTakePhoto())
                .showSingleMediaType(true)
                .captureStrategy(new CaptureStrategy(true, Constants.FILE_PROVIDER_AUTHORITIES))
                .maxSelectable(mediaPickOption.getMaxSelectable())
                .theme(R.style.Matisse_Dracula)
                .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
                .thumbnailScale(0.85f)
                .imageEngine(new GlideMatisseEngine())
                .originalEnable(mediaPickOption.isOriginEnable())
                .maxVideoSize(mediaPickOption.getMaxVideoSize())
                .forResult(mediaPickOption.getRequestCode());
    }

    /**
     * 拍摄视频
     */
    protected void startActivityForVideoRecord(MediaPickOption mediaPickOption) {
        // The limit is copied into a field because the camera result arrives later in
        // onActivityResult, where checkVideoSize needs it.
        maxVideoSize = mediaPickOption.getMaxVideoSize();
        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // 0 low resolution，1 high resolution
        intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
        // A non-positive requested duration falls back to WebConst.VIDEO_CAPTURE_MAX_DURATION.
        intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, mediaPickOption.getVideoTime() > 0 ? mediaPickOption.getVideoTime() : WebConst.VIDEO_CAPTURE_MAX_DURATION);
        activityWeak.get().startActivityForResult(intent, RequestCode.REQUEST_CODE_CAPTURE_VIDEO);
    }

    /**
     * 查看权限情况并进行权限申请
     */
    protected void checkPermissionForAudioRecord(StartRecordJsRequest startRecordJsRequest) {
        // Same pattern as checkPermissionForMedia, with RECORD_AUDIO in place of CAMERA and the
        // audio tip on refusal.
        boolean hasAudioRecordPermission = activityWeak.get().rxPermissions.isGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE) &&
                activityWeak.get().rxPermissions.isGranted(Manifest.permission.RECORD_AUDIO);
        if (hasAudioRecordPermission) {
            recordAfterPermissionGranted(startRecordJsRequest);
        } else {
            AlterDialogUtil.showAlterDialog(activityWeak.get(), "【云校】将申请获取麦克风使用权限和文件存储权限,用以录制和暂存音频文件,是否允许【云校】申请获取麦克风使用权限和文件存储权限?",
                    (dialog, which) ->
                            mCompositeDisposable.add(activityWeak.get().rxPermissions.request(Manifest.permission.RECORD_AUDIO,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
                                    .subscribe(granted -> {
                                        if (granted) {
                                            recordAfterPermissionGranted(startRecordJsRequest);
                                            return;
                                        }
                                        String permissionTip = activityWeak.get().getString(R.string.need_permission_for_audio_to_setting);
                                        showPermissionTip(permissionTip);
                                        sendJsResponse(startRecordJsRequest, BaseJsResponse.getFailResponseNoToast(permissionTip));
                                    }, Throwable::printStackTrace)));
        }
    }

    /**
     * 授权成功后开始录音
     */
    protected void recordAfterPermissionGranted(StartRecordJsRequest startRecordJsRequest) {
        // Checked again because the dialog path runs this later, when the activity may already be
        // finishing.
        if (!isActivityOk()) {
            return;
        }

        // A zero or negative maxTime means 60 seconds.
        int maxTime = startRecordJsRequest.getMaxTime() > 0 ? startRecordJsRequest.getMaxTime() : 60;

        // A nanoTime name gives each recording its own file. stopAudioRecord reads this field
        // later to hand the file on.
        mAudioFile = new File(FileCacheUtil.getCacheFileDir(activityWeak.get()).getAbsolutePath() + File.separator + System.nanoTime() + ".aac");

        //不锁定屏幕
        activityWeak.get().getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Prepare runs on an IO thread, and fromCallable emits prepareRecord's result and then
        // completes. In that order, doOnNext replies success and flatMap starts amplitude
        // sampling, and the completion hook then calls startRecord. The page therefore hears
        // success just before recording begins. The emitted value is not inspected.
        mRecordDisposable = Observable.fromCallable(() -> {
            Log.d(TAG, "to prepare record");
            return mAudioRecorder.prepareRecord(MediaRecorder.AudioSource.MIC,
                    MediaRecorder.OutputFormat.AAC_ADTS, MediaRecorder.AudioEncoder.AAC,
                    44100, 44100, mAudioFile);
        })
                .doOnComplete(() -> {
                    Log.d(TAG, "audio_record_ready play finished");
                    mAudioRecorder.startRecord();
                })
                .doOnNext(__ -> {
                    Log.d(TAG, "startRecord success");
                    sendJsResponse(startRecordJsRequest, BaseJsResponse.getSuccessResponse());
                })
                .flatMap(__ -> RxAmplitude.from(mAudioRecorder))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(amplitude -> {
                    int progress = mAudioRecorder.progress();
                    Log.d(TAG, "amplitude: " + amplitude + ", progress: " + progress);

                    // Auto-stop comes one second early: with maxTime 60, the recording stops when
                    // progress reaches 59. Passing maxTime lets onAudioRecordSuccess tell this
                    // stop apart from a page stop.
                    if (progress >= maxTime - 1) {
                        stopAudioRecord(maxTime);
                    }
                }, Throwable::printStackTrace);
        mCompositeDisposable.add(mRecordDisposable);
    }

    /**
     * 停止语音录制
     */
    protected void stopAudioRecord(int maxTime) {
        // The amplitude stream is disposed first so that its ticks stop before the recorder is
        // stopped.
        if (mRecordDisposable != null && !mRecordDisposable.isDisposed()) {
            mRecordDisposable.dispose();
            mRecordDisposable = null;
        }

        // stopRecord() runs on an IO thread and returns the recorded seconds that
        // onAudioRecordSuccess compares with maxTime. doFinally clears the keep-screen-on flag set
        // when recording began, whether the stop succeeds or fails.
        mCompositeDisposable.add(Observable.fromCallable(() -> mAudioRecorder.stopRecord())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(() -> activityWeak.get().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON))
                .subscribe(recordTime -> {

                    // The current file is handed over before the field is cleared, so the next
                    // recording starts with a fresh file.
                    onAudioRecordSuccess(recordTime, mAudioFile, maxTime);
                    mAudioFile = null;
                    Log.d(TAG, "stopAudioRecord finished success  " + recordTime + "seconds");
                }, Throwable::printStackTrace));
    }

    /**
     * 录音成功的录音文件结果处理
     */
    protected void onAudioRecordSuccess(int recordTime, File result, int maxTime) {
        BaseJsResponse baseJsResponse = new BaseJsResponse();

        // Registering first gives the page an id it can pass to playVoice or uploadVoice. An empty
        // id means the file was missing, and then no reply is sent.
        String localId = putLocalFile(result);
        if (TextUtils.isEmpty(localId)) {
            toast("录音失败，找不到文件，请重试");
            return;
        }

        MediaFile mediaFile = getMediaFile(result);
        mediaFile.setLocalId(localId);
        baseJsResponse.setData(mediaFile);
        // A short recording only adds a warning; the result is still delivered.
        if (recordTime < MIN_AUDIO_LENGTH_SECONDS) {
            toast("说话时间太短");
        }
        // There are two reply paths. A page stop (maxTime -1), or a recording shorter than maxTime
        // - 1, goes to stopRecordJsRequest's callback. An auto-stop at the limit fires the global
        // voiceRecordEnd instead. E.g. with maxTime 60, recordTime 30 answers stopRecord and
        // recordTime 59 fires voiceRecordEnd.
        if (maxTime < 0 || recordTime < maxTime - 1) {
            if (stopRecordJsRequest != null) {
                sendJsResponse(stopRecordJsRequest, baseJsResponse);
            }
            return;
        }
        // The mediaFile JSON, with its localId, is the only argument passed to the global callback
        // object on window.
        String javaScript = "javascript:(window.__xgj__H5ToNative__callback__.voiceRecordEnd)(" + baseJsResponse.toJson() + ")";
        sendJsResponse(javaScript);
    }


    /**
     * 开始音频播放
     */
    protected void startAudioPlay(PlayAudioJsRequest playAudioJsRequest, File audioFile) {
        // Looping is off, so the play stream completes when the clip ends, and that completion
        // triggers the page callback below.
        PlayConfig playConfig = PlayConfig.file(audioFile)
                .streamType(AudioManager.STREAM_VOICE_CALL)
                .looping(false)
                .build();

        mCompositeDisposable.add(mRxAudioPlayer.play(playConfig)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Functions.emptyConsumer()
                        , Throwable::printStackTrace
                        , () -> {
                            // Completion of the play stream, not any per-item event, sends the
                            // success response to the page's voicePlayEnd.
                            String javaScript = "javascript:(window.__xgj__H5ToNative__callback__.voicePlayEnd)(" + BaseJsResponse.getSuccessResponse().toJson() + ")";
                            sendJsResponse(javaScript);
                        }));
    }

    /**
     * 进行视频压缩
     */
    protected void compressVideoAndResponse(CompressVideoRequest compressVideoRequest, File fileNeedTransform) {
        if (compressVideoRequest == null || !isActivityOk()) {
            return;
        }

        // A missing source gets both a toast and a failure reply, so the page is not left waiting
        // for progress.
        if (fileNeedTransform == null || !fileNeedTransform.exists()) {
            toast("找不到待压缩的视频文件");
            sendJsResponse(compressVideoRequest, BaseJsResponse.getFailResponseNoToast());
            return;
        }

        //开始压缩
        this.rxCompressVideo(compressVideoRequest, fileNeedTransform);
    }

    /**
     * 视频压缩处理
     */
    protected void rxCompressVideo(CompressVideoRequest compressVideoRequest, File videoFile) {
        if (compressVideoRequest == null || videoFile == null) {
            return;
        }

        // Quality in [0,1] maps to an FFmpeg -crf value between 51 and 0, and missing or
        // out-of-range values fall back to 0.8. E.g. 0.8 gives (1-0.8)*51 = about 10.2, cast down
        // to 10; 0.5 gives 25; 1 gives 0.
        Float quality = compressVideoRequest.getQuality();
        if (quality == null || quality < 0 || quality > 1) {
            quality = 0.8F;
        }
        int crf = (int) ((1F - quality) * 51F);

        Log.d("dev", "quality = " + quality);
        Log.d("dev", "crf = " + crf);

        // A UUID in the name gives each compression its own output file in video storage.
        String compressFilePath = StorageUtil.getWritePath("compress_video_" + StringUtils.get36UUID() + ".mp4", StorageType.TYPE_VIDEO);

        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        retriever.setDataSource(videoFile.getAbsolutePath());

        int width = 0;
        int height = 0;
        int orientation = 0;

        // If any metadata read fails, width, height and rotation keep whatever was parsed before
        // it, and 0 otherwise; all three at 0 means the scale step below is skipped.
        try {
            width = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            height = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            orientation = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
        } catch (Exception e) {
            e.printStackTrace();
        }

        Log.d("dev", "orientation = " + orientation);

        RxFFmpegCommandList commandList = new RxFFmpegCommandList();
        commandList.append("-y");//是否覆盖输出文件 -y表示直接覆盖
        commandList.append("-i");//视频源
        commandList.append(videoFile.getAbsolutePath());

        // Only videos wider or taller than 720 are scaled. The chosen side is set to 720, and -2
        // keeps the aspect ratio with an even value. E.g. 1920x1080 at rotation 0 gets
        // scale=720:-2, while 1080x1920 gets scale=-2:720. Rotation 90 or 270 takes scale=-2:720,
        // and rotation 180 takes scale=720:-2.
        if (width > 720 || height > 720) {
            commandList.append("-vf");//视频滤镜，设置输出高宽
            if (orientation > 0) {
                commandList.append(orientation == 90 || orientation == 270 ? "scale=-2:720" : "scale=720:-2");
            } else {
                commandList.append(width >= height ? "scale=720:-2" : "scale=-2:720");
            }
        }

        commandList.append("-preset");//配置视频质量 ultrafast具有最快的编码速度
        commandList.append("ultrafast");
        commandList.append("-crf");//配置图像质量(范围是0-51，其中0为无损模式，数值越大，画质越差，生成的文件却越小。从主观上讲，18~28是一个合理的范围)
        commandList.append(String.valueOf(crf));
        commandList.append("-b:a");//音频码率
        commandList.append("128k");
        commandList.append(compressFilePath);

        String[] commands = commandList.build();

        Log.d("dev", "commands =" + Arrays.toString(commands));

        RxFFmpegInvoke.getInstance()
                .runCommandRxJava(commands)
                // The xgj answer reads the output through this retriever, so it is released last.
                .doFinally(retriever::release)
                .subscribe(new RxFFmpegSubscriber() {
                    @Override public void onError(String message) {
                        toast("视频压缩失败，请重试");
                        sendJsResponse(compressVideoRequest, BaseJsResponse.getFailResponseNoToast());
                    }

                    @Override public void onFinish() {
                        Log.d("dev", "onFinish");

                        // A cancelled source drops every finish reply, including the 100%
                        // progress. Removing the entry lets a later compression of the same file
                        // answer again.
                        if (compressCancelRecordList.contains(videoFile.getAbsolutePath())) {
                            compressCancelRecordList.remove(videoFile.getAbsolutePath());
                            return;
                        }

                        // Code 3 with data 100 is sent before the result, in the same form as the
                        // progress replies from onProgress.
                        BaseJsResponse progressResponse = new BaseJsResponse();
                        progressResponse.setCode(3);
                        progressResponse.setData(100);
                        sendJsResponse(compressVideoRequest, progressResponse);

                        // FFmpeg can finish without writing output, so the file's existence is
                        // checked before it is registered and returned.
                        if (new File(compressFilePath).exists()) {
                            sendCompressedVideoResponse(compressVideoRequest, compressFilePath, retriever);
                        } else {
                            toast("视频压缩失败，请重试");
                            sendJsResponse(compressVideoRequest, BaseJsResponse.getFailResponseNoToast());
                        }
                    }

                    @Override public void onProgress(int progress, long progressTime) {
                        Log.d("dev", "onProgress1 = " + progress);

                        // Progress replies are thinned to multiples of 3, e.g. 3, 6 ... 99; other
                        // values are only logged.
                        if (progress % 3 == 0) {
                            BaseJsResponse progressResponse = new BaseJsResponse();
                            progressResponse.setCode(3);
                            progressResponse.setData(progress);
                            sendJsResponse(compressVideoRequest, progressResponse);
                        }
                    }

                    @Override public void onCancel() {
                    }
                });
    }

    /**
     * 发送压缩后的视频
     */
    protected void sendCompressedVideoResponse(CompressVideoRequest compressVideoRequest, String compressFilePath, MediaMetadataRetriever retriever) {
        if (compressVideoRequest == null || TextUtils.isEmpty(compressFilePath)) {
            return;
        }

        File resultFile = new File(compressFilePath);
        // The compressed file gets its own localId, so the page can pass it to uploadVideo.
        String localId = putLocalFile(resultFile);
        if (TextUtils.isEmpty(localId)) {
            toast("录音失败，找不到文件，请重试");
            return;
        }

        MediaFile mediaFile = getMediaFile(resultFile);
        mediaFile.setLocalId(localId);

        BaseJsResponse baseJsResponse = new BaseJsResponse();
        baseJsResponse.setData(mediaFile);
        sendJsResponse(compressVideoRequest, baseJsResponse);
    }

    /**
     * 文件上传
     */
    protected void uploadFile(UploadFileJsRequest uploadFileJsRequest) {
        if (!isActivityOk()) {
            return;
        }

        if (uploadFileJsRequest == null) {
            return;
        }

        // A missing localId, an unregistered or deleted file, or missing STS info ends the upload
        // silently, with no reply to the page.
        if (TextUtils.isEmpty(uploadFileJsRequest.getLocalId())) {
            return;
        }

        File fileNeedUpload = getLocalFile(uploadFileJsRequest.getLocalId());
        if (fileNeedUpload == null || !fileNeedUpload.exists()) {
            return;
        }

        StsInfo stsInfo = uploadFileJsRequest.getStsInfo();
        if (stsInfo == null) {
            return;
        }

        // The callbacks answer through the request's result expression. While uploading they send
        // code 3 with a percentage. On success they send the parsed server-callback body, and on
        // failure code 1 with an empty FileInfo.
        OssUploadResponseCallback ossUploadResponseCallback = new OssUploadResponseCallback() {
            @Override public void onResponse(PutObjectRequest request, PutObjectResult result) {
                Log.d(TAG, "request = " + JsonParser.toJson(request));
                Log.d(TAG, "result = " + JsonParser.toJson(result));
            }

            @Override public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
                // Percent of bytes sent, rounded down, e.g. 512 of 2048 gives 25. Only multiples
                // of 3 and 100 are forwarded, so 25 is dropped and 27 is sent.
                int progress = (int) (currentSize * 100 / totalSize);
                if (progress % 3 != 0 && progress != 100) {
                    //上传进度为3的倍数或100再回调
                    return;
                }
                BaseJsResponse baseJsResponse = new BaseJsResponse();
                baseJsResponse.setCode(3);
                baseJsResponse.setData(progress);
                sendJsResponse(uploadFileJsRequest, baseJsResponse);
            }

            @Override public void onSuccess(PutObjectRequest request, PutObjectResult result, String filePath) {
                Log.d(TAG, "file upload success:  " + filePath);
                // The reply is built from the OSS server-callback body in result, not from
                // filePath.
                onUploadFileSuccess(uploadFileJsRequest, result);
            }

            @Override public void onFailure(PutObjectRequest request, Throwable throwable) {
                Log.d("dev", String.valueOf(throwable.getMessage()));

                BaseJsResponse baseJsResponse = new BaseJsResponse();
                baseJsResponse.setCode(1);
                baseJsResponse.setData(new FileInfo());
                sendJsResponse(uploadFileJsRequest, baseJsResponse);
            }
        };
        // An explicit ossFileKey wins. Otherwise the key is built from the STS fileKey prefix,
        // then fileId (or the current millis when fileId is empty), then the local extension. E.g.
        // prefix "/media/", an empty fileId and a .mp4 file give "/media/<millis>.mp4", and the
        // leading slash is then stripped. If both the ossFileKey and the prefix are empty, the key
        // stays empty.
        String fileKey = uploadFileJsRequest.getOssFileKey();
        if (TextUtils.isEmpty(fileKey) && !TextUtils.isEmpty(stsInfo.getFileKey())) {
            fileKey = stsInfo.getFileKey() + (TextUtils.isEmpty(stsInfo.getFileId()) ? String.valueOf(System.currentTimeMillis()) : stsInfo.getFileId());
            //设置拓展名
            fileKey += "." + FileUtil.getExtensionName(fileNeedUpload.getAbsolutePath());
        }
        //去除开头的"/"
        if (!TextUtils.isEmpty(fileKey) && fileKey.startsWith("/")) {
            fileKey = fileKey.substring(1);
        }

        // The STS info, file type, key and customValue pass through to FileUploadHelper, which
        // reports through the callback above.
        FileUploadHelper.uploadFile2Oss(activityWeak.get(), uploadFileJsRequest.getStsInfo(), fileNeedUpload, uploadFileJsRequest.getFileTypeEnum(),
                fileKey, uploadFileJsRequest.getCustomValue(), ossUploadResponseCallback);
    }

    /**
     * 下载文件
     */
    protected void downloadVideoFile(String videoUrl) {
        if (TextUtils.isEmpty(videoUrl)) {
            return;
        }
        // The local name is the last segment of the URL, and the file is saved in the temp storage
        // dir. Progress and the result arrive through the DownloadListener methods.
        String fileName = FileUtil.getFileNameFromPath(videoUrl);
        String saveDirectory = StorageUtil.getDirectoryByDirType(StorageType.TYPE_TEMP);
        downloadHelper.downloadFile(videoUrl, saveDirectory, fileName);
    }

    /**
     * 视频文件上传完成后的后续工作
     */
    protected void onUploadFileSuccess(UploadFileJsRequest uploadFileJsRequest, File fileNeedUpload, String filePath) {
        BaseJsResponse baseJsResponse = new BaseJsResponse();
        if (!TextUtils.isEmpty(filePath)) {
            baseJsResponse.setCode(0);

            //设置fileInfo信息
            FileInfo fileInfo = new FileInfo();

            String fileName = FileUtil.getFileNameFromPath(filePath);
            fileInfo.setName(fileName);
            fileInfo.setFileLength(fileNeedUpload.length());
            fileInfo.setFilePath(filePath);
            fileInfo.setSuffix(FileUtil.getExtensionName(fileName));

            FileTypeEnum fileTypeEnum = uploadFileJsRequest.getFileTypeEnum();
            if (fileTypeEnum == FileTypeEnum.AUDIO || (fileTypeEnum == FileTypeEnum.VIDEO)) {
                try {
                    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                    retriever.setDataSource(fileNeedUpload.getAbsolutePath());
                    String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                    fileInfo.setDurations(Long.parseLong(duration));

                    if (fileTypeEnum == FileTypeEnum.VIDEO) {
                        int height = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
                        int width = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
                        fileInfo.setWidth(height);
                        fileInfo.setHeight(width);
                    }

                    retriever.release();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            baseJsResponse.setData(fileInfo);
        } else {
            baseJsResponse.setCode(3);
        }
        sendJsResponse(uploadFileJsRequest, baseJsResponse);
    }

    /**
     * 视频文件上传完成后的后续工作
     */
    protected void onUploadFileSuccess(UploadFileJsRequest uploadFileJsRequest, PutObjectResult result) {
        // An empty server-callback body, or one that parses to null, yields code 3 with no data.
        // Otherwise code 0 carries the body's data field.
        BaseJsResponse baseJsResponse = new BaseJsResponse();
        if (result == null || result.getServerCallbackReturnBody() == null || TextUtils.isEmpty(result.getServerCallbackReturnBody())) {
            baseJsResponse.setCode(3);
            sendJsResponse(uploadFileJsRequest, baseJsResponse);
            return;
        }
        OssCallbackReturnBody data = JsonParser.fromJson(result.getServerCallbackReturnBody(), OssCallbackReturnBody.class);
        if (data != null) {
            baseJsResponse.setCode(0);
            baseJsResponse.setData(data.getData());
        } else {
            baseJsResponse.setCode(3);
        }

        sendJsResponse(uploadFileJsRequest, baseJsResponse);
    }

    /**
     * 向前端网页发送消息
     */
    protected void sendJsResponse(BaseJsRequest baseJsRequest, BaseJsResponse baseJsResponse) {
        if (baseJsRequest == null) {
            return;
        }
        if (webViewWeak != null && webViewWeak.get() != null) {
            // The page passes a JS function expression in result, which is wrapped and invoked
            // with the response JSON. E.g. result "window.onPick" gives
            // "javascript:(window.onPick)({...})". A null response invokes it with no argument.
            String callback = "javascript:(" + baseJsRequest.getResult() + ")(" + (baseJsResponse == null ? "" : baseJsResponse.toJson()) + ")";
            sendJsResponse(callback);
        }
    }

    /**
     * 向前端网页发送消息
     */
    protected void sendJsResponse(String javaScript) {
        // Rechecked here because replies can arrive from subscriptions and callbacks after
        // destroy() has run.
        if (!isActivityOk()) {
            return;
        }
        if (TextUtils.isEmpty(javaScript)) {
            return;
        }

        if (webViewWeak != null && webViewWeak.get() != null) {
            WebView webView = webViewWeak.get();
            // loadUrl has to run on the WebView's UI thread, and callers include the JavaScript
            // bridge thread, so the call is posted. The WebView is taken from the weak reference
            // before posting.
            activityWeak.get().runOnUiThread(() -> webView.loadUrl(javaScript));
            Log.d(TAG, "sendJsResponse = " + javaScript);
        }
    }

    /**
     * Teardown runs in this order: stop FFmpeg while the activity is alive, dispose the download,
     * detach and destroy the WebView, and clear subscriptions. Last, it finishes the activity and
     * drops both weak references, which makes isActivityOk false for any later call.
     */
    public void destroy() {
        Log.i(TAG, "CsJavaScriptInterface: destroy() have be called");

        pause();

        if (isActivityOk()) {
            RxFFmpegInvoke.getInstance().exit();
            RxFFmpegInvoke.getInstance().onDestroy();
        }

        if (downloadHelper != null) {
            downloadHelper.dispose();
        }

        if (webViewWeak != null) {
            final WebView webView = webViewWeak.get();
            if (webView != null) {
                // The WebView is removed from its parent before destroy(), which that method
                // requires. Scripts and the client are turned off first.
                ViewParent mWebViewParent = webView.getParent();
                if (mWebViewParent != null) {
                    ((ViewGroup) mWebViewParent).removeView(webView);
                }
                webView.stopLoading();
                webView.getSettings().setJavaScriptEnabled(false);
                webView.clearHistory();
                webView.clearView();
                webView.removeAllViewsInLayout();
                webView.removeAllViews();
                webView.setWebViewClient(null);
                webView.destroy();
            }
            webViewWeak.clear();
            webViewWeak = null;
        }
        if (mCompositeDisposable != null) {
            mCompositeDisposable.clear();
        }
        if (activityWeak != null) {
            if (activityWeak.get() != null) {
                BaseActivity baseActivity = activityWeak.get();
                // destroy() finishes the host if it is still running, so calling it closes the
                // whole screen, not just the bridge.
                if (!baseActivity.isFinishing() && !baseActivity.isDestroyed()) {
                    baseActivity.finish();
                }
            }
            activityWeak.clear();
            activityWeak = null;
        }
    }

    /**
     * 检查当前activity是否有效
     */
    protected boolean isActivityOk() {
        // Both weak fields become null in destroy(), so this returns false afterwards. The
        // finishing and destroyed checks cover the time between finish() and collection.
        return activityWeak != null && activityWeak.get() != null && !activityWeak.get().isFinishing() && !activityWeak.get().isDestroyed();
    }

    /**
     * 向缓存池添加临时文件
     */
    protected String putLocalFile(File file) {
        // An empty string, not null, signals a missing file, and callers test it with
        // TextUtils.isEmpty.
        if (file == null || !file.exists()) {
            return "";
        }

        // The key is LOCAL_FILE_ID_PREFIX, a random string, "_" and the millis. playVoice and
        // resolveRequestFile use that prefix to recognise an id. Registering the same file twice
        // gives two keys.
        String key = WebConst.LOCAL_FILE_ID_PREFIX + StringUtils.getRandomString() + "_" + System.currentTimeMillis();

        if (localFileMap == null) {
            localFileMap = new HashMap<>();
        }
        localFileMap.put(key, file);
        return key;
    }

    /**
     * 从缓存池取临时文件
     */
    protected File getLocalFile(String key) {
        // Returns null when nothing has been registered yet or the key is unknown.
        if (localFileMap != null) {
            return localFileMap.get(key);
        }
        return null;
    }

    /**
     * 根据localId或缓存池中文件的路径取文件
     */
    private File resolveRequestFile(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        // Ids are looked up directly. A plain path resolves only if it matches, as an absolute
        // path, a file already in the registry; any other path returns null.
        if (path.startsWith(WebConst.LOCAL_FILE_ID_PREFIX)) {
            return getLocalFile(path);
        }
        if (localFileMap == null) {
            return null;
        }
        // The comparison uses absolute paths and scans every registered file on each call.
        String absolutePath = new File(path).getAbsolutePath();
        for (File file : localFileMap.values()) {
            if (file != null && file.getAbsolutePath().equals(absolutePath)) {
                return file;
            }
        }
        return null;
    }

    protected void showPermissionTip(String content) {
        if (!isActivityOk()) {
            return;
        }

        if (TextUtils.isEmpty(content)) {
            return;
        }
        // A confirm popup that only shows the tip, with an empty cancel label, destroyed when
        // dismissed.
        new XPopup.Builder(activityWeak.get())
                .isDestroyOnDismiss(true)
                .asConfirm("提示", content, "", "我知道了", null, null, true)
                .show();
    }


    public void pause() {

    }


    /**
     * 处理图片、视频选择及裁剪的结果
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // UCrop's own request code is checked before the switch because the crop step starts from
        // showImageCrop, after the CHOOSE_IMAGE_WITH_CROP result. A cancelled crop sends a
        // no-toast failure, and a success is wrapped in a one-file list for
        // sendImagePickSuccessResponse.
        if (requestCode == UCrop.REQUEST_CROP) {
            if (resultCode != Activity.RESULT_OK) {
                sendImagePickCancelResponse();
                return;
            }
            if (!isActivityOk() || mediaPickOption == null || data == null) {
                sendMediaPickFailResponse();
            } else {
                Uri resultUri = UCrop.getOutput(data);
                File resultFile = FileCacheUtil.getImageFileFromUri(activityWeak.get(), resultUri);

                List<File> list = new ArrayList<>(1);
                list.add(resultFile);

                sendImagePickSuccessResponse(list);
            }
            return;
        }

        switch (requestCode) {
            //处理图片结果
            case RequestCode.REQUEST_CODE_CHOOSE_IMAGE: {
                // A cancel answers with the no-toast failure, while missing data or a gone
                // activity uses the failure with the default toast.
                if (resultCode != Activity.RESULT_OK) {
                    sendImagePickCancelResponse();
                    return;
                }

                if (!isActivityOk() || data == null) {
                    sendMediaPickFailResponse();
                    return;
                }

                List<Uri> imageUriList = Matisse.obtainResult(data);

                if (imageUriList == null || imageUriList.isEmpty()) {
                    sendMediaPickFailResponse();
                    return;
                }

                List<File> fileList = convertImageList(imageUriList);

                // When the user has not ticked original, images are scaled by compressImageList
                // before the reply. Otherwise the converted files are sent as they are.
                if (!Matisse.obtainOriginalState(data)) {
                    List<File> compressedList = compressImageList(fileList);
                    sendImagePickSuccessResponse(compressedList);
                } else {
                    sendImagePickSuccessResponse(fileList);
                }
                break;
            }
            // On success this branch sends no reply. It opens UCrop for the first picked image,
            // and the reply comes later from the REQUEST_CROP branch above.
            case RequestCode.REQUEST_CODE_CHOOSE_IMAGE_WITH_CROP: {
                if (resultCode != Activity.RESULT_OK) {
                    sendImagePickCancelResponse();
                    return;
                }

                if (mediaPickOption == null || data == null) {
                    sendMediaPickFailResponse();
                    return;
                }

                List<Uri> uriList = Matisse.obtainResult(data);
                if (uriList == null || uriList.isEmpty()) {
                    sendMediaPickFailResponse();
                    return;
                }

                Uri sourceUri = uriList.get(0);
                if (sourceUri != null) {
                    showImageCrop(sourceUri);
                } else {
                    sendMediaPickFailResponse();
                }

                break;
            }
            case RequestCode.REQUEST_CODE_CHOOSE_VIDEO: {
                if (resultCode != Activity.RESULT_OK) {
                    sendVideoPickCancelResponse();
                    return;
                }

                if (!isActivityOk() || data == null) {
                    sendMediaPickFailResponse();
                    return;
                }

                // Gallery videos skip checkVideoSize, since matisseChoose already passed
                // maxVideoSize to Matisse.
                List<Uri> videoUriList = Matisse.obtainResult(data);
                dealVideos(videoUriList);
                break;
            }
            case RequestCode.REQUEST_CODE_CAPTURE_VIDEO: {
                if (resultCode != Activity.RESULT_OK) {
                    sendVideoPickCancelResponse();
                    return;
                }

                if (!isActivityOk() || mediaPickOption == null || data == null) {
                    sendMediaPickFailResponse();
                    return;
                }

                // Camera videos are size-checked against the maxVideoSize field set in
                // startActivityForVideoRecord before taking the same dealVideos path.
                Uri videoUri = data.getData();
                if (checkVideoSize(videoUri)) {
                    List<Uri> videoUriList = new ArrayList<>(1);
                    videoUriList.add(videoUri);
                    dealVideos(videoUriList);
                } else {
                    sendMediaPickFailResponse();
                }
                break;
            }
        }
    }

    private boolean checkVideoSize(Uri videoUri) {
        if (videoUri != null) {
            // Limits are in decimal megabytes: maxVideoSize 50 allows files up to 50,000,000
            // bytes. A file that can't be resolved fails with the same toast.
            if (maxVideoSize <= 0) {
                return true;
            }
            File sourceVideoFile = FileCacheUtil.getVideoFileFromUri(activityWeak.get(), videoUri);
            if (sourceVideoFile != null && sourceVideoFile.exists() && sourceVideoFile.length() <= maxVideoSize * 1000 * 1000) {
                return true;
            } else {
                ToastUtil.showToast(activityWeak.get(), "单个视频不能大于" + maxVideoSize + "M");
            }
        }
        return false;
    }

    protected void dealVideos(List<Uri> videoUriList) {
        if (videoUriList == null || videoUriList.isEmpty()) {
            sendMediaPickFailResponse();
            return;
        }

        // A null conversion result makes sendVideoPickSuccessResponse answer with a failure.
        sendVideoPickSuccessResponse(convertVideoList(videoUriList));
    }

    /**
     * 将图片Uri列表转化成文件列表
     */
    protected List<File> convertImageList(List<Uri> mediasTypeUri) {
        if (!isActivityOk() || mediasTypeUri == null || mediasTypeUri.isEmpty()) {
            return null;
        }

        List<File> sourceFileList = new ArrayList<>();
        for (Uri sourceUri : mediasTypeUri) {
            if (sourceUri != null) {
                // Null Uris are skipped, but a null File from FileCacheUtil is still added. The
                // reply then fails as a whole when getMediaFile receives it.
                File sourceFile = FileCacheUtil.getImageFileFromUri(activityWeak.get(), sourceUri);
                sourceFileList.add(sourceFile);
            }
        }
        return sourceFileList;
    }

    /**
     * 将视频Uri列表转化成文件列表
     */
    protected List<File> convertVideoList(List<Uri> mediasTypeUri) {
        if (!isActivityOk() || mediasTypeUri == null || mediasTypeUri.isEmpty()) {
            return null;
        }

        List<File> sourceFileList = new ArrayList<>();
        for (Uri sourceUri : mediasTypeUri) {
            if (sourceUri != null) {
                File sourceFile = FileCacheUtil.getVideoFileFromUri(activityWeak.get(), sourceUri);
                sourceFileList.add(sourceFile);
            }
        }
        return sourceFileList;
    }

    protected void sendImagePickSuccessResponse(List<File> imageFileList) {
        if (!isActivityOk() || mediaPickOption == null || imageFileList == null) {
            sendMediaPickFailResponse();
            return;
        }

        BaseJsResponse baseJsResponse = new BaseJsResponse();
        List<MediaFile> mediaFileList = new ArrayList<>();
        // One missing file fails the whole reply, so no partial list is sent. Each file gets a
        // fresh localId for later upload or compression.
        for (File file : imageFileList) {
            MediaFile mediaFile = getMediaFile(file);
            if (mediaFile == null) {
                sendMediaPickFailResponse();
                return;
            }
            mediaFile.setLocalId(putLocalFile(file));
            mediaFileList.add(mediaFile);
        }
        baseJsResponse.setData(mediaFileList);

        sendJsResponse(mediaPickOption.getRequest(), baseJsResponse);
    }


    protected void sendVideoPickSuccessResponse(List<File> videoFileList) {
        if (!isActivityOk() || mediaPickOption == null || videoFileList == null) {
            sendMediaPickFailResponse();
            return;
        }

        BaseJsResponse baseJsResponse = new BaseJsResponse();
        List<MediaFile> mediaFileList = new ArrayList<>();
        for (File file : videoFileList) {
            MediaFile mediaFile = getMediaFile(file);
            if (mediaFile == null) {
                sendMediaPickFailResponse();
                return;
            }
            mediaFile.setLocalId(putLocalFile(file));
            mediaFileList.add(mediaFile);
        }
        baseJsResponse.setData(mediaFileList);

        sendJsResponse(mediaPickOption.getRequest(), baseJsResponse);
    }

    /**
     * 处理选择的视频文件
     */
    protected void checkVideoStatus(Uri videoResultUri) {
        // Validates a picked video in this order: it exists, its size is within
        // VIDEO_CHOOSE_MAX_SIZE, its MIME type contains "video", and its duration is within the
        // limit. It then either asks about compression or goes straight to the thumbnail reply.
        // Each failed check toasts and sends a no-toast failure.
        if (!isActivityOk() || mediaPickOption == null || videoResultUri == null) {
            sendMediaPickFailResponse();
            return;
        }

        File videoFile = FileCacheUtil.getImageFileFromUri(activityWeak.get(), videoResultUri);
        if (!videoFile.exists()) {
            toast("文件不存在");
            sendMediaPickFailNoToastResponse();
            return;
        }

        //视频文件不能大于500M
        if (videoFile.length() > WebConst.VIDEO_CHOOSE_MAX_SIZE) {
            toast("文件最大不能超过500M");
            sendMediaPickFailNoToastResponse();
            return;
        }

        //获取文件的MimeType
        String fileMimeType = FileUtil.getMimeType(videoFile.getAbsolutePath());
        if (fileMimeType == null || !fileMimeType.contains("video")) {
            toast("非视频文件");
            sendMediaPickFailNoToastResponse();
            return;
        }

        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        Log.d("dev", videoFile.getAbsolutePath());
        retriever.setDataSource(videoFile.getAbsolutePath());

        // A missing or non-numeric duration makes parseLong throw, which leaves 0, and 0 passes
        // the duration check below.
        String durationStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        long videoDurationMillis = 0;
        try {
            videoDurationMillis = Long.parseLong(durationStr);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        // The limit is WebConst.VIDEO_CAPTURE_MAX_DURATION unless the pick came from a
        // ChooseVideoRequest with a positive maxDuration.
        long expectedTimeSeconds = WebConst.VIDEO_CAPTURE_MAX_DURATION;

        ChooseVideoRequest chooseVideoRequest = null;
        if (mediaPickOption != null && mediaPickOption.getRequest() != null && mediaPickOption.getRequest() instanceof ChooseVideoRequest) {
            chooseVideoRequest = (ChooseVideoRequest) mediaPickOption.getRequest();
            if (chooseVideoRequest.getMaxDuration() > 0) {
                expectedTimeSeconds = chooseVideoRequest.getMaxDuration();
            }
        }

        // Seconds are truncated: with limit 120, a 120,999 ms video gives 120 and passes, while
        // 121,000 ms fails. Whole minutes are shown as minutes, e.g. 120 gives 2分钟, while 90 stays
        // 90秒.
        if (videoDurationMillis / 1000L > expectedTimeSeconds) {
            if (expectedTimeSeconds >= 60 && expectedTimeSeconds % 60 == 0) {
                toast("视频时长不能超过" + (expectedTimeSeconds / 60) + "分钟");
            } else {
                toast("视频时长不能超过" + expectedTimeSeconds + "秒");
            }
            sendMediaPickFailNoToastResponse();
            return;
        }

        // Reset before the size test so a choice made for an earlier video does not carry over;
        // the dialog buttons set it again.
        needVideoCompress = false;
        if (needVideoCompress(videoFile)) {
            showVideoCompressTip(chooseVideoRequest, retriever, videoDurationMillis, videoFile);
            return;
        }
        getVideoFrameForResponse(chooseVideoRequest, retriever, videoDurationMillis, videoFile);
    }

    /**
     * 是否需要视频压缩
     */
    protected boolean needVideoCompress(File videoFile) {
        if (videoFile == null || !videoFile.exists()) {
            return false;
        }
        // Compression is needed only when the file is strictly larger than
        // VIDEO_COMPRESS_LIMIT_SIZE bytes; a missing file never needs it.
        return videoFile.length() > WebConst.VIDEO_COMPRESS_LIMIT_SIZE;
    }

    protected void getVideoFrameForResponse(ChooseVideoRequest chooseVideoRequest, MediaMetadataRetriever retriever, long videoDurationMillis, File videoFile) {
        if (chooseVideoRequest == null || retriever == null) {
            sendMediaPickFailResponse();
            return;
        }

        // The frame is grabbed on an IO thread and delivered on the main thread. A failure still
        // sends the success reply, only without a thumbnail.
        getVideoFrameWithRx(retriever).subscribe(
                new Observer<Bitmap>() {
                    @Override public void onSubscribe(Disposable d) {

                    }

                    @Override public void onNext(Bitmap bitmap) {
                        sendVideoPickSuccessResponse(chooseVideoRequest, bitmap, videoDurationMillis, videoFile);
                    }

                    @Override public void onError(Throwable e) {
                        e.printStackTrace();
                        sendVideoPickSuccessResponse(chooseVideoRequest, null, videoDurationMillis, videoFile);
                    }

                    @Override public void onComplete() {

                    }
                });
    }

    /**
     * 发送拍摄的视频结果
     */
    protected void sendVideoPickSuccessResponse(ChooseVideoRequest chooseVideoRequest, Bitmap videoFrame, long videoDurationMillis, File videoFile) {
        List<Map<String, Object>> data = new ArrayList<>();

        long originSize = videoFile.length();
        File facePathFile = makeThumbnailFromBitmap(videoFrame);
        Log.d("dev", "thumbnailFile" + (facePathFile != null ? facePathFile.getAbsolutePath() : null));

        // A null thumbnail gives an empty facePath, because putLocalFile returns "" for a missing
        // file.
        String facePath = putLocalFile(facePathFile);
        String path = putLocalFile(videoFile);

        Map<String, Object> item = new HashMap<>();
        item.put("resourceType", 3);

        // Duration is reported in milliseconds plus 1, e.g. 4,999 becomes 5,000, and an unreadable
        // 0 becomes 1.
        item.put("duration", videoDurationMillis + 1L);
        item.put("size", originSize);

        item.put("facePath", facePath);
        item.put("path", path);
        item.put("suffix", FileUtil.getExtensionName(videoFile.getName()));

        // localId here is the thumbnail's id, not the video's; the video itself is registered
        // under path.
        item.put("localId", facePath);

        data.add(item);
        BaseJsResponse baseJsResponse = new BaseJsResponse();
        baseJsResponse.setData(data);

        sendJsResponse(chooseVideoRequest, baseJsResponse);
    }

    protected Observable<Bitmap> getVideoFrameWithRx(MediaMetadataRetriever retriever) {
        return Observable.create((ObservableOnSubscribe<Bitmap>) e -> {
            // Takes the sync frame nearest time 0 (in microseconds) and releases the retriever
            // right after, so the retriever passed in can't be used again once this runs.
            Bitmap bitmap = retriever.getFrameAtTime(0, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
            retriever.release();
            e.onNext(bitmap);
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 从前序步骤中获取视频的封面图生成缩略图保存
     */
    public File makeThumbnailFromBitmap(Bitmap videoFrame) {
        if (videoFrame == null) {
            return null;
        }

        String facePath = StorageUtil.getWritePath("temp_image_" + StringUtils.get36UUID() + ".jpg", StorageType.TYPE_THUMB_IMAGE);
        File facePathFile = AttachmentStore.create(facePath);

        if (facePathFile == null) {
            return null;
        }
        // The frame is scaled with 720 as the size argument and written as JPEG at quality 100. If
        // that fails, the created file is deleted and null is returned.
        if (!ImageUtil.scaleImage(videoFrame, facePathFile, 720, Bitmap.CompressFormat.JPEG, 100)) {
            AttachmentStore.delete(facePath);
            return null;
        }

        return new File(facePath);
    }

    protected void showVideoCompressTip(ChooseVideoRequest chooseVideoRequest, MediaMetadataRetriever retriever, long videoDurationMillis, File videoFile) {
        if (!isActivityOk() || chooseVideoRequest == null) {
            return;
        }

        // Both answers continue to the thumbnail reply; the two buttons differ only in the
        // needVideoCompress value they set.
        new XPopup.Builder(activityWeak.get())
                .isDestroyOnDismiss(true)
                .asConfirm("提示", "视频过大,是否压缩？", "不要压缩", "好的"
                        , () -> {
                            needVideoCompress = true;
                            getVideoFrameForResponse(chooseVideoRequest, retriever, videoDurationMillis, videoFile);
                        }, () -> {
                            needVideoCompress = false;
                            getVideoFrameForResponse(chooseVideoRequest, retriever, videoDurationMillis, videoFile);
                        }, false)
                .show();
    }

    /**
     * 媒体文件包装
     */
    private MediaFile getMediaFile(File file) {
        if (file == null || !file.exists()) {
            return null;
        }
        MediaFile mediaFile = new MediaFile();
        String name = FileUtil.getFileNameFromPath(file.getAbsolutePath());
        String mimeType = FileUtil.getMimeType(file.getAbsolutePath());
        mediaFile.setName(name);
        mediaFile.setSize(file.length());
        mediaFile.setType(mimeType);
        // Duration is read on a best-effort basis. For files without a readable duration, such as
        // images, setDataSource or parseLong throws and the exception is swallowed. Duration then
        // stays unset while name, size and MIME type are filled.
        try {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource(file.getAbsolutePath());
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            retriever.release();
            mediaFile.setDuration(Long.parseLong(duration));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mediaFile;
    }

    /**
     * 压缩文件
     */
    protected List<File> compressImageList(List<File> fileList) {
        if (!isActivityOk() || fileList == null || fileList.isEmpty()) {
            return null;
        }

        List<File> compressedFileList = new ArrayList<>();

        // Missing files are dropped, so the returned list can be shorter than the input.
        for (File file : fileList) {
            if (file == null || !file.exists()) {
                continue;
            }
            String fileExtension = FileUtil.getExtensionName(file.getAbsolutePath());

            // Files without an extension are treated as png for the scaled copy.
            if (TextUtils.isEmpty(fileExtension)) {
                fileExtension = "png";
            }
            // The copy is scaled to WebConst's max width and quality, and it is added in place of
            // the original in the result.
            File scaleFile = ImageUtil.getScaledImageFileWithMD5(file, fileExtension, WebConst.COMPRESS_IMAGE_MAX_WIDTH, WebConst.COMPRESS_IMAGE_QUALITY);

            compressedFileList.add(scaleFile);
        }
        return compressedFileList;
    }

    protected void showImageCrop(Uri sourceUri) {
        if (!isActivityOk() || sourceUri == null || mediaPickOption == null) {
            return;
        }

        String fileName = "u_crop_" + System.currentTimeMillis() + ".jpg";
        Uri destinationUri = Uri.fromFile(new File(StorageUtil.getWritePath(activityWeak.get(), fileName, StorageType.TYPE_IMAGE)));
        Log.d("dev", "destinationUri = " + destinationUri.toString());

        UCrop.Options options = new UCrop.Options();
        options.setActiveControlsWidgetColor(activityWeak.get().getResources().getColor(R.color.colorPrimary));
        options.setStatusBarColor(activityWeak.get().getResources().getColor(R.color.backgroundColorStandard));
        options.setToolbarColor(activityWeak.get().getResources().getColor(R.color.backgroundColorStandard));
        options.setToolbarCancelDrawable(R.drawable.icon_back);

        // The crop is a square no larger than AVATAR_CROP_SIZE on each side, written to a
        // timestamped jpg in image storage. The result arrives in onActivityResult as
        // UCrop.REQUEST_CROP.
        UCrop.of(sourceUri, destinationUri)
                .withOptions(options)
                .withAspectRatio(1.0F, 1.0F)
                .withMaxResultSize(WebConst.AVATAR_CROP_SIZE, WebConst.AVATAR_CROP_SIZE)
                .start(activityWeak.get());
    }

    /**
     * 展示视频选择弹窗
     */
    protected void showVideoChooseMenu(MediaPickOption mediaPickOption) {
        if (mediaPickOption == null || !isActivityOk()) {
            return;
        }

        // The dialog is cached, and its listener reads this.mediaPickOption at click time. A later
        // chooseVideo's limits therefore apply even though the dialog was built for an earlier
        // call.
        if (videoChooseMenuDialog == null) {
            BottomListDialog bottomListDialog = new BottomListDialog(activityWeak.get());
            bottomListDialog.setStringData("", new String[]{"拍摄视频", "选择视频"}, null)
                    .setCheckedPosition(-1)
                    .setOnSelectListener((position, item) -> {
                        switch (position) {
                            case 0: {
                                // Position 0 records with the camera and position 1 opens the
                                // Matisse gallery; both reply later through onActivityResult.
                                startActivityForVideoRecord(this.mediaPickOption);
                                break;
                            }
                            case 1: {
                                matisseChoose(this.mediaPickOption);
                                break;
                            }
                        }
                    });
            videoChooseMenuDialog = new XPopup.Builder(activityWeak.get()).asCustom(bottomListDialog);
        }
        videoChooseMenuDialog.show();
    }

    /**
     * Cancel replies for images and videos send the same no-toast failure. Only
     * sendMediaPickFailResponse uses the default toast.
     */
    protected void sendImagePickCancelResponse() {
        if (!isActivityOk()) {
            return;
        }
        if (mediaPickOption != null) {
            sendJsResponse(mediaPickOption.getRequest(), BaseJsResponse.getFailResponseNoToast());
        }
    }

    protected void sendVideoPickCancelResponse() {
        if (!isActivityOk()) {
            return;
        }
        if (mediaPickOption != null) {
            sendJsResponse(mediaPickOption.getRequest(), BaseJsResponse.getFailResponseNoToast());
        }
    }

    protected void sendMediaPickFailResponse() {
        if (!isActivityOk()) {
            return;
        }
        if (mediaPickOption != null) {
            sendJsResponse(mediaPickOption.getRequest(), BaseJsResponse.getFailResponseDefaultToast());
        }
    }

    protected void sendMediaPickFailNoToastResponse() {
        if (!isActivityOk()) {
            return;
        }
        if (mediaPickOption != null) {
            sendJsResponse(mediaPickOption.getRequest(), BaseJsResponse.getFailResponseNoToast());
        }
    }

    protected void toast(String text) {
        if (!isActivityOk() || TextUtils.isEmpty(text)) {
            return;
        }
        activityWeak.get().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Rechecked inside the runnable because the activity may finish between posting
                // and running.
                if (isActivityOk()) {
                    ToastUtil.showToast(activityWeak.get(), text);
                }
            }
        });
    }

    protected void showTransLoadingView(boolean show) {
        showTransLoadingView(show, "");
    }

    protected void showTransLoadingView(boolean show, String message) {
        if (!isActivityOk()) {
            return;
        }
        activityWeak.get().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isActivityOk()) {
                    // Posted to the UI thread and rechecked there, as in toast().
                    activityWeak.get().showTransLoadingView(show, message);
                }
            }
        });
    }

    public Map<String, File> getLocalFileMap() {
        // Returns the live map, or null before the first registration, so changes made by the
        // caller affect the lookups here.
        return localFileMap;
    }

    //==============下载文件回调
    @Override
    public void onStartDownload() {
        showTransLoadingView(true, "正在下载…");
    }

    @Override
    public void onProgress(int progress) {
        // Each progress event replaces the loading text, e.g. progress 42 shows 正在下载…42%.
        showTransLoadingView(true, "正在下载…" + progress + "%");
    }

    @Override
    public void onFinishDownload(File result) {
        showTransLoadingView(false);
        if (!isActivityOk()) {
            return;
        }
        // The loading view is hidden first, so it goes away even when the activity is finishing
        // and the save is skipped.
        MediaUtils.saveVideoToMedia(activityWeak.get(), result);
    }

    @Override
    public void onFail(Throwable throwable) {
        Log.d("dev", String.valueOf(throwable.getMessage()));
        showTransLoadingView(false);
        // A failure hides the loading view and shows a toast. The page gets no reply, because
        // downloadVideo keeps no request.
        toast("下载失败");
    }
}
