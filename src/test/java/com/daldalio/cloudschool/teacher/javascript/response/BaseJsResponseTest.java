/*
 * Pins the JSON the BaseJsResponse factories produce: success has code 0, default-toast failures
 * code 1 and no-toast failures code 2. The message is empty unless one is given, and the fields
 * serialize in the order code then message.
 */
package com.daldalio.cloudschool.teacher.javascript.response;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class BaseJsResponseTest {

    @Test
    public void factoriesGiveCodesMessagesAndJson() {
        assertEquals("{\"code\":0,\"message\":\"\"}", BaseJsResponse.getSuccessResponse().toJson());
        assertEquals("{\"code\":1,\"message\":\"\"}", BaseJsResponse.getFailResponseDefaultToast().toJson());
        assertEquals("{\"code\":1,\"message\":\"上传失败\"}", BaseJsResponse.getFailResponseDefaultToast("上传失败").toJson());
        assertEquals("{\"code\":2,\"message\":\"\"}", BaseJsResponse.getFailResponseNoToast().toJson());
        assertEquals("{\"code\":2,\"message\":\"取消\"}", BaseJsResponse.getFailResponseNoToast("取消").toJson());
    }
}
