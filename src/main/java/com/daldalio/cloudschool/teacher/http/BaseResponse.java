/*
 * Envelope that a server reply is parsed into; Lombok @Data supplies the accessors, and isSuccess
 * only compares code with Err.ERR_CODE_OK, ignoring message and data.
 */
package com.daldalio.cloudschool.teacher.http;

import com.daldalio.cloudschool.teacher.constant.Err;

import java.io.Serializable;

import lombok.Data;

/**
 * 服务端返回的统一格式，code 为 200 时成功
 */
@Data
public class BaseResponse<T> implements Serializable {

    private static final long serialVersionUID = 2911417290916563212L;

    private int code;

    private String message;

    private T data;

    public boolean isSuccess() {
        return code == Err.ERR_CODE_OK;
    }
}
