/*
 * Enum of media pick types; its single constant carries a display name returned by getName.
 */
package com.daldalio.cloudschool.teacher.javascript.entity;

public enum MediaPickTypeEnum {
    CHOOSE_IMAGE("选择图片")
    ;

    private final String name;
    MediaPickTypeEnum(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
