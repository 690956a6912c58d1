package com.alibaba.sdk.oss;

import java.util.Map;

import lombok.Data;

/**
 * OSS 上传配置（STS 凭证、bucket、endpoint 及上传回调）
 */
@Data
public class OssOption {

    private String accessKeyId;

    private String accessKeySecret;

    private String securityToken;

    private String bucketName;

    private String ossEndPoint;

    private String callbackUrl;

    private String callbackBody;

    /**
     * Base of the URL handed to a successful upload; the object key is appended to it.
     */
    private String fileUrl;

    /**
     * OSS callback variables, keys already prefixed with "x:".
     */
    private Map<String, String> callbackVarMap;
}
