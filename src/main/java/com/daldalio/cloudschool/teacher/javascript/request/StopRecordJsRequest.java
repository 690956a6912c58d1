/*
 * Request payload holding one URL; Lombok equality also compares fields inherited from
 * BaseJsRequest.
 */
package com.daldalio.cloudschool.teacher.javascript.request;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class StopRecordJsRequest extends BaseJsRequest {

    private static final long serialVersionUID = -42679332954772614L;

    private String url;

}
