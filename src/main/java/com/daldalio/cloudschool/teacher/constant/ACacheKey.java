package com.daldalio.cloudschool.teacher.constant;

/**
 * ACache 缓存 Key
 */
public class ACacheKey {

    /**
     * 用户协议
     */
    public static final String CACHE_KEY_PROTOCOL_AGREEMENT = "CACHE_KEY_PROTOCOL_AGREEMENT";

    /**
     * H5与原生缓存时间
     */
    public static final String CACHE_KEY_WEB_CACHE_TIME = "CACHE_KEY_WEB_CACHE_TIME";
}
