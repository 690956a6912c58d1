/*
 * Request payload holding one title string; Lombok equality also compares fields inherited from
 * BaseJsRequest.
 */
package com.daldalio.cloudschool.teacher.javascript.request;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class SetTitleJsRequest  extends BaseJsRequest {

    private static final long serialVersionUID = -1760109919175708936L;

    private String title;

}
