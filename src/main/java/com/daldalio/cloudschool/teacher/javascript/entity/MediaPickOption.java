/*
 * Options for a media pick: limits, crop size, video settings and a request code. It also keeps
 * the originating request, so the pick result can be sent back to that script call.
 */
package com.daldalio.cloudschool.teacher.javascript.entity;

import com.daldalio.cloudschool.teacher.javascript.request.BaseJsRequest;

import lombok.Data;

@Data
public class MediaPickOption {
    private int maxSelectable;
    private boolean originEnable;
    private boolean cropEnable;
    private int cropWidth;
    private int cropHeight;
    private boolean videoEnable;
    private boolean onlyTakePhoto;
    private long videoTime;
    private int maxVideoSize;
    private int requestCode;
    private BaseJsRequest request;
}
