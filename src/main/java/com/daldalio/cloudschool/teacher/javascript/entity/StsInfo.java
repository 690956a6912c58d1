/*
 * Serializable holder for an upload's access keys, security token, bucket, region, endpoint,
 * callback settings and resulting file key, id and URL; Lombok @Data generates accessors, equals,
 * hashCode and toString over all sixteen string fields.
 */
package com.daldalio.cloudschool.teacher.javascript.entity;

import java.io.Serializable;

import lombok.Data;

@Data
public class StsInfo implements Serializable {
    private static final long serialVersionUID = 1222004315447733087L;

    private String fileKey;
    private String fileId;
    private String accessKeyId;
    private String accessKeySecret;
    private String bucketName;
    private String businessName;
    private String callbackBody;
    private String callbackUrl;
    private String channel;
    private String endpoint;
    /**
     * Kept as text; nothing in this class parses or checks it.
     */
    private String expiration;
    private String fileUrl;
    private String region;
    private String securityToken;
    private String uuid;
    private String webCallbackBody;
}
