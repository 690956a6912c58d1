/*
 * Request naming the path of an upload to cancel; Lombok equality compares path together with
 * inherited result and data.
 */
package com.daldalio.cloudschool.teacher.javascript.request;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

@Data
@EqualsAndHashCode(callSuper = true)
@ToString
public class CancelUploadRequest extends BaseJsRequest {
    private static final long serialVersionUID = 7013914848436300328L;

    private String path;
}
