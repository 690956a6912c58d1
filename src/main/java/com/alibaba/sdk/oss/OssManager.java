package com.alibaba.sdk.oss;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.TaskCancelException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.alibaba.sdk.oss.callback.OssUploadResponseCallback;
import com.alibaba.sdk.oss.callback.OssUploadSimpleCallback;

import java.io.File;
import java.net.URI;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * OSS 上传管理：用 STS 凭证初始化 OSSClient，异步上传文件，可按文件取消
 */
public class OssManager {

    private static final String TAG = "OssManager";

    private static volatile OssManager instance;

    private OSSClient ossClient;

    private OssOption ossOption;

    /**
     * Running uploads by the uploaded file's absolute path.
     */
    private final Map<String, UploadTask> runningTasks = new ConcurrentHashMap<>();

    private OssManager() {
    }

    public static OssManager getInstance() {
        if (instance == null) {
            synchronized (OssManager.class) {
                if (instance == null) {
                    instance = new OssManager();
                }
            }
        }
        return instance;
    }

    /**
     * Builds a new OSSClient on the option's endpoint with its STS credentials and keeps the option
     * for the next uploads. False, leaving the earlier setup as it was, when the keys, token,
     * bucket or endpoint are missing or the SDK refuses the endpoint.
     */
    public synchronized boolean init(Context context, OssOption option) {
        if (context == null || option == null
                || TextUtils.isEmpty(option.getAccessKeyId())
                || TextUtils.isEmpty(option.getAccessKeySecret())
                || TextUtils.isEmpty(option.getSecurityToken())
                || TextUtils.isEmpty(option.getBucketName())
                || TextUtils.isEmpty(option.getOssEndPoint())) {
            return false;
        }
        OSSStsTokenCredentialProvider credentialProvider = new OSSStsTokenCredentialProvider(
                option.getAccessKeyId(), option.getAccessKeySecret(), option.getSecurityToken());
        try {
            ossClient = new OSSClient(context, option.getOssEndPoint(), credentialProvider, new ClientConfiguration());
        } catch (IllegalArgumentException e) {
            Log.w(TAG, "OSSClient refused endpoint " + option.getOssEndPoint(), e);
            return false;
        }
        ossOption = option;
        return true;
    }

    public synchronized boolean isInitialized() {
        return ossClient != null;
    }

    /**
     * Puts the file to the bucket under {@code objectKey}, or, when that is empty, under a key made
     * in the type's folder from a random string, the time and the file's extension. The OSS
     * callback (url, body and vars) goes along when the option has a callback url. Progress and the
     * raw response go to an {@link OssUploadResponseCallback}; success hands the file's URL
     * ({@code fileUrl}, else the bucket on the endpoint, plus "/" and the key). Callbacks
     * come on the SDK's worker threads.
     */
    public void uploadFile(File file, FileTypeEnum fileType, String objectKey, OssUploadSimpleCallback callback) {
        OSSClient client;
        OssOption option;
        synchronized (this) {
            client = ossClient;
            option = ossOption;
        }
        if (client == null) {
            callback.onFailure(null, new ClientException("OssManager is not initialized"));
            return;
        }

        String key = TextUtils.isEmpty(objectKey) ? generateObjectKey(file, fileType) : objectKey;
        PutObjectRequest request = new PutObjectRequest(option.getBucketName(), key, file.getAbsolutePath());

        if (!TextUtils.isEmpty(option.getCallbackUrl())) {
            Map<String, String> callbackParam = new HashMap<>();
            callbackParam.put("callbackUrl", option.getCallbackUrl());
            callbackParam.put("callbackBody", option.getCallbackBody() == null ? "" : option.getCallbackBody());
            request.setCallbackParam(callbackParam);
            if (option.getCallbackVarMap() != null && !option.getCallbackVarMap().isEmpty()) {
                request.setCallbackVars(new HashMap<>(option.getCallbackVarMap()));
            }
        }

        final OssUploadResponseCallback responseCallback = callback instanceof OssUploadResponseCallback
                ? (OssUploadResponseCallback) callback : null;
        if (responseCallback != null) {
            request.setProgressCallback(responseCallback::onProgress);
        }

        final String filePath = file.getAbsolutePath();
        final String fileUrl = buildFileUrl(option, key);
        final UploadTask upload = new UploadTask();
        runningTasks.put(filePath, upload);

        OSSAsyncTask<PutObjectResult> task = client.asyncPutObject(request,
                new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
                    @Override
                    public void onSuccess(PutObjectRequest putObjectRequest, PutObjectResult result) {
                        runningTasks.remove(filePath, upload);
                        if (upload.isCancelled()) {
                            // the answer came, but the upload was cancelled first
                            callback.onFailure(putObjectRequest, new ClientException("upload cancelled",
                                    new TaskCancelException("upload cancelled"), true));
                            return;
                        }
                        if (responseCallback != null) {
                            responseCallback.onResponse(putObjectRequest, result);
                        }
                        callback.onSuccess(putObjectRequest, result, fileUrl);
                    }

                    @Override
                    public void onFailure(PutObjectRequest putObjectRequest, ClientException clientException,
                            ServiceException serviceException) {
                        runningTasks.remove(filePath, upload);
                        callback.onFailure(putObjectRequest, clientException != null ? clientException : serviceException);
                    }
                });
        upload.attach(task);
    }

    /**
     * Cancels the running upload of that file, if any; it then reports a failure, never success.
     */
    public void cancelUpload(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return;
        }
        UploadTask upload = runningTasks.remove(filePath);
        if (upload != null) {
            upload.cancel();
        }
    }

    private static String generateObjectKey(File file, FileTypeEnum fileType) {
        String key = fileType.getFolder() + OssUtil.getRandomString() + "_" + System.currentTimeMillis();
        String extension = OssUtil.getExtensionName(file.getName());
        return TextUtils.isEmpty(extension) ? key : key + "." + extension;
    }

    private static String buildFileUrl(OssOption option, String key) {
        String base = option.getFileUrl();
        if (TextUtils.isEmpty(base)) {
            String endpoint = option.getOssEndPoint().trim();
            String scheme = endpoint.toLowerCase().startsWith("http://") ? "http://" : "https://";
            // as the SDK addresses it: the endpoint's port kept, an IP endpoint's bucket in the path
            URI uri = URI.create(scheme + endpoint.replaceFirst("(?i)^https?://", ""));
            base = Patterns.IP_ADDRESS.matcher(uri.getHost()).matches()
                    ? scheme + uri.getAuthority() + "/" + option.getBucketName()
                    : scheme + option.getBucketName() + "." + uri.getAuthority();
        }
        while (base.endsWith("/")) {
            base = base.substring(0, base.length() - 1);
        }
        String path = key;
        while (path.startsWith("/")) {
            path = path.substring(1);
        }
        return base + "/" + path;
    }

    /**
     * One upload: its SDK task and whether it was cancelled (possibly before the task existed).
     */
    private static class UploadTask {
        private OSSAsyncTask<PutObjectResult> task;
        private boolean cancelled;

        synchronized void attach(OSSAsyncTask<PutObjectResult> task) {
            this.task = task;
            if (cancelled) {
                task.cancel();
            }
        }

        synchronized void cancel() {
            cancelled = true;
            if (task != null) {
                task.cancel();
            }
        }

        synchronized boolean isCancelled() {
            return cancelled;
        }
    }
}
