package com.daldalio.cloudschool.teacher.constant;

import com.daldalio.cloudschool.teacher.BuildConfig;

/**
 * 常量，集中管理，易于修改
 */
public class Constants {

    /**
     * 域名链接
     */
    public static final String BASE_URL = BuildConfig.HOST_URL;
    /**
     * H5 页面的路径
     */
    public static final String WEB_URL = "/app/teacher/?wechat_menu=1&channel=15&_t_=";

    /**
     * 隐私声明
     */
    public static final String PRIVACY_POLICY_URL = BASE_URL +"/app/simple/#/protocal-privacy";

    /**
     * 用户协议
     */
    public static final String USER_PROTOCOL_URL = BASE_URL + "/app/simple/#/protocal-user";

    /**
     * 微信appid
     */
     public static final String WECHAT_APP_ID = "YOUR_WECHAT_APP_ID";

    /**
     * FileProvider 授权名
     */
    public static final String FILE_PROVIDER_AUTHORITIES = "com.daldalio.cloudschool.teacher.fileProvider";

    /**
     * 渠道号
     */
    public static final String CHANNEL_KEY_NAME = "BaiduMobAd_CHANNEL";
}
