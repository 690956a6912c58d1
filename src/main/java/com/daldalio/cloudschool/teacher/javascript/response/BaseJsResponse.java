/*
 * Generic response envelope of a numeric code, a message and a typed data payload, turned into
 * JSON by JsonParser; the static factories return raw instances whose data stays null.
 */
package com.daldalio.cloudschool.teacher.javascript.response;

import com.daldalio.common.util.gson.JsonParser;

import java.io.Serializable;

import lombok.Data;

@Data
public class BaseJsResponse<T> implements Serializable {

    private static final long serialVersionUID = 7868311128100072498L;

    /**
     * These defaults make a no-arg instance read as code 0 with an empty message, the same as
     * getSuccessResponse.
     */
    private int code = 0;
    private String message = "";
    private T data;

    public BaseJsResponse () {
    }

    public BaseJsResponse (int code, String message) {
        this.code = code;
        this.message = message;
    }

    public String toJson(){
        return JsonParser.toJson(this);
    }

    public static BaseJsResponse getSuccessResponse () {
        return new BaseJsResponse(0,"");
    }

    public static BaseJsResponse getFailResponseDefaultToast () {
        return new BaseJsResponse(1, "");
    }
    public static BaseJsResponse getFailResponseDefaultToast(String message) {
        return new BaseJsResponse(1, message);
    }

    /**
     * The code 2 factories mirror the code 1 pair, with the message empty unless one is passed.
     */
    public static BaseJsResponse getFailResponseNoToast () {
        return new BaseJsResponse(2, "");
    }

    public static BaseJsResponse getFailResponseNoToast(String message) {
        return new BaseJsResponse(2, message);
    }
}
