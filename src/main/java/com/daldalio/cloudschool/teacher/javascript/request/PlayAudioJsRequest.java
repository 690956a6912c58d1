/*
 * Request payload holding one audio URL; Lombok equality also compares fields inherited from
 * BaseJsRequest.
 */
package com.daldalio.cloudschool.teacher.javascript.request;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class PlayAudioJsRequest  extends BaseJsRequest {

    private static final long serialVersionUID = -4542401147840288302L;

    private String url;

}
