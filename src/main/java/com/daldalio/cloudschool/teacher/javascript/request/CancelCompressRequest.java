/*
 * Request naming the path of a compression to cancel; equality covers path plus the inherited
 * result and data.
 */
package com.daldalio.cloudschool.teacher.javascript.request;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

@Data
@EqualsAndHashCode(callSuper = true)
@ToString
public class CancelCompressRequest extends BaseJsRequest {
    private static final long serialVersionUID = 4029003575214566267L;

    private String path;
}
