/*
 * Serializable holder for an app update description, read from JSON by Gson with Lombok-generated
 * accessors; the forced-update flag maps from the JSON key isMandatoryUpdate.
 */
package com.daldalio.cloudschool.teacher.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import lombok.Data;

@Data
public class VersionUpdateInfo implements Serializable {


    private static final long serialVersionUID = -7831078624592202397L;
    /**
     * 版本号
     */
    private String version;
    /**
     * 版本号
     */
    private int versionCode;
    /**
     * 下载地址
     */
    private String downloadUrl;
    /**
     * 描述
     */
    private String describe;
    /**
     * 是否强制更新
     */
    @SerializedName("isMandatoryUpdate")
    private boolean mandatoryUpdate;
}
