/*
 * Image picker request holding count and needCrop as primitive ints, so each reads 0 when left
 * unset.
 */
package com.daldalio.cloudschool.teacher.javascript.request;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

@Data
@EqualsAndHashCode(callSuper = true)
@ToString
public class ChooseImageRequest extends BaseJsRequest {
    private static final long serialVersionUID = 2289516174169223500L;

    private int count;

    private int needCrop;
}
