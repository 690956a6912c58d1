/*
 * Common base for the request classes here: two text fields, result and data, with
 * Lombok-generated accessors, equals, hashCode and toString.
 */
package com.daldalio.cloudschool.teacher.javascript.request;

import java.io.Serializable;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

@Data
@EqualsAndHashCode
@ToString
public class BaseJsRequest implements Serializable {
    private static final long serialVersionUID = 8317033871961217694L;

    private String result;

    private String data;
}
