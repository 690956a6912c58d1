/*
 * Share request carrying title, description, link and image URL; Lombok equality also compares the
 * inherited result and data fields.
 */
package com.daldalio.cloudschool.teacher.javascript.request;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

@Data
@EqualsAndHashCode(callSuper = true)
@ToString
public class AppShareRequest extends BaseJsRequest {
    private static final long serialVersionUID = 6344398700084269059L;

    private String title;

    private String desc;

    private String link;

    private String imgUrl;
}
