package com.alibaba.sdk.oss.callback;

import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;

/**
 * OSS 上传回调，带进度和原始响应
 */
public interface OssUploadResponseCallback extends OssUploadSimpleCallback {
    /**
     * The server's answer, called just before onSuccess.
     */
    void onResponse(PutObjectRequest request, PutObjectResult result);

    void onProgress(PutObjectRequest request, long currentSize, long totalSize);
}
