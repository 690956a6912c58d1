/*
 * Request payload describing a file to upload: a local id, a file type, StsInfo, an OSS object key
 * and a string map of custom values, with equality including inherited fields.
 */
package com.daldalio.cloudschool.teacher.javascript.request;

import com.alibaba.sdk.oss.FileTypeEnum;
import com.daldalio.cloudschool.teacher.javascript.entity.StsInfo;

import java.util.Map;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class UploadFileJsRequest extends BaseJsRequest {

    private static final long serialVersionUID = 5602316735294978181L;

    private String localId;

    private FileTypeEnum fileTypeEnum;

    /**
     * oss 相关
     */
    private StsInfo stsInfo;
    private String ossFileKey;
    /**
     * 自定义字段
     */
    private Map<String, String> customValue;

}
