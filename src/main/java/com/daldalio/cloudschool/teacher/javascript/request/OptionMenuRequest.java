/*
 * Option menu request: show is a primitive boolean, so it reads false when not set.
 */
package com.daldalio.cloudschool.teacher.javascript.request;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

@Data
@EqualsAndHashCode(callSuper = true)
@ToString
public class OptionMenuRequest extends BaseJsRequest {
    private static final long serialVersionUID = 3536268903862167152L;

    private boolean show;
}
