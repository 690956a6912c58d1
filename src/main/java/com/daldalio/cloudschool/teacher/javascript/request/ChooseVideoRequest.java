/*
 * Video picker request with count, maxDuration and maxSize as primitive ints, so each reads 0 when
 * the sender leaves it unset.
 */
package com.daldalio.cloudschool.teacher.javascript.request;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

@Data
@EqualsAndHashCode(callSuper = true)
@ToString
public class ChooseVideoRequest extends BaseJsRequest {
    private static final long serialVersionUID = -6737049327682769223L;

    private int count;

    private int maxDuration;

    private int maxSize;
}
