/*
 * Callback pair for one object upload: success receives the request, the result and the local file
 * path, and failure receives the request and its cause.
 */
package com.alibaba.sdk.oss.callback;

import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;

/**
 * OSS 上传简易回调
 */
public interface OssUploadSimpleCallback {
    void onSuccess(PutObjectRequest request, PutObjectResult result, String filePath);
    void onFailure(PutObjectRequest request, Throwable throwable);
}
