package com.alibaba.sdk.oss;

/**
 * 上传文件的类型，带生成文件名时使用的目录
 */
public enum FileTypeEnum {
    IMAGE("image/"),
    AUDIO("audio/"),
    VIDEO("video/");

    private final String folder;

    FileTypeEnum(String folder) {
        this.folder = folder;
    }

    /**
     * The folder a generated object key starts with, ending in "/".
     */
    public String getFolder() {
        return folder;
    }
}
