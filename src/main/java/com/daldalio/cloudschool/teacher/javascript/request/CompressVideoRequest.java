/*
 * Video compression request pairing a path with a quality value; equals and hashCode also take in
 * the inherited result and data.
 */
package com.daldalio.cloudschool.teacher.javascript.request;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

@Data
@EqualsAndHashCode(callSuper = true)
@ToString
public class CompressVideoRequest extends BaseJsRequest {
    private static final long serialVersionUID = -4043237285491392373L;

    // 视频路径
    private String path;

    /**
     * 压缩质量，在 equals/hashCode 中排在 path 之前
     */
    @EqualsAndHashCode.Include(rank = 1)
    private Float quality;
}
