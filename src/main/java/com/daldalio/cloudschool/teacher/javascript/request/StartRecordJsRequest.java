/*
 * Request payload holding a maximum recording time; equality includes inherited BaseJsRequest
 * fields.
 */
package com.daldalio.cloudschool.teacher.javascript.request;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class StartRecordJsRequest  extends BaseJsRequest {

    private static final long serialVersionUID = -2676861745605494370L;

    /**
     * A primitive int, so it is 0 when never set.
     */
    private int maxTime;

}
