/*
 * Callback result body holding fail and success flags, a message and a data map.
 */
package com.daldalio.cloudschool.teacher.javascript.response;

import java.io.Serializable;
import java.util.Map;

import lombok.Data;

@Data
public class OssCallbackReturnBody implements Serializable {

    private static final long serialVersionUID = -8940135208096643113L;

    /**
     * The two flags are independent booleans, both false by default, and nothing keeps them
     * opposite.
     */
    private boolean fail;

    private Map<String, Object> data;

    private String msg;

    private boolean success;
}
