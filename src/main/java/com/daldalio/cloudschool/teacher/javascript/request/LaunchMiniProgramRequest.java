/*
 * Request to open a mini program by its original id and an optional page path; equality includes
 * the inherited result and data.
 */
package com.daldalio.cloudschool.teacher.javascript.request;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

@Data
@EqualsAndHashCode(callSuper = true)
@ToString
public class LaunchMiniProgramRequest extends BaseJsRequest {

    /**
     * 拉起小程序页面的可带参路径，不填默认拉起小程序首页
     */
    private String path;

    /**
     * 拉起小程序的username(小程序的原始id)
     */
    private String userName;
}
