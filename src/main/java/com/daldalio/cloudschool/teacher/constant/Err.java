/*
 * Response codes and messages. 200 means success and 401 means unauthorized, and six-digit
 * business codes mark logout, token expiry, an unmatched or repeated sign-in, and a captcha error.
 * App registers 600505 with NetworkKit as the token error code.
 */
package com.daldalio.cloudschool.teacher.constant;

public class Err {

    public static final int ERR_CODE_OK = 200;
    /**
     * 接口未认证
     */
    public static final int ERR_CODE_UNAUTHORIZED = 401;
    /**
     * 退出当前登陆状态
     */
    public static final int ERR_CODE_LOGOUT = 600505;
    /**
     * 已过期
     */
    public static final int ERR_CODE_TOKEN_EXPIRED = 600506;

    /**
     * token 刷新异常消息
     */
    public static final String ERR_MSG_TOKEN_REFRESH_FAILED = "Token刷新异常，请重新登录";
    /**
     * 签到记录该人不存在
     */
    public static final int ERR_CODE_USER_SIGN_NOT_MATCH = 222207;

    /**
     * 重复签到
     */
    public static final int ERR_CODE_USER_SIGN_REPEAT = 630002;

    /**
     * 验证码错误
     */
    public static final int ERR_CODE_CAPTCHA_ERROR = 620011;

}
