/*
 * Distinct integer codes, 11 to 14, that tell image, cropped image, chosen video and captured
 * video requests apart.
 */
package com.daldalio.cloudschool.teacher.javascript.entity;

public class RequestCode {
    public static final int REQUEST_CODE_CHOOSE_IMAGE = 11;
    public static final int REQUEST_CODE_CHOOSE_IMAGE_WITH_CROP = 12;
    public static final int REQUEST_CODE_CHOOSE_VIDEO = 13;
    public static final int REQUEST_CODE_CAPTURE_VIDEO = 14;
}
